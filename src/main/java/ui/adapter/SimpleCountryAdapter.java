/*
 * Concrete CountryAdapter that adds nothing, so the abstract base can be created as it is.
 */
package ui.adapter;

import android.content.Context;

public class SimpleCountryAdapter extends CountryAdapter {

    public SimpleCountryAdapter(Context context) {
        super(context);
    }
}
