// Stand-in for Firebase Remote Config, which can't be had here. Its console is the Java system
// properties: -Dlatest_app_version=5 publishes 5 for the default key of that name.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> fetched = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
    }

    /**
     * This stub ignores the settings, so a minimum fetch interval set here has no effect, unlike
     * Firebase, where these settings govern fetch throttling.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public synchronized Task<Void> fetch() {
        fetched.clear();
        for (String key : defaults.keySet()) {
            if (System.getProperty(key) != null) fetched.put(key, System.getProperty(key));
        }
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        active.clear();
        active.putAll(fetched);
        return true;
    }

    public synchronized double getDouble(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? 0 : Double.parseDouble(value.toString());
    }
}
