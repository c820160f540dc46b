/*
 * Registers two stop actions around a null one and expects stop() to run both, in registration
 * order, without failing on the null.
 */
package io.selvedex.sdk.component;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ComponentRegistryTest {
    @Test
    public void stopReachesEveryRegisteredPartAndSkipsNull() {
        List<String> stopped = new ArrayList<>();
        ComponentRegistry registry = new ComponentRegistry();
        registry.register(() -> stopped.add("queue"));
        registry.register(null);
        registry.register(() -> stopped.add("timer"));
        registry.stop();
        assertEquals(List.of("queue", "timer"), stopped);
    }
}
