/*
 * Runs a single payment of the current shared Order with one PayMethod taken from the launching
 * intent, and picks face, code, card or generic handling by the method's name. A code-pay screen
 * waits for a code from a scan gun or from fast keystrokes and then submits it. The other modes
 * submit at once through pay(), which queues a Gather task. The GatherListener callbacks are
 * posted to the main looper; they add pays to the Order and, once it is paid up, queue an
 * OrderFinishTask. The fields mPayStatus, mPaying and mScanHold are shared by the key handling,
 * the buttons and a one-second Timer countdown that ends by closing the screen.
 */
package com.ke51.selservice.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ke51.selservice.R;
import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.event.SessinidExpireEvent;
import com.ke51.selservice.hardware.scan.ScanGunKeyEventHelper;
import com.ke51.selservice.module.order.Order;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.module.order.PayMethod;
import com.ke51.selservice.task.Gather;
import com.ke51.selservice.task.GatherListener;
import com.ke51.selservice.task.OrderFinishTask;
import com.ke51.selservice.task.Task;
import com.ke51.selservice.task.TaskListener;
import com.ke51.selservice.task.TaskManager;
import com.ke51.selservice.utlis.CommonUtils;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.DevicesUtil;
import com.ke51.selservice.utlis.tts.SpeechUtils;
import com.ke51.selservice.view.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PayActivity extends BaseActivity implements GatherListener {
    /**
     * Holds the characters of key-down events from devices other than the recognized scan gun. The
     * buffer is appended before the system-key checks, so those keys' characters end up in it as
     * well.
     */
    private StringBuilder sb = new StringBuilder();
    private Handler myHandler;


    /**
     * Set to true once a captured code starts a payment. While it is true, typed keys are passed
     * on and no longer flushed as a code. Only the cancel paths in onViewClicked reset it.
     */
    boolean mScanHold = false;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // The binding must come before initView, because initView and setPayStatus dereference the
        // bound fields.
        ButterKnife.bind(this);
        initData();
        // initData has already closed the screen when there is no pay method.
        if (mPayMethod != null) initView();
    }

    // 视图由 PayActivity$$ViewBinder 绑定
    TextView tvCancelPay;
    ImageView ivPayResult;
    TextView tvPayResult;
    TextView tvPayCountDown;
    LinearLayout llPayResult;
    ImageView ivHint;
    LinearLayout llEmpty;
    TextView tvVipTel;
    RelativeLayout rlVipInfo;
    TextView tvTotalPrice;
    TextView tvDiscountPrice;
    TextView tvRealPrice;
    LinearLayout llPaySucceedInfo;

    /**
     * mPayStatus holds one of these values, and both the button labels and the countdown's texts
     * and exit test branch on it.
     */
    private static final int PAY_STATUS_UNPAY = 0;// 未支付
    private static final int PAY_STATUS_PAYING = 1;// 支付中
    private static final int PAY_STATUS_SUCCEED = 2;// 支付成功
    private static final int PAY_STATUS_ERROR = 3;// 支付发生错误

    /**
     * mHandler runs the countdown's UI work on the main looper. myHandler does the same for key
     * flushes and for pay callbacks.
     */
    private Handler mHandler;
    private Timer mTimer;
    /**
     * Holds the countdown currently scheduled on mTimer's single thread. Each dismissDelayed call
     * replaces it.
     */
    private TimerTask mTaskDismiss;

    private PayMethod mPayMethod;
    private ScanGunKeyEventHelper mScanHelper;
    /**
     * Set to true only in onCodeCaught, and set back to false on a pay error or a cancel. While it
     * is true, new codes and the cancel button are refused.
     */
    boolean mPaying = false;
    private Gather mGather;
    private Order mOrder;
    private boolean mIsFacePay;
    private boolean mIsCodePay;
    private boolean mIsCardPay;
    // 不同的支付方式默认值不一样
    private int mPayStatus = PAY_STATUS_UNPAY;

    private void initData() {
        mScanHelper = new ScanGunKeyEventHelper();
        // Codes arrive from the scan helper. They are dropped once the activity is destroyed, and
        // also when CommonUtils.isAuthCode rejects them.
        mScanHelper.setOnScanListener(bar_code -> {
            if (isDestroyed()) return;
            if (CommonUtils.isAuthCode(bar_code)) {
                onCodeCaught(bar_code);
            }
        });

        // 支付方式
        mPayMethod = (PayMethod) getIntent().getSerializableExtra("EXTRACT_PAYMETHOD");
        // With no method in the intent, the screen closes and mHandler, mTimer and mOrder stay
        // null.
        if (mPayMethod == null) {
            toast("支付数据错误");
            finish();
            return;
        }
        mHandler = new Handler(Looper.getMainLooper());
        mTimer = new Timer();

        // The mode comes from an exact match of the method's name against three fixed labels. Any
        // other name leaves all three flags false and selects the generic branch of initView.
        mIsFacePay = mPayMethod.name.equals("刷脸支付");
        mIsCodePay = mPayMethod.name.equals("刷码支付");
        mIsCardPay = mPayMethod.name.equals("餐卡支付");
        // Card pay starts a 60 s countdown and a voice prompt here. initView starts the countdown
        // again, and since dismissDelayed cancels the earlier task, only one countdown runs.
        if (mIsCardPay) {
            dismissDelayed(60);
            SpeechUtils.get().speak("请刷卡");
        }

        myHandler = new Handler(Looper.getMainLooper());

        // The order is the one held by OrderManager. Pays are added to it, and it is cleared when
        // the order finishes.
        mOrder = OrderManager.get().getOrder();
    }

    private void initView() {
        if (mIsFacePay) {
            llEmpty.setVisibility(View.VISIBLE);
            pay();
        } else if (mIsCardPay) {
            // Card and generic methods submit immediately, and of these two only card pay gets a
            // countdown.
            setPayStatus(PAY_STATUS_UNPAY);
            dismissDelayed(60);
            pay();
        } else if (mIsCodePay) {
            // Code pay queues no task yet. The PAYING status puts up the cancel label, and when
            // the 60 s run out the screen closes because mPaying is still false.
            setPayStatus(PAY_STATUS_PAYING);
            dismissDelayed(60);
            SpeechUtils.get().speak("请出示付款码");
        } else {
            setPayStatus(PAY_STATUS_UNPAY);
            pay();
        }
    }

    @Override public boolean backBtnEnable() {
        return true;
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Cancelling is refused while a captured code's payment is running.
            case R.id.tv_cancel_pay:// 取消支付
                if (mPaying) {
                    toast("正在支付中..");
                    return;
                }
                finish();
                break;
                // 取消交易
            case R.id.tv_pay_count_down: {
                // 返回
                if (mPayStatus == PAY_STATUS_SUCCEED || mIsFacePay || mIsCardPay || mIsCodePay) {
                    // In face, card or code mode, or after success, this button only closes the
                    // screen. Only the generic mode goes on to the retry branches.
                    finish();
                } else if (mPayStatus == PAY_STATUS_ERROR || mPayStatus == PAY_STATUS_PAYING) {
                    // mPaying here means a scanned code is in flight, so a confirm dialog first
                    // asks before the flags reset, the 60 s countdown restarts and the screen
                    // returns to UNPAY.
                    if (mPaying) {
                        new AlertDialog(this) {
                            @Override
                            public void onConfirm() {
                                mScanHold = false;
                                mPaying = false;
                                dismissDelayed(60);
                                setPayStatus(PAY_STATUS_UNPAY);
                            }
                        }.setTitle("取消")
                                .setConfirmText("确定")
                                .setHint("正在支付中,是否取消并重新支付")
                                .show();
                    } else {
                        mScanHold = false;
                        mPaying = false;
                        if (mIsCardPay) finish();
                        else {
                            dismissDelayed(60);
                            setPayStatus(PAY_STATUS_UNPAY);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * 设置支付状态
     */
    private void setPayStatus(int payStatus) {
        // Every call first records the status, dismisses the loading dialog and hides llEmpty. The
        // labels include mCurCountTime without the "s" suffix; for example, ERROR set at 11 shows
        // "(11)" until the next tick rewrites it as "(10s)".
        mPayStatus = payStatus;
        dismissLoadingDlg();
        llEmpty.setVisibility(View.GONE);
        switch (payStatus) {
            case PAY_STATUS_ERROR:// 支付发生错误
                llPayResult.setVisibility(View.VISIBLE);
                ivPayResult.setImageResource(R.mipmap.ic_error);
                if (mIsFacePay || mIsCardPay || mIsCodePay) {
                    tvPayCountDown.setText("返回(" + mCurCountTime + ")");
                } else {
                    tvPayCountDown.setText("重新支付(" + mCurCountTime + ")");
                }
                break;
            case PAY_STATUS_UNPAY:// 未支付,隐藏掉提示信息
                llPayResult.setVisibility(View.GONE);
                // The hint image is hidden only in face and code modes.
                if (mIsFacePay || mIsCodePay) {
                    ivHint.setVisibility(View.GONE);
                }
                break;
            case PAY_STATUS_PAYING:// 支付中,显示"正在支付"的信息,并提供一个"取消支付"
                tvPayResult.setText("正在支付..");
                llPayResult.setVisibility(View.VISIBLE);
                ivPayResult.setImageResource(R.mipmap.ic_succeed);
                tvPayCountDown.setText("取消支付");
                break;
            case PAY_STATUS_SUCCEED:// 支付成功
                llPayResult.setVisibility(View.VISIBLE);
                ivPayResult.setImageResource(R.mipmap.ic_succeed);
                tvPayCountDown.setText("返回(" + mCurCountTime + ")");
                tvPayResult.setText("支付成功");
                showPaySucceedInfo();
                break;
        }
    }

    private void showPaySucceedInfo() {
        llPaySucceedInfo.setVisibility(View.VISIBLE);
        // Member details appear only for a logged-in order. A number shorter than 11 characters
        // leaves tvVipTel unchanged. Otherwise the first 3 characters and characters 8–11 are
        // kept, so "12345678901" becomes "123****8901".
        if (mOrder.isLogined()) {
            Member member = mOrder.mMember;
            rlVipInfo.setVisibility(View.VISIBLE);
            String tel = member.getTel();
            if (tel.length() >= 11) {
                String telHint = tel.substring(0, 3) + "****" + tel.substring(7, 11);
                tvVipTel.setText(telHint);
            }
        }
        tvTotalPrice.setText("合计：￥" + DecimalUtil.format(mOrder.getTotalPrice()));
        tvDiscountPrice.setText("优惠：￥" + DecimalUtil.format(mOrder.getDiscountsPrice()));
        tvRealPrice.setText(DecimalUtil.format(mOrder.getTotalRealPrice()));
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // 为扫码枪赋值
        if (mScanHelper != null && DevicesUtil.isScanGun(this, event)) {
            // Events from the recognized scan gun are consumed whole by the helper, which reports
            // finished codes through the listener set in initData.
            mScanHelper.analysisKeyEvent(event, null);
            return true;
        }

        // 为hid扫码枪赋值
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Each key down from any other device is appended as its Unicode character.
            char pressedKey = (char) event.getUnicodeChar();
            sb.append(pressedKey);
            // System keys are passed on so volume, back, menu, home and power keep working.
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) return super.dispatchKeyEvent(event);
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) return super.dispatchKeyEvent(event);
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) return super.dispatchKeyEvent(event);
            if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) return super.dispatchKeyEvent(event);
            if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) return super.dispatchKeyEvent(event);
            // Each key down posts its own flush 300 ms later. The first flush that runs sends the
            // trimmed buffer and clears it, and later flushes find it empty. For example, 12
            // digits typed within 100 ms are all sent by the first key's flush at 300 ms.
            if (!mScanHold) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sb.length() > 0) {
                            onCodeCaught(sb.toString().trim());
                            sb.setLength(0);
                        }
                    }
                }, 300);
                return true;
            }
        }
        // Key-up events, and all key downs while mScanHold is set, reach the normal dispatch.
        return super.dispatchKeyEvent(event);
    }


    /**
     * Left empty, since wallet changes do not affect this screen.
     */
    @Override public void onChangeToWalletSucceed() {

    }


    /**
     * A code is ignored while a payment is running and in face or card mode. Generic and code
     * modes accept it.
     */
    private void onCodeCaught(String auth_code) {
        if (mPaying) {
            toast("正在支付中..");
            return;
        }
        if (mIsFacePay) {
            toast("刷脸支付不需要扫码");
            return;
        }
        if (mIsCardPay) {
            toast("餐卡支付不需要扫码");
            return;
        }
        // Both flags are set before submitting, so a second code arriving during the payment is
        // refused.
        mScanHold = true;
        mPaying = true;

        // The method pays whatever the order still owes, together with the captured code.
        mPayMethod.price = mOrder.getUnpaidPrice();
        mPayMethod.auth_code = auth_code;
        pay();
    }

    /**
     * Shows the loading dialog, switches to PAYING and queues a Gather task for this one method.
     */
    private void pay() {
        showLoadingDlg();
        setPayStatus(PAY_STATUS_PAYING);
        ArrayList<PayMethod> pays = new ArrayList<>();
        pays.add(mPayMethod);

        mGather = new Gather(mOrder, pays, this, this);
        // The task's success hook does nothing. Only onPayAdded and onPayComplete move the screen
        // to success, while a failure goes through onPayError.
        mGather.setListener(new TaskListener() {
            @Override public void onSucceed() {

            }

            @Override public void onFailed(String errMsg) {
                onPayError(errMsg);
            }
        });
        TaskManager.get().addTask(mGather);
    }

    /**
     * Adds every reported pay. Success, the countdown and order finishing follow only when isPayup
     * reports the order fully paid. Exceptions are caught and dropped.
     */
    @Override public void onPayComplete(final ArrayList<PayMethod> pays) {
        myHandler.post(new Runnable() {
            @Override public void run() {
                try {
                    dismissLoadingDlg();
                    mOrder.addPay(pays);
                    if (mOrder.isPayup()) {
                        // The default 10 s countdown starts here, and orderFinish later restarts
                        // it.
                        dismissDelayed();
                        setPayStatus(PAY_STATUS_SUCCEED);
                        orderFinish();// 订单完成
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Same flow as onPayComplete, for a single pay.
     */
    @Override public void onPayAdded(final PayMethod pay) {
        myHandler.post(new Runnable() {
            @Override public void run() {
                try {
                    dismissLoadingDlg();
                    mOrder.addPay(pay);
                    if (mOrder.isPayup()) {
                        dismissDelayed();
                        setPayStatus(PAY_STATUS_SUCCEED);
                        orderFinish();// 订单完成
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override public void onPayError(final String errMsg) {
        myHandler.post(new Runnable() {
            @Override public void run() {
                try {
                    // Clearing mPaying lets the scan helper submit a new code. Keyboard codes stay
                    // off because mScanHold is still set.
                    mPaying = false;
                    dismissLoadingDlg();
                    dismissDelayed();
                    setPayStatus(PAY_STATUS_ERROR);
                    tvPayResult.setText(errMsg);
                    PayActivity.this.toast(errMsg);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Only the icon and the message change here. mPayStatus and the flags are left as they are.
     */
    @Override public void onPayLoopQuery(final String errmsg) {
        myHandler.post(new Runnable() {
            @Override public void run() {
                try {
                    ivPayResult.setImageResource(R.mipmap.ic_error);

                    tvPayResult.setText(errmsg);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override public void finish() {
        if (mGather != null) {
            // Every exit path, whether timer, button or session expiry, passes through here, so
            // any created Gather gets its release call.
            mGather.release();
        }
        super.finish();
    }

    /**
     * 订单支付完成
     */
    private void orderFinish() {
        // Queues the finishing task behind a loading dialog. On success the order is cleared and
        // the screen closes after 10 s. On failure the screen shows ERROR with a toast.
        showLoadingDlg();
        Task task = new OrderFinishTask(mOrder)
                .setListener(new TaskListener() {
                    @Override public void onSucceed() {
                        setPayStatus(PAY_STATUS_SUCCEED);
                        // setPayStatus runs first so that showPaySucceedInfo reads the order's
                        // totals before the order is cleared.
                        mOrder.clear();
                        dismissLoadingDlg();
                        dismissDelayed(10);
                    }

                    @Override public void onFailed(final String errMsg) {
                        dismissLoadingDlg();
                        setPayStatus(PAY_STATUS_ERROR);
                        PayActivity.this.toast(errMsg);
                    }
                });
        TaskManager.get().addTask(task);
    }

    private final int DISMISS_INTERVAL = 10;// 返回键延迟退出
    /**
     * Starts one above the interval because the first tick, which runs immediately, decrements the
     * value before showing it.
     */
    private int mCurCountTime = DISMISS_INTERVAL + 1;

    /**
     * 按默认时长倒计时后退出界面
     */
    public void dismissDelayed() {
        // Uses DISMISS_INTERVAL seconds, which is 10.
        dismissDelayed(DISMISS_INTERVAL);
    }

    /**
     * 每秒刷新倒计时,倒计时结束且不在支付中时退出界面
     *
     * @param countDownTime 倒计时秒数
     */
    public void dismissDelayed(int countDownTime) {
        // Example: 10 becomes 11. The first tick at 0 ms shows 10, and the tick about 10 s later
        // reaches 0 and takes the exit path.
        mCurCountTime = countDownTime + 1;

        if (mTaskDismiss != null) mTaskDismiss.cancel();
        mTaskDismiss = new TimerTask() {
            @Override public void run() {
                // The decrement runs on the Timer thread, while all view work is posted to
                // mHandler.
                mCurCountTime--;
                if (mCurCountTime <= 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The timeout toast appears only if no payment was ever started.
                            if (mPayStatus == PAY_STATUS_UNPAY) {
                                PayActivity.this.toast("支付超时");
                            }
                            // While a payment is in flight the screen is never closed by the
                            // timer; a code-pay screen still waiting for a code is.
                            if (mPayStatus != PAY_STATUS_PAYING || !mPaying) {
                                finish();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override public void run() {
                            // Only one label counts down, chosen by status. The cancel label
                            // counts only for card and generic methods.
                            if (mPayStatus == PAY_STATUS_UNPAY && !mIsFacePay && !mIsCodePay) {
                                tvCancelPay.setText("取消交易(" + mCurCountTime + "s)");
                            } else if (mPayStatus == PAY_STATUS_SUCCEED) {
                                tvPayCountDown.setText("返回(" + mCurCountTime + "s)");
                            } else if (mPayStatus == PAY_STATUS_ERROR) {
                                String countDown;
                                if (mIsFacePay || mIsCardPay || mIsCodePay) {
                                    countDown = "返回";
                                } else {
                                    countDown = "重新支付";
                                }
                                tvPayCountDown.setText(countDown + "(" + mCurCountTime + "s)");
                            }
                        }
                    });
                }
            }
        };
        // The task starts at once and then repeats every 1000 ms until it is cancelled or
        // replaced.
        mTimer.schedule(mTaskDismiss, 0, 1000);
    }

    /**
     * A session-expiry event closes the screen through finish, which also releases the Gather.
     */
    public void onEventMainThread(SessinidExpireEvent event) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is null if initData left early, and cancelling it stops any countdown that is
        // still scheduled.
        if (mTimer != null) mTimer.cancel();
    }
}
