/*
 * Holds a tunnel MTU, a list of DNS servers, and lists of UDP and TCP ports, and writes them to a
 * JSONObject under the keys tun_mtu, dns_server, udp and tcp. toString returns that JSON's text.
 */
package app.vpn.server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerGroup {
    public List<String> dnsServers;
    public List<Integer> tcpPorts;
    public int tunMtu;
    public List<Integer> udpPorts;

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tun_mtu", this.tunMtu);
            JSONArray dnsServersJson = new JSONArray();
            // A null or empty list still produces an empty JSON array, so all three array keys
            // appear in the output; for example, a null udpPorts gives "udp":[]. Each list is
            // copied in its own order.
            if (this.dnsServers != null && this.dnsServers.size() > 0) {
                for (String dns : this.dnsServers) {
                    dnsServersJson.put(dns);
                }
            }
            jsonObject.put("dns_server", dnsServersJson);
            JSONArray udpPortsJson = new JSONArray();
            if (this.udpPorts != null && this.udpPorts.size() > 0) {
                for (Integer port : this.udpPorts) {
                    udpPortsJson.put(port);
                }
            }
            jsonObject.put("udp", udpPortsJson);
            JSONArray tcpPortsJson = new JSONArray();
            if (this.tcpPorts != null && this.tcpPorts.size() > 0) {
                for (Integer port : this.tcpPorts) {
                    tcpPortsJson.put(port);
                }
            }
            jsonObject.put("tcp", tcpPortsJson);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the method returns null, which toString maps to an empty string.
            return null;
        }
    }

    @Override // java.lang.Object
    public String toString() {
        JSONObject ret = toJson();
        return ret == null ? "" : ret.toString();
    }
}
