// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): a path in
// FirebaseDatabase's in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String p = path;
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) p = p.isEmpty() ? key : p + "/" + key;
        }
        return new DatabaseReference(db, p);
    }

    /** A new child whose key sorts after every key push gave before. */
    public DatabaseReference push() {
        synchronized (db) {
            return child(String.format("-%019d", ++db.lastPushId));
        }
    }

    public void setValue(Object value) {
        synchronized (db) {
            FirebaseDatabase.Node node = db.node(path, true);
            node.value = value;
            node.children.clear();
            db.notifyListeners(path);
        }
    }

    /** Like the real database, calls the listener at once with the current contents, then on each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (db) {
            db.listeners.computeIfAbsent(path, k -> new ArrayList<>()).add(listener);
            listener.onDataChange(new DataSnapshot(db.node(path, false)));
        }
        return listener;
    }
}
