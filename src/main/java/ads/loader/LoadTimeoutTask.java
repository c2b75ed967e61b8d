/*
 * Re-posts itself on AdsConfigLoader.handler every second and raises loadTime while timeoutActive
 * is set. When the count equals 120, it shows a toast, logs a timeout event, cancels and stops
 * re-posting.
 */
package ads.loader;

import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class LoadTimeoutTask implements Runnable {

    @Override
    public void run() {
        // The count only ever grows by one per run, so this equality test fires exactly once.
        if (AdsConfigLoader.loadTime == 120) {

            Toast.makeText(AdsConfigLoader.activity, "Not Get Data!", Toast.LENGTH_SHORT).show();
            AdsConfigLoader.analytics = FirebaseAnalytics.getInstance(AdsConfigLoader.activity);

            Bundle bundle = new Bundle();
            AdsConfigLoader.analytics.logEvent("LoadAdsData_120_TIMEOUT", bundle);
            AdsConfigLoader.cancelTimeout();
            return;
        }

        if (AdsConfigLoader.timeoutActive) {
            AdsConfigLoader.loadTime++;
        }

        AdsConfigLoader.handler.postDelayed(this, 1000);
    }
}
