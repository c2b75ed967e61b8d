/*
 * Collects one record per VPN session and batches the records for upload. A message with what 3 on
 * messageHandler builds a record from VpnManager's current session and traffic counters, adds it
 * through addConnection, then calls uploadStats. Records land in readyStats or pendingStats
 * depending on StatUploader.uploading. uploadStats drains both lists, appends any batch saved
 * after an earlier failed upload, and hands the whole set to a StatUploader on the shared
 * executor. When it finishes, the uploader clears or rewrites the saved batch in stat.prefs.
 */
package app.galnobex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.cache.ping.TaskExecutor;
import app.config.AppConfig;
import app.core.ItemRegistry;
import app.support.AppUtils;
import com.lordazo.xturbovpn.securevpn.app.MainApp;
import com.signallab.lib.SignalHelper;
import vpn.connect.VpnManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionStats {
    public static ConnectionStats instance;
    /**
     * Both references are captured when the instance is constructed, so they hold
     * MainApp.appInstance and VpnManager.instance as they were at that moment.
     */
    public Context context = MainApp.appInstance;
    public VpnManager vpnManager = VpnManager.instance;
    public volatile List<JSONObject> pendingStats = new ArrayList<>();
    public volatile List<JSONObject> readyStats = new ArrayList<>();


    public static ConnectionStats getInstance() {
        if (instance == null) {
            instance = new ConnectionStats();
        }

        return instance;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs ConnectionStats.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                try {
                    ItemRegistry.getInstance();
                    // Records only while the app is in the foreground and a connected server with
                    // a config is known. Other message codes and states do nothing.
                    if (!ItemRegistry.inBackground && vpnManager.isConnected()
                            && vpnManager.currentServer != null
                            && vpnManager.currentServer.config != null) {
                        long start, end, up, down;
                        start = vpnManager.connectStartTime;
                        // End is start plus duration, so a start of 10,000 with a duration of
                        // 4,000 gives 14,000, in the same unit as connectStartTime.
                        end = vpnManager.connectStartTime + vpnManager.connectDuration;
                        long[] stat = SignalHelper.getInstance().getStat();
                        // Up and down are taken only if at least two values come back; otherwise
                        // both are 0.
                        if (stat.length >= 2) {
                            up = stat[0];
                            down = stat[1];
                        } else {
                            up = 0;
                            down = 0;
                        }
                        // Status is fast when the ping check succeeded and success otherwise.
                        // msg.arg1 is stored as the times field.
                        addConnection(vpnManager.currentServer.config.ip,
                                start, end, up, down,
                                vpnManager.isPingSucceeded() ? "fast" : "success", msg.arg1);

                        uploadStats();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }
    };

    public ConnectionStats() {
    }

    /**
     * The id joins the device UUID and the current millisecond time with an underscore. A failed
     * put is printed, and the partly filled object is still returned.
     */
    public final JSONObject buildRecord(String ip, long start, long end,
                                        long upload, long download, String status, int times) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", DeviceInfo.getUuid(context) + "_" + System.currentTimeMillis());
            json.put("server_ip", ip);
            json.put("start", start);
            json.put("end", end);
            json.put("upload", upload);
            json.put("download", download);
            json.put("status", status);
            json.put("times", times);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    public void uploadStats() {
        try {
            AppConfig.getInstance();
        } catch (Exception e) {
            //NOOP
        }

        // While an upload runs, nothing is sent. New records keep accumulating and go out on a
        // later call.
        if (StatUploader.uploading) {
            return;
        }

        JSONArray array = new JSONArray();
        for (JSONObject stat : readyStats) {
            array.put(stat);
        }
        for (JSONObject stat : pendingStats) {
            array.put(stat);
        }
        // Both lists are cleared once copied into the batch, so no record is sent twice.
        pendingStats.clear();
        readyStats.clear();

        // Records saved from a failed upload join this batch. If this upload also fails, the saved
        // copy is replaced by the full combined batch, so those records are kept.
        JSONArray savedStats = getSavedConnections(context);
        if (savedStats != null) {
            for (int i = 0; i < savedStats.length(); i++) {
                try {
                    array.put(savedStats.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // An empty batch submits nothing. Otherwise the network object falls back to holding only
        // the country code when no ISP info is available.
        if (array.length() > 0) {
            try {
                JSONObject json = new JSONObject();
                JSONObject network = DeviceInfo.getIspInfo(context);
                if (network == null || network.length() <= 0) {
                    network = new JSONObject();
                    network.put("countryCode", DeviceInfo.getCountryCode(context));
                }

                json.put("network", network);
                json.put("connections", array);

                StatUploader uploader = new StatUploader(context, json);
                TaskExecutor.getInstance().executor.submit(uploader);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces any saved batch rather than merging with it. A null or empty array leaves the
     * stored batch as it is.
     */
    public void saveConnections(Context context, JSONArray array) {
        if (array == null || array.length() <= 0) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("stat.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("connections", AppUtils.encryptString(array.toString()));
        editor.apply();
    }

    public void clearSavedConnections(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("stat.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("connections");
        editor.apply();
    }

    /**
     * Returns null when nothing is saved under stat.prefs or the decrypted text is not a JSON
     * array, and uploadStats then adds nothing.
     */
    private JSONArray getSavedConnections(Context context) {
        try {
            String content = AppUtils.getPrefString(context, "stat.prefs", "connections", null);
            if (!TextUtils.isEmpty(content)) {
                try {
                    String decrypted = AppUtils.decryptString(content);
                    return new JSONArray(decrypted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public synchronized void addConnection(String ip, long start, long end,
                                           long upload, long download, String status, int times) {
        // Times are divided by 1000, so 5,250 becomes 5. A record made during an upload goes to
        // pendingStats, otherwise to readyStats.
        JSONObject stat = buildRecord(ip, start / 1000, end / 1000, upload, download, status, times);
        if (StatUploader.uploading) {
            pendingStats.add(stat);
        } else {
            readyStats.add(stat);
        }
    }

    /**
     * Discards the unsent records in both lists without saving them.
     */
    public void clearPending() {
        if (pendingStats != null) {
            pendingStats.clear();
        }
        if (readyStats != null) {
            readyStats.clear();
        }
    }
}
