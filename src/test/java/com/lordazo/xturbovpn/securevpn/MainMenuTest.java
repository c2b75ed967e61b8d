/*
 * Drives the main screen's controls other than connect: opening and closing the drawer and its
 * timed close after another item, the share chooser, the rate link with its web fallback, the
 * privacy page, the speed-notification switch, the exit sheet on back, and the RateAppDialog that
 * DisconnectDetailActivity shows. Store links are compared with two constants, a market-scheme
 * link and its https page. The handles helper registers an activity for a link scheme, so that
 * with activity checking turned on, only those schemes resolve and the app's fallback can be seen.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lordazo.xturbovpn.securevpn.activity.DisconnectDetailActivity;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import app.galnobex.AppPrefs;
import app.galnobex.NotificationUtil;
import app.ratedialog.RateAppDialog;

/** The main screen's drawer menu, speed switch, exit sheet, and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The market-scheme store link, expected whenever an app handles market links or activity
     * checking is off.
     */
    private static final String STORE = "market://details?id=com.lordazo.xturbovpn.securevpn";
    /**
     * The https store page, expected when only a web handler is registered; it is also the link
     * the share text must contain.
     */
    private static final String STORE_WEB = "https://play.google.com/store/apps/details?id=com.lordazo.xturbovpn.securevpn";

    @Test
    public void menuLeftTogglesDrawerAndOtherItemsCloseItAfter400ms() {
        MainActivity main = AppRun.openMain().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.menu_left).performClick();
        // Advancing 500 ms of frames lets the drawer's open animation finish before its state is
        // read.
        AppRun.frames(main, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.menu_left).performClick();
        AppRun.frames(main, 500);
        // isDrawerVisible false means no part of the drawer shows, which is stricter than just not
        // being open.
        assertFalse(drawer.isDrawerVisible(Gravity.START));

        main.findViewById(R.id.menu_left).performClick();
        AppRun.frames(main, 500);
        main.findViewById(R.id.privacy_Policy).performClick();
        // At 380 ms after the tap the drawer is still open, and by 880 ms it is gone, so the close
        // waits for some delay in between.
        AppRun.frames(main, 380);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        AppRun.frames(main, 500);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
    }

    @Test
    public void shareOpensChooserWithShareTextAndStoreLink() {
        MainActivity main = AppRun.openMain().get();
        main.findViewById(R.id.menu_share).performClick();
        assertShareChooser(shadowOf(main).getNextStartedActivity(), main);
    }

    @Test
    public void rateOpensStoreAppOrElseStoreWebPage() {
        MainActivity main = AppRun.openMain().get();
        // With activity checking on, starting an intent that no registered activity handles fails,
        // so only https resolves at first and the web page is expected.
        shadowOf(main.getApplication()).checkActivities(true);
        handles("com.android.browser", "https");
        main.findViewById(R.id.rate_app).performClick();
        assertEquals(STORE_WEB, shadowOf(main).getNextStartedActivity().getDataString());

        // Once a market handler is registered as well, the market link is preferred over the web
        // page.
        handles("com.android.vending", "market");
        main.findViewById(R.id.rate_app).performClick();
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        MainActivity main = AppRun.openMain().get();
        main.findViewById(R.id.privacy_Policy).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The tap sends a view intent for exactly this page.
        assertEquals("https://policy.example/2021/06/secure-vpn-guarantees-strict-no-logs.html", page.getDataString());
    }

    @Test
    public void speedSwitchSavesSettingAndOffRemovesSpeedNotification() {
        MainActivity main = AppRun.openMain().get();
        // The service MainActivity started, run as the system would; it shows the speed
        // notification as its monitor does while the tunnel is up.
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers its start command, with flags 0 and start id 1, as the
        // system would.
        AppService service = Robolectric.buildService(AppService.class, started).create().startCommand(0, 1).get();
        NotificationUtil.getInstance().showNotification(service, true, "Connected", "speed", null);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        Switch speedSwitch = main.findViewById(R.id.switch_image);
        // The switch starts on, matching the saved default.
        assertTrue(speedSwitch.isChecked());
        speedSwitch.performClick();
        assertFalse(AppPrefs.shouldShowSpeedNotification(main));
        // Turning it off saves the setting and removes the speed notification at once.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        speedSwitch.performClick();
        assertTrue(AppPrefs.shouldShowSpeedNotification(main));
    }

    @Test
    public void backShowsExitSheetWhoseButtonsStayRateOrExit() {
        MainActivity main = AppRun.openMain().get();
        Dialog sheet = showExitSheet(main);
        // The no_ button only closes the sheet and leaves the activity running.
        sheet.findViewById(R.id.no_).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(main.isFinishing());

        sheet = showExitSheet(main);
        sheet.findViewById(R.id.rateus).performClick();
        assertFalse(sheet.isShowing());
        // Activity checking is off in this test, so the market link is started without falling
        // back.
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());

        sheet = showExitSheet(main);
        sheet.findViewById(R.id.delete_).performClick();
        assertFalse(sheet.isShowing());
        // The delete_ button closes the sheet and finishes the activity.
        assertTrue(main.isFinishing());
    }

    /**
     * The rate dialog as DisconnectDetailActivity shows it: on a later run of the app (the first
     * eligible visit has cleared first_time_dialogue), on the first visit whose coin flip allows it.
     */
    @Test
    public void rateDialogRedrawsStarsRatesSharesAndDismisses() {
        MainActivity main = AppRun.openMain().get();
        // commit writes synchronously, so the value is in place before the first detail screen
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("first_time_dialogue", false).commit();
        DisconnectDetailActivity detail = null;
        // Each pass builds a new detail screen and stops once the latest dialog is a
        // RateAppDialog, so detail ends up as the visit that showed it; the 40 tries bound a coin
        // flip that never allows it.
        for (int visit = 0; visit < 40 && !(ShadowDialog.getLatestDialog() instanceof RateAppDialog); visit++) {
            Intent intent = new Intent(main, DisconnectDetailActivity.class)
                    .putExtra("countryname", "US").putExtra("ipaddress", "127.0.0.2")
                    .putExtra("con_time", "00:00:05").putExtra("drawable", 0);
            detail = Robolectric.buildActivity(DisconnectDetailActivity.class, intent).setup().get();
        }
        RateAppDialog dialog = (RateAppDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The dialog holds a wake lock while it is showing, which the dismiss paths below release.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        dialog.findViewById(R.id.five_call_result_imageView).performClick();
        assertStars(dialog, 5);
        // Tapping the second star after the fifth redraws the row down to two filled stars, not
        // just up.
        dialog.findViewById(R.id.two_call_result_imageView).performClick();
        assertStars(dialog, 2);

        // OK dismisses the dialog, saves firsttime_rate as 1, opens the store from the detail
        // screen, shows a thanks toast and releases the wake lock.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("firsttime_rate", 0));
        assertEquals(STORE, shadowOf(detail).getNextStartedActivity().getDataString());
        assertEquals("Thanks for rating....", ShadowToast.getTextOfLatestToast());
        assertFalse(wakeLock.isHeld());

        dialog.show();
        // Showing the dialog again takes the wake lock again.
        assertTrue(wakeLock.isHeld());
        dialog.findViewById(R.id.tv_not).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(wakeLock.isHeld());
        // The tv_not button dismisses the dialog and releases the lock without starting anything.
        assertNull(shadowOf(detail).getNextStartedActivity());

        dialog.show();
        dialog.findViewById(R.id.shareApp).performClick();
        assertFalse(dialog.isShowing());
        // The dialog's share starts the same chooser as the menu's share item; main only supplies
        // the share message string.
        assertShareChooser(shadowOf(detail).getNextStartedActivity(), main);

        // With no app for market links, OK opens the store's web page.
        shadowOf(main.getApplication()).checkActivities(true);
        // The https handler is the only one registered, so OK must fall back to the web page.
        handles("com.android.browser", "https");
        dialog.show();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(STORE_WEB, shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /**
     * A back press opens the exit sheet held in MainActivity's static backDialog; 250 ms of idling
     * lets it appear before it is read.
     */
    private static Dialog showExitSheet(MainActivity main) {
        main.onBackPressed();
        AppRun.idle(250);
        assertTrue(MainActivity.backDialog.isShowing());
        return MainActivity.backDialog;
    }

    /**
     * The chooser must wrap an ACTION_SEND intent whose text contains both the share message and
     * the https store link.
     */
    private static void assertShareChooser(Intent chooser, Context context) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(context.getString(R.string.shareAppMessage)));
        assertTrue(text, text.contains(STORE_WEB));
    }

    /**
     * Checks all five star views: for filled = 2, stars 1 and 2 must come from ic_rate_fill and
     * stars 3 to 5 from ic_rate.
     */
    private static void assertStars(RateAppDialog dialog, int filled) {
        for (int i = 0; i < 5; i++) {
            ImageView star = dialog.starViews[i];
            int expected = i < filled ? R.drawable.ic_rate_fill : R.drawable.ic_rate;
            assertEquals("star " + (i + 1), expected, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }

    /** Installs an app whose activity views links of the given scheme. */
    private static void handles(String packageName, String scheme) {
        Context app = RuntimeEnvironment.getApplication();
        // The activity's class name is just the package name plus ".View"; only its link scheme
        // matters here.
        ComponentName component = new ComponentName(packageName, packageName + ".View");
        // addActivityIfNotPresent lets one test call this twice for the same package without
        // adding a second entry.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            // The filter call throws a checked exception; wrapping it keeps the callers free of
            // throws clauses.
            throw new IllegalStateException(e);
        }
    }
}
