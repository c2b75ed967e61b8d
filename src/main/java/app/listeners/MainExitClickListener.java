/*
 * Exit button of the back dialog: it drops the cached app-open ad, closes the dialog and finishes
 * the activity task.
 */
package app.listeners;

import android.view.View;

import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;

public class MainExitClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MainExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SplashOpenAds.appOpenAd = null;
        MainActivity.backDialog.dismiss();
        // finishAffinity closes this activity and the ones below it in the same task.
        activity.finishAffinity();
    }
}
