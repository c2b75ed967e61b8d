/*
 * Builds a graph of providers in the constructor from four inputs (an app component, an ad module,
 * an ad-config source and a view module), then hands out objects assembled from that graph. Fields
 * are created so that each provider's inputs already exist when it is built; R0 is the one
 * delegate whose target is filled in afterwards. Many providers are grouped into rd3 sets, each
 * joining single providers with providers of whole sets. Accessors a to d read providers through
 * zzb(), with c and d passing the same ten values to different types. e builds an mw0 by hand, and
 * f builds the u31 that c, d and e all use.
 */
package d.d.b.b.g.a;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.overlay.zzo;
import com.google.android.gms.ads.internal.zzb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Keeps its four constructor arguments in g, h, d and c and creates a, b, e and f itself. Every
 * other field is a final provider derived from these, so the graph cannot change once the
 * constructor returns.
 */
public final class mr0 extends jw0 {
  public final cs0 g;
  public final or0 h;
  public final h01 a;
  public final vj1 b;
  public final qw0 c;
  public final xy0 d;
  public final f01 e;
  public final c21 f;
  public final td3<hg2> i;
  public final td3 j;
  public final td3<f91<d31>> k;
  public final td3<t60> l;
  public final td3<JSONObject> m;
  public final td3<si> n;
  public final td3<qu0> o;
  public final td3<pu0> p;
  public final td3<uu0> q;
  public final td3<Set<f91<d31>>> r;
  public final td3<ko0> s;
  public final td3<tj1> t;
  public final td3<f91<d31>> u;
  public final td3<Set<f91<d31>>> v;
  public final td3<h31> w;
  public final td3<k61> x;
  public final td3<f91<h21>> y;
  public final td3<tg2> z;
  public final td3<lg2> A;
  public final td3<ih2> B;
  public final td3<View> C;
  public final td3<iu0> D;
  public final td3<f91<h21>> E;
  public final td3<Set<f91<h21>>> F;
  public final td3<p31> G;
  public final td3<ql1> H;
  public final td3<ws1> I;
  public final td3<f91<mp>> J;
  public final td3<f91<mp>> K;
  public final td3<f91<mp>> L;
  public final td3<Set<f91<mp>>> M;
  public final td3<f21> N;
  public final td3<xx0> O;
  public final td3<f91<c31>> P;
  public final td3<f91<c31>> Q;
  public final td3<f91<c31>> R;
  public final td3<f91<u41>> S;
  public final td3<Set<f91<u41>>> T;
  public final td3<s41> U;
  public final td3<f91<c31>> V;
  public final td3<f91<c31>> W;
  public final td3<Set<f91<c31>>> X;
  public final td3<Set<f91<c31>>> Y;
  public final td3<a31> Z;
  public final td3<r91> a0;
  public final td3<f91<r91>> b0;
  public final td3<Set<f91<r91>>> c0;
  public final td3<p91> d0;
  public final td3<f91<n91>> e0;
  public final td3<Set<f91<n91>>> f0;
  public final td3<l91> g0;
  public final td3<f91<h41>> h0;
  public final td3<f91<h41>> i0;
  public final td3<Set<f91<h41>>> j0;
  public final td3<f41> k0;
  public final td3<zx0> l0;
  public final td3<f91<w31>> m0;
  public final td3<cz0> n0;
  public final td3<f91<zzo>> o0;
  public final td3<f91<zzo>> p0;
  public final td3<Set<f91<zzo>>> q0;
  public final td3<o41> r0;
  public final td3<Set<f91<VideoController.VideoLifecycleCallbacks>>> s0;
  public final td3<da1> t0;
  public final td3<f91<v61>> u0;
  public final td3<Set<f91<v61>>> v0;
  public final td3<t61> w0;
  public final td3<f91<y21>> x0;
  public final td3<f91<y21>> y0;
  public final td3<Set<f91<y21>>> z0;
  public final td3<u21> A0;
  public final td3<f91<l21>> B0;
  public final td3<Set<f91<l21>>> C0;
  public final td3<v21> D0;
  public final td3<Set<f91<w31>>> E0;
  public final td3<f91<w31>> F0;
  public final td3<f91<w31>> G0;
  public final td3<f91<w31>> H0;
  public final td3<Set<f91<w31>>> I0;
  public final td3<u31> J0;
  public final td3<String> K0;
  public final td3<a21> L0;
  public final td3<Set<f91<a41>>> M0;
  public final td3<y31> N0;
  public final td3<gy0> O0;
  public final td3<ig2> P0;
  public final td3<fy0> Q0;
  public final td3<j12> R0;
  public final td3 S0;
  public final td3<iw0> T0;
  public final td3<Set<f91<wi>>> U0;
  public final td3<ag0> V0;
  public final td3<dy0> W0;
  public final td3<f91<wi>> X0;
  public final td3<Set<f91<wi>>> Y0;
  public final td3<Set<f91<wi>>> Z0;
  public final td3<h91> a1;
  public final td3<sf0> b1;
  public final td3<zzb> c1;
  public final td3<f91<q61>> d1;
  public final td3<Set<f91<q61>>> e1;
  public final td3<o61> f1;
  public final td3<nj1> g1;

