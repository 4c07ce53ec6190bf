/*
 * Static entry points for the app self-update flow. checkUpdate starts a CheckThread that compares
 * versions, and downloadUpdate starts an UpdateThread that fetches a file and hands it on for
 * installation. Both methods return at once. Results reach the Unity object named by
 * LISTENER_OBJ_NAME only as messages, using the message names and numeric error strings declared
 * here.
 */
package com.plugin.autoupdate;

import android.util.Log;

import com.miriria.utils.ActivityUtils;
import com.plugin.constant.EventDefine;
import com.unity3d.player.UnityPlayer;

/**
 * App自动更新管理类
 */
public class AutoUpdate {
    /**
     * These names and codes are what the Unity listener receives. CheckThread and UpdateThread
     * keep their own private copies, so a change here has to be repeated in those classes.
     */
    public static final String LISTENER_OBJ_NAME = "CAutoUpdate";
    public static final String LISTENER_MSG_CHECK_RESULT = "CheckResult";
    public static final String LISTENER_MSG_UPDATE_ERROR = "UpdateError";
    public static final String LISTENER_MSG_UPDATE_PROGRESS = "DownloadProgress";
    public static final String LISTENER_MSG_UPDATE_SUCCESS = "UpdateFinish";
    public static final String LISTENER_MSG_WAITING_INSTALL = "WaitforInstall";

    public static final String ERROR_LATEST_VERSION_INVALID = "1";
    public static final String ERROR_CURRENT_VERSION_INVALID = "2";
    public static final String ERROR_VERSION_DESERIAL_FAILED = "3";
    public static final String ERROR_INVALID_VERSION_FORMAT = "4";
    public static final String ERROR_DOWNLOAD_FAILED = "5";
    public static final String ERROR_PATCH_APK_FAILED = "6";
    public static final String ERROR_SYSTEM_SIZE_NOT_ENOUGH = "7";
    public static final String ERROR_CANCEL_UPDATE = "8";

    static {
        // The native library loads once, when the class is first used. If it cannot load, class
        // initialisation fails and none of these methods can run.
        System.loadLibrary("ApkPatchLibrary");
    }

    public static void checkUpdate(String httpUrl, String downloadUrl, String latestVersion) {
        Log.e("AutoUpdate", "start CheckThread");
        CheckThread chk_thread = new CheckThread(httpUrl, downloadUrl, latestVersion);
        chk_thread.start();
    }

    /**
     * With update_type "update", UpdateThread saves to temp_file_path plus "update.patch". Any
     * other value saves straight to temp_file_path.
     */
    public static void downloadUpdate(String httpUrl, String update_type, String temp_file_path) {
        Log.e("AutoUpdate", "start UpdateThread");
        UpdateThread updateThread = new UpdateThread(httpUrl, update_type, temp_file_path);
        updateThread.start();
    }

    public static void openWirelessSetting() {
        // 进入无线网络配置界面
        ActivityUtils.startActivity(UnityPlayer.currentActivity, EventDefine.EVENT_WIFI_SETTING_CLOSE, -1, null);
    }

}
