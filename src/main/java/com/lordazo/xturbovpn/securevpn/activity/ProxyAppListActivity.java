/*
 * Lets the user choose which installed apps are excluded from the VPN, keeping the excluded
 * package names in a set saved to shared preferences under "disable_app_list". The app list is
 * taken from ItemRegistry when it holds entries, or else loaded and sorted by AppListLoader.
 * refreshList then pushes the list into AppListAdapter, which shares the disabledApps set with the
 * activity, so switch and select-all edits land in one set. On back, that set is compared with the
 * copy loaded at start; if the VPN is up or connecting and they differ, a dialog asks for a
 * restart before saving.
 */
package com.lordazo.xturbovpn.securevpn.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordazo.xturbovpn.securevpn.R;
import com.lordazo.xturbovpn.securevpn.view.CustomToolbar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.signallab.lib.SignalService;

import ui.adapter.AppListAdapter;
import ads.loader.InterstitialManager;
import app.galnobex.AppPrefs;
import vpn.connect.VpnManager;
import app.model.AppEntry;
import app.support.AppUtils;
import app.support.BackgroundTask;
import app.support.SettingsStore;
import app.core.ItemRegistry;
import app.base.BaseActivity;
import app.base.ToolbarListener;
import app.ui.signal.SignalDialog;
import app.vpn.util.VpnUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ProxyAppListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Package names excluded from the VPN. After refreshList the adapter's selectedPackages is
     * this same set object, so edits made through either one reach both.
     */
    public Set<String> disabledApps;
    /**
     * Assigned to ItemRegistry's own items list in onCreate, so clearing and refilling it in
     * loadAppList also changes the registry's list.
     */
    public List<AppEntry> appInfos;
    public TextView headerTitle;

    /**
     * Copy of the stored exclusions taken in loadDisabledApps and left unchanged as the baseline
     * that onBackPressed compares against.
     */
    public Set<String> savedDisabledApps;
    public AppListAdapter appAdapter;
    public ListView listView;
    public LinearLayout selectAllLayout;
    public ImageView selectAllSwitch;
    public SwipeRefreshLayout refreshLayout;
    public Dialog tipDialog;

    public CustomToolbar toolbar;
    /**
     * Mirrors the select-all switch. updateSelectAllState sets it true only when no package is
     * excluded.
     */
    public boolean allSelected = false;

    public NativeAd nativeAd;
    public String logTag = ProxyAppListActivity.class.getName();
    public FrameLayout adContainer, loadingFrame;
    /**
     * Set once the fallback ad unit has been requested, so a failed load is retried at most once
     * per activity instance.
     */
    public boolean adFallbackTried = false;

    public FirebaseAnalytics analytics;
    /**
     * The current background loader. loadAppList reuses it while its running flag is set instead
     * of starting another scan.
     */
    public AppListLoader appListLoader;

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);


        // Cleared while this screen is open and set back to true on back and in onDestroy.
        MainActivity.isResumed = false;
        InterstitialManager.show(ProxyAppListActivity.this);

        // The light status bar flag and setStatusBarColor exist from API 23 onward, so older
        // devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        ((CustomToolbar) findViewById(R.id.toolbar)).setOnTabClickListener(new ToolbarListener(this));
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.menu_vpn_setting));
        disabledApps = new ArraySet<>(0);
        savedDisabledApps = new ArraySet<>(0);
        appInfos = ItemRegistry.getInstance().items;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (ListView) findViewById(R.id.list);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_main_content_text);
        headerTitle = findViewById(R.id.app_header_title);
        selectAllLayout = (LinearLayout) findViewById(R.id.select_all_layout);
        selectAllSwitch = (ImageView) findViewById(R.id.select_all_switch);


        // Use our custom app list adapter.
        appAdapter = new AppListAdapter(context);
        appAdapter.switchListener = new AppSelectSwitch();
        listView.setAdapter(appAdapter);

        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping to false excludes every listed package, and flipping to true empties
                // the excluded set. selectedPackages is the same set as disabledApps once
                // refreshList has run.
                allSelected = !allSelected;
                if (!allSelected) {
                    for (AppEntry info : appAdapter.apps) {
                        appAdapter.selectedPackages.add(info.packageName);
                    }
                } else if (appAdapter.selectedPackages != null) {
                    appAdapter.selectedPackages.clear();
                }
                appAdapter.notifyDataSetChanged();
                updateSelectAllState();
            }
        });
        //Load Ad block code

        adContainer = findViewById(R.id.vpn_fl_adplaceholder);
        loadingFrame = findViewById(R.id.vpn_lytTemp);
        // An ad is only requested when an active, connected network exists; otherwise loadNativeAd
        // is never called.
        ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            loadNativeAd(SettingsStore.nativeBannerAdUnit);
        }
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        analytics.logEvent("vpn_ProxyAppListActivity", bundle);
    }

    @Override
    public void onBackPressed() {

        // Leaving is refused while every listed app is excluded: with apps listed and a selected
        // count of zero, a tip dialog is shown and the activity stays open. An empty list does not
        // block leaving.
        try {
            if (getSelectedCount() == 0 && appAdapter.apps.size() > 0) {
                SignalDialog dialog = new SignalDialog(context);
                dialog.setMessage(R.string.tip_none_select);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.label_ok, true, null);
                AppPrefs.showDialog(context, dialog.build());
                return;
            }

            boolean shouldReconnect = false;

            VpnManager vpnManager = VpnManager.instance;
            // A restart is only offered when the VPN is connected or connecting and the exclusion
            // set differs from the one loaded at start. Example: saved {a, b} and current {a, c}
            // have equal sizes, but c is not in the saved set, so shouldReconnect becomes true;
            // current {b, a} leaves it false.
            if (vpnManager != null && (SignalService.isConnected() || vpnManager.isConnecting())) {
                int curDisSize = disabledApps.size();
                int savedDisSize = savedDisabledApps.size();
                if (curDisSize > 0) {
                    if (curDisSize == savedDisSize) {
                        for (String pkg : disabledApps) {
                            if (!savedDisabledApps.contains(pkg)) {
                                shouldReconnect = true;
                                break;
                            }
                        }
                    } else {
                        shouldReconnect = true;
                    }
                } else if (savedDisSize > 0) {
                    shouldReconnect = true;
                }
            }

            if (shouldReconnect) {
                showRestartTip();
            } else {

                // With no change or the VPN idle, the set is saved straight away and the screen
                // closes without asking.
                saveDisabledApps();
                super.onBackPressed();
                MainActivity.isResumed = true;

                InterstitialManager.show(ProxyAppListActivity.this);
            }
        } catch (Throwable e) {
            super.onBackPressed();
            MainActivity.isResumed = true;
            InterstitialManager.show(ProxyAppListActivity.this);
        }

    }

    @Override
    public void onDestroy() {
        // Only a non-empty list is stored back into the registry, where a later instance's onReady
        // can reuse it without a rescan.
        if (appInfos != null && appInfos.size() > 0) {
            ItemRegistry.getInstance().items = appInfos;
        }
        super.onDestroy();

        MainActivity.isResumed = true;


        // Dismisses the restart tip if it was built, then releases the native ad.
        AppPrefs.dismissDialog(context, tipDialog);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void onReady() {
        // A list already held in the registry is shown at once without a rescan; only an empty
        // list starts a background load. Exclusions are loaded first in both branches, so
        // refreshList sees the saved set.
        if (appInfos != null && appInfos.size() > 0) {
            refreshLayout.setRefreshing(true);
            loadDisabledApps();
            refreshList();
            refreshLayout.setRefreshing(false);
        } else {
            loadDisabledApps();
            loadAppList();
        }
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh always rescans installed apps, even when a cached list exists.
        loadAppList();
    }

    public final int getSelectedCount() {
        int count = appAdapter.getCount();
        // Returns 0 for an empty adapter. Example: 10 apps listed with 3 of them in disabledApps
        // gives 7.
        if (count <= 0) return 0;
        // The adapter count is the number of apps listed; only listed apps that are excluded count
        // against it, not excluded packages that are no longer installed.
        for (AppEntry info : appAdapter.apps) {
            if (disabledApps.contains(info.packageName)) count--;
        }
        return count;
    }

    public final void loadAppList() {
        // A new loader starts only when none is running, so repeated swipes during a scan don't
        // start parallel scans.
        if (appListLoader == null || !appListLoader.running) {
            appListLoader = new AppListLoader();
            appListLoader.listener = new BackgroundTask.TaskCallback() {
                @Override
                public void onStart() {
                    refreshLayout.setRefreshing(true);
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(Object result) {
                    refreshLayout.setRefreshing(false);
                    // When finished is set, the new result is dropped and the existing list is
                    // redrawn.
                    if (!finished) {
                        appInfos.clear();
                        // Contents are replaced in place, which keeps the list object shared with
                        // ItemRegistry.
                        appInfos.addAll((List) result);
                    }
                    refreshList();
                }

                @Override
                public void onFailure() {
                    // On failure the current list is redrawn unchanged, which also stops the
                    // refresh spinner.
                    refreshList();
                }
            };
            appListLoader.start();
        }
    }

    public void loadDisabledApps() {
        // The stored set is copied into both sets rather than kept, since a set returned by
        // SharedPreferences must not be modified. If nothing is stored, both sets keep their
        // contents, which are empty on first load.
        final Set<String> prevDisabledPackages = AppUtils.getPrefs(context,
                "disable_app_list").getStringSet("disable_app_list", null);

        if (prevDisabledPackages != null) {
            disabledApps.clear();
            disabledApps.addAll(prevDisabledPackages);

            savedDisabledApps.clear();
            savedDisabledApps.addAll(prevDisabledPackages);
        }
    }

    public void refreshList() {
        refreshLayout.setRefreshing(false);
        // Repointed on every refresh, so the adapter always edits the activity's current
        // disabledApps set.
        appAdapter.selectedPackages = disabledApps;
        if (appInfos != null) {
            // The adapter's list is refilled from appInfos rather than replaced. If appInfos is
            // null, the adapter keeps its old entries.
            appAdapter.apps.clear();
            appAdapter.apps.addAll(appInfos);
        }
        appAdapter.notifyDataSetChanged();

        updateSelectAllState();
    }

    public void updateSelectAllState() {
        // The switch shows on only when nothing is excluded. Partial or full exclusion shows off.
        if (disabledApps.size() <= 0) {
            allSelected = true;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_on);
        } else if (disabledApps.size() == appAdapter.apps.size()) {
            allSelected = false;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_off);
        } else if (disabledApps.size() < appAdapter.apps.size()) {
            allSelected = false;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_off);
        } else if (disabledApps.size() > appAdapter.apps.size()) {
            allSelected = false;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_off);
        } else {
            allSelected = false;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_on);
        }
        // The header shows how many listed apps still use the VPN, formatted with the US locale,
        // and the header is then made visible.
        headerTitle.setText(String.format(Locale.US, getString(R.string.label_use_vpn_for),
                getSelectedCount()));
        AppUtils.showView(findViewById(R.id.app_list_header));
    }

    public final void showRestartTip() {
        // Built once and kept in tipDialog, so repeated back presses reuse the same dialog, which
        // onDestroy dismisses.
        if (tipDialog == null) {
            SignalDialog dialog = new SignalDialog(context);
            AppUtils.showView(dialog.title);
            dialog.title.setText(R.string.tip_tips);
            dialog.setMessage(R.string.tip_apply);
            // Restart saves and returns RESULT_OK to the caller; Later also saves but finishes
            // without setting a result.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.op_restart, true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDisabledApps();
                            setResult(Activity.RESULT_OK);
                            finish();

                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.op_later, true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDisabledApps();
                            finish();
                        }
                    });
            tipDialog = dialog.build();
        }
        AppPrefs.showDialog(context, tipDialog);
    }

    public void saveDisabledApps() {
        // apply writes asynchronously. The set is stored as it stands, including excluded packages
        // that are no longer listed.
        if (disabledApps != null) {
            AppUtils.getPrefs(getApplicationContext(), "disable_app_list")
                    .edit()
                    .putStringSet("disable_app_list", disabledApps)
                    .apply();
        }
    }

    private class AppSelectSwitch implements AppListAdapter.SwitchListener {
        @Override
        public void onSwitch(AppEntry info, boolean on) {
            String pkg = info.packageName;
            if (on) {
                disabledApps.remove(pkg);
            } else {
                disabledApps.add(pkg);
            }
            updateSelectAllState();

        }
    }


    public class AppListLoader extends BackgroundTask {
        @Override
        public Object doInBackground() {
            try {
                // Any exception while listing or sorting is swallowed, and an empty list is
                // returned as the result instead of an error.
                List<AppEntry> appList = VpnUtils.getInstalledInternetApps(context);
                if (appList.size() > 0) {
                    //Sort by app name
                    Collections.sort(appList, new AppNameComparator());
                }
                return appList;
            } catch (Exception e) {
                // Fall back to an empty list
            }
            return new ArrayList<>();
        }
    }

    public class AppNameComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            String s1 = a.name;
            String s2 = b.name;

            int result = 0;
            int len1 = s1.length();
            int len2 = s2.length();
            int pos = 0;
            for (int len = Math.min(len1, len2); pos < len; ++pos) {
                char t1 = s1.charAt(pos);
                char t2 = s2.charAt(pos);
                if (t1 != t2) {
                    t1 = Character.toUpperCase(t1);
                    t2 = Character.toUpperCase(t2);
                    if (t1 != t2) {
                        t1 = Character.toLowerCase(t1);
                        t2 = Character.toLowerCase(t2);
                        if (t1 != t2) {
                            result = t1 - t2;
                            break;
                        }
                    }
                }
            }
            if (result != 0) {
                return result;
            }
            return len1 - len2;
        }
    }

    public final void loadNativeAd(String unitId) {
        // MobileAds is initialized on every call, the fallback retry included, with an empty
        // completion callback. The ad request below does not wait for it.
        MobileAds.initialize(ProxyAppListActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        AdLoader.Builder builder = new AdLoader.Builder(ProxyAppListActivity.this, unitId);

        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Any ad already shown is destroyed before the new one is kept, and the
                        // loading frame is swapped for the ad container.
                        if (ProxyAppListActivity.this.nativeAd != null) {
                            ProxyAppListActivity.this.nativeAd.destroy();
                        }
                        ProxyAppListActivity.this.nativeAd = nativeAd;
                        loadingFrame.setVisibility(View.GONE);
                        adContainer.setVisibility(View.VISIBLE);
                        // Each asset view is registered with the NativeAdView and then filled. A
                        // missing body or call-to-action is hidden but keeps its space, while a
                        // missing icon is removed from the layout.
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.small_native_google_ads_layout, null);
                        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                        adView.setBodyView(adView.findViewById(R.id.ad_body));
                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                        if (nativeAd.getBody() == null) {
                            adView.getBodyView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getBodyView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                        }

                        if (nativeAd.getIcon() == null) {
                            adView.getIconView().setVisibility(View.GONE);
                        } else {
                            ((ImageView) adView.getIconView()).setImageDrawable(
                                    nativeAd.getIcon().getDrawable());
                            adView.getIconView().setVisibility(View.VISIBLE);
                        }
                        if (nativeAd.getCallToAction() == null) {
                            adView.getCallToActionView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getCallToActionView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                        }

                        // setNativeAd ties the registered asset views to the ad. The container's
                        // old view is then replaced by this one.
                        adView.setNativeAd(nativeAd);

                        adContainer.removeAllViews();
                        adContainer.addView(adView);

                    }
                });

        AdListener adListener =
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On the first failure the extra unit is requested once. If that request
                        // also fails, adFallbackTried is already set, so nothing more is loaded.
                        if (!adFallbackTried) {
                            adFallbackTried = true;
                            loadNativeAd(SettingsStore.nativeBannerAdUnitExtra);
                        }


                    }
                };


        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

}
