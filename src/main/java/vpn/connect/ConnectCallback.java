package vpn.connect;

/**
 * Callback that ignores everything except success, which posts the disconnected notice.
 */
public class ConnectCallback extends VpnManager.EmptyCallback {
    public final VpnManager connection;

    public ConnectCallback(VpnManager manager) {
        manager.super();
        this.connection = manager;
    }

    // Posts the disconnected notice on the manager's handler, as disconnect() does
    @Override
    public void onSuccess(Object result) {
        this.connection.handler.post(this.connection.new NotifyDisconnected());
    }
}
