/*
 * Wires an AlertDialog's views for ButterKnife. bind creates an InnerUnbinder whose constructor
 * looks up five required views in the source and stores them in the dialog's fields. It also sends
 * clicks on the close, cancel and confirm views to onViewClicked through debouncing listeners. The
 * unbinder keeps its own references to those three clickable views so that unbind can clear their
 * listeners after nulling the dialog's fields. Each unbinder can unbind only once.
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

public class AlertDialog$$ViewBinder<T extends AlertDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // All binding happens in the InnerUnbinder constructor, so the returned object is both the
    // result of binding and the handle for undoing it.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AlertDialog> implements Unbinder {
    protected T target;

    /**
     * Held apart from target.ivCloseAlert because unbind nulls the target's fields before it
     * removes listeners.
     */
    private View ivCloseAlertView;

    private View tvCancelAlertView;

    private View tvConfirmAlertView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView fails if the id is absent from source. The description names both the
      // field and the click method that depend on the view.
      view = finder.findRequiredView(source, R.id.iv_close_alert, "field 'ivCloseAlert' and method 'onViewClicked'");
      target.ivCloseAlert = finder.castView(view, R.id.iv_close_alert, "field 'ivCloseAlert'");
      ivCloseAlertView = view;
      // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not
      // reach onViewClicked twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.tvTitleAlert = finder.findRequiredViewAsType(source, R.id.tv_title_alert, "field 'tvTitleAlert'", TextView.class);
      target.tvHintAlert = finder.findRequiredViewAsType(source, R.id.tv_hint_alert, "field 'tvHintAlert'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_cancel_alert, "field 'tvCancelAlert' and method 'onViewClicked'");
      target.tvCancelAlert = finder.castView(view, R.id.tv_cancel_alert, "field 'tvCancelAlert'");
      tvCancelAlertView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_confirm_alert, "field 'tvConfirmAlert' and method 'onViewClicked'");
      target.tvConfirmAlert = finder.castView(view, R.id.tv_confirm_alert, "field 'tvConfirmAlert'");
      tvConfirmAlertView = view;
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
      // A null target marks an unbinder that has already been used, so a second unbind throws
      // instead of touching cleared view references.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.ivCloseAlert = null;
      target.tvTitleAlert = null;
      target.tvHintAlert = null;
      target.tvCancelAlert = null;
      target.tvConfirmAlert = null;

      // These references are still set at this point even though the target's fields were just
      // nulled, which is why they are stored separately.
      ivCloseAlertView.setOnClickListener(null);
      ivCloseAlertView = null;
      tvCancelAlertView.setOnClickListener(null);
      tvCancelAlertView = null;
      tvConfirmAlertView.setOnClickListener(null);
      tvConfirmAlertView = null;

      this.target = null;
    }
  }
}
