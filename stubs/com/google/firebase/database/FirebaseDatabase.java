// Stand-in for the Firebase Realtime Database client (not served; its server can't be had):
// one in-memory tree per process, doing the real reads, writes and listener calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Map<String, Object> root = new TreeMap<>();
    final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();
    private long lastPushId;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized String nextPushId() {
        return String.format("-N%018d", ++lastPushId);
    }

    /** Runs a callback later on the main thread, as the real client does. */
    static void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Gives a fresh snapshot to every listener at, above or under the changed path. */
    synchronized void changed(String path) {
        for (Map.Entry<ValueEventListener, Query> entry : listeners.entrySet()) {
            Query query = entry.getValue();
            if (path.isEmpty() || query.path.isEmpty() || (query.path + "/").startsWith(path + "/")
                    || (path + "/").startsWith(query.path + "/")) {
                query.deliver(entry.getKey());
            }
        }
    }
}
