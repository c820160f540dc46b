/*
 * Stand-in for the game's account sign-in service, which can't be had here. It signs in to a
 * local account: one id per device, kept in the app's preferences.
 */
package services;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public class SignInClient {
    public static String signIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("signin", Context.MODE_PRIVATE);
        String id = prefs.getString("account", null);
        if (id == null) {
            id = "local-" + UUID.randomUUID();
            prefs.edit().putString("account", id).apply();
        }
        return id;
    }
}
