/*
 * Loads boxes, accounts and share codes from the JSON data file into in-memory maps, then serves
 * them over an HTTPS port and a TLS websocket port that share one SSL context. Each POST path of
 * exactly four segments becomes a Req: its keys come from the query string when the body is
 * octet-stream, and from the JSON body otherwise. dispatch and every websocket frame run under the
 * instance's lock, so handlers see the maps one call at a time. Handlers refuse by throwing Err;
 * handle maps Err, parse and cast failures and other runtime exceptions to an X-Zc-Err body, and
 * other results to X-Zc-Ack, with HTTP status 200 in both cases. A GET only reads an uploaded
 * file. A signature is checked by recomputing a SHA-1 hex digest over the user id, timestamp,
 * timeout, nonce and token.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Stand-in (not the real product): the cloud the SDK (com.bradalin.*) talks to, for runs and tests on this machine.
 * HTTPS on localhost:9005 speaks the SDK's request protocol (POST /service/v1/method, reply named X-Zc-Ack or X-Zc-Err)
 * for zc-account, zc-bind, zc-timer-task, zc-ota, zc-product, zc-ranking, zc-pm25, zc-warehouse, zc-blobstore and
 * zc-feedback; any other service name is the app's custom service, answered by {@link Boxes}. A TLS websocket on
 * localhost:9006 takes loginWithSign, heartbeat, subscribe and unSubscribe, and pushes deviceData / customData /
 * classData frames to the subscribers of what changed. Everything it is told (accounts, verify codes, tokens,
 * bindings, share codes, timers, rankings, files, feedback) is kept in memory; the boxes it knows, products, OTA
 * updates and weather come from stubs/cloud-data.json; its certificate is stubs/localhost.jks (password changeit).
 * Requests signed by the SDK are checked against the account's token: an expired or unknown access token is
 * answered with 3515, a bad refresh token with 3514 (3516 when expired).
 * Error codes: 3000 internal, 3001 bad parameter, 3002 unknown method, 3003 the box or custom service refused,
 * 3015 no or unknown signer, 3501 no such account, 3502 wrong password, 3503 account exists, 3505 wrong verify code,
 * 3508 open id bound to another account, 3807 box already bound, 3808 not a user of the box, 3809 not its owner,
 * 3810 bad share code, 3811 box offline, 3901 no such update, 3920 unknown area, 3930 no such file,
 * 3940 no such timer task or group, 3950 unknown product, 3960 no ranking value, 6007 unknown box.
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.cloud.CloudStandIn (from the project folder).
 */
public class CloudStandIn {

    public static final int HTTPS_PORT = 9005, SOCKET_PORT = 9006;
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final java.lang.reflect.Type MAP = new TypeToken<Map<String, Object>>() { }.getType();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile CloudStandIn running;

    /** The boxes behind this cloud (messages sent to a box, custom service calls). */
    public final Boxes boxes;
    /** Lifetimes of the tokens it issues, in ms (from the data file; tests may shorten them). */
    public volatile long accessTokenMs, refreshTokenMs;

    private final Map<String, Object> data;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Object[]> verifyCodes = new HashMap<>();
    private final Map<Long, Device> devices = new LinkedHashMap<>();
    private final Map<String, Object[]> shareCodes = new HashMap<>();
    private final Map<Long, Map<String, Object>> tasks = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    private final Map<String, List<Object[]>> rankings = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
    private long nextUser = 1, nextDevice = 1, nextTask = 1, nextGroup = 1;
    private HttpsServer http;
    private Gateway socket;

    static final class Account {
        long id, tokenExpire, refreshExpire;
        String phone = "", email = "", nickName = "", password, token, refreshToken; // what a user never set is ""
        final Map<String, Object> profile = new LinkedHashMap<>();
        final Map<String, String> openIds = new LinkedHashMap<>();
    }

    static final class Device {
        long id, owner, subDomainId, activeTime;
        String pid, subDomain, name, aesKey, devVersion, modVersion, mac, ip, confirmedVersion;
        boolean online;
        List<?> location = Collections.emptyList();
        final Set<Long> users = new LinkedHashSet<>();
        final Map<String, Object> profile = new LinkedHashMap<>();
    }

    /** An error reply: {"errorCode","error","description"}. */
    static final class Err extends RuntimeException {
        final int code;

