/*
 * Checks rules the app depends on. The cases are server address rewriting in HttpManager, how
 * CallbackPro reports replies and failures, JsonUtil parsing, HMAC signing of device auth, CRC16
 * of terminal frames, rounding of amounts, line and whole-order discounts, payment entries, coupon
 * checks and the offline order table. Tests that use the current order call login() first and
 * build lines with pro(). Promotions are parsed from JSON by promotion() and applied with setup(),
 * and the tests then read the totals the order computes.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.be.sunmipay.bean.SunmiPayRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ke51.selservice.bean.Product;
import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.database.dao.OfflineOrderDao;
import com.ke51.selservice.database.table.OfflineOrder;
import com.ke51.selservice.module.dmp.DeviceAuthParam;
import com.ke51.selservice.module.dmp.utils.AuthAddParamsUtils;
import com.ke51.selservice.module.dmp.utils.HmacSha256;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.module.order.Voucher;
import com.ke51.selservice.module.promotion.handler.PromotionBean;
import com.ke51.selservice.module.zhengyuan.CrcCheck;
import com.ke51.selservice.net.http.CallbackPro;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.QueryHshOrderStatusResult;
import com.ke51.selservice.net.http.result.ShopConfListResult;
import com.ke51.selservice.utlis.CouponUtils;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.SPUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The rules the jobs rest on, each through the app's own classes. */
public class RulesTest extends AppTestBase {

    @Test
    public void serverAddressSettingReplacesSchemeHostAndPort() {
        // An empty server address leaves URLs unchanged.
        SPUtils.put(SPUtils.SP_SERVER_ADDRESS, "");
        assertEquals("ws://203.0.113.10:18307/websocket", HttpManager.url("ws://203.0.113.10:18307/websocket"));
        SPUtils.put(SPUtils.SP_SERVER_ADDRESS, "http://127.0.0.1:8080");
        // A ws URL keeps ws but takes the setting's host and port; an https URL takes the
        // setting's http as well. Path and query are kept in both cases.
        assertEquals("ws://127.0.0.1:8080/websocket?sn=1&shop_id=2", HttpManager.url("ws://203.0.113.10:18307/websocket?sn=1&shop_id=2"));
        assertEquals("http://127.0.0.1:8080/alipay/smilePayInitialize", HttpManager.url("https://www.cashier.example/alipay/smilePayInitialize"));
    }

    /**
     * Turns an enqueued call into one string: success with isSucceed(), or the error type and HTTP
     * code. The one-element array lets the anonymous callback write a result that this method can
     * return, and waitFor polls until a callback has run.
     */
    private static String[] outcome(retrofit2.Call<ShopConfListResult> call) {
        String[] out = new String[1];
        call.enqueue(new CallbackPro<ShopConfListResult>() {
            @Override
            public void success(ShopConfListResult data) {
                out[0] = "success " + data.isSucceed();
            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                out[0] = type + " " + httpCode;
            }
        });
        waitFor(() -> out[0] != null);
        return out;
    }

    @Test
    public void callbackProMapsRepliesAndFailures() throws Exception {
        assertEquals("success true", outcome(HttpManager.getTp5Api().getShopConfigList(new HashMap<>()))[0]);
        // the api/ root itself is a path the client can send to
        assertTrue(HttpManager.getTp5Api().getPromotionPlan(new HashMap<>()).request().url().toString().endsWith("/api/"));
        // Adding the path to stub.down makes that endpoint answer 503, which CallbackPro reports
        // as HTTP with the code.
        stub.down.add("/api/system/shopConfigList");
        assertEquals("HTTP 503", outcome(HttpManager.getTp5Api().getShopConfigList(new HashMap<>()))[0]);
        // With the stub stopped no reply arrives, and the failure is reported as NETWORK with code
        // 0.
        stub.stop();
        assertEquals("NETWORK 0", outcome(HttpManager.getTp5Api().getShopConfigList(new HashMap<>()))[0]);
    }

    @Test
    public void jsonUtilGivesNullForMissingOrBadText() {
        // Null, empty and truncated JSON all give null rather than an exception, so callers must
        // check for null.
        assertNull(JsonUtil.fromJson(null, Product.class));
        assertNull(JsonUtil.fromJson("", Product.class));
        assertNull(JsonUtil.fromJson("{\"proid\":", Product.class));
        assertEquals("7", JsonUtil.fromJson("{\"proid\":\"7\"}", Product.class).proid);
        // a Hsh status reply without data is not paid
        assertFalse(JsonUtil.fromJson("{\"code\":1}", QueryHshOrderStatusResult.class).isPayed());
    }

