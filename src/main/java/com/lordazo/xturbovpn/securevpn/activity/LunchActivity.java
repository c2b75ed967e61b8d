package com.lordazo.xturbovpn.securevpn.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.MoreApp.Api;
import com.lordazo.xturbovpn.securevpn.MoreApp.ApiClient;
import com.lordazo.xturbovpn.securevpn.R;

import ads.loader.AdsConfigLoader;
import ads.loader.InterstitialManager;
import ads.loader.LoadAdsDataCallback;
import ads.loader.LoadTimeoutTask;
import app.galnobex.DeviceInfo;
import app.listeners.LunchConnectClickListener;
import app.listeners.LunchDismissListener;
import app.listeners.LunchScaleAnimatorListener;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Launcher splash: animates the logo, starts the backend refresh and loads the remote ads config,
 * whose splash ad path opens MainActivity. Without network it shows the no-internet dialog.
 */
public class LunchActivity extends Activity {

    /**
     * Static fields keep their values across LunchActivity instances in one process until
     * something resets them.
     */
    public static boolean resumedFromAd = false;
    public static boolean mainLaunched = false;
    public static boolean isAdsReady = false;
    public boolean isDialogDismissed = false;
    public Handler splashHandler;
    public Runnable splashRunnable;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_lunch);
        ImageView logo = findViewById(R.id.lunch_logo);
        // Scales the logo from half size to full size over 1000 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 1.0f);
        animator.setDuration(1000L);
        animator.addUpdateListener(new LunchScaleAnimatorListener(this, logo));
        animator.start();
        // Started before the network check, so it runs even when the no-internet dialog is shown.
        DeviceInfo.startPingThread(this, false);
        if (isNetworkAvailable()) {
            loadAdsData();
        } else {
            showNoInternetDialog();
        }
    }

    public boolean isNetworkAvailable() {
        return InterstitialManager.isNetworkAvailable(this);
    }

    public void loadAdsData() {
        // A launch in a process that already went on to MainActivity must go on again.
        SplashOpenAds.splashShown = false;
        // AdsConfigLoader holds its state in static fields. Each launch overwrites the activity,
        // resets loadTime to 0 and posts a new timeout task.
        AdsConfigLoader.activity = this;
        AdsConfigLoader.loadTime = 0;
        AdsConfigLoader.timeoutActive = true;
        AdsConfigLoader.timeoutRunnable = new LoadTimeoutTask();
        AdsConfigLoader.handler.post(AdsConfigLoader.timeoutRunnable);
        AdsConfigLoader.api = ApiClient.getAdsIdClient().create(Api.class);
        // The config request carries an empty JSON object.
        AdsConfigLoader.api.getAdsId(RequestBody.create(MediaType.parse("application/json"), "{}"))
                .enqueue(new LoadAdsDataCallback(this));
        // The splash ad path opens MainActivity only once a config has arrived; when the config
        // fails or takes longer than 10 s, this opens it instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // splashShown is set before startActivity, so this timer does nothing once
                // anything has set it. isFinishing skips the launch when this splash is already
                // closing.
                if (!SplashOpenAds.splashShown && !isFinishing()) {
                    SplashOpenAds.splashShown = true;
                    mainLaunched = true;
                    startActivity(new Intent(LunchActivity.this, MainActivity.class));
                    finish();
                }
            }
        }, 10000L);
    }

    public void showNoInternetDialog() {
        // Each call builds a new dialog; any earlier one is not dismissed here.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_no_internet);
        dialog.findViewById(R.id.btn_connect).setOnClickListener(new LunchConnectClickListener(this, dialog));
        dialog.setOnDismissListener(new LunchDismissListener(this));
        dialog.show();
    }
}