        Err(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is not an x-zc-object: its content type, body and the "code" attribute (sendToDevice). */
    record Raw(String type, byte[] body, String code) { }

    /** One request: service, method, sub-domain, keys (JSON body or query), raw body, headers, caller. */
    record Req(String service, String method, String sub, Map<String, Object> in, byte[] body, Headers headers,
               String host, String ip) {
        String s(String k) {
            Object v = in.get(k);
            return v == null ? null : v.toString();
        }

        String need(String k) {
            String v = s(k);
            refuse(v == null || v.isEmpty(), 3001, "missing " + k);
            return v;
        }

        long l(String k, long def) {
            String v = s(k);
            return v == null || v.isEmpty() ? def : Long.parseLong(v);
        }

        long l(String k) {
            return Long.parseLong(need(k));
        }

        double d(String k) {
            return Double.parseDouble(need(k));
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> m(String k) {
            Object v = in.get(k);
            return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
        }

        List<?> list(String k) {
            Object v = in.get(k);
            return v instanceof List ? (List<?>) v : Collections.emptyList();
        }
    }

    public CloudStandIn(Boxes boxes) throws IOException {
        this.boxes = boxes;
        try (Reader r = new FileReader(System.getProperty("cloud.data", "stubs/cloud-data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, MAP);
        }
        accessTokenMs = ((Number) data.get("accessTokenSeconds")).longValue() * 1000;
        refreshTokenMs = ((Number) data.get("refreshTokenSeconds")).longValue() * 1000;
        for (Map<String, Object> b : maps(data.get("boxes"))) {
            Device d = addDevice(str(b.get("physicalDeviceId")), str(b.get("subDomain")), ((Number) b.get("subDomainId")).longValue());
            d.name = str(b.get("name"));
            d.online = Boolean.TRUE.equals(b.get("online"));
            d.devVersion = str(b.get("devVersion"));
            d.modVersion = str(b.get("modVersion"));
            d.mac = str(b.get("mac"));
            d.location = (List<?>) b.get("location");
        }
        for (Map<String, Object> u : maps(data.get("accounts"))) {
            Account a = newAccount();
            a.phone = str(u.get("phone"));
            a.password = str(u.get("password"));
            a.nickName = str(u.get("nickName"));
            for (Object pid : (List<?>) u.get("boxes")) {
                Device d = byPid(str(pid));
                if (d.owner == 0) {
                    own(d, a); // the first account that names a box owns it
                } else {
                    d.users.add(a.id);
                }
            }
        }
        for (Map<String, Object> c : maps(data.get("shareCodes"))) {
            shareCodes.put(str(c.get("shareCode")), new Object[]{byPid(str(c.get("box"))).id, Long.MAX_VALUE});
        }
    }

    /** Starts the stand-in with new boxes. */
    public static CloudStandIn start() throws Exception {
        return start(new Boxes());
    }

    /** Starts the stand-in over the given boxes (shared with the device stand-in, say). */
    public static synchronized CloudStandIn start(Boxes boxes) throws Exception {
        CloudStandIn s = new CloudStandIn(boxes);
        s.open();
        running = s;
        return s;
    }

    /** The last verify code issued to a phone or e-mail (also printed in the log), or null. */
    public static String verifyCode(String account) {
        CloudStandIn s = running;
        synchronized (s) {
            Object[] c = s.verifyCodes.get(account);
            return c == null ? null : (String) c[0];
        }
    }

    /** The feedback received, each {"userId","time","feedback"}. */
    public static List<Map<String, Object>> feedback() {
        return running.feedback;
    }

    /** The cloud's device id of the box with this physical id. */
    public synchronized long deviceId(String physicalDeviceId) {
        return byPid(physicalDeviceId).id;
    }

    /** Ends every access token now, and every refresh token too when asked (as when the cloud revokes sessions). */
    public synchronized void expireTokens(boolean refreshTokens) {
        for (Account a : accounts.values()) {
            a.tokenExpire = System.currentTimeMillis() - 1;
            a.refreshExpire = refreshTokens ? a.tokenExpire : a.refreshExpire;
        }
    }

    /** Forgets the logins and topics of the open websockets (as a cloud that lost its sessions): their frames get 3015. */
    public void forgetSocketLogins() {
        socket.users.clear();
        socket.topics.replaceAll((c, t) -> ConcurrentHashMap.newKeySet());
    }

    private void open() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("cloud.keystore", "stubs/localhost.jks"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        // Under Robolectric, Conscrypt stands before the JDK's providers and the JDK's own TLS server then fails to
        // set up its EC groups, so the server takes Conscrypt's TLS when Conscrypt is there. Either way it speaks
        // TLS 1.2: Java-WebSocket 1.3.0's client now and then stalls in a TLS 1.3 handshake (every time on the JDK's).
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt == null) {
            System.setProperty("jdk.tls.server.protocols", "TLSv1.2");
        }
        SSLContext ssl = conscrypt != null ? SSLContext.getInstance("TLSv1.2", conscrypt) : SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        new java.net.ServerSocket(SOCKET_PORT, 1, java.net.InetAddress.getLoopbackAddress()).close(); // free? (bound later, async)
        http = HttpsServer.create(new InetSocketAddress("localhost", HTTPS_PORT), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Throwable t) {
                log("request failed: " + t);
            } finally {
                ex.close();
            }
        });
        socket = new Gateway();
        socket.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl) {
            // Java-WebSocket 1.3.0's client never leaves its read loop (its thread spins for good) when the TLS
            // session it reads ends with close_notify before the end of the stream, so the websocket server ends
            // its connections by closing the socket alone.
            @Override
            public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
                SSLEngine engine = sslcontext.createSSLEngine();
                engine.setUseClientMode(false);
                return new SSLSocketChannel2(channel, engine, exec, key) {
                    @Override
                    public void close() throws IOException {
                        socketChannel.close();
                    }
                };
            }
        });
        http.start();
        socket.start();
        Boxes.pusher = socket::push;
        log("listening on https://localhost:" + HTTPS_PORT + " and wss://localhost:" + SOCKET_PORT);
    }

    /** Closes the websockets normally (code 1000) and stops both ports. */
    public void stop() throws Exception {
        List<WebSocket> open;
        synchronized (socket.connections()) {
            open = new ArrayList<>(socket.connections());
        }
        // Closed outside the set's lock: a closing connection takes its own lock, then the set's.
        for (WebSocket c : open) {
            c.close(CloseFrame.NORMAL, "stand-in stopped");
        }
        Thread.sleep(100);
        socket.stop();
        // Java-WebSocket 1.3.0 leaves its selector open after stop(), which keeps the port bound.
        java.lang.reflect.Field selector = WebSocketServer.class.getDeclaredField("selector");
        selector.setAccessible(true);
        ((java.nio.channels.Selector) selector.get(socket)).close();
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        if (running == this) {
            running = null;
        }
        log("stopped");
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        if ("GET".equals(ex.getRequestMethod())) {
            serveFile(ex, p);
            return;
        }
        Headers h = ex.getRequestHeaders();
        byte[] body = ex.getRequestBody().readAllBytes();
        Object out;
        try {
            Map<String, Object> in = new LinkedHashMap<>();
            if ("application/octet-stream".equals(h.getFirst("Content-Type"))) {
                String q = ex.getRequestURI().getRawQuery();
                for (String kv : q == null ? new String[0] : q.split("&")) {
                    int i = kv.indexOf('=');
                    in.put(URLDecoder.decode(kv.substring(0, Math.max(i, 0)), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            } else if (body.length > 0) {
                in = GSON.fromJson(new String(body, StandardCharsets.UTF_8), MAP);
            }
            refuse(p.length != 4, 3002, "unknown request " + ex.getRequestURI().getPath());
            Req r = new Req(p[1], p[3], h.getFirst("X-Zc-Sub-Domain"), in, body, h, h.getFirst("Host"),
                    ex.getRemoteAddress().getAddress().getHostAddress());
            synchronized (this) {
                out = dispatch(r);
            }
        } catch (Err e) {
            out = e;
        } catch (NumberFormatException | ClassCastException | com.google.gson.JsonParseException e) {
            out = new Err(3001, e.toString());
        } catch (IllegalArgumentException | UnsupportedOperationException | IllegalStateException e) {
            out = new Err(3003, e.getMessage());
        } catch (RuntimeException e) {
            out = new Err(3000, e.toString());
        }
        String type = "application/x-zc-object";
        byte[] b;
        if (out instanceof Err) {
            Err e = (Err) out;
            log(ex.getRequestURI().getPath() + " -> error " + e.code + " " + e.getMessage());
            b = json(map("errorCode", e.code, "error", e.getMessage(), "description", e.getMessage()));
        } else if (out instanceof Raw) {
            Raw raw = (Raw) out;
            type = raw.type();
            b = raw.body() == null ? new byte[0] : raw.body();
            if (raw.code() != null) {
                ex.getResponseHeaders().set("X-Zc-Msg-Attr_code", raw.code());
            }
        } else {
            b = json(out == null ? map() : out);
        }
        ex.getResponseHeaders().set("X-Zc-Msg-Name", out instanceof Err ? "X-Zc-Err" : "X-Zc-Ack");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            ex.getResponseBody().write(b);
        }
    }

    private void serveFile(HttpExchange ex, String[] p) throws IOException {
        String q = ex.getRequestURI().getQuery();
        byte[] f;
        synchronized (this) {
            f = p.length == 6 && p[3].equals("file") ? files.get(p[4] + "/" + p[5]) : null;
        }
        if (f == null || q != null && q.startsWith("expire=") && Long.parseLong(q.substring(7)) * 1000 < System.currentTimeMillis()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length == 0 ? -1 : f.length);
        ex.getResponseBody().write(f);
    }

    private Object dispatch(Req r) {
        switch (r.service()) {
            case "zc-account": return account(r);
            case "zc-bind": return bind(r);
            case "zc-timer-task": return new Raw("text/json", json(timer(r)), null);
            case "zc-ota": return ota(r);
            case "zc-product": return product(r);
            case "zc-ranking": return ranking(r);
            case "zc-pm25": return weather(r);
            case "zc-warehouse": return warehouse(r);
            case "zc-blobstore": return blobstore(r);
            case "zc-feedback": return feedback(r);
            default:
                Account a = signer(r.headers()::getFirst, false);
                return boxes.callService(r.sub(), r.method(), r.in(), a == null ? 0 : a.id);
        }
    }

    // ---------------------------------------------------------------- zc-account

    private Object account(Req r) {
        switch (r.method()) {
            case "sendVerifyCode": {
                String account = r.need("account"), code = String.format("%06d", RANDOM.nextInt(1000000));
                verifyCodes.put(account, new Object[]{code, System.currentTimeMillis() + 600_000});
                log("verify code for " + account + ": " + code);
                return null;
            }
            case "checkVerifyCode": {
                Object[] c = verifyCodes.get(r.need("account"));
                return map("valid", c != null && c[0].equals(r.need("verifyCode")) && (Long) c[1] > System.currentTimeMillis());
            }
            case "register": {
                String phone = r.s("phone"), email = r.s("email"), account = phone != null ? phone : email;
                refuse(account == null, 3001, "missing phone or email");
                refuse(find(phone) != null || find(email) != null, 3503, "account exists");
                useCode(account, r.need("verifyCode"));
                Account a = newAccount();
                a.phone = phone != null ? phone : a.phone;
                a.email = email != null ? email : a.email;
                a.nickName = r.s("nickName") != null ? r.s("nickName") : a.nickName;
                a.password = r.need("password");
                return session(a);
            }
            case "checkExist":
                return map("exist", find(r.need("account")) != null);
            case "login": {
                Account a = existing(r.need("account"));
                checkPassword(a, r.need("password"));
                return session(a);
            }
            case "loginWithVerifyCode": {
                Account a = existing(r.need("account"));
                useCode(r.need("account"), r.need("verifyCode"));
                return session(a);
            }
            case "updateAccessToken": {
                Account a = signer(r.headers()::getFirst, true);
                refuse(a == null, 3015, "signature required");
                a.token = token();
                a.tokenExpire = System.currentTimeMillis() + accessTokenMs;
                return map("token", a.token, "tokenExpire", time(a.tokenExpire), "refreshTokenExpire", time(a.refreshExpire));
            }
            case "forceUpdateRefreshToken":
                return session(me(r));
            case "loginWithOpenId": {
                String provider = r.need("provider"), openId = r.need("openId");
                r.need("accessToken");
                Account a = byOpenId(provider, openId);
                if (a == null) {
                    a = newAccount();
                    a.openIds.put(provider, openId);
                }
                return session(a);
            }
            case "bindWithOpenId": {
                Account a = me(r), other = byOpenId(r.need("provider"), r.need("openId"));
                r.need("accessToken");
                refuse(other != null && other != a, 3508, "open id bound to another account");
                a.openIds.put(r.need("provider"), r.need("openId"));
                return null;
            }
            case "bindWithAccount": {
                Account a = me(r);
                String phone = r.s("phone"), email = r.s("email"), account = phone != null ? phone : email;
                refuse(account == null, 3001, "missing phone or email");
                refuse(find(account) != null && find(account) != a, 3503, "account exists");
                useCode(account, r.need("verifyCode"));
                a.phone = phone != null ? phone : a.phone;
                a.email = email != null ? email : a.email;
                a.password = r.need("password");
                a.nickName = r.s("nickName") != null ? r.s("nickName") : a.nickName;
                return null;
            }
            case "listAllOpenIds": {
                List<Object> ids = new ArrayList<>();
                me(r).openIds.forEach((provider, openId) -> ids.add(map("openId", openId, "provider", provider)));
                return map("openIds", ids);
            }
            case "changePhone":
            case "changeEmail": {
                Account a = me(r);
                boolean phone = r.method().equals("changePhone");
                String account = r.need(phone ? "phone" : "email");
                checkPassword(a, r.need("password"));
                refuse(find(account) != null && find(account) != a, 3503, "account exists");
                useCode(account, r.need("verifyCode"));
                if (phone) {
                    a.phone = account;
                } else {
                    a.email = account;
                }
                return null;
            }
            case "changeNickName":
                me(r).nickName = r.need("nickName");
                return null;
            case "changePassword": {
                Account a = me(r);
                checkPassword(a, r.need("old"));
                a.password = r.need("new");
                return session(a);
            }
            case "resetPassword": {
                Account a = existing(r.need("account"));
                useCode(r.need("account"), r.need("verifyCode"));
                a.password = r.need("password");
                return session(a);
            }
            case "setUserProfile":
                me(r).profile.putAll(r.m("userProfile"));
                return null;
            case "getUserProfile":
                return map("userProfile", me(r).profile);
            case "getPublicProfilesByUserList": {
                me(r);
                List<Object> profiles = new ArrayList<>();
                for (Object id : r.list("userList")) {
                    Account a = accounts.get(((Number) id).longValue());
                    if (a != null) {
                        Map<String, Object> p = new LinkedHashMap<>(a.profile);
                        p.put("userId", a.id);
                        p.put("nickName", a.nickName);
                        profiles.add(p);
                    }
                }
                return map("profiles", profiles);
            }
            default:
                throw unknown(r);
        }
    }

    private Account newAccount() {
        Account a = new Account();
        a.id = nextUser++;
        a.profile.putAll(GSON.fromJson(GSON.toJson(data.get("newUserProfile")), MAP));
        accounts.put(a.id, a);
        return a;
    }

    private Map<String, Object> session(Account a) {
        long now = System.currentTimeMillis();
        a.token = token();
        a.refreshToken = token();
        a.tokenExpire = now + accessTokenMs;
        a.refreshExpire = now + refreshTokenMs;
        return map("userId", a.id, "token", a.token, "tokenExpire", time(a.tokenExpire), "refreshToken", a.refreshToken,
                "refreshTokenExpire", time(a.refreshExpire), "phone", a.phone, "email", a.email, "nickName", a.nickName,
                "userProfile", a.profile);
    }

    private Account find(String account) {
        return accounts.values().stream().filter(a -> account != null && (account.equals(a.phone) || account.equals(a.email)))
                .findFirst().orElse(null);
    }

    private Account existing(String account) {
        Account a = find(account);
        refuse(a == null, 3501, "account does not exist");
        return a;
    }

    private Account byOpenId(String provider, String openId) {
        return accounts.values().stream().filter(a -> openId.equals(a.openIds.get(provider))).findFirst().orElse(null);
    }

    private static void checkPassword(Account a, String password) {
        refuse(!password.equals(a.password), 3502, "wrong password");
    }

    private void useCode(String account, String code) {
        Object[] c = verifyCodes.get(account);
        refuse(c == null || !c[0].equals(code) || (Long) c[1] < System.currentTimeMillis(), 3505, "wrong verify code");
        verifyCodes.remove(account);
    }

    /** The account of a signed request (or websocket frame); 3015 when unsigned. */
    private Account me(Req r) {
        Account a = signer(r.headers()::getFirst, false);
        refuse(a == null, 3015, "signature required");
        return a;
    }

    /** The account whose access (or refresh) token signed these headers, null when unsigned. */
    private Account signer(java.util.function.Function<String, String> h, boolean refresh) {
        String signature = h.apply("X-Zc-User-Signature"), uid = h.apply("X-Zc-User-Id");
        if (signature == null) {
            return null;
        }
        Account a = uid == null ? null : accounts.get(Long.parseLong(uid));
        refuse(a == null, 3015, "unknown signer");
        String token = refresh ? a.refreshToken : a.token;
        String text = a.id + "\n" + h.apply("X-Zc-Timestamp") + "\n" + h.apply("X-Zc-Timeout") + "\n" + h.apply("X-Zc-Nonce") + "\n" + token;
        if (!sha1(text).equals(signature)) {
            throw new Err(refresh ? 3514 : 3515, refresh ? "invalid refresh token" : "invalid access token");
        }
        if ((refresh ? a.refreshExpire : a.tokenExpire) < System.currentTimeMillis()) {
            throw new Err(refresh ? 3516 : 3515, refresh ? "refresh token expired" : "access token expired");
        }
        return a;
    }

    // ---------------------------------------------------------------- zc-bind

    private Object bind(Req r) {
        Account a = me(r);
        switch (r.method()) {
            case "listDevicesExt":
            case "getDevicesOfUserExt":
            case "getDeviceCountOfUser": {
                long sub = r.l("subDomainId", 0);
                List<Object> list = new ArrayList<>();
                for (Device d : devices.values()) {
                    if (d.users.contains(a.id) && (sub <= 0 || d.subDomainId == sub)) {
                        Map<String, Object> m = device(d);
                        m.put("attributes", map("devVersion", d.devVersion, "modVersion", d.modVersion, "mac", d.mac));
                        m.put("profiles", d.profile);
                        m.put("status", d.online ? 1 : 0);
                        list.add(m);
                    }
                }
                int from = (int) Math.min(r.l("offset", 0), list.size());
                return r.method().equals("getDeviceCountOfUser") ? map("count", list.size())
                        : map("devices", list.subList(from, (int) Math.min(list.size(), from + r.l("limit", list.size()))));
            }
            case "listUsers": {
                Device d = member(r, a);
                List<Object> users = new ArrayList<>();
                for (long id : d.users) {
                    Account u = accounts.get(id);
                    users.add(map("userId", id, "deviceId", d.id, "userType", id == d.owner ? 1 : 0, "phone", u.phone,
                            "email", u.email, "nickName", u.nickName, "profile", u.profile));
                }
                return map("users", users);
            }
            case "bindDevice": {
                Device d = byPid(r.need("physicalDeviceId"));
                refuse(d == null || r.sub() != null && !r.sub().isEmpty() && !r.sub().equals(d.subDomain), 6007, "unknown device");
                refuse(d.owner != 0, 3807, "device already bound");
                own(d, a);
                d.name = r.s("name") != null ? r.s("name") : d.name;
                return map("device", device(d));
            }
            case "bindDeviceWithShareCode": {
                Object[] c = shareCodes.get(r.need("shareCode"));
                Device d = c == null ? null : devices.get((Long) c[0]);
                refuse(d == null || (Long) c[1] < System.currentTimeMillis() || d.owner == 0, 3810, "invalid share code");
                d.users.add(a.id);
                return map("device", device(d));
            }
            case "bindDeviceWithUser": {
                owned(r, a).users.add(existing(r.need("account")).id);
                return null;
            }
            case "unbindDevice": {
                Device d = member(r, a);
                if (d.owner == a.id) {
                    d.users.clear();
                    d.owner = 0;
                    d.profile.clear();
                    shareCodes.values().removeIf(c -> (Long) c[0] == d.id);
                } else {
                    d.users.remove(a.id);
                }
                return null;
            }
            case "unbindDeviceWithUser": {
                Device d = owned(r, a);
                long user = r.l("userId");
                refuse(user == d.owner || !d.users.remove(user), 3808, "not a user of this device");
                return null;
            }
            case "getShareCode":
            case "fetchDeviceShareCode":
            case "refreshDeviceShareCode": {
                Device d = owned(r, a);
                long timeout = r.l("timeout", 3600) * 1000, now = System.currentTimeMillis();
                if (!r.method().equals("refreshDeviceShareCode")) {
                    for (Map.Entry<String, Object[]> e : shareCodes.entrySet()) {
                        if ((Long) e.getValue()[0] == d.id && (Long) e.getValue()[1] > now) {
                            return map("shareCode", e.getKey());
                        }
                    }
                }
                shareCodes.values().removeIf(c -> (Long) c[0] == d.id);
                String code = token().substring(0, 8).toUpperCase();
                shareCodes.put(code, new Object[]{d.id, now + timeout});
                return map("shareCode", code);
            }
            case "changeOwner": {
                Device d = owned(r, a);
                long user = r.l("userId");
                refuse(!d.users.contains(user), 3808, "not a user of this device");
                d.owner = user;
                return null;
            }
            case "changeDevice": {
                Device d = owned(r, a), other = byPid(r.need("physicalDeviceId"));
                refuse(other == null, 6007, "unknown device");
                refuse(other.owner != 0, 3807, "device already bound");
                String pid = d.pid;
                d.pid = other.pid;
                other.pid = pid;
                boxes.addBox(d.pid, d.id, d.subDomain);
                boxes.addBox(other.pid, other.id, other.subDomain);
                return null;
            }
            case "modifyDevice":
                member(r, a).name = r.need("name");
                return null;
            case "isDeviceOnline": {
                Device d = r.in().containsKey("deviceId") ? dev(r.l("deviceId")) : byPid(r.need("physicalDeviceId"));
                refuse(d == null, 6007, "unknown device");
                return map("online", d.online);
            }
            case "isDeviceBound": {
                Device d = byPid(r.need("physicalDeviceId"));
                refuse(d == null, 6007, "unknown device");
                return map("bound", d.owner != 0);
            }
            case "updateAccessKey": {
                Device d = owned(r, a);
                d.aesKey = token().substring(0, 16);
                return map("deviceId", d.id, "aesKey", d.aesKey);
            }
            case "setDeviceProfile":
                member(r, a).profile.putAll(r.m("deviceProfile"));
                return null;
            case "getDeviceProfile":
                return map("deviceProfile", member(r, a).profile);
            case "sendToDevice": {
                Device d = byPid(r.need("physicalDeviceId"));
                refuse(d == null, 6007, "unknown device");
                refuse(!d.users.contains(a.id), 3808, "not a user of this device");
                refuse(!d.online, 3811, "device offline");
                Boxes.Reply reply = boxes.sendToDevice(d.pid, (int) r.l("messageCode"), r.body());
                return new Raw("application/octet-stream", reply.content, String.valueOf(reply.code));
            }
            default:
                throw unknown(r);
        }
    }

    /** The account binds the box as its owner; the box gets a new key. */
    private static void own(Device d, Account a) {
        d.owner = a.id;
        d.users.add(a.id);
        d.aesKey = token().substring(0, 16);
    }

    private Device addDevice(String pid, String subDomain, long subDomainId) {
        Device d = new Device();
        d.id = nextDevice++;
        d.pid = pid;
        d.subDomain = subDomain;
        d.subDomainId = subDomainId;
        d.name = pid;
        d.activeTime = System.currentTimeMillis();
        devices.put(d.id, d);
        boxes.addBox(pid, d.id, subDomain);
        return d;
    }

    private static Map<String, Object> device(Device d) {
        return map("deviceId", d.id, "owner", d.owner, "name", d.name, "subDomainId", d.subDomainId,
                "subDomainName", d.subDomain, "aesKey", d.aesKey, "physicalDeviceId", d.pid);
    }

    private Device byPid(String pid) {
        return devices.values().stream().filter(d -> d.pid.equals(pid)).findFirst().orElse(null);
    }

    private Device dev(long id) {
        Device d = devices.get(id);
        refuse(d == null, 6007, "unknown device");
        return d;
    }

    private Device member(long id, Account a) {
        Device d = dev(id);
        refuse(!d.users.contains(a.id), 3808, "not a user of this device");
        return d;
    }

    private Device member(Req r, Account a) {
        return member(r.l("deviceId"), a);
    }

    private Device owned(Req r, Account a) {
        Device d = member(r, a);
        refuse(d.owner != a.id, 3809, "not the owner of this device");
        return d;
    }

    // ---------------------------------------------------------------- zc-timer-task (text/json both ways)

    private Object timer(Req r) {
        Account a = me(r);
        switch (r.method()) {
            case "addCloudTask":
                return map("task", addTask(a, r.m("task"), null));
            case "updateCloudTask": {
                Map<String, Object> t = task(r.l("taskId"), a), n = r.m("task");
                member(taskDevice(n), a);
                n.keySet().removeAll(List.of("id", "status", "createTime", "groupId"));
                t.putAll(n);
                t.put("modifyTime", time(System.currentTimeMillis()));
                return map();
            }
            case "enableCloudTask":
            case "disableCloudTask":
                task(r.l("taskId"), a).put("status", r.method().startsWith("enable") ? 1L : 0L);
                return map();
            case "delCloudTask":
                tasks.remove((Long) task(r.l("taskId"), a).get("id"));
                return map();
            case "listCloudTasksByOwner": {
                long owner = r.l("ownerId");
                member(owner, a);
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> t : tasks.values()) {
                    if (t.get("groupId") == null && taskDevice(t) == owner) {
                        list.add(t);
                    }
                }
                return map("tasks", list);
            }
            case "addTaskGroup": {
                String id = String.valueOf(nextGroup++);
                List<Object> ids = new ArrayList<>();
                for (Object t : r.list("tasks")) {
                    ids.add(addTask(a, cast(t), id).get("id"));
                }
                groups.put(id, map("id", id, "name", r.s("groupName"), "tasks", ids));
                return map("group", group(id, a));
            }
            case "updateTaskGroup": {
                String id = r.need("groupId");
                Map<String, Object> g = groups.get(id);
                group(id, a);
                List<Object> ids = new ArrayList<>();
                for (Object t : r.list("tasks")) {
                    ids.add(addTask(a, cast(t), id).get("id"));
                }
                tasks.keySet().removeAll((List<?>) g.get("tasks"));
                g.put("tasks", ids);
                g.put("name", r.s("groupName") != null ? r.s("groupName") : g.get("name"));
                return map();
            }
            case "listTaskGroups": {
                long owner = r.l("ownerId");
                member(owner, a);
                List<Object> list = new ArrayList<>();
                for (String id : groups.keySet()) {
                    Map<String, Object> g = group(id, null);
                    List<?> ts = (List<?>) g.get("tasks");
                    if (!ts.isEmpty() && taskDevice(cast(ts.get(0))) == owner) {
                        list.add(g);
                    }
                }
                return map("groups", list);
            }
            case "getTaskGroup":
                return map("group", group(r.need("groupId"), a));
            case "delTaskGroup":
            case "enableTaskGroup":
            case "disableTaskGroup": {
                String id = r.need("groupId");
                for (Object t : (List<?>) group(id, a).get("tasks")) {
                    if (r.method().equals("delTaskGroup")) {
                        tasks.remove((Long) cast(t).get("id"));
                    } else {
                        cast(t).put("status", r.method().startsWith("enable") ? 1L : 0L);
                    }
                }
                if (r.method().equals("delTaskGroup")) {
                    groups.remove(id);
                }
                return map();
            }
            default:
                throw unknown(r);
        }
    }

    private Map<String, Object> addTask(Account a, Map<String, Object> in, String groupId) {
        member(taskDevice(in), a);
        Map<String, Object> t = new LinkedHashMap<>(in);
        String now = time(System.currentTimeMillis());
        t.put("id", nextTask++);
        t.put("status", 1L);
        t.put("createTime", now);
        t.put("modifyTime", now);
        t.put("groupId", groupId);
        tasks.put((Long) t.get("id"), t);
        return t;
    }

    private Map<String, Object> task(long id, Account a) {
        Map<String, Object> t = tasks.get(id);
        refuse(t == null, 3940, "no such task");
        member(taskDevice(t), a);
        return t;
    }

    /** A group as the SDK reads it: {id, name, tasks:[…]}; checks the user's right when a is given. */
    private Map<String, Object> group(String id, Account a) {
        Map<String, Object> g = groups.get(id);
        refuse(g == null, 3940, "no such task group");
        List<Object> list = new ArrayList<>();
        for (Object taskId : (List<?>) g.get("tasks")) {
            if (tasks.containsKey((Long) taskId)) {
                list.add(a == null ? tasks.get((Long) taskId) : task((Long) taskId, a));
            }
        }
        return map("id", id, "name", g.get("name"), "tasks", list);
    }

    private static long taskDevice(Map<String, Object> t) {
        return ((Number) cast(cast(t.get("command")).get("deviceCmd")).get("deviceId")).longValue();
    }

    // ---------------------------------------------------------------- zc-ota, zc-product, zc-warehouse

    private Object ota(Req r) {
        Account a = me(r);
        Device d = r.in().containsKey("deviceId") ? member(r, a) : byPid(r.need("physicalDeviceId"));
        refuse(d == null, 6007, "unknown device");
        member(d.id, a);
        switch (r.method()) {
            case "checkUpdate": {
                String version = r.s("version") != null ? r.s("version") : d.devVersion;
                Map<String, Object> u = update(d, r.l("otaType", 1), version, null);
                if (u == null) {
                    return map("update", 0);
                }
                return map("update", 1, "currentVersion", version, "targetVersion", u.get("targetVersion"),
                        "status", u.get("targetVersion").equals(d.confirmedVersion) ? 1 : 0, "otaMode", u.get("otaMode"),
                        "upgradeLog", u.get("upgradeLog"), "files", u.get("files"));
            }
            case "confirmUpdate":
                refuse(update(d, r.l("otaType", 1), d.devVersion, r.need("targetVersion")) == null, 3901, "no such update");
                d.confirmedVersion = r.need("targetVersion");
                return null;
            case "otaMediaDone":
                refuse(update(d, r.l("otaType", 1), r.need("currentVersion"), r.need("targetVersion")) == null, 3901, "no such update");
                d.devVersion = r.need("targetVersion");
                d.confirmedVersion = null;
                return null;
            default:
                throw unknown(r);
        }
    }

    /** The newest update of the box's sub-domain and OTA type above version (or exactly target, when given). */
    private Map<String, Object> update(Device d, long otaType, String version, String target) {
        Map<String, Object> best = null;
        for (Map<String, Object> u : maps(data.get("otaUpdates"))) {
            String v = str(u.get("targetVersion"));
            if (d.subDomain.equals(u.get("subDomain")) && ((Number) u.get("otaType")).longValue() == otaType
                    && compareVersions(v, version) > 0 && (target == null || target.equals(v))
                    && (best == null || compareVersions(v, str(best.get("targetVersion"))) > 0)) {
                best = u;
            }
        }
        return best;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private Object product(Req r) {
        List<Map<String, Object>> products = maps(data.get("products"));
        if (r.method().equals("getDomainProduct")) {
            return new Raw("text/json", json(map("products", products)), null);
        }
        refuse(!r.method().equals("getProduct"), 3002, "unknown method " + r.method());
        for (Map<String, Object> p : products) {
            if (p.get("subDomain").equals(r.sub())) {
                return new Raw("text/json", json(map("product", p)), null);
            }
        }
        throw new Err(3950, "unknown product " + r.sub());
    }

    private Object warehouse(Req r) {
        String pid = r.need("physicalDeviceId");
        Device d = byPid(pid);
        if (r.method().equals("activateDevice")) {
            if (d == null) {
                long subId = 0;
                for (Map<String, Object> p : maps(data.get("products"))) {
                    subId = p.get("subDomain").equals(r.sub()) ? ((Number) p.get("subDomainId")).longValue() : subId;
                }
                d = addDevice(pid, r.sub() == null ? "" : r.sub(), subId);
                d.online = true;
            }
            d.devVersion = r.need("devVersion");
            d.mac = r.s("mac") != null ? r.s("mac") : d.mac;
            d.modVersion = r.s("modVersion") != null ? r.s("modVersion") : d.modVersion;
            d.activeTime = System.currentTimeMillis();
            d.ip = r.ip();
            return null;
        }
        refuse(!r.method().equals("getDeviceInfo"), 3002, "unknown method " + r.method());
        me(r);
        refuse(d == null, 6007, "unknown device");
        List<?> loc = d.location;
        return map("ipAddr", d.ip, "devVersion", d.devVersion, "modVersion", d.modVersion, "activeTime", time(d.activeTime),
                "lastOnlineTime", time(d.online ? System.currentTimeMillis() : d.activeTime),
                "country", loc.size() > 0 ? loc.get(0) : null, "province", loc.size() > 1 ? loc.get(1) : null,
                "city", loc.size() > 2 ? loc.get(2) : null);
    }

    // ---------------------------------------------------------------- zc-ranking

    private Object ranking(Req r) {
        Account a = me(r);
        List<Object[]> points = rankings.computeIfAbsent(r.need("name"), k -> new ArrayList<>());
        long ts = r.l("timestamp");
        if (r.method().equals("userInsert") || r.method().equals("userInc")) {
            points.add(new Object[]{a.id, ts, r.d("value"), r.method().equals("userInc")});
            return null;
        }
        long[] span = span(r.s("interval"), ts);
        Map<Long, Double> values = new LinkedHashMap<>();
        List<Object[]> sorted = new ArrayList<>(points);
        sorted.sort((x, y) -> Long.compare((Long) x[1], (Long) y[1]));
        for (Object[] p : sorted) {
            if ((Long) p[1] >= span[0] && (Long) p[1] < span[1]) {
                values.merge((Long) p[0], (Double) p[2], (old, v) -> (Boolean) p[3] ? old + v : v);
            }
        }
        List<Map.Entry<Long, Double>> ranks = new ArrayList<>(values.entrySet());
        boolean asc = r.s("order") != null && r.s("order").toLowerCase().startsWith("asc");
        ranks.sort((x, y) -> asc ? Double.compare(x.getValue(), y.getValue()) : Double.compare(y.getValue(), x.getValue()));
        List<Object> objects = new ArrayList<>();
        for (int i = 0; i < ranks.size(); i++) {
            Account u = accounts.get(ranks.get(i).getKey());
            objects.add(map("timestamp", span[0], "uid", u.id, "value", ranks.get(i).getValue(), "place", i + 1, "profile", u.profile));
        }
        switch (r.method()) {
            case "userGet":
                for (Object o : objects) {
                    if (cast(o).get("uid").equals(a.id)) {
                        return o;
                    }
                }
                throw new Err(3960, "no ranking value");
            case "userRanks":
                return map("profile", a.profile, "objects", objects.subList(0, (int) Math.min(objects.size(), r.l("count"))));
            case "totalCount":
                return map("timestamp", span[0], "count", objects.size());
            case "rangeCount":
                return map("timestamp", span[0], "count", values.values().stream().filter(v -> v >= r.d("start") && v <= r.d("end")).count());
            case "userScan": {
                int from = (int) Math.max(1, r.l("start")), to = (int) Math.min(objects.size(), r.l("end"));
                return map("objects", from > to ? List.of() : objects.subList(from - 1, to));
            }
            default:
                throw unknown(r);
        }
    }

    /** [start, end) of the hour / day / week / month / year (UTC) holding ts, in ts's unit (s or ms); else all time. */
    private static long[] span(String interval, long ts) {
        boolean ms = ts > 100_000_000_000L;
        ZonedDateTime t = Instant.ofEpochMilli(ms ? ts : ts * 1000).atZone(ZoneOffset.UTC), start;
        ChronoUnit unit;
        switch (interval == null ? "" : interval.toLowerCase()) {
            case "hour": start = t.truncatedTo(ChronoUnit.HOURS); unit = ChronoUnit.HOURS; break;
            case "day": start = t.truncatedTo(ChronoUnit.DAYS); unit = ChronoUnit.DAYS; break;
            case "week": start = t.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); unit = ChronoUnit.WEEKS; break;
            case "month": start = t.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1); unit = ChronoUnit.MONTHS; break;
            case "year": start = t.truncatedTo(ChronoUnit.DAYS).withDayOfYear(1); unit = ChronoUnit.YEARS; break;
            default: return new long[]{Long.MIN_VALUE, Long.MAX_VALUE};
        }
        long from = start.toInstant().toEpochMilli(), to = start.plus(1, unit).toInstant().toEpochMilli();
        return ms ? new long[]{from, to} : new long[]{from / 1000, to / 1000};
    }

    // ---------------------------------------------------------------- zc-pm25

    private Object weather(Req r) {
        Map<String, Object> area = cast(cast(data.get("weather")).get(r.need("area")));
        refuse(area == null, 3920, "unknown area " + r.s("area"));
        String m = r.method();
        List<Map<String, Object>> hours = maps(area.get("hours")), days = maps(area.get("days")), from;
        if (m.startsWith("getLatest")) {
            from = hours.subList(hours.size() - 1, hours.size());
        } else if (m.startsWith("getLastDays")) {
            from = days.subList((int) Math.max(0, days.size() - r.l("days")), days.size());
        } else if (m.startsWith("getLastHours")) {
            from = hours.subList((int) Math.max(0, hours.size() - r.l("hours")), hours.size());
        } else {
            throw new Err(3002, "unknown method " + m);
        }
        List<Object> history = new ArrayList<>();
        for (Map<String, Object> rec : from) {
            String kind = m.contains("PM25") ? "pm25" : m.contains("Aqi") ? "aqi" : "temperature";
            List<?> v = (List<?>) rec.get(kind), h = (List<?>) rec.get("humidity");
            history.add(kind.equals("pm25") ? map("timestamp", rec.get("time"), "value", v.get(0), "min", v.get(1), "max", v.get(2))
                    : kind.equals("aqi") ? map("timestamp", rec.get("time"), "aqi", v.get(0), "min", v.get(1), "max", v.get(2))
                    : map("timestamp", rec.get("time"), "temperature", v.get(0), "minTemperature", v.get(1), "maxTemperature", v.get(2),
                    "humidity", h.get(0), "minHumidity", h.get(1), "maxHumidity", h.get(2)));
        }
        return m.startsWith("getLatest") ? history.get(0) : map("history", history);
    }

    // ---------------------------------------------------------------- zc-blobstore, zc-feedback

    private Object blobstore(Req r) {
        signer(r.headers()::getFirst, false);
        String key = r.need("bucket") + "/" + r.need("name");
        if (r.method().equals("uploadFile")) {
            files.put(key, r.body());
            return null;
        }
        refuse(!r.method().equals("getDownloadUrl"), 3002, "unknown method " + r.method());
        refuse(!files.containsKey(key), 3930, "no such file " + key);
        long expire = r.l("expireTime", 0);
        return map("url", "https://" + (r.host() != null ? r.host() : "localhost:" + HTTPS_PORT) + "/zc-blobstore/v1/file/" + key
                + (expire > 0 ? "?expire=" + (System.currentTimeMillis() / 1000 + expire) : ""));
    }

    private Object feedback(Req r) {
        refuse(!r.method().equals("submitFeedback"), 3002, "unknown method " + r.method());
        Account a = me(r);
        feedback.add(map("userId", a.id, "time", time(System.currentTimeMillis()), "feedback", r.m("feedback")));
        log("feedback from user " + a.id + ": " + json(r.m("feedback")).length + " bytes");
        return null;
    }

    // ---------------------------------------------------------------- websocket

    private final class Gateway extends WebSocketServer {
        private final Map<WebSocket, Long> users = new ConcurrentHashMap<>();
        private final Map<WebSocket, Set<String>> topics = new ConcurrentHashMap<>();

        Gateway() {
            super(new InetSocketAddress("localhost", SOCKET_PORT));
        }

        @Override
        public void onOpen(WebSocket c, ClientHandshake handshake) {
            topics.put(c, ConcurrentHashMap.newKeySet());
        }

        @Override
        public void onClose(WebSocket c, int code, String reason, boolean remote) {
            topics.remove(c);
            users.remove(c);
        }

        @Override
        public void onError(WebSocket c, Exception e) {
            log("websocket: " + e);
        }

        @Override
        public void onMessage(WebSocket c, String text) {
            Map<String, Object> frame = GSON.fromJson(text, MAP), header = cast(frame.get("header"));
            String name = str(header.get("X-Zc-Msg-Name"));
            Object result;
            try {
                synchronized (CloudStandIn.this) {
                    result = frame(c, name, header, cast(frame.get("payload")));
                }
            } catch (Err e) {
                result = e;
            } catch (RuntimeException e) {
                result = new Err(3000, e.toString());
            }
            Map<String, Object> payload = map("errorCode", 0);
            if (result instanceof Err) {
                log("websocket " + name + " -> error " + ((Err) result).code + " " + ((Err) result).getMessage());
                payload = map("errorCode", ((Err) result).code, "error", ((Err) result).getMessage(), "description", ((Err) result).getMessage());
            }
            send(c, map("header", map("X-Zc-Msg-Name", name, "X-Zc-Seq-Id", header.get("X-Zc-Seq-Id")), "payload", payload));
        }

        private Object frame(WebSocket c, String name, Map<String, Object> header, Map<String, Object> payload) {
            if (name.equals("loginWithSign")) {
                Account a = signer(k -> header.get(k) == null ? null : str(header.get(k)), false);
                refuse(a == null, 3015, "signature required");
                users.put(c, a.id);
                return null;
            }
            Long uid = users.get(c);
            refuse(uid == null, 3015, "log in first");
            if (name.equals("heartbeat")) {
                return null;
            }
            refuse(!name.equals("subscribe") && !name.equals("unSubscribe"), 3002, "unknown frame " + name);
            String type = str(payload.get("type")), key = key(payload.get("key"));
            if (List.of("zc-status", "zc-property", "zc-warning").contains(type)) {
                member(Long.parseLong(key), accounts.get(uid));
            }
            String topic = header.get("X-Zc-Sub-Domain") + "|" + type + "|" + key;
            if (name.equals("subscribe")) {
                topics.get(c).add(topic);
            } else {
                topics.get(c).remove(topic);
            }
            return null;
        }

        /** Sends what changed to the subscribers of (sub-domain, type, key): deviceData, classData or customData. */
        void push(String subDomain, String type, String key, Object value) {
            String name = type.equals("zc-class") ? "classData" : type.startsWith("zc-") ? "deviceData" : "customData";
            Map<String, Object> header = map("X-Zc-Msg-Name", name);
            if (subDomain != null) {
                header.put("X-Zc-Sub-Domain", subDomain);
            }
            Object payload = name.equals("classData") ? value : map("type", type, "key", key, "value", value);
            for (Map.Entry<WebSocket, Set<String>> e : topics.entrySet()) {
                if (e.getValue().contains(subDomain + "|" + type + "|" + key)) {
                    send(e.getKey(), map("header", header, "payload", payload));
                }
            }
        }

        private void send(WebSocket c, Object frame) {
            try {
                c.send(GSON.toJson(frame));
            } catch (RuntimeException e) {
                log("websocket send: " + e);
            }
        }

        private String key(Object key) {
            return key instanceof String ? (String) key : GSON.toJson(key);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Err unknown(Req r) {
        return new Err(3002, "unknown method " + r.method());
    }

    private static void refuse(boolean refused, int code, String why) {
        if (refused) {
            throw new Err(code, why);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xFF));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String line) {
        System.out.println("[cloud] " + line);
    }
}
