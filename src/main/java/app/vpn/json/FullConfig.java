/*
 * Full configuration of VIP settings, a server group and a server list. toString serialises them
 * as one JSON object with keys vip, config and server, or an empty string on JSONException.
 */
package app.vpn.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.vpn.server.ServerConfig;
import app.vpn.server.ServerGroup;

/**
 * 完整的配置，包括服务器列表
 **/
public class FullConfig {
  public VipConfig vip;
  public ServerGroup config;
  public List<ServerConfig> servers;

  @Override
  public String toString() {
    JSONObject obj = null;
    try {
      JSONObject json = new JSONObject();
      // In org.json, putting a null value removes the key, so a missing vip or config leaves that
      // key out.
      json.put("vip", vip == null ? null : vip.toJson());
      json.put("config", config == null ? null : config.toJson());
      JSONArray jsonArray = new JSONArray();
      // A null or empty list still produces an empty server array, and items whose toJson returns
      // null are skipped.
      if (servers != null && servers.size() > 0) {
        for (ServerConfig item : servers) {
          JSONObject itemJson = item.toJson();
          if (itemJson != null) {
            jsonArray.put(itemJson);
          }
        }
      }
      json.put("server", jsonArray);
      obj = json;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return obj == null ? "" : obj.toString();
  }
}
