/*
 * Builds an ordered list of print commands without talking to any printer. Each command is a
 * String array whose first element is one of the TAG constants and whose remaining elements are
 * its arguments, with numbers and booleans turned into text such as "2" or "true". Adding commands
 * never clears the empty flag, so getPrintData hides the list until setNotEmpty is called. The
 * font size methods also track curFontSize, so print with a size can restore the previous one.
 */
package com.be.printer.core;

import java.util.ArrayList;
import java.util.List;

public class PrintData {
    public static String FONT_SIZE_MIN = "小号", FONT_SIZE_MID = "中号", FONT_SIZE_MAX = "大号";

    /**
     * TAG_ALIGN is used for left, center and right alike; the second element, "0", "1" or "2",
     * tells them apart.
     */
    public static final String TAG_NORMAL = "TAG_NORMAL",
            TAG_STAR = "TAG_STAR",
            TAG_TITLE = "TAG_TITLE",
            TAG_SETSIZE = "TAG_SETSIZE",
            TAG_3STR = "TAG_3STR",
            TAG_2STR = "TAG_2STR",
            TAG_4STR = "TAG_4STR",
            TAG_5STR = "TAG_5STR",
            TAG_BITMAP_BY_STRING = "TAG_BITMAP_BY_STRING",
            TAG_BITMAP_BY_URL = "TAG_BITMAP_BY_URL",
            TAG_BARCODE = "TAG_BARCODE",
            TAG_BARCODE_BITMAP = "TAG_BARCODE_BITMAP",
            TAG_PLAY_BUZZ = "TAG_PLAY_BUZZ",
            TAG_PAPERCUT = "TAG_PAPERCUT",
            TAG_FEED_PAPERCUT = "TAG_FEED_PAPERCUT",
            TAG_LINE = "TAG_LINE",
            TAG_ALIGN = "TAG_ALIGN_LEFT",
            TAG_OPEN_CASH_BOX = "TAG_OPEN_CASH_BOX";

    /**
     * The same array instance is added for every star or line entry.
     */
    private String[] STAR = new String[]{TAG_STAR};
    private String[] LINE = new String[]{TAG_LINE};

    private List<String[]> printData;//要打印的数据集合
    /**
     * Only the constructor, clear and setNotEmpty change this flag.
     */
    public boolean empty;
    public String curFontSize = FONT_SIZE_MAX;

    public PrintData() {
        empty = true;
        printData = new ArrayList<>();
    }

    public void printAstLine() {
        printData.add(STAR);
    }

    public void printTitle(String str) {
        printData.add(new String[]{TAG_TITLE, str, FONT_SIZE_MAX});
    }

    public void printTitle(String str, String fontSize) {
        printData.add(new String[]{TAG_TITLE, str, fontSize});
    }

    public void printTitle(String str, int fontSize) {
        // 1 maps to FONT_SIZE_MAX, 0 to FONT_SIZE_MIN, and any other value, such as 2 or -1, to
        // FONT_SIZE_MID.
        printData.add(new String[]{TAG_TITLE, str, fontSize == 1 ? FONT_SIZE_MAX : fontSize == 0 ? FONT_SIZE_MIN : FONT_SIZE_MID});
    }

    public void print(String str) {
        print(str, true);
    }

    public void print(String str, boolean autoNextLine) {
        printData.add(new String[]{TAG_NORMAL, str, "" + autoNextLine});
    }

    public void print2Str(String str1, String str2) {
        printData.add(new String[]{TAG_2STR, str1, str2});
    }

    public void print4Str(String str1, String str2, String str3, String str4) {
        printData.add(new String[]{TAG_4STR, str1, str2, str3, str4});
    }

    public void print3Str(String str1, String str2, String str3) {
        printData.add(new String[]{TAG_3STR, str1, str2, str3});
    }

    public void print5Str(String str1, String str2, String str3, String str4, String str5) {
        printData.add(new String[]{TAG_5STR, str1, str2, str3, str4, str5});
    }

    public void printBitmapByString(String base64) {
        // The third element is left empty when no alignment is given.
        printData.add(new String[]{TAG_BITMAP_BY_STRING, base64, ""});
    }

    public void printBitmapByString(String base64, String alignment) {
        printData.add(new String[]{TAG_BITMAP_BY_STRING, base64, alignment});
    }

    public void printBitmapByUrl(String url) {
        printData.add(new String[]{TAG_BITMAP_BY_URL, url, ""});
    }

    public void printBarcode(String barcodeValue) {
        // This form adds two elements and the one below adds four.
        printData.add(new String[]{TAG_BARCODE, barcodeValue});
    }

    public void printBarcode(String barcodeValue, int alignment, boolean showText) {
        printData.add(new String[]{TAG_BARCODE, barcodeValue, "" + alignment, "" + showText});
    }

    public void printBarcodeBitmap(String url) {
        printData.add(new String[]{TAG_BARCODE_BITMAP, url});
    }

    public void setFontSize(String fontSize) {
        this.curFontSize = fontSize;
        printData.add(new String[]{TAG_SETSIZE, fontSize});
    }

    public void setFontSize(int fontSize) {
        // Uses the same 1, 0 and other mapping as printTitle with an int size.
        String _fontSize = fontSize == 1 ? FONT_SIZE_MAX : fontSize == 0 ? FONT_SIZE_MIN : FONT_SIZE_MID;

        this.curFontSize = _fontSize;
        printData.add(new String[]{TAG_SETSIZE, _fontSize});
    }

    public void printLine() {
        printData.add(LINE);
    }

    public void playBuzz(int count) {
        printData.add(new String[]{TAG_PLAY_BUZZ, "" + count});
    }

    public void paperCut() {
        printData.add(new String[]{TAG_PAPERCUT});
    }

    public void printStar() {
        printData.add(STAR);
    }

    public void setAlignLeft() {
        printData.add(new String[]{TAG_ALIGN, "0"});
    }

    public void setAlignCenter() {
        printData.add(new String[]{TAG_ALIGN, "1"});
    }

    public void setAlignRight() {
        printData.add(new String[]{TAG_ALIGN, "2"});
    }

    public void openCashBox(boolean delayPrint) {
        printData.add(new String[]{TAG_OPEN_CASH_BOX, "" + delayPrint});
    }

    public void openCashBox() {
        printData.add(new String[]{TAG_OPEN_CASH_BOX, "" + true});
    }

    public void clear() {
        // curFontSize is left as it was.
        printData.clear();
        empty = true;
    }


    public List<String[]> getPrintData() {
        // The live list is returned, not a copy, so later adds show through.
        return empty ? null : printData;
    }

    public void setNotEmpty() {
        if (empty) {
            empty = false;
        }
    }


    public void print(int size, String str) {
        print(size, str, true);
    }

    public void print(int size, String str, boolean nextLine) {
        // The old size is saved first so it can be set again after the text. With curFontSize at
        // FONT_SIZE_MAX, print(0, "x", true) appends a FONT_SIZE_MIN size entry, the text and a
        // FONT_SIZE_MAX size entry.
        String fontSize = curFontSize;
        setFontSize(size);
        print(str, nextLine);
        setFontSize(fontSize);
    }
}
