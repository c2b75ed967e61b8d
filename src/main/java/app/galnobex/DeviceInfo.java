package app.galnobex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import app.vpn.util.VpnUtils;

import com.lordazo.xturbovpn.securevpn.R;

import app.config.AppConfig;
import app.support.AppUtils;
import app.task.StartupTask;
import app.vpn.json.AuthInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.checkerframework.checker.nullness.qual.EnsuresNonNull;
import org.checkerframework.dataflow.qual.Pure;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only: request auth headers, cached network and country data, VIP and account
 * preferences, precondition checks, hashing and tokenizing.
 */
public class DeviceInfo {

    // 客户端请求头
    // s-auth-id:authId
    // s-auth-token:authToken
    // s-app-package:context.getPackageName
    // s-app-ver-code:verCode
    // s-req-token:md5(auth_id={authId}&auth_token={authToken}&app_package={packageName}&app_ver_code={versionCode}&app_signature={signature}), padded to 32 hex chars
    public static Map<String, String> getAuthHeaders(Context context) {
        // With no context the method returns null instead of a map, so callers must handle a
        // missing header set.
        if (context == null) {
            return null;
        }

        // Without stored registration, both ids stay 0, and the headers and token are built from
        // those zeros.
        long authId = 0;
        long authToken = 0;
        AuthInfo authInfo = AppPrefs.getRegisterInfo(context);
        if (authInfo != null) {
            authId = authInfo.auth_id;
            authToken = authInfo.auth_token;
        }
        String packageName = context.getPackageName();
        int verCode = VpnUtils.getVersionCode(context);

        // The token is the digest of exactly this string. Any change to a key name, the field
        // order or the '&' separators changes every token produced.
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append("auth_id=").append(authId);
        signBuilder.append("&auth_token=").append(authToken);
        signBuilder.append("&app_package=").append(packageName);
        signBuilder.append("&app_ver_code=").append(verCode);
        signBuilder.append("&");
        signBuilder.append("app_signature=");

        String reqToken = null;
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            String signature = null;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature sig = packageInfo.signatures[0];
                MessageDigest signDigest = MessageDigest.getInstance("MD5");
                signDigest.update(sig.toByteArray());
                signature = new BigInteger(1, signDigest.digest()).toString(16);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure reading or hashing the signing certificate falls back to a fixed
                // 32-character value, so a token is still produced.
                signature = "00000000000000000000000000000000";
            }

            signBuilder.append(signature);
            // getBytes() uses the default charset, which is UTF-8 on Android.
            md5.update(signBuilder.toString().getBytes());
            reqToken = new BigInteger(1, md5.digest()).toString(16);
            // BigInteger.toString(16) drops leading zeros. A digest whose first byte is 0x00
            // yields 30 hex digits and gets "00" prepended, restoring the fixed 32-character
            // length.
            if (reqToken.length() < 32) {
                String prefix = "";
                // The bound reads reqToken.length() on every pass. That value stays fixed because
                // reqToken is only replaced after the loop.
                for (int i = 0; i < 32 - reqToken.length(); i++) {
                    prefix += "0";
                }
                if (!TextUtils.isEmpty(prefix)) {
                    reqToken = prefix + reqToken;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 was unavailable, reqToken is still null here and goes into the map as a null
        // header value.
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("s-auth-id", String.valueOf(authId));
        headersMap.put("s-auth-token", String.valueOf(authToken));
        headersMap.put("s-app-package", packageName);
        headersMap.put("s-app-ver-code", String.valueOf(verCode));
        headersMap.put("s-req-token", reqToken);
        return headersMap;
    }

    /**
     * The lookup order is the stored "ip_api_country_code" preference, then the default locale's
     * country, then "unknown". The result is never null or empty.
     */
    public static String getCountryCode(Context context) {
        String countryCode = "";
        if (context != null) {
            countryCode = AppUtils.getPrefString(context, null, "ip_api_country_code", null);
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "unknown";
            }
        }
        return countryCode;
    }

