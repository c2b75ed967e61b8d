package vpn.connect;

import app.support.BackgroundTask;
import com.lordazo.xturbovpn.securevpn.service.SecureService;
import com.signallab.lib.SignalHelper;

/**
 * Wraps a task callback so every event is forwarded, and on success also starts the VPN service.
 */
public class CallbackMarker implements BackgroundTask.TaskCallback {
    public final VpnManager connection;
    public final BackgroundTask.TaskCallback callback;

    public CallbackMarker(VpnManager connection, BackgroundTask.TaskCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override // app.support.BackgroundTask.TaskCallback
    public void onFailure() {
        // The wrapped callback may be null; each event then only does its own work.
        if (this.callback != null) {
            this.callback.onFailure();
        }
    }

    @Override // app.support.BackgroundTask.TaskCallback
    public void onSuccess(Object result) {
        String str = "onSuccess............: " + result;
        if (this.callback != null) {
            this.callback.onSuccess(result);
        }
        // Once the task succeeded, start the VPN service with the current connect parameters
        try {
            SignalHelper.getInstance().startVpn(this.connection.context, this.connection.buildVpnConfig(this.connection.getConnectParams()), SecureService.class);
        } catch (Throwable e) {
            // Any Throwable from building params or starting the service becomes ERROR instead of
            // escaping the callback.
            this.connection.disconnectTo(ConnectState.ERROR);
        }
    }

    @Override // app.support.BackgroundTask.TaskCallback
    public void onStart() {
        if (this.callback != null) {
            this.callback.onStart();
        }
    }
}
