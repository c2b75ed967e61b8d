/*
 * Stores an incoming install referrer in an encrypted cache file on receive, and separately turns
 * a referrer string into an invite request. handleReferrer parses the query string and, once
 * registration info exists, starts an InviteSender with the uid, utm_source and source values.
 */
package com.lordazo.xturbovpn.securevpn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.galnobex.AppPrefs;
import app.galnobex.DeviceInfo;
import app.support.AppUtils;
import app.task.InviteSender;

import java.util.Map;

public class SignalReceiver extends BroadcastReceiver {

    public static void handleReferrer(Context context, String referrer) {

        Map<String, String> params = AppUtils.parseQueryString(referrer);
        if (params == null) {
            return;
        }

        // Without registration info no invite is sent.
        if (AppPrefs.getRegisterInfo(context) == null) {
            return;
        }

        try {
            // A missing or non-numeric uid throws and is logged, so no invite starts; "uid=42"
            // gives 42.
            long uid = Long.parseLong(params.get("uid"));
            new InviteSender(context, uid, params.get("utm_source"), params.get("source")).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Exceptions while writing are logged so the broadcast does not crash the process.
            AppUtils.saveEncryptedFile(DeviceInfo.getCacheFilePath(context, "referrer"), intent.getStringExtra("referrer"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
