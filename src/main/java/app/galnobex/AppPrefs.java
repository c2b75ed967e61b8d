/*
 * Static helpers that show or dismiss dialogs only while their activity is still alive, and that
 * read and write app preferences through AppUtils in the default store. Network history is kept
 * encrypted under net_info as a JSON array. appendNetInfo and trimNetInfo both load it with
 * readNetInfo, rebuild it with one or two entries, and write it back. Connection counters follow a
 * read-modify-write cycle: recordConnection loads the record with getVpnConnInfo, updates it and
 * stores its string form. checkNewUser writes its record only when none can be read.
 */
package app.galnobex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.base.BaseActivity;
import app.model.RefreshResult;
import app.model.VersionInfo;
import app.model.VpnConnInfo;
import app.support.AppUtils;
import app.vpn.json.AuthInfo;
import app.vpn.util.VpnUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {
    public static void dismissDialog(Context context, Dialog dialog) {
        // Null input does nothing. A dialog is dismissed only when it is showing and its context
        // is an Activity that is not finishing, so any other context type leaves it open.
        if (context == null || dialog == null) {
            return;
        }
        try {
            if (!dialog.isShowing()) {
                return;
            }
            if (context instanceof BaseActivity) {
                BaseActivity ba = (BaseActivity) context;
                // A BaseActivity also counts as gone once its finished flag is set, before
                // isFinishing turns true.
                if (!ba.finished && !ba.isFinishing()) {
                    dialog.dismiss();
                }
            } else if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }
            }
        } catch (Throwable e) {
            // Every Throwable is printed and swallowed, so callers never see a failure from the
            // dismiss.
            e.printStackTrace();
        }
    }

    /**
     * Mirror of dismissDialog: shows only if not already showing and the activity is neither
     * finishing nor finished.
     */
    public static void showDialog(Context context, Dialog dialog) {
        if (context == null || dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                return;
            }
            // A context that is not an Activity never shows the dialog.
            if (context instanceof BaseActivity) {
                BaseActivity ba = (BaseActivity) context;
                if (!ba.finished && !ba.isFinishing()) {
                    dialog.show();
                }
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Shrinks the stored network history to its newest entry, so [A, B, C] becomes [C]. With no
     * stored history it seeds one entry from the device country code instead, and a single entry
     * is left untouched.
     */
    public static void trimNetInfo(Context context) {
        //encrypt and save
        JSONArray netInfos = readNetInfo(context);
        if (netInfos == null || netInfos.length() <= 0) {
            String cc = DeviceInfo.getCountryCode(context);
            String isp = DeviceInfo.getCountryCode(context);
            appendNetInfo(context, cc, isp);
            return;
        }
        if (netInfos.length() < 2) {
            return;
        }
        try {
            // Only the last element survives. A failure before the write leaves the stored value
            // as it was.
            JSONObject lastObject = netInfos.getJSONObject(netInfos.length() - 1);
            JSONArray arrays = new JSONArray();
            arrays.put(lastObject);
            String content = arrays.toString();
            String encrypted = AppUtils.encryptString(content);
            AppUtils.putPrefString(context, null, "net_info", encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or the decrypted text is not a JSON array. Callers treat
     * both cases as no history.
     */
    public static JSONArray readNetInfo(Context context) {
        // get encrypted and decrypt
        String encrypted = AppUtils.getPrefString(context, null, "net_info", "");
        if (!TextUtils.isEmpty(encrypted)) {
            try {
                String content = AppUtils.decryptString(encrypted);
                return new JSONArray(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null context or an unset flag both read as not accepted.
     */
    public static boolean isGdprAccepted(Context context) {
        if (context == null) {
            return false;
        }

        return AppUtils.getPrefBoolean(context, null, "accept_gdpr", false);
    }

    /**
     * apply() updates the in-memory value at once and writes to disk asynchronously.
     */
    public static void setIllegal(Context context, int illegal) {
        SharedPreferences sp = AppUtils.getPrefs(context, null);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("illegal", illegal);
        editor.apply();
    }

    /**
     * Starts from a fresh record when none is stored, bumps one counter, and sets connStatus to 0
     * for success or 1 for failure. For example, stored counts of 3 successes and 1 failure, plus
     * a failure, become 3 and 2 with status 1.
     */
    public static void recordConnection(Context context, long now, boolean success) {
        VpnConnInfo conn = getVpnConnInfo(context);
        if (conn == null) {
            conn = new VpnConnInfo();
        }

        if (success) {
            conn.successCount++;
            conn.connStatus = 0;
        } else {
            conn.failCount++;
            conn.connStatus = 1;
        }
        // connDate takes the caller's timestamp whichever branch ran.
        conn.connDate = now;

        AppUtils.putPrefString(context, null, "vpn_conn_info",
                conn.toString());
    }

    /**
     * Keeps only the previous newest entry plus the new one, so [A, B] with C becomes [B, C]. A
     * missing or empty history becomes [C].
     */
    public static void appendNetInfo(Context context, String cc, String isp) {
        JSONArray netInfos = readNetInfo(context);
        if (netInfos != null) {
            try {
                if (netInfos.length() > 0) {
                    JSONObject object = new JSONObject();
                    object.put("countryCode", cc);
                    object.put("isp", isp);
                    JSONObject lastObject = netInfos.getJSONObject(netInfos.length() - 1);
                    JSONArray arrays = new JSONArray();
                    arrays.put(lastObject);
                    arrays.put(object);
                    AppUtils.putPrefString(context, null, "net_info",
                            AppUtils.encryptString(arrays.toString()));
                    return;
                }
            } catch (Exception e) {
                // A failure while rebuilding returns without writing, which leaves the old history
                // intact.
                e.printStackTrace();
                return;
            }
        }

        JSONArray newNetInfos = new JSONArray();
        JSONObject object = new JSONObject();

        // Each put is guarded separately, so a failure on one key still stores the other.
        try {
            object.put("countryCode", cc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put("isp", isp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        newNetInfos.put(object);
        AppUtils.putPrefString(context, null, "net_info",
                AppUtils.encryptString(newNetInfos.toString()));
    }

    /**
     * Overwrites the single stored result, so only the latest manual refresh outcome is kept.
     */
    public static void saveManualRefreshTime(Context context, boolean success, long refreshTime) {
        RefreshResult result = new RefreshResult();
        result.isSuccessed = success;
        result.refreshTime = refreshTime;
        AppUtils.putPrefString(context, null, "vpn_service_manual_refresh_time",
                result.toString());
    }

    /**
     * Parsing is handed to DeviceInfo. An empty or missing value returns null without calling it.
     */
    public static AuthInfo getRegisterInfo(Context context) {
        final String key = "register_info";
        String content = AppUtils.getPrefString(context, null, key, "");
        if (!TextUtils.isEmpty(content)) {
            return DeviceInfo.parseAuthInfo(content);
        }
        return null;
    }

    public static void setConnectedTime(Context context, long time) {
        AppUtils.putPrefLong(context, null, "connected_time", time);
    }

    public static VpnConnInfo getVpnConnInfo(Context context) {
        String json = AppUtils.getPrefString(context, null, "vpn_conn_info", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }


        // conn stays null if the text is not a JSON object. Missing keys fall back to conn_date
        // -1, zero counts and status 0.
        VpnConnInfo conn = null;
        try {
            JSONObject connObj = new JSONObject(json);
            conn = new VpnConnInfo();
            conn.connDate = connObj.optLong("conn_date", -1);
            conn.successCount = connObj.optInt("conn_succ_time", 0);
            conn.failCount = connObj.optInt("conn_fail_time", 0);
            conn.connStatus = connObj.optInt("conn_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conn;
    }

    public static void setBanned(Context context, boolean isBan) {
        AppUtils.putPrefBoolean(context, null, "is_ban", isBan);
    }

    public static void savePingSuccessTime(Context context) {
        AppUtils.putPrefLong(context, null, "ping_succ_time",
                System.currentTimeMillis());
    }

    /**
     * First call stores the current version and install time and reports a new user; later calls
     * defer to VpnUtils.isTimeExpired on the stored install time.
     */
    public static boolean checkNewUser(Context context) {
        final String key = "new_user";
        String value = AppUtils.getPrefString(context, null, key, "");
        VersionInfo oldVersionInfo = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                oldVersionInfo = new VersionInfo();
                // getInt and getLong throw on a missing key, so a partial record is treated like
                // no record and rewritten below.
                oldVersionInfo.versionCode = jsonObject.getInt("versionCode");
                oldVersionInfo.installTime = jsonObject.getLong("installTime");

            } catch (JSONException e) {
                e.printStackTrace();
                oldVersionInfo = null;
            }
        }

        if (oldVersionInfo == null) {
            VersionInfo newVersionInfo = new VersionInfo();
            newVersionInfo.versionCode = VpnUtils.getVersionCode(context);
            newVersionInfo.installTime = System.currentTimeMillis();
            AppUtils.putPrefString(context, null, key, newVersionInfo.toString());

            return true;
        }

        // Later calls never rewrite the record, so the install time passed here stays the one
        // stored on the first call.
        return !VpnUtils.isTimeExpired(oldVersionInfo.installTime, 11, 24);
    }

    /**
     * Returns 0 when setConnectedTime has never been called.
     */
    public static long getConnectedTime(Context context) {
        return AppUtils.getPrefLong(context, null, "connected_time", 0);
    }

    /**
     * Defaults to true when the flag was never stored. It is false only for a null context or a
     * stored false.
     */
    public static boolean shouldShowSpeedNotification(Context context) {
        if (context == null) {
            return false;
        }

        return AppUtils.getPrefBoolean(context, null, "show_net_speed_notification", true);
    }
}
