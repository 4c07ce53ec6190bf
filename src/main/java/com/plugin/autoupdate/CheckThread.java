/*
 * Runs the version check on its own thread. It takes the latest version name from the caller,
 * reads the installed one from SystemTool, splits both on dots and compares the three parts
 * numerically. Results go to the Unity listener: UpdateError with a code; UpdateFinish with "0"
 * when the strings match or "1" when the installed version is not older; or CheckResult. The
 * CheckResult payload joins the file type, the size reported by HttpUtils and the URL with "&".
 */
package com.plugin.autoupdate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.miriria.utils.MiscUtils;
import com.quamevex.utils.HttpUtils;
import com.plugin.systemtool.SystemTool;
import com.plugin.unitymsg.PluginUnityMsg;
import com.unity3d.player.UnityPlayer;

public class CheckThread extends Thread {

    private static final String LISTENER_OBJ_NAME = "CAutoUpdate";
    private static final String LISTENER_MSG_CHECK_RESULT = "CheckResult";
    private static final String LISTENER_MSG_UPDATE_ERROR = "UpdateError";
    private static final String LISTENER_MSG_UPDATE_SUCCESS = "UpdateFinish";

    private static final String ERROR_LATEST_VERSION_INVALID = "1";
    private static final String ERROR_CURRENT_VERSION_INVALID = "2";
    private static final String ERROR_VERSION_DESERIAL_FAILED = "3";
    private static final String ERROR_INVALID_VERSION_FORMAT = "4";
    private static final String ERROR_DOWNLOAD_FAILED = "5";

    private String m_httpUrl = null;
    /**
     * Base URL; the apk/ folder and file name are appended to it when a download path is built.
     */
    private String m_downloadUrl = null;
    private String m_versionName = null;

    public CheckThread(String httpUrl, String downloadUrl, String versionName) {
        m_httpUrl = httpUrl;
        m_downloadUrl = downloadUrl;
        m_versionName = versionName;
    }

    @Override
    public void run() {
        String curPakName = null;
        String latestVersionName = null;
        String curVersionName = null;

        // The latest version is taken from the constructor argument, not fetched over the network.
        latestVersionName = m_versionName;

        if (TextUtils.isEmpty(latestVersionName)) {
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_ERROR,
                    ERROR_LATEST_VERSION_INVALID);
            return;
        }

