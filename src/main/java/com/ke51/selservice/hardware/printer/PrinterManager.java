/*
 * Builds the customer receipt from an order, the shop settings and the ticket config. It formats
 * the receipt through PrintDataFormat with the chosen printer's paper width and feed lines, then
 * adds it to that printer's USB or Bluetooth queue with its copy count. init() must run before any
 * print call, because both print paths read spe, feedLineCount and count from the printer objects
 * it loads. test() and printOrderFore() use the USB path; printTicket() uses the built-in
 * Bluetooth printer. Outcomes come back through one listener.
 */
package com.ke51.selservice.hardware.printer;

import android.text.TextUtils;
import android.util.Log;

import com.be.printer.connectserver.OnPrintListener;
import com.be.printer.connectserver.bt.BtPrintQueue;
import com.be.printer.connectserver.usb.USBPrintQueue;
import com.be.printer.core.PrintData;
import com.be.printer.core.PrintDataFormat;
import com.ke51.selservice.App;
import com.ke51.selservice.bean.Printer;
import com.ke51.selservice.bean.Staff;
import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.module.shop.ShopConf;
import com.ke51.selservice.module.shop.TicketConfig;
import com.ke51.selservice.utlis.CommonUtils;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.utlis.ShopConfUtils;
import com.ke51.selservice.utlis.ShopInfoUtil;

import java.util.Date;
import java.util.List;

/**
 * Prints the customer receipt: on the USB printer chosen as printer_pid (or the one a TP, ZBC or
 * EJT device has built in), else on the built-in Bluetooth printer.
 */
public class PrinterManager {
    private static final String TAG = "PrinterManager";
    private static final PrinterManager ourInstance = new PrinterManager();
    private Printer mUsbPrinter;
    private Printer mInnerPrinter;

    /**
     * Only failures are acted on, by logging the message; successes are ignored.
     */
    private final OnPrintListener mListener = new OnPrintListener() {
        @Override
        public void onPrintCompleted(boolean ok, String msg) {
            if (!ok) Log.e(TAG, msg);
        }
    };

    public static PrinterManager get() {
        return ourInstance;
    }

    private PrinterManager() {
    }

    /**
     * Loads the default USB and built-in printer settings that printUsb and printTicket read.
     */
    public PrinterManager init() {
        mUsbPrinter = Printer.getDefaultPrint(Printer.PRINT_USB);
        mInnerPrinter = Printer.getDefaultPrint(Printer.PRINT_INNER);
        return this;
    }

    /**
     * The USB printer's queue key: the saved product id, else the first attached printer.
     */
    private String usbPid() {
        // A saved pid wins. Otherwise the first attached USB path name is used; with neither, the
        // result stays empty or null.
        String pid = SPUtils.getString("printer_pid");
        if (TextUtils.isEmpty(pid)) {
            List<String> names = CommonUtils.getUsbPathNames();
            if (names != null && !names.isEmpty()) pid = names.get(0);
        }
        return pid;
    }

    private void printUsb(PrintData data) {
        String pid = usbPid();
        // With no printer to address, nothing is formatted or queued, and only a failure goes to
        // the listener.
        if (TextUtils.isEmpty(pid)) {
            mListener.onPrintCompleted(false, "未检测到打印机");
            return;
        }
        byte[] bytes = PrintDataFormat.get().format(data, mUsbPrinter.spe, mUsbPrinter.feedLineCount);
        // A copy count of 0 or less still prints one copy.
        USBPrintQueue.getQueue(App.getContext(), pid).add(bytes, Math.max(mUsbPrinter.count, 1), mListener);
    }

