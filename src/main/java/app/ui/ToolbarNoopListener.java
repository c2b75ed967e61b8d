/*
 * Click handler bound to a toolbar that performs no action, apart from casting the toolbar's tab
 * click listener to ToolbarListener when one is set.
 */
package app.ui;

import android.view.View;

import com.lordazo.xturbovpn.securevpn.view.CustomToolbar;

import app.base.ToolbarListener;

public class ToolbarNoopListener implements View.OnClickListener {
    public final CustomToolbar toolbar;

    public ToolbarNoopListener(CustomToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        // The cast still throws ClassCastException if the listener is of another type.
        if (toolbar.tabClickListener != null) {
            // The listener is only cast here; this button triggers no action.
            ToolbarListener listener = (ToolbarListener) toolbar.tabClickListener;
        }
    }
}
