package com.privizo.stream.command;

/**
 * The reply to a request; the first one that arrives completes the request in flight.
 */
public class ResponseCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_9;
    }
}
