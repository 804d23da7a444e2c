/*
 * Checks connectivity in two ways: by asking the connectivity service whether any network is in
 * the CONNECTED state, and by running the system ping command and judging by its exit status.
 */
package com.ke51.selservice.utlis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 网络判定
 */

public class NetCheckUtils {

    /**
     * 判断是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (null == manager) {
            return false;
        }
        // Any single connected network is enough; a null or empty list means no network.
        NetworkInfo[] info = manager.getAllNetworkInfo();
        if (null != info && info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean ping() {
        // The no-argument form pings a fixed address once, with a two-second deadline.
        return ping("223.5.5.5");
    }

    public static boolean ping(String s) {
        return ping(s ,1 ,2);
    }

    public static boolean ping(String ipAddress ,int pingTime ,int timeout) {
        InputStream input = null;
        BufferedReader in = null;
        StringBuffer stringBuffer = null;
        Process process = null;
        try {
            // -c sets how many packets to send and -w the overall deadline in seconds, so the call
            // blocks for about the timeout at most.
            process = Runtime.getRuntime().exec(String.format("ping -c %s -w %s %s",
                    pingTime, timeout, ipAddress));
            // Exit status 0 means at least one reply arrived; the output read below is only
            // printed and does not change the result.
            int status = process.waitFor();
            input = process.getInputStream();
            in = new BufferedReader(new InputStreamReader(input));
            String line = null;
            stringBuffer = new StringBuffer();
            while ((line = in.readLine()) != null) {
                stringBuffer.append(line);
            }
            System.out.println("ping result:" + stringBuffer.toString());
            return status == 0;
        } catch (Exception e) {
            // Any failure to start the process or to wait for it counts as unreachable.
            e.printStackTrace();
        } finally {
            // The process is destroyed on every path, success included.
            if (process != null) process.destroy();
        }
        return false;
    }
}