  /**
   * Order matters throughout: each provider takes fields assigned above it, so a line cannot move
   * above the fields it reads. i wraps the config source and feeds most ad-specific providers,
   * while s and C wrap the view module.
   */
  public mr0(cs0 appComponent, or0 adModule, xy0 adConfigSource, qw0 viewModule) {
    this.g = appComponent;
    this.h = adModule;
    this.a = new h01();
    b = new vj1();
    this.c = viewModule;
    this.d = adConfigSource;
    e = new f01();
    this.f = new c21();
    i = new yy0(adConfigSource);
    this.j = id3.a(new k11(this.h.R, i, this.g.p0));
    this.k = id3.a(new w01(this.a, this.j));
    l = id3.a(new zu0(this.g.q0));
    m = id3.a(new fv0(i));
    n = id3.a(new yu0(i, this.g.j, m, kx0.a));
    this.o = id3.a(new ru0(this.h.f, n));
    this.p = id3.a(new wu0(n, l, (td3) lj2.a));
    this.q = id3.a(new vu0(l, this.o, this.g.q, this.p, this.g.s));
    r = id3.a(new av0(this.q, (td3) nj2.a, m));
    this.s = new ex0(viewModule);
    t = new uj1(this.s);
    u = new wj1(b, t);
    // Set builders keep single providers in "a" and set providers in "b".
    pd3 setBuilder = rd3.a(2, 3);
    setBuilder.b.add(this.h.o2);
    setBuilder.b.add(this.h.p2);
    setBuilder.a.add(this.k);
    setBuilder.b.add(r);
    setBuilder.a.add(u);
    // v merges two single providers (k, u) with three set providers (o2, p2, r). w, built from v,
    // is the h31 that a() returns and that e() passes into gy0.
    v = setBuilder.c();
    w = id3.a(new i31(v));
    this.x = id3.a(l61.a);
    y = id3.a(new j01(this.x, this.g.q));
    z = new bz0(adConfigSource);
    A = new az0(adConfigSource);
    B = id3.a(new jh2(this.g.R, this.g.S, i, A));
    C = new sw0(viewModule);
    D = id3.a(new ju0(this.h.f, (td3) nj2.a, this.g.q, this.g.o, z, i, this.h.A1, B, C, this.g.P,
        this.h.F1, this.g.k0));
    E = new a01(D, (td3) nj2.a);
    // Same pattern as the builder above, written out by hand: singles and sets go into separate
    // lists that rd3 takes. For F these are three singles (q2, y, E) and two sets (r2, s2),
    // matching the list capacities.
    ArrayList singlesForF = new ArrayList<>(3);
    ArrayList setsForF = new ArrayList<>(2);
    singlesForF.add(this.h.q2);
    setsForF.add(this.h.r2);
    setsForF.add(this.h.s2);
    singlesForF.add(y);
    singlesForF.add(E);
    F = new rd3<>(singlesForF, setsForF);
    G = id3.a(new r31(F));
    H = id3.a(new rl1(this.h.f, this.g.j0, this.g.T, z, i, this.g.R));
    I = id3.a(new xs1(this.h.f, this.g.j0, z, i, this.g.R, this.g.p, this.h.k));
    J = id3.a(new t01(H, (td3) nj2.a, I));
    K = id3.a(new i01(this.x, this.g.q));
    L = new zz0(D, (td3) nj2.a);
    // M gathers five singles (t2, u2, J, K, L) and two sets (v2, w2). N, built from M, is the
    // first argument to c(), d() and g1.
    ArrayList singlesForM = new ArrayList<>(5);
    ArrayList setsForM = new ArrayList<>(2);
    singlesForM.add(this.h.t2);
    singlesForM.add(this.h.u2);
    setsForM.add(this.h.v2);
    setsForM.add(this.h.w2);
    singlesForM.add(J);
    singlesForM.add(K);
    singlesForM.add(L);
    M = new rd3<>(singlesForM, setsForM);
    N = id3.a(new g21(M));
    // O is shared: P and F0 wrap it through the view module, and f() reads it directly and pairs
    // it with ti0.e.
    O = id3.a(new yx0(this.h.f, this.s, i, this.g.j));
    P = new yw0(viewModule, O);
    Q = id3.a(new u01(H, (td3) nj2.a, I));
    R = id3.a(new m01(this.x, this.g.q));
    S = id3.a(new r01(this.x, this.g.q));
    ArrayList singlesForT = new ArrayList<>(1);
    ArrayList setsForT = new ArrayList<>(1);
    setsForT.add(this.h.B2);
    singlesForT.add(S);
    T = new rd3<>(singlesForT, setsForT);
    U = id3.a(new t41(T, i));
    V = new ez0(U, (td3) nj2.a);
    W = new c01(D, (td3) nj2.a);
    X = id3.a(new xu0(this.q, (td3) nj2.a, m));
    // Y collects seven singles (x2, y2, P, Q, R, V, W) and three sets (z2, A2, X). Z, built from
    // Y, is returned by b() and also feeds l0.
    ArrayList singlesForY = new ArrayList<>(7);
    ArrayList setsForY = new ArrayList<>(3);
    singlesForY.add(this.h.x2);
    singlesForY.add(this.h.y2);
    setsForY.add(this.h.z2);
    setsForY.add(this.h.A2);
    singlesForY.add(P);
    singlesForY.add(Q);
    singlesForY.add(R);
    singlesForY.add(V);
    singlesForY.add(W);
    setsForY.add(X);
    Y = new rd3<>(singlesForY, setsForY);
    Z = id3.a(new b31(Y));
    a0 = id3.a(new s91(i, this.g.S));
    b0 = new yz0(a0, (td3) nj2.a);
    ArrayList singlesForC0 = new ArrayList<>(1);
    ArrayList setsForC0 = new ArrayList<>(1);
    setsForC0.add(this.h.C2);
    singlesForC0.add(b0);
    c0 = new rd3<>(singlesForC0, setsForC0);
    d0 = id3.a(new q91(c0));
    e0 = id3.a(new v01(this.x, this.g.q));
    ArrayList singlesForF0 = new ArrayList<>(1);
    ArrayList setsForF0 = new ArrayList<>(1);
    setsForF0.add(this.h.D2);
    singlesForF0.add(e0);
    f0 = new rd3<>(singlesForF0, setsForF0);
    g0 = id3.a(new m91(f0));
    h0 = id3.a(new o01(this.x, this.g.q));
    i0 = new fz0(U, (td3) nj2.a);
    ArrayList singlesForJ0 = new ArrayList<>(2);
    ArrayList setsForJ0 = new ArrayList<>(1);
    setsForJ0.add(this.h.I2);
    singlesForJ0.add(h0);
    singlesForJ0.add(i0);
    this.j0 = new rd3<>(singlesForJ0, setsForJ0);
    this.k0 = id3.a(new g41(this.j0));
    // l0 combines i, Z and k0. E0, U0 and f() all read it, so changing l0 affects both the I0 and
    // Z0 sets and the u31 from f().
    l0 = id3.a(new ay0(i, Z, this.k0));
    m0 = id3.a(new x01(this.a, this.j));
    n0 = id3.a(new dz0(G));
    o0 = new q01(this.a, n0);
    this.p0 = id3.a(new p01(this.x, this.g.q));
    ArrayList singlesForQ0 = new ArrayList<>(2);
    ArrayList setsForQ0 = new ArrayList<>(1);
    setsForQ0.add(this.h.N2);
    singlesForQ0.add(o0);
    singlesForQ0.add(this.p0);
    this.q0 = new rd3<>(singlesForQ0, setsForQ0);
    this.r0 = id3.a(new p41(this.q0));
    // s0 has no single providers and only the O2 set provider; t0, built from it, is passed to c()
    // and d().
    List singlesForS0 = Collections.emptyList();
    ArrayList setsForS0 = new ArrayList<>(1);
    setsForS0.add(this.h.O2);
    s0 = new rd3<>(singlesForS0, setsForS0);
    t0 = id3.a(new ea1(s0));
    u0 = id3.a(new s01(H, (td3) nj2.a, I));
    ArrayList singlesForV0 = new ArrayList<>(1);
    // v0 is the reverse case: one single provider (u0) and no set providers.
    List setsForV0 = Collections.emptyList();
    singlesForV0.add(u0);
    v0 = new rd3<>(singlesForV0, setsForV0);
    w0 = id3.a(new u61(v0));
    x0 = id3.a(new l01(this.x, this.g.q));
    y0 = new b01(D, (td3) nj2.a);
    ArrayList singlesForZ0 = new ArrayList<>(2);
    ArrayList setsForZ0 = new ArrayList<>(1);
    setsForZ0.add(this.h.P2);
    singlesForZ0.add(x0);
    singlesForZ0.add(y0);
    z0 = new rd3<>(singlesForZ0, setsForZ0);
    A0 = new w21(z0);
    B0 = id3.a(new k01(H, (td3) nj2.a, I));
    ArrayList singlesForC0Set = new ArrayList<>(1);
    List setsForC0Set = Collections.emptyList();
    singlesForC0Set.add(B0);
    C0 = new rd3<>(singlesForC0Set, setsForC0Set);
    // D0 joins the A0 view of z0 with the C0 set (holding only B0). It is the last argument in c()
    // and d().
    D0 = id3.a(new x21(A0, C0, (td3) nj2.a, this.g.o));
    E0 = new xw0(viewModule, l0);
    F0 = new zw0(viewModule, O);
    G0 = new ww0(viewModule, this.h.R, this.g.j, i, this.h.x);
    H0 = new d01(D, (td3) nj2.a);
    // I0 has eight singles (E2, F2, G2, H2, F0, G0, m0, H0) and four sets (R2, S2, T2, E0). J0
    // turns it into the provider-based u31 that O0 takes, which is separate from the u31 that f()
    // assembles.
    ArrayList singlesForI0 = new ArrayList<>(8);
    ArrayList setsForI0 = new ArrayList<>(4);
    singlesForI0.add(this.h.E2);
    singlesForI0.add(this.h.F2);
    singlesForI0.add(this.h.G2);
    setsForI0.add(this.h.R2);
    setsForI0.add(this.h.S2);
    setsForI0.add(this.h.T2);
    singlesForI0.add(this.h.H2);
    setsForI0.add(E0);
    singlesForI0.add(F0);
    singlesForI0.add(G0);
    singlesForI0.add(m0);
    singlesForI0.add(H0);
    I0 = new rd3<>(singlesForI0, setsForI0);
    J0 = new rw0(viewModule, I0);
    K0 = new zy0(adConfigSource);
    L0 = new b21(i, K0, this.h.x1, A);
    ArrayList singlesForM0 = new ArrayList<>(1);
    ArrayList setsForM0 = new ArrayList<>(1);
    setsForM0.add(this.h.V2);
    singlesForM0.add(this.h.W2);
    M0 = new rd3<>(singlesForM0, setsForM0);
    N0 = new z31(M0);
    // O0 supplies a gy0 from the same kinds of inputs, in the same order, that e() passes to the
    // gy0 constructor by hand: config z, params i, listeners w, signals J0, a settings-slot
    // provider, info L0, events x and hub N0.
    O0 = new e01(z, i, w, J0, this.h.U2, L0, this.x, N0);
    P0 = new tw0(viewModule);
    Q0 = new uw0(viewModule);
    // R0 is a delegate whose target is set once T0 exists, breaking the cycle through S0.
    R0 = new hd3<>();
    S0 = new nw0(O0, this.h.R, P0, C, this.s, Q0, this.h.X2, d0, R0, this.g.q);
    T0 = new vw0(viewModule, S0);
    // This has to follow T0's creation, because l12 takes T0, T0 takes S0, and S0 takes R0. Doing
    // it earlier would need T0 before it exists.
    hd3.a(R0, new l12(this.h.R, this.h.Q2, this.h.x, T0));
    U0 = new ax0(viewModule, l0);
    V0 = new bx0(viewModule, this.h.f, this.h.x);
    W0 = id3.a(new ey0(V0));
    X0 = new cx0(viewModule, W0, (td3) nj2.a);
    Y0 = id3.a(new bv0(this.q, (td3) nj2.a, m));
    ArrayList singlesForZ0Set = new ArrayList<>(1);
    ArrayList setsForZ0Set = new ArrayList<>(3);
    setsForZ0Set.add(this.h.b3);
    setsForZ0Set.add(U0);
    singlesForZ0Set.add(X0);
    setsForZ0Set.add(Y0);
    // Z0 has one single provider (X0) and three sets (b3, U0, Y0). a1 combines it with the context
    // provider h.R and i.
    Z0 = new rd3<>(singlesForZ0Set, setsForZ0Set);
    this.a1 = id3.a(new j91(this.h.R, Z0, i));
    b1 = id3.a(new d21(this.f, this.h.R, this.g.j, i, this.g.r0));
    c1 = id3.a(new g01(e, this.h.R, b1));
    d1 = new dx0(viewModule, this.h.G1);
    ArrayList singlesForE1 = new ArrayList<>(1);
    ArrayList setsForE1 = new ArrayList<>(1);
    setsForE1.add(this.h.c3);
    singlesForE1.add(d1);
    e1 = new rd3<>(singlesForE1, setsForE1);
    this.f1 = id3.a(new p61(e1));
    // g1 is built last because it reads providers from across the graph, including N, G, r0, a1,
    // q, c1, b1, f1 and g0, as well as several app-component providers.
    this.g1 = id3.a(new pj1(N, G, this.h.a3, this.r0, this.h.M2, this.g.q, this.a1, this.q, c1, b1,
        this.g.P, this.f1, this.g.R, this.g.S, this.g.T, this.g.p, g0));
  }

