/*
 * Robolectric tests of the ads path from launch. The splash fetches the ads config from the test
 * backend and copies each entry into static settings. LunchActivity reaches MainActivity whether
 * the config arrives, fails, is refused or never answers. Every screen whose ad gets no fill tries
 * its fallback unit once, then keeps its ad area hidden while staying usable. Activities are built
 * from the intents the previous screen started, and AppRun advances the main looper so timers and
 * callbacks run.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.lordazo.xturbovpn.securevpn.Ads.AppOpenAds;
import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.MoreApp.ApiClient;
import com.lordazo.xturbovpn.securevpn.activity.ConnectedDetailActivity;
import com.lordazo.xturbovpn.securevpn.activity.DisconnectDetailActivity;
import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.activity.ProxyAppListActivity;
import com.lordazo.xturbovpn.securevpn.activity.ServerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ads.loader.InterstitialLoader;
import ads.loader.InterstitialManager;
import app.servers.ServerListFragment;
import app.support.SettingsStore;
import backend.BackendServer;

/** The ads config and every ad path against the ads stand-in, which never has an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Launches the splash; the activity it goes on to within timeoutMillis, or null. */
    private static String splashGoesOnTo(long timeoutMillis) {
        // setup() runs create, start and resume, so onCreate starts the backend refresh and, with
        // a network, the config request and the 10 s fallback timer.
        Activity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        // Null when nothing was started within the timeout; the caller then compares the expected
        // class name with null and fails.
        Intent next = AppRun.nextStarted(lunch, timeoutMillis);
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The config arrives and the splash still moves on within 9 s, so the move came from the ad
     * path rather than LunchActivity's 10 s timer.
     */
    @Test
    public void configIsAppliedAndTheSplashGoesOnWithoutAnAd() throws Exception {
        // Counted before the launch so the check below sees exactly one config request from this
        // launch, whatever the backend recorded earlier.
        int asked = TestApp.backend.requests("firebase/api/get.php").size();
        // SplashAdLoadCallback goes on 3.5 s after "no fill", before LunchActivity's own 10 s.
        assertEquals(MainActivity.class.getName(), splashGoesOnTo(9000));
        assertNotNull(SplashOpenAds.instance.timeoutRunnable);
        assertEquals(asked + 1, TestApp.backend.requests("firebase/api/get.php").size());
        // Expected values come from the same data file the backend serves, under
        // ads_config.data[0].config, an array of objects with a key and a value.
        JSONArray config = new JSONObject(new String(Files.readAllBytes(BackendServer.DEFAULT_DATA), StandardCharsets.UTF_8))
                .getJSONObject("ads_config").getJSONArray("data").getJSONObject(0).getJSONArray("config");
        // Listed in the file's entry order: entry i is compared with applied[i], so reordering
        // either side or adding an entry needs a matching change here.
        Object[] applied = {SettingsStore.appOpenAdUnit, SettingsStore.splashAppOpenAdUnit, SettingsStore.bannerAdUnit,
                SettingsStore.bannerAdUnitExtra, SettingsStore.interstitialAdUnit, SettingsStore.interstitialAdUnitExtra,
                SettingsStore.nativeAdUnit, SettingsStore.nativeAdUnitExtra, SettingsStore.nativeBannerAdUnit,
                SettingsStore.nativeBannerAdUnitExtra, SettingsStore.stopInterAfterFirstClick, InterstitialManager.maxShows,
                InterstitialManager.minRequests, InterstitialManager.cooldownMs, InterstitialManager.hasShown,
                SettingsStore.onlineSplashAppOpen, SettingsStore.splashAppOpenShow, SettingsStore.splashInterShow, SettingsStore.updateNow,
                SettingsStore.playStoreLink};
        assertEquals(applied.length, config.length());
        for (int i = 0; i < applied.length; i++) {
            JSONObject entry = config.getJSONObject(i);
            // String.valueOf turns a boolean or number into its text, so the value text true
            // matches the boolean true and 3 matches the int 3; the key names the entry in a
            // failure.
            assertEquals(entry.getString("key"), entry.getString("value"), String.valueOf(applied[i]));
        }
    }

    /**
     * Each of three broken config hosts must still lead to MainActivity through LunchActivity's 10
     * s timer.
     */
    @Test
    public void failedOrSlowConfigStillGoesOnToMain() throws Exception {
        // Binding port 0 takes a free port; closing it at once leaves a port nothing listens on,
        // so connecting there is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // This socket is bound and listening but never accepts or answers, so a request to it only
        // waits.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The backend without the password answers 503; a closed port refuses; a silent one never answers.
            TestApp.backend.setAdsPassword(null);
            for (String host : new String[]{TestApp.backend.baseUrl(), "http://127.0.0.1:" + closed.getLocalPort() + "/",
                    "http://127.0.0.1:" + silent.getLocalPort() + "/"}) {
                // The URL the config client is given for this pass.
                ApiClient.AdsIdUrl = host + "firebase/api/";
                // 12 s leaves room for the 10 s timer; the host is the failure message, naming
                // which case failed.
                assertEquals(host, MainActivity.class.getName(), splashGoesOnTo(12000));
            }
        } finally {
            // Restored in finally so later tests get a config even when an assertion above failed.
            TestApp.backend.setAdsPassword(TestApp.ADS_PASSWORD);
        }
    }

    @Test
    public void interstitialWithoutAdLetsTheScreensGoOn() {
        MainActivity main = AppRun.openMain().get();
        // MainActivity's load and its one fallback through InterstitialLoader both ended in "no fill".
        assertTrue(InterstitialManager.retryScheduled && InterstitialManager.loadFailed && InterstitialLoader.loadFailed);
        // Back with no interstitial loaded must still bring up the exit sheet; the idle lets it
        // show.
        main.onBackPressed();
        AppRun.idle(500);
        assertTrue(MainActivity.backDialog.isShowing());
        // Starts ServerActivity; Robolectric only records the intent, so the test builds the
        // screen from it.
        main.findViewById(R.id.bottom_layout).performClick();
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle(500);
        servers.onBackPressed();
        assertTrue(servers.isFinishing());
        assertNull(InterstitialManager.interstitialAd);
        assertNull(InterstitialLoader.interstitialAd);
        assertFalse(AppOpenAds.isShowingAd);
    }

    @Test
    public void mainScreenAdsEndInOneFallbackAndStayHidden() {
        // The process lifecycle is a LifecycleRegistry, whose observer count shows a new observer
        // joining.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = process.getObserverCount();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle(1000);
        // AppOpenAds, which loads at each return to the foreground, joined the process lifecycle.
        assertEquals(observers + 1, process.getObserverCount());
        assertNull(AppOpenAds.appOpenAd);
        // adRetried shows the fallback unit was tried after the first failure; both the screen's
        // and the status view's placeholders end hidden.
        assertTrue(main.adRetried);
        assertEquals(View.GONE, main.adPlaceholder.getVisibility());
        assertTrue(main.vpnStatusView.adLoadFailed);
        assertEquals(View.GONE, main.vpnStatusView.adPlaceholder.getVisibility());
        // isShown checks the button and all its ancestors, so the connect button stays visible
        // with the ads hidden.
        assertTrue(main.findViewById(R.id.vpn_connect).isShown());
    }

    @Test
    public void listAndDetailScreenAdsEndInOneFallbackAndStayHidden() {
        MainActivity main = AppRun.openMain().get();
        main.findViewById(R.id.bottom_layout).performClick();
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        main.vpnSettingMenu.performClick();
        ProxyAppListActivity apps = Robolectric.buildActivity(ProxyAppListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The two detail screens read differently named extras: con_name and ip_address for the
        // connected one, countryname and ipaddress for the other.
        Intent connected = new Intent(main, ConnectedDetailActivity.class).putExtra("con_name", "us").putExtra("ip_address", "127.0.0.2");
        Intent disconnected = new Intent(main, DisconnectDetailActivity.class).putExtra("countryname", "us").putExtra("ipaddress", "127.0.0.2");
        Activity[] details = {Robolectric.buildActivity(ConnectedDetailActivity.class, connected).setup().get(),
                Robolectric.buildActivity(DisconnectDetailActivity.class, disconnected).setup().get()};
        // One idle lets every screen's first load and its fallback finish.
        AppRun.idle(1000);
        for (ServerListFragment page : new ServerListFragment[]{servers.firstPage, servers.secondPage}) {
            assertTrue(page.retriedAd);
            assertEquals(View.GONE, page.adPlaceholder.getVisibility());
        }
        assertTrue(apps.adFallbackTried);
        assertEquals(View.GONE, apps.adContainer.getVisibility());
        for (Activity detail : details) {
            // One banner for the unit, one for its fallback; the ad card stays hidden.
            assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ad_view_container)).getChildCount());
            assertEquals(View.GONE, detail.findViewById(R.id.google_ads).getVisibility());
        }
    }
}
