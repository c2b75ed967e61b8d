package vpn.connect;

/**
 * Callback that ignores everything except success, which schedules a connect task.
 */
public class ConnectCallback extends VpnManager.EmptyCallback {
    public final VpnManager connection;

    public ConnectCallback(VpnManager manager) {
        manager.super(null);
        this.connection = manager;
    }

    // Runs the connect task on the manager's handler
    @Override
    public void onSuccess(Object result) {
        this.connection.handler.post(this.connection.new ConnectTask(null));
    }
}
