/*
 * Stand-in for the app's own HTTP API server (the real one can't be had), for the tests and the
 * start command. It serves every URL of helper.ApiManageHelper on that class's HOST, doing the
 * work in memory (Store) on a catalogue seeded from stubserver/data.json, plus the files under
 * stubserver/static/ and the Qiniu form upload (POST / with token, key and file parts).
 * It cannot send SMS: codes go to the log (System.err) and to lastSmsCode.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsatia.helper.ApiManageHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.checkPassword;
import static stubserver.Store.checkPhone;
import static stubserver.Store.fail;
import static stubserver.Store.find;
import static stubserver.Store.found;
import static stubserver.Store.invalid;
import static stubserver.Store.set;
import static stubserver.Store.str;

/**
 * Serves the app's HTTP API from memory on the host and port of ApiManageHelper.HOST. Each request
 * is read whole and parsed into a Req holding the query parameters and, when the body is a JSON
 * object, that body. The path is matched against the routes in the order on() registered them. The
 * handler runs while holding the Store's lock, so it never interleaves with the test helpers,
 * which take the same lock. A Store.Fail becomes its own status and body, any other exception a
 * 500, and a path known only under another method a 405.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String HOLDER = "stubserver.running";
    private static StubServer running;

    public final String base;
    private final Store store;
    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final Runnable stopper = this::stop;
    private boolean verbose;

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    /**
     * Starts once per JVM on the host and port of ApiManageHelper.HOST; returns the running one.
     * Each Robolectric sandbox loads its own copy of this class: the copy that holds the port is
     * registered in the system properties, and a copy from another sandbox stops it and takes over
     * (starting again from the seed state). The lock is the interned HOLDER string, one per JVM.
     */
    public static StubServer startDefault() {
        synchronized (HOLDER) {
            Object holder = System.getProperties().get(HOLDER);
            if (running != null && holder == running.stopper) return running;
            if (holder instanceof Runnable other) other.run();
            URI u = URI.create(ApiManageHelper.HOST);
            try {
                running = new StubServer(u.getHost(), u.getPort() < 0 ? 80 : u.getPort());
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stub server on " + ApiManageHelper.HOST, e);
            }
            System.getProperties().put(HOLDER, running.stopper);
            return running;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = startDefault();
        s.verbose = true;
        System.err.println("Stub server on " + s.base + " (accounts 13800000001/password1, 13800000002/password2)");
        Thread.currentThread().join();
    }

    private StubServer(String host, int port) throws IOException {
        base = "http://" + host + ":" + port;
        store = new Store(base);
        routes();
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        synchronized (HOLDER) {
            http.stop(0);
            System.getProperties().remove(HOLDER, stopper);
            if (running == this) running = null;
        }
    }

    // ---- for tests (the state itself: store(), read it while holding its lock)

    public Store store() {
        return store;
    }

    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastCodes.get(phone);
        }
    }

    public Store.User user(String phone) {
        synchronized (store) {
            return store.userByPhone(phone);
        }
    }

    public void markOrderPaid(String orderId) {
        synchronized (store) {
            for (JsonObject o : store.orders) if (str(o, "id").equals(orderId)) o.addProperty("status", 1);
        }
    }

    /** Edits a seeded event until the next reset, e.g. its ticket dates (fixed in the seed; the app offers only today's and later ones) or an h5 page. */
    public void editEvent(long eventId, java.util.function.Consumer<JsonObject> edit) {
        synchronized (store) {
            edit.accept(find(store.events, eventId));
        }
    }

    /** Moves the server clock (token, code and payment expiry) forward. */
    public void advanceClock(long seconds) {
        synchronized (store) {
            store.clockOffset += seconds;
        }
    }

    /** The version (and update type: 10 optional, 20 recommended, 30 forced) the update check offers. */
    public void setLatestVersion(String version, int type) {
        synchronized (store) {
            store.latestVersion = version;
            store.seed.getAsJsonObject("app").addProperty("type", type);
        }
    }

    /** The page size of lists the app asks for without per-page (the seed's per_page). */
    public void setPerPage(int perPage) {
        synchronized (store) {
            store.seed.addProperty("per_page", perPage);
        }
    }

    /** The organiser answers a question; the asker gets a notification. */
    public void answerQuestion(long questionId, String body) {
        synchronized (store) {
            for (JsonObject q : store.questions) {
                if (q.get("id").getAsLong() != questionId) continue;
                JsonObject a = new JsonObject();
                a.addProperty("id", store.id());
                a.addProperty("user_id", 3);
                a.addProperty("body", body);
                a.addProperty("created_at", store.now());
                q.getAsJsonArray("answers").add(a);
                JsonObject ref = new JsonObject();
                ref.add("activity_id", q.get("activity_id"));
                ref.add("id", q.get("id"));
                store.notify(q.get("user_id").getAsLong(), 3, body, 20,
                        "jalsatia_android_app://questions/activity/" + str(q, "activity_id") + "#" + questionId, ref);
            }
        }
    }

    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    // ---- HTTP

    final class Req {
        final HttpExchange x;
        final Map<String, String> q = new HashMap<>();
        final byte[] raw;
        JsonObject body = new JsonObject();
        Matcher m;
        int pageCount = -1;

        Req(HttpExchange x, byte[] raw) {
            this.x = x;
            this.raw = raw;
            String query = x.getRequestURI().getRawQuery();
            if (query != null) for (String p : query.split("&")) {
                int i = p.indexOf('=');
                q.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
            }
            try {
                JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) body = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON (the Qiniu upload, statistics): no body params
            }
        }

        String q(String k) {
            return q.get(k);
        }

        String b(String k) {
            return str(body, k);
        }

        long id(int group) {
            return Long.parseLong(m.group(group));
        }

        String bearer() {
            String h = x.getRequestHeaders().getFirst("Authorization");
            return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
        }

        Store.User user() {
            return store.auth(bearer());
        }

        Store.User optUser() {
            try {
                return bearer() == null ? null : user();
            } catch (Store.Fail f) {
                return null;
            }
        }

        /** The page asked for by page and per-page (all items when neither is sent). */
        <T> List<T> slice(List<T> all) {
            int per = all.isEmpty() ? 1 : all.size(), page = 1;
            if (q("page") != null || q("per-page") != null) {
                per = Math.max(1, Math.min(50, num(q("per-page"), store.seed.get("per_page").getAsInt())));
                page = Math.max(1, num(q("page"), 1));
            }
            pageCount = Math.max(1, (all.size() + per - 1) / per);
            return all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per));
        }

        <T> JsonArray page(List<T> all, Function<T, JsonElement> view) {
            JsonArray a = new JsonArray();
            for (T t : slice(all)) a.add(view.apply(t));
            return a;
        }
    }

    private record Raw(String type, byte[] data) {
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int num(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A number sent as a string, or 422 on the field. */
    private static long id(String s, String field) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            throw invalid(field, "参数错误");
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private void on(String method, String regex, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(regex), h});
    }

    private void serve(HttpExchange x) throws IOException {
        try (x) {
            byte[] raw = x.getRequestBody().readAllBytes();
            Req r = new Req(x, raw);
            int status = 200;
            Object res;
            synchronized (store) {
                try {
                    res = dispatch(r, x.getRequestMethod(), x.getRequestURI().getRawPath());
                } catch (Store.Fail f) {
                    status = f.status;
                    res = f.body;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    res = fail(500, "服务器错误").body;
                }
            }
            byte[] out;
            if (res instanceof Raw raw1) {
                x.getResponseHeaders().set("Content-Type", raw1.type());
                out = raw1.data();
            } else {
                out = GSON.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                if (r.pageCount >= 0) x.getResponseHeaders().set("X-Pagination-Page-Count", String.valueOf(r.pageCount));
                if (status == 200 && "GET".equals(x.getRequestMethod()))
                    x.getResponseHeaders().set("X-Cache-Hash", Integer.toHexString(java.util.Arrays.hashCode(out)));
            }
            if (verbose) System.err.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + status);
            x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            x.getResponseBody().write(out);
        }
    }

    private Object dispatch(Req r, String method, String path) throws Exception {
        boolean pathKnown = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route[0].equals(method)) continue;
            r.m = m;
            Object res = ((Handler) route[2]).handle(r);
            return res == null ? JsonNull.INSTANCE : res;
        }
        throw pathKnown ? fail(405, "Method Not Allowed") : fail(404, "Not Found");
    }

    private static JsonObject ok() {
        return new JsonObject();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<JsonObject> newest(List<JsonObject> l, String key) {
        List<JsonObject> c = new ArrayList<>(l);
        c.sort(Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong()).reversed());
        return c;
    }

    private List<JsonObject> mine(List<JsonObject> all, Store.User u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all) if (o.get("user_id").getAsLong() == u.id) l.add(0, o);
        return l;
    }

    private static <T> List<T> keysNewestFirst(Map<T, Long> m) {
        List<T> l = new ArrayList<>(m.keySet());
        Collections.reverse(l);
        return l;
    }

    private void routes() {
        accounts();
        content();
        events();
        orders();
        on("POST", "/", this::qiniuUpload);
        on("GET", "/stat", r -> ok());
        on("GET", "/agreement\\.html", r -> resource("agreement.html"));
        on("GET", "/static/(.+)", r -> resource(r.m.group(1)));
        on("GET", "/files/(.+)", r -> {
            byte[] data = store.uploads.get(decode(r.m.group(1)));
            if (data == null) throw fail(404, "文件不存在");
            return new Raw(data.length > 3 && data[1] == 'P' && data[2] == 'N' ? "image/png" : "image/jpeg", data);
        });
    }

    private Raw resource(String name) throws IOException {
        if (name.contains("..")) throw fail(404, "Not Found");
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/static/" + name)) {
            if (in == null) throw fail(404, "Not Found");
            String ext = name.substring(name.lastIndexOf('.') + 1);
            String type = Map.of("html", "text/html; charset=UTF-8", "png", "image/png", "mp4", "video/mp4",
                    "apk", "application/vnd.android.package-archive").getOrDefault(ext, "application/octet-stream");
            return new Raw(type, in.readAllBytes());
        }
    }

    // ---- accounts

    private void accounts() {
        on("POST", "/v1/verify-codes", r -> {
            String phone = r.b("phone_number"), scenario = String.valueOf(r.q("scenario"));
            checkPhone(phone);
            Store.User owner = store.userByPhone(phone);
            switch (scenario) {
                case "signup" -> {
                    if (owner != null) throw invalid("phone_number", "该手机号已注册");
                }
                case "forget-password" -> {
                    if (owner == null) throw invalid("phone_number", "该手机号未注册");
                }
                case "bind-telephone" -> {
                    Store.User me = r.user();
                    if (owner != null && owner != me) throw invalid("phone_number", "该手机号已被其他账号绑定");
                }
                default -> throw invalid("scenario", "未知的验证码用途");
            }
            return store.sendCode(phone, scenario);
        });
        on("POST", "/v1/users", r -> {
            if ("wechat".equals(r.q("scenario"))) return wechat(r);
            String phone = r.b("phone_number"), nickname = r.b("nickname"), password = r.b("password");
            checkPhone(phone);
            if (store.userByPhone(phone) != null) throw invalid("phone_number", "该手机号已注册");
            if (blank(nickname)) throw invalid("nickname", "请填写昵称");
            checkPassword(password);
            store.useCode(phone, "signup", r.b("verify_code"));
            Store.User u = store.newUser(nickname.trim(), base + "/static/img/gray.png");
            u.phone = phone;
            u.password = password;
            return store.login(u);
        });
        on("POST", "/v1/users/wechat", this::wechat);
        on("POST", "/v1/users/weibo", r -> {
            String uid = r.b("uid");
            if (blank(uid) || blank(r.b("access_token"))) throw invalid("uid", "微博授权信息不完整");
            Store.User u = store.users.stream().filter(x -> uid.equals(x.weiboUid)).findFirst().orElse(null);
            if (u == null) {
                u = store.newUser("微博用户" + uid, base + "/static/img/gray.png");
                u.weiboUid = uid;
            }
            return store.login(u);
        });
        on("POST", "/v1/sessions", r -> {
            Store.User u = store.userByPhone(r.b("phone_number"));
            if (u == null || u.password == null || !u.password.equals(r.b("password"))) throw invalid("password", "手机号或密码错误");
            return store.login(u);
        });
        on("PUT", "/v1/sessions", r -> store.refresh(r.b("refresh_token")));
        on("DELETE", "/v1/sessions", r -> {
            if (r.bearer() == null || !store.byAccess.containsKey(r.bearer())) throw fail(401, "请先登录");
            store.logout(r.bearer());
            return ok();
        });
        on("POST", "/v1/passwords", r -> {
            if ("password".equals(r.q("scenario"))) {
                String token = r.bearer() != null ? r.bearer() : r.b("access_token");
                Store.User u = store.auth(token);
                if (u.password == null || !u.password.equals(r.b("old_password"))) throw invalid("old_password", "原密码错误");
                checkPassword(r.b("password"));
                u.password = r.b("password");
                // the new access token, as a JSON string (EditPswActivity stores the body as the token)
                return store.loginInfo(store.byAccess.get(token), u).get("access_token");
            }
            String phone = r.b("phone_number");
            Store.User u = store.userByPhone(phone);
            if (u == null) throw invalid("phone_number", "该手机号未注册");
            checkPassword(r.b("password"));
            store.useCode(phone, "forget-password", r.b("verify_code"));
            u.password = r.b("password");
            store.dropSessions(u.id);
            return store.login(u);
        });
        on("GET", "/v1/user", r -> store.userInfo(r.user(), r.q("expand")));
        on("PUT", "/v1/user", r -> {
            Store.User u = r.user();
            switch (String.valueOf(r.q("scenario"))) {
                case "nickname" -> {
                    String n = r.b("nickname");
                    if (blank(n) || n.trim().length() > 20) throw invalid("nickname", "昵称为1-20个字");
                    u.nickname = n.trim();
                }
                case "avatar" -> {
                    String key = r.b("avatar");
                    if (blank(key) || !key.startsWith("http") && !store.uploads.containsKey(key)) throw invalid("avatar", "头像文件不存在");
                    u.avatar = key.startsWith("http") ? key : base + "/files/" + key;
                }
                case "bind-telephone" -> {
                    String phone = r.b("phone_number");
                    checkPhone(phone);
                    Store.User owner = store.userByPhone(phone);
                    if (owner != null && owner != u) throw invalid("phone_number", "该手机号已被其他账号绑定");
                    checkPassword(r.b("password"));
                    store.useCode(phone, "bind-telephone", r.b("verify_code"));
                    u.phone = phone;
                    u.password = r.b("password");
                }
                default -> throw invalid("scenario", "未知的修改项");
            }
            return store.userInfo(u, r.q("expand"));
        });
        on("POST", "/v1/qiniu-tokens", r -> {
            store.auth(r.bearer() != null ? r.bearer() : r.b("access_token"));
            long deadline = store.now() + 3600;
            Base64.Encoder b64 = Base64.getUrlEncoder();
            String policy = b64.encodeToString(("{\"scope\":\"jalsatia-avatars\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
            // The middle part is a URL-safe base64 of a random store token, not an HMAC-SHA1
            // signature of the encoded policy made with a secret key as in Qiniu's upload tokens;
            // the token only means something through its entry in uploadTokens.
            String token = "stub-access-key:" + b64.encodeToString(store.token().getBytes(StandardCharsets.UTF_8)) + ":" + policy;
            store.uploadTokens.put(token, deadline);
            return obj("token", token, "exprires", 3600);
        });
        on("POST", "/v1/devices", r -> {
            Store.User u = r.optUser();
            store.devices.add(obj("device_token", r.b("device_token"), "user_id", u == null ? null : u.id));
            return ok();
        });
        on("POST", "/v1/feedbacks", r -> {
            if (blank(r.b("content"))) throw invalid("content", "请填写反馈内容");
            Store.User u = r.optUser();
            store.feedback.add(obj("user_id", u == null ? null : u.id, "content", r.b("content"), "contact", r.b("contact"), "created_at", store.now()));
            return ok();
        });
        on("GET", "/v1/notifications/unread-count", r -> {
            long n = mine(store.notifications, r.user()).stream().filter(o -> !o.get("is_read").getAsBoolean()).count();
            return obj("unread_notification_count", n);
        });
        on("GET", "/v1/notifications", r -> {
            List<JsonObject> page = r.slice(newest(mine(store.notifications, r.user()), "created_at"));
            JsonArray a = new JsonArray();
            for (JsonObject n : page) a.add(store.message(n));
            for (JsonObject n : page) n.addProperty("is_read", true);
            return a;
        });
    }

    /** WeChat signup: finds or makes the user of the posted WeChateUser. */
    private Object wechat(Req r) {
        String openid = r.b("openid");
        if (blank(openid)) throw invalid("openid", "微信授权信息不完整");
        Store.User u = store.users.stream().filter(x -> openid.equals(x.openid)).findFirst().orElse(null);
        if (u == null) {
            u = store.newUser(blank(r.b("nickname")) ? "微信用户" : r.b("nickname"), blank(r.b("headimgurl")) ? base + "/static/img/gray.png" : r.b("headimgurl"));
            u.openid = openid;
            u.sex = num(r.b("sex"), 0);
        }
        return store.login(u);
    }

    /** Qiniu form upload: multipart token, key (optional), file; answers {"hash","key"} as Qiniu does. */
    private Object qiniuUpload(Req r) throws Exception {
        r.x.getResponseHeaders().set("X-Reqid", store.token().substring(0, 16));
        String type = String.valueOf(r.x.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) throw new Store.Fail(400, obj("error", "not a multipart form"));
        Map<String, byte[]> parts = new HashMap<>();
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            String v = part.substring(h + 4);
            parts.put(name.group(1), (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(StandardCharsets.ISO_8859_1));
        }
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        Long deadline = token == null ? null : store.uploadTokens.get(token);
        // A token passes only if /v1/qiniu-tokens issued it and its deadline has not passed; no
        // signature is verified and the policy's scope is never read, unlike Qiniu, which checks
        // the signature and enforces the put policy.
        if (deadline == null) throw new Store.Fail(401, obj("error", "bad token"));
        if (store.now() > deadline) throw new Store.Fail(401, obj("error", "expired token"));
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) throw new Store.Fail(400, obj("error", "file is empty"));
        String hash = qetag(file), key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
        store.uploads.put(key, file);
        return obj("hash", hash, "key", key);
    }

    /** Qiniu's etag: SHA-1 of the data (of the 4 MB blocks' SHA-1s when larger), prefixed, URL-safe base64. */
    private static String qetag(byte[] data) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        int block = 4 << 20;
        byte[] digest;
        byte prefix = 0x16;
        if (data.length <= block) digest = sha.digest(data);
        else {
            prefix = (byte) 0x96;
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int i = 0; i < data.length; i += block) {
                sha.update(data, i, Math.min(block, data.length - i));
                all.update(sha.digest());
            }
            digest = all.digest();
        }
        byte[] out = new byte[digest.length + 1];
        out[0] = prefix;
        System.arraycopy(digest, 0, out, 1, digest.length);
        return Base64.getUrlEncoder().encodeToString(out);
    }

    // ---- content: home picks, toys, videos and the player, articles, channels and topics, old home

    private List<Long> selectVideoIds() {
        List<Long> ids = new ArrayList<>();
        for (JsonObject d : newest(list(store.seed.getAsJsonArray("selects")), "select_at"))
            for (JsonElement i : d.getAsJsonArray("items")) if (i.getAsJsonObject().has("video")) ids.add(i.getAsJsonObject().get("video").getAsLong());
        return ids;
    }

    private static List<Long> ids(List<JsonObject> l, String key) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject o : l) if (o.has(key)) ids.add(o.get(key).getAsLong());
        return ids;
    }

    /** PlayerVideos: the video itself, or up to two after (next) or before (prev) it. */
    private JsonObject window(List<Long> sequence, long videoId, String direction) {
        int i = sequence.indexOf(videoId);
        if (i < 0) throw fail(404, "视频不存在");
        int from = "/next".equals(direction) ? i + 1 : "/prev".equals(direction) ? Math.max(0, i - 2) : i;
        int to = "/next".equals(direction) ? Math.min(sequence.size(), i + 3) : "/prev".equals(direction) ? i : i + 1;
        JsonArray a = new JsonArray();
        for (long id : sequence.subList(from, to)) a.add(store.video(find(store.videos, id)));
        return obj("list", a, "length", sequence.size(), "position", from);
    }

    private JsonObject channelOrTopic(long id, JsonArray in) {
        return found(find(in, id), in == store.topics ? "话题" : "频道");
    }

    private void content() {
        on("GET", "/v1/selects", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject d : r.slice(newest(list(store.seed.getAsJsonArray("selects")), "select_at"))) {
                JsonArray select = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("items")) {
                    JsonObject i = e.getAsJsonObject();
                    if (i.has("video")) select.add(obj("video_model", store.video(find(store.videos, i.get("video").getAsLong()))));
                    if (i.has("article")) select.add(obj("article_model", store.article(find(store.articles, i.get("article").getAsLong()))));
                    if (i.has("activity")) select.add(obj("activity_model", store.event(find(store.events, i.get("activity").getAsLong()))));
                }
                a.add(obj("select", select, "select_at", d.get("select_at")));
            }
            return a;
        });
        on("GET", "/v1/selects/videos/(\\d+)(/next|/prev)?", r -> window(selectVideoIds(), r.id(1), r.m.group(2)));
        on("GET", "/v1/toys", r -> r.page(list(store.seed.getAsJsonArray("toys")), t -> {
            boolean video = t.has("video");
            JsonObject o = obj("id", t.get("id"), "content_tid", video ? 10 : 20);
            if (video) o.add("video", store.video(find(store.videos, t.get("video").getAsLong())));
            else o.add("article", store.article(find(store.articles, t.get("article").getAsLong())));
            o.add("cid", (video ? o.getAsJsonObject("video") : o.getAsJsonObject("article")).get("cid"));
            return o;
        }));
        on("GET", "/v1/toys/videos/(\\d+)(/next|/prev)?", r -> window(ids(list(store.seed.getAsJsonArray("toys")), "video"), r.id(1), r.m.group(2)));
        on("GET", "/v1/channels/(\\d+)/player/(\\d+)(/next|/prev)?", r ->
                window(ids(store.videosOf(channelOrTopic(r.id(1), store.channels)), "id"), r.id(2), r.m.group(3)));
        on("GET", "/v1/topics/(\\d+)/player/(\\d+)(/next|/prev)?", r ->
                window(ids(store.videosOf(channelOrTopic(r.id(1), store.topics)), "id"), r.id(2), r.m.group(3)));
        on("GET", "/v1/videos", r -> r.page(newest(list(store.videos), "created_at"), store::video));
        on("GET", "/v1/videos/(\\d+)(/player)?", r -> store.video(found(find(store.videos, r.id(1)), "视频")));
        on("GET", "/v1/videos/(\\d+)/recommends", r -> {
            JsonObject v = found(find(store.videos, r.id(1)), "视频");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : list(store.videos)) if (o != v) l.add(o.get("channel_id").equals(v.get("channel_id")) ? 0 : l.size(), o);
            JsonArray a = new JsonArray();
            for (JsonObject o : l.subList(0, Math.min(4, l.size()))) a.add(store.video(o));
            return a;
        });
        on("GET", "/v1/videos/(\\d+)/barrages", r -> {
            found(find(store.videos, r.id(1)), "视频");
            JsonArray a = new JsonArray();
            for (JsonObject b : store.barrages) if (b.get("video_id").getAsLong() == r.id(1)) a.add(store.barrage(b));
            return a;
        });
        on("POST", "/v1/barrages", r -> {
            Store.User u = r.user();
            long video = id(r.b("video_id"), "video_id");
            found(find(store.videos, video), "视频");
            if (blank(r.b("content"))) throw invalid("content", "请填写弹幕内容");
            JsonObject b = obj("id", store.id(), "video_id", video, "user_id", u.id, "content", r.b("content").trim(), "created_at", store.now());
            store.barrages.add(b);
            return store.barrage(b);
        });
        on("GET", "/v1/video-favorites", r -> {
            Store.User u = r.user();
            return r.page(keysNewestFirst(set(store.favVideos, u.id)), id -> obj("id", id, "video", store.video(find(store.videos, id))));
        });
        on("POST", "/v1/video-favorites", r -> {
            Store.User u = r.user();
            long video = id(r.q("id") != null ? r.q("id") : r.b("id"), "id");
            found(find(store.videos, video), "视频");
            set(store.favVideos, u.id).putIfAbsent(video, store.now());
            return ok();
        });
        on("DELETE", "/v1/video-favorites/(\\d+)", r -> {
            set(store.favVideos, r.user().id).remove(r.id(1));
            return ok();
        });

        // cid (the person tab asks for 10) keeps the articles of that category
        on("GET", "/v1/articles", r -> r.page(newest(list(store.articles), "date_time").stream()
                .filter(a -> blank(r.q("cid")) || r.q("cid").equals(str(a, "cid"))).toList(), store::article));
        on("GET", "/v1/articles/(\\d+)", r -> {
            JsonObject a = found(find(store.articles, r.id(1)), "文章");
            a.addProperty("read_num", a.get("read_num").getAsInt() + 1);
            return store.article(a);
        });
        on("GET", "/v1/article-banners", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject o : newest(list(store.articles), "date_time").subList(0, 3)) a.add(store.article(o));
            return a;
        });
        on("GET", "/v1/article-comments/(\\d+)", r -> {
            found(find(store.articles, r.id(1)), "文章");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : store.comments) if (c.get("article_id").getAsLong() == r.id(1)) l.add(0, c);
            return r.page(l, store::comment);
        });
        on("POST", "/v1/article-comments", r -> {
            Store.User u = r.user();
            long article = id(r.b("article_id"), "article_id");
            found(find(store.articles, article), "文章");
            if (blank(r.b("content"))) throw invalid("content", "请填写评论内容");
            long reply = r.b("reply_content_id") == null ? 0 : id(r.b("reply_content_id"), "reply_content_id");
            JsonObject to = reply == 0 ? null : store.commentById(reply);
            if (reply != 0 && (to == null || to.get("article_id").getAsLong() != article)) throw invalid("reply_content_id", "回复的评论不存在");
            JsonObject c = obj("id", store.id(), "article_id", article, "user_id", u.id, "content", r.b("content").trim(),
                    "reply_content_id", reply, "created_at", store.now());
            store.comments.add(c);
            if (to != null && to.get("user_id").getAsLong() != u.id)
                store.notify(to.get("user_id").getAsLong(), u.id, str(c, "content"), 40,
                        "jalsatia_android_app://article_comments/" + article + "#" + str(c, "id"), null);
            return store.comment(c);
        });
        on("DELETE", "/v1/article-comments/(\\d+)", r -> {
            Store.User u = r.user();
            JsonObject c = found(store.commentById(r.id(1)), "评论");
            if (c.get("user_id").getAsLong() != u.id) throw fail(403, "只能删除自己的评论");
            store.comments.remove(c);
            return ok();
        });

        for (String kind : new String[]{"channels", "topics"}) {
            boolean topics = kind.equals("topics");
            on("GET", "/v1/" + kind, r -> {
                Store.User u = r.optUser();
                return r.page(list(topics ? store.topics : store.channels), c -> store.channel(c, u));
            });
            on("GET", "/v1/" + kind + "/(\\d+)", r -> store.channel(channelOrTopic(r.id(1), topics ? store.topics : store.channels), r.optUser()));
            on("GET", "/v1/" + kind + "/(\\d+)/videos", r ->
                    r.page(newest(store.videosOf(channelOrTopic(r.id(1), topics ? store.topics : store.channels)), "created_at"), store::video));
            on("GET", "/v1/" + kind + "/(\\d+)/recommends", r -> {
                JsonObject self = channelOrTopic(r.id(1), topics ? store.topics : store.channels);
                JsonArray a = new JsonArray();
                for (JsonObject c : list(topics ? store.topics : store.channels)) if (c != self) a.add(store.channel(c, r.optUser()));
                return a;
            });
            // subscribe/unsubscribe; both take channel and topic ids (ChannelDetailActivity2 posts topics to channels)
            on("POST", "/v1/" + kind, r -> {
                Store.User u = r.user();
                long id = id(r.b("id"), "id");
                if (find(store.channels, id) == null) channelOrTopic(id, store.topics);
                switch (String.valueOf(r.q("scenario"))) {
                    case "subscribe" -> set(store.follows, u.id).putIfAbsent(id, store.now());
                    case "unsubscribe" -> set(store.follows, u.id).remove(id);
                    default -> throw invalid("scenario", "未知的操作");
                }
                return ok();
            });
        }
        on("GET", "/v1/follows", r -> {
            Store.User u = r.user();
            return r.page(keysNewestFirst(set(store.follows, u.id)), id ->
                    store.channel(find(store.channels, id) != null ? find(store.channels, id) : find(store.topics, id), u));
        });

        on("GET", "/v1/index", r -> {
            Store.User u = r.optUser();
            switch (String.valueOf(r.q("scenario"))) {
                case "banner":
                    return store.seed.get("index_banners");
                case "article":
                    return r.page(newest(list(store.articles), "date_time"), store::article);
                case "tv":
                    JsonArray tv = r.page(newest(list(store.videos), "created_at"), store::video);
                    return obj("models", tv, "pageCount", r.pageCount, "currentPage", num(r.q("page"), 1), "count", store.videos.size());
                case "activity":
                    JsonArray ev = new JsonArray();
                    for (JsonObject e : list(store.events)) ev.add(store.event(e));
                    return obj("models", ev);
                case "channel":
                case "topic":
                    JsonArray cs = new JsonArray();
                    for (JsonObject c : list("topic".equals(r.q("scenario")) ? store.topics : store.channels)) cs.add(store.channel(c, u));
                    return obj("models", cs, "count", cs.size());
                default:
                    throw invalid("scenario", "未知的栏目");
            }
        });
        on("GET", "/v1/promotions", r -> store.seed.get("promotions"));
        on("POST", "/v1/versions", r -> {
            JsonObject app = store.seed.getAsJsonObject("app").deepCopy();
            app.addProperty("version", store.latestVersion);
            return newer(store.latestVersion, r.b("version")) ? app : JsonNull.INSTANCE;
        });
    }

    /** True when version a is above b, comparing dot-separated numbers ("1.10.0" > "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i].replaceAll("\\D.*", "") : "0", 0) - num(i < y.length ? y[i].replaceAll("\\D.*", "") : "0", 0);
            if (d != 0) return d > 0;
        }
        return false;
    }

    // ---- events: the plays list, filters, cities, detail, questions, favourites

    private List<JsonObject> eventsFor(Req r) {
        String filter = r.q("filter"), city = r.q("location");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : list(store.events)) {
            String c = str(e, "city");
            if (!blank(filter) && !"0".equals(filter) && !filter.equals(str(e, "filter"))) continue;
            if (!blank(city) && !city.startsWith(c) && !c.startsWith(city)) continue;
            l.add(e);
        }
        return l;
    }

    private void events() {
        on("GET", "/v1/plays", r -> r.page(eventsFor(r), store::event));
        on("GET", "/v1/activity-filters", r -> store.seed.get("filters"));
        on("GET", "/v1/locations", r -> store.seed.get("locations"));
        on("GET", "/v1/activities", r -> {
            JsonArray a = r.page(eventsFor(r), store::event);
            return obj("currentPage", num(r.q("page"), 1), "pageCount", r.pageCount, "list", a);
        });
        on("GET", "/v1/activities/(\\d+)", r -> store.eventDetail(found(find(store.events, r.id(1)), "活动")));
        on("GET", "/v1/activities/(\\d+)/hot-questions", r -> {
            found(find(store.events, r.id(1)), "活动");
            return store.hotQuestions(r.id(1));
        });
        on("GET", "/v1/activities/(\\d+)/questions", r -> {
            found(find(store.events, r.id(1)), "活动");
            return r.page(store.questionsOf(r.id(1)), store::question);
        });
        on("POST", "/v1/questions", r -> {
            Store.User u = r.user();
            long event = id(r.b("activity_id"), "activity_id");
            found(find(store.events, event), "活动");
            if (blank(r.b("body"))) throw invalid("body", "请填写问题");
            JsonObject q = obj("id", store.id(), "activity_id", event, "user_id", u.id, "body", r.b("body").trim(),
                    "created_at", store.now(), "answers", new JsonArray());
            store.questions.add(q);
            return store.question(q);
        });
        on("POST", "/v1/activity-favorites", r -> {
            Store.User u = r.user();
            long event = id(r.b("activity_id"), "activity_id");
            found(find(store.events, event), "活动");
            set(store.favEvents, u.id).putIfAbsent(event, store.now());
            return ok();
        });
        on("GET", "/v1/activity-favorites", r -> {
            Store.User u = r.user();
            Map<Long, Long> favs = set(store.favEvents, u.id);
            return r.page(keysNewestFirst(favs), id -> obj("updated_at", favs.get(id), "activity", store.event(find(store.events, id))));
        });
        on("DELETE", "/v1/activity-favorites/(\\d+)", r -> {
            set(store.favEvents, r.user().id).remove(r.id(1));
            return ok();
        });
    }

    // ---- orders: charges (nothing gets paid: the billing stand-in answers unpaid), list, detail, status

    private JsonObject ownOrder(Req r, long id) {
        Store.User u = r.user();
        store.expireOrders();
        for (JsonObject o : store.orders) if (o.get("id").getAsLong() == id && o.get("user_id").getAsLong() == u.id) return o;
        throw fail(404, "订单不存在");
    }

    private int paymentType(Req r, JsonObject event) {
        int type = num(r.b("payment_type_id"), -1);
        for (JsonElement t : event.getAsJsonArray("payment_types")) if (t.getAsInt() == type) return type;
        throw invalid("payment_type_id", "不支持的支付方式");
    }

    private void orders() {
        on("POST", "/v1/charges", r -> {
            Store.User u = r.user();
            store.expireOrders();
            JsonObject[] t = r.b("ticket_id") == null ? null : store.ticket(r.b("ticket_id"));
            if (t == null) throw invalid("ticket_id", "票不存在");
            if (blank(r.b("name"))) throw invalid("name", "请填写姓名");
            if (r.b("telephone") == null || !r.b("telephone").trim().matches("1\\d{10}")) throw invalid("telephone", "手机号格式不正确");
            int n = num(r.b("num"), 0), limit = Integer.parseInt(str(t[0], "single_limit")), balance = Integer.parseInt(str(t[0], "ticket_balance"));
            if (n < 1) throw invalid("num", "购票数量不正确");
            if (limit > 0 && n > limit) throw invalid("num", "每人限购" + limit + "张");
            if (n > balance) throw invalid("num", "余票不足");
            int pay = paymentType(r, t[2]);
            JsonObject fields = r.body.get("custom_field") instanceof JsonObject f ? f : new JsonObject();
            for (JsonElement e : t[0].getAsJsonArray("ticketFormItems")) {
                JsonObject item = e.getAsJsonObject();
                String v = str(fields, str(item, "id"));
                if (item.get("required").getAsInt() == 1 && (v == null || !v.trim().matches(str(item, "preg"))))
                    throw invalid("custom_field", str(item, "error_message"));
            }
            long price = Long.parseLong(str(t[0], "price")), total = price * n;
            JsonObject o = obj("id", store.id(), "user_id", u.id, "activity_id", t[2].get("id"), "ticket_id", str(t[0], "id"), "num", n,
                    "price", price, "total", total, "status", total == 0 ? 1 : 0, "payment_type", pay, "pay_date", store.now(),
                    "name", r.b("name").trim(), "telephone", r.b("telephone").trim(), "custom_field", fields);
            t[0].addProperty("ticket_balance", String.valueOf(balance - n));
            store.orders.add(o);
            return store.charge(o);
        });
        on("PUT", "/v1/charges/(\\d+)", r -> {
            JsonObject o = ownOrder(r, r.id(1));
            if (o.get("status").getAsInt() == 1) throw invalid("id", "订单已支付");
            if (o.get("status").getAsInt() == 2) throw invalid("id", "订单已过期");
            o.addProperty("payment_type", paymentType(r, store.ticket(str(o, "ticket_id"))[2]));
            return store.charge(o);
        });
        on("GET", "/v1/orders", r -> {
            Store.User u = r.user();
            store.expireOrders();
            return r.page(mine(store.orders, u), store::order);
        });
        on("GET", "/v1/orders/(\\d+)", r -> store.order(ownOrder(r, r.id(1))));
        on("GET", "/v1/orders/(\\d+)/status", r -> {
            int status = ownOrder(r, r.id(1)).get("status").getAsInt();
            return obj("success", status == 1 ? "1" : "0", "errmsg", status == 1 ? "支付完成" : status == 2 ? "订单已过期" : "订单未支付", "status_code", status);
        });
    }
}
