/*
 * Static helpers for a VPN client. They fetch and parse the server list, probe server latency,
 * build parameter maps for failure reports, and provide file, time, color, formatting and package
 * utilities. fetchServerConfig drives the main path: it builds a query from ISP data, the SIM
 * operator and the locale, and sends it with auth headers. It then passes the body to
 * parseServerResponse, which fans out to parseVpnConfig, parseServerList and parseServerConfig,
 * and finally caches the raw body and records refresh times in preferences. testServers takes the
 * resulting FullConfig and writes measured latencies back into its ServerConfig objects. Failures
 * are reduced to a code by errorCode and a name by getExceptionName, and both go into
 * buildErrorParams, which extends the map from buildBaseParams.
 */
package app.vpn.util;

import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import com.lordazo.xturbovpn.securevpn.R;
import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;
import com.signallab.lib.SignalHelper;

import app.galnobex.AppPrefs;
import app.galnobex.DeviceInfo;
import app.error.AppException;
import app.model.PingResult;
import app.model.AppEntry;
import app.server.ServerManager;
import app.support.AppUtils;
import app.vpn.json.AppVersionInfo;
import app.vpn.json.AuthInfo;
import app.vpn.json.FullConfig;
import app.vpn.json.VipConfig;
import app.vpn.server.ServerConfig;
import app.vpn.server.ServerGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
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

public class VpnUtils {

