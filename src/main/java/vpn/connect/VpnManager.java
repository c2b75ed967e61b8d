/*
 * Drives the VPN connection lifecycle as a process-wide singleton: it holds the server lists
 * parsed from a FullConfig, the chosen server and a shared connection state, and turns them into a
 * VpnConfig that the engine helper starts with SecureService. connect() runs a chain of checks and
 * then calls startVpnService. That method either reports success after a short delay, when an
 * earlier ping result is trusted, or runs PingResultTask, which probes ping URLs and, on failure,
 * stops the engine and retries the next untried server. Listener callbacks are Runnables posted to
 * the handler made in the constructor, so listeners hear of changes in posting order on that
 * handler's thread. Stopping goes through stopVpnInBackground, whose callbacks order the state
 * changes that follow.
 */
package vpn.connect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import app.vpn.util.VpnUtils;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.service.SecureService;
import com.signallab.lib.SignalHelper;
import com.signallab.lib.SignalService;
import com.lordazo.xturbovpn.securevpn.R;

import app.vpn.server.ServerConfig;
import app.vpn.server.ServerInfo;

import app.galnobex.AppPrefs;
import app.galnobex.ConnectionStats;
import app.galnobex.DeviceInfo;
import app.core.ItemRegistry;
import app.cache.ping.CacheServerLoader;
import app.cache.ping.DisconnectTask;
import app.cache.ping.PingSession;
import app.cache.ping.PingCallback;
import app.cache.ping.ProcessKiller;
import app.model.VpnConfig;
import app.server.ServerManager;
import app.vpn.json.AuthInfo;
import app.vpn.json.FullConfig;
import app.support.AppUtils;
import app.support.BackgroundTask;
import app.config.AppConfig;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnManager {

    /**
     * Set once by createInstance; getInstance returns null until then.
     */
    public static VpnManager instance;
    public Context context;
    public ServerInfo currentServer;
    public Handler handler;

    //两种模式，
    //0：自动；
    //1：手动选中的服务器；
    public int selectMode = 0;
    /**
     * Static, so it is shared by every instance and read by isConnecting and isConnected. Write it
     * through setState so listeners are told.
     */
    public static ConnectState state = ConnectState.IDLE;

    // 服务器和地址列表
    public FullConfig serverList;
    public List<ServerInfo> freeServers;
    public List<ServerInfo> vipServers;
    public List<VpnListener> listeners;

    //ping 测试
    public PingSession pingSession = null;
    public boolean pingSucceeded = false;
    public boolean paused = false;
    public int reconnectCount = 0;
    public int failCount = 0;
    /**
     * Servers already started in the current attempt, keyed by IP. startVpnService fills it,
     * connect() clears it, and findNextServer skips any IP found here.
     */
    public HashMap<String, ServerInfo> triedServers;

    public long connectStartTime = 0;
    /**
     * Stays at Integer.MAX_VALUE from connect() until a success path stores the elapsed
     * milliseconds since connectStartTime.
     */
    public long connectDuration = Integer.MAX_VALUE;

    /**
     * Device-wide traffic totals captured when the connection is reported, not bytes sent through
     * the tunnel.
     */
    public long rxBytes = 0;
    public long txBytes = 0;

    /**
     * Double-checked creation: only the first caller's context is kept, and later calls return the
     * same object whatever ctx they pass.
     */
    public static VpnManager createInstance(Context ctx) {
        if (instance == null) {
            synchronized (VpnManager.class) {
                if (instance == null) {
                    instance = new VpnManager(ctx);
                }
            }
        }
        return instance;
    }

    public static VpnManager getInstance() {
        return instance;
    }

    public VpnManager(Context ctx) {
        this.context = ctx;
        // A no-argument Handler binds to the looper of the constructing thread, so every posted
        // notification below runs on that thread even when posted from a background task.
        handler = new Handler();

        selectMode = 0;
        currentServer = null;
        // Resets the shared static state, so creating a manager always starts from IDLE.
        state = ConnectState.IDLE;

        freeServers = new ArrayList<>();
        vipServers = new ArrayList<>();
        listeners = new ArrayList<>();
        triedServers = new HashMap<>();

        ServerManager.addConfiguredServers(ctx);
    }

    /**
     * Returns the stored registration when there is one. Otherwise it returns an anonymous
     * AuthInfo with auth_id 0 and a token persisted under a preference, so the same token is
     * reused across launches.
     */
    public AuthInfo getConnectParams() {
        AuthInfo info = AppPrefs.getRegisterInfo(context);
        if (info == null) {
            info = new AuthInfo();
            info.auth_id = 0L;
            Long uuid = AppUtils.getPrefLong(context, null,
                    "connect_un_unregister_token", 0L);
            // A stored token of zero or less counts as absent and is regenerated here.
            if (uuid <= 0) {
                String androidId = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(androidId)) {
                    androidId = String.valueOf(AppUtils.generateNonZeroId());
                }
                try {
                    // The id is read as hexadecimal and cut to its low 64 bits. A generated
                    // decimal id such as "123" therefore parses as hex to 291, and a string with
                    // non-hex characters falls to the catch and a fresh random id.
                    uuid = new BigInteger(androidId, 16).longValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    uuid = AppUtils.generateNonZeroId();
                }
                AppUtils.putPrefLong(context, null,
                        "connect_un_unregister_token", uuid);
            }
            info.auth_token = uuid;
        }
        return info;
    }

    /**
     * 准备连接配置
     */
    public final VpnConfig prepareConfig(AuthInfo userInfo) {
        // Without a parsed server list no config can be built, whatever the mode.
        if (serverList == null)
            return null;

        ServerInfo server = currentServer;
        // Only manual mode re-validates the chosen server against the latest list; in automatic
        // mode the current server is used as it stands.
        if (selectMode == 1) {
            if (server != null && server.config != null) {
                ServerConfig current = server.config;

                // The list searched matches the server's VIP flag. A VIP server with no VIP
                // section gives null and so counts as not found.
                List<ServerConfig> configs = !current.isVip ? serverList.servers :
                        serverList.vip == null ? null : serverList.vip.servers;

                boolean found = false;
                if (configs != null) {
                    for (ServerConfig config : configs) {
                        if (TextUtils.equals(server.config.ip, config.ip)) {
                            found = true;
                            break;
                        }
                    }
                }

                // The chosen IP is gone from the list. The server's config is replaced by a match
                // found by country, or, when no server of that country remains, the whole
                // ServerInfo is replaced by the first entry of the same VIP kind. For example, a
                // free server whose IP vanished but whose country is still listed keeps its
                // ServerInfo with a new config.
                if (!found && server.config != null) {
                    // 查找同样地区的
                    configs = !current.isVip ? serverList.servers :
                            serverList.vip == null ? null : serverList.vip.servers;

                    boolean ok = false;
                    if (configs != null && server.config != null) {
                        for (ServerConfig config : configs) {
                            if (TextUtils.equals(server.config.country, config.country)) {
                                ok = true;
                                break;
                            }
                        }
                    }

                    if (ok) {
                        server.config = AppUtils.findMatchingServer(server.config, serverList);
                    } else {
                        server = AppUtils.firstServiceEntry(
                                serverList, server.config.isVip);
                    }
                    // Goes through setCurrentServer so listeners get onServerChanged for the
                    // substitute.
                    setCurrentServer(server);
                }
            }
        }

        // buildVpnConfig reads currentServer, not the local server. In manual mode the two are the
        // same after setCurrentServer, and in automatic mode server is currentServer.
        return server == null || server.config == null ? null :
                buildVpnConfig(userInfo);
    }

    /**
     * Precondition: currentServer and its config are set. A null there throws, which the catch
     * turns into ERROR.
     */
    public void startVpnService(VpnConfig config) {
        try {
            String serverIp = currentServer.config.ip;
            // Records the server before starting, so a failover in PingResultTask never picks this
            // IP again within the same attempt.
            if (!triedServers.containsKey(serverIp)) {
                triedServers.put(serverIp, currentServer);
            }
            //启动服务
            SignalHelper.getInstance().startVpn(context, config, SecureService.class);

            // Clears a cancel left by an earlier disconnect, so the retry check in onConnectFailed
            // is not blocked by a stale flag.
            if (pingSession != null) {
                pingSession.cancelled = false;
                pingSession.listener = null;
            }

            // When an earlier ping succeeded (see isPingSucceeded), the tunnel is reported
            // connected after 160 ms without probing. Otherwise PingResultTask starts probing
            // after 800 ms and decides the outcome.
            if (pingSucceeded) {
                notifyConnectingState(true);
                connectDuration = System.currentTimeMillis() - connectStartTime;
                handler.postDelayed(new NotifyConnected(), 160);
            } else {
                notifyConnectingState(false);
                handler.postDelayed(new PingResultTask(currentServer.config.isVip), 800);
            }
        } catch (Throwable e) {
            setState(ConnectState.ERROR);
        }
    }

    /**
     * Runs on the handler thread once a connection is judged up. It saves the connect time and the
     * last server, then notifies listeners and moves state to CONNECTED.
     */
    public class NotifyConnected implements Runnable {
        public void run() {
            try {
                rxBytes = TrafficStats.getTotalRxBytes();
                txBytes = TrafficStats.getTotalTxBytes();
            } catch (Exception e) {
                // Ignore
            }
            // The same timestamp source is read twice, so the two recorded times can differ by a
            // few milliseconds.
            AppPrefs.setConnectedTime(context, System.currentTimeMillis());
            AppPrefs.recordConnection(context, System.currentTimeMillis(), true);

            ServerInfo server = currentServer;

            if (server != null && server.config != null) {
                try {
                    JSONObject obj = new JSONObject();
                    // The last connected server and selection mode are stored encrypted under one
                    // preference key; a JSON error skips only this save.
                    obj.put("select_mode", selectMode);
                    obj.put("server", server.config.toString());
                    AppUtils.putPrefString(context, null, "vpn_last_connected_info",
                            AppUtils.encryptString(obj.toString()));
                } catch (JSONException e) {

                }
            }

            for (VpnListener l : listeners) {
                l.onConnected(currentServer);
            }

            setState(ConnectState.CONNECTED);
            // The failure streak ends here, so the counter passed to ConnectionStats restarts at 1
            // after the next failure.
            failCount = 0;
        }
    }

    /**
     * 构建连接配置
     */
    public VpnConfig buildVpnConfig(AuthInfo info) {
        // Precondition: currentServer is not null, since it is dereferenced before any check.
        if (currentServer.config == null)
            return null;

        VpnConfig config = new VpnConfig();
        config.sessionName = context.getString(R.string.app_name);
        config.configIntent = buildNotificationIntent(context);

        FullConfig servers = serverList;
        config.dnsServers.addAll(servers.config.dnsServers);

        ServerConfig server = currentServer.config;
        config.host = server.ip;
        config.key = server.obsKey;
        // UDP ports come from a helper chosen by the VIP flag. TCP ports are read below from the
        // VIP or free section, and become null when that section has no config.
        config.udpPorts = AppUtils.getUdpPorts(servers, server.isVip);

        if (currentServer.config.isVip) {
            config.tcpPorts = servers.vip.config == null ? null :
                    AppUtils.toIntArray(servers.vip.config.tcpPorts);
        } else {
            config.tcpPorts = servers.config == null ? null :
                    AppUtils.toIntArray(servers.config.tcpPorts);
        }

        config.mtu = servers.config.tunMtu;
        config.userId = info.auth_id;
        config.userToken = info.auth_token;

        List<String> blacklist = null;
        // Package names the user disabled are copied into a new list, so the stored preference set
        // is never modified.
        Set<String> set = AppUtils.getPrefs(context,
                "disable_app_list")
                .getStringSet("disable_app_list", null);

        if (set != null) {
            blacklist = new ArrayList<>();
            for (String str : set) {
                blacklist.add(str);
            }
        }

        // A server flagged isBt keeps only the user's list, which is null when the user has none.
        // Every other server also excludes the packages from AppConfig.excludedApps, so its
        // blacklist is never null.
        boolean global = currentServer != null
                && currentServer.config != null && currentServer.config.isBt;
        if (!global) {
            if (blacklist == null)
                blacklist = new ArrayList<>();

            JSONArray array = AppConfig.getInstance().excludedApps;
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // An entry that cannot be read as a string is skipped and the rest are still
                    // added.
                    try {
                        String pkgName = array.getString(i);
                        blacklist.add(pkgName);
                    } catch (JSONException e) {
                    }
                }
            }
        }

        config.blackList = blacklist;
        ServerConfig current = currentServer.config;
        config.supportBt = current.isBt;
        config.algo = current.obsAlgo;

        return config;
    }

    public class NotifyRestartRequired implements Runnable {
        @Override
        public void run() {
            for (VpnListener l : listeners) {
                l.onRestartRequired();
            }
        }
    }

    /**
     * No-op callback, so callers override only the step they need, usually onSuccess.
     */
    public class EmptyCallback implements BackgroundTask.TaskCallback {
        public void onStart() {
        }

        public void onSuccess(Object result) {
        }

        public void onFailure() {
        }
    }

    public class NotifyVipRequired implements Runnable {

        @Override
        public void run() {
            for (VpnListener l : listeners) {
                l.onVipRequired();
            }
        }
    }

    /**
     * One probe of a connection that has just started: run() fires the ping URLs, onConnectSuccess
     * reports the tunnel up, and onConnectFailed records stats and either fails over to another
     * server or gives up.
     */
    public class PingResultTask implements PingSession.PingListener, Runnable {
        public boolean vip = false;
        public long startTime = 0;
        public long startRx = 0;
        public long startTx = 0;

        /**
         * Captures the start time and the engine's rx/tx counters, so a failure can report the
         * bytes of this attempt alone. For example, startRx 1000 and a later reading of 1500 give
         * rx 500.
         */
        public PingResultTask(boolean vip) {
            this.vip = vip;
            startTime = System.currentTimeMillis();

            long[] stat = SignalHelper.getInstance().getStat();
            if (stat != null && stat.length >= 2) {
                startRx = stat[0];
                startTx = stat[1];
            }
        }

        @Override
        public void run() {
            // The session is created once and reused by later attempts; its host lists and maps
            // are reset below on each run.
            if (pingSession == null) {
                pingSession = new PingSession(context);
            }
            PingSession session = pingSession;
            try {
                session.hosts = null;
                JSONObject object = session.buildPingRequest();
                // Ping URLs come from the session's request, or from AppConfig's default config
                // when that is null. Any error leaves an empty array, which fails at once below.
                session.hosts = (object == null ? AppConfig.getInstance().defaultConfig : object)
                        .getJSONArray("ping_url");
            } catch (Exception e) {
                e.printStackTrace();
                session.hosts = new JSONArray();
            }
            session.listener = this;
            if (session.okHosts == null) {
                session.okHosts = new HashMap<>();
            }
            session.okHosts.clear();
            if (session.failedHosts == null) {
                session.failedHosts = new HashMap<>();
            }
            session.failedHosts.clear();
            int i = 0;
            session.connected = false;
            JSONArray urls = session.hosts;
            // No URLs means immediate failure through this task's own onConnectFailed, which can
            // trigger failover.
            if (urls == null || urls.length() <= 0) {
                PingSession.PingListener listener = session.listener;
                if (listener != null) {
                    listener.onConnectFailed("conn_fail", -1, "servers is null");
                    return;
                }
            }
            // 逐个测试 ping 地址，直到结束
            while (i < session.hosts.length()) {
                try {
                    String url = session.hosts.getString(i);
                    BackgroundTask pingTask = session.new HttpFetchTask(url);
                    pingTask.listener = new PingCallback(session, url);
                    pingTask.start();
                    if (!session.connected) {
                        i++;
                        continue;
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    PingSession.PingListener listener = session.listener;
                    if (listener != null) {
                        listener.onConnectFailed("conn_fail", -1, null);
                    }
                    break;
                }
            }
        }

        /**
         * Called on the first ping URL that answers: the tunnel is up, reported as the fast path in
         * startVpnService does.
         */
        public void onConnectSuccess() {
            // The duration counts from connect(), so it includes the 800 ms wait and the ping
            // time.
            connectDuration = System.currentTimeMillis() - connectStartTime;
            handler.post(new NotifyConnected());
        }

        public void onConnectFailed(String type, int code, String message) {
            // Consecutive failures since the last success. It is passed to ConnectionStats and
            // reset in NotifyConnected.
            failCount++;
            if (currentServer != null && currentServer.config != null) {
                long rx = 0;
                long tx = 0;

                long[] stat = SignalHelper.getInstance().getStat();
                if (stat != null && stat.length >= 2) {
                    rx = stat[0] - startRx;
                    tx = stat[1] - startTx;
                }
                ConnectionStats.getInstance().addConnection(currentServer.config.ip,
                        startTime, System.currentTimeMillis(), rx, tx, "failed", failCount);
            }

            ServerInfo autoServer = null;
            try {
                // An exception from findNextServer, such as a null currentServer, is treated the
                // same as having no server left.
                autoServer = findNextServer(vip);
            } catch (Exception e) {
            }

            // No untried server remains, so the attempt ends in FAIL and listeners get
            // onConnectFailed.
            if (autoServer == null) {
                setState(ConnectState.FAIL);
                handler.post(new NotifyFailed());

                if (!TextUtils.equals(type, "conn_cancel")) {
                    Map<String, String> map = VpnUtils.buildBaseParams(context);
                    map.put("connect_time_out", "false");
                }
            } else {
                // Failover: the next server is set directly and both server notices are posted.
                // The engine is then stopped, and the retry runs in the stop callback, so the new
                // engine starts only after the old one is down.
                currentServer = autoServer;
                handler.post(new NotifyServerChanged());
                handler.post(new NotifyServerSelected());

                stopVpnInBackground(new EmptyCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The retry is skipped while the registry reports the UI in the background,
                        // or if a disconnect has cancelled the ping session in the meantime.
                        if (ItemRegistry.getInstance().inBackground) {
                            return;
                        }
                        if (!pingSession.cancelled) {
                            // The retry calls startVpnService, which adds the new IP to
                            // triedServers. Each failure therefore shrinks the pool until
                            // findNextServer returns null and the chain ends.
                            startVpnService(buildVpnConfig(getConnectParams()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Find next server by the group or the first one.
     */
    public ServerInfo findNextServer(boolean vip) {
        // A VIP server draws from the VIP list, any other from the free list; both
        // come from updateConfig.
        List<ServerInfo> source = vip ? vipServers : freeServers;
        // Precondition: currentServer is not null, since its config is read next.
        if (source == null)
            return null;

        if (currentServer.config == null)
            return null;

        // In automatic mode any server not yet tried in this attempt is taken, in list order.
        // triedServers is cleared in connect(), so each attempt can walk the whole list once
        // before failing.
        if (selectMode == 0) {
            for (ServerInfo info : source) {
                if (triedServers.get(info.config.ip) == null) {
                    return info;
                }
            }

            return null;
        } else {
            // Manual mode stays near the user's choice. Without an area it matches country only;
            // with an area it needs both country and area. For example, a server of country X and
            // area Y is replaced only by another untried X/Y server.
            if (TextUtils.isEmpty(currentServer.config.area)) {
                for (ServerInfo info : source) {
                    if (TextUtils.equals(info.config.country, currentServer.config.country)
                            && triedServers.get(info.config.ip) == null) {
                        return info;
                    }
                }
            } else {
                for (ServerInfo info : source) {
                    if (TextUtils.equals(info.config.country, currentServer.config.country)
                            && TextUtils.equals(info.config.area, currentServer.config.area)
                            && triedServers.get(info.config.ip) == null) {
                        return info;
                    }
                }
            }

            return null;
        }
    }

    /**
     * The flag tells listeners whether the fast, ping-free path is being taken.
     */
    public final void notifyConnectingState(boolean fast) {
        for (VpnListener l : listeners) {
            l.onConnecting(fast);
        }
    }

    public class NotifyFailed implements Runnable {
        public void run() {
            for (VpnListener l : listeners) {
                l.onConnectFailed();
            }
        }
    }

    /**
     * An empty or null parsed list leaves the previous free and VIP lists in place, so a bad
     * update never empties them. Only configs fetched from the network are written to the cache
     * file.
     */
    public synchronized void updateConfig(FullConfig config,
                                          boolean fromInternet) {
        // The server list is replaced even when the free or VIP list below is kept from before.
        serverList = config;

        // Build free and VIP servers
        List<ServerInfo> freeEntries =
                AppUtils.buildServerEntries(config, false);
        List<ServerInfo> vipEntries =
                AppUtils.buildServerEntries(serverList, true);
        if (freeEntries != null && freeEntries.size() > 0) {
            freeServers.clear();
            freeServers.addAll(freeEntries);
        }
        if (vipEntries != null && vipEntries.size() > 0) {
            vipServers.clear();
            vipServers.addAll(vipEntries);
        }

        // Save cache
        if (context != null && config != null) {
            if (fromInternet) {
                AppUtils.saveEncryptedFile(
                        DeviceInfo.getCacheFilePath(context, "cache_server_1"), config.toString());
            }
        }
    }

    /**
     * Cancels any ping probe so no failover restarts the engine. If the engine is running, the
     * target state and the reset and stopped notices follow only after a successful stop;
     * otherwise the state is set at once with no other notice.
     */
    public void disconnectTo(final ConnectState state) {
        if (pingSession != null) {
            pingSession.cancelled = true;
            pingSession.listener = null;
        }

        if (SignalService.isConnected()) {
            stopVpnInBackground(new EmptyCallback() {
                public void onSuccess(Object result) {
                    setState(state);
                    handler.post(new NotifyReset());
                    handler.post(new NotifyStopped());
                }
            });
        } else {
            setState(state);
        }
    }

    /**
     * Setting through here posts onServerChanged. Assigning currentServer directly, as
     * onConnectFailed does, must post the notice itself.
     */
    public void setCurrentServer(ServerInfo server) {
        currentServer = server;
        handler.post(new NotifyServerChanged());
    }

    public class NotifyServerSelected implements Runnable {
        public void run() {
            for (VpnListener l : listeners) {
                l.onServerSelected(currentServer);
            }
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
     * FLAG_IMMUTABLE meets the Android 12 and later requirement that a PendingIntent state its
     * mutability.
     */
    public PendingIntent buildNotificationIntent(Context ctx) {
        return PendingIntent.getActivity(ctx, 0,
                new Intent(ctx, MainActivity.class)
                        .setAction("fromnotification")
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), PendingIntent.FLAG_IMMUTABLE);
    }

    public void loadCachedServers() {
        CacheServerLoader loader = new CacheServerLoader(context);
        loader.start();
    }

    /**
     * NotifyStatusChanged reads the static state when it runs, not when it is posted. Two quick
     * calls can therefore both report the later value.
     */
    public synchronized void setState(ConnectState s) {
        state = s;
        handler.post(new NotifyStatusChanged());
    }

    public void connect() {
        try {
            // A non-null intent from VpnService.prepare means the user has not yet granted VPN
            // consent, so the request is passed to listeners instead of connecting.
            Intent intent = VpnService.prepare(context);
            if (intent != null) {
                handler.post(new NotifyPermissionNeeded());
            } else if (isConnecting()) {
                handler.post(new NotifyAlreadyConnecting());
            } else if (isConnected()) {
                handler.post(new NotifyAlreadyConnected());
            } else {
                // 2. Check Network
                boolean netOk = AppUtils.isNetworkConnectedSafe(context);
                if (!netOk) {
                    // With no network only a toast is shown; neither state nor listeners change.
                    Toast.makeText(context, R.string.tip_no_network_desc, Toast.LENGTH_SHORT).show();
                } else {
                    // 3. Check Illegal
                    boolean illegal = isServerIllegal();
                    if (illegal) {
                        handler.post(new NotifyServerIllegal());
                        return;
                    }

                    // 4. Check Auto Clean
                    MainActivity.autoCleanMin = 0;
                    MainActivity.autoCleanMax = 0;
                    JSONArray cleans = AppConfig.getInstance().cleanApps;
                    if (cleans != null && cleans.length() > 0) {
                        new ProcessKiller().start();
                    }
                    List<ServerInfo> serverInfos = freeServers;
                    // Only the free list decides whether servers exist; an empty free list stops
                    // the attempt even when VIP servers are present.
                    boolean hasServer = serverInfos != null && serverInfos.size() > 0;
                    // 6. Check Server
                    if (!hasServer) {
                        handler.post(new NotifyNoServers());
                        setState(ConnectState.ERROR);
                    } else {
                        // 7. Init State
                        connectStartTime = System.currentTimeMillis();
                        connectDuration = Integer.MAX_VALUE;
                        AppPrefs.setConnectedTime(context, 0L);

                        if (triedServers != null) {
                            // Starts a fresh attempt, so findNextServer may again walk every
                            // server once.
                            triedServers.clear();
                        }
                        // A VIP server chosen on a device without VIP status is refused before any
                        // config is built.
                        boolean vipServerWithoutVip = !DeviceInfo.isVip(context)
                                && currentServer != null
                                && currentServer.config != null
                                && currentServer.config.isVip;

                        //8. Check VIP
                        if (vipServerWithoutVip) {
                            handler.post(new NotifyVipRequired());
                        } else {
                            VpnConfig config = prepareConfig(getConnectParams());
                            // 10. Check Config
                            if (config == null) {
                                handler.post(new NotifyNoServers());
                                setState(ConnectState.ERROR);
                            }
                            // 11. Check Android L
                            else {
                                boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                                // Below Lollipop, a non-isBt server is refused while the blocking
                                // service reported by DeviceInfo runs. Listeners are asked for a
                                // restart and the state returns to IDLE.
                                if (!isLollipop && !currentServer.config.isBt
                                        && DeviceInfo.isBlockedServiceRunning(context)) {
                                    handler.post(new NotifyRestartRequired());
                                    setState(ConnectState.IDLE);
                                } else {
                                    // Init param
                                    pingSucceeded = isPingSucceeded();

                                    // Connect
                                    handler.post(new NotifyConnectStart());
                                    setState(ConnectState.CONNECTING);
                                    startVpnService(config);
                                }
                            }
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            handler.post(new NotifyNoServers());
            setState(ConnectState.ERROR);
        }
    }

    /**
     * Both checks must hold: the engine service is up and this manager's state is CONNECTING.
     */
    public boolean isConnecting() {
        return SignalService.isConnected()
                && state == ConnectState.CONNECTING;
    }

    /**
     * IDLE also counts while the engine runs, which covers an engine restarted by
     * reconnectIfNeeded, since that method leaves state unchanged.
     */
    public boolean isConnected() {
        return SignalService.isConnected()
                && (state == ConnectState.CONNECTED
                || state == ConnectState.IDLE);
    }

    public boolean isServerIllegal() {
        // True only when the stored "illegal" code is 400 and the device has no registration. The
        // default 200 keeps a fresh install out of this case.
        return AppUtils.getPrefs(context, null)
                .getInt("illegal", 200) == 400
                && AppPrefs.getRegisterInfo(context) == null;
    }

    public boolean isPingSucceeded() {
        // The fast path needs all four conditions: a stored ping-success time above zero, no ban
        // flag, a current server, and a positive pingDelay on that server.
        boolean succeeded = AppUtils.getPrefLong(this.context, null, "ping_succ_time",
                0) > 0L;

        return succeeded && !AppUtils.getPrefBoolean(context, null,
                "is_ban", false)
                && currentServer != null && currentServer.config != null
                && currentServer.config.pingDelay > 0;

    }

    public class NotifyAlreadyConnecting implements Runnable {
        public void run() {
            for (VpnListener l : listeners) {
                l.onAlreadyConnecting();
            }
        }
    }

    public class NotifyServerIllegal implements Runnable {
        public void run() {
            for (VpnListener l : listeners) {
                l.onServerIllegal();
            }
        }
    }

    public class NotifyPermissionNeeded implements Runnable {
        public void run() {
            for (VpnListener l : listeners) {
                l.onPermissionRequired();
            }
        }
    }

    public class NotifyAlreadyConnected implements Runnable {
        public void run() {
            for (VpnListener l : listeners) {
                l.onAlreadyConnected();
            }
        }
    }

    public class NotifyNoServers implements Runnable {
        public void run() {
            for (VpnListener l : listeners) {
                l.onNoServer();
            }
        }
    }

    public class NotifyConnectStart implements Runnable {
        public void run() {
            for (VpnListener l : listeners) {
                l.onConnectStart();
            }
        }
    }

    /**
     * Cancels probing first, then sets DISCONNECT before the engine stops. NotifyDisconnected is
     * posted only if the stop succeeds.
     */
    public void disconnect() {
        if (pingSession != null) {
            pingSession.cancelled = true;
            pingSession.listener = null;
        }
        setState(ConnectState.DISCONNECT);
        stopVpnInBackground(new EmptyCallback() {
            public void onSuccess(Object result) {
                handler.post(new NotifyDisconnected());
            }
        });
    }

    /**
     * Stops the engine in the background and hands the result to cb; the caller sets the state.
     */
    public void disconnect(BackgroundTask.TaskCallback cb) {
        stopVpnInBackground(cb);
    }

    /**
     * Restarts the engine with the current server when it is not running. It changes neither state
     * nor listeners, and returns false in every case.
     */
    public synchronized boolean reconnectIfNeeded() {
        boolean ready = !(currentServer == null
                || currentServer.config == null);

        if (ready && !SignalService.isConnected()) {
            if (context != null) {
                try {
                    VpnConfig config = buildVpnConfig(
                            getConnectParams());
                    //启动服务
                    SignalHelper.getInstance().startVpn(context, config, SecureService.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public class NotifyDisconnected implements Runnable {
        public void run() {
            // Writes -1 as the connected time; NotifyStopped and NotifyReset do the same.
            AppPrefs.setConnectedTime(context, -1);
            for (VpnListener l : listeners) {
                l.onDisconnected();
            }
        }
    }

    public ServerInfo getCurrentServer() {
        return currentServer;
    }

    public class NotifyServerChanged implements Runnable {
        public void run() {
            for (VpnListener l : listeners) {
                l.onServerChanged(currentServer);
            }
        }
    }

    /**
     * Compares by reference, so an equal but different listener object is not found. Returns -1
     * when absent.
     */
    public final int indexOfListener(VpnListener l) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == l) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Delivered after every setState. Besides calling listeners, it sends a fixed-action
     * broadcast; a failure to send is ignored.
     */
    public class NotifyStatusChanged implements Runnable {
        public void run() {
            for (VpnListener l : listeners) {
                l.onStateChanged(state);
            }

            //下面是活动显示广播回调处理
            try {
                if (context != null) {
                    context.sendBroadcast(new Intent(
                            "com.signallab.thunder.vpn_status_change"));
                }
            } catch (Exception e) {
            }
        }
    }

    public class NotifyStopped implements Runnable {
        public void run() {
            AppPrefs.setConnectedTime(context, -1);
            for (VpnListener l : listeners) {
                l.onStopped();
            }
        }
    }

    public class NotifyReset implements Runnable {
        public void run() {
            AppPrefs.setConnectedTime(context, -1);
            for (VpnListener l : listeners) {
                l.onReset();
            }
        }
    }

    /**
     * Runs DisconnectTask in the background and forwards each step to the given callback, which
     * may be null. Start and success post a connection state of true, and failure posts false,
     * before the callback is called.
     */
    public void stopVpnInBackground(BackgroundTask.TaskCallback callback) {
        BackgroundTask disconnectTask = new DisconnectTask();
        disconnectTask.listener = new BackgroundTask.TaskCallback() {
            public void onStart() {
                handler.post(new NotifyConnectionState(true));
                if (callback != null)
                    callback.onStart();
            }

            public void onSuccess(Object result) {
                handler.post(new NotifyConnectionState(true));
                if (callback != null)
                    callback.onSuccess(result);
            }

            public void onFailure() {
                handler.post(new NotifyConnectionState(false));
                if (callback != null)
                    callback.onFailure();
            }
        };
        disconnectTask.start();
    }

    /**
     * Carries a flag fixed at construction, so each posted notice reports the value it was created
     * with.
     */
    public class NotifyConnectionState implements Runnable {
        public boolean connected = true;

        public NotifyConnectionState(boolean connected) {
            this.connected = connected;
        }

        @Override
        public void run() {
            for (VpnListener l : listeners) {
                l.onConnectionStateChanged(connected);
            }
        }
    }
}
