/*
 * Runs a self-service checkout screen: scanned or typed codes are looked up in the product pool
 * and added to the shared order, and refreshUI redraws the list, totals, member and coupon state
 * from that order after every change. onCreate binds views, then initData starts a Timer that
 * polls product and promotion versions and syncs orders, starts the product-list load and
 * registers EventBus and a broadcast receiver. Paying opens PayActivity, and its result triggers a
 * refresh. A device token kept under SP_DMP_TOKEN is used for alive reports and order
 * notifications; on a specific result code it is re-obtained through a register, then token,
 * chain. onDestroy stops the timer, the tasks, the receiver and the event subscription.
 */
package com.ke51.selservice.view.activity;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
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

import com.ke51.selservice.R;
import com.ke51.selservice.adapter.recycleradapter.RecyclerViewSpacesItemDecoration;
import com.ke51.selservice.adapter.recycleradapter.SimpleRecycleViewAdapter;
import com.ke51.selservice.bean.DMPRegist;
import com.ke51.selservice.bean.Product;
import com.ke51.selservice.bean.Printer;
import com.ke51.selservice.bean.core.Member;
import com.ke51.selservice.database.table.OfflineOrder;
import com.ke51.selservice.event.DMPOrderEvent;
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
import com.ke51.selservice.module.receiver.MainReceiver;
import com.ke51.selservice.module.report.Reporter;
import com.ke51.selservice.net.http.CallbackPro;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.DMPCommonResult;
import com.ke51.selservice.net.http.result.DMPTokenResult;
import com.ke51.selservice.net.http.result.QueryProlistVerResult;
import com.ke51.selservice.task.Action;
import com.ke51.selservice.task.Action2;
import com.ke51.selservice.task.DMPAliveTask;
import com.ke51.selservice.task.DMPOrderTask;
import com.ke51.selservice.task.DMPRegistAutoTask;
import com.ke51.selservice.task.DMPTokenTask;
import com.ke51.selservice.task.Gather;
import com.ke51.selservice.task.GatherListener;
import com.ke51.selservice.task.LoadSuperProListTask;
import com.ke51.selservice.task.QueryMemberTask;
import com.ke51.selservice.task.RefreshPromotionTask;
import com.ke51.selservice.task.SearchCouponTask;
import com.ke51.selservice.task.SyncOrderTimerTask;
import com.ke51.selservice.task.TaskListener;
import com.ke51.selservice.task.TaskManager;
import com.ke51.selservice.utlis.CouponUtils;
import com.ke51.selservice.utlis.DecimalUtil;
import com.ke51.selservice.utlis.DensityUtils;
import com.ke51.selservice.utlis.DevicesUtil;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.MD5;
import com.ke51.selservice.utlis.ParamsMap;
import com.ke51.selservice.utlis.ProPoolSuper;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.utlis.ShopConfUtils;
import com.ke51.selservice.utlis.ShopInfoUtil;
import com.ke51.selservice.utlis.tts.SoundUtils;
import com.ke51.selservice.view.dialog.AlertDialog;
import com.ke51.selservice.view.dialog.InputCodeDialog;
import com.ke51.selservice.view.dialog.InputDecimalDialog;
import com.ke51.selservice.view.dialog.InputDialog;
import com.ke51.selservice.view.dialog.SelectPaymethodDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShoppingActivity extends BaseActivity implements GatherListener {
	/**
	 * Poll period for queryProAndPromotionVer: 1000 * 60 * 2 = 120000 ms, so two minutes.
	 */
	private static final int mIntervalQueryProVer = 1000 * 60 * 2;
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
	@BindView(R.id.tv_input_code)
	TextView tvInputCode;
	@BindView(R.id.tv_pay)
	TextView tvPay;
	@BindView(R.id.tv_shop_name)
	TextView tvShopName;
	@BindView(R.id.tv_cancel_pay)
	TextView tvCancelPay;
	@BindView(R.id.tv_input_code_active)
	TextView tvInputCodeActive;
	@BindView(R.id.ll_empty_view)
	LinearLayout llEmptyView;
	@BindView(R.id.ll_load_pro_list)
	LinearLayout llLoadProList;

	@BindView(R.id.ll_member)
	LinearLayout llMember;
	
	@BindView(R.id.ll_coupon)
	LinearLayout llCoupon;

	@BindView(R.id.tv_pro_list_ver)
	TextView tvLoadProList;
	@BindView(R.id.tv_pro_ver_time)
	TextView tvProLastModifyTime;
	@BindView(R.id.iv_member)
	ImageView ivMember;
	@BindView(R.id.tv_member_tel)
	TextView tvMemberTel;
	@BindView(R.id.iv_coupon)
	ImageView ivCoupon;
	@BindView(R.id.tv_coupon)
	TextView tvCoupon;
	private SimpleRecycleViewAdapter<OrderPro> mAdapterPro;
	private Order mOrder;
	/**
	 * Holds the same list object as mOrder.prolist, so changes made through mOrderManager show up
	 * here and in the adapter once notifyDataSetChanged is called.
	 */
	private List<OrderPro> mListPro;
	private OrderManager mOrderManager;
	private Handler myHandler;
	/**
	 * Buffers characters from key events that do not come from a scan gun, until a delayed
	 * runnable flushes them as one code.
	 */
	private StringBuilder sb = new StringBuilder();
	private Gather mGather;
	private MainReceiver mReceiver;

	/**
	 * While true, dispatchKeyEvent posts no flush and lets key-down events pass to super.
	 */
	boolean mScanHold = false;

	private ScanGunKeyEventHelper mScanHelper;
	private SyncOrderTimerTask syncOrderTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
		// Binding must come before initData, because loadProList writes to tvLoadProList at once.
		ButterKnife.bind(this);
		initData();
		initView();
	}

	private void initData() {
		mScanHelper = new ScanGunKeyEventHelper();
		// Scan results may arrive after the activity is gone, so they are dropped once it is
		// destroyed.
		mScanHelper.setOnScanListener(bar_code -> {
			if (isDestroyed()) {
				return;
			}
			onCodeCaught(bar_code);
		});
		mOrderManager = OrderManager.get();
		mOrder = mOrderManager.getOrder();
		// Clears the shared order before taking its list, so the screen starts with an empty cart.
		mOrder.clear();
		mListPro = mOrder.prolist;
		myHandler = new Handler(Looper.getMainLooper());
		// 正常注册消息广播
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// One Timer thread runs both tasks in turn: the version query first fires after 1000 ms
		// and then every 120000 ms, and the order sync after 1000 ms and then every 180000 ms.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				queryProAndPromotionVer(false);
			}
		}, 1000, mIntervalQueryProVer);
		syncOrderTimerTask = new SyncOrderTimerTask();
		mTimer.schedule(syncOrderTimerTask, 1000, 1000 * 60 * 3);
		// false marks a background load, in contrast with the user-triggered load from the reload
		// dialog, which passes true.
		loadProList(false);
		registerReceiver();
	}

	private void registerReceiver() {
		mReceiver = new MainReceiver();
		final IntentFilter filter = new IntentFilter(
				UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
		filter.addAction(Printer.USB_PERMISSION);
		filter.addAction("com.be.print.USB_PERMISSION");
		filter.addAction(Printer.LABEL_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// If the first registration throws, the receiver is unregistered and registered once more;
		// an exception from this second attempt is not caught.
		try {
			registerReceiver(mReceiver, filter);
		} catch (Exception e) {
			unregisterReceiver(mReceiver);
			registerReceiver(mReceiver, filter);
		}
	}

	private Timer mTimer;
	/**
	 * True from the start of loadProList until failure, success or already() reports back; while
	 * set, the reload tap only shows a toast and setProVer leaves the label untouched.
	 */
	private boolean mLoadingProList;
	private LoadSuperProListTask mLoadProListTask;

	/**
	 * Replaces any earlier load task with a new LoadSuperProListTask and queues it. Its callbacks
	 * update the version label, the percent progress and the update time, and clear
	 * mLoadingProList when the load ends. active is passed to the task through isActive.
	 */
	public void loadProList(final boolean active) {
		mLoadingProList = true;
		tvLoadProList.setTextColor(Color.parseColor("#444444"));
		// Removing the old task first keeps two loads from being queued at the same time.
		if (mLoadProListTask != null) {
			TaskManager.get().removeTask(mLoadProListTask);
		}
		mLoadProListTask = new LoadSuperProListTask(new TaskListener() {
			@Override
			public void onFailed(String errMsg) {
				if (isDestroyed()) {
					return;
				}
				toast(errMsg);
				tvLoadProList.setText("商品加载失败，点击重新加载");
				setProUpdateTime("");
				tvLoadProList.setTextColor(Color.RED);
				mLoadingProList = false;
			}

			@Override
			public void onSucceed() {
			}
		}) {

			@Override
			public void onLoadProListProgress(final int cur, final int total) {
				if (total <= 3) {
					return;
				}
				if (isDestroyed()) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed()) {
							return;
						}
						// Float division avoids integer truncation to 0: cur 50 and total 200 give
						// 50 / 200 * 100 = 25, shown as 25%.
						int percent = (int) ((float) cur / total * 100);
						tvLoadProList.setText("正在加载商品..." + percent + "%");
					}
				});
			}

			@Override
			public void onLoadSucceed(final String latest_version_id, final String latest_update_time) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed()) {
							return;
						}
						mLoadingProList = false;
						tvLoadProList.setText("SIGN：" + latest_version_id);
						tvLoadProList.setTextColor(Color.parseColor("#444444"));
						setProUpdateTime(latest_update_time);
					}
				});
			}

			@Override
			public void already() {
				if (isDestroyed()) {
					return;
				}
				mLoadingProList = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toast("已经是最新商品版本");
					}
				});
			}
		}.isActive(active);

		TaskManager.get().addTask(mLoadProListTask);
	}

	private void initView() {

		// The adapter must exist before refreshUI, which calls notifyDataSetChanged on it.
		setupAdapter();

		refreshUI();
		tvShopName.setText(ShopInfoUtil.get().getShopInfo().getName());
		getAutoRegist();

	}

	private void setupAdapter() {
		mAdapterPro = new SimpleRecycleViewAdapter<OrderPro>(
				this, mListPro, R.layout.item_order_pro) {
			@Override
			protected void setup(SimpleRecycleViewAdapter.SimpleRecyclerHolder holder, int position,
					final OrderPro data) {
				ImageView ivClose = (ImageView) holder
						.findView(R.id.item_iv_close);
				TextView tvProName = (TextView) holder
						.findView(R.id.item_tv_pro_name);
				ImageView ivMinus = (ImageView) holder
						.findView(R.id.item_iv_minus);
				ImageView ivAdd = (ImageView) holder
						.findView(R.id.item_iv_add);
				TextView tvNum = (TextView) holder
						.findView(R.id.item_tv_num);
				TextView tvPrice = (TextView) holder
						.findView(R.id.item_tv_price);
				TextView tvOriginPrice = (TextView) holder
						.findView(R.id.item_tv_origin_price);
				TextView tvTotalPrice = (TextView) holder
						.findView(R.id.item_tv_total_price);
				// Items are numbered downward from the list size: with 3 items, position 0 is
				// labelled "3." and position 2 "1.".
				tvProName.setText(String.valueOf(mListPro.size() - position)
						+ "." + data.name);
				tvNum.setText(DecimalUtil.subZeroAndDot(data.num));
				float singleOriginalPrice = data.getSingleOriginalPrice();
				float singleRealPrice = data.getSingleRealPrice();
				tvPrice.setText("￥" + DecimalUtil.format(singleRealPrice));
				tvTotalPrice.setText("￥" + DecimalUtil.format(data.getRealPrice()));
				// The struck-through unit price appears only when the item has discounts and the
				// original and real unit prices differ.
				if (data.hasDiscounts() && singleOriginalPrice != singleRealPrice) {
					tvOriginPrice.setVisibility(View.VISIBLE);
					TextPaint paint = tvOriginPrice.getPaint();
					paint.setColor(Color.GRAY);       //设置颜色
					paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线并加清晰
					tvOriginPrice.setText("￥" + DecimalUtil.format(singleOriginalPrice));
				} else {
					tvOriginPrice.setVisibility(View.GONE);
				}

				ivClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delPro(data);
					}
				});
				ivMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// At a quantity of 1 or below, minus removes the item instead of
						// decrementing it.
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
						new InputDecimalDialog(ShoppingActivity.this) {
							@Override
							public boolean onConfirm(String content) {
								// A quantity of 0 or below is rejected with a toast, and false is
								// returned without changing data.num.
								float fNumber = DecimalUtil.trim(content);
								if (fNumber <= 0) {
									toast("错误的数量");
									return false;
								}
								tvNum.setText(DecimalUtil.format(fNumber));
								// The change is reported with the old num before num is
								// overwritten, since the old value would be lost afterwards.
								Reporter.get().modifyOrderProNum(data, data.num, fNumber);
								data.num = fNumber;
								// The order's discounts are recounted when promotion setup reports
								// an intercept or the item still has discounts; afterwards the
								// screen and the OSD both get the new order.
								boolean interceptResult = PromotionManager.get().setup(data);
								if (interceptResult || data.hasDiscounts()) {
									mOrder.recountDiscountPrice();
								}
								refreshUI();
								OsdManager.get().refreshOrder(mOrder);
								return true;
							}
						}.setHint("请输入商品数量")
								.show(0.80f, 0.68f);
					}
				});


			}
		};
		rvPros.setAdapter(mAdapterPro);
		rvPros.setLayoutManager(new LinearLayoutManager(this));
		HashMap<String, Integer> map = new HashMap<>();
		map.put("bottom_decoration", DensityUtils.dp2px(10));
		rvPros.addItemDecoration(new RecyclerViewSpacesItemDecoration(map));
	}

	@Override
	public boolean backBtnEnable() {
		return true;
	}


	/**
	 * Recomputes everything on screen from mOrder: the list and the empty view, the item count and
	 * pay label, the member and coupon chips, the original and real totals, and whether pay is
	 * enabled.
	 */
	private void refreshUI() {
		mAdapterPro.notifyDataSetChanged();
		llEmptyView.setVisibility(isEmpty(mListPro) ? View.VISIBLE
				: View.GONE);
		int nProCount = 0;

		int count = 0;

		// nProCount is an int, so each += pro.num truncates after the addition: quantities 1.5 and
		// 2 give (int) 1.5 = 1, then 1 + 2 = 3.
		for (OrderPro pro : mListPro) {
			count++;
			nProCount += pro.num;
		}

		if (nProCount == 0) {
			tvPay.setText("结算");
		} else {
			tvCount.setText("共" + DecimalUtil.subZeroAndDot(nProCount) + "件商品");
			tvPay.setText(String.format("结算(%d)件", nProCount));
		}

		boolean logined = mOrder.isLogined();
		llMember.setSelected(logined);
		String vipNo;
		if (logined) {
			vipNo = mOrder.mMember.getTel();
			// Numbers of 11 or more characters are masked, keeping characters 0–2 and 7–10, so
			// "12345678901" becomes "123****8901"; shorter values are shown unchanged.
			if (vipNo.length() >= 11) {
				vipNo = vipNo.substring(0, 3) + "****" + vipNo.substring(7, 11);
			}
		} else {
			vipNo = "登录会员";
		}
		tvMemberTel.setText(vipNo);
		tvMemberTel.setTextColor(logined ? Color.WHITE : Color.parseColor("#0F7DFF"));
		ivMember.setImageResource(logined ? R.mipmap.ic_vip_new_white : R.mipmap.ic_vip_new_blue);

		float totalRealPrice = mOrder.getTotalRealPrice();
		PayMethod couponPayMethod = mOrder.getCouponPayMethod();

		boolean hasCoupon = couponPayMethod != null;
		llCoupon.setSelected(hasCoupon);
		if (hasCoupon) {
			tvCoupon.setText(couponPayMethod.name + "￥" + DecimalUtil.format(couponPayMethod.price));
		} else {
			tvCoupon.setText("使用优惠券");
		}
		tvCoupon.setTextColor(hasCoupon ? Color.WHITE : Color.parseColor("#0F7DFF"));
		ivCoupon.setImageResource(hasCoupon ? R.mipmap.ic_coupon_white : R.mipmap.ic_coupon_blue);

		float totalPrice = mOrder.getTotalPrice();
		// The struck-through original total and its prefix appear only when the trimmed total and
		// real total differ.
		if (DecimalUtil.trim(totalPrice) != DecimalUtil.trim(totalRealPrice)) {
			tvOriginalPrice.setVisibility(View.VISIBLE);
			tvPrefix.setVisibility(View.VISIBLE);
			tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvOriginalPrice.setText(DecimalUtil.format(totalPrice));
		} else {
			tvOriginalPrice.setVisibility(View.GONE);
			tvPrefix.setVisibility(View.GONE);
		}
		tvPrice.setText(DecimalUtil.format(totalRealPrice));
		// Pay is enabled only with at least one line in the list and a real total above 0.
		tvPay.setEnabled(count != 0 && totalRealPrice > 0);
	}

	private void append(OrderPro pro) {
		mOrderManager.addNum(pro);
		refreshUI();
	}

	private void delPro(final OrderPro pro) {
		mOrderManager.delPro(pro);
		refreshUI();
	}

	/**
	 * A failed lookup can pass null; nothing is added in that case.
	 */
	private void preAddPro(Product product) {
		if (product == null) {
			return;
		}
		addToShopCart(new OrderPro(product));
	}

	private void minusPro(OrderPro pro) {
		mOrderManager.minusNum(pro);
		refreshUI();
	}

	@OnClick({
			R.id.tv_input_code,
			R.id.tv_pay,
			R.id.tv_shop_name,
			R.id.tv_cancel_pay,
			R.id.tv_input_code_active,
			R.id.ll_empty_view,
			R.id.ll_load_pro_list,
			R.id.ll_member,
			R.id.ll_coupon})
	public void onViewClicked(View view) {
		// Every bound click lands here, and the view id picks the action.
		switch (view.getId()) {
			case R.id.tv_input_code:
			case R.id.tv_input_code_active:
				// Both input-code views share one lazily created dialog, and the isShowing check
				// keeps a second tap from opening it twice.
				if (inputCodeDialog == null) {
					inputCodeDialog = new InputCodeDialog(this) {
						@Override
						public boolean onConfirm(String content) {
							searchProByInputCode(content);
							return true;
						}
					};
				}
				if (!inputCodeDialog.isShowing()) {
					inputCodeDialog.show(0.80f, 0.68f);
				}
				break;
			case R.id.tv_pay:
				if (mPaymethodDialog == null) {
					mPaymethodDialog = new SelectPaymethodDialog(this) {
						@Override
						public void onConfirm(int type, Member member) {
							// A negative unpaid amount drops all pay methods and refreshes,
							// instead of starting payment.
							float unpaidPrice = mOrder.getUnpaidPrice();
							if (0 > unpaidPrice) {
								ShoppingActivity.this.toast("支付金额有误");
								mOrder.paymethod_list.clear();
								refreshUI();
								return;
							}
							PayMethod payMethod = new PayMethod();
							payMethod.price = unpaidPrice;
							// type 0 and type 1 name the two scan payments; any other type is
							// member balance, which first needs a logged-in member, so without one
							// the login dialog opens.
							if (type == 0) {
								payMethod.name = "刷码支付";
							} else if (type == 1) {
								payMethod.name = "刷脸支付";
							} else {
								if (member == null) {
									openInputMemberDialog();
									return;
								}
								payMethod.name = "会员余额";
							}

							ShoppingActivity.this.showLoadingDlg();
							Intent intent = new Intent(ShoppingActivity.this, PayActivity.class);
							intent.putExtra("EXTRACT_PAYMETHOD", payMethod);
							// Request code 0x0101 (257) is the one onActivityResult checks to
							// refresh the cart.
							startActivityForResult(intent, 0x0101);
						}
					};
				}
				if (!mPaymethodDialog.isShowing()) {
					float unpaidPrice = mOrder.getUnpaidPrice();
					float proCount = mOrder.getProCount();
					mPaymethodDialog.show(0.84f, 0.58f, "" + unpaidPrice, "" + proCount, mOrder.mMember);
				}
				break;
			case R.id.tv_cancel_pay:
				clear();
				break;
			case R.id.ll_load_pro_list:
				// Reloads are blocked while one is running; otherwise a confirm dialog showing the
				// current version starts an active load.
				if (mLoadingProList) {
					toast("正在加载商品...");
					return;
				}
				new AlertDialog(this) {
					@Override
					public void onConfirm() {
						loadProList(true);
					}
				}
						.setTitle("更新商品数据")
						.setConfirmText("更新")
						.setHint("当前商品库版本：" + ShopConfUtils.get().getProListVerId())
						.show();
				break;
			case R.id.ll_member:
				// Tapping the member chip toggles: it logs out when a member is logged in, and
				// opens the login dialog otherwise.
				if (mOrder.isLogined()) {
					mOrder.logoutMember();
					refreshUI();
				} else {
					openInputMemberDialog();
				}
				break;
			case R.id.ll_coupon:
				PayMethod couponPayMethod = mOrder.getCouponPayMethod();
				// Tapping the coupon chip while a coupon is applied removes it; otherwise a new
				// dialog asks for a code, and an empty entry keeps the dialog open.
				if (couponPayMethod != null) {
					mOrder.removePay(couponPayMethod.name);
					refreshUI();
					break;
				}
				InputCodeDialog dialog = new InputCodeDialog(this) {
					@Override
					public boolean onConfirm(String content) {
						if (TextUtils.isEmpty(content)) {
							toast("请先输入券码");
							return false;
						}
						searchCoupon(content);
						return true;
					}
				};
				dialog.setHint("请输入或扫描会员码、优惠券码");
				dialog.show(0.80f, 0.68f);
				break;
		}
	}

	/**
	 * Lazily builds one login dialog and reuses it. Confirming queries the member in a task, logs
	 * them into mOrder on success and refreshes, and the loading dialog is dismissed on both
	 * outcomes.
	 */
	private void openInputMemberDialog() {
		if (mDialogLogin == null) {
			mDialogLogin = new InputCodeDialog(this) {
				@Override
				public boolean onConfirm(String content) {
					showLoadingDlg();
					TaskManager.get().addTask(new QueryMemberTask(content) {
						@Override
						public void ok(final Member member) {
							dismissLoadingDlg();
							String s = "会员：" + member.getVip_no() + " 已登录";
							toast(s);
							mOrder.loginMember(member);
							// When a coupon is already applied, a coupon search is also run with
							// the member's vip number.
							if (mOrder.getCouponPayMethod() != null) {
								searchCoupon(member.getVip_no());
							}
							refreshUI();
						}

						@Override
						public void onError(String msg) {
							dismissLoadingDlg();
							ShoppingActivity.this.toast(msg);
						}
					});
					return true;
				}
			}.setHint("请输入手机号或会员号");
			// The navigation bar is hidden again each time the dialog closes.
			mDialogLogin.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					hideNavigation();
				}
			});
		}
		if (!mDialogLogin.isShowing()) {
			mDialogLogin.show(0.80f, 0.68f);
		}
	}

	/**
	 * Searches vouchers for the input against the current order number and adds the best one as a
	 * pay method.
	 */
	private void searchCoupon(final String input) {
		String tradeNo = mOrder.getNo();
		showLoadingDlg();
		SearchCouponTask task = new SearchCouponTask(input, tradeNo) {
			@Override
			public void ok(ArrayList<Voucher> coupon_list) {
				// Any exception from choosing or adding the voucher is shown as a toast; the
				// loading dialog is already dismissed by then.
				try {
					dismissLoadingDlg();
					Voucher best = CouponUtils.getBestOne(coupon_list, mOrder);
					mOrder.addPay(PayMethod.newVoucherPayMethod(best, mOrder.getNo()));
					refreshUI();
					toast("已添加优惠券：" + best.name);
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

	private void verifyPsw(String title, InputDialog.ConfirmClickListener l) {
		final InputDialog dialog = new InputDialog(this, l, "").setTitle(title).setPasswordType();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideNavigation();
			}
		});
		dialog.show();
	}

	/**
	 * Clears the shared order and redraws the screen to match.
	 */
	private void clear() {
		mOrder.clear();
		refreshUI();
	}

	// region 支付开始

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The refresh depends only on the request code, so it runs whatever resultCode PayActivity
		// returns.
		if (requestCode == 0x0101) {
			refreshUI();
		}
	}

	@Override
	public void onChangeToWalletSucceed() {

	}

	@Override
	public void onPayAdded(PayMethod pay) {

	}

	@Override
	public void onPayComplete(ArrayList<PayMethod> pays) {

	}

	@Override
	public void onPayError(String errMsg) {

	}

	@Override
	public void onPayLoopQuery(String errmsg) {

	}

	/**
	 * Lazily created and reused across taps, so their isShowing checks can keep a dialog from
	 * being shown twice.
	 */
	private InputCodeDialog inputCodeDialog;
	private InputCodeDialog mDialogLogin;
	private SelectPaymethodDialog mPaymethodDialog;

	// endregion 支付结束

	// region onKeyDown扫描结果

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Events from a scan gun go to mScanHelper, which reports whole codes through the listener
		// set in initData, and are consumed here.
		if (mScanHelper != null && DevicesUtil.isScanGun(this, event)) {
			mScanHelper.analysisKeyEvent(event, null);
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int unicodeChar = event.getUnicodeChar();
			// Every key-down character is buffered, including system keys that are passed on just
			// below.
			sb.append((char) unicodeChar);
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				return super.dispatchKeyEvent(event);
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return super.dispatchKeyEvent(event);
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return super.dispatchKeyEvent(event);
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return super.dispatchKeyEvent(event);
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
				return super.dispatchKeyEvent(event);
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
				return super.dispatchKeyEvent(event);
			}
			// Each key-down posts its own flush for 300 ms later. The first flush to run takes
			// everything buffered so far and empties sb, so later flushes find it empty unless
			// more keys arrived in between.
			if (!mScanHold) {
				// 按键字符先缓存，300ms 后整体作为条码处理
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
		return super.dispatchKeyEvent(event);
	}

	// endregion onKeyDown扫描结果

	// region 扫码添加

	public void onCodeCaught(String bar_code) {
		searchProByInputCode(bar_code);
	}

	private void searchProByInputCode(String code) {
		// Empty codes, such as a flush of whitespace only, are ignored.
		if (TextUtils.isEmpty(code)) {
			return;
		}
		ProPoolSuper.get().findProByCode(code, new ProPoolSuper.GetProductListener() {
			@Override
			public void onGetProduct(Product product) {
				preAddPro(product);
			}

			@Override
			public void onProductNotFind(String errMsg) {
				toast(errMsg, true);
				SoundUtils.get().error();
			}

			@Override
			public void onGetProductByMultiCode(ArrayList<Product> proList) {
				// When a code matches several products, the first product in the list is added.
				preAddPro(proList.get(0));
			}
		});
	}

	// endregion 扫码添加

	@Override
	protected void onResume() {
		super.onResume();
		// Dismisses any loading dialog left open by the pay flow on return from PayActivity.
		dismissLoadingDlg();
	}

	/**
	 * EventBus delivers onEventMainThread methods on the main thread; a session expiry, or the
	 * exit password below, opens LoginActivity with true.
	 */
	public void onEventMainThread(SessinidExpireEvent event) {
		startActivity(LoginActivity.class, true);
	}

	/**
	 * An empty order payload is logged and then skipped.
	 */
	public void onEventMainThread(DMPOrderEvent event) {
		String json = event.getOfflineOrder();
		Log.i("DMPSyncOrder", "DMPOrder " + json);
		if (!TextUtils.isEmpty(json)) {
			notifySyncOrder(JsonUtil.fromJson(json, OfflineOrder.class));
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so it never closes the screen directly; it asks for a password
		// instead.
		InputDialog dialog = new InputDialog(this, new InputDialog.ConfirmClickListener() {
			@Override
			public void onConfirm(String content) {
				if (!TextUtils.isEmpty(content)) {
					// The MD5 of the entry must equal the value stored under SP_SIGN; on a match,
					// posting SessinidExpireEvent opens the login screen through the handler
					// above.
					if (MD5.md5(content).equals(SPUtils.getString("SP_SIGN"))) {
						EventBus.getDefault().post(new SessinidExpireEvent());
					} else {
						toast("密码错误");
					}
				}
			}
		}, "").setPasswordType().setTitle("输入密码以退出至登录界面");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideNavigation();
			}
		});
		dialog.show();
	}

	/**
	 * Skipped while a load runs or before the pool is loaded, so the progress or failure text is
	 * not overwritten.
	 */
	public void setProVer(String new_prolist_ver_id) {
		if (mLoadingProList || !ProPoolSuper.get().isLoaded()) {
			return;
		}
		tvLoadProList.setText("SIGN：" + new_prolist_ver_id);
	}

	public void setProUpdateTime(String pro_update_time) {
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
	 * Each of the three push types forces an active version query; any other type is ignored.
	 */
	public void onEventMainThread(NotifyEvent event) {
		if (event.getType().equals(NotifyEvent.PUSH_TYPE_PROMOTION_PLAN)) {
			queryProAndPromotionVer(true);
		} else if (event.getType().equals(NotifyEvent.PUSH_TYPE_PROMOTION_ACTIVITY)) {
			queryProAndPromotionVer(true);
		} else if (event.getType().equals(NotifyEvent.PUSH_TYPE_PRO_ALTER)) {
			queryProAndPromotionVer(true);
		}
	}

	/**
	 * Sends the current temporary product version and promotion version to the server. A new
	 * product version is committed, and the bar codes it reports are deprecated in the loaded
	 * pool; a new promotion version is committed only after RefreshPromotionTask succeeds. active
	 * decides whether failures are shown as toasts.
	 */
	public void queryProAndPromotionVer(final boolean active) {
		final String cur_promotion_ver = ShopConfUtils.get().getPromotionVerId();
		final String cur_temp_prolist_ver = ShopConfUtils.get().getTempProListVerId();
		ParamsMap params = map("pro_version_id", cur_temp_prolist_ver)
				.add("promotion_version_id", cur_promotion_ver);
		HttpManager
				.getWwjApi().queryProAndPromotionVersion(params)

				.enqueue(new CallbackPro<QueryProlistVerResult>() {

					@Override
					public void success(QueryProlistVerResult data) {
						if (isDestroyed()) {
							return;
						}
						if (data.isSucceed()) {
							String latest_version_id = data.latest_version_id;
							String new_promotion_ver_id = data.promotion_version_id;
							String pro_update_time = data.pro_update_time;
							setProVer(latest_version_id);
							setProUpdateTime(pro_update_time);
							// Product patches apply only when the pool is loaded; otherwise only
							// the labels above are updated.
							if (!cur_temp_prolist_ver.equals(latest_version_id)) {
								if (ProPoolSuper.get().isLoaded()) {
									PromotionManager.get().commitVersionId(latest_version_id, "");
									if (data.prolist != null) {
										// Patch entries with an empty bar_code are skipped.
										for (QueryProlistVerResult.PatchPro patchPro : data.prolist) {
											if (!TextUtils.isEmpty(patchPro.bar_code)) {
												ProPoolSuper.get().deprecate(patchPro.bar_code);
											}
										}
									}
								}
							}
							if (!cur_promotion_ver.equals(new_promotion_ver_id)) {
								TaskManager.get()
										.addTask(new RefreshPromotionTask() {
											@Override
											public void onComplete(boolean succeed, final String msg) {
												// The new promotion id is committed only on success,
												// so a failed refresh leaves the old id in place and
												// the next poll tries again.
												if (succeed) {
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

						} else if (active) {
							toast("商品库更新失败：" + data.getErrMsg());
						}
					}

					@Override
					public void failure(CallbackPro.ErrorType type, int httpCode) {
						// Timer-driven polls pass false, so network failures stay silent unless
						// the query was pushed or user-triggered.
						if (active) {
							toast("商品库更新失败");
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Tears down in turn the event subscription, the receiver, the sync task and its Timer,
		// and the product load, then empties the product pool.
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (syncOrderTimerTask != null) {
			syncOrderTimerTask.cancel();
			syncOrderTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mLoadProListTask != null) {
			mLoadProListTask.cancel();
		}
		ProPoolSuper.setEmpty();
	}

	/**
	 * Applies sale pricing unless the product intercepts promotions, then adds the item; the third
	 * argument to addPro is always 0 here.
	 */
	private void addToShopCart(OrderPro pro) {
		if (!pro.intercept_promotion) {
			PromotionUtils.get().onSale(pro);
		}
		toast("商品 " + pro.name + " 已添加");
		// Loose items, or shops configured to split products, pass true so the item is added as
		// its own line.
		mOrderManager.addPro(pro, pro.is_loose || ShopConfUtils.get().isSplitPro(), 0);
		refreshUI();
	}

	/**
	 * Checks the stored device token with an alive task; with no token, a specific result code, or
	 * after the register step, a fresh token is obtained and used for a new alive task.
	 */
	private void getAutoRegist() {
		String dmpToken = SPUtils.getString("SP_DMP_TOKEN", "");
		if (!TextUtils.isEmpty(dmpToken)) {
			TaskManager.get().addTask(new DMPAliveTask(dmpToken) {
				@Override
				public void handleResult(DMPCommonResult dmpCommonResult) {
					if ("090058".equals(dmpCommonResult.getCode())) {
						getDMPToken(token -> TaskManager.get().addTask(new DMPAliveTask(token)));
					}
				}

				@Override
				public void onError(String msg) {
					toast(msg);
				}
			});
		} else {
			getDMPToken(token -> TaskManager.get().addTask(new DMPAliveTask(token)));
		}
	}

	/**
	 * First step of the token chain: registers the device, then passes the registration to the
	 * token request. Register errors are ignored, so act never runs in that case.
	 */
	private void getDMPToken(Action<String> act) {
		TaskManager.get().addTask(new DMPRegistAutoTask() {
			@Override
			public void handleResult(DMPRegist data) {
				getDMPToken(data, act);
			}

			@Override
			public void onError(String msg) {

			}
		});
	}

	/**
	 * Requests a token with the registration's product key, device key and secret, stores it under
	 * SP_DMP_TOKEN for later calls, and hands it to act when act is non-null.
	 */
	private void getDMPToken(DMPRegist data, Action<String> act) {
		TaskManager.get().addTask(new DMPTokenTask(data.getProductKey(), data.getDeviceKey(), data.getDeviceSecret()) {
			@Override
			public void handleResult(DMPTokenResult dmpTokenResult) {
				String token = dmpTokenResult.getData().getToken();
				SPUtils.put("SP_DMP_TOKEN", token);
				if (act != null) {
					act.invoke(token);
				}
			}
		});
	}

	/**
	 * Sends an offline order with the stored token. A specific result code, or having no token,
	 * makes it fetch a new token and resend the same order.
	 */
	private void notifySyncOrder(OfflineOrder offlineOrder) {
		String dmpToken = SPUtils.getString("SP_DMP_TOKEN", "");
		if (!TextUtils.isEmpty(dmpToken)) {
			// The first attempt sends a new OfflineOrder built from the id and content, while a
			// retry passes the received object itself.
			TaskManager.get().addTask(new DMPOrderTask(dmpToken, new OfflineOrder(offlineOrder.getId(), offlineOrder.getContent())) {
				@Override
				public void handleResult(DMPCommonResult dmpCommonResult) {
					if ("090058".equals(dmpCommonResult.getCode())) {
						getDMPToken(offlineOrder, (token, order) -> {
							TaskManager.get().addTask(new DMPOrderTask(token, order));
						});
					}
				}

				@Override
				public void onError(String msg) {

				}
			});
		} else {
			getDMPToken(offlineOrder, (token, order) -> {
				TaskManager.get().addTask(new DMPOrderTask(token, order));
			});
		}
	}

	/**
	 * The same register, then token, chain as above, but it carries the order through so the
	 * callback can resend it.
	 */
	private void getDMPToken(OfflineOrder offlineOrder, Action2<String, OfflineOrder> act) {
		TaskManager.get().addTask(new DMPRegistAutoTask() {
			@Override
			public void handleResult(DMPRegist data) {
				getDMPToken(data, offlineOrder, act);
			}

			@Override
			public void onError(String msg) {

			}
		});
	}

	private void getDMPToken(DMPRegist data, OfflineOrder order, Action2<String, OfflineOrder> act) {
		TaskManager.get().addTask(new DMPTokenTask(data.getProductKey(), data.getDeviceKey(), data.getDeviceSecret()) {
			@Override
			public void handleResult(DMPTokenResult dmpTokenResult) {
				String token = dmpTokenResult.getData().getToken();
				SPUtils.put("SP_DMP_TOKEN", token);
				if (act != null) {
					act.invoke(token, order);
				}
			}
		});
	}
}
