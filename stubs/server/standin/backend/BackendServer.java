/*
 * Stand-in for the app's backend HTTP API, for local runs and tests only. It is also the stand-in
 * for the SMS gateway: SMS codes are random, are never sent anywhere, and are written to this
 * server's log (stdout) as "SMS to <phone>: <code>".
 * It also stands in for OSS object storage: STS keys from /api/app/ali/token, objects under /<bucket>/<key>.
 * Everything (users, passwords, tokens, devices, family, records, logs, releases, objects) lives in memory and is lost on stop.
 * Listens on 127.0.0.1 only. Needs only the JDK and jackson-databind.
 */
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    /** Profile fields a client may change through /api/app/me; phone, id, uKey, expirationTime are server-owned. */
    private static final List<String> TEXT_FIELDS = Arrays.asList(
            "fullName", "dateOfBirth", "contacts", "contactsPhone", "province", "city", "allergy", "imagepath");
    private static final List<String> INT_FIELDS = Arrays.asList("gender", "height", "weight");
    private static final List<String> USER_FIELDS = Arrays.asList("fullName", "gender", "dateOfBirth", "height",
            "weight", "contacts", "contactsPhone", "province", "city", "allergy", "BPace", "imagepath");
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("/api/app/login", "/api/app/register",
            "/api/app/user/register/verification", "/api/app/user/changePassword/sendSmsCode", "/api/app/user/changePassword"));
    private static final long CODE_TTL_MS = 5 * 60 * 1000L;
    private static final int CODE_MAX_TRIES = 5;
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{5,20}");
    private static final ObjectMapper M = new ObjectMapper();

    private static final class User {
        long id; String uKey, phone, appCode; byte[] salt, pwHash; long paidUntil;
        final ObjectNode profile = M.createObjectNode();
        final Map<String, ObjectNode> family = new LinkedHashMap<>(); // by member phone
        final Set<String> listeners = new LinkedHashSet<>();
        final List<String> logs = new ArrayList<>();
    }
    private static final class Code { String code; long expiresAt; int tries; }
    private static final class Device { String sn, model, mac; Long ownerId; long boundAt; }
    @SuppressWarnings("serial")
    private static final class ApiError extends RuntimeException {
        final int status, priority;
        String entry; // the field an error is about, for AccountService's "entries"
        ApiError(int status, int priority, String title) { super(title); this.status = status; this.priority = priority; }
    }

    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<Long, User> usersById = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();             // by purpose|phone
    private final Map<String, Device> devices = new LinkedHashMap<>();    // by sn
    private final Map<Long, ObjectNode> records = new LinkedHashMap<>();  // ECG records by id
    private final Map<String, ObjectNode> payOrders = new LinkedHashMap<>(); // by prepayId
    private final Map<String, ObjectNode> releases = new LinkedHashMap<>(); // newest app release by appCode
    private final Map<String, byte[]> apks = new HashMap<>();             // by appCode/appVersion
    private final Map<String, String[]> stsKeys = new HashMap<>();        // AccessKeyId -> {secret, token, expiresAt}
    private final Map<String, byte[]> objects = new HashMap<>();          // OSS objects by bucket/key
    private static final Set<String> PUBLIC_BUCKETS = Collections.singleton("nextlibpub"); // anyone may GET (avatars)
    private boolean refuseSts;
    private final List<String> log = new ArrayList<>();
    private final byte[] paySignKey = new byte[32];
    private final String partnerId = String.valueOf(1_000_000_000L + rnd.nextInt(900_000_000));
    private long nextUserId = 1, nextRecordId = 1;
    private HttpServer http;
    private ExecutorService pool;

    // ---------------------------------------------------------------- public API

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        s.rnd.nextBytes(s.paySignKey);
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.pool = Executors.newFixedThreadPool(8);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.log("listening on " + s.baseUrl());
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last code "sent" to phone, read back from this server's own SMS log lines; null if none. */
    public synchronized String lastSmsCode(String phone) {
        String prefix = "SMS to " + phone + ": ";
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith(prefix)) return log.get(i).substring(prefix.length()).trim();
        }
        return null;
    }

    /** The only way a user becomes paid (pay orders never do it). */
    public synchronized void setPaidUntil(String phone, long epochMillis) {
        User u = usersByPhone.get(phone);
        if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
        u.paidUntil = epochMillis;
        log("paid-until of " + phone + " set to " + epochMillis);
    }

    /** Publishes a release: /api/app/appsoft/{appCode}/{older version} offers it, .../file/{version} serves the apk. */
    public synchronized void publishApp(String appCode, int version, String display, boolean force, byte[] apk) {
        releases.put(appCode, obj("appCode", appCode, "appVersion", version, "versionDisplay", display, "forceUpdate", force));
        apks.put(appCode + "/" + version, apk);
    }

    /** Sleep and SpO2 records reach the server from the devices' own link, never from the app: a test adds them here. */
    public synchronized void addRecord(String phone, String kind, String json) {
        try {
            ObjectNode r = (ObjectNode) M.readTree(json);
            r.setAll(obj("id", nextRecordId, "userId", usersByPhone.get(phone).id, "kind", kind));
            records.put(nextRecordId++, r);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The log files a user's app uploaded to /api/logfile, oldest first. */
    public synchronized List<String> logFiles(String phone) { return new ArrayList<>(usersByPhone.get(phone).logs); }

    /** The stored OSS object, or null. */
    public synchronized byte[] object(String bucket, String key) { return objects.get(bucket + "/" + key); }

    /** While set, /api/app/ali/token refuses to hand out keys (as when the account has no OSS rights). */
    public synchronized void refuseStsTokens(boolean refuse) { refuseSts = refuse; }

    // ---------------------------------------------------------------- HTTP plumbing

    private synchronized void log(String line) { log.add(line); System.out.println(line); }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonNode out;
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        // The raw request target is used: "//api/..." would otherwise be parsed as an authority.
        String target = ex.getRequestURI().toString();
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (!path.startsWith("/api/")) {
            oss(ex, method, target);
            return;
        }
        try {
            Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
            String token = ex.getRequestHeaders().getFirst("Authorization"); // the app sends it raw, also as ?token=
            if (token != null && token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7);
            if (token == null || token.trim().isEmpty()) token = query.get("token");
            token = token == null ? null : token.trim();
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonNode body;
            try {
                body = raw.length == 0 ? M.missingNode() : M.readTree(raw);
            } catch (IOException e) {
                body = null;
            }
            synchronized (this) {
                if (body == null && !path.equals("/api/logfile")) {
                    if (!PUBLIC.contains(path)) auth(token);
                    throw new ApiError(400, 1000, "请求体不是有效的JSON");
                }
                out = route(method, path, query, token, body, raw);
            }
        } catch (ApiError e) {
            status = e.status;
            out = obj("priority", e.priority, "title", e.getMessage());
            if (e.entry != null) ((ObjectNode) out).set("entries", obj(e.entry, obj("key", e.entry, "value", e.getMessage())));
        } catch (RuntimeException e) {
            status = 500;
            out = obj("priority", 500, "title", "服务器内部错误: " + e);
            e.printStackTrace();
        }
        log(method + " " + path + " -> " + status);
        byte[] bytes = out instanceof BinaryNode ? out.binaryValue() : M.writeValueAsBytes(out);
        ex.getResponseHeaders().set("Content-Type", out instanceof BinaryNode ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Builds a JSON object from key, value pairs. Errors use {"priority": code, "title": message}, as AccountService reads them. */
    private static ObjectNode obj(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) {
            n.set((String) kv[i], kv[i + 1] instanceof JsonNode ? (JsonNode) kv[i + 1] : M.valueToTree(kv[i + 1]));
        }
        return n;
    }

    private static Map<String, String> parseQuery(String qs) {
        Map<String, String> m = new HashMap<>();
        for (String kv : qs.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(i < 0 ? "" : kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] g = new String[m.groupCount()];
        for (int i = 0; i < g.length; i++) g[i] = URLDecoder.decode(m.group(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
        return g;
    }

    private static void need(String method, String... allowed) {
        if (!Arrays.asList(allowed).contains(method)) throw new ApiError(405, 405, "不支持的请求方法 " + method);
    }

    private static String text(JsonNode body, String field, String what) {
        JsonNode n = body.get(field);
        String v = n == null || n.isNull() ? "" : n.asText().trim();
        if (v.isEmpty()) throw new ApiError(400, 1000, what + "不能为空 (" + field + ")");
        return v;
    }

    private static String phone(JsonNode body) {
        String p = text(body, "phone", "手机号");
        if (!PHONE.matcher(p).matches()) throw new ApiError(400, 1000, "手机号格式不正确");
        return p;
    }

    // ---------------------------------------------------------------- routing

    private JsonNode route(String method, String path, Map<String, String> query, String token, JsonNode body, byte[] raw) {
        String[] g;
        switch (path) {
            case "/api/app/login": need(method, "POST"); return login(body);
            case "/api/app/user/register/verification": need(method, "POST"); return sendRegisterCode(body);
            case "/api/app/register": need(method, "POST"); return register(body);
            case "/api/app/user/changePassword/sendSmsCode": need(method, "POST"); return sendChangePasswordCode(body);
            case "/api/app/user/changePassword": need(method, "POST"); return changePassword(body);
            case "/api/app/me":
                need(method, "GET", "POST", "PUT");
                return method.equals("GET") ? userJson(auth(token)) : updateMe(auth(token), body);
            case "/api/app/user/me/bind/devices": need(method, "GET"); return boundDevices(auth(token));
            case "/api/app/me/bind/family_members": need(method, "GET"); return familyList(auth(token));
            case "/api/app/me/bind/send_verification": need(method, "POST"); return sendBindCode(auth(token), body);
            case "/api/app/me/bind/family_member": need(method, "POST"); return bindFamily(auth(token), body);
            case "/api/app/me/unbind/family_member": need(method, "POST"); return unbindFamily(auth(token), body);
            case "/api/app/me/listener/item": need(method, "POST", "DELETE"); return listeners(auth(token), method, body);
            case "/api/point/verify": need(method, "POST"); return verifyPoint(auth(token), body);
            case "/api/ecg/record": need(method, "POST"); return addEcg(auth(token), body);
            case "/api/logfile": need(method, "POST"); return logFile(auth(token), raw);
            case "/api/app/ali/token": need(method, "GET"); return stsToken();
            default: break;
        }
        if ((g = match("/api/fee/service/expired/([^/]+)/([^/]+)", path)) != null) {
            need(method, "GET");
            User u = auth(token);
            if (!u.phone.equals(g[1])) throw new ApiError(403, 403, "只能查询本人的服务期限");
            return obj("expired", u.paidUntil > 0 ? u.paidUntil : 0L);
        }
        if ((g = match("/api/apppay/wx/payOrder/([^/]+)/([^/]+)", path)) != null) {
            need(method, "POST");
            return payOrder(auth(token), g[0], g[1], body);
        }
        if ((g = match("/api/app/device/([^/]+)/(bindMe|unbindMe)", path)) != null) {
            need(method, "POST");
            return g[1].equals("bindMe") ? bindDevice(auth(token), g[0], body) : unbindDevice(auth(token), g[0]);
        }
        if ((g = match("/api/device/([^/]+)/info", path)) != null) {
            need(method, "GET");
            auth(token);
            Device d = devices.get(g[0]);
            if (d == null) throw new ApiError(404, 404, "设备不存在: " + g[0]);
            return deviceJson(d);
        }
        if ((g = match("/api/ecg/([0-9]{1,18})/(doAi|end)", path)) != null) {
            need(method, g[1].equals("end") ? new String[]{"GET", "PUT"} : new String[]{"PUT"});
            return ecgAction(auth(token), Long.parseLong(g[0]), g[1], method, body);
        }
        if ((g = match("/api/(ecg|slp|spo2)/records", path)) != null) {
            need(method, "GET");
            return listRecords(auth(token), g[0], query);
        }
        if ((g = match("/api/app/appsoft/([^/]+)/file/([0-9]{1,9})", path)) != null) {
            need(method, "GET");
            byte[] apk = apks.get(g[0] + "/" + g[1]);
            if (apk == null) throw new ApiError(404, 404, "没有该版本的安装包: " + g[0] + " " + g[1]);
            return new BinaryNode(apk);
        }
        if ((g = match("/api/app/appsoft/([^/]+)/([0-9]{1,9})", path)) != null) {
            need(method, "GET");
            ObjectNode r = releases.get(g[0]);
            if (r == null || r.get("appVersion").asInt() <= Integer.parseInt(g[1])) throw new ApiError(404, 404, "已是最新版本");
            return r;
        }
        throw new ApiError(404, 404, "接口不存在: " + path);
    }

    private User auth(String token) {
        Long id = token == null ? null : tokens.get(token);
        if (id == null) throw new ApiError(401, 401, "未登录或登录已失效");
        return usersById.get(id);
    }

    // ---------------------------------------------------------------- accounts and SMS codes

    private ObjectNode login(JsonNode body) {
        String name = text(body, "nameOrEmailOrPhone", "账号");
        String pw = text(body, "password", "密码");
        User u = usersByPhone.get(name);
        if (u == null) { // a unique full name also signs in
            List<User> named = new ArrayList<>();
            for (User x : usersByPhone.values()) if (name.equals(x.profile.path("fullName").asText(null))) named.add(x);
            if (named.size() == 1) u = named.get(0);
        }
        // Titles carry the words AccountService.login looks for ("未注册", "密码").
        if (u == null) throw new ApiError(400, 1000, "该账号未注册");
        if (!MessageDigest.isEqual(u.pwHash, hash(pw, u.salt))) throw new ApiError(400, 1000, "密码错误");
        String token = randomHex(16);
        tokens.put(token, u.id);
        log("login " + u.phone);
        return obj("token", token);
    }

    private ObjectNode sendRegisterCode(JsonNode body) {
        String p = phone(body);
        if (usersByPhone.containsKey(p)) throw new ApiError(400, 1000, "该号码已注册");
        return sendCode("register", p);
    }

    private ObjectNode register(JsonNode body) {
        String p = phone(body), code = text(body, "verifyCode", "验证码");
        String pw = text(body, "password", "密码"), appCode = text(body, "code", "应用代码");
        if (usersByPhone.containsKey(p)) throw new ApiError(400, 1000, "该号码已注册");
        checkPassword(pw);
        checkCode("register", p, code);
        User u = new User();
        u.id = nextUserId++;
        u.uKey = randomHex(8);
        u.phone = p;
        u.appCode = appCode;
        setPassword(u, pw);
        usersByPhone.put(p, u);
        usersById.put(u.id, u);
        log("registered " + p + " as user " + u.id);
        return userJson(u);
    }

    private ObjectNode sendChangePasswordCode(JsonNode body) {
        String p = phone(body);
        if (!usersByPhone.containsKey(p)) throw new ApiError(400, 1000, "该号码未注册");
        return sendCode("changePassword", p);
    }

    private ObjectNode changePassword(JsonNode body) {
        String p = phone(body), code = text(body, "verifyCode", "验证码"), pw = text(body, "password", "密码");
        User u = usersByPhone.get(p);
        if (u == null) throw new ApiError(400, 1000, "该号码未注册");
        checkPassword(pw);
        checkCode("changePassword", p, code);
        setPassword(u, pw);
        tokens.values().removeIf(id -> id == u.id); // old sessions end with the old password
        log("password changed for " + p);
        return obj("phone", p, "passwordChanged", true);
    }

    private static void checkPassword(String pw) {
        if (pw.length() < 4) throw new ApiError(400, 1000, "密码至少4位");
    }

    private void setPassword(User u, String pw) {
        u.salt = new byte[16];
        rnd.nextBytes(u.salt);
        u.pwHash = hash(pw, u.salt);
    }

    private ObjectNode sendCode(String purpose, String p) {
        Code c = new Code();
        c.code = String.format("%06d", rnd.nextInt(1_000_000));
        c.expiresAt = System.currentTimeMillis() + CODE_TTL_MS;
        codes.put(purpose + "|" + p, c);
        log("SMS to " + p + ": " + c.code);
        return obj("phone", p, "expiresInSeconds", CODE_TTL_MS / 1000);
    }

    /** Codes are single use, expire after 5 minutes and die after 5 wrong tries. Priority 10004 is what RegisterActivity
     *  looks for; the password change answers as AccountService.handleRegister reads it (999 with a "verificationcode" entry). */
    private void checkCode(String purpose, String p, String given) {
        String key = purpose + "|" + p;
        Code c = codes.get(key);
        if (c == null || c.expiresAt < System.currentTimeMillis()) {
            codes.remove(key);
            throw new ApiError(400, 10004, "验证码无效或已过期");
        }
        if (!c.code.equals(given)) {
            if (++c.tries >= CODE_MAX_TRIES) codes.remove(key);
            ApiError wrong = new ApiError(400, purpose.equals("changePassword") ? 999 : 10004, "验证码错误");
            if (wrong.priority == 999) wrong.entry = "verificationcode";
            throw wrong;
        }
        codes.remove(key);
    }

    private ObjectNode userJson(User u) {
        ObjectNode n = obj("id", u.id, "uKey", u.uKey, "phone", u.phone);
        for (String f : USER_FIELDS) n.set(f, u.profile.has(f) ? u.profile.get(f) : M.nullNode());
        n.put("expirationTime", u.paidUntil <= 0 ? null
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(u.paidUntil)));
        return n;
    }

    /** Merges the non-null known fields, all checked before any is stored; other fields are ignored. */
    private ObjectNode updateMe(User u, JsonNode body) {
        if (!body.isObject()) throw new ApiError(400, 1000, "请求体必须是JSON对象");
        ObjectNode changes = M.createObjectNode();
        for (String f : TEXT_FIELDS) {
            JsonNode v = body.get(f);
            if (v == null || v.isNull()) continue;
            if (!v.isValueNode()) throw new ApiError(400, 1000, f + " 必须是文本");
            changes.put(f, v.asText());
        }
        for (String f : INT_FIELDS) {
            JsonNode v = body.get(f);
            if (v == null || v.isNull()) continue;
            if (!(v.isIntegralNumber() && v.canConvertToInt() || v.isTextual() && v.asText().matches("[0-9]{1,9}")) || v.asInt() < 0)
                throw new ApiError(400, 1000, f + " 必须是非负整数");
            if (f.equals("gender") && v.asInt() != 1 && v.asInt() != 2) throw new ApiError(400, 1000, "gender 只能是1或2");
            changes.put(f, v.asInt());
        }
        JsonNode bp = body.get("BPace");
        if (bp != null && !bp.isNull()) {
            if (!bp.isBoolean()) throw new ApiError(400, 1000, "BPace 必须是布尔值");
            changes.put("BPace", bp.booleanValue());
        }
        u.profile.setAll(changes);
        return userJson(u);
    }

    // ---------------------------------------------------------------- pay orders

    /** Creates and keeps a prepay order; it never changes paid-until (only setPaidUntil does). */
    private ObjectNode payOrder(User u, String appId, String phone, JsonNode body) {
        if (!u.phone.equals(phone)) throw new ApiError(403, 403, "只能为本人下单");
        JsonNode money = body.get("money"), times = body.get("times");
        if (money == null || !money.isIntegralNumber() || money.asLong() <= 0) throw new ApiError(400, 1000, "money 必须是正整数(分)");
        if (times == null || !times.isIntegralNumber() || times.asLong() <= 0) throw new ApiError(400, 1000, "times 必须是正整数(天)");
        String featureId = text(body, "featureId", "featureId");
        // The prepay id is made up locally from "wx" and random hex; a real one comes back from
        // WeChat Pay's unified order call, which is never made here.
        ObjectNode order = obj("appId", appId, "partnerId", partnerId, "prepayId", "wx" + randomHex(14),
                "packageValue", "Sign=WXPay", "nonceStr", randomHex(16), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder toSign = new StringBuilder();
        // Keys are signed lowercased and sorted, so packageValue goes in as "packagevalue";
        // WeChat's APP payment signs that value under the key "package".
        for (String k : new TreeSet<>(Arrays.asList("appId", "nonceStr", "packageValue", "partnerId", "prepayId", "timeStamp"))) {
            toSign.append(toSign.length() == 0 ? "" : "&").append(k.toLowerCase(Locale.ROOT)).append('=').append(order.get(k).asText());
        }
        // The HMAC key is random for each server start, not a merchant API key, so nothing outside
        // this server can check the sign.
        order.put("sign", hmacHex(toSign.toString()).toUpperCase(Locale.ROOT));
        String prepayId = order.get("prepayId").asText();
        payOrders.put(prepayId, order.deepCopy().setAll(obj("phone", phone, "money", money.asLong(), "times", times.asLong(),
                "featureId", featureId, "body", body.path("body").asText(""), "state", "NOTPAY")));
        log("pay order " + prepayId + " for " + phone + ": " + money.asLong() + " fen, " + times.asLong() + " days, NOTPAY");
        return order;
    }

    // ---------------------------------------------------------------- devices

    private ObjectNode deviceJson(Device d) {
        ObjectNode n = obj("sn", d.sn, "model", d.model, "mac", d.mac, "bound", d.ownerId != null);
        if (d.ownerId != null) n.put("bindTime", d.boundAt);
        return n;
    }

    private boolean owns(User u, Device d) { return d != null && d.ownerId != null && d.ownerId == u.id; }

    private ObjectNode bindDevice(User u, String sn, JsonNode body) {
        Device d = devices.get(sn);
        if (d != null && d.ownerId != null && !owns(u, d)) throw new ApiError(409, 1000, "设备已被其他用户绑定: " + sn);
        if (d == null) { d = new Device(); d.sn = sn; devices.put(sn, d); }
        if (body.hasNonNull("model")) d.model = body.get("model").asText();
        if (body.hasNonNull("mac")) d.mac = body.get("mac").asText();
        if (d.ownerId == null) d.boundAt = System.currentTimeMillis();
        d.ownerId = u.id;
        return deviceJson(d);
    }

    private ObjectNode unbindDevice(User u, String sn) {
        Device d = devices.get(sn);
        if (!owns(u, d)) throw new ApiError(404, 404, "未绑定该设备: " + sn);
        d.ownerId = null;
        return deviceJson(d);
    }

    private ArrayNode boundDevices(User u) {
        ArrayNode a = M.createArrayNode();
        for (Device d : devices.values()) if (owns(u, d)) a.add(deviceJson(d));
        return a;
    }

    // ---------------------------------------------------------------- family, listeners, points

    /** The code goes to the member's phone; it is tied to the asking user. */
    private ObjectNode sendBindCode(User u, JsonNode body) {
        String p = phone(body);
        if (p.equals(u.phone)) throw new ApiError(400, 1000, "不能绑定自己");
        if (!usersByPhone.containsKey(p)) throw new ApiError(400, 1000, "该号码未注册");
        return sendCode("bind:" + u.id, p);
    }

    private ArrayNode bindFamily(User u, JsonNode body) {
        String p = phone(body), callName = text(body, "callName", "称呼"), code = text(body, "verifyCode", "验证码");
        User member = usersByPhone.get(p);
        if (member == null) throw new ApiError(400, 1000, "该号码未注册");
        if (member == u) throw new ApiError(400, 1000, "不能绑定自己");
        checkCode("bind:" + u.id, p, code);
        u.family.put(p, obj("phone", p, "callName", callName, "userId", member.id, "uKey", member.uKey,
                "bindTime", System.currentTimeMillis()));
        return familyList(u);
    }

    private ArrayNode familyList(User u) {
        ArrayNode a = M.createArrayNode();
        for (ObjectNode m : u.family.values()) {
            JsonNode name = usersById.get(m.get("userId").asLong()).profile.get("fullName");
            a.add(m.deepCopy().set("fullName", name == null ? M.nullNode() : name));
        }
        return a;
    }

    private ArrayNode unbindFamily(User u, JsonNode body) {
        String p = phone(body);
        if (u.family.remove(p) == null) throw new ApiError(404, 404, "未绑定该家庭成员: " + p);
        return familyList(u);
    }

    /** Body ["U:<userId>", ...]. */
    private ArrayNode listeners(User u, String method, JsonNode body) {
        List<String> items = new ArrayList<>();
        if (body.isArray()) body.forEach(i -> items.add(i.asText()));
        if (items.isEmpty()) throw new ApiError(400, 1000, "需要监听对象列表, 如 [\"U:1\"]");
        for (String it : items) {
            if (!it.matches("U:[0-9]{1,18}") || !usersById.containsKey(Long.parseLong(it.substring(2))))
                throw new ApiError(400, 1000, "无效的监听对象: " + it);
        }
        if (method.equals("POST")) u.listeners.addAll(items); else u.listeners.removeAll(items);
        ArrayNode a = M.createArrayNode();
        u.listeners.forEach(a::add);
        return a;
    }

    /** A point is "U:<id>" (self or a bound family member) or "D:<sn>" (a device bound to the caller). */
    private ObjectNode verifyPoint(User u, JsonNode body) {
        text(body, "code", "code");
        text(body, "accessKey", "accessKey");
        String id = text(body, "id", "id");
        boolean ok = id.equals("U:" + u.id) || id.startsWith("D:") && owns(u, devices.get(id.substring(2)));
        for (ObjectNode m : u.family.values()) ok |= id.equals("U:" + m.get("userId").asLong());
        if (!ok) throw new ApiError(403, 403, "无权访问: " + id);
        return obj("id", id, "verified", true);
    }

    // ---------------------------------------------------------------- records

    private ObjectNode addEcg(User u, JsonNode body) {
        if (!body.isObject()) throw new ApiError(400, 1000, "请求体必须是JSON对象");
        ObjectNode r = ((ObjectNode) body).deepCopy();
        r.setAll(obj("id", nextRecordId++, "userId", u.id, "uKey", u.uKey, "kind", "ecg", "aiDoing", false));
        if (!r.hasNonNull("beginTime")) r.put("beginTime", System.currentTimeMillis());
        records.put(r.get("id").asLong(), r);
        return r;
    }

    private ObjectNode ecgAction(User u, long id, String action, String method, JsonNode body) {
        ObjectNode r = records.get(id);
        if (r == null || r.get("userId").asLong() != u.id) throw new ApiError(404, 404, "记录不存在: " + id);
        if (method.equals("PUT") && action.equals("doAi")) r.put("aiDoing", true);
        if (method.equals("PUT") && action.equals("end")) {
            r.setAll(obj("ended", true, "endTime", System.currentTimeMillis()));
            if (body.hasNonNull("dataLen")) r.put("dataLen", body.get("dataLen").asLong());
        }
        return r;
    }

    /** Newest first, paged by ?offset=&limit= (defaults 0 and 20). Only ECG has an upload path, so slp/spo2 stay empty. */
    private ObjectNode listRecords(User u, String kind, Map<String, String> query) {
        int offset, limit;
        try {
            offset = Math.max(0, Integer.parseInt(query.getOrDefault("offset", "0")));
            limit = Math.max(1, Integer.parseInt(query.getOrDefault("limit", "20")));
        } catch (NumberFormatException e) {
            throw new ApiError(400, 1000, "offset/limit 必须是整数");
        }
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode r : records.values()) if (r.get("userId").asLong() == u.id && kind.equals(r.get("kind").asText())) mine.add(0, r);
        ArrayNode rows = M.createArrayNode();
        for (int i = offset; i < mine.size() && i < offset + limit; i++) rows.add(mine.get(i));
        return obj("total", mine.size(), "rows", rows);
    }

    private ObjectNode logFile(User u, byte[] raw) {
        if (raw.length == 0) throw new ApiError(400, 1000, "日志文件为空");
        u.logs.add(new String(raw, StandardCharsets.UTF_8));
        return obj("size", raw.length);
    }

    // ---------------------------------------------------------------- OSS

    /** STS keys in the OSS SDK's contract (OSSAuthCredentialsProvider); the SDK asks without the app's token. */
    private ObjectNode stsToken() {
        if (refuseSts) return obj("StatusCode", 403, "ErrorCode", "AccessDenied", "ErrorMessage", "不允许访问存储服务");
        long expires = System.currentTimeMillis() + 3600 * 1000L;
        String id = "STS." + randomHex(8), secret = randomHex(16), token = randomHex(24);
        stsKeys.put(id, new String[]{secret, token, String.valueOf(expires)});
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return obj("StatusCode", 200, "AccessKeyId", id, "AccessKeySecret", secret, "SecurityToken", token, "Expiration", iso.format(new Date(expires)));
    }

    /**
     * Path-style OSS: PUT /b/k stores, POST /b/k?append&position=n appends at the object's end, GET /b/k (Range:
     * bytes=a-b) reads. Requests must carry a live STS key id and its security token (signatures are not checked);
     * GET on a public bucket needs none. Errors are OSS XML.
     */
    private void oss(HttpExchange ex, String method, String target) throws IOException {
        int q = target.indexOf('?');
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
        String p = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).substring(1).replace("+", "%2B"), StandardCharsets.UTF_8);
        int slash = p.indexOf('/');
        String bucket = slash < 0 ? p : p.substring(0, slash), key = slash < 0 ? "" : p.substring(slash + 1);
        byte[] raw = ex.getRequestBody().readAllBytes(), out = new byte[0];
        String auth = ex.getRequestHeaders().getFirst("Authorization"), code = null, msg = null;
        int status = 200;
        synchronized (this) {
            String[] sts = auth == null || !auth.startsWith("OSS ") ? null : stsKeys.get(auth.substring(4).split(":")[0]);
            byte[] obj = objects.get(bucket + "/" + key);
            // A request with no Authorization header to a non-public bucket gets
            // InvalidAccessKeyId here; real OSS answers such anonymous access with AccessDenied.
            if (auth == null ? !(method.equals("GET") && PUBLIC_BUCKETS.contains(bucket)) : sts == null) {
                status = 403; code = "InvalidAccessKeyId"; msg = "The OSS Access Key Id you provided does not exist in our records.";
            } else if (sts != null && (!sts[1].equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))
                    || Long.parseLong(sts[2]) < System.currentTimeMillis())) {
                status = 403; code = "InvalidSecurityToken"; msg = "The security token you provided is invalid or expired.";
            } else if (key.isEmpty()) {
                status = 400; code = "InvalidObjectName"; msg = "The specified object is not valid.";
            } else if (method.equals("PUT")) {
                objects.put(bucket + "/" + key, obj = raw);
            } else if (method.equals("POST") && query.containsKey("append")) {
                long at = Long.parseLong(query.getOrDefault("position", "0")), len = obj == null ? 0 : obj.length;
                if (at != len) {
                    status = 409; code = "PositionNotEqualToLength"; msg = "Position is not equal to file length.";
                } else {
                    byte[] all = Arrays.copyOf(obj == null ? new byte[0] : obj, (int) len + raw.length);
                    System.arraycopy(raw, 0, all, (int) len, raw.length);
                    objects.put(bucket + "/" + key, obj = all);
                    ex.getResponseHeaders().set("x-oss-next-append-position", String.valueOf(all.length));
                }
            } else if (!method.equals("GET")) {
                // DELETE and HEAD, which real OSS serves for objects, fall through to here and get
                // 405.
                status = 405; code = "MethodNotAllowed"; msg = "The specified method is not allowed against this resource.";
            } else if (obj == null) {
                status = 404; code = "NoSuchKey"; msg = "The specified key does not exist.";
            } else {
                out = obj;
                Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
                if (m.matches() && Long.parseLong(m.group(1)) < obj.length) {
                    int from = Integer.parseInt(m.group(1));
                    int to = m.group(2).isEmpty() ? obj.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), obj.length - 1);
                    out = Arrays.copyOfRange(obj, from, to + 1);
                    status = 206;
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + obj.length);
                }
            }
            if (code == null) ex.getResponseHeaders().set("ETag", "\"" + md5Hex(obj) + "\"");
        }
        String requestId = randomHex(12);
        if (code != null) {
            out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + msg + "</Message><RequestId>"
                    + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
        }
        log("OSS " + method + " /" + bucket + "/" + key + " -> " + status);
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        ex.getResponseHeaders().set("Content-Type", code != null ? "application/xml" : "application/octet-stream");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String md5Hex(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(b)).toUpperCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- crypto helpers

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static byte[] hash(String pw, byte[] salt) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 10_000, 256)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hmacHex(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(paySignKey, "HmacSHA256"));
            return hex(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
