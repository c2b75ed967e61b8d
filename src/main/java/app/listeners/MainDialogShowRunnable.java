/*
 * Shows MainActivity's static back dialog when run, but only if the dialog exists and is hidden,
 * so running it again while the dialog shows does nothing.
 */
package app.listeners;

import android.app.Dialog;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;

public class MainDialogShowRunnable implements Runnable {

    public final MainActivity activity;

    public MainDialogShowRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialog backDialog = MainActivity.backDialog;
        if (backDialog != null && !backDialog.isShowing()) {
            MainActivity.backDialog.show();
        }
    }
}
