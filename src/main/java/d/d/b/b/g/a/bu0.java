/*
 * Forwards pause, resume and destroy to the adapter at c.a by calling zzl, zzm and zzi. On resume
 * it also passes the context, wrapped in b_2, to t. Any failure is logged through ji0.zzj with a
 * message naming the step.
 */
package d.d.b.b.g.a;

import android.content.Context;

public final class bu0 implements d31 {
  public final nh2 c;

  public bu0(nh2 proxy) {
    c = proxy;
  }

  @Override
  public final void x(Context context) {
    try {
      try {
        this.c.a.zzl();
      } catch (Throwable t) {
        // Wrapping in ch2 lets the outer catch log every failure, so no Throwable from the adapter
        // leaves these methods.
        throw new ch2(t);
      }
    } catch (ch2 e) {
      ji0.zzj("Cannot invoke onPause for the mediation adapter.", e);
    }
  }

  @Override
  public final void y(Context context) {
    try {
      try {
        this.c.a.zzm();
      } catch (Throwable t) {
        throw new ch2(t);
      }
      // A null context skips t(), but zzm has already run, so resume still happens.
      if (context == null) {
        return;
      }
      try {
        this.c.a.t(new d.d.b.b.e.b_2<>(context));
      } catch (Throwable t) {
        throw new ch2(t);
      }
    } catch (ch2 e) {
      ji0.zzj("Cannot invoke onResume for the mediation adapter.", e);
    }
  }

  @Override
  public final void A(Context context) {
    try {
      try {
        this.c.a.zzi();
      } catch (Throwable t) {
        throw new ch2(t);
      }
    } catch (ch2 e) {
      ji0.zzj("Cannot invoke onDestroy for the mediation adapter.", e);
    }
  }
}
