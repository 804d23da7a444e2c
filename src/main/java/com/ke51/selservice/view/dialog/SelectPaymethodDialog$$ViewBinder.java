/*
 * Binds SelectPaymethodDialog's views and click handlers by resource id, and later releases them.
 * bind does no work itself: the InnerUnbinder constructor assigns each view field on the target
 * and attaches debouncing click listeners that all forward to target.onViewClicked. It also keeps
 * its own references to the four clickable views so that unbind can detach their listeners. unbind
 * may run only once, because a second call throws.
 */
package com.ke51.selservice.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.selservice.R;

public class SelectPaymethodDialog$$ViewBinder<T extends SelectPaymethodDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // All binding happens in the constructor, and the returned Unbinder is the only handle for
    // releasing it.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SelectPaymethodDialog> implements Unbinder {
    protected T target;

    /**
     * These copies are needed because unbind nulls the target's fields before it clears listeners,
     * so the target can no longer supply these views.
     */
    private View ivScanPayClickView;

    private View ivFacePayClickView;

    private View ivCloseClickView;

    private View llMemberPayClickView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws if the id is missing from the content view; the quoted text
      // only names the field in that error.
      target.tvPrice = finder.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      View view;
      // A view that is both a field and a click target is looked up once, cast for the field, and
      // the same reference is kept for unbind.
      view = finder.findRequiredView(source, R.id.iv_scan_pay, "field 'ivScanPay' and method 'onViewClicked'");
      target.ivScanPay = finder.castView(view, R.id.iv_scan_pay, "field 'ivScanPay'");
      ivScanPayClickView = view;
      // ButterKnife's debouncing listener suppresses rapid repeat clicks, so a quick double tap
      // normally reaches onViewClicked once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_face_pay, "field 'ivFacePay' and method 'onViewClicked'");
      target.ivFacePay = finder.castView(view, R.id.iv_face_pay, "field 'ivFacePay'");
      ivFacePayClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
      target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
      ivCloseClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // llFacePay is bound as a field only and gets no listener; face-pay clicks arrive through
      // ivFacePay.
      target.llFacePay = finder.findRequiredViewAsType(source, R.id.ll_face_pay, "field 'llFacePay'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.ll_member_pay, "field 'llMemberPay' and method 'onViewClicked'");
      target.llMemberPay = finder.castView(view, R.id.ll_member_pay, "field 'llMemberPay'");
      llMemberPayClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.tvMemberWallet = finder.findRequiredViewAsType(source, R.id.tv_member_wallet, "field 'tvMemberWallet'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // this.target is cleared last, so a repeated unbind fails here instead of hitting the
      // already-nulled view references below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvPrice = null;
      target.tvCount = null;
      target.ivScanPay = null;
      target.ivFacePay = null;
      target.ivClose = null;
      target.llFacePay = null;
      target.llMemberPay = null;
      target.tvMemberWallet = null;

      // Removing the listeners drops the anonymous classes' hold on the target dialog.
      ivScanPayClickView.setOnClickListener(null);
      ivScanPayClickView = null;
      ivFacePayClickView.setOnClickListener(null);
      ivFacePayClickView = null;
      ivCloseClickView.setOnClickListener(null);
      ivCloseClickView = null;
      llMemberPayClickView.setOnClickListener(null);
      llMemberPayClickView = null;

      this.target = null;
    }
  }
}
