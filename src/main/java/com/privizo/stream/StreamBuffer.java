/*
 * Collects written bytes into fixed-size chunks and hands each full chunk to the subclass's
 * onPacket, while flush pushes out whatever remains. write and flush both lock on the buffer, so
 * chunks are cut and delivered in write order even across threads. connect opens the client's
 * connection at most once per instance, using the user name, the stored token and the configured
 * stream host. The listener it passes only logs.
 */
package com.privizo.stream;

import android.util.Log;

import com.privizo.BaseApplication;
import com.privizo.utils.AppPrefs;

import java.io.ByteArrayOutputStream;

public abstract class StreamBuffer {
    protected StreamClientApi client;
    /**
     * Also serves as the lock for write and flush.
     */
    protected final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * The chunk length in bytes at which write emits a packet.
     */
    protected int packetSize;
    /**
     * Set on the first connect and never cleared in this class, so later calls do nothing, even
     * after a disconnect.
     */
    private boolean connecting = false;
    private static String TAG="StreamBuffer";

    public StreamBuffer(StreamClientApi client, int packetSizeBytes) {
        this.client = client;
        this.packetSize = packetSizeBytes;
    }

    abstract void onPacket(byte[] bytes);

    public void write(byte[] bytes) {
        synchronized (buffer) {
            try {
                for (byte b : bytes) {
                    buffer.write(b);

                    // With packetSize 4, writing 10 bytes emits two 4-byte chunks and leaves 2
                    // bytes buffered. onPacket runs inside the lock, and an exception from it
                    // drops the remaining bytes of that write call.
                    if (buffer.size() >= packetSize) {
                        byte[] packetBytes = buffer.toByteArray();
                        buffer.reset();
                        onPacket(packetBytes);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at 0 for each buffer and is advanced by subclasses for each packet they send.
     */
    long nextSeq = 0;

    public void connect(String userName) {
        if (!connecting) {
            connecting = true;
            // StreamClient stores this "D:"-prefixed key as deviceId and sends it in its
            // handshake.
            String userKey = "D:" + userName;
            client.connect(
                    userKey,
                    AppPrefs.getToken(),
                    BaseApplication.instance().getAppConfig().getStreamHost(),
                    StreamClient.SERVER_PORT,
                    new StreamEvents.StreamListener() {

                @Override
                public void onError(Throwable throwable) {
                    Log.e(TAG,"错误 Stream Server.");
                    throwable.printStackTrace();

                }

                @Override
                public void onClosed(int reason, String extra) {
                    Log.e(TAG,"连接断开 Stream Server.");
                }

                @Override
                public void onText(String text) {

                }

                @Override
                public void onCommand(Packet command) {

                }

                @Override
                public void onOpen() {
                    Log.i(TAG,"成功连接 Stream Server.");
                }
            });
        }
    }

    /**
     * 如果还有剩余数据，也要一同发送。
     */
    public void flush() {

        synchronized (buffer) {
                // Runs even when the buffer is empty, so onPacket can receive a zero-length array.
                byte[] packetBytes = buffer.toByteArray();
                buffer.reset();
                onPacket(packetBytes);
        }
    }
}