    /**
     * Sends a short test page to the USB printer only.
     */
    public void test() {
        PrintData data = new PrintData();
        data.setAlignCenter();
        data.printTitle("打印测试");
        data.setAlignLeft();
        data.setFontSize(PrintData.FONT_SIZE_MIN);
        data.print("打印机连接正常");
        data.print("时间：" + App.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        data.printLine();
        data.paperCut();
        data.setNotEmpty();
        printUsb(data);
    }

    public void printOrderFore(Order order, boolean reprint) {
        printUsb(receipt(order, reprint));
    }

    public void printTicket(Order order) {
        // Uses the built-in printer's fixed address and its own paper width and feed lines, so the
        // same receipt can format differently here than on USB. This path never marks the receipt
        // as a reprint.
        byte[] bytes = PrintDataFormat.get().format(receipt(order, false), mInnerPrinter.spe, mInnerPrinter.feedLineCount);
        BtPrintQueue.getQueue(App.getContext(), Printer.INNER_PRINT_ADDRESS).add(bytes, Math.max(mInnerPrinter.count, 1), mListener);
    }

    private static String money(float f) {
        return DecimalUtil.trim2Str(f);
    }

    /**
     * Sections in order: optional top logo, shop name (or a default title), header lines, product
     * rows, totals and pay methods, member block, bill QR and text, ticket bottom text and image,
     * then a cut. A missing ticket config drops only the logo and the bottom parts.
     */
    PrintData receipt(Order order, boolean reprint) {
        PrintData data = new PrintData();
        ShopConf conf = ShopConfUtils.get().getConf();
        TicketConfig ticket = conf == null ? null : conf.getPrintConfig();
        data.setAlignCenter();
        if (ticket != null && !TextUtils.isEmpty(ticket.getTicket_top_logo())) {
            data.printBitmapByUrl(ticket.getTicket_top_logo());
        }
        String shopName = ShopInfoUtil.get().getShopInfo() == null ? "" : ShopInfoUtil.get().getShopInfo().getName();
        data.printTitle(TextUtils.isEmpty(shopName) ? "购物小票" : shopName);
        if (reprint) data.print("（补打）");
        data.setAlignLeft();
        data.setFontSize(PrintData.FONT_SIZE_MIN);
        data.print("单号：" + order.getNo());
        // The serial number line appears only when the shop config asks for it.
        if (ShopConfUtils.get().printSerialNo()) data.print("流水号：" + order.getSerialNoStr());
        data.print("时间：" + App.date2String(order.finish_time, "yyyy-MM-dd HH:mm:ss"));
        Staff staff = order.staff;
        // Prints the staff number, not the id.
        if (staff != null) data.print("收银员：" + staff.no);
        data.printLine();
        data.print4Str("商品", "单价", "数量", "小计");
        // Each product takes two lines: its name alone, then a row with the first column blank and
        // the unit price, quantity and subtotal under the other three headers.
        for (OrderPro pro : order.prolist) {
            data.print(pro.getNameForPrint());
            data.print4Str("", money(pro.getSingleRealPrice()), DecimalUtil.subZeroAndDot(pro.num), money(pro.getRealPrice()));
        }
        data.printLine();
        data.print2Str("合计：", money(order.getTotalPrice()));
        data.print2Str("优惠：", money(order.getDiscountsPrice()));
        data.print2Str("实收：", money(order.getPayTypePrice()));
        // Each payment method gets its own row with its amount.
        for (PayMethod pay : order.paymethod_list) {
            data.print2Str(pay.name, money(pay.price));
        }
        Member member = order.mMember;
        if (member != null) {
            data.printLine();
            data.print("会员：" + member.getVip_no());
            // Points are printed only when update_bonus is non-empty.
            if (!TextUtils.isEmpty(member.update_bonus)) data.print("积分：" + member.update_bonus);
        }
        data.printLine();
        data.setAlignCenter();
        if (!TextUtils.isEmpty(order.bill_qr_content)) {
            // The QR image is built now through the encoder and carried as Base64 PNG text.
            data.printBitmapByString(PrintDataFormat.get().encodeQR(order.bill_qr_content), "1");
        }
        if (!TextUtils.isEmpty(order.bill_text_content)) data.print(order.bill_text_content);
        if (ticket != null) {
            if (!TextUtils.isEmpty(ticket.getTicket_bottom_text())) data.print(ticket.getTicket_bottom_text());
            if (!TextUtils.isEmpty(ticket.getTicket_bottom_img())) data.printBitmapByUrl(ticket.getTicket_bottom_img());
        }
        data.print("");
        data.paperCut();
        data.setNotEmpty();
        return data;
    }
}
