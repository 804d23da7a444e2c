/*
 * A confirm/cancel alert built on BaseDialog. The constructor inflates the layout, binds the views
 * and turns off window animation; chainable setters then fill in the title, hint and button text.
 * Clicks arrive in onViewClicked, which calls the public onClose, onCancel or onConfirm hooks, and
 * those hooks can be overridden.
 */
package com.ke51.selservice.view.dialog;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ke51.selservice.R;

public class AlertDialog extends BaseDialog {
    @BindView(R.id.iv_close_alert)
    ImageView ivCloseAlert;
    @BindView(R.id.tv_title_alert)
    TextView tvTitleAlert;
    @BindView(R.id.tv_hint_alert)
    TextView tvHintAlert;
    @BindView(R.id.tv_cancel_alert)
    TextView tvCancelAlert;
    @BindView(R.id.tv_confirm_alert)
    TextView tvConfirmAlert;

    public AlertDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        // setContentView must come before ButterKnife.bind, because binding looks up views in the
        // inflated layout. The setters below depend on the bound fields.
        setContentView(R.layout.dialog_alert);
        ButterKnife.bind(this);
        cancelAnim();
    }

    @OnClick({R.id.iv_close_alert, R.id.tv_confirm_alert, R.id.tv_cancel_alert})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close_alert:
                // Close relies on onClose alone to dismiss, whereas cancel and confirm call
                // dismiss after their hook whatever an override of that hook does.
                onClose();
                break;
            case R.id.tv_cancel_alert:
                onCancel();
                dismiss();
                break;
            case R.id.tv_confirm_alert:
                onConfirm();
                dismiss();
                break;
            default:
                break;
        }
    }

    public void onClose() {
        dismiss();
    }

    public void onCancel() {
        dismiss();
    }

    /**
     * Empty by default, so a confirm tap only dismisses unless this hook is overridden.
     */
    public void onConfirm() {
    }

    public AlertDialog setTitle(String title) {
        tvTitleAlert.setText(title);

        return this;
    }

    /**
     * Setting cancel text also makes the cancel button visible. Without this call the button keeps
     * the visibility the layout gives it.
     */
    public AlertDialog setCancelText(String text) {
        tvCancelAlert.setVisibility(View.VISIBLE);
        tvCancelAlert.setText(text);
        return this;
    }

    public AlertDialog setConfirmText(String text) {
        tvConfirmAlert.setText(text);

        return this;
    }

    /**
     * Like setCancelText, this reveals the hint view. The Spanned overload below does the same for
     * styled text.
     */
    public AlertDialog setHint(String hint) {
        tvHintAlert.setText(hint);
        tvHintAlert.setVisibility(View.VISIBLE);

        return this;
    }

    public AlertDialog setHint(Spanned hint) {
        tvHintAlert.setText(hint);
        tvHintAlert.setVisibility(View.VISIBLE);

        return this;
    }

    /**
     * TextView.setTextSize with a plain number treats it as scaled pixels (sp).
     */
    public AlertDialog setHintTextSize(int fontSize) {
        tvHintAlert.setTextSize(fontSize);
        return this;
    }
}
