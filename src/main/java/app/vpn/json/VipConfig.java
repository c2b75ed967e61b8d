/*
 * VIP configuration with a server group and its server list. toJson builds an object with keys
 * config and server, returning null on JSONException, and toString turns that null into an empty
 * string.
 */
package app.vpn.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.vpn.server.ServerConfig;
import app.vpn.server.ServerGroup;

/**
 * vip账号配置，包括服务器列表
 **/
@SuppressWarnings("unused")
public class VipConfig {
  /**
   * 服务器配置
   **/
  public ServerGroup config;
  /**
   * 可连接的服务器
   **/
  public List<ServerConfig> servers;

  public JSONObject toJson() {
    try {
      JSONObject obj = new JSONObject();
      // Unlike FullConfig there are no null checks: config and servers must both be set, or the
      // resulting NullPointerException escapes the JSONException handler.
      obj.put("config", config.toJson());
      JSONArray jsonArray = new JSONArray();
      for (ServerConfig item : servers) {
        jsonArray.put(item.toJson());
      }
      obj.put("server", jsonArray);
      return obj;
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public String toString() {
    JSONObject obj = toJson();
    return obj == null ? "" : obj.toString();
  }
}
