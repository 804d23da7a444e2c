/*
 * Converts a list of tagged string arrays into one ESC/POS byte stream. It starts with ESC @ to
 * reset the printer, then walks the items in order: item[0] picks the command and the later
 * entries are its arguments. Text is encoded in GBK. Star lines, dash lines and column rows are
 * sized from the paper's character width, which halves while the largest font is set. Pictures
 * come from the injected QREncoder or from Base64 PNG data and are printed as raster bitmaps; with
 * no encoder set, encoder-made pictures are skipped without error. The singleton's only state is
 * the encoder.
 */
package com.be.printer.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.be.printer.utils.FormatUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Turns a PrintData into ESC/POS bytes (text in GBK) for 58 mm or 80 mm paper; pictures, QR codes
 * and bar codes go through the encoder the app injects.
 */
public class PrintDataFormat {
    private static final PrintDataFormat ourInstance = new PrintDataFormat();
    private static final Charset GBK = Charset.forName("GBK");
    private QREncoder mEncoder;

    public static PrintDataFormat get() {
        return ourInstance;
    }

    private PrintDataFormat() {
    }

    public void setEncoder(QREncoder encoder) {
        mEncoder = encoder;
    }

    /**
     * A QR code of the content as a Base64 PNG, for PrintData.printBitmapByString.
     */
    public String encodeQR(String content) {
        // With no encoder, or when it returns null, the result is an empty string instead of a QR
        // image.
        Bitmap bitmap = mEncoder == null ? null : mEncoder.url2Bitmap(content);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; NO_WRAP keeps the Base64 text on
        // one line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * @param spe         paper width, "58mm" or "80mm"
     * @param feedLines   lines fed before a feed-and-cut
     */
    public byte[] format(PrintData data, String spe, int feedLines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<String[]> list = data.getPrintData();
        // Characters per line at normal size and dots per line: 32 and 384 for "58mm", and 48 and
        // 576 for any other value, "80mm" included.
        int paperWidth = "58mm".equals(spe) ? 32 : 48;
        int dots = "58mm".equals(spe) ? 384 : 576;
        // scale is 2 only while the largest font is set, which doubles character width; width =
        // paperWidth / scale then gives 16 or 24 characters.
        int scale = 1;
        write(out, 0x1B, 0x40);
        if (list == null) {
            return out.toByteArray();
        }
        for (String[] item : list) {
            int width = paperWidth / scale;
            switch (item[0]) {
                case PrintData.TAG_NORMAL:
                    // item[2] equal to "false" leaves out the newline, so the next item continues
                    // on the same line.
                    text(out, item[1] + ("false".equals(item[2]) ? "" : "\n"));
                    break;
                case PrintData.TAG_TITLE:
                    size(out, sizeCode(item[2]));
                    text(out, item[1] + "\n");
                    // Restores double size if a TAG_SETSIZE chose the largest font, otherwise
                    // normal size.
                    size(out, scale == 2 ? 0x11 : 0x00);
                    break;
                case PrintData.TAG_SETSIZE:
                    int code = sizeCode(item[1]);
                    // Only 0x11 (double width and height) doubles character width; the middle size
                    // 0x01 doubles height alone, so the line keeps its character count.
                    scale = code == 0x11 ? 2 : 1;
                    size(out, code);
                    break;
                case PrintData.TAG_2STR:
                case PrintData.TAG_3STR:
                case PrintData.TAG_4STR:
                case PrintData.TAG_5STR:
                    text(out, columns(item, width));
                    break;
                case PrintData.TAG_STAR:
                    text(out, repeat('*', width) + "\n");
                    break;
                case PrintData.TAG_LINE:
                    text(out, repeat('-', width) + "\n");
                    break;
                case PrintData.TAG_ALIGN:
                    // ESC a n aligns later output: 0 left, 1 centre, 2 right. The value is parsed
                    // from the item and stays in force until changed.
                    write(out, 0x1B, 0x61, Integer.parseInt(item[1]));
                    break;
                case PrintData.TAG_BITMAP_BY_URL:
                    image(out, mEncoder == null ? null : mEncoder.downloadBitmap(item[1]), item[2], dots);
                    break;
                case PrintData.TAG_BITMAP_BY_STRING:
                    byte[] png = Base64.decode(item[1], Base64.DEFAULT);
                    image(out, BitmapFactory.decodeByteArray(png, 0, png.length), item[2], dots);
                    break;
                case PrintData.TAG_BARCODE:
                    barcode(out, item);
                    break;
                case PrintData.TAG_BARCODE_BITMAP:
                    image(out, mEncoder == null ? null : mEncoder.genBarCode(item[1]), "1", dots);
                    break;
                case PrintData.TAG_PLAY_BUZZ:
                    write(out, 0x1B, 0x42, Integer.parseInt(item[1]), 0x03);
                    break;
                case PrintData.TAG_PAPERCUT:
                    // GS V with m = 66 and n = 0 feeds to the cutting position and cuts.
                    write(out, 0x1D, 0x56, 0x42, 0x00);
                    break;
                case PrintData.TAG_FEED_PAPERCUT:
                    // ESC d feeds feedLines lines before the cut; only the low 8 bits are sent, so
                    // values above 255 wrap.
                    write(out, 0x1B, 0x64, feedLines);
                    write(out, 0x1D, 0x56, 0x42, 0x00);
                    break;
                case PrintData.TAG_OPEN_CASH_BOX:
                    // ESC p sends a pulse on drawer connector pin 0, with the two timing bytes
                    // after it.
                    write(out, 0x1B, 0x70, 0x00, 0x19, 0xFA);
                    break;
                default:
                    break;
            }
        }
        return out.toByteArray();
    }

    /**
     * Maps a size label to the GS ! value: 0x11 for double width and height, 0x01 for double
     * height, and anything else, null included, to normal.
     */
    private static int sizeCode(String label) {
        if (PrintData.FONT_SIZE_MAX.equals(label)) return 0x11;
        if (PrintData.FONT_SIZE_MID.equals(label)) return 0x01;
        return 0x00;
    }

    private static void size(ByteArrayOutputStream out, int code) {
        write(out, 0x1D, 0x21, code);
    }

    /**
     * The first column takes what the others leave; the last is right aligned.
     */
    private static String columns(String[] item, int width) {
        // n is the number of columns after the tag. For 4 columns on 48 characters, other = 48 / 5
        // = 9, so the first column gets 48 - 27 = 21 and the rest 9 each. With 2 columns the split
        // is 32 and 16.
        int n = item.length - 1;
        int other = width / (n + 1);
        FormatUtil util = new FormatUtil(width);
        for (int i = 1; i <= n; i++) {
            int w = i == 1 ? width - other * (n - 1) : other;
            util.addLineElement(item[i], w, i == n && n > 1 ? 2 : 0);
        }
        return util.endLine();
    }

    private static void barcode(ByteArrayOutputStream out, String[] item) {
        // "{B" selects CODE128 code set B for GS k mode 73. The length byte counts the prefix too,
        // so "12345" is sent as 7 bytes.
        byte[] value = ("{B" + item[1]).getBytes(GBK);
        // Alignment is changed only when item[2] is given, and it stays in force for later items.
        if (item.length > 2) write(out, 0x1B, 0x61, Integer.parseInt(item[2]));
        // GS H 2 prints the readable text below the bars, or 0 (none) when item[3] is "false"; GS
        // h then sets the bar height to 80 dots.
        write(out, 0x1D, 0x48, item.length > 3 && "false".equals(item[3]) ? 0 : 2);
        write(out, 0x1D, 0x68, 80);
        write(out, 0x1D, 0x6B, 73, value.length);
        out.write(value, 0, value.length);
        text(out, "\n");
    }

    /**
     * A picture as a GS v 0 raster, scaled down to the paper, dark pixels printed.
     */
    private static void image(ByteArrayOutputStream out, Bitmap bitmap, String align, int dots) {
        if (bitmap == null) return;
        // Only wider pictures are shrunk, and the aspect ratio is kept: 800x400 on 576 dots
        // becomes 576x288. Narrower ones print at their own size.
        if (bitmap.getWidth() > dots) {
            bitmap = Bitmap.createScaledBitmap(bitmap, dots, bitmap.getHeight() * dots / bitmap.getWidth(), false);
        }
        if (align != null && !align.isEmpty()) write(out, 0x1B, 0x61, Integer.parseInt(align));
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Rounds up to whole bytes: 300 pixels need 38 bytes, and the last 4 bits stay 0, which
        // prints blank.
        int bytesPerRow = (w + 7) / 8;
        // GS v 0 in normal mode, followed by the width in bytes and the height in dots, each sent
        // low byte first.
        write(out, 0x1D, 0x76, 0x30, 0x00, bytesPerRow & 0xFF, bytesPerRow >> 8, h & 0xFF, h >> 8);
        for (int y = 0; y < h; y++) {
            for (int xb = 0; xb < bytesPerRow; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < w) {
                        int c = bitmap.getPixel(x, y);
                        // Weighted luminance 30/59/11. Pure red (255,0,0) gives 76, below 128, so
                        // it prints; pure green gives 150, so it stays blank.
                        int lum = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                        // Pixels with alpha 127 or less stay blank. Bit 7 of each byte is the
                        // leftmost of its 8 pixels.
                        if (Color.alpha(c) > 127 && lum < 128) b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
        text(out, "\n");
    }

    private static void text(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(GBK);
        out.write(b, 0, b.length);
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }

    /**
     * Each int is written as its low 8 bits.
     */
    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) out.write(b);
    }
}
