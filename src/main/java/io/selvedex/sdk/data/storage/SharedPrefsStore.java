/*
 * Implements KeyValueStore over one private SharedPreferences file. The file name is chosen once,
 * in the constructor, by scanning the app's shared_prefs directory. Writes use apply, so they
 * update memory at once and reach disk asynchronously. Reads return null for absent keys.
 */
package io.selvedex.sdk.data.storage;

import android.content.Context;
import android.content.SharedPreferences;

import io.selvedex.sdk.component.AbxLog;

import java.io.File;

public final class SharedPrefsStore implements KeyValueStore {
    public Context context;
    public SharedPreferences prefs ;

    public SharedPrefsStore(Context context) {
        this.context = context;
        // findPrefsName reads the context field, so context must be assigned before this line.
        this.prefs = context.getSharedPreferences(findPrefsName(), Context.MODE_PRIVATE);
    }

    @Override
    public final void putString2(String key, String value) {
        // apply returns before the disk write, but getString on this instance sees the new value
        // immediately.
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public final String getString(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public final void clear2() {
        // Clears every key in the selected file, not only the registry entry.
        prefs.edit().clear().apply();
    }

    /**
     * Prefers "shared_prefs:io.selvedex" if that file exists; otherwise reuses the first
     * "shared_prefs:" file holding registry data, so stored data is found under an older file
     * name.
     */
    private String findPrefsName() {
        String rootString = context.getApplicationInfo().dataDir;
        String path = rootString + "/shared_prefs/";
        AbxLog.d("SharedPreference Path: " + path, true);
        final File dir = new File(path);
        // listFiles returns null when the directory does not exist yet, and the default name is
        // then used.
        final File[] files = dir.listFiles();
        String fileName = "shared_prefs:io.selvedex";

        if (files != null && files.length > 0) {
            AbxLog.d("SharedPreference Size: " + files.length, true);

            boolean isFixedDName = false;
            for (File file : files) {
                // The match uses the file name with its .xml extension, while the returned name
                // leaves it off, as getSharedPreferences expects.
                if(file.getName().equals("shared_prefs:io.selvedex.xml")){
                    AbxLog.d("Selected fileName: " + file.getName(), true);
                    isFixedDName = true;
                    break;
                }
            }

            if (isFixedDName)
                return fileName;

            // otherwise take the first prefs file that already holds registry data
            for (File file : files) {
                if (file.getName().contains("shared_prefs:")) {
                    AbxLog.d("FileName: " + file.getName(), true);
                    String tmpPrefsName = file.getName().replace(".xml", "");
                    SharedPreferences tmpPrefs = context.getSharedPreferences(tmpPrefsName, Context.MODE_PRIVATE);
                    if(tmpPrefs != null && tmpPrefs.getString("abx_data_registry_v1", null) != null){
                        fileName = tmpPrefsName;
                        AbxLog.d("Selected fileName: " + fileName, true);
                        break;
                    }
                }
            }
        }

        // If no file holds registry data, the default name is returned, and its file is created on
        // the first write.
        return fileName;
    }
}
