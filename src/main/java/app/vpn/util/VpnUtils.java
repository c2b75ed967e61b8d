package app.vpn.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.lordazo.xturbovpn.securevpn.R;
import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;
import com.signallab.lib.SignalHelper;

import app.galnobex.AppPrefs;
import app.galnobex.DeviceInfo;
import app.error.AppException;
import app.model.PingResult;
import app.model.ServerEntry;
import app.server.ServerManager;
import app.support.AppUtils;
import app.vpn.json.AppVersionInfo;
import app.vpn.json.AuthInfo;
import app.vpn.json.FullConfig;
import app.vpn.json.VipConfig;
import app.vpn.server.ServerConfig;
import app.vpn.server.ServerGroup;

import b.a.b.b.AttrUtils;

import c.b0.BackoffPolicy;
import c.b0.ContentUriTriggers;
import c.b0.NetworkType;
import c.b0.State;
import c.i.g.PathDataNode;
import c.n.a.a.FastOutLinearInInterpolator;
import c.n.a.a.FastOutSlowInInterpolator;
import c.n.a.a.LinearOutSlowInInterpolator;
import c.y.a.a.AndroidResources;
import c.y.a.a.ArgbEvaluator;
import c.y.a.a.PathDataEvaluator;
import c.y.a.a.PathInterpolatorCompat;

