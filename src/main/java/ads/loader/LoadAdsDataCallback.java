/*
 * Handles the HTTP reply that carries the ads configuration. On a 200 reply it logs a success
 * event, sets LunchActivity.resumedFromAd, reads the JSON field "response", passes it through
 * VpnUtils.decryptString and hands the result to AdsConfigLoader.parseAdsConfig. Other status
 * codes and transport failures call AdsConfigLoader.cancelTimeout and log events, one of which has
 * AdsConfigLoader.loadTime in its name. Each path stores the Firebase Analytics instance in the
 * shared static AdsConfigLoader.analytics before logging.
 */
package ads.loader;

import android.app.Activity;
import android.os.Bundle;

import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.StringHelper;
import app.vpn.util.VpnUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadAdsDataCallback implements Callback<ResponseBody> {

    public final Activity activity;

    public LoadAdsDataCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        // Only exactly 200 counts as success; any other code, including other 2xx codes, takes the
        // not-found branch.
        if (response.code() == 200) {
            AdsConfigLoader.analytics = FirebaseAnalytics.getInstance(activity);

            Bundle bundle = new Bundle();
            AdsConfigLoader.analytics.logEvent("LoadAdsData_LOADDATA_SUCESS", bundle);

            LunchActivity.resumedFromAd = true;

            // string() reads the whole body into memory and can be called only once per body.
            ResponseBody body = response.body();
            try {
                String string = body.string();
                JSONObject jsonObject = new JSONObject(string);

                // getString throws JSONException when "response" is absent; the exception is
                // caught below, so parseAdsConfig is skipped.
                String dataResponse = jsonObject.getString("response");

               // The "response" value is passed to VpnUtils.decryptString together with this fixed
               // string, and the result goes to parseAdsConfig.
               String result = VpnUtils.decryptString(dataResponse, "lxgBcOywdp82qIUMpAlAWoOcr_MiyrUeOh6aELAmasx5gmYYq1GBpw5GcEhg8j-D");

                AdsConfigLoader.parseAdsConfig(result);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e){
                e.printStackTrace();
            }
        } else {
            AdsConfigLoader.cancelTimeout();
            AdsConfigLoader.analytics = FirebaseAnalytics.getInstance(activity);

            Bundle bundle = new Bundle();
            AdsConfigLoader.analytics.logEvent("LoadAdsData_LOADDATA_NOTFOUND", bundle);

            AdsConfigLoader.analytics = FirebaseAnalytics.getInstance(activity);

            // The event name carries the count so far; for example, loadTime 7 gives
            // "LoadAdsData_DATA_NOTFOUND_TIME_7".
            AdsConfigLoader.analytics.logEvent(StringHelper.newBuilder("LoadAdsData_DATA_NOTFOUND_TIME_").append(AdsConfigLoader.loadTime).toString(), bundle);
        }
    }

    /**
     * Retrofit calls this when no HTTP reply is available, such as on a network error.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        AdsConfigLoader.cancelTimeout();

        AdsConfigLoader.analytics = FirebaseAnalytics.getInstance(activity);

        Bundle bundle = new Bundle();
        AdsConfigLoader.analytics.logEvent("LoadAdsData_LOADDATA_ONFAIL", bundle);

        AdsConfigLoader.analytics = FirebaseAnalytics.getInstance(activity);

        // Same naming as above; for example, loadTime 12 gives
        // "LoadAdsData_LOADDATA_FAIL_TIME_12".
        AdsConfigLoader.analytics.logEvent(StringHelper.newBuilder("LoadAdsData_LOADDATA_FAIL_TIME_").append(AdsConfigLoader.loadTime).toString(), bundle);
        call.cancel();
    }

}
