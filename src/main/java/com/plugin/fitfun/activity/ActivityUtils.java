/*
 * A process-wide registry of open SDK activities. Screens attach and detach themselves, and exit()
 * finishes whichever are still registered. All list access is synchronized on the single instance.
 */
package com.plugin.fitfun.activity;

import android.app.Activity;

import com.miriria.utils.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的SDK界面
 */
public class ActivityUtils {

    private static ActivityUtils sInstance;
    private final List<Activity> mActivities = new ArrayList<>();

    public static synchronized ActivityUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityUtils();
        }
        return sInstance;
    }

    public synchronized void attach(Activity activity) {
        // Ignoring duplicates means each activity is finished once.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void detach(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 结束全部界面
     */
    public synchronized void exit() {
        // Iterates over a copy, so a detach call made on this thread during the loop cannot break
        // the iteration.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    /**
     * 结束全部界面并以code结束进程
     */
    public void exit(Activity activity, int code) {
        Logcat.showInfo("exit app, code=" + code);
        // System.exit ends the process right after the finish requests are issued.
        exit();
        System.exit(code);
    }
}
