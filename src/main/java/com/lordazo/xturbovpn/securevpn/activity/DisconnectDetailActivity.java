/*
 * Shows a connection summary: country name, IP address, connection time and flag from intent
 * extras, plus download and upload totals read from MainActivity. onCreate offers an interstitial,
 * starts the Mobile Ads SDK and loads a medium-rectangle banner when a network is connected. It
 * may also show a rate dialog, depending on a coin flip, two preferences and the static
 * LunchActivity.isAdsReady. loadBannerAd retries once with the extra unit on failure, and the ad
 * card becomes visible when a banner loads. The back key and toolbar navigation both go through
 * onBackPressed, which also offers an interstitial.
 */
package com.lordazo.xturbovpn.securevpn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import ads.loader.InterstitialManager;
import app.support.SettingsStore;
import app.ratedialog.RateAppDialog;
import app.listeners.DisconnectDetailInitListener;
import app.galnobex.AppPrefs;

import androidx.appcompat.app.AppCompatActivity;
import app.vpn.util.VpnUtils;

import com.lordazo.xturbovpn.securevpn.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Random;

public class DisconnectDetailActivity extends AppCompatActivity {
    public ImageView disconnectImage;
    public TextView nameText;
    public TextView ipText;
    public TextView timeText;
    public Toolbar toolbar;
    public String className = DisconnectDetailActivity.class.getName();
    /**
     * Once the first banner failure has triggered the fallback, it stays true for the rest of this
     * activity's life.
     */
    public boolean retried = false;
    public LinearLayout dataLayout;
    public TextView downloadText, uploadText;
    public CardView adCard;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onBackPressed() {
        // Back closes the screen and then offers an interstitial.
        super.onBackPressed();
        InterstitialManager.show(DisconnectDetailActivity.this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disconnect_detail);
        InterstitialManager.show(DisconnectDetailActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        adCard = (CardView) findViewById(R.id.google_ads);
        // Initialization reports to DisconnectDetailInitListener; the banner request below doesn't
        // wait for it to finish.
        MobileAds.initialize(DisconnectDetailActivity.this, new DisconnectDetailInitListener(DisconnectDetailActivity.this));
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A null active network means no connection, so no banner is requested and adCard keeps
        // its layout visibility.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected) {
            loadBannerAd(SettingsStore.bannerAdUnit);
        }

        Random random = new Random();
        // nextInt(2) yields 0 or 1, so the rate-dialog branch is entered on about half of the
        // creations.
        int nextInt = random.nextInt(2);
        if (nextInt % 2 == 1) {
            // firsttime_rate defaults to 0, so the dialog stays possible until 1 is stored under
            // that key.
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("firsttime_rate", 0) != 1) {
                // Checking and then setting the static flag means this branch runs at most once
                // while isAdsReady stays true in the process.
                if (!LunchActivity.isAdsReady) {
                    LunchActivity.isAdsReady = true;
                    if (!isFinishing()) {
                        // first_time_dialogue defaults to true, so the first qualifying pass only
                        // stores false and shows nothing. The dialog appears from the second
                        // qualifying pass on: pass one stores false, and pass two finds false and
                        // opens RateAppDialog.
                        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_time_dialogue", true)) {
                            PreferenceManager.getDefaultSharedPreferences(this)
                                    .edit()
                                    .putBoolean("first_time_dialogue", false)
                                    .apply();
                        } else {
                            RateAppDialog rateAppDialog = new RateAppDialog(this);
                            rateAppDialog.show();
                        }
                    }
                }
            }
        }

        Intent intent = getIntent();
        String countryName = intent.getStringExtra("countryname");
        String ipAddress = intent.getStringExtra("ipaddress");
        String connectTime = intent.getStringExtra("con_time");
        // The extra keys differ from the connected screen's: countryname, ipaddress and con_time;
        // drawable defaults to 0.
        int imageResId = intent.getIntExtra("drawable", 0);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Navigation routes through onBackPressed, so unlike the connected screen it also offers
        // an interstitial.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        dataLayout = findViewById(R.id.data_dow_upload);
        downloadText = findViewById(R.id.dataDL);
        uploadText = findViewById(R.id.dataUL);
        disconnectImage = (ImageView) findViewById(R.id.dis_con_image);
        nameText = (TextView) findViewById(R.id.dis_con_name);
        ipText = (TextView) findViewById(R.id.dis_con_ip);
        timeText = (TextView) findViewById(R.id.disconnecttime);

        // The traffic totals row is hidden when AppPrefs.shouldShowSpeedNotification returns
        // false.
        if (!AppPrefs.shouldShowSpeedNotification(this)) {
            dataLayout.setVisibility(View.GONE);
        }

        // A missing country extra is tolerated here and leaves the name label as it is in the
        // layout.
        if (countryName != null) {
            nameText.setText(new Locale("", countryName).getDisplayCountry());
        }
        ipText.setText(ipAddress);
        timeText.setText(connectTime);
        disconnectImage.setImageResource(imageResId);

        // The download label shows MainActivity.downloadBytes and the upload label uploadBytes,
        // both formatted as byte totals by VpnUtils.formatTraffic.
        downloadText.setText(getString(R.string.label_down) + VpnUtils.formatTraffic(this, MainActivity.downloadBytes, false));
        uploadText.setText(getString(R.string.label_up) + VpnUtils.formatTraffic(this, MainActivity.uploadBytes, false));
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        // Logged with an empty bundle on every creation, so the event carries only its name.
        firebaseAnalytics.logEvent("vpn_" + "DisconnectDetailActivity", params);
    }

    /**
     * Same flow as the connected screen's banner: each call adds a new AdView to
     * ad_view_container, so after a fallback the container holds two views.
     */
    public final void loadBannerAd(String bannerAdUnit) {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        BaseAdView adView = new AdView(this);
        adView.setAdUnitId(bannerAdUnit);
        adContainerView.addView(adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // adCard is made visible only here, when the primary or the fallback banner loads.
                adCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // retried limits the fallback to one extra request with bannerAdUnitExtra.
                if (!retried) {
                    retried = true;
                    loadBannerAd(SettingsStore.bannerAdUnitExtra);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });


    }


}
