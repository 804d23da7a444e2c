/*
 * Binds HshOrderSucDialog's views. The InnerUnbinder constructor fills five text fields and the
 * close image from required views in source, and gives the close view a debouncing click listener
 * that calls onViewClicked. unbind nulls all six fields, removes that listener through the
 * separately held close view, and clears target so a second unbind throws.
 */
package com.ke51.selservice.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.selservice.R;

public class HshOrderSucDialog$$ViewBinder<T extends HshOrderSucDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Binding happens inside the constructor, and the unbinder returned is the only handle for
    // undoing it.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends HshOrderSucDialog> implements Unbinder {
    protected T target;

    /**
     * Kept apart from target.ivClose so the listener can still be removed after unbind has nulled
     * the target's fields.
     */
    private View ivCloseView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType fails if the view is missing or is not a TextView, and names the
      // field in its message.
      target.tvCountDown = finder.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
      target.tvRealPrice = finder.findRequiredViewAsType(source, R.id.tv_real_price, "field 'tvRealPrice'", TextView.class);
      target.tvTotalPrice = finder.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
      target.tvDiscountPrice = finder.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'tvDiscountPrice'", TextView.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
      target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
      ivCloseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means the bindings were already cleared once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvCountDown = null;
      target.tvRealPrice = null;
      target.tvTotalPrice = null;
      target.tvDiscountPrice = null;
      target.tvCount = null;
      target.ivClose = null;

      ivCloseView.setOnClickListener(null);
      ivCloseView = null;

      this.target = null;
    }
  }
}
