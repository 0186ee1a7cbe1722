// Stand-in for the Firebase Realtime Database client: an unchanging copy of one place in the
// in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        // In this stub the stored value is only cast, so a mismatched type throws
        // ClassCastException, whereas the real client converts values and maps to the requested
        // class.
        return valueType.cast(value);
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String k : path.split("/")) {
            if (k.isEmpty()) {
                continue;
            }
            Object v = snapshot.value instanceof Map ? ((Map<?, ?>) snapshot.value).get(k) : null;
            snapshot = new DataSnapshot(k, v);
        }
        return snapshot;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
