/*
 * Initializes the Facebook SDK with the application context and logs any exception instead of
 * passing it on. This class does not extend Application, so its onCreate runs only when some code
 * calls it.
 */
package com.sdk.util.application;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.miriria.utils.Logcat;

/**
 * 初始化登录与分享所需的第三方SDK
 */
public class MyApplication {

    public void onCreate(Context context) {
        try {
            // 应用id与客户端token读取自 AndroidManifest.xml 的 meta-data
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        } catch (Exception e) {
            Logcat.showError("FacebookSdk init failed: " + e);
        }
    }
}
