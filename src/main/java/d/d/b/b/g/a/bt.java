package d.d.b.b.g.a;

import android.os.IInterface;

/**
 * Binder interface exposing two String getters, zze and zzf.
 */
public interface bt extends IInterface {

  String zze();

  String zzf();
}
