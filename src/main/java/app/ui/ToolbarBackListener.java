/*
 * Click handler that, when the toolbar has a tab click listener, casts it to ToolbarListener and
 * calls onBackPressed on its activity.
 */
package app.ui;

import android.view.View;

import com.lordazo.xturbovpn.securevpn.view.CustomToolbar;

import app.base.ToolbarListener;

public class ToolbarBackListener implements View.OnClickListener {
    public final CustomToolbar toolbar;

    public ToolbarBackListener(CustomToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        // A listener of any other type makes the cast throw ClassCastException.
        if (toolbar.tabClickListener != null) {
            ((ToolbarListener) toolbar.tabClickListener).activity.onBackPressed();
        }
    }
}
