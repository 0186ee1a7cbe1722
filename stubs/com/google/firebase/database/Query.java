// Stand-in for the Firebase Realtime Database client: a place in the in-memory tree, optionally
// narrowed to the children whose given child equals a value.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderKey;
    private final Object equalValue;

    Query(FirebaseDatabase db, String path, String orderKey, Object equalValue) {
        this.db = db;
        this.path = path;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, null);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderKey, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot();
        FirebaseDatabase.later(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private DataSnapshot snapshot() {
        synchronized (db) {
            Object value = new DataSnapshot(null, db.root).child(path).getValue();
            if (orderKey != null && value instanceof Map) {
                Map<String, Object> matches = new TreeMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    Object child = new DataSnapshot(null, e.getValue()).child(orderKey).getValue();
                    if (child != null && child.equals(equalValue)) {
                        matches.put(e.getKey(), e.getValue());
                    }
                }
                value = matches.isEmpty() ? null : matches;
            }
            // At the root the key comes out as an empty string here, whereas the real client's
            // root snapshot has a null key.
            return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), DatabaseReference.copy(value));
        }
    }
}
