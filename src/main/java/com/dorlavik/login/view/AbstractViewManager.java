/*
 * Base for the views a DialogManager can show. Each holds the host activity, the dialog it lives
 * in, and the layout id the dialog sets as content before calling initDataAndSetLiscener.
 */
package com.dorlavik.login.view;

import android.app.Activity;

public abstract class AbstractViewManager {

	protected Activity mActivity;
	protected DialogManager mDialog;
	protected int mRootViewId; // 当前view的id
	

	public AbstractViewManager(Activity activity, int rootviewId,
			DialogManager dialog) {
		this.mRootViewId = rootviewId;
		this.mActivity = activity;
		this.mDialog = dialog;
	}

	// 子类须实现的方法，在dialog的oncreate中调用
	public abstract void initDataAndSetLiscener();

	public int getCurrentViewId() {
		return mRootViewId;
	}
}
