package com.privizo.stream;

/**
 * Events of a stream server connection.
 */
public final class StreamEvents {

    public interface StreamListener {
        void onOpen();

        void onClosed(int reason, String extra);

        void onError(Throwable throwable);

        void onText(String text);

        /**
         * Every packet that is not the reply to a request sent with a callback.
         */
        void onCommand(Packet command);
    }
}
