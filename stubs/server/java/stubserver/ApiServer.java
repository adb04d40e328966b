package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// Stands in for the courier app's HTTP API (/KYServer/API/<endpoint>), the push channel and the pay notice, on loopback.
public class ApiServer {
    private static final String TOKEN_HEADER = "X-BELDATEC-APP-Token";
    private static final String BASE = "/KYServer/API/";
    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("updateVersion", "loginCourier",
            "getSmsCode", "register", "resetPassword", "getExpressCompanyList", "uploadPhoto"));
    private static final Map<String, String> DESC = new HashMap<>();
    static {
        String[] d = {"00001", "系统错误", "00002", "验证码错误", "00003", "请求非法，token不能为空！", "00004", "该账户已在其他设备上登录！",
                "10000", "请求成功", "10001", "密码错误", "10002", "账号不存在", "10010", "注册的账号不合法", "10011", "账户不存在",
                "11001", "账号已存在！", "20003", "订单不存在或已经被抢单!", "20006", "订单状态错误，无法取件!",
                "20008", "订单还未支付，请支付费用后再签收!", "20009", "订单提交失败，订单信息有误！",
                "20011", "签收码输入错误，签收失败！", "20012", "非本人订单无法进行操作！", "20013", "订单状态错误，无法签收！",
                "20014", "订单已经支付，无法再修改订单信息！", "20015", "订单待支付！", "20016", "订单支付已过期，请重新发起支付！",
                "20002", "订单状态更新失败", "30003", "用户绑定提款微信失败", "30010", "支付信息有误", "30011", "支付方式还未开放",
                "30013", "该订单已被支付！", "30020", "提现信息错误", "30022", "账户余额不足", "30023", "用户未绑定提现的微信账户",
                "30030", "订单业务类型无法处理！", "40004", "用户密码错误", "40008", "重复提交申请加入错误", "40009", "申请加入失败",
                "40014", "签收码重发失败！",
                "10004", "账户信息格式非法", "40011", "修改用户clientId失败！", "40013", "获取最新app版本信息失败！"};
        for (int i = 0; i < d.length; i += 2) DESC.put(d[i], d[i + 1]);
    }

    /** Face-to-face pay QR codes expire after this many ms (tests may shorten it). */
    public long faceQrTtl = 5 * 60_000L;

    private final HttpServer server;
    private final Store store;
    private final int port;
    private final Map<String, Api> routes = new HashMap<>();
    private final Gson gson = new Gson();

    interface Api {
        Reply call(Store.User u, JsonObject r);
    }

    static class Reply {
        String code = "10000", desc;
        JsonElement data;
        Integer total;
    }

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            super(code);
            this.code = code;
        }
    }

    public static synchronized ApiServer start(int port) {
        ApiServer s = RUNNING.get(port);
        if (s == null) {
            try {
                s = new ApiServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start API server on " + port, e);
            }
            RUNNING.put(port, s);
        }
        return s;
    }

    public static void main(String[] args) {
        start(Integer.getInteger("api.port", 18080));
        System.out.println("[stub-server] API on http://127.0.0.1:" + Integer.getInteger("api.port", 18080) + BASE);
    }

    private ApiServer(int port) throws IOException {
        this.port = port;
        Path files = Paths.get(System.getProperty("java.io.tmpdir"), "stubserver-files-" + port);
        Files.createDirectories(files);
        store = new Store(Paths.get("stubs/server/seed.json"), files);
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::api);
        server.createContext("/push/poll", ex -> plain(ex, b -> {
            JsonObject o = new JsonObject();
            o.add("messages", gson.toJsonTree(store.drain(s(b, "cid"))));
            return o;
        }));
        // The notice is a bare JSON prepayId with no signature check, unlike WeChat Pay's own
        // notices, which WeChat signs.
        server.createContext("/pay/wxnotify", ex -> plain(ex, b -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", store.payTrade(s(b, "prepayId")) ? "10000" : "30010");
            return o;
        }));
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
        synchronized (ApiServer.class) {
            RUNNING.remove(port);
        }
    }

    public Store state() {
        return store;
    }

    // ---- AES bodies, same scheme as the app's AESHelper (key = Constant.AESKEY)

    private static String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP plumbing

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(BASE.length());
        byte[] raw = ex.getRequestBody().readAllBytes();
        Reply reply;
        synchronized (store) {
            try {
                Api api = routes.get(name);
                if (api == null) throw new Fail("00001");
                JsonObject req = name.equals("uploadPhoto") ? upload(ex, raw) : parse(raw);
                System.out.println("[stub-server] " + name + " " + req);
                Store.User u = null;
                if (!PUBLIC.contains(name)) {
                    String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
                    if (token == null || token.isEmpty()) throw new Fail("00003");
                    u = store.userByToken(token);
                    if (u == null) throw new Fail("00004");
                }
                reply = api.call(u, req);
            } catch (Fail f) {
                reply = new Reply();
                reply.code = f.code;
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply();
                reply.code = "00001";
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", reply.code);
        out.addProperty("desc", reply.desc != null ? reply.desc : DESC.getOrDefault(reply.code, "其他错误"));
        out.add("data", reply.data);
        if (reply.total != null) out.addProperty("total", reply.total);
        send(ex, out);
    }

    private JsonObject parse(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonObject o = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        if (o.size() == 1 && o.has("msg") && o.get("msg").isJsonPrimitive()) {
            o = JsonParser.parseString(decrypt(o.get("msg").getAsString())).getAsJsonObject();
        }
        return o;
    }

    private void plain(HttpExchange ex, UnaryOperator<JsonObject> body) throws IOException {
        JsonObject out;
        synchronized (store) {
            out = body.apply(parse(ex.getRequestBody().readAllBytes()));
        }
        send(ex, out);
    }

    private static void send(HttpExchange ex, JsonObject out) throws IOException {
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Stores the first file part of a multipart body (or the whole body) and returns {"url": ...}. */
    private JsonObject upload(HttpExchange ex, byte[] raw) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] content = raw;
        String fileName = "upload.jpg";
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int fn = part.indexOf("filename=\"");
                if (head < 0 || fn < 0 || fn > head) continue;
                fileName = part.substring(fn + 10, part.indexOf('"', fn + 10));
                String data = part.substring(head + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                content = data.getBytes(StandardCharsets.ISO_8859_1);
                break;
            }
        }
        String stored = store.newId() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Files.write(store.filesDir.resolve(stored), content);
        } catch (IOException e) {
            throw new Fail("00001");
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", "http://127.0.0.1:" + port + "/files/" + stored);
        return o;
    }

    // ---- request field helpers (first present key wins)

    static String s(JsonObject r, String... keys) {
        for (String k : keys) if (r.has(k) && !r.get(k).isJsonNull()) {
            return r.get(k).isJsonPrimitive() ? r.get(k).getAsString() : r.get(k).toString();
        }
        return null;
    }

    static long l(JsonObject r, long def, String key) {
        String v = s(r, key);
        return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
    }

    static double d(JsonObject r, double def, String key) {
        String v = s(r, key);
        return v == null || v.isEmpty() ? def : Double.parseDouble(v);
    }

    static Reply ok(JsonElement data) {
        Reply r = new Reply();
        r.data = data;
        return r;
    }

    static Reply ok(String desc) {
        Reply r = new Reply();
        r.desc = desc;
        return r;
    }

    static void check(boolean condition, String code) {
        if (!condition) throw new Fail(code);
    }

    /** The request's page (curPage from 0, size) of the items, newest first, with the count of all as total. */
    private <T> Reply page(Stream<T> items, ToLongFunction<T> date, Function<T, JsonObject> json, JsonObject r) {
        List<T> all = items.sorted(Comparator.comparingLong(date).reversed()).collect(Collectors.toList());
        int size = (int) l(r, 12, "size");
        int from = (int) Math.min(all.size(), l(r, 0, "curPage") * size);
        JsonArray a = new JsonArray();
        for (T t : all.subList(from, Math.min(all.size(), from + size))) a.add(json.apply(t));
        Reply rep = ok(a);
        rep.total = all.size();
        return rep;
    }

    private Reply orders(Predicate<Store.Order> filter, JsonObject r) {
        return page(store.orders.values().stream().filter(filter), o -> o.createDate, store::orderJson, r);
    }

    private Store.Order order(JsonObject r) {
        Store.Order o = store.orderByIdOrNo(s(r, "orderId", "orderNo"));
        check(o != null, "20003");
        return o;
    }

    private Store.Order ownOrder(Store.User u, JsonObject r) {
        Store.Order o = order(r);
        check(o.courierId == u.id, "20012");
        return o;
    }

    private static boolean statusMatches(Store.Order o, long status) {
        return status == 0 ? o.status > 0 : o.status == status;
    }

    private JsonObject userJson(Store.User u) {
        JsonObject j = new JsonObject();
        j.addProperty("id", String.valueOf(u.id));
        j.addProperty("role", u.role);
        j.addProperty("isVip", u.isVip);
        j.addProperty("invtCode", u.invtCode);
        j.addProperty("openid", u.openid);
        j.addProperty("username", u.phone);
        j.addProperty("nickname", u.nickname);
        return j;
    }

    private Reply login(Store.User u) {
        JsonObject j = new JsonObject();
        j.addProperty("TOKEN", store.login(u));
        j.addProperty("APP_IP", "127.0.0.1:" + port);
        for (Map.Entry<String, String> e : store.config.entrySet()) j.addProperty(e.getKey(), e.getValue());
        return ok(j);
    }

    // ---- endpoints

    private void routes() {
        routes.put("updateVersion", (u, r) -> {
            Store.Version newest = null;
            for (Store.Version v : store.versions) {
                if (v.released && (newest == null || Integer.parseInt(v.versionCode) > Integer.parseInt(newest.versionCode))) newest = v;
            }
            check(newest != null, "40013");
            JsonObject j = gson.toJsonTree(newest).getAsJsonObject();
            j.remove("released");
            return ok(j);
        });
        routes.put("loginCourier", (u, r) -> {
            String phone = s(r, "loginKey"), pwd = s(r, "pwd");
            Store.User user = store.userByPhone(phone);
            check(user != null, "10002");
            if (l(r, 2, "type") == 3) check(store.useSmsCode(phone, 1, pwd), "00002");  // type 3: pwd is the SMS code
            else check(user.pwd.equalsIgnoreCase(pwd), "10001");
            return login(user);
        });
        routes.put("authentication", (u, r) -> ok(userJson(u)));
        routes.put("getUserInfo", (u, r) -> ok(userJson(u)));
        routes.put("getSmsCode", (u, r) -> {
            String tel = s(r, "tel");
            int type = (int) l(r, 1, "type");
            check(tel != null && tel.matches("1\\d{10}"), "10004");
            check(type != 2 || store.userByPhone(tel) == null, "11001");
            store.makeSmsCode(tel, type);
            return ok("验证码已发送");
        });
        routes.put("register", (u, r) -> {
            String phone = s(r, "userno");
            check(phone != null && phone.matches("1\\d{10}"), "10010");
            check(store.userByPhone(phone) == null, "11001");
            check(store.useSmsCode(phone, 2, s(r, "verificationCode")), "00002");
            Store.User n = new Store.User();
            n.id = store.newId();
            n.phone = phone;
            n.pwd = s(r, "pwd");
            n.nickname = "用户" + phone.substring(7);
            n.invtCode = "INV" + n.id;
            store.users.put(n.id, n);
            return ok("注册成功");
        });
        routes.put("resetPassword", (u, r) -> {
            Store.User user = store.userByPhone(s(r, "userno"));
            check(user != null, "10011");
            check(store.useSmsCode(user.phone, 3, s(r, "verifyCode")), "00002");
            user.pwd = s(r, "newPwd");
            return ok("密码重置成功");
        });
        routes.put("modifyPassword", (u, r) -> {
            check(u.pwd.equalsIgnoreCase(s(r, "oldPwd")), "40004");
            u.pwd = s(r, "newPwd");
            return ok("密码修改成功");
        });
        routes.put("managePayPassword", (u, r) -> {
            check(store.useSmsCode(u.phone, 3, s(r, "verifyCode")), "00002");
            u.payPwd = s(r, "newPwd");
            return ok("支付密码设置成功");
        });
        routes.put("unlogin", (u, r) -> {
            store.tokens.values().removeIf(id -> id == u.id);
            u.clientId = null;
            return ok("已退出登录");
        });
        routes.put("modifyClientId", (u, r) -> {
            String cid = s(r, "clientId");
            check(cid != null && !cid.isEmpty(), "40011");
            for (Store.User other : store.users.values()) if (cid.equals(other.clientId)) other.clientId = null;
            u.clientId = cid;
            return ok("绑定成功");
        });
        routes.put("modifySetting", (u, r) -> {
            long isGrab = l(r, -1, "isGrab");
            if (isGrab >= 0) u.isGrab = (int) isGrab;  // -1 keeps the switch
            u.grabMode = (int) l(r, u.grabMode, "grabMode");
            return new Reply();
        });
        routes.put("submitFeedback", (u, r) -> {
            String body = s(r, "content");
            check(body != null && !body.trim().isEmpty(), "00001");
            store.feedbacks.add(u.phone + ": " + body);
            return ok("感谢您的反馈");
        });

        // orders
        routes.put("submitOrderInfo", (u, r) -> {
            Store.Order o = gson.fromJson(r, Store.Order.class);
            check(o.fromAddress != null && o.toAddress != null && o.fromTel != null && o.toTel != null && o.weight > 0, "20009");
            o.userId = u.id;
            store.publishOrder(o, (float) d(r, 0, "insuranceValue"));
            return ok(store.orderJson(o));
        });
        routes.put("getOnGrabOrderList", (u, r) -> {
            String area = s(r, "adcode");  // an order without adcode is open everywhere
            return orders(o -> o.status == 1 && o.courierId == 0 && (o.adcode.isEmpty() || o.adcode.startsWith(area)), r);
        });
        routes.put("grabOrder", (u, r) -> {
            check(u.role == 8, "20012");
            Store.Order o = store.orders.get(l(r, 0, "orderId"));
            check(o != null && o.status == 1 && o.courierId == 0, "20003");
            o.courierId = u.id;
            o.status = 2;
            return ok("抢单成功");
        });
        routes.put("getOrderDetail", (u, r) -> ok(store.orderJson(order(r))));
        routes.put("getCourierMyOrderList", (u, r) -> {
            long st = l(r, 0, "status");
            return orders(o -> o.courierId == u.id && statusMatches(o, st), r);
        });
        routes.put("getMyOrderList", (u, r) -> {
            long st = l(r, 0, "status");
            return orders(o -> (o.courierId == u.id || o.userId == u.id) && statusMatches(o, st), r);
        });
        routes.put("receiveOrderGood", (u, r) -> {
            Store.Order o = ownOrder(u, r);
            check(o.status == 2, "20006");
            o.status = o.isToPay == 1 || o.paid ? 4 : 3;
            return ok("取件成功");
        });
        routes.put("updateOrderInfo", (u, r) -> {
            Store.Order o = ownOrder(u, r);
            check(!o.paid, "20014");
            check(o.status == 2, "20002");
            if (s(r, "goodsName") != null) o.goodName = s(r, "goodsName");
            o.weight = (float) d(r, o.weight, "weight");
            o.isToPay = (int) l(r, o.isToPay, "isToPay");
            o.feeDetail.goodsFee = (float) Store.round2(d(r, o.feeDetail.goodsFee, "goodsFee"));
            o.feeDetail.payFee = (float) Store.round2(d(r, o.feeDetail.payFee, "payFee"));
            return ok("修改成功");
        });
        routes.put("OrderToMicrosite", (u, r) -> {
            Store.Order o = order(r);
            check(o.status == 4, "20002");
            store.toSite(o);
            Reply rep = ok("入库成功");
            rep.code = "0";  // StorageActivity reads success as code 0
            return rep;
        });
        routes.put("resendSignedCode", (u, r) -> {
            Store.Order o = ownOrder(u, r);
            check(o.status == 6, "40014");
            store.newSignCode(o);
            return ok("签收码已重新发送");
        });
        routes.put("signedOrderGood", (u, r) -> {
            Store.Order o = ownOrder(u, r);
            check(o.status == 6, "20013");
            check(o.isToPay != 1 || o.paid, "20008");
            check(o.signCode != null && o.signCode.equals(s(r, "signedCode")), "20011");
            o.status = 7;
            u.balance = Store.round2(u.balance + o.feeDetail.payFee);
            store.addBill(u.id, o.feeDetail.payFee, 8, "订单收入", o.orderNo);
            return ok("签收成功");
        });
        routes.put("payAlipayOrderFace", (u, r) -> {
            Store.Order o = order(r);
            check(!o.paid, "30013");
            check(o.status == 6 && o.isToPay == 1, "30010");
            o.faceQrExpire = System.currentTimeMillis() + faceQrTtl;
            return ok(new com.google.gson.JsonPrimitive("http://127.0.0.1:" + port + "/pay/face?orderNo=" + o.orderNo
                    + "&amount=" + o.feeDetail.payFee + "&t=" + o.faceQrExpire));
        });
        routes.put("getPayFaceResult", (u, r) -> {
            Store.Order o = order(r);
            if (o.paid) return ok("支付成功");
            check(o.faceQrExpire > System.currentTimeMillis(), "20016");
            throw new Fail("20015");
        });
        routes.put("getWalletInfo", (u, r) -> {
            JsonObject j = new JsonObject();
            j.addProperty("remain", u.balance);
            j.addProperty("freeze", u.freeze);
            return ok(j);
        });
        routes.put("getBillInfoList", (u, r) -> {
            return page(store.bills.stream().filter(b -> b.userId == u.id), b -> b.createDate, b -> Store.json(b, "userId"), r);
        });
        routes.put("withdraw", (u, r) -> {
            double money = d(r, 0, "money");
            check(money > 0, "30020");
            check(!u.openid.isEmpty(), "30023");
            check(money <= u.balance, "30022");
            u.balance = Store.round2(u.balance - money);
            store.addBill(u.id, -money, 4, "提现到微信", null);
            return ok("提现成功");
        });
        routes.put("bindWithdrawToWX", (u, r) -> {
            String openid = s(r, "openid");
            check(openid != null && !openid.isEmpty(), "30003");
            u.openid = openid;
            return ok("绑定成功");
        });
        routes.put("getMyMonthlyOrderList", (u, r) -> {
            long from = l(r, 0, "startTime"), to = l(r, Long.MAX_VALUE, "endTime");
            return orders(o -> o.monthly && (o.userId == u.id || o.courierId == u.id) && o.createDate >= from && o.createDate <= to, r);
        });
        routes.put("payOrder", (u, r) -> {
            check(l(r, 0, "payType") == 1, "30011");
            check(l(r, 0, "payCategory") == 6, "30030");
            long money = l(r, 0, "payMoney");
            check(money > 0, "30010");
            Store.Trade t = store.newTrade(u, 6, (int) money, s(r, "invtCode"));
            JsonObject j = new JsonObject();
            j.addProperty("prepay_id", t.prepayId);
            j.addProperty("trade_no", t.tradeNo);
            return ok(j);
        });
        routes.put("getOrderPayResult", (u, r) -> {
            Store.Trade t = store.trades.get(s(r, "tradeNo"));
            check(t != null && t.userId == u.id, "30010");
            check(t.paid, "20015");
            return new Reply();
        });

        // join, messages
        routes.put("getExpressCompanyList", (u, r) -> ok(gson.toJsonTree(store.companies)));
        routes.put("uploadPhoto", (u, r) -> ok(r.get("url")));
        routes.put("submitPartnershipInfo", (u, r) -> {
            String tel = s(r, "tel");
            check(notEmpty(s(r, "name")) && notEmpty(tel) && notEmpty(s(r, "area")), "40009");
            for (JsonObject a : store.applications) check(!tel.equals(s(a, "tel")), "40008");
            store.applications.add(r);
            return ok("申请已提交");
        });
        routes.put("getUserMessageList", (u, r) -> {
            return page(store.messages.stream().filter(m -> m.userId == u.id), m -> m.createDate, m -> Store.json(m, "userId"), r);
        });
        routes.put("readUserMessage", (u, r) -> {
            Set<Long> ids = new HashSet<>();
            for (JsonElement id : r.getAsJsonArray("msgIds")) ids.add(id.getAsLong());
            for (Store.Message m : store.messages) if (m.userId == u.id && ids.contains(m.id)) m.isread = 1;
            return new Reply();
        });
    }

    private static boolean notEmpty(String v) {
        return v != null && !v.trim().isEmpty();
    }
}
