/*
 * Keeps a URL, a priority, a title and a map of key/value entries, with each entry stored under
 * its own key field.
 */
package com.privizo.http;

import java.util.HashMap;
import java.util.Map;

public class EntryStore {
   public  static int DEFAULT_LIMIT = 1009;
    public String url;
    public int priority;
    public String title;
    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    public void put(Entry entry) {
        // An entry whose key is already present replaces the earlier one.
        entries.put(entry.key, entry);
    }

    public Entry get(String key) {
        return entries.get(key);
    }

    /**
     * Returns the live map, so changes made through it change the store.
     */
    public Map<String, Entry> getEntries() {
        return entries;
    }

    public static class  Entry {
         public String value;
         public String key;
    }
}
