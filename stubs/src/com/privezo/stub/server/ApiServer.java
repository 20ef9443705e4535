// Stands in for the app's HTTP API (Constant.HOST): does each call over in-memory data seeded from /server/seed.json.
package com.privezo.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HttpServer on 127.0.0.1. Requests run one at a time on the server's own thread, so the data
 * needs no locking beyond the methods tests call from other threads. Picture fields stored as
 * "@/path" are sent as baseUrl + path.
 */
public class ApiServer {
    private static final Pattern SEED_TIME = Pattern.compile("now(?:([+-]\\d+)([dhm]))?");
    private static final Pattern SAFE_NAME = Pattern.compile("[\\w.-]+");

    private final HttpServer http;
    private final JsonObject db;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> tkls = new HashMap<>();

    private ApiServer(HttpServer http) {
        this.http = http;
        try (InputStream in = ApiServer.class.getResourceAsStream("/server/seed.json")) {
            db = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seedTimes(db);
    }

    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ApiServer server = new ApiServer(http);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent to this phone number by user/sendMessageForBound, or null. */
    public synchronized String lastCode(String tel) {
        return codes.get(tel);
    }

    /** The live data (tables as in seed.json), for tests that set up a case. */
    public synchronized JsonObject data() {
        return db;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject user = user(ex.getRequestHeaders().getFirst("Cookie"));
            if (path.startsWith("authed/") && user == null) {
                send(ex, 403, fail("请先登录"));
                return;
            }
            JsonElement reply = route(ex, path, q, user);
            if (reply != null) send(ex, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, fail("服务器错误：" + e));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(HttpExchange ex, String path, Map<String, String> q, JsonObject user) throws IOException {
        String[] p = path.split("/");
        switch (path) {
            case "user/third/login": return login(ex, body(ex));
            case "user/my": return user == null ? fail("请先登录") : value(userOut(user));
            case "user/edit": return editUser(user, body(ex));
            case "user/shareInfo": return shareInfo(q.get("userId"));
            case "user/sendMessageForBound": return sendCode(user, q.get("tel"));
            case "user/boundTel": return boundTel(user, q.get("tel"), q.get("verifyCode"));
            case "user/boundRecommendCode": return boundRecommend(user, q.get("recomCode"));
            case "user/touch": return touch(user);
            case "goods/query": return queryGoods(body(ex));
            case "goods/recommend": return list(map(rows("goods", g -> is(g, "recommend")), this::goodsOut), null, null);
            case "authed/money/summary": return summary(user);
            case "authed/account/log": return list(byNewest(rows("moneyLogs", l -> same(l, "userId", id(user)))), q.get("start"), q.get("limit"));
            case "authed/deposit/log": return list(byNewest(rows("moneyLogs", l -> same(l, "userId", id(user)) && "deposit".equals(str(l, "type")))), q.get("start"), q.get("limit"));
            case "withdraw/save": return withdraw(user, body(ex));
            case "rebate": return user == null ? fail("请先登录") : list(byNewest(rows("rebates", r -> same(r, "userId", id(user)))), q.get("start"), q.get("limit"));
            case "rebate/save": return saveRebate(user, body(ex));
            case "address/getByUserId": return addressOf(q.get("userId"));
            case "address/save": return saveAddress(user, body(ex));
            case "notify/last": return lastNotify();
            case "notify/query/notified": return list(byNewest(rows("notifications", n -> is(n, "notified"))), q.get("start"), q.get("limit"));
            case "channel/query": return list(rows("channels", c -> true), null, null);
            case "banner/query": return list(sorted(rows("banners", b -> true), Comparator.comparing(b -> num(b, "sort"))), null, null);
            case "banner/pic": return file(ex, q.get("fileName"));
            case "banner/upload": return upload(ex);
            case "banner/pic/delete": return uploads.remove(String.valueOf(q.get("imageId"))) != null ? ok() : fail("图片不存在");
            case "system/apk_v1": return file(ex, q.get("fileName"));
        }
        if (p.length == 2 && p[0].equals("goods") && p[1].matches("\\d+")) return goodsDetail(Long.parseLong(p[1]));
        if (p.length == 3 && path.startsWith("goods/detail/")) return goodsPics(p[2]);
        if (p.length == 3 && path.startsWith("goods/tkl/")) return tkl(p[2]);
        if (p.length == 4 && path.startsWith("authed/user/tempOrder/")) return tempOrder(user, p[3]);
        if (p.length == 2 && p[0].equals("system")) {
            JsonObject para = first("system", s -> p[1].equals(str(s, "name")));
            return para == null ? fail("参数不存在") : value(para);
        }
        if (p.length == 2 && (p[0].equals("coupon") || p[0].equals("item"))) return page(ex, p[0], p[1]);
        send(ex, 404, fail("接口不存在：" + path));
        return null;
    }

    // ---- users

    private JsonElement login(HttpExchange ex, JsonObject body) {
        String third = str(body, "tbThirdId");
        if (third == null || third.isEmpty()) return fail("登录失败：缺少第三方账号");
        JsonObject user = first("users", u -> third.equals(str(u, "tbThirdId")));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextId("users"));
            user.addProperty("tbThirdId", third);
            for (String f : new String[]{"nickName", "avatar", "source"}) if (body.has(f)) user.add(f, body.get(f));
            user.addProperty("recommendCode", newRecommendCode());
            user.addProperty("balance", 0);
            user.addProperty("createTime", System.currentTimeMillis());
            table("users").add(user);
        }
        for (String f : new String[]{"applicationId", "pushToken", "lastLoginDevice"}) if (has(body, f)) user.add(f, body.get(f));
        String token = hex(16);
        tokens.put(token, id(user));
        ex.getResponseHeaders().add("Set-Cookie", "token=" + token + "; Path=/");
        return value(new JsonPrimitive(token));
    }

