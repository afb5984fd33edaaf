/*
 * Stand-in for the servers the app talks to, which cannot be reached here: the REST API of
 * ApiService (driver/...), Google Directions (directions/json), the legacy host of Website
 * (klik_*.php, /img/, /assets/img/) with the REST-style paths of getNewDomain() under /api, and S3
 * object PUT/GET. It is a stand-in: its state is loaded from seed.json and kept in memory.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Start with {@link #start()}, point the app at it with {@link #useIt()}, end with {@link #stop()}.
 * Tests may read and change {@link #state} (the tables of seed.json), {@link #files} and {@link #objects}.
 */
public class StubServer {
    static final String PASSWORD = "changeit";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The tables of seed.json; every call is answered from them and changes them. */
    public JsonObject state;
    /** Images uploaded to the legacy host (register, profile photo, transfer proof), served as /img/NAME. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** S3 objects by "bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> objectTypes = new ConcurrentHashMap<>();

    public String apiUrl, mapsUrl, s3Url, domainUrl, newDomainUrl;
    private HttpServer api, s3;
    private HttpsServer web;
    private ExecutorService pool;
    private X509Certificate certificate;
    private byte[] placeholder;

    /** Starts every host on 127.0.0.1 (free ports) with a fresh state from seed.json. */
    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("nowcan.keystore", "stubs/server/server.p12"))) {
                keys.load(in, PASSWORD.toCharArray());
            }
            s.certificate = (X509Certificate) keys.getCertificate(keys.aliases().nextElement());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);

            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            InetSocketAddress any = new InetSocketAddress("127.0.0.1", 0);
            s.api = HttpServer.create(any, 0);
            s.s3 = HttpServer.create(any, 0);
            s.web = HttpsServer.create(any, 0);
            s.web.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.api.createContext("/api/public/v1/", s.new Router(s.rest(), true));
            s.api.createContext("/maps/api/", s.new Router(s.maps(), true));
            s.s3.createContext("/", s::s3);
            s.web.createContext("/", s.new Router(s.legacy(), false));
            s.web.createContext("/api/", s.new Router(s.newDomain(), false));
            for (HttpServer h : new HttpServer[]{s.api, s.s3, s.web}) {
                h.setExecutor(s.pool);
                h.start();
            }
            s.apiUrl = "http://127.0.0.1:" + s.api.getAddress().getPort() + "/api/public/v1/";
            s.mapsUrl = "http://127.0.0.1:" + s.api.getAddress().getPort() + "/maps/api/";
            s.s3Url = "http://127.0.0.1:" + s.s3.getAddress().getPort();
            s.domainUrl = "https://127.0.0.1:" + s.web.getAddress().getPort();
            s.newDomainUrl = s.domainUrl + "/api";
            s.placeholder = placeholderPng();
            s.reset();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Loads seed.json again and forgets uploaded files and objects. */
    public synchronized void reset() throws IOException {
        String seed = new String(read(StubServer.class.getResourceAsStream("/seed.json")), StandardCharsets.UTF_8);
        state = GSON.fromJson(seed.replace("{domain}", domainUrl).replace("{s3}", s3Url), JsonObject.class);
        files.clear();
        objects.clear();
        objectTypes.clear();
    }

    public void stop() {
        api.stop(0);
        s3.stop(0);
        web.stop(0);
        pool.shutdownNow();
    }

    /**
     * Points the app's host settings (system properties nowcan.api, nowcan.maps, nowcan.s3,
     * nowcan.domain, nowcan.new_domain) at this server, and makes the JVM trust its certificate
     * besides the usual CAs (default SSLContext, HttpsURLConnection and javax.net.ssl.trustStore).
     */
    public void useIt() {
        System.setProperty("nowcan.api", apiUrl);
        System.setProperty("nowcan.maps", mapsUrl);
        System.setProperty("nowcan.s3", s3Url);
        System.setProperty("nowcan.domain", domainUrl);
        System.setProperty("nowcan.new_domain", newDomainUrl);
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            system.init((KeyStore) null);
            int n = 0;
            for (TrustManager tm : system.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    for (X509Certificate ca : ((X509TrustManager) tm).getAcceptedIssuers()) trust.setCertificateEntry("ca" + n++, ca);
                }
            }
            trust.setCertificateEntry("nowcan-stub", certificate);
            File file = File.createTempFile("nowcan-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("could not trust the stub certificate", e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        s.useIt();
        System.out.println("Stand-in servers are up. Run the app with:");
        for (String k : new String[]{"api", "maps", "s3", "domain", "new_domain"}) {
            System.out.println("  -Dnowcan." + k + "=" + System.getProperty("nowcan." + k));
        }
        System.out.println("The legacy host's certificate: " + new File(System.getProperty("nowcan.keystore", "stubs/server/server.p12")).getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    interface Endpoint {
        Object call(Call c) throws Exception;
    }

    /** An error answer: an HTTP status with {code, message} (REST) or a text message (legacy). */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its path arguments after the route, and its query and form parameters. */
    static class Call {
        String[] args = new String[0];
        final Map<String, String> params = new HashMap<>();

        String p(String name) {
            String v = params.get(name);
            if (v == null) throw new Fail(400, "Parameter " + name + " kosong");
            return v;
        }

        int pi(String name) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "Parameter " + name + " bukan angka");
            }
        }

        double pd(String name) {
            try {
                return Double.parseDouble(p(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "Parameter " + name + " bukan angka");
            }
        }

        String arg(int i) {
            if (i >= args.length) throw new Fail(400, "Alamat kurang lengkap");
            return args[i];
        }

        int argi(int i) {
            try {
                return Integer.parseInt(arg(i));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Alamat bukan angka: " + arg(i));
            }
        }

        double argd(int i) {
            try {
                return Double.parseDouble(arg(i));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Alamat bukan angka: " + arg(i));
            }
        }
    }

    /** Finds the route "METHOD first/segments" for a path under its context; the rest are arguments. */
    class Router implements HttpHandler {
        final Map<String, Endpoint> routes;
        final boolean json;

        Router(Map<String, Endpoint> routes, boolean json) {
            this.routes = routes;
            this.json = json;
        }

        @Override
        public void handle(HttpExchange x) throws IOException {
            int status = 200;
            Object out;
            try {
                Call c = new Call();
                String path = x.getRequestURI().getPath().substring(x.getHttpContext().getPath().length()).replaceAll("^/+|/+$", "");
                String[] segments = path.isEmpty() ? new String[0] : path.split("/");
                form(x.getRequestURI().getRawQuery(), c.params);
                String type = x.getRequestHeaders().getFirst("Content-Type");
                byte[] body = read(x.getRequestBody());
                if (type == null || type.contains("form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), c.params);
                Endpoint e = null;
                for (int n = segments.length; n > 0 && e == null; n--) {
                    e = routes.get(x.getRequestMethod() + " " + String.join("/", Arrays.copyOf(segments, n)));
                    if (e != null) c.args = Arrays.copyOfRange(segments, n, segments.length);
                }
                if (e == null) throw new Fail(404, "Tidak ada " + x.getRequestMethod() + " " + path);
                synchronized (StubServer.this) {
                    out = e.call(c);
                }
            } catch (Fail f) {
                status = f.status;
                out = json ? reply(f.status, f.getMessage()) : f.getMessage();
            } catch (Exception ex) {
                status = 500;
                out = json ? reply(500, String.valueOf(ex)) : String.valueOf(ex);
            }
            byte[] body;
            String type;
            if (out instanceof byte[]) {
                body = (byte[]) out;
                type = "image/png";
            } else if (out instanceof JsonElement) {
                body = GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            }
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(body);
            }
        }
    }

    static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- state helpers

    JsonArray table(String name) {
        return state.getAsJsonArray(name);
    }

    List<JsonObject> rows(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table(name)) if (test.test(e.getAsJsonObject())) found.add(e.getAsJsonObject());
        return found;
    }

    JsonObject first(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = rows(name, test);
        return found.isEmpty() ? null : found.get(0);
    }

    JsonObject row(String name, String key, int id) {
        return first(name, o -> num(o, key) == id);
    }

    JsonObject need(String name, String key, int id, String what) {
        JsonObject o = row(name, key, id);
        if (o == null) throw new Fail(404, what + " " + id + " tidak ditemukan");
        return o;
    }

    int nextId(String name, String key) {
        int max = 0;
        for (JsonElement e : table(name)) max = Math.max(max, num(e.getAsJsonObject(), key));
        return max + 1;
    }

    /** Drivers (REST) and users (legacy) share their ids: user 1 is driver 1. */
    int nextPersonId() {
        return Math.max(nextId("drivers", "id"), nextId("users", "user_id"));
    }

    JsonObject user(String username) {
        return first("users", u -> str(u, "username").equalsIgnoreCase(username.trim()));
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean in(int value, int... set) {
        for (int v : set) if (v == value) return true;
        return false;
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject p = new JsonObject();
        for (String k : keys) p.add(k, o.has(k) ? o.get(k) : JsonNull.INSTANCE);
        return p;
    }

    static JsonArray arr(List<JsonObject> list) {
        return arr(list, o -> o);
    }

    static JsonArray arr(List<JsonObject> list, Function<JsonObject, JsonObject> view) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(view.apply(o));
        return a;
    }

    static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        if (o != null) a.add(o);
        return a;
    }

    /** Newest first by a "yyyy-MM-dd HH:mm:ss" field. */
    static List<JsonObject> newest(List<JsonObject> list, String key) {
        list.sort((a, b) -> str(b, key).compareTo(str(a, key)));
        return list;
    }

    static String now(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    static JsonObject reply(int code, String message, Object... keyValues) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject ok(String message, Object... keyValues) {
        return reply(200, message, keyValues);
    }

    /** A driver as the app sees it: without the password. */
    static JsonObject pub(JsonObject driver) {
        JsonObject d = driver.deepCopy();
        d.remove("password");
        return d;
    }

    String statusText(int status) {
        JsonElement e = state.getAsJsonObject("status_text").get(String.valueOf(status));
        return e == null ? "" : e.getAsString();
    }

    /** Balance = credits - debits of the driver's (or legacy user's) history. */
    int balance(int driverId) {
        int sum = 0;
        for (JsonObject h : rows("balance_history", h -> num(h, "driver_id") == driverId)) {
            sum += "debit".equals(str(h, "transaction_type")) ? -num(h, "amount") : num(h, "amount");
        }
        return sum;
    }

    /** The driver's share of the rides and courier orders finished today. */
    int todayEarn(int driverId) {
        String today = now(0).substring(0, 10);
        double sum = 0;
        for (String t : new String[]{"orders", "kurirs"}) {
            for (JsonObject o : rows(t, o -> num(o, "driver_id") == driverId && str(o, "done_time").startsWith(today))) sum += dbl(o, "fee_driver");
        }
        return (int) sum;
    }

    void addHistory(int driverId, int amount, int noteId, String type, String note) {
        JsonObject h = new JsonObject();
        h.addProperty("id", nextId("balance_history", "id"));
        h.addProperty("driver_id", driverId);
        h.addProperty("amount", amount);
        h.addProperty("balance_change_note_id", noteId);
        h.addProperty("change_time", now(0));
        h.addProperty("transaction_type", type);
        h.addProperty("note", note);
        table("balance_history").add(h);
    }

    /** True while the driver has a ride or courier order between taking it and finishing it. */
    boolean busy(int driverId) {
        return !rows("orders", o -> num(o, "driver_id") == driverId && in(num(o, "status"), 2, 3)).isEmpty()
                || !rows("kurirs", o -> num(o, "driver_id") == driverId && in(num(o, "status"), 28, 29, 30)).isEmpty();
    }

    /** Keeps an uploaded Base64 image (legacy host) under its file name, which is returned. */
    String save(Call c) {
        String name = new File(c.p("filename")).getName();
        files.put(name, Base64.getMimeDecoder().decode(c.p("image")));
        return name;
    }

    // ---------------------------------------------------------------- REST API (ApiService)

    Map<String, Endpoint> rest() {
        Map<String, Endpoint> r = new HashMap<>();
        r.put("POST driver/login", c -> {
            String username = c.p("username"), password = c.p("password");
            JsonObject d = first("drivers", o -> str(o, "username").equalsIgnoreCase(username.trim()));
            if (d == null || !str(d, "password").equals(password)) throw new Fail(401, "Username / Password salah");
            if (num(d, "id_register_status") == 1) throw new Fail(403, "Akun masih diverifikasi oleh admin");
            if (num(d, "id_register_status") == 4) throw new Fail(403, "Akun ditangguhkan");
            if (c.params.containsKey("token_firebase")) d.addProperty("token_firebase", c.params.get("token_firebase"));
            return ok("Login berhasil", "token", UUID.randomUUID().toString(), "driver", pub(d));
        });
        r.put("POST driver/register", c -> {
            String username = c.p("username").trim();
            if (username.isEmpty() || username.contains(" ")) throw new Fail(400, "Username tidak valid");
            if (first("drivers", o -> str(o, "username").equalsIgnoreCase(username)) != null) throw new Fail(409, "Username sudah diambil");
            JsonObject d = new JsonObject();
            d.addProperty("id", nextPersonId());
            d.addProperty("username", username);
            d.addProperty("password", c.p("password"));
            d.addProperty("id_register_status", 1);
            for (String k : new String[]{"name", "email", "gender", "phone_number", "identity_photo", "driver_type_id", "license_plat", "vehicle_brand", "vehicle_type", "vehicle_color"}) {
                d.addProperty(k, c.p(k));
            }
            for (String k : new String[]{"address", "token_firebase", "bithday", "latitude_now", "longitude_now", "profile_pic"}) d.add(k, JsonNull.INSTANCE);
            d.addProperty("status", 0);
            table("drivers").add(d);
            return ok("Pendaftaran berhasil, silahkan tunggu verifikasi admin");
        });
        r.put("POST driver/set_status", c -> {
            JsonObject d = need("drivers", "id", c.pi("id_driver"), "Driver");
            int status = c.pi("status");
            if (!in(status, 0, 1)) throw new Fail(400, "Status harus 0 atau 1");
            d.addProperty("status", status);
            return ok(status == 1 ? "Online" : "Offline", "driver", pub(d));
        });
        r.put("POST driver/set_location", c -> {
            JsonObject d = need("drivers", "id", c.pi("id_driver"), "Driver");
            d.addProperty("latitude_now", Double.toString(c.pd("latitude_now")));
            d.addProperty("longitude_now", Double.toString(c.pd("longitude_now")));
            return ok("Lokasi diperbarui", "driver", pub(d));
        });
        r.put("GET driver/check_driver_with_order_courier_active", c -> {
            int id = num(need("drivers", "id", c.argi(0), "Driver"), "id");
            JsonObject o = first("orders", x -> num(x, "driver_id") == id && in(num(x, "status"), 2, 3));
            int screen = 1; // order_type tells the app which screen opens it: 1 rides, 2 courier orders
            if (o == null) {
                o = first("kurirs", x -> num(x, "driver_id") == id && in(num(x, "status"), 28, 29, 30));
                screen = 2;
            }
            if (o == null) return ok("Tidak ada order aktif", "order", null);
            JsonObject active = pick(o, "id", "driver_type_id", "status", "driver_name", "user_name", "profile_pic_user", "profile_pic_driver");
            active.addProperty("order_type", screen);
            return ok("Ada order aktif", "order", active);
        });
        r.put("GET driver/check_driver_with_order_active", c -> {
            int id = num(need("drivers", "id", c.argi(0), "Driver"), "id");
            return ok("Order aktif", "order", arr(rows("orders", x -> num(x, "driver_id") == id && in(num(x, "status"), 2, 3))));
        });
        r.put("GET driver/get_saldo", c -> {
            int id = num(need("drivers", "id", c.argi(0), "Driver"), "id");
            return ok("Saldo", "saldo", balance(id), "today_earn", todayEarn(id));
        });
        r.put("GET driver/get_history_balance", c -> {
            int id = num(need("drivers", "id", c.argi(0), "Driver"), "id");
            return ok("Riwayat saldo", "history_balance", arr(newest(rows("balance_history", h -> num(h, "driver_id") == id), "change_time")));
        });
        r.put("GET driver/getDriverFeedback", c -> feedback(c, 1));
        r.put("GET driver/getDriverFeedbackCourier", c -> feedback(c, 2));
        r.put("GET driver/get_bank_admin", c -> ok("Bank admin", "bank_admin", table("banks")));
        r.put("POST driver/top_up_request", c -> {
            int id = num(need("drivers", "id", c.pi("driver_id"), "Driver"), "id");
            int amount = c.pi("amount");
            if (amount <= 0 || amount % 50000 != 0) throw new Fail(400, "Minimal Rp 50.000 dan kelipatan");
            JsonObject bank = need("banks", "id", c.pi("bank_admin_id"), "Bank");
            if (first("top_ups", t -> num(t, "driver_id") == id && num(t, "status") == 0) != null) throw new Fail(409, "Masih ada top up yang belum disetujui");
            JsonObject t = new JsonObject();
            t.addProperty("id", nextId("top_ups", "id"));
            t.addProperty("driver_id", id);
            t.addProperty("amount", amount);
            t.addProperty("bank_admin_id", str(bank, "id"));
            t.addProperty("request_time", now(0));
            t.addProperty("due_to_time", now(1));
            t.addProperty("status", 0);
            t.addProperty("admin_id", 0);
            for (String k : new String[]{"bank_name", "account_number", "name_on_account", "branch"}) t.add(k, bank.get(k));
            t.add("photo", JsonNull.INSTANCE);
            table("top_ups").add(t);
            return ok("Invoice top up dibuat", "top_up", t);
        });
        r.put("GET driver/checking_top_up_active", c -> {
            int id = num(need("drivers", "id", c.argi(0), "Driver"), "id");
            return ok("Top up aktif", "top_up", arr(rows("top_ups", t -> num(t, "driver_id") == id && num(t, "status") == 0)));
        });
        r.put("POST driver/upload_transaction_image", c -> {
            JsonObject t = need("top_ups", "id", c.pi("top_up_id"), "Top up");
            t.addProperty("photo", c.p("photo"));
            return ok("Bukti transfer tersimpan", "top_up", t);
        });
        r.put("POST driver/edit_profile", c -> {
            JsonObject d = need("drivers", "id", c.pi("driver_id"), "Driver");
            for (String k : new String[]{"name", "email", "address", "driver_type_id", "phone_number", "vehicle_type", "vehicle_brand", "license_plat", "profile_pic"}) {
                if (c.params.containsKey(k)) d.addProperty(k, c.params.get(k));
            }
            return ok("Profil diperbarui", "token", UUID.randomUUID().toString(), "driver", pub(d));
        });
        r.put("GET driver/history_order_driver", c -> {
            int id = num(need("drivers", "id", c.argi(0), "Driver"), "id");
            return ok("Riwayat order", "orders", arr(newest(rows("orders", o -> num(o, "driver_id") == id), "order_time")));
        });
        r.put("GET driver/history_order_courier_driver", c -> {
            int id = num(need("drivers", "id", c.argi(0), "Driver"), "id");
            return ok("Riwayat order kurir", "kurirs", arr(newest(rows("kurirs", o -> num(o, "driver_id") == id), "order_time")));
        });
        r.put("GET driver/detail_order", c -> ok("Detail order", "order", need("orders", "id", c.argi(0), "Order")));
        r.put("GET driver/detail_order_courier", c -> ok("Detail order", "kurir", need("kurirs", "id", c.argi(0), "Order")));
        // rides: 1 new -> 2 taken -> 3 passenger on board -> 4 dropped / 5 done; 7 cancelled by the driver
        r.put("POST driver/accept_order", c -> move(c, "orders", "Order diambil", 2, 1));
        r.put("POST driver/reject_order", c -> reject(c, "orders"));
        r.put("POST driver/cancel_order", c -> cancel(c, "orders", 7, 2));
        r.put("POST driver/raise_passenger", c -> move(c, "orders", "Konsumen sudah dijemput", 3, 2));
        r.put("POST driver/drop_passenger", c -> move(c, "orders", "Order selesai", 4, 3));
        r.put("POST driver/order_done", c -> move(c, "orders", "Order selesai", 5, 3, 4));
        // courier: 1 or 27 new -> 28 going to the goods -> 29 goods taken -> 30 delivering -> 31 delivered; 32 cancelled by the driver
        r.put("POST driver/accept_order_courier", c -> move(c, "kurirs", "Order diambil", 28, 1, 27));
        r.put("POST driver/reject_order_courier", c -> reject(c, "kurirs"));
        r.put("POST driver/cancel_order_courier", c -> cancel(c, "kurirs", 32, 28));
        r.put("POST driver/accept_good", c -> move(c, "kurirs", "Barang telah diterima driver", 29, 28));
        r.put("POST driver/delivering_good", c -> move(c, "kurirs", "Barang sedang dikirim", 30, 29));
        r.put("POST driver/good_delivered", c -> move(c, "kurirs", "Barang sudah diterima penerima", 31, 30));
        r.put("GET driver/check_driver_order_has_reviewed_user", c -> reviewed(c.argi(0), "orders"));
        r.put("GET driver/check_driver_order_courier_has_reviewed_user", c -> reviewed(c.argi(0), "kurirs"));
        r.put("POST driver/review_user", c -> review(c, "orders"));
        r.put("POST driver/review_user_courier", c -> review(c, "kurirs"));
        return r;
    }

    JsonObject feedback(Call c, int orderType) {
        int id = num(need("drivers", "id", c.argi(0), "Driver"), "id");
        return ok("Feedback", "reviews", arr(newest(rows("reviews", v -> num(v, "driver_id") == id && num(v, "order_type") == orderType), "date_time")));
    }

    /** Moves an order from one of the given statuses to the next; taking a new order assigns the driver. */
    JsonObject move(Call c, String table, String message, int to, int... from) {
        JsonObject o = need(table, "id", c.pi("order_id"), "Order");
        JsonObject d = c.params.containsKey("driver_id") ? need("drivers", "id", c.pi("driver_id"), "Driver") : null;
        int status = num(o, "status");
        if (!in(status, from)) throw new Fail(409, "Order " + num(o, "id") + " berstatus " + status + " (" + statusText(status) + ")");
        boolean fresh = in(status, 1, 27);
        if (d != null && !fresh && num(o, "driver_id") != num(d, "id")) throw new Fail(403, "Order ini bukan milik driver " + num(d, "id"));
        if (fresh && d != null) {
            o.addProperty("driver_id", num(d, "id"));
            o.addProperty("driver_name", str(d, "name"));
            o.addProperty("phone_number_driver", str(d, "phone_number"));
            o.add("profile_pic_driver", d.get("profile_pic"));
            o.addProperty("take_time", now(0));
            if (table.equals("kurirs")) o.addProperty("license_plat", str(d, "license_plat"));
        }
        o.addProperty("status", to);
        if (table.equals("kurirs")) o.addProperty("status_text", statusText(to));
        if (in(to, 4, 5, 31) && str(o, "done_time").isEmpty()) {
            o.addProperty("done_time", now(0));
            int fee = (int) dbl(o, "fee_admin");
            if (fee > 0) addHistory(num(o, "driver_id"), fee, 3, "debit", "Potongan admin order #" + num(o, "id"));
        }
        return ok(message, table.equals("orders") ? "order" : "kurir", o);
    }

    /**
     * A driver's first cancel of the day is free; each later one costs the order's admin fee as a
     * penalty (denda), debited from the balance, and the answer's message tells of it. Without a
     * penalty the message is empty.
     */
    JsonObject cancel(Call c, String table, int to, int from) {
        JsonObject r = move(c, table, "", to, from);
        JsonObject o = r.getAsJsonObject(table.equals("orders") ? "order" : "kurir");
        int driverId = num(o, "driver_id");
        String today = now(0).substring(0, 10);
        Predicate<JsonObject> cancelledToday = x -> num(x, "driver_id") == driverId && str(x, "cancel_time").startsWith(today);
        boolean fined = !rows("orders", cancelledToday).isEmpty() || !rows("kurirs", cancelledToday).isEmpty();
        o.addProperty("cancel_time", now(0));
        if (!fined) return r;
        int fine = (int) dbl(o, "fee_admin");
        addHistory(driverId, fine, 4, "debit", "Denda cancel order #" + num(o, "id"));
        r.addProperty("message", "Anda dikenakan denda Rp " + fine + " karena membatalkan order lebih dari sekali hari ini");
        return r;
    }

    /** A new order stays open for other drivers, and is no longer offered to this one. */
    JsonObject reject(Call c, String table) {
        JsonObject o = need(table, "id", c.pi("order_id"), "Order");
        JsonObject d = need("drivers", "id", c.pi("driver_id"), "Driver");
        if (!in(num(o, "status"), 1, 27)) throw new Fail(409, "Order " + num(o, "id") + " sudah tidak baru");
        JsonArray by = o.has("rejected_by") ? o.getAsJsonArray("rejected_by") : new JsonArray();
        by.add(num(d, "id"));
        o.add("rejected_by", by);
        return ok("Order ditolak", table.equals("orders") ? "order" : "kurir", o);
    }

    boolean rejected(JsonObject order, int driverId) {
        if (!order.has("rejected_by")) return false;
        for (JsonElement e : order.getAsJsonArray("rejected_by")) if (e.getAsInt() == driverId) return true;
        return false;
    }

    JsonObject driverReview(int orderId, String table) {
        int type = table.equals("orders") ? 1 : 2;
        return first("user_reviews", v -> num(v, "order_transport_id") == orderId && num(v, "order_type") == type);
    }

    JsonObject reviewed(int orderId, String table) {
        need(table, "id", orderId, "Order");
        JsonObject v = driverReview(orderId, table);
        return ok(v == null ? "Belum direview" : "Sudah direview", "review", v);
    }

    JsonObject review(Call c, String table) {
        JsonObject o = need(table, "id", c.pi("order_transport_id"), "Order");
        double rating = c.pd("rating");
        if (rating < 0 || rating > 5) throw new Fail(400, "Rating 0 sampai 5");
        if (!in(num(o, "status"), 4, 5, 31)) throw new Fail(409, "Order belum selesai");
        if (driverReview(num(o, "id"), table) != null) throw new Fail(409, "Order sudah direview");
        JsonObject v = new JsonObject();
        v.addProperty("id", nextId("user_reviews", "id"));
        v.add("user_id", o.get("user_id"));
        v.add("driver_id", o.get("driver_id"));
        v.addProperty("order_transport_id", num(o, "id"));
        v.addProperty("order_type", table.equals("orders") ? 1 : 2);
        v.addProperty("date_time", now(0));
        v.add("take_time", o.get("take_time"));
        v.addProperty("rating", rating);
        v.addProperty("review", c.params.containsKey("review") ? c.params.get("review") : "");
        table("user_reviews").add(v);
        return ok("Review tersimpan", "review_driver", v);
    }

    // ---------------------------------------------------------------- Google Directions

    Map<String, Endpoint> maps() {
        Map<String, Endpoint> r = new HashMap<>();
        // Origin and destination are read only as "lat,lng", and mode, waypoints and the key are
        // ignored. The Directions API also takes addresses and place IDs. It answers a missing
        // origin or destination with status INVALID_REQUEST, not with the HTTP 400 and {code,
        // message} that c.p gives here.
        r.put("GET directions/json", c -> directions(latLng(c.p("origin")), latLng(c.p("destination"))));
        return r;
    }

    static double[] latLng(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A route of two legs' worth of steps: first north/south to the destination's latitude, then east/west. */
    static JsonObject directions(double[] from, double[] to) {
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        out.add("routes", routes);
        if (from == null || to == null) {
            out.addProperty("status", "NOT_FOUND");
            return out;
        }
        // Real routes follow roads, while this one is two straight pieces through the corner. For
        // example, from (0,0) to (1,1) the corner is (1,0), so the path runs north along the
        // origin's longitude and then east.
        double[] corner = {to[0], from[1]};
        JsonArray steps = new JsonArray();
        steps.add(step(from, corner));
        steps.add(step(corner, to));
        // This leg has no start_address, end_address or via_waypoint, and its steps have no
        // html_instructions, although Directions answers carry all of them.
        JsonObject leg = step(from, to);
        leg.remove("polyline");
        leg.remove("travel_mode");
        int meters = meters(from, corner) + meters(corner, to);
        leg.add("distance", distance(meters));
        leg.add("duration", duration(meters));
        leg.add("steps", steps);
        JsonObject route = new JsonObject();
        JsonArray legs = new JsonArray();
        legs.add(leg);
        route.add("legs", legs);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(from, corner, to));
        route.add("overview_polyline", overview);
        route.addProperty("summary", "Rute stand-in");
        routes.add(route);
        out.addProperty("status", "OK");
        return out;
    }

    static JsonObject step(double[] from, double[] to) {
        JsonObject s = new JsonObject();
        int meters = meters(from, to);
        s.add("distance", distance(meters));
        s.add("duration", duration(meters));
        s.add("start_location", location(from));
        s.add("end_location", location(to));
        JsonObject line = new JsonObject();
        line.addProperty("points", encode(from, to));
        s.add("polyline", line);
        s.addProperty("travel_mode", "DRIVING");
        return s;
    }

    static JsonObject location(double[] p) {
        JsonObject l = new JsonObject();
        l.addProperty("lat", p[0]);
        l.addProperty("lng", p[1]);
        return l;
    }

    static JsonObject distance(int meters) {
        JsonObject d = new JsonObject();
        d.addProperty("text", String.format(java.util.Locale.US, "%.1f km", meters / 1000.0));
        d.addProperty("value", meters);
        return d;
    }

    /** At 30 km/h. */
    static JsonObject duration(int meters) {
        // The speed is a fixed 30 km/h: seconds = meters × 6 / 50, so 5000 m gives 600 s and the
        // text "10 mins". Real durations come from road speeds, and their text reads "1 min" or "1
        // hour 5 mins", where this always writes "N mins".
        int seconds = meters * 6 / 50;
        JsonObject d = new JsonObject();
        d.addProperty("text", Math.max(1, Math.round(seconds / 60f)) + " mins");
        d.addProperty("value", seconds);
        return d;
    }

    static int meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** Google's encoded polyline format (precision 1e-5). */
    static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    static void encode(long value, StringBuilder sb) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- legacy host (Website.getDomain())

    Map<String, Endpoint> legacy() {
        Map<String, Endpoint> r = new HashMap<>();
        r.put("POST klik_driver_login.php", c -> {
            JsonObject u = user(c.p("username"));
            if (u == null || !str(u, "password").equals(c.p("password"))) return "0";
            if (!str(u, "role").equals("driver")) return "2";
            if (str(u, "state").equals("inactive")) return "3";
            if (str(u, "state").equals("suspended")) return "4";
            return "1";
        });
        r.put("GET klik_driver_data.php", c -> {
            JsonObject u = user(c.p("username"));
            return one(u == null || !str(u, "role").equals("driver") ? null : pick(u, "user_id", "username", "email", "full_name", "phone", "driver_type"));
        });
        r.put("GET klik_user_data_detail.php", c -> {
            JsonObject u = row("users", "user_id", c.pi("user_id"));
            return one(u == null ? null : pick(u, "user_id", "username", "full_name", "email", "phone", "profile_pic", "address", "bio", "website", "districts_id", "zip_postal"));
        });
        r.put("GET img", c -> image(c));
        r.put("GET assets/img", c -> image(c));
        r.put("POST klik_driver_register.php", c -> {
            String username = c.p("username").trim();
            if (username.isEmpty() || username.contains(" ")) return "Username tidak valid";
            if (user(username) != null) return "Username sudah digunakan";
            JsonObject u = new JsonObject();
            u.addProperty("user_id", nextPersonId());
            u.addProperty("username", username);
            u.addProperty("password", c.p("password"));
            u.addProperty("role", "driver");
            u.addProperty("state", "inactive");
            for (String k : new String[]{"email", "full_name", "phone", "license_plat", "vehicle_brand", "vehicle_type", "vehicle_color"}) u.addProperty(k, c.p(k));
            u.addProperty("driver_type", c.pi("driver_type"));
            u.addProperty("identity_photo", save(c));
            for (String k : new String[]{"profile_pic", "address", "bio", "website", "zip_postal"}) u.addProperty(k, "");
            u.addProperty("districts_id", 0);
            table("users").add(u);
            return "1";
        });
        r.put("POST klik_user_update.php", c -> {
            JsonObject u = row("users", "user_id", c.pi("user_id"));
            String username = c.p("username").trim();
            JsonObject same = username.isEmpty() ? null : user(username);
            if (u == null || username.isEmpty() || (same != null && same != u)) return "0";
            u.addProperty("username", username);
            u.addProperty("full_name", c.p("fullname"));
            u.addProperty("address", c.p("location"));
            u.addProperty("website", c.p("website"));
            u.addProperty("bio", c.p("bio"));
            return "1";
        });
        r.put("POST klik_user_update_profilepic.php", c -> {
            JsonObject u = row("users", "user_id", c.pi("user_id"));
            if (u == null) return "User tidak ditemukan";
            u.addProperty("profile_pic", save(c));
            return "1";
        });
        r.put("POST klik_user_update_password.php", c -> {
            JsonObject u = row("users", "user_id", c.pi("user_id"));
            if (u == null || c.p("password_baru").isEmpty()) return "2";
            if (!str(u, "password").equals(c.p("password_lama"))) return "0";
            u.addProperty("password", c.p("password_baru"));
            return "1";
        });
        r.put("GET klik_user_data_alamat.php", c -> {
            JsonObject d = row("districts", "id", c.pi("districts_id"));
            JsonObject city = d == null ? null : row("cities", "city_id", num(d, "regency_id"));
            JsonObject province = city == null ? null : row("provinces", "province_id", num(city, "province_id"));
            if (province == null) return new JsonArray();
            JsonObject a = new JsonObject();
            a.add("districts_name", d.get("name"));
            a.add("city_name", city.get("city_name"));
            a.add("province_name", province.get("province_name"));
            return one(a);
        });
        r.put("GET klik_province_list.php", c -> table("provinces"));
        r.put("GET klik_city_list.php", c -> {
            int province = c.pi("province_id");
            return arr(rows("cities", x -> num(x, "province_id") == province));
        });
        r.put("GET klik_district_list.php", c -> {
            int city = c.pi("regency_id");
            return arr(rows("districts", x -> num(x, "regency_id") == city));
        });
        r.put("POST klik_user_update_address.php", c -> {
            JsonObject u = row("users", "user_id", c.pi("user_id"));
            if (u == null || row("districts", "id", c.pi("districts_id")) == null) return "0";
            u.addProperty("address", c.p("address"));
            u.addProperty("districts_id", c.pi("districts_id"));
            u.addProperty("zip_postal", c.p("zip_postal"));
            return "1";
        });
        r.put("POST klik_driver_is_narik.php", c -> busy(c.pi("driver_id")) ? "2" : "1");
        r.put("GET klik_driver_daily_statistics.php", c -> {
            int id = c.pi("driver_id");
            String today = now(0).substring(0, 10);
            List<JsonObject> done = rows("orders", o -> num(o, "driver_id") == id && str(o, "done_time").startsWith(today));
            double distance = 0, price = 0;
            for (JsonObject o : done) {
                distance += dbl(o, "distance");
                price += dbl(o, "price");
            }
            JsonObject s = new JsonObject();
            s.add("jarak", done.isEmpty() ? JsonNull.INSTANCE : GSON.toJsonTree(distance));
            s.add("harga", done.isEmpty() ? JsonNull.INSTANCE : GSON.toJsonTree(price));
            return one(s);
        });
        r.put("GET klik_driver_order_history.php", c -> {
            int id = c.pi("driver_id");
            return arr(newest(rows("orders", o -> num(o, "driver_id") == id), "order_time"), this::legacyOrder);
        });
        return r;
    }

    Object image(Call c) {
        String name = String.join("/", c.args);
        if (name.isEmpty()) throw new Fail(404, "Tidak ada gambar");
        return files.containsKey(name) ? files.get(name) : placeholder;
    }

    /** A ride-table order as the legacy screens read it (OrderAdapter, OrderAktif). */
    JsonObject legacyOrder(JsonObject o) {
        JsonObject l = new JsonObject();
        JsonObject customer = row("users", "user_id", num(o, "user_id"));
        l.addProperty("order_transport_id", num(o, "id"));
        l.addProperty("user_id", num(o, "user_id"));
        l.addProperty("full_name", str(o, "user_name"));
        l.addProperty("pick_up_address", str(o, "pickup_address"));
        l.addProperty("destination_address", str(o, "address"));
        l.addProperty("order_type", num(o, "order_type"));
        l.addProperty("status", num(o, "status"));
        l.addProperty("note", str(o, "note"));
        l.addProperty("pick_up_loc_lat", dbl(o, "pickup_loc_lat"));
        l.addProperty("pick_up_loc_lng", dbl(o, "pickup_loc_lng"));
        l.addProperty("destination_loc_lat", dbl(o, "destination_loc_lat"));
        l.addProperty("destination_loc_lng", dbl(o, "destination_loc_lng"));
        l.addProperty("status_teks", statusText(num(o, "status")));
        l.addProperty("driver_type_id", num(o, "driver_type_id"));
        l.addProperty("order_type_text", str(state.getAsJsonObject("order_type_text"), String.valueOf(num(o, "order_type"))));
        l.addProperty("profil_pic", customer == null ? "" : str(customer, "profile_pic"));
        return l;
    }

    // ---------------------------------------------------------------- REST-style paths (Website.getNewDomain())

    Map<String, Endpoint> newDomain() {
        Map<String, Endpoint> r = new HashMap<>();
        r.put("GET user_balance/find_by_user_id", c -> {
            JsonObject u = row("users", "user_id", c.argi(0));
            if (u == null) return new JsonArray();
            JsonObject b = new JsonObject();
            b.addProperty("user_id", num(u, "user_id"));
            b.addProperty("balance", balance(num(u, "user_id")));
            return one(b);
        });
        r.put("GET user_balance_history/find_by_user_id", c -> {
            int id = c.argi(0);
            return arr(newest(rows("balance_history", h -> num(h, "driver_id") == id), "change_time"), h -> {
                JsonObject v = pick(h, "amount", "balance_change_note_id", "note", "transaction_type");
                v.add("user_balance_history_id", h.get("id"));
                v.add("date", h.get("change_time"));
                v.add("user_id", h.get("driver_id"));
                return v;
            });
        });
        r.put("GET feedback/list_by_driver", c -> {
            int id = c.argi(0);
            return arr(newest(rows("reviews", v -> num(v, "driver_id") == id), "date_time"), v -> {
                JsonObject f = pick(v, "title", "user_id", "order_transport_id", "is_read");
                f.add("feedback_id", v.get("id"));
                f.addProperty("star_rating", Math.round(dbl(v, "rating")));
                f.add("message", v.get("review"));
                f.add("date", v.get("date_time"));
                return f;
            });
        });
        r.put("POST invoice/add", c -> {
            JsonObject u = row("users", "user_id", c.pi("user_id"));
            JsonObject method = row("payment_methods", "payment_method_id", c.pi("payment_method_id"));
            int amount = c.pi("amount");
            if (u == null || method == null || amount <= 0) return "0";
            JsonObject i = new JsonObject();
            int id = nextId("invoices", "invoice_id");
            i.addProperty("invoice_id", id);
            i.addProperty("user_id", num(u, "user_id"));
            i.addProperty("description", c.params.containsKey("description") ? c.params.get("description") : "");
            i.addProperty("amount", amount);
            i.addProperty("payment_method_id", num(method, "payment_method_id"));
            i.addProperty("date_created", now(0));
            i.addProperty("due_date", now(1));
            i.addProperty("payment_status_id", 1);
            i.add("proof", JsonNull.INSTANCE);
            table("invoices").add(i);
            return String.valueOf(id);
        });
        r.put("GET invoice/find_by_id", c -> {
            JsonObject i = row("invoices", "invoice_id", c.argi(0));
            return one(i == null ? null : invoice(i));
        });
        r.put("GET invoice/my_active_invoice", c -> {
            int id = c.argi(0);
            return arr(rows("invoices", i -> num(i, "user_id") == id && in(num(i, "payment_status_id"), 1, 2)), this::invoice);
        });
        r.put("POST invoice/upload_proof_of_payment", c -> {
            JsonObject i = row("invoices", "invoice_id", c.pi("invoice_id"));
            if (i == null) return "Invoice tidak ditemukan";
            if (in(num(i, "payment_status_id"), 3, 4)) return "Invoice sudah ditutup";
            i.addProperty("proof", save(c));
            i.addProperty("payment_status_id", 2);
            return "1";
        });
        r.put("GET ordertransport/detail_driver_view", c -> {
            int id = c.argi(0);
            return arr(rows("orders", o -> num(o, "driver_id") == id && in(num(o, "status"), 2, 3)), this::legacyOrder);
        });
        r.put("GET ordertransport/new_active_order", c -> {
            int id = c.argi(0);
            double[] here = {c.argd(1), c.argd(2)};
            JsonObject u = row("users", "user_id", id);
            if (u == null) return new JsonArray();
            List<JsonObject> open = rows("orders", o -> num(o, "status") == 1 && num(o, "driver_type_id") == num(u, "driver_type") && !rejected(o, id));
            open.sort(Comparator.comparingInt(o -> meters(here, new double[]{dbl(o, "pickup_loc_lat"), dbl(o, "pickup_loc_lng")})));
            return arr(open, this::legacyOrder);
        });
        r.put("GET shopping_cart/find_by_ordertransport", c -> {
            int id = c.argi(0);
            return arr(rows("shopping_carts", s -> num(s, "order_transport_id") == id), s -> {
                JsonObject v = pick(s, "shopping_cart_id", "order_status", "status", "store_name");
                int total = 0;
                for (JsonObject line : rows("shopping_cart_details", l -> num(l, "shopping_cart_id") == num(s, "shopping_cart_id"))) total += num(line, "price") * num(line, "qty");
                v.addProperty("sub_total", total);
                return v;
            });
        });
        r.put("GET shopping_cart_detail/find_list", c -> {
            int id = c.argi(0);
            return arr(rows("shopping_cart_details", l -> num(l, "shopping_cart_id") == id), l -> {
                JsonObject v = pick(l, "product_name", "product_image", "price", "qty");
                v.addProperty("sub_total", num(l, "price") * num(l, "qty"));
                return v;
            });
        });
        r.put("GET shopping_cart/find_payment_shipping", c -> {
            JsonObject s = row("shopping_carts", "shopping_cart_id", c.argi(0));
            JsonObject method = s == null ? null : row("payment_methods", "payment_method_id", num(s, "payment_method_id"));
            if (method == null) return new JsonArray();
            JsonObject v = pick(s, "shipping_name", "shipping_icon");
            v.add("payment_name", method.get("payment_name"));
            v.add("payment_icon", method.get("payment_icon"));
            v.add("description", method.get("description"));
            return one(v);
        });
        r.put("GET food_order/find_restaurant", c -> {
            int id = c.argi(0);
            JsonObject food = first("food_orders", f -> num(f, "order_transport_id") == id);
            return one(food == null ? null : row("restaurants", "restaurant_id", num(food, "restaurant_id")));
        });
        r.put("GET food_order_menu/data_by_transport", c -> {
            int id = c.argi(0);
            JsonObject food = first("food_orders", f -> num(f, "order_transport_id") == id);
            if (food == null) return new JsonArray();
            return arr(rows("food_order_menus", m -> num(m, "food_order_id") == num(food, "food_order_id")), m -> {
                JsonObject v = m.deepCopy();
                v.addProperty("total_price", num(m, "display_price") * num(m, "quantity"));
                return v;
            });
        });
        r.put("POST food_order_menu/update_harga", c -> {
            JsonObject m = row("food_order_menus", "food_order_menu_id", c.pi("food_order_menu_id"));
            int price;
            try {
                price = Integer.parseInt(c.p("display_price").trim());
            } catch (NumberFormatException e) {
                return "0";
            }
            if (m == null || price < 0) return "0";
            m.addProperty("display_price", price);
            return "1";
        });
        return r;
    }

    /** A legacy invoice with its user, payment method and status text. */
    JsonObject invoice(JsonObject i) {
        JsonObject u = row("users", "user_id", num(i, "user_id"));
        JsonObject method = row("payment_methods", "payment_method_id", num(i, "payment_method_id"));
        JsonObject v = pick(i, "invoice_id", "user_id", "date_created", "due_date", "description", "amount", "payment_status_id", "proof");
        v.addProperty("full_name", u == null ? "" : str(u, "full_name"));
        v.addProperty("payment_name", method == null ? "" : str(method, "payment_name"));
        v.addProperty("payment_icon", method == null ? "" : str(method, "payment_icon"));
        v.addProperty("payment_description", method == null ? "" : str(method, "description"));
        v.addProperty("payment_status", str(state.getAsJsonObject("payment_status"), String.valueOf(num(i, "payment_status_id"))));
        return v;
    }

    // ---------------------------------------------------------------- S3

    /** PUT /bucket/key stores the bytes, GET returns them (path style, or bucket.host/key). */
    void s3(HttpExchange x) throws IOException {
        // No AWS signature, credential or Content-MD5 is checked. Query parameters such as
        // uploadId, partNumber or list-type are ignored, so each multipart part overwrites the
        // whole key and a bucket listing gets 404 NoSuchKey. S3 itself verifies requests and
        // supports these calls.
        String key = x.getRequestURI().getPath().replaceFirst("^/", "");
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        // The bucket is only the first host label, so a dotted bucket name in virtual-host style
        // is cut at its first dot, unlike S3.
        if (host.contains(".") && !host.matches("[\\d.]+")) key = host.substring(0, host.indexOf('.')) + "/" + key;
        String method = x.getRequestMethod();
        if (method.equals("PUT")) {
            byte[] body = read(x.getRequestBody());
            String sha = x.getRequestHeaders().getFirst("x-amz-content-sha256");
            // Chunk signatures and any trailer after the last chunk are dropped unread, whereas S3
            // checks each chunk signature.
            if (sha != null && sha.startsWith("STREAMING-")) body = unchunk(body);
            String type = x.getRequestHeaders().getFirst("Content-Type");
            objects.put(key, body);
            objectTypes.put(key, type == null ? "application/octet-stream" : type);
            x.getResponseHeaders().set("ETag", etag(body));
            x.sendResponseHeaders(200, -1);
            x.close();
            return;
        }
        read(x.getRequestBody());
        byte[] body = objects.get(key);
        // A HEAD on a bare bucket name succeeds for any name, with region us-east-1. S3 answers
        // 404 for a bucket that does not exist and gives the bucket's own region.
        if (body == null && method.equals("HEAD") && !key.replaceFirst("/$", "").contains("/")) {
            x.getResponseHeaders().set("x-amz-bucket-region", "us-east-1");
            x.sendResponseHeaders(200, -1);
            x.close();
            return;
        }
        // DELETE, POST or another method gets 404 NoSuchKey on a missing key and 405 on a stored
        // one, and nothing is ever deleted. S3 deletes the object and answers DELETE with 204,
        // even when the key is absent.
        if (body == null || !(method.equals("GET") || method.equals("HEAD"))) {
            // The Error body holds only Code and the key as Message. S3's error also has Key,
            // RequestId and HostId, and its Message is a sentence.
            byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + (body == null ? "NoSuchKey" : "MethodNotAllowed")
                    + "</Code><Message>" + key + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/xml");
            x.sendResponseHeaders(body == null ? 404 : 405, method.equals("HEAD") ? -1 : error.length);
            try (OutputStream o = x.getResponseBody()) {
                if (!method.equals("HEAD")) o.write(error);
            }
            return;
        }
        x.getResponseHeaders().set("Content-Type", objectTypes.get(key));
        x.getResponseHeaders().set("ETag", etag(body));
        // Range and conditional headers such as If-None-Match are ignored, so every GET returns
        // the whole object with 200, where S3 may answer 206 or 304.
        x.sendResponseHeaders(200, method.equals("HEAD") ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            if (method.equals("GET")) o.write(body);
        }
    }

    /** Undoes the SDK's aws-chunked body: "size-in-hex;chunk-signature=...\r\n" data "\r\n" ... "0;...". */
    static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            int size = Integer.parseInt(new String(in, i, eol - i, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
            i = eol + 2;
            if (size == 0) break;
            out.write(in, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    static String etag(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) hex.append(String.format("%02x", b));
            return hex.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xB0BEC5));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(0x78909C));
        g.fillOval(20, 10, 24, 24);
        g.fillOval(10, 38, 44, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
