/*
 * Shows a paid order's summary, with item count and total, discount and paid amounts, and closes
 * after a five-second countdown or when the close icon is tapped. A Timer thread ticks every
 * second and posts each tick to the main thread, where the remaining seconds are shown and the
 * dialog is dismissed at zero. onStop cancels the timer, and BaseDialog's stopped flag keeps ticks
 * already posted from acting on a stopped dialog.
 */
package com.ke51.selservice.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ke51.selservice.R;
import com.ke51.selservice.net.http.result.QueryHshOrderStatusResult;
import com.ke51.selservice.utlis.DecimalUtil;

import java.util.Timer;
import java.util.TimerTask;

public class HshOrderSucDialog extends BaseDialog {

    private final QueryHshOrderStatusResult.Data mHshOrder;
    private Timer mTimer;
    @BindView(R.id.tv_count_down)
    TextView tvCountDown;
    @BindView(R.id.tv_real_price)
    TextView tvRealPrice;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.tv_discount_price)
    TextView tvDiscountPrice;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    /**
     * Seconds left. It starts at 5 and is changed only inside the runnable posted to the main
     * thread.
     */
    private int mCountDown = 5;

    public HshOrderSucDialog(Context context, QueryHshOrderStatusResult.Data data) {
        super(context);
        this.mHshOrder = data;
        initView();
        mTimer = new Timer();
        // The timer starts at construction, not on show: the first tick runs 1000 ms later and
        // then every 1000 ms. Ticks take the count 5 to 4, 3, 2 and 1, updating the text each
        // time; the fifth tick reaches 0 and dismisses, about five seconds after construction.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the view updates are posted
                // to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted just before onStop may still run, and this check stops it
                        // from counting down or dismissing a stopped dialog.
                        if (isStopped()) {
                            return;
                        }
                        mCountDown--;
                        if (mCountDown == 0) {
                            dismiss();
                        } else {
                            tvCountDown.setText(String.format("%ss后关闭窗口", mCountDown));
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    private void initView() {
        setContentView(R.layout.dialog_hsh_order_success);
        ButterKnife.bind(this);
        showPaySucceedInfo();
    }

    private void showPaySucceedInfo() {
        QueryHshOrderStatusResult.Data order = mHshOrder;
        // The count is the number of entries in goodsList. Each price goes through
        // DecimalUtil.format before it is appended.
        tvCount.setText(String.format("共 %s 种商品", order.goodsList.size()));
        tvTotalPrice.setText("合计：￥" + DecimalUtil.format(order.totalPrice));
        tvDiscountPrice.setText("优惠：￥" + DecimalUtil.format(order.discountPrice));
        tvRealPrice.setText("实付：￥" + DecimalUtil.format(order.realPrice));
    }

    @OnClick(R.id.iv_close)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here ends the timer whenever the dialog stops, including after the
        // countdown's own dismiss.
        mTimer.cancel();
    }

}
