/*
 * Checks three connect rules directly against app classes, with no activity or network:
 * AppUtils.firstServiceEntry picking the free or VIP server to try first,
 * VpnManager.findNextServer picking the next untried server for each select mode, and a
 * PingSession fed PingCallback replies reporting one outcome per tunnel check. Inputs are built by
 * hand through the private helpers, which write public fields straight into ServerConfig,
 * ServerInfo and PingSession. VpnManager.getInstance() is shared, so the second test overwrites
 * its lists, tried map, current server and mode in place, in the order its assertions need.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.cache.ping.PingCallback;
import app.cache.ping.PingSession;
import app.support.AppUtils;
import app.vpn.json.FullConfig;
import app.vpn.json.VipConfig;
import app.vpn.server.ServerConfig;
import app.vpn.server.ServerInfo;
import vpn.connect.VpnManager;

/** The rules connect rests on: which server is taken first, which one next, what a tunnel check reports. */
@RunWith(RobolectricTestRunner.class)
public class ConnectRulesTest {
    @Test
    public void firstServerIsLowestMeasuredPingOfTheAskedTier() {
        FullConfig list = new FullConfig();
        // jp and fr have no measured ping (-1); sg is a VIP server in the free list.
        list.servers = Arrays.asList(server("jp", "", -1), server("gb", "", 40), server("de", "", 20),
                server("fr", "", -1), vip(server("sg", "", 1)));
        list.vip = new VipConfig();
        list.vip.servers = Arrays.asList(vip(server("sg", "", 50)), vip(server("hk", "", 9)));
        // de is expected at 20: gb's 40 is higher, jp and fr at -1 are not taken ahead of it, and
        // sg's ping of 1 does not win because it is VIP.
        assertEquals("de", AppUtils.firstServiceEntry(list, false).config.country);
        // The VIP tier reads list.vip.servers: hk at 9 beats sg at 50, and the free list's sg at 1
        // does not win here either.
        assertEquals("hk", AppUtils.firstServiceEntry(list, true).config.country);

        // On a three-way tie at 40, us is expected, even though gb comes before it in the list.
        list.servers = Arrays.asList(server("gb", "", 40), server("us", "", 40), server("de", "", 40));
        assertEquals("us", AppUtils.firstServiceEntry(list, false).config.country);
    }

    @Test
    public void nextServerIsFirstUntriedInTheModesScope() {
        VpnManager vm = VpnManager.getInstance();
        // info gives every entry its own ip, so usNy and usNy2, with the same country and city,
        // are still separate keys in triedServers.
        ServerInfo gb = info("gb", "London"), usNy = info("us", "New York"), usDa = info("us", "Dallas"),
                usNy2 = info("us", "New York"), sg = info("sg", "Singapore");
        vm.freeServers = new ArrayList<>(Arrays.asList(gb, usNy, usDa, usNy2));
        vm.vipServers = new ArrayList<>(Arrays.asList(sg));
        vm.triedServers = new HashMap<>();
        // gb counts as already tried and is the current server, so it must not be offered again.
        vm.triedServers.put(gb.config.ip, gb);
        vm.currentServer = gb;
        vm.selectMode = 0; // automatic: any untried server, in list order
        // gb is tried, so the next free entry in list order, usNy, is expected.
        assertSame(usNy, vm.findNextServer(false));
        assertSame(sg, vm.findNextServer(true)); // a VIP attempt draws from the VIP list

        vm.selectMode = 1; // chosen by hand: only the same country and city
        vm.currentServer = usNy;
        vm.triedServers.put(usNy.config.ip, usNy);
        // usNy is now tried; usDa is in another city, so the only candidate left is usNy2.
        assertSame(usNy2, vm.findNextServer(false));
        vm.triedServers.put(usNy2.config.ip, usNy2);
        // Both New York entries are tried, so there is no next server, even though usDa is still
        // untried.
        assertNull(vm.findNextServer(false));
        vm.currentServer = info("us", ""); // a country without a city: any of its cities
        // usDa is the one us entry not yet in triedServers.
        assertSame(usDa, vm.findNextServer(false));

        vm.selectMode = 0;
        vm.triedServers.put(usDa.config.ip, usDa);
        // All four free servers are now tried and a free attempt does not fall back to the VIP
        // list, so the result is null.
        assertNull(vm.findNextServer(false));
    }

