/*
 * Queues property changes in the order they are made; put and remove return this, so calls chain.
 * For example, put("a", 1).remove("b") queues SET a and then REMOVE b.
 */
package io.selvedex.sdk.domain.model;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A batch of property changes, applied in order by UserPropertyManager.
 */
public final class UserProperty {
    /**
     * A concurrent queue, so threads can add changes while another thread reads them.
     */
    public final Queue<PropertyChange> changes = new ConcurrentLinkedQueue<>();

    public UserProperty put(String key, Object value) {
        changes.add(new PropertyChange(key, value, PropertyChange.Type.SET));
        return this;
    }

    public UserProperty remove(String key) {
        changes.add(new PropertyChange(key, null, PropertyChange.Type.REMOVE));
        return this;
    }

    /**
     * For REMOVE the value is always null, and only key and type matter.
     */
    public static final class PropertyChange {
        public enum Type {
            SET, REMOVE
        }

        public String key;
        public Object value;
        public Type type;

        public PropertyChange(String key, Object value, Type type) {
            this.key = key;
            this.value = value;
            this.type = type;
        }
    }
}
