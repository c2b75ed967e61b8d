package common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lordazo.xturbovpn.securevpn.R;

import app.galnobex.AppPrefs;
import app.support.AppUtils;
import app.ui.signal.SignalDialog;

public class AppHelper {

    /**
     * Tells of a new version; the button opens the store page, falling back to the web page when
     * no app handles the market URI. AppPrefs.showDialog shows it only when ctx is an Activity.
     */
    public static void showUpdateDialog(final Context ctx) {
        SignalDialog signalDialog = new SignalDialog(ctx);
        AppUtils.showView(signalDialog.title);
        signalDialog.title.setText(R.string.tip_tips);
        signalDialog.setMessage(R.string.tip_update);
        signalDialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.label_ok, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage(ctx);
            }
        });
        AppPrefs.showDialog(ctx, signalDialog.build());
    }

    /**
     * Opens this app's store page, or its web page when no app handles the market URI.
     */
    public static void openStorePage(Context ctx) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // This second start is outside the try, so an ActivityNotFoundException from it
            // reaches the caller.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
        }
    }
}
