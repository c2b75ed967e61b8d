package app.config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder of the remote app config. Nothing in the app loads it, so every field stays null.
 */
public class AppConfig {
    public static AppConfig instance;

    public JSONArray excludedApps;
    public JSONArray cleanApps;
    public JSONArray processNames;
    public JSONArray blockedPackages;
    public JSONObject defaultConfig;
    public JSONObject config;

    /**
     * Creates the single instance on first use. Synchronized so two threads cannot each create
     * one, though the public field can still be replaced directly.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public JSONObject getConfig() {
        return config;
    }
}
