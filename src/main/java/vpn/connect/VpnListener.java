/*
 * Callbacks for one connection's life, from connect start through connecting, connected, failure,
 * stop and disconnect, plus the refusals before a connect (permission, no server, VIP, illegal
 * server) and server or state changes. AppServiceTest implements it through a dynamic proxy that
 * records only onServerChanged.
 */
package vpn.connect;

import app.vpn.server.ServerInfo;

/**
 * Events VpnManager sends to the listeners in its listeners list.
 */
public interface VpnListener {
    void onConnected(ServerInfo server);

    void onConnectStart();

    void onConnecting(boolean fast);

    void onConnectFailed();

    void onReset();

    void onStopped();

    void onPermissionRequired();

    void onAlreadyConnecting();

    void onAlreadyConnected();

    void onNoServer();

    void onRestartRequired();

    void onVipRequired();

    void onDisconnected();

    void onConnectionStateChanged(boolean enabled);

    void onServerIllegal();

    void onServerChanged(ServerInfo server);

    void onServerSelected(ServerInfo server);

    void onStateChanged(ConnectState state);
}
