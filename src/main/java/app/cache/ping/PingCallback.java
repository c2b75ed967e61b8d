/*
 * Handles the result of one host's ping fetch for a PingSession. A reply equal to "signal!\n"
 * marks the session connected and reports success, while any other reply or a failure records the
 * host as failed and reports failure once every host has failed. Each path nulls the listener
 * after notifying it so it fires at most once, and a cancelled session reports "conn_cancel"
 * instead.
 */
package app.cache.ping;

import android.text.TextUtils;

import app.support.BackgroundTask.TaskCallback;
import vpn.connect.VpnManager;

public class PingCallback implements TaskCallback {

    public final PingSession owner;
    public final String address;

    public PingCallback(PingSession session, String address) {
        this.owner = session;
        this.address = address;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(Object result) {

        if (owner.cancelled) {
            if (null != owner.listener) {
                owner.listener.onConnectFailed("conn_cancel", -1, null);
                owner.listener = null;
            }

            return;
        }

        String res = (String)result;
        // Only this exact body, including its trailing newline, counts as a reachable host.
        if (TextUtils.equals(res, "signal!\n")) {
            owner.connected = true;
            owner.okHosts.put(address, Boolean.TRUE);

            owner.reportPingPercentage();

            if (null != owner.listener && !owner.cancelled && owner.connected) {
                owner.listener.onConnectSuccess();
                owner.listener = null;
            }
        } else {
            // failedHosts is keyed by address, so a duplicate address counts only once toward
            // isComplete.
            owner.failedHosts.put(address, Boolean.FALSE);

            owner.reportPingPercentage();

            // With three hosts, the first two failures leave the session pending and the third
            // sends conn_fail, unless an earlier success already set connected.
            if (owner.isComplete() && !owner.cancelled && !owner.connected) {
                if (null != owner.listener) {
                    owner.listener.onConnectFailed("conn_fail", -1, null);
                    owner.listener = null;
                }
            }
        }
    }

    @Override
    public void onFailure() {
        if (owner.cancelled) {
            if (null != owner.listener) {
                owner.listener.onConnectFailed("conn_cancel", -1, null);
                owner.listener = null;
            }

            return;
        }

        // Same bookkeeping as a non-matching reply, so an error and a wrong body are treated
        // alike.
        owner.failedHosts.put(address, Boolean.FALSE);

        owner.reportPingPercentage();

        if (owner.isComplete() && !owner.cancelled && !owner.connected) {
            if (null != owner.listener) {
                owner.listener.onConnectFailed("conn_fail", -1, null);
                owner.listener = null;
            }
        }
    }
}
