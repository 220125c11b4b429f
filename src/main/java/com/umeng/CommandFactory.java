package com.umeng;

/**
 * Query frames for a FitPatch (see CommandBuilder).
 */
public final class CommandFactory {
    /**
     * Index of the battery level; the reply is type 0x21 with this index and the level in
     * payload byte 0.
     */
    static final byte INDEX_BATTERY = 0x09;

    public static class Builder {
        /**
         * The battery query.
         */
        public byte[] build() {
            return CommandBuilder.frame(CommandBuilder.TYPE_QUERY, INDEX_BATTERY, new byte[0]);
        }
    }
}
