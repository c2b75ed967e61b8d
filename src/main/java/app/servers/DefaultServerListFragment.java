/*
 * Concrete server list fragment that supplies a SimpleCountryAdapter bound to the hosting
 * activity.
 */
package app.servers;

import ui.adapter.CountryAdapter;
import ui.adapter.SimpleCountryAdapter;

public class DefaultServerListFragment extends ServerListFragment {
	@Override
	public CountryAdapter createAdapter() {
		return new SimpleCountryAdapter(activity);
	}
}
