/*
 * Links LoginActivity's fields to views found by resource id, sends login-button clicks to
 * onViewClicked, and in unbind clears those fields and the click listener.
 */
package com.ke51.selservice.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.selservice.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new LoginActivity$$ViewBinder.InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {
    protected T target;

    /**
     * Holds the login button so that unbind can remove the listener set on it.
     */
    private View view2131230754;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.etShopId = finder.findRequiredViewAsType(source, R.id.et_shop_id, "field 'etShopId'", EditText.class);
      target.etTel = finder.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", EditText.class);
      target.etPassword = finder.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
      target.tvSn = finder.findRequiredViewAsType(source, R.id.tv_sn, "field 'tvSn'", TextView.class);
      target.ivSet = finder.findRequiredViewAsType(source, R.id.iv_set, "field 'ivSet'", ImageView.class);
      // findRequiredView throws if the id is missing, and the description string names both the
      // field and the click method in that error.
      View view = finder.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onViewClicked'");
      target.btLogin = finder.castView(view, R.id.bt_login, "field 'btLogin'");
      view2131230754 = view;
      // A DebouncingOnClickListener ignores further clicks until the main thread has handled the
      // current one, so a rapid double tap calls onViewClicked once.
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
      // A second unbind throws, because the first one sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etShopId = null;
      target.etTel = null;
      target.etPassword = null;
      target.tvSn = null;
      target.ivSet = null;
      target.btLogin = null;

      view2131230754.setOnClickListener(null);
      view2131230754 = null;

      this.target = null;
    }
  }
}
