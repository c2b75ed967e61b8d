/*
 * Owns one status-bar notification with id -1 on a low-importance channel and, from Android O on,
 * ties it to AppService's foreground state. The constructor builds a NotificationCompat.Builder
 * once. Each showNotification call rewrites the title, text and large icon on that shared builder
 * and reposts it, replacing the previous notification. updateTraffic turns the device-wide byte
 * counters into per-call deltas for the text. NotificationReceiver handles broadcasts whose action
 * is this class's simple name, either opening the main screen or removing the notification.
 */
package app.galnobex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.vpn.util.VpnUtils;

import com.lordazo.xturbovpn.securevpn.R;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.app.MainApp;
import com.lordazo.xturbovpn.securevpn.service.AppService;
import vpn.connect.VpnManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NotificationUtil {
    public static NotificationUtil instance = null;
    public NotificationManager notificationManager;
    /**
     * Set from MainApp.appInstance in the constructor and read by every helper, including the
     * receiver.
     */
    public static Context appContext;
    public NotificationReceiver receiver;
    /**
     * Device byte totals seen at the previous updateTraffic call. Both are 0 until the first call.
     */
    public long lastRxBytes = 0;
    public long lastTxBytes = 0;
    public NotificationCompat.Builder builder;

    public Map<String, Bitmap> flagCache = new HashMap<>();

    public Bitmap bitmap;

    /**
     * deleted is set when the receiver gets secure_delete. running and pending only gate
     * stopNotification here.
     */
    public boolean deleted = false;
    public boolean running = false;
    public boolean pending = false;

    /**
     * showNotification flips this flag so that stopForeground runs only after a matching
     * startForeground.
     */
    public boolean notInForeground = true;

    /**
     * Created once, under the class lock, on first use.
     */
    public static NotificationUtil getInstance() {
        if (instance == null) {
            synchronized (NotificationUtil.class) {
                if (instance == null) {
                    instance = new NotificationUtil();
                }
            }
        }

        return instance;
    }

    public NotificationUtil() {
        appContext = MainApp.appInstance;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // A failure here is swallowed and leaves builder unset.
            initBuilder(appContext, R.mipmap.icon_notification);
        } catch (Exception e) {
            //NOOP
        }
        if (receiver == null) {
            receiver = new NotificationReceiver();
        }
        // Registered as not exported, so the receiver only gets this app's broadcasts whose action
        // equals the simple class name.
        ContextCompat.registerReceiver(appContext, receiver, new IntentFilter(NotificationUtil.class.getSimpleName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Resolves the drawable flag_<code> with the code lower-cased in Locale.US, so "US" gives
     * flag_us. The decoded result is cached under the code as passed, which means "US" and "us"
     * are decoded separately.
     */
    public final Bitmap loadFlag(String cc) {
        if (!flagCache.containsKey(cc)) {
            int flagId = appContext.getResources().getIdentifier("flag_" + cc.toLowerCase(Locale.US), "drawable", appContext.getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), flagId);
            flagCache.put(cc, bitmap);
        }
        return flagCache.get(cc);
    }

    public final String formatTraffic(long rx, long tx) {

        if (appContext == null) {
            return "";
        }
        // Builds the down label, formatted rx, two spaces, the up label, then formatted tx. With
        // no context the text is empty.
        String str = appContext.getString(R.string.label_down);
        str += VpnUtils.formatTraffic(appContext, rx, true);
        str += "  " + appContext.getString(R.string.label_up);
        str += VpnUtils.formatTraffic(appContext, tx, true);

        return str;
    }

    public final void initBuilder(Context context, int smallIcon) {
        if (notificationManager == null) return;

        // Channels exist only from Android O on. Creating a channel whose id already exists does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Secure.VPN.Notification",
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        //定制通知栏的样式
        builder = new NotificationCompat.Builder(context, "Secure.VPN.Notification");
        //设置通知图标
        builder.setSmallIcon(smallIcon);
        // setOnlyAlertOnce keeps repeated updates from alerting again. VISIBILITY_SECRET below
        // hides the notification on a secure lock screen.
        builder.setOnlyAlertOnce(true);
        builder.setColor(ContextCompat.getColor(appContext, R.color.color_deep_blue));
        builder.setShowWhen(false);
        //Intent点击跳转至activity
        builder.setContentIntent(VpnManager.instance.buildNotificationIntent(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_SECRET);
        }
    }

    /**
     * Relies on builder having been created by initBuilder.
     */
    public final void showNotification(Context context, boolean ongoing, String title, String content, Bitmap bitmap) {
        builder.setOngoing(ongoing);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setLargeIcon(bitmap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_SERVICE);
        }

        Notification notification = builder.build();

        AppPrefs.shouldShowSpeedNotification(appContext);

        // The fixed id -1 makes every post replace the previous notification.
        notificationManager.notify(-1, notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context instanceof AppService) {
                AppService service = (AppService) context;
                // An ongoing post promotes the service to foreground. A later non-ongoing post
                // demotes it but keeps the notification, because stopForeground gets false.
                if (ongoing) {
                    notInForeground = false;
                    service.startForeground(-1, notification);
                } else if (!notInForeground) {
                    service.stopForeground(false);
                    notInForeground = true;
                }
            }
        }
    }

    public final String updateTraffic() {
        String text;
        try {
            // Deltas are taken against the last call, so a previous total of 1,000 and a current
            // total of 1,500 give 500. The first call measures from 0, which counts the whole
            // counter. Negative deltas are clamped to 0 before formatting.
            long rx = TrafficStats.getTotalRxBytes() - lastRxBytes;
            long tx = TrafficStats.getTotalTxBytes() - lastTxBytes;
            MainActivity.downloadBytes += rx;
            MainActivity.uploadBytes += tx;

            if (rx < 0) {
                rx = 0;
            }

            if (tx < 0) {
                tx = 0;
            }

            text = formatTraffic(rx, tx);
        } catch (Exception e) {
            // On failure the baselines are not moved and zero traffic is shown.
            return formatTraffic(0, 0);
        }
        try {
            // Baselines advance only after a delta was formatted successfully.
            lastRxBytes = TrafficStats.getTotalRxBytes();
            lastTxBytes = TrafficStats.getTotalTxBytes();
        } catch (Exception e) {
            //NOOP
        }
        return text;
    }

    /**
     * stopForeground(true) also removes the foreground notification. cancel(-1) then covers a
     * notification posted without foreground.
     */
    public void cancelNotification(Service service) {
        try {
            if (service != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                service.stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notificationManager != null) {
            notificationManager.cancel(-1);
        }
    }

    /**
     * Returns false and does nothing when neither flag is set. Otherwise it resets both flags and
     * removes the notification.
     */
    public boolean stopNotification() {
        if (!running && !pending) {
            return false;
        }
        running = false;
        pending = false;
        cancelNotification(AppService.instance);
        return true;
    }

    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The secure_key_action extra picks the branch. Any other value only triggers the
            // broadcast below.
            String action = intent.getStringExtra("secure_key_action");
            if (TextUtils.equals(action, "secure_content")) {
                Intent i = new Intent(appContext, MainActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                appContext.startActivity(i);
            } else if (TextUtils.equals(action, "secure_delete")) {
                deleted = true;
                cancelNotification(AppService.instance);
            }
            // Sent for every received broadcast to collapse the notification shade.
            appContext.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
