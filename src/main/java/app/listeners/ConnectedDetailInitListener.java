/*
 * Receives the Mobile Ads initialization callback for ConnectedDetailActivity and takes no action
 * on the status it gets.
 */
package app.listeners;

import com.lordazo.xturbovpn.securevpn.activity.ConnectedDetailActivity;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ConnectedDetailInitListener implements OnInitializationCompleteListener {

    /**
     * Stored at construction and not read by the callback.
     */
    public final ConnectedDetailActivity activity;

    public ConnectedDetailInitListener(ConnectedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
