package com.privizo.stream.command;

/**
 * The reply to a request; the one carrying its sequence byte completes the request in flight.
 */
public class ResponseCommand extends RawCommand {

    @Override
    public byte getCommandType() {
        return TYPE_9;
    }
}
