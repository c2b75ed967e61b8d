/*
 * Runs the app's main VPN screen. It ties the connect button, server picker, side drawer, exit
 * dialogs and native ad slot to one VpnManager, read from its static instance or created once.
 * vpnStateListener is registered in onCreate and removed in onDestroy. State changes flow from the
 * manager into that listener, which redraws VpnStatusView, locks or unlocks the server image and
 * keeps retry and failure counters. Connect requests flow back through connectVpn,
 * startConnectIfNeeded and OperationReceiver broadcasts. The inherited handler spaces out the
 * disconnect, state reset and reconnect steps with short delays, and each lifecycle callback first
 * makes sure the status view is bound.
 */
package com.lordazo.xturbovpn.securevpn.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lordazo.xturbovpn.securevpn.R;
import com.lordazo.xturbovpn.securevpn.Ads.AppOpenAds;
import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.app.MainApp;
import com.lordazo.xturbovpn.securevpn.receiver.SignalReceiver;
import com.lordazo.xturbovpn.securevpn.service.AppService;
import com.lordazo.xturbovpn.securevpn.view.VpnStatusView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.signallab.lib.SignalHelper;
import com.signallab.lib.SignalService;

import ads.loader.InterstitialManager;
import app.galnobex.AppPrefs;
import app.galnobex.ConnectionStats;
import app.galnobex.DeviceInfo;
import app.galnobex.NotificationUtil;
import app.galnobex.StatMarker;
import vpn.connect.DisconnectCallback;
import vpn.connect.ConnectState;
import vpn.connect.VpnManager;
import vpn.connect.VpnListener;
import app.vpn.server.ServerConfig;
import app.vpn.server.ServerInfo;
import app.listeners.MainDialogDismissListener;
import app.listeners.MainDialogShowRunnable;
import app.listeners.MainExitClickListener;
import app.listeners.MainNetSpeedCheckListener;
import app.listeners.RateUsClickListener;
import app.model.RefreshResult;
import app.model.VpnConnInfo;
import app.task.FeedbackUploader;
import app.task.UpdateChecker;
import app.task.VipStatusChecker;
import app.core.ItemRegistry;
import app.base.BaseActivity;
import app.ui.disconnect.DisconnectDialogView;
import app.ui.disconnect.DisconnectDialogView.DisconnectListener;
import app.ui.signal.SignalDialog;
import app.support.AppUtils;
import app.support.SettingsStore;
import app.support.BackgroundTask.TaskCallback;
import app.vpn.util.VpnUtils;

