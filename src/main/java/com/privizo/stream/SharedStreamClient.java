/*
 * Process-wide wrapper around one StreamClient that forwards every call to it and keeps a public
 * connected flag. connect wraps the caller's listener so the flag is set on open and cleared on
 * close before each event is passed on; close also clears it at once. isConnected asks the
 * underlying client rather than reading the flag.
 */
package com.privizo.stream;

import com.privizo.stream.command.OffsetDataCommand;

/**
 * The app's one stream connection; connected follows the connection's open and close events.
 */
public final class SharedStreamClient implements StreamClientApi {

    /**
     * Created eagerly with the class, so getInstance always returns this same object.
     */
    private static final SharedStreamClient instance = new SharedStreamClient();

    private final StreamClient client = StreamClient.create();

    public boolean connected = false;

    public static SharedStreamClient getInstance() {
        return instance;
    }

    @Override
    public void connect(String userName, String token, String host, int port, final StreamEvents.StreamListener listener) {
        // The listener must not be null: every event is forwarded to it without a check.
        client.connect(userName, token, host, port, new StreamEvents.StreamListener() {
            @Override
            public void onOpen() {
                // Set before forwarding, so the caller's onOpen already sees connected as true.
                connected = true;
                listener.onOpen();
            }

            @Override
            public void onClosed(int reason, String extra) {
                connected = false;
                listener.onClosed(reason, extra);
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors leave the flag as it is; only a close event or close() clears it.
                listener.onError(throwable);
            }

            @Override
            public void onText(String text) {
                listener.onText(text);
            }

            @Override
            public void onCommand(Packet command) {
                listener.onCommand(command);
            }
        });
    }

    @Override
    public boolean sendCommand(Packet command) {
        return client.sendCommand(command);
    }

    @Override
    public void sendStreamCommand(OffsetDataCommand command) {
        client.sendStreamCommand(command);
    }

    @Override
    public void sendText(String text) {
        client.sendText(text);
    }

    @Override
    public void close() {
        // The flag is cleared here directly, without waiting for the onClosed event.
        client.close();
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public boolean sendCommandWithCallback(Packet command, Packet.Callback<Packet> callback) {
        return client.sendCommandWithCallback(command, callback);
    }

    @Override
    public void sendBytes(byte[] bytes, Packet.Callback<Packet> callback) {
        client.sendBytes(bytes, callback);
    }

    @Override
    public void sendBytesNoReply(byte[] bytes) {
        client.sendBytesNoReply(bytes);
    }
}
