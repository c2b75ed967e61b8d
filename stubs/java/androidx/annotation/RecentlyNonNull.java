// Stand-in for androidx.annotation.RecentlyNonNull, an Android SDK annotation that no registry
// serves (used in library code pasted into the app's utility classes). It means nothing here.
package androidx.annotation;

public @interface RecentlyNonNull {
}
