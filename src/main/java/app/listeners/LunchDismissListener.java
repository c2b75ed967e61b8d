/*
 * Reacts when a LunchActivity dialog closes by a path other than the connect button. It loads ads
 * right away when a network is available. Otherwise it schedules a single retry that loads ads or
 * shows the no-internet dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;

public class LunchDismissListener implements DialogInterface.OnDismissListener {

    public final LunchActivity activity;

    public LunchDismissListener(LunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // If the connect button set the flag, it has already loaded ads, so nothing is done here.
        if (!activity.isDialogDismissed) {
            activity.isDialogDismissed = false;
            if (activity.isNetworkAvailable()) {
                activity.loadAdsData();
            } else {
                // The handler and runnable are made once and kept on the activity, so later
                // dismissals reuse them.
                if (activity.splashHandler == null || activity.splashRunnable == null) {
                    activity.splashHandler = new Handler();
                    activity.splashRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isNetworkAvailable()) {
                                activity.loadAdsData();
                            } else {
                                activity.showNoInternetDialog();
                            }
                        }
                    };
                }
                // 3000 ms is a 3 second wait. Each dismissal without a network posts one more
                // retry.
                activity.splashHandler.postDelayed(activity.splashRunnable, 3000);
            }
        }
    }
}
