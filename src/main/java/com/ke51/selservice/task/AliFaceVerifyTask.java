/*
 * Drives an Alipay face-verification flow in stages. It checks shop settings and whether the
 * companion package is installed. It then picks a face-pay config and asks Zoloz for device meta
 * info. The meta info goes to the server's smilePayInit endpoint, whose zim id and client data
 * feed zolozVerify. A successful verification hands the face token, plus whether the default
 * config was used, to onGetFaceToken. Every failing stage reports a message through
 * listener.onFailed, and each stage starts from the previous stage's callback.
 */
package com.ke51.selservice.task;

import android.text.TextUtils;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;
import com.ke51.selservice.App;
import com.ke51.selservice.bean.AliFacePayConfig;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.SmileInitResult;
import com.ke51.selservice.utlis.AppUtil;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.utlis.ShopConfUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AliFaceVerifyTask extends Task {

    /**
     * Obtained once per task, when the task is constructed, using the application context.
     */
    private Zoloz mZoloz = Zoloz.getInstance(App.getContext());

    public AliFaceVerifyTask(TaskListener taskListener) {
        super(taskListener);
    }

    @Override
    public void exec() throws Exception {
        if (!ShopConfUtils.get().isAliFacePayEnabled()) {
            error("尚未开通人脸");
        }
        // Checked by package name on the device.
        if (!AppUtil.isAppExist(App.getContext(), "com.alipay.zoloz.smile")) {
            error("未安装刷脸所需组件");
        }

        // 初始化数据
        AliFacePayConfig facePayConfig = ShopConfUtils.get().getAliFacePayData();
        boolean defConfig = false;
        // Falls back to the default config when the shop has none or its config is not enabled.
        // defConfig records that choice for onGetFaceToken.
        if (facePayConfig == null || !facePayConfig.enable()) {
            defConfig = true;
            facePayConfig = ShopConfUtils.get().getAliFacePayDataDef();
        }

        Map<String, String> conf = new HashMap<>();
        String partnerId = facePayConfig.partnerId;
        String merchantId = facePayConfig.merchantId;
        String appId = facePayConfig.appId;
        // One hard-coded shop id replaces all three ids with constants and is treated as a
        // non-default config.
        if (ShopConfUtils.get().getShopId().equals("124869")) {
            partnerId = "YOUR_PARTNER_ID";
            merchantId = "YOUR_MERCHANT_ID";
            appId = "YOUR_APP_ID";
            defConfig = false;
        }
        conf.put("partnerId", partnerId);
        conf.put("merchantId", merchantId);
        conf.put("appId", appId);
        conf.put("deviceNum", App.getSn());//设备唯一编号
        // The store code comes from preferences and defaults to "1" when none is saved.
        conf.put("storeCode", SPUtils.getString("my_shop_id", "1"));//门店id
        // The anonymous callback needs an effectively final copy, because defConfig is reassigned
        // above.
        final boolean finalDefConfig = defConfig;
        mZoloz.zolozGetMetaInfo(conf, new ZolozCallback() {

            public void response(Map metaRsp) {
                if (metaRsp == null){
                    listener.onFailed("获取设备信息失败");
                    return;
                }
                String code = (String) metaRsp.get("code");//状态码
                String metaInfo = (String) metaRsp.get("metainfo");//获取的设备信息，用于发送到服务端进行初始化
                // 成功获取设备信息
                if (code.equals(CODE_SUCCESS)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("dev_info", metaInfo);
                    SmileInitResult result = null;
                    String errorMsg;
                    try {
                        // execute() blocks the callback thread until the reply arrives. body() is
                        // null for a non-2xx reply, which lands in the result == null branch with
                        // an empty error text.
                        result = HttpManager.getWwjApi().smilePayInit(params).execute().body();
                        errorMsg = "";
                    } catch (IOException e) {
                        errorMsg = e.getMessage();
                        e.printStackTrace();
                    }
                    if (result == null) {
                        listener.onFailed("初始化人脸支付失败，" + "IOException:" + errorMsg);
                        return;
                    }
                    // Only the server code "10000" counts as success; any other code reports the
                    // server's msg.
                    if (!result.code.equals("10000")) {
                        listener.onFailed("初始化人脸支付失败，" + result.msg);
                        return;
                    }
                    // Both fields are required, since zolozVerify takes the id and the client data
                    // separately.
                    if (TextUtils.isEmpty(result.zim_id) || TextUtils.isEmpty(result.zim_init_client_data)) {
                        listener.onFailed("初始化人脸支付数据有误");
                        return;
                    }
                    smile(result.zim_id, result.zim_init_client_data, finalDefConfig);
                } else {
                    listener.onFailed("错误：" + code);
                }
            }
        });
    }

    private void smile(String zim_id, String zim_init_client_data, boolean defConfig) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("zim.init.resp", zim_init_client_data);
        params.put("smile_mode", 0);
        mZoloz.zolozVerify(zim_id, params, new ZolozCallback() {
            public void response(Map smileRsp) {
                if (smileRsp == null) {
                    listener.onFailed("人脸识别失败");
                    return;
                }
                String code = (String) smileRsp.get("code");// 状态码：参考错误码
                String ftoken = (String) smileRsp.get("ftoken");// 刷脸token，用于服务端发起收款
                // A non-empty barCode, when present, takes precedence over ftoken as the token
                // passed on.
                if (smileRsp.containsKey("barCode")) {
                    String barCode = (String) smileRsp.get("barCode");
                    if (!TextUtils.isEmpty(barCode)) {
                        ftoken = barCode;
                    }
                }
                String subCode = (String) smileRsp.get("subCode");
                String msg = (String) smileRsp.get("msg");
                // Success needs code "1000" and a non-null token. For example, code "1000" with
                // neither ftoken nor barCode matches none of the other codes and ends as
                // "人脸识别失败：1000".
                if (CODE_SUCCESS.equalsIgnoreCase(code) && ftoken != null) {
                    onGetFaceToken(ftoken, defConfig);
                } else if (code.equals(CODE_EXIT)) {
                    listener.onFailed("用户退出：" + code);
                } else if (code.equals(CODE_TIMEOUT)) {
                    listener.onFailed("超时：" + code);
                } else if (code.equals(CODE_OTHER_PAY)) {
                    listener.onFailed("选择其他支付方式：" + code);
                } else {
                    listener.onFailed("人脸识别失败：" + code);
                }
            }
        });
    }

    /**
     * Receives the token and whether the default config produced it; the body is empty in this
     * class.
     */
    public void onGetFaceToken(String token, boolean defConfig) {}

    final static String CODE_SUCCESS = "1000";//结果状态码: 成功
    final static String CODE_EXIT = "1003";//结果状态码: 刷脸过程中用户返回退出
    final static String CODE_TIMEOUT = "1004";//结果状态码: 刷脸过程中超时
    final static String CODE_OTHER_PAY = "1005";//结果状态码: 用户刷脸过程中点击其他支付方式


    static final String init_url = "http://pay.example/alipay/smilePayInitialize";
}
