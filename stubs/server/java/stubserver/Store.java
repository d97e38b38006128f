/*
 * Part of the stand-in for the app's own HTTP API server (see StubServer): its state, all in
 * memory. The catalogue is seeded from stubserver/data.json; the rest is what the app writes
 * (accounts, sessions, SMS codes, favourites, follows, comments, questions, danmakus,
 * notifications, orders, feedback, uploads). Callers hold the lock on this object.
 * The JSON views here follow the app's beans.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class Store {
    public static final long ACCESS_TTL = 7200, REFRESH_TTL = 90L * 86400, CODE_TTL = 600, RATE_LIMIT = 60, PAY_WINDOW = 900;

    public static final class User {
        public long id;
        public String phone, password, nickname, avatar, openid, weiboUid;
        public int sex;
    }

    static final class Session {
        long user, accessExp, refreshExp;
        String access, refresh;
    }

    /** An answer the HTTP layer sends as it is: status and body of network.HttpErrorBean. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonElement body;

        Fail(int status, JsonElement body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static Fail fail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new Fail(status, o);
    }

    /** 422 with [{"field":..,"message":..}], the shape of form errors. */
    static Fail invalid(String field, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("field", field);
        o.addProperty("message", message);
        JsonArray a = new JsonArray();
        a.add(o);
        return new Fail(422, a);
    }

    final String base;
    private final SecureRandom random = new SecureRandom();
    long clockOffset;
    long nextId;
    JsonObject seed;
    String latestVersion;
    JsonArray videos, articles, events, channels, topics;
    public final List<User> users = new ArrayList<>();
    final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    /** Codes by phone + "|" + scenario: {code, expires, sent}; the last code by phone. */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    /** By user id: id of the video, event, or channel/topic (disjoint ids) -> time it was added. */
    public final Map<Long, LinkedHashMap<Long, Long>> favVideos = new HashMap<>(), favEvents = new HashMap<>(), follows = new HashMap<>();
    /** Written by the app; each element holds user_id and the fields of data.json's seeds. */
    public final List<JsonObject> comments = new ArrayList<>(), questions = new ArrayList<>(), barrages = new ArrayList<>(),
            notifications = new ArrayList<>(), orders = new ArrayList<>(), feedback = new ArrayList<>(), devices = new ArrayList<>();
    /** Qiniu stand-in: stored files by key, upload tokens -> deadline. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Long> uploadTokens = new HashMap<>();

    Store(String base) {
        this.base = base;
        reset();
    }

    public long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    void reset() {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/data.json")) {
            seed = absolute(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubserver/data.json", e);
        }
        videos = seed.getAsJsonArray("videos");
        articles = seed.getAsJsonArray("articles");
        events = seed.getAsJsonArray("events");
        channels = seed.getAsJsonArray("channels");
        topics = seed.getAsJsonArray("topics");
        latestVersion = seed.getAsJsonObject("app").get("version").getAsString();
        clockOffset = 0;
        nextId = 5000;
        users.clear();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            u.phone = str(o, "phone");
            u.password = str(o, "password");
            u.nickname = str(o, "nickname");
            u.avatar = str(o, "avatar");
            u.sex = o.has("sex") ? o.get("sex").getAsInt() : 0;
            users.add(u);
        }
        for (Map<?, ?> m : List.of(byAccess, byRefresh, codes, lastCodes, favVideos, favEvents, follows, uploads, uploadTokens)) m.clear();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("favourites").entrySet()) {
            JsonObject f = e.getValue().getAsJsonObject();
            long user = Long.parseLong(e.getKey());
            for (JsonElement id : f.getAsJsonArray("videos")) set(favVideos, user).put(id.getAsLong(), 1717000000L);
            for (JsonElement id : f.getAsJsonArray("events")) set(favEvents, user).put(id.getAsLong(), 1717000000L);
            for (JsonElement id : f.getAsJsonArray("follows")) set(follows, user).put(id.getAsLong(), 1717000000L);
        }
        String[] kinds = {"comments", "questions", "barrages", "notifications", "orders"};
        List<List<JsonObject>> lists = List.of(comments, questions, barrages, notifications, orders);
        for (int i = 0; i < kinds.length; i++) {
            lists.get(i).clear();
            for (JsonElement e : seed.getAsJsonArray(kinds[i])) lists.get(i).add(e.getAsJsonObject());
        }
        feedback.clear();
        devices.clear();
    }

    /** Seed strings written as "/static/..." become URLs of this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> x.setValue(absolute(x.getValue())));
        else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, absolute(e.getAsJsonArray().get(i)));
        else if (e.isJsonPrimitive() && e.getAsString().startsWith("/static/")) return new JsonPrimitive(base + e.getAsString());
        return e;
    }

    static LinkedHashMap<Long, Long> set(Map<Long, LinkedHashMap<Long, Long>> m, long user) {
        return m.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    long id() {
        return ++nextId;
    }

    String token() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---- accounts, sessions, codes

    User userByPhone(String phone) {
        for (User u : users) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    User user(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User newUser(String nickname, String avatar) {
        User u = new User();
        u.id = id();
        u.nickname = nickname;
        u.avatar = avatar;
        users.add(u);
        return u;
    }

    /** The access token's user; 401 when it is missing, unknown or expired. */
    User auth(String token) {
        if (token == null || token.isEmpty()) throw fail(401, "请先登录");
        Session s = byAccess.get(token);
        if (s == null) throw fail(401, "登录已失效，请重新登录");
        if (now() >= s.accessExp) throw fail(401, "访问令牌已过期");
        return user(s.user);
    }

    /** LoginInfo of a new session of the user. */
    JsonObject login(User u) {
        Session s = new Session();
        s.user = u.id;
        s.refresh = token();
        s.refreshExp = now() + REFRESH_TTL;
        byRefresh.put(s.refresh, s);
        return loginInfo(s, u);
    }

    /** Gives the session a new access token (the old one stops working). */
    JsonObject loginInfo(Session s, User u) {
        byAccess.remove(s.access);
        s.access = token();
        s.accessExp = now() + ACCESS_TTL;
        byAccess.put(s.access, s);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", s.access);
        o.addProperty("refresh_token", s.refresh);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", ACCESS_TTL);
        o.addProperty("binding_phone", u.phone != null ? 1 : 0);
        return o;
    }

    JsonObject refresh(String refreshToken) {
        Session s = refreshToken == null ? null : byRefresh.get(refreshToken);
        if (s == null || now() >= s.refreshExp) throw fail(401, "登录已失效，请重新登录");
        s.refreshExp = now() + REFRESH_TTL;
        return loginInfo(s, user(s.user));
    }

    void logout(String access) {
        Session s = byAccess.remove(access);
        if (s != null) byRefresh.remove(s.refresh);
    }

    void dropSessions(long user) {
        byAccess.values().removeIf(s -> s.user == user);
        byRefresh.values().removeIf(s -> s.user == user);
    }

    static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw invalid("phone_number", "手机号格式不正确");
    }

    static void checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) throw invalid("password", "密码长度为6-20位");
    }

    /** Makes a code (it can't be sent: it goes to the log) and answers VerifyInfo. */
    JsonObject sendCode(String phone, String scenario) {
        String key = phone + "|" + scenario;
        String[] old = codes.get(key);
        if (old != null && now() < Long.parseLong(old[2]) + RATE_LIMIT) throw fail(429, "验证码发送过于频繁，请稍后再试");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, new String[]{code, String.valueOf(now() + CODE_TTL), String.valueOf(now())});
        lastCodes.put(phone, code);
        System.err.println("SMS code for " + phone + ": " + code);
        JsonObject o = new JsonObject();
        o.addProperty("rateLimitSeconds", RATE_LIMIT);
        o.addProperty("verifyCodeTtl", String.valueOf(CODE_TTL));
        return o;
    }

    /** Checks and uses up the code sent to the phone for the scenario. */
    void useCode(String phone, String scenario, String code) {
        String[] c = codes.get(phone + "|" + scenario);
        if (c == null || code == null || !c[0].equals(code.trim())) throw invalid("verify_code", "验证码错误");
        if (now() >= Long.parseLong(c[1])) throw invalid("verify_code", "验证码已过期");
        codes.remove(phone + "|" + scenario);
    }

    // ---- JSON views (keys and types of the app's beans)

    static JsonObject find(JsonArray a, long id) {
        for (JsonElement e : a) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    static JsonObject found(JsonObject o, String what) {
        if (o == null) throw fail(404, what + "不存在");
        return o;
    }

    JsonObject userDetail(long userId) {
        User u = user(userId);
        JsonObject o = new JsonObject();
        o.addProperty("avatar", u == null ? null : u.avatar);
        o.addProperty("nickname", u == null ? null : u.nickname);
        return o;
    }

    /** UserInfo; the id lists are added for the relations named in expand. */
    JsonObject userInfo(User u, String expand) {
        JsonObject o = new JsonObject();
        o.addProperty("nickname", u.nickname);
        o.addProperty("show_id", String.valueOf(u.id));
        o.addProperty("avatar", u.avatar);
        o.addProperty("sex", u.sex);
        o.addProperty("telephone", u.phone);
        o.addProperty("default_contact_id", 0);
        o.addProperty("binding_phone", u.phone != null);
        String ex = "," + (expand == null ? "" : expand) + ",";
        // ChannelDetailActivity2 checks subscribe_channel on topic pages too: it lists every follow
        if (ex.contains(",subscribe_channel,")) o.add("subscribe_channel", ids(set(follows, u.id), null));
        if (ex.contains(",subscribe_topic,")) o.add("subscribe_topic", ids(set(follows, u.id), topics));
        if (ex.contains(",favorite_activity,")) o.add("favorite_activity", ids(set(favEvents, u.id), null));
        if (ex.contains(",favorite_video,")) o.add("favorite_video", ids(set(favVideos, u.id), null));
        return o;
    }

    private static JsonArray ids(Map<Long, Long> m, JsonArray only) {
        JsonArray a = new JsonArray();
        for (long id : m.keySet()) if (only == null || find(only, id) != null) a.add(id);
        return a;
    }

    JsonObject ref(JsonArray a, JsonElement id) {
        JsonObject x = id == null ? null : find(a, id.getAsLong());
        JsonObject o = new JsonObject();
        if (x != null) for (String k : new String[]{"id", "name", "description", "avatar", "headimg"}) o.add(k, x.get(k));
        return o;
    }

    /** One video with the keys of VideoModel, TVListBean, TVDetailInfo, PlayerVideoModel, Commend, MineVideoList.Video. */
    JsonObject video(JsonObject v) {
        JsonObject o = v.deepCopy();
        JsonObject topic = ref(topics, v.get("topic_id")), channel = ref(channels, v.get("channel_id"));
        o.add("topic", topic);
        o.add("videoTopic", topic);
        o.add("channel", channel);
        o.add("topic_name", topic.get("name"));
        o.add("name", topic.get("name"));
        o.addProperty("isNew", false);
        JsonObject cc = new JsonObject();
        cc.add("cid", v.get("cid"));
        o.add("categoryContent", cc);
        JsonObject d = new JsonObject();
        d.addProperty("play_url", base + "/static/video.mp4");
        d.addProperty("share_link", base + "/static/share.html");
        d.addProperty("share_content", str(v, "title"));
        d.add("content", v.get("content"));
        o.add("detail", d);
        return o;
    }

    /** One article with the keys of NewsModel, CuriositiesBean, CuriositiesList, Banner. */
    JsonObject article(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject cc = new JsonObject();
        cc.add("cid", a.get("cid"));
        o.add("categoryContent", cc);
        JsonObject d = new JsonObject();
        d.add("content", a.get("digest"));
        d.add("content_url", a.get("content_url"));
        o.add("detail", d);
        return o;
    }

    /** A channel or topic with the keys of ChannelList, FollowListBean, TopicList, HomeChannelBean. */
    JsonObject channel(JsonObject c, User u) {
        JsonObject o = c.deepCopy();
        boolean topic = find(topics, c.get("id").getAsLong()) != null;
        o.addProperty("type", topic ? "topic" : "channel");
        o.addProperty("hasSub", u != null && set(follows, u.id).containsKey(c.get("id").getAsLong()));
        for (String k : new String[]{"recommend_normal_image", "recommend_hover_image", "recommend_background_image"}) o.add(k, c.get("avatar"));
        JsonArray vs = new JsonArray();
        for (JsonObject v : videosOf(c)) vs.add(video(v));
        o.add("videos", vs);
        return o;
    }

    List<JsonObject> videosOf(JsonObject channelOrTopic) {
        long id = channelOrTopic.get("id").getAsLong();
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : videos) {
            JsonObject v = e.getAsJsonObject();
            if (v.get(id >= 100 ? "topic_id" : "channel_id").getAsLong() == id) l.add(v);
        }
        return l;
    }

    /** An event with the keys of ActivitiesList.Activities, ActivitiesModel, LikeActivities.activity. */
    JsonObject event(JsonObject e) {
        JsonObject o = e.deepCopy();
        o.remove("ticketList");
        JsonArray times = new JsonArray();
        for (JsonElement g : e.getAsJsonArray("ticketList")) {
            JsonObject t = new JsonObject();
            t.add("id", g.getAsJsonObject().get("id"));
            t.add("time", g.getAsJsonObject().get("time"));
            t.addProperty("activity_id", str(e, "id"));
            times.add(t);
        }
        o.add("ticketTimes", times);
        return o;
    }

    /** ActivitiesDetailBean. */
    JsonObject eventDetail(JsonObject e) {
        JsonObject o = event(e);
        JsonArray groups = new JsonArray();
        for (JsonElement g : e.getAsJsonArray("ticketList")) {
            JsonObject go = g.getAsJsonObject().deepCopy();
            go.addProperty("activity_id", str(e, "id"));
            for (JsonElement t : go.getAsJsonArray("tickets")) {
                JsonObject to = t.getAsJsonObject();
                to.addProperty("activity_id", str(e, "id"));
                to.add("ticket_time_id", go.get("id"));
                to.addProperty("status", "1");
                to.addProperty("isActive", true);
                to.addProperty("singleLimited", Integer.parseInt(str(to, "single_limit")) > 0);
                to.addProperty("isSoldOut", Integer.parseInt(str(to, "ticket_balance")) <= 0);
            }
            groups.add(go);
        }
        o.add("ticketList", groups);
        o.add("paymentType", paymentTypes(e));
        o.addProperty("isEnrolled", false);
        o.addProperty("enrollNumber", str(e, "p_num"));
        o.add("enrollList", new JsonArray());
        o.add("comment", hotQuestions(e.get("id").getAsLong()));
        return o;
    }

    JsonArray paymentTypes(JsonObject e) {
        JsonArray a = new JsonArray();
        for (JsonElement id : e.getAsJsonArray("payment_types")) a.add(find(seed.getAsJsonArray("payment_types"), id.getAsLong()));
        return a;
    }

    /** The ticket by id, with its group and event: {ticket, group, event}. */
    JsonObject[] ticket(String ticketId) {
        for (JsonElement e : events)
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("ticketList"))
                for (JsonElement t : g.getAsJsonObject().getAsJsonArray("tickets"))
                    if (str(t.getAsJsonObject(), "id").equals(ticketId)) return new JsonObject[]{t.getAsJsonObject(), g.getAsJsonObject(), e.getAsJsonObject()};
        return null;
    }

    /** Consultation. */
    JsonObject question(JsonObject q) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "body", "created_at"}) o.add(k, q.get(k));
        o.add("updated_at", q.get("created_at"));
        o.add("userDetail", userDetail(q.get("user_id").getAsLong()));
        JsonArray answers = new JsonArray();
        for (JsonElement a : q.getAsJsonArray("answers")) {
            JsonObject ao = new JsonObject();
            for (String k : new String[]{"id", "body", "created_at"}) ao.add(k, a.getAsJsonObject().get(k));
            ao.add("updated_at", a.getAsJsonObject().get("created_at"));
            ao.add("userDetail", userDetail(a.getAsJsonObject().get("user_id").getAsLong()));
            answers.add(ao);
        }
        o.add("answers", answers);
        o.addProperty("answer_counts", answers.size());
        return o;
    }

    List<JsonObject> questionsOf(long eventId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : questions) if (q.get("activity_id").getAsLong() == eventId) l.add(0, q);
        return l;
    }

    /** The three questions with the most answers (newest first among equals). */
    JsonArray hotQuestions(long eventId) {
        List<JsonObject> l = questionsOf(eventId);
        l.sort((a, b) -> b.getAsJsonArray("answers").size() - a.getAsJsonArray("answers").size());
        JsonArray a = new JsonArray();
        for (JsonObject q : l.subList(0, Math.min(3, l.size()))) a.add(question(q));
        return a;
    }

    /** ArticleCommentModel. */
    JsonObject comment(JsonObject c) {
        JsonObject o = new JsonObject();
        User u = user(c.get("user_id").getAsLong());
        for (String k : new String[]{"id", "article_id", "content", "reply_content_id", "created_at"}) o.add(k, c.get(k));
        o.addProperty("user_id", String.valueOf(u.id));
        o.addProperty("user_name", u.nickname);
        o.addProperty("avatar", u.avatar);
        JsonObject r = commentById(c.get("reply_content_id").getAsLong());
        if (r != null) {
            JsonObject ro = new JsonObject();
            ro.addProperty("user_name", user(r.get("user_id").getAsLong()).nickname);
            ro.add("content", r.get("content"));
            ro.add("created_at", r.get("created_at"));
            o.add("replyUser", ro);
        }
        return o;
    }

    JsonObject commentById(long id) {
        for (JsonObject c : comments) if (c.get("id").getAsLong() == id) return c;
        return null;
    }

    /** Comment (old danmaku bean): created_at is a string of seconds. */
    JsonObject barrage(JsonObject b) {
        JsonObject o = new JsonObject();
        o.add("id", b.get("id"));
        o.add("content", b.get("content"));
        o.addProperty("created_at", str(b, "created_at"));
        o.add("userDetail", userDetail(b.get("user_id").getAsLong()));
        return o;
    }

    /** A notification for the user, made by the server when something happens. */
    void notify(long user, long sender, String content, int targetType, String route, JsonObject question) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id());
        n.addProperty("user_id", user);
        n.addProperty("sender_id", sender);
        n.addProperty("content", content);
        n.addProperty("target_type", targetType);
        n.addProperty("route", route);
        if (question != null) n.add("question", question);
        n.addProperty("created_at", now());
        n.addProperty("is_read", false);
        notifications.add(n);
    }

    /** MineMessage: created_at is display text. */
    JsonObject message(JsonObject n) {
        JsonObject o = new JsonObject();
        o.add("id", n.get("id"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        o.addProperty("created_at", f.format(new Date(n.get("created_at").getAsLong() * 1000)));
        o.add("is_read", n.get("is_read"));
        o.add("sender", userDetail(n.get("sender_id").getAsLong()));
        JsonObject no = new JsonObject();
        no.add("content", n.get("content"));
        no.add("target_type", n.get("target_type"));
        o.add("notification", no);
        JsonObject route = new JsonObject();
        route.add("url", n.get("route"));
        o.add("route", route);
        if (n.has("question")) o.add("question", n.get("question"));
        return o;
    }

    /** Unpaid orders past the payment window are cancelled (status 2) and give their tickets back. */
    void expireOrders() {
        for (JsonObject o : orders) {
            if (o.get("status").getAsInt() == 0 && now() >= o.get("pay_date").getAsLong() + PAY_WINDOW) {
                o.addProperty("status", 2);
                JsonObject t = ticket(str(o, "ticket_id"))[0];
                t.addProperty("ticket_balance", String.valueOf(Integer.parseInt(str(t, "ticket_balance")) + o.get("num").getAsInt()));
            }
        }
    }

    /** TicketDetail (and TicketListBean): price is the unit price in cents. */
    JsonObject order(JsonObject o) {
        JsonObject[] t = ticket(str(o, "ticket_id"));
        JsonObject r = new JsonObject();
        r.addProperty("id", str(o, "id"));
        r.add("title", t[2].get("title"));
        r.add("ticketName", t[0].get("title"));
        r.addProperty("price", Long.parseLong(str(t[0], "price")));
        r.add("total", o.get("total"));
        for (String k : new String[]{"num", "status", "payment_type", "pay_date", "activity_id"}) r.add(k, o.get(k));
        r.addProperty("activity_date", Long.parseLong(str(t[1], "time")));
        r.add("location", t[2].get("location"));
        r.add("s_location", t[2].get("s_location"));
        r.add("paymentTypes", paymentTypes(t[2]));
        JsonObject c = new JsonObject();
        c.addProperty("id", str(o, "id"));
        c.addProperty("user_id", str(o, "user_id"));
        c.add("name", o.get("name"));
        c.add("telephone", o.get("telephone"));
        c.addProperty("gender", 0);
        r.add("userContact", c);
        JsonArray items = new JsonArray();
        for (JsonElement f : t[0].getAsJsonArray("ticketFormItems")) {
            String value = str(o.getAsJsonObject("custom_field"), str(f.getAsJsonObject(), "id"));
            if (value == null) continue;
            JsonObject i = new JsonObject();
            i.add("label", f.getAsJsonObject().get("label"));
            i.addProperty("content", value);
            items.add(i);
        }
        r.add("ticketFormItem", items);
        return r;
    }

    /** The answer to POST/PUT POST_CHARGES: {order_id, charge (a Ping++ charge), getOrderStatusUrl}. */
    JsonObject charge(JsonObject o) {
        JsonObject[] t = ticket(str(o, "ticket_id"));
        JsonObject c = new JsonObject();
        c.addProperty("id", "ch_" + token().substring(0, 24));
        c.addProperty("object", "charge");
        c.addProperty("created", now());
        c.addProperty("livemode", false);
        c.addProperty("paid", o.get("status").getAsInt() == 1);
        c.addProperty("refunded", false);
        // The app id and the client IP are fixed values here, while a charge that Ping++ creates
        // carries the merchant's Ping++ app id and the IP address of the client that asked for the
        // payment.
        c.addProperty("app", "app_stub");
        int type = o.get("payment_type").getAsInt();
        c.addProperty("channel", type == 1 ? "wx" : type == 3 ? "alipay" : "offline");
        c.addProperty("order_no", str(o, "id"));
        c.addProperty("client_ip", "127.0.0.1");
        c.add("amount", o.get("total"));
        c.addProperty("currency", "cny");
        c.add("subject", t[2].get("title"));
        c.add("body", t[0].get("title"));
        c.addProperty("time_expire", o.get("pay_date").getAsLong() + PAY_WINDOW);
        JsonObject refunds = new JsonObject();
        refunds.addProperty("object", "list");
        refunds.addProperty("url", "/v1/charges/" + c.get("id").getAsString() + "/refunds");
        refunds.addProperty("has_more", false);
        refunds.add("data", new JsonArray());
        c.add("refunds", refunds);
        c.addProperty("amount_refunded", 0);
        // The credential is left empty, whereas a charge that Ping++ creates for the wx or alipay
        // channel carries that channel's payment parameters in it, which the Ping++ client SDK
        // needs to open the payment app; with this answer no real payment can be started, and an
        // order only becomes paid through whatever the server does with the order status.
        c.add("credential", new JsonObject());
        c.add("extra", new JsonObject());
        c.add("metadata", new JsonObject());
        JsonObject r = new JsonObject();
        r.addProperty("order_id", str(o, "id"));
        r.add("charge", c);
        r.addProperty("getOrderStatusUrl", base + "/v1/orders/" + str(o, "id") + "/status");
        return r;
    }
}
