/*
 * Builder collects the contents, a colour (black by default) and a size taken from the screen.
 * build() fixes these in an immutable Encode. encodeQR and encodeBarCode pass that Encode to
 * draw() with their own dimensions. draw() asks ZXing for a bit matrix in UTF-8 with a one-module
 * margin, then paints set modules in the colour and the rest white. Null or empty contents, or any
 * encoding failure, give null instead of an exception.
 */
package com.ke51.selservice.utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code and bar code images, drawn with ZXing.
 */
public class Encode {
    private final String contents;
    private final int color;
    private final int size;

    private Encode(Builder builder) {
        contents = builder.contents;
        color = builder.color;
        size = builder.size;
    }

    public static Bitmap encodeQR(Encode encode) {
        return draw(encode, BarcodeFormat.QR_CODE, encode.size, encode.size);
    }

    public static Bitmap encodeBarCode(Encode encode) {
        // A Code 128 image twice the size wide and a third as tall: size 400 gives 800 by 133.
        return draw(encode, BarcodeFormat.CODE_128, encode.size * 2, encode.size / 3);
    }

    private static Bitmap draw(Encode encode, BarcodeFormat format, int width, int height) {
        if (encode.contents == null || encode.contents.isEmpty()) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new MultiFormatWriter().encode(encode.contents, format, width, height, hints);
            // The matrix's own size is used, not the requested one, because ZXing can return a
            // larger matrix when the contents need more room.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            // Row-major order, index y*w+x, as createBitmap expects: pixel (3,2) in a 10-wide
            // image sits at 23.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? encode.color : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Builder {
        private String contents;
        private int color = Color.BLACK;
        private int size;

        public Builder(Context context) {
            // The screen width, capped at 400 pixels. A width of 0 or less falls back to 400.
            size = Math.min(context.getResources().getDisplayMetrics().widthPixels, 400);
            if (size <= 0) {
                size = 400;
            }
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setContents(String contents) {
            this.contents = contents;
            return this;
        }

        public Encode build() {
            return new Encode(this);
        }
    }
}
