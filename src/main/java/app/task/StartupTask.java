/*
 * Runs the startup sequence on one background thread. First it pings the candidate API servers if
 * none has a result yet, then refreshes ISP data when due. Next it registers the device if no
 * registration is stored, and loads the VPN server configuration from the network or from
 * fallbacks. Finally it pings the servers that configuration lists and applies it. The steps share
 * state through ServerManager's static list and the app preferences. Registration uses whichever
 * API base URL the earlier pings left at the current index. Broadcasts report the registration
 * result (operation 100) and completion (operation 105).
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;
import com.signallab.lib.SignalHelper;

import app.cache.ping.TaskExecutor;
import app.galnobex.AppPrefs;
import app.galnobex.DeviceInfo;
import vpn.connect.VpnManager;
import app.vpn.server.ServerConfig;
import app.model.PingResult;
import app.support.AppUtils;
import app.error.AppException;
import app.vpn.json.AuthInfo;
import app.vpn.json.FullConfig;
import app.server.ServerManager;
import app.vpn.util.VpnUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 初始化时后需要执行的任务：
 * - 注册
 * - ISP 查询
 * - 获有可用服务列表并 Ping
 */
public class StartupTask extends Thread {

    public Context context;
    /**
     * When true, ISP data (unless a VPN is active) and the network config are always fetched, and
     * the final broadcast always asks for a UI update.
     */
    public boolean forceRefresh = false;

    public boolean retried = false;

    /**
     * Static request for a UI refresh; it is ORed into the final broadcast and then reset to
     * false.
     */
    public static volatile boolean needsUiUpdate = false;

    //  是否正在执行
    public static volatile boolean running = false;

    public StartupTask(Context context, boolean forceRefresh) {
        this.context = context;
        this.forceRefresh = forceRefresh;
        this.retried = false;
    }

    /**
     * The running flag is static, so while any startup task is flagged as running, this call
     * returns without starting a thread.
     */
    public synchronized void start() {
        if (!running) {
            running = true;
            super.start();
        }
    }

    /**
     * 对所有可用服务器进行 Ping 探测
     *
     * @param vip true 表示对 VIP 服务器进行 Ping
     * @return Ping 是否有节点
     */
    public final boolean pingServers(Context context, FullConfig config, boolean vip) {

        //  服务器端口列表
        int[] ports = null;

        //  Ping 结果
        List<PingResult> results = null;

        // 获取服务器配置
        List<ServerConfig> servers = null;
        // Normal servers are always pinged. VIP servers are pinged only when the device holds VIP
        // and the config carries a vip server list; otherwise the method returns false without
        // pinging.
        if (!vip) {
            //  普通服务配置
            servers = config.servers;
            ports = AppUtils.getUdpPorts(config, false);
            results = AppUtils.buildSignalEntries(config, false);
        } else {
            //  VIP 服务配置（需用户拥有 VIP 套餐）
            if (!DeviceInfo.isVip(context)) {
                return false;
            }
            if (config.vip == null || config.vip.servers == null) {
                return false;
            }
            servers = config.vip.servers;
            ports = AppUtils.getUdpPorts(config, true);
            results = AppUtils.buildSignalEntries(config, true);
        }
        // Any missing list ends the method with false before anything is written to the server
        // entries.
        if (servers == null || ports == null || results == null) {
            return false;
        }

        // Ping las senales
        VpnUtils.buildBaseParams(context);

        SignalHelper helper = SignalHelper.getInstance();
        helper.testPing(results, ports, 3);

        //  应用结果
        for (PingResult item : results) {
            // Matching is by IP, so one result updates every server entry sharing that address.
            // Servers without a matching result keep their earlier values.
            for (ServerConfig server : servers) {
                if (TextUtils.equals(item.ip, server.ip)) {
                    int ping = item.pingDelay;
                    if (ping >= 0) {
                        // A non-negative delay gets random jitter from 0 up to the larger of 10
                        // and a tenth of the delay, truncated by the int compound assignment. For
                        // example, 200 adds 0 to 19, and 50 adds 0 to 9. pingDelay keeps the raw
                        // value and randomPing the jittered one.
                        ping += Math.random() * Math.max(10, item.pingDelay / 10);
                    }
                    server.pingDelay = item.pingDelay;
                    server.randomPing = ping;
                }
            }
        }

        boolean hasSignal = false;
        if (!AppUtils.hasPositiveLatency(results)) {
            VpnUtils.buildBaseParams(context);
        } else {
            hasSignal = true;
            VpnUtils.buildBaseParams(context);
        }

        int percent = -1;
        // Share of results with a delay above zero, truncated: 3 of 4 gives 75. With no results
        // the value stays -1, and a delay of exactly 0 is not counted.
        if (results.size() > 0) {
            int itemCount = 0;
            for (PingResult item : results) {
                if (item.pingDelay > 0) {
                    itemCount++;
                }
            }
            float dividend = itemCount * 1.0f;
            float divisor = results.size() * 1.0f;
            percent = (int) (dividend / divisor * 100);
        }
        VpnUtils.buildBaseParams(context)
                .put("ping_percentage", String.valueOf(percent));

        return hasSignal;
    }

