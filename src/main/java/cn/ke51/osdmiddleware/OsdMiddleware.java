/*
 * Loads two native libraries once, when the class initializes, and declares native calls for
 * on-screen display text; enable records whether both loaded, so callers can check it before
 * calling any native method.
 */
package cn.ke51.osdmiddleware;

public class OsdMiddleware {
    public static boolean enable;
    static {
        try {
            System.loadLibrary("osdMiddleware");
            System.loadLibrary("osdApi");
            enable = true;
        } catch (Throwable e){
            e.printStackTrace();
            enable = false;
        }
    }

    public native int set(String ip, int port, String content, int length, int x, int y, short osdStyles, String lineGap);
    public native int clear(String ip, int port, String code);
    public native int initSDK(String ip, int port);
    public native int exitSDK();
    public native static int test();
    public native int setOsdDisplayLineNum(int lineNum);
}