    @Test
    public void tunnelCheckReportsFirstPassOrAllFailedOrCancel() {
        // Each listener call appends one string, so the list shows both what was reported and how
        // many times.
        List<String> heard = new ArrayList<>();
        PingSession session = session(heard);
        new PingCallback(session, "a").onSuccess("invalid");
        new PingCallback(session, "b").onFailure();
        // Of the first two replies, "invalid" does not count as a pass and b failed; with c still
        // unanswered, nothing is reported yet.
        assertTrue(heard.isEmpty());
        new PingCallback(session, "c").onSuccess("signal!\n");
        // A second passing reply for the same check adds nothing: success is reported once.
        new PingCallback(session, "c").onSuccess("signal!\n");
        assertEquals(Arrays.asList("success"), heard);

        heard.clear();
        session = session(heard);
        // "signal?\n" differs from the passing reply "signal!\n", so it counts as a failure like
        // the others in this block.
        new PingCallback(session, "a").onSuccess("signal?\n");
        new PingCallback(session, "b").onFailure();
        assertTrue(heard.isEmpty());
        new PingCallback(session, "c").onSuccess("not found");
        // Only after the third host fails is conn_fail reported, once.
        assertEquals(Arrays.asList("conn_fail"), heard);

        heard.clear();
        session = session(heard);
        // Cancelling before any reply turns the two passing replies into a single conn_cancel and
        // no success.
        session.cancelled = true;
        new PingCallback(session, "a").onSuccess("signal!\n");
        new PingCallback(session, "b").onSuccess("signal!\n");
        assertEquals(Arrays.asList("conn_cancel"), heard);
    }

    /**
     * Builds a running free server whose ip joins country, area and ping, so for example
     * server("sg", "", 1) and server("sg", "", 50) get different ips; randomPing is the ping
     * compared when choosing.
     */
    private static ServerConfig server(String country, String area, int ping) {
        ServerConfig s = new ServerConfig();
        s.country = country;
        s.area = area;
        s.ip = country + "/" + area + "/" + ping;
        s.isRunning = true;
        s.load = 30;
        s.randomPing = ping;
        return s;
    }

    /**
     * Marks the given object VIP and returns it, so it can wrap a server(...) call in place.
     */
    private static ServerConfig vip(ServerConfig s) {
        s.isVip = true;
        return s;
    }

    /**
     * Every info has ping 10; its ip gets the object's identity hash appended, so two calls with
     * the same country and area give distinct keys.
     */
    private static ServerInfo info(String country, String area) {
        ServerInfo info = new ServerInfo();
        info.config = server(country, area, 10);
        info.config.ip += "/" + System.identityHashCode(info);
        return info;
    }

    /** A check of three hosts whose outcome the list hears. */
    private static PingSession session(List<String> heard) {
        PingSession session = new PingSession(RuntimeEnvironment.getApplication());
        // The fail case expects conn_fail only once all three of these hosts have answered, so
        // this count sets when a verdict comes.
        session.hosts = new JSONArray(Arrays.asList("a", "b", "c"));
        session.okHosts = new HashMap<>();
        session.failedHosts = new HashMap<>();
        session.listener = new PingSession.PingListener() {
            @Override
            public void onConnectSuccess() {
                heard.add("success");
            }

            @Override
            public void onConnectFailed(String type, int code, String message) {
                // Only the failure type is recorded; the code and message are dropped.
                heard.add(type);
            }
        };
        return session;
    }
}
