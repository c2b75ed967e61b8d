package com.lordazo.xturbovpn.securevpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.galnobex.AppPrefs;
import app.vpn.server.ServerConfig;

import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import vpn.connect.VpnManager;

/** Drives the app as its user does, letting background threads and the main looper run. */
public final class AppRun {
    private AppRun() {
    }

    /** Lets background threads work, then runs what the main looper has due in the next millis. */
    public static void idle(long millis) {
        try {
            // Sleeps at most 50 ms of real time whatever millis is; only the looper's clock
            // advances by the full amount.
            Thread.sleep(Math.min(millis, 50));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Advances Robolectric's clock and runs tasks due by then. For example, idle(10000) fires
        // a 10 s postDelayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles for millis in steps of 20 ms, drawing the activity's window after each step as a
     * device's display would (Robolectric draws no frames), so that animations such as a drawer's
     * slide run on and settle.
     */
    public static void frames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        // The decor is 0 by 0 before layout, and createBitmap rejects zero sizes.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // For example, millis 50 runs steps at 0, 20 and 40: three steps, 60 ms of looper time.
        for (long t = 0; t < millis; t += 20) {
            idle(20);
            decor.draw(canvas);
        }
    }

    /** Idles in steps of 100 ms until the condition holds; false after timeoutMillis of app time. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // For example, timeoutMillis 5000 runs 51 idles of 100 ms, 5100 ms of looper time, before
        // the final check.
        for (long t = 0; t <= timeoutMillis; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(100);
        }
        return condition.getAsBoolean();
    }

    /** The next activity the given one started, waiting for it up to timeoutMillis. */
    public static Intent nextStarted(Activity from, long timeoutMillis) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps it for the
        // caller.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /** Opens the app from its launcher up to MainActivity, with the server list loaded. */
    public static ActivityController<MainActivity> openMain() {
        Activity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        // 15 s covers LunchActivity's 10 s fallback when no config arrives.
        Intent main = nextStarted(lunch, 15000);
        if (main == null) {
            throw new AssertionError("LunchActivity did not open MainActivity");
        }
        // Built from the captured intent, since Robolectric starts no activity by itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The result is ignored; after a timeout the controller is returned without servers.
        waitFor(AppRun::hasServers, 20000);
        return controller;
    }

    public static boolean hasServers() {
        VpnManager vm = VpnManager.getInstance();
        // Each link is checked because the manager and its list may not exist yet.
        return vm != null && vm.serverList != null && vm.serverList.servers != null && !vm.serverList.servers.isEmpty();
    }

    /** MainActivity with the server list, on a device the GFW check marked banned: connect then verifies the tunnel. */
    public static MainActivity openMainVerifyingTunnel() {
        MainActivity main = openMain().get();
        AppPrefs.setBanned(main, true);
        return main;
    }

    /** Taps the view and lets the app answer for 200 ms. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(200);
    }

    /** The user allows the VPN: prepare has nothing more to ask, and the request (19) gets RESULT_OK. */
    public static void grantVpn(Activity activity, IntentForResult ask) {
        ShadowVpnService.setPrepareResult(null);
        // Clearing stops later nextStarted calls from returning the permission intent.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Taps connect on a first run and allows the VPN when the app asks for it. */
    public static void connect(MainActivity main) {
        tap(main, R.id.vpn_connect);
        // If connect started nothing for a result, ask is null and grantVpn fails.
        grantVpn(main, shadowOf(main).getNextStartedActivityForResult());
    }

    /** Lets every free server's tunnel check pass or fail. */
    public static void setTunnels(boolean up) {
        // Needs the server list loaded, as after openMain.
        for (ServerConfig s : VpnManager.getInstance().serverList.servers) {
            TestApp.backend.setTunnelUp(s.ip, up);
        }
    }
}
