/*
 * Turns a Bundle into one combined future. It builds signal sources from owner on every call, asks
 * each source for a future, and merges the results with the Bundle's JSON form. Four sources are
 * wrapped in e72 with a long value and a scheduler taken from owner.b.o. Once all futures have
 * started, cb2.t3 combines them, and y82 receives both the future list and the JSON on ti0.a.
 */
package d.d.b.b.g.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.zzs;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public final class bs1 implements rv2 {
  public final fr0 a;

  public bs1(fr0 owner) {
    this.a = owner;
  }

  @Override
  public final nw2 zza(Object input) {
    fr0 owner = this.a;
    Bundle bundle = (Bundle) input;
    // The final y82 step runs on this executor; the per-source listeners below use ti0.f instead.
    ow2 resultExecutor = ti0.a;
    cb2.x1(resultExecutor);
    kh0 loader = new kh0();
    ow2 executor = ti0.a;
    cb2.x1(executor);
    String packageName = owner.a.a.f;
    cb2.x1(packageName);
    la2 loaderSource = new la2(loader, executor, packageName);
    ScheduledExecutorService scheduler = owner.b.o.zzb();
    e72 loaderWithTimeout = new e72<>(loaderSource, 0L, scheduler);
    nb0 resolver = new nb0();
    ScheduledExecutorService scheduler1 = owner.b.o.zzb();
    Context context = owner.b.b.b;
    cb2.x1(context);
    ta2 resolverSource = new ta2(resolver, scheduler1, context);
    ScheduledExecutorService scheduler2 = owner.b.o.zzb();
    // Only the resolver wrapper gets its long value from flag yv.i2, read through kr.d.c at call
    // time; the other three e72 wrappers get 0L.
    pv<Long> timeoutFlag = yv.i2;
    long timeout = kr.d.c.a(timeoutFlag).longValue();
    e72 resolverWithTimeout = new e72<>(resolverSource, timeout, scheduler2);
    mh0 collector = new mh0();
    Context context1 = owner.b.b.b;
    cb2.x1(context1);
    ScheduledExecutorService scheduler3 = owner.b.o.zzb();
    ow2 executor1 = ti0.a;
    cb2.x1(executor1);
    int version = owner.a.b;
    l92 collectorSource = new l92(collector, context1, scheduler3, executor1, version);
    ScheduledExecutorService scheduler4 = owner.b.o.zzb();
    e72 collectorWithTimeout = new e72<>(collectorSource, 0L, scheduler4);
    ow2 executor2 = ti0.a;
    cb2.x1(executor2);
    eb2 executorSource = new eb2(executor2);
    ScheduledExecutorService scheduler5 = owner.b.o.zzb();
    e72 executorSourceWithTimeout = new e72<>(executorSource, 0L, scheduler5);
    w82 staticSource = ab2.a;
    Context context2 = owner.b.b.b;
    cb2.x1(context2);
    String packageName1 = owner.a.a.f;
    cb2.x1(packageName1);
    ow2 executor3 = ti0.a;
    cb2.x1(executor3);
    u92 packageSource = new u92(context2, packageName1, executor3);
    // Five more sources go into an array so that ft2.k can take them after the six named ones; the
    // last comes from owner.b.x0 and is cast to w82.
    w82[] otherSources = new w82[5];
    kl settings = new kl();
    ow2 executor4 = ti0.a;
    cb2.x1(executor4);
    Context context3 = owner.b.b.b;
    cb2.x1(context3);
    otherSources[0] = new ea2(settings, executor4, context3);
    otherSources[1] = owner.b();
    otherSources[2] = owner.c();
    mh0 collector1 = new mh0();
    Context context4 = owner.b.b.b;
    cb2.x1(context4);
    th0 state = owner.b.Z.zzb();
    ScheduledExecutorService scheduler6 = owner.b.o.zzb();
    ow2 executor5 = ti0.a;
    cb2.x1(executor5);
    String packageName2 = owner.a.a.f;
    cb2.x1(packageName2);
    otherSources[3] = new aa2(collector1, context4, state, scheduler6, executor5, packageName2);
    otherSources[4] = (w82) owner.b.x0.zzb();
    // sources is a Set, so the loop order below, and with it the order of futures, follows
    // whatever ft2.k returns.
    Set sources = ft2.k(
        loaderWithTimeout,
        resolverWithTimeout,
        collectorWithTimeout,
        executorSourceWithTimeout,
        staticSource,
        packageSource,
        otherSources);
    JSONObject json = zzs.zzc().zzh(bundle);
    // The same list is passed to both cb2.t3 and y82, so the combining step sees every source's
    // future.
    ArrayList futures = new ArrayList<>(sources.size());
    for (w82 source : (Set<w82>) sources) {
      // Each source is asked for its future before the flag is checked, so the request has already
      // begun when the start time is taken.
      nw2 future = source.zza();
      // when the flag is on, each result is handed the time its request started
      if (kx.a.d().booleanValue()) {
        long startTime = zzs.zzj().b();
        future.a(new x82(source, startTime), ti0.f);
      }
      futures.add(future);
    }
    return cb2.t3(futures).a(new y82(futures, json), resultExecutor);
  }
}
