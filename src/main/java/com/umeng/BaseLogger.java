package com.umeng;

/**
 * Marker base of Logger.
 */
public interface BaseLogger {
}
