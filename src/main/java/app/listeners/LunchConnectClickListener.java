/*
 * Handles the connect button of a LunchActivity dialog: with a network it closes the dialog and
 * loads ads, and without one it shows a toast.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;

public class LunchConnectClickListener implements View.OnClickListener {

    public final LunchActivity activity;
    public final Dialog dialog;

    public LunchConnectClickListener(LunchActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (activity.isNetworkAvailable()) {
            // The flag is set before dismiss, so a dismiss listener that reads it, such as
            // LunchDismissListener, treats the close as done by this button and does not load ads
            // a second time.
            activity.isDialogDismissed = true;
            dialog.dismiss();
            activity.loadAdsData();
        } else {
            Toast.makeText(activity, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        }
    }
}
