package com.lordazo.xturbovpn.securevpn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.support.AppUtils;

import java.util.Map;

public class GoogleReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            String referrer = intent.getStringExtra("referrer");
            Map<String, String> params = AppUtils.parseQueryString(referrer);

            if (params != null) {
                // Forwards only referrers that carry utm_source, source and uid, so
                // SignalReceiver.handleReferrer can find all three keys.
                if (params.containsKey("utm_source") && params.containsKey("source") && params.containsKey("uid")) {
                    // The action string is this class name for SignalReceiver, which must listen
                    // for that action; the class is set too, as an implicit broadcast no longer
                    // reaches a manifest receiver.
                    Intent receiveIntent = new Intent(SignalReceiver.class.getName());
                    receiveIntent.setClass(context, SignalReceiver.class);
                    receiveIntent.putExtra("referrer", referrer);
                    context.sendBroadcast(receiveIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
