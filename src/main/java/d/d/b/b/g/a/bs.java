/*
 * Client-side binder proxy for the IAdLoaderBuilderCreator interface. L packs its arguments into a
 * Parcel and sends transaction 1 through q. It then returns the binder read from the reply.
 */
package d.d.b.b.g.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class bs extends ql3 implements IInterface {
  public bs(IBinder delegate) {
    super(delegate, "com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
  }

  /**
   * Writes must stay in this order (context, adUnitId, appInfo, then the int), because the
   * receiving side reads the Parcel in the same sequence. The binder is read before
   * response.recycle(), since a recycled Parcel must not be read again.
   */
  public final IBinder L(d.d.b.b.e.a context, String adUnitId, j70 appInfo, int source) {

    Parcel parcel = l();
    sl3.f(parcel, context);
    parcel.writeString(adUnitId);
    sl3.f(parcel, appInfo);
    parcel.writeInt(212910000);

    Parcel response = q(1, parcel);
    IBinder value = response.readStrongBinder();
    response.recycle();

    return value;
  }

}
