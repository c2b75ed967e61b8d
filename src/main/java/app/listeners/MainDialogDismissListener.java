/*
 * Closes the static MainActivity.backDialog when clicked; the stored activity is not used.
 */
package app.listeners;

import android.view.View;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;

public class MainDialogDismissListener implements View.OnClickListener {

    public final MainActivity activity;

    public MainDialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Acts on the static dialog rather than on any dialog that holds the clicked view.
        MainActivity.backDialog.dismiss();
    }
}
