/*
 * Common base for the app's dialogs. It gives each dialog a no-title window with the soft keyboard
 * kept hidden and the system bars hidden, and on dismissal asks a BaseActivity host to hide its
 * navigation again. It records whether the dialog has stopped, so subclasses can check it before
 * touching views. It also offers showing at a fraction of the screen size, toast and parameter-map
 * helpers, and a lazily created LoadingDialog that is shown and dismissed with exceptions
 * swallowed.
 */
package com.ke51.selservice.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ke51.selservice.R;
import com.ke51.selservice.utlis.ParamsMaker;
import com.ke51.selservice.utlis.ParamsMap;
import com.ke51.selservice.view.activity.BaseActivity;
import com.ke51.selservice.view.widget.MyToast;

public class BaseDialog extends Dialog {

    /**
     * The context passed in, kept so the dismiss listener can check whether it is a BaseActivity.
     */
    protected Context mContext;
    private LoadingDialog mLoadingDialog;
    /**
     * Set to false after a successful show and to true in onStop. Subclasses poll it through
     * isStopped, as HshOrderSucDialog's countdown does before touching views.
     */
    private boolean mIsStopped;

    public BaseDialog(Context context) {
        // The one-argument constructor uses the loading dialog style as its theme.
        super(context, R.style.loading_dialog_style);
        mContext = context;
        initDialog();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initDialog();
    }

    private void initDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Below KitKat only the plain visibility call is used; from KitKat on, sticky immersive
        // mode hides both bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//4.4以上隐藏状态栏和导航栏
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        // A Dialog holds a single dismiss listener, so a later setOnDismissListener call replaces
        // this one and the host's navigation is then no longer re-hidden.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).hideNavigation();
                }
            }
        });

    }

    public void toast(String msg) {
        MyToast.show(getContext(), msg);
    }

    public void toast(String msg, boolean isLong) {
        MyToast.show(getContext(), msg, isLong);
    }

    /**
     * Both arguments are fractions of the default display. On a display 1920 wide and 1080 high,
     * show(0.5f, 0.4f) gives width (int)(1920*0.5)=960 and height (int)(1080*0.4)=432, centred,
     * before the normal show runs.
     */
    public void show(float widthPro, float heightPro) {
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = (int) (d.getHeight() * heightPro);
        params.width = (int) (d.getWidth() * widthPro);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        show();
    }

    protected ParamsMap map() {
        return ParamsMaker.get().make();
    }

    protected ParamsMap map(String key, String value) {
        return ParamsMaker.get().make(key, value);
    }

    protected void cancelAnim() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // A dim amount of 0.7 darkens what lies behind the dialog, and animation resource 0
            // turns the show and hide animations off.
            dialogWindow.setDimAmount(0.7f);
            dialogWindow.setWindowAnimations(0);
        }
    }

    @Override
    public void show() {
        // When super.show throws, the exception is only printed and mIsStopped keeps its previous
        // value.
        try {
            super.show();
            mIsStopped = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isStopped() {
        return mIsStopped;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStopped = true;
    }

    public void showLoadingDlg() {
        showLoadingDlg("请稍候...", true);
    }

    public void showLoadingDlg(String hint, boolean cancelable) {
        // Created on first use with this dialog's context and reused on every later call.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
        }
        // Failures to show are ignored silently, as are failures to dismiss in dismissLoadingDlg.
        try {
            mLoadingDialog.setCancelable(cancelable);
            mLoadingDialog.show();
        } catch (Exception e) {
        }
    }

    public void showLoadingDlg(boolean cancel) {
        showLoadingDlg("请稍候...", cancel);
    }

    public void dismissLoadingDlg() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
