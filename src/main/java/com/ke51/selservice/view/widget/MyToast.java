/*
 * Shows short messages in a custom toast layout through one static Toast reused by every call, so
 * each call replaces the view of the shared toast. show centres the message. showTop offsets it
 * from the centre. The shared toast is built from the application context, and the caller's
 * context is used only to inflate the layout.
 */
package com.ke51.selservice.view.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ke51.selservice.App;
import com.ke51.selservice.R;
import com.ke51.selservice.view.widget.compattaost.ToastCompat;

public class MyToast {

    private static Toast toast = null;

    public static void show(Context context, String s, boolean longShow) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);

        final TextView toastText = view.findViewById(R.id.toast_text);
        // A null or empty message leaves the layout's default text in place.
        if (!TextUtils.isEmpty(s)) {
            toastText.setText(s);
        }

        // Created once and then reused; whichever of show or showTop runs first decides whether
        // the shared toast is wrapped.
        if (toast == null) {
            Toast toast = new Toast(App.getContext());
            // The ToastCompat wrapper is used only on API level 25.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                MyToast.toast = new ToastCompat(App.getContext(), toast);
            } else {
                MyToast.toast = toast;
            }
        }
        // Gravity, duration and view are set on every call because the same instance carries the
        // previous call's settings.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    public static void show(Context context, String s) {
        show(context, s, false);
    }

    public static void showTop(Context context, String s, boolean longShow) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        final TextView toastText = view.findViewById(R.id.toast_text);

        toastText.setText(s);

        if (toast == null) {
            // Unlike show, this path never wraps the toast in ToastCompat.
            toast = new Toast(App.getContext());
        }
        // The offsets move the message 830 along x and -380 along y from the centre.
        toast.setGravity(Gravity.CENTER, 830, -380);
        toast.setDuration(longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
