package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// State of the API server stand-in: users, tokens, SMS codes, orders, bills, messages, pushes. Seeded from seed.json.
public class Store {

    /**
     * Field initializers are defaults for seed entries, because Gson builds these classes through
     * their no-argument constructor; a seed user without role gets role 8, the value publishOrder
     * treats as a courier, and isGrab 1.
     */
    public static class User {
        public long id;
        public String phone, pwd, nickname, invtCode, openid = "", payPwd, clientId;
        public int role = 8, isVip, isGrab = 1, grabMode = 3;
        public double balance, freeze;
    }

    public static class Fee {
        public float payFee, goodsFee, insuranceFee, insuranceValue, goodsFeeIncrease, vipMinusFee;
    }

    /**
     * In the seed, createDate and willDate are hours relative to now; after reset they are epoch
     * milliseconds. distance is in metres as computeFees reads it. Status goes 1 published, 3 to 4
     * on payment, 5 at site, 6 in delivery, -1 cancelled.
     */
    public static class Order {
        public long id, userId, courierId, createDate, willDate, distance;
        public String orderNo, fromName, fromTel, fromAddress, toName, toTel, toAddress, goodName, signCode, adcode = "";
        public double fromLat, fromLng, toLat, toLng;
        public float weight;
        public int status = 1, orderType = 2, isToPay;
        public boolean paid, monthly;
        public Fee feeDetail;
        public long faceQrExpire;
    }

    public static class Bill {
        public long userId, createDate;
        public double incomeMoney;
        public int productTypes;
        public String comment = "", orderNo = "";
    }

    public static class Message {
        public long id, userId, createDate;
        public String title, body;
        public int isread;
    }

    public static class Company {
        public int id;
        public String name;
    }

    public static class Version {
        public String versionCode, versionName, appVersionUrl, description;
        public int isForceUpdate;
        public boolean released = true;
    }

    public static class Trade {
        public String tradeNo, prepayId, invtCode;
        public long userId;
        public int payCategory, payMoney;
        public boolean paid;
    }

    /**
     * Shape of the seed JSON; every list must be present, since reset loops over each one.
     */
    static class Seed {
        Map<String, String> config;
        List<User> users;
        List<Company> companies;
        List<Order> orders;
        List<Bill> bills;
        List<Message> messages;
        List<Version> versions;
    }

    private static final Gson GSON = new Gson();
    /**
     * Source of the six-digit SMS codes and sign codes.
     */
    private final SecureRandom random = new SecureRandom();
    private final Path seedFile;
    public final Path filesDir;

    public Map<String, String> config = new HashMap<>();
    public final Map<Long, User> users = new LinkedHashMap<>();
    /**
     * Maps each token string to a user id; login drops a user's earlier tokens before adding a new
     * one.
     */
    public final Map<String, Long> tokens = new HashMap<>();
    /**
     * Keyed by phone and SMS type joined with '#', e.g. "phone1#2".
     */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final List<Bill> bills = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Company> companies = new ArrayList<>();
    public final List<Version> versions = new ArrayList<>();
    public final List<JsonObject> applications = new ArrayList<>();
    public final List<String> feedbacks = new ArrayList<>();
    public final Map<String, Trade> trades = new LinkedHashMap<>();
    /**
     * Client id to pending push payloads, oldest first, until drain takes them.
     */
    public final Map<String, List<String>> pushQueues = new HashMap<>();
    /**
     * Ids from newId start at 1000 and restart there on reset; seeded orders and messages keep the
     * ids given in the file.
     */
    private long nextId = 1000;

    public Store(Path seedFile, Path filesDir) {
        this.seedFile = seedFile;
        this.filesDir = filesDir;
        reset();
    }

