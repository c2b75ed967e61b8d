/*
 * Shows a server's country name, IP address and flag image, all passed in as intent extras.
 * onCreate offers an interstitial through InterstitialManager and starts the Mobile Ads SDK. It
 * requests a medium-rectangle banner only when the device reports a connected network.
 * loadBannerAd reveals the ad card once a banner loads; on the first failure it retries once with
 * the extra unit, tracked by usingFallbackAd. Each creation also logs a
 * vpn_ConnectedDetailActivity analytics event.
 */
package com.lordazo.xturbovpn.securevpn.activity;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import ads.loader.InterstitialManager;
import app.support.SettingsStore;
import app.listeners.ConnectedDetailInitListener;

import androidx.appcompat.app.AppCompatActivity;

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

public class ConnectedDetailActivity extends AppCompatActivity {
    public CardView googleAdsCard;
    /**
     * Set on the first banner failure, so the fallback unit is requested at most once per activity
     * instance.
     */
    public boolean usingFallbackAd = false;
    public ImageView disconnectImage;
    public TextView nameText;
    public TextView ipText;
    public Toolbar toolbar;
    public String countryName;
    public String ipAddress;
    public String className = ConnectedDetailActivity.class.getName();
    public int imageResId;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onBackPressed() {

        // Back closes the screen and then offers an interstitial.
        super.onBackPressed();
        InterstitialManager.show(ConnectedDetailActivity.this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_detail);
        InterstitialManager.show(ConnectedDetailActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's navigation button finishes directly, so unlike the back key it doesn't
        // call InterstitialManager.show.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        googleAdsCard = (CardView) findViewById(R.id.google_ads);
        // Initialization completion is reported to ConnectedDetailInitListener; the banner request
        // below does not wait for it.
        MobileAds.initialize(ConnectedDetailActivity.this, new ConnectedDetailInitListener(ConnectedDetailActivity.this));
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // disconnected and skips the banner.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected) {

            loadBannerAd(SettingsStore.bannerAdUnit);
        }
        disconnectImage = (ImageView) findViewById(R.id.dis_con_image);
        nameText = (TextView) findViewById(R.id.dis_con_name);
        ipText = (TextView) findViewById(R.id.dis_con_ip);
        countryName = getIntent().getStringExtra("con_name");
        ipAddress = getIntent().getStringExtra("ip_address");
        // imageResId is 0 when the drawable extra is absent.
        imageResId = getIntent().getIntExtra("drawable", 0);

        // countryName is used as a region code: for example, Locale("", "DE").getDisplayCountry()
        // gives "Germany" under an English default locale.
        nameText.setText(new Locale("", countryName).getDisplayCountry());
        disconnectImage.setImageResource(imageResId);
        ipText.setText(ipAddress);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        // An empty bundle is sent, so the event carries only its name.
        firebaseAnalytics.logEvent("vpn_" + "ConnectedDetailActivity", params);

    }


    /**
     * Each call creates a new AdView and adds it to ad_view_container, so after a fallback the
     * container holds two AdViews.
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
                // googleAdsCard is made visible only here, once the primary or the fallback banner
                // has loaded.
                googleAdsCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (!usingFallbackAd) {
                    usingFallbackAd = true;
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
