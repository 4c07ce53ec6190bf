/*
 * Hosts one login-related view chosen by a string tag. The tag and callback are stored at
 * construction, and onCreate builds the matching AbstractViewManager, sets its layout as content
 * and lets it bind its widgets. Each view receives this dialog so it can find widgets in it and
 * dismiss it.
 */
package com.dorlavik.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.dorlavik.login.CallbackManager;
import com.miriria.utils.Logcat;

public class DialogManager extends Dialog {

	private Activity mActivity;
	private String mViewTag;
	private CallbackManager.LoginCallBack mLoginCallBack;

	public DialogManager(Activity activity, int theme, String tag,
			CallbackManager.LoginCallBack loginCallBack) {
		super(activity, theme);
		setOwnerActivity(activity);
		setCanceledOnTouchOutside(false); // 去除弹出框所在范围外的触屏监听
		this.mActivity = activity;
		this.mViewTag = tag;
		this.mLoginCallBack = loginCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// View selection waits for onCreate, which runs when the dialog is first shown, so nothing
		// is built at construction.
		selectDialogView(mActivity, mViewTag, mLoginCallBack);
	}

	private void selectDialogView(Activity activity, String tag,
			CallbackManager.LoginCallBack loginCallBack) {
		// 每次显示不同的dialog前，需要先setContentView 否则不生效
		AbstractViewManager viewManager = getCurrentView(activity, tag,
				loginCallBack);
		if (viewManager != null) {
			// setContentView must run before initDataAndSetLiscener, because that method looks up
			// its widgets in this content.
			super.setContentView(viewManager.getCurrentViewId());
			viewManager.initDataAndSetLiscener();
		} else {
			Logcat.showInfo("dialogManager为null");
		}
	}

	/**
	 * 根据tag标记选择当前窗口
	 * 
	 * @param activity
	 * @param tag
	 * @param loginCallBack
	 * @return
	 */
	private AbstractViewManager getCurrentView(Activity activity, String tag,
			CallbackManager.LoginCallBack loginCallBack) {
		AbstractViewManager view = null;
		// Only "login_select" and "bind_ccount" match. Any other tag returns null and the dialog
		// gets no content, and a null tag makes the switch throw a NullPointerException.
		switch (tag) {
		case "login_select":
			view = new LoginSelectDialog(activity, this, loginCallBack);
			break;

		case "bind_ccount":
			view = new BindAccountDialog(activity, this, loginCallBack);
			break;

		}

		return view;
	}
}
