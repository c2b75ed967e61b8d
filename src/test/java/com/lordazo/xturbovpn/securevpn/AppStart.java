/*
 * Runs the app's start under Robolectric with native graphics, walking from the launcher screen to
 * the main screen and then to the server list. Each screen is built from the intent the screen
 * before it started, so the extras pass along as they would on a device. AppRun waits between
 * steps let the background loading and UI work finish. show prints every visible text of a screen
 * and renders its decor view to a PNG file.
 */
package com.lordazo.xturbovpn.securevpn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.activity.ServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric as a user starts it (MainApp, then the launcher
 * LunchActivity, which goes on to MainActivity), prints what each screen shows and writes a PNG of
 * it under target/screens. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // setup() carries the activity through create, start and resume, so LunchActivity's own
        // start logic begins here.
        Activity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        show("LunchActivity", lunch);
        // Waits up to 30 s for the intent LunchActivity starts; null means it never started one,
        // which ends the run.
        Intent next = AppRun.nextStarted(lunch, 30000);
        if (next == null) {
            throw new AssertionError("LunchActivity did not open MainActivity");
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits until a server list has loaded, then idles so the main screen redraws with it
        // before it is captured.
        AppRun.waitFor(AppRun::hasServers, 30000);
        AppRun.idle(500);
        show("MainActivity", main);
        // The user taps the bottom server bar: the server list the app registered and fetched.
        main.findViewById(R.id.bottom_layout).performClick();
        // The click's started intent is captured within 5 s and used to build the server screen,
        // as the real transition would.
        Activity servers = Robolectric.buildActivity(ServerActivity.class, AppRun.nextStarted(main, 5000)).setup().get();
        AppRun.idle(1000);
        show("ServerActivity", servers);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + " shows: " + String.join(" | ", texts));
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height, so this relies on setup() having laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run; on later runs the directory already exists and
        // the call changes nothing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " screen: " + file.getPath());
    }

    /**
     * Depth-first, in child order, so texts come out in layout order; a view that is not VISIBLE
     * is skipped along with its whole subtree, and empty texts are left out.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
