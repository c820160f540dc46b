/*
 * Packs an action's id, type, argument and closed flag into a map and hands it to every registered
 * observer on the main thread. One shared instance is reached through InstanceHolder, and callers
 * add observers to the public list directly.
 */
package io.selvedex.sdk.component;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ActionNotifier {
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public List<IObserver<HashMap<String, Object>>>
            observers = new ArrayList<>();

    public void notifyAction(String actionId,
                             String actionType,
                             String actionArg,
                             boolean isClosed) {

        final HashMap<String, Object> map = new HashMap<>();
        map.put("actionId", actionId);
        map.put("actionType", actionType);
        map.put("actionArg", actionArg);
        map.put("isClosed", isClosed);
        // Posting to the main-looper Handler means observers run later on the UI thread, not on
        // the caller's thread, so the map is built first and captured by the lambda.
        mainHandler.post(() -> dispatch(map));
    }

    private void dispatch(HashMap<String, Object> map) {
        for (IObserver<HashMap<String, Object>> o : observers) {
            o.update(map);
        }
    }

    public static final class InstanceHolder {
        public static final ActionNotifier instance = new ActionNotifier();

        public static ActionNotifier getInstance() {
            return InstanceHolder.instance;
        }
    }
}
