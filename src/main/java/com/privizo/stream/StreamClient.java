/*
 * Keeps one MINA TCP session to the stream server and sends commands over it, either without
 * waiting or one at a time with a reply callback. connect runs doConnect on a new background
 * thread. doConnect replaces any old connector, installs the codec and handler, and on success
 * writes a handshake, marks the client connected and starts the write loop. Callback requests wait
 * in pendingRequests, and the loop sends the head only when none is in flight. messageReceived
 * completes that request when a ResponseCommand with the same id arrives; otherwise the loop fails
 * it after 30 s. close ends the session and the loop thread.
 */
package com.privizo.stream;

import com.privizo.BaseApplication;
import com.privizo.stream.command.OffsetDataCommand;
import com.privizo.stream.command.ResponseCommand;
import com.privizo.stream.mina.StreamCodecFactory;
import com.umeng.ByteWriter;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Stream 服务器连接
 */
public final class StreamClient implements StreamClientApi {

    /**
     * StreamBuffer.connect passes this port when opening the connection.
     */
    public static final int SERVER_PORT = 9001;

    /**
     * Written from the connect future's callback and read by the write loop and the send methods,
     * which run on other threads.
     */
    private volatile IoSession session;

    private volatile IoConnector connector;

    /**
     * Becomes true only after the handshake has been written. It gates sendCommand,
     * sendCommandWithCallback and the write loop.
     */
    private volatile boolean connected = false;

    /**
     * Set by connect and sent as the last string of the handshake.
     */
    private String deviceId;

    private String serverHost;

    private int port;

    private StreamEvents.StreamListener listener;

    /**
     * Runs the write loop. close sets it to null, and startWriteLoop creates a new one.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // 串行命令请求队列
    private final List<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();
    /**
     * Head of pendingRequests while awaiting its reply; null when nothing is in flight. Both are
     * used only while holding the pendingRequests lock.
     */
    private PendingRequest currentRequest;


    private class PendingRequest {
        /**
         * Set when the request is queued, so time spent waiting in the queue counts toward the
         * 30-second timeout.
         */
        private long timestamp;
        private byte[] data;
        private Packet.Callback<Packet> callback;

