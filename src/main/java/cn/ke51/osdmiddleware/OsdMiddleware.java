package cn.ke51.osdmiddleware;

public class OsdMiddleware {
    public static boolean enable;
    static {
        // Catching Throwable also covers UnsatisfiedLinkError. If either library fails to load,
        // enable stays false and the native methods below cannot be used.
        try {
            System.loadLibrary("osdMiddleware");
            System.loadLibrary("osdApi");
            enable = true;
        } catch (Throwable e){
            e.printStackTrace();
            enable = false;
        }
    }

    public native int set(String str, int alignment, String fontName, int fontSize, int fontColor, int pauseTime, short osdStyles, String lineGap);
    public native int clear(String str, int alignment, String fontName);
    public native int initSDK(String productKey, int versionID);
    public native int exitSDK();
    public native static int test();
    public native int setOsdDisplayLineNum(int lineNum);
}
