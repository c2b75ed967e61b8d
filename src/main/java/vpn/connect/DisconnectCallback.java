package vpn.connect;

/**
 * Callback that ignores everything except success, which posts the disconnected notice.
 */
public class DisconnectCallback extends VpnManager.EmptyCallback {
    public final VpnManager manager;

    public DisconnectCallback(VpnManager manager) {
        // An inner class of VpnManager needs its outer instance; manager.super() binds it before
        // the field is assigned.
        manager.super();
        this.manager = manager;
    }

    // Posts the disconnected notice on the manager's handler, as disconnect() does
    @Override
    public void onSuccess(Object result) {
        this.manager.handler.post(this.manager.new NotifyDisconnected());
    }
}
