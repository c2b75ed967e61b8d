/*
 * Builds a graph of td3 providers for a single ad load, and a() returns the loader at its end. The
 * constructor wraps its arguments and the parent component's shared providers into small
 * providers. It combines those into keyed maps built through ld3, and into sets that mix single
 * providers with whole sets. Each assignment reads only fields set before it, so the order of
 * statements is the order of dependencies. The main chain ends in e2, built from twelve arguments,
 * and a() asks e2 for its value through zzb().
 */
package d.d.b.b.g.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.overlay.zzo;
import com.google.android.gms.ads.internal.util.zzg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

// Wires the provider graph of one ad load; a() hands out the resulting loader.
public final class vr0 extends cb1 {

  /**
   * Field initializers run after super() and before the constructor body, so c already holds this
   * component when the constructor hands it out as w1.
   */
  public final vr0 c = this;
  /**
   * Parent component. Many providers in the constructor read its fields (this.b.i, this.b.j,
   * this.b.Z and others), so it must be assigned before the first of those reads.
   */
  public final cs0 b;
  /**
   * Keeps the adsRegistry argument. The constructor also passes the same object straight to many
   * providers: u, V0, O0, t1, M1 and most of those built from g2 onward.
   */
  public final m71 a;
  public final td3<Context> d;
  public final td3<xh0> e;
  public final td3<uh2> f;
  public final td3<f91<k21>> g;
  public final td3<String> h;
  public final td3<String> i;
  public final td3<vl> j;
  public final td3<fe2> k;
  public final td3<al1> l;
  public final td3<f91<k21>> m;
  public final td3<bm1> n;
  public final td3<sl1> o;
  public final td3<bl2> p;
  public final td3<ys1> q;
  public final td3<f91<k21>> r;
  public final td3<dn1> s;
  public final td3<Set<f91<k21>>> t;
  public final td3<Set<f91<k21>>> u;
  public final td3<yg2> v;
  public final td3<jo1> w;
  public final td3<f91<k21>> x;
  public final td3<nl1> y;
  public final td3<nl1> z;
  public final td3<Map<lk2, nl1>> A;
  public final td3<ol1> B;
  public final td3<Set<f91<sk2>>> C;
  /**
   * Declared raw, like F, N, X0, e0 and f1, so the compiler cannot check what these hand out. A
   * new consumer must match what the constructor actually assigns.
   */
  public final td3 D;
  public final td3<jm1> E;
  public final td3 F;
  public final td3<ft1> G;
  public final td3<f91<sk2>> H;
  public final td3<Set<f91<sk2>>> I;
  public final td3<tt1> J;
  public final td3<wt1> K;
  public final td3<f91<sk2>> L;
  public final td3<Set<f91<sk2>>> M;
  public final td3 N;
  public final td3<rk2> O;
  public final td3<Context> P;
  public final td3<ApplicationInfo> Q;
  public final td3<PackageInfo> R;
  public final td3<nw2<String>> S;
  public final td3<zzg> T;
  public final td3<oh0> U;
  public final td3<wz0> V;
  public final td3<String> W;
  public final td3<s42> X;
  public final td3<v32> Y;
  public final td3<n32> Z;
  public final td3<Set<String>> a0;
  public final td3<a72> b0;
  public final td3<c42> c0;
  public final td3<u52> d0;
  public final td3 e0;
  public final td3<Bundle> f0;
  public final td3<i72> g0;
  public final td3<r52> h0;
  public final td3<f72> i0;
  public final td3<o82> j0;
  public final td3<j42> k0;
  public final td3<v42> l0;
  public final td3<nw2<String>> m0;
  public final td3<s32> n0;
  public final td3<k82> o0;
  public final td3<h92> p0;
  public final td3<k62> q0;
  public final td3<g82> r0;
  public final td3<y52> s0;
  public final td3<p62> t0;
  public final td3<p42> u0;
  public final td3<z02> v0;
  public final td3<v72> w0;
  public final td3<t82> x0;
  public final td3<jd2> y0;
  public final td3<d52> z0;
  public final td3<String> A0;
  public final td3<l72> B0;
  public final td3<i52> C0;
  public final td3<g62> D0;
  public final td3<c82> E0;
  /**
   * Set of thirty Bundle-producing signal providers; G0 wraps it through a92.
   */
  public final td3<Set<w82<? extends v82<Bundle>>>> F0;
  public final td3<z82<Bundle>> G0;
  /**
   * Gathers O, the package providers Q and R, S, T, h, i and G0. Both K0 and e2 read it.
   */
  public final td3<m11> H0;
  public final td3<lt1> I0;
  public final td3<pt1> J0;
  public final td3<au1> K0;
  public final td3<rt1> L0;
  public final td3<f91<k21>> M0;
  public final td3<Set<f91<k21>>> N0;
  public final td3<j21> O0;
  public final td3<f91<d51>> P0;
  public final td3<f91<d51>> Q0;
  public final td3<y01> R0;
  public final td3<f91<d51>> S0;
  public final td3<f91<d51>> T0;
  public final td3<Set<f91<d51>>> U0;
  public final td3<Set<f91<d51>>> V0;
  public final td3<f91<d51>> W0;
  public final td3 X0;
  public final td3<f91<d51>> Y0;
  public final td3<Set<f91<d51>>> Z0;
  public final td3<b51> a1;
  public final td3<f91<h51>> b1;
  public final td3<Set<f91<h51>>> c1;
  public final td3<f51> d1;
  public final td3<qq1> e1;
  public final td3 f1;
  public final td3<Map<String, it0>> g1;
  public final td3<xt0> h1;
  public final td3<tt0> i1;
  public final td3<jt0> j1;
  public final td3<lt0> k1;
  public final td3<rt0> l1;
  public final td3<nt0> m1;
  public final td3<zt0> n1;
  public final td3<pt0> o1;
  public final td3<Map<String, ht0>> p1;
  public final td3<ft0> q1;
  public final td3<qy1> r1;
  public final td3<gv1> s1;
  public final td3<py1> t1;
  public final td3<ug2> u1;
  public final td3<rl2> v1;
  /**
   * Exposes this component, through c, as a cb1 provider to x1, A1, F1, H1 and J1.
   */
  public final td3<cb1> w1;
  public final td3<nx1> x1;
  public final td3<vz1> y1;
  public final td3<bv1<ga1>> z1;
  public final td3<jx1> A1;
  public final td3<c02<ga1, nh2, yw1>> B1;
  public final td3<uw> C1;
  public final td3<x41> D1;
  public final td3<oj1> E1;
  public final td3<fx1> F1;
  public final td3<qw> G1;
  public final td3<x02> H1;
  public final td3<o02<ga1>> I1;
  public final td3<rw1> J1;
  public final td3<s11> K1;
  public final td3<q02> L1;
  public final td3<m71> M1;
  public final td3<ky1> N1;
  /**
   * Renderer providers keyed by renderer name; P1 wraps this map.
   */
  public final td3<Map<String, bv1<ga1>>> O1;
  public final td3<jy0<ga1>> P1;
  public final td3<uy1<ga1>> Q1;
  public final td3<f91<h71>> R1;
  public final td3<f91<h71>> S1;
  public final td3<Set<f91<h71>>> T1;
  public final td3<f71> U1;
  public final td3<tg2> V1;
  public final td3<br1> W1;
  public final td3<os1> X1;
  public final td3<wr1> Y1;
  public final td3<tq1> Z1;
  public final td3<kp1> a2;
  public final td3<kq1> b2;
  public final td3<Map<String, td3<lr1>>> c2;
  public final td3<jr1> d2;
  /**
   * End of the main chain: a() returns e2.zzb().
   */
  public final td3<lz0<ga1>> e2;
  public final td3<Set<f91<d31>>> f2;
  public final td3<Set<f91<d31>>> g2;
  public final td3<f91<h21>> h2;
  public final td3<Set<f91<h21>>> i2;
  public final td3<Set<f91<h21>>> j2;
  public final td3<y81> k2;
  public final td3<f91<h21>> l2;
  public final td3<f91<c31>> m2;
  public final td3<f91<c31>> n2;
  public final td3<Set<f91<c31>>> o2;
  public final td3<Set<f91<c31>>> p2;
  public final td3<Set<f91<u41>>> q2;
  public final td3<f91<mp>> r2;
  public final td3<f91<mp>> s2;
  public final td3<Set<f91<mp>>> t2;
  public final td3<Set<f91<mp>>> u2;
  public final td3<Set<f91<r91>>> v2;
  public final td3<Set<f91<n91>>> w2;
  public final td3<f91<w31>> x2;
  public final td3<f91<w31>> y2;
  public final td3<f91<w31>> z2;
  public final td3<Set<f91<w31>>> A2;
  public final td3<Set<f91<w31>>> B2;
  public final td3<Set<f91<w31>>> C2;
  public final td3<f91<w31>> D2;
  public final td3<Set<f91<qa>>> E2;
  public final td3<Set<f91<qa>>> F2;
  public final td3<Set<f91<qa>>> G2;
  public final td3<x61> H2;
  public final td3<Set<f91<zzo>>> I2;
  public final td3<Set<f91<VideoController.VideoLifecycleCallbacks>>> J2;
  public final td3<Set<f91<y21>>> K2;
  public final td3<Set<f91<co2>>> L2;
  public final td3<Set<f91<co2>>> M2;
  public final td3<c41> N2;
  public final td3<Set<f91<wi>>> O2;
  public final td3<Set<f91<q61>>> P2;

