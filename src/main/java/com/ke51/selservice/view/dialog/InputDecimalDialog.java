/*
 * Same pattern as the code dialog, without scanning. Digits and at most one dot are appended. Back
 * removes the last character. Confirm passes the trimmed text, unparsed, to onConfirm, so "" or
 * "." can reach it. show() is not overridden, so typed text remains if the same instance is shown
 * again.
 */
package com.ke51.selservice.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.ke51.selservice.R;
import com.ke51.selservice.view.widget.DecimalKeyboardView;
import com.ke51.selservice.view.widget.OnDecimalKeyboardClickListener;

/**
 * A decimal number typed on the pad. onConfirm returning false keeps the dialog open.
 */
public class InputDecimalDialog extends BaseDialog {
    private EditText etValue;
    private TextView tvHint;
    private String mHint;

    public InputDecimalDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_decimal);
        etValue = findViewById(R.id.et_value);
        tvHint = findViewById(R.id.tv_hint);
        if (mHint != null) tvHint.setText(mHint);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Closes only when onConfirm returns true; otherwise the value stays for correction.
            if (onConfirm(etValue.getText().toString().trim())) dismiss();
        });
        DecimalKeyboardView keyboard = findViewById(R.id.keyboard);
        keyboard.setListener(new OnDecimalKeyboardClickListener() {
            @Override
            public void onClick(int num) {
                etValue.append(String.valueOf(num));
            }

            @Override
            public void onBack() {
                String s = etValue.getText().toString();
                // Removes the last character, a dot included, which lets a dot be typed again.
                if (!s.isEmpty()) etValue.setText(s.substring(0, s.length() - 1));
            }

            @Override
            public void onDot() {
                // A second dot is ignored: "1.5" stays "1.5". A dot on an empty field gives ".".
                if (!etValue.getText().toString().contains(".")) etValue.append(".");
            }
        });
    }

    public InputDecimalDialog setHint(String hint) {
        // Kept for onCreate when the views do not exist yet.
        mHint = hint;
        if (tvHint != null) tvHint.setText(hint);
        return this;
    }

    public boolean onConfirm(String value) {
        return true;
    }
}
