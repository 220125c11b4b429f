/*
 * Stand-in for the ECG stream server (TCP), for local runs and tests only. Frames: a big-endian int length, then the
 * packet. The client first sends a handshake (01 00 FE 01, then the key and the device id as int-length strings);
 * after that each packet is [01 request | 00 other][sequence][command type][body]. Command 5 (a numbered data chunk:
 * 48-bit chunk number, then the data) is kept per device and acknowledged with command 6 carrying the chunk number;
 * every request is answered with a response, command 9 with body 00, under the request's sequence number.
 * Listens on 127.0.0.1 only. Needs only the JDK.
 */
package standin.stream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.*;

public final class StreamServer {
    private final ServerSocket socket;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, ByteArrayOutputStream> data = new HashMap<>();
    private final List<Long> chunks = new ArrayList<>();

    private StreamServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        socket.setReuseAddress(true);
    }

    public static StreamServer start(int port) throws IOException {
        StreamServer s = new StreamServer(port);
        Thread t = new Thread(s::accept, "stream-standin");
        t.setDaemon(true);
        t.start();
        return s;
    }

    /** The data chunks received from this device id, joined in arrival order. */
    public synchronized byte[] data(String deviceId) {
        ByteArrayOutputStream d = data.get(deviceId);
        return d == null ? new byte[0] : d.toByteArray();
    }

    /** The chunk numbers received so far, in arrival order. */
    public synchronized List<Long> chunks() { return new ArrayList<>(chunks); }

    /** Drops every open connection, as a lost network would. */
    public void dropConnections() throws IOException {
        synchronized (clients) {
            for (Socket c : clients) c.close();
            clients.clear();
        }
    }

    public void stop() throws IOException {
        socket.close();
        dropConnections();
    }

    private void accept() {
        try {
            while (true) {
                Socket c = socket.accept();
                clients.add(c);
                new Thread(() -> serve(c), "stream-standin-client").start();
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    private void serve(Socket c) {
        String device = null;
        try (DataInputStream in = new DataInputStream(c.getInputStream())) {
            DataOutputStream out = new DataOutputStream(c.getOutputStream());
            while (true) {
                byte[] f = new byte[in.readInt()];
                in.readFully(f);
                ByteBuffer b = ByteBuffer.wrap(f);
                byte flag = b.get(), seq = b.get(), type = b.get();
                if (type == (byte) 0xFE) {
                    b.get();
                    String key = string(b);
                    device = string(b);
                    System.out.println("stream: device " + device + " connected with key " + key);
                    continue;
                }
                if (type == 5) {
                    long chunk = ((long) b.getShort() & 0xFFFF) << 32 | (b.getInt() & 0xFFFFFFFFL);
                    synchronized (this) {
                        chunks.add(chunk);
                        data.computeIfAbsent(String.valueOf(device), k -> new ByteArrayOutputStream()).write(f, b.position(), b.remaining());
                    }
                    send(out, new byte[]{0, 0, 6, (byte) (chunk >> 40), (byte) (chunk >> 32), (byte) (chunk >> 24), (byte) (chunk >> 16), (byte) (chunk >> 8), (byte) chunk});
                }
                if (flag == 1) send(out, new byte[]{0, seq, 9, 0});
            }
        } catch (IOException closed) {
            System.out.println("stream: device " + device + " disconnected");
        } finally {
            clients.remove(c);
        }
    }

    private static String string(ByteBuffer b) {
        byte[] s = new byte[b.getInt()];
        b.get(s);
        return new String(s);
    }

    private static synchronized void send(DataOutputStream out, byte[] packet) throws IOException {
        out.writeInt(packet.length);
        out.write(packet);
        out.flush();
    }
}
