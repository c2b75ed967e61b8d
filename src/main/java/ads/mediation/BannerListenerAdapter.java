/*
 * Bridges banner ad events from the AdListener and AppEventListener callbacks to a
 * MediationBannerListener. Each call passes the owning adapter as the source, so the listener can
 * tell which adapter raised it. Every callback forwards one to one, and the class keeps no state
 * beyond the two fields fixed at construction.
 */
package ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.mediation.MediationBannerListener;

import d.d.b.b.g.a.mp;

public final class BannerListenerAdapter extends AdListener implements AppEventListener, mp {
    /**
     * Passed as the first argument of every call made on the listener.
     */
    public final AbstractAdViewAdapter adapter;
    public final MediationBannerListener listener;

    public BannerListenerAdapter(AbstractAdViewAdapter abstractAdViewAdapter, MediationBannerListener mediationBannerListener) {
        this.adapter = abstractAdViewAdapter;
        this.listener = mediationBannerListener;
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdClicked() {
        this.listener.onAdClicked(this.adapter);
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdClosed() {
        this.listener.onAdClosed(this.adapter);
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // The load error reaches the listener unchanged, next to the adapter.
        this.listener.onAdFailedToLoad(this.adapter, loadAdError);
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdLoaded() {
        this.listener.onAdLoaded(this.adapter);
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdOpened() {
        this.listener.onAdOpened(this.adapter);
    }

    @Override // com.google.android.gms.ads.admanager.AppEventListener
    public final void onAppEvent(String name, String info) {
        // App events go through the listener's zza method with the adapter, then the event name,
        // then its info, in that order.
        this.listener.zza(this.adapter, name, info);
    }
}
