/*
 * Returns the MD5 digest of a string as lowercase hex, optionally cut to its middle 16 characters
 * and upper-cased; null comes back only when MD5 is unavailable.
 */
package com.ke51.selservice.utlis;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final String TAG = MD5.class.getName();

    public static String md5(String str) {
        return md5(str, false, false);
    }

    // 16位的是32位中间16位
    public static String md5(String str, boolean is16, boolean isUppercase) {
        String md5 = null;
        try {
            StringBuffer hexString=new StringBuffer();
            MessageDigest md=MessageDigest.getInstance("MD5");
            byte[] hash=md.digest(str.getBytes());
            for (int i=0;i < hash.length;i++) {
                // Bytes below 0x10 get a leading zero, so every byte gives two characters and the
                // full digest is always 32 characters long.
                if ((0xff & hash[i]) < 0x10) {
                    hexString.append(0);
                }
                hexString.append(Integer.toHexString(0xFF & hash[i]));
            }
            md5 = hexString.toString();
            // The length test always passes for a 32-character digest, so is16 returns characters
            // 8 to 23.
            if(is16 && !TextUtils.isEmpty(md5) && md5.length() > 24) {
                md5 = md5.substring(8, 24);
            };
            if(isUppercase && !TextUtils.isEmpty(md5)) md5 = md5.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }
}
