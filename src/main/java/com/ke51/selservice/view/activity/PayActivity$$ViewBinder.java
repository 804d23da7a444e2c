/*
 * Looks up the pay screen's views in the given source, stores them in the PayActivity's
 * package-visible fields, and sends clicks on the cancel view and the countdown view to the
 * activity's onViewClicked. The work is done when bind builds an InnerUnbinder: its constructor
 * performs every lookup, and it keeps the target and the two clickable views. Its unbind method
 * then nulls the activity's fields, detaches both listeners and drops the target, so a second
 * unbind throws.
 */
package com.ke51.selservice.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.selservice.R;

public class PayActivity$$ViewBinder<T extends com.ke51.selservice.view.activity.PayActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The lookups run right away in the constructor, so a required id that is absent from source
    // fails during bind and not later.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.ke51.selservice.view.activity.PayActivity> implements Unbinder {
    protected T target;

    /**
     * The clickable views are held here, apart from the target's fields, so unbind can still
     * detach their listeners after those fields have been nulled.
     */
    private View cancelPayView;

    private View payCountDownView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The lookup and the cast are two steps here because this view receives both a field and a
      // click listener. The description names both bindings, so a failed lookup reports each of
      // them.
      view = finder.findRequiredView(source, R.id.tv_cancel_pay, "field 'tvCancelPay' and method 'onViewClicked'");
      target.tvCancelPay = finder.castView(view, R.id.tv_cancel_pay, "field 'tvCancelPay'");
      cancelPayView = view;
      // ButterKnife's debouncing listener drops rapid repeat clicks. Both clickable views share
      // the one onViewClicked, which tells them apart by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // Views that need only a field are looked up and cast to the given class in a single call.
      target.ivPayResult = finder.findRequiredViewAsType(source, R.id.iv_pay_result, "field 'ivPayResult'", ImageView.class);
      target.tvPayResult = finder.findRequiredViewAsType(source, R.id.tv_pay_result, "field 'tvPayResult'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_pay_count_down, "field 'tvPayCountDown' and method 'onViewClicked'");
      target.tvPayCountDown = finder.castView(view, R.id.tv_pay_count_down, "field 'tvPayCountDown'");
      payCountDownView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.llPayResult = finder.findRequiredViewAsType(source, R.id.ll_pay_result, "field 'llPayResult'", LinearLayout.class);
      target.ivHint = finder.findRequiredViewAsType(source, R.id.iv_hint, "field 'ivHint'", ImageView.class);
      target.llEmpty = finder.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
      target.tvVipTel = finder.findRequiredViewAsType(source, R.id.tv_vip_tel, "field 'tvVipTel'", TextView.class);
      target.rlVipInfo = finder.findRequiredViewAsType(source, R.id.rl_vip_info, "field 'rlVipInfo'", RelativeLayout.class);
      target.tvTotalPrice = finder.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
      target.tvDiscountPrice = finder.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'tvDiscountPrice'", TextView.class);
      target.tvRealPrice = finder.findRequiredViewAsType(source, R.id.tv_real_price, "field 'tvRealPrice'", TextView.class);
      target.llPaySucceedInfo = finder.findRequiredViewAsType(source, R.id.ll_pay_succeed_info, "field 'llPaySucceedInfo'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      // unbind sets target to null as its last step, so this check rejects any later call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvCancelPay = null;
      target.ivPayResult = null;
      target.tvPayResult = null;
      target.tvPayCountDown = null;
      target.llPayResult = null;
      target.ivHint = null;
      target.llEmpty = null;
      target.tvVipTel = null;
      target.rlVipInfo = null;
      target.tvTotalPrice = null;
      target.tvDiscountPrice = null;
      target.tvRealPrice = null;
      target.llPaySucceedInfo = null;

      cancelPayView.setOnClickListener(null);
      cancelPayView = null;
      payCountDownView.setOnClickListener(null);
      payCountDownView = null;

      this.target = null;
    }
  }
}
