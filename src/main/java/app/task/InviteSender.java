/*
 * Reports an invite event to the server on a background thread. It posts the inviter id, action
 * and source to the invite endpoint; when the reply parses as a JSON object, it deletes the cached
 * referrer data. A static running flag stops a second start while one send is in flight, and the
 * flag is cleared whatever the outcome.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;

import app.galnobex.DeviceInfo;
import app.server.ServerManager;
import app.vpn.json.InviteInfo;
import app.vpn.util.VpnUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送邀请信息的线程
 */
public class InviteSender extends Thread {

    public Context context;
    public long inviterId;
    public String action;
    public String source;

    // 是否正在发送
    public static volatile boolean running = false;

    public InviteSender(Context context, long inviterId, String action, String source) {
        this.context = context;
        this.inviterId = inviterId;
        this.action = action;
        this.source = source;
    }

    /**
     * The flag is static, so this check covers all instances; if it is set, this thread is simply
     * never started.
     */
    public synchronized void start() {
        if (!running) {
            running = true;
            super.start();
        }
    }

    public void run() {
        try {
            JSONObject data = new JSONObject();
            data.put("inviter", this.inviterId);
            data.put("action", this.action);
            data.put("source", this.source);

            String json = HttpClients.getInstance()
                    .postJson(ServerManager.buildUrl(ServerManager.UrlType.Invite),
                            DeviceInfo.getAuthHeaders(this.context), data);
            InviteInfo info = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    info = new InviteInfo();
                    // optInt returns 0 when invite_id is missing, so any JSON object reply, even
                    // one without an id, yields a non-null info and triggers the deletion. An
                    // unparsable reply leaves info null and keeps the cached file.
                    info.invite_id = jsonObj.optInt("invite_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (info != null) {
                VpnUtils.deleteRecursively(DeviceInfo.getCacheFilePath(this.context, "referrer"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Also reached after a caught exception, so a failed post still frees the flag for the
        // next sender.
        running = false;
    }
}
