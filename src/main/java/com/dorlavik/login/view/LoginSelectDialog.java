/*
 * Shows the sign-in choice layout with Facebook, Google and guest buttons and acts on the one
 * chosen. Every choice closes the dialog first. Facebook and Google then start login through a new
 * RequestManager, while guest records the login type and reports straight to the LoginCallBack.
 * The flags reaching the callback tell the choices apart: 2 for Google, 3 for guest.
 */
package com.dorlavik.login.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.dorlavik.login.CallbackManager;
import com.dorlavik.login.RequestManager;
import com.cyletix.utils.ResourceUtil;
import com.miriria.utils.Logcat;
import com.plugin.language.DynamicSetLanguage;
import com.sdk.fitfun.bean.GameDate;

public class LoginSelectDialog extends AbstractViewManager implements View.OnClickListener {

	private Button facebookButton;
	private Button googleButton;
	private Button guestButton;
	private CallbackManager.LoginCallBack mLoginCallBack;
	private String tag = "FitfunSDK";

	public LoginSelectDialog(Activity activity, DialogManager dialog, CallbackManager.LoginCallBack loginCallBack) {
		super(activity, ResourceUtil.getLayoutId(activity, "sign_in_activity"), dialog);
		this.mLoginCallBack = loginCallBack;
	}

	@Override
	public void initDataAndSetLiscener() {
		facebookButton = mDialog.findViewById(ResourceUtil.getId(mActivity, "facebook_button"));
		googleButton = mDialog.findViewById(ResourceUtil.getId(mActivity, "google_button"));
		guestButton = mDialog.findViewById(ResourceUtil.getId(mActivity, "guest_button"));
		
		googleButton.setText(DynamicSetLanguage.stringFormat(mActivity,
				"googlektext"));
		guestButton.setText(DynamicSetLanguage.stringFormat(mActivity,
				"visitortext"));
		facebookButton.setText(DynamicSetLanguage.stringFormat(mActivity,
				"facebooktext"));
		
		facebookButton.setOnClickListener(this);
		googleButton.setOnClickListener(this);
		guestButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by resource ids looked up again on each click, rather than by
		// comparing view objects as BindAccountDialog does.
		if (v.getId() == ResourceUtil.getId(mActivity, "facebook_button")) {
			mDialog.dismiss();
			RequestManager manager = new RequestManager();
			manager.loginFacebook(mActivity);

		} else if (v.getId() == ResourceUtil.getId(mActivity, "google_button")) {
			// The dialog is dismissed before login starts, so it is already gone whatever the
			// login outcome.
			mDialog.dismiss();
			RequestManager manager = new RequestManager();
			manager.loginGoogle(mActivity, mLoginCallBack);

		} else if (v.getId() == ResourceUtil.getId(mActivity, "guest_button")) {
			Logcat.showDebug("Guest login");
			GameDate.getInstance().setLoginType("Guest");
			mDialog.dismiss();
			// Guest sends no server request here. The caller gets flag 3 with a null user id and
			// must handle that missing id.
			mLoginCallBack.onCallback(3, null);

		}
	}

}
