/*
 * A Runnable that posts one stats batch built by ConnectionStats.uploadStats and then settles the
 * saved backlog according to the result. The static uploading flag stays true for the duration of
 * run, so ConnectionStats holds new records back and starts no second upload in the meantime. A
 * reply whose status is ok clears the saved batch. Any other status, or any exception including an
 * unparsable reply, saves this batch's connections for the next attempt.
 */
package app.galnobex;

import android.content.Context;

import app.server.ServerManager;
import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// ================================= 上传数据任务 ================================

public class StatUploader implements Runnable {
    public static volatile boolean uploading = false;
    /**
     * Held weakly. If the context has been collected, get() returns null and that null is passed
     * on.
     */
    public WeakReference<Context> contextRef;
    public JSONObject stats;

    public StatUploader(Context context, JSONObject stats) {
        this.contextRef = new WeakReference<Context>(context);
        this.stats = stats;
    }

    @Override
    public void run() {
        try {
            uploading = true;
            HttpClients httpClient = HttpClients.getInstance();
            String url = ServerManager.buildUrl(ServerManager.UrlType.Stat_Connection);
            Map<String, String> headers = DeviceInfo.getAuthHeaders(contextRef.get());
            String json = httpClient.postJson(url, headers, stats);
            JSONObject content = new JSONObject(json);
            String status = content.getString("status");

            if (status.equals("ok")) {
                ConnectionStats.getInstance().clearSavedConnections(contextRef.get());
            } else {
                JSONArray connections = stats.optJSONArray("connections");
                ConnectionStats.getInstance().saveConnections(contextRef.get(), connections);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ConnectionStats.getInstance().saveConnections(contextRef.get(), stats.optJSONArray("connections"));
        }
        // Reached on both paths, because the catch does not rethrow.
        uploading = false;
    }
}
