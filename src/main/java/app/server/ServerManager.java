/*
 * Keeps a shared list of candidate API base URLs, each with its latest ping result, and builds
 * endpoint URLs from whichever entry the current index points at. Background ping tasks time a
 * request to each candidate, record the result and re-sort the list so that reachable, faster
 * servers move to the front. Callers rotate to another candidate with nextServer when a request
 * fails. Every method that reads or changes the list or the index holds the ServerManager.class
 * lock, and the shared HTTP client must be created before ping tasks can succeed.
 */
package app.server;

import android.content.Context;
import android.text.TextUtils;

import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;

import app.support.AppUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerManager {

    /**
     * 服务 URL 类型
     */
    public enum UrlType {
        Activited,
        Servers,
        Invite,
        Feedback,
        Updates,
        Scan,
        Vip, // vip 购买
        VipStatus, // vip 查询
        Stat_Connection // 连接统计
    }

    /**
     * All access in this class, including the sort, holds the ServerManager.class lock. New
     * entries are appended unsorted and only move when the next ping task sorts the list.
     */
    public static volatile List<ServerEntry> servers = new ArrayList<>();

    //  当前可用服务地址的索引
    public static int serverIndex = -1;

    /**
     * Only ServerPingTask uses this client, and it stays null until StartupTask creates it. While
     * it is null, each ping throws, and the exception is recorded as that entry's error.
     */
    public static HttpClients httpClient;

    /**
     * 生成指定类型的服务 URL 地址
     *
     * @param type 服务 URL 类型
     * @return 服务 URL
     */
    public static String buildUrl(UrlType type) {
        synchronized (ServerManager.class) {
            StringBuilder builder = new StringBuilder();

            // Paths are appended with no leading slash, so every stored base URL needs a trailing
            // slash. An empty current URL falls back to the built-in default. Example: type
            // Feedback on the default base gives that base followed by v2/feedback/.
            String value = currentServerUrl();
            builder.append(TextUtils.isEmpty(value) ? "https://s1.free-signal.com/" : value);

            if (type == UrlType.Activited) {
                builder.append("v2/device/");
            } else if (type == UrlType.Servers) {
                builder.append("v2/server/");
            } else if (type == UrlType.Invite) {
                builder.append("v2/invite/");
            } else if (type == UrlType.Feedback) {
                builder.append("v2/feedback/");
            } else if (type == UrlType.Updates) {
                builder.append("v2/version/");
            } else if (type == UrlType.Scan) {
                builder.append("v2/scan/");
            } else if (type == UrlType.Stat_Connection) {
                builder.append("v2/connection/");
            } else if (type == UrlType.Vip) {
                builder.append("vip/v2/purchase/");
            } else if (type == UrlType.VipStatus) {
                builder.append("vip/v2/status/");
            }
            return builder.toString();
        }
    }

    /**
     * 添加默认及已配置的候选服务地址
     *
     * @param context
     */
    public static void addConfiguredServers(Context context) {
        synchronized (ServerManager.class) {
            // The built-in default goes in first, so before any sort it sits at index 0.
            // updateServer ignores null or empty preference values, and a URL already present has
            // its ping reset to -1 with no error.
            updateServer("https://s1.free-signal.com/", -1, null);
            updateServer(AppUtils.getPrefString(context, null, "api_2", null), -1, null);
            updateServer(AppUtils.getPrefString(context, null, "api_3", null), -1, null);
            updateServer(AppUtils.getPrefString(context, null, "api_4", null), -1, null);
        }
    }

    /**
     * 查找可用服务地址
     *
     * @param url 可用服务地址
     */
    public static ServerEntry findServer(String url) {
        synchronized (ServerManager.class) {
            // Null or empty input returns null without scanning. Matching is exact string
            // equality, so one host written with and without a trailing slash counts as two
            // entries.
            if (!TextUtils.isEmpty(url) && servers.size() > 0) {
                for (ServerEntry item : servers) {
                    if (TextUtils.equals(item.url, url)) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 切换到下一个服务
     */
    public static void nextServer() {
        synchronized (ServerManager.class) {
            // Wraps to 0 past the end: with three servers the index goes 0, 1, 2, 0. An empty list
            // also ends at 0, which currentServerUrl then ignores.
            serverIndex++;
            if (serverIndex >= servers.size()) {
                serverIndex = 0;
            }
        }
    }

    /**
     * 记录服务地址及其 PING 结果
     *
     * @param url      服务地址
     * @param pingTime PING 结果
     * @param err      PING 失败时的异常信息
     */
    public static void updateServer(String url, long pingTime, Exception err) {
        synchronized (ServerManager.class) {
            // findServer is called while this thread already holds the class lock, which works
            // because Java monitors are reentrant.
            if (!TextUtils.isEmpty(url)) {
                ServerEntry entry = findServer(url);
                if (entry == null) {
                    servers.add(new ServerEntry(url, pingTime, err));
                } else {
                    entry.url = url;
                    entry.pingTime = pingTime;
                    entry.error = err;
                }
            }
        }
    }

    public static String currentServerUrl() {
        synchronized (ServerManager.class) {
            // An empty list returns the default without touching serverIndex. Otherwise an unset
            // or out-of-range index is reset to 0 before the lookup.
            if (servers.size() <= 0) {
                return "https://s1.free-signal.com/";
            }
            if (serverIndex == -1) {
                serverIndex = 0;
            }
            if (serverIndex >= servers.size()) {
                serverIndex = 0;
            }
            return servers.get(serverIndex).url;
        }
    }

    /**
     * One candidate base URL with its last ping. pingTime holds elapsed milliseconds on success,
     * and -1 before any ping or after a failure; error keeps the failure.
     */
    public static class ServerEntry implements Comparable {

        public String url;
        public long pingTime;
        public Exception error;

        public ServerEntry(String url, long pingTime, Exception error) {
            this.url = url;
            this.pingTime = pingTime;
            this.error = error;
        }

        @Override
        public int compareTo(Object obj) {
            // Order: entries with a positive ping come first, ascending, and equal pings return 1.
            // Negative entries follow: one without an error goes first, and a timeout sorts after
            // other errors. Any pair involving a zero ping compares equal. Example: pings 120, -1
            // and 80 sort as 80, 120, -1.
            ServerEntry entry = (ServerEntry) obj;
            if (this.pingTime > 0 && entry.pingTime < 0) {
                return -1;
            } else if (this.pingTime < 0 && entry.pingTime > 0) {
                return 1;
            } else if (this.pingTime > 0 && entry.pingTime > 0) {
                return this.pingTime < entry.pingTime ? -1 : 1;
            } else if (this.pingTime < 0 && entry.pingTime < 0) {
                if (this.error == null) {
                    return -1;
                } else {
                    if (entry.error != null && !(this.error instanceof SocketTimeoutException)) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            } else {
                return 0;
            }
        }

    }

    /**
     * Times a GET of hello.txt under one base URL, then records the result and re-sorts the shared
     * list, so index 0 holds the best entry.
     */
    public static class ServerPingTask implements Runnable {

        public String url = null;

        public ServerPingTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            long pingTime = -1;
            Exception err = null;
            try {
                // Wall-clock time around the whole request, so connection setup is included. Any
                // exception leaves pingTime at -1 and keeps the exception.
                long startTime = System.currentTimeMillis();
                ServerManager.httpClient.get(url + "hello.txt", null);
                long endTime = System.currentTimeMillis();
                pingTime = endTime - startTime;
            } catch (Exception ex) {
                err = ex;
            }

            // Failures while recording or sorting are swallowed, so errors from this block never
            // escape run.
            try {
                // 记录当前 TEST 的结果
                updateServer(url, pingTime, err);

                // 排序
                synchronized(ServerManager.class) {
                    if (servers.size() > 0) {
                        Collections.sort(servers);
                    }
                }
            } catch (Throwable ex) {
            }
        }
    }
}
