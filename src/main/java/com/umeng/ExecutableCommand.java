package com.umeng;

/**
 * A BLE command that answers with a reply frame.
 */
public interface ExecutableCommand {
    ThreeByteFrame execute();
}
