/*
 * Login screen that pre-fills the last shop id and phone, asks for USB permission for every
 * attached device lacking it, and lets the user pick a USB printer by product id. A login first
 * checks the fields, hashes the password and calls the login API, then saves session values. Next
 * it fetches the info of the first shop returned and runs InitShopDataBaseTask, and only after
 * that task succeeds does it open HintActivity and finish. Every failure passes through
 * loginError, which hides the loading dialog, shows the message and re-enables the login button.
 */
package com.ke51.selservice.view.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.ke51.selservice.App;
import com.ke51.selservice.R;
import com.ke51.selservice.bean.Shop;
import com.ke51.selservice.hardware.printer.PrinterManager;
import com.ke51.selservice.net.http.CallbackPro;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.LoginResult;
import com.ke51.selservice.net.http.result.getShopResult;
import com.ke51.selservice.task.InitShopDataBaseTask;
import com.ke51.selservice.task.TaskListener;
import com.ke51.selservice.task.TaskManager;
import com.ke51.selservice.utlis.CommonUtils;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.MD5;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.utlis.ShopConfUtils;
import com.ke51.selservice.utlis.ShopInfoUtil;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {

    /**
     * These fields are filled in by LoginActivity$$ViewBinder through ButterKnife.bind in onCreate
     * and cleared on unbind.
     */
    EditText etShopId;
    EditText etTel;
    EditText etPassword;
    TextView tvSn;
    Button btLogin;

    ImageView ivSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initData();
    }

    private void initData(){
        String shopId = SPUtils.getString("my_shop_id");
        // A stored shop id means an earlier login succeeded, so shop id and phone are restored and
        // focus goes straight to the password field.
        if (!isEmpty(shopId)) {
            etShopId.setText(shopId);
            etTel.setText(SPUtils.getString("tel"));
            etPassword.setFocusable(true);
            etPassword.requestFocus();
            etPassword.findFocus();
            // The 200 ms delay gives the new window time to gain focus, since showSoftInput has no
            // effect on a view whose window is not yet focused.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etPassword, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200);
        }
        String sn = App.getSn();

        tvSn.setText(sn);

        final UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        ArrayList<UsbDevice> usbDeviceList = CommonUtils.getUsbDeviceList();
        for (UsbDevice usbDevice : usbDeviceList) {
            // One permission request is made per device still lacking permission; the reply is
            // sent as a broadcast with the given action string.
            if (!usbManager.hasPermission(usbDevice)) {
                usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(mContext, 0, new Intent("com.be.print.USB_PERMISSION"), 0));
            }
        }

        ivSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<UsbDevice> usbPrinterDeviceList = CommonUtils.getUsbPrinterDeviceList();
                if (!usbPrinterDeviceList.isEmpty()) {
                    final CharSequence[] items = new CharSequence[usbPrinterDeviceList.size()];
                    for (int i=0; i< usbPrinterDeviceList.size(); i++) {
                        UsbDevice usbDevice = usbPrinterDeviceList.get(i);
                        // Printers are listed and saved by product id as a decimal string, so two
                        // printers with the same product id cannot be told apart.
                        items[i] = usbDevice.getProductId()+"";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("选择打印机");
                    // The value stays -1, which shows no item checked, when the saved printer_pid
                    // matches none of the connected printers.
                    int checkedItem = -1;
                    String printer_pid = SPUtils.getString("printer_pid");
                    for(int i=0; i<items.length; i++) {
                        if (items[i].toString().equals(printer_pid)) {
                            checkedItem = i;
                            break;
                        }
                    }
                    builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The choice is saved before PrinterManager.get().test() runs, so the
                            // test print uses the printer just picked.
                            SPUtils.put("printer_pid", items[item].toString());
                            PrinterManager.get().test();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    toast("未检测到打印机");
                }
            }
        });
    }

    @Override
    protected boolean needHideNavigation() {
        // Keeps the navigation bar visible on this screen.
        return false;
    }

    @Override
    public boolean backBtnEnable() {
        // Allows the back key here, which BaseActivity blocks by default.
        return true;
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_login: {
                // The button is disabled so a second request cannot start while one is pending;
                // only loginError enables it again, and on success the activity finishes instead.
                btLogin.setEnabled(false);
                String shopId = etShopId.getText().toString();
                String tel = etTel.getText().toString();
                String psw = etPassword.getText().toString();
                login(shopId, tel, psw);
            }
            break;
        }
    }

    private void login(final String shopId, final String tel, final String psw) {
        // Checks run in order, so an empty shop id reports the shop message even when phone and
        // password are empty too.
        if (isEmpty(shopId)) {
            loginError("店铺id不能为空");
            return;
        }

        if (isEmpty(tel) || isEmpty(psw)) {
            loginError("员工号和密码不能为空");
            return;
        }
        // Not cancelable, so the user cannot dismiss the dialog while the requests are running.
        showLoadingDlg(false);
        // Only the MD5 hash is sent, and the same hash is stored as SP_SIGN and passed to
        // saveLoginInfo.
        final String pswMd5 = MD5.md5(psw);
        HttpManager.getWwjApi().login(map("shop_id", shopId).add("industry", "自助").add("name", tel).add("password", pswMd5))
                .enqueue(new CallbackPro<LoginResult>() {
            @Override
            public void success(LoginResult data) {
                if (data.isSucceed()) {
                    // A successful reply with no shops is still treated as a failed login.
                    if (isEmpty(data.getShoplist())) {
                        loginError("尚未创建店铺");
                        return;
                    }
                    SPUtils.put("my_shop_id", shopId);
                    SPUtils.put("tel", tel);
                    SPUtils.put("sessionid", data.getSessionid());
                    SPUtils.put("SP_TOKEN", data.getToken());
                    SPUtils.put("SP_SIGN", pswMd5);
                    SPUtils.put("SP_ALI_FACE_INIT_DATA_DEF", JsonUtil.toJson(data.default_ali_face_init));
                    SPUtils.put("SP_ALI_FACE_INIT_DATA", JsonUtil.toJson(data.ali_face_init));
                    ShopConfUtils.get().saveLoginInfo(data, shopId, tel, pswMd5);
                    // Only the first shop in the list is used.
                    getAndSaveShopInfo(data.getShoplist().get(0));
                } else {
                    loginError(data.errmsg);
                }
            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                loginError("网络不给力，请重试");
            }
        });
    }

    private void loginError(String errmsg) {
        dismissLoadingDlg();
        toast(errmsg);
        btLogin.setEnabled(true);
    }

    /**
     * The shop id returned by the server replaces the saved my_shop_id, so a later launch
     * pre-fills that value.
     */
    private void getAndSaveShopInfo(final Shop shop) {
        HttpManager.getWwjApi().getShopInfo(map("shop_id", shop.getId()))
                .enqueue(new CallbackPro<getShopResult>() {
            @Override
            public void success(final getShopResult data) {
                if (data.isSucceed()) {
                    SPUtils.put("my_shop_id", data.getShop().getId());
                    ShopInfoUtil.get().setShopInfo(data.getShop());
                    ShopConfUtils.get().saveShopConf(data);
                    // The loading dialog stays up until the queued database task reports back;
                    // success opens HintActivity and finishes this screen, and failure returns to
                    // the login form through loginError.
                    TaskManager.get().addTask(new InitShopDataBaseTask(new TaskListener() {
                        @Override
                        public void onSucceed() {
                            dismissLoadingDlg();
                            startActivity(HintActivity.class, true);
                        }

                        @Override
                        public void onFailed(String errMsg) {
                            loginError(errMsg);
                        }
                    }));
                } else {
                    loginError(data.errmsg);
                }
            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                loginError("网络不给力，请重试");
            }
        });
    }
}
