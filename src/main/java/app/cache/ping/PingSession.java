/*
 * Holds the shared state for one round of HTTP pings to up to three servers: the hosts array, the
 * ok and failed maps filled by PingCallback, cancelled and connected flags, and a listener that is
 * notified once. buildPingRequest picks VIP servers or sorted free servers according to the
 * current server and builds port-81 hello.txt URLs, and HttpFetchTask fetches one URL in the
 * background. reportPingPercentage records the success share once three results are in. hosts,
 * okHosts and failedHosts are not set here and must be assigned before any callback runs.
 */
package app.cache.ping;

import android.content.Context;

import app.vpn.util.VpnUtils;

import app.support.AppUtils;
import app.support.BackgroundTask;
import app.vpn.json.FullConfig;
import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;
import vpn.connect.VpnManager;
import app.vpn.server.ServerConfig;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingSession {

    public Context context;
    public PingListener listener;

    public JSONArray hosts;
    public boolean cancelled = false;
    public boolean connected = false;

    public volatile Map<String, Boolean> okHosts;
    public volatile Map<String, Boolean> failedHosts;

    public PingSession(Context context){
        this.context = context;
    }

    /**
     * Counts only failures, so it becomes true once every entry in hosts has failed and never
     * through successes.
     */
    public boolean isComplete() {
        return failedHosts.size() == hosts.length();
    }

    public final JSONObject buildPingRequest() {
        FullConfig serverList = VpnManager.instance.serverList;
        if (null != serverList && null != serverList.servers && serverList.servers.size() > 0) {
            try {
                // Assumes currentServer and its config are set; any throwable in this block is
                // printed and null is returned.
                ServerConfig currentServerConfig = VpnManager.instance.currentServer.config;
                JSONObject req = new JSONObject();
                JSONArray pingUrls = new JSONArray();
                List<ServerConfig> servers;

                if (currentServerConfig.isVip) {
                    servers = AppUtils.getVipServers(serverList, AppUtils.getVpnRefreshElapsedSeconds());
                } else {
                    servers = AppUtils.groupAndSortServers(serverList.servers, AppUtils.getVpnRefreshElapsedSeconds(), false);
                }

                for (ServerConfig server : servers) {
                    pingUrls.put(String.format(Locale.US, "http://%s:81/hello.txt", server.ip));
                    // Keeps only the first three servers in the chosen order, and an empty server
                    // list gives an empty ping_url array.
                    if (pingUrls.length() >= 3) {
                        break;
                    }
                }

                req.put("ping_url", pingUrls);

                return req;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return null;
    }

    public void reportPingPercentage() {
        try {
            if (okHosts.size() + failedHosts.size() == 3 && okHosts.size() > 0) {
                // For example, two ok and one failed give 2 / 3.0 * 100 = 66.67, which is
                // truncated to 66.
                int percentage = (int)(okHosts.size() / 3.0f * 100.0f);
                VpnUtils.buildBaseParams(context).put("ping_percentage",
                        String.valueOf(percentage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class HttpFetchTask extends BackgroundTask {

        public String url;

        public HttpFetchTask(String url) {
            this.url = url;
        }

        @Override
        public Object doInBackground() {
            try {
                return HttpClients.getInstance().get(url, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fallback body on error, which never equals the expected reply.
            return "invalid";
        }
    }


    public interface PingListener {

        void onConnectSuccess();

        void onConnectFailed(String type, int code, String message);
    }



}
