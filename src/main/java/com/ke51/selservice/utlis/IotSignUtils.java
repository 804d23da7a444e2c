/*
 * Wraps the Alipay IoT SDK's payment and data-driver handles to sign payment codes or face tokens
 * and to report transactions. init must run first to obtain the handles. If init throws, the
 * static enable flag is cleared, and sign and report(boolean, String) return early from then on.
 * The direct-mode flags from the shop configuration decide the work: in direct mode a payment is
 * signed and not reported, otherwise it is reported and signing returns "".
 */
package com.ke51.selservice.utlis;

import android.content.Context;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.sdk.datadriver.DataDriverAPI;
import com.alipay.iot.sdk.payment.PaymentAPI;

public class IotSignUtils {
    /**
     * Static, so a failed init turns the feature off for the rest of the process.
     */
    private static boolean enable = true;
    private static IotSignUtils instance;
    private final String SIV_ID="YOUR_SIV_ID";

    public static IotSignUtils get() {
        // Created on first call, without synchronization.
        if(instance == null){
            instance = new IotSignUtils();
        }
        return instance;
    }

    private PaymentAPI mPaymentAPI ;
    private DataDriverAPI mDataDriverAPI;

    private IotSignUtils(){}

    public void init(final Context context){
        try {
            if(!enable){
                return;
            }
            // The handles are fetched before initialize is called, and the init callback's result
            // is ignored, so enable stays true whatever initialization reports.
            mPaymentAPI = APIManager.getInstance().getPaymentAPI();
            mDataDriverAPI = APIManager.getInstance().getDataDriverAPI();
            //注意 SIV_ID各厂家独立  千万不要搞混
            APIManager.getInstance().initialize(context, SIV_ID, new InitFinishCallback() {
                @Override
                public void initFinished(boolean success) {
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
            // Without the SDK's handles, signing and reporting are switched off.
            enable = false;
        }
    }

    public String signQrCode(String qrCode, String orderInfo){
        if(!isDirectQrCodePay()){
            // Outside direct QR mode no signature is made and the empty string is returned.
            return "";
        }
        return mPaymentAPI.signWithPaymentQrcode(qrCode, orderInfo);
    }

    public String signFaceToken(String faceToken, String orderInfo){
        if(!isDirectFacePay()){
            return "";
        }
        return mPaymentAPI.signWithFaceToken(faceToken, orderInfo);
    }

    public String sign(boolean isFacePay, String factorStr,String orderInfo){
        // The flag is checked here because signQrCode and signFaceToken do not test it themselves.
        if(!enable){
            return "";
        }
        if(isFacePay){
            return signFaceToken(factorStr,orderInfo);
        }else{
            return signQrCode(factorStr,orderInfo);
        }
    }

    public void report(DataDriverAPI.TransactionDataType type, String posData){
        // Direct-mode transactions are not reported; only the centralized modes reach the
        // data-driver call. This overload does not check enable; report(boolean, String) does.
        if(type==DataDriverAPI.TransactionDataType.TransactionDataTypeFToken && isDirectFacePay()){
            //刷脸伪协议暂不处理
            return;
        }
        if(type==DataDriverAPI.TransactionDataType.TransactionDataTypeQrCode && isDirectQrCodePay()){
            //扫码伪协议暂不处理
            return;
        }
        mDataDriverAPI.dataDriverReportTransaction(type, posData);
    }

    public void report(boolean isFacePay, String posData) {
        if(!enable){
            return;
        }
        if(isFacePay){
            // Face payments report as face-token transactions; every other payment is reported as
            // a QR-code transaction.
            report(DataDriverAPI.TransactionDataType.TransactionDataTypeFToken, posData);
        }else{
            report(DataDriverAPI.TransactionDataType.TransactionDataTypeQrCode, posData);
        }
    }

    /**
     * 该方法提供给收银系统判断该系统是否开通扫码伪协议结算模式。
     *    true 直连扫码， false 集中扫码。
     */
    public boolean isDirectQrCodePay() {
        return ShopConfUtils.get().getConf().directQrCodePay();
    }

    /**
     * 该方法提供给收银系统判断该系统是否开通刷脸伪协议结算模式。
     *    true 直连刷脸， false 集中刷脸。
     * */
    public boolean isDirectFacePay() {
        return ShopConfUtils.get().directFacePay();
    }

    public boolean enable() {
        return enable;
    }
}
