/*
 * Tab click listener for the custom toolbar that holds its owning activity.
 */
package app.base;

import com.lordazo.xturbovpn.securevpn.view.CustomToolbar;

public class ToolbarListener implements CustomToolbar.TabClickListener {
	public final BaseActivity activity;

	public ToolbarListener(BaseActivity activity) {
		this.activity = activity;
	}
}
