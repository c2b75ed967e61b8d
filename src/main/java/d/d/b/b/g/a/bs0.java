/*
 * Assembles a graph of td3 providers from the app component a and the given modules, and zza asks
 * the final node C0 for a future of zzaf. The constructor is one long chain in which each field is
 * built from fields assigned before it, so the order of assignments carries the dependencies. Java
 * rejects reading a blank final field before it is set, so a wrong order does not compile. Three
 * branches meet at C0: A from the merged f91<sk2> sets, E from D, and B0, which folds in the
 * Bundle sources of z0 through A0.
 */
package d.d.b.b.g.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.gms.ads.internal.util.zzg;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa;
import com.google.android.gms.ads.nonagon.signalgeneration.zzab;
import com.google.android.gms.ads.nonagon.signalgeneration.zzad;
import com.google.android.gms.ads.nonagon.signalgeneration.zzae;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaf;
import com.google.android.gms.ads.nonagon.signalgeneration.zzf;
import com.google.android.gms.ads.nonagon.signalgeneration.zzx;
import com.google.android.gms.ads.nonagon.signalgeneration.zzy;
import com.google.android.gms.ads.nonagon.signalgeneration.zzz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class bs0 extends zzf {
  /**
   * Kept so that later steps can read its shared providers, such as a.i, a.j, a.s, a.o and a.Z, at
   * many points below.
   */
  public final cs0 a;
  public final td3<Context> b;
  public final td3<String> c;
  public final td3<bm> d;
  public final td3<String> e;
  public final td3<vl> f;
  public final td3<nl1> g;
  public final td3<nl1> h;
  public final td3<Map<lk2, nl1>> i;
  public final td3<ol1> j;
  public final td3<Set<f91<sk2>>> k;
  public final td3<xh0> l;
  public final td3<bm1> m;
  public final td3 n;
  public final td3<jm1> o;
  public final td3 p;
  public final td3<bl2> q;
  public final td3<ft1> r;
  public final td3<f91<sk2>> s;
  public final td3<dn1> t;
  public final td3<Set<f91<sk2>>> u;
  public final td3<tt1> v;
  public final td3<wt1> w;
  public final td3<f91<sk2>> x;
  public final td3<Set<f91<sk2>>> y;
  public final td3 z;
  public final td3<rk2> A;
  public final td3<xq1> B;
  public final td3<os1> C;
  public final td3<fq1> D;
  public final td3<zzad> E;
  public final td3<Context> F;
  public final td3<ApplicationInfo> G;
  public final td3<PackageInfo> H;
  public final td3<nw2<String>> I;
  public final td3<zzg> J;
  public final td3<yg2> K;
  public final td3<oh0> L;
  public final td3<wz0> M;
  public final td3<String> N;
  public final td3<uh2> O;
  public final td3<s42> P;
  public final td3<v32> Q;
  public final td3<n32> R;
  public final td3<Set<String>> S;
  public final td3<a72> T;
  public final td3<c42> U;
  public final td3<u52> V;
  public final td3 W;
  public final td3<Bundle> X;
  public final td3<i72> Y;
  public final td3<r52> Z;
  public final td3<f72> a0;
  public final td3<fe2> b0;
  public final td3<o82> c0;
  public final td3<j42> d0;
  public final td3<v42> e0;
  public final td3<nw2<String>> f0;
  public final td3<s32> g0;
  public final td3<k82> h0;
  public final td3<h92> i0;
  public final td3<k62> j0;
  public final td3<g82> k0;
  public final td3<y52> l0;
  public final td3<p62> m0;
  public final td3<p42> n0;
  public final td3<String> o0;
  public final td3<z02> p0;
  public final td3<v72> q0;
  public final td3<t82> r0;
  public final td3<jd2> s0;
  public final td3<d52> t0;
  public final td3<String> u0;
  public final td3<l72> v0;
  public final td3<i52> w0;
  public final td3<g62> x0;
  public final td3<c82> y0;
  public final td3<Set<w82<? extends v82<Bundle>>>> z0;
  public final td3<z82<Bundle>> A0;
  public final td3<m11> B0;
  public final td3<nw2<zzaf>> C0;

  /**
   * Only wires providers together: no zzb is called anywhere in this constructor, so building an
   * instance asks no provider for a value.
   */
  public bs0(
          cs0 appComponent,
          zzx module,
          oz0 storageModule,
          tm1 module2,
          t11 module3,
          wh2 module4,
          fe2 paramsInstance,
          jd2 signalsInstance) {
    this.a = appComponent;
    // b is built from module4 and a.i and is reused by c, F, O, Q, T, Z, e0, f0, h0, i0, k0 and
    // r0, so changing it affects both the signal branch and the Bundle branch.
    b = new yh2(module4, a.i);
    c = new yp1(b);
    d = id3.a(new zzy(module));
    e = id3.a(aq1.a);
    f =
        id3.a(
                new kk1(
                        a.i,
                        c,
                        a.j,
                        d,
            e)
        );

    g = id3.a(rk1.a);
    h = id3.a(tk1.a);
    // Builds a two-entry map from lk2 keys to nl1 providers, with SIGNALS mapped to g and RENDERER
    // to h; both are put into a_5 before providers.b() turns the builder into i.
    ld3 providers = md3.a(2);
    cb2.F0(lk2.SIGNALS, "key");
    cb2.F0(g, "provider");
    providers.a_5.put(lk2.SIGNALS, g);
    cb2.F0(lk2.RENDERER, "key");
    cb2.F0(h, "provider");
    providers.a_5.put(lk2.RENDERER, h);
    i = providers.b();
    // j pairs f, which joins a.i, c, a.j, d and e, with the keyed map i; k then reads that map
    // only through j.
    j = new pl1(f, i);
    k = id3.a(new vk1((td3) nj2.a, j));
    l = new zh2(module4, a.Z);
    m = id3.a(new cm1(a.z, l));

    // filters holds the single element zl1.a; its built form n joins m and a.s inside o.
    pd3 filters = rd3.a(1, 0);
    filters.a.add(zl1.a);
    n = filters.c();
    o = id3.a(new km1(m, n, a.s));

    // p is built with one individual source, ct1.a, and no collections; r joins it with q, which
    // reads e.
    ArrayList signalSources = new ArrayList<>(1);
    List noCollections = Collections.emptyList();
    signalSources.add(ct1.a);
    p = new rd3<>(signalSources, noCollections);
    q = id3.a(new cq1(e));
    r = id3.a(new gt1(p, q));
    s = id3.a(new yl1(o, (td3) nj2.a, r));
    t = id3.a(new en1(a.a0, a.O));
    u =
        new cn1(
            module2,
            t,
            (td3) nj2.a);

    v = id3.a(ut1.a);
    w = new xt1(v);
    x = id3.a(new kt1(w, (td3) nj2.a));
    // y merges two kinds of input. The individual list holds s and x, each a provider of one
    // f91<sk2>, and the collection list holds k and u, each a provider of a whole set. The adds
    // alternate between the lists, but each list keeps its own order.
    ArrayList individualProviders = new ArrayList<>(2);
    ArrayList collectionProviders = new ArrayList<>(2);
    collectionProviders.add(k);
    individualProviders.add(s);
    collectionProviders.add(u);
    individualProviders.add(x);
    y = new rd3<>(individualProviders, collectionProviders);

    z = new uk2(y);
    A = id3.a(new tk2(nj2.a, a.o, z));
    B = new yq1(a.i);
    C =
            new ps1(
                    a.i,
                    a.q,
                    br0.a,
                    a.m0,
                    a.n0,
                    a.o0,
                    xq0.a
            );

    // D combines a.o, nj2.a, B and C; E wraps D and becomes the second input of C0.
    D = new gq1(a.o, nj2.a, B, C);
    E = new zzae((td3) nj2.a, D);
    F = id3.a(new u11(module3, b));
    // G and H both derive from F, which wraps b through module3; a0 later reads G and H again as a
    // Bundle source, and B0 reads them directly.
    G = new sp1(F);
    H = id3.a(new xp1(F, G));
    I = id3.a(new qp1(A, F));
    J = new xh2(module4, a.Z);
    // K comes from module3 alone and is shared by L and by the Bundle sources P, Q, R, d0, q0, w0
    // and y0.
    K = new y11(module3);
    L = id3.a(new vz0(a.s, l, K));
    M = id3.a(new xz0(a.s, L));
    N = new w11(module3, M);
    O = id3.a(new vh2(b, l));
    P = new t42(N, a.y, M, O, K);
    Q = new x32(a.d0, K, b, a.Z);
    R = new p32(a.s, K);
    // S is read by both T and W, so those two Bundle sources share one Set<String> provider.
    S = id3.a(new zzaa(module));
    T = new c72(a.b0, b, S);
    U =
        new h42(
            a.b0, a.u, a.F, a.e0);

    V = new w52(F, nj2.a);

    W = new a42(S);
    X = new v11(module3);
    Y = new k72(nj2.a, X);
    Z = new s52(b, nj2.a);
    a0 = new g72(G, H);
    // b0 and s0 come from kd3.b of paramsInstance and signalsInstance; c0 and t0 wrap them in turn.
    b0 = kd3.b(paramsInstance);
    c0 = new q82(b0);
    d0 = new l42(nj2.a, K, a.j, l);
    e0 = new x42(nj2.a, b);
    f0 = id3.a(new pp1(a.P, b, nj2.a));
    g0 = new t32(f0, (td3) nj2.a);
    h0 = new m82(nj2.a, b, a.j);
    i0 = new i92(nj2.a, b);
    j0 = new m62(nj2.a);
    k0 = new i82(a.G, nj2.a, b);
    l0 = new a62(nj2.a);
    m0 = new r62(nj2.a, a.h0);
    n0 = new q42((td3) nj2.a, a.Z);
    o0 = id3.a(new zzz(module));
    p0 = id3.a(new a12(a.u));
    q0 =
        new x72(
            nj2.a,
            a.o,
            o0,
            a.w,
            F,
            K,
            p0,
            a.u
        );
    r0 = new u82(nj2.a, b);
    s0 = kd3.b(signalsInstance);
    t0 = new e52(s0);
    u0 = id3.a(vp1.a);
    v0 = new n72(e, u0);
    w0 = new k52(nj2.a, a.H, K, o0);
    x0 = new i62(a.b0, a.M);
    y0 =
        new e82(
            nj2.a,
            a.o,
            o0,
            F,
            K,
            a.O);

    // Collects the thirty Bundle sources that z0 and then A0 combine; the capacity matches the
    // thirty adds. Two entries, a.d0 and a.g0, come from the app component and not from this
    // constructor.
    ArrayList bundleSources = new ArrayList<>(30);
    List noBundleCollections = Collections.emptyList();
    bundleSources.add(P);
    bundleSources.add(Q);
    bundleSources.add(R);
    bundleSources.add(T);
    bundleSources.add(U);
    bundleSources.add(V);
    bundleSources.add(W);
    bundleSources.add(Y);
    bundleSources.add(Z);
    bundleSources.add(a0);
    bundleSources.add(c0);
    bundleSources.add(d0);
    bundleSources.add(e0);
    bundleSources.add(g0);
    bundleSources.add(h0);
    bundleSources.add(a.d0);
    bundleSources.add(i0);
    bundleSources.add(a.g0);
    bundleSources.add(j0);
    bundleSources.add(k0);
    bundleSources.add(l0);
    bundleSources.add(m0);
    bundleSources.add(n0);
    bundleSources.add(q0);
    bundleSources.add(r0);
    bundleSources.add(t0);
    bundleSources.add(v0);
    bundleSources.add(w0);
    bundleSources.add(x0);
    bundleSources.add(y0);
    z0 = new rd3<>(bundleSources, noBundleCollections);
    A0 = new a92<>((td3) nj2.a, z0);
    // B0 gathers A, a.j, G, c, tp1.a, H, I, J, e and A0, so it is where the signal set and the
    // combined Bundle sources meet.
    B0 =
        new n11(
            A,
            a.j,
            G,
            c,
            tp1.a,
            H,
            I,
            J,
            e,
            A0
        );

    // C0 ties together A, E and B0 and is the only field that zza reads.
    C0 = id3.a(new zzab(A, E, B0));
  }

  @Override
  public final nw2<zzaf> zza() {
    // The returned nw2 comes straight from C0, so every provider built in the constructor feeds
    // this result.
    return C0.zzb();
  }
}
