/*
 * Wraps an optional caller callback for a background task, forwarding start, failure and success
 * to it when it is present. On success it also starts the VPN through SignalHelper, running as
 * SecureService, with a config the manager builds from its current connect parameters.
 */
package vpn.connect;

import app.support.BackgroundTask;
import com.lordazo.xturbovpn.securevpn.service.SecureService;
import com.signallab.lib.SignalHelper;

public class StartVpnCallback implements BackgroundTask.TaskCallback {
    public final VpnManager manager;
    public final BackgroundTask.TaskCallback callback;

    public StartVpnCallback(VpnManager manager, BackgroundTask.TaskCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override // app.support.BackgroundTask.TaskCallback
    public void onFailure() {
        // The wrapped callback may be null, and each method checks for that before forwarding.
        if (this.callback != null) {
            this.callback.onFailure();
        }
    }

    @Override // app.support.BackgroundTask.TaskCallback
    public void onSuccess(Object result) {
        if (this.callback != null) {
            this.callback.onSuccess(result);
        }
        // Once the task succeeded, start the VPN service with the current connect parameters
        try {
            SignalHelper.getInstance().startVpn(this.manager.context, this.manager.buildVpnConfig(this.manager.getConnectParams()), SecureService.class);
        } catch (Throwable e) {
            // Any Throwable from building the config or starting the VPN moves the manager to
            // ConnectState.ERROR through disconnectTo. The caller's onSuccess has already run by
            // then.
            this.manager.disconnectTo(ConnectState.ERROR);
        }
    }

    @Override // app.support.BackgroundTask.TaskCallback
    public void onStart() {
        if (this.callback != null) {
            this.callback.onStart();
        }
    }
}
