/*
 * Builds an AlertDialog from the dialog_signal layout and exposes its title, message and three
 * buttons. The constructor inflates the view and binds every part. setButton and setMessage reveal
 * and fill parts, and build creates the Dialog. Button clicks dismiss the built dialog if it is
 * showing, then call the caller's listener.
 */
package app.ui.signal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.R;

import app.support.AppUtils;

public class SignalDialog {
    public Context context;
    public AlertDialog.Builder builder;
    public Dialog dialog;
    public View topPanel;
    public TextView title;
    public FrameLayout messagePanel;
    public TextView message;
    public View buttonPanel;
    public TextView button1;
    public TextView button2;
    public TextView button3;
    /**
     * Read only in build, so it must be set before build to affect touches outside the dialog.
     */
    public boolean cancelable = true;

    public SignalDialog(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_signal, null);
        this.builder.setView(view);

        topPanel = view.findViewById(R.id.top_panel);
        title = view.findViewById(R.id.alertTitle);
        messagePanel = view.findViewById(R.id.msg_panel);
        message = view.findViewById(R.id.message);
        buttonPanel = view.findViewById(R.id.btn_panel);
        button1 = view.findViewById(R.id.btn_1);
        button2 = view.findViewById(R.id.btn_2);
        button3 = view.findViewById(R.id.btn_3);
    }

    public void setButton(int whichButton, int textId, boolean allCaps, final View.OnClickListener clickListener) {
        TextView button;
        // BUTTON1 maps to button1 and BUTTON2 to button2; any other value, including BUTTON3,
        // selects button3.
        if (whichButton == DialogInterface.BUTTON1) {
            button = button1;
        } else if (whichButton == DialogInterface.BUTTON2) {
            button = button2;
        } else {
            button = button3;
        }

        // The panel is shown on first use, so a dialog with no buttons set keeps whatever
        // visibility the layout gives it.
        if (buttonPanel.getVisibility() != View.VISIBLE) {
            buttonPanel.setVisibility(View.VISIBLE);
        }

        button.setVisibility(View.VISIBLE);
        button.setText(textId);
        button.setAllCaps(allCaps);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is null until build is called; the check also skips dismissing a dialog
                // that is not showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The listener runs after dismissal, so it sees the dialog already closing.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public Dialog build() {
        this.dialog = this.builder.create();
        // Applied after create but before the dialog is shown, when the window content is not yet
        // set.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCanceledOnTouchOutside(cancelable);
        return this.dialog;
    }

    public void setMessage(int resId) {
        String msg = context.getString(resId);
        // The message panel is revealed only when a message is set.
        AppUtils.showView(messagePanel);
        message.setText(msg);
    }
}
