/*
 * Reports memory figures to the Unity side as strings in megabytes and can ask the system to kill
 * background processes. getAvailMemory uses ActivityManager.MemoryInfo from the current Unity
 * activity, getTotalMemory parses /proc/meminfo, and clearMemory walks the running processes.
 */
package com.plugin.memorytool;

import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class MemoryTool {
    public static String getAvailMemory() {//获取可用内存大小
        ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is measured in bytes, and integer division truncates. For example,
        // 1,610,612,736 bytes returns "1536".
        return String.valueOf(mi.availMem / (1024 * 1024));
    }

    //获得系统总内存
    public static String getTotalMemory() {
        long totalMemorySize = 0;
        String dir = "/proc/meminfo";//系统内存信息文件
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 8192);
            String memoryLine = br.readLine();
            // The first line reads MemTotal followed by a kB count, so token [1] is in kB, and
            // multiplying by 1024L converts it to bytes using long arithmetic. An IOException
            // leaves the total at 0, so the method returns "0".
            totalMemorySize = Integer.parseInt(memoryLine.split("\\s+")[1]) * 1024L;//获得系统总内存
            br.close();
        } catch (IOException e) {
        }
        return String.valueOf(totalMemorySize / (1024 * 1024));//以M为单位
    }

    public static void clearMemory() {
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        if (appProcessInfoList == null) return;
        for (int i = 0; i < appProcessInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = appProcessInfoList.get(i);
            String[] pkgList = appProcessInfo.pkgList;
            // Higher importance values mean less important processes. Only processes ranked below
            // FOREGROUND have their packages passed to killBackgroundProcesses, which requires the
            // KILL_BACKGROUND_PROCESSES permission.
            if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (int j = 0; j < pkgList.length; j++) {
                    activityManager.killBackgroundProcesses(pkgList[j]);
                }
            }
        }
    }
}
