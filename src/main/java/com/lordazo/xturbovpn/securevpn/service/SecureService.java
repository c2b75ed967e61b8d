/*
 * Cancels the app's notification when the system revokes VPN permission, then hands the revocation
 * on to the base service.
 */
package com.lordazo.xturbovpn.securevpn.service;

import com.signallab.lib.SignalService;

import app.galnobex.NotificationUtil;

public class SecureService extends SignalService {

    @Override
    public void onRevoke() {
        if (NotificationUtil.getInstance() != null) {
            NotificationUtil.getInstance().cancelNotification(null);
        }

        super.onRevoke();
    }
}
