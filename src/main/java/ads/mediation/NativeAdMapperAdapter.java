/*
 * Copies the fields of a loaded UnifiedNativeAd into a UnifiedNativeAdMapper so the ad can be
 * handed on through mediation. The constructor does all the copying, and trackViews is the only
 * overridden method.
 */
package ads.mediation;

import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.zze;
import com.google.android.gms.ads.formats.zzg;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.Map;

public final class NativeAdMapperAdapter extends UnifiedNativeAdMapper {
    public NativeAdMapperAdapter(UnifiedNativeAd unifiedNativeAd) {
        setHeadline(unifiedNativeAd.getHeadline());
        setImages(unifiedNativeAd.getImages());
        setBody(unifiedNativeAd.getBody());
        setIcon(unifiedNativeAd.getIcon());
        setCallToAction(unifiedNativeAd.getCallToAction());
        setAdvertiser(unifiedNativeAd.getAdvertiser());
        setStarRating(unifiedNativeAd.getStarRating());
        setStore(unifiedNativeAd.getStore());
        setPrice(unifiedNativeAd.getPrice());
        zzb(unifiedNativeAd.zza());
        // Setting both flags to true tells the mapper's host that this mapper handles impression
        // recording and click handling itself instead of leaving them to the SDK.
        setOverrideImpressionRecording(true);
        setOverrideClickHandling(true);
        zza(unifiedNativeAd.getVideoController());
    }

    @Override // com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
    public final void trackViews(View view, Map<String, View> clickableViews, Map<String, View> nonClickableViews) {
        if (view instanceof zzg) {
            throw null;
        }
        // The view is looked up in zze.zza. A view of type zzg, or one with an entry in zze.zza,
        // ends in the NullPointerException raised by throw null; any other view returns without
        // doing anything.
        zze holder = zze.zza.get(view);
        if (holder != null) {
            throw null;
        }
    }
}
