/*
 * Invite id whose toString emits it as a JSON object, or an empty string if building it fails.
 */
package app.vpn.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户邀请码
 **/
public class InviteInfo {
  public long invite_id;

  @Override
  public String toString() {
    JSONObject obj = null;
    try {
      obj = new JSONObject();
      obj.put("invite_id", invite_id);
    } catch (JSONException e) {
      e.printStackTrace();
      obj = null;
    }
    return obj == null ? "" : obj.toString();
  }
}