  /**
   * Reads the h31 from w, the provider built over the merged set v.
   */
  @Override
  public final h31 a() {
    return w.zzb();
  }

  @Override
  public final a31 b() {
    return Z.zzb();
  }

  /**
   * c() and d() pass identical arguments in the same order, evaluated left to right. f() rebuilds
   * its input set on every call instead of reading a provider.
   */
  @Override
  public final e02 c() {
    return new e02(N.zzb(), g0.zzb(), Z.zzb(), G.zzb(), f(), h.M2.zzb(), r0.zzb(), t0.zzb(), w0.zzb(),
        D0.zzb());
  }

  @Override
  public final yz1 d() {
    return new yz1(N.zzb(), g0.zzb(), Z.zzb(), G.zzb(), f(), h.M2.zzb(), r0.zzb(), t0.zzb(), w0.zzb(),
        D0.zzb());
  }

  /**
   * Assembles the mw0 directly instead of going through S0 and T0. First it builds the gy0 core
   * from the config source d, the ad module h and listener providers, then it adds the context,
   * the view-module parts from c, a store, the dispatcher d0, R0 and an executor.
   */
  @Override
  public final iw0 e() {
    tg2 config = d.a;
    cb2.x1(config);
    hg2 params = d.b;
    cb2.x1(params);
    h31 listeners = w.zzb();
    u31 signals = f();
    xd2 settings = this.h.a.o;
    // Reads d.b a second time; params above holds the same value.
    hg2 paramsForInfo = d.b;
    cb2.x1(paramsForInfo);
    String identifier = d.c;
    gv1 tracker = this.h.x1.zzb();
    lg2 extras = d.a();
    a21 info = new a21(paramsForInfo, identifier, tracker, extras);
    k61 events = x.zzb();
    // listenerSet joins the set h.a.g with one extra f91 that pairs h.y's monitor with the
    // executor ti0.a. y31 then wraps that combined set.
    et2 builder = new et2<>(2);
    builder.e(this.h.a.g);
    jo1 monitor = this.h.y.zzb();
    ow2 listeningExecutor = ti0.a;
    cb2.x1(listeningExecutor);
    builder.d(new f91<>(monitor, listeningExecutor));
    ft2 listenerSet = builder.f();
    y31 listenerHub = new y31(listenerSet);
    gy0 core = new gy0(config, params, listeners, signals, settings, info, events, listenerHub);
    Context context = this.h.R.zzb();
    ig2 options = this.c.c;
    cb2.x1(options);
    View view = this.c.b;
    cb2.x1(view);
    qw0 module = this.c;
    ko0 renderer = module.d;
    fy0 handler = module.a;
    cb2.x1(handler);
    qd1 store = this.h.c.a;
    cb2.x1(store);
    p91 dispatcher = d0.zzb();
    // R0 goes in through id3.b rather than being read with zzb(), unlike the other inputs here.
    ed3 lazyProvider = id3.b(R0);
    Executor executor = g.q.zzb();
    return new mw0(core, context, options, view, renderer, handler, store, dispatcher, lazyProvider, executor);
  }

