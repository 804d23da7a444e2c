/*
 * Rounds floats and numeric strings half-up to a fixed number of decimal places, parses numbers
 * with zero as the fallback, and renders amounts as text. Most rounding builds a BigDecimal from
 * Float.toString, so the float's short decimal form is rounded rather than its full binary value.
 * The string helpers and formatters call trim first and then shape the text.
 */
package com.ke51.selservice.utlis;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalUtil {

    /**
     * The patterns pad to exactly two, three or four decimals with at least one integer digit, so
     * 5 becomes "5.00".
     */
    static DecimalFormat format = new DecimalFormat("##0.00");
    static DecimalFormat format3 = new DecimalFormat("##0.000");
    static DecimalFormat format4 = new DecimalFormat("##0.0000");

    //#.## #保留至有效位
    public static String stripTrailingZeros(float decimal, int newScale) {
        // Plain text keeps whole numbers out of exponent form: 100.00 strips to 1E+2, but
        // toPlainString gives "100", and 12.50 gives "12.5".
        return new BigDecimal(Float.toString(decimal)).setScale(newScale,
                BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String stripTrailingZeros(String decimal, int newScale) {
        return stripTrailingZeros(Float.valueOf(decimal), newScale);
    }

    public static float trim(float decimal) {
         return trim(decimal, 2);
    }

    public static float trim(String decimal) {
        return trim(parse(decimal), 2);
    }

    public static float trim(String decimal, int newScale) {
        // Unlike trim(String), which goes through parse, this builds the BigDecimal straight from
        // the text, so non-numeric input throws NumberFormatException instead of becoming 0.
        return new BigDecimal(decimal).setScale(newScale,
                BigDecimal.ROUND_HALF_UP).stripTrailingZeros().floatValue();
    }

    public static float trim(float decimal, int newScale) {
        // Float.toString(2.345f) is "2.345", which rounds half-up to 2.35; stripping zeros cannot
        // change the float that comes back.
        return new BigDecimal(Float.toString(decimal)).setScale(newScale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().floatValue();
    }

    public static float trimByStrValue(float decimal, int newScale) {
        // Same rounding as trim(float, int), without stripping trailing zeros.
        return new BigDecimal(Float.toString(decimal)).setScale(newScale,
                BigDecimal.ROUND_HALF_UP).floatValue();
    }

    //0.30000001192092895508 to 0.3
    public static float parse(String value) {
        // Null, empty or unparseable text leaves this at 0, so "abc" and "0" both give 0; a parsed
        // value is then rounded to two places.
        float price = 0;
        try {
            price = Float.parseFloat(value);
        } catch (Exception e) {
        }
        return DecimalUtil.trim(price);
    }

    public static int parseInt(float value) {
        // The cast drops the fraction toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return (int) value;
    }

    public static int parseInt(String value) {
        // Any parse failure, including null or a value beyond int range, returns 0.
        int valueInt = 0;
        try {
            valueInt = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return valueInt;
    }

    public static long parseLong(String value) {
        // As with parseInt(String), any parse failure returns 0.
        long valueLong = 0L;
        try {
            valueLong = Long.parseLong(value);
        } catch (Exception e) {
        }
        return valueLong;
    }

    public static int parse2fen(float price) {
        // Converts an amount to hundredths: 1.5 becomes 150.0, is rounded to two places and then
        // cast down to 150.
        return (int) trim(price * 100);
    }

    public static String trim2Str(float decimal) {
        return trim2Str(decimal, 2);
    }

    public static String trim2Str(float decimal, int newScale) {
        // Concatenation keeps Java's float text, so 3 gives "3.0", not "3"; subZeroAndDot drops
        // such a fraction.
        return trim(decimal, newScale) + "";
    }

    public static String subZeroAndDot(String str) {
        // String g = "0.56000";12.00 //12
        if (!TextUtils.isEmpty(str)) {
            // Only an all-zero fraction is removed: "12.00" becomes "12", while "0.560" is
            // returned unchanged, trailing zero included. Text without a dot passes through as it
            // is.
            if (str.contains(".")) {
                String sub = str.substring(str.indexOf(".")); // .560
                if (!TextUtils.isEmpty(sub) && sub.contains(".")) {
                    sub = sub.substring(sub.indexOf(".") + 1);//560 //00
                    if (!TextUtils.isEmpty(sub) && Double.parseDouble(sub) == 0) {
                        str = str.substring(0, str.indexOf("."));
                    }
                }

            }
        }
        return str;
    }

    public  static String subZeroAndDot(float value) {
        return subZeroAndDot(value, 2);
    }
    public  static String subZeroAndDot(float value, int newScale) {
        // Rounding first means 2.999 at scale 2 becomes 3.0 and then "3".
        String str = trim(value, newScale) + "";
        // String g = "0.56000";12.00 //12
        if (!TextUtils.isEmpty(str)) {
            if (str.contains(".")) {
                String sub = str.substring(str.indexOf(".")); // .560
                if (!TextUtils.isEmpty(sub) && sub.contains(".")) {
                    sub = sub.substring(sub.indexOf(".") + 1);//560 //00
                    if (!TextUtils.isEmpty(sub) && Double.parseDouble(sub) == 0) {
                        str = str.substring(0, str.indexOf("."));
                    }
                }

            }
        }
        return str;
    }

    public static float mul(float v1,float v2){
        // Building from the strings multiplies the short decimal forms exactly, so 0.1 times 3
        // gives 0.3 before the result is rounded to two places.
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return trim(b1.multiply(b2).floatValue());
    }


    public static String format(float decimal) {
        // Rounding half-up here settles ties before DecimalFormat, whose own default is half-even:
        // 2.345 becomes 2.35 and then "2.35".
        return format.format(trim(decimal));
    }

    public static String format3(float decimal) {
        return format3.format(trim(decimal,3));
    }

    public static String format4(float decimal) {
        return format4.format(trim(decimal,4));
    }

    public static String format(String decimal) {
        // Going through trim(String) and parse, text that is not a number formats as "0.00".
        return format(trim(decimal));
    }
}
