/*
 * Operations a stream connection offers: connect with user name, token, host and port, then send
 * packets, numbered stream chunks, text or raw bytes, with or without a reply callback, check the
 * link and close it.
 */
package com.privizo.stream;

import com.privizo.stream.command.OffsetDataCommand;

/**
 * A connection to the stream server, as the stream buffers use it.
 */
public interface StreamClientApi {

    boolean sendCommand(Packet command);

    void sendStreamCommand(OffsetDataCommand command);

    void sendText(String text);

    void close();

    void connect(String userName, String token, String host, int port, StreamEvents.StreamListener listener);

    boolean isConnected();

    boolean sendCommandWithCallback(Packet command, Packet.Callback<Packet> callback);

    void sendBytes(byte[] bytes, Packet.Callback<Packet> callback);

    void sendBytesNoReply(byte[] bytes);
}
