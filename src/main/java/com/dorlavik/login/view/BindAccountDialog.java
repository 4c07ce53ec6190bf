/*
 * Fills the bind reminder layout with localized texts and routes its clicks. The Google and
 * Facebook buttons start the matching login through a new RequestManager, while the return and
 * continue-as-guest buttons only close the dialog. DialogManager creates it for the "bind_ccount"
 * tag, sets its layout, then calls initDataAndSetLiscener, and the click handler relies on the
 * fields that call fills.
 */
package com.dorlavik.login.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlavik.login.CallbackManager;
import com.dorlavik.login.RequestManager;
import com.cyletix.utils.ResourceUtil;
import com.plugin.language.DynamicSetLanguage;

public class BindAccountDialog extends AbstractViewManager implements View.OnClickListener {

	private CallbackManager.LoginCallBack mLoginCallBack;
	
	private TextView mBindReturn;
	private TextView mBindReminder;
	private TextView mBindExplain;
	
	private Button mBindGoogle;
	private Button mBindFacebook;
	private Button mContinueGuest;
	
	public BindAccountDialog(Activity activity, DialogManager dialog,
			CallbackManager.LoginCallBack loginCallBack) {
		super(activity, ResourceUtil.getLayoutId(activity, "fitfun_kindly_reminder"),
				dialog);
		this.mLoginCallBack = loginCallBack;
		
	}

	@Override
	public void onClick(View v) {
		// Views are matched against the stored fields, so this works only after
		// initDataAndSetLiscener has run. The Google and Facebook buttons leave the dialog open
		// while login goes on.
		if (v.equals(mBindReturn)) {
			mDialog.dismiss();
			
		} else if (v.equals(mBindGoogle)) { // googe绑定
			RequestManager manager = new RequestManager();
			// The LoginCallBack from the dialog's owner is passed on, so a Google result reaches
			// it as flag 2.
			manager.loginGoogle(mActivity, mLoginCallBack);
			
		} else if (v.equals(mBindFacebook)) { // facebook绑定
			RequestManager manager = new RequestManager();
			manager.loginFacebook(mActivity);
			
		} else if (v.equals(mContinueGuest)) {
			mDialog.dismiss();
		}

	}

	@Override
	public void initDataAndSetLiscener() {
		// 查找节点
		mBindReturn = mDialog.findViewById(ResourceUtil
				.getId(mActivity, "tv_return"));
		mBindReminder = mDialog.findViewById(ResourceUtil
				.getId(mActivity, "tv_reminder"));
		mBindExplain = mDialog.findViewById(ResourceUtil
				.getId(mActivity, "tv_explain"));

		mBindGoogle = mDialog.findViewById(ResourceUtil.getId(
				mActivity, "bind_google"));
		mBindFacebook = mDialog.findViewById(ResourceUtil.getId(
				mActivity, "bind_facebook"));
		mContinueGuest = mDialog.findViewById(ResourceUtil.getId(
				mActivity, "continue_guest"));

		// 设置内容
		mBindReturn.setText(DynamicSetLanguage.stringFormat(mActivity, "Return"));
		mBindReminder.setText(DynamicSetLanguage.stringFormat(mActivity, "bind_reminder"));
		mBindExplain.setText(DynamicSetLanguage.stringFormat(mActivity, "bind_explain"));

		mBindGoogle.setText(DynamicSetLanguage.stringFormat(mActivity, "bind_google"));
		mBindFacebook.setText(DynamicSetLanguage.stringFormat(mActivity, "bind_facebook"));
		mContinueGuest.setText(DynamicSetLanguage.stringFormat(mActivity, "bind_guest"));

		// 设置监听器
		mBindReturn.setOnClickListener(this);
		mBindGoogle.setOnClickListener(this);
		mBindFacebook.setOnClickListener(this);
		mContinueGuest.setOnClickListener(this);
	}
}
