package app.listeners;

import android.view.View;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;

/**
 * The rate button of MainActivity's exit sheet. It dismisses the static backDialog, so that dialog
 * must exist when the button is tapped.
 */
public class RateUsClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public RateUsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Opens the store page and closes the exit sheet, as MainActivity's own rate branch does.
        activity.openStorePage();
        MainActivity.backDialog.dismiss();
    }
}
