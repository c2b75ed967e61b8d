/*
 * Asks the ActivityManager to kill the background processes for each name listed in
 * AppConfig.processNames, pausing 10 ms between calls. Nothing runs when the application instance,
 * the service or the list is missing, and all errors are dropped silently. A JSON error or an
 * interrupt on one entry does not stop the loop. The static running flag, set in start and reset
 * at the end of run, keeps to one pass at a time.
 */
package app.cache.ping;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.lordazo.xturbovpn.securevpn.app.MainApp;
import app.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;

public class ProcessKiller extends Thread {

    public static boolean running = false;

    public ProcessKiller() {
        super();
    }

    @Override
    public void run() {

        Application application = MainApp.appInstance;
        if (null != application) {
            try {
                ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
                if (null != am) {
                    AppConfig config = AppConfig.getInstance();
                    JSONArray procNames = config.processNames;
                    if (null != procNames && procNames.length() > 0) {

                        for (int i = 0; i < procNames.length(); ++i) {
                            try {
                                am.killBackgroundProcesses(procNames.getString(i));
                                Thread.sleep(10);
                            } catch (InterruptedException e) {

                            } catch (JSONException e) {

                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        running = false;
    }

    @Override
    public synchronized void start() {
        if (!running) {
            running = true;
            super.start();
        }
    }
}
