/*
 * Holds a version code and an install time, and toString renders them as a JSON object. If a JSON
 * error occurs, toString returns an empty string instead.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {
    public int versionCode = 0;
    public long installTime = 0;

    @Override
    public String toString() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("versionCode", versionCode);
            object.put("installTime", installTime);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }

        return object == null ? "" : object.toString();
    }
}
