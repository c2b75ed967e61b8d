/*
 * Builds the launch activity, waits up to 15 s for the activity it starts, and checks that it is
 * MainActivity. MainActivity is then built from that same intent, and the test checks that its
 * connect button and bottom bar are shown.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchReachesMainActivity() {
        Activity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        Intent next = AppRun.nextStarted(lunch, 15000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building it from the launch screen's intent gives MainActivity whatever extras the
        // launch screen passed along.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.vpn_connect).isShown());
        assertTrue(main.findViewById(R.id.bottom_layout).isShown());
    }
}
