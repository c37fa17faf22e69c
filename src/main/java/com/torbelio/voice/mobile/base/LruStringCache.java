/*
 * Process-wide, lazily created LRU map from string to string. put returns the key's previous
 * value, and get returns null on a miss.
 */
package com.torbelio.voice.mobile.base;

import android.support.v4.util.LruCache;

public class LruStringCache {

    // 静态单例对象
    private static LruStringCache instance;
    private LruCache<String, String> cache = null;

    private LruStringCache() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The budget is an eighth of the maximum heap; for example, a 64 MB heap gives 8,388,608.
        int cacheSize = (int) (maxMemory / 8L);
        cache = new LruCache<String, String>(cacheSize) {
            @Override
            protected int sizeOf(String key, String value) {
                return sizeOfValue(key, value);
            }

            protected int sizeOfValue(String key, String value) {
                // Each entry weighs its value's character count and its key adds nothing, so the
                // budget is spent in characters.
                return value.length();
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized LruStringCache getInstance() {
        if (instance == null) {
            instance = new LruStringCache();
        }
        return instance;
    }


    public String put(String key, String value) {
        return cache.put(key, value);
    }


    public String get(String key) {
        return cache.get(key);
    }

}
