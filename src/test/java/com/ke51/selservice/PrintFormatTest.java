/*
 * Checks the printer library's formatting without a device. PrintDataFormat turns a PrintData job
 * into ESC/POS bytes for 58 mm paper, and FormatUtil lays text out in fixed-width columns. The
 * byte test searches the output with indexOf for GBK-encoded lines and command sequences, then
 * decodes the raster image header. The column test compares whole padded lines and their display
 * widths.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.be.printer.core.PrintData;
import com.be.printer.core.PrintDataFormat;
import com.be.printer.utils.FormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.Charset;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintFormatTest {
    /**
     * Expected text is encoded as GBK, so the searches only match if the formatter writes GBK
     * bytes.
     */
    private static final Charset GBK = Charset.forName("GBK");

    /**
     * Finds the first offset where part occurs in data, or -1. The loop bound keeps each slice
     * inside data; an empty part matches at 0.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) return i;
        }
        return -1;
    }

    @Test
    public void smallReceiptBecomesEscPosBytes() {
        PrintData data = new PrintData();
        // A job with nothing in it formats to ESC @ alone, the printer initialise command.
        assertArrayEquals(new byte[]{0x1B, 0x40}, PrintDataFormat.get().format(data, "58mm", 0));
        data.print("单号：B1");
        data.print2Str("合计：", "8.00");
        data.print3Str("矿泉水", "2", "4.00");
        data.printBitmapByString(PrintDataFormat.get().encodeQR("https://shop.example/bill/B1"), "1");
        data.paperCut();
        data.setNotEmpty();
        byte[] bytes = PrintDataFormat.get().format(data, "58mm", 0);
        assertArrayEquals(new byte[]{0x1B, 0x40}, Arrays.copyOf(bytes, 2));
        // The check is > 0 rather than >= 0 because the initialise bytes come first.
        assertTrue(indexOf(bytes, "单号：B1\n".getBytes(GBK)) > 0);
        // 32 columns on 58 mm paper, the last column right aligned
        assertTrue(indexOf(bytes, ("合计：" + spaces(22) + "8.00\n").getBytes(GBK)) > 0);
        // 矿泉水 takes 6 columns and 10 spaces bring it to 16; 2 and 11 spaces take 12 more; 4.00
        // ends at 32. Likewise 合计： takes 6, plus 22 spaces, plus 4.
        assertTrue(indexOf(bytes, ("矿泉水" + spaces(10) + "2" + spaces(11) + "4.00\n").getBytes(GBK)) > 0);
        // the QR code as a raster image, centred
        int raster = indexOf(bytes, new byte[]{0x1D, 0x76, 0x30, 0x00});
        assertTrue(raster > 0);
        // The three bytes just before GS v 0 are ESC a 1, centre alignment.
        assertArrayEquals(new byte[]{0x1B, 0x61, 0x01}, Arrays.copyOfRange(bytes, raster - 3, raster));
        // The mode byte follows GS v 0. Width in bytes and height in dots follow it, each as a
        // little-endian 16-bit value.
        int widthBytes = (bytes[raster + 4] & 0xFF) | (bytes[raster + 5] & 0xFF) << 8;
        int height = (bytes[raster + 6] & 0xFF) | (bytes[raster + 7] & 0xFF) << 8;
        // Each width byte holds 8 dots, so the image is at most 384 dots wide; a height over 20
        // rules out an empty image.
        assertTrue(widthBytes * 8 <= 384 && height > 20);
        // The job ends with GS V B 0, the cut command that paperCut() added.
        assertArrayEquals(new byte[]{0x1D, 0x56, 0x42, 0x00}, Arrays.copyOfRange(bytes, bytes.length - 4, bytes.length));
    }

    private static String spaces(int n) {
        // new char[n] holds n NUL characters, and replacing them gives n spaces.
        return new String(new char[n]).replace('\0', ' ');
    }

    @Test
    public void osdColumnsWrapLongTextAndPadToTheLine() {
        FormatUtil util = new FormatUtil(40);
        String line = util.addLineElement("12.00", 12, 2).addLineElement("1", 12, 2).addLineElement("12.00", 12, 2)
                .addLineElement("", 4, 2).endLine();
        // Three 12-wide cells and one 4-wide cell fill 40 columns, each text at the right of its
        // cell: 12.00 after 7 spaces, 1 after 11.
        assertEquals("       12.00           1       12.00    \n", line);
        String wrapped = util.addLineElement("可口可乐零度无糖碳酸饮料五百毫升装瓶装/6901234567001", 1).endLine();
        String[] rows = wrapped.split("\n");
        assertEquals(2, rows.length);
        // FormatUtil.width counts display columns, so the short second row has been padded to 40
        // as well.
        assertEquals(40, FormatUtil.width(rows[0]));
        assertEquals(40, FormatUtil.width(rows[1]));
        // The name is 19 double-width characters, 38 columns; / makes 39 and the bar code's
        // leading 6 makes 40, so the break falls inside the bar code.
        assertTrue(rows[1].startsWith("901234567001"));
    }
}
