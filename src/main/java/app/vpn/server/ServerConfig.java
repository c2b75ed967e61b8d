/*
 * Holds one server's settings and status and writes them to a JSONObject, and toString returns
 * that JSON's text. pingDelay and randomPing start at -1 and obsAlgo at 0 until they are assigned.
 */
package app.vpn.server;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {
    public String area;
    public String country;
    public String ip;
    public boolean isBt;
    public boolean isRunning;
    public boolean isVip;
    public boolean preferred;
    /**
     * The comparators read this only when isRunning is true; otherwise they rank the server as if
     * its load were 100.
     */
    public int load;
    public String obsKey;
    public int obsAlgo = 0;
    public int pingDelay = -1;
    public int randomPing = -1;

    public int getPingDelay() {
        return this.pingDelay;
    }

    public boolean isVip() {
        return this.isVip;
    }

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("load", this.load);
            jsonObject.put("obs_key", this.obsKey);
            // A null or empty area becomes an empty string, so the key holds a string value; ip,
            // country and obsKey are passed to put with no such guard.
            jsonObject.put("area", TextUtils.isEmpty(this.area) ? "" : this.area);
            jsonObject.put("ip", this.ip);
            jsonObject.put("is_bt", this.isBt);
            jsonObject.put("is_vip", this.isVip);
            jsonObject.put("is_running", this.isRunning);
            jsonObject.put("country", this.country);
            jsonObject.put("pingDelay", this.pingDelay);
            jsonObject.put("randomPing", this.randomPing);
            jsonObject.put("obs_algo", this.obsAlgo);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the method returns null, and toString turns that into an empty
            // string.
            return null;
        }
    }

    @Override // java.lang.Object
    public String toString() {
        JSONObject ret = toJson();
        return ret == null ? "" : ret.toString();
    }
}