    private JsonElement editUser(JsonObject user, JsonObject body) {
        if (user == null) return fail("请先登录");
        String alipay = str(body, "alipay");
        if (alipay != null && first("users", u -> alipay.equals(str(u, "alipay")) && u != user) != null) return fail("该支付宝已被绑定");
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String f = e.getKey();
            if (!e.getValue().isJsonNull() && !f.equals("id") && !f.equals("balance") && !f.equals("tbThirdId")) user.add(f, e.getValue());
        }
        return ok();
    }

    private JsonElement shareInfo(String userId) {
        JsonObject user = first("users", u -> String.valueOf(userId).equals(str(u, "id")));
        if (user == null) return fail("用户不存在");
        long now = System.currentTimeMillis();
        if (!has(user, "qrcodeTicket") || num(user, "qrcodeExpiried").longValue() < now) {
            user.addProperty("qrcodeTicket", hex(16));
            user.addProperty("qrcodeExpiried", now + 30L * 24 * 3600 * 1000);
        }
        JsonObject share = new JsonObject();
        for (String f : new String[]{"id", "nickName", "avatar", "recommendCode", "qrcodeTicket", "qrcodeExpiried"}) if (has(user, f)) share.add(f, user.get(f));
        return value(share);
    }

    private JsonElement sendCode(JsonObject user, String tel) {
        if (user == null) return fail("请先登录");
        if (tel == null || !tel.matches("1\\d{10}")) return fail("手机号码格式不正确");
        if (first("users", u -> tel.equals(str(u, "tel")) && !same(u, "id", id(user))) != null) return fail("该手机号已绑定其他账号");
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(tel, code);
        System.out.println("[sms] " + tel + " 验证码：" + code);
        return ok();
    }

    private JsonElement boundTel(JsonObject user, String tel, String code) {
        if (user == null) return fail("请先登录");
        if (tel == null || code == null || !code.equals(codes.get(tel))) return fail("验证码错误");
        codes.remove(tel);
        user.addProperty("tel", tel);
        return ok();
    }

    private JsonElement boundRecommend(JsonObject user, String code) {
        if (user == null) return fail("请先登录");
        JsonObject owner = first("users", u -> code != null && code.equalsIgnoreCase(str(u, "recommendCode")));
        if (owner == null) return fail("邀请码不存在");
        if (owner == user) return fail("不能绑定自己的邀请码");
        if (has(user, "pid") && num(user, "pid").longValue() != 0) return fail("已绑定过邀请人");
        user.addProperty("pid", id(owner));
        return ok();
    }

    private JsonElement touch(JsonObject user) {
        JsonArray events = new JsonArray();
        JsonObject best = null;
        for (JsonObject g : rows("goods", g -> is(g, "recommend"))) if (best == null || num(g, "biz30day").longValue() > num(best, "biz30day").longValue()) best = g;
        if (best != null) events.add(event("goods", "今日推荐", goodsVO(best)));
        if (user != null) {
            BigDecimal today = sum(rows("moneyLogs", l -> same(l, "userId", id(user)) && isInterest(l) && num(l, "createTime").longValue() >= todayStart()));
            if (today.signum() > 0) events.add(event("daily-interest", "今日收益", new JsonPrimitive(today.toPlainString())));
        }
        JsonObject r = ok();
        r.add("list", events);
        r.addProperty("total", events.size());
        return r;
    }

    private JsonObject userOut(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.addProperty("recommendCount", rows("users", u -> same(u, "pid", id(user))).size());
        return out;
    }

    // ---- goods

    private JsonElement queryGoods(JsonObject para) {
        String name = str(para, "name");
        Boolean seckill = has(para, "isSeckill") ? (Boolean) is(para, "isSeckill") : null;
        List<JsonObject> found = rows("goods", g ->
                (!has(para, "categoryId") || same(g, "categoryId", num(para, "categoryId").longValue()))
                        && (!has(para, "channelId") || contains(g.getAsJsonArray("channelIds"), num(para, "channelId").longValue()))
                        && (name == null || name.isEmpty() || str(g, "name").contains(name) || str(g, "title").contains(name))
                        && (seckill == null || is(g, "isSeckill") == seckill));
        String sort = has(para, "sort") ? str(para, "sort") : "id -";
        Comparator<JsonObject> order;
        switch (sort) {
            case "id -": order = Comparator.comparing((JsonObject g) -> num(g, "id").longValue()).reversed(); break;
            case "biz30day -": order = Comparator.comparing((JsonObject g) -> num(g, "biz30day").longValue()).reversed(); break;
            case "sellPrice +": order = Comparator.comparing((JsonObject g) -> new BigDecimal(str(g, "sellPrice"))); break;
            case "sellPrice -": order = Comparator.comparing((JsonObject g) -> new BigDecimal(str(g, "sellPrice"))).reversed(); break;
            default: return fail("不支持的排序：" + sort);
        }
        return list(map(sorted(found, order), this::goodsOut), str(para, "start"), str(para, "limit"));
    }

    private JsonElement goodsDetail(long id) {
        JsonObject g = first("goods", x -> same(x, "id", id));
        if (g == null) return fail("商品不存在");
        g.addProperty("visitNum", num(g, "visitNum").intValue() + 1);
        return value(goodsVO(g));
    }

    private JsonElement goodsPics(String itemId) {
        JsonObject g = first("goods", x -> itemId.equals(str(x, "thirdId")));
        if (g == null) return fail("商品不存在");
        JsonObject r = ok();
        r.add("list", g.getAsJsonArray("pics"));
        r.addProperty("total", g.getAsJsonArray("pics").size());
        return r;
    }

    private JsonElement tkl(String itemId) {
        if (first("goods", x -> itemId.equals(str(x, "thirdId"))) == null) return fail("商品不存在");
        return value(new JsonPrimitive(tkls.computeIfAbsent(itemId, k -> "￥" + hex(6).toUpperCase() + "￥")));
    }

    private JsonObject goodsOut(JsonObject g) {
        JsonObject out = g.deepCopy();
        out.remove("channelIds");
        out.remove("pics");
        out.remove("recommend");
        return out;
    }

    private JsonObject goodsVO(JsonObject g) {
        JsonObject vo = goodsOut(g);
        JsonObject cat = first("categories", c -> same(c, "id", num(g, "categoryId").longValue()));
        if (cat != null) vo.add("categoryName", cat.get("name"));
        JsonArray channels = new JsonArray();
        for (JsonObject c : rows("channels", c -> contains(g.getAsJsonArray("channelIds"), num(c, "id").longValue()))) channels.add(c);
        vo.add("channelList", channels);
        return vo;
    }

    // ---- money

    private JsonElement summary(JsonObject user) {
        List<JsonObject> logs = rows("moneyLogs", l -> same(l, "userId", id(user)));
        List<JsonObject> deposits = new ArrayList<>(), interest = new ArrayList<>(), today = new ArrayList<>();
        for (JsonObject l : logs) {
            if ("deposit".equals(str(l, "type"))) deposits.add(l);
            if (isInterest(l)) interest.add(l);
            if (isInterest(l) && num(l, "createTime").longValue() >= todayStart()) today.add(l);
        }
        JsonObject vo = new JsonObject();
        vo.add("balance", user.get("balance"));
        vo.addProperty("deposit", sum(deposits));
        vo.addProperty("depositCount", deposits.size());
        vo.addProperty("totalInterest", sum(interest));
        vo.addProperty("interestTody", sum(today));
        JsonObject rate = first("system", s -> "interestRate".equals(str(s, "name")));
        if (rate != null) vo.addProperty("interestRate", new BigDecimal(str(rate, "value")));
        return vo;
    }

    private JsonElement withdraw(JsonObject user, JsonObject body) {
        if (user == null) return fail("请先登录");
        if (!has(body, "amount") || body.get("amount").getAsBigDecimal().signum() <= 0) return fail("提现金额不正确");
        BigDecimal amount = body.get("amount").getAsBigDecimal();
        BigDecimal balance = user.get("balance").getAsBigDecimal();
        if (amount.compareTo(balance) > 0) return fail("提现金额超过可提现余额" + balance.toPlainString() + "元");
        long now = System.currentTimeMillis();
        user.addProperty("balance", balance.subtract(amount));
        JsonObject w = new JsonObject();
        w.addProperty("id", nextId("withdraws"));
        w.addProperty("userId", id(user));
        w.add("alipay", body.get("alipay"));
        w.add("name", body.get("name"));
        w.addProperty("amount", amount);
        w.addProperty("status", 0);
        w.addProperty("createTime", now);
        table("withdraws").add(w);
        JsonObject log = new JsonObject();
        log.addProperty("id", nextId("moneyLogs"));
        log.addProperty("userId", id(user));
        log.addProperty("type", "draw");
        log.addProperty("amount", amount.negate());
        log.addProperty("createTime", now);
        table("moneyLogs").add(log);
        return ok();
    }

    private JsonElement saveRebate(JsonObject user, JsonObject body) {
        if (user == null) return fail("请先登录");
        String serial = str(body, "orderSerial");
        if (serial == null || serial.trim().isEmpty()) return fail("订单号不能为空");
        if (first("rebates", r -> serial.equals(str(r, "orderSerial"))) != null) return fail("该订单已提交过");
        JsonObject r = new JsonObject();
        long id = nextId("rebates");
        r.addProperty("id", id);
        r.addProperty("userId", id(user));
        r.addProperty("serial", "R" + (20240000 + id));
        for (String f : new String[]{"goodsName", "orderSerial", "orderPic", "userComment", "userDesc"}) if (has(body, f)) r.add(f, body.get(f));
        r.addProperty("status", 0);
        if (has(user, "tel")) r.add("tel", user.get("tel"));
        if (has(user, "nickName")) r.add("userName", user.get("nickName"));
        r.addProperty("createTime", System.currentTimeMillis());
        table("rebates").add(r);
        return ok();
    }

    private JsonElement tempOrder(JsonObject user, String orderId) {
        if (first("tempOrders", o -> orderId.equals(str(o, "orderId")) && same(o, "userId", id(user))) == null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", nextId("tempOrders"));
            o.addProperty("userId", id(user));
            o.addProperty("orderId", orderId);
            o.addProperty("createTime", System.currentTimeMillis());
            table("tempOrders").add(o);
        }
        return ok();
    }

    // ---- addresses, notifications

    private JsonElement addressOf(String userId) {
        if (userId == null) return fail("缺少用户");
        JsonObject r = ok();
        JsonObject a = first("addresses", x -> userId.equals(str(x, "userId")));
        if (a != null) r.add("value", a);
        return r;
    }

    private JsonElement saveAddress(JsonObject user, JsonObject body) {
        if (user == null) return fail("请先登录");
        JsonObject a = first("addresses", x -> same(x, "userId", id(user)));
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", nextId("addresses"));
            a.addProperty("userId", id(user));
            table("addresses").add(a);
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getValue().isJsonNull() && !e.getKey().equals("id") && !e.getKey().equals("userId")) a.add(e.getKey(), e.getValue());
        }
        return ok();
    }

    private JsonElement lastNotify() {
        JsonObject r = ok();
        for (JsonObject n : rows("notifications", n -> is(n, "notified"))) {
            if (!r.has("value") || num(n, "id").longValue() > r.get("value").getAsLong()) r.add("value", n.get("id"));
        }
        return r;
    }

    // ---- files

    private JsonElement file(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        if (name != null && SAFE_NAME.matcher(name).matches()) {
            bytes = uploads.get(name);
            if (bytes == null) {
                try (InputStream in = ApiServer.class.getResourceAsStream("/server/" + name)) {
                    if (in != null && !name.equals("seed.json")) bytes = in.readAllBytes();
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, fail("文件不存在"));
            return null;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        sendBytes(ex, 200, type, bytes);
        return null;
    }

    private JsonElement upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        String fileName = null;
        byte[] content = body;
        if (b.find()) {
            content = null;
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + b.group(1);
            for (String part : text.split(Pattern.quote(delimiter))) {
                int headEnd = part.indexOf("\r\n\r\n");
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
                if (fn.find()) {
                    fileName = fn.group(1);
                    String data = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                    content = data.getBytes(StandardCharsets.ISO_8859_1);
                    break;
                }
            }
            if (content == null) return fail("没有上传文件");
        }
        String key = ex.getRequestHeaders().getFirst("key");
        String name = (key != null && !key.isEmpty() ? key : fileName != null && !fileName.isEmpty() ? fileName : "upload")
                .replaceAll("[^\\w.-]", "_");
        String stored = name;
        for (int i = 2; uploads.containsKey(stored) || ApiServer.class.getResource("/server/" + stored) != null; i++) stored = i + "_" + name;
        uploads.put(stored, content);
        return value(new JsonPrimitive(stored));
    }

    private JsonElement page(HttpExchange ex, String kind, String itemId) throws IOException {
        JsonObject g = first("goods", x -> itemId.equals(str(x, "thirdId")));
        if (g == null) {
            send(ex, 404, fail("商品不存在"));
            return null;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + str(g, "name") + "</title></head><body><h3>" + str(g, "title")
                + "</h3><p>" + (kind.equals("coupon") ? "领取" + str(g, "coupon") + "元券，" + str(g, "useThreshold") : "券后价 " + str(g, "sellPrice") + " 元")
                + "</p></body></html>";
        sendBytes(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        return null;
    }

    // ---- replies

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("message", "");
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject value(JsonElement value) {
        JsonObject r = ok();
        r.add("value", value);
        return r;
    }

    private static JsonObject event(String type, String msg, JsonElement data) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("msg", msg);
        e.add("data", data);
        return e;
    }

    /** A page of rows from start (default 0), at most limit (default all), with the total count. */
    private static JsonObject list(List<JsonObject> all, String start, String limit) {
        int from = Math.min(all.size(), start == null ? 0 : Integer.parseInt(start));
        int to = limit == null ? all.size() : (int) Math.min(all.size(), (long) from + Integer.parseInt(limit));
        JsonArray page = new JsonArray();
        for (JsonObject o : all.subList(from, to)) page.add(o);
        JsonObject r = ok();
        r.add("list", page);
        r.addProperty("total", all.size());
        return r;
    }

    private void send(HttpExchange ex, int status, JsonElement reply) throws IOException {
        sendBytes(ex, status, "application/json; charset=UTF-8", gson.toJson(absolute(reply.deepCopy())).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@/")) {
            return new JsonPrimitive(baseUrl() + e.getAsString().substring(2));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(absolute(entry.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        }
        return e;
    }

    // ---- requests

    private JsonObject user(String cookieHeader) {
        JsonObject user = null;
        for (String c : String.valueOf(cookieHeader).split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("token") && tokens.containsKey(kv[1])) {
                Long id = tokens.get(kv[1]);
                user = first("users", u -> same(u, "id", id));
            }
        }
        return user;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement e = text.trim().isEmpty() ? null : new JsonParser().parse(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    // ---- data

    private JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String table, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table(table)) if (test.test(e.getAsJsonObject())) found.add(e.getAsJsonObject());
        return found;
    }

    private JsonObject first(String table, Predicate<JsonObject> test) {
        List<JsonObject> found = rows(table, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private long nextId(String table) {
        long max = 0;
        for (JsonObject o : rows(table, o -> true)) max = Math.max(max, num(o, "id").longValue());
        return max + 1;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, Comparator<JsonObject> order) {
        rows.sort(order);
        return rows;
    }

    private static List<JsonObject> byNewest(List<JsonObject> rows) {
        return sorted(rows, Comparator.comparing((JsonObject o) -> num(o, "id").longValue()).reversed());
    }

    private static List<JsonObject> map(List<JsonObject> rows, java.util.function.Function<JsonObject, JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) out.add(f.apply(o));
        return out;
    }

    private static boolean has(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull();
    }

    private static String str(JsonObject o, String f) {
        return has(o, f) ? o.get(f).getAsString() : null;
    }

    private static BigDecimal num(JsonObject o, String f) {
        return has(o, f) ? o.get(f).getAsBigDecimal() : BigDecimal.ZERO;
    }

    private static boolean is(JsonObject o, String f) {
        return has(o, f) && o.get(f).getAsBoolean();
    }

    private static boolean same(JsonObject o, String f, long id) {
        return has(o, f) && o.get(f).getAsBigDecimal().longValue() == id;
    }

    private static long id(JsonObject o) {
        return num(o, "id").longValue();
    }

    private static boolean contains(JsonArray ids, long id) {
        for (JsonElement e : ids) if (e.getAsLong() == id) return true;
        return false;
    }

    private static boolean isInterest(JsonObject log) {
        return "daily-interest".equals(str(log, "type")) || "0".equals(str(log, "type"));
    }

    private static BigDecimal sum(List<JsonObject> logs) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject l : logs) total = total.add(l.get("amount").getAsBigDecimal());
        return total;
    }

    private static long todayStart() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private String newRecommendCode() {
        while (true) {
            String code = hex(3).toUpperCase();
            if (first("users", u -> code.equals(str(u, "recommendCode"))) == null) return code;
        }
    }

    private String hex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) s.append(String.format("%02x", random.nextInt(256)));
        return s.toString();
    }

    /** Seed times are written "now", "now-2d", "now+5h", "now-30m": made epoch millis at load. */
    private static void seedTimes(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                Matcher m = v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? SEED_TIME.matcher(v.getAsString()) : null;
                if (m != null && m.matches()) {
                    long unit = m.group(2) == null ? 0 : m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L;
                    entry.setValue(new JsonPrimitive(System.currentTimeMillis() + (unit == 0 ? 0 : Long.parseLong(m.group(1)) * unit)));
                } else {
                    seedTimes(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) seedTimes(x);
        }
    }
}