  /**
   * Each argument enters the graph only through providers built from it. Examples: store through
   * those paired with V (P0, R1, h2, m2, r2, x2), clientSupplier through those paired with s,
   * tokenHolder through d, e and T, receiverHolder through v, P, W, f0, u1 and K1, and source
   * through G1 and L1. config, requestHolder and context are wrapped whole by kd3.b.
   */
  public vr0(
      cs0 appComponent,
      oz0 store,
      sh2 messageHolder,
      a11 codecHolder,
      tm1 clientSupplier,
      m71 adsRegistry,
      t11 receiverHolder,
      wh2 tokenHolder,
      q02 source,
      tg2 context,
      fe2 config,
      jd2 requestHolder) {
    super();
    // b must be set before any this.b read below, the first being the provider for d.
    this.b = appComponent;
    this.a = adsRegistry;
    // d and P (set further down) are both Context providers, one from tokenHolder and one from
    // receiverHolder. Consumers below pick one or the other, so check which one a new consumer
    // needs.
    this.d = new yh2(tokenHolder, this.b.i);
    this.e = new zh2(tokenHolder, this.b.Z);
    // f combines both tokenHolder providers, d and e; g and X both read f.
    this.f = id3.a(new vh2(this.d, this.e));
    this.g = new th2(messageHolder, this.f);
    this.h = new yp1(this.d);
    this.i = id3.a(aq1.a);
    this.j =
        id3.a(
            new kk1(
                this.b.i,
                this.h,
                this.b.j,
                eb1.a,
                this.i));
    // Wraps config as a provider so l can take it next to j.
    this.k = kd3.b(config);
    // l is shared: m, Q0, S1, n2, s2 and y2 each build an event provider from it together with
    // nj2.a.
    this.l = id3.a(new bl1(this.j, this.k));
    this.m =
        id3.a(
            new mk1(this.l, (td3) nj2.a));
    this.n =
        id3.a(new cm1(this.b.z, this.e));
    // o, built on n, is used together with q to back r, T0, b1 and z2, one for each event type.
    this.o =
        id3.a(new tl1(this.n, this.b.z));
    this.p = id3.a(new cq1(this.i));
    this.q = id3.a(new zs1(this.p, this.b.p, this.e));
    this.r = id3.a(new wl1(this.o, (td3) nj2.a, this.q));
    this.s =
        id3.a(new en1(this.b.a0, this.b.O));
    // Every clientSupplier provider takes the same three arguments (clientSupplier, s, nj2.a): t,
    // I, U0, f2, i2, o2, t2, A2 and E2.
    this.t =
        new vm1(clientSupplier, this.s, (td3) nj2.a);
    this.u = new t71(adsRegistry);
    this.v = new y11(receiverHolder);
    this.w = id3.a(new no1(this.b.M, this.v));
    this.x = new mo1(this.w, (td3) nj2.a);
    this.y = id3.a(rk1.a);
    this.z = id3.a(tk1.a);
    // Two-entry map keyed by lk2 stage; the argument 2 matches the two puts below. cb2.F0 is
    // applied to every key and every provider before it is put, here and in each later map, and
    // new entries should follow the same pattern.
    ld3 stageMap = md3.a(2);
    cb2.F0(lk2.SIGNALS, "key");
    cb2.F0(this.y, "provider");
    stageMap.a_5.put(lk2.SIGNALS, this.y);
    cb2.F0(lk2.RENDERER, "key");
    cb2.F0(this.z, "provider");
    stageMap.a_5.put(lk2.RENDERER, this.z);
    // A goes into B together with j. B goes into C, and C becomes one of the two sets merged into
    // M.
    this.A = stageMap.b();
    this.B = new pl1(this.j, this.A);
    this.C =
        id3.a(new vk1((td3) nj2.a, this.B));
    // Same shape as F below, built through rd3.a instead of the rd3 constructor: one single
    // provider (zl1.a here, ct1.a for F) and no nested sets.
    pd3 dSet = rd3.a(1, 0);
    dSet.a.add(zl1.a);
    this.D = dSet.c();
    this.E = id3.a(new km1(this.n, this.D, this.b.s));
    ArrayList fProviders = new ArrayList<>(1);
    fProviders.add(ct1.a);
    this.F = new rd3<>(fProviders, Collections.emptyList());
    this.G = id3.a(new gt1(this.F, this.p));
    this.H =
        id3.a(new yl1(this.E, (td3) nj2.a, this.G));
    this.I =
        new cn1(clientSupplier, this.s, (td3) nj2.a);
    this.J = id3.a(ut1.a);
    this.K = new xt1(this.J);
    this.L =
        id3.a(new kt1(this.K, (td3) nj2.a));
    // The first list takes single providers and the second takes whole sets, the order the rd3
    // constructor uses throughout. M therefore holds two singles (H, L) and two sets (C, I).
    ArrayList mProviders = new ArrayList<>(2);
    ArrayList mCollections = new ArrayList<>(2);
    mCollections.add(this.C);
    mProviders.add(this.H);
    mCollections.add(this.I);
    mProviders.add(this.L);
    this.M = new rd3<>(mProviders, mCollections);
    // N wraps M, and O, built from N, becomes one of the most shared providers. S, H0, z1, B1, I1,
    // Q1 and e2 all read it.
    this.N = new uk2(this.M);
    this.O =
        id3.a(
            new tk2(
                nj2.a,
                this.b.o,
                this.N));
    // P reads d, so d must already be set. P then feeds Q, R, S, h1, v1, several renderer
    // providers and more.
    this.P = id3.a(new u11(receiverHolder, this.d));
    this.Q = new sp1(this.P);
    this.R = id3.a(new xp1(this.P, this.Q));
    this.S = id3.a(new qp1(this.O, this.P));
    this.T = new xh2(tokenHolder, this.b.Z);
    this.U = id3.a(new vz0(this.b.s, this.e, this.v));
    // V, built from U, is the shared input of W, X and every provider built from store.
    this.V = id3.a(new xz0(this.b.s, this.U));
    this.W = new w11(receiverHolder, this.V);
    this.X =
        new t42(this.W, this.b.y, this.V, this.f, this.v);
    this.Y =
        new x32(
            this.b.d0,
            this.v,
            this.d,
            this.b.Z);
    this.Z = new p32(this.b.s, this.v);
    // a0 is a one-element set holding gb1.a. b0 and e0 take the set, while w0, C0 and e1 take
    // gb1.a directly.
    ArrayList a0Providers = new ArrayList<>(1);
    a0Providers.add(gb1.a);
    this.a0 = new rd3<>(a0Providers, Collections.emptyList());
    this.b0 =
        new c72(this.b.b0, this.d, this.a0);
    this.c0 =
        new h42(
            this.b.b0,
            this.b.u,
            this.b.F,
            this.b.e0);
    this.d0 = new w52(this.P, nj2.a);
    this.e0 = new a42(this.a0);
    this.f0 = new v11(receiverHolder);
    this.g0 = new k72(nj2.a, this.f0);
    this.h0 = new s52(this.d, nj2.a);
    // i0 pairs Q and R, the same two package providers that H0 reads.
    this.i0 = new g72(this.Q, this.R);
    this.j0 = new q82(this.k);
    this.k0 = new l42(nj2.a, this.v, this.b.j, this.e);
    this.l0 = new x42(nj2.a, this.d);
    // m0 reaches the signal list only through n0; m0 itself is not added to it.
    this.m0 = id3.a(new pp1(this.b.P, this.d, nj2.a));
    this.n0 = new t32(this.m0, (td3) nj2.a);
    this.o0 = new m82(nj2.a, this.d, this.b.j);
    this.p0 = new i92(nj2.a, this.d);
    this.q0 = new m62(nj2.a);
    this.r0 =
        new i82(
            this.b.G, nj2.a, this.d);
    this.s0 = new a62(nj2.a);
    this.t0 = new r62(nj2.a, this.b.h0);
    this.u0 = new q42((td3) nj2.a, this.b.Z);
    this.v0 = id3.a(new a12(this.b.u));
    this.w0 =
        new x72(
            nj2.a,
            this.b.o,
            gb1.a,
            this.b.w,
            this.P,
            this.v,
            this.v0,
            this.b.u);
    this.x0 = new u82(nj2.a, this.d);
    // requestHolder reaches the signal list only through y0 and z0.
    this.y0 = kd3.b(requestHolder);
    this.z0 = new e52(this.y0);
    this.A0 = id3.a(vp1.a);
    this.B0 = new n72(this.i, this.A0);
    this.C0 =
        new k52(
            nj2.a, this.b.H, this.v, gb1.a);
    this.D0 = new i62(this.b.b0, this.b.M);
    this.E0 =
        new e82(
            nj2.a,
            this.b.o,
            gb1.a,
            this.P,
            this.v,
            this.b.O);
    // Thirty signal providers, matching the initial capacity. f0, m0, v0, y0 and A0 are not listed
    // themselves; they enter through g0, n0, w0, z0 and B0. this.b.d0 is listed directly and is
    // also passed into Y.
    ArrayList f0Providers = new ArrayList<>(30);
    f0Providers.add(this.X);
    f0Providers.add(this.Y);
    f0Providers.add(this.Z);
    f0Providers.add(this.b0);
    f0Providers.add(this.c0);
    f0Providers.add(this.d0);
    f0Providers.add(this.e0);
    f0Providers.add(this.g0);
    f0Providers.add(this.h0);
    f0Providers.add(this.i0);
    f0Providers.add(this.j0);
    f0Providers.add(this.k0);
    f0Providers.add(this.l0);
    f0Providers.add(this.n0);
    f0Providers.add(this.o0);
    f0Providers.add(this.b.d0);
    f0Providers.add(this.p0);
    f0Providers.add(this.b.g0);
    f0Providers.add(this.q0);
    f0Providers.add(this.r0);
    f0Providers.add(this.s0);
    f0Providers.add(this.t0);
    f0Providers.add(this.u0);
    f0Providers.add(this.w0);
    f0Providers.add(this.x0);
    f0Providers.add(this.z0);
    f0Providers.add(this.B0);
    f0Providers.add(this.C0);
    f0Providers.add(this.D0);
    f0Providers.add(this.E0);
    this.F0 = new rd3<>(f0Providers, Collections.emptyList());
    // G0 wraps the full signal set and is the last argument to H0.
    this.G0 = new a92<>((td3) nj2.a, this.F0);
    this.H0 =
        new n11(
            this.O,
            this.b.j,
            this.Q,
            this.h,
            tp1.a,
            this.R,
            this.S,
            this.T,
            this.i,
            this.G0);
    // I0 and J0 feed K0 together with H0, J and T. L0, built from K0, then backs both M0 and D2.
    this.I0 = new mt1(this.d);
    this.J0 = new qt1(this.I0, this.b.r);
    this.K0 = new bu1(this.d, this.H0, this.J, this.J0, this.T);
    this.L0 = id3.a(new st1(this.K0, this.T));
    this.M0 = id3.a(new ht1(this.L0, (td3) nj2.a));
    // N0 collects every k21 event provider: five singles (g, m, r, x, M0) and the two sets t and
    // u. O0 combines it with adsRegistry, and Q1 takes O0, so N0 reaches e2 through Q1.
    ArrayList n0Providers = new ArrayList<>(5);
    ArrayList n0Collections = new ArrayList<>(2);
    n0Providers.add(this.g);
    n0Providers.add(this.m);
    n0Providers.add(this.r);
    n0Collections.add(this.t);
    n0Collections.add(this.u);
    n0Providers.add(this.x);
    n0Providers.add(this.M0);
    this.N0 = new rd3<>(n0Providers, n0Collections);
    this.O0 = id3.a(new n71(adsRegistry, this.N0));
    this.P0 = new tz0(store, this.V);
    this.Q0 =
        id3.a(new qk1(this.l, (td3) nj2.a));
    this.R0 =
        id3.a(
            new z01(
                this.d,
                this.v,
                this.b.j,
                this.T,
                this.b.F));
    this.S0 = id3.a(new b11(codecHolder, this.R0));
    this.T0 =
        id3.a(new ul1(this.o, (td3) nj2.a, this.q));
    this.U0 = new ym1(clientSupplier, this.s, (td3) nj2.a);
    this.V0 = new c81(adsRegistry);
    this.W0 = new lo1(this.w, (td3) nj2.a);
    this.X0 = new er1(this.d, this.b.G);
    this.Y0 =
        id3.a(new rp1(this.X0, (td3) nj2.a));
    // Counterpart of N0 for d51: six singles (P0, Q0, S0, T0, W0, Y0) and two sets (U0, V0). It
    // feeds a1, which both e1 and d2 read.
    ArrayList z0Providers = new ArrayList<>(6);
    ArrayList z0Collections = new ArrayList<>(2);
    z0Providers.add(this.P0);
    z0Providers.add(this.Q0);
    z0Providers.add(this.S0);
    z0Providers.add(this.T0);
    z0Collections.add(this.U0);
    z0Collections.add(this.V0);
    z0Providers.add(this.W0);
    z0Providers.add(this.Y0);
    this.Z0 = new rd3<>(z0Providers, z0Collections);
    this.a1 = new c51(this.Z0);
    this.b1 =
        id3.a(new vl1(this.o, (td3) nj2.a, this.q));
    // One single provider and no sets. Compare g2Set below (no singles, two sets) and m2Set
    // (no singles, one set).
    pd3 c1Set = new pd3<>(1, 0);
    c1Set.a.add(this.b1);
    this.c1 = c1Set.c();
    this.d1 = new g51(this.c1);
    // e1 takes both a1 and d1, so the d51 and h51 groups must be complete before it.
    this.e1 =
        new rq1(
            this.b.O,
            this.d,
            this.b.j,
            this.v,
            (td3) nj2.a,
            gb1.a,
            this.a1,
            this.d1);
    this.f1 = new wt0(this.b.i0);
    // g1 and p1 are kept as separate maps and passed side by side to gt0 for q1. A key put
    // into the other map reaches gt0 through the other argument.
    ld3 measurementSetters = new ld3<>(1);
    cb2.F0("setAppMeasurementNPA", "key");
    cb2.F0(this.f1, "provider");
    measurementSetters.a_5.put("setAppMeasurementNPA", this.f1);
    this.g1 = measurementSetters.b();
    this.h1 = new yt0(this.P);
    this.i1 = new ut0(this.b.h0);
    this.j1 = id3.a(new kt0(this.T));
    this.k1 = new mt0(this.T);
    this.l1 = new st0(this.d);
    this.m1 = new ot0(this.b.M);
    this.n1 = new au0(this.b.M);
    this.o1 = new qt0(this.b.M);
    // Eight setters, matching the argument 8. Some share an input: j1 and k1 read T, and m1, n1
    // and o1 read this.b.M.
    ld3 settingSetters = new ld3<>(8);
    cb2.F0("setCookie", "key");
    cb2.F0(this.h1, "provider");
    settingSetters.a_5.put("setCookie", this.h1);
    cb2.F0("setRenderInBrowser", "key");
    cb2.F0(this.i1, "provider");
    settingSetters.a_5.put("setRenderInBrowser", this.i1);
    cb2.F0("contentUrlOptedOutSetting", "key");
    cb2.F0(this.j1, "provider");
    settingSetters.a_5.put("contentUrlOptedOutSetting", this.j1);
    cb2.F0("contentVerticalOptedOutSetting", "key");
    cb2.F0(this.k1, "provider");
    settingSetters.a_5.put("contentVerticalOptedOutSetting", this.k1);
    cb2.F0("setAppMeasurementConsentConfig", "key");
    cb2.F0(this.l1, "provider");
    settingSetters.a_5.put("setAppMeasurementConsentConfig", this.l1);
    cb2.F0("setInspectorGesture", "key");
    cb2.F0(this.m1, "provider");
    settingSetters.a_5.put("setInspectorGesture", this.m1);
    cb2.F0("setTestMode", "key");
    cb2.F0(this.n1, "provider");
    settingSetters.a_5.put("setTestMode", this.n1);
    cb2.F0("setPolicyViolations", "key");
    cb2.F0(this.o1, "provider");
    settingSetters.a_5.put("setPolicyViolations", this.o1);
    this.p1 = settingSetters.b();
    this.q1 = new gt0(this.g1, this.p1);
    this.r1 =
        new ry1(
            this.b.j0,
            this.b.t,
            this.b.T,
            this.b.p);
    this.s1 = id3.a(hv1.a);
    // t1 is shared by v1 and Q1. s1 goes into t1, Q1 and e2 alike.
    this.t1 =
        id3.a(new k81(adsRegistry, this.b.s, this.r1, this.s1));
    this.u1 = new x11(receiverHolder);
    this.v1 =
        id3.a(
            new sl2(
                this.t1,
                this.b.j,
                this.W,
                this.b.y,
                this.P,
                this.u1,
                this.b.s,
                this.b.P));
    this.w1 = kd3.a(this.c);
    this.x1 = new ox1(this.P, this.w1);
    this.y1 = new wz1(this.v0);
    // z1, B1 and I1 all start with O and this.b.b0 and differ only in the two providers that
    // follow.
    this.z1 =
        new jb1(
            this.O, this.b.b0, this.x1, this.y1);
    this.A1 =
        new lx1(
            this.P, this.b.j, this.w1, (td3) nj2.a);
    this.B1 =
        new d02<>(this.O, (td3) this.b.b0, (td3) this.b.l0, this.A1);
    this.C1 =
        id3.a(
            new vw(
                this.d, this.b.o, this.b.k0));
    this.D1 = new i11(this.b.s0);
    // E1 takes j, so the kk1 provider built near the top also reaches the FirstPartyRenderer entry
    // through F1.
    this.E1 =
        id3.a(
            new qj1(
                us0.a,
                this.P,
                this.b.P,
                this.C1,
                this.b.j,
                this.b.Q,
                this.j,
                this.D1));
    this.F1 =
        new gx1(
            this.P,
            this.b.j,
            this.v,
            this.b.q,
            this.w1,
            this.E1,
            f20.a);
    // source is split into G1, which I1 reads, and L1, which N1 reads.
    this.G1 = new r02(source);
    this.H1 = new y02(this.P, this.w1);
    this.I1 =
        new p02<>(
            this.O, (td3) this.b.b0, this.G1, this.H1);
    this.J1 =
        new sw1(
            this.P, this.b.q, this.w1, this.b.h0);
    this.K1 = new z11(receiverHolder);
    this.L1 = new s02(source);
    this.M1 = new f81(adsRegistry);
    // N1 takes M1, built from adsRegistry like the registry providers above.
    this.N1 =
        new ly1(
            this.b.O,
            this.K1,
            this.L1,
            this.M1);
    // Six renderer providers keyed by name. P1 wraps the finished map and Q1 reads P1, so a
    // renderer added here reaches e2 through Q1.
    ld3 renderers = new ld3<>(6);
    cb2.F0("RtbRendererInterstitial", "key");
    cb2.F0(this.z1, "provider");
    renderers.a_5.put("RtbRendererInterstitial", this.z1);
    cb2.F0("ThirdPartyRenderer", "key");
    cb2.F0(this.B1, "provider");
    renderers.a_5.put("ThirdPartyRenderer", this.B1);
    cb2.F0("FirstPartyRenderer", "key");
    cb2.F0(this.F1, "provider");
    renderers.a_5.put("FirstPartyRenderer", this.F1);
    cb2.F0("CustomRenderer", "key");
    cb2.F0(this.I1, "provider");
    renderers.a_5.put("CustomRenderer", this.I1);
    cb2.F0("CustomTabsRenderer", "key");
    cb2.F0(this.J1, "provider");
    renderers.a_5.put("CustomTabsRenderer", this.J1);
    cb2.F0("RecursiveRenderer", "key");
    cb2.F0(this.N1, "provider");
    renderers.a_5.put("RecursiveRenderer", this.N1);
    this.O1 = renderers.b();
    this.P1 = id3.a(new my0<>(this.O1));
    this.Q1 =
        new vy1<>(
            this.O,
            this.t1,
            this.O0,
            this.v1,
            (td3) this.b.S,
            this.P1,
            (td3) nj2.a,
            (td3) this.b.o,
            this.s1);
    this.R1 = new uz0(store, this.V);
    this.S1 =
        id3.a(
            new ok1(this.l, (td3) nj2.a));
    // Two singles (R1, S1) and no sets, the reverse of the shape of g2Set below.
    pd3 t1Set = new pd3<>(2, 0);
    t1Set.a.add(this.R1);
    t1Set.a.add(this.S1);
    this.T1 = t1Set.c();
    this.U1 = id3.a(new g71(this.T1));
    // context goes only into V1, which e2 takes as one of its twelve arguments.
    this.V1 = kd3.b(context);
    this.W1 = new cr1(this.b.i);
    this.X1 =
        new ps1(
            this.b.i,
            this.b.q,
            br0.a,
            this.b.m0,
            this.b.n0,
            this.b.o0,
            xq0.a);
    // X1 is shared by Y1 and a2. a2 reaches e2 through b2, c2 and d2, and Y1 reaches it directly.
    this.Y1 = new xr1(nj2.a, this.W1, this.X1);
    this.Z1 = new zp1(this.P);
    this.a2 =
        new lp1(
            rj2.a,
            nj2.a,
            this.Z1,
            this.X1);
    this.b2 =
        new lq1(
            this.v,
            this.a2,
            nj2.a,
            this.b.o,
            this.J);
    // Unlike the ld3 maps, no key string is passed here; b2 is the only entry added.
    nd3 c2Map = new nd3<>();
    c2Map.a(this.b2);
    this.c2 = c2Map.b();
    this.d2 = new kr1(this.c2, nj2.a, this.a1);
    // Last link of the main chain: every provider a() depends on must be assigned before this
    // point.
    this.e2 =
        id3.a(
            new nz0<>(
                this.e1,
                this.v,
                this.O,
                this.q1,
                this.Q1,
                this.U1,
                this.V1,
                this.Y1,
                this.H0,
                (td3) nj2.a,
                this.d2,
                this.s1));
    // From here on, providers repeat the store, l, o/q, clientSupplier and adsRegistry shapes for
    // further event types. Within this constructor only G2 and M2 are read again, by H2 and N2,
    // and none of these feeds e2.
    this.f2 =
        new wm1(clientSupplier, this.s, (td3) nj2.a);
    this.g2 = new o71(adsRegistry);
    this.h2 = new qz0(store, this.V);
    this.i2 =
        new um1(clientSupplier, this.s, (td3) nj2.a);
    this.j2 = new w71(adsRegistry);
    // k2 reaches the h21 group only through l2.
    this.k2 = id3.a(z81.a);
    this.l2 = new db1(this.k2);
    this.m2 = new rz0(store, this.V);
    this.n2 = id3.a(new nk1(this.l, (td3) nj2.a));
    this.o2 =
        new bn1(clientSupplier, this.s, (td3) nj2.a);
    this.p2 = new v71(adsRegistry);
    this.q2 = new b81(adsRegistry);
    this.r2 = new pz0(store, this.V);
    this.s2 =
        id3.a(new lk1(this.l, (td3) nj2.a));
    this.t2 = new an1(clientSupplier, this.s, (td3) nj2.a);
    this.u2 = new s71(adsRegistry);
    this.v2 = new i81(adsRegistry);
    this.w2 = new e81(adsRegistry);
    this.x2 = id3.a(new sz0(store, this.V));
    this.y2 =
        id3.a(
            new pk1(this.l, (td3) nj2.a));
    this.z2 =
        id3.a(
            new xl1(
                this.o, (td3) nj2.a, this.q));
    this.A2 =
        new xm1(clientSupplier, this.s, (td3) nj2.a);
    this.B2 = new x71(adsRegistry);
    this.C2 = new p71(adsRegistry);
    this.D2 =
        id3.a(
            new jt1(
                this.L0,
                (td3) nj2.a));
    this.E2 =
        new zm1(clientSupplier, this.s, (td3) nj2.a);
    this.F2 = new d81(adsRegistry);
    // No singles and two sets (E2 from clientSupplier, F2 from adsRegistry), merged into G2 for
    // H2.
    pd3 g2Set = new pd3<>(0, 2);
    g2Set.b.add(this.E2);
    g2Set.b.add(this.F2);
    this.G2 = g2Set.c();
    this.H2 = id3.a(new y61(this.G2));
    this.I2 = new q71(adsRegistry);
    this.J2 = new l81(adsRegistry);
    this.K2 = new u71(adsRegistry);
    this.L2 = new z71(adsRegistry);
    // One set and no singles; N2 reads the merged result.
    pd3 m2Set = new pd3<>(0, 1);
    m2Set.b.add(this.L2);
    this.M2 = m2Set.c();
    this.N2 = id3.a(new d41(this.M2));
    this.O2 = new g81(adsRegistry);
    this.P2 = new r71(adsRegistry);
  }

  @Override
  public final lz0<ga1> a() {
    return this.e2.zzb();
  }
}
