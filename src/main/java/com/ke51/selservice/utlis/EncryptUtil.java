/*
 * Computes short check values: unpadded hex CRC32 and CRC-8 of a string's bytes, a two-digit
 * coupon code from a CRC32 over the source plus a fixed key, and mod-10 check digits for 13- and
 * 18-character barcodes. One instance is created eagerly and reached through get().
 */
package com.ke51.selservice.utlis;

import android.text.TextUtils;

import java.util.zip.CRC32;

public class EncryptUtil {

    private static final EncryptUtil ourInstance = new EncryptUtil();
    private String KEY = "COUPON_KEY_PLACEHOLDER";

    public static EncryptUtil get() {
        return ourInstance;
    }

    private EncryptUtil() {
    }

    //生成校验码
    public String crc32(String source){
        CRC32 crc = new CRC32();
        crc.update(source.getBytes());
        // The hex is not padded, so a value below 0x10000000 has fewer than eight digits.
        return Long.toHexString(crc.getValue());
    }

    public String crc8(String source){
        return crc8(source.getBytes());
    }

    //生成校验码
    public String crc8(byte[] data) {
        long crc = 0;
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255 before the XOR.
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((1 & crc) != 0) {
                    // Shifting right processes the lowest bit first; 0x8C is the bit-reversed form
                    // of 0x31.
                    crc = (crc >> 1) ^ 0x8C;
                } else {
                    crc >>= 1;
                }
            }
        }
        // The result is not padded, so a CRC of 0x0A returns "a".
        return Long.toHexString(crc & 0xFF);
    }

    //生成电子券验证码
    public String genCouponCheckCode(String source) {
        CRC32 crc = new CRC32();
        crc.update((source + KEY).getBytes());
        // The decimal form of the CRC value is used, and only its last two digits are kept: a
        // value of 3456789012 gives "12".
        String crcStr = crc.getValue() + "";
        return crcStr.substring(crcStr.length() - 2);
    }

    public boolean checkEAN13Code(String eanCode) {
        if (TextUtils.isEmpty(eanCode) || eanCode.length() != 13) {
            return false;
        }
        int result = 0;
        int oddSum = 0;
        int evenSum = 0;
        int checkCode = 0;
        for (int i = 1; i <= 12; i++) {
            // A non-digit character parses to 0 instead of failing.
            int bar = DecimalUtil.parseInt(eanCode.substring(i - 1, i));
            if (i % 2 == 1) {
                oddSum += bar;
            } else {
                evenSum += bar;
            }
        }
        // Odd positions weigh 1 and even positions 3. For 4006381333931 the odd digits sum to 20
        // and the even digits to 23, so 20 + 69 = 89 and the check digit is 10 - 9 = 1, which
        // matches the last digit.
        result = oddSum + (evenSum * 3);
        checkCode = 10 - result % 10;
        // A total that is a multiple of 10 yields 10, which wraps to 0.
        if (checkCode == 10) {
            checkCode = 0;
        }
        return (checkCode+"").equals(eanCode.substring(12));
    }

    public boolean checkLooseCode18(String eanCode) {
        if (TextUtils.isEmpty(eanCode) || eanCode.length() != 18) {
            return false;
        }
        int result = 0;
        int oddSum = 0;
        int evenSum = 0;
        int checkCode = 0;
        // Same weighting as the 13-digit check, applied to the first 17 characters, with position
        // 1 weighing 1.
        for (int i = 1; i <= 17; i++) {
            int bar = DecimalUtil.parseInt(eanCode.substring(i - 1, i));
            if (i % 2 == 1) {
                oddSum += bar;
            } else {
                evenSum += bar;
            }
        }
        result = oddSum + (evenSum * 3);
        checkCode = 10 - result % 10;
        if (checkCode == 10) {
            checkCode = 0;
        }
        // the check digit is the 18th character
        return (checkCode+"").equals(eanCode.substring(17));
    }
}
