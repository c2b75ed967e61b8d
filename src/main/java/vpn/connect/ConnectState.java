/*
 * Seven named states for a VPN connection, from IDLE through NET_ERROR.
 */
package vpn.connect;

public enum ConnectState {
    IDLE,
    CONNECTING,
    CONNECTED,
    ERROR,
    FAIL,
    DISCONNECT,
    NET_ERROR
}
