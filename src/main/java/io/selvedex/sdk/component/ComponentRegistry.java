/*
 * Collects Stoppable parts in registration order so that one stop call shuts them all down.
 * EventUploadScheduler and ServerPingScheduler add themselves from their constructors through the
 * shared InstanceHolder instance.
 */
package io.selvedex.sdk.component;

import java.util.ArrayList;
import java.util.List;

public final class ComponentRegistry implements Stoppable {
    public List<Stoppable> components = new ArrayList<>();

    public ComponentRegistry() {
    }

    public void register(Stoppable component) {
        components.add(component);
    }

    @Override
    public void stop() {
        for (Stoppable sc : components) {
            // Null entries are skipped and duplicates are not filtered, so a part registered twice
            // is stopped twice.
            if (sc != null) {
                sc.stop();
            }
        }
    }

    public static final class InstanceHolder {
        public static final ComponentRegistry instance = new ComponentRegistry();

        public static ComponentRegistry getInstance() {
            return InstanceHolder.instance;
        }
    }
}
