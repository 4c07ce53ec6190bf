/*
 * Decides whether startup must wait on the secondary dex by comparing the SHA1-Digest that the
 * APK's JAR manifest records for classes2.dex with a digest saved after an earlier install
 * finished. needWait reads both values, and installFinish writes the current digest, into the same
 * SharedPreferences file named after the app's versionName. After installFinish, needWait returns
 * false until the classes2.dex digest or the version name changes. quickStart separately flags
 * processes whose name contains ":mini".
 */
package com.plugin.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.miriria.utils.Logcat;
import com.miriria.utils.PackageInfoUtils;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.lang3.StringUtils;

public class FitfunMultidexManager {

    private static FitfunMultidexManager sInstance;

    public static synchronized FitfunMultidexManager getInstance() {
        if (sInstance == null) {
            sInstance = new FitfunMultidexManager();
        }

        return sInstance;
    }

    /**
     * Storing the current digest here is what makes a later needWait call return false for this
     * same APK.
     */
    public void installFinish(Context context) {
        PackageInfo packageInfo = PackageInfoUtils.getPackageInfo(context);

        // The preference file is keyed by versionName, so a new version name starts with an empty
        // store and needWait finds no saved digest.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(packageInfo.versionName, Context.MODE_PRIVATE);

        sharedPreferences.edit().putString(FitfunMultidexApplication.KEY_DEX2_SHA1, get2thDexSHA1(context)).apply();
    }

    public boolean quickStart(Context context) {
        // getCurProcessName can return null; StringUtils.contains treats null as not containing
        // the text, so that case returns false.
        if (StringUtils.contains(getCurProcessName(context), ":mini")) {
            Logcat.showDebug("loadDex :mini start!");
            return true;
        } else {
            return false;
        }
    }

    public boolean needWait(Context context) {
        String current2thDexSHA1 = get2thDexSHA1(context);
        Logcat.showDebug("loadDex dex2-sha1 " + current2thDexSHA1);

        PackageInfo packageInfo = PackageInfoUtils.getPackageInfo(context);

        SharedPreferences sharedPreferences =
                context.getSharedPreferences(packageInfo.versionName, Context.MODE_PRIVATE);

        // The "" default makes a first run differ from any real digest: saved "" against current
        // "abc=" gives true. When classes2.dex has no manifest entry, both sides are "", so the
        // result is false.
        String saved2thDexSHA1 = sharedPreferences.getString(FitfunMultidexApplication.KEY_DEX2_SHA1, "");

        return !StringUtils.equals(saved2thDexSHA1, current2thDexSHA1);
    }

    public String get2thDexSHA1(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        // The APK at sourceDir is opened as a JAR so its manifest can be read, and
        // try-with-resources closes it on every path.
        try (JarFile jar = new JarFile(source)) {
            Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            // Manifest entries hold one attribute section per file, and only the classes2.dex
            // section is consulted.
            Attributes a = map.get("classes2.dex");
            if (a != null) {
                return a.getValue("SHA1-Digest");
            }

        } catch (Exception e) {
            // Any exception while opening or reading the APK is printed and then falls through to
            // the empty-string result below.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Finds this process's name by matching its pid against the running app process list from
     * ActivityManager.
     */
    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
        }
        // Reached when no entry matches or when the lookup throws. An exception, including one
        // from iterating a null list, is caught silently.
        return null;
    }

}
