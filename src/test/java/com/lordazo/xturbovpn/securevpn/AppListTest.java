/*
 * Robolectric tests of the per-app VPN list: which installed apps it shows and in what order, how
 * a pull reload keeps the user's switches, how a switch and select-all change the header count and
 * the saved disable_app_list set, and what leaving the screen does while connected. Each test
 * installs packages into the shadow package manager, opens the screen through MainActivity's
 * drawer under request 1001, and reads the rows from the ListView's child views.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.activity.ProxyAppListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.support.AppUtils;
import vpn.connect.VpnManager;

/** The per-app VPN screen, opened from MainActivity's drawer as the user opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    /**
     * The app the tests switch off, so the one expected in the saved set and in the connection's
     * blacklist.
     */
    private static final String ZETA = "org.zeta.chat";

    private MainActivity main;
    /**
     * Kept across helpers so returnToMain can hand the screen's result back to the same
     * MainActivity for the same request.
     */
    private IntentForResult request;
    private ProxyAppListActivity screen;

    @Before
    public void installApps() {
        install(ZETA, "Zeta Chat", true);
        // The lowercase first letter tests the sort: by plain String order Zeta Chat would come
        // first, since Z is 90 and a is 97, yet the list shows alpha Mail first.
        install("com.alpha.mail", "alpha Mail", true);
        install("net.offline.game", "Offline Game", false);
    }

    @Test
    public void listsInternetAppsByNameAndPullReloads() {
        // The saved set still holds an app that has since been uninstalled.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication(), "disable_app_list").edit()
                .putStringSet("disable_app_list", new HashSet<>(Arrays.asList("com.gone.app"))).commit();
        open(false);
        // The uninstalled package in the saved set adds no row and does not lower the count, and
        // Offline Game, which asks for no INTERNET, is not listed.
        assertEquals(Arrays.asList("alpha Mail", "Zeta Chat"), rows());
        assertEquals("Use VPN for 2 apps", header());

        install("com.beta.browser", "Beta Browser", true);
        // What the list's SwipeRefreshLayout calls at the end of a pull (its closing animation
        // runs only on frames drawn by a display, so the gesture itself cannot end here).
        screen.onRefresh();
        AppRun.waitFor(() -> rows().size() == 3, 5000);
        assertEquals(Arrays.asList("alpha Mail", "Beta Browser", "Zeta Chat"), rows());
        assertEquals("Use VPN for 3 apps", header());

        // A pull keeps the switch the user turned off before it.
        row("Zeta Chat").findViewById(R.id.app_switch).performClick();
        screen.onRefresh();
        // Waits for the loader to stop, then idles the main looper once more before reading the
        // rows.
        AppRun.waitFor(() -> !screen.appListLoader.running, 5000);
        AppRun.idle(100);
        assertEquals("Use VPN for 2 apps", header());
        // Zeta Chat stays off after the reload, so two of the three apps count.
        assertEquals(R.drawable.img_notification_switch_off, switchImage(row("Zeta Chat")));
    }

    @Test
    public void switchOneAppAndSelectAllThenBackSaves() {
        open(false);
        row("Zeta Chat").findViewById(R.id.app_switch).performClick();
        AppRun.idle(100);
        assertEquals("Use VPN for 1 apps", header());
        assertEquals(R.drawable.img_notification_switch_off, switchImage(row("Zeta Chat")));
        assertEquals(R.drawable.img_notification_switch_on, switchImage(row("alpha Mail")));

        screen.findViewById(R.id.select_all_layout).performClick();
        AppRun.idle(100);
        assertEquals("Use VPN for 2 apps", header());
        assertEquals(R.drawable.img_notification_switch_on, switchImage(row("Zeta Chat")));

        // With every switch on, the same tap turns them all off, hence 0.
        screen.findViewById(R.id.select_all_layout).performClick();
        AppRun.idle(100);
        assertEquals("Use VPN for 0 apps", header());
        assertEquals(R.drawable.img_notification_switch_off, switchImage(row("alpha Mail")));

        // Turning alpha Mail back on leaves Zeta Chat the only app off, so back saves a set
        // holding just its package.
        row("alpha Mail").findViewById(R.id.app_switch).performClick();
        back();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(ZETA), savedSet());
    }

    @Test
    public void backWhileConnectedRestartsWithTheAppExcluded() {
        open(true);
        row("Zeta Chat").findViewById(R.id.app_switch).performClick();
        // Back while connected and with a change shows the apply prompt instead of finishing.
        back();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(screen.getString(R.string.tip_apply), text(prompt, R.id.message));
        prompt.findViewById(R.id.btn_1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Taken before returnToMain so both waits below watch the same manager while MainActivity
        // handles the result.
        VpnManager vm = VpnManager.getInstance();
        returnToMain();
        // First the connection drops, then within 20 s it is back, which is the restart.
        assertTrue(AppRun.waitFor(() -> !vm.isConnected(), 5000));
        assertTrue(AppRun.waitFor(vm::isConnected, 20000));
        // The config built from the current connect parameters carries Zeta's package as its
        // blacklist.
        assertEquals(Arrays.asList(ZETA), vm.buildVpnConfig(vm.getConnectParams()).blackList);
    }

    @Test
    public void backWithNothingSelectedWarnsAndLaterKeepsTheConnection() {
        open(true);
        screen.findViewById(R.id.select_all_layout).performClick();
        back();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.tip_none_select), text(warning, R.id.message));
        // btn_2 on the warning keeps the screen open, so the user can switch an app back on.
        warning.findViewById(R.id.btn_2).performClick();
        assertFalse(screen.isFinishing());

        row("alpha Mail").findViewById(R.id.app_switch).performClick();
        back();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.tip_apply), text(prompt, R.id.message));
        // btn_2 on the apply prompt declines: the screen still finishes, with RESULT_CANCELED, and
        // the set is saved anyway.
        prompt.findViewById(R.id.btn_2).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(ZETA), savedSet());
        returnToMain();
        // Waiting 2 s for a drop must time out: the declined change left the connection up.
        assertFalse(AppRun.waitFor(() -> !VpnManager.getInstance().isConnected(), 2000));
    }

    /** Opens MainActivity (connected first if asked), then the screen from the drawer's menu. */
    private void open(boolean connected) {
        // prepare returns null, so a connect needs no permission screen and the next activity
        // recorded from MainActivity is the per-app list.
        ShadowVpnService.setPrepareResult(null);
        main = AppRun.openMain().get();
        if (connected) {
            main.findViewById(R.id.vpn_connect).performClick();
            assertTrue(AppRun.waitFor(() -> VpnManager.getInstance().isConnected(), 20000));
        }
        main.findViewById(R.id.menu_left).performClick();
        main.findViewById(R.id.menu_vpn_setting).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        screen = Robolectric.buildActivity(ProxyAppListActivity.class, request.intent).setup().get();
        assertTrue(AppRun.waitFor(() -> rows().size() > 0, 5000));
    }

    /** MainActivity receives the screen's result for its request 1001. */
    private void returnToMain() {
        // receiveResult delivers the result to MainActivity's onActivityResult, matched to request
        // 1001 through its intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void back() {
        // The toolbar's left icon acts as back; the idle lets a dialog show or the screen finish.
        screen.findViewById(R.id.tb_left_icon).performClick();
        AppRun.idle(100);
    }

    private List<String> savedSet() {
        return new ArrayList<>(AppUtils.getPrefs(screen, "disable_app_list").getStringSet("disable_app_list", null));
    }

    private void install(String pkg, String label, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // No requested permissions at all stands for an app without INTERNET.
        info.requestedPermissions = internet ? new String[]{"android.permission.INTERNET"} : null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private List<String> rows() {
        // getChildCount counts only the rows laid out in the ListView, which holds all of the few
        // apps these tests install.
        ListView list = screen.listView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        ListView list = screen.listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private static int switchImage(View row) {
        // getCreatedFromResId tells which drawable resource the switch image came from, on or off.
        return shadowOf(((ImageView) row.findViewById(R.id.app_switch)).getDrawable()).getCreatedFromResId();
    }

    private String header() {
        return ((TextView) screen.findViewById(R.id.app_header_title)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // Fails clearly when no dialog was shown, instead of with a NullPointerException on
        // findViewById.
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
