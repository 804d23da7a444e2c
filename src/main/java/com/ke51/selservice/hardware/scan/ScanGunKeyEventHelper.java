/*
 * Builds barcode text from the key events of a scanner that types like a keyboard, and hands the
 * finished code to an OnScanListener. Each analysisKeyEvent call either replaces the buffer with a
 * supplied string or appends one character from a key-down event. That character is taken raw from
 * getUnicodeChar when fetchOriginal is set, otherwise mapped by getCharByKeyEvent using the shift
 * state. The call then reschedules mScanningFinishedRunnable on mHandler: at once for Enter, since
 * finishEnter returns true, otherwise after messageDelay ms. When that runnable runs,
 * performScanSuccess reports the trimmed text if it is non-empty and always empties the buffer.
 */
package com.ke51.selservice.hardware.scan;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

public class ScanGunKeyEventHelper {

    public static final String TAG = ScanGunKeyEventHelper.class.getName();

    /**
     * 两个字符之间的时间差默认为 500ms
     */
    public long messageDelay = 500;

    /* 拼接起来的字符串 */
    private StringBuffer mStringBufferResult = new StringBuffer();

    /**
     * A Handler built with no Looper uses the constructing thread's Looper, so this helper must be
     * created on a Looper thread, and the runnable runs there.
     */
    private Handler mHandler = new Handler();
    private OnScanListener mOnScanListener;
    /**
     * True from a shift key-down until the next shift event with any other action.
     */
    private boolean mCaps;
    private boolean fetchOriginal; // 获取源字符串,不区分大小写;不过滤非扫码的事件

    private final Runnable mScanningFinishedRunnable = new Runnable() {

        @Override
        public void run() {
            // Trimming drops whitespace such as the newline that Enter yields through
            // getUnicodeChar in raw mode.
            String result = mStringBufferResult.toString().trim();
            performScanSuccess(result);
        }
    };

    /**
     * 完成扫码
     *
     * @param bar_code
     */
    public void performScanSuccess(String bar_code) {

        Log.i(TAG, "performScanSuccess bar_code = " + bar_code);

        // A lone Enter leaves the buffer empty, so nothing is reported, but the buffer is still
        // reset below.
        if (!TextUtils.isEmpty(bar_code)) {
            if (mOnScanListener != null) {
                mOnScanListener.onScanForBarCode(bar_code);
            }
        }
        mStringBufferResult.setLength(0);
    }

    /**
     * 处理扫码枪传递的事件,
     */
    public synchronized void analysisKeyEvent(KeyEvent event, String string) {
        // A non-empty string overwrites what was collected instead of appending, and the event
        // still drives the timing below.
        if (!TextUtils.isEmpty(string)) {
            mStringBufferResult = new StringBuffer(string);
        } else {
            // Shift state is updated first, and the shift key itself maps to 0, so it is never
            // appended.
            checkLetterStatus(event);
            char aChar = 0;
            if (fetchOriginal) {
                if(event.getAction()== KeyEvent.ACTION_DOWN) {
                    aChar = (char) event.getUnicodeChar();
                    System.out.println("aChar = "+(int)aChar +" "+aChar);
                }
            }else {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    aChar = getCharByKeyEvent(event, mCaps);
                }
            }
            // 0 means no character: key-up events, shift and unmapped keys.
            if (aChar != 0)
                mStringBufferResult.append(aChar);
        }
        int keyCode = event.getKeyCode();
        // Enter schedules delivery for both its down and up events; removeCallbacks keeps a single
        // pending run, and a run after the buffer is emptied reports nothing.
        if ((keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) &&
                finishEnter()) { // 回车立即发送 完成 扫码的信息
            mHandler.removeCallbacks(mScanningFinishedRunnable);
            mHandler.post(mScanningFinishedRunnable);
        } else {
            mHandler.removeCallbacks(mScanningFinishedRunnable);
            // Every other event, key-ups included, pushes delivery back by messageDelay.
            mHandler.postDelayed(mScanningFinishedRunnable, messageDelay);
        }
    }

    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mCaps = true;
            } else {
                mCaps = false;
            }
        }
    }

    /**
     * 根据当前的状态返回字母
     */
    public static char getCharByKeyEvent(KeyEvent event, boolean caps) {
        int keyCode = event.getKeyCode();
        char at;
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            at = (char) (((caps ? 'A' : 'a') + keyCode - KeyEvent.KEYCODE_A));
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            at = (char) ((('0') + keyCode - KeyEvent.KEYCODE_0));
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_PERIOD:
                    at = '.';
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    at = caps ? '_' : '-';
                    break;
                case KeyEvent.KEYCODE_BACKSLASH:
                    at = caps ? '|' : '\\';
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    at = '/';
                    break;
                default:
                    at = 0;
            }
        }
        return at;
    }
    /**
     * True switches analysisKeyEvent to raw unicode characters, bypassing getCharByKeyEvent and
     * the shift mapping.
     */
    public void setFetchOriginalText(boolean fetchOriginal) {
         this.fetchOriginal = fetchOriginal;
    }
    public void setOnScanListener(OnScanListener onScanListener) {
        this.mOnScanListener = onScanListener;
    }


    /**
     * Cancels a pending delivery and drops the listener; collected text stays in the buffer.
     */
    public void onDestroy() {
        mHandler.removeCallbacks(mScanningFinishedRunnable);
        mOnScanListener = null;
    }

    /**
     * 获取结果
     *
     * @return
     */
    public String getString() {
        return mStringBufferResult.toString();
    }

    /**
     * Letters become lowercase by offset from KEYCODE_A; every other key falls back to
     * event.getNumber().
     */
    private char code2char(KeyEvent event) {
        char aChar = event.getNumber();
        if (event.getKeyCode() >= KeyEvent.KEYCODE_A
                && event.getKeyCode() <= KeyEvent.KEYCODE_Z) {
            aChar = (char) (event.getKeyCode() + 'a' - KeyEvent.KEYCODE_A);
        }
        return aChar;

    }

    /**
     * 是否是支持扫码的事件
     */
    private boolean isSupport(KeyEvent event) {
        // 抬起 (ACTION_UP) 返回的是 false
        return KeyEvent.ACTION_UP != event.getAction() &&
                ((event.getKeyCode() >= KeyEvent.KEYCODE_NUMPAD_0 && event.getKeyCode() <= KeyEvent.KEYCODE_NUMPAD_9)
                || (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9)
                || (event.getKeyCode() >= KeyEvent.KEYCODE_A && event.getKeyCode() <= KeyEvent.KEYCODE_Z)
                || event.getKeyCode() == KeyEvent.KEYCODE_DEL
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    /**
     * Returning false would make Enter wait for the messageDelay timeout like any other key.
     */
    public boolean finishEnter() {
        return true;
    }

    /**
     * 扫码回调
     */
    public interface OnScanListener {
        /**
         * Called on the handler's thread with a non-empty, trimmed code.
         */
        void onScanForBarCode(String bar_code);
    }



}