    public void run() {
        // 监测是否已有可用的服务节点（按 PING 时间排序）
        boolean needTest = true;
        // needTest stays true only when no entry has a positive ping or an error, meaning no ping
        // has finished yet. This includes an empty list.
        for (ServerManager.ServerEntry entry : ServerManager.servers) {
            if (entry.pingTime > 0 || entry.error != null) {
                needTest = false;
                break;
            }
        }

        // 向服务器发送 PING 请求（并等待一段的时间，以最大限度的收集 PING 的结果）
        if (needTest) {
            synchronized (ServerManager.class) {
                if (ServerManager.servers.size() > 0) {
                    // The shared client is created here, once, before any ping task is submitted,
                    // so the tasks below find it set.
                    if (ServerManager.httpClient == null) {
                        ServerManager.httpClient = new HttpClients();
                        ServerManager.httpClient.timeout = 6000;
                    }
                    for (ServerManager.ServerEntry item : ServerManager.servers) {
                        // PING 请求
                        TaskExecutor.getInstance().executor.submit(
                                new ServerManager.ServerPingTask(item.url));
                    }
                }
            }

            // 等候一段时间，以最大量的收集 PING 请求的结果
            try {
                // Pings run concurrently on the executor. After this 500 ms wait the run continues
                // with whatever has arrived, and later results still update and re-sort the list.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 获取是否已注册的信息
        AuthInfo authInfo = AppPrefs.getRegisterInfo(this.context);

        // 检测当前是否有连接（且有效）的 VPN
        boolean vpnConnected = AppUtils.isVpnActive();

        // 检测距上次 ping 成功是否已满 30 分钟（或从未成功）
        boolean validTTL = DeviceInfo.isPingDue(this.context, 30);

        //  查询 ISP 信息
        if (vpnConnected) {
            //  若已经处于连接状态，则不再需要查询 ISP
        } else if (!retried && !forceRefresh) {
            // Without a refresh or retry, an unregistered device fetches ISP data only when no
            // cached isp_info file exists. A registered device fetches only when the ping check is
            // due.
            if (null == authInfo) {
                String isp = DeviceInfo.getCacheFilePath(this.context, "isp_info");
                File ispFile = new File(isp);
                if (!ispFile.exists()) {
                    VpnUtils.fetchIspInfo(this.context);
                }
            } else if (validTTL) {
                VpnUtils.fetchIspInfo(this.context);
            }
        } else {
            // A refresh or retry always refetches ISP data unless a VPN is active.
            VpnUtils.fetchIspInfo(this.context);
        }

        // 下载注册信息（若有必要的话）
        boolean success = false;
        Exception error = null;
        // Registration runs only when no registration info is stored, and it posts to the current
        // API base URL.
        if (null == authInfo) {
            VpnUtils.buildBaseParams(this.context);

            try {
                String url = ServerManager.buildUrl(ServerManager.UrlType.Activited);
                JSONObject json = new JSONObject();
                json.put("dev_id", DeviceInfo.getUuid(this.context));
                json.put("dev_model", Build.MODEL);
                json.put("dev_manufacturer", Build.MANUFACTURER);
                json.put("dev_lang", VpnUtils.getLanguage());
                json.put("dev_os", "Android " + Build.VERSION.RELEASE);
                json.put("dev_country", DeviceInfo.getCountryCode(this.context));
                json.put("app_package", this.context.getPackageName());

                // Used as the version name if the package lookup fails.
                String ver = "1.0.0";
                try {
                    PackageManager pmgr = this.context.getPackageManager();
                    PackageInfo pInfo = pmgr.getPackageInfo(this.context.getPackageName(), 0);
                    ver = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                json.put("app_ver_name", ver);
                json.put("app_ver_code", VpnUtils.getVersionCode(this.context));

                //  应用安装来源
                String installer = null;
                try {
                    installer = this.context.getPackageManager()
                            .getInstallerPackageName(this.context.getPackageName());
                } catch (Exception ignore) {
                }
                // The source field is sent only for a non-empty installer name; a failure to read
                // it is ignored.
                if (!TextUtils.isEmpty(installer)) {
                    json.put("source", installer);
                }

                String resp = HttpClients.getInstance()
                        .postJson(url, DeviceInfo.getAuthHeaders(this.context), json);
                // A reply that parseAuthInfo cannot turn into an AuthInfo is reported as error
                // 1001 and not stored. A good one is saved under register_info.
                authInfo = DeviceInfo.parseAuthInfo(resp);
                if (authInfo != null) {
                    VpnUtils.buildBaseParams(this.context);

                    //  记录注册结果
                    AppUtils.putPrefString(this.context, null, "register_info", authInfo.toString());
                } else {
                    // 上报错误信息
                    AppException expt = new AppException("return error data！");
                    VpnUtils.buildErrorParams(
                            this.context, 1001,
                            VpnUtils.getExceptionName(expt));
                }
                // The illegal state becomes 200 whenever the request returns, even if parsing
                // failed. An exception sets 400 only when isAuthFailure recognises its message.
                AppPrefs.setIllegal(this.context, 200);
            } catch (Exception ex) {
                error = ex;
                String err = ex.getMessage();
                //  判断是否为非法安装包
                if (VpnUtils.isAuthFailure(err)) {
                    AppPrefs.setIllegal(this.context, 400);
                } else {
                    AppPrefs.setIllegal(this.context, 200);
                }
                VpnUtils.buildErrorParams(
                        this.context, VpnUtils.errorCode(error),
                        VpnUtils.getExceptionName(error));
            }

            if (authInfo == null) {
                // A failed registration rotates the index, so the next buildUrl call targets the
                // next server in the list, wrapping to the first.
                ServerManager.nextServer();
            }

            success = authInfo != null;
            // Operation 100 is broadcast only when registration was attempted, and it carries
            // whether registration succeeded.
            Intent intent = DeviceInfo.createOperationIntent(100);
            intent.putExtra("result", success);
            this.context.sendBroadcast(intent);
        }

        // 下载服务器配置（若有必要的话）
        FullConfig fullConfig = null;
        boolean readFromCache = false;
        // Without a refresh or retry, the network config is fetched only once the last good ping
        // is 30 minutes old (or never happened); otherwise the cache is used.
        if (!retried && !forceRefresh) {
            if (validTTL) {
                fullConfig = VpnUtils.fetchServerConfig(this.context, forceRefresh);
            }
        } else {
            fullConfig = VpnUtils.fetchServerConfig(this.context, forceRefresh);
        }

        // Fallback order: the cached config under cache_server_0, then the country config string,
        // which is saved to the cache when it parses. readFromCache is set whenever the network
        // gave nothing, even if both fallbacks fail too.
        if (fullConfig == null) {
            fullConfig = AppUtils.loadCachedConfig(this.context, "cache_server_0");
            if (fullConfig == null) {
                String srvJson = DeviceInfo.getCountryConfig(this.context);
                if (!TextUtils.isEmpty(srvJson)) {
                    fullConfig = VpnUtils.parseServerResponse(srvJson);
                    if (fullConfig != null) {
                        DeviceInfo.saveCacheServer(this.context, srvJson);
                    }
                }
            }
            readFromCache = true;
        }

        // Pinging and applying need both the config and the server list. Normal servers are pinged
        // before VIP ones, and any exception skips the rest of this block.
        if (fullConfig != null && fullConfig.config != null && fullConfig.servers != null) {
            try {
                boolean hasSignal = pingServers(this.context, fullConfig, false);
                boolean hasVipSignal = pingServers(this.context, fullConfig, true);

                //  更新最近一次 Ping 的时间
                if (hasSignal || hasVipSignal) {
                    AppPrefs.savePingSuccessTime(this.context);
                    AppPrefs.setBanned(this.context, false);
                    if (!readFromCache) {
                        AppPrefs.trimNetInfo(this.context);
                    }
                } else if (readFromCache) {
                    VpnUtils.buildBaseParams(this.context);
                }

                //  应用服务器配置
                VpnManager manager = VpnManager.instance;
                manager.updateConfig(fullConfig, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared before the completion broadcast, so a receiver that starts a new startup task in
        // response is not turned away by this one.
        running = false;

        // 通知更新页面
        Intent intentExt = DeviceInfo.createOperationIntent(105);
        // Requests a UI update when either the static flag or forceRefresh is set; the flag is
        // reset after sending.
        intentExt.putExtra("need_to_update_ui",
                StartupTask.needsUiUpdate | forceRefresh);
        this.context.sendBroadcast(intentExt);

        StartupTask.needsUiUpdate = false;
    }
}
