/*
 * onCreate shows the order's real total and sends the pre-create request once. A successful reply
 * draws the QR code from its qrCode and starts polling. Each poll is one delayed request, and only
 * its reply schedules the next, so a single chain runs. A failed pre-create shows a toast and
 * leaves the dialog open with no code and no polling. mFinished, isShowing() and onStop's clearing
 * of the main-looper Handler all stop the chain; whichever comes first ends it.
 */
package com.ke51.selservice.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ke51.selservice.R;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.net.http.CallbackPro;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.PreCreateOrderResult;
import com.ke51.selservice.net.http.result.QueryHshOrderStatusResult;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.Encode;
import com.ke51.selservice.utlis.ShopConfUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the payment QR code of the order from Ext/Hsh/preCreateOrder, then asks for the order's
 * status every 3 seconds until it is paid (onOrderFinished) or the dialog closes.
 */
public class HshOrderQrcodeDialog extends BaseDialog {
    /**
     * The delay before each status request, counted from the previous reply, not from a fixed
     * clock.
     */
    private static final long POLL_MS = 3000;
    private final Order mOrder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView ivQrcode;
    private TextView tvPrice;
    /**
     * Set once payment is seen, so replies that arrive later are ignored.
     */
    private boolean mFinished;

    public HshOrderQrcodeDialog(Context context, Order order) {
        super(context);
        mOrder = order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hsh_order_qrcode);
        ivQrcode = findViewById(R.id.iv_qrcode);
        tvPrice = findViewById(R.id.tv_price);
        tvPrice.setText("￥" + DecimalUtil.format(mOrder.getTotalRealPrice()));
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        preCreate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // closed: no more polling (BaseDialog's dismiss listener stays in place)
        mHandler.removeCallbacksAndMessages(null);
    }

    private void preCreate() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("outOrderNo", mOrder.getNo());
        params.put("shopId", ShopConfUtils.get().getShopId());
        // Amounts go as text from DecimalUtil.trim2Str, here and in each goods entry.
        params.put("totalPrice", DecimalUtil.trim2Str(mOrder.getTotalRealPrice()));
        List<Map<String, Object>> goods = new ArrayList<>();
        // Each cart line sends its no as skuCode, its quantity, its single original price and its
        // real price.
        for (OrderPro pro : mOrder.prolist) {
            Map<String, Object> g = new HashMap<>();
            g.put("skuCode", pro.no);
            g.put("quantity", pro.num);
            g.put("oriPrice", DecimalUtil.trim2Str(pro.getSingleOriginalPrice()));
            g.put("realPrice", DecimalUtil.trim2Str(pro.getRealPrice()));
            goods.add(g);
        }
        params.put("goodsList", goods);
        HttpManager.getKwyApi().preCreateOrder(params).enqueue(new CallbackPro<PreCreateOrderResult>() {
            @Override
            public void success(PreCreateOrderResult result) {
                // A reply with success=false or no data shows the server's message and does not
                // start polling.
                if (!result.isSucceed() || result.data == null) {
                    toast(result.getErrMsg());
                    return;
                }
                ivQrcode.setImageBitmap(Encode.encodeQR(new Encode.Builder(getContext()).setColor(Color.BLACK).setContents(result.data.qrCode).build()));
                poll();
            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                // Any network, HTTP or empty-body failure shows the same fixed message, with no
                // retry.
                toast("网络不给力");
            }
        });
    }

    private void poll() {
        mHandler.postDelayed(() -> {
            // Checked before sending, so a post that runs after the dialog has closed sends
            // nothing.
            if (!isShowing() || mFinished) return;
            HashMap<String, String> params = new HashMap<>();
            params.put("outOrderNo", mOrder.getNo());
            HttpManager.getKwyApi().queryOrderStatus(params).enqueue(new CallbackPro<QueryHshOrderStatusResult>() {
                @Override
                public void success(QueryHshOrderStatusResult result) {
                    // The HTTP call is not cancelled on close, so a reply can arrive after onStop.
                    // This guard keeps a closed or finished dialog from acting on it.
                    if (!isShowing() || mFinished) return;
                    if (result.isSucceed() && result.data != null && result.isPayed()) {
                        // Set before the callback, so any override sees polling already stopped.
                        mFinished = true;
                        onOrderFinished(result.data);
                    } else {
                        // Not paid yet, or a failed reply: ask again after another 3 seconds.
                        poll();
                    }
                }

                @Override
                public void failure(ErrorType type, int httpCode) {
                    // Network and HTTP failures keep polling at the same pace, with no limit on
                    // attempts.
                    poll();
                }
            });
        }, POLL_MS);
    }

    /**
     * The order is paid: polling stops and the dialog closes.
     */
    public void onOrderFinished(QueryHshOrderStatusResult.Data data) {
        // data is unused here. A subclass that overrides this method receives the paid order's
        // status data.
        dismiss();
    }
}
