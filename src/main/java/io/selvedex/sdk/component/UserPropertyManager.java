/*
 * Keeps the user's properties in an in-memory map and restores that map at construction from a
 * JSON string stored under "LAST_USER_PROPERTY". updateProperties drains a queue of set and remove
 * changes, checks each key, applies the change and rewrites the stored JSON after every polled
 * change. When anything actually changed, it stores a new random snapshot id in the DataRegistry.
 * createPackage copies the map into an ActionPayload tagged with the current snapshot id, so
 * payloads built after a change carry a different id than those built before it.
 */
package io.selvedex.sdk.component;

import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.data.storage.KeyValueStore;
import io.selvedex.sdk.domain.model.ActionPayload;
import io.selvedex.sdk.domain.model.UserProperty;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserPropertyManager implements PackageFactory {
    public HashMap<String, Object> properties = new HashMap<>();

    public KeyValueStore store;

    public Logger2 logger;
    public DataRegistry eventStore;

    public UserPropertyManager(KeyValueStore store, Logger2 logger, DataRegistry eventStore) {
        this.store = store;
        this.logger = logger;
        this.eventStore = eventStore;

        // With no stored string the map starts empty; a parse error is logged and the constructor
        // still completes.
        String lastUserPropertyStr = (store.getString("LAST_USER_PROPERTY"));
        if (lastUserPropertyStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(lastUserPropertyStr);

                Iterator<?> keys = jsonObject.keys();

                while( keys.hasNext() ) {
                    String key = keys.next().toString();
                    Object value = jsonObject.get(key);
                    properties.put(key, value);
                }
            } catch (Exception e) {
                logger.error(e.toString());
            }
        }

    }

    @Override
    public ActionPayload createPackage() {
        // A fresh HashMap is filled here, so later edits to properties do not alter the map handed
        // to this payload.
        HashMap<String, Object> params = new HashMap<>();
        for (String key : properties.keySet()) {
            params.put(key, properties.get(key));
        }
        return new ActionPayload(
                eventStore.getString(ParamKey.STRING_USER_SNAPSHOT_ID, null),
                params);
    }

    /**
     * 전달 된 {@link UserProperty} 값으로 {@link UserPropertyManager} 의 user property를 추가, 변경 또는 삭제 합니다.
     * @param userProperty 추가, 변경 또는 삭제 할 프로퍼티
     * @return 갱신 여부
     */
    public Boolean updateProperties(UserProperty userProperty) {
        // Only turns true when the map really differs: setting an equal value or removing a key
        // that is absent leaves it false.
        boolean isChanged = false;
        Queue<UserProperty.PropertyChange> changes = userProperty.changes;
        // The queue is polled until empty, so the caller's UserProperty has no changes left after
        // this call.
        while(!changes.isEmpty()) {
            UserProperty.PropertyChange change = changes.poll();

            boolean isValidated = true;
            if(isValidated && CommonUtils.isNullOrEmpty(change.key)) {
                logger.warning(String.format("UserProperty Key 에는 빈값이나 null을 사용할 수 없습니다. 호출은 무시됩니다. Input key : %s", change.key));
                isValidated = false;
            }

            // Hyphens are replaced, not rejected, before the length and pattern checks, so
            // "my-key" becomes "my_key" and then passes both.
            if(isValidated && change.key.contains("-")) {
                logger.warning(String.format("UserProperty Key 에는 \"-\"를 사용할 수 없습니다. \"_\"으로 대체하여 저장하겠습니다. Input key : %s", change.key));
                change.key = change.key.replace('-', '_');
            }

            if(isValidated && change.key.length() > 50) {
                logger.warning(String.format("UserProperty Key 는 50자를 넘을 수 없습니다. 호출은 무시됩니다. Input key : %s", change.key));
                isValidated = false;
            }

            // Allows only lowercase a-z, digits, underscore and colon; "Level" is rejected for its
            // capital letter. Empty keys never reach here because the first check rejects them.
            if(isValidated && !Pattern.matches("^[a-z0-9_:]*$", change.key)) {
                logger.warning(String.format("UserProperty Key 는 소문자 알파벳과 숫자만 사용할 수 있습니다. 호출은 무시됩니다. Input key : %s", change.key));
                isValidated = false;
            }

            if(isValidated) {
                switch (change.type) {
                    case SET:
                        if (!properties.containsKey(change.key) || !properties.get(change.key).equals(change.value)) {
                            properties.put(change.key, change.value);
                            isChanged = true;
                        }

                        break;
                    case REMOVE:
                        if(properties.containsKey(change.key)) {
                            properties.remove(change.key);
                            isChanged = true;
                        }
                        break;
                }
            }

            // Runs for every polled change, rejected ones included, so the stored JSON matches the
            // map after each step.
            try {
                store.putString2("LAST_USER_PROPERTY", createPackage().toJson().toString());
            } catch (JSONException e) {
                logger.error(e.toString());
            }

        }

        if(isChanged) {
            // A fresh UUID marks the new state; createPackage reads this key, so its next payload
            // carries the new id.
            eventStore.put(new ParamEntry<>(ParamKey.STRING_USER_SNAPSHOT_ID, UUID.randomUUID().toString(), 5, UserPropertyManager.class.getName(), true));
        }

        return isChanged;
    }

}
