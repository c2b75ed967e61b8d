/*
 * Abstract BaseAdapter with one row per ServerConfig in countries. Each row shows a flag drawable
 * found by name from the lowercased country code, the localized country name, an area label when
 * one is set, and a signal image chosen from AppUtils.computeBackoff. The row background
 * highlights the entry that matches VpnManager's current non-VIP server by country, VIP flag and
 * area, as long as selectMode is not 0. Rows are reused through a CountryViewHolder kept as the
 * view tag.
 */
package ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.R;

import app.support.AppUtils;
import app.util.StringHelper;

import vpn.connect.VpnManager;
import app.vpn.server.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Declares no abstract methods, so a subclass such as SimpleCountryAdapter only needs a
 * constructor.
 */
public abstract class CountryAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<ServerConfig> countries;
    /**
     * Read once when the adapter is built, so a later change to VpnManager.instance is not seen
     * here.
     */
    public VpnManager vpnManager = VpnManager.instance;
    /**
     * Passed to computeBackoff as its third argument; 0 means unset and is replaced in getView.
     */
    public long referenceTime;

    public CountrySelectListener selectedListener;

    public CountryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        countries = new ArrayList<ServerConfig>();
    }

    @Override
    public int getCount() {
        countries.size();
        return (countries.size());
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CountryViewHolder holder;
        ServerConfig country;
        boolean isSelected;

        if (view == null) {
            view = inflater.inflate(R.layout.server_item, parent, false);
            holder = new CountryViewHolder();
            holder.layout = view.findViewById(R.id.item_layout);
            holder.flag = view.findViewById(R.id.img_country);
            holder.countryName = view.findViewById(R.id.tv_country);
            holder.area = view.findViewById(R.id.tv_area);
            holder.signal = view.findViewById(R.id.img_signal);
            holder.vipLabel = view.findViewById(R.id.tv_vip);
            view.setTag(holder);
        } else {
            holder = (CountryViewHolder)view.getTag();
        }

        country = countries.get(position);

        String iso = country.country.toLowerCase(Locale.US);
        // For example, code "US" looks up the drawable flag_us; getIdentifier returns 0 when no
        // drawable has that name.
        int flagResId = context.getResources().getIdentifier(StringHelper.newBuilder("flag_").append(iso).toString(), "drawable", context.getPackageName());
        holder.flag.setImageResource(flagResId);

        String areaText = country.area;
        if (TextUtils.isEmpty(areaText)) {
            AppUtils.hideView(holder.area);
        } else {
            holder.area.setText(areaText);
            AppUtils.showView(holder.area);
        }

        Locale locale;
        // getDisplayCountry names the region in the device's default language, so "US" gives
        // "United States" in English; any Throwable falls back to the raw code.
        try {
            locale = new Locale("", country.country);
            holder.countryName.setText(locale.getDisplayCountry());
        } catch (Throwable e) {
            holder.countryName.setText(country.country);
        }


        long ping = country.randomPing;
        // a fixed reference time is used once none has been set
        if (referenceTime == 0L) {
            referenceTime = 1512259200220L;
        }

        ImageView signalImg = holder.signal;

        // A server that is not running is passed a load of 100 instead of its own load.
        float signal = AppUtils.computeBackoff(ping, country.isRunning ? country.load : 100, referenceTime);

        // Bands: (0,170] gives signal05, (170,300] signal04, (300,570] signal03, (570,1450]
        // signal03 again, and NaN also reaches that fourth branch. Zero, negative values and
        // values above 1450 give signal04. For example, 250 gives img_signal04.
        if (signal > 0 && signal <= 170) {
            signalImg.setImageResource(R.drawable.img_signal05);
        } else if (signal > 170 && signal <= 300) {
            signalImg.setImageResource(R.drawable.img_signal04);
        } else if (signal > 300 && signal <= 570) {
            signalImg.setImageResource(R.drawable.img_signal03);
        } else if (!(signal <= 570) && !(signal > 1450)) {
            signalImg.setImageResource(R.drawable.img_signal03);
        } else {
            signalImg.setImageResource(R.drawable.img_signal04);
        }


        RelativeLayout itemLayout = holder.layout;

        // For example, if the current server's area is empty, a row with area "West" does not
        // match; a row with an empty area does. The row must also be non-VIP, because the current
        // server is non-VIP and the flags must be equal.
        isSelected = vpnManager.currentServer != null &&
                vpnManager.currentServer.config != null &&
                !vpnManager.currentServer.config.isVip &&
                vpnManager.selectMode != 0 &&
                TextUtils.equals(vpnManager.currentServer.config.country, country.country) &&
                vpnManager.currentServer.config.isVip == country.isVip &&
                (!TextUtils.isEmpty(vpnManager.currentServer.config.area) ? TextUtils.equals(vpnManager.currentServer.config.area, country.area) : TextUtils.isEmpty(country.area));

        if (isSelected) {
            itemLayout.setBackgroundResource(R.drawable.couuntry_bg_selected);
            if (selectedListener != null) {

            }
        } else {
            itemLayout.setBackgroundResource(R.drawable.rectangle_country_bg);
        }

        return view;
    }

    /**
     * Declares no methods; selectedListener is only tested for null.
     */
    public static interface CountrySelectListener {
    }



    public class CountryViewHolder {

        public RelativeLayout layout;
        public ImageView flag;
        public TextView countryName;
        public TextView area;
        public ImageView signal;
        public TextView vipLabel;
    }
}
