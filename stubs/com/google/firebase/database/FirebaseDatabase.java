// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): an in-process
// tree of paths with listeners; nothing leaves the process or outlives it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Node root = new Node();
    final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    long lastPushId;

    static final class Node {
        Object value;
        final TreeMap<String, Node> children = new TreeMap<>();
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }

    /** The node at path, made with its parents when create is set; null when absent and not made. */
    Node node(String path, boolean create) {
        Node n = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            Node c = n.children.get(key);
            if (c == null) {
                if (!create) return null;
                c = new Node();
                n.children.put(key, c);
            }
            n = c;
        }
        return n;
    }

    /** Calls every listener of path and of its parents with that node's current contents. */
    void notifyListeners(String path) {
        for (String p = path; ; p = p.substring(0, Math.max(p.lastIndexOf('/'), 0))) {
            List<ValueEventListener> list = listeners.get(p);
            if (list != null) {
                DataSnapshot snapshot = new DataSnapshot(node(p, false));
                for (ValueEventListener l : new ArrayList<>(list)) l.onDataChange(snapshot);
            }
            if (p.isEmpty()) return;
        }
    }
}
