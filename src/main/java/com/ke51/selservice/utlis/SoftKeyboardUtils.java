/*
 * Hides or shows the on-screen keyboard for a view through the InputMethodManager obtained from
 * the given context.
 */
package com.ke51.selservice.utlis;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtils {
    public static void hideSoftKeyboard(View view, Context context) {
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only while the input method manager reports active. The view's window token
        // selects which window loses the keyboard.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    public static void showSoftKeyboard(View view, Context context) {
        // Any exception while showing the keyboard is swallowed, so a failed request leaves it
        // unchanged with no error reported.
        try {
            InputMethodManager manager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {

        }
    }
}
