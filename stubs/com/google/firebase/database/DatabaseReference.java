// Stand-in for the Firebase Realtime Database client: a path in the in-memory tree that reads and
// writes it. A bean is stored as the map of its getters' properties, as the real client stores it.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null);
    }

    public DatabaseReference child(String childPath) {
        String clean = childPath.replaceAll("^/+|/+$", "");
        return new DatabaseReference(db, path.isEmpty() ? clean : path + "/" + clean);
    }

    public DatabaseReference push() {
        return child(db.nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        write(value);
        final TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        FirebaseDatabase.later(new Runnable() {
            @Override
            public void run() {
                result.setResult(null);
            }
        });
        return result.getTask();
    }

    public void updateChildren(Map<String, Object> children, final CompletionListener listener) {
        for (Map.Entry<String, Object> e : children.entrySet()) {
            child(e.getKey()).write(e.getValue());
        }
        FirebaseDatabase.later(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    private void write(Object value) {
        synchronized (db) {
            Object stored = copy(value);
            Map<String, Object> node = db.root;
            String[] keys = path.isEmpty() ? new String[0] : path.split("/");
            if (keys.length == 0) {
                node.clear();
                if (stored instanceof Map) {
                    node.putAll((Map<String, Object>) stored);
                }
            }
            for (int i = 0; i < keys.length; i++) {
                if (i == keys.length - 1) {
                    // A null removes only the last key here, and an emptied parent map stays in
                    // the tree, whereas in Firebase a node left with no children no longer exists.
                    if (stored == null) {
                        node.remove(keys[i]);
                    } else {
                        node.put(keys[i], stored);
                    }
                } else {
                    if (!(node.get(keys[i]) instanceof Map)) {
                        node.put(keys[i], new TreeMap<String, Object>());
                    }
                    node = (Map<String, Object>) node.get(keys[i]);
                }
            }
        }
    }

    /** A deep copy of a value as the tree holds it: maps, strings, numbers and booleans. */
    static Object copy(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    map.put(String.valueOf(e.getKey()), copy(e.getValue()));
                }
            } else {
                // In this stub beans are mapped from get-prefixed getters only. Public fields and
                // is-prefixed boolean getters are skipped, which the real Firebase client maps
                // too. A List has no such getter, so it becomes null instead of being stored as
                // the real client stores it.
                for (Method m : value.getClass().getMethods()) {
                    if (m.getName().startsWith("get") && m.getName().length() > 3 && m.getParameterCount() == 0
                            && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class) {
                        Object property = copy(m.invoke(value));
                        if (property != null) {
                            map.put(Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4), property);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't store " + value, e);
        }
        return map.isEmpty() ? null : map;
    }
}
