// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): a copy of one
// node of the in-process tree, its children in key order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {
    private final Object value;
    private final List<DataSnapshot> children = new ArrayList<>();

    DataSnapshot(FirebaseDatabase.Node node) {
        value = node == null ? null : node.value;
        if (node != null) {
            for (FirebaseDatabase.Node child : node.children.values()) children.add(new DataSnapshot(child));
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
