/*
 * Static helpers that report app, device, memory and network details, manage two storage folders
 * and can relaunch the app. All of them read the one Context held in mContext. Device identity
 * follows one path: GetDeviceID picks either a UUID built from telephony and ANDROID_ID values, or
 * a random UUID stored in a file under getPath and read back through readFile. Several methods
 * catch failures and return an empty, zero or fallback string instead of throwing.
 */
package com.plugin.systemtool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miriria.utils.Logcat;
import com.miriria.utils.SingleToast;
import com.quamevex.utils.TextUtils;
import com.plugin.crash.FitfunApplication;
import com.plugin.permission.PermissionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.List;
import java.util.UUID;

public class SystemTool {

    /**
     * Assigned once when the class initializes and never reassigned here, so the application
     * instance must already be set before any method of this class is first used.
     */
    private static Context mContext = FitfunApplication.sApplication;

    /**
     * Looks up this package's own info. Any exception yields "unknown" instead of null.
     */
    public static String getLocalAppVersion() {
        String versionName = null;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(GetPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "unknown";
        }
        return versionName;
    }

    public static String getAppName(){

        String appName = "";
        try {
            ApplicationInfo applicationInfo = mContext.getApplicationInfo();
            // getApplicationLabel returns a CharSequence, which String.valueOf turns into a
            // String. On failure the empty default is returned.
            appName = String.valueOf(mContext.getPackageManager().getApplicationLabel(applicationInfo));
            Logcat.showInfo("getAppName="+appName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    public static String getDCIMPath(){

        // The folder is the external storage root plus the app label, created only while write
        // permission is granted. If getAppName returned "", the path is just the root with a
        // trailing separator.
        if (PermissionManager.getInstance().judgePermissionAuthorize(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){

            String folderName = Environment.getExternalStorageDirectory() + File.separator + getAppName();

            File file = new File(folderName);
            if (!file.exists()) {//如果文件夹不存在

                Logcat.showInfo("目录不存在");
                if (file.mkdirs()) {//创建文件夹

                    Logcat.showInfo("创建成功");

                }
                else {
                    Logcat.showInfo("创建失败");
                    // An empty result signals that the folder could not be created, the same value
                    // returned when permission is missing.
                    folderName = "";
                }

            }
            else {
                Logcat.showInfo("目录已存在");
            }

            Logcat.showInfo("showShare,path="+folderName);
            return folderName;

        }
        else {
            SingleToast.showToast(mContext,"无存储权限，请去设置中授权！");
            Logcat.showInfo("showShare,path=");
            return "";
        }

    }

    /**
     * Splits on a literal dot, escaped because split takes a regex: "1.2.3" gives ["1","2","3"].
     * Null or empty input returns null.
     */
    private static String[] getVersionCodes(String version) {
        if (TextUtils.isEmpty(version)){
            return null;
        }

        try {
            return version.split("\\.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getAppVersion() { return getLocalAppVersion(); }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileBrand() { return Build.BRAND; }

    public static String getProductId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getProvidersName() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "unknow";
        }
        // A device with no phone radio reports "unknow", spelled as the code returns it.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return "unknow";
        } else {
            String operator = telephonyManager.getSimOperator();
            Log.e("getSimOperator", "getSimOperator : " + operator);
            // Compares the SIM operator code by prefix. Three groups of prefixes map to three
            // carrier labels; for example "46001" matches the second group. An empty operator
            // string matches nothing and falls through to "unknow".
            if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46004") || operator.startsWith("46006")) {
                return "China Mobile";
            }

            if (operator.startsWith("46001") || operator.startsWith("46005") || operator.startsWith("46007")) {

                return "China UniCom";
            }

            if (operator.startsWith("46003")) {

                return "China TeleCom";
            }

            return "unknow";
        }
    }

    public static String getNetType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is tested first, so when both Wi-Fi and mobile are connected the result is "wifi".
        // Any connected mobile network reports "GPRS" whatever its generation.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return "wifi";
        }
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return "GPRS";
        }
        return "unknown";
    }

    /**
     * These three describe this process's Java heap, not device RAM. Total is what is currently
     * reserved, free is the unused part of that, and max is the ceiling the heap may grow to.
     */
    public static long getTotalMemOfApp() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getFreeMemOfApp() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long getMaxMemOfApp() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Device-wide available RAM in bytes, filled into a MemoryInfo by ActivityManager.
     */
    public static long getAvailMemory() {// 获取android当前可用内存大小

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return mi.availMem;
    }

