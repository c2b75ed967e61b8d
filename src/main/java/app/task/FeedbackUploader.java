/*
 * Uploads a locally saved feedback record in the background. It reads an encrypted JSON file from
 * app storage, posts it to the feedback endpoint with auth headers, and deletes the file only when
 * the reply contains a feedback_id.
 */
package app.task;

import android.content.Context;

import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;

import app.galnobex.DeviceInfo;
import app.support.AppUtils;
import app.server.ServerManager;

import java.io.File;

import org.json.JSONObject;

public class FeedbackUploader extends Thread {

    public Context context;

    // 是否正在发送
    public static boolean running = false;

    public FeedbackUploader(Context context) {
        this.context = context;
    }

    /**
     * Starts the thread only while the static running flag is clear; otherwise the call returns
     * without starting it.
     */
    public synchronized void start() {
        if (!running) {
            running = true;
            super.start();
        }
    }

    public void run() {
        try {
            String srcPath = context.getFilesDir().getAbsolutePath() +
                    File.separator + "thunder_fb";
            JSONObject localJson = new JSONObject(AppUtils.readEncryptedFile(srcPath));

            String url = ServerManager.buildUrl(ServerManager.UrlType.Feedback);
            JSONObject fbJson = new JSONObject(HttpClients.getInstance()
                    .postJson(url, DeviceInfo.getAuthHeaders(context), localJson));
            // Without a feedback_id, or after any exception, the file is kept so a later upload
            // can send it again.
            if (fbJson.has("feedback_id")) {
                File file = new File(srcPath);
                file.delete();
            }
        } catch (Exception ex) {
        }

        running = false;
    }
}
