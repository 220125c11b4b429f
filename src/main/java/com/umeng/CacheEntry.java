package com.umeng;

/**
 * Marker for a value kept in a ResultCache.
 */
public interface CacheEntry {
}