    /**
     * Joins the app's private files directory and fileName, e.g. "<filesDir>/isp_info". The
     * context must be non-null.
     */
    public static String getCacheFilePath(Context context, String fileName) {
        return new StringBuilder()
                .append(context.getFilesDir().getAbsolutePath())
                .append(File.separator)
                .append(fileName)
                .toString();
    }

    /**
     * Returns null when the cached text is null or empty, or is not a JSON object.
     */
    public static JSONObject getIspInfo(Context context) {
        String ispInfo = AppUtils.readEncryptedFile(DeviceInfo.getCacheFilePath(context, "isp_info"));
        if (!TextUtils.isEmpty(ispInfo)) {
            try {
                return new JSONObject(ispInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Without stored registration info this always returns false, whatever the timestamps say.
     */
    public static boolean needsRefresh(Context context) {
        AuthInfo info = AppPrefs.getRegisterInfo(context);
        if (info == null) {
            return false;
        }

        // The default is nonzero, so a missing preference skips the zero test and goes straight to
        // the one-hour expiry check. Only an explicit 0 forces a refresh.
        long freshTime = AppUtils.getPrefLong(context, null, "vpn_refresh_succed_time",
                1512259200220L);
        if (freshTime == 0) {
            return true;
        }
        if (VpnUtils.isTimeExpired(freshTime, Calendar.HOUR_OF_DAY, 1)) {
            return true;
        }

        // The first two saved network records are compared, and a difference in either country
        // code or ISP returns true.
        JSONArray array = AppPrefs.readNetInfo(context);

        if (array == null) {
            return true;
        }

        // A single record has nothing to compare against. An empty array, or records missing
        // either field, throw below and end as false.
        if (array.length() == 1) {
            return false;
        }

        try {
            return !TextUtils.equals(array.getJSONObject(0)
                    .getString("countryCode"),
                    array.getJSONObject(1).getString(
                            "countryCode"))
                    || !TextUtils.equals(array.getJSONObject(0).getString(
                    "isp"), array.getJSONObject(1).getString("isp"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false; // 非法数据
    }

    /**
     * Unlike getCountryCode, this uses only the default locale's country, not the stored IP-based
     * code.
     */
    public static String getCountryConfig(Context context) {
        String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            country = "unknown";
        }

        String configText = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.e_th_config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inputStream != null) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                // Lines are joined without their line breaks before decoding, so the resource
                // content must not depend on newlines.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                configText = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (configText == null) {
            return null;
        }

        configText = AppUtils.decryptString(configText);

        if (TextUtils.isEmpty(configText)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(configText);

            // The "new_user" section is used when present and non-empty. Otherwise "old_user" is
            // required, and if it is absent the JSONException path returns null.
            JSONObject countryConfig = json.optJSONObject("new_user");
            if (countryConfig == null || countryConfig.length() <= 0) {
                countryConfig = json.getJSONObject("old_user");
            }
            // A country entry must hold its own "default" string. Countries without an entry use
            // the "default" object's "default" string.
            if (countryConfig.has(country)) {
                countryConfig = countryConfig.getJSONObject(country);
                return countryConfig.getString("default");
            } else {
                return countryConfig.getJSONObject("default").getString("default");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when any running service's package name contains a configured entry as a
     * substring, so a short entry matches every package that includes it.
     */
    public static boolean isBlockedServiceRunning(Context context) {
        JSONArray blockedArray =
                AppConfig.getInstance().blockedPackages;

        if (blockedArray == null || blockedArray.length() <= 0) {
            blockedArray = new JSONArray();
        }

        try {
            final ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> list = null;
            // Only the first 50 running services are inspected.
            list = activityManager.getRunningServices(50);

            for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {
                ComponentName serviceComponent = runningServiceInfo.service;
                String packageName = serviceComponent.getPackageName();

                boolean blocked = false;
                int pos = 0;
                if (blockedArray.length() > 0) {
                    while (pos < blockedArray.length()) {
                        try {
                            String blockedPackageName = blockedArray.getString(pos);
                            if (packageName.contains(blockedPackageName)) {
                                blocked = true;
                                break;
                            }
                            pos++;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (blocked) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // Any failure, including a missing ActivityManager, counts as not blocked.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both "auth_id" and "auth_token" are required. A missing or non-numeric value yields null
     * rather than a partial AuthInfo.
     */
    public static AuthInfo parseAuthInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            AuthInfo authInfo = new AuthInfo();
            authInfo.auth_id = obj.getLong("auth_id");
            authInfo.auth_token = obj.getLong("auth_token");
            return authInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the manifest meta-data string for key. It returns null when the key is absent, when
     * the value is not a string, or when the application has no meta-data bundle (the resulting
     * exception is caught).
     */
    public static String getMetaData(Context context, String key, String def) {
        String ret = null;
        try {
            PackageManager pm = context.getPackageManager();
            // The flags are distinct bits, so adding them is the same as OR-ing them.
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA + PackageManager.GET_ACTIVITIES);
            Bundle metaData = appInfo.metaData;
            ret = metaData.getString(key, null);
        } catch (Throwable e) {
            // any exception returns null
            e.printStackTrace();
        }
        return ret;
    }

    public static void saveCacheServer(Context context, String serverJson) {
        AppUtils.saveEncryptedFile(DeviceInfo.getCacheFilePath(context,
                "cache_server_0"), serverJson);
    }

    /**
     * A stored time of 0 means connectivity was never confirmed, and that always counts as due.
     */
    public static boolean isPingDue(Context context, int expiredInterval) {
        long expire = AppUtils.getPrefLong(context, null, "ping_succ_time", 0L);
        if (expire == 0) { // 没有检测过连通性
            return true;
        }
        return VpnUtils.isTimeExpired(expire, Calendar.MINUTE, expiredInterval);
    }

    /**
     * Does nothing while a StartupTask reports running, when no network is available, or when the
     * last successful ping is under 5 minutes old.
     */
    public static void startPingThread(Context context, boolean forceRefresh) {
        if (StartupTask.running) {
            return;
        }
        if (AppUtils.isNetworkConnectedSafe(context)) {
            if (DeviceInfo.isPingDue(context, 5)) {
                new StartupTask(context, forceRefresh).start();
            }
        }
    }

    /**
     * A null or empty data object sets "vip" to "", which getVipInfo then reports as null.
     */
    public static void saveVipInfo(Context context, JSONObject data) {
        SharedPreferences sp = context.getSharedPreferences("profile.prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String content = "";
        if (data != null && data.length() > 0) {
            // The account is only overwritten when data carries the key. An empty value is stored
            // as "", so getAccount returns null for it.
            if (data.has("account")) {
                String account = data.optString("account");
                SharedPreferences.Editor accountEditor = context.getSharedPreferences("profile.prefs",
                        Context.MODE_PRIVATE).edit();
                if (TextUtils.isEmpty(account)) {
                    account = "";
                } else {
                    account = AppUtils.encryptString(account);
                }
                accountEditor.putString("account", account);
                accountEditor.apply();
            }
            content = data.toString();
            content = AppUtils.encryptString(content);
        }
        // Both editors write the same "profile.prefs" file, and both commit asynchronously through
        // apply().
        editor.putString("vip", content);
        editor.apply();
    }

    /**
     * VIP status means the stored info has "code" equal to 0. Missing info, or a missing or
     * non-integer code, gives false.
     */
    public static boolean isVip(Context context) {
        if (context == null) {
            return false;
        }
        JSONObject json = getVipInfo(context);
        if (json != null && json.length() > 0) {
            try {
                int result = json.getInt("code");
                if (result == 0) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reverses saveVipInfo by decoding the stored string before parsing. A parse failure returns
     * null.
     */
    public static JSONObject getVipInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("profile.prefs", Context.MODE_PRIVATE);
        String content = sp.getString("vip", "");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(AppUtils.decryptString(content));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * An empty stored account returns null rather than "".
     */
    public static String getAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("profile.prefs", Context.MODE_PRIVATE);
        String account = sp.getString("account", "");
        if (!TextUtils.isEmpty(account)) {
            account = AppUtils.decryptString(account);
        } else {
            account = null;
        }
        return account;
    }

    /**
     * Receivers must register for this exact action string and read the op code from the
     * "operation" int extra.
     */
    public static Intent createOperationIntent(int opCode) {
        Intent intent = new Intent(
                "secure_handler_operation_on_mainactivity");
        intent.putExtra("operation", opCode);
        return intent;
    }

    public static void sendOperationBroadcast(Context context, int opCode) {
        Intent intent = createOperationIntent(opCode);
        context.sendBroadcast(intent);
    }

    public static String getUuid(Context context){
        String uuid = AppUtils.getPrefString(context, null,
                "uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            // 先找 android id
            uuid =  Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(uuid)) {
                uuid = String.valueOf(AppUtils.generateNonZeroId());
            }
            if (TextUtils.isEmpty(uuid)) {
                uuid = String.valueOf(AppUtils.generateNonZeroId().longValue());
            }
            // The first value found is saved under "uuid", so later calls return it unchanged even
            // if its source changes.
            AppUtils.putPrefString(context, null, "uuid", uuid);
        }

        return uuid;
    }

    /**
     * Returns the trimmed stack trace, or a short note when any cause in the chain is an
     * {@link UnknownHostException}.
     */
    private static String getStackTraceString(Throwable t) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause instanceof UnknownHostException) {
                return "UnknownHostException (no network)";
            }
        }
        // Tabs are expanded to four spaces before appendStackTrace indents each line.
        return Log.getStackTraceString(t).trim().replace("\t", "    ");
    }

    /**
     * With a null throwable the message comes back unchanged. Otherwise each trace line is
     * indented two spaces, so message "m" with trace "A\nB" gives "m\n  A\n  B\n", and a null
     * message becomes "null".
     */
    @Pure
    public static String appendStackTrace(String message, Throwable throwable) {
        final String stackTrace =
                throwable != null ? getStackTraceString(throwable) : null;
        return TextUtils.isEmpty(stackTrace)
                ? message
                : String.valueOf(message)
                .concat("\n  ")
                .concat(stackTrace.replace("\n", "\n  "))
                .concat("\n");
    }

    /** Builds the message with its stack trace; the result is not used. */
    @Pure
    public static void logError(String tag, String message, Throwable t) {
        appendStackTrace(message, t);
    }

    /** Builds the message with its stack trace; the result is not used. */
    @Pure
    public static void logWarning(String tag, String message, Throwable t) {
        appendStackTrace(message, t);
    }

    /**
     * Checks that the given {@code expression} is true, throwing an {@link
     * IllegalArgumentException} when not.
     */
    @Pure
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Checks the given expression, throwing {@link IllegalArgumentException} if it is false.
     */
    @Pure
    public static void checkArgumentValue(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /**
     * Checks the given expression, throwing an {@link IllegalArgumentException} with the given
     * message if it is false.
     */
    public static void checkArgumentString(boolean expression, @CheckForNull Object errorMessage) {
        // errorMessage must be a String or null; any other type fails the cast with
        // ClassCastException instead of the intended exception.
        if (!expression) {
            throw new IllegalArgumentException((String) errorMessage);
        }
    }

    /** Checks the given expression is true, throwing a {@link IllegalStateException} when not. */
    @Pure
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Asserts the truth of an expression involving one or more parameters to the <b>calling</b>
     * <b>method</b>, throwing {@link IllegalArgumentException} if it is false.
     */
    public static void requireArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Throws an {@link IllegalArgumentException} with the given message if the condition is false.
     */
    public static void requireArgument(boolean condition, @RecentlyNonNull Object errorMessage) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /** Checks that the reference is not null, throwing {@link IllegalStateException} if it is. */
    @EnsuresNonNull("#1")
    @Pure
    public static <T> T checkStateNotNull(T reference) {
        if (reference == null) {
            throw new IllegalStateException();
        }
        return reference;
    }

    /**
     * Asserts the truth of an expression involving state of the <b>calling instance</b>, but not
     * involving any parameters to the calling method.
     */
    public static void checkStateSimple(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    /**
     * Throws an {@link IllegalStateException} with the given message if the condition is false.
     */
    public static void checkStateWithValue(boolean condition, @RecentlyNonNull Object errorMessage) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Checks the given expression is true, throwing an {@link IllegalStateException} with the given
     * message when not.
     */
    public static void checkStateWithMessage(boolean expression, @CheckForNull Object errorMessage) {
        // errorMessage must be a String or null; any other type fails the cast with
        // ClassCastException.
        if (!expression) {
            throw new IllegalStateException((String) errorMessage);
        }
    }

    /** Throws unless called on the thread of the handler's looper. */
    public static void checkHandlerThread(@RecentlyNonNull Handler handler) {
        Looper looper = Looper.myLooper();
        // A thread without a looper has a null myLooper(), which never equals the handler's
        // looper, so it always throws.
        if (looper != handler.getLooper()) {
            String currentThreadName = looper != null
                    ? looper.getThread().getName()
                    : "null current looper";
            String handlerThreadName = handler.getLooper().getThread().getName();
            throw new IllegalStateException("Must be called on " + handlerThreadName
                    + " thread, but got " + currentThreadName + ".");
        }
    }

    /** Throws with the given message unless called on the thread of the handler's looper. */
    public static void checkHandlerThread(@RecentlyNonNull Handler handler, @RecentlyNonNull String errorMessage) {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /** Throws unless called on the main thread. */
    public static void checkMainThread(@RecentlyNonNull String errorMessage) {
        // Also throws on threads without a looper, since myLooper() is then null.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /** Throws if called on the main thread. */
    public static void checkNotMainThread(@RecentlyNonNull String errorMessage) {
        // Threads without a looper pass this check.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Throws NullPointerException with the fixed message "null reference"; otherwise returns obj
     * for inline use.
     */
    @EnsuresNonNull("#1")
    public static <T> T requireNonNull(T obj) {
        if (obj == null) throw new NullPointerException("null reference");
        return obj;
    }

    @EnsuresNonNull("#1")
    public static <T> T requireNonNullWithMessage(@RecentlyNonNull T obj, @RecentlyNonNull Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    /**
     * Rejects both null and "" with IllegalArgumentException rather than NullPointerException.
     */
    @EnsuresNonNull("#1")
    @RecentlyNonNull
    public static String requireNonEmpty(String string) {
        return requireNonEmptyWithMessage(string, "Given String is empty or null");
    }

    @EnsuresNonNull("#1")
    @RecentlyNonNull
    public static String requireNonEmptyWithMessage(String string, @RecentlyNonNull Object message) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(String.valueOf(message));
        }

        return string;
    }

    /**
     * A null object hashes as murmurMix(0), which is 0, so it matches any object whose hashCode is
     * 0.
     */
    public static int hashNullable(@NullableDecl Object object) {
        return murmurMix((object == null) ? 0 : object.hashCode());
    }

    /** Returns true if both are the same reference or {@code a.equals(b)}. */
    public static boolean equalsNullable(@CheckForNull Object a, @CheckForNull Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    /**
     * This is the MurmurHash3 32-bit key-mixing step. Multiplying by a long constant widens to
     * long, and the compound assignment narrows back to int, which keeps the low 32 bits just as
     * int multiplication would.
     */
    public static int murmurMix(int h) {
        h *= 0xcc9e2d51L;
        h = Integer.rotateLeft(h, 15);
        h *= 0x1b873593L;
        return h;
    }

    /**
     * MurmurHash3 (x86, 32-bit) with seed 0 over the UTF-8 bytes. The empty string hashes to 0,
     * since every step on an all-zero state stays 0.
     */
    public static int murmurHash32(String input) {
        byte[] remaining;
        try {
            remaining = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            remaining = input.getBytes();
        }

        int h1 = 0;
        int length = remaining.length;
        // Clearing the low two bits rounds down to a multiple of four. For example, length 7 gives
        // 4, which leaves 3 tail bytes.
        int roundedEnd = length & 0xfffffffc;  // round down to 4 byte block

        for (int i = 0; i < roundedEnd; i += 4) {
            // Bytes are read little-endian. The top byte needs no mask, because its sign-extended
            // bits are shifted out by the 24-bit shift.
            int k1 = (remaining[i] & 0xff) | ((remaining[i + 1] & 0xff) << 8) | ((remaining[i + 2] & 0xff) << 16) | (remaining[i + 3] << 24);
            h1 ^= murmurMix(k1);
            h1 = Integer.rotateLeft(h1, 13);
            h1 = h1 * 5 + 0xe6546b64;
        }

        // process the remaining bytes, if any.
        int k2 = 0;
        // The fall-through is required: three tail bytes fill bits 16, 8 and 0, and the single mix
        // runs once, in case 1.
        switch (length & 3) {
            case 3:
                k2 = (remaining[roundedEnd + 2] & 0xff) << 16;
                // fall through
            case 2:
                k2 |= (remaining[roundedEnd + 1] & 0xff) << 8;
                // fall through
            case 1:
                k2 |= remaining[roundedEnd] & 0xff;
                h1 ^= murmurMix(k2);
        }
        // Mixing in the byte length separates inputs that differ only by trailing zero bytes.
        h1 ^= length;

        // Force all bits to avalanche.
        h1 ^= h1 >>> 16;
        h1 *= 0x85ebca6b;
        h1 ^= h1 >>> 13;
        h1 *= 0xc2b2ae35;
        h1 ^= h1 >>> 16;

        return h1;
    }

    /**
     * bufferSize must be positive. With shouldClose set, both streams are closed on success and on
     * failure, close errors are ignored, and the original error is rethrown. Returns the number of
     * bytes copied.
     */
    @Deprecated
    public static long copyStream(@RecentlyNonNull InputStream inputStream,
                                  @RecentlyNonNull OutputStream outputStream, boolean shouldClose, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        int bytesRead;
        try {
            while ((bytesRead = inputStream.read(buffer, 0, bufferSize)) != -1) {
                total += bytesRead;
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Throwable e) {
            if (shouldClose) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            throw e;
        }
        if (shouldClose) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return total;
    }

    /**
     * Only the first length elements are checked, so length must not exceed array.length. The same
     * array is returned.
     */
    public static Object[] checkElementsNotNull(Object[] array, int length) {
        for (int i = 0; i < length; i++) {
            checkElementNotNull(array[i], i);
        }
        return array;
    }

    /**
     * The message names the position, e.g. "at index 2".
     */
    public static Object checkElementNotNull(@CheckForNull Object element, int index) {
        if (element == null) {
            throw new NullPointerException("at index " + index);
        }
        return element;
    }

    /**
     * Empties the backing collection. The iterator must support remove(), or the first call throws
     * UnsupportedOperationException.
     */
    public static void clearIterator(Iterator<?> iterator) {
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Splits a phrase into tokens of letters, digits and marks; each CJK character is a token of
     * its own. If <code>allowApostrophe</code> is true, apostrophes are kept inside tokens.
     */
    public static String[] tokenize(String str, boolean allowApostrophe) {
        if (str == null) return null;
        ArrayList<String> list = new ArrayList<String>();
        char[] chars = str.toCharArray();
        int length = str.length();
        boolean found = false;
        int beg = 0;
        int cp;
        int count;
        int i = 0;
        for (; i < length; i += count) {
            // Stepping by charCount keeps supplementary characters, such as CJK Extension B, whole
            // instead of splitting their surrogate pairs.
            cp = Character.codePointAt(chars, i);
            count = Character.charCount(cp);
            if (Character.isLetter(cp)) {
                UnicodeBlock ub = UnicodeBlock.of(cp);
                if (ub == UnicodeBlock.BOPOMOFO
                        || ub == UnicodeBlock.BOPOMOFO_EXTENDED
                        || ub == UnicodeBlock.CJK_COMPATIBILITY
                        || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                        || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                        || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                        || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                        || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                        || ub == UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS
                        || ub == UnicodeBlock.HANGUL_JAMO
                        || ub == UnicodeBlock.HANGUL_SYLLABLES
                        || ub == UnicodeBlock.HIRAGANA
                        || ub == UnicodeBlock.KATAKANA
                        || ub == UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS
                        //Halfwidth Katakana.
                        || cp >= 0xFF66 && cp <= 0xFF9D
                        //Halfwidth Hangul.
                        || cp >= 0xFFA1 && cp <= 0xFFDC) {
                    // A CJK character is a token of its own.
                    if (found) {
                        // A token in progress is closed before the CJK character, so it never
                        // absorbs that character.
                        list.add(new String(chars, beg, (i - beg)));
                    }
                    list.add(new String(chars, i, count));
                    found = false;
                    continue;
                }
            }
            if (Character.isLetterOrDigit(cp)
                    || Character.getType(cp) == Character.NON_SPACING_MARK
                    || Character.getType(cp) == Character.COMBINING_SPACING_MARK) {
                if (false == found) {
                    found = true;
                    beg = i;
                }
            } else if (allowApostrophe
                    && count == 1 && Character.toChars(cp)[0] == '\'') {
                // An apostrophe can start a token as well as continue one, so "'tis" stays whole.
                if (false == found) {
                    found = true;
                    beg = i;
                }
            } else if (found) {
                found = false;
                list.add(new String(chars, beg, (i - beg)));
            }
        }
        if (found) {
            list.add(new String(chars, beg, (i - beg)));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Ensures that {@code index} specifies a valid <i>element</i> in an array, list or string of size
     * {@code size}. An element index may range from zero, inclusive, to {@code size}, exclusive.
     *
     * @param index a user-supplied index identifying an element of an array, list or string
     * @param size the size of that array, list or string
     * @return the value of {@code index}
     * @throws IndexOutOfBoundsException if {@code index} is negative or is not less than {@code size}
     */
    @Pure
    public static int checkElementIndex(int index, int size) {
        // The valid range is 0 to size-1, so index 3 with size 3 throws.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        }
        return index;
    }


        public static int checkElementIndex(int index, int size, String desc) {
            if (index < 0 || index >= size) {
                throw new IndexOutOfBoundsException(badElementIndex(index, size, desc));
            }
            return index;
        }

        /**
         * A negative size throws IllegalArgumentException instead of producing a message. The
         * index is tested first, so a negative index still gets the "must not be negative" message
         * even when size is negative.
         */
        private static String badElementIndex(int index, int size, String desc) {
            if (index < 0) {
                return format("%s (%s) must not be negative", desc, index);
            } else if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            } else { // index >= size
                return format("%s (%s) must be less than size (%s)", desc, index, size);
            }
        }

        public static <T> T checkNotNull(@CheckForNull T reference, @CheckForNull Object errorMessage) {
            if (reference == null) {
                // errorMessage must be a String or null; any other type fails the cast with
                // ClassCastException.
                throw new NullPointerException((String) errorMessage);
            }
            return reference;
        }

        /**
         * The template is only formatted when reference is null, so a valid call pays no
         * formatting cost.
         */
        public static <T> T checkNotNull(
                @CheckForNull T reference,
                String errorMessageTemplate,
                @CheckForNull Object p1) {
            if (reference == null) {
                throw new NullPointerException(format(errorMessageTemplate, p1));
            }
            return reference;
        }

        /**
         * Ensures that {@code index} specifies a valid <i>position</i> in an array, list or string of
         * size {@code size}. A position index may range from zero to {@code size}, inclusive.
         *
         * @param index a user-supplied index identifying a position in an array, list or string
         * @param size the size of that array, list or string
         * @param desc not used; the message always names the value "index"
         * @return the value of {@code index}
         * @throws IndexOutOfBoundsException if {@code index} is negative or is greater than {@code size}
         * @throws IllegalArgumentException if {@code size} is negative
         */
        public static int checkPositionIndex(int index, int size, String desc) {
            // A position may equal size: index 3 with size 3 passes, and 4 fails.
            if (index < 0 || index > size) {
                throw new IndexOutOfBoundsException(badPositionIndex(index, size, "index"));
            }
            return index;
        }

        public static String badPositionIndex(int index, int size, String desc) {
            if (index < 0) {
                return format("%s (%s) must not be negative", desc, index);
            } else if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            } else { // index > size
                return format("%s (%s) must not be greater than size (%s)", desc, index, size);
            }
        }

        /**
         * Ensures that {@code start} and {@code end} specify valid <i>positions</i> in an array, list or
         * string of size {@code size}, and are in order. A position index may range from zero to {@code
         * size}, inclusive.
         *
         * @param start a user-supplied index identifying a starting position in an array, list or string
         * @param end a user-supplied index identifying a ending position in an array, list or string
         * @param size the size of that array, list or string
         * @throws IndexOutOfBoundsException if either index is negative or is greater than {@code size},
         *     or if {@code end} is less than {@code start}
         * @throws IllegalArgumentException if {@code size} is negative
         */
        public static void checkPositionIndexes(int start, int end, int size) {
            // For (2, 1, 5) the message is "end index (1) must not be less than start index (2)".
            // For (0, 6, 5) it is "end index (6) must not be greater than size (5)".
            if (start < 0 || end < start || end > size) {
                throw new IndexOutOfBoundsException(badPositionIndexes(start, end, size));
            }
        }

        /**
         * Start bounds are checked first, then end bounds, and only then the order, so the first
         * problem found is the one reported.
         */
        private static String badPositionIndexes(int start, int end, int size) {
            if (start < 0 || start > size) {
                return badPositionIndex(start, size, "start index");
            }
            if (end < 0 || end > size) {
                return badPositionIndex(end, size, "end index");
            }
            // end < start
            return format("end index (%s) must not be less than start index (%s)", end, start);
        }

        /**
         * Substitutes each {@code %s} in {@code template} with an argument. These are matched by
         * position - the first {@code %s} gets {@code args[0]}, etc. If there are more arguments than
         * placeholders, the unmatched arguments will be appended to the end of the formatted message in
         * square braces.
         *
         * @param template a non-null string containing 0 or more {@code %s} placeholders.
         * @param args the arguments to be substituted into the message template. Arguments are converted
         *     to strings in place; null arguments become "null".
         */
        public static String format(@CheckForNull String template, @CheckForNull Object... args) {
            // args is overwritten with the string forms, so the caller's array changes. template
            // must be non-null, and only "%s" is recognised.
            for (int i = 0; i < args.length; i++) {
                args[i] = lenientToString(args[i]);
            }

            // start substituting the arguments into the '%s' placeholders
            StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
            int templateStart = 0;
            int i = 0;
            // For example, format("%s of %s", 1, 2, 3) gives "1 of 2 [3]". Placeholders left
            // without arguments stay as a literal "%s".
            while (i < args.length) {
                int placeholderStart = template.indexOf("%s", templateStart);
                if (placeholderStart == -1) {
                    break;
                }
                builder.append(template, templateStart, placeholderStart);
                builder.append(args[i++]);
                templateStart = placeholderStart + 2;
            }
            builder.append(template, templateStart, template.length());

            // if we run out of placeholders, append the extra args in square braces
            if (i < args.length) {
                builder.append(" [");
                builder.append(args[i++]);
                while (i < args.length) {
                    builder.append(", ");
                    builder.append(args[i++]);
                }
                builder.append(']');
            }

            return builder.toString();
        }

        /**
         * Returns the string representation of {@code o}, or the result of {@link
         * Object#getClass().getName()} appended with identity hash code of {@code o} if {@code
         * o.toString()} throws an exception.
         */
        private static String lenientToString(@CheckForNull Object o) {
            if (o == null) {
                return "null";
            }
            // toString failures never propagate. They are logged and replaced by "<ClassName@hash
            // threw ExceptionClass>".
            try {
                return o.toString();
            } catch (Exception e) {
                // Default toString() behavior - see Object.toString()
                String objectToString =
                        o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
                Logger.getLogger("com.google.common.base.Strings")
                        .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                                "Exception during lenientFormat for " + objectToString, e);
                return "<" + objectToString + " threw " + e.getClass().getName() + ">";
            }
        }

}
