/*
 * Binds the shopping activity's view fields to views found by id in the source, and sends clicks
 * on seven of them to the activity's single onViewClicked method. bind only builds an
 * InnerUnbinder, and its constructor does every lookup and listener setup in one pass. unbind then
 * reverses this: it nulls the activity's fields, detaches the listeners and drops its own
 * references. The unbinder keeps its own references to the clickable views, so it can still reach
 * them after the target's fields are cleared.
 */
package com.ke51.selservice.view.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.selservice.R;

public class ShoppingHshActivity$$ViewBinder<T extends ShoppingHshActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Each call makes a new unbinder that holds the bindings for this target and source, so every
    // bind needs its own matching unbind.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ShoppingHshActivity> implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, and that null is how a second unbind is
     * detected.
     */
    protected T target;

    /**
     * Each clickable view is kept here as well as in the target, because unbind nulls the target's
     * fields before it removes the listeners.
     */
    private View inputCodeView;

    private View payView;

    private View shopNameView;

    private View cancelPayView;

    private View inputCodeActiveView;

    private View emptyView;

    private View loadProListView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Scratch variable that holds each clickable view between its lookup, its cast into the
      // field and its listener setup.
      View view;
      target.rvPros = finder.findRequiredViewAsType(source, R.id.rv_pros, "field 'rvPros'", RecyclerView.class);
      target.tvPrice = finder.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
      target.tvOriginalPrice = finder.findRequiredViewAsType(source, R.id.tv_original_price, "field 'tvOriginalPrice'", TextView.class);
      target.tvPrefix = finder.findRequiredViewAsType(source, R.id.rf_price_prefix1, "field 'tvPrefix'", TextView.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      // Clickable views are looked up as plain Views first, so the same instance can be cast into
      // the field, stored for unbind and given a listener; the strings name the field and method
      // in the failure message when the id is missing or the type is wrong.
      view = finder.findRequiredView(source, R.id.tv_input_code, "field 'tvInputCode' and method 'onViewClicked'");
      target.tvInputCode = (TextView) finder.castView(view, R.id.tv_input_code, "field 'tvInputCode'");
      inputCodeView = view;
      // All seven listeners forward to the same onViewClicked, which tells the views apart by id;
      // the debouncing base class filters rapid repeated clicks before doClick runs.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_pay, "field 'tvPay' and method 'onViewClicked'");
      target.tvPay = (TextView) finder.castView(view, R.id.tv_pay, "field 'tvPay'");
      payView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_shop_name, "field 'tvShopName' and method 'onViewClicked'");
      target.tvShopName = (TextView) finder.castView(view, R.id.tv_shop_name, "field 'tvShopName'");
      shopNameView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_cancel_pay, "field 'tvCancelPay' and method 'onViewClicked'");
      target.tvCancelPay = (TextView) finder.castView(view, R.id.tv_cancel_pay, "field 'tvCancelPay'");
      cancelPayView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_input_code_active, "field 'tvInputCodeActive' and method 'onViewClicked'");
      target.tvInputCodeActive = (TextView) finder.castView(view, R.id.tv_input_code_active, "field 'tvInputCodeActive'");
      inputCodeActiveView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_empty_view, "field 'llEmptyView' and method 'onViewClicked'");
      target.llEmptyView = (LinearLayout) finder.castView(view, R.id.ll_empty_view, "field 'llEmptyView'");
      emptyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_load_pro_list, "field 'llLoadProList' and method 'onViewClicked'");
      target.llLoadProList = (LinearLayout) finder.castView(view, R.id.ll_load_pro_list, "field 'llLoadProList'");
      loadProListView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // These two labels are display only: they get no listener, so unbind just nulls their
      // fields.
      target.tvLoadProList = finder.findRequiredViewAsType(source, R.id.tv_pro_list_ver, "field 'tvLoadProList'", TextView.class);
      target.tvProLastModifyTime = finder.findRequiredViewAsType(source, R.id.tv_pro_ver_time, "field 'tvProLastModifyTime'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Calling unbind a second time throws instead of silently doing nothing.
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

      // Removing the listeners stops the views from holding the anonymous listeners, each of which
      // captures the target.
      inputCodeView.setOnClickListener(null);
      inputCodeView = null;
      payView.setOnClickListener(null);
      payView = null;
      shopNameView.setOnClickListener(null);
      shopNameView = null;
      cancelPayView.setOnClickListener(null);
      cancelPayView = null;
      inputCodeActiveView.setOnClickListener(null);
      inputCodeActiveView = null;
      emptyView.setOnClickListener(null);
      emptyView = null;
      loadProListView.setOnClickListener(null);
      loadProListView = null;

      // Cleared last, so any later call to unbind hits the exception above.
      this.target = null;
    }
  }
}
