/*
 * Printer settings persisted as an ORMLite table, one row per configured printer. Some settings
 * are stored twice, as a number and a display label (count/countStr, size/sizeStr), and the
 * overloaded setCount and setSize keep each pair aligned. The constructors and the static
 * factories getInnerPrinter and getDefaultPrint fill in a full set of defaults for a connection
 * type given as one of the PRINT_ labels, which also becomes the initial name. is80 and is58
 * compare spe with the paper-width labels, and getLineFeedCountStr turns feedLineCount into
 * display text.
 */
package com.ke51.selservice.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ke51.selservice.App;

import java.io.Serializable;

@SuppressWarnings("unused")
@DatabaseTable
public class Printer implements Serializable {
    @DatabaseField(generatedId = true)
    public int id = -1;
    @DatabaseField
    public String name = "";
    @DatabaseField
    public String spe;
    @DatabaseField
    public String type;
    @DatabaseField
    public String ip;
    @DatabaseField
    public String port;
    @DatabaseField
    public String deviceName;
    @DatabaseField
    public String notetype;
    @DatabaseField
    public int count;
    @DatabaseField
    public String countStr;
    @DatabaseField
    public int size;
    @DatabaseField
    public String sizeStr;
    @DatabaseField
    public boolean auto;
    @DatabaseField
    public boolean all = true;
    @DatabaseField
    public String tablenames;
    @DatabaseField
    public String ids;
    @DatabaseField
    public boolean settle;
    @DatabaseField
    public String address;
    @DatabaseField
    public boolean isPrintOrder; // 是否打印订单进下单打印机
    @DatabaseField
    public boolean isPrintRetreat;
    @DatabaseField
    public boolean isPrintBothDish; // 加菜打印（仅后厨收单机）
    @DatabaseField
    public boolean isFoodSingleLinePrint = true; // 菜品单行打印（仅后厨收单机）
    @DatabaseField
    public boolean isPrintThird = true;
    @DatabaseField
    public boolean isPlayBuzzer = false;

    public static final String SPE_58 = "58mm";
    public static final String SPE_80 = "80mm";
    public static final String PRINT_BT = "蓝牙打印机";
    public static final String PRINT_USB = "USB打印机";
    public static final String PRINT_NETWORK = "网络打印机";
    public static final String PRINT_INNER = "内置打印机";
    /**
     * Address that getInnerPrinter assigns to the built-in printer and getDefaultPrint assigns to
     * Bluetooth and built-in types.
     */
    public static final String INNER_PRINT_ADDRESS = "00:11:22:33:44:55";
    public static final String INNER_PRINT_ADDRESS_LANDI = "00:01:02:03:0A:0B";
    public static final String LINE_FEED_COUNT0 = "默认";
    public static final String LINE_FEED_COUNT4 = "4行";
    public static final String LINE_FEED_COUNT6 = "6行";
    public static final String NOTETYPE_FOREGROUND = "前台";
    public static final String NOTETYPE_BACKGROUND = "后厨";
    public static final String COUNT1 = "1份";
    public static final String COUNT2 = "2份";
    public static final String COUNT3 = "3份";
    public static final String SMALL = "小号";
    public static final String MIDDLE = "中号";
    public static final String BIG = "大号";
    public static final String USB_PERMISSION = "com.android.example.USB_PERMISSION";
    public static final String LABEL_USB_PERMISSION = "com.android.example.LABEL_USB_PERMISSION";

    @DatabaseField
    public int orderNum = 1;
    /**
     * Has no DatabaseField annotation, so ORMLite never writes it to or reads it from the table.
     */
    public boolean isChecked = false;
    @DatabaseField
    public int feedLineCount;

    /**
     * ORMLite needs this no-argument constructor to build the rows it reads, and both factories
     * start from it; it leaves spe null, so is80 and is58 throw until spe is set.
     */
    public Printer() {

    }

    public Printer(String type) {
        name = type;
        spe = PRINT_NETWORK.equals(type) ? SPE_80 : SPE_58;
        this.type = type;
        if (type.equals(PRINT_NETWORK)) {
            ip = "0.0.0.0";
            port = "9100";
        }
        notetype = NOTETYPE_FOREGROUND;
        count = 1;
        countStr = COUNT1;
        // The size code 8 pairs with MIDDLE, as setSize shows.
        size = 8;
        sizeStr = MIDDLE;
        auto = true;
        all = true;
        settle = true;
        isPrintOrder = true;
        isPrintRetreat = true;
        isPrintBothDish = false;
    }

    /**
     * Builds the built-in printer with INNER_PRINT_ADDRESS, 80mm paper, one copy and size code 0,
     * with countStr and sizeStr set by hand to match their codes.
     */
    public static Printer getInnerPrinter() {

        Printer printer = new Printer();
        printer.address = Printer.INNER_PRINT_ADDRESS;
        printer.type = PRINT_INNER;
        printer.name = PRINT_INNER;
        if (App.isTPDevice()) {
            printer.spe = SPE_80;
        } else {
            printer.spe = SPE_80;
        }
        printer.notetype = NOTETYPE_FOREGROUND;
        printer.count = 1;
        printer.countStr = COUNT1;
        printer.size = 0;
        printer.sizeStr = SMALL;
        printer.auto = true;
        printer.all = true;
        printer.settle = true;
        printer.isPrintOrder = true;
        printer.isPrintRetreat = true;
        printer.isPrintBothDish = false;

        return printer;
    }

