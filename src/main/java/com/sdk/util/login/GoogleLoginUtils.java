/*
 * Starts Google Sign-In with an email request. onActivityResult turns the result into an id, name
 * and email map for the callback saved by the latest login call. The host must forward its
 * activity results, and results with other request codes are ignored.
 */
package com.sdk.util.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.miriria.utils.Logcat;

import java.util.HashMap;
import java.util.Map;

/**
 * Google 登录
 */
public class GoogleLoginUtils {
    /**
     * Results are filtered by this code alone, so other requests in the host activity must use
     * different codes.
     */
    public static final int RC_SIGN_IN = 9001;
    /**
     * Overwritten by each login call, so only the latest caller receives the result.
     */
    private static loginCallback sCallback;

    public interface loginCallback {
        void result(Map<String, String> result);
    }

    public static void login(Activity activity, loginCallback callback) {
        sCallback = callback;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_SIGN_IN);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        try {
            // getResult throws ApiException when sign-in fails or is cancelled. The exception is
            // logged and the callback is never called.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            Map<String, String> result = new HashMap<>();
            // The display name or email can be null, and the map then holds null values.
            result.put("id", account.getId());
            result.put("name", account.getDisplayName());
            result.put("email", account.getEmail());
            if (sCallback != null) {
                sCallback.result(result);
            }
        } catch (Exception e) {
            Logcat.showError("Google登录失败: " + e);
        }
    }
}
