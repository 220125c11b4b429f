package com.umeng;

import java.util.Map;

/**
 * A custom key-value pair saving dependency.
 */
public interface KeyValueStore {

    /**
     * Save a pair of key-value data.
     *
     * @param key   key.
     * @param value value.
     */
    void put(String key, String value);

    /**
     * Get all saved data.
     *
     * @return key-value data.
     */
    Map<String, String> getAll();

    /**
     * Save all the data.
     *
     * @param data key-value data.
     */
    void putAll(Map<String, String> data);

    /**
     * Clean up all saved data.
     */
    void clear();

    /**
     * Get value according to key.
     *
     * @param key key.
     * @return value.
     */
    String get(String key);

    /**
     * Remove value according to key.
     *
     * @param key key.
     */
    void remove(String key);
}
