/*
 * Shows servers in two ViewPager pages, each a DefaultServerListFragment, under a pull-to-refresh
 * layout that starts StartupTask or flags the one already running. Page order is chosen once from
 * DeviceInfo.isVip and kept in tabsSwapped, which the pager adapter and the page listener both use
 * to map positions to fragments. A broadcast receiver waits for operation code 105 with the update
 * flag set, then pushes vpnManager.serverList into both pages. Picking a server stores it in
 * VpnManager, posts a change notice, finishes the screen and broadcasts operation 107.
 */
package com.lordazo.xturbovpn.securevpn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lordazo.xturbovpn.securevpn.R;
import com.lordazo.xturbovpn.securevpn.view.CustomSwipeRefreshLayout;
import com.lordazo.xturbovpn.securevpn.view.CustomToolbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import ads.loader.InterstitialManager;
import app.galnobex.DeviceInfo;
import vpn.connect.VpnManager;
import app.vpn.server.ServerInfo;
import app.servers.DefaultServerListFragment;
import app.servers.ServerListFragment;
import app.listeners.ServerRefreshRunnable;
import app.vpn.json.FullConfig;
import app.task.StartupTask;
import app.support.AppUtils;
import app.base.BaseActivity;
import app.base.ToolbarListener;

public class ServerActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public VpnManager vpnManager;
    public CustomSwipeRefreshLayout swipeRefresh;
    public ViewPager viewPager;
    public ServerListFragment firstPage;
    public ServerListFragment secondPage;
    /**
     * The page that the refresh layout is attached to; its serverList is passed to
     * setScrollableChildView.
     */
    public ServerListFragment currentPage;
    public ImageView rightIcon;
    public CustomToolbar toolbar;

    public OperationReceiver operationReceiver;
    public FirebaseAnalytics analytics;

    /**
     * Read once in onCreate. When true, position 0 shows secondPage instead of firstPage.
     */
    public boolean tabsSwapped = false;




    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        // Cleared while this screen is open and set back to true on back and in onDestroy.
        MainActivity.isResumed = false;
        InterstitialManager.show(ServerActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.menu_main_services));
        toolbar.setIconLeft(R.drawable.ic_back_black);

        ((CustomToolbar) findViewById(R.id.toolbar)).setOnTabClickListener(new ToolbarListener(this));
        vpnManager = VpnManager.instance;
        tabsSwapped = DeviceInfo.isVip(context);


        rightIcon = (ImageView) findViewById(R.id.tb_right_icon);

        swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.service_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        firstPage = new DefaultServerListFragment();
        secondPage = new DefaultServerListFragment();

        viewPager = (ViewPager) findViewById(R.id.service_viewpager);
        viewPager.setAdapter(new ServerPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // While a refresh runs, the enabled state is left alone. Otherwise pull-to-refresh
                // is disabled during a horizontal drag, so the gesture isn't taken as a pull, and
                // is re-enabled in the idle and settling states.
                if (swipeRefresh.isRefreshing()) return;
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (swipeRefresh.isEnabled()) {
                        swipeRefresh.setEnabled(false);
                    }
                } else {
                    if (!swipeRefresh.isEnabled()) {
                        swipeRefresh.setEnabled(true);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (tabsSwapped) {
                    // Uses the same mapping as ServerPagerAdapter.getItem, then repoints the
                    // refresh layout at the selected page's list.
                    currentPage = position == 0 ? secondPage : firstPage;
                } else {
                    currentPage = position == 0 ? firstPage : secondPage;
                }
                swipeRefresh.setScrollableChildView(currentPage.serverList);
            }
        });
        viewPager.setCurrentItem(0);

        // Set directly for position 0, using the same mapping as onPageSelected.
        currentPage = tabsSwapped ? secondPage : firstPage;

        for (View v : new View[]{rightIcon}) {
            v.setOnClickListener(this);
        }

        // Registered as not exported, so only broadcasts from this app reach the receiver. It is
        // unregistered in onDestroy before super runs.
        IntentFilter filter = new IntentFilter("secure_handler_operation_on_mainactivity");
        operationReceiver = new OperationReceiver();
        ContextCompat.registerReceiver(this, operationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        analytics.logEvent("vpn_ServerActivity", bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MainActivity.isResumed = true;
        InterstitialManager.show(ServerActivity.this);

    }

    @Override
    public void onDestroy() {
        if (operationReceiver != null) {
            unregisterReceiver(operationReceiver);
        }
        super.onDestroy();

        MainActivity.isResumed = true;

    }

    @Override
    public void onClick(View v) {
        // The toolbar's right icon starts a manual refresh, turning the spinner on first if it
        // isn't already.
        if (v == rightIcon) {
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Without a network, a toast is shown and, if the spinner is on, a ServerRefreshRunnable
        // is posted after 100 ms. No task is started.
        if (!AppUtils.isNetworkConnectedSafe(context)) {
            Toast.makeText(context, R.string.tip_no_network_desc, Toast.LENGTH_SHORT).show();
            if (swipeRefresh.isRefreshing()) {
                handler.postDelayed(new ServerRefreshRunnable(this), 100);
            }
            return;
        }
        // Only one StartupTask runs at a time: if one is running, needsUiUpdate is set instead of
        // starting another. When the VPN manager is paused, reconnectCount is raised before the
        // new task starts.
        if (!StartupTask.running) {
            if (vpnManager.paused) {
                vpnManager.reconnectCount++;
            }
            new StartupTask(context, true).start();
        } else {

            StartupTask.needsUiUpdate = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If VIP status has changed since onCreate, both pages are refilled from the current
        // server list, and any exception is ignored. tabsSwapped itself is not updated, so the
        // page order stays as it was created.
        if (tabsSwapped != DeviceInfo.isVip(context)) {
            try {
                FullConfig serverList = vpnManager.serverList;

                secondPage.applyServerList(serverList);
                firstPage.applyServerList(serverList);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onReady() {
        // Attaches the refresh layout to the starting page's list.
        swipeRefresh.setScrollableChildView(currentPage.serverList);
    }

    public void selectServer(ServerInfo info) {
        // The server is stored before NotifyServerChanged is posted to the manager's handler. The
        // screen then finishes, and operation 107 is broadcast afterwards.
        vpnManager.currentServer = info;
        vpnManager.handler.post(vpnManager.new NotifyServerChanged());
        finish();

        DeviceInfo.sendOperationBroadcast(context, 107);
    }

    public class ServerPagerAdapter extends FragmentPagerAdapter {

        public ServerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Same page order as onPageSelected: with tabsSwapped, position 0 is secondPage.
        @Override
        public Fragment getItem(int position) {
            if (tabsSwapped) {
                return position == 0 ? secondPage : firstPage;
            }
            return position == 0 ? firstPage : secondPage;
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, one for each fragment.
            return 2;
        }
    }

    public class OperationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Broadcasts are ignored once finished is set or when the action differs. A missing
            // operation extra reads as -1 and a missing flag reads as false.
            if (!finished && TextUtils.equals(intent.getAction(), "secure_handler_operation_on_mainactivity")) {
                int opCode = intent.getIntExtra("operation", -1);
                boolean needsUiUpdate = intent.getBooleanExtra("need_to_update_ui", false);

                // Only code 105 with the update flag refreshes the lists. The 500 ms delay runs
                // before applying, and finished is checked again because the activity may have
                // finished by then.
                if (opCode == 105 && needsUiUpdate) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!finished) {
                                try {
                                    // A NullPointerException from reading or applying the list is
                                    // printed and skipped. After that, if the spinner is on, a
                                    // ServerRefreshRunnable is still posted after 100 ms.
                                    FullConfig serverList = vpnManager.serverList;

                                    secondPage.applyServerList(serverList);
                                    firstPage.applyServerList(serverList);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }


                                if (swipeRefresh.isRefreshing()) {
                                    handler.postDelayed(new ServerRefreshRunnable(ServerActivity.this), 100);
                                }
                            }
                        }
                    }, 500);
                }

            }
        }
    }
}
