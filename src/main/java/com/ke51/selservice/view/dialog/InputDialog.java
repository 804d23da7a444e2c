/*
 * A single-field input dialog that extends Dialog directly, so BaseDialog's window setup does not
 * apply. It opens with the soft keyboard shown, optionally pre-filled with earlier text, and
 * passes the trimmed text to a ConfirmClickListener when confirm is tapped. Chainable setters
 * applied after construction set the title and password masking.
 */
package com.ke51.selservice.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ke51.selservice.R;

public class InputDialog extends Dialog {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    public ConfirmClickListener mConfirmClickListener;
    private Context mContext;

    private String oldText;

    public InputDialog(Context context, ConfirmClickListener confirmClickListener, String oldText) {
        super(context);
        mContext = context;
        this.oldText = oldText;
        mConfirmClickListener = confirmClickListener;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_input);
        // SOFT_INPUT_STATE_VISIBLE requests the keyboard when the window gains focus, the opposite
        // of BaseDialog's hidden state.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ButterKnife.bind(this);
        // Null or empty old text leaves the field blank. Otherwise the cursor moves to the end:
        // for "abc" the selection index is 3.
        if (!TextUtils.isEmpty(oldText)) {
            etInput.setText(oldText);
            etInput.setSelection(oldText.length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs when the dialog is first created during show, so the transparent
        // background is applied after the constructor's setup.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @OnClick({R.id.iv_close, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Text is trimmed before delivery, so "  12 " arrives as "12". The dialog
                // dismisses after the listener returns.
                mConfirmClickListener.onConfirm(etInput.getText().toString().trim());
                dismiss();
        }
    }

    public InputDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    /**
     * The text class combined with the password variation masks the typed characters, and this
     * replaces the field's previous input type.
     */
    public InputDialog setPasswordType() {
        etInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return this;
    }

    public interface ConfirmClickListener {
        void onConfirm(String value);
    }

}
