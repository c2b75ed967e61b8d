/*
 * Holds a connection date and status with success and failure counters, serialized under
 * snake_case JSON keys. toString falls back to an empty string if a JSON error occurs.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VpnConnInfo {
    public long connDate;
    public int successCount = 0;
    public int failCount = 0;
    public int connStatus;

    @Override
    public String toString() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("conn_date", connDate);
            object.put("conn_succ_time", successCount);
            object.put("conn_fail_time", failCount);
            object.put("conn_status", connStatus);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object == null ? "" : object.toString();
    }
}