    @Test
    public void deviceAuthIsSignedWithHmacSha256() {
        // RFC 4231-style known answer
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                HmacSha256.sha256Hmac("The quick brown fox jumps over the lazy dog", "key"));
        DeviceAuthParam p = AuthAddParamsUtils.addParams("d", "0", "k", "pk", "secret");
        // The signed text is d, k and pk, then the literal HMACSHA256, then the second argument 0,
        // then the timestamp that addParams recorded. It is keyed with the last argument.
        assertEquals(HmacSha256.sha256Hmac("dkpkHMACSHA2560" + p.getTimestamp(), "secret"), p.getSign());
    }

    @Test
    public void cardTerminalFramesCarryCrc16() {
        byte[] frame = "123456789".getBytes(StandardCharsets.US_ASCII);
        // The nine ASCII digits are the customary CRC check string, so the expected value fixes
        // the polynomial and start value in use.
        assertEquals(0x29B1, CrcCheck.calcCRC16(frame, frame.length));
    }

    /**
     * Builds an order line from a bare Product with id, name p plus id, a price string and unit 个,
     * then sets its quantity.
     */
    private static OrderPro pro(String id, String price, float num) {
        Product p = new Product();
        p.proid = id;
        p.name = "p" + id;
        p.price = price;
        p.unit_name = "个";
        OrderPro pro = new OrderPro(p);
        pro.num = num;
        return pro;
    }

    @Test
    public void amountsRoundHalfUpAsWrittenAndReachSunmiAsJson() {
        // 1.005f rounds up to 1.01 as written in decimal, even though the float value itself lies
        // just below 1.005.
        assertEquals(1.01f, DecimalUtil.trim(1.005f), 0f);
        assertEquals(2, DecimalUtil.parseInt(2f));
        SunmiPayRequest rq = new SunmiPayRequest.Builder().setPrice(1250.5f).setOrderInfo("店\"A\"").build();
        JsonObject sent = JsonParser.parseString(rq.toString()).getAsJsonObject();
        // The price 1250.5 reaches the JSON as the whole amount 1251, rounded half up.
        assertEquals(1251, sent.get("amount").getAsLong());
        // Quote marks in orderInfo survive parsing, so toString escapes them as JSON.
        assertEquals("店\"A\"", sent.get("orderInfo").getAsString());
    }

    @Test
    public void lineDiscountsStayAtOrBelowRetailAndPromotionRatesStayOnTheirLines() {
        login();
        OrderPro own = pro("1", "10", 2);
        // A promotion asking for 12 is capped at 10, the retail rate, while a plain 8 is kept as
        // given.
        own.setDiscountRate(12, "特价促销");
        assertEquals(10f, own.getDiscountRate(), 0f);
        own.setDiscountRate(8);
        assertEquals(8f, own.getDiscountRate(), 0f);
        // 90% for all, 50% for product 1: product 2 after it keeps the 90%
        Order order = OrderManager.get().getOrder();
        order.clear();
        order.prolist.add(pro("1", "10", 1));
        order.prolist.add(pro("2", "10", 1));
        promotion("{\"id\":\"41\",\"template_type\":\"打折促销\",\"condition_type\":\"all\",\"discount_rate\":0.9,"
                + "\"pro_result\":[{\"proid\":\"1\",\"sku_no\":\"0\",\"discount\":\"0.5\"}]}").setup();
        // Product 1 takes its own 0.5 (10 to 5) and product 2 the general 0.9 (10 to 9).
        assertEquals(5f + 9f, order.getTotalRealPrice(), 0.001f);
        // second item at 50%, product 1 at its own 80%: product 2 before it keeps the 50%
        order.prolist.clear();
        order.prolist.add(pro("2", "10", 2));
        order.prolist.add(pro("1", "10", 2));
        promotion("{\"id\":\"42\",\"template_type\":\"第二件打折\",\"condition_type\":\"all\",\"discount_rate\":0.5,"
                + "\"pro_condition\":[{\"proid\":\"1\",\"sku_no\":\"0\",\"discount\":\"0.8\"}]}").setup();
        // Product 2's two units cost 10 and 5, the second at 50%; product 1's cost 10 and 8, its
        // second unit at its own 0.8.
        assertEquals(10f + 5f + 10f + 8f, order.getTotalRealPrice(), 0.001f);
    }

    private static PromotionBean promotion(String json) {
        return JsonUtil.fromJson(json, PromotionBean.class);
    }

    @Test
    public void unpaidAmountIsTheTotalLessDiscountsAndPayments() {
        login();
        Order order = OrderManager.get().getOrder();
        order.prolist.add(pro("1", "10", 2));
        order.prolist.add(pro("2", "3.5", 1));
        // The whole order is discounted to 8 (80%): the total 2 × 10 + 3.5 = 23.5 becomes 18.8,
        // and 4.7 is the discount.
        order.discount(8f, true, "整单打折");
        assertEquals(23.5f, order.getTotalPrice(), 0.001f);
        assertEquals(18.8f, order.getTotalRealPrice(), 0.001f);
        assertEquals(4.7f, order.getDiscountsPrice(), 0.001f);
        PayMethod cash = new PayMethod();
        cash.name = "刷码支付";
        cash.price = 10;
        order.addPay(cash);
        // Unpaid is the real price less the payments: 18.8 - 10 = 8.8.
        assertEquals(8.8f, order.getUnpaidPrice(), 0.001f);
        assertTrue(!order.isPayup());
        PayMethod rest = new PayMethod();
        rest.name = "刷码支付";
        rest.price = 8.8f;
        order.addPay(rest);
        // Both entries had the same name and no pay_no, and only one 支付 entry remains, so the
        // second payment was merged into the first.
        assertEquals(1, order.paymethod_list.stream().filter(p -> p.type.equals("支付")).count());
        assertTrue(order.isPayup());
    }

    @Test
    public void payEntriesWithTheirOwnNumberStandAlone() {
        Order order = new Order();
        PayMethod a = new PayMethod();
        a.name = "刷码支付";
        a.price = 1;
        a.pay_no = "P1";
        PayMethod b = new PayMethod();
        b.name = "刷码支付";
        b.price = 2;
        b.pay_no = "P2";
        // These carry their own pay_no and stay as two entries, unlike the merged ones above.
        order.addPay(a, b);
        Voucher v1 = new Voucher();
        v1.name = "券";
        v1.no = "SV1";
        v1.price = "3";
        // The two voucher entries are kept as well, giving 4. getCouponPayMethod finds one with
        // the voucher number SV1 as card_no and is_coupon set.
        order.addPay(PayMethod.newVoucherPayMethod(v1, "B1"), PayMethod.newVoucherPayMethod(v1, "B1"));
        assertEquals(4, order.paymethod_list.size());
        assertEquals("SV1", order.getCouponPayMethod().card_no);
        assertTrue(order.getCouponPayMethod().is_coupon);
    }

    private static Voucher voucher(String no, String price, String limit) {
        Voucher v = new Voucher();
        v.no = no;
        v.name = no;
        v.price = price;
        v.limit = limit;
        v.status = "未使用";
        return v;
    }

    /**
     * Returns null when CouponUtils.isEnable accepts the voucher, or else the message of the
     * exception it throws, which is the refusal reason.
     */
    private static String refusal(Voucher v, Order order) {
        try {
            CouponUtils.isEnable(v, order);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void bestUsableCouponIsChosenAndOthersRefusedWithTheReason() throws Exception {
        login();
        Order order = OrderManager.get().getOrder();
        order.prolist.add(pro("1", "10", 2));
        ArrayList<Voucher> list = new ArrayList<>(Arrays.asList(voucher("SV1", "5", "0"), voucher("SV2", "50", "0"), voucher("SV3", "8", "30")));
        // SV2 is worth most but more than the order; SV3 needs 30 spent
        assertEquals("SV1", CouponUtils.getBestOne(list, order).no);
        // getBestOne reorders the list it is given, leaving SV2 first. It returns SV1 because on
        // the order of 20, SV2 at 50 is worth more than the order and SV3 needs 30.
        assertEquals("SV2", list.get(0).no);
        assertEquals("不满足优惠金额", refusal(list.get(0), order));
        assertEquals("不满足优惠门槛", refusal(voucher("SV3", "8", "30"), order));
        Voucher used = voucher("SV4", "1", "0");
        used.status = "已使用";
        assertEquals("该券已使用", refusal(used, order));
        // excluded categories are matched whole, and nothing left outside them is not enough
        order.prolist.forEach(p -> p.cate_id = "1");
        Voucher other = voucher("SV7", "5", "0");
        other.except_cate_id = "11,12";
        // Excluding 11 and 12 leaves the category-1 lines in, so the 20 spent still counts.
        assertNull(refusal(other, order));
        other.except_cate_id = "1";
        // With category 1 excluded nothing is left to spend, so the amount check fails.
        assertEquals("不满足优惠金额", refusal(other, order));
        Voucher alone = voucher("SV5", "1", "0");
        alone.allow_other_discount = "否";
        // A voucher payment already on the order counts as another discount for a voucher whose
        // allow_other_discount is 否.
        order.addPay(PayMethod.newVoucherPayMethod(voucher("SV1", "5", "0"), order.getNo()));
        assertEquals("该券不与其它优惠共享", refusal(alone, order));
        Voucher stacked = voucher("SV6", "1", "0");
        stacked.stack_num = 1;
        // With one voucher payment already on the order, a stack_num of 1 is reached.
        assertEquals("该类型券最多可用1张", refusal(stacked, order));
        try {
            // With no usable voucher, getBestOne throws, prefixing the refusal reason with
            // 优惠券不可用：.
            CouponUtils.getBestOne(new ArrayList<>(Arrays.asList(used)), order);
            fail();
        } catch (Exception e) {
            assertEquals("优惠券不可用：该券已使用", e.getMessage());
        }
    }

    @Test
    public void offlineOrdersAreStoredUntilRemoved() {
        login();
        OfflineOrderDao dao = DaoManager.get().getOfflineOrderDao();
        OfflineOrder row = new OfflineOrder();
        // The content is stored as text, and the round trip must return it unchanged.
        row.setContent("[{\"order_info\":{\"no\":\"B1\"}}]");
        // add returns the row id that queryById and deleteById take.
        int id = dao.add(row);
        OfflineOrder stored = dao.queryById(id);
        assertEquals(row.getContent(), stored.getContent());
        assertArrayEquals(new Object[]{id}, dao.queryAll().stream().map(OfflineOrder::getId).toArray());
        dao.deleteById(id);
        assertTrue(dao.queryAll().isEmpty());
    }
}