    /**
     * Timeouts give 1002 and failed connections give 1003. Any other exception has its message
     * parsed as an integer, so a message of "404" yields 404, while a message of "timeout" or null
     * yields -1 because Integer.valueOf throws NumberFormatException for both.
     */
    public static int errorCode(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return 1002;
        }
        if (e instanceof ConnectException) {
            return 1003;
        }
        try {
            return Integer.valueOf(e.getMessage());
        } catch (NumberFormatException ignored) {
        }
        return -1;
    }

    /**
     * Fetches and parses the server list for a registered device, and returns null at once, with
     * no request, when no AuthInfo is stored. When manual is true, the outcome is also stored with
     * saveManualRefreshTime and the current time (false on failure, true on success); automatic
     * refreshes leave that record untouched.
     */
    public static FullConfig fetchServerConfig(Context context, boolean manual) {
        FullConfig fullConfig = null;
        AuthInfo authInfo = AppPrefs.getRegisterInfo(context);
        if (authInfo != null) {
            buildBaseParams(context);
            try {
                JSONObject ipJson = DeviceInfo.getIspInfo(context);
                StringBuilder sb = new StringBuilder();
                sb.append(ServerManager.buildUrl(ServerManager.UrlType.Servers));
                sb.append("?");

                String imsi = "";
                try{
                    // Calling getSimOperator on a missing service throws, and so can the call
                    // itself; any exception keeps the empty default, so dev_imsi is still sent
                    // with an empty value.
                    imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
                } catch (Exception e){}

                // Gives values such as "en_US"; a locale without a country gives "en_".
                String lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
                // Missing ISP data becomes an empty object. isp_name is then still sent, empty
                // because optString returns "" for an absent key, and every other isp_ parameter
                // is skipped.
                if (ipJson == null) {
                    ipJson = new JSONObject();
                }
                // isp_name always comes first, so each later parameter can start with "&"; each
                // ISP value is URI-encoded before it is appended.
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
                sb.append("&dev_imsi=").append(imsi).append("&dev_lang=").append(lang);
                // Any exception from the request lands in the outer catch at the end, where
                // errorCode derives the reported code from it.
                String response = HttpClients.getInstance().get(sb.toString(), DeviceInfo.getAuthHeaders(context));
                fullConfig = parseServerResponse(response);
                // parseServerResponse returns null only for an empty body, invalid JSON or a
                // broken vip block, so this branch reports the fixed code 1001 with the name
                // "AppException".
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
                    // Success time is stored under vpn_refresh_succed_time for every successful
                    // fetch, manual or not.
                    AppUtils.putPrefLong(context, null, "vpn_refresh_succed_time", System.currentTimeMillis());
                    JSONArray readNetInfo = AppPrefs.readNetInfo(context);
                    // With two or more recorded network entries the history is cut to its newest
                    // one and written back encrypted; three entries become a one-element array
                    // holding the third. A JSON failure here is only logged and does not turn the
                    // fetch into a failure.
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

            // Reached only when no exception escaped, so ServerManager.nextServer() runs only for
            // a body that parsed to null.
            if (fullConfig == null) {
                ServerManager.nextServer();
            }
        }
        return fullConfig;
    }

    /**
     * Measures latency for either the free or the VIP server list of fullConfig and writes it into
     * the matching ServerConfig objects. A null config, a missing VIP block, no UDP ports or an
     * empty ping list all give false.
     */
    public static boolean testServers(Context context, FullConfig fullConfig, boolean vip) {
        if (fullConfig == null) {
            return false;
        }
        List<ServerConfig> servers = null;
        if (!vip) {
            servers = fullConfig.servers;
        } else {
            // VIP probing is refused for devices that DeviceInfo.isVip does not report as VIP,
            // before any network work.
            if (!DeviceInfo.isVip(context)) return false;
            VipConfig vipConfig = fullConfig.vip;
            if (vipConfig != null) {
                servers = vipConfig.servers;
            }
        }
        if (servers != null) {
            // Without at least one UDP port nothing is probed and the result is false.
            int[] udpPorts = AppUtils.getUdpPorts(fullConfig, vip);
            if (udpPorts == null || udpPorts.length <= 0) {
                return false;
            } else {
                List<PingResult> pings = AppUtils.buildSignalEntries(fullConfig, vip);
                if (pings.size() > 0) {
                    // testPing is given the entries, the UDP ports and 3. Each PingResult is then
                    // applied to the first server for which applyServerLatency returns true, and
                    // the inner loop stops at that server.
                    SignalHelper.getInstance().testPing(pings, udpPorts, 3);
                    for (PingResult pingResult : pings) {
                        for (ServerConfig serverConfig : servers) {
                            if (AppUtils.applyServerLatency(pingResult, serverConfig)) {
                                break;
                            }
                        }
                    }
                    // The boolean result is whatever hasPositiveLatency reports over the probed
                    // entries.
                    return AppUtils.hasPositiveLatency(pings);
                }
            }
        }
        return false;
    }

    /**
     * The body is compared as a whole string, so only a response of exactly "400" or "401" counts;
     * a null response gives false because TextUtils.equals treats null as unequal to any non-null
     * string.
     */
    public static boolean isAuthFailure(String response) {
        return TextUtils.equals(response, "400") || TextUtils.equals(response, "401");
    }

    /**
     * Looks up the device's public IP and ISP details from the public ip-api JSON service and
     * returns the parsed object whatever its status, or null when the request or parsing fails.
     * Only a response whose status is "success" is written to the encrypted isp_info cache file,
     * stored in the ip_api_country_code preference and appended to the network history with its
     * countryCode and isp.
     */
    public static JSONObject fetchIspInfo(Context context) {
        buildBaseParams(context);

        JSONObject json = null;
        try {
            json = new JSONObject(HttpClients.getInstance().request("http://ip-api.com/json",null,null,null));

            try {
                // getString throws when status is absent; that is caught below, and the JSON is
                // returned without anything being cached.
                if (json.length() > 0 && json.getString("status").equals("success")) {
                    String filePath = DeviceInfo.getCacheFilePath(context, "isp_info");
                    AppUtils.saveEncryptedFile(filePath, json.toString());
                    String countryCode = json.optString("countryCode");
                    String isp = json.optString("isp");
                    AppUtils.putPrefString(context, null, "ip_api_country_code", json.optString("countryCode"));
                    AppPrefs.appendNetInfo(context, countryCode, isp);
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
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Scales a byte count by 1024 up to five times, moving to the next unit while the value is
     * above 900, so a result stays at or below 900 of its unit unless it reaches the PB unit.
     * speed selects the per-second resource strings. The sign is removed for scaling and put back
     * for printing, so -2048 prints as "-2.0" KB, just as 2048 prints "2.0".
     */
    public static String formatTraffic(Context context, long traffic, boolean speed) {
        int unitRes = speed ? R.string.unit_speed_byte : R.string.unit_b;
        boolean minus = traffic < 0;
        float tmpTraffic = minus ? -traffic : traffic;
        long unit = 1;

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

        // Plain bytes and scaled values of 10 or more get no decimals, values from 1 to under 10
        // get one, and values below 1 get two. Example: 1,500,000 bytes is 1464.8 KB, then 1.43
        // MB, printed "1.4"; 950 bytes is 0.93 KB, printed "0.93". String.format uses the default
        // locale, so the decimal separator follows it.
        String format = "%.0f";
        if (unit != 1 && !(tmpTraffic >= 100)) {
            if (tmpTraffic < 1) {
                format = "%.2f";
            } else if (tmpTraffic < 10) {
                format = "%.1f";
            }
        }
        String value = String.format(format, minus ? -tmpTraffic : tmpTraffic);
        // The result starts with a space, then the number, a space and the unit string, e.g. " 1.4
        // " followed by the MB text.
        return String.format(" %s %s", value, context.getResources().getString(unitRes));

    }

    public static Field reflectedField;
    public static boolean reflectedReady;
    public static boolean initialized;

    /**
     * Creates the directory that would contain filePath, returning true when it already exists as
     * a directory or when mkdirs succeeds. The parent is everything before the last separator, so
     * "/data/x/a.txt" gives "/data/x". A bare name with no separator, or a path whose only
     * separator is the leading one such as "/a.txt", yields an empty parent and false.
     */
    public static boolean ensureParentDir(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String parentPath = filePath;
            int index = filePath.lastIndexOf(File.separator);
            if (index == -1) {
                parentPath = "";
            } else {
                parentPath = parentPath.substring(0, index);
            }
            filePath = parentPath;
        }

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return file.mkdirs();
    }

    public static LayoutTransition layoutTransition;
    public static Method reflectedMethod;

    /**
     * Reads a text file in the given charset and joins its lines with CRLF, dropping the final
     * line break, so "a\nb\n" comes back as "a\r\nb". Returns null when the path is not a regular
     * file. Read failures, including an unknown charset name (UnsupportedEncodingException is an
     * IOException), are wrapped in a RuntimeException.
     */
    public static StringBuilder readFileText(String filePath, String charsetName) {
        File file = new File(filePath);
        StringBuilder fileContent = new StringBuilder("");
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), charsetName);
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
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
     * Turns a config object into a ServerGroup. tun_mtu is required, and if it is missing or not a
     * number the whole result is null, as it is for a single non-numeric port. dns_server, udp and
     * tcp are optional, and an absent or empty array is stored as null rather than an empty list,
     * so those fields need null checks.
     */
    public static ServerGroup parseVpnConfig(JSONObject response) {
        if (response != null && response.length() > 0) {
            try {
                ServerGroup vpnConfig = new ServerGroup();
                vpnConfig.tunMtu = response.getInt("tun_mtu");

                List<String> dnsServers;
                JSONArray dnsList = response.optJSONArray("dns_server");
                if (dnsList != null && dnsList.length() > 0) {
                    dnsServers = new ArrayList<>();
                    for (int i = 0; i < dnsList.length(); ++i) {
                        dnsServers.add(dnsList.getString(i));
                    }
                } else {
                    dnsServers = null;
                }
                vpnConfig.dnsServers = dnsServers;

                JSONArray udpArray = response.optJSONArray("udp");
                List<Integer> udpPorts;
                if (udpArray == null || udpArray.length() <= 0) {
                    udpPorts = null;
                } else {
                    udpPorts =new ArrayList<>();
                    for (int i = 0; i < udpArray.length(); ++i) {
                        udpPorts.add(udpArray.getInt(i));
                    }
                }
                vpnConfig.udpPorts = udpPorts;

                JSONArray tcpArray = response.optJSONArray("tcp");
                List<Integer> tcpPorts;
                if (tcpArray == null || tcpArray.length() <= 0) {
                    tcpPorts = null;
                } else {
                    tcpPorts = new ArrayList<>();
                    for (int i = 0; i < tcpArray.length(); ++i) {
                        tcpPorts.add(tcpArray.getInt(i));
                    }
                }
                vpnConfig.tcpPorts = tcpPorts;
                return vpnConfig;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Parses each element with parseServerConfig and drops entries that come back null, so the
     * list can be shorter than the array or even empty. A null or empty array, or any element that
     * is not a JSON object, yields null instead.
     */
    public static List<ServerConfig> parseServerList(JSONArray serverList) {
        if (serverList != null && serverList.length() > 0) {
            try {
                List<ServerConfig> servers = new ArrayList<>();
                for (int i = 0; i < serverList.length(); ++i) {
                    ServerConfig server = parseServerConfig(serverList.getJSONObject(i));
                    if (server != null) {
                        servers.add(server);
                    }
                }
                return servers;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * load, obs_key, ip and country are required, and a missing one makes this server null. The
     * other keys fall back to defaults: area "", is_bt and is_vip false, is_running true,
     * pingDelay and randomPing -1, and obs_algo 0.
     */
    public static ServerConfig parseServerConfig(JSONObject response) {
        if (response != null && response.length() > 0) {
            try {
                ServerConfig config = new ServerConfig();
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

    /**
     * A non-empty vip object must contain both config and server, or the whole body gives null.
     * The top-level config and server keys are optional and leave their fields null, so "{}"
     * parses into a FullConfig whose vip, config and servers are all null, and fetchServerConfig
     * still counts that as success.
     */
    public static FullConfig parseServerResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            FullConfig fullConfig = new FullConfig();
            JSONObject fullJson = new JSONObject(response);
            VipConfig vipConfig = null;
            JSONObject vipJson = fullJson.optJSONObject("vip");
            if (vipJson != null && vipJson.length() > 0) {
                vipConfig = new VipConfig();
                vipConfig.config = parseVpnConfig(vipJson.getJSONObject("config"));
                vipConfig.servers = parseServerList(vipJson.getJSONArray("server"));
            }
            fullConfig.vip = vipConfig;
            fullConfig.config = parseVpnConfig(fullJson.optJSONObject("config"));
            fullConfig.servers = parseServerList(fullJson.optJSONArray("server"));
            return fullConfig;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * app_ver_name, app_ver_code and app_ver_min are required, and a missing one gives null; desc
     * and create_time fall back to an empty string.
     */
    public static AppVersionInfo parseVersionInfo(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            AppVersionInfo versionInfo = new AppVersionInfo();
            versionInfo.versionName = json.getString("app_ver_name");
            versionInfo.versionCode = json.getInt("app_ver_code");
            versionInfo.minVersion = json.getInt("app_ver_min");
            versionInfo.desc = json.optString("desc");
            versionInfo.createTime = json.optString("create_time");
            return versionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes or appends text to filePath after creating its parent directory, and returns false
     * without touching the file when the content is empty or null. The result of ensureParentDir
     * is not checked. An IOException while opening escapes as a RuntimeException, because the
     * sibling catch for Throwable does not see exceptions thrown from another catch clause.
     * Failures while writing or closing are caught by the outer handler and give false.
     */
    public static boolean writeFileText(String filePath, String fileContent, boolean append) {
        if (TextUtils.isEmpty(fileContent))
            return false;
        FileWriter fileWriter;
        try {
            VpnUtils.ensureParentDir(filePath);
            fileWriter = new FileWriter(filePath, append);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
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
            return false;
        }
    }

    /**
     * sRGB decoding for a channel in 0..1: a linear segment near black, then the 2.4 power curve,
     * so 0.5 maps to about 0.214.
     */
    public static float srgbToLinear(float x) {
        if (x <= 0.04045f)
            return x / 12.92f;
        else
            return (float) Math.pow((x + 0.055f) / 1.055f, 2.4f);
    }

    /**
     * Inverse of srgbToLinear, so 0.214 maps back to about 0.5; blendColor uses the pair to mix
     * colors in linear light.
     */
    public static float linearToSrgb(float x) {
        if (x <= 0.0031308f)
            return x * 12.92f;
        else
            return (float) (Math.pow(x, 1.f / 2.4f) * 1.055f - 0.055f);
    }

    /**
     * Chooses a float, int or object keyframe from kf.getType() and sets only the new fraction;
     * kf's value is not carried over.
     */
    public static Keyframe copyKeyframe(Keyframe kf, float newFraction) {
        return (kf.getType() == float.class) ?
                Keyframe.ofFloat(newFraction) : (kf.getType() == int.class) ?
                Keyframe.ofInt(newFraction) : Keyframe.ofObject(newFraction);
    }

    /**
     * Decrypts a Base64 blob laid out as 16 bytes of salt, then a 12-byte GCM nonce, then the
     * ciphertext with its tag. The AES key comes from the password and salt through PBKDF2 with
     * HMAC-SHA1, 32767 iterations and a 128-bit key length. A wrong password or altered data fails
     * authentication at doFinal with AEADBadTagException, a BadPaddingException subclass. Fewer
     * than 28 decoded bytes throws NegativeArraySizeException instead.
     */
    public static String decryptString(String encrypted, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] baseData = Base64.decode(encrypted,Base64.DEFAULT);
        byte[] salt = new byte[16];
        byte[] ivAndCipherText = new byte[baseData.length - 16];
        System.arraycopy(baseData,0,salt,0,16);
        System.arraycopy(baseData,16,ivAndCipherText,0,ivAndCipherText.length);

        char[] chars = password.toCharArray();
        PBEKeySpec spec = new PBEKeySpec(chars, salt, 32767, 128);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = factory.generateSecret(spec).getEncoded();

        byte[] iv = new byte[12];
        byte[] cipherText = new byte[ivAndCipherText.length - 12];
        System.arraycopy(ivAndCipherText,0,iv,0,12);
        System.arraycopy(ivAndCipherText,12,cipherText,0,cipherText.length);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the GCM tag length in bits, so the last 16 bytes of cipherText must be the tag.
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128,iv);
        SecretKeySpec sk = new SecretKeySpec(keyBytes,"AES");
        cipher.init(Cipher.DECRYPT_MODE,sk,gcmParameterSpec);
        byte[] plainText = cipher.doFinal(cipherText);
        return new String(plainText, StandardCharsets.UTF_8);
    }

    /**
     * Directories count as absent; only an existing regular file gives true.
     */
    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File f = new File(filePath);
        return f.exists() && f.isFile();
    }


    /**
     * Deletes a file or a whole directory tree, and treats an empty path or one that no longer
     * exists as success, so repeated calls are harmless. Results for individual children are not
     * checked. The return value is that of deleting the top directory itself, which fails if
     * anything inside it remained.
     */
    public static boolean deleteRecursively(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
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

    /**
     * Tells whether lastTime plus amount units of the Calendar field calendar lies in the past,
     * and treats a lastTime of 0 as never set, so it is never expired. With calendar or amount set
     * to -1 the check is just whether lastTime is before now. Example: HOUR_OF_DAY and 6 with
     * lastTime seven hours ago gives a deadline one hour ago, so the result is true. Calendar is
     * lenient by default, so a field pushed past its range rolls into the next larger unit.
     */
    public static boolean isTimeExpired(long lastTime, int calendar, int amount) {
        if (lastTime == 0) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        Calendar lastCal = Calendar.getInstance();
        if (calendar == -1 || amount == -1) {
            cal.setTimeInMillis(lastTime);
            return cal.before(lastCal);

        } else {
            cal.setTimeInMillis(lastTime);
            cal.set(calendar, cal.get(calendar) + amount);
            lastCal.setTimeInMillis(System.currentTimeMillis());
            return cal.before(lastCal);
        }
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     */
    public static int blendColor(float ratio, int color1, int color2) {
        // Equal colors skip the conversion and rounding. Otherwise the channels are unpacked from
        // ARGB and converted to linear light, all except alpha, which stays linear as it is.
        if (color1 == color2) {
            return color1;
        }
        float a1 = ((color1 >> 24) & 0xff) / 255f;
        float r1 = srgbToLinear(((color1 >> 16) & 0xff) / 255f);
        float g1 = srgbToLinear(((color1 >>  8) & 0xff) / 255f);
        float b1 = srgbToLinear(((color1)       & 0xff) / 255f);
        float a2 = ((color2 >> 24) & 0xff) / 255f;
        float r2 = srgbToLinear(((color2 >> 16) & 0xff) / 255f);
        float g2 = srgbToLinear(((color2 >>  8) & 0xff) / 255f);
        float b2 = srgbToLinear(((color2)       & 0xff) / 255f);
        // Each channel is mixed as c1 + (c2 - c1) * ratio, so ratio 0 gives color1 and 1 gives
        // color2. At 0.5 between opaque black and opaque white, linear 0.5 encodes back to 188,
        // giving 0xFFBCBCBC rather than a plain sRGB average near 0x80.
        a1 = (a2 - a1) * ratio + a1;
        r1 = (r2 - r1) * ratio + r1;
        g1 = (g2 - g1) * ratio + g1;
        b1 = (b2 - b1) * ratio + b1;
        // Each channel is rounded back to 0..255 and repacked; alpha 255 shifted left by 24 sets
        // the sign bit, as usual for Android color ints.
        return Math.round(a1 * 255) << 24 |
                Math.round(linearToSrgb(r1) * 255) << 16 |
                Math.round(linearToSrgb(g1) * 255) <<  8 |
                Math.round(linearToSrgb(b1) * 255);
    }

    /**
     * Lists installed packages that request android.permission.INTERNET, excluding this app, and
     * loads a label and icon for each. A null PackageManager yields an empty list rather than
     * null.
     */
    public static List<AppEntry> getInstalledInternetApps(Context context) {
        List<AppEntry> apps = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return apps;
        }
        // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept their
        // data.
        final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        final int packageLen = packages.size();
        for (int i = 0; i < packageLen; i ++) {
            final ApplicationInfo applicationInfo = packages.get(i);
            final String packageName = applicationInfo.packageName;
            boolean hasInternetPermission = false;
            String[] requestedPermissions = null;
            try {
                // This second lookup is made once per package. NameNotFoundException, for example
                // for a package that has disappeared since the list was read, is logged and
                // treated as requesting no permissions.
                requestedPermissions = context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_PERMISSIONS).requestedPermissions;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (requestedPermissions != null){
                for (String permission : requestedPermissions){
                    if (TextUtils.equals(permission, "android.permission.INTERNET")){
                        hasInternetPermission = true;
                        break;
                    }
                }
            }

            if (hasInternetPermission && !TextUtils.equals(packageName, context.getPackageName())){
                final String appName = applicationInfo.loadLabel(pm).toString();
                Drawable icon = applicationInfo.loadIcon(pm);
                AppEntry app = new AppEntry();
                app.packageName = packageName;
                app.name = appName;
                app.icon = icon;
                apps.add(app);
            }
        }
        return apps;
    }

    public static int getVersionCode(Context context){
        int versionCode = 0;
        try {
            // The int versionCode field is read, and 0 is returned when this package cannot be
            // looked up.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前系统的语言代码
     */
    public static String getLanguage() {
        // An empty language from the default locale becomes "unknown", so callers always get a
        // non-empty string.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return TextUtils.isEmpty(language) ? "unknown" : language;
    }

    /**
     * Formats the current time as yyyyMMdd in the default time zone and parses it, giving an
     * eight-digit number equal to year * 10000 + month * 100 + day. Any failure returns 0,
     * including a formatting error that leaves an empty string, which parseInt rejects.
     */
    public static int getTodayDateInt(){
        try {
            long t = System.currentTimeMillis();
            String format = "yyyyMMdd";
            String date;
            try {
                date = new SimpleDateFormat(format).format(t);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                date = "";
            }
            return Integer.parseInt(date);
        } catch (Exception e){
            return 0;
        }
    }

    public static String getExceptionName(Exception exception) {
        // Only the simple class name is kept and the message is dropped, so a
        // SocketTimeoutException yields "SocketTimeoutException".
        return exception.getClass().getSimpleName();
    }

    /**
     * Collects country, language, net_type, isNewUser and vip into a fresh mutable map. If any
     * lookup throws, the partly filled map is replaced by an empty one, so callers get all five
     * keys or none and may add their own entries, as buildErrorParams does.
     */
    public static Map<String, String> buildBaseParams(Context context) {
        HashMap<String, String> params = new HashMap();
        try {
            params.put("country", DeviceInfo.getCountryCode(context));
            params.put("language", VpnUtils.getLanguage());
            params.put("net_type", AppUtils.getNetworkType(context));
            params.put("isNewUser", String.valueOf(AppPrefs.checkNewUser(context)));
            params.put("vip", String.valueOf(DeviceInfo.isVip(context)));
        } catch (Throwable th) {
            params = new HashMap();
        }
        return params;
    }

    /**
     * Adds reason and http_error_code to the base parameters, with an empty or null reason
     * becoming "unknown". A refused connection, for example, gives reason "ConnectException" and
     * http_error_code "1003".
     */
    public static Map<String, String> buildErrorParams(Context context, int httpCode, String reason) {
        Map<String, String> params = buildBaseParams(context);
        if (TextUtils.isEmpty(reason)) {
            reason = "unknown";
        }
        params.put("reason", reason);
        params.put("http_error_code", String.valueOf(httpCode));
        return params;
    }

    public static boolean isColorType(int type) {
        // The bounds are inclusive over TypedValue's color-int range, so all four color literal
        // forms (#argb, #rgb, #aarrggbb, #rrggbb) qualify, while references and dimensions do not.
        return (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT);
    }

    public static String getSpeedRange(int sec, long size) {
        // Converts size bytes over sec seconds to KB per second and picks a bucket label, each
        // bucket including its upper bound. Example: 40960 bytes in 2 seconds is 40 KB / 2 = 20
        // KB/s, which gives "10~20 kb/s".
        float size_kb = size / 1024f;
        float speed = size_kb / sec;
        if (speed <= 5) {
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
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type lets a caller write throw rethrowUnchecked(t) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }

}
