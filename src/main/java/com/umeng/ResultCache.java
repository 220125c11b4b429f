package com.umeng;

/**
 * access result cache interface
 */
public interface ResultCache {

    /**
     * Save an entry under the given key
     *
     * @param requestUrl key of the entry
     * @param listData   an instance of {@link CacheEntry} needing to save
     */
    void put(String requestUrl, CacheEntry listData);

    /**
     * Get an instance of {@link CacheEntry} from the cache
     *
     * @param requestUrl key of the entry
     * @return an instance of {@link CacheEntry} if one exist
     */
    CacheEntry get(String requestUrl);

    /**
     * Free all resources of the cache
     */
    void release();
}