        PendingRequest(byte[] data, Packet.Callback<Packet> callback) {
            this.callback = callback;
            this.data = data;
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Instances come only from create().
     */
    private StreamClient() {

    }

    private void doConnect(String host, int port, StreamEvents.StreamListener listener) {

        // A reconnect first closes the old session and disposes the old connector. Errors there
        // are printed and ignored so that the new connect still proceeds.
        if (connector != null) {
            try {
                this.close();
                connector.dispose();
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        this.listener = listener;
        connector = new NioSocketConnector();
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new StreamCodecFactory()));

        connector.setHandler(new IoHandlerAdapter() {
            @Override
            public void inputClosed(IoSession session) throws Exception {
                super.inputClosed(session);
                // A connection that a reconnect has replaced leaves the new one alone.
                if (session.getService() != connector) {
                    return;
                }
                connected = false;
                close();
            }

            @Override
            public void messageReceived(IoSession session, final Object response) {
                // Replies are matched to the in-flight request by its sequence byte. Any
                // non-ResponseCommand packet, or null from parse, goes to the listener.
                Packet command = Packet.parse((byte[]) response);
                if (command instanceof ResponseCommand) {
                    // A response with no request in flight, or with another sequence (a late
                    // reply to a request that timed out), is dropped.
                    synchronized (pendingRequests) {
                        // data[1] is the id byte that writeHeader put in the request. A request
                        // sent with id 2 is completed only by a ResponseCommand whose header id is
                        // 2.
                        if (currentRequest != null && currentRequest.data[1] == command.getPacketId()) {
                            // The callback runs while the queue lock is held, so the write loop
                            // waits until it returns.
                            currentRequest.callback.onSuccess(command);
                            pendingRequests.remove(currentRequest);
                            currentRequest = null;
                        }
                    }

                } else {
                    if (StreamClient.this.listener != null) {
                        StreamClient.this.listener.onCommand(command);
                    }

                }
            }

            @Override
            public void sessionClosed(IoSession session) throws Exception {
                super.sessionClosed(session);
                // Uses the same check as inputClosed, so a closed replaced session leaves the
                // current state alone.
                if (session.getService() != connector) {
                    return;
                }
                connected = false;
                close();

                if (StreamClient.this.listener != null) {
                    StreamClient.this.listener.onClosed(1, "sessionClosed");
                }
            }

            @Override
            public void messageSent(IoSession session, Object message) throws Exception {
                super.messageSent(session, message);
            }
        });

        // The connect is asynchronous, and its result arrives only in operationComplete.
        connector.connect(new InetSocketAddress(host, port)).addListener(new IoFutureListener<IoFuture>() {

            @Override
            public void operationComplete(IoFuture ioFuture) {
                // A failed connect has no session; its cause goes to the listener.
                Throwable failure = ((ConnectFuture) ioFuture).getException();
                if (failure != null) {
                    if (StreamClient.this.listener != null) {
                        StreamClient.this.listener.onError(failure);
                    }
                    return;
                }
                session = ioFuture.getSession();

                ByteWriter byteWriter = new ByteWriter();

                // Handshake frame: request flag, packet id 0, a type byte of -2 and a further byte
                // 1, then the configured handshake key and the deviceId as strings.
                byteWriter.writeByte((byte) 0x01); // request
                byteWriter.writeByte((byte) 0x0);
                byteWriter.writeByte((byte) -2);
                byteWriter.writeByte((byte) 1);
                byteWriter.writeString(BaseApplication.instance().getAppConfig().getHandshakeKey());

                byteWriter.writeString(deviceId);

                // It is written directly because it has no callback, and it goes out before
                // connected becomes true.
                sendBytesNoReply(byteWriter.toByteArray());
                connected = true;

                // startWriteLoop and close both lock on this instance, so the executor is not
                // swapped out during a shutdown.
                startWriteLoop();
            }
        });

        // onOpen fires as soon as the attempt starts, before success or failure is known.
        if (this.listener != null) {
            listener.onOpen();
        }
    }

    protected static StreamClient create() {
        return new StreamClient();
    }

    /**
     * Polls every 2 ms on the single executor thread. At most one queued request is written at a
     * time, and only while connected. The loop ends when close() stops the executor and swallows
     * every other throwable.
     */
    private synchronized void startWriteLoop() {

        // close() drops the executor, so a new connection starts a new one.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    try {

                        synchronized (pendingRequests) {
                            // The head is always currentRequest, because it is taken with get(0),
                            // so removing index 0 drops the timed-out request.
                            if (currentRequest != null && System.currentTimeMillis() - currentRequest.timestamp > 30000) {
                                currentRequest.callback.onFailure(new Exception("Timeout"));
                                currentRequest = null;
                                pendingRequests.remove(0);
                            }

                            // 上一条请求完成（收到回复或超时）后再发下一条，保证串行写入
                            if (currentRequest == null
                                    && pendingRequests.size() > 0
                                    && connected) {
                                currentRequest = pendingRequests.get(0);
                                // The request stays at the head of the list until a matching reply
                                // or the timeout removes it.
                                session.write(currentRequest.data);
                            }
                        }

                        Thread.sleep(2);

                    } catch (InterruptedException ex) {
                        // close's shutdownNow interrupts this thread, and the resulting
                        // InterruptedException ends the loop.
                        return;
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean sendCommand(Packet command) {
        // Returns false without sending when not connected. The bytes skip the request queue.
        if (connected) {
            sendBytesNoReply(command.toBytes());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void sendStreamCommand(OffsetDataCommand command) {
        // Unlike sendCommand, this does not check connected.
        sendBytesNoReply(command.toBytes());
    }

    @Override
    public void sendText(String text) {
        // getBytes() encodes with the platform default charset.
        sendBytesNoReply(text.getBytes());
    }

    @Override
    public synchronized void close() {
        // Waits for the session to finish closing and disposes its connector before clearing it.
        if (session != null) {
            session.close(true);
            session.getCloseFuture().awaitUninterruptibly();
            session.getService().dispose();
            session = null;
        }

        if (executor != null) {
            executor.shutdownNow();
        }

        executor = null;
    }

    @Override
    public void connect(String userName, String token, String host, int port, StreamEvents.StreamListener listener) {

        this.deviceId = userName;
        this.listener = listener;

        // A port of 0 or less only stores deviceId and the listener; no connection is made.
        if (port > 0) {
            try{
                final StreamEvents.StreamListener newListener = listener;
                final String appHost = host;
                final int appPort = port;
                // Each call creates a new single-thread executor for doConnect, so connect returns
                // at once.
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        doConnect(appHost,appPort,newListener);
                    }
                });
            }catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean sendCommandWithCallback(Packet command, Packet.Callback<Packet> callback) {
        // True means the request was queued, not that it was sent. The outcome arrives through the
        // callback, or as a timeout failure.
        if (connected) {
            sendBytes(command.toBytes(), callback);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void sendBytes(byte[] bytes, Packet.Callback<Packet> callback) {
        // Writes with no callback go straight to the session and can interleave with queued
        // requests. Requests with a callback are only queued here and are written later by the
        // loop.
        if (callback != null) {
            synchronized (pendingRequests) {
                pendingRequests.add(new PendingRequest(bytes, callback));
            }
        } else {
            session.write(bytes);
        }
    }

    @Override
    public void sendBytesNoReply(byte[] bytes) {
        sendBytes(bytes, null);
    }
}
