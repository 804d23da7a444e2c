/*
 * Runs a self-service checkout screen: scanned or typed codes are looked up in the product pool,
 * added as order lines with promotions applied, and the cart, counts and totals are redrawn after
 * each change. Paying opens a QR code dialog for the order; when that dialog reports the order
 * finished, a copy is aligned with what was actually paid and given to an OrderFinishTask, while
 * the live order is cleared. A timer and push events poll the server for product and promotion
 * versions, deprecating changed bar codes and refreshing promotions. All cart state lives in the
 * order shared through OrderManager, whose prolist is also the adapter's list, so each change is
 * followed by refreshUI.
 */
package com.ke51.selservice.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ke51.selservice.App;
import com.ke51.selservice.R;
import com.ke51.selservice.adapter.recycleradapter.RecyclerViewSpacesItemDecoration;
import com.ke51.selservice.adapter.recycleradapter.SimpleRecycleViewAdapter;
import com.ke51.selservice.bean.Product;
import com.ke51.selservice.event.NotifyEvent;
import com.ke51.selservice.event.SessinidExpireEvent;
import com.ke51.selservice.hardware.osd.OsdManager;
import com.ke51.selservice.hardware.scan.ScanGunKeyEventHelper;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.module.order.Voucher;
import com.ke51.selservice.module.promotion.PromotionManager;
import com.ke51.selservice.module.promotion.PromotionUtils;
import com.ke51.selservice.module.report.Reporter;
import com.ke51.selservice.net.http.CallbackPro;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.GetStashOrderResult;
import com.ke51.selservice.net.http.result.QueryHshOrderStatusResult;
import com.ke51.selservice.net.http.result.QueryProlistVerResult;
import com.ke51.selservice.task.GatherListener;
import com.ke51.selservice.task.LoadSuperProListTask;
import com.ke51.selservice.task.OrderFinishTask;
import com.ke51.selservice.task.RefreshPromotionTask;
import com.ke51.selservice.task.SearchCouponTask;
import com.ke51.selservice.task.TaskListener;
import com.ke51.selservice.task.TaskManager;
import com.ke51.selservice.utlis.CouponUtils;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.DensityUtils;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.MD5;
import com.ke51.selservice.utlis.ParamsMap;
import com.ke51.selservice.utlis.ProPoolSuper;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.utlis.ShopConfUtils;
import com.ke51.selservice.utlis.ShopInfoUtil;
import com.ke51.selservice.utlis.tts.SoundUtils;
import com.ke51.selservice.view.dialog.AlertDialog;
import com.ke51.selservice.view.dialog.HshOrderQrcodeDialog;
import com.ke51.selservice.view.dialog.HshOrderSucDialog;
import com.ke51.selservice.view.dialog.InputCodeDialog;
import com.ke51.selservice.view.dialog.InputDecimalDialog;
import com.ke51.selservice.view.dialog.InputDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShoppingHshActivity extends BaseActivity implements GatherListener, ScanGunKeyEventHelper.OnScanListener {
    private ScanGunKeyEventHelper mScanGunKeyEventHelper;
    /**
     * Poll interval in milliseconds: 2 * 60 * 1000 = 120000, two minutes.
     */
    private static final int mIntervalQueryProVer = 2 * 60 * 1000;
    /**
     * This is the same list object as mOrder.prolist, so the adapter sees every change made
     * through the order or the manager without any copying.
     */
    private List<OrderPro> mListPro;
    private SimpleRecycleViewAdapter<OrderPro> mAdapterPro;
    private Timer mTimer;
    private OrderManager mOrderManager;
    private Order mOrder;
    private Handler myHandler;
    private LoadSuperProListTask mLoadProListTask;
    /**
     * Set at the start of loadProList and cleared by the failure, success and already callbacks;
     * while set, a manual reload is refused and setProVer leaves the footer text alone.
     */
    private boolean mLoadingProList;
    @BindView(R.id.rv_pros)
    RecyclerView rvPros;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_original_price)
    TextView tvOriginalPrice;
    @BindView(R.id.rf_price_prefix1)
    TextView tvPrefix;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_cancel_pay)
    TextView tvCancelPay;
    @BindView(R.id.tv_input_code)
    TextView tvInputCode;
    /**
     * Built on the first click of either code button and reused afterwards, so there is only ever
     * one code dialog.
     */
    private InputCodeDialog inputCodeDialog;
    @BindView(R.id.tv_input_code_active)
    TextView tvInputCodeActive;
    @BindView(R.id.ll_empty_view)
    LinearLayout llEmptyView;
    @BindView(R.id.ll_load_pro_list)
    LinearLayout llLoadProList;
    @BindView(R.id.tv_pro_list_ver)
    TextView tvLoadProList;
    @BindView(R.id.tv_pro_ver_time)
    TextView tvProLastModifyTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsh_shopping);
        // Binding has to come before initData, because loadProList writes to tvLoadProList
        // straight away.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    private void initData() {
        mOrderManager = OrderManager.get();
        mOrder = mOrderManager.getOrder();
        // The manager hands out a shared order, so opening this screen empties any lines a
        // previous session left in it.
        mOrder.clear();
        mListPro = mOrder.prolist;
        myHandler = new Handler(Looper.getMainLooper());
        // The check skips a second registration, which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
        mScanGunKeyEventHelper.setOnScanListener(this);
        mTimer = new Timer();
        // The first poll runs after 1 s and then every two minutes, on the Timer's own thread
        // rather than the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryProAndPromotionVer(false);
            }
        }, 1000, mIntervalQueryProVer);
        // Passive load at startup; the manual reload in onViewClicked passes true instead.
        loadProList(false);
    }

    /**
     * Starts a fresh product-list load; isActive is passed to the task. Its callbacks update the
     * footer with progress, the version and update time, or a red retry message, and each of them
     * except onSucceed clears mLoadingProList.
     */
    public void loadProList(boolean isActive) {
        mLoadingProList = true;
        tvLoadProList.setTextColor(Color.parseColor("#444444"));
        // Removes the previous task from the TaskManager before the new one is added, so only the
        // newest load is the one queued.
        if (mLoadProListTask != null) {
            TaskManager.get().removeTask(mLoadProListTask);
        }
        mLoadProListTask = new LoadSuperProListTask(new TaskListener() {
            @Override
            public void onFailed(String errMsg) {
                // The task can report after the screen is gone, so destroyed activities are
                // ignored before any view is touched.
                if (isDestroyed())
                    return;
                toast(errMsg);
                tvLoadProList.setText("商品加载失败，点击重新加载");
                // An empty time hides the last-modified label, but only when the pool is loaded,
                // since setProUpdateTime returns early otherwise.
                setProUpdateTime("");
                tvLoadProList.setTextColor(Color.RED);
                mLoadingProList = false;
            }

            @Override
            public void onSucceed() {

            }
        }) {
            @Override
            public void onLoadProListProgress(int cur, int total) {
                // Progress is shown only when total is above 3; for example cur 5 and total 20
                // give 5 / 20.0 * 100 = 25, shown as 25%.
                if (total > 3 && !isDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed())
                                return;
                            // The float cast makes the division real; integer 5 / 20 would give 0,
                            // and every step would show 0%.
                            int percent = (int) (cur / (float) total * 100);
                            tvLoadProList.setText("正在加载商品..." + percent + "%");
                        }
                    });
                }
            }

            @Override
            public void onLoadSucceed(String latest_version_id, String latest_update_time) {
                // The view updates are posted to the main thread, and destruction is checked again
                // inside the runnable because it runs later.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed())
                            return;
                        mLoadingProList = false;
                        tvLoadProList.setText("SIGN：" + latest_version_id);
                        tvLoadProList.setTextColor(Color.parseColor("#444444"));
                        setProUpdateTime(latest_update_time);
                    }
                });

            }

            @Override
            public void already() {
                if (isDestroyed())
                    return;
                // The loading flag is cleared right away; only the toast is posted to the main
                // thread.
                mLoadingProList = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast("已经是最新商品版本");
                    }
                });
            }
        }.isActive(isActive);
        TaskManager.get().addTask(mLoadProListTask);
    }

    private void initView() {
        setupAdapter();
        refreshUI();
        tvShopName.setText(ShopInfoUtil.get().getShopInfo().getName());
    }

    private void setupAdapter() {
        mAdapterPro = new SimpleRecycleViewAdapter<OrderPro>(this, mListPro, R.layout.item_order_pro) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, final OrderPro data) {

                ImageView ivClose = (ImageView) holder.findView(R.id.item_iv_close);
                TextView tvProName = (TextView) holder.findView(R.id.item_tv_pro_name);
                ImageView ivMinus = (ImageView) holder.findView(R.id.item_iv_minus);
                ImageView ivAdd = (ImageView) holder.findView(R.id.item_iv_add);
                TextView tvNum = (TextView) holder.findView(R.id.item_tv_num);
                TextView tvPrice = (TextView) holder.findView(R.id.item_tv_price);
                TextView tvOriginPrice = (TextView) holder.findView(R.id.item_tv_origin_price);
                TextView tvTotalPrice = (TextView) holder.findView(R.id.item_tv_total_price);
                // Lines are numbered from the end of the list: with 3 lines, position 0 shows "3."
                // and position 2 shows "1.".
                tvProName.setText((mListPro.size() - position) + "." + data.name);
                tvNum.setText(DecimalUtil.subZeroAndDot(data.num));
                float oPrice = data.getSingleOriginalPrice();
                float price = data.getSingleRealPrice();
                tvPrice.setText("￥" + DecimalUtil.format(price));
                tvTotalPrice.setText("￥" + DecimalUtil.format(data.getRealPrice()));
                // The struck-through original price appears only when the line has discounts and
                // its single original and real prices differ. setFlags replaces every paint flag,
                // so anti-aliasing has to be set again along with the strike-through.
                if (data.hasDiscounts() && oPrice != price) {
                    tvOriginPrice.setVisibility(View.VISIBLE);
                    TextPaint tp = tvOriginPrice.getPaint();
                    tp.setColor(Color.GRAY);
                    tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    tvOriginPrice.setText("￥" + DecimalUtil.format(oPrice));
                } else
                    tvOriginPrice.setVisibility(View.GONE);

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delPro(data);
                    }
                });
                ivMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At a quantity of 1 or less, minus removes the line instead of lowering
                        // it; this also covers fractional amounts such as 0.5.
                        if (data.num <= 1) {
                            delPro(data);
                        } else {
                            minusPro(data);
                        }
                    }
                });
                ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        append(data);
                    }
                });

                tvNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        InputDecimalDialog dialog = new InputDecimalDialog(ShoppingHshActivity.this) {
                            @Override
                            public boolean onConfirm(String value) {
                                float num = DecimalUtil.trim(value);
                                // Zero or a negative number is refused, and returning false
                                // reports the input as rejected.
                                if (num <= 0) {
                                    toast("错误的数量");
                                    return false;
                                } else {
                                    tvNum.setText(DecimalUtil.format(num));
                                    // The report is made before the assignment, because it reads
                                    // the old quantity from data.num.
                                    Reporter.get().modifyOrderProNum(data, data.num, num);
                                    data.num = num;
                                    // Promotions are set up again for the new quantity, and the
                                    // order's discounts are recounted if setup returned true or
                                    // the line already has discounts.
                                    boolean setup = PromotionManager.get().setup(data);
                                    if (setup || data.hasDiscounts())
                                        mOrder.recountDiscountPrice();
                                }
                                refreshUI();

                                // Refreshes the list and totals on this screen, then pushes the
                                // updated order to the OsdManager.
                                OsdManager.get().refreshOrder(mOrder);
                                return true;
                            }
                        };
                        dialog.setHint("请输入商品数量")
                                .show(0.8f, 0.68f);
                    }
                });
            }
        };
        rvPros.setAdapter(mAdapterPro);
        rvPros.setLayoutManager(new LinearLayoutManager(this));
        HashMap<String, Integer> keepData = new HashMap<>();
        // Adds 10 dp of spacing below each cart row through the decoration's bottom key.
        keepData.put("bottom_decoration", DensityUtils.dp2px(10));
        RecyclerViewSpacesItemDecoration decoration = new RecyclerViewSpacesItemDecoration(keepData);
        rvPros.addItemDecoration(decoration);
    }

    /**
     * Recomputes every footer value from mListPro on each call, so callers only need to change the
     * order and then call this.
     */
    private void refreshUI() {
        mAdapterPro.notifyDataSetChanged();
        llEmptyView.setVisibility(isEmpty(mListPro) ? View.VISIBLE : View.GONE);
        int count = 0, quantity = 0;
        for (OrderPro pro : mListPro) {
            count++;
            // quantity is an int, so this compound assignment casts back to int after each add:
            // lines of 1.5 and 2 give 1 and then 3.
            quantity += pro.num;
        }
        // When quantity is 0 only the pay label is reset, and tvCount keeps whatever text it had
        // before.
        if (quantity == 0) {
            tvPay.setText("结算");
        } else {
            tvCount.setText("共" + DecimalUtil.subZeroAndDot(quantity) + "件商品");
            tvPay.setText(String.format("结算(%d)件", quantity));
        }


        float rPrice = mOrder.getTotalRealPrice();
        float oPrice = mOrder.getTotalPrice();
        // Both totals are trimmed before comparing, so tiny float differences don't show a
        // struck-through original price.
        if (DecimalUtil.trim(oPrice) != DecimalUtil.trim(rPrice)) {
            tvOriginalPrice.setVisibility(View.VISIBLE);
            tvPrefix.setVisibility(View.VISIBLE);
            tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOriginalPrice.setText(DecimalUtil.format(oPrice));
        } else {
            tvOriginalPrice.setVisibility(View.GONE);
            tvPrefix.setVisibility(View.GONE);
        }
        tvPrice.setText(DecimalUtil.format(rPrice));
        // Paying needs at least one line and a real total above zero.
        tvPay.setEnabled(count != 0 && rPrice > 0);
    }

    private void append(OrderPro pro) {
        mOrderManager.addNum(pro);
        refreshUI();
    }

    private void delPro(final OrderPro pro) {
        mOrderManager.delPro(pro);
        refreshUI();
    }

    private void preAddPro(Product product) {
        // A null product from the lookup is ignored without any message.
        if (product == null) {
            return;
        }
        OrderPro orderPro = new OrderPro(product);
        addToShopCart(orderPro);
    }

    private void minusPro(OrderPro pro) {
        mOrderManager.minusNum(pro);
        refreshUI();
    }

    @OnClick({R.id.ll_load_pro_list, R.id.tv_cancel_pay, R.id.tv_input_code, R.id.tv_input_code_active, R.id.tv_pay, R.id.tv_shop_name, R.id.ll_empty_view})
    public void onViewClicked(View view) {
        // Clicks on ids that have no case here, such as the shop name or the empty view, leave the
        // switch without doing anything.
        switch (view.getId()) {
            case R.id.ll_load_pro_list:
                // While a load is running the reload is refused; a confirmed reload calls
                // loadProList(true).
                if (mLoadingProList) {
                    toast("正在加载商品...");
                    return;
                }
                new AlertDialog(this) {
                    @Override
                    public void onConfirm() {
                        loadProList(true);
                    }
                }.setTitle("更新商品数据")
                        .setConfirmText("更新")
                        .setHint("当前商品库版本：" + ShopConfUtils.get().getProListVerId())
                        .show();
                break;
            case R.id.tv_cancel_pay:
                new AlertDialog(this) {
                    @Override
                    public void onConfirm() {
                        clear();
                    }
                }.setCancelText("返回").setConfirmText("确定").setHint("是否取消并清空商品列表").show();
                break;
            case R.id.tv_input_code:
            case R.id.tv_input_code_active:
                if (inputCodeDialog == null) {
                    inputCodeDialog = new InputCodeDialog(this) {
                        @Override
                        public boolean onConfirm(String code) {
                            searchProByInputCode(code);
                            return true;
                        }
                    };
                }
                // The show is skipped when the shared dialog is already on screen, so a second
                // click doesn't open it again.
                if (!inputCodeDialog.isShowing()) {
                    inputCodeDialog.show(0.8f, 0.68f);
                }
                break;
            case R.id.tv_pay:
                // The pay button is also disabled by refreshUI when the cart is empty; this check
                // covers a click that gets through anyway.
                if (mOrder.prolist.isEmpty()) {
                    toast("请先录入商品");
                } else {
                    showHshQrcodeDialog();
                }
                break;
        }
    }

    private void showHshQrcodeDialog() {
        // Every time the dialog opens, the order gets its number from App.createOrderNo(),
        // replacing any number it had.
        mOrder.setNo(App.createOrderNo());
        new HshOrderQrcodeDialog(this, mOrder) {
            @Override
            public void onOrderFinished(QueryHshOrderStatusResult.Data data) {
                super.onOrderFinished(data);
                HshOrderSucDialog hshOrderSucDialog = new HshOrderSucDialog(getContext(), data);
                // The cart is redrawn only when the success dialog is dismissed, by which time the
                // live order below has already been cleared.
                hshOrderSucDialog.setOnDismissListener(dialog -> refreshUI());
                hshOrderSucDialog.show();

                // The order is copied and the live one cleared, so the finish task works on the
                // copy while this screen is empty for the next customer.
                Order order = mOrder.copy();
                mOrder.clear();
                for (OrderPro pro : order.prolist) {
                    for (QueryHshOrderStatusResult.Goods goods : data.goodsList) {
                        // Lines are matched by pro.no against skuCode; a line with no match keeps
                        // its own quantity and discount, and if two goods share a code, the last
                        // one wins.
                        if (pro.no.equals(goods.skuCode)) {
                            // The line takes the quantity Hsh charged for, and a discount that
                            // brings its amount to what Hsh says was paid for it.
                            pro.num = goods.quantity;
                            float paid = DecimalUtil.trim(goods.realPrice);
                            float had = pro.getRealPrice();
                            // The rate is scaled by paid / had: with a rate of 1.0, had 20 and
                            // paid 18, the new rate is 1.0 * 18 / 20 = 0.9. It is skipped when had
                            // is 0, to avoid dividing by zero.
                            if (had > 0 && paid != had) {
                                pro.setDiscountRate(pro.getDiscountRate() * paid / had, pro.discount_from);
                            }
                        }
                    }
                }
                // Totals are recounted after the line quantities and rates have changed.
                order.recountDiscountPrice();
                PayMethod pay = new PayMethod();
                pay.name = "扫码支付";
                // A single payment records the Hsh paid total, with the Hsh order number as its
                // pay_no.
                pay.price = DecimalUtil.trim(data.realPrice);
                pay.pay_no = data.orderNo;
                order.addPay(pay);
                TaskManager.get().addTask(new OrderFinishTask(order));
            }
        }.show();
    }

    private void searchCoupon(final String code) {
        String order_no = mOrder.getNo();

        // The loading dialog is dismissed on both outcomes, ok and onError.
        showLoadingDlg();
        SearchCouponTask task = new SearchCouponTask(code, order_no) {
            @Override
            public void ok(ArrayList<Voucher> coupon_list) {
                try {
                    dismissLoadingDlg();
                    // Any exception thrown while choosing the best voucher or adding it is caught,
                    // and its message is shown as a toast.
                    Voucher voucher = CouponUtils.getBestOne(coupon_list, mOrder);
                    mOrder.addPay(PayMethod.newVoucherPayMethod(voucher, mOrder.getNo()));
                    toast("已添加优惠券：" + voucher.name);
                } catch (Exception e) {
                    toast(e.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                dismissLoadingDlg();
                toast(msg);
            }

        };
        TaskManager.get().addTask(task);
    }

    private void verifyPsw(String tip, InputDialog.ConfirmClickListener listener) {
        InputDialog inputDialog = new InputDialog(this, listener, "");
        inputDialog.setTitle(tip);
        inputDialog.setPasswordType();
        // Hides the navigation again when the password dialog closes.
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideNavigation();
            }
        });
        inputDialog.show();
    }

    private void clear() {
        mOrder.clear();
        refreshUI();
    }

    @Override
    public boolean backBtnEnable() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 257 is handled, and it just redraws the cart.
            case 257:
                refreshUI();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // getDevice can return null; the exception is caught and isVirtual stays false, so the
        // event goes to the scanner helper.
        boolean isVirtual = false;
        try {
            isVirtual = event.getDevice().isVirtual();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Events from physical devices go to the scan-gun helper and are consumed by returning
        // true; virtual devices get the normal dispatch.
        if (!isVirtual)
            mScanGunKeyEventHelper.analysisKeyEvent(event, null);
        else
            return super.dispatchKeyEvent(event);
        return true;
    }

    @Override
    public void onScanForBarCode(String bar_code) {
        onCodeCaught(bar_code);
    }

    public void onCodeCaught(String code) {
        // Codes starting with STASH_ fetch a stashed order from the server using the QR code and
        // shop id; every other code is treated as a product code.
        if (code.startsWith("STASH_")) {
            showLoadingDlg();
            ParamsMap paramsMap = map("qrCode", code)
                    .add("shopId", ShopConfUtils.get().getShopId());
            HttpManager.getKwyApi().getStashOrder(paramsMap)
                    .enqueue(new CallbackPro<GetStashOrderResult>() {
                        @Override
                        public void success(GetStashOrderResult result) {
                            dismissLoadingDlg();
                            if (result.isSucceed()) {
                                // The result data is turned back into JSON text with toString and
                                // parsed into an Order.
                                Order order = JsonUtil.fromJson(result.data.toString(), Order.class);
                                onGetStashOrder(order);
                            } else {
                                toast(result.getErrMsg());
                            }
                        }

                        @Override
                        public void failure(ErrorType type, int httpCode) {
                            dismissLoadingDlg();
                            toast("网络不给力");
                        }
                    });
        } else
            searchProByInputCode(code);
    }

    private void onGetStashOrder(Order order) {
        // A missing order or one with no lines is reported as not found.
        if (order == null || order.prolist.isEmpty()) {
            toast("找不到该笔订单");
            return;
        }
        // If the cart already has lines, the customer must confirm overwriting them; both branches
        // then run the same steps.
        if (!mOrder.prolist.isEmpty()) {
            new AlertDialog(this) {
                @Override
                public void onConfirm() {
                    mOrder.clear();
                    // showHshQrcodeDialog, called below, replaces this number with one from
                    // App.createOrderNo() before the dialog opens.
                    mOrder.setNo(order.getNo());
                    mOrder.prolist.addAll(order.prolist);
                    refreshUI();
                    showHshQrcodeDialog();
                }
            }.setTitle("提示").setConfirmText("覆盖").setHint("当前已录入商品，是否覆盖当前商品").show();
        } else {
            mOrder.clear();
            mOrder.setNo(order.getNo());
            mOrder.prolist.addAll(order.prolist);
            refreshUI();
            showHshQrcodeDialog();
        }
    }

    private void searchProByInputCode(String code) {
        // A null or empty code is ignored.
        if (TextUtils.isEmpty(code))
            return;
        ProPoolSuper.get().findProByCode(code, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product product) {
                preAddPro(product);
            }

            @Override
            public void onProductNotFind(String errMsg) {
                toast(errMsg);
                SoundUtils.get().error();
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> proList) {
                // When several products share one code, the first in the list is added.
                preAddPro(proList.get(0));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any loading dialog still showing when the screen comes back.
        dismissLoadingDlg();
    }

    public void onEventMainThread(SessinidExpireEvent event) {
        startActivity(LoginActivity.class, true);
    }

    @Override
    public void onBackPressed() {
        // Exiting needs a password: its MD5 is compared with the stored SP_SIGN, and a match posts
        // SessinidExpireEvent, which this activity handles by opening the login screen. Empty
        // input does nothing.
        InputDialog input = new InputDialog(this, new InputDialog.ConfirmClickListener() {
            @Override
            public void onConfirm(String text) {
                if (!TextUtils.isEmpty(text)) {
                    String md5 = MD5.md5(text);
                    String sign = SPUtils.getString("SP_SIGN");
                    if (md5.equals(sign))
                        EventBus.getDefault().post(new SessinidExpireEvent());
                    else
                        toast("密码错误");
                }
            }
        }, "")
                .setPasswordType()
                .setTitle("输入密码以退出至登录界面");
        input.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideNavigation();
            }
        });
        input.show();
    }

    public void setProVer(String new_prolist_ver_id) {
        // While a load is running, the footer text belongs to the load callbacks, so version
        // results are ignored.
        if (mLoadingProList) {
            return;
        }
        if (ProPoolSuper.get().isLoaded())
            tvLoadProList.setText("SIGN：" + new_prolist_ver_id);
    }

    public void setProUpdateTime(String pro_update_time) {
        // The update time is shown only once the pool is loaded; an empty value hides the label.
        if (!ProPoolSuper.get().isLoaded()) {
            return;
        }
        if (!TextUtils.isEmpty(pro_update_time)) {
            tvProLastModifyTime.setVisibility(View.VISIBLE);
            tvProLastModifyTime.setText(pro_update_time);
        } else {
            tvProLastModifyTime.setVisibility(View.GONE);
        }
    }

    /**
     * This screen takes no action on these GatherListener callbacks.
     */
    @Override
    public void onPayAdded(PayMethod pay) {
    }

    @Override
    public void onChangeToWalletSucceed() {
    }

    public void onEventMainThread(NotifyEvent event) {
        // All three push types trigger the same active query, so failures from a push are shown as
        // toasts.
        if (event.getType().equals(NotifyEvent.PUSH_TYPE_PROMOTION_PLAN)) {
            queryProAndPromotionVer(true);
        } else if (event.getType().equals(NotifyEvent.PUSH_TYPE_PROMOTION_ACTIVITY)) {
            queryProAndPromotionVer(true);
        } else if (event.getType().equals(NotifyEvent.PUSH_TYPE_PRO_ALTER)) {
            queryProAndPromotionVer(true);
        }
    }

    /**
     * Sends the current temporary product version and promotion version to the server. If the
     * product version differs and the pool is loaded, the new version is committed and each
     * non-empty patch bar code is deprecated. If the promotion version differs, a refresh task
     * runs. is_active only decides whether failures are shown as toasts.
     */
    public void queryProAndPromotionVer(final boolean is_active) {
        String cur_promotion_ver = ShopConfUtils.get().getPromotionVerId();
        final String cur_temp_prolist_ver = ShopConfUtils.get().getTempProListVerId();
        ParamsMap m = map("pro_version_id", cur_temp_prolist_ver)
                .add("promotion_version_id", cur_promotion_ver);
        HttpManager.getWwjApi().queryProAndPromotionVersion(m)
                .enqueue(new CallbackPro<QueryProlistVerResult>() {
                    @Override
                    public void success(QueryProlistVerResult data) {
                        // Only the success path checks for destruction; failure only toasts.
                        if (isDestroyed()) {
                            return;
                        }
                        if (data.isSucceed()) {
                            final String latest_version_id = data.latest_version_id;
                            final String new_promotion_ver_id = data.promotion_version_id;
                            String pro_update_time = data.pro_update_time;
                            setProVer(latest_version_id);
                            setProUpdateTime(pro_update_time);
                            if (!cur_temp_prolist_ver.equals(latest_version_id) && ProPoolSuper.get().isLoaded()) {
                                // The empty second argument commits only the product version; the
                                // promotion commit below does the reverse.
                                PromotionManager.get().commitVersionId(latest_version_id, "");
                                if (data.prolist != null) {
                                    for (QueryProlistVerResult.PatchPro patchPro : data.prolist) {
                                        if (!TextUtils.isEmpty(patchPro.bar_code)) {
                                            ProPoolSuper.get().deprecate(patchPro.bar_code);
                                        }
                                    }
                                }
                            }
                            if (!cur_promotion_ver.equals(new_promotion_ver_id)) {
                                //更新促销数据
                                TaskManager.get().addTask(new RefreshPromotionTask() {
                                    @Override
                                    public void onComplete(boolean succeed, final String msg) {
                                        if (succeed) {
                                            // The new promotion version is recorded only after the
                                            // refresh succeeds; on failure the message is posted
                                            // to the main thread.
                                            PromotionManager.get().commitVersionId("", new_promotion_ver_id);
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    toast(msg);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        } else {
                            if (is_active)
                                toast("商品库更新失败：" + data.getErrMsg());
                        }
                    }

                    @Override
                    public void failure(ErrorType type, int httpCode) {
                        if (is_active)
                            toast("商品库更新失败");
                    }
                });

    }

    private void addToShopCart(OrderPro pro) {
        // A line with no sku number is refused, because pro.no is what showHshQrcodeDialog later
        // matches against the paid skuCode.
        if (TextUtils.isEmpty(pro.no)) {
            toast("商品skuCode为空，请联系管理员");
            return;
        }

        // Promotions are applied unless the line has intercept_promotion set.
        if (!pro.intercept_promotion) {
            PromotionUtils.get().onSale(pro);
        }

        toast("商品 " + pro.name + " 已添加");
        // The second argument is true when the item is loose or the shop config sets split
        // products.
        mOrderManager.addPro(pro, pro.is_loose || ShopConfUtils.get().isSplitPro(), 0);
        refreshUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from events, cancels the timer so no more polls are scheduled, cancels the
        // load task and empties the shared product pool.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mTimer != null)
            mTimer.cancel();
        if (mLoadProListTask != null)
            mLoadProListTask.cancel();
        ProPoolSuper.setEmpty();
    }

    @Override
    public void onPayComplete(ArrayList<PayMethod> pays) {
    }

    @Override
    public void onPayLoopQuery(String orderId) {
    }

    @Override
    public void onPayError(String msg) {
    }
}
