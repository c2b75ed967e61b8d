/*
 * Fragment inside ServerActivity that shows the grouped server list, a native ad slot, and a
 * fallback panel for an empty list or an illegal-server state. onCreate caches the activity and
 * the shared VpnManager. onViewCreated builds the adapter, fills it from vpnManager.serverList
 * through applyServerList, wires the header and refresh button, and lets refreshEmptyState choose
 * which panel is visible. Tapping a row or the header selects a server through
 * ServerActivity.selectServer, setting selectMode to 1 or 0. Several methods cast this to
 * DefaultServerListFragment and the adapter to SimpleCountryAdapter, so they assume exactly those
 * types.
 */
package app.servers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import com.lordazo.xturbovpn.securevpn.R;
import com.lordazo.xturbovpn.securevpn.activity.ServerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import ui.adapter.CountryAdapter;
import ui.adapter.SimpleCountryAdapter;
import vpn.connect.VpnManager;
import app.vpn.server.ServerConfig;
import app.vpn.server.ServerInfo;
import app.support.AppUtils;
import app.support.SettingsStore;
import app.vpn.json.FullConfig;
import app.vpn.util.VpnUtils;

public abstract class ServerListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public String tag = ServerListFragment.class.getName();
	public ServerActivity activity;
	public VpnManager vpnManager;

	public ListView serverList;
	public CountryAdapter adapter;
	public FrameLayout illegalUserLayout;
	public View rootView, headerView;
	public RelativeLayout headerLayout, relLayout;
	public FrameLayout adPlaceholder;
	public FrameLayout tempAdLayout;

	/**
	 * Returns early once detached, because the views may no longer belong to a live screen.
	 */
	public final void refreshEmptyState() {
		if (!isAdded()) {
			return;
		}

		if (adapter == null) {
			adapter = createAdapter();
		}
		// Shows the list only when the server is not flagged illegal and the adapter has rows (or
		// is still null after createAdapter); otherwise the fallback panel shows. For example,
		// zero rows with a legal server still shows the fallback panel.
		if ((adapter == null || adapter.getCount() > 0)
				&& !VpnManager.instance.isServerIllegal()) {
			AppUtils.hideView(illegalUserLayout);
			AppUtils.showView(serverList);
		} else {
			AppUtils.showView(illegalUserLayout);
			AppUtils.hideView(serverList);
		}
	}

	/**
	 * Guards onAdFailedToLoad so that a failure triggers a single request to the fallback ad unit,
	 * not a retry loop.
	 */
	public boolean retriedAd = false;
	/**
	 * The ad currently on screen, kept so it can be destroyed when it is replaced or when the
	 * fragment is destroyed.
	 */
	public NativeAd nativeAd;

	/**
	 * Replaces the adapter rows with servers grouped and sorted by AppUtils. If config or its
	 * server list is null, the old rows stay, but the adapter is still notified and the empty
	 * state is rechecked.
	 */
	public void applyServerList(FullConfig config) {
		if (!isAdded()) {
			return;
		}
		if (adapter == null) {
			adapter = createAdapter();
		}
		if (adapter != null) {
			SimpleCountryAdapter countryAdapter = (SimpleCountryAdapter) adapter;
			if (config != null && config.servers != null) {
				countryAdapter.countries.clear();
				// One elapsed-seconds stamp is stored on the adapter and also passed to the
				// grouping, so the rows and the adapter share the same reference time.
				long stamp = countryAdapter.referenceTime = AppUtils.getVpnRefreshElapsedSeconds();
				countryAdapter.countries.addAll(AppUtils.groupAndSortServers(config.servers, stamp, false));
				countryAdapter.countries.size();
			}
			countryAdapter.notifyDataSetChanged();
		}
		refreshEmptyState();
	}

	/**
	 * Starts Mobile Ads initialization and issues the load right away without waiting for its
	 * callback. On success, the ad is bound into a freshly inflated small ad view inside the
	 * placeholder; on failure, the extra ad unit is tried once.
	 */
	public final void loadNativeAd(final String adId) {
		MobileAds.initialize(activity,
				new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus status) {
					}
				});
		AdLoader.Builder builder = new AdLoader.Builder(activity, adId);

		builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
			@Override
			public void onNativeAdLoaded(NativeAd nativeAd) {
				// Destroys the previous ad before replacing it, so only one loaded ad is held at a
				// time.
				if (ServerListFragment.this.nativeAd != null) {
					ServerListFragment.this.nativeAd.destroy();
				}

				ServerListFragment.this.nativeAd = nativeAd;
				// Hides the temporary layout and shows the ad container now that ad content
				// exists.
				tempAdLayout.setVisibility(View.GONE);
				adPlaceholder.setVisibility(View.VISIBLE);
				NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.small_native_google_ads_layout, null);
				adView.setIconView(adView.findViewById(R.id.ad_app_icon));
				adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
				adView.setBodyView(adView.findViewById(R.id.ad_body));
				adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

				((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

				// A missing body or call to action becomes INVISIBLE, which keeps its layout
				// space, while a missing icon becomes GONE and collapses.
				if (nativeAd.getBody() == null) {
					adView.getBodyView().setVisibility(View.INVISIBLE);
				} else {
					adView.getBodyView().setVisibility(View.VISIBLE);
					((TextView) adView.getBodyView()).setText(nativeAd.getBody());
				}

				if (nativeAd.getIcon() == null) {
					adView.getIconView().setVisibility(View.GONE);
				} else {
					((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
					adView.getIconView().setVisibility(View.VISIBLE);
				}

				if (nativeAd.getCallToAction() == null) {
					adView.getCallToActionView().setVisibility(View.INVISIBLE);
				} else {
					adView.getCallToActionView().setVisibility(View.VISIBLE);
					((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
				}

				// Binds the ad only after the asset views are registered and filled, so the ad
				// view covers all of them.
				adView.setNativeAd(nativeAd);
				// Clears any earlier ad view so the placeholder holds exactly one.
				adPlaceholder.removeAllViews();
				adPlaceholder.addView(adView);
			}
		});

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Retry once with the fallback ad unit
				if (!retriedAd) {
					retriedAd = true;
					loadNativeAd(SettingsStore.nativeBannerAdUnitExtra);
				}
			}
		};

		AdLoader adLoader = builder.withAdListener(adListener).build();
		AdRequest request = new AdRequest.Builder().build();
		adLoader.loadAd(request);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be a ServerActivity; the cast fails otherwise.
		activity = (ServerActivity) getActivity();
		vpnManager = VpnManager.instance;
	}

	@Override
	public void onDestroy() {
		// Releases the last loaded ad along with the fragment.
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view when the fragment is not attached to an activity.
		if (getActivity() == null) {
			return null;
		}
		return inflater.inflate(R.layout.fragment_server_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		headerView = View.inflate(activity, R.layout.view_services_list_header, null);
		rootView = view;
		adPlaceholder = rootView.findViewById(R.id.vpn_fl_adplaceholder);
		tempAdLayout = rootView.findViewById(R.id.vpn_lytTemp);
		// An ad is requested only if the active network reports connected; otherwise nothing here
		// requests one later.
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = network != null && network.isConnected();
		if (isConnected) {
			loadNativeAd(SettingsStore.nativeBannerAdUnit);
		}
		serverList = view.findViewById(R.id.server_list);
		illegalUserLayout = view.findViewById(R.id.illegal_user_layout);
		// applyServerList runs before the ListView gets the adapter. At this point it only fills
		// the data and switches panel visibility.
		adapter = createAdapter();
		applyServerList(vpnManager.serverList);

		// The header is added before setAdapter and is not selectable. parent.getAdapter() in
		// onItemClick returns the header-wrapping adapter, so row positions already account for
		// it.
		serverList.addHeaderView(headerView, null, false);
		serverList.setAdapter(adapter);
		serverList.setOnItemClickListener(this);
		headerLayout = headerView.findViewById(R.id.header_layout);
		relLayout = headerView.findViewById(R.id.rel);
		DefaultServerListFragment fragment = (DefaultServerListFragment) this;
		if (fragment.vpnManager.isConnected() && fragment.vpnManager.selectMode == 1 && !fragment.vpnManager.currentServer.config.isVip) {
			FullConfig serviceList = fragment.vpnManager.serverList;
		}
		relLayout.setOnClickListener(this);
		((SimpleCountryAdapter) adapter).selectedListener = new CountryAdapter.CountrySelectListener() {
		};
		// Rechecks visibility now that the list, header and adapter are wired.
		refreshEmptyState();
		illegalUserLayout.findViewById(R.id.btn_refresh).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// A header tap is ignored when there are no rows. Otherwise it sets selectMode to 0 and
		// selects the first entry that AppUtils.firstServiceEntry returns from the full server
		// list.
		if (view == relLayout) {
			DefaultServerListFragment fragment = (DefaultServerListFragment) this;
			if (fragment.adapter == null || fragment.adapter.getCount() == 0) {
				return;
			}
			fragment.vpnManager.selectMode = 0;
			FullConfig serverList = fragment.vpnManager.serverList;
			fragment.activity.selectServer(AppUtils.firstServiceEntry(serverList, false));
		} else if (view == illegalUserLayout.findViewById(R.id.btn_refresh)) {
			ServerActivity activity = this.activity;
			SwipeRefreshLayout swipeRefresh = activity.swipeRefresh;
			if (!swipeRefresh.isRefreshing()) {
				swipeRefresh.setRefreshing(true);
			}
			activity.onRefresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DefaultServerListFragment fragment = (DefaultServerListFragment) this;
		try {
			// selectMode is set to 1 before the lookup, so it stays 1 even if a later step throws
			// and the catch swallows the error.
			fragment.vpnManager.selectMode = 1;
			ServerActivity activity = fragment.activity;
			ServerConfig entry = (ServerConfig) parent.getAdapter().getItem(position);
			ServerInfo server = new ServerInfo();
			// The tapped entry is matched against the current full server list, and the match
			// becomes the config passed to selectServer before buildBaseParams runs.
			server.config = AppUtils.findMatchingServer(entry, VpnManager.instance.serverList);
			activity.selectServer(server);
			VpnUtils.buildBaseParams(fragment.activity);
		} catch (Throwable t) {
		}
	}

	/**
	 * Supplies the list adapter. refreshEmptyState and applyServerList call it whenever adapter is
	 * null, and onViewCreated calls it unconditionally, replacing any earlier adapter.
	 */
	public abstract CountryAdapter createAdapter();
}
