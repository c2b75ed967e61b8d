/*
 * Version record whose toString emits a JSON object with keys app_ver_name, app_ver_code,
 * app_ver_min, desc and create_time. Null strings become empty, and a JSONException yields an
 * empty string.
 */
package app.vpn.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app版本信息
 **/
public class AppVersionInfo {
    public String versionName;
    public int versionCode;
    public int minVersion;
    public String desc;
    public String createTime;

    @Override
    public String toString() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("app_ver_name", versionName == null ? "" : versionName);
            obj.put("app_ver_code", versionCode);
            obj.put("app_ver_min", minVersion);
            obj.put("desc", this.desc == null ? "" : this.desc);
            obj.put("create_time", this.createTime == null ? "" : this.createTime);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }
        // Callers get "" on failure rather than null.
        return obj == null ? "" : obj.toString();
    }
}
