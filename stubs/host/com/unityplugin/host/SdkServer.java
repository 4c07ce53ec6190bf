/*
 * Stand-in for the SDK web service (https://<sdk_url>/webservice/*.fhtml), which can't be had here.
 * A small HTTPS server on this machine, with a certificate for localhost and 127.0.0.1 that keytool
 * makes once per run; this JVM's HTTPS connections trust that certificate, as a device would
 * trust the service's own. It checks each request's sign the way the client builds it,
 * with the app secret of the app's own config, keeps accounts, roles and bindings in memory
 * (preset from stubs/sdk-server.json) and answers {"code":1,"msg":…,"data":…,"role":[…]} or another
 * code with a message. Plain GETs serve the resProxy config (/res/…), the notification interval and
 * message (/notify/interval, /notify/message) and an update APK with its length (/apk/…).
 */
package com.unityplugin.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer {
    private static final String ASSETS = "src/main/assets/";
    private static SSLContext tls;
    private final HttpsServer server;
    private final String secret;
    private final JSONObject data;
    private final List<String> servers = new ArrayList<>();
    /** "logintype:uid" -> account {openid, guest, roles} */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    /** bound Google/Facebook uid -> open id of the guest account it was bound to */
    private final Map<String, String> bindings = new HashMap<>();
    private final AtomicInteger counter = new AtomicInteger(1);
    public final List<String> collected = new ArrayList<>();
    public volatile String resProxy;

    public SdkServer(int port) throws Exception {
        secret = appSecret();
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/sdk-server.json").toPath()), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("servers");
        for (int i = 0; i < list.length(); i++) {
            servers.add(list.getString(i));
        }
        JSONArray preset = data.getJSONArray("accounts");
        for (int i = 0; i < preset.length(); i++) {
            JSONObject account = preset.getJSONObject(i);
            accounts.put(account.getString("logintype") + ":" + account.getString("uid"), account);
        }
        resProxy = data.getString("resProxy");
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        server.start();
    }

    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("sdk-server", ".p12");
            store.delete();
            store.deleteOnExit();
            char[] password = "sdk-server".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "sdk", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                    "-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(password), "-keypass", new String(password)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the server's certificate");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        return tls;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String domain() {
        return server.getAddress().getHostString() + ":" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** AppSecrect of the plugin config, else FitfunAppSecrect of the public config, as the client picks it. */
    private static String appSecret() throws IOException {
        String secret = configValue("fitfun_plugin_config.xml", "property", "AppSecrect");
        return secret.isEmpty() ? configValue("fitfun_plugin_config_public.xml", "string", "FitfunAppSecrect") : secret;
    }

    private static String configValue(String file, String tag, String name) throws IOException {
        String xml = new String(Files.readAllBytes(new File(ASSETS + file).toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<" + tag + " name=\"" + name + "\">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith("/webservice/")) {
                JSONObject answer = path.equals("/webservice/data-collection.fhtml")
                        ? collect(query(exchange.getRequestURI().getRawQuery()), new String(body, StandardCharsets.UTF_8))
                        : webservice(path, form(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/res/") && resProxy != null) {
                send(exchange, 200, resProxy.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/notify/interval")) {
                send(exchange, 200, ("{\"0\":\"" + data.getJSONObject("notification").getInt("interval") + "\"}\r\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/notify/message")) {
                send(exchange, 200, ("{\"0\":\"" + data.getJSONObject("notification").getString("message") + "\"}\r\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                // Each /apk/ path gets a body of apkSize zero bytes, whatever file it names, where
                // a real update service would send the package's own bytes; only the length is the
                // same.
                send(exchange, 200, new byte[data.getInt("apkSize")]);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject webservice(String path, Map<String, String> f) throws Exception {
        switch (path) {
            case "/webservice/login.fhtml": {
                String missing = missing(f, "appId", "channelid", "logintype", "uid", "imei", "gameid", "sign");
                if (missing != null) return fail(2, "missing field " + missing);
                if (!signed(f, "appId", "channelid", "logintype", "uid", "imei")) return fail(3, "bad sign");
                if (!servers.contains(f.get("gameid"))) return fail(4, "unknown server id");
                boolean guest = "3".equals(f.get("logintype"));
                JSONObject account = guest ? null : find(bindings.get(f.get("uid")));
                if (account == null) {
                    String key = f.get("logintype") + ":" + f.get("uid");
                    account = accounts.get(key);
                    if (account == null) {
                        int n = counter.getAndIncrement();
                        JSONObject role = new JSONObject().put("roleid", String.valueOf(3000 + n))
                                .put("name", "Hero" + n).put("level", "1").put("sex", "男");
                        account = new JSONObject().put("openid", "op-" + n).put("roles", new JSONArray().put(role));
                        accounts.put(key, account);
                    }
                }
                JSONObject session = new JSONObject().put("openid", account.getString("openid"))
                        .put("sessionid", UUID.randomUUID().toString());
                return ok("login ok").put("data", session).put("role", account.getJSONArray("roles"));
            }
            case "/webservice/check-server.fhtml": {
                String missing = missing(f, "imei", "appId", "gameid", "channelid", "openId", "sign");
                if (missing != null) return fail(2, "missing field " + missing);
                if (!signed(f, "imei", "appId", "gameid", "channelid", "openId")) return fail(3, "bad sign");
                if (!servers.contains(f.get("gameid"))) return fail(4, "unknown server id");
                return ok("server ok");
            }
            case "/webservice/visitor-bind.fhtml": {
                String missing = missing(f, "appId", "channelid", "openid", "uid", "imei", "gameid", "sign");
                if (missing != null) return fail(2, "missing field " + missing);
                if (!signed(f, "appId", "channelid", "openid", "uid", "imei")) return fail(3, "bad sign");
                JSONObject account = find(f.get("openid"));
                if (account == null || !isGuest(account)) return fail(5, "not a guest account");
                bindings.put(f.get("uid"), f.get("openid"));
                return ok("bind ok");
            }
            case "/webservice/ad-create.fhtml": {
                String missing = missing(f, "appId", "serverId", "userId", "openId", "eventSvr", "sign");
                if (missing != null) return fail(2, "missing field " + missing);
                if (!signed(f, "appId", "serverId", "userId", "openId")) return fail(3, "bad sign");
                if (!servers.contains(f.get("serverId"))) return fail(4, "unknown server id");
                JSONObject ad = new JSONObject().put("adId", "ad-" + counter.getAndIncrement())
                        .put("type", f.get("eventSvr")).put("extra", f.get("extrainfo"));
                return ok("ad ok").put("data", ad);
            }
            default:
                return fail(404, "unknown address " + path);
        }
    }

    private synchronized JSONObject collect(Map<String, String> query, String json) throws Exception {
        if (!md5(json + secret).equals(query.get("sign"))) return fail(3, "bad sign");
        collected.add(json);
        return ok("collected");
    }

    private JSONObject find(String openId) throws Exception {
        for (Map.Entry<String, JSONObject> e : accounts.entrySet()) {
            if (e.getValue().getString("openid").equals(openId)) return e.getValue();
        }
        return null;
    }

    private boolean isGuest(JSONObject account) throws Exception {
        for (Map.Entry<String, JSONObject> e : accounts.entrySet()) {
            if (e.getValue() == account) return e.getKey().startsWith("3:");
        }
        return false;
    }

    private static String missing(Map<String, String> f, String... keys) {
        for (String key : keys) {
            if (!f.containsKey(key)) return key;
        }
        return null;
    }

    /** MD5 of "k1=v1#k2=v2#…#secret=S" over the keys in the client's order. */
    private boolean signed(Map<String, String> f, String... keys) throws Exception {
        StringBuilder s = new StringBuilder();
        for (String key : keys) {
            s.append(key).append('=').append(f.get(key)).append('#');
        }
        return md5(s + "secret=" + secret).equals(f.get("sign"));
    }

    private static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** multipart/form-data with URL-encoded values, as HttpGetUtils writes it */
    private static Map<String, String> form(String contentType, byte[] body) throws Exception {
        Map<String, String> f = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return f;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\"\r\n\r\n(.*)\r\n", Pattern.DOTALL).matcher(part);
            if (m.find()) f.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        return f;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
