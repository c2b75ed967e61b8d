/*
 * Applies a remote ad configuration response to shared static settings and then starts the splash
 * ad flow. parseAdsConfig walks every "config" object of every "data" entry and copies recognised
 * key/value pairs into SettingsStore and InterstitialManager fields, persisting most ad unit
 * strings through SettingsStore.instance. After each entry it marks the first load in preferences,
 * logs an analytics event, cancels the pending timeout through cancelTimeout and, at most once per
 * process, creates a SplashOpenAds.
 */
package ads.loader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.support.SettingsStore;

import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.MoreApp.Api;
import com.lordazo.xturbovpn.securevpn.app.MainApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfigLoader {

    /**
     * Created when the class is initialised, so it is bound to the Looper of the thread that first
     * touches AdsConfigLoader.
     */
    public static final Handler handler = new Handler();
    /**
     * Must be set before parseAdsConfig is called, because it is the Context for every preference
     * write, the default SharedPreferences, FirebaseAnalytics and any SplashOpenAds created here.
     */
    public static Activity activity;
    /**
     * Starts true and is cleared only by cancelTimeout, and only when a timeoutRunnable is
     * present.
     */
    public static boolean timeoutActive = true;
    /**
     * cancelTimeout removes this from handler once a response has been parsed, so a pending
     * timeout does not fire afterwards.
     */
    public static Runnable timeoutRunnable;
    public static Api api;
    public static FirebaseAnalytics analytics;
    /**
     * Read here only as the suffix of the analytics event name.
     */
    public static int loadTime;


    /**
     * Expects {"data":[{"config":[{"key":...,"value":...}]}]}. A missing "data", "config", "key"
     * or "value" field raises JSONException, which stops all remaining work but keeps any pairs
     * already applied.
     */
    public static void parseAdsConfig(String jsonResponse) {
        try {

            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray dataArray = jsonObject.getJSONArray("data");

            // The work after the inner loop sits inside this loop, so it runs once for each data
            // entry. An empty data array changes nothing, leaves the timeout pending and starts no
            // splash ad.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObject = dataArray.getJSONObject(i);
                JSONArray configArray = dataObject.getJSONArray("config");

                for (int j = 0; j < configArray.length(); j++) {
                    JSONObject configObject = configArray.getJSONObject(j);
                    String key = configObject.getString("key");
                    String value = configObject.getString("value");

                    // Keys are compared exactly and case-sensitively, and unknown keys are
                    // ignored. When a key repeats, the last value wins. Ad unit strings are
                    // assigned and persisted only when they differ from the current value.
                    if (key.equals("google_appopen")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!SettingsStore.appOpenAdUnit.equals(value)) {
                                SettingsStore.appOpenAdUnit = value;
                                SettingsStore.instance.putString(activity, "google_appopen", SettingsStore.appOpenAdUnit);
                            }
                        }
                    } else if (key.equals("SPLASH_APPOPENADS")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!value.equals(SettingsStore.splashAppOpenAdUnit)) {
                                SettingsStore.splashAppOpenAdUnit = value;
                                // Stored under the preference key "google_appopensplash" rather
                                // than under the config key name.
                                SettingsStore.instance.putString(activity, "google_appopensplash", SettingsStore.splashAppOpenAdUnit);
                            }
                        }
                    } else if (key.equals("google_banner")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!value.equals(SettingsStore.bannerAdUnit)) {
                                SettingsStore.bannerAdUnit = value;
                                SettingsStore.instance.putString(activity, "google_banner", SettingsStore.bannerAdUnit);
                            }
                        }
                    } else if (key.equals("google_banner_extra")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!value.equals(SettingsStore.bannerAdUnitExtra)) {
                                SettingsStore.bannerAdUnitExtra = value;
                                SettingsStore.instance.putString(activity, "google_banner_extra", SettingsStore.bannerAdUnitExtra);
                            }
                        }
                    } else if (key.equals("google_interstitial")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!value.equals(SettingsStore.interstitialAdUnit)) {
                                SettingsStore.interstitialAdUnit = value;
                                SettingsStore.instance.putString(activity, "google_interstitial", SettingsStore.interstitialAdUnit);
                            }
                        }
                    } else if (key.equals("google_interstitial_extra")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!value.equals(SettingsStore.interstitialAdUnitExtra)) {
                                SettingsStore.interstitialAdUnitExtra = value;
                                SettingsStore.instance.putString(activity, "google_interstitial_extra", SettingsStore.interstitialAdUnitExtra);
                            }
                        }
                    } else if (key.equals("google_native")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!value.equals(SettingsStore.nativeAdUnit)) {
                                SettingsStore.nativeAdUnit = value;
                                SettingsStore.instance.putString(activity, "google_native", SettingsStore.nativeAdUnit);
                            }
                        }
                    } else if (key.equals("google_native_extra")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!value.equals(SettingsStore.nativeAdUnitExtra)) {
                                SettingsStore.nativeAdUnitExtra = value;
                                SettingsStore.instance.putString(activity, "google_native_extra", SettingsStore.nativeAdUnitExtra);
                            }

                        }
                    } else if (key.equals("google_native_banner")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!value.equals(SettingsStore.nativeBannerAdUnit)) {
                                SettingsStore.nativeBannerAdUnit = value;
                                SettingsStore.instance.putString(activity, "google_native_banner", SettingsStore.nativeBannerAdUnit);
                            }
                        }
                    } else if (key.equals("google_native_banner_extra")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!value.equals(SettingsStore.nativeBannerAdUnitExtra)) {
                                SettingsStore.nativeBannerAdUnitExtra = value;
                                SettingsStore.instance.putString(activity, "google_native_banner_extra", SettingsStore.nativeBannerAdUnitExtra);
                            }
                        }
                    } else if (key.equals("stopInterAdShowAfterFirstClick")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            if (!value.equals(SettingsStore.stopInterAfterFirstClick)) {
                                // Held in memory only; unlike the ad unit keys, this value is not
                                // written to preferences.
                                SettingsStore.stopInterAfterFirstClick = value;
                            }
                        }
                    } else if (key.equals("ginter_max_inter_ads_show")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            // Integer.parseInt throws NumberFormatException on a non-numeric value
                            // such as "5s". That is not a JSONException, so it propagates out of
                            // parseAdsConfig. The next two keys behave the same way.
                            int gInterMaxShows = Integer.parseInt(value);
                            if (gInterMaxShows != InterstitialManager.maxShows) {
                                InterstitialManager.maxShows = gInterMaxShows;
                            }
                        }
                    } else if (key.equals("ginter_gapbetweentwointer")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            int gInterMinRequests = Integer.parseInt(value);
                            if (gInterMinRequests != InterstitialManager.minRequests) {
                                InterstitialManager.minRequests = gInterMinRequests;
                            }

                        }
                    } else if (key.equals("ginter_CountDownTimer")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            int gInterCooldownMs = Integer.parseInt(value);
                            if (gInterCooldownMs != InterstitialManager.cooldownMs) {
                                InterstitialManager.cooldownMs = gInterCooldownMs;
                            }

                        }
                    } else if (key.equals("firsttime")) {
                        if (value != null) {
                            value = configObject.getString("value");
                            // Boolean.parseBoolean gives true only for "true" in any letter case,
                            // so any other text, for example "yes", sets hasShown to false.
                            InterstitialManager.hasShown = Boolean.parseBoolean(value);
                        }
                    } else if (key.equals("online_splash_appopen")) {
                        // These three flags are assigned and persisted on every occurrence,
                        // without the change check used for the ad units.
                        if (value != null) {
                            SettingsStore.onlineSplashAppOpen = configObject.getString("value");
                            SettingsStore.instance.putString(activity, "online_splash_appopen", SettingsStore.onlineSplashAppOpen);
                        }
                    } else if (key.equals("splash_appopen_show")) {
                        if (value != null) {
                            SettingsStore.splashAppOpenShow = configObject.getString("value");
                            SettingsStore.instance.putString(activity, "splash_appopen_show", SettingsStore.splashAppOpenShow);
                        }
                    } else if (key.equals("splash_inter_show")) {
                        if (value != null) {
                            SettingsStore.splashInterShow = configObject.getString("value");
                            SettingsStore.instance.putString(activity, "splash_inter_show", SettingsStore.splashInterShow);
                        }
                    } else if (key.equals("updatenow")) {
                        // The key "updatenow" fills updateNow; the splash callbacks skip the
                        // automatic launch when this is "yes".
                        if (value != null) {
                            SettingsStore.updateNow = configObject.getString("value");
                        }
                    } else if (key.equals("playstore_link")) {
                        // The store link is kept in memory only and is not written to preferences.
                        if (value != null) {
                            SettingsStore.playStoreLink = configObject.getString("value");
                        }
                    }
                }

                // prefs may still be null at this point, so it is filled from the activity's
                // default SharedPreferences before it is read.
                SettingsStore settings = SettingsStore.instance;
                if (settings.prefs == null) {
                    settings.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                }

                // firsttime_load defaults to false and is set to true for the first parsed entry.
                // Later entries and later responses find it already true and skip the write.
                boolean isFirstTime = settings.prefs.getBoolean("firsttime_load", false);
                if (!isFirstTime) {
                    SettingsStore.instance.putBoolean(activity, "firsttime_load", true);
                }

                analytics = FirebaseAnalytics.getInstance(activity);
                Bundle params = new Bundle();
                // The event name embeds loadTime, so a loadTime of 3 logs
                // "LoadAdsData_LOADDATA_SUCESSTIME_3". The params Bundle is empty.
                analytics.logEvent("LoadAdsData_LOADDATA_SUCESSTIME_" + loadTime, params);

                // With several data entries this runs once per entry. After the first call it has
                // no further effect, because the runnable has already been removed.
                cancelTimeout();

                // splashAdsStarted guards against creating a second SplashOpenAds when several data
                // entries or repeated responses arrive.
                if (!SettingsStore.splashAdsStarted) {
                    SettingsStore.splashAdsStarted = true;
                    // The flag is set even when an ad already exists, so in that case no
                    // SplashOpenAds is created on later calls either.
                    if (SplashOpenAds.appOpenAd == null) {
                        new SplashOpenAds(MainApp.instance, activity);
                    }

                }
                // matches requires the whole string to be "yes", so "Yes" or "yes " do not trigger
                // a load. Because this runs once per data entry, several entries call
                // InterstitialManager.load several times.
                if (SettingsStore.splashInterShow.matches("yes")) {
                    InterstitialManager.load(activity);
                }

            }

        } catch (JSONException e) {
            // Parse errors are only printed, and the caller gets no signal. The timeout stays
            // pending unless an earlier entry already cancelled it.
            e.printStackTrace();
        }
    }

    /**
     * When timeoutRunnable is null this does nothing, and timeoutActive keeps its previous value.
     */
    public static void cancelTimeout() {
        if (handler != null && timeoutRunnable != null) {  // Check if runnable is not null
            timeoutActive = false;
            handler.removeCallbacks(timeoutRunnable);
        }
    }

}
