/*
 * Application entry point that sets up process-wide services at startup and offers static helpers.
 * onCreate stores the context later returned by getContext. It then starts networking, binds the
 * payment service, and initializes Stetho, the IoT signing tool, crash reporting and the printer.
 * Finally it gives the print formatter an encoder that turns URLs and codes into bitmaps and
 * downloads remote images. The static helpers build order and payment numbers from the current
 * time plus a random suffix, read version info, convert between dates and strings, find a device
 * serial and tell device families apart by model prefix.
 */
package com.ke51.selservice;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.be.printer.core.PrintDataFormat;
import com.be.printer.core.QREncoder;
import com.be.sunmipay.SunmiPayManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.facebook.stetho.Stetho;
import com.ke51.selservice.hardware.printer.PrinterManager;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.utlis.Encode;
import com.ke51.selservice.utlis.ErrorRecorder;
import com.ke51.selservice.utlis.IotSignUtils;
import com.ke51.selservice.utlis.SPUtils;
import com.xsj.crasheye.Crasheye;
import com.xsj.crasheye.CrasheyeCallback;
import com.xsj.crasheye.DataSaverResponse;
import com.xsj.crasheye.NetSenderResponse;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class App extends Application {
    /**
     * Set in onCreate; getVersionName, getVersionCode, getSn's fallback and the encoder callbacks
     * all read it afterwards.
     */
    private static Context mContext;
    private static String sn = "";
    public static String createOrderNo() {
        // B1, fourteen time digits, then five digits from 10000 to 99998, since nextInt(89999)
        // yields 0 to 89998.
        return "B1" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.valueOf(10000 + new Random().nextInt(89999));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, because the encoder callbacks and the static helpers read it through
        // getContext.
        mContext = this;
        HttpManager.init(this);
        SunmiPayManager.get().init(this);

        Stetho.initializeWithDefaults(this);
        initIotSDK();
        initCrasheye();
        PrinterManager.get().init();
        PrintDataFormat.get().setEncoder(new QREncoder() {
            //把url转化为二维码
            @Override
            public Bitmap url2Bitmap(String url) {
                return Encode.encodeQR(new Encode.Builder(getContext()).setColor(Color.BLACK).setContents(url).build());
            }

            // 下载远程图片
            @Override
            public Bitmap downloadBitmap(String url) {
                try {
                    // get() waits for the download to finish; any failure is caught and the method
                    // returns null.
                    File file = Glide.with(getContext()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 stores two bytes per pixel and drops alpha, half the memory of
                    // ARGB_8888.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public Bitmap genBarCode(String barCode) {
                return Encode.encodeBarCode(new Encode.Builder(getContext()).setColor(Color.BLACK).setContents(barCode).build());
            }
        });
    }

    private void initCrasheye() {
        Crasheye.init(this, "YOUR_CRASHEYE_APP_KEY");
        Crasheye.setUserIdentifier(getSn());
        Crasheye.setCrasheyeCallback(new CrasheyeCallback() {
            @Override
            public void lastBreath(Exception e) {
                // Hands the crash to ErrorRecorder under the LastBreath tag, with its message and
                // the exception itself.
                ErrorRecorder.get().commit("LastBreath", e.getMessage(), e);
            }

            @Override
            public void dataSaverResponse(DataSaverResponse dataSaverResponse) {

            }

            @Override
            public void netSenderResponse(NetSenderResponse netSenderResponse) {

            }
        });
    }


    public static Context getContext() {
        return mContext;
    }

    public static String getVersionName() {
        return getPackageInfo(mContext).versionName;
    }

    public static String getRandomStr(int len) {
        StringBuffer sb = new StringBuffer();
        String t = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < len; i++) {
            // randomInt(61) rounds a value in [0, 61), so indices run from 0 to 61 and every
            // character of t can be picked.
            sb.append(t.charAt(randomInt(t.length() - 1)));
        }
        return sb.toString();
    }

    private static int randomInt(int max) {
        return (int) Math.round(Math.random() * max);
    }

    public static int getVersionCode() {
        return getPackageInfo(mContext).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Any lookup failure is printed and null is returned.
            return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDateToString(long time, String pattern) {
        // time is in seconds; multiplying by 1000 gives the milliseconds that Date expects, so 1
        // becomes 1000.
        Date d = new Date(time * 1000);
        return new SimpleDateFormat(pattern).format(d);
    }

    /**
     * @param time    秒级时间戳
     */
    public static String date2String(long time, String pattern) {
        Date d = new Date(time * 1000);
        return new SimpleDateFormat(pattern).format(d);
    }

    /**
     * @param time_stamp 秒级时间戳
     */
    public static String date2String(String time_stamp, String pattern) {
        try {
            long time = Long.parseLong(time_stamp);
            return date2String(time, pattern);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when time_stamp is null or not a whole number.
        return "";
    }

    public static String date2String(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }

    public static Date string2Date(String d, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure the current time is returned rather than null.
        return new Date();
    }

    public static String getSn() {
        // 获取设备唯一id
        if (TextUtils.isEmpty(sn)) {
            try {
                String cache = (String) SPUtils.get("sn", "");
                if (!TextUtils.isEmpty(cache)) {
                    sn = cache;
                    return cache;
                }
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                String v = (String) get.invoke(c, "ro.serialno");
                sn = v;
                // Whatever comes back is saved, even an empty string, but the cache check skips an
                // empty value, so the property is read again next time.
                SPUtils.put("sn", v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(sn)) {
            // Fallback when both the cache and the property are empty; this value is kept only in
            // memory and is not saved.
            sn = Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return sn;
    }

    // 初始化IoT签名工具
    private void initIotSDK() {
        IotSignUtils.get().init(this);
    }

    public static String genPayNo(String header) {
        if (header == null) {
            header = "";
        }
        // Four-digit suffix from 1000 to 9998.
        String suffix = "" + (1000 + new Random().nextInt(8999));
        return "P" + header + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + suffix;
    }


    /**
     * 判断是否为ZBC设备
     */
    public static boolean isZBCDevice() {
        String model = getModel();
        return model.startsWith("B1");
    }

    /**
     * 判断是否为EJT设备
     */
    public static boolean isEJTDevice() {
        String model = getModel();
        if (model.startsWith("S821") || model.startsWith("S521")) {
            return true;
        }
        // Falls back to the serial, which may run getSn's lookup and caching.
        return getSn().startsWith("EJ");
    }

    /**
     * 判断是否为TP设备
     */
    public static boolean isTPDevice() {
        String model = getModel();
        return model.startsWith("TPS") || model.startsWith("K8");
    }


    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // The \s* pattern removes all whitespace, so "K8 Pro" becomes K8Pro. A null model
            // becomes empty, so the device checks never throw.
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }
}
