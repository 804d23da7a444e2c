/*
 * Computes an HmacSHA256 over UTF-8 bytes and returns it as 64 lowercase hex characters, two for
 * each of the 32 digest bytes.
 */
package com.ke51.selservice.module.dmp.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256 {
    /**
     * HmacSHA256 of data with the secret as key, as lowercase hex.
     */
    public static String sha256Hmac(String data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] bytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking turns a signed byte into 0..255, so -1 becomes 255 and prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure returns an empty string instead of throwing, for example a null data or
            // secret.
            e.printStackTrace();
            return "";
        }
    }
}
