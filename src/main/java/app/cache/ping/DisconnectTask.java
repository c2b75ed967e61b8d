/*
 * Disconnects the signal helper and blocks the background worker, polling every 400 ms, until
 * SignalService no longer reports a connection; Boolean.TRUE is returned both on a normal finish
 * and after a caught exception.
 */
package app.cache.ping;

import com.signallab.lib.SignalHelper;
import com.signallab.lib.SignalService;

import app.support.BackgroundTask;

public class DisconnectTask extends BackgroundTask {

    @Override
    public Object doInBackground() {
        try {
            SignalHelper.getInstance().disconnect();

            while (SignalService.isConnected()) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return Boolean.TRUE;
        } catch (Exception e) {

            e.printStackTrace();

            return Boolean.TRUE;
        }
    }
}
