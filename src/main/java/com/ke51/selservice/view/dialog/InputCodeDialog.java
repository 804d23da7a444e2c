/*
 * A code arrives in one of two ways: typed on the number pad and sent with the confirm button, or
 * scanned. Scanned key events are caught in dispatchKeyEvent, and ScanGunKeyEventHelper passes the
 * finished code to confirm. Both routes end in onConfirm, which subclasses override; the default
 * accepts any code, even an empty one, and closes. show() clears the field, so one instance can be
 * reused. The hint can be set before or after the dialog is created.
 */
package com.ke51.selservice.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ke51.selservice.R;
import com.ke51.selservice.hardware.scan.ScanGunKeyEventHelper;
import com.ke51.selservice.utlis.DevicesUtil;
import com.ke51.selservice.view.widget.NumKeyboardView;
import com.ke51.selservice.view.widget.OnNumKeyboardClickListener;

/**
 * A code typed on the number pad, or scanned while the dialog is open. onConfirm returning false
 * keeps the dialog open.
 */
public class InputCodeDialog extends BaseDialog {
    private EditText etCode;
    private TextView tvHint;
    private String mHint;
    private final ScanGunKeyEventHelper mScanHelper = new ScanGunKeyEventHelper();

    public InputCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_code);
        etCode = findViewById(R.id.et_code);
        tvHint = findViewById(R.id.tv_hint);
        if (mHint != null) {
            tvHint.setText(mHint);
        }
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        // The typed text is trimmed before it is checked, so spaces around a code are ignored.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> confirm(etCode.getText().toString().trim()));
        NumKeyboardView keyboard = findViewById(R.id.keyboard);
        keyboard.setListener(new OnNumKeyboardClickListener() {
            @Override
            public void onClick(int num) {
                etCode.append(String.valueOf(num));
            }

            @Override
            public void onDelete() {
                String s = etCode.getText().toString();
                // Deletes only the last character; on an empty field it does nothing.
                if (!s.isEmpty()) etCode.setText(s.substring(0, s.length() - 1));
            }

            @Override
            public void onClear() {
                etCode.setText("");
            }
        });
        // Registered in onCreate. Key events only reach the dialog while it shows, which is after
        // onCreate, so no scan is missed by this order.
        mScanHelper.setOnScanListener(this::confirm);
    }

    @Override
    public void show() {
        super.show();
        // etCode is null until the first show runs onCreate. Later shows clear any code left from
        // the previous one.
        if (etCode != null) etCode.setText("");
    }

    private void confirm(String code) {
        if (onConfirm(code)) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is never treated as a scan, so it still closes the dialog. Scanner keys are
        // consumed here and never reach the EditText.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && DevicesUtil.isScanGun(this, event)) {
            mScanHelper.analysisKeyEvent(event, null);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public InputCodeDialog setHint(String hint) {
        // Stored so that a hint set before onCreate is applied when the views exist.
        mHint = hint;
        if (tvHint != null) tvHint.setText(hint);
        return this;
    }

    public boolean onConfirm(String content) {
        return true;
    }
}
