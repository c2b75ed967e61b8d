/*
 * Custom FrameLayout for the VPN home screen that shows connection state, elapsed connected time
 * and ping delay, and hosts a native ad. The constructor inflates the layout and, if a network is
 * active, loads a native ad that replaces the temporary layout when it arrives, retrying once with
 * a second ad unit if loading fails. Clicks on the connect button or circle go to the listener set
 * through setSignalImpl. Callers drive refreshState and updateConnectState as the connection
 * changes. startConnectedTimer schedules a once-per-second tick that posts UpdateTimeTask to
 * timerHandler, and stopTimer cancels it.
 */
package com.lordazo.xturbovpn.securevpn.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import app.vpn.util.VpnUtils;

import com.lordazo.xturbovpn.securevpn.R;
import com.lordazo.xturbovpn.securevpn.activity.ConnectedDetailActivity;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.signallab.lib.SignalService;
import com.wang.avi.AVLoadingIndicatorView;

import app.support.AppUtils;
import app.support.SettingsStore;
import app.galnobex.AppPrefs;
import app.galnobex.StatMarker;
import vpn.connect.ConnectState;
import vpn.connect.VpnManager;
import app.vpn.server.ServerConfig;
import app.vpn.server.ServerInfo;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VpnStatusView
        extends FrameLayout implements View.OnClickListener {

    /**
     * True from the moment startConnectedTimer schedules a timer until stopTimer runs; together
     * with timer it keeps a second start from creating another timer while one is running.
     */
    public boolean timerScheduled;
    public Timer timer;
    /**
     * Set by onAttachedToWindow and cleared by onDetachedFromWindow; the isAttachedToWindow
     * override returns this flag instead of the framework's value.
     */
    public boolean attached;
    /**
     * onClick casts this to MainActivity.SignalCallback, so any listener passed to setSignalImpl
     * must be of that type or a click throws ClassCastException.
     */
    public StatMarker connectListener;
    public VpnManager vpnManager;
    public AVLoadingIndicatorView progressIndicator;
    public TextView connectTimeView;
    public LinearLayout pingDelayLayout;
    public TextView pingDelayView;
    public TextView pingDelayUnitView;
    public TextView connectButton;
    public RelativeLayout circleLayout;
    public TextView tipView;
    public ImageView statusIcon;
    public TextView speedView;
    public TextView dataView;
    public Context context;

    public FrameLayout tempBigLayout,adsLayout;
    public Space spacer;
    public FrameLayout adPlaceholder;



    /**
     * Display height in pixels, read in initView; the spacer and the ad media view are each sized
     * to a fifth of it, so 2400 px gives 480 px.
     */
    public int screenHeight;
    /**
     * Ad currently on screen, kept so that a newly loaded ad can destroy it before taking its
     * place.
     */
    public NativeAd nativeAd;

    public Activity activity;
    public FirebaseAnalytics analytics;
    public String nativeAdPrefix = "native-----";
    /**
     * Set on the first load failure so the extra ad unit is tried only once; nothing in this class
     * clears it, so a later failure triggers no further request.
     */
    public boolean adLoadFailed = false;


    public VpnStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The context must be an Activity, or this cast throws ClassCastException; the activity
        // supplies display metrics, the connectivity service and the inflater used for ad views.
        this.activity = (Activity) context;
        this.timerScheduled = false;
        initView(context);
    }


    public final void initView(Context ctx)
    {
        // With a null context nothing is inflated, and every view field stays null.
        if (ctx != null) {
            this.vpnManager = VpnManager.instance;
            this.context = ctx;
            // Inflating with this view as root attaches the layout's children directly to this
            // FrameLayout, so the findViewById calls below find them.
            LayoutInflater.from(ctx).inflate(R.layout.vpn_connect_layout, this);
            this.progressIndicator = this.findViewById(R.id.progrress);

            this.connectTimeView = this.findViewById(R.id.vpn_connect_time);
            this.pingDelayLayout = this.findViewById(R.id.vpn_pingdelay_layout);
            this.pingDelayView = this.findViewById(R.id.vpn_pingdelay);
            this.pingDelayUnitView = this.findViewById(R.id.vpn_pingdelay_unit);
            this.connectButton = this.findViewById(R.id.vpn_connect);
            this.circleLayout = this.findViewById(R.id.bg_circle_layout);
            this.tipView = this.findViewById(R.id.vpn_tip);
            this.statusIcon = this.findViewById(R.id.vpn_status_icon);
            this.speedView = this.findViewById(R.id.vpn_speed);
            this.dataView = this.findViewById(R.id.vpn_data);


            // The button and the circle share this listener, and onClick sends both to the same
            // callback.
            this.connectButton.setOnClickListener(this);
            this.circleLayout.setOnClickListener(this);



          tempBigLayout =  findViewById(R.id.lytTempBig);
            adsLayout    =  findViewById(R.id.ads);
            spacer = findViewById(R.id.space);
            adPlaceholder = findViewById(R.id.fl_adplaceholder);


            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            ViewGroup.LayoutParams layoutParams = spacer.getLayoutParams();
            layoutParams.height = screenHeight / 5; // spacer takes a fifth of the screen height
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            spacer.setLayoutParams(layoutParams);


            // An ad is requested only when the active network reports itself connected; otherwise
            // the temporary layout keeps its inflated visibility and no load starts.
            ConnectivityManager cm =
                    (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetworkInfo != null &&
                    activeNetworkInfo.isConnected();
            if(isConnected){

                tempBigLayout.setVisibility(View.VISIBLE);
                loadNativeAd(SettingsStore.nativeAdUnit);


            }

        }
    }

    /**
     * On success the ad callback swaps the new ad into adPlaceholder. On the first failure the
     * listener calls this method again with nativeAdUnitExtra: if the primary unit fails,
     * adLoadFailed becomes true and the extra unit is requested, and if that fails too the guard
     * stops further retries.
     */
    public final void loadNativeAd(String adUnitId) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);

        builder.forNativeAd(
                nativeAd -> {
                    // The previous ad is destroyed before its reference is overwritten, so its
                    // resources are released and it is no longer bound to a view.
                    if (this.nativeAd != null) {
                        this.nativeAd.destroy();
                    }
                    this.nativeAd = nativeAd;
                    // The first successful load shows the placeholder and hides the temporary
                    // layout; later loads find the placeholder already visible and only replace
                    // its content.
                    if (adPlaceholder.getVisibility() == View.GONE) {

                        adPlaceholder.setVisibility(View.VISIBLE);
                        tempBigLayout.setVisibility(View.GONE);

                    }

                    // The ad view is inflated without a parent and gets its layout params when it
                    // is added to adPlaceholder below.
                    NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_native_google, null);
                    populateAdView(nativeAd, adView);
                    // Clearing the placeholder first means it holds only the newest ad view.
                    adPlaceholder.removeAllViews();
                    adPlaceholder.addView(adView);
                });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // fall back to the second ad unit once
                if (!adLoadFailed) {
                    adLoadFailed = true;
                    loadNativeAd(SettingsStore.nativeAdUnitExtra);
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the NativeAdView, fills it from the ad and hides views whose
     * asset is missing; setNativeAd is called last, so it binds the ad to views that are already
     * registered and filled.
     */
    public final void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();

        layoutParams.height = screenHeight / 5; // media view takes a fifth of the screen height
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaView.setLayoutParams(layoutParams);
        adView.setMediaView(mediaView);
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        // A missing icon is GONE and frees its space, while a missing body or call to action below
        // is INVISIBLE and keeps its space, so the layout does not shift.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView())
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        ((TextView) adView.getHeadlineView())
                .setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView())
                    .setText(nativeAd.getCallToAction());
        }
        adView.setNativeAd(nativeAd);
    }


    @Override
    public boolean isAttachedToWindow()
    {
        return this.attached;
    }


    private void setDashValue(int value) {}


    public void setProgressDuration(int millSec) {}


    public void updateProgress(int progress) {}


    /**
     * A negative value means there is no ping to show, so both the number and its unit are hidden;
     * 0 and above are shown as a plain integer, for example 85 shows "85".
     */
    public final void updatePingDelay(int pingDelay)
    {
        if (pingDelay >= 0) {
            AppUtils.showView(this.pingDelayView);
            AppUtils.showView(this.pingDelayUnitView);
            this.pingDelayView.setText(String.valueOf(pingDelay));
        } else {
            AppUtils.hideView(this.pingDelayView);
            AppUtils.hideView(this.pingDelayUnitView);
        }
    }


    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        this.attached = true;
    }


    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        this.attached = false;
    }


    @Override
    public void onClick(View v)
    {
        // Clicks are ignored until setSignalImpl has supplied a listener.
        if (v == this.connectButton) {
            if (this.connectListener != null) {
                ((MainActivity.SignalCallback) this.connectListener).signal();
            }
        } else if (v == this.circleLayout && this.connectListener != null) {
            ((MainActivity.SignalCallback) this.connectListener).signal();
        }
    }


    public void setSignalImpl(StatMarker listener)
    {
        this.connectListener = listener;
    }


    /**
     * run executes on the Timer's background thread, so it posts the shared updateTimeTask to
     * timerHandler and the TextView is changed on that handler's thread instead.
     */
    public class UpdateTimerTask extends TimerTask {
        private UpdateTimerTask() {}

        @Override
        public void run()
        {
            VpnStatusView.this.timerHandler.post(VpnStatusView.this.updateTimeTask);
        }
    }


    /**
     * Created while the view is constructed, so it uses that thread's looper; handleMessage only
     * defers to super, and the handler serves to run posted Runnables.
     */
    @SuppressLint("HandlerLeak")
    public Handler timerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };
    /**
     * When run, builds the base analytics params with the timeout flag and moves the shared
     * VpnManager to FAIL.
     */
    class ConnectTimeoutTask implements Runnable {
        ConnectTimeoutTask() {}

        @Override
        public void run()
        {
            Map<String, String> params = VpnUtils.buildBaseParams(VpnStatusView.this.context);
            params.put("connect_time_out", String.valueOf(true));
            VpnManager manager = VpnStatusView.this.vpnManager;
            // setState posts the status notify task on the manager's handler, so observers see
            // FAIL when it runs.
            manager.setState(ConnectState.FAIL);
        }
    }

    /**
     * One shared instance, so every post uses the same Runnable object.
     */
    public Runnable connectTimeoutTask = new ConnectTimeoutTask();

    class UpdateTimeTask implements Runnable {
        UpdateTimeTask() {}

        // Shows the elapsed connection time as hours:minutes:seconds
        @Override
        public void run()
        {
            VpnStatusView view = VpnStatusView.this;
            // The connection start time is stored in AppPrefs, so the elapsed time carries over
            // when the view is recreated.
            long connectedTime = AppPrefs.getConnectedTime(view.context);
            // A start time of zero or less is taken as now and saved, so the display begins at
            // 00:00:00.
            if (connectedTime <= 0) {
                connectedTime = System.currentTimeMillis();
                AppPrefs.setConnectedTime(view.context, connectedTime);
            }
            long elapsedSeconds = (System.currentTimeMillis() - connectedTime) / 1000;
            // A start time in the future, for example after the device clock moves back, is reset
            // to now and the display shows zero.
            if (elapsedSeconds < 0) {
                AppPrefs.setConnectedTime(view.context, System.currentTimeMillis());
                elapsedSeconds = 0;
            }
            int day = 0;
            int hour = 0;
            int min = 0;
            int sec = 0;
            // For 90061 s: day 1, remainder 3661, hour 1, left 61, min 1, sec 1; the day is then
            // folded into the hours, giving 25:01:01.
            if (elapsedSeconds >= 86400) {
                day = (int) (elapsedSeconds / 86400L);
                long temp = elapsedSeconds - 86400 * day;
                hour = (int) (temp / 3600L);
                temp = temp - hour * 3600;
                sec = (int) (temp % 60);
                min = (int) (temp / 60L);
            } else if (elapsedSeconds < 86400 && elapsedSeconds >= 3600L) {
                hour = (int) (elapsedSeconds / 3600L);
                long temp = elapsedSeconds - hour * 3600;
                sec = (int) (temp % 60);
                min = (int) (temp / 60L);
            } else if (elapsedSeconds >= 3600 || elapsedSeconds < 60) {
                sec = (int) elapsedSeconds;
            } else {
                min = (int) (elapsedSeconds / 60L);
                sec = (int) (elapsedSeconds % 60);
            }

            // Days are not shown as a separate field; they are added to the hours, so after 5 days
            // the hours read 120, since %02d pads short values but does not cut long ones.
            if (day > 0) {
                hour += day * 24;
            }
            String timeAsString = String.format(Locale.US, "%s:%s:%s", String.format(Locale.US, "%02d", hour), String.format(Locale.US, "%02d", min), String.format(Locale.US, "%02d", sec));
            view.connectTimeView.setText(timeAsString);
        }
    }

    /**
     * The single instance posted by every UpdateTimerTask tick.
     */
    public Runnable updateTimeTask = new UpdateTimeTask();


    public void hideConnectInfo()
    {
        String serverName = null;
        if (this.vpnManager == null || this.vpnManager.selectMode != 0) {
            if (this.vpnManager != null && this.vpnManager.currentServer != null && this.vpnManager.currentServer.config != null) {
                serverName = this.vpnManager.currentServer.config.area;
                if (!TextUtils.isEmpty(serverName)) {
                }
            }
        }
        // Only the time and the ping number and unit are hidden; pingDelayLayout keeps whatever
        // visibility it had.
        AppUtils.hideView(this.connectTimeView);
        AppUtils.hideView(this.pingDelayView);
        AppUtils.hideView(this.pingDelayUnitView);
    }


    /**
     * When connected, shows the time and ping views, sets the connected label and takes the ping
     * from the server-list entry whose IP matches the current server, falling back to the current
     * config's own value. While connecting, only the empty ping layout is shown; in any other
     * state the time and ping are hidden.
     */
    public void updateConnectState()
    {
        this.vpnManager.isConnected();
        if (this.vpnManager.isConnected()) {
            AppUtils.showView(connectTimeView);
            AppUtils.showView(pingDelayLayout);
            AppUtils.showView(pingDelayView);
            AppUtils.showView(pingDelayUnitView);
            connectButton.setText(R.string.op_connected);

            ServerInfo currentServer = vpnManager.currentServer;
            if (currentServer != null) {
                int pingDelay = -1;

                // A null config on the current server or on a list entry throws
                // NullPointerException, which is swallowed; pingDelay then stays at -1, so
                // updatePingDelay hides the ping.
                try {
                    // prefer the ping of the matching entry in the server list
                    boolean found = false;
                    if (vpnManager.serverList != null && vpnManager.serverList.servers != null) {
                        Iterator iterator = vpnManager.serverList.servers.iterator();
                        while(iterator.hasNext()) {
                            ServerConfig config = (ServerConfig)iterator.next();
                            // TextUtils.equals treats two null IPs as equal, so a current server
                            // with no IP can match a list entry that also has none.
                            if (TextUtils.equals(currentServer.config.ip, config.ip)) {
                                pingDelay = config.pingDelay;
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        pingDelay = currentServer.config.pingDelay;
                    }
                } catch (NullPointerException ignored) {
                }
                updatePingDelay(pingDelay);

            }
        } else {
            if (VpnManager.state == ConnectState.CONNECTING) {
                AppUtils.hideView(this.connectTimeView);
                AppUtils.showView(this.pingDelayLayout);
                AppUtils.hideView(this.pingDelayView);
                AppUtils.hideView(this.pingDelayUnitView);
            } else {
                AppUtils.hideView(this.connectTimeView);
                AppUtils.hideView(this.pingDelayView);
                AppUtils.hideView(this.pingDelayUnitView);
            }
        }
    }


    /**
     * Starts only while connected and when no timer is running; a leftover timer whose flag was
     * cleared is cancelled first. The first tick comes after one second and then once every
     * second.
     */
    public final void startConnectedTimer()
    {
        if (this.vpnManager != null && this.vpnManager.isConnected() && (this.timer == null || !this.timerScheduled)) {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            this.timerScheduled = true;
            this.timer = new Timer();
            this.timer.schedule(
                    new UpdateTimerTask(), 1000, 1000);
            // connectRequested is cleared here, so the success event, the toast and the detail
            // screen happen once for each connect request and not on every timer restart.
            if (MainActivity.connectRequested) {
                MainActivity.connectRequested = false;
                if (!(this.vpnManager.currentServer == null || this.vpnManager.currentServer.config == null)) {
                    // Builds a drawable name such as flag_us from the lower-cased country code;
                    // getIdentifier returns 0 if no such drawable exists, and that 0 is then sent
                    // as the drawable extra.
                    int resId = this.context.getResources().getIdentifier("flag_" + this.vpnManager.currentServer.config.country.toLowerCase(Locale.US), "drawable", this.context.getPackageName());
                    analytics = FirebaseAnalytics.getInstance(context);
                    Bundle bundle = new Bundle();
                    analytics.logEvent("vpn_Connected_success", bundle);
                    Toast.makeText(context, "Vpn Connect successfully", Toast.LENGTH_SHORT).show();
                    Dialog backDialog = MainActivity.backDialog;
                // While the back dialog is showing, the detail screen is skipped, although the
                // event and the toast have already gone out.
                if (backDialog != null && backDialog.isShowing()) {
                        return;
                    }
                    // isResumed is cleared before starting the activity, so a second success does
                    // not open another detail screen until MainActivity sets the flag again.
                    if (MainActivity.isResumed) {
                        MainActivity.isResumed = false;
                        Intent intent = new Intent(this.context, ConnectedDetailActivity.class);
                        intent.putExtra("con_name", this.vpnManager.currentServer.config.country);
                        intent.putExtra("ip_address",this.vpnManager.currentServer.config.ip);
                        intent.putExtra("drawable",resId);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    public final void stopTimer()
    {
        // Clearing the flag lets the next startConnectedTimer schedule a new timer; an update
        // already posted to timerHandler can still run once after the cancel.
        this.timerScheduled = false;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }


    public void refreshState(boolean isIdle)
    {
        // The isIdle argument has no effect on the result. The info is hidden when vpnManager is
        // null or when none of the five checks, including SignalService.isConnected, reports a
        // connection that is active or in progress.
        boolean hide = true;

        if (this.vpnManager != null) {
            if (VpnManager.state == ConnectState.CONNECTING
                    || VpnManager.state == ConnectState.CONNECTED
                    || this.vpnManager.isConnected()
                    || this.vpnManager.isConnecting()
                    || SignalService.isConnected()) {
                hide = false;
            }
        }
        if (hide) {
            hideConnectInfo();
        }
    }


    public void resetDash()
    {
        setDashValue(0);
    }


}
