/*
 * Static entry points for voice recording, playback, upload and download, login, channels and
 * messaging, of which only StartRec has a body; the others are empty and SendMessage returns
 * false. StartRec asks PermissionManager about RECORD_AUDIO for the activity held in
 * FitfunSDK.sGameActivity, so that field must be set before it is called.
 */
package com.fenberix.sdk.core;

import android.app.Activity;

import com.plugin.fitfun.FitfunSDK;
import com.plugin.permission.PermissionCallback;
import com.plugin.permission.PermissionManager;

public class YvChatManager {
	
    /**
     * Both parameters are ignored; the activity is read when the method is called, and the
     * permission request uses number 1.
     */
    public static void StartRec(final String param1,final String param2) {
    	Activity activity=FitfunSDK.sGameActivity;
    	PermissionManager.getInstance().judgePermissionState(activity,
    			"android.permission.RECORD_AUDIO", 1, new PermissionCallback() {
				@Override
				public void permissionCallback(Activity activity, int pmsNo) {
					// The permission number passed to the callback is handed straight back to the
					// manager; secondConfirm does nothing.
					PermissionManager.getInstance().setPermissionCallback(pmsNo);
				}
				@Override
				public void secondConfirm(Activity activity) {
				}
			});
    }
    public static void StopRec() {
    }
    public static void DownLoad(final String param1,final String param2,final String param3) {
    }
    public static void UpLoad(final String param1,final String param2) {
    }
    public static void Play(final String param1) {
    }
    public static void StopPlay() {
    }
    public static void Init(final String param1,final String param2) {
    }
    public static void Login(final String param1,final String param2) {
    }
    public static void Logout() {
    }
    public static void LoginChannel(final String param1) {
    }
    public static void LogoutChannel() {
    }
    /**
     * Nothing is sent, and the result is false in every case.
     */
    public static boolean SendMessage(final String param1,final String param2,final String param3) {
        return false;
    }
}
