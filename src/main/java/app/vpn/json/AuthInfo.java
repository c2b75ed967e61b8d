/*
 * Login id and token pair whose toString emits them as a JSON object, or an empty string if
 * building it fails.
 */
package app.vpn.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录信息
 **/
public class AuthInfo {
  public long auth_id;
  public long auth_token;

  @Override
  public String toString() {
    JSONObject obj = null;
    try {
      obj = new JSONObject();
      obj.put("auth_id", auth_id);
      obj.put("auth_token", auth_token);
    } catch (JSONException e) {
      e.printStackTrace();
      obj = null;
    }
    return obj == null ? "" : obj.toString();
  }
}