  /**
   * Builds the u31 used by c, d and e. It adds f91 entries and whole sets to one builder, then
   * passes the built set to the view module's a(). The order is: E2, F2, G2, the set derived from
   * h.u, h.a.f, an empty set, H2, l0 with ti0.f, O with ti0.e, a new ow0 with ti0.f, m0, and D
   * with ti0.a.
   */
  public final u31 f() {
    qw0 module = this.c;
    et2 builder = ft2.p(12);
    builder.d((f91<w31>) h.E2.zzb());
    builder.d((f91<w31>) h.F2.zzb());
    builder.d((f91<w31>) h.G2.zzb());
    dn1 source = h.u.zzb();
    ow2 listeningExecutor = ti0.a;
    cb2.x1(listeningExecutor);
    Set derived = tm1.a(source, listeningExecutor);
    cb2.x1(derived);
    builder.e(derived);
    builder.e(h.a.f);
    // The empty set adds no entries to the builder.
    Set empty = Collections.emptySet();
    cb2.x1(empty);
    builder.e(empty);
    builder.d((f91<w31>) h.H2.zzb());
    zx0 adHandler = l0.zzb();
    Set singleton = Collections.singleton(new f91<>(adHandler, ti0.f));
    cb2.x1(singleton);
    builder.e(singleton);
    xx0 signalLoader = O.zzb();
    builder.d(new f91<>(signalLoader, ti0.e));
    Context context = h.R.zzb();
    ni0 versionInfo = g.b.a;
    cb2.x1(versionInfo);
    hg2 params = d.b;
    cb2.x1(params);
    yg2 tracking = h.b.b;
    cb2.x1(tracking);
    // A new ow0 is made on each call from the context, g.b.a, the same d.b params that e() uses,
    // and h.b.b, and it is paired with ti0.f.
    builder.d(new f91<>(new ow0(context, versionInfo, params, tracking), ti0.f));
    builder.d((f91<w31>) m0.zzb());
    iu0 adLoader = D.zzb();
    ow2 executorForAds = ti0.a;
    cb2.x1(executorForAds);
    builder.d(new f91<>(adLoader, executorForAds));
    return module.a(builder.f());
  }
}