    /**
     * Any count is stored, but countStr changes only for 1, 2 or 3; setCount(5), for example,
     * keeps the previous label, so the two fields can then disagree.
     */
    public void setCount(int count) {
        this.count = count;
        if (count == 1) {
            countStr = COUNT1;
        } else if (count == 2) {
            countStr = COUNT2;
        } else if (count == 3) {
            countStr = COUNT3;
        }
    }

    /**
     * The label is always stored, while count changes only for COUNT1 to COUNT3; an unknown or
     * null label leaves count as it was.
     */
    public void setCount(String countStr) {
        this.countStr = countStr;
        if (COUNT1.equals(countStr)) {
            count = 1;
        } else if (COUNT2.equals(countStr)) {
            count = 2;
        } else if (COUNT3.equals(countStr)) {
            count = 3;
        }
    }

    /**
     * Size codes are 0 for SMALL, 8 for MIDDLE and 1 for BIG, so the numeric order does not
     * follow the label order. Other codes leave sizeStr unchanged.
     */
    public void setSize(int size) {
        this.size = size;
        if (size == 0) {
            sizeStr = SMALL;
        } else if (size == 8) {
            sizeStr = MIDDLE;
        } else if (size == 1) {
            sizeStr = BIG;
        }
    }

    /**
     * SMALL, MIDDLE and BIG map back to 0, 8 and 1; any other label, null included, is stored
     * while size keeps its old code.
     */
    public void setSize(String sizeStr) {
        this.sizeStr = sizeStr;
        if (SMALL.equals(sizeStr)) {
            size = 0;
        } else if (MIDDLE.equals(sizeStr)) {
            size = 8;
        } else if (BIG.equals(sizeStr)) {
            size = 1;
        }
    }

    /**
     * 设置小票打印完毕的进纸行数
     */
    public void setLineFeedCount(int feedLineCount) {
        this.feedLineCount = feedLineCount;
    }

    /**
     * 获取进纸行数文本
     */
    public String getLineFeedCountStr() {

        // Zero maps to the default label instead of a number followed by a suffix.
        if (feedLineCount == 0) {
            return Printer.LINE_FEED_COUNT0;
        }
        // Appends the text of LINE_FEED_COUNT4 after its first character to the number, so 4
        // yields LINE_FEED_COUNT4 and 6 yields LINE_FEED_COUNT6; values such as 5 or 10 get the
        // same suffix.
        return feedLineCount + Printer.LINE_FEED_COUNT4.substring(1);
    }

    @Override
    public String toString() {
        return "Printer{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", spe='" + spe + '\'' +
                ", type='" + type + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", notetype='" + notetype + '\'' +
                ", count=" + count +
                ", countStr='" + countStr + '\'' +
                ", size=" + size +
                ", sizeStr='" + sizeStr + '\'' +
                ", auto=" + auto +
                ", all=" + all +
                ", tablenames='" + tablenames + '\'' +
                ", ids='" + ids + '\'' +
                ", settle=" + settle +
                ", address='" + address + '\'' +
                ", isPrintOrder=" + isPrintOrder +
                ", isPrintRetreat=" + isPrintRetreat +
                ", isPrintBothDish=" + isPrintBothDish +
                ", isFoodSingleLinePrint=" + isFoodSingleLinePrint +
                ", isPrintThird=" + isPrintThird +
                '}';
    }

    public static Printer getDefaultPrint(String type) {
        Printer printer = new Printer();
        if (type.equals(PRINT_BT) || type.equals(PRINT_INNER)) {
            printer.address = INNER_PRINT_ADDRESS;
        }
        printer.all = true;
        printer.type = type;
        printer.name = type;
        printer.spe = SPE_80;
        printer.notetype = NOTETYPE_FOREGROUND;
        printer.count = 1;
        printer.countStr = COUNT1;
        // Goes through setSize so that sizeStr is set together with the code.
        printer.setSize(0);
        printer.auto = true;
        printer.settle = true;
        printer.isPrintOrder = true;
        printer.isPrintRetreat = true;
        printer.isPrintBothDish = true;

        if (type.equals(PRINT_NETWORK)) {
            printer.ip = "0.0.0.0";
            printer.port = "9100";
            printer.notetype = NOTETYPE_BACKGROUND;
            printer.setSize(8);
        }
        if (type.equals(PRINT_USB)) {
            printer.spe = SPE_58;
        }
        printer.spe = SPE_80;
        return printer;
    }

    /**
     * Throws NullPointerException when spe is null, as it is after the no-argument constructor.
     */
    public boolean is80() {
        return spe.equals(SPE_80);
    }

    public boolean is58() {
        return spe.equals(SPE_58);
    }
}
