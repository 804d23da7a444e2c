package com.ke51.selservice.view.widget.compattaost;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Wraps a Toast for Android 7.1, whose toast window can throw BadTokenException when the app is
 * slow: every call goes to the wrapped toast, and show() swallows that failure.
 */
public class ToastCompat extends Toast {
    private final Toast toast;

    public ToastCompat(Context context, Toast toast) {
        // The Toast built here is only a shell; the overridden calls go to the wrapped one.
        super(context);
        this.toast = toast;
    }

    @Override
    public void show() {
        try {
            toast.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    @Override
    public void setView(View view) {
        toast.setView(view);
    }
}
