/*
 * Queries the server for this device's VIP status on a background thread and stores the result.
 * The context is held weakly; if it is already gone, run only clears the running flag and sends
 * nothing. Otherwise the request adds the account as an extra header. VIP data is saved when the
 * reply's code is 0 and cleared for any other code, and operation 103 is broadcast at the end.
 */
package app.task;

import android.content.Context;

import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;

import app.galnobex.DeviceInfo;
import app.support.AppUtils;
import app.server.ServerManager;
import app.vpn.util.VpnUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询是否已购买 VIP 套餐
 */
public class VipStatusChecker extends Thread {

    /**
     * A weak reference, so a pending query does not keep the context alive; run checks it first.
     */
    public WeakReference<Context> contextRef;

    // 是否正在查询 VIP 状态
    public static volatile boolean running = false;

    public VipStatusChecker(Context context) {
        contextRef = new WeakReference(context);
    }

    public synchronized void start() {
        if (!running) {
            running = true;
            super.start();
        }
    }

    public void run() {
        if (contextRef == null || contextRef.get() == null) {
            running = false;
            return;
        }

        Context context = contextRef.get();
        VpnUtils.buildBaseParams(context);

        try {
            String url = ServerManager.buildUrl(ServerManager.UrlType.VipStatus);
            Map<String, String> headers = DeviceInfo.getAuthHeaders(context);
            headers.put("s-req-account", DeviceInfo.getAccount(context));
            String resp = HttpClients.getInstance().get(url, headers);
            JSONObject json = new JSONObject(resp);
            // getInt throws when code is absent; that case, like a non-JSON reply, goes to the
            // catch and skips recording the success time.
            int code = json.getInt("code");
            if (code == 0) {
                DeviceInfo.saveVipInfo(context, json);
            } else {
                DeviceInfo.saveVipInfo(context, null);
            }
            VpnUtils.buildBaseParams(context);
            AppUtils.putPrefLong(context, null, "vip_status_query_success_time",
                    System.currentTimeMillis());
        } catch (Exception ex) {
            String err = ex.getMessage();
            VpnUtils.buildBaseParams(context);
            // Only an authentication failure clears the stored VIP data; other errors keep the
            // previous state.
            if (VpnUtils.isAuthFailure(err)) {
                DeviceInfo.saveVipInfo(context, null);
            }
        }

        running = false;

        // 发送 VIP 状态查询完毕的广播
        DeviceInfo.sendOperationBroadcast(context, 103);
    }
}
