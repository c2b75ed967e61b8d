/*
 * Receives the Mobile Ads initialization callback for DisconnectDetailActivity and takes no action
 * on the status it gets.
 */
package app.listeners;

import com.lordazo.xturbovpn.securevpn.activity.DisconnectDetailActivity;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class DisconnectDetailInitListener implements OnInitializationCompleteListener {

    /**
     * Stored at construction and not read by the callback.
     */
    public final DisconnectDetailActivity activity;

    public DisconnectDetailInitListener(DisconnectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
