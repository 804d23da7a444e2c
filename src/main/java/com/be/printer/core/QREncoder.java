package com.be.printer.core;

import android.graphics.Bitmap;

/**
 * Image work the printer library hands to the app: QR codes, bar codes and downloads.
 */
public interface QREncoder {
    /**
     * Each method may return null, and that picture is then skipped.
     */
    Bitmap url2Bitmap(String url);

    Bitmap downloadBitmap(String url);

    Bitmap genBarCode(String barCode);
}
