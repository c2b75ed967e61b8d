/*
 * BaseAdapter over apps that draws each AppEntry's icon, name and a switch image, and reuses row
 * views through an AppViewHolder kept as the view tag. The switch image shows whether the entry's
 * packageName is in selectedPackages. Tapping the switch adds or removes the package, tells
 * switchListener and calls notifyDataSetChanged so rows redraw. Callers set apps, selectedPackages
 * and switchListener through the public fields.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.R;

import app.model.AppEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * List adapter for entries with a tap-to-toggle switch; toggling adds or removes the entry's
 * packageName in selectedPackages.
 */
public class AppListAdapter extends BaseAdapter {

    public List<AppEntry> apps = new ArrayList<AppEntry>();
    public LayoutInflater inflater;
    public Set<String> selectedPackages;
    public SwitchListener switchListener;

    public AppListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // apps is public and may be set to null, in which case the list shows no rows.
        if (apps == null) {
            return 0;
        }
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        if (apps == null) {
            return null;
        }
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final AppEntry app;
        final boolean selected;

        AppViewHolder holder;

        // Inflates a row only when no recycled view is passed in; a recycled view already carries
        // its holder as its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.server_list_item, parent, false);
            holder = new AppViewHolder();
            holder.layout = view.findViewById(R.id.app_view_layout);
            holder.icon = view.findViewById(R.id.app_icon);
            holder.name = view.findViewById(R.id.app_name);
            holder.switchView = view.findViewById(R.id.app_switch);
            view.setTag(holder);
        } else {
            holder = (AppViewHolder) view.getTag();
        }

        app = apps == null ? null : apps.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.name.setText(app.name);
        // The row itself gets an empty listener, so tapping the row does nothing and only the
        // switch reacts.
        holder.layout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // With no set, every row counts as not selected.
        selected = selectedPackages == null ? false : selectedPackages.contains(app.packageName);

        // packages in the set are shown with the switch off
        holder.switchView.setImageResource(selected ? R.drawable.img_notification_switch_off : R.drawable.img_notification_switch_on);
        holder.switchView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // selected is captured when the row is bound, so each tap flips from that captured
                // state.
                if (!selected) {
                    selectedPackages.add(app.packageName);
                } else {
                    selectedPackages.remove(app.packageName);
                }
                if (switchListener != null) {
                    // The listener receives the state from before the tap: tapping an unselected
                    // row passes false even though its package was just added.
                    switchListener.onSwitch(app, selected);
                }
                // Redrawing rebinds each row, which refreshes both the switch image and the
                // captured flag.
                notifyDataSetChanged();
            }
        });

        return view;
    }


    /**
     * Called on each switch tap with the tapped entry and its selection state from before the tap.
     */
    public static interface SwitchListener {

        public void onSwitch(AppEntry info, boolean on);
    }

    public class AppViewHolder {

        public RelativeLayout layout;
        public ImageView icon;
        public TextView name;
        public ImageView switchView;


    }
}
