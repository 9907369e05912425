/*
 * Keeps shared values in one ConcurrentHashMap behind a single eagerly created instance, so any
 * thread can set or read them.
 */
package com.jalvomex.photomusic.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide flags shared by the screens and the services, such as "STOP".
 */
public class StateStore {
    private static final StateStore instance = new StateStore();
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static StateStore getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean getBoolean(String key) {
        // A key that was never set, or was set to anything other than Boolean.TRUE, reads as
        // false.
        return Boolean.TRUE.equals(values.get(key));
    }
}
