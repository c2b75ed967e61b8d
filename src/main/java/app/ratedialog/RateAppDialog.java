/*
 * Rating dialog with five stars, a rate button, a share button and a close button. onCreate
 * inflates the layout, takes a wake lock, reads how many times the user has rated, wires the
 * buttons and draws the stars. Star taps set selectedRating and redraw through updateStars. The
 * rate button raises the stored count, opens the store page and closes the dialog. onStart and
 * onStop take and release the wake lock as the dialog is shown and hidden.
 */
package app.ratedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordazo.xturbovpn.securevpn.R;

import common.util.AppHelper;

public class RateAppDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public TextView okButton, shareButton, notButton;
    public SharedPreferences prefs;

    public ImageView star1, star2, star3, star4, star5;
    public ImageView[] starViews = new ImageView[5];
    /**
     * Starts at 3, so three stars are filled when the dialog first opens.
     */
    public int selectedRating = 3;
    /**
     * Fills each star whose index is below selectedRating and draws the rest as outlines. Example:
     * with rating 2, indices 0 and 1 are filled and 2 to 4 are outlines. starViews must be filled
     * before this runs.
     */
    public final void updateStars() {
        for (int i = 0; i < starViews.length; i++) {
            if (i < selectedRating)
                starViews[i].setImageResource(R.drawable.ic_rate_fill); // filled
            else
                starViews[i].setImageResource(R.drawable.ic_rate); // outline
        }
    }

    @Override
    public void onClick(View view)
    {
        // Each star id maps to a rating from 1 to 5; the share button is handled in the last
        // branch.
        if (view.getId()==R.id.one_call_result_imageView) {
            selectedRating = 1;
            updateStars();
        } else if (view.getId() == R.id.two_call_result_imageView) {
            selectedRating = 2;
            updateStars();
        } else if (view.getId() == R.id.three_call_result_imageView) {
            selectedRating = 3;
            updateStars();
        } else if (view.getId() == R.id.four_call_result_imageView) {
            selectedRating = 4;
            updateStars();
        } else if (view.getId() == R.id.five_call_result_imageView) {
            selectedRating = 5;
            updateStars();
        } else if (view.getId()==R.id.shareApp) {
            // The dialog closes before the chooser opens. If starting the share fails, the
            // exception is ignored.
            dismiss();
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Secure Vpn");
                String shareText = "\n" + context.getResources().getString(R.string.shareAppMessage) + "\n\n";
                // The link is built from the app's own package name, followed by a blank line.
                shareText = shareText + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                context.startActivity(Intent.createChooser(intent, "choose one"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Read from "firsttime_rate", with 0 if the key is absent.
     */
    public int rateCount;
    public PowerManager.WakeLock wakeLock;
    public RateAppDialog(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_app_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock is held while the dialog shows: onStop releases it and onStart takes it
        // again when the dialog is shown once more.
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        wakeLock.acquire();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The count is read once here; the rate button writes this value plus one, not a value
        // read again from storage.
        rateCount=prefs.getInt("firsttime_rate",0);
        okButton = (TextView) findViewById(R.id.tv_ok);
        notButton = (TextView) findViewById(R.id.tv_not);
        shareButton = (TextView) findViewById(R.id.shareApp);
        star1 = (ImageView) findViewById(R.id.one_call_result_imageView);
        star2 = (ImageView) findViewById(R.id.two_call_result_imageView);
        star3 = (ImageView) findViewById(R.id.three_call_result_imageView);
        star4 = (ImageView) findViewById(R.id.four_call_result_imageView);
        star5 = (ImageView) findViewById(R.id.five_call_result_imageView);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The array is filled here, before updateStars, which reads every entry.
        starViews[0] = star1;
        starViews[1] = star2;
        starViews[2] = star3;
        starViews[3] = star4;
        starViews[4] = star5;
        updateStars();

        notButton.setOnClickListener(new  View.OnClickListener(){
            public void onClick(final View v) {
                dismiss();
            }});

        okButton.setOnClickListener(new  View.OnClickListener(){
            public void onClick(final View v) {
                int newRateCount=rateCount+1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("firsttime_rate",newRateCount);
                // commit writes the new count to storage before the store page is opened.
                editor.commit();
                // Opens the store page through the market scheme, or its web page when nothing
                // handles that scheme.
                AppHelper.openStorePage(context);
                Toast.makeText(context, "Thanks for rating....", Toast.LENGTH_SHORT).show();
                dismiss();
            }});

    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate has already taken the lock, and this check keeps it from being taken twice, so
        // the single release in onStop frees it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        wakeLock.release();
    }



}