        // 获取package name
        curPakName = UnityPlayer.currentActivity.getApplicationInfo().packageName;
        curVersionName = SystemTool.getAppVersion();
        if (TextUtils.isEmpty(curVersionName)) {
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_ERROR, ERROR_CURRENT_VERSION_INVALID);
            return;
        }

        // An exact string match ends the check with UpdateFinish "0" before any parsing, so
        // "1.2.3" against "1.2.3" never reaches the format checks.
        if (curVersionName.equals(latestVersionName)) {
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_SUCCESS, "0");
            return;
        }

        String[] curVersionCodes = null;
        String[] latestVersionCodes = null;

        Log.i("GamePlayerVersionUpdate", "curVersion :" + curVersionName + ", latestVersion : " +
                latestVersionName);

        try {

            // Splits on literal dots, so "1.10.2" gives ["1","10","2"].
            curVersionCodes = getVersionCodes(curVersionName);
            latestVersionCodes = getVersionCodes(latestVersionName);

            Log.i("GamePlayerVersionUpdate", "CurVersion:" + curVersionCodes);
            Log.i("GamePlayerVersionUpdate", "LastVersion:" + latestVersionCodes);

        } catch (Exception e) {
            e.printStackTrace();
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_ERROR,
                    ERROR_VERSION_DESERIAL_FAILED);
            return;
        }

        if (curVersionCodes == null || latestVersionCodes == null) {
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_ERROR,
                    ERROR_INVALID_VERSION_FORMAT);
            return;
        }

        if (curVersionCodes.length != 3 || latestVersionCodes.length != 3) {
            Log.e("AutoUpdate", "CurVersionCodes len : " + curVersionCodes.length);
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_ERROR,
                    ERROR_INVALID_VERSION_FORMAT);
            return;
        }

        // Only an older installed version leads to the full-APK lookup. A newer one, or one
        // written differently but numerically equal, such as "1.02.3" against "1.2.3", reports
        // UpdateFinish "1".
        if (isNeedUpdate(curVersionCodes, latestVersionCodes)) {
            gotoDownloadCompleteFile(latestVersionCodes);
        } else {
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_SUCCESS, "1");
        }
    }

    /**
     * Compares the parts left to right as integers and stops at the first difference. For 1.9.5
     * against 1.10.0, 9 < 10 gives true, where a string comparison would order them the other way.
     * A non-numeric part sends UpdateError 4 and returns false.
     */
    private boolean isNeedUpdate(String[] curVersionCodes, String[] latestVersionCodes) {
        boolean bRet = false;
        try {
            for (int i = 0; i < 3; ++i) {
                int curNum = Integer.parseInt(curVersionCodes[i]);
                int lastNum = Integer.parseInt(latestVersionCodes[i]);

                if (curNum < lastNum) {
                    bRet = true;
                    break;
                } else if (curNum > lastNum) {
                    break;
                }
            }
        } catch (NumberFormatException e) {
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_ERROR,
                    ERROR_INVALID_VERSION_FORMAT);
            bRet = false;
        }

        return bRet;
    }

    private void gotoDownloadCompleteFile(String[] latestVersionCodes) {

        // For latest version 2.3.7 the file is 2_3_7.apk in folder apk/2.3.
        // MiscUtils.praseFileFullPath joins first the folder and then the file onto m_downloadUrl.
        String latestAppName = String.format("%s_%s_%s.apk",
                latestVersionCodes[0],
                latestVersionCodes[1],
                latestVersionCodes[2]);
        String storePath = String.format("apk/%s.%s", latestVersionCodes[0], latestVersionCodes[1]);

        String DownloadPath = MiscUtils.praseFileFullPath(m_downloadUrl, storePath);
        DownloadPath = MiscUtils.praseFileFullPath(DownloadPath, latestAppName);

        // Get Download App Length
        HttpUtils http = new HttpUtils();
        int fileSize = http.getDownloadFileSize(DownloadPath);
        // A negative size from HttpUtils counts as failure and sends code 5. Otherwise CheckResult
        // carries "full&size&url", for example "full&52428800&" followed by the URL.
        if (fileSize < 0) {
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_ERROR,
                    ERROR_DOWNLOAD_FAILED);
        } else {
            String update_info = "full&" + fileSize + "&" + DownloadPath;
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_CHECK_RESULT, update_info);
        }
    }

    /**
     * Builds a patch name from both versions, so 1.2.3 to 1.2.4 gives 1_2_3-1_2_4.patch in folder
     * update/1.2. It reports the type "update", which is the value that makes UpdateThread save to
     * update.patch.
     */
    private void gotoDownloadUpdatePatch(String[] curVersionCodes, String[] latestVersionCodes) {
        String fileName = String.format("%s_%s_%s-%s_%s_%s.patch",
                curVersionCodes[0],
                curVersionCodes[1],
                curVersionCodes[2],
                latestVersionCodes[0],
                latestVersionCodes[1],
                latestVersionCodes[2]);
        String storePath = String.format("update/%s.%s", latestVersionCodes[0], latestVersionCodes[1]);

        String DownloadPath = MiscUtils.praseFileFullPath(m_downloadUrl, storePath);
        DownloadPath = MiscUtils.praseFileFullPath(DownloadPath, fileName);
        Log.e("AutoUpdate", "DownloadPath:" + DownloadPath);

        // Get Download App Length
        HttpUtils http = new HttpUtils();
        int fileSize = http.getDownloadFileSize(DownloadPath);
        if (fileSize < 0) {
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_UPDATE_ERROR,
                    ERROR_DOWNLOAD_FAILED);
        } else {
            String update_info = "update&" + fileSize + "&" + DownloadPath;
            PluginUnityMsg.SendUnityMessage(LISTENER_OBJ_NAME, LISTENER_MSG_CHECK_RESULT, update_info);
        }
    }

    /**
     * Returns null for an empty URL. Otherwise it returns whatever HttpUtils.request gives for a
     * GET with an empty parameter string.
     */
    private String getLatestVersionName(String httpUrl) {
        String latestVersionName = null;
        if (TextUtils.isEmpty(httpUrl)) {
            return latestVersionName;
        }

        String param = "";
        HttpUtils httpUtils = new HttpUtils();

        latestVersionName = httpUtils.request(HttpUtils.enumHttpRequestMethod.enumHttpRequest_Get,
                httpUrl, param);

        return latestVersionName;
    }

    /**
     * Reads versionName from the package manager. It returns null when the package name is empty,
     * when the package info is null or when the package is not found.
     */
    private String getCurVersionName(String curPakName) {
        String curVersionName = null;
        if (TextUtils.isEmpty(curPakName)) {
            return curVersionName;
        }

        try {
            PackageInfo pkgInfo = UnityPlayer.currentActivity.getPackageManager()
                    .getPackageInfo(curPakName, 0);
            if (pkgInfo == null) {
                return curVersionName;
            } else {
                curVersionName = pkgInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return curVersionName;
    }

    /**
     * Returns null for empty input. The regex escape makes the dot literal, since a bare "."
     * matches every character. split drops trailing empty parts, so "1.2." gives two parts.
     */
    private String[] getVersionCodes(String versionName) {
        String[] versionCodes = null;
        if (TextUtils.isEmpty(versionName)) {
            return versionCodes;
        }

        try {
            versionCodes = versionName.split("\\.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCodes;
    }
}
