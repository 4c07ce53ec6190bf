/*
 * Downloads the file chosen by the version check on its own thread, passing progress to Unity as a
 * percentage, and then starts installation. A failed download sends UpdateError 5 and stops the
 * thread. A successful one sends WaitforInstall and hands temp_file_path to the shared
 * DownloadInstallUtils instance.
 */
package com.plugin.autoupdate;

import android.util.Log;

import com.cyletix.utils.ApkUtils;
import com.miriria.utils.publicInterface.DownloadInstallUtils;
import com.quamevex.utils.HttpUtils;
import com.plugin.systemtool.SystemTool;
import com.plugin.unitymsg.PluginUnityMsg;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UpdateThread extends Thread {
    private static final String LISTENER_OBJ_NAME = "CAutoUpdate";
    private static final String LISTENER_MSG_UPDATE_PROGRESS = "DownloadProgress";
    private static final String LISTENER_MSG_UPDATE_ERROR = "UpdateError";
    private static final String LISTENER_MSG_WAITING_INSTALL = "WaitforInstall";
    private static final String ERROR_DOWNLOAD_FAILED = "5";
    private String m_update_type = null;
    private String m_temp_file_path = null;
    private String m_httpUrl = null;

    public UpdateThread(String httpUrl, String update_type, String temp_file_path) {
        m_httpUrl = httpUrl;
        m_update_type = update_type;
        m_temp_file_path = temp_file_path;
    }

    @Override
    public void run() {
        // HttpUtils reports progress as a fraction, which is scaled for Unity, so 0.5 is sent as
        // "50.0".
        HttpUtils.HttpDownloadProgressMsg msg = new HttpUtils.HttpDownloadProgressMsg() {

            @Override
            public void OnProgress(float progress) {
                PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_PROGRESS, String
                        .valueOf(progress * 100));
            }
        };

        // The installed APK path, its size and the free memory are gathered only for logging;
        // nothing below depends on them.
        String curPakName = UnityPlayer.currentActivity.getApplicationInfo().packageName;
        String oldApkPath = ApkUtils.getSourceApkPath(UnityPlayer.currentActivity, curPakName);
        long availMem = SystemTool.getAvailMemory();

        File file = new File(oldApkPath);
        if (file.exists()) {
            Log.e("AutoUpdate", "File Size : " + file.length());
        }
        Log.e("AutoUpdate", "availMem : " + availMem);

        // m_update_type must not be null, since equals is called on it directly.
        if (m_update_type.equals("update")) {
            Log.e("AutoUpdate", "DownloadPath:" + m_httpUrl);

            String utePkgPath = m_temp_file_path + "update.patch";
            Log.e("AutoUpdate", "utePkgPath:" + utePkgPath);

            HttpUtils http = new HttpUtils();
            if (!http.download(m_httpUrl, utePkgPath, msg)) {
                PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_ERROR,
                        ERROR_DOWNLOAD_FAILED);
                Log.e("AutoUpdate", "download failed");
                return;
            }
        } else {
            HttpUtils http = new HttpUtils();
            if (!http.download(m_httpUrl, m_temp_file_path, msg)) {
                PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_ERROR,
                        ERROR_DOWNLOAD_FAILED);
                Log.e("AutoUpdate", "download failed");
                return;
            }
        }

        // Reached only after a successful download.
        install();
    }

    /**
     * Notifies Unity first, then asks the shared DownloadInstallUtils instance to set the install
     * permission for m_temp_file_path on the current activity.
     */
    private void install() {
        PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_WAITING_INSTALL, "");
        DownloadInstallUtils downloadInstall = DownloadInstallUtils.getInstance();
        downloadInstall.setInstallPermission(m_temp_file_path, UnityPlayer.currentActivity);
    }
}
