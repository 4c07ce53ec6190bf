/*
 * Starts the account actions the login dialogs offer. It either signs and sends a visitor bind
 * request to the SDK server, or records the login type in GameDate and hands off to the Google or
 * Facebook login helpers. Each instance keeps the request thread and signature of its latest bind
 * call, and the dialogs create a fresh instance per click. Results return through the
 * CallbackManager interfaces: bind passes the server code, Google login passes 2 with the account
 * id, and Facebook login reports nothing here.
 */
package com.dorlavik.login;

import android.app.Activity;
import android.util.Log;

import com.miriria.utils.Logcat;
import com.miriria.utils.SingleToast;
import com.quamevex.utils.MD5Utils;
import com.quamevex.utils.RequestThread;
import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.language.Switch_language;
import com.plugin.systemtool.SystemTool;
import com.sdk.fitfun.bean.GameDate;
import com.sdk.util.login.FacebookLoginUtils;
import com.sdk.util.login.GoogleLoginUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestManager {
	// 验证登录线程
	private RequestThread validateThread;
	private String sign;
	private String appid = FitfunSDK.getAppId();

	public void bindAccount(Activity context, final CallbackManager.bindCallBack bindCallBack) {
		// 发送验证请求
		Logcat.showDebug("start bindAccount");
		String imei = SystemTool.GetDeviceID(context);

		// The signature is the MD5 of the sent values joined as key=value pairs with '#' and
		// ending with the app secret, for example
		// "appId=A#channelid=C#openid=O#uid=U#imei=I#secret=S". Changing the order, a key name or
		// a value changes the hash. The secret itself is not sent as a parameter.
		String initString = "appId=" + appid + "#channelid=" + getChannelId()
				+ "#openid=" + GameDate.getInstance().getOpenId() + "#uid="
				+ GameDate.getInstance().getUserId() + "#imei=" + imei
				+ "#secret=" + FitfunSDK.getAppSecrect();
		sign = MD5Utils.getMD5OfString(initString);

		// 网络请求
		validateThread = new RequestThread(FitfunSDK.getSDKURL("https://%s/webservice/visitor-bind.fhtml"),
				new RequestThread.RespCallBack() {
					@Override
					public void onCallBack(int code, String msg,
							JSONArray jsonArray, JSONObject jsonObject) {
						// 验证成功
						if (code == 1) {
							Logcat.showInfo("绑定成功");
							try {
								String signString = jsonObject.getString("msg");
								SingleToast.showToast(FitfunSDK.sGameActivity,
										signString);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The bind callback runs for every code, success or not, always with an
						// empty user id.
						bindCallBack.onCallback(code, "");
					}
				});
		validateThread.SetParam("imei", imei);
		validateThread.SetParam("channelid", getChannelId());
		validateThread.SetParam("openid", GameDate.getInstance().getOpenId());
		validateThread.SetParam("sign", sign);
		validateThread.SetParam("uid", GameDate.getInstance().getUserId());
		validateThread.SetParam("lang", getLang());
		validateThread.SetParam("appId", appid);
		// gameid carries the server id, while appId carries the app id.
		validateThread.SetParam("gameid", FitfunSDK.getServerID());

		validateThread.start();

	}

	public void loginGoogle(Activity context,
			final CallbackManager.LoginCallBack loginCallBack) {
		Logcat.showInfo("Google login");
		// The login type is recorded before the helper is called, so it is set even if the Google
		// flow never returns a result.
		GameDate.getInstance().setLoginType("Google");

		GoogleLoginUtils.login(context, new GoogleLoginUtils.loginCallback() {
			@Override
			public void result(Map<String, String> result) {
				String userID = result.get("id");
				Logcat.showInfo("Google直接登录成功，userIds=" + userID);
				// Flag 2 marks a Google login. The id comes from the result map's "id" entry and
				// is null if that key is absent.
				loginCallBack.onCallback(2, userID);
			}
		});
	}

	public void loginFacebook(Activity context) {
		Logcat.showDebug("Facebook login");
		/** facebook 点击登录按钮 */
		GameDate.getInstance().setLoginType("Facebook");
		// No callback is passed, so a Facebook result never reaches a LoginCallBack from this
		// method.
		FacebookLoginUtils.login(context);
	}

	/**
	 * Reads ChannelID from the plugin config on each call, returning an empty string when it is
	 * unset.
	 */
	private String getChannelId() {
		String ChannelID = PluginConfig.getConfig("ChannelID", "");
		Log.d("FitfunSDK", "ChannelID="+ChannelID);
		return ChannelID;
	}

	private String getLang() {
		String language = Switch_language.getLanguageKind();
		String lang = "";

		// Maps the current language kind to a short code: "th-rTH" gives "th", "zh-rCN" gives
		// "cn", and "en-rUS" or any other value, including null, gives "en".
		if ("en-rUS".equals(language)) {
			lang = "en";
		} else if ("th-rTH".equals(language)) {
			lang = "th";
		} else if ("zh-rCN".equals(language)) {
			lang = "cn";
		} else {
			lang = "en";
		}
		return lang;
	}

	private void addPublicParameter() {
		validateThread.SetParam("appId", appid);
		validateThread.SetParam("platform", "1");
		validateThread.SetParam("brand", SystemTool.getMobileBrand()); // 手机品牌
		validateThread.SetParam("model", SystemTool.getMobileModel());
		validateThread.SetParam("network", SystemTool.getNetType()); // 手机网络
		validateThread.SetParam("version", SystemTool.getAppVersion()); // 游戏版本
		validateThread.SetParam("osversion", SystemTool.getOSVersion()); // 手机系统版本

		Log.d("FitfunSDK", "appId=" + appid + ",gameid: "+",手机品牌:"
				+ SystemTool.getMobileBrand() + ",手机型号:"
				+ SystemTool.getMobileModel() + ",手机网络:"
				+ SystemTool.getNetType() + ",游戏版本:"
				+ SystemTool.getAppVersion() + ",手机系统版本:"
				+ SystemTool.getOSVersion());
	}

}
