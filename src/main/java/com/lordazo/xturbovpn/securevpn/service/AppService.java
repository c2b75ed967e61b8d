/*
 * Watches a VPN session while it is connecting or connected, and acts when the tunnel stalls, the
 * screen stays off, the network drops or a VIP license lapses. A broadcast receiver tracks screen
 * on/off and VPN status broadcasts, and starts or stops a monitor thread that ticks about once per
 * second. On each tick the monitor posts a notification refresh to a background handler, compares
 * a SignalHelper counter against a baseline, and may spawn a check thread that probes the server
 * over HTTP. The monitor and the check thread post numbered messages to a main-looper handler,
 * which reconnects, disconnects or switches servers. The shared flags checking and selecting stop
 * a new check or reconnect from starting while one check runs or a switch is pending.
 */
package com.lordazo.xturbovpn.securevpn.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lordazo.xturbovpn.securevpn.R;
import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;
import com.signallab.lib.SignalHelper;
import com.signallab.lib.SignalService;

import app.cache.ping.GfwChecker;
import app.cache.ping.TaskExecutor;
import vpn.connect.ConnectState;
import vpn.connect.StartVpnCallback;
import vpn.connect.VpnManager;
import app.vpn.sort.ServerRegionComparator;
import app.vpn.server.ServerConfig;
import app.vpn.server.ServerInfo;
import app.galnobex.AppPrefs;
import app.galnobex.DeviceInfo;
import app.galnobex.NotificationUtil;
import app.model.PingResult;
import app.support.AppUtils;
import app.support.BackgroundTask;
import app.config.AppConfig;
import app.vpn.util.VpnUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class AppService extends Service {

    /**
     * Copied once from VpnManager.instance in onCreate, so a later replacement of that static
     * field is not seen here.
     */
    public VpnManager vpnManager;

    // failed connection checks in a row
    public AtomicInteger failCount = new AtomicInteger(0);
    /**
     * Baseline for getStat()[1] taken at the last check; the monitor treats no growth since then
     * as a stalled tunnel. A value of 0 means no sample yet, so the next connected tick takes a
     * fresh baseline.
     */
    public AtomicLong baseStat = new AtomicLong(0);

    /**
     * True from ConnectionCheckThread.start until that thread's finally block; while it is set the
     * monitor neither starts another check nor queues a reconnect.
     */
    public static volatile boolean checking;
    /**
     * Loop condition of MonitorThread; interrupting the thread only cuts its sleep short, so this
     * flag must be cleared to stop the loop.
     */
    public static volatile boolean monitorRunning;

    /**
     * Set in onStartCommand rather than onCreate, so it stays null until a start command arrives;
     * cleared again in onTaskRemoved and onDestroy.
     */
    public static AppService instance;

    public Context context;
    public StateReceiver receiver;
    public MonitorThread monitorThread;
    public Looper looper;
    /**
     * Created lazily by the first connection check and then reused by later checks, since it is
     * static.
     */
    public static HttpClients httpClients;
    public ServiceHandler serviceHandler;
    public NotificationUtil notifier;

    /**
     * Wall-clock time of the latest screen-on broadcast; 0 until the first one arrives.
     */
    public long screenOnTime;
    /**
     * Wall-clock time of the latest screen-off broadcast; reset to 0 on screen-on, which turns off
     * the screen-off timeout.
     */
    public long screenOffTime;
    /**
     * Starts as true, so the monitor runs its screen-on branch until a screen-off broadcast
     * arrives.
     */
    public AtomicBoolean screenOn = new AtomicBoolean(true);
    /**
     * Set by the pre-Lollipop check in the monitor; while true, reconnect message 201 is ignored.
     */
    public boolean sdkCheckDone = false;
    public AtomicBoolean selecting = new AtomicBoolean(false);

    /**
     * Last time the network was found usable while connected, or any tick while not connected; the
     * no-network timeout is measured from here.
     */
    public AtomicLong idleSince = new AtomicLong(0);

    /**
     * One-shot probe of the current server: fetches hello.txt on port 81, counts failed probes in
     * failCount, and from the third failure in a row ping-tests other servers for the same config
     * and may queue a switch.
     */
    public class ConnectionCheckThread extends Thread {

        @Override
        public void run() {
            try {
                ServerInfo current = vpnManager.currentServer;
                if (current != null && current.config != null) {
                    // Locale.US keeps the formatting of the URL the same whatever the device
                    // locale is.
                    String url = String.format(Locale.US, "http://%s:81/hello.txt", current.config.ip);
                    String resp = null;
                    try {
                        if (httpClients == null) {
                            httpClients = new HttpClients();
                            httpClients.timeout = 6000;
                        }
                        // An exception leaves resp null, which then counts as a failed probe.
                        resp = httpClients.get(url, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The request can take seconds; if the VPN dropped meanwhile, the result is
                    // discarded and the counters are reset, so a dead session adds no failures to
                    // the next one.
                    if (checkAndResetCounters()) return;

                    // Only this exact body, trailing newline included, counts as success; any
                    // other body, an empty one or null is a failure.
                    boolean connected = TextUtils.equals(resp, "signal!\n");
                    if (!connected) {
                        // check fail count and ping servers if needed
                        failCount.set(failCount.get() + 1);
                        // If no candidate servers exist or none answers the ping, failCount is not
                        // reset, so each further failed probe pings again.
                        if (failCount.get() >= 3) {
                            List<ServerConfig> servers = AppUtils.findServersFor(current.config, vpnManager.serverList);
                            if (servers != null && servers.size() > 0) {
                                // first ping test for current servers
                                List<PingResult> results = new ArrayList<>();
                                for (ServerConfig config : servers) {
                                    results.add(new PingResult(config.ip, config.obsKey));
                                }
                                // The results list is read afterwards for latencies; the UDP ports
                                // come from the server list, filtered by the current server's VIP
                                // flag.
                                SignalHelper.getInstance().testPing(results, AppUtils.getUdpPorts(vpnManager.serverList, current.config.isVip), 2);

                                // Checked again because the ping test takes time and the VPN may
                                // have disconnected meanwhile.
                                if (checkAndResetCounters()) {
                                    return;
                                }

                                // When no result has a positive latency, nothing is switched.
                                boolean selectNew = AppUtils.hasPositiveLatency(results);
                                if (selectNew) {
                                    // re-assign ping result
                                    for (PingResult result : results) {
                                        for (ServerConfig config : servers) {
                                            AppUtils.applyServerLatency(result, config);
                                        }
                                    }

                                    // sort candidate servers
                                    ArrayList<ServerInfo> infos = new ArrayList<>();
                                    for (ServerConfig config : servers) {
                                        ServerInfo info = new ServerInfo();
                                        info.config = config;
                                        infos.add(info);
                                    }

                                    // Only the first server after sorting is sent, so
                                    // ServerRegionComparator alone decides which candidate wins.
                                    Collections.sort(infos, new ServerRegionComparator());

                                    // selecting blocks new checks and the reconnect branch until
                                    // message 401 is handled: the StartVpnCallback callback of the
                                    // switch clears it, or the handler itself when no switch starts.
                                    // If the VPN is no longer connected when 401 is handled, the
                                    // monitor loop clears it instead.
                                    selecting.set(true);
                                    // Posted to the main-looper handler so that the switch runs
                                    // there and not on this worker thread.
                                    Message msg = handler.obtainMessage(401);
                                    msg.obj = infos.get(0);
                                    msg.sendToTarget();

                                    // Reset so that the count starts over from 1 on the next
                                    // failed probe.
                                    failCount.set(0);
                                }
                            }
                        }
                    } else {
                        failCount.set(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including exceptions and early returns; without it, checking
                // would stay true and the monitor would never start another check.
                checking = false;
            }
        }

        /**
         * @return true to terminate process
         */
        public final boolean checkAndResetCounters() {
            // Zeroing baseStat makes the monitor take a fresh baseline once the VPN is connected
            // again.
            if (!vpnManager.isConnected()) {
                failCount.set(0);
                baseStat.set(0);
                return true;
            }
            return false;
        }

        @Override
        public synchronized void start() {
            // checking is set before super.start, so the run method's finally block always clears
            // it; a thread object created while a check runs is never started.
            if (!checking) {
                checking = true;
                super.start();
            }
        }
    }

    /**
     * Runs until monitorRunning is cleared and counts ticks in k; each periodic task fires when k
     * is a nonzero multiple of its period, and the whole loop ends early if sending cancel message
     * 302 throws.
     */
    public class MonitorThread extends Thread {

        @Override
        public void run() {
            // Every periodic test requires k > 0, so nothing fires on the first pass.
            long k = 0;
            while (monitorRunning) {
                // Period of the reconnect test further down: 10 ticks while the screen is on, 40
                // while it is off.
                int interval = 10;
                if (screenOn.get()) {
                    if (notifier == null) {
                        try {
                            // A NullPointerException from getInstance is swallowed and the lookup
                            // is tried again on the next tick.
                            notifier = NotificationUtil.getInstance();
                        } catch (NullPointerException ignored) { }
                    }
                    // Runs on the HandlerThread behind serviceHandler, not on the monitor thread.
                    serviceHandler.post(updateNotification);
                    if (vpnManager != null) {
                        if (failCount == null) {
                            failCount = new AtomicInteger(0);
                        }

                        if (baseStat == null) {
                            baseStat = new AtomicLong(0);
                        }

                        if (!vpnManager.isConnected()) {
                            failCount.set(0);
                            baseStat.set(0);
                            selecting.set(false);
                        } else {
                            if (baseStat.get() == 0) {
                                // The first connected tick only records a baseline; the next check
                                // compares against it.
                                baseStat.set(SignalHelper.getInstance().getStat()[1]);
                            }

                            // check more often after a failed check
                            long check = failCount.get() > 0 ? 10 : 30;
                            // k counts ticks since the loop started, not since the last check, so
                            // after a failure at k = 30 the next check comes at k = 40; with no
                            // failures they come at 30, 60 and 90.
                            if (k > 0 && k % check == 0) {
                                // A counter that has not grown since the baseline points to a
                                // stalled tunnel and triggers a probe; any growth clears the
                                // failure count.
                                if (SignalHelper.getInstance().getStat()[1] - baseStat.get() <= 0) {
                                    if (AppUtils.isNetworkConnectedSafe(context)) {
                                        if (!checking && !selecting.get()) {
                                            new ConnectionCheckThread().start();
                                        }
                                    } else {
                                        // With no usable network, the stall is not held against
                                        // the server.
                                        failCount.set(0);
                                    }
                                } else {
                                    failCount.set(0);
                                }
                                // The baseline moves forward after every check interval, so each
                                // comparison covers one interval.
                                baseStat.set(SignalHelper.getInstance().getStat()[1]);
                            }
                        }
                    }
                } else {
                    interval = 40;
                    // idle timeout
                    if (vpnManager.isConnected()) {
                        // Tested every 125 ticks; 1800000 ms is 30 minutes with the screen off.
                        if (k > 0 && k % 125 == 0) {
                            if (screenOffTime > 0) {
                                long duration = System.currentTimeMillis() - screenOffTime;
                                if (duration >= 1800000) {
                                    boolean flagSet = DeviceInfo.isVip(context);
                                    // Non-VIP devices are always disconnected here. On VIP devices
                                    // the preference defaults to true, and they are disconnected
                                    // only when it reads false.
                                    if (!flagSet || !AppUtils.getPrefBoolean(context, null, "vpn_auto_disconnect_screen_off", flagSet)) {
                                        // Removing first leaves at most one 202 message queued.
                                        handler.removeMessages(202);
                                        handler.sendEmptyMessage(202);
                                    }
                                }
                            }
                        }
                    }
                }

                if (k > 0 && k % interval == 0) {
                    if (!selecting.get() && !checking) {
                        // Fires when SignalService reports no connection while the manager still
                        // holds a server and the static state says CONNECTED.
                        boolean needCheck = !SignalService.isConnected()
                                && vpnManager.currentServer != null
                                && VpnManager.state == ConnectState.CONNECTED;
                        if (needCheck) {
                            // If the VPN interface is down and the network is usable, a reconnect
                            // is queued; in every other case message 302 cancels the session.
                            if (!AppUtils.isVpnActive() && AppUtils.isNetworkConnectedSafe(context)) {
                                // send message to connect
                                // use delay to remove previous msgs
                                handler.removeMessages(201);
                                // Removing the queued 201 first means repeated detections keep at
                                // most one reconnect pending, and each one restarts the 4-second
                                // wait.
                                handler.sendMessageDelayed(handler.obtainMessage(201), 4000);
                            } else {
                                // cancel the vpn connection
                                try {
                                    handler.removeMessages(302);
                                    handler.obtainMessage(302).sendToTarget();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }
                    }
                }

                // Every 35 ticks, and only on devices below API 21.
                if (k > 0 && k % 35 == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    boolean checkSdk = vpnManager.isConnected() && vpnManager.currentServer != null
                            && vpnManager.currentServer.config != null && !vpnManager.currentServer.config.isBt && DeviceInfo.isBlockedServiceRunning(context);
                    if (checkSdk) {
                        // Besides asking for disconnect 203, this flag blocks reconnect message
                        // 201 until a later pass clears it.
                        sdkCheckDone = true;
                        handler.removeMessages(203);
                        handler.sendEmptyMessage(203);
                    } else {
                        sdkCheckDone = false;
                    }
                }

                // network idle timeout
                if (k > 0 && vpnManager.isConnected()) {
                    // Sampled every 47 ticks; a usable network at a sample moves idleSince
                    // forward.
                    if (k % 47 == 0) {
                        boolean validNetwork = AppUtils.isNetworkConnectedSafe(context);
                        if (!validNetwork && idleSince.get() > 0) {
                            JSONObject config = AppConfig.getInstance().config;
                            // if idle disconnect is enabled in config
                            if (config != null && config.length() > 0 && config.optBoolean("enable", false)) {
                                long duration = System.currentTimeMillis() - idleSince.get();
                                // time is in minutes and defaults to 5, so 5 * 60 * 1000 = 300000
                                // ms must be exceeded.
                                if (duration > config.optInt("time", 5) * 60 * 1000) {
                                    // The pending 205 is removed on every timeout, but a new one
                                    // is sent only for non-VIP devices.
                                    handler.removeMessages(205);
                                    if (!DeviceInfo.isVip(context)) {
                                        handler.sendEmptyMessage(205);
                                    }
                                }
                            }
                        } else {
                            idleSince.set(System.currentTimeMillis());
                        }
                    }
                } else {
                    idleSince.set(System.currentTimeMillis());
                }

                // check license expire time
                if (k > 0 && k % 307 == 0) {
                    boolean canCheck = vpnManager != null
                            && vpnManager.isConnected() && vpnManager.currentServer != null
                            && vpnManager.currentServer.config != null
                            && vpnManager.currentServer.config.isVip;
                    if (canCheck) {
                        JSONObject license = DeviceInfo.getVipInfo(context);
                        long expire = 0;
                        // expire stays 0 when the license is missing or empty, its code is
                        // nonzero, or a field can't be read, so the time test below then always
                        // requests a disconnect.
                        if (license != null && license.length() > 0) {
                            try {
                                int code = license.getInt("code");
                                if (code == 0) {
                                    expire = license.getLong("expire");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (!DeviceInfo.isVip(context) || System.currentTimeMillis() > expire) {
                            // Clearing every pending message first drops any queued reconnect or
                            // switch, so they can't run after the license disconnect.
                            handler.removeCallbacksAndMessages(null);
                            handler.sendEmptyMessage(206);
                        }
                    }
                }

                try {
                    // About one second per tick; an interrupt ends the sleep early, and the loop
                    // then reads monitorRunning again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                k++;
            }
        }
    }

    /**
     * Registered in onCreate; it keeps the screen fields up to date and starts or stops the
     * monitor on VPN status broadcasts.
     */
    public class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                if (screenOn == null) {
                    screenOn = new AtomicBoolean();
                }
                screenOn.set(true);

                // check gfw when the screen was last turned on more than 60s ago
                if (screenOnTime == 0 || screenOnTime > 0 && (System.currentTimeMillis() - screenOnTime) / 1000 > 60) {
                    try {
                        long lastCheck = AppUtils.getPrefLong(AppService.this.context, null, "check_gfw_time", 0);
                        // Also needs no stored check time yet, or one that isVpnExpired with
                        // HOUR_OF_DAY and 1 reports as expired.
                        if (lastCheck <= 0 || VpnUtils.isTimeExpired(lastCheck, Calendar.HOUR_OF_DAY, 1)) {
                            // Submitted to a shared executor so the check does not run on the
                            // receiver's thread.
                            TaskExecutor.getInstance().executor.submit(new GfwChecker(AppService.this.context.getApplicationContext()));
                        }
                    } catch (Exception ignored) { }
                }
                // Updated on every screen-on, so the 60-second window spans two screen-on
                // broadcasts in a row.
                screenOnTime = System.currentTimeMillis();
                screenOffTime = 0;
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                if (screenOn == null) {
                    screenOn = new AtomicBoolean();
                }
                screenOn.set(false);
                screenOffTime = System.currentTimeMillis();
            } else if (TextUtils.equals(action, "com.signallab.thunder.vpn_status_change")) {
                // need to start or stop Monitor based on connecting state
                if (vpnManager != null && (vpnManager.isConnecting() || vpnManager.isConnected())) {
                    // A monitor that already exists is kept, so repeated status broadcasts don't
                    // start a second loop.
                    if (monitorThread == null) {
                        // The flag is set before the thread starts, or the loop would end on its
                        // first test.
                        monitorRunning = true;
                        monitorThread = new MonitorThread();
                        TrafficStats.getTotalRxBytes();
                        monitorThread.start();
                    }
                } else {
                    if (monitorThread != null) {
                        // The flag ends the loop; the interrupt wakes it from its one-second
                        // sleep.
                        monitorRunning = false;
                        try {
                            monitorThread.interrupt();
                            monitorThread = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (notifier != null) {
                        notifier.cancelNotification(instance);
                    }
                }
            }
        }
    }

    /**
     * Bound to the HandlerThread looper made in onCreate; it only receives posted runnables such
     * as updateNotification.
     */
    public class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // reconnect
                case 201:
                    // A reconnect is skipped while the pre-Lollipop check has flagged the
                    // connection.
                    if (sdkCheckDone) {
                        break;
                    }
                    // With the VPN interface down, the manager reconnects and errors are ignored;
                    // if the interface is still up, the session is dropped to IDLE.
                    if (!AppUtils.isVpnActive()) {
                        try {
                            vpnManager.reconnectIfNeeded();
                        } catch (Exception e) {
                            //ignored
                        }
                    } else {
                        vpnManager.disconnectTo(ConnectState.IDLE);
                    }
                    break;

                // license expired
                case 206:
                    // A connection that is still being set up is left alone.
                    if (vpnManager.isConnected() && !vpnManager.isConnecting()) {
                        vpnManager.disconnect();
                    }
                    break;

                // screen off for too long
                case 202:
                    if (vpnManager.isConnected()) {
                        buildUsageMap();
                        vpnManager.disconnect();
                    }
                    break;

                // Disconnect asked for by the pre-Lollipop check.
                case 203:
                    if (vpnManager.isConnected()) {
                        buildUsageMap();
                        vpnManager.disconnect();
                    }
                    break;

                // no network for too long
                case 205:
                    if (vpnManager.isConnected()) {
                        buildUsageMap();
                        vpnManager.disconnect();
                    }
                    break;

                // cancel
                case 302:
                    // Unlike the other disconnect messages, this one does not test the connection
                    // state first.
                    vpnManager.disconnectTo(ConnectState.IDLE);
                    break;

                // switch to a better server
                case 401:
                    if (vpnManager.isConnected()) {
                        try {
                            ServerInfo info = (ServerInfo) msg.obj;
                            // Switching happens only if the chosen server differs from the current
                            // one. If it is the same, or an exception is thrown, selecting is
                            // cleared at once so that the checks go on.
                            if (!TextUtils.equals(vpnManager.currentServer.config.ip, info.config.ip)) {
                                // onSuccess and onFailure both clear selecting; onStart leaves it
                                // set while the switch runs.
                                BackgroundTask.TaskCallback callback = new BackgroundTask.TaskCallback() {
                                    @Override
                                    public void onFailure() {
                                        selecting.set(false);
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        selecting.set(false);
                                    }

                                    @Override
                                    public void onStart() {

                                    }
                                };
                                // The server is set before stopping, so the StartVpnCallback works
                                // with the new choice.
                                vpnManager.setCurrentServer(info);
                                vpnManager.stopVpnInBackground(new StartVpnCallback(vpnManager, callback));
                            } else {
                                selecting.set(false);
                            }
                        } catch (Exception ignored) {
                            selecting.set(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Buckets the time since AppPrefs' connected time into whole hours: 30 minutes gives "<1", 90
     * minutes gives "1", 25 hours gives ">=24". Returns null when no connected time is stored or
     * it is not in the past.
     */
    public Map<String, String> buildUsageMap() {
        long connectedTime = AppPrefs.getConnectedTime(context);
        if (connectedTime > 0 && System.currentTimeMillis() - connectedTime > 0) {
            // Integer division truncates, so 1 h 59 min still counts as 1.
            int h = (int) ((System.currentTimeMillis() - connectedTime) / 3600_000);
            String key;
            if (h <= 0) {
                key = "<1";
            } else if (h >= 24) {
                key = ">=24";
            } else {
                key = String.valueOf(h);
            }

            Map<String, String> usage = new HashMap<>();
            usage.put("used_time", key);
            return usage;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        receiver = new StateReceiver();

        // Read once here; the handler and the threads all use this copy.
        vpnManager = VpnManager.instance;

        if (looper == null) {
            // Created only once; the looper of this thread backs serviceHandler.
            HandlerThread thread = new HandlerThread("IntentService[AppService]");
            thread.start();

            // getLooper blocks until the new thread has prepared its looper.
            looper = thread.getLooper();
        }
        if (serviceHandler == null) {
            serviceHandler = new ServiceHandler(looper);
        }

        // Registered as not exported, so the custom actions here are taken only from broadcasts
        // sent within the app.
        IntentFilter filter = new IntentFilter("AppService");
        filter.addAction("com.signallab.thunder.vpn_status_change");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The notification is kept while the tunnel is still connected.
        if (notifier != null && !SignalService.isConnected()) {
            notifier.stopNotification();
        }
        instance = null;
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // The monitor is stopped and pending messages are dropped first so that no disconnect or
        // reconnect runs against a destroyed service.
        monitorRunning = false;
        if (monitorThread != null) {
            monitorThread.interrupt();
            monitorThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (serviceHandler != null) {
            serviceHandler.removeCallbacksAndMessages(null);
        }
        if (looper != null) {
            // Ends the HandlerThread behind serviceHandler.
            looper.quit();
        }
        super.onDestroy();
        // Unregistered after super.onDestroy, and only once, since the field is then set to null.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        instance = null;
    }

    /**
     * Runs on the serviceHandler thread and does nothing until the notifier, its manager and its
     * builder exist and the speed notification is enabled in AppPrefs.
     */
    public Runnable updateNotification = new Runnable() {
        @Override
        public void run() {
            if (notifier == null || notifier.notificationManager == null || notifier.builder == null) {
                return;
            }

            if (!AppPrefs.shouldShowSpeedNotification(NotificationUtil.appContext)) {
                return;
            }

            try {
                if (SignalService.isConnected()) {
                    int state = VpnManager.state == ConnectState.CONNECTING ? R.string.op_connecting : R.string.op_connected;
                    // Resetting these flags while connected lets the disconnected path set the
                    // delete intent again after a later drop.
                    notifier.deleted = false;
                    notifier.pending = false;

                    if (!notifier.running) {
                        notifier.running = true;
                    }

                    if (VpnManager.instance.currentServer != null && VpnManager.instance.currentServer.config != null) {
                        // The flag bitmap is loaded again on every refresh, so a server switch
                        // shows the new country.
                        notifier.bitmap = notifier.loadFlag(VpnManager.instance.currentServer.config.country);
                    }
                    notifier.showNotification(AppService.this, true, NotificationUtil.appContext.getResources().getString(state), notifier.updateTraffic(), notifier.bitmap);
                } else {
                    // deleted set means the notification was dismissed, so it is stopped rather
                    // than shown again.
                    if (!notifier.deleted) {
                        notifier.running = false;

                        // pending makes the delete intent be set once per disconnection and not on
                        // every tick.
                        if (!notifier.pending) {
                            notifier.pending = true;
                            // broadcast sent when the notification is dismissed
                            Intent intent = new Intent();
                            intent.setAction("NotificationUtil");
                            intent.putExtra("secure_key_action", "secure_delete");
                            // 2003 is the request code of this broadcast.
                            PendingIntent broadcast = PendingIntent.getBroadcast(NotificationUtil.appContext, 2003, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            notifier.builder.setDeleteIntent(broadcast);
                        }

                        // The launcher icon is decoded once and then reused from the cache on
                        // every refresh.
                        if (!notifier.flagCache.containsKey("default_icon")) {
                            notifier.bitmap = BitmapFactory.decodeResource(NotificationUtil.appContext.getResources(),
                                    R.mipmap.ic_launcher);

                            // cache bitmap
                            notifier.flagCache.put("default_icon", notifier.bitmap);
                        }
                        notifier.bitmap = notifier.flagCache.get("default_icon");
                        notifier.showNotification(AppService.this, false, NotificationUtil.appContext.getResources().getString(R.string.op_tap_connect), notifier.updateTraffic(), notifier.bitmap);
                    } else {
                        notifier.stopNotification();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
