/*
 * Stand-in for the app's backend, which cannot be had: the app's API server (the paths of
 * ServerManager.buildUrl under "http://127.0.0.1:<port>/"), the ip-api.com ISP lookup (answered as
 * an HTTP proxy while the JVM's http(s).proxyHost/Port point here; HTTPS tunnels are refused, so no
 * other address the app names is reached), the VPN servers' tunnel
 * check (http://<ip>:81/hello.txt for each server of the data on 127.0.0.x) and the ads-config
 * server (any path ending in get.php). Every answer is computed from the data file (backend.json)
 * and from what earlier requests left here: registrations, VIP sessions and the kept records.
 * Wire format as HttpClients sends it with the libchannel stand-in: GET parameters arrive Base64 in
 * header s-req-param, POST bodies are plain JSON, answers are plain JSON.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "backend", "backend.json");

    /** The port the app's tunnel check asks (AppService, PingSession: "http://%s:81/hello.txt"). */
    public static final int TUNNEL_PORT = 81;

    /** JDK default of http.nonProxyHosts (conf/net.properties): the API and tunnels stay direct. */
    public static final String NON_PROXY_HOSTS = "localhost|127.*|[::1]";

    static final List<String> AUTH_PATHS = Arrays.asList("v2/server/", "v2/version/", "vip/v2/status/",
            "v2/invite/", "v2/feedback/", "v2/connection/");

    final Map<String, Object> data;
    final HttpServer api;
    final List<HttpServer> tunnels = new ArrayList<>();
    final Map<String, Boolean> tunnelUp = new ConcurrentHashMap<>();
    final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "backend-server");
        thread.setDaemon(true);
        return thread;
    });
    final SecureRandom random = new SecureRandom();
    final Map<String, long[]> devices = new HashMap<>();           // dev_id -> {auth_id, auth_token}
    final Map<Long, Long> tokens = new HashMap<>();                // auth_id -> auth_token
    final Map<Long, String> vipSessions = new HashMap<>();         // auth_id -> VIP account it showed
    final Map<String, List<String>> received = new HashMap<>();    // path -> bodies / decoded queries
    volatile String adsPassword;

    BackendServer(Path dataFile) throws IOException {
        data = obj(parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", this::handle);
        api.setExecutor(executor);
        try {
            List<Object> servers = new ArrayList<>(list(data.get("server")));
            if (data.get("vip") != null) {
                servers.addAll(list(obj(data.get("vip")).get("server")));
            }
            for (Object s : servers) {
                String ip = String.valueOf(obj(s).get("ip"));
                if (ip.startsWith("127.0.0.") && !tunnelUp.containsKey(ip)) {
                    tunnelUp.put(ip, !Boolean.FALSE.equals(obj(s).get("tunnel_up")));
                    openTunnel(ip);
                }
            }
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
        api.start();
    }

    /** Starts the API on an ephemeral port of 127.0.0.1 and one tunnel listener per 127.0.0.x server. */
    public static BackendServer start(Path dataFile) throws IOException {
        return new BackendServer(dataFile);
    }

    public int port() {
        return api.getAddress().getPort();
    }

    /** The base URL the app is given (prefs "signallab" key api_2), ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The password the ads config is encrypted with; given by whoever starts the server. */
    public void setAdsPassword(String password) {
        adsPassword = password;
    }

    /** Lets the tunnel check of a server's ip pass (true) or fail (false) from now on. */
    public void setTunnelUp(String ip, boolean up) {
        tunnelUp.replace(ip, up);
    }

    /** Takes a server off the network (its port 81 then refuses connections: tunnel check and ping fail) or puts it back. */
    public synchronized void setReachable(String ip, boolean reachable) throws IOException {
        HttpServer open = null;
        for (HttpServer tunnel : tunnels) {
            if (tunnel.getAddress().getAddress().getHostAddress().equals(ip)) {
                open = tunnel;
            }
        }
        if (!reachable && open != null) {
            open.stop(0);
            tunnels.remove(open);
        } else if (reachable && open == null && tunnelUp.containsKey(ip)) {
            openTunnel(ip);
        }
    }

    void openTunnel(String ip) throws IOException {
        HttpServer tunnel = HttpServer.create(new InetSocketAddress(ip, TUNNEL_PORT), 0);
        tunnel.createContext("/", ex -> tunnelCheck(ex, ip));
        tunnel.setExecutor(executor);
        tunnels.add(tunnel);
        tunnel.start();
    }

    /**
     * Points the JVM's HTTP and HTTPS proxies at this server, so http://ip-api.com/json arrives here
     * and no other address the app names is reached (an HTTPS tunnel is refused).
     */
    public void proxyHttp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", NON_PROXY_HOSTS);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
    }

    public static void clearHttpProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            clearHttpProxy();
        }
        api.stop(0);
        for (HttpServer tunnel : tunnels) {
            tunnel.stop(0);
        }
        executor.shutdownNow();
    }

    /**
     * What arrived, in order, on a path it answers ("v2/device/", "v2/invite/", "v2/server/", ...; an
     * ISP lookup is kept under "ip-api.com/json"; hello.txt is not kept): POST bodies, or the decoded
     * query of a GET ("" when it has none).
     */
    public synchronized List<String> requests(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    void tunnelCheck(HttpExchange ex, String ip) throws IOException {
        boolean up = tunnelUp.get(ip) && "/hello.txt".equals(ex.getRequestURI().getPath());
        reply(ex, up ? 200 : 404, up ? "signal!\n" : "not found", "text/plain");
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath().replaceFirst("^/", "");
            String param = ex.getRequestHeaders().getFirst("s-req-param");
            String text = param != null ? new String(Base64.getDecoder().decode(param), StandardCharsets.UTF_8)
                    : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Long authId = authId(ex);
            if (uri.isAbsolute()) {
                // Arrived as a proxy request: only the ISP lookup is answered, nothing goes out.
                path = uri.getHost() + uri.getPath();
                // Only the bare lookup of the caller is answered. ip-api.com also takes /json/<ip
                // or domain>, which gets 404 here.
                if (!path.equals("ip-api.com/json")) {
                    reply(ex, 404, "not found", "text/plain");
                    return;
                }
            } else if (path.equals("hello.txt")) {
                reply(ex, 200, "signal!\n", "text/plain");
                return;
            } else if (path.endsWith("get.php") && adsPassword == null) {
                reply(ex, 503, "no ads password given", "text/plain");
                return;
            } else if (!path.endsWith("get.php") && !path.equals("v2/device/") && !AUTH_PATHS.contains(path)) {
                reply(ex, 404, "not found", "text/plain");
                return;
            } else if (AUTH_PATHS.contains(path) && authId == null) {
                reply(ex, 401, "unauthorized", "text/plain");
                return;
            }
            int count = record(path, text);
            String answer;
            if (uri.isAbsolute()) {
                Map<String, Object> isp = map("status", "success");
                isp.putAll(obj(data.get("ip_api")));
                // This is the connecting socket's address, here a local one; ip-api.com reports
                // the caller's public IP.
                isp.put("query", ex.getRemoteAddress().getAddress().getHostAddress());
                answer = json(isp);
            } else if (path.endsWith("get.php")) {
                answer = json(map("response", encrypt(json(data.get("ads_config")), adsPassword)));
            } else if (path.equals("v2/device/")) {
                answer = register(String.valueOf(obj(parse(text)).get("dev_id")));
            } else if (path.equals("v2/server/")) {
                answer = serverList(authId);
            } else if (path.equals("v2/version/")) {
                answer = json(data.get("version"));
            } else if (path.equals("vip/v2/status/")) {
                answer = vipStatus(authId, ex.getRequestHeaders().getFirst("s-req-account"));
            } else if (path.equals("v2/invite/")) {
                answer = json(map("invite_id", count));
            } else if (path.equals("v2/feedback/")) {
                answer = json(map("feedback_id", count));
            } else {
                answer = json(map("status", "ok"));
            }
            reply(ex, 200, answer, "application/json; charset=utf-8");
        } catch (RuntimeException | GeneralSecurityException e) {
            reply(ex, 500, String.valueOf(e), "text/plain");
        }
    }

    /** Keeps what arrived on a path; returns how many arrived there so far. */
    synchronized int record(String path, String text) {
        List<String> texts = received.computeIfAbsent(path, k -> new ArrayList<>());
        texts.add(text);
        return texts.size();
    }

    static void reply(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The registered auth_id of the s-auth-id / s-auth-token pair, or null. */
    synchronized Long authId(HttpExchange ex) {
        try {
            long id = Long.parseLong(ex.getRequestHeaders().getFirst("s-auth-id"));
            Long token = tokens.get(id);
            return token != null && token == Long.parseLong(ex.getRequestHeaders().getFirst("s-auth-token")) ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized String register(String devId) {
        long[] pair = devices.get(devId);
        if (pair == null) {
            pair = new long[]{devices.size() + 1, random.nextLong() & Long.MAX_VALUE};
            devices.put(devId, pair);
            tokens.put(pair[0], pair[1]);
        }
        return json(map("auth_id", pair[0], "auth_token", pair[1]));
    }

    synchronized String serverList(long authId) {
        Map<String, Object> answer = map("config", data.get("config"), "server", servers(data));
        if (activeAccount(vipSessions.get(authId))) {
            Map<String, Object> vip = obj(data.get("vip"));
            answer.put("vip", map("config", vip.get("config"), "server", servers(vip)));
        }
        return json(answer);
    }

    /** The section's servers as the app reads them (tunnel_up is this server's own mark). */
    static List<Object> servers(Map<String, Object> section) {
        List<Object> servers = new ArrayList<>();
        for (Object s : list(section.get("server"))) {
            Map<String, Object> server = new LinkedHashMap<>(obj(s));
            server.remove("tunnel_up");
            servers.add(server);
        }
        return servers;
    }

    synchronized String vipStatus(long authId, String account) {
        if (!activeAccount(account)) {
            vipSessions.remove(authId);
            return json(map("code", 1));
        }
        vipSessions.put(authId, account);
        // "expire": the end of the account's last day in epoch ms, as AppService's licence check reads it.
        return json(map("code", 0, "account", account,
                "expire", expires(account).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()));
    }

    boolean activeAccount(String account) {
        LocalDate expires = expires(account);
        return expires != null && !expires.isBefore(LocalDate.now());
    }

    LocalDate expires(String account) {
        for (Object a : list(data.get("vip_accounts"))) {
            if (obj(a).get("account").equals(account)) {
                return LocalDate.parse(String.valueOf(obj(a).get("expires")));
            }
        }
        return null;
    }

    /** Base64(salt16 | iv12 | AES-GCM ciphertext+tag), key PBKDF2WithHmacSHA1(32767, 128 bits): what VpnUtils.decryptString(String,String) opens. */
    String encrypt(String plain, String password) throws GeneralSecurityException {
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 32767, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[28 + sealed.length];
        System.arraycopy(salt, 0, all, 0, 16);
        System.arraycopy(iv, 0, all, 16, 12);
        System.arraycopy(sealed, 0, all, 28, sealed.length);
        return Base64.getEncoder().encodeToString(all);
    }

    // ---- minimal JSON: objects are LinkedHashMap, arrays ArrayList, numbers Long or Double ----

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    static Object parse(String text) {
        return value(text, new int[]{0});
    }

    static Object value(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            boolean isMap = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at[0]++;
            while (true) {
                while (Character.isWhitespace(s.charAt(at[0]))) {
                    at[0]++;
                }
                char next = s.charAt(at[0]);
                if (next == '}' || next == ']') {
                    at[0]++;
                    return isMap ? map : list;
                } else if (next == ',') {
                    at[0]++;
                } else if (isMap) {
                    String key = (String) value(s, at);
                    at[0] = s.indexOf(':', at[0]) + 1;
                    map.put(key, value(s, at));
                } else {
                    list.add(value(s, at));
                }
            }
        } else if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char ch = s.charAt(at[0]);
                if (ch == '\\') {
                    char e = s.charAt(++at[0]);
                    if (e == 'u') {
                        b.append((char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16));
                        at[0] += 4;
                    } else {
                        b.append("btnfr".indexOf(e) >= 0 ? "\b\t\n\f\r".charAt("btnfr".indexOf(e)) : e);
                    }
                } else {
                    b.append(ch);
                }
            }
            at[0]++;
            return b.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eEtruefalsn".indexOf(s.charAt(at[0])) >= 0) {
            at[0]++;
        }
        String word = s.substring(start, at[0]);
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        } else if (word.equals("null")) {
            return null;
        }
        return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringJoiner joiner = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                joiner.add(json(String.valueOf(e.getKey())) + ":" + json(e.getValue()));
            }
            return joiner.toString();
        } else if (value instanceof List) {
            StringJoiner joiner = new StringJoiner(",", "[", "]");
            for (Object item : (List<?>) value) {
                joiner.add(json(item));
            }
            return joiner.toString();
        } else if (value instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char ch : ((String) value).toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    b.append('\\').append(ch);
                } else if (ch < 0x20) {
                    b.append(String.format("\\u%04x", (int) ch));
                } else {
                    b.append(ch);
                }
            }
            return b.append('"').toString();
        }
        return String.valueOf(value);
    }
}
