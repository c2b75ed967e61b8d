/*
 * Asks the update endpoint for version information on a background thread and broadcasts the
 * answer. The request carries the OS, language and country as query parameters. A non-empty reply
 * is parsed into version info, the day of the check is stored in preferences, and a success flag
 * is recorded in the base params. The result goes out as operation 101, carrying the version info
 * as text, or an empty string when nothing was obtained.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;

import app.galnobex.DeviceInfo;
import app.support.AppUtils;
import app.vpn.json.AppVersionInfo;
import app.server.ServerManager;
import app.vpn.util.VpnUtils;

/**
 * 监测是否有更新
 */
public class UpdateChecker extends Thread {

    public Context context;

    //  是否正在检查更新
    public static volatile boolean running = false;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * The flag is static, so while one check is flagged as running, any further start returns
     * without starting a thread.
     */
    public synchronized void start() {
        if (!running) {
            running = true;
            super.start();
        }
    }

    public void run() {
        // 向服务器请求是否有更新的内容
        AppVersionInfo appInfo = null;
        try {
            String url = ServerManager.buildUrl(ServerManager.UrlType.Updates);
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            // Example: the Updates URL followed by ?os=Android&lang=<language>&country=<country
            // code>.
            builder.append("?os=");
            builder.append("Android");
            builder.append("&lang=");
            builder.append(VpnUtils.getLanguage());
            builder.append("&country=");
            builder.append(DeviceInfo.getCountryCode(context));

            String json = HttpClients.getInstance().get(builder.toString(), DeviceInfo.getAuthHeaders(context));
            if(!TextUtils.isEmpty(json)) {
                appInfo = VpnUtils.parseVersionInfo(json);
            }

            // The check date is stored once the request and parsing have not thrown, even when the
            // reply was empty and no version info exists.
            try {
                int date = VpnUtils.getTodayDateInt();
                SharedPreferences.Editor editor = AppUtils.getPrefs(context, null).edit();
                editor.putInt("check_update_date", date);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String body = "";
        if (appInfo != null) {
            body = appInfo.toString();
            VpnUtils.buildBaseParams(context)
                    .put("success", String.valueOf(true));
        } else {
            VpnUtils.buildBaseParams(context)
                    .put("success", String.valueOf(false));
        }

        // 发送检查结果的广播
        Intent intent = DeviceInfo.createOperationIntent(101);
        // Without a context the broadcast is skipped, but running is still cleared below.
        if (context != null) {
            intent.putExtra("updates", body);
            context.sendBroadcast(intent);
        }

        running = false;
    }

}
