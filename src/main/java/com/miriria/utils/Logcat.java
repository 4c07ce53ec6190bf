/*
 * Static helpers that send messages to Android's Log under one fixed tag, and only while the
 * public Debug flag is set. Debug starts false, so nothing is logged until a caller enables it,
 * and null messages are always skipped.
 */
package com.miriria.utils;

import android.util.Log;

public class Logcat {
    public static boolean Debug = false;
    private static String tag = "PlayKitSDK";
    /** 
     * Information log
     * 
     * @param s
     */
    public static void showInfo(String s) {
        if (isShow(s))
            Log.i(tag, s);
    }
    
    /** 
     * Warning log
     * 
     * @param s
     */
    public static void showWarn(String s) {
        if (isShow(s))
            Log.w(tag, s);
    }
    
    /** 
     * Error log
     * 
     * @param s
     */
    public static void showError(String s) {
        if (isShow(s))
            Log.e(tag, s);
    }

    /** 
     * Debug log mode
     * 
     * @param s
     */
    public static void showDebug(String s) {
        if (isShow(s))
            Log.d(tag, s);
    }
    
    /** 
     * Verbose log
     * 
     * @param s
     */
    public static void showVerbose(String s) {
        if (isShow(s))
            Log.v(tag, s);
    }
    
    private static boolean isShow(String s) {
        return Debug && s != null;
    }
}
