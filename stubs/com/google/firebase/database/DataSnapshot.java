// Stand-in for the Firebase Realtime Database's snapshot: a copy of the tree at one path.
package com.google.firebase.database;

import androidx.annotation.Nullable;

import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object child = value;
        for (String key : FirebaseDatabase.keys(path)) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
        }
        return new DataSnapshot(child);
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
