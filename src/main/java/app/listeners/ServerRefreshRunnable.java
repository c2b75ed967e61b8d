/*
 * Turns off the pull-to-refresh indicator on a ServerActivity when run.
 */
package app.listeners;

import com.lordazo.xturbovpn.securevpn.activity.ServerActivity;

public class ServerRefreshRunnable implements Runnable {

    public final ServerActivity activity;

    public ServerRefreshRunnable(ServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.swipeRefresh.setRefreshing(false);
    }
}
