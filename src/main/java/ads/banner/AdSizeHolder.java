/*
 * Wraps an AdSize so banner dimensions can be passed around as ready-made constants. Equality,
 * hashing and the string form all delegate to the wrapped size, so two holders built from equal
 * sizes compare equal and hash alike.
 */
package ads.banner;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.AdSize;

@Deprecated
public final class AdSizeHolder {
    @RecentlyNonNull
    public static final AdSizeHolder SMART_BANNER = new AdSizeHolder(-1, -2, "mb");
    @RecentlyNonNull
    public static final AdSizeHolder BANNER = new AdSizeHolder(320, 50, "mb");
    @RecentlyNonNull
    public static final AdSizeHolder MEDIUM_RECTANGLE = new AdSizeHolder(300, 250, "as");
    @RecentlyNonNull
    public static final AdSizeHolder FULL_BANNER = new AdSizeHolder(468, 60, "as");
    @RecentlyNonNull
    public static final AdSizeHolder LEADERBOARD = new AdSizeHolder(728, 90, "as");
    @RecentlyNonNull
    public static final AdSizeHolder WIDE_SKYSCRAPER = new AdSizeHolder(160, 600, "as");
    public final AdSize adSize;

    public AdSizeHolder(int width, int height, String label) {
        this(new AdSize(width, height));
    }

    public AdSizeHolder(@RecentlyNonNull AdSize adSize) {
        this.adSize = adSize;
    }

    @Override // java.lang.Object
    public final boolean equals(@RecentlyNonNull Object obj) {
        // The instanceof check also rejects null, so equals(null) returns false rather than
        // throwing.
        if (!(obj instanceof AdSizeHolder)) {
            return false;
        }
        return this.adSize.equals(((AdSizeHolder) obj).adSize);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.adSize.hashCode();
    }

    @Override // java.lang.Object
    @RecentlyNonNull
    public final String toString() {
        return this.adSize.toString();
    }
}