    /** Drops all state and loads the seed file again. */
    public synchronized void reset() {
        // config is not cleared here because it is replaced whole from the seed below.
        users.clear(); tokens.clear(); smsCodes.clear(); orders.clear(); bills.clear(); messages.clear();
        companies.clear(); versions.clear(); applications.clear(); feedbacks.clear(); trades.clear(); pushQueues.clear();
        Seed seed;
        try {
            seed = GSON.fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedFile, e);
        }
        config = seed.config;
        for (User u : seed.users) users.put(u.id, u);
        companies.addAll(seed.companies);
        versions.addAll(seed.versions);
        // One clock reading is shared by every seeded date, so relative offsets between seed rows
        // are kept exactly.
        long now = System.currentTimeMillis();
        // Seeded createDate values become now minus that many hours, e.g. 2 becomes now -
        // 7,200,000 ms.
        for (Order o : seed.orders) {
            // seed dates are given as hours before now
            o.createDate = now - o.createDate * 3600_000L;
            // A positive willDate becomes that many hours ahead; zero or negative is left as is.
            if (o.willDate > 0) o.willDate = now + o.willDate * 3600_000L;
            o.orderNo = "KY" + o.id;
            // Config and users are loaded above because computeFees reads rates from config and
            // the sender's VIP flag from users.
            o.feeDetail = computeFees(o, 0);
            // An order seeded in delivery gets a sign code, as toDelivery would have given it.
            if (o.status == 6) newSignCode(o);
            orders.put(o.id, o);
        }
        for (Bill b : seed.bills) { b.createDate = now - b.createDate * 3600_000L; bills.add(b); }
        for (Message m : seed.messages) { m.createDate = now - m.createDate * 3600_000L; messages.add(m); }
        nextId = 1000;
    }

    public synchronized long newId() {
        return nextId++;
    }

    // ---- users, tokens, SMS codes

    public User userByPhone(String phone) {
        // Linear scan in insertion order, returning the first user whose phone matches.
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    public User userByToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Issues a new token; the user's former token stops working. */
    public String login(User u) {
        // Removing through the values view deletes those entries from the map, so the previous
        // token of this user no longer resolves in userByToken.
        tokens.values().removeIf(id -> id == u.id);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    public void makeSmsCode(String phone, int type) {
        // %06d zero-pads, so 42 becomes "000042"; codes run from 000000 to 999999, and a new code
        // for the same phone and type replaces the earlier one.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "#" + type, code);
        System.out.println("[stub-server] SMS code for " + phone + " (type " + type + "): " + code);
    }

    public String lastSmsCode(String phone, int type) {
        return smsCodes.get(phone + "#" + type);
    }

    /** True when the code matches the last one made for phone and type; a matched code is used up. */
    public boolean useSmsCode(String phone, int type, String code) {
        String key = phone + "#" + type;
        // A null code, or no stored code for the key, gives false; only a match removes the code,
        // so a wrong guess leaves it usable.
        if (code == null || !code.equals(smsCodes.get(key))) return false;
        smsCodes.remove(key);
        return true;
    }

    public static String md5(String s) {
        try {
            // Each byte becomes two lowercase hex digits; %02x treats a negative byte as unsigned,
            // so -1 gives "ff" and the result is always 32 characters.
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- orders and fees

    static double round2(double v) {
        // Going through Double.toString rounds the decimal the user sees: 2.675 gives 2.68, where
        // new BigDecimal(2.675) would hold 2.67499… and give 2.67.
        return new BigDecimal(Double.toString(v)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private double rate(String key) {
        // A missing key throws NullPointerException and a non-numeric value throws
        // NumberFormatException.
        return Double.parseDouble(config.get(key));
    }

    /** Fees from the rates handed out at login: start price up to 5 kg and 5 km, then per kg and per km, with distance bands. */
    public Fee computeFees(Order o, float insuranceValue) {
        // Example with start price 10, 2 per kg and 1 per km: 7 kg over 30000 m gives 10 + 2 × 2 +
        // 25000 × 1 / 1000 = 39. The 20–50 km band then multiplies the whole price by 0.8, giving
        // 31.2. Bands apply only when an excess was charged.
        double price = rate("FAST_STARTING_PRICE");
        if (o.weight > 5 || o.distance > 5000) {
            if (o.weight > 5) price += (o.weight - 5) * rate("FAST_WEIGHT_KG");
            if (o.distance > 5000) price += (o.distance - 5000) * rate("FAST_DISTANCE_KM") / 1000;
            if (o.distance > 500000) price *= 0.3;
            else if (o.distance > 200000) price *= 0.4;
            else if (o.distance > 50000) price *= 0.5;
            else if (o.distance > 20000) price *= 0.8;
        }
        Fee f = new Fee();
        f.goodsFee = (float) round2(price);
        // orderType 1 adds a flat 5 to the fee.
        f.goodsFeeIncrease = o.orderType == 1 ? 5f : 0f;
        f.insuranceValue = insuranceValue;
        // Insurance costs 1% of the declared value with a minimum of 1: value 50 gives 1, value
        // 300 gives 3.
        f.insuranceFee = insuranceValue > 0 ? (float) round2(Math.max(1, insuranceValue * 0.01)) : 0f;
        User sender = users.get(o.userId);
        // The VIP discount is 10% of goodsFee only; continuing the example, 31.2 + 0 + 3 - 3.12
        // gives payFee 31.08.
        f.vipMinusFee = sender != null && sender.isVip == 1 ? (float) round2(f.goodsFee * 0.1) : 0f;
        f.payFee = (float) round2(f.goodsFee + f.goodsFeeIncrease + f.insuranceFee - f.vipMinusFee);
        return f;
    }

    public Order orderByIdOrNo(String key) {
        // Matches either the order number ("KY1003") or the bare id ("1003"), returning the first
        // hit in insertion order.
        for (Order o : orders.values()) if (o.orderNo.equals(key) || String.valueOf(o.id).equals(key)) return o;
        return null;
    }

    /** Adds an order open for grabbing and tells every courier with a bound client id. */
    public synchronized Order publishOrder(Order o, float insuranceValue) {
        // Ids share one counter with messages and trades, so the number also fixes orderNo.
        o.id = newId();
        o.orderNo = "KY" + o.id;
        // A createDate set by the caller is kept; only 0 is replaced by the current time.
        if (o.createDate == 0) o.createDate = System.currentTimeMillis();
        o.status = 1;
        o.courierId = 0;
        o.feeDetail = computeFees(o, insuranceValue);
        orders.put(o.id, o);
        for (User u : users.values()) {
            // Only role 8 users with grabbing on are told, and push skips those without a client
            // id; String.valueOf turns a null address into "null".
            if (u.role == 8 && u.isGrab != 0) push(u, "public", o, "您有新的订单可以抢：" + String.valueOf(o.fromAddress).replace("&", " "));
        }
        return o;
    }

    /** The customer cancels the order; its courier is told. */
    public synchronized void cancelOrder(long orderId) {
        // An unknown id throws NullPointerException here; with no courier assigned (courierId 0)
        // usually no one is pushed.
        Order o = orders.get(orderId);
        o.status = -1;
        User c = users.get(o.courierId);
        if (c != null) push(c, "cancel", o, "订单" + o.orderNo + "已被取消");
    }

    /** Records the payment of an order (face-to-face QR). */
    public synchronized void markOrderPaid(Order o) {
        // A second call does nothing, so the payment bill is written once; only status 3 moves to
        // 4, and the sender is charged only if still known.
        if (o.paid) return;
        o.paid = true;
        if (o.status == 3) o.status = 4;
        if (users.containsKey(o.userId)) addBill(o.userId, -o.feeDetail.payFee, 7, "订单支付", o.orderNo);
    }

    /** Status change from the station side (4 -> 5 site, 5 -> 6 delivery) with the courier's push. */
    public synchronized void toSite(Order o) {
        // Sets status 5 whatever the current status is.
        o.status = 5;
        User c = users.get(o.courierId);
        if (c != null) push(c, "site", o, "订单" + o.orderNo + "已到达站点");
    }

    public synchronized void toDelivery(Order o) {
        o.status = 6;
        // Each call makes a fresh sign code, replacing any earlier one.
        newSignCode(o);
        User c = users.get(o.courierId);
        if (c != null) push(c, "delivery", o, "订单" + o.orderNo + "开始派送");
    }

    public void newSignCode(Order o) {
        o.signCode = String.format("%06d", random.nextInt(1000000));
        System.out.println("[stub-server] sign code of order " + o.id + " sent to " + o.toTel + ": " + o.signCode);
    }

    /** The object as JSON without the fields that stay on the server. */
    public static JsonObject json(Object o, String... hidden) {
        // Hidden names are removed after serialization, so they must be the Java field names.
        JsonObject j = GSON.toJsonTree(o).getAsJsonObject();
        for (String h : hidden) j.remove(h);
        return j;
    }

    public JsonObject orderJson(Order o) {
        // The sign code, paid flag and QR expiry are left out, while payment state goes back as
        // isPaying 1 or 0 and payFee is copied to the top level.
        JsonObject j = json(o, "signCode", "paid", "faceQrExpire");
        j.addProperty("payFee", o.feeDetail.payFee);
        j.addProperty("isPaying", o.paid ? 1 : 0);
        return j;
    }

    // ---- money, bills, trades

    public void addBill(long userId, double money, int type, String comment, String orderNo) {
        Bill b = new Bill();
        b.userId = userId;
        b.createDate = System.currentTimeMillis();
        // The sign gives the direction: a negative amount is money leaving the user.
        b.incomeMoney = round2(money);
        b.productTypes = type;
        b.comment = comment;
        b.orderNo = orderNo == null ? "" : orderNo;
        bills.add(b);
    }

    public Trade newTrade(User u, int category, int money, String invtCode) {
        Trade t = new Trade();
        // The trade number joins "T", the current milliseconds and a counter value, so two trades
        // in the same millisecond still differ.
        t.tradeNo = "T" + System.currentTimeMillis() + newId();
        t.prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        t.userId = u.id;
        t.payCategory = category;
        t.payMoney = money;
        t.invtCode = invtCode;
        trades.put(t.tradeNo, t);
        return t;
    }

    /** WeChat pay notice: marks the trade paid and gives what it bought (category 6: VIP, with the inviter's cashback). */
    public synchronized boolean payTrade(String prepayId) {
        // Only the first unpaid trade with this prepay id is settled; an unknown or already-paid
        // id gives false, so a repeated notice changes nothing.
        for (Trade t : trades.values()) {
            if (!t.prepayId.equals(prepayId) || t.paid) continue;
            t.paid = true;
            User u = users.get(t.userId);
            // Other categories are only marked paid here.
            if (t.payCategory == 6 && u != null) {
                u.isVip = 1;
                addBill(u.id, -t.payMoney, 6, "购买VIP", t.tradeNo);
                for (User inviter : users.values()) {
                    if (inviter != u && inviter.invtCode != null && inviter.invtCode.equals(t.invtCode)) {
                        // Every other user whose invite code matches gets 30% back, e.g. payMoney
                        // 100 gives 30.0.
                        double back = round2(t.payMoney * 0.3);
                        inviter.balance = round2(inviter.balance + back);
                        addBill(inviter.id, back, 1, "邀请" + u.phone + "成为VIP", t.tradeNo);
                    }
                }
                postMessage(u.id, "VIP开通成功", "恭喜您成为VIP会员，享受会员特权。");
            }
            return true;
        }
        return false;
    }

    // ---- messages and pushes

    public synchronized Message postMessage(long userId, String title, String body) {
        Message m = new Message();
        m.id = newId();
        m.userId = userId;
        m.createDate = System.currentTimeMillis();
        m.title = title;
        m.body = body;
        messages.add(m);
        User u = users.get(userId);
        // The message is stored either way; a push is queued only when the user has a client id.
        if (u != null && u.clientId != null) {
            JsonObject p = new JsonObject();
            p.addProperty("type", "MESSAGE");
            p.addProperty("message", title);
            enqueue(u.clientId, p.toString());
        }
        return m;
    }

    private void push(User u, String status, Order o, String text) {
        // Without a bound client id nothing is queued and the change is not recorded elsewhere.
        if (u.clientId == null) return;
        JsonObject p = new JsonObject();
        p.addProperty("type", "ORDER");
        p.addProperty("status", status);
        p.addProperty("orderId", String.valueOf(o.id));
        p.addProperty("message", text);
        enqueue(u.clientId, p.toString());
    }

    private void enqueue(String cid, String payload) {
        // The first payload for a client creates its list; later ones append, keeping arrival
        // order.
        pushQueues.computeIfAbsent(cid, k -> new ArrayList<>()).add(payload);
        System.out.println("[stub-server] push to " + cid + ": " + payload);
    }

    public synchronized List<String> drain(String cid) {
        // The stored list itself is handed over and its entry removed, so each payload is
        // delivered at most once; no queue gives a new empty list.
        List<String> q = pushQueues.remove(cid);
        return q == null ? new ArrayList<>() : q;
    }

    /** Makes the version row with this code the newest one offered by updateVersion. */
    public synchronized void releaseVersion(String versionCode) {
        // Only sets the flag; every row with this code is marked, and an unknown code changes
        // nothing.
        for (Version v : versions) if (v.versionCode.equals(versionCode)) v.released = true;
    }
}
