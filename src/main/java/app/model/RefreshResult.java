/*
 * Records whether a refresh succeeded and when it happened, and renders both as a JSON object
 * string. toString returns an empty string if building the JSON fails.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshResult {
    public boolean isSuccessed;
    public long refreshTime;

    @Override
    public String toString() {
        String msg = "";
        try {
            JSONObject object = new JSONObject();
            object.put("isSuccessed", isSuccessed);
            object.put("refreshTime", refreshTime);
            msg = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }
}
