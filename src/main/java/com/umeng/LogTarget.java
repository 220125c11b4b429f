package com.umeng;

/**
 * Marker for where a Logger writes (first argument of Logger.log).
 */
public interface LogTarget {
}
