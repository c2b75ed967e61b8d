/*
 * Saves the net-speed notification switch to preferences and, when it is turned off, removes the
 * notification.
 */
package app.listeners;

import android.widget.CompoundButton;

import androidx.core.app.NotificationManagerCompat;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.service.AppService;

import app.galnobex.NotificationUtil;
import app.support.AppUtils;

public class MainNetSpeedCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;

    public MainNetSpeedCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved under "show_net_speed_notification" for both states; turning the switch on only
        // saves it.
        AppUtils.putPrefBoolean(activity.context, null, "show_net_speed_notification", isChecked);
        if (!isChecked) {
            // From Android O on, the notification belongs to the foreground service, so the
            // service leaves the foreground and removes it. If AppService.instance is null,
            // nothing more happens.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (AppService.instance != null) {
                    AppService.instance.stopForeground(true);
                    // Records that the service is no longer in the foreground.
                    NotificationUtil.getInstance().notInForeground = true;
                }
            } else {
                // Below O, the notification is cancelled by its id.
                NotificationManagerCompat.from(activity.context).cancel(-1);
            }
        }
    }
}
