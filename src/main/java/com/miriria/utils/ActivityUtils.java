/*
 * Maps an action constant to a system Intent and launches it from the given activity. The Intent
 * is one of camera capture, gallery picker, Wi-Fi settings or location settings. The boolean
 * result tells whether the launch happened: unknown actions and launch exceptions are logged and
 * turned into false instead of being thrown.
 */
package com.miriria.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.plugin.constant.EventDefine;

/**
 * 按 EventDefine 的动作启动系统界面
 */
public class ActivityUtils {

    /**
     * A negative requestCode means no result is wanted. Zero or above goes through
     * startActivityForResult, so the caller's onActivityResult receives the result. extra is read
     * only for camera capture.
     */
    public static boolean startActivity(Activity activity, int action, int requestCode, Object extra) {
        Intent intent;
        switch (action) {
            case EventDefine.EVENT_CAMCAPTURE_CLOSE:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Only a Uri extra sets the output target and grants URI permissions. Any other
                // type, or null, leaves the camera returning its default result.
                if (extra instanceof Uri) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, (Uri) extra);
                    // Without these grants the camera app could not write the photo into the
                    // caller's Uri.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                break;
            case EventDefine.EVENT_PHOTOALBUM_CLOSE:
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                break;
            case EventDefine.EVENT_WIFI_SETTING_CLOSE:
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                break;
            case EventDefine.EVENT_GPS_SETTING_CLOSE:
                intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                break;
            default:
                Logcat.showError("startActivity unknown action=" + action);
                return false;
        }
        // Catches launch errors, for example ActivityNotFoundException when no installed app
        // handles the Intent.
        try {
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            Logcat.showError("startActivity failed: " + e);
            return false;
        }
    }
}
