/*
 * Wraps the app's default SharedPreferences in a lazily created shared instance and also holds
 * process-wide static strings and flags with built-in defaults. getInstance builds the instance
 * from the first Context it receives and returns that same instance on later calls. Each read or
 * write helper reopens the preferences from the Context it is given if prefs has been set to null,
 * then works on that store.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore {
    /**
     * Created by the first getInstance call; the Context passed to later calls is ignored.
     */
    public static SettingsStore instance = null;
    public SharedPreferences prefs;
    public static String nativeBannerAdUnitExtra = "__/6499/example/native";
    public static String interstitialAdUnitExtra = "__/6499/example/interstitial";
    public static String bannerAdUnitExtra = "__/6499/example/banner";
    public static String nativeAdUnitExtra = "__/6499/example/native";
    public static String interstitialAdUnit = "__/6499/example/interstitial";
    public static String bannerAdUnit = "__/6499/example/banner";
    public static String nativeAdUnit = "__/6499/example/native";
    public static String nativeBannerAdUnit = "__/6499/example/native";
    /**
     * These settings hold the text values "yes" or "no" rather than booleans.
     */
    public static String updateNow = "no";
    public static String onlineSplashAppOpen = "no";
    public static String splashInterShow = "no";
    public static String splashAppOpenShow = "yes";
    public static String stopInterAfterFirstClick = "no";
    public static String splashAppOpenAdUnit = "_ca-app-pub-3940256099942544/3419835294";
    public static String appOpenAdUnit = "_ca-app-pub-3940256099942544/3419835294";
    public static String playStoreLink = "";
    /**
     * Runtime state flags shared across the process; they start false and are not persisted.
     */
    public static boolean splashAdShown = false, interstitialRequested = false, splashAdsStarted = false;
    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public SettingsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(Context context, String key) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // A missing key yields the empty string, so an absent entry and a stored "" read the same.
        return prefs.getString(key, "");
    }

    public void putBoolean(Context context, String key, boolean value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread; its boolean success result is
        // discarded.
        editor.commit();
    }

    public void putString(Context context, String key, String value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // Same synchronous commit as putBoolean, with the result likewise discarded.
        editor.commit();
    }
}
