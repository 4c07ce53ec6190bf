/*
 * Wraps the Facebook LoginManager. login() creates one callback manager, registers a result
 * handler on it, and starts a login that asks only for the public_profile permission. The host
 * activity must pass its results to onActivityResult, or the handler never fires. Cancels and
 * errors are only logged.
 */
package com.sdk.util.login;

import android.app.Activity;
import android.content.Intent;

import com.dorlavik.login.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miriria.utils.Logcat;

import java.util.Collections;

/**
 * Facebook 登录，成功后以 flag 1 和 Facebook 用户id 回调
 */
public class FacebookLoginUtils {
    /**
     * Created on the first login and kept for the life of the process. Before then,
     * onActivityResult ignores every result.
     */
    private static com.facebook.CallbackManager sCallbackManager;
    /**
     * A single shared slot that each setLoginCallBack replaces. It is read when the result
     * arrives, not when login starts.
     */
    private static CallbackManager.LoginCallBack sLoginCallBack;

    public static void setLoginCallBack(CallbackManager.LoginCallBack loginCallBack) {
        sLoginCallBack = loginCallBack;
    }

    public static void login(Activity activity) {
        // The handler is registered only on the first login, and later logins reuse it.
        if (sCallbackManager == null) {
            sCallbackManager = com.facebook.CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    String userId = loginResult.getAccessToken().getUserId();
                    Logcat.showInfo("Facebook登录成功，userId=" + userId);
                    // With no callback set, a successful login is only logged.
                    if (sLoginCallBack != null) {
                        sLoginCallBack.onCallback(1, userId);
                    }
                }

                @Override
                public void onCancel() {
                    Logcat.showInfo("Facebook登录取消");
                }

                @Override
                public void onError(FacebookException error) {
                    Logcat.showError("Facebook登录失败: " + error);
                }
            });
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
