/*
 * Builds the text sent to an on-screen display for cashier actions: the running order, hang-up and
 * clear notices, cash drawer opening, staff login and logout, and the finished-order summary. Each
 * public method makes a fresh FormatUtil and lays out its lines through endLine. The lines are
 * joined into one StringBuffer with their newline characters removed. All amounts go through the
 * shared ##0.00 DecimalFormat. The singleton keeps no per-order state between calls.
 */
package com.ke51.selservice.hardware.osd;

import android.text.TextUtils;

import com.be.printer.utils.FormatUtil;
import com.ke51.selservice.App;
import com.ke51.selservice.bean.Staff;
import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.utlis.DateUtil;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.ShopConfUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OsdContentMaker {
    private static final OsdContentMaker ourInstance = new OsdContentMaker();
    /**
     * ##0.00 always prints two decimals and at least one integer digit, so 3.5 becomes 3.50 and
     * 0.125 becomes 0.12 under DecimalFormat's default HALF_EVEN rounding.
     */
    static DecimalFormat format = new DecimalFormat("##0.00");

    private OsdContentMaker() {
    }

    public static OsdContentMaker get() {
        return ourInstance;
    }


    private Staff staff() {
        return ShopConfUtils.get().getStaffInfo();
    }

    private void lineFeed(StringBuffer sb) {
    }

    /**
     * 添加一行
     */
    private String endLine(StringBuffer sb, String msg, FormatUtil formatUtil) {
        // Ends the line, strips its newlines, appends it to sb and returns the same text, so
        // onFinish can also keep each line as its own entry for trimming.
        formatUtil.addLineElement(msg, 1);
        String print = formatUtil.endLine().replace("\n", "");

        sb.append(print);
        return print;
    }

    private void lineFeed(String print, StringBuffer sb) {

    }

    private void tab(StringBuffer sb, String msg) {
        sb.append("\t" + msg);
    }

    private void tab(StringBuffer sb) {
        sb.append("\t");
    }

    /**
     * Lists the items in reverse list order. Each item gets a name line, with /barcode added when
     * one is present, and then a line with unit price, quantity and subtotal. A closing total line
     * adds the cashier number when staff info is loaded.
     */
    public String refreshOrder(Order order) {
        // A null or empty item list yields an empty string.
        if (order.prolist == null || order.prolist.isEmpty()) {
            return "";
        }
        FormatUtil formatUtil = new FormatUtil(40);
        StringBuffer sb = new StringBuffer();
        lineFeed(sb);
        float total = 0.0f;
        // Reverses a copy, so the order's own list keeps its order.
        ArrayList<OrderPro> prolist = new ArrayList<>(order.prolist);
        Collections.reverse(prolist);
        for (OrderPro pro : prolist) {
            float price = pro.getRealPrice();
            total += price;

            String name = pro.getName();
            String singleRealPrice = format(pro.getSingleRealPrice());
            String num = format(pro.num);
            String totalRealPrice = format(price);

            String bar_code = pro.bar_code;
            if (!TextUtils.isEmpty(bar_code)) {
                name += "/" + bar_code;
            }
            lineFeed(name, sb);
            endLine(sb, name, formatUtil);
            // The widths 12, 12, 12 and 4 add up to the 40 given to FormatUtil, so the three
            // values plus a blank filler fill one line.
            formatUtil
                    .addLineElement(singleRealPrice, 12, 2)
                    .addLineElement(num, 12, 2)
                    .addLineElement(totalRealPrice, 12, 2)
                    .addLineElement("", 4, 2);
            String print = formatUtil.endLine().replace("\n", "");
            sb.append(print);

        }
        // For example, items of 3.00 and 4.50 give a total of 7.50.
        String totalLine = "合计:" + format(trim(total));
        Staff staffInfo = ShopConfUtils.get().getStaffInfo();
        endLine(sb, staffInfo != null ? totalLine + "  收银员:" + staffInfo.no : totalLine, formatUtil);
        return sb.toString();
    }

    public String hangupOrder() {
        FormatUtil formatUtil = new FormatUtil(40);
        StringBuffer sb = new StringBuffer();
        endLine(sb, "挂起订单", formatUtil);
        return sb.toString();
    }

    public String delHangupOrder() {
        FormatUtil formatUtil = new FormatUtil(40);
        StringBuffer sb = new StringBuffer();
        endLine(sb, "删除挂起单", formatUtil);
        return sb.toString();
    }

    public String clearHangupOrder(int size) {
        FormatUtil formatUtil = new FormatUtil(40);
        StringBuffer sb = new StringBuffer();
        endLine(sb, "清空挂起单 数量：" + size, formatUtil);
        return sb.toString();
    }

    public String clearOrder() {
        FormatUtil formatUtil = new FormatUtil(40);
        StringBuffer sb = new StringBuffer();
        endLine(sb, "清空订单", formatUtil);
        return sb.toString();
    }

    public String openCash(boolean isFront) {
        FormatUtil formatUtil = new FormatUtil(40);
        StringBuffer sb = new StringBuffer();
        String title = isFront ? "开钱箱" : "手动开钱箱";
        Staff staffInfo = staff();
        if (staffInfo != null) title += " 收银员:" + staffInfo.no;
        endLine(sb, title, formatUtil);
        return sb.toString();
    }

    /**
     * Builds the completed-order summary: item lines, a dashed separator, a totals line, an
     * optional change and member line, and a footer with order number, finish time and cashier.
     * Each line is also kept in list, so the result can be cut down to the last 16 lines.
     */
    public String onFinish(Order order) {
        FormatUtil formatUtil = new FormatUtil(40);
        StringBuffer sb = new StringBuffer();
        FormatUtil proUtil = new FormatUtil(40);

        final List<String> list = new ArrayList<>();
        // 商品清单
        float total = 0f;
        // Both order.prolist and order.paymethod_list must be non-null here, and items keep their
        // list order, unlike in refreshOrder.
        for (OrderPro orderPro : order.prolist) {
            float price = orderPro.getRealPrice();
            total += price;

            String name = orderPro.getName();
            String singleRealPrice = format(orderPro.getSingleRealPrice());
            String num = format(orderPro.num);
            String totalRealPrice = format(price);

            String bar_code = orderPro.bar_code;
            if (!TextUtils.isEmpty(bar_code)) {
                name += "/" + bar_code;
            }
            //添加一行name
            list.add(endLine(sb, name, formatUtil));
            proUtil
                    .addLineElement(singleRealPrice, 12, 2)
                    .addLineElement(num, 12, 2)
                    .addLineElement(totalRealPrice, 12, 2)
                    .addLineElement("", 4, 2);
            String print = proUtil.endLine().replace("\n", "");
            sb.append(print);
            list.add(print);
        }
        list.add(line(sb));

        // 总计
        float discountTotal = 0.0f;
        float payTotal = 0.0f;
        PayMethod cardPayMethod = null;
        // A payment whose type equals "支付" adds to payTotal, and every other type adds to
        // discountTotal. If several shopping-card payments exist, the last one is kept.
        for (PayMethod payMethod : order.paymethod_list) {
            if (payMethod.type.equals("支付")) {
                payTotal += payMethod.price;
            } else {
                discountTotal += payMethod.price;
            }
            if (payMethod.isShoppingCard()) {
                cardPayMethod = payMethod;
            }
        }

        float change = order.change_price;
        float saveChange = order.save_price;


        // Change given and change kept are added on top of the payments, so "实收" shows the
        // amount tendered.
        if (change > 0) {
            // For example, payments summing 17.50 with change_price 2.50 give 实收 20.00.
            payTotal += change;
        }
        if (saveChange > 0) {
            payTotal += saveChange;
        }
        total = trim(total);
        payTotal = trim(payTotal);
        // With a positive discount, all spaces are removed, so "合计:10.00 实收:9.00优惠:1.00" becomes
        // "合计:10.00实收:9.00优惠:1.00".
        String hejiyoushou = "合计:" + format(trim(total)) + " 实收:" + format(trim(payTotal));
        if (discountTotal > 0) {
            hejiyoushou += "优惠:" + format(trim(discountTotal));
            hejiyoushou = hejiyoushou.replace(" ", "");
        }
        list.add(endLine(sb, hejiyoushou, formatUtil));

        // Change, kept change, member number and card number share one line, which is added only
        // when at least one of them is present.
        String line = "";
        if (change > 0) {
            line += "找零:" + format(trim(change));
        }

        if (saveChange > 0) {
            line += " 存零:" + format(trim(saveChange));
        }

        String memberLine = "";
        Member member = order.mMember;
        if (member != null) {
            memberLine += "会员:" + member.getVip_no();
        }

        if (cardPayMethod != null) {
            String card_no = cardPayMethod.card_no;
            if (!TextUtils.isEmpty(card_no)) {
                memberLine += "购物卡:" + card_no;
            }
        }

        if (!TextUtils.isEmpty(memberLine)) {
            line += memberLine;
        }
        if (!TextUtils.isEmpty(line)) {
            list.add(endLine(sb, line, formatUtil));
        }

        //底部 支付信息
        FormatUtil formatUtil2 = new FormatUtil(80);
        // The footer uses an 80-wide FormatUtil because order number, time and cashier go into a
        // single element.
        String orderNo = "订单号:" + order.getNo();
        String finishTime = "结账时间:" + App.date2String(order.finish_time, "yyyy-MM-dd HH:mm:ss");
        String result = orderNo + " " + finishTime;
        Staff staff = order.staff;
        if (staff != null) {
            result += " 收银员:" + staff.no;
        }

        list.add(endLine(sb, result, formatUtil2));

        String s = sb.toString();

        // 行数过多时只保留最后16行
        if (list.size() > 16) {
            // An order with n items gives 2n+3 or 2n+4 entries. Five items give 13 or 14 entries
            // and are kept whole. Seven items give 17 or 18 entries, so the first 1 or 2 are
            // dropped.
            String x = "";
            for (int i = list.size() - 16; i < list.size(); i++) {
                x += list.get(i);
            }
            s = x;
        }
        return s;
    }

    private String line(StringBuffer sb) {
        String line = "----------------------------------------";
        sb.append(line);
        return line;
    }

    /**
     * staff must be non-null; the line shows its number and the current date from DateUtil.
     */
    public String login(Staff staff) {
        FormatUtil formatUtil = new FormatUtil(40);
        StringBuffer sb = new StringBuffer();
        endLine(sb, "员工登录：" + staff.no + " " + DateUtil.getCurSimpleDate(), formatUtil);
        return sb.toString();
    }

    public String logout(boolean isHandover, Staff staff) {
        FormatUtil formatUtil = new FormatUtil(40);
        StringBuffer sb = new StringBuffer();
        endLine(sb, (isHandover ? "员工交接班" : "员工退出登录") + ":" + staff.no + " " + DateUtil.getCurSimpleDate(), formatUtil);
        return sb.toString();
    }

    private static String subZeros(float f) {
        return DecimalUtil.stripTrailingZeros(f, 2);
    }

    private static String trim2str(float f) {
        return DecimalUtil.trim2Str(f);
    }

    private static String trim2str(float f, int round) {
        return DecimalUtil.trim2Str(f, round);
    }

    private static float trim(float f) {
        return DecimalUtil.trim(f);
    }

    private static String format(float f) {
        return format.format(f);
    }
}