import common.util.AppHelper;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to true by the disconnect confirmation just before it cancels the speed notification.
     */
    public static boolean notificationDismissed;
    public static int downloadBytes;
    public static int uploadBytes;
    /**
     * Static so that MainDialogShowRunnable and the exit listeners can reach the bottom-sheet back
     * dialog that onCreate builds; each new activity instance replaces it.
     */
    public static BottomSheetDialog backDialog;
    /**
     * Cleared in every onCreate and set by connectVpn only when a connect is requested while the
     * manager is not connected.
     */
    public static boolean connectRequested;
    /**
     * Tracks whether this screen is in the foreground; onResume sets it and onPause clears it.
     */
    public static boolean isResumed;
    public static int autoCleanMin, autoCleanMax;
    public TextView noButton;
    /**
     * Filled by the disconnect confirmation's delayed step with the country, IP, formatted
     * duration and flag resource of the server being left; the same values go to
     * DisconnectDetailActivity.
     */
    public String lastCountryName;
    public String lastIpAddress;
    public String lastConnectTime;
    public int lastFlagResId;
    /**
     * Shown while the native ad loads; loadNativeAd hides it once an ad arrives and the
     * placeholder becomes visible.
     */
    public FrameLayout tempAdContainer;
    public FrameLayout adContainer;
    public NativeAd nativeAd;
    public Space adSpace;
    public FrameLayout adPlaceholder;
    /**
     * Display height in pixels, read once in onCreate. One fifth of it sizes both the spacer and
     * the ad media view.
     */
    public int screenHeight;
    public FirebaseAnalytics analytics;
    public DrawerLayout drawerLayout;
    public RelativeLayout shareMenu;
    public RelativeLayout rateAppMenu;
    public RelativeLayout privacyPolicyMenu;
    public RelativeLayout vpnSettingMenu;
    public LinearLayout vipProfileLayout;
    public ImageView serverImage;
    public RelativeLayout bottomLayout;
    public TextView countryNameText;
    public VpnStatusView vpnStatusView;
    public VpnManager vpnManager;
    public Dialog disconnectDialog;
    public Dialog confirmDialog;
    public OperationReceiver operationReceiver;
    /**
     * Last state delivered to onStateChanged. onResume compares it with the static
     * VpnManager.state to detect changes missed while paused.
     */
    public ConnectState vpnState;
    public Switch speedSwitch;
    public Dialog exitDialog;
    public TextView yesButton;
    public TextView rateUsButton;
    /**
     * Counts FAIL states that happened after a recent successful manual server refresh.
     * onConnected resets it to zero.
     */
    public int failCount = 0;
    /**
     * Set in onCreate when ItemRegistry.enabled is true. While set, onResume and refreshData skip
     * the ping thread, the status refresh, the VIP check and the update check. Nothing shown here
     * clears it again.
     */
    public boolean fromSplash = false;
    /**
     * Set while startConnectIfNeeded is tearing down a live connection before reconnecting. While
     * it is set, onResume does not refresh or redraw the status view. connectVpn clears it.
     */
    public boolean connectPending = false;

    /**
     * Receives every connection event from the shared VpnManager. Each callback reaches back into
     * this activity through MainActivity.this, so it must be removed in onDestroy.
     */
    public VpnListener vpnStateListener = new VpnListener() {
        @Override
        public void onConnectStart() {
        }

        @Override
        public void onConnected(ServerInfo serverInfo) {
            // Copies the manager's timing and failure figures before the counters below are reset.
            MainActivity activity = MainActivity.this;
            Context context = activity.context;
            VpnManager manager = activity.vpnManager;
            long duration = manager.connectDuration;
            int failNum = manager.failCount;
            boolean isPingSucceeded = manager.isPingSucceeded();
            // A negative duration means no valid timing, so the whole metrics block is skipped.
            if (duration >= 0L) {
                Bundle bundle = new Bundle();
                HashMap<String, String> hashMap = new HashMap<>();
                bundle.putLong("connect_time", duration);
                hashMap.put("connect_time", String.valueOf(duration));
                bundle.putInt("FailNum", failNum);
                hashMap.put("FailNum", String.valueOf(failNum));
                // Attempts longer than 35 s get no bucket at all. Otherwise the bucket is picked
                // from whole seconds: 4200 ms gives 4 and "<5s", 7500 ms gives 7 and "5-10s",
                // 20000 ms gives 20 and ">10s".
                int seconds = (int) (duration / 1000L);
                if (seconds <= 35) {
                    if (seconds <= 5) {
                        bundle.putString("less_five", "<5s");
                        hashMap.put("less_five", "<5s");
                    } else if (seconds > 5 && seconds <= 10) {
                        bundle.putString("five_ten", "5-10s");
                        hashMap.put("five_ten", "5-10s");
                    } else {
                        bundle.putString("greater_ten", ">10s");
                        hashMap.put("greater_ten", ">10s");
                    }
                    String newUser = String.valueOf(AppPrefs.checkNewUser(context));
                    bundle.putString("isNewUser", newUser);
                    hashMap.put("isNewUser", newUser);
                    String countryCode = DeviceInfo.getCountryCode(context);
                    bundle.putString("country", countryCode);
                    hashMap.put("country", countryCode);
                    String vip = String.valueOf(DeviceInfo.isVip(context));
                    bundle.putString("vip", vip);
                    hashMap.put("vip", vip);
                    String networkType = AppUtils.getNetworkType(context);
                    bundle.putString("net_type", networkType);
                    hashMap.put("net_type", networkType);
                    bundle.putString("fast_connect", String.valueOf(isPingSucceeded));
                    hashMap.put("fast_connect", String.valueOf(isPingSucceeded));
                    new HashMap<String, String>().put("conn", "success");
                }
            }
            // Clears this connection cycle's counters once it succeeds. retryCount and failCount
            // are raised in onStateChanged on FAIL, and the manager's reconnectCount is cleared
            // together with its paused flag.
            int retries = MainActivity.this.retryCount;
            if (retries > 0) {
                new HashMap<String, String>().put("FailNum", String.valueOf(retries));
                MainActivity.this.retryCount = 0;
            }
            int reconnects = MainActivity.this.vpnManager.reconnectCount;
            if (reconnects > 0) {
                new HashMap<String, String>().put("FailNum", String.valueOf(reconnects));
                VpnManager vpnManager = MainActivity.this.vpnManager;
                vpnManager.paused = false;
                vpnManager.reconnectCount = 0;
            }
            int fails = MainActivity.this.failCount;
            if (fails > 0) {
                new HashMap<String, String>().put("FailNum", String.valueOf(fails));
                MainActivity.this.failCount = 0;
            }
            // Removing first keeps a single pending check. checkVpnTask runs once, 60 s after each
            // successful connect, and does not post itself again.
            MainActivity.this.handler.removeCallbacks(MainActivity.this.checkVpnTask);
            MainActivity.this.handler.postDelayed(MainActivity.this.checkVpnTask, 60000L);
            ConnectionStats stats = ConnectionStats.getInstance();
            VpnManager statsManager = stats.vpnManager;
            // Only connections set up in under 60 s with a server config get a per-server stats
            // message. It is message 3, sent 10 s later, carrying the fail count in arg1. Any
            // other connection drops the collected stats.
            if (statsManager != null && statsManager.connectDuration < 60000L) {
                ServerInfo current = statsManager.currentServer;
                if (current != null && current.config != null) {
                    stats.messageHandler.removeMessages(3);
                    Message message = stats.messageHandler.obtainMessage(3);
                    message.arg1 = stats.vpnManager.failCount;
                    stats.messageHandler.sendMessageDelayed(message, 10000L);
                    return;
                }
            }
            stats.readyStats.clear();
        }

        @Override
        public void onServerChanged(ServerInfo serverInfo) {
            MainActivity.this.updateServerFlag();
        }

        @Override
        public void onConnecting(boolean fast) {
            // A fast connect animates the progress ring over 1 s. A normal connect uses 30 s, the
            // same span as the connect timeout VpnStatusView posts in the CONNECTING state.
            int duration = fast ? 1000 : 30000;
            MainActivity.this.vpnStatusView.setProgressDuration(duration);
        }

        @Override
        public void onServerSelected(ServerInfo serverInfo) {
        }

        @Override
        public void onConnectFailed() {
            // Stores a failed attempt with the current time, then returns the server icon to the
            // generic one when auto mode applies.
            AppPrefs.recordConnection(MainActivity.this.context, System.currentTimeMillis(), false);
            MainActivity.this.resetServerIcon();
            ConnectionStats instance = ConnectionStats.getInstance();
            // All pending stats messages are dropped first. Stats are uploaded only when the
            // failure came within 60 s of the attempt starting and a server config is present;
            // otherwise they are discarded.
            instance.messageHandler.removeCallbacksAndMessages(null);
            long currentTimeMillis = System.currentTimeMillis();
            VpnManager statsManager = instance.vpnManager;
            if (currentTimeMillis - statsManager.connectStartTime < 60000L) {
                ServerInfo current = statsManager.currentServer;
                if (current != null && current.config != null) {
                    instance.uploadStats();
                    return;
                }
            }
            instance.readyStats.clear();
        }

        @Override
        public void onReset() {
            MainActivity.this.resetServerIcon();
        }

        @Override
        public void onPermissionRequired() {
            MainActivity activity = MainActivity.this;
            try {
                // Request code 19 is matched in onActivityResult, which connects once the user
                // grants VPN permission. Any exception here, while preparing or while launching,
                // puts the manager back to IDLE, so the button does not stay stuck in CONNECTING.
                activity.startActivityForResult(VpnService.prepare(activity.vpnManager.context), 19);
            } catch (Exception e) {
                try {
                    activity.vpnManager.setState(ConnectState.IDLE);
                } catch (NullPointerException e2) {
                }
            }
        }

        @Override
        public void onDisconnected() {
            MainActivity activity = MainActivity.this;
            Context context = activity.context;
            boolean fastConnect = activity.vpnManager.isPingSucceeded();
            Map<String, String> params = VpnUtils.buildBaseParams(context);
            params.put("fast_connect", String.valueOf(fastConnect));
            // Clears every pending task on the activity handler, including checkVpnTask and any
            // queued reconnect, plus all queued stats messages.
            MainActivity.this.handler.removeCallbacksAndMessages(null);
            ConnectionStats instance = ConnectionStats.getInstance();
            instance.messageHandler.removeCallbacksAndMessages(null);
            instance.readyStats.clear();
        }

        @Override
        public void onVipRequired() {
            VpnManager vpnManager = MainActivity.this.vpnManager;
            // Switches back to auto mode with the first free entry. The 107 broadcast reaches
            // OperationReceiver, which reconnects if a connection is still up or otherwise
            // connects after 100 ms.
            vpnManager.selectMode = 0;
            vpnManager.setCurrentServer(AppUtils.firstServiceEntry(vpnManager.serverList, false));
            DeviceInfo.sendOperationBroadcast(MainActivity.this.context, 107);
        }

        @Override
        public void onStopped() {
            MainActivity.this.resetServerIcon();
        }

        @Override
        public void onNoServer() {
            Toast.makeText(MainActivity.this.context, R.string.label_services_invalid, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStateChanged(ConnectState connectState) {
            // Ignored after the activity has finished, because the views may be gone by then.
            if (!MainActivity.this.finished) {
                MainActivity.this.vpnState = connectState;
                // A fast (ping-succeeded) connect skips the status redraw in the CONNECTING state,
                // so only the server image below gets locked. Every other state is fully redrawn.
                if (!MainActivity.this.vpnManager.pingSucceeded || connectState != ConnectState.CONNECTING) {
                    // Refresh the status view for the current connection state
                    VpnStatusView statusView = MainActivity.this.vpnStatusView;
                    // Pending status view tasks, such as the connect timeout, are cleared so that
                    // only the task for the new state remains.
                    statusView.messageHandler.removeCallbacksAndMessages(null);
                    statusView.connectButton.setEnabled(true);
                    // The status view creates its manager lazily from its own application context
                    // when it has none yet.
                    if (statusView.vpnManager == null) {
                        Context viewContext = statusView.context;
                        if (viewContext != null) {
                            statusView.vpnManager = VpnManager.createInstance(viewContext.getApplicationContext());
                        }
                    }
                    VpnManager viewManager = statusView.vpnManager;
                    if (viewManager != null) {
                        // Reads the static state, not the connectState argument. ERROR and FAIL
                        // are followed straight away by a disconnect with no callback.
                        ConnectState current = VpnManager.state;
                        if (current == ConnectState.IDLE) {
                            if (SignalService.isConnected()) {
                                statusView.startConnectedTimer();
                            } else {
                                statusView.updateProgress(-1);
                                statusView.connectTimeView.setText("00:00:00");
                                statusView.stopTimer();
                            }
                        } else if (current == ConnectState.CONNECTING) {
                            statusView.messageHandler.postDelayed(statusView.connectTimeoutTask, 30000L);
                        } else if (current == ConnectState.CONNECTED) {
                            statusView.startConnectedTimer();
                        } else if (current == ConnectState.ERROR) {
                            viewManager.disconnect(null);
                        } else if (current == ConnectState.FAIL) {
                            viewManager.disconnect(null);
                        } else if (current == ConnectState.DISCONNECT) {
                            statusView.updateProgress(-1);
                            statusView.connectTimeView.setText("00:00:00");
                            statusView.stopTimer();
                        }
                        statusView.tipView.setVisibility(View.VISIBLE);
                        ConnectState latest = VpnManager.state;
                        boolean connected = statusView.vpnManager.isConnected();
                        // Picks the label and icon. A connected manager gives op_connected.
                        // CONNECTING gives op_connecting. DISCONNECT, NET_ERROR and IDLE give
                        // op_connect with the tip hidden. CONNECTED while the manager reports not
                        // connected gives op_retry only when SignalService is connected. Any other
                        // state gives op_retry.
                        int textRes = R.string.op_connect;
                        int iconRes = R.drawable.image_1;
                        if (!connected) {
                            if (latest == ConnectState.CONNECTING) {
                                statusView.tipView.setVisibility(View.VISIBLE);
                                textRes = R.string.op_connecting;
                            } else if (latest != ConnectState.DISCONNECT && latest != ConnectState.NET_ERROR) {
                                if (latest != ConnectState.IDLE) {
                                    if (latest == ConnectState.CONNECTED) {
                                        if (!SignalService.isConnected()) {
                                            statusView.tipView.setVisibility(View.GONE);
                                        } else {
                                            textRes = R.string.op_retry;
                                            iconRes = R.drawable.ic_connected;
                                        }
                                    } else {
                                        textRes = R.string.op_retry;
                                        iconRes = R.drawable.ic_connected;
                                    }
                                } else {
                                    statusView.tipView.setVisibility(View.GONE);
                                }
                            } else {
                                statusView.tipView.setVisibility(View.GONE);
                            }
                        } else {
                            statusView.tipView.setVisibility(View.GONE);
                            textRes = R.string.op_connected;
                            iconRes = R.drawable.ic_connected;
                        }
                        statusView.connectButton.setBackgroundDrawable(statusView.getResources()
                                .getDrawable(R.drawable.con_disco_bg));
                        statusView.statusIcon.setBackgroundDrawable(statusView.getResources().getDrawable(iconRes));
                        statusView.connectButton.setText(textRes);
                        statusView.updateConnectState();
                    }
                }
                // The server image is dimmed to half alpha and disabled while connecting, so the
                // server cannot change mid-attempt. Every other state restores it.
                if (connectState == ConnectState.CONNECTING) {
                    if (MainActivity.this.serverImage != null) {
                        MainActivity.this.serverImage.setEnabled(false);
                    }
                    MainActivity.this.serverImage.setAlpha(0.5f);
                    return;
                }
                if (MainActivity.this.serverImage != null) {
                    MainActivity.this.serverImage.setEnabled(true);
                }
                MainActivity.this.serverImage.setAlpha(1.0f);
                // From here on, only FAIL is handled: it is counted as either a retry or a
                // failure.
                if (connectState != ConnectState.FAIL) {
                    return;
                }
                // The stored value is JSON with isSuccessed and refreshTime. A missing or
                // unparsable value, a failed refresh or a zero time all count as expired. Only a
                // successful refresh whose time passes the 5-minute check is treated as fresh.
                String prefString = AppUtils.getPrefString(MainActivity.this.context, null, "vpn_service_manual_refresh_time", "");
                boolean expired;
                if (!TextUtils.isEmpty(prefString)) {
                    RefreshResult refreshResult;
                    try {
                        JSONObject json = new JSONObject(prefString);
                        refreshResult = new RefreshResult();
                        refreshResult.isSuccessed = json.getBoolean("isSuccessed");
                        refreshResult.refreshTime = json.getLong("refreshTime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshResult = null;
                    }
                    if (refreshResult != null && refreshResult.isSuccessed) {
                        long refreshTime = refreshResult.refreshTime;
                        if (refreshTime != 0L) {
                            expired = VpnUtils.isTimeExpired(refreshTime, Calendar.MINUTE, 5);
                        } else {
                            expired = true;
                        }
                    } else {
                        expired = true;
                    }
                } else {
                    expired = true;
                }
                // An expired or missing refresh counts as a retry; a fresh successful refresh
                // counts the FAIL as a failure. onConnected reports and clears both counters.
                if (expired) {
                    MainActivity.this.retryCount = MainActivity.this.retryCount + 1;
                    return;
                }
                MainActivity.this.failCount = MainActivity.this.failCount + 1;
            }
        }

        @Override
        public void onAlreadyConnecting() {
            // The disconnect dialog is built once and reused on later calls. Its OK button hides
            // the connection info, disconnects to IDLE and resets the dial.
            if (MainActivity.this.disconnectDialog == null) {
                DisconnectDialogView disconnectDialogView = new DisconnectDialogView(MainActivity.this.context);
                disconnectDialogView.setOnBtnClickListener(new DisconnectListener() {
                    @Override
                    public void onCancel() {
                        AppPrefs.dismissDialog(MainActivity.this.context, MainActivity.this.disconnectDialog);
                    }

                    @Override
                    public void onOk() {
                        AppPrefs.dismissDialog(MainActivity.this.context, MainActivity.this.disconnectDialog);
                        MainActivity.this.vpnStatusView.hideConnectInfo();
                        MainActivity.this.vpnManager.disconnectTo(ConnectState.IDLE);
                        MainActivity.this.vpnStatusView.resetDash();
                    }
                });
                MainActivity mainActivity = MainActivity.this;
                mainActivity.disconnectDialog = mainActivity.createDialog(disconnectDialogView, null);
            }
            AppPrefs.showDialog(MainActivity.this.context, MainActivity.this.disconnectDialog);
        }

        @Override
        public void onAlreadyConnected() {
            // Unlike the disconnect dialog, the confirm dialog is dismissed and rebuilt on each
            // call, and confirmListener handles its buttons.
            AppPrefs.dismissDialog(MainActivity.this.context, MainActivity.this.confirmDialog);
            MainActivity.this.confirmDialog = null;
            DisconnectDialogView disconnectDialogView = new DisconnectDialogView(MainActivity.this.context);
            disconnectDialogView.setOnBtnClickListener(MainActivity.this.confirmListener);
            MainActivity mainActivity = MainActivity.this;
            mainActivity.confirmDialog = mainActivity.createDialog(disconnectDialogView, null);
            AppPrefs.showDialog(MainActivity.this.context, MainActivity.this.confirmDialog);
        }

        @Override
        public void onRestartRequired() {
            // In auto mode the generic icon and the choose-server label are restored before the
            // warning dialog appears.
            if (MainActivity.this.vpnManager.selectMode == 0) {
                MainActivity.this.serverImage.setImageResource(R.drawable.icon_fast_servers);
                MainActivity.this.countryNameText.setText(MainActivity.this.getResources().getString(R.string.choose_server));
            }
            SignalDialog signalDialog = new SignalDialog(MainActivity.this.context);
            AppUtils.showView(signalDialog.title);
            signalDialog.title.setText(R.string.tip_tips);
            signalDialog.setMessage(R.string.tip_p2p_waring);
            // The positive button opens an external page in a browser; if no activity can take the
            // intent, the exception is caught and printed.
            signalDialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.tip_about_dmca, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org/wiki/Digital_Millennium_Copyright_Act")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            signalDialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.label_ok, false, null);
            AppPrefs.showDialog(MainActivity.this.context, signalDialog.build());
        }

        @Override
        public void onConnectionStateChanged(boolean enabled) {
            // The connect button may not exist yet, so it is enabled or disabled only when
            // present.
            TextView button = MainActivity.this.vpnStatusView.connectButton;
            if (button != null) {
                button.setEnabled(enabled);
            }
        }

        @Override
        public void onServerIllegal() {
        }
    };
    /**
     * Handles the disconnect confirmation. onOk requires vpnManager.currentServer and its config
     * to be non-null, because the flag lookup reads the country code from them.
     */
    public DisconnectListener confirmListener = new DisconnectListener() {
        @Override
        public void onCancel() {
            AppPrefs.dismissDialog(MainActivity.this.context, MainActivity.this.confirmDialog);
        }

        @Override
        public void onOk() {
            ServerInfo serverInfo = MainActivity.this.vpnManager.currentServer;
            // The flag id is resolved from "flag_" plus the lower-case country code, for example
            // "DE" gives flag_de. The delayed detail screen below uses it too.
            int flagResId = MainActivity.this.context.getResources().getIdentifier("flag_" + serverInfo.config.country.toLowerCase(Locale.US), "drawable", MainActivity.this.context.getPackageName());
            AppPrefs.dismissDialog(MainActivity.this.context, MainActivity.this.confirmDialog);
            // Only non-VIP users get the disconnect event and, 60 ms later, the
            // DisconnectDetailActivity screen; the runnable skips this if the activity has
            // finished by then.
            if (!DeviceInfo.isVip(MainActivity.this.context)) {
                MainActivity mainActivity = MainActivity.this;
                mainActivity.analytics = FirebaseAnalytics.getInstance(mainActivity);
                Bundle bundle = new Bundle();
                MainActivity.this.analytics.logEvent("vpn_disconnect", bundle);
                MainActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity activity = MainActivity.this;
                        if (!activity.finished) {
                            ServerConfig config = serverInfo.config;
                            activity.lastCountryName = config.country;
                            activity.lastIpAddress = config.ip;
                            activity.lastConnectTime = activity.formatConnectTime();
                            activity.lastFlagResId = flagResId;
                            ServerConfig currentConfig = serverInfo.config;
                            String countryName = currentConfig.country;
                            String ipAddress = currentConfig.ip;
                            String connectTime = activity.formatConnectTime();
                            Intent intent = new Intent(activity, DisconnectDetailActivity.class);
                            intent.putExtra("countryname", countryName);
                            intent.putExtra("ipaddress", ipAddress);
                            intent.putExtra("con_time", connectTime);
                            intent.putExtra("drawable", flagResId);
                            activity.startActivity(intent);
                        }
                    }
                }, 60L);
            }
            long[] stat = SignalHelper.getInstance().getStat();
            long connectedTime = AppPrefs.getConnectedTime(MainActivity.this.context);
            // Usage figures come only from a recorded connect time and a positive elapsed time.
            // They are kept only when under one day (86400 s) and at most 2^40 bytes.
            if (connectedTime > 0L) {
                int seconds = (int) ((System.currentTimeMillis() - connectedTime) / 1000L);
                if (seconds > 0) {
                    long totalBytes;
                    if (stat != null && stat.length >= 2) {
                        totalBytes = stat[1] + stat[0];
                    } else {
                        totalBytes = 0L;
                    }
                    if (seconds >= 0 && seconds < 86400 && totalBytes <= 1099511627776L) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("connect_time", seconds);
                        bundle.putLong("connect_data", totalBytes);
                        new HashMap<String, String>().put("speed", VpnUtils.getSpeedRange(seconds, totalBytes));
                    }
                    VpnManager vpnManager = MainActivity.this.vpnManager;
                    long trafficBytes;
                    // -1 in rxBytes or txBytes means no TrafficStats baseline was taken. Otherwise
                    // usage is both totals minus the baselines; for example, rx 5000 to 9000 and
                    // tx 2000 to 3000 gives 5000 bytes.
                    if (vpnManager.rxBytes != -1L && vpnManager.txBytes != -1L) {
                        try {
                            long txBytes = TrafficStats.getTotalTxBytes() - vpnManager.txBytes;
                            trafficBytes = TrafficStats.getTotalRxBytes() - vpnManager.rxBytes + txBytes;
                        } catch (Exception unused) {
                            trafficBytes = 0L;
                        }
                    } else {
                        trafficBytes = 0L;
                    }
                    if (trafficBytes > 0L) {
                        if (seconds >= 0 && seconds < 86400 && trafficBytes <= 1099511627776L) {
                            new HashMap<String, String>().put("speed", VpnUtils.getSpeedRange(seconds, trafficBytes));
                        }
                    }
                }
            }
            VpnManager manager = MainActivity.this.vpnManager;
            // The DISCONNECT state is set before disconnect starts, so listeners and the status
            // view react at once instead of waiting for the callback.
            manager.setState(ConnectState.DISCONNECT);
            manager.disconnect(new DisconnectCallback(manager));
            if (MainActivity.this.vpnManager.selectMode == 0) {
                MainActivity.this.serverImage.setImageResource(R.drawable.icon_fast_servers);
                MainActivity.this.countryNameText.setText(MainActivity.this.getResources().getString(R.string.choose_server));
            }
            // The speed notification is cancelled only when the user has it enabled. Any Throwable
            // is ignored, including one from a service instance that no longer exists.
            if (AppPrefs.shouldShowSpeedNotification(MainActivity.this.context)) {
                try {
                    MainActivity.notificationDismissed = true;
                    NotificationUtil.getInstance().cancelNotification(AppService.instance);
                } catch (Throwable unused2) {
                }
            }
            MainActivity.this.vpnStatusView.resetDash();
        }
    };

    /**
     * Passed to VpnStatusView in onCreate and in initStatusView; a press on the view's connect
     * button goes to connectVpn.
     */
    public StatMarker signalImpl = new SignalCallback();

    /**
     * The connect button's callback; VpnStatusView casts its StatMarker to this type.
     */
    public class SignalCallback implements StatMarker {
        public void signal() {
            connectVpn();
        }
    }
    /**
     * Starts one ping thread when the activity is alive and the VPN is connected. onConnected
     * schedules it 60 s after each connect. Any exception, such as a missing manager, is
     * swallowed.
     */
    public Runnable checkVpnTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!MainActivity.this.finished && MainActivity.this.vpnManager.isConnected()) {
                    DeviceInfo.startPingThread(MainActivity.this.context, false);
                }
            } catch (Exception unused) {
            }
        }
    };
    /**
     * Counts FAIL states seen without a fresh successful manual refresh; onConnected clears it.
     */
    public int retryCount = 0;
    /**
     * Makes sure the native ad falls back to the extra ad unit only once per activity instance.
     */
    public boolean adRetried = false;

    /**
     * Acts on operation codes sent with the action "secure_handler_operation_on_mainactivity". It
     * is registered not-exported in onCreate, so only this app's broadcasts reach it, and
     * unregistered in onDestroy.
     */
    public class OperationReceiver extends BroadcastReceiver {

        public OperationReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!MainActivity.this.finished && TextUtils.equals(intent.getAction(), "secure_handler_operation_on_mainactivity")) {
                // -1 is the default when no code is given, and it matches no branch. Code 104 is
                // deliberately left with no action.
                int operation = intent.getIntExtra("operation", -1);
                if (operation == 100) {
                    intent.getBooleanExtra("result", false);
                    MainActivity.this.checkVipStatus();
                } else if (operation == 101) {
                    String updates = intent.getStringExtra("updates");
                    // A non-empty "updates" string that parses to version info shows the update
                    // dialog, unless the update_switch_show preference is set.
                    if ((!TextUtils.isEmpty(updates) ? VpnUtils.parseVersionInfo(updates) : null) != null) {
                        MainActivity mainActivity = MainActivity.this;
                        if (!mainActivity.finished && !AppUtils.getPrefBoolean(mainActivity.context, null, "update_switch_show", false)) {
                            AppHelper.showUpdateDialog(mainActivity.context);
                        }
                    }
                } else if (operation == 103) {
                    MainActivity.this.checkVipStatus();
                } else if (operation != 104) {
                    if (operation == 106) {
                        if (intent.getIntExtra("code", -1) != -1) {
                            MainActivity.this.checkVipStatus();
                        }
                    } else if (operation == 107) {
                        // Code 107 reconnects through startConnectIfNeeded when a connection is
                        // up. Otherwise the manager connects after 100 ms with its current server.
                        if (!MainActivity.this.startConnectIfNeeded()) {
                            MainActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.vpnManager.connect();
                                }
                            }, 100L);
                        }
                    } else if (operation == 108) {
                        VpnManager manager = MainActivity.this.vpnManager;
                        // Code 108 acts only when the manager exists and is neither connecting nor
                        // connected. It then picks the first entry, VIP-aware, switches to auto
                        // mode, notifies listeners of the server change through the manager's
                        // handler, and connects.
                        if (manager != null && !manager.isConnecting() && !MainActivity.this.vpnManager.isConnected()) {
                            MainActivity mainActivity = MainActivity.this;
                            ServerInfo firstServiceEntry = AppUtils.firstServiceEntry(mainActivity.vpnManager.serverList, DeviceInfo.isVip(mainActivity.context));
                            if (firstServiceEntry != null && firstServiceEntry.config != null) {
                                VpnManager vpnManager = MainActivity.this.vpnManager;
                                vpnManager.selectMode = 0;
                                vpnManager.currentServer = firstServiceEntry;
                                vpnManager.handler.post(vpnManager.new NotifyServerChanged());
                                MainActivity.this.vpnManager.connect();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // On API 23 and up, dark status-bar icons on a white bar match the light layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        SplashOpenAds.splashShown = true;
        connectRequested = false;
        // The first time, an interstitial is only loaded. Once one was requested, it is shown if
        // no splash ad has been shown yet and the splash app-open setting is "yes".
        if (!SettingsStore.interstitialRequested) {
            InterstitialManager.load(this);
        } else if (!SettingsStore.splashAdShown && SettingsStore.splashAppOpenShow.matches("yes")) {
            InterstitialManager.show(this);
        }
        AppOpenAds.isShowingAd = false;
        // Creates the app-open ad helper only when no ad is cached and the application instance
        // exists.
        if (AppOpenAds.appOpenAd == null) {
            MainApp app = MainApp.instance;
            if (app != null) {
                new AppOpenAds(app);
            }
        }
        // The back dialog is a bottom sheet that cannot be dismissed by touching outside it or
        // pressing back. Only its stay, exit and rate buttons close it.
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.Custom_Dialog);
        backDialog = dialog;
        dialog.setContentView(R.layout.backdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        backDialog.setCanceledOnTouchOutside(false);
        backDialog.setCancelable(false);
        TextView stayButton = backDialog.findViewById(R.id.no_);
        TextView exitButton = backDialog.findViewById(R.id.delete_);
        TextView rateButton = backDialog.findViewById(R.id.rateus);

        this.tempAdContainer = backDialog.findViewById(R.id.lytTempBig);
        this.adContainer = backDialog.findViewById(R.id.ads);
        this.adSpace = backDialog.findViewById(R.id.space);
        this.adPlaceholder = backDialog.findViewById(R.id.fl_adplaceholder);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        ViewGroup.LayoutParams layoutParams = this.adSpace.getLayoutParams();
        // The spacer is one fifth of the screen height; on a 2400 px screen that is 480 px.
        layoutParams.height = this.screenHeight / 5;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.adSpace.setLayoutParams(layoutParams);
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The native ad is requested only when a network is connected at creation time; otherwise
        // the ad slots keep their layout visibility.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            this.tempAdContainer.setVisibility(View.VISIBLE);
            loadNativeAd(SettingsStore.nativeAdUnit);
        }
        rateButton.setOnClickListener(new RateUsClickListener(this));
        stayButton.setOnClickListener(new MainDialogDismissListener(this));
        exitButton.setOnClickListener(new MainExitClickListener(this));
        if (ItemRegistry.enabled) {
            this.fromSplash = true;
        }
        // A second, plain exit dialog. Its yes, rate and no buttons are routed to this activity's
        // onClick.
        this.exitDialog = new Dialog(this);
        this.exitDialog.setContentView(R.layout.exitdialog);
        this.exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.exitDialog.setCancelable(false);
        this.yesButton = this.exitDialog.findViewById(R.id.yes);
        this.rateUsButton = this.exitDialog.findViewById(R.id.rateus);
        this.noButton = this.exitDialog.findViewById(R.id.no);
        this.yesButton.setOnClickListener(this);
        this.rateUsButton.setOnClickListener(this);
        this.noButton.setOnClickListener(this);
        if (getActionBar() != null) {
            getActionBar().setDisplayShowTitleEnabled(false);
        }
        // Reuses the process-wide manager when one exists, so every screen shares one connection
        // state.
        if ((this.vpnManager = VpnManager.instance) == null) {
            this.vpnManager = VpnManager.createInstance(getApplicationContext());
        }
        VpnManager manager = this.vpnManager;
        VpnListener listener = this.vpnStateListener;
        // indexOfListener guards against adding the same listener twice if the manager survives a
        // recreated activity.
        if (manager.indexOfListener(listener) == -1) {
            manager.listeners.add(listener);
        }
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.vpnStatusView = findViewById(R.id.vpn_status_view);
        this.vpnStatusView.setSignalImpl(this.signalImpl);
        this.shareMenu = findViewById(R.id.menu_share);
        this.rateAppMenu = findViewById(R.id.rate_app);
        this.privacyPolicyMenu = findViewById(R.id.privacy_Policy);
        this.vpnSettingMenu = findViewById(R.id.menu_vpn_setting);
        this.serverImage = findViewById(R.id.img_server);
        this.bottomLayout = findViewById(R.id.bottom_layout);
        this.countryNameText = findViewById(R.id.country_name);
        this.vipProfileLayout = findViewById(R.id.menu_vip_profile_layout);
        // Each of these menu and server views is routed to onClick, which tells them apart by
        // reference or id.
        View[] views = new View[]{this.bottomLayout, this.shareMenu, this.rateAppMenu, this.vpnSettingMenu, this.serverImage, this.vipProfileLayout, findViewById(R.id.menu_left), this.privacyPolicyMenu};
        for (View view : views) {
            view.setOnClickListener(this);
        }
        updateServerFlag();
        this.operationReceiver = new OperationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("secure_handler_operation_on_mainactivity");
        // RECEIVER_NOT_EXPORTED keeps other apps from sending operation codes to this screen.
        ContextCompat.registerReceiver(this, this.operationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        this.speedSwitch = findViewById(R.id.switch_image);
        this.speedSwitch.setOnCheckedChangeListener(new MainNetSpeedCheckListener(this));
        // The switch is set after its listener is attached, so restoring the saved preference also
        // goes through MainNetSpeedCheckListener.
        this.speedSwitch.setChecked(AppPrefs.shouldShowSpeedNotification(this.context));
        getIntent().getAction();
        // The launcher flag is cleared after use, so each launch from it logs vpn_MainActivity
        // once. Any other creation logs the from-notification event.
        if (LunchActivity.mainLaunched) {
            LunchActivity.mainLaunched = false;
            this.analytics = FirebaseAnalytics.getInstance(this);
            this.analytics.logEvent("vpn_MainActivity", new Bundle());
        } else {
            this.analytics = FirebaseAnalytics.getInstance(this);
            this.analytics.logEvent("vpn_MainActivity_from_noti", new Bundle());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Each lifecycle callback rebinds the status view first, because later steps dereference
        // it.
        initStatusView();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean z = true;
        isResumed = true;
        ItemRegistry.getInstance();
        ItemRegistry.inBackground = false;
        initStatusView();
        // A launch from the splash path skips the ping thread and the status refresh. A pending
        // reconnect also skips the refresh, so the dial is not redrawn mid-teardown.
        if (!this.fromSplash) {
            DeviceInfo.startPingThread(this.context, false);
            if (!this.connectPending) {
                this.vpnStatusView.refreshState(false);
            }
        }
        if (this.vpnManager.isConnected()) {
            // When the manager is connected but the static state drifted from what the listener
            // last saw, the state is forced back to CONNECTED so listeners redraw. Otherwise the
            // view just refreshes its connect state.
            if (VpnManager.state != this.vpnState) {
                this.vpnManager.setState(ConnectState.CONNECTED);
            } else if (!this.connectPending) {
                this.vpnStatusView.updateConnectState();
            }
        }
        Context applicationContext = getApplicationContext();
        VpnConnInfo vpnConnInfo = AppPrefs.getVpnConnInfo(applicationContext);
        boolean serverIconTapped = AppUtils.getPrefBoolean(applicationContext, null, "tap_server_icon", false) || (vpnConnInfo != null && vpnConnInfo.connStatus != 1);
        if (serverIconTapped && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !AppUtils.getPrefBoolean(applicationContext, null, "tap_menu_icon", false) && (vpnConnInfo == null || vpnConnInfo.connStatus == 3)) {
        }
        applicationContext = getApplicationContext();
        // Without accepted GDPR consent, no VIP check or VIP query runs.
        boolean prefBoolean = applicationContext == null ? false : AppUtils.getPrefBoolean(applicationContext, null, "accept_gdpr", false);
        if (prefBoolean) {
            if (!this.fromSplash) {
                checkVipStatus();
            }
            Context context = this.context;
            // A VIP status query starts only when none is running and a network is available. An
            // unregistered device or a missing account never queries. A registered device with no
            // successful query time always queries. Otherwise it queries only when the last
            // success time has expired.
            if (!VipStatusChecker.running && AppUtils.isNetworkConnected(context)) {
                if (AppPrefs.getRegisterInfo(context) != null && !TextUtils.isEmpty(DeviceInfo.getAccount(context))) {
                    long lastQueryTime = AppUtils.getPrefLong(context, null, "vip_status_query_success_time", 0L);
                    if (lastQueryTime != 0L) {
                        z = VpnUtils.isTimeExpired(lastQueryTime, 12, 3);
                    }
                } else {
                    z = false;
                }
                if (z) {
                    new VipStatusChecker(context).start();
                }
            }
        }
        // The per-app VPN settings entry is shown only on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.showView(this.vpnSettingMenu);
        } else {
            AppUtils.hideView(this.vpnSettingMenu);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The registry flag is used once: onCreate already turned it into fromSplash, so it is
        // cleared here.
        if (ItemRegistry.enabled) {
            ItemRegistry.enabled = Boolean.FALSE;
        }
        initStatusView();
        // The connected timer runs only while the activity is started; onStop stops it.
        this.vpnStatusView.startConnectedTimer();
        Context context = this.context;
        // The background service is started only when it has no instance. On API 26 and up it is
        // started only while the screen is interactive. Any Throwable from startService is caught
        // and printed.
        if (AppService.instance == null) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, AppService.class));
                } else {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? powerManager.isScreenOn() : powerManager.isInteractive()) {
                        context.startService(new Intent(context, AppService.class));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        initStatusView();
        this.vpnStatusView.stopTimer();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered and nulled first, so a second destroy will not unregister
        // it again. Any Throwable from unregisterReceiver is ignored.
        OperationReceiver receiver = this.operationReceiver;
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Throwable unused) {
            }
            this.operationReceiver = null;
        }
        ItemRegistry.getInstance();
        ItemRegistry.inBackground = true;
        VpnManager manager = this.vpnManager;
        // The listener is removed by index because the manager outlives this activity and would
        // otherwise keep calling into it.
        int index = manager.indexOfListener(this.vpnStateListener);
        if (index >= 0) {
            manager.listeners.remove(index);
        }
        super.onDestroy();
    }

    /**
     * Refresh hook from BaseActivity. The status refresh and the daily update check are skipped on
     * the splash path, while referrer and feedback processing run for any registered device.
     */
    @Override
    public void refreshData() {
        Context context = this.context;
        VpnUtils.buildBaseParams(context);
        if (!this.fromSplash) {
            initStatusView();
            this.vpnStatusView.refreshState(true);
            if (!this.fromSplash) {
                boolean updateSwitchShown = AppUtils.getPrefBoolean(context, null, "update_switch_show", false);
                // An update check runs at most once per day: only when the stored
                // check_update_date differs from today's integer date, the device is registered
                // and the update dialog switch is not set.
                if (AppPrefs.getRegisterInfo(context) != null && !updateSwitchShown
                        && AppUtils.getPrefs(context, null).getInt("check_update_date", 20171103) != VpnUtils.getTodayDateInt()) {
                    new UpdateChecker(context).start();
                }
            }
        }
        if (AppPrefs.getRegisterInfo(context) != null) {
            String referrerPath = DeviceInfo.getCacheFilePath(context, "referrer");
            // A cached referrer file is read back decrypted and handed to SignalReceiver. Any
            // failure while reading or handling it is printed and ignored.
            if (new File(referrerPath).exists()) {
                try {
                    SignalReceiver.handleReferrer(context, AppUtils.readEncryptedFile(referrerPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Context applicationContext = context.getApplicationContext();
            // The presence of the thunder_fb file in internal storage is enough to start a
            // feedback upload.
            if (new File(applicationContext.getFilesDir().getAbsolutePath() + File.separator + "thunder_fb").exists()) {
                new FeedbackUploader(applicationContext).start();
            }
        }
    }

    /**
     * Lazily finds the status view and attaches the connect callback. It is safe to call
     * repeatedly, because it does nothing once the field is set.
     */
    public final void initStatusView() {
        if (this.vpnStatusView == null) {
            this.vpnStatusView = findViewById(R.id.vpn_status_view);
            this.vpnStatusView.setSignalImpl(this.signalImpl);
        }
    }

    /**
     * Wraps the given view in a title-less AlertDialog that cannot be closed by touching outside
     * it. Callers show and dismiss it through AppPrefs.
     */
    public AlertDialog createDialog(View view, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns false when no connection is up, leaving the caller to connect. Otherwise it
     * disconnects and reconnects, and returns true.
     */
    public boolean startConnectIfNeeded() {
        if (!this.vpnManager.isConnected()) {
            return false;
        }
        // connectPending stops onResume from redrawing the dial while the old connection is torn
        // down. After 400 ms, if still connected, the timer, speed and data views are hidden.
        this.connectPending = true;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.vpnManager.isConnected() && !MainActivity.this.finished) {
                    VpnStatusView statusView = MainActivity.this.vpnStatusView;
                    statusView.stopTimer();
                    ServerInfo server = statusView.vpnManager.currentServer;
                    AppUtils.hideView(statusView.connectTimeView);
                    AppUtils.hideView(statusView.speedView);
                    AppUtils.hideView(statusView.dataView);
                }
            }
        }, 400L);
        // On success the state is set to IDLE and connectVpn runs 240 ms later, so it sees a
        // disconnected manager and can choose a server. Failure and start are ignored.
        this.vpnManager.disconnect(new TaskCallback() {
            @Override
            public void onSuccess(Object obj) {
                MainActivity.this.vpnManager.setState(ConnectState.IDLE);
                MainActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.connectVpn();
                    }
                }, 240L);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure() {
            }
        });
        return true;
    }

    public void checkVipStatus() {
        DeviceInfo.isVip(MainActivity.this.context);
        AppPrefs.getRegisterInfo(MainActivity.this.context);
    }

    /**
     * Synchronized, so overlapping taps do not interleave the flag updates. The connect itself
     * runs 100 ms later on the handler.
     */
    public synchronized void connectVpn() {
        if (!this.vpnManager.isConnected()) {
            connectRequested = true;
            this.analytics = FirebaseAnalytics.getInstance(this);
            this.analytics.logEvent("vpn_request_connect", new Bundle());
        }
        this.connectPending = false;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VpnManager vpnManager = MainActivity.this.vpnManager;
                // Only auto mode with no active or pending connection chooses a server. A VIP user
                // with a VIP list keeps the VIP flag of the current server, or takes a VIP entry
                // when none is set. Everyone else gets the first free entry. A manually selected
                // server is kept.
                if (vpnManager.selectMode == 0 && !vpnManager.isConnected() && !MainActivity.this.vpnManager.isConnecting()) {
                    ServerInfo firstServiceEntry;
                    if (DeviceInfo.isVip(MainActivity.this.context)) {
                        VpnManager vpnManager2 = MainActivity.this.vpnManager;
                        if (vpnManager2.serverList.vip == null || vpnManager2.serverList.vip.servers == null) {
                            firstServiceEntry = AppUtils.firstServiceEntry(MainActivity.this.vpnManager.serverList, false);
                        } else {
                            ServerInfo serverInfo = vpnManager2.currentServer;
                            if (serverInfo != null) {
                                firstServiceEntry = AppUtils.firstServiceEntry(vpnManager2.serverList, serverInfo.config.isVip);
                            } else {
                                firstServiceEntry = AppUtils.firstServiceEntry(vpnManager2.serverList, true);
                            }
                        }
                    } else {
                        firstServiceEntry = AppUtils.firstServiceEntry(MainActivity.this.vpnManager.serverList, false);
                    }
                    MainActivity.this.vpnManager.setCurrentServer(firstServiceEntry);
                }
                MainActivity.this.vpnManager.connect();
            }
        }, 100L);
    }

    /**
     * Does nothing when no server or config is selected. An unknown country code, or one with no
     * flag drawable, falls back to the generic icon and the choose-server label.
     */
    public void updateServerFlag() {
        int flagResId;
        ServerInfo serverInfo = this.vpnManager.currentServer;
        if (serverInfo != null && serverInfo.config != null) {
            // The country's display name comes from a Locale built from the code alone, so "FR" is
            // shown in the device language.
            this.countryNameText.setText(new Locale("", serverInfo.config.country).getDisplayCountry());
            flagResId = this.context.getResources().getIdentifier("flag_" + serverInfo.config.country.toLowerCase(Locale.US), "drawable", this.context.getPackageName());
            if (flagResId == 0) {
                this.countryNameText.setText(getResources().getString(R.string.choose_server));
                flagResId = R.drawable.icon_fast_servers;
            }
            try {
                this.serverImage.setImageResource(flagResId);
            } catch (Exception unused) {
                this.countryNameText.setText(getResources().getString(R.string.choose_server));
                this.serverImage.setImageResource(R.drawable.icon_fast_servers);
            }
        }
    }

    /**
     * Opens the store listing through the market scheme. When no app handles it, the same listing
     * opens as a web URL instead.
     */
    public void openStorePage() {
        String packageName = getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            StringBuilder marketUrl = new StringBuilder();
            marketUrl.append("market://details?id=");
            marketUrl.append(packageName);
            startActivity(intent.setData(Uri.parse(marketUrl.toString())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            StringBuilder webUrl = new StringBuilder();
            webUrl.append("https://play.google.com/store/apps/details?id=");
            webUrl.append(packageName);
            startActivity(webIntent.setData(Uri.parse(webUrl.toString())));
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    /**
     * Always consumes menu selections, so no default action-bar handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 19 is VPN permission from onPermissionRequired: on approval it connects directly.
        // Code 1001 is the per-app settings screen launched from the drawer: on OK it reconnects
        // so the new app list applies.
        if (requestCode == 19 && resultCode == RESULT_OK) {
            this.vpnManager.connect();
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            startConnectIfNeeded();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open drawer first. Otherwise it shows an interstitial and, 200 ms later,
        // the exit bottom sheet.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
        } else {
            InterstitialManager.show(this);
            new Handler().postDelayed(new MainDialogShowRunnable(this), 200L);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids yes, no and rateus belong to the exit dialog. The back sheet's rate button has its
        // own listener.
        if (view.getId() == R.id.yes) {
            finishAffinity();
        } else if (view.getId() == R.id.privacy_Policy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://policy.example/2021/06/secure-vpn-guarantees-strict-no-logs.html"));
            startActivity(intent);
        } else if (view.getId() == R.id.no) {
            this.exitDialog.dismiss();
        } else if (view.getId() == R.id.rateus) {
            openStorePage();
            this.exitDialog.dismiss();
        } else if (view == this.shareMenu) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Secure Vpn");
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append("\n");
                messageBuilder.append(getResources().getString(R.string.shareAppMessage));
                messageBuilder.append("\n\n");
                String message = messageBuilder.toString();
                StringBuilder textBuilder = new StringBuilder();
                textBuilder.append(message);
                textBuilder.append("https://play.google.com/store/apps/details?id=");
                textBuilder.append(getPackageName());
                textBuilder.append("\n\n");
                shareIntent.putExtra(Intent.EXTRA_TEXT, textBuilder.toString());
                startActivity(Intent.createChooser(shareIntent, "choose one"));
            } catch (Exception unused) {
            }
        } else if (view == this.rateAppMenu) {
            openStorePage();
        } else {
            // Opening the app-list or server screen records the first tap in a preference that
            // onResume reads.
            if (view == this.vpnSettingMenu) {
                Context context = this.context;
                if (!AppUtils.getPrefBoolean(context, null, "tap_menu_icon", false)) {
                    AppUtils.putPrefBoolean(context, null, "tap_menu_icon", true);
                }
                startActivityForResult(new Intent(this.context, ProxyAppListActivity.class), 1001);
            } else if (view == this.bottomLayout) {
                // Opening the server list is refused while connecting, matching the disabled
                // server image.
                if (!this.vpnManager.isConnecting()) {
                    Context context2 = this.context;
                    if (!AppUtils.getPrefBoolean(context2, null, "tap_server_icon", false)) {
                        AppUtils.putPrefBoolean(context2, null, "tap_server_icon", true);
                    }
                    startActivity(new Intent(this, ServerActivity.class));
                }
            } else if (view.getId() == R.id.menu_left) {
                if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
                    this.drawerLayout.closeDrawer(Gravity.START);
                } else {
                    this.drawerLayout.openDrawer(Gravity.START, true);
                }
                // The menu button toggles the drawer and returns, so the delayed close below does
                // not undo the opening.
                return;
            }
        }
        // Every other handled click, including the share and store items, closes the drawer 400 ms
        // later so the chosen action is visible behind it.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((DrawerLayout) MainActivity.this.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
            }
        }, 400L);
    }

    /**
     * Loads one native ad for the given unit into the back sheet. The first failure retries once
     * with the extra unit, guarded by adRetried.
     */
    public final void loadNativeAd(String str) {
        AdLoader.Builder builder = new AdLoader.Builder(this, str);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Any previous ad is destroyed before it is replaced, and the placeholder is
                // emptied before the new view is added.
                if (MainActivity.this.nativeAd != null) {
                    MainActivity.this.nativeAd.destroy();
                }
                MainActivity.this.nativeAd = nativeAd;
                // The first ad to arrive swaps the temporary container for the real placeholder.
                if (MainActivity.this.adPlaceholder.getVisibility() == View.GONE) {
                    MainActivity.this.adPlaceholder.setVisibility(View.VISIBLE);
                    MainActivity.this.tempAdContainer.setVisibility(View.GONE);
                }
                NativeAdView nativeAdView = (NativeAdView) MainActivity.this.getLayoutInflater().inflate(R.layout.ads_native_google, null);
                MainActivity.this.populateNativeAd(nativeAd, nativeAdView);
                MainActivity.this.adPlaceholder.removeAllViews();
                MainActivity.this.adPlaceholder.addView(nativeAdView);
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (!MainActivity.this.adRetried) {
                    MainActivity.this.adRetried = true;
                    MainActivity.this.loadNativeAd(SettingsStore.nativeAdUnitExtra);
                }
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    public final void populateNativeAd(NativeAd nativeAd, NativeAdView nativeAdView) {
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        // The media view is one fifth of the screen height, the same as the spacer, so the ad fits
        // the sheet.
        layoutParams.height = this.screenHeight / 5;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaView.setLayoutParams(layoutParams);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        // A missing icon removes its view. A missing body or call-to-action only makes the view
        // invisible, so the layout keeps its space.
        if (nativeAd.getIcon() == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // The ad is bound only after all asset views are set and filled.
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Formats the time since the stored connect time as HH:MM:SS, with hours able to go past 24. A
     * missing or non-positive connect time is replaced by now, and a future one is reset to now;
     * both give "00:00:00".
     */
    public String formatConnectTime() {
        long connectedTime = AppPrefs.getConnectedTime(this);
        long elapsed = 0L;
        if (connectedTime <= 0L) {
            connectedTime = System.currentTimeMillis();
            AppPrefs.setConnectedTime(this, connectedTime);
        }
        long seconds = (System.currentTimeMillis() - connectedTime) / 1000L;
        if (seconds < 0L) {
            AppPrefs.setConnectedTime(this, System.currentTimeMillis());
        } else {
            elapsed = seconds;
        }
        int days;
        int hours;
        int secs;
        int minutes;
        // The elapsed seconds are split into days, hours, minutes and seconds. For 90061 s that is
        // 1 day and 3661 s, giving 1 hour, 1 minute and 1 second, which prints as "25:01:01". 125
        // s takes the last branch and prints "00:02:05". 42 s prints "00:00:42".
        if (elapsed >= 86400L) {
            days = (int) (elapsed / 86400L);
            long rest = elapsed - 86400 * days;
            hours = (int) (rest / 3600L);
            long restOfHour = rest - hours * 3600;
            secs = (int) (restOfHour % 60L);
            minutes = (int) (restOfHour / 60L);
        } else if (elapsed < 86400L && elapsed >= 3600L) {
            hours = (int) (elapsed / 3600L);
            long restOfHour = elapsed - hours * 3600;
            secs = (int) (restOfHour % 60L);
            minutes = (int) (restOfHour / 60L);
            days = 0;
        } else if (elapsed >= 3600L || elapsed < 60L) {
            secs = (int) elapsed;
            hours = 0;
            days = 0;
            minutes = 0;
        } else {
            minutes = (int) (elapsed / 60L);
            secs = (int) (elapsed % 60L);
            hours = 0;
            days = 0;
        }
        int totalHours = days > 0 ? hours + days * 24 : hours;
        Locale locale = Locale.US;
        return String.format(locale, "%s:%s:%s", String.format(locale, "%02d", Integer.valueOf(totalHours)),
                String.format(Locale.US, "%02d", Integer.valueOf(minutes)),
                String.format(Locale.US, "%02d", Integer.valueOf(secs)));
    }

    /**
     * Restores the generic server icon and label only in auto mode and only when the static state
     * is neither CONNECTED nor CONNECTING, so a live server's flag stays.
     */
    public void resetServerIcon() {
        VpnManager manager = this.vpnManager;
        if (manager.selectMode == 0 && VpnManager.state != ConnectState.CONNECTED && VpnManager.state != ConnectState.CONNECTING) {
            this.serverImage.setImageResource(R.drawable.icon_fast_servers);
            this.countryNameText.setText(getResources().getString(R.string.choose_server));
        }
    }
}
