package com.umeng;

/**
 * Receives the clicks that ResultClickListener forwards, by row position.
 */
public interface ResultHandler {

    void handleClick(int position);
}
