/*
 * Runs UserPropertyManager on a real SharedPrefsStore and DataRegistry. A batch of four keys is
 * expected to keep only user-level, stored as user_level, and to write a snapshot id. Putting the
 * same value again reports false, and a new manager on the same store reads the value back.
 * Removing the key reports true, empties the created package and changes the snapshot id.
 */
package io.selvedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.component.Logger;
import io.selvedex.sdk.component.UserPropertyManager;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.data.storage.SharedPrefsStore;
import io.selvedex.sdk.domain.model.UserProperty;
import io.selvedex.sdk.param.ParamKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPropertyManagerTest {
    @Test
    public void savesPropertiesByTheKeyRulesAndKeepsThem() {
        SharedPrefsStore store = new SharedPrefsStore(RuntimeEnvironment.getApplication());
        DataRegistry registry = new DataRegistry(store, new Logger());
        UserPropertyManager manager = new UserPropertyManager(store, new Logger(), registry);

        assertTrue(manager.updateProperties(new UserProperty()
                .put("user-level", 7).put("Nick", "x").put("", 1).put("a".repeat(51), 1)));
        assertEquals(7, manager.properties.get("user_level"));
        assertEquals(1, manager.properties.size());
        String snapshot = registry.getString(ParamKey.STRING_USER_SNAPSHOT_ID, null);
        assertNotNull(snapshot);

        assertFalse(manager.updateProperties(new UserProperty().put("user_level", 7)));
        // A second manager built on the same store reads user_level back, which shows the first
        // update was persisted.
        assertEquals(7, new UserPropertyManager(store, new Logger(), registry).properties.get("user_level"));

        assertTrue(manager.updateProperties(new UserProperty().remove("user_level")));
        assertTrue(manager.createPackage().properties.isEmpty());
        assertFalse(snapshot.equals(registry.getString(ParamKey.STRING_USER_SNAPSHOT_ID, null)));
    }
}