    public static long getTotalMemory() {
        long totalMemorySize = 0;
        String dir = "/proc/meminfo";
        try {
            try (FileReader fr = new FileReader(dir);
                 BufferedReader br = new BufferedReader(fr, 8192)) {
                // Only the first line is read. For "MemTotal:  3882124 kB" the whitespace split
                // gives index 1 = "3882124", and multiplying by 1024L in long arithmetic gives
                // 3975294976 bytes without int overflow. Any read or parse failure returns 0.
                String memoryLine = br.readLine();
                // 第一行形如 "MemTotal:  xxx kB"
                totalMemorySize = Integer.parseInt(memoryLine.split("\\s+")[1]) * 1024L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalMemorySize;

    }

    public static void clearMemory() {
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rapis = mActivityManager.getRunningAppProcesses();

        if (rapis == null) // 在某些特殊情况下，会获取不到正在运行的进程，此时rapis为null
            return;
        for (int i = 0; i < rapis.size(); i++) {
            ActivityManager.RunningAppProcessInfo rapi = rapis.get(i);
            String[] pkgList = rapi.pkgList; // 获得运行在该进程里的所有应用程序包

            int importance = rapi.importance;

            // Importance numbers grow as a process matters less, so "greater than
            // IMPORTANCE_FOREGROUND" selects every non-foreground process. Each package in such a
            // process is passed to killBackgroundProcesses.
            if (importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // 非前台进程，可以被回收

                for (int j = 0; j < pkgList.length; j++) {
                    mActivityManager.killBackgroundProcesses(pkgList[j]);
                }
            }
        }

    }

    /**
     * The app-internal files directory plus "/lw", which needs no permission. Unlike getDCIMPath,
     * the path is returned even when mkdirs fails.
     */
    public static String getPath() {
        String path =mContext.getFilesDir().getAbsolutePath()+"/lw";
        Logcat.showInfo("DCIMPath="+path);

        File file =new File(path);
        if (!file.exists()){
            Logcat.showInfo("目录不存在，开始创建");
            if (file.mkdirs())
            {
                Logcat.showInfo("创建成功");
            }
            else {
                Logcat.showInfo("创建失败");
            }
        }
        else {
            Logcat.showInfo("目录已存在");
        }

        return path;
    }

    public static String getLocalMac() {
        return GetDeviceID(mContext);
    }

    /**
     * When READ_PHONE_STATE is granted and the device is below Android 10, the telephony-derived
     * UUID is returned. On Android 10 and later, or without the permission, the file-stored random
     * UUID is used.
     */
    public static String GetDeviceID(Context context) {
        if (PermissionManager.getInstance().judgePermissionAuthorize(context, Manifest.permission.READ_PHONE_STATE)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return getDeviceId10();
            }
            else {
                Logcat.showInfo("android 10以下获取");
                return GetDeviceID();
            }
        }
        else {
            return getDeviceId10();
        }
    }

    /**
     * A fresh UUID is generated on each call but written only when the file does not exist yet.
     * The first stored value is therefore returned on every later call for as long as the file
     * remains.
     */
    private static String getDeviceId10(){
        String deviceId = null;
        String randomUUID = UUID.randomUUID().toString();
        String path = getPath() + "/myfile.txt";

        File file = new File(path);
        if (!file.exists()) {
            Logcat.showInfo("文件不存在，开始创建");
            Logcat.showInfo("randomUUID="+randomUUID);
            try (FileOutputStream fos = new FileOutputStream(path)) {
                fos.write(randomUUID.getBytes());
                Logcat.showInfo("文件创建完成");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logcat.showInfo("GetDeviceID的path="+path);
        Logcat.showInfo("文件存在，开始读取");
        // The file holds one UUID with no newline, so the last line readFile returns is that UUID.
        // If the write failed, readFile returns an empty string.
        deviceId = readFile(path);
        Logcat.showInfo("readFile value="+deviceId);
        if (deviceId ==null){

            Logcat.showInfo("deviceId 为null");
        }
        return deviceId;
    }

    /**
     * Keeps only the last line read, so a file with lines "a" and "b" returns "b". An empty or
     * unreadable file returns "".
     */
    public static String readFile(String path){
        String temp ="",content ="";
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {

            while ((temp=br.readLine()) != null){
                content =temp;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static String GetDeviceID() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Prefixing "" turns a null return into the text "null", so the hashCode calls below
        // always have a string to hash.
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId =
                "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
        // The first UUID half is the androidId hash widened to long. The second half puts the
        // tmDevice hash in the upper 32 bits and ORs in the tmSerial hash. The same three inputs
        // always give the same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    public static String GetPackageName() {
        return mContext.getPackageName();
    }

    /**
     * Returns getDeviceId with no exception handling. getImei makes the same call but catches
     * failures and returns "".
     */
    public static String GetImei() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Looks only at the active network; when there is none the result is false.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Unlike the other methods this is an instance method, so it needs a SystemTool object to call
     * it.
     */
    public boolean isWifiConnected() {

        ConnectivityManager mConnectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo != null) {
            return mWiFiNetworkInfo.isAvailable();
        }
        return false;
    }

    public static void RestartApp() {
        // Gets the launch intent for this package. NEW_TASK is needed to start an activity from a
        // non-activity context, and CLEAR_TOP brings the launch activity to the front of an
        // existing task.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(GetPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static String getImei( ) {
        String imei ="";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
             imei = telephonyManager.getDeviceId();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    @SuppressLint("MissingPermission")
    public static String getPhoneNumber( ) {
        String phonenumber ="";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String line1Number = telephonyManager.getLine1Number();

            if (line1Number ==null){
                return phonenumber;
            }

            // A number containing "+86" followed by 11 digits is 14 characters, so substring(3,14)
            // keeps those 11 digits. A shorter string throws, which is caught and leaves "".
            if (line1Number.contains("+86")){
                phonenumber = line1Number.substring(3,14);
                Logcat.showInfo("cn +86="+phonenumber);
            }
            else if (line1Number.contains("+")){
                // 非国内号码不返回
                Logcat.showInfo("非cn =");
            }
            else {
                // A number with no "+" is returned unchanged; a "+" number from another country
                // code returns "".
                phonenumber = line1Number;
                Logcat.showInfo("cn ="+phonenumber);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return phonenumber;
    }

    public static String getAndroidID() {

        // Same lookup as getProductId: the secure ANDROID_ID setting.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Returns the fixed value 10.0f on every call.
     */
    public static float getFloatValue() {

        return 10.0f;
    }

}
