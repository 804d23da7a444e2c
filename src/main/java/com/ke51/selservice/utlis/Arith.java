/*
 * Performs float arithmetic through BigDecimal: each operand is turned into the decimal text
 * Float.toString gives for it, the operation runs in exact decimal, and the result is narrowed
 * back to float. Division and rounding round HALF_UP at a chosen number of decimal places, ten by
 * default, and reject a negative scale.
 */
package com.ke51.selservice.utlis;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 由于Java的简单类型不能够精确的对浮点数进行运算，这个工具类提供精 确的浮点数运算，包括加减乘除和四舍五入。
 */
public class Arith {

    // 默认除法运算精度
    private static final int DEF_DIV_SCALE = 10;

    // 这个类不能实例化
    private Arith() {
    }

    /**
     * 提供精确的加法运算。
     */
    public static float add(float v1, float v2) {
        // Building from the string keeps 0.1f as 0.1 rather than its binary expansion, so
        // add(0.1f, 0.2f) sums to exactly 0.3 before floatValue returns 0.3f.
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.add(b2).floatValue();
    }

    /**
     * 提供精确的减法运算。
     */
    public static float sub(float v1, float v2) {
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.subtract(b2).floatValue();
    }

    /**
     * 提供精确的乘法运算。
     */
    public static float mul(float v1, float v2) {
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.multiply(b2).floatValue();
    }

    /**
     * 提供精确的乘法运算。
     * 
     * @param v1
     *            被乘数
     * @param v2
     *            被乘数
     * @param v3
     *            被乘数
     */
    public static float mul(float v1, float v2, float v3) {
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        BigDecimal b3 = new BigDecimal(Float.toString(v3));
        return b1.multiply(b2).multiply(b3).floatValue();
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，精确到 小数点以后10位，以后的数字四舍五入。
     * 
     * @param v1
     *            被除数
     * @param v2
     *            除数
     */
    public static float div(float v1, float v2) {
        // Delegates with the ten-place default; the result is still narrowed to float, so only
        // about seven significant digits survive.
        return div(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
     * 
     * @param v1
     *            被除数
     * @param v2
     *            除数
     * @param scale
     *            表示表示需要精确到小数点以后几位。
     */
    public static float div(float v1, float v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        // For example div(1f, 3f) yields 0.3333333333 before narrowing; a zero divisor makes
        // BigDecimal throw ArithmeticException.
        return b1.divide(b2, scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 提供精确的小数位四舍五入处理。
     * 
     * @param v
     *            需要四舍五入的数字
     * @param scale
     *            小数点后保留几位
     */
    public static float round(float v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Float.toString(v));
        BigDecimal one = new BigDecimal("1");
        // Dividing by one at the given scale performs the rounding, so round(2.345f, 2) gives 2.35
        // and round(2.5f, 0) gives 3.
        return b.divide(one, scale, RoundingMode.HALF_UP).floatValue();
    }

}
