package com.ke51.selservice.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * A small working replacement, on 127.0.0.1, for the servers the app talks to and that can't be
 * had here: the cashier service (FastApi/), the retail API (api/), the Hsh platform (v2/Ext/Hsh/),
 * the push websocket, the device platform (DMP) and the log service. Every answer is computed
 * from the request and the stub's data (stubs/host/data.json), which the calls change: orders are
 * stored, payments recorded, balances and points moved, coupons used up.
 */
public class StubServer extends Dispatcher {
    private static final String OK = "0";
    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final JsonObject data;

    /** What the app sent: synced orders, error reports, op-log rows, DMP properties. */
    public final List<JsonObject> orders = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> opLogs = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> dmpReports = Collections.synchronizedList(new ArrayList<>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Routes that answer 503, as a server that is down. */
    public final Set<String> down = Collections.synchronizedSet(new HashSet<>());
    /** Routes whose connection drops before any answer, as a network that fails. */
    public final Set<String> cut = Collections.synchronizedSet(new HashSet<>());
    /** Payments by pay no.: order no., amount, method, whether paid. */
    public final Map<String, JsonObject> payments = Collections.synchronizedMap(new HashMap<>());

    private final Map<String, String> deviceSecrets = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, JsonObject> hshOrders = new HashMap<>();
    private final Set<String> hshPaid = new HashSet<>();
    private final Map<String, List<String>> versionChanges = new HashMap<>();
    private volatile WebSocket socket;
    private int seq;

    public StubServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile())), StandardCharsets.UTF_8)).getAsJsonObject();
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    private static String dataFile() {
        return System.getProperty("stub.data", "stubs/host/data.json");
    }

    /** The address the app is pointed at, e.g. http://127.0.0.1:PORT. */
    public String address() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    // ---- the stub's own calls (tests and the start) ----

    /** How many requests the route has had. */
    public int count(String route) {
        synchronized (requests) {
            return Collections.frequency(requests, route);
        }
    }

    /** Sets a key of a data section (shop_conf, shop_config_list, set_config ...). */
    public synchronized void set(String section, String key, Object value) {
        data.getAsJsonObject(section).add(key, gson.toJsonTree(value));
    }

    /** The customer has paid the Hsh QR code of this order. */
    public synchronized void payHshOrder(String outOrderNo) {
        hshPaid.add(outOrderNo);
    }

    /** A product's price changes: a new product version lists its bar code. */
    public synchronized void changePrice(String barCode, String price) {
        product("bar_code", barCode).addProperty("price", price);
        String old = version("product");
        versionChanges.put(old, Collections.singletonList(barCode));
        data.getAsJsonObject("versions").addProperty("product", String.valueOf(Long.parseLong(old) + 1));
    }

    /** A new promotion version. */
    public synchronized void bumpPromotionVersion() {
        String v = String.valueOf(Long.parseLong(version("promotion")) + 1);
        data.getAsJsonObject("versions").addProperty("promotion", v);
    }

    /** Pushes a notice to the connected app: {"push":type,"msg":"<NotifyEvent JSON>"}. */
    public boolean push(String type) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("active", true);
        JsonObject msg = new JsonObject();
        msg.addProperty("push", type);
        msg.addProperty("msg", event.toString());
        WebSocket ws = socket;
        return ws != null && ws.send(msg.toString());
    }

    public synchronized JsonObject member(String code) {
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (code.equals(str(m, "vip_no")) || code.equals(str(m, "tel"))) return m;
        }
        return null;
    }

    public synchronized JsonObject coupon(String no) {
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            if (no.equals(str(e.getAsJsonObject(), "no"))) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- dispatch ----

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        String route = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        requests.add(route);
        if (down.contains(route)) return new MockResponse().setResponseCode(503);
        if (cut.contains(route)) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        try {
            if (route.equals("/websocket")) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        socket = webSocket;
                    }
                });
            }
            String body = request.getBody().readUtf8();
            Object reply;
            synchronized (this) {
                reply = route(route, body, request);
            }
            if (reply == null) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8").setBody(reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private Object route(String route, String body, RecordedRequest request) throws Exception {
        if (route.startsWith("/FastApi/") || route.startsWith("/api/") || route.startsWith("/alipay/")) {
            Map<String, String> p = form(body);
            switch (route) {
                case "/FastApi/loginCompany": return login(p);
                case "/FastApi/setShop": return setShop(p);
                case "/FastApi/productUpdateVersion": return updateVersion(p);
                case "/FastApi/getSalePromotionList": return ok().add("list", data.get("price_plans")).done();
                case "/FastApi/successReply": return ok().done();
                case "/FastApi/offlinePay": return offlinePay(p);
                case "/FastApi/offlineQuery": return offlineQuery(p.get("pay_no"));
                case "/FastApi/synchroOrder": return synchroOrder(p);
                case "/alipay/smilePayInitialize": return smileInit(p);
                case "/api/system/shopConfigList": return ok().result(obj("current", data.get("shop_config_list"))).done();
                case "/api/CashApi/getSetConfig": return ok().result(data.get("set_config")).done();
                case "/api/Marketing/getCurrentActivity":
                    return ok().result(obj("activity", data.get("activities"), "template_list", new JsonArray())).done();
                case "/api/Product/getCurrVersion":
                    return ok().result(obj("latest_version_id", version("product"), "update_time", "2026-12-01 08:00:00")).done();
                case "/api/Product/getUnDiscountProductList": return ok().result(obj("undiscount_pro", data.get("undiscount_pro"))).done();
                case "/api/Product/getProductList": return page(p, data.getAsJsonArray("products"), true);
                case "/api/ProductV2/multiBarCodeProductRelationList": return page(p, data.getAsJsonArray("multi_bar_codes"), false);
                case "/api/Product/getProductInfoByBarCode": return productByCode(p.get("bar_code"));
                case "/api/CashApi/getVipDetail": return vipDetail(p);
                case "/api/CouponV2/getCouponByNoCptV2": return findCoupons(p.get("no"));
                case "/api/CouponV2/verifyCouponByNoCpt": return verifyCoupon(p.get("no"));
                case "/api/Pay/microPay": return microPay(p);
                case "/api/Pay/getOrder": return microQuery(p.get("no"));
                case "/api/Vip/vipPayResult": return vipPayResult(p);
                case "/api/CashApi/uploadOperateLog": return uploadOpLog(p);
                default: return null;
            }
        }
        if (route.startsWith("/v2/Ext/Hsh/")) {
            JsonObject b = JsonParser.parseString(body).getAsJsonObject();
            switch (route) {
                case "/v2/Ext/Hsh/getStashOrder": return stashOrder(str(b, "qrCode"));
                case "/v2/Ext/Hsh/preCreateOrder": return preCreate(b);
                case "/v2/Ext/Hsh/queryOrderStatus": return hshStatus(str(b, "outOrderNo"));
                default: return null;
            }
        }
        if (route.equals("/autoRegist")) return dmpRegister(JsonParser.parseString(body).getAsJsonObject());
        if (route.equals("/auth")) return dmpToken(JsonParser.parseString(body).getAsJsonObject());
        if (route.startsWith("/topic/sys/")) return dmpProperty(request.getHeader("Authorization"), body);
        if (route.contains("/logstores/")) {
            logs.add(JsonParser.parseString(body).getAsJsonObject());
            return new JsonObject();
        }
        return null;
    }

    // ---- cashier and shop ----

    private Object login(Map<String, String> p) throws Exception {
        JsonObject shop = data.getAsJsonObject("shop");
        if (!str(shop, "id").equals(p.get("shop_id"))) return err("店铺不存在");
        for (JsonElement e : data.getAsJsonArray("staff")) {
            JsonObject s = e.getAsJsonObject();
            if (!str(s, "no").equals(p.get("name"))) continue;
            if (!md5(str(s, "password")).equals(p.get("password"))) return err("密码错误");
            JsonObject staff = obj("id", str(s, "id"), "no", str(s, "no"), "name", str(s, "name"));
            JsonArray shops = new JsonArray();
            shops.add(shop);
            JsonObject reply = ok().add("shoplist", shops).add("staff", staff).add("sessionid", UUID.randomUUID().toString())
                    .add("jwt_token", UUID.randomUUID().toString()).add("is_new_pro_version", "Y")
                    .add("latest_version_id", version("product")).done();
            // the company's settings sent with the login, such as the face-pay accounts
            for (Map.Entry<String, JsonElement> kv : data.getAsJsonObject("login").entrySet()) reply.add(kv.getKey(), kv.getValue());
            return reply;
        }
        return err("员工不存在");
    }

    private Object setShop(Map<String, String> p) {
        JsonObject shop = data.getAsJsonObject("shop");
        if (!str(shop, "id").equals(p.get("shop_id"))) return err("店铺不存在");
        return ok().add("shop", shop).add("shop_conf", data.get("shop_conf")).done();
    }

    private String version(String key) {
        return str(data.getAsJsonObject("versions"), key);
    }

    private Object updateVersion(Map<String, String> p) {
        JsonArray changed = new JsonArray();
        String from = p.getOrDefault("pro_version_id", "");
        String latest = version("product");
        // every bar code changed since the app's version
        while (versionChanges.containsKey(from) && !from.equals(latest)) {
            for (String code : versionChanges.get(from)) {
                changed.add(obj("bar_code", code, "proid", str(product("bar_code", code), "proid")));
            }
            from = String.valueOf(Long.parseLong(from) + 1);
        }
        return ok().add("latest_version_id", latest).add("promotion_version_id", version("promotion"))
                .add("pro_update_time", "2026-12-01 08:00:00").add("prolist", changed).done();
    }

    private JsonObject product(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("products")) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private Object page(Map<String, String> p, JsonArray all, boolean withVersion) {
        int size = Integer.parseInt(p.getOrDefault("_page_size", "20"));
        int page = Integer.parseInt(p.getOrDefault("_page", "1"));
        int last = Math.max(1, (all.size() + size - 1) / size);
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) slice.add(all.get(i));
        JsonObject result = obj("data", slice, "current_page", page, "last_page", last, "per_page", size, "total", all.size());
        if (withVersion) result.addProperty("latest_version_id", version("product"));
        return ok().result(result).done();
    }

    private Object productByCode(String code) {
        JsonObject pro = product("bar_code", code);
        if (pro == null) pro = product("no", code);
        if (pro == null) {
            for (JsonElement e : data.getAsJsonArray("multi_bar_codes")) {
                if (code.equals(str(e.getAsJsonObject(), "multi_bar_code"))) pro = product("bar_code", str(e.getAsJsonObject(), "bar_code"));
            }
        }
        return pro == null ? err("未找到商品") : ok().result(obj("pro", pro)).done();
    }

    private Object synchroOrder(Map<String, String> p) {
        JsonArray list = JsonParser.parseString(p.get("order_list")).getAsJsonArray();
        // an order sent again (an upload whose answer was lost) replaces the copy already held
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            orders.removeIf(old -> Objects.equals(old.getAsJsonObject("order_info").get("no"), o.getAsJsonObject("order_info").get("no")));
            orders.add(o);
        }
        return ok().done();
    }

    private Object uploadOpLog(Map<String, String> p) {
        for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) opLogs.add(e.getAsJsonObject());
        return ok().done();
    }

    // ---- members and coupons ----

    private Object vipDetail(Map<String, String> p) {
        JsonObject m = member(p.getOrDefault("vip_no", p.getOrDefault("phone", "")));
        return m == null ? err("会员不存在") : ok().result(m).done();
    }

    private Object findCoupons(String code) {
        JsonArray found = new JsonArray();
        JsonObject m = member(code);
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (code.equals(str(c, "no")) || m != null && str(m, "vip_no").equals(str(c, "owner"))) found.add(c);
        }
        return found.size() == 0 ? err("未找到优惠券") : ok().add("result", found).done();
    }

    private Object verifyCoupon(String no) {
        JsonObject c = coupon(no);
        if (c == null) return err("券不存在");
        if (!"未使用".equals(str(c, "status"))) return err("该券" + str(c, "status"));
        c.addProperty("status", "已使用");
        return ok().done();
    }

    private Object vipPayResult(Map<String, String> p) {
        JsonObject m = member(p.get("vip_no"));
        if (m == null) return err("会员不存在");
        JsonObject info = JsonParser.parseString(p.get("pay_info_json")).getAsJsonObject();
        // a point for each whole yuan paid
        int points = new BigDecimal(str(info, "price")).intValue();
        int bonus = m.get("bonus").getAsInt() + points;
        m.addProperty("bonus", bonus);
        return ok().result(obj("update_bonus", String.valueOf(bonus))).done();
    }

    // ---- payments ----

    /**
     * Payment codes as the wallets issue them: Alipay 25-30, WeChat Pay 10-15, a face token FT...;
     * a payment code ending in 0 waits for the customer's password, so the first answer is "still
     * paying".
     */
    private String method(String code) {
        if (code.startsWith("FT")) return "支付宝支付";
        if (code.length() < 16 || !code.matches("\\d+")) return null;
        int prefix = Integer.parseInt(code.substring(0, 2));
        if (prefix >= 25 && prefix <= 30) return "支付宝支付";
        if (prefix >= 10 && prefix <= 15) return "微信支付";
        return null;
    }

    /** Records a payment; null with the refusal in error[0]. */
    private JsonObject pay(Map<String, String> p, String orderNo, String[] error) {
        String price = p.get("price");
        String payNo = "P" + (++seq);
        JsonObject pay = obj("order_no", orderNo, "price", price, "pay_no", payNo);
        if (p.containsKey("card_no")) {
            JsonObject m = member(p.get("card_no"));
            if (m == null) { error[0] = "会员不存在"; return null; }
            BigDecimal wallet = new BigDecimal(str(m, "wallet"));
            if (wallet.compareTo(new BigDecimal(price)) < 0) { error[0] = "余额不足"; return null; }
            m.addProperty("wallet", wallet.subtract(new BigDecimal(price)).setScale(2).toPlainString());
            pay.addProperty("method", "余额支付");
            pay.addProperty("paid", true);
        } else {
            String code = p.getOrDefault("auth_code", "");
            String method = method(code);
            if (method == null) { error[0] = "无效的付款码"; return null; }
            pay.addProperty("method", method);
            // The code's last digit decides here whether the customer must enter a password; the
            // real wallets decide that on their side, not from the code.
            pay.addProperty("paid", !(code.matches("\\d+") && code.endsWith("0")));
            if (p.containsKey("ali_pay_sign")) pay.addProperty("ali_pay_sign", p.get("ali_pay_sign"));
        }
        payments.put(payNo, pay);
        return pay;
    }

    private Object offlinePay(Map<String, String> p) {
        String[] error = new String[1];
        JsonObject pay = pay(p, p.get("order_no"), error);
        if (pay == null) return err(error[0]);
        return payReply(pay);
    }

    private Object payReply(JsonObject pay) {
        if (!pay.get("paid").getAsBoolean()) {
            return new Reply("NEED_QUERY", "等待顾客输入密码").add("pay_no", str(pay, "pay_no")).done();
        }
        return ok().add("pay_no", str(pay, "pay_no")).add("pay_method", str(pay, "method")).add("price", Float.parseFloat(str(pay, "price")))
                .add("openid", "o" + str(pay, "pay_no")).done();
    }

    /** The customer confirms on the next query. */
    private Object offlineQuery(String payNo) {
        JsonObject pay = payments.get(payNo);
        if (pay == null) return err("支付单不存在");
        // Any query of a known pay no. turns the payment paid with no customer step, while the
        // real payment services report paid only once the customer has confirmed.
        pay.addProperty("paid", true);
        return payReply(pay);
    }

    private Object microPay(Map<String, String> p) {
        String[] error = new String[1];
        JsonObject pay = pay(p, p.get("no"), error);
        if (pay == null) return err(error[0]);
        return microReply(pay);
    }

    private Object microReply(JsonObject pay) {
        boolean paid = pay.get("paid").getAsBoolean();
        return ok().result(obj("no", str(pay, "pay_no"), "pay_status", paid ? "已支付" : "支付中", "pay_method", str(pay, "method"),
                "price", str(pay, "price"), "fee", "0", "remark", paid ? "" : "等待顾客输入密码")).done();
    }

    private Object microQuery(String no) {
        JsonObject pay = payments.get(no);
        if (pay == null) return err("支付单不存在");
        pay.addProperty("paid", true);
        return microReply(pay);
    }

    private Object smileInit(Map<String, String> p) {
        JsonObject dev;
        try {
            dev = JsonParser.parseString(p.getOrDefault("dev_info", "")).getAsJsonObject();
        } catch (Exception e) {
            dev = null;
        }
        if (dev == null || str(dev, "deviceNum").isEmpty()) return obj("code", "40004", "msg", "设备信息无效");
        String zim = "ZIM" + UUID.nameUUIDFromBytes(dev.toString().getBytes()).toString().replace("-", "");
        return obj("code", "10000", "msg", "Success", "zim_id", zim, "zim_init_client_data", "init:" + str(dev, "deviceNum"));
    }

    // ---- Hsh ----

    private Object stashOrder(String qrCode) {
        JsonObject order = data.getAsJsonObject("stash_orders").getAsJsonObject(qrCode);
        return order == null ? obj("code", "1", "msg", "找不到该笔订单") : obj("code", OK, "data", order);
    }

    private Object preCreate(JsonObject b) {
        String no = str(b, "outOrderNo");
        hshOrders.put(no, b);
        // The QR code is a fixed URL under an example domain, so it can't be paid by scanning;
        // payHshOrder marks the order paid instead.
        return obj("code", OK, "data", obj("qrCode", "https://pay.hsh.example/qr/" + no, "outOrderNo", no));
    }

    private Object hshStatus(String no) {
        JsonObject order = hshOrders.get(no);
        if (order == null) return obj("code", "1", "msg", "订单不存在");
        JsonArray goods = new JsonArray();
        BigDecimal total = BigDecimal.ZERO, real = BigDecimal.ZERO;
        for (JsonElement e : order.getAsJsonArray("goodsList")) {
            JsonObject g = e.getAsJsonObject();
            goods.add(obj("skuCode", str(g, "skuCode"), "quantity", g.get("quantity"), "oriPrice", str(g, "oriPrice"), "realPrice", str(g, "realPrice")));
            total = total.add(new BigDecimal(str(g, "oriPrice")).multiply(g.get("quantity").getAsBigDecimal()));
            real = real.add(new BigDecimal(str(g, "realPrice")));
        }
        total = total.setScale(2, BigDecimal.ROUND_HALF_UP);
        boolean paid = hshPaid.contains(no);
        return obj("code", OK, "data", obj("status", paid ? "1" : "0", "outOrderNo", no, "orderNo", "H" + no, "totalPrice", total.toPlainString(),
                "realPrice", real.toPlainString(), "discountPrice", total.subtract(real).toPlainString(), "goodsList", goods));
    }

    // ---- device platform ----

    private static String hmac(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static boolean signed(JsonObject b, String secret) throws Exception {
        String text = str(b, "deviceId") + str(b, "deviceKey") + str(b, "productKey") + str(b, "signMethod") + str(b, "operator") + str(b, "timestamp");
        return hmac(text, secret).equals(str(b, "sign"));
    }

    private Object dmpRegister(JsonObject b) throws Exception {
        JsonObject dmp = data.getAsJsonObject("dmp");
        if (!str(dmp, "product_key").equals(str(b, "productKey")) || !signed(b, str(dmp, "product_secret"))) {
            return obj("code", "090001", "message", "签名错误");
        }
        String secret = deviceSecrets.computeIfAbsent(str(b, "deviceKey"), k -> UUID.randomUUID().toString().replace("-", ""));
        return obj("code", "000000", "data", obj("productKey", str(b, "productKey"), "deviceKey", str(b, "deviceKey"), "deviceSecret", secret));
    }

    private Object dmpToken(JsonObject b) throws Exception {
        String secret = deviceSecrets.get(str(b, "deviceKey"));
        if (secret == null || !signed(b, secret)) return obj("code", "090001", "message", "签名错误");
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return obj("code", "000000", "data", obj("token", token));
    }

    private Object dmpProperty(String token, String body) {
        if (token == null || !tokens.contains(token)) return obj("code", "090058", "message", "token无效");
        dmpReports.add(JsonParser.parseString(body).getAsJsonObject());
        return obj("code", "000000", "message", "success");
    }

    /** Forgets every issued token, as the platform does when they expire. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    // ---- helpers ----

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (body.isEmpty()) return map;
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private Reply ok() {
        return new Reply(OK, "");
    }

    private JsonObject err(String msg) {
        return new Reply("1", msg).done();
    }

    private class Reply {
        private final JsonObject o = new JsonObject();

        Reply(String errcode, String errmsg) {
            o.addProperty("errcode", errcode);
            o.addProperty("errmsg", errmsg);
        }

        Reply add(String key, Object value) {
            o.add(key, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
            return this;
        }

        Reply result(Object value) {
            return add("result", value);
        }

        JsonObject done() {
            return o;
        }
    }
}
