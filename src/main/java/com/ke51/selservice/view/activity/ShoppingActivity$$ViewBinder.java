/*
 * Binds ShoppingActivity's views and click handlers by id, and later releases them. The
 * constructor looks up each required view through the Finder, casts it to its field's type and
 * stores it on the target. Nine of those views also get a debounced click listener that forwards
 * to the target's onViewClicked, and each of these is kept in a field of its own. unbind then
 * nulls the target's view fields, detaches those listeners and clears the target, so a second call
 * to unbind fails.
 */
package com.ke51.selservice.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.selservice.R;

/**
 * ViewBinder entry point: each bind call creates a new InnerUnbinder, whose constructor does all
 * the lookups and wiring before it is returned.
 */
public class ShoppingActivity$$ViewBinder<T extends ShoppingActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ShoppingActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind treats null here as "already unbound" and
     * throws.
     */
    protected T target;

    /**
     * This field and the eight like it hold the views that received click listeners, so unbind can
     * detach exactly those listeners after the target's own fields have been nulled.
     */
    private View view2131230927;

    private View view2131230942;

    private View view2131230949;

    private View view2131230910;

    private View view2131230928;

    private View view2131230828;

    private View view2131230830;

    private View view2131230831;

    private View view2131230826;

    /**
     * The target's fields are assigned in this order; findRequired* fails as soon as a view is
     * missing, so fields assigned earlier stay set on the target. The quoted description strings
     * name the field, and the method where one is bound, for that failure's message.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // A single local is reused for each clickable view: it is found untyped, cast for the field,
      // saved in its matching field and given a listener.
      View view;
      target.rvPros = finder.findRequiredViewAsType(source, R.id.rv_pros, "field 'rvPros'", RecyclerView.class);
      target.tvPrice = finder.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
      target.tvOriginalPrice = finder.findRequiredViewAsType(source, R.id.tv_original_price, "field 'tvOriginalPrice'", TextView.class);
      target.tvPrefix = finder.findRequiredViewAsType(source, R.id.rf_price_prefix1, "field 'tvPrefix'", TextView.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_input_code, "field 'tvInputCode' and method 'onViewClicked'");
      target.tvInputCode = (TextView) finder.castView(view, R.id.tv_input_code, "field 'tvInputCode'");
      view2131230927 = view;
      // DebouncingOnClickListener filters out rapid repeated clicks before it calls doClick. Every
      // listener in this constructor calls the same onViewClicked, which tells the views apart by
      // id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_pay, "field 'tvPay' and method 'onViewClicked'");
      target.tvPay = (TextView) finder.castView(view, R.id.tv_pay, "field 'tvPay'");
      view2131230942 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_shop_name, "field 'tvShopName' and method 'onViewClicked'");
      target.tvShopName = (TextView) finder.castView(view, R.id.tv_shop_name, "field 'tvShopName'");
      view2131230949 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_cancel_pay, "field 'tvCancelPay' and method 'onViewClicked'");
      target.tvCancelPay = (TextView) finder.castView(view, R.id.tv_cancel_pay, "field 'tvCancelPay'");
      view2131230910 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_input_code_active, "field 'tvInputCodeActive' and method 'onViewClicked'");
      target.tvInputCodeActive = (TextView) finder.castView(view, R.id.tv_input_code_active, "field 'tvInputCodeActive'");
      view2131230928 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_empty_view, "field 'llEmptyView' and method 'onViewClicked'");
      target.llEmptyView = (LinearLayout) finder.castView(view, R.id.ll_empty_view, "field 'llEmptyView'");
      view2131230828 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_load_pro_list, "field 'llLoadProList' and method 'onViewClicked'");
      target.llLoadProList = (LinearLayout) finder.castView(view, R.id.ll_load_pro_list, "field 'llLoadProList'");
      view2131230830 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // These views are bound only as fields and get no listener, so unbind has nothing to detach
      // for them.
      target.tvLoadProList = finder.findRequiredViewAsType(source, R.id.tv_pro_list_ver, "field 'tvLoadProList'", TextView.class);
      target.tvProLastModifyTime = finder.findRequiredViewAsType(source, R.id.tv_pro_ver_time, "field 'tvProLastModifyTime'", TextView.class);
      target.ivMember = finder.findRequiredViewAsType(source, R.id.iv_member, "field 'ivMember'", ImageView.class);
      target.tvMemberTel = finder.findRequiredViewAsType(source, R.id.tv_member_tel, "field 'tvMemberTel'", TextView.class);
      view = finder.findRequiredView(source, R.id.ll_member, "field 'llMember' and method 'onViewClicked'");
      target.llMember = (LinearLayout) finder.castView(view, R.id.ll_member, "field 'llMember'");
      view2131230831 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.ivCoupon = finder.findRequiredViewAsType(source, R.id.iv_coupon, "field 'ivCoupon'", ImageView.class);
      target.tvCoupon = finder.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
      view = finder.findRequiredView(source, R.id.ll_coupon, "field 'llCoupon' and method 'onViewClicked'");
      target.llCoupon = (LinearLayout) finder.castView(view, R.id.ll_coupon, "field 'llCoupon'");
      view2131230826 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    /**
     * Reverses the constructor's work. After this call the target's view fields are null, so
     * target code that touches them later gets a NullPointerException.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind, since the view fields below are already null by then.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPros = null;
      target.tvPrice = null;
      target.tvOriginalPrice = null;
      target.tvPrefix = null;
      target.tvCount = null;
      target.tvInputCode = null;
      target.tvPay = null;
      target.tvShopName = null;
      target.tvCancelPay = null;
      target.tvInputCodeActive = null;
      target.llEmptyView = null;
      target.llLoadProList = null;
      target.tvLoadProList = null;
      target.tvProLastModifyTime = null;
      target.ivMember = null;
      target.tvMemberTel = null;
      target.llMember = null;
      target.ivCoupon = null;
      target.tvCoupon = null;
      target.llCoupon = null;

      // Clearing each listener drops the anonymous class, and with it the reference to the target;
      // nulling the field then releases the view itself.
      view2131230927.setOnClickListener(null);
      view2131230927 = null;
      view2131230942.setOnClickListener(null);
      view2131230942 = null;
      view2131230949.setOnClickListener(null);
      view2131230949 = null;
      view2131230910.setOnClickListener(null);
      view2131230910 = null;
      view2131230928.setOnClickListener(null);
      view2131230928 = null;
      view2131230828.setOnClickListener(null);
      view2131230828 = null;
      view2131230830.setOnClickListener(null);
      view2131230830 = null;
      view2131230831.setOnClickListener(null);
      view2131230831 = null;
      view2131230826.setOnClickListener(null);
      view2131230826 = null;

      // Cleared last, so the null check above holds only once every step has finished.
      this.target = null;
    }
  }
}
