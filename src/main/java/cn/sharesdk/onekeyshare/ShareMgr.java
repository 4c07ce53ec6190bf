/*
 * Routes a screenshot share either to a Facebook share screen or to the SDK's own share, depending
 * on the is_sdk_share plugin setting. The setting is read on every call, and a missing key
 * defaults to "false", which picks the Facebook path.
 */
package cn.sharesdk.onekeyshare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;
import com.sdk.util.share.FacebookShareActivity;

public class ShareMgr {
	// 分享功能
	private static String tag = "FitfunSDK";
	private static FacebookShareActivity facebookShareActivity;

	public static void ScreenShotShare(final String imagePath, final String text) {
		// Only the exact string "false" takes this branch. Any other value, such as "true" or "0",
		// goes to FitfunSDK.ShowShare, which gets the image path but not the text.
		if ("false".equals(PluginConfig.getConfig(PluginConfig.ConfigKey.IS_SDK_SHARE, "false"))) {
			Log.i(tag, "ShareMgr imagePath="+imagePath+",text="+text);
			try {
				Handler mHandler = new Handler(Looper.getMainLooper());
				// The try covers only creating the Handler and posting; failures inside run() are
				// not caught here.
				mHandler.post(new Runnable() { // 在UI线程中执行该方法
					public void run() {
						Intent intent = new Intent(FitfunSDK.sGameActivity, FacebookShareActivity.class);
						Bundle bundle =new Bundle();
				        bundle.putString("imagePath", imagePath);
				        bundle.putString("text", text);
				        intent.putExtras(bundle);
						FitfunSDK.sGameActivity.startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			FitfunSDK.ShowShare(imagePath);
		}
	}
}
