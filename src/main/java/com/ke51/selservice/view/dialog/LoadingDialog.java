package com.ke51.selservice.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.ke51.selservice.R;

/**
 * A modal spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog_style);
        // The content is a bare ProgressBar; its look comes from the style.
        setContentView(new ProgressBar(context));
    }
}
