/*
 * Stand-in for the Firebase Realtime Database snapshot: a copy of the value at a path, as
 * HashMap, ArrayList, Long, Double, String, Boolean or null.
 */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String key) {
        if (value instanceof Map) {
            return new DataSnapshot(((Map<?, ?>) value).get(key));
        }
        if (value instanceof List && key.matches("\\d+") && Integer.parseInt(key) < ((List<?>) value).size()) {
            return new DataSnapshot(((List<?>) value).get(Integer.parseInt(key)));
        }
        return new DataSnapshot(null);
    }

    public Object getValue() {
        return value;
    }
}
