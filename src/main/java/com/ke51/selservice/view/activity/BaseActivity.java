/*
 * Base screen for the app's activities, giving a full-screen window, a hidden navigation bar,
 * keyboard dismissal when touching outside a focused text field, a shared loading dialog, toasts
 * and small helpers. onCreate registers the activity with the default EventBus so any posted
 * ToastEvent is shown as a toast, and onDestroy unregisters it. Subclasses change behaviour by
 * overriding needHideNavigation and backBtnEnable. Every startActivity overload ends in
 * startActivity(Intent, boolean), which can also finish this screen.
 */
package com.ke51.selservice.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ke51.selservice.event.ToastEvent;
import com.ke51.selservice.net.http.result.BaseResult;
import com.ke51.selservice.utlis.DensityUtils;
import com.ke51.selservice.utlis.ParamsMaker;
import com.ke51.selservice.utlis.ParamsMap;
import com.ke51.selservice.view.dialog.LoadingDialog;
import com.ke51.selservice.view.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Set in onCreate, so it is null for any code that runs before super.onCreate.
	 */
	protected Context mContext;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// registerToEventBus returns true, so every instance registers; the isRegistered check
		// keeps EventBus from throwing on a second registration of the same object.
		if(registerToEventBus() && !EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		//hide battery
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;


		// Called here and again in onResume, because the system can show the bars again after the
		// activity loses the foreground.
		if (needHideNavigation()){
			hideNavigation();
		}

	}

	/**
	 * Only ACTION_DOWN is checked, so the keyboard is hidden once per gesture, and before super
	 * dispatches the event so it still goes away when a child consumes the touch.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}


	public void hideSoftInput(View v) {
		if (v != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * bounds; e.g. a field at (100,200) sized 300x50 gives false for a touch at (150,220) and true
	 * for one at (50,220), and the strict comparisons count a touch on the edge as outside.
	 */
	protected boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		}
		return false;
	}
	/**
	 * EventBus calls methods named onEventMainThread on the main thread, so the toast can touch
	 * the UI.
	 */
	public void onEventMainThread(ToastEvent event) {
		toast(event.msg);
	}
	private  boolean registerToEventBus() {
		return true;
	}

	@Override protected void onResume() {
		super.onResume();
		if (needHideNavigation()){
			hideNavigation();
		}

	}

	/**
	 * The default false makes onBackPressed ignore the back key; a subclass returns true to allow
	 * it.
	 */
	public boolean backBtnEnable() {
		return false;
	}

	protected boolean needHideNavigation(){
		return true;
	}

	public void hideNavigation(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.GONE);
		}else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}



	/**
	 * Making the button focusable in touch mode lets requestFocus succeed even when the screen is
	 * in touch mode.
	 */
	public void setFocusOnBtn(View btn){
		btn.setFocusable(true);
		btn.setFocusableInTouchMode(true);
		btn.requestFocus();
		btn.findFocus();
	}

	public void showLoadingDlg(){
		showLoadingDlg("请稍候...",true);
	}

	/**
	 * A single dialog is created the first time and reused afterwards; any exception thrown by
	 * setCancelable or show is swallowed, so the call never fails its caller.
	 */
	public void showLoadingDlg(String text,boolean cancelable) {

		if(mLoadingDialog == null) {
		    mLoadingDialog=new LoadingDialog(this);
		}
        try{
        	mLoadingDialog.setCancelable(cancelable);
			mLoadingDialog.show();
        }catch(Exception e){
        }
	}

	public void showLoadingDlg(boolean cancel){
		showLoadingDlg("请稍候...",cancel);
	}

	/**
	 * Does nothing if no dialog was ever created, and any exception from dismiss is ignored.
	 */
	public void dismissLoadingDlg(){
        try{
			if(mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
        }catch(Exception e){}
	}

	private  LoadingDialog mLoadingDialog;

	public void toast(String msg) {
		MyToast.show(this,msg);
	}

	public void toast(String msg, boolean isLong) {
		MyToast.show(this,msg,isLong);
	}

	public void toast(BaseResult data) {
		MyToast.show(this,data.getErrMsg());
	}

	/**
	 * The dialog is dismissed before super.onDestroy so it is not left attached to a window that
	 * is closing.
	 */
	@Override protected void onDestroy() {
		dismissLoadingDlg();
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	public ParamsMap map() {
		return ParamsMaker.get().make();
	}

	public ParamsMap map(String k, String v) {
		return ParamsMaker.get().make(k, v);
	}


	 protected boolean notNull(Object obj) {
		return !isNull(obj);
	}

	 protected boolean isNull(Object obj) {
		return obj == null;
	}

	/**
	 * null gives true, a String goes through TextUtils.isEmpty, an ArrayList is empty with no
	 * elements, and any other type gives false; e.g. "" is true, " " is false and an empty HashSet
	 * is false.
	 */
	public boolean isEmpty(Object obj) {
		if (null == obj) {
			return true;
		}

		if (obj instanceof String) {
			return TextUtils.isEmpty((String) obj);
		}

		if (obj instanceof ArrayList<?>) {
			return ((ArrayList<?>) obj).isEmpty();
		}

		return false;
	}

	public boolean notEmpty(Object obj) {
		return !isEmpty(obj);
	}

    protected int dp2px(float dpVal) {
        return DensityUtils.dp2px(dpVal);
    }

	public void startActivity(Class<?> c){
		startActivity(c,false);
	}

	public void startActivity(Class<?> c,boolean finish){
		startActivity(new Intent(this,c),finish);
	}

	/**
	 * super.startActivity is called directly here, because the startActivity(Intent) override
	 * below routes back into this method and would otherwise recurse.
	 */
	public void startActivity(Intent in,boolean finish){
		super.startActivity(in);
		if(finish){
			finish();
		}
	}

	@Override public void startActivity(Intent intent) {
		this.startActivity(intent,false);
	}

	/**
	 * Back is passed to the framework only when backBtnEnable allows it.
	 */
	@Override public void onBackPressed() {
		if(backBtnEnable()) {
			super.onBackPressed();
		}
	}
}