import d.a.a.LottieComposition;
import d.a.a.b0.j.AnimatableColorValue;
import d.a.a.b0.j.AnimatableFloatValue;
import d.a.a.b0.j.AnimatableIntegerValue;
import d.a.a.b0.j.AnimatablePointValue;
import d.a.a.d0.ColorParser;
import d.a.a.d0.FloatParser;
import d.a.a.d0.IntegerParser;
import d.a.a.d0.KeyframesParser;
import d.a.a.d0.PointFParser;
import d.a.a.d0.ValueParser;
import d.a.a.d0.k0.JsonReader;
import d.a.a.e0.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VpnUtils {

    public static int errorCode(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return 1002;
        }
        if (e instanceof ConnectException) {
            return 1003;
        }
        // A message that parses as an int is used as the code directly. A null or non-numeric
        // message gives -1. Numeric messages share the code space with 1001-1003.
        try {
            return Integer.valueOf(e.getMessage());
        } catch (NumberFormatException ignle) {
        }
        return -1;
    }

    public static FullConfig fetchServerConfig(Context context, boolean manual) {
        FullConfig fullConfig = null;
        // Nothing is fetched until registration info exists. Without it the result is null and no
        // refresh time is recorded.
        AuthInfo authInfo = AppPrefs.getRegisterInfo(context);
        if (authInfo != null) {
            buildBaseParams(context);
            try {
                JSONObject ipJson = DeviceInfo.getIspInfo(context);
                StringBuilder sb = new StringBuilder();
                sb.append(ServerManager.buildUrl(ServerManager.UrlType.Servers));
                sb.append("?");

                // SIM operator stays empty when telephony is unavailable or the lookup throws, so
                // the request is still sent.
                String imsi = "";
                try{
                    imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
                } catch (Exception e){}

                String lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
                // A missing ISP lookup is sent as an empty isp_name. The other isp_ fields appear
                // only for keys that are present.
                if (ipJson == null) {
                    ipJson = new JSONObject();
                }
                sb.append("isp_name=");
                sb.append(Uri.encode(ipJson.optString("org")));
                if (ipJson.has("countryCode")) {
                    sb.append("&isp_country=");
                    sb.append(Uri.encode(ipJson.getString("countryCode")));
                }
                if (ipJson.has("regionName")) {
                    sb.append("&isp_region=");
                    sb.append(Uri.encode(ipJson.getString("regionName")));
                }
                if (ipJson.has("city")) {
                    sb.append("&isp_city=");
                    sb.append(Uri.encode(ipJson.getString("city")));
                }
                if (ipJson.has("query")) {
                    sb.append("&isp_ip=");
                    sb.append(Uri.encode(ipJson.getString("query")));
                }
                // dev_imsi and dev_lang are appended without Uri.encode, unlike the ISP fields.
                sb.append("&dev_imsi=").append(imsi).append("&dev_lang=").append(lang);
                String response = HttpClients.getInstance().get(sb.toString(), DeviceInfo.getAuthHeaders(context));
                fullConfig = parseServerResponse(response);
                // 1001 marks a response that is empty or does not parse into a config. Manual
                // refreshes are recorded as failed here as well as in the outer catch.
                if (fullConfig == null) {
                    try {
                        //null error
                        buildErrorParams(context, 1001, getExceptionName(new AppException("return error data！")));
                        if (manual) {
                            AppPrefs.saveManualRefreshTime(context,false, System.currentTimeMillis());
                        }
                    } catch (Exception e) {
                        buildErrorParams(context, errorCode(e), getExceptionName(e));
                        return fullConfig;
                    }
                } else {
                    //cache server info
                    DeviceInfo.saveCacheServer(context, response);
                    Map<String, String> params = buildBaseParams(context);
                    params.put("vpn_connected", String.valueOf(AppUtils.isVpnActive()));
                    AppUtils.putPrefLong(context, null, "vpn_refresh_succed_time", System.currentTimeMillis());
                    JSONArray readNetInfo = AppPrefs.readNetInfo(context);
                    // After a good refresh the stored net info is cut down to its latest entry,
                    // but only when there are at least two.
                    if (readNetInfo != null && readNetInfo.length() > 0 && readNetInfo.length() >= 2) {
                        try {
                            JSONObject last = readNetInfo.getJSONObject(readNetInfo.length() - 1);
                            JSONArray array = new JSONArray();
                            array.put(last);
                            AppUtils.putPrefString(context, null, "net_info", AppUtils.encryptString(array.toString()));
                        } catch (JSONException e3) {
                            e3.printStackTrace();
                        }
                    }

                    if (manual) {
                        AppPrefs.saveManualRefreshTime(context,true, System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                buildErrorParams(context, errorCode(e), getExceptionName(e));
                if (manual) {
                    AppPrefs.saveManualRefreshTime(context,false, System.currentTimeMillis());
                }
                return null;
            }

            // Any null result that did not throw moves ServerManager on to its next server.
            // Exceptions return early and skip this step.
            if (fullConfig == null) {
                ServerManager.nextServer();
            }
        }
        return fullConfig;
    }

    public static boolean testServers(Context context, FullConfig fullConfig, boolean vip) {
        if (fullConfig == null) {
            return false;
        }
        List<ServerConfig> servers = null;
        if (!vip) {
            servers = fullConfig.servers;
        } else {
            // VIP tests need both a VIP device and a vip section in the config.
            if (!DeviceInfo.isVip(context)) return false;
            VipConfig vipConfig = fullConfig.vipConfig;
            if (vipConfig != null) {
                servers = vipConfig.servers;
            }
        }
        if (servers != null) {
            int[] serverIds = AppUtils.getServerIds(fullConfig, vip);
            if (serverIds == null || serverIds.length <= 0) {
                return false;
            } else {
                List<PingResult> pings = AppUtils.buildSignalEntries(fullConfig, vip);
                if (pings.size() > 0) {
                    SignalHelper.getInstance().testPing(pings, serverIds, 3);
                    // Each ping result is applied to the first server config that accepts it, then
                    // the search moves on to the next result.
                    for (PingResult pingResult : pings) {
                        for (ServerConfig serverConfig : servers) {
                            if (AppUtils.applyServerLatency(pingResult, serverConfig)) {
                                break;
                            }
                        }
                    }
                    return AppUtils.hasPositiveLatency(pings);
                }
            }
        }
        return false;
    }

    public static boolean isAuthFailure(String response) {
        // Only the exact strings "400" and "401" count. Null or other text is not an auth failure.
        return TextUtils.equals(response, "400") || TextUtils.equals(response, "401");
    }

    public static JSONObject fetchIspInfo(Context context) {
        buildBaseParams(context);

        JSONObject json = null;
        try {
            json = new JSONObject(HttpClients.getInstance().request("http://ip-api.com/json",null,null,null));

            try {
                // The result is cached, and the country code saved, only when status is "success".
                // A failure while caching still returns the parsed JSON.
                if (json.length() > 0 && json.getString("status").equals("success")) {
                    String filePath = DeviceInfo.getCacheFilePath(context, "isp_info");
                    AppUtils.saveEncryptedFile(filePath, json.toString());
                    String country_code = json.optString("countryCode");
                    String isp = json.optString("isp");
                    AppUtils.putPrefString(context, null, "ip_api_country_code", json.optString("countryCode"));
                    AppPrefs.appendNetInfo(context, country_code, isp);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return json;
            }

            if (json.length() > 0) {
                buildBaseParams(context);
            } else {
                buildBaseParams(context);
            }
        } catch (Exception e) {
            // Request or parse failures give null. Callers must handle both null and a non-success
            // body.
            e.printStackTrace();
        }
        return json;
    }

    public static String formatTraffic(Context context, long traffic, boolean speed) {
        int unitRes = speed ? R.string.unit_speed_byte : R.string.unit_b;
        // The sign is removed for scaling and restored only when printing, so negative traffic
        // scales the same way as positive.
        boolean minus = traffic < 0;
        float tmpTraffic = minus ? -traffic : traffic;
        long unit = 1;

        // The unit goes up once the value exceeds 900, not 1024. 950 bytes shows as 0.93 KB, and
        // 1,500,000 bytes goes through 1464.8 KB to 1.43 MB, printed with "%.1f" as 1.4.
        if (tmpTraffic > 900) {
            tmpTraffic /= 1024;
            unitRes = speed ? R.string.unit_speed_kb : R.string.unit_kb;
            unit = 1024L;
        }
        if (tmpTraffic > 900) {
            tmpTraffic /= 1024;
            unitRes = speed ? R.string.unit_speed_mb : R.string.unit_mb;
            unit = 1024L * 1024L;
        }
        if (tmpTraffic > 900) {
            tmpTraffic /= 1024;
            unitRes = speed ? R.string.unit_speed_gb : R.string.unit_gb;
            unit = 1024L * 1024L * 1024L;
        }
        if (tmpTraffic > 900) {
            tmpTraffic /= 1024;
            unitRes = speed ? R.string.unit_speed_tb : R.string.unit_tb;
            unit = 1024L * 1024L * 1024L * 1024L;
        }
        if (tmpTraffic > 900) {
            tmpTraffic /= 1024;
            unitRes = speed ? R.string.unit_speed_pb : R.string.unit_pb;
            unit = 1024L * 1024L * 1024L * 1024L * 1024L;
        }

        String format = "%.0f";
        // Bytes always print without decimals. Larger units use two decimals below 1, one below
        // 10, and none from 10 up.
        if (unit != 1 && !(tmpTraffic >= 100)) {
            if (tmpTraffic < 1) {
                format = "%.2f";
            } else if (tmpTraffic < 10) {
                format = "%.1f";
            }
        }
        String value = String.format(format, minus ? -tmpTraffic : tmpTraffic);
        return String.format(" %s %s", value, context.getResources().getString(unitRes));

    }

    public static Field reflectedField;
    public static boolean reflectedReady;
    public static boolean initialized;

    public static boolean ensureParentDir(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String fileName = filePath;
            // Only the part before the last separator is created. "/a/b/c.txt" creates "/a/b", and
            // a name with no separator returns false.
            int index = filePath.lastIndexOf(File.separator);
            if (index == -1) {
                fileName = "";
            } else {
                fileName = fileName.substring(0, index);
            }
            filePath = fileName;
        }

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // An existing directory counts as success. mkdirs alone returns false when the directory
        // already exists.
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return file.mkdirs();
    }

    public static LayoutTransition layoutTransition;
    public static Method reflectedMethod;

    public static <T> List<d.a.a.f0.Keyframe<T>> createKeyframes(JsonReader reader, LottieComposition composition, ValueParser<T> valueParser) {
        return KeyframesParser.parse(reader, composition, 1, valueParser, false);
    }

    public static AnimatableColorValue createOpacityTrack(JsonReader reader, LottieComposition composition) {
        return new AnimatableColorValue(createKeyframes(reader, composition, ColorParser.INSTANCE));
    }

    public static AnimatableFloatValue createPointTrack(JsonReader reader, LottieComposition composition) {
        return createScaledPointTrack(reader, composition, true);
    }

    public static AnimatableFloatValue createScaledPointTrack(JsonReader reader, LottieComposition composition, boolean isDp) {
        // With isDp the keyframe values are scaled by the device dp factor; otherwise they are
        // read as they are.
        return new AnimatableFloatValue(KeyframesParser.parse(reader, composition, isDp ? Utils.dpScale() : 1, FloatParser.INSTANCE, false));
    }

    public static AnimatableIntegerValue createShapeTrack(JsonReader jsonReader, LottieComposition composition) {
        return new AnimatableIntegerValue(createKeyframes(jsonReader, composition, IntegerParser.INSTANCE));
    }

    public static AnimatablePointValue createTextTrack(JsonReader reader, LottieComposition composition) {
        return new AnimatablePointValue(KeyframesParser.parse(reader, composition, Utils.dpScale(), PointFParser.INSTANCE, true));
    }

    public static StringBuilder readFileText(String filePath, String charsetName) {
        File file = new File(filePath);
        StringBuilder fileContent = new StringBuilder("");
        // A missing path or a directory gives null, not an empty builder.
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), charsetName);
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                // A separator is added only once the builder holds text, so empty lines at the
                // start of the file are dropped. Lines are joined with "\r\n" whatever the file
                // used.
                if (!fileContent.toString().equals(""))
                    fileContent.append("\r\n");
                fileContent.append(line);
            }
            reader.close();
            return fileContent;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    throw new RuntimeException("IOException occurred. ", e1);
                }
            }
        }
    }

    /**
     * These numbers are the stored form of State and must stay the inverse of toWorkState.
     */
    public static int stateToInt(State state) {
        switch (state) {
            case ENQUEUED:
                return 0;
            case RUNNING:
                return 1;
            case SUCCEEDED:
                return 2;
            case FAILED:
                return 3;
            case BLOCKED:
                return 4;
            case CANCELLED:
                return 5;
            default:
                throw new IllegalArgumentException("Could not convert " + state + " to int");
        }
    }

    public static ServerGroup parseVpnConfig(JSONObject response) {
        if (response != null && response.length() > 0) {
            try {
                ServerGroup vpnConfig = new ServerGroup();
                // tun_mtu is required; without it the whole config is null. Empty or missing dns,
                // udp and tcp arrays become null, not empty lists.
                vpnConfig.tunMtu = response.getInt("tun_mtu");

                List<String> tmps;
                JSONArray dnsList = response.optJSONArray("dns_server");
                if (dnsList != null && dnsList.length() > 0) {
                    tmps = new ArrayList<>();
                    for (int i = 0; i < dnsList.length(); ++i) {
                        tmps.add(dnsList.getString(i));
                    }
                } else {
                    tmps = null;
                }
                vpnConfig.dnsServers = tmps;

                JSONArray udpArray = response.optJSONArray("udp");
                List<Integer> tmps2;
                if (udpArray == null || udpArray.length() <= 0) {
                    tmps2 = null;
                } else {
                    tmps2 =new ArrayList<>();
                    for (int i = 0; i < udpArray.length(); ++i) {
                        // A single non-int port makes the whole config null.
                        tmps2.add(udpArray.getInt(i));
                    }
                }
                vpnConfig.udpPorts = tmps2;

                JSONArray tcpArray = response.optJSONArray("tcp");
                List<Integer> tmps3;
                if (tcpArray == null || tcpArray.length() <= 0) {
                    tmps3 = null;
                } else {
                    tmps3 = new ArrayList<>();
                    for (int i = 0; i < tcpArray.length(); ++i) {
                        tmps3.add(tcpArray.getInt(i));
                    }
                }
                vpnConfig.tcpPorts = tmps3;
                return vpnConfig;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static List<ServerConfig> parseServerList(JSONArray serverList) {
        if (serverList != null && serverList.length() > 0) {
            try {
                List<ServerConfig> servers = new ArrayList<>();
                for (int i = 0; i < serverList.length(); ++i) {
                    ServerConfig tmp = parseServerConfig(serverList.getJSONObject(i));
                    // An entry missing a required field is skipped. A non-object entry ends the
                    // whole list as null.
                    if (tmp != null) {
                        servers.add(tmp);
                    }
                }
                return servers;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static ServerConfig parseServerConfig(JSONObject response) {
        if (response != null && response.length() > 0) {
            try {
                ServerConfig config = new ServerConfig();
                // load, obs_key, ip and country are required. pingDelay and randomPing default to
                // -1, is_running to true.
                config.load = response.getInt("load");
                config.obsKey = response.getString("obs_key");
                config.area = response.optString("area", "");
                config.ip = response.getString("ip");
                config.isBt = response.optBoolean("is_bt", false);
                config.isVip = response.optBoolean("is_vip", false);
                config.isRunning = response.optBoolean("is_running", true);
                config.country = response.getString("country");
                config.pingDelay = response.optInt("pingDelay", -1);
                config.randomPing = response.optInt("randomPing", -1);
                config.obsAlgo = response.optInt("obs_algo", 0);
                return config;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static FullConfig parseServerResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            FullConfig fullConfig = new FullConfig();
            JSONObject fullJson = new JSONObject(response);
            VipConfig vipConfig = null;
            JSONObject vipJson = fullJson.optJSONObject("vip");
            // A present, non-empty vip object must hold both config and server, or the whole
            // response parses to null.
            if (vipJson != null && vipJson.length() > 0) {
                vipConfig = new VipConfig();
                vipConfig.vpnConfig = parseVpnConfig(vipJson.getJSONObject("config"));
                String tag = ".......toConfigModel(optJSONObject.getJSONObject(\"config\")...." + parseVpnConfig(vipJson.getJSONObject("config"));
                vipConfig.servers = parseServerList(vipJson.getJSONArray("server"));
            }
            fullConfig.vipConfig = vipConfig;
            String tag = ".......vipResponse...." + vipConfig;
            // Top-level config and server are optional and leave null fields when absent.
            fullConfig.vpnConfig = parseVpnConfig(fullJson.optJSONObject("config"));
            fullConfig.servers = parseServerList(fullJson.optJSONArray("server"));
            return fullConfig;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AppVersionInfo parseVersionInfo(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            AppVersionInfo versionInfo = new AppVersionInfo();
            // Name, code and minimum code are required. desc and create_time default to empty.
            versionInfo.versionName = json.getString("app_ver_name");
            versionInfo.versionCode = json.getInt("app_ver_code");
            versionInfo.minVersionCode = json.getInt("app_ver_min");
            versionInfo.desc = json.optString("desc");
            versionInfo.createTime = json.optString("create_time");
            return versionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeFileText(String filePath, String fileContent, boolean append) {
        // Empty content writes nothing and returns false, even when append is set.
        if (TextUtils.isEmpty(fileContent))
            return false;
        FileWriter fileWriter;
        try {
            // Parent directories are created first, because FileWriter does not create them.
            VpnUtils.ensureParentDir(filePath);
            fileWriter = new FileWriter(filePath, append);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } catch (Throwable th) {
            th.printStackTrace();
            return append;
        }
        try {
            try {
                fileWriter.write(fileContent);
                fileWriter.close();
                return true;
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            } finally {
                try {
                    fileWriter.close();
                } catch (IOException e1) {
                    throw new RuntimeException("IOException occurred. ", e1);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return append;
        }
    }

    public static float srgbToLinear(float x) {
        // Standard sRGB decoding. Below the 0.04045 knee the curve is linear, above it a 2.4
        // power. For example 0.5 maps to about 0.214.
        if (x <= 0.04045f)
            return x / 12.92f;
        else
            return (float) Math.pow((x + 0.055f) / 1.055f, 2.4f);
    }

    public static float linearToSrgb(float x) {
        // Inverse of srgbToLinear with the matching knee at 0.0031308. 0.214 maps back to about
        // 0.5.
        if (x <= 0.0031308f)
            return x * 12.92f;
        else
            return (float) (Math.pow(x, 1.f / 2.4f) * 1.055f - 0.055f);
    }

    public static ContentUriTriggers deserializeUriList(byte[] bytes) {
        ContentUriTriggers.Trigger workUri;
        ContentUriTriggers workData =  new ContentUriTriggers();
        // Null bytes give an empty trigger list. The stream is a count followed by a URI string
        // and a boolean for each entry, and entries read before an IOException are kept.
        if (bytes == null) {
            return workData;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            for (int i = objectInputStream.readInt(); i > 0; --i) {
                workUri = new ContentUriTriggers.Trigger(Uri.parse(objectInputStream.readUTF()),objectInputStream.readBoolean());
                workData.mTriggers.add(workUri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (objectInputStream != null){
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return workData;
    }

    public static Animator parseAnimatorSet(Context context, Resources res, final Resources.Theme theme, XmlPullParser parser, AttributeSet attrs, AnimatorSet set, int sequence, float pathErrorScale) throws IOException, XmlPullParserException {
        Animator animator = null;
        ArrayList<Animator> childAnims = null;

        int depth = parser.getDepth();
        while (true) {
            int type = parser.next();
            if (((type == XmlPullParser.END_TAG) && (parser.getDepth() <= depth)) || type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            boolean gotValues = false;
            String name = parser.getName();

            // Children are collected only when set is non-null. A nested "set" recurses with its
            // own ordering, and the recursion consumes the tags up to its end tag.
            if (name.equals("objectAnimator")) {
                animator = parseObjectAnimator(context, res, theme, attrs, new ObjectAnimator(), pathErrorScale, parser);
            } else if (name.equals("animator")) {
                animator = parseObjectAnimator(context, res, theme, attrs, null, pathErrorScale, parser);
            } else if (name.equals("set")) {
                animator = new AnimatorSet();
                TypedArray a = AttrUtils.obtainAttributes(res, theme, attrs, AndroidResources.STYLEABLE_ANIMATOR_SET);
                int ordering = AttrUtils.getNamedInt(a, parser, "ordering", 0, 0);
                parseAnimatorSet(context, res, theme, parser, attrs, (AnimatorSet) animator, ordering, pathErrorScale);
                a.recycle();
            } else if (name.equals("propertyValuesHolder")) {
                PropertyValuesHolder[] values = null;
                ArrayList<PropertyValuesHolder> tmpValuesArray = null;
                AttributeSet pvhattrs = Xml.asAttributeSet(parser);
                while (true) {
                    int r = parser.getEventType();
                    if (r != XmlPullParser.END_TAG && r != XmlPullParser.END_DOCUMENT) {
                        if (r != XmlPullParser.START_TAG) {
                            parser.next();
                            continue;
                        }
                        String tagName = parser.getName();
                        if (tagName.equals("propertyValuesHolder")) {
                            TypedArray a = AttrUtils.obtainAttributes(res, theme, pvhattrs, AndroidResources.STYLEABLE_PROPERTY_VALUES_HOLDER);
                            String propertyName = AttrUtils.getNamedString(a, parser, "propertyName", 3);
                            int valueType = AttrUtils.getNamedInt(a, parser, "valueType", 2, 4);

                            ArrayList<Keyframe> arrayKeyframes = null;
                            int valueType2 = valueType;
                            while (true) {
                                int r2 = parser.next();
                                if (r2 == XmlPullParser.END_TAG || r2 == XmlPullParser.END_DOCUMENT) {
                                    break;
                                }
                                String kfName = parser.getName();
                                if (kfName.equals("keyframe")) {
                                    // Type 4 is settled by the first keyframe that has a value: a
                                    // colour value makes it 3, anything else 0. Later keyframes
                                    // keep that choice.
                                    if (valueType2 == 4) {
                                        TypedArray kfa = AttrUtils.obtainAttributes(res, theme, Xml.asAttributeSet(parser), AndroidResources.STYLEABLE_KEYFRAME);
                                        TypedValue tempTypedValue = !AttrUtils.hasAttribute(parser, "value") ? null : kfa.peekValue(0);
                                        gotValues = tempTypedValue != null;
                                        if (gotValues && isColorType(tempTypedValue.type)) {
                                            valueType2 = 3;
                                        } else {
                                            valueType2 = 0;
                                        }
                                        kfa.recycle();
                                    }
                                    TypedArray kfa = AttrUtils.obtainAttributes(res, theme, Xml.asAttributeSet(parser), AndroidResources.STYLEABLE_KEYFRAME);
                                    float fraction = AttrUtils.getNamedFloat(kfa, parser, "fraction", 3, -1f);
                                    TypedValue tempTypedValue = !AttrUtils.hasAttribute(parser, "value") ? null : kfa.peekValue(0);
                                    gotValues = tempTypedValue != null;
                                    if (valueType2 == 4) {
                                        valueType2 = gotValues && isColorType(tempTypedValue.type) ? 3 : 0; // "ofInt/ofArgb"
                                    }
                                    Keyframe keyframe;
                                    // Type 1 and type 3 both store ints. A colour differs only by
                                    // the ARGB evaluator set after the holder is built.
                                    if (gotValues) {
                                        switch (valueType2) {
                                            case 0:
                                                keyframe = Keyframe.ofFloat(fraction, AttrUtils.getNamedFloat(kfa, parser, "value", 0, 0.0f));
                                                break;
                                            case 1:
                                            case 3:
                                                keyframe = Keyframe.ofInt(fraction, AttrUtils.getNamedInt(kfa, parser, "value", 0, 0));
                                                break;
                                            default:
                                                keyframe = null;
                                        }
                                    } else {
                                        if (valueType2 == 0) // "ofFloat"
                                        {
                                            keyframe = Keyframe.ofFloat(fraction);
                                        } else {
                                            keyframe = Keyframe.ofInt(fraction);
                                        }
                                    }
                                    // Interpolator resource id 0 means none. The lookup is guarded
                                    // by hasAttribute so an absent attribute never yields a stray
                                    // id.
                                    int resID = !AttrUtils.hasAttribute(parser, "interpolator") ? 0 : kfa.getResourceId(1, 0);
                                    if (resID > 0) {
                                        keyframe.setInterpolator(loadInterpolatorCompat(context, resID));
                                    }
                                    kfa.recycle();
                                    if (keyframe != null) {
                                        if (arrayKeyframes == null) {
                                            arrayKeyframes = new ArrayList<>();
                                        }
                                        arrayKeyframes.add(keyframe);
                                    }
                                    parser.next();
                                }
                            }
                            PropertyValuesHolder value = null;
                            if (arrayKeyframes != null) {
                                int keyframeCount = arrayKeyframes.size();
                                if (keyframeCount > 0) {
                                    Keyframe[] keyframeArray;
                                    Keyframe firstKeyframe = arrayKeyframes.get(0);
                                    Keyframe lastKeyframe = arrayKeyframes.get(keyframeCount - 1);
                                    float endFraction = lastKeyframe.getFraction();
                                    // A fraction of -1 means the keyframe gave none. The last
                                    // keyframe must end at 1. If it has no fraction it is moved to
                                    // 1; if it stops short, a copy is appended at 1.
                                    if (endFraction < 1f) {
                                        if (endFraction < 0f) {
                                            lastKeyframe.setFraction(1f);
                                        } else {
                                            arrayKeyframes.add(arrayKeyframes.size(), copyKeyframe(lastKeyframe, 1f));
                                            keyframeCount += 1;
                                        }
                                    }
                                    float startFraction = firstKeyframe.getFraction();
                                    // The first keyframe must start at 0. If it has no fraction it
                                    // is moved to 0; otherwise a copy is prepended at 0. Both
                                    // fix-ups run before the array is sized, so keyframeCount has
                                    // to track every insertion.
                                    if (startFraction != 0f) {
                                        if (startFraction < 0f) {
                                            firstKeyframe.setFraction(0);
                                        } else {
                                            arrayKeyframes.add(0, copyKeyframe(firstKeyframe, 0f));
                                            keyframeCount += 1;
                                        }
                                    }
                                    keyframeArray = new Keyframe[keyframeCount];
                                    arrayKeyframes.toArray(keyframeArray);
                                    for (int kfIndex = 0; kfIndex < keyframeCount; ++kfIndex) {
                                        Keyframe kf = keyframeArray[kfIndex];
                                        if (kf.getFraction() < 0) {
                                            if (kfIndex == 0) {
                                                kf.setFraction(0);
                                            } else if (kfIndex == keyframeCount - 1) {
                                                kf.setFraction(1);
                                            } else {
                                                int startIndex = kfIndex;
                                                int endIndex = startIndex;
                                                for (int i = kfIndex + 1; i < keyframeCount - 1; ++i) {
                                                    if (keyframeArray[i].getFraction() >= 0) {
                                                        break;
                                                    }
                                                    endIndex = i;
                                                }
                                                // Interior keyframes with no fraction are spread
                                                // evenly between the nearest keyframes that have
                                                // one. For fractions [0, -1, -1, 1], startIndex is 1
                                                // and endIndex is 2, so gap is 1 and increment is
                                                // 1/3, giving 0.333 and 0.667.
                                                float gap = keyframeArray[endIndex + 1].getFraction() - keyframeArray[startIndex - 1].getFraction();
                                                float increment = gap / (endIndex - startIndex + 2);
                                                for (int i = startIndex; i <= endIndex; ++i) {
                                                    keyframeArray[i].setFraction(keyframeArray[i - 1].getFraction() + increment);
                                                }
                                            }
                                        }
                                    }
                                    value = PropertyValuesHolder.ofKeyframe(propertyName, keyframeArray);
                                    if (valueType2 == 3) {
                                        value.setEvaluator(ArgbEvaluator.sInstance);
                                    }
                                }
                            }

                            // With no usable keyframes, the holder falls back to the tag's own
                            // from/to values, using the declared valueType, not the type inferred
                            // from keyframes.
                            if (value == null) {
                                value = createPropertyValuesHolder(a, valueType, 0, 1, propertyName);
                            }
                            if (value != null) {
                                if (tmpValuesArray == null) {
                                    tmpValuesArray = new ArrayList<>();
                                }
                                tmpValuesArray.add(value);
                            }
                            a.recycle();
                        }
                        parser.next();
                    } else {
                        break;
                    }
                }
                if (tmpValuesArray != null) {
                    int count = tmpValuesArray.size();
                    values = new PropertyValuesHolder[count];
                    for (int i = 0; i < count; ++i) {
                        values[i] = tmpValuesArray.get(i);
                    }
                }
                if (values != null && animator instanceof ValueAnimator) {
                    ((ValueAnimator) animator).setValues(values);
                }
                gotValues = true;
            } else {
                throw new RuntimeException("Unknown animator name: " + parser.getName());
            }
            // gotValues is forced true after a propertyValuesHolder tag, so that tag is never
            // added to the set's children.
            if (set != null && !gotValues) {
                if (childAnims == null) {
                    childAnims = new ArrayList<>();
                }
                childAnims.add(animator);
            }
        }
        if (set != null && childAnims != null) {
            Animator[] animators = new Animator[childAnims.size()];
            int index = 0;
            for (Animator a : childAnims) {
                animators[index++] = a;
            }
            // Ordering 0 plays the children together; any other value plays them in document
            // order.
            if (sequence == 0) {
                set.playTogether(animators);
            } else {
                set.playSequentially(animators);
            }
        }
        return animator;
    }

    public static Interpolator parseInterpolator(Context context, XmlPullParser parser) {
        Interpolator interpolator = null;
        try {

            int depth = parser.getDepth();

            while (true) {
                int type = parser.next();
                // Reading stops at the closing tag of the starting depth or at the end of the
                // document. When several interpolator tags appear, the last one wins.
                if ((type != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }

                    AttributeSet attrs = Xml.asAttributeSet(parser);
                    String name = parser.getName();
                    if (name.equals("linearInterpolator")) {
                        interpolator = new LinearInterpolator();
                    } else if (name.equals("accelerateInterpolator")) {
                        interpolator = new AccelerateInterpolator(context, attrs);
                    } else if (name.equals("decelerateInterpolator")) {
                        interpolator = new DecelerateInterpolator(context, attrs);
                    } else if (name.equals("accelerateDecelerateInterpolator")) {
                        interpolator = new AccelerateDecelerateInterpolator();
                    } else if (name.equals("cycleInterpolator")) {
                        interpolator = new CycleInterpolator(context, attrs);
                    } else if (name.equals("anticipateInterpolator")) {
                        interpolator = new AnticipateInterpolator(context, attrs);
                    } else if (name.equals("overshootInterpolator")) {
                        interpolator = new OvershootInterpolator(context, attrs);
                    } else if (name.equals("anticipateOvershootInterpolator")) {
                        interpolator = new AnticipateOvershootInterpolator(context, attrs);
                    } else if (name.equals("bounceInterpolator")) {
                        interpolator = new BounceInterpolator();
                    } else if (name.equals("pathInterpolator")) {
                        interpolator = new PathInterpolatorCompat(context, attrs, parser);
                    } else {
                        // An unknown tag name fails the whole load instead of returning null.
                        throw new RuntimeException("Unknown interpolator name: " + parser.getName());
                    }
                } else {
                    break;
                }
            }

        }catch (Throwable th){
            // Checked XML and IO exceptions pass through here undeclared. loadInterpolatorCompat
            // relies on this to wrap them in Resources.NotFoundException.
            VpnUtils.rethrowUnchecked(th);
        }
        return interpolator;
    }

    public static Keyframe copyKeyframe(Keyframe kf, float newFraction) {
        // The copy keeps only the value type and the new fraction, not the value. A padding
        // keyframe made here therefore has no value of its own.
        return (kf.getType() == float.class) ?
                Keyframe.ofFloat(newFraction) : (kf.getType() == int.class) ?
                Keyframe.ofInt(newFraction) : Keyframe.ofObject(newFraction);
    }

    public static String decryptString(String encryString, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The decoded input is laid out as a 16-byte PBKDF2 salt, a 12-byte GCM IV, then
        // ciphertext with the 16-byte tag at its end. A 60-byte input gives a 32-byte body and 16
        // bytes of plaintext. Input shorter than 28 bytes makes one of the array sizes negative.
        byte[] baseData = Base64.decode(encryString,Base64.DEFAULT);
        byte[] key = new byte[16];
        byte[] all = new byte[baseData.length - 16];
        System.arraycopy(baseData,0,key,0,16);
        System.arraycopy(baseData,16,all,0,all.length);

        char[] chars = password.toCharArray();
        // 32767 PBKDF2 iterations and a 128-bit key. Data made by the matching encryption only
        // opens if both numbers stay the same.
        PBEKeySpec spec = new PBEKeySpec(chars, key, 32767, 128);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keybyts = factory.generateSecret(spec).getEncoded();

        byte[] iv = new byte[12];
        byte[] vi = new byte[all.length - 12];
        System.arraycopy(all,0,iv,0,12);
        System.arraycopy(all,12,vi,0,vi.length);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128,iv);
        SecretKeySpec sk = new SecretKeySpec(keybyts,"AES");
        // GCM checks the tag in doFinal. A wrong password or altered data fails there with an
        // exception, not with garbage output.
        cipher.init(Cipher.DECRYPT_MODE,sk,gcmParameterSpec);
        byte[] rawtText = cipher.doFinal(vi);
        return new String(rawtText, StandardCharsets.UTF_8);
    }

    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File f = new File(filePath);
        return f.exists() && f.isFile();
    }


    public static boolean deleteRecursively(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            // An empty or missing path counts as already deleted. The return value reflects only
            // the final delete, which fails while any child remains.
            return true;
        }
        File path = new File(filePath);
        if (!path.exists()) {
            return true;
        }
        if (path.isFile()) {
            return path.delete();
        }
        if (!path.isDirectory()) {
            return false;
        }
        File[] subFiles = path.listFiles();
        for (File file : subFiles) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteRecursively(file.getAbsolutePath());
            }
        }
        return path.delete();
    }

    public static boolean isTimeExpired(long lastTime, int calendar, int amount) {
        // A time of 0 means never recorded, so it never counts as expired.
        if (lastTime == 0) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        Calendar lastCal = Calendar.getInstance();
        // With -1 the stored time itself is compared against now.
        if (calendar == -1 || amount == -1) {
            cal.setTimeInMillis(lastTime);
            return cal.before(lastCal);

        } else {
            cal.setTimeInMillis(lastTime);
            // Calendar is lenient, so adding past a field's limit rolls over. For example, day 31
            // plus one day in DAY_OF_MONTH becomes the 1st of the next month.
            cal.set(calendar, cal.get(calendar) + amount);
            lastCal.setTimeInMillis(System.currentTimeMillis());
            return cal.before(lastCal);
        }
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     */
    public static int blendColor(float ratio, int color1, int color2) {
        // Equal colours skip the conversions, so the input comes back bit for bit with no
        // rounding.
        if (color1 == color2) {
            return color1;
        }
        // Colour channels are moved to linear light before mixing, and alpha is mixed as stored.
        // Mixing black and white at 0.5 gives linear 0.5, which converts back to about 0.735, so
        // channel 188 (0xBC), not 128.
        float a1 = ((color1 >> 24) & 0xff) / 255f;
        float r1 = srgbToLinear(((color1 >> 16) & 0xff) / 255f);
        float g1 = srgbToLinear(((color1 >>  8) & 0xff) / 255f);
        float b1 = srgbToLinear(((color1)       & 0xff) / 255f);
        float a2 = ((color2 >> 24) & 0xff) / 255f;
        float r2 = srgbToLinear(((color2 >> 16) & 0xff) / 255f);
        float g2 = srgbToLinear(((color2 >>  8) & 0xff) / 255f);
        float b2 = srgbToLinear(((color2)       & 0xff) / 255f);
        a1 = (a2 - a1) * ratio + a1;
        r1 = (r2 - r1) * ratio + r1;
        g1 = (g2 - g1) * ratio + g1;
        b1 = (b2 - b1) * ratio + b1;
        return Math.round(a1 * 255) << 24 |
                Math.round(linearToSrgb(r1) * 255) << 16 |
                Math.round(linearToSrgb(g1) * 255) <<  8 |
                Math.round(linearToSrgb(b1) * 255);
    }

    public static List<ServerEntry> getInstalledInternetApps(Context context) {
        List<ServerEntry> apps = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return apps;
        }
        // Each package needs a second lookup for its permissions. Packages that vanish in between
        // are skipped, not reported.
        final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        final int packageLen = packages.size();
        for (int i = 0; i < packageLen; i ++) {
            final ApplicationInfo applicationInfo = packages.get(i);
            final String packageName = applicationInfo.packageName;
            boolean hasINTERNETPersmission = false;
            String[] requestedPermissions = null;
            try {
                requestedPermissions = context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_PERMISSIONS).requestedPermissions;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (requestedPermissions != null){
                for (String permission : requestedPermissions){
                    if (TextUtils.equals(permission, "android.permission.INTERNET")){
                        hasINTERNETPersmission = true;
                        break;
                    }
                }
            }

            // This app itself is left out even though it requests INTERNET.
            if (hasINTERNETPersmission && !TextUtils.equals(packageName, context.getPackageName())){
                final String appName = applicationInfo.loadLabel(pm).toString();
                Drawable icon = applicationInfo.loadIcon(pm);
                ServerEntry app = new ServerEntry();
                app.packageName = packageName;
                app.appName = appName;
                app.icon = icon;
                apps.add(app);
            }
        }
        return apps;
    }

    public static int getVersionCode(Context context){
        int versionCode = 0;
        try {
            // 0 means the version could not be read.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前系统的语言代码
     */
    public static String getLanguage2() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return TextUtils.isEmpty(language) ? "unknown" : language;
    }

    public static PropertyValuesHolder createPropertyValuesHolder(TypedArray a, int valueType, int valueFromId, int valueToId, String propertyName) {
        TypedValue fromTypedValue = a.peekValue(valueFromId);
        boolean hasFrom = fromTypedValue != null;
        int valueFromType = !hasFrom ? 0 : fromTypedValue.type;
        TypedValue toTypedValue = a.peekValue(valueToId);
        boolean hasTo = toTypedValue != null;
        int valueToType = !hasTo ? 0 : toTypedValue.type;
        // Type 4 means the type is inferred: 3 if either end is a colour, else 0 (float). Type 2
        // reads path data, and type 1 reads ints without an evaluator.
        if (valueType == 4) {
            // Check whether it's color type or not.
            boolean isColorType = (hasFrom && isColorType(valueFromType)) ||
                    (hasTo && isColorType(valueToType));
            valueType = isColorType ? 3 : 0;
        }
        boolean getFloats = valueType == 0;
        PropertyValuesHolder returnValue = null;
        if (valueType == 2) {
            String fromString = a.getString(valueFromId);
            String toString = a.getString(valueToId);
            PathDataNode[] nodesFrom = AttrUtils.createNodesFromPathData(fromString);
            PathDataNode[] nodesTo = AttrUtils.createNodesFromPathData(toString);
            // Path data must allow a morph when both ends are given, or inflation fails. With only
            // one end, a single-value holder animates from the property's current value.
            if (nodesFrom != null || nodesTo != null) {
                if (nodesFrom != null) {
                    PathDataEvaluator evaluator = new PathDataEvaluator();
                    if (nodesTo != null) {
                        if (AttrUtils.canMorph(nodesFrom, nodesTo)) {
                            returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator, nodesFrom, nodesTo);
                        } else {
                            throw new InflateException(" Can't morph from " + fromString + " to " + toString);
                        }
                    } else {
                        returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator, new Object[]{nodesFrom});
                    }
                } else if (nodesTo != null) {
                    returnValue = PropertyValuesHolder.ofObject(propertyName, new PathDataEvaluator(), new Object[]{nodesTo});
                }
            }
        } else {
            ArgbEvaluator evaluator = (valueType == 3) ? ArgbEvaluator.sInstance : null;
            if (getFloats) {
                float valueFrom;
                float valueTo;
                if (hasFrom) {
                    // Type 5 is TypedValue.TYPE_DIMENSION. Dimensions are read through
                    // getDimension, so units are resolved to pixels.
                    if (valueFromType == 5) {
                        valueFrom = a.getDimension(valueFromId, 0f);
                    } else {
                        valueFrom = a.getFloat(valueFromId, 0f);
                    }
                    if (hasTo) {
                        if (valueToType == 5) {
                            valueTo = a.getDimension(valueToId, 0f);
                        } else {
                            valueTo = a.getFloat(valueToId, 0f);
                        }
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom);
                    }
                } else {
                    // With neither end present on the float path, this still builds a holder with
                    // the single value 0. On the int path the same case returns null.
                    if (valueToType == 5) {
                        valueTo = a.getDimension(valueToId, 0f);
                    } else {
                        valueTo = a.getFloat(valueToId, 0f);
                    }
                    returnValue = PropertyValuesHolder.ofFloat(propertyName, valueTo);
                }
            } else {
                int valueFrom;
                int valueTo;
                if (hasFrom) {
                    if (valueFromType == 5) {
                        valueFrom = (int) a.getDimension(valueFromId, 0f);
                    } else if (isColorType(valueFromType)) {
                        valueFrom = a.getColor(valueFromId, 0);
                    } else {
                        valueFrom = a.getInt(valueFromId, 0);
                    }
                    if (hasTo) {
                        if (valueToType == 5) {
                            valueTo = (int) a.getDimension(valueToId, 0f);
                        } else if (isColorType(valueToType)) {
                            valueTo = a.getColor(valueToId, 0);
                        } else {
                            valueTo = a.getInt(valueToId, 0);
                        }
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom);
                    }
                } else if (hasTo) {
                    if (valueToType == 5) {
                        valueTo = (int) a.getDimension(valueToId, 0f);
                    } else if (isColorType(valueToType)) {
                        valueTo = a.getColor(valueToId, 0);
                    } else {
                        valueTo = a.getInt(valueToId, 0);
                    }
                    returnValue = PropertyValuesHolder.ofInt(propertyName, valueTo);
                }
            }
            if (returnValue != null && evaluator != null) {
                returnValue.setEvaluator(evaluator);
            }
        }
        return returnValue;
    }

    public static int getTodayDateInt(){
        try {
            // yyyyMMdd makes an eight-digit int with year, month and day in that order, so later
            // days compare greater. 0 means formatting or parsing failed.
            long t = System.currentTimeMillis();
            String format = TextUtils.isEmpty("yyyyMMdd") ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMdd";
            String utils;
            try {
                utils = new SimpleDateFormat(format).format(t);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                utils = "";
            }
            return Integer.parseInt(utils);
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Stored ints map to policies: 0 is exponential and 1 is linear. Anything else throws.
     */
    public static BackoffPolicy toBackoffPolicy(int value) {
        switch (value) {
            case 0:
                return BackoffPolicy.EXPONENTIAL;
            case 1:
                return BackoffPolicy.LINEAR;
            default:
                throw new IllegalArgumentException("Could not convert " + value + " to BackoffPolicy");
        }
    }

    /**
     * The order 0-4 is the stored encoding. Adding a network type means appending a new number,
     * not renumbering.
     */
    public static NetworkType toNetworkType(int value) {
        switch (value) {
            case 0:
                return NetworkType.NOT_REQUIRED;
            case 1:
                return NetworkType.CONNECTED;
            case 2:
                return NetworkType.UNMETERED;
            case 3:
                return NetworkType.NOT_ROAMING;
            case 4:
                return NetworkType.METERED;
            default:
                throw new IllegalArgumentException("Could not convert " + value + " to NetworkType");
        }
    }

    /**
     * Inverse of stateToInt. Any int outside 0-5 throws instead of falling back to a default.
     */
    public static State toWorkState(int value) {
        switch (value) {
            case 0:
                return State.ENQUEUED;
            case 1:
                return State.RUNNING;
            case 2:
                return State.SUCCEEDED;
            case 3:
                return State.FAILED;
            case 4:
                return State.BLOCKED;
            case 5:
                return State.CANCELLED;
            default:
                throw new IllegalArgumentException("Could not convert " + value + " to State");
        }
    }

    public static ValueAnimator parseObjectAnimator(Context context, Resources res, final Resources.Theme theme, AttributeSet attrs, ValueAnimator anim, float pathErrorScale, XmlPullParser parser) {
        int resID = 0;
        TypedArray arrayAnimator = AttrUtils.obtainAttributes(res, theme, attrs, AndroidResources.STYLEABLE_ANIMATOR);
        TypedArray arrayObjectAnimator = AttrUtils.obtainAttributes(res, theme, attrs, AndroidResources.STYLEABLE_PROPERTY_ANIMATOR);
        ValueAnimator returnValue = anim == null ? new ValueAnimator() : anim;

        // Defaults when unset: 300 ms duration, no start delay, no repeats, repeat mode 1, and an
        // inferred value type.
        long duration = AttrUtils.getNamedInt(arrayAnimator, parser, "duration", 1, 300);
        long startDelay = AttrUtils.getNamedInt(arrayAnimator, parser, "startOffset", 2, 0);
        int valueType = AttrUtils.getNamedInt(arrayAnimator, parser, "valueType", 7, 4);

        // From/to values are set only when both attributes are present. If only one is present,
        // the animator keeps whatever values it already had.
        if (AttrUtils.hasAttribute(parser, "valueFrom") && AttrUtils.hasAttribute(parser, "valueTo")) {
            // Type 4 means the type is inferred: 3 (colour, int with an ARGB evaluator) if either
            // end is a colour resource, otherwise 0 (float).
            if (valueType == 4) {
                TypedValue fromTypedValue = arrayAnimator.peekValue(5);
                boolean hasFrom = fromTypedValue != null;
                int fromType = hasFrom ? fromTypedValue.type : 0;
                TypedValue toTypedValue = arrayAnimator.peekValue(6);
                boolean hasTo = toTypedValue != null;
                int toType = hasTo ? toTypedValue.type : 0;
                if ((hasFrom && isColorType(fromType)) || (hasTo && isColorType(toType))) {
                    valueType = 3;
                } else {
                    valueType = 0;
                }
            }
            PropertyValuesHolder pvh = createPropertyValuesHolder(arrayAnimator, valueType, 5, 6, "");
            if (pvh != null) {
                returnValue.setValues(pvh);
            }
        }

        returnValue.setDuration(duration);
        returnValue.setStartDelay(startDelay);
        returnValue.setRepeatCount(AttrUtils.getNamedInt(arrayAnimator, parser, "repeatCount",3,0));
        returnValue.setRepeatMode(AttrUtils.getNamedInt(arrayAnimator, parser, "repeatMode",4,1));

        if (arrayObjectAnimator != null) {
            ObjectAnimator oa = (ObjectAnimator) returnValue;
            String pathData = AttrUtils.getNamedString(arrayObjectAnimator, parser, "pathData", 1);
            if (pathData != null) {
                String propertyXName = AttrUtils.getNamedString(arrayObjectAnimator, parser, "propertyXName", 2);
                String propertyYName = AttrUtils.getNamedString(arrayObjectAnimator, parser, "propertyYName", 3);

                // With pathData at least one axis name is required. The holders built below go
                // only to the axes that are named.
                if (propertyXName == null && propertyYName == null) {
                    throw new InflateException(arrayObjectAnimator.getPositionDescription() + " propertyXName or propertyYName is needed for PathData");
                }
                Path path = AttrUtils.createPathFromPathData(pathData);
                // The error budget is halved before sampling. With totalLength 100 and
                // pathErrorScale 1, 100 / 0.5 + 1 = 201, which is capped at 100 samples, so step
                // is 100 / 99, about 1.01.
                pathErrorScale = 0.5f * pathErrorScale;
                // sum up the contour lengths so each sample can be mapped back to its contour
                PathMeasure lengthMeasure = new PathMeasure(path, false);
                ArrayList<Float> contourEnds = new ArrayList<>();
                contourEnds.add(0.0f);
                float totalLength = 0.0f;
                do {
                    totalLength += lengthMeasure.getLength();
                    contourEnds.add(totalLength);
                } while (lengthMeasure.nextContour());
                PathMeasure sampleMeasure = new PathMeasure(path, false);
                int sampleCount = Math.min(100, (int) (totalLength / pathErrorScale) + 1);
                float[] xValues = new float[sampleCount];
                float[] yValues = new float[sampleCount];
                float[] position = new float[2];
                float step = totalLength / (sampleCount - 1);
                int contour = 0;
                float distance = 0.0f;
                for (int i = 0; i < sampleCount; i++) {
                    // contourEnds holds running totals starting at 0. Subtracting the start of the
                    // current contour turns the overall distance into an offset within that
                    // contour.
                    sampleMeasure.getPosTan(distance - contourEnds.get(contour), position, null);
                    xValues[i] = position[0];
                    yValues[i] = position[1];
                    distance += step;
                    int nextContour = contour + 1;
                    // sampleMeasure may move only forward, one contour at a time, and in step with
                    // contour. Otherwise later offsets are measured on the wrong contour.
                    if (nextContour < contourEnds.size() && distance > contourEnds.get(nextContour)) {
                        sampleMeasure.nextContour();
                        contour = nextContour;
                    }
                }
                PropertyValuesHolder x = propertyXName != null ? PropertyValuesHolder.ofFloat(propertyXName, xValues) : null;
                PropertyValuesHolder y = propertyYName != null ? PropertyValuesHolder.ofFloat(propertyYName, yValues) : null;
                if (x == null) {
                    oa.setValues(y);
                } else if (y == null) {
                    oa.setValues(x);
                } else {
                    oa.setValues(x, y);
                }
            } else {
                oa.setPropertyName(AttrUtils.getNamedString(arrayObjectAnimator, parser, "propertyName", 0));
            }
        }

        if (AttrUtils.hasAttribute(parser, "interpolator")) {
            resID = arrayAnimator.getResourceId(0, 0);
        }
        if (resID > 0) {
            returnValue.setInterpolator(VpnUtils.loadInterpolatorCompat(context, resID));
        }
        arrayAnimator.recycle();
        if (arrayObjectAnimator != null) {
            arrayObjectAnimator.recycle();
        }
        return returnValue;
    }

    public static Interpolator loadInterpolatorCompat(Context context, int id) {
        // From API 21 the platform loader handles every interpolator. Below it, the three material
        // interpolators are mapped to their compat classes, and all others are parsed from XML.
        if (Build.VERSION.SDK_INT >= 21) {
            return AnimationUtils.loadInterpolator(context, id);
        }
        Interpolator interpolator = null;

        if (id == android.R.interpolator.fast_out_linear_in) {
            interpolator = new FastOutLinearInInterpolator();
        } else if (id == android.R.interpolator.fast_out_slow_in) {
            interpolator = new FastOutSlowInInterpolator();
        } else if (id == android.R.interpolator.linear_out_slow_in) {
            interpolator = new LinearOutSlowInInterpolator();
        } else {
            XmlResourceParser parser = null;
            try {
                parser = context.getResources().getAnimation(id);
                context.getResources();
                context.getTheme();
                interpolator = VpnUtils.parseInterpolator(context, (XmlPullParser) parser);
            } catch (Exception ex) {
                // parseInterpolator passes XML and IO errors through undeclared
                if (ex instanceof XmlPullParserException || ex instanceof IOException) {
                    Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" + Integer.toHexString(id));
                    rnf.initCause(ex);
                    throw rnf;
                }
                throw ex;
            } finally {
                // The resource parser is closed on every path, including when parsing throws.
                if (parser != null) {
                    parser.close();
                }
            }
        }

        return interpolator;
    }

    public static String getExceptionName(Exception exception) {
        // Only the simple class name is reported, so same-named exceptions from different packages
        // look the same.
        return exception.getClass().getSimpleName();
    }

    public static Map<String, String> buildBaseParams(Context context) {
        // Any failure while collecting replaces the map with an empty one, so callers never see
        // partial fields.
        HashMap<String, String> params = new HashMap();
        try {
            params.put("country", DeviceInfo.getCountryCode(context));
            params.put("language", VpnUtils.getLanguage2());
            params.put("net_type", AppUtils.getNetworkType(context));
            params.put("isNewUser", String.valueOf(AppPrefs.checkNewUser(context)));
            params.put("vip", String.valueOf(DeviceInfo.isVip(context)));
        } catch (Throwable th) {
            params = new HashMap();
        }
        return params;
    }

    public static Map<String, String> buildErrorParams(Context context, int httpCode, String reason) {
        Map<String, String> params = buildBaseParams(context);
        // An empty reason is recorded as "unknown".
        if (TextUtils.isEmpty(reason)) {
            reason = "unknown";
        }
        params.put("reason", reason);
        params.put("http_error_code", String.valueOf(httpCode));
        return params;
    }

    public static boolean isColorType(int type) {
        // Covers all four packed colour forms (ARGB8, RGB8, ARGB4, RGB4).
        return (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT);
    }

    public static String getSpeedRange(int sec, long size) {
        // Speed is size/1024 divided by sec. 61,440 bytes over 3 s is 20 KB/s, which falls in
        // "10~20 kb/s" because the upper bounds are inclusive.
        float size_kb = size / 1024f;
        float speed = size_kb / sec;
        if (speed > 0 && speed <= 5) {
            return "0~5 kb/s";
        } else if (speed > 5 && speed <= 10) {
            return "5~10 kb/s";
        } else if (speed > 10 && speed <= 20) {
            return "10~20 kb/s";
        } else if (speed > 20 && speed <= 30) {
            return "20~30 kb/s";
        } else if (speed > 30 && speed <= 40) {
            return "30~40 kb/s";
        } else if (speed > 40 && speed <= 50) {
            return "40~50 kb/s";
        } else if (speed > 50 && speed <= 60) {
            return "50~60 kb/s";
        } else if (speed > 60 && speed <= 80) {
            return "60~80 kb/s";
        } else if (speed <= 80 || speed > 100) {
            return ">100 kb/s";
        } else {
            return "80~100 kb/s";
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
