/*
 * Process-wide holder, fetched through getInstance, for the UnityPlayer, a real-name string and
 * one reusable blocking progress dialog, plus a helper that empties merge_Activity's shared row
 * lists. The dialog methods post to the UI thread of FitfunSDK.sGameActivity, which must be set
 * before they are called.
 */
package com.plugin.fitfun.bean;

import android.app.ProgressDialog;

import com.miriria.utils.Logcat;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.fitfun.activity.merge_Activity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class AppData {
    private static AppData sInstance;
    private UnityPlayer mUnityPlayer;
    /**
     * 真实名字
     */
    private String mRealName;
    private ProgressDialog mProgressDialog;

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists yet.
     */
    public static AppData getInstance() {
        if (sInstance == null) {
            synchronized (AppData.class) {
                if (sInstance == null) {
                    sInstance = new AppData();
                }
            }
        }
        return sInstance;
    }
    public String getRealName() {
        return mRealName;
    }

    public void setRealName(String mRealName) {
        this.mRealName = mRealName;
    }

    /**
     * Empties grade, id_2, name and sex in that order; each must be non-null, or the loop throws
     * at that list.
     */
    public void clear(){
        ArrayList[] list={merge_Activity.grade,merge_Activity.id_2,merge_Activity.name,merge_Activity.sex};
        for(int i = 0;i<list.length;i++){
            list[i].clear();
            list[i]=null;
        }
        Logcat.showInfo("ArrayList clear");
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    public void setUnityPlayer(UnityPlayer mUnityPlayer) {
        this.mUnityPlayer = mUnityPlayer;
    }

    public void showDialog(final String title, final String msg) {
        FitfunSDK.sGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first call builds the dialog with its title and message; later calls
                // re-show that same dialog, so their title and msg arguments are not applied.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(FitfunSDK.sGameActivity, title, msg);
                    mProgressDialog.setCancelable(false);
                } else {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
            }
        });
    }

    public void hideDialog() {
        FitfunSDK.sGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing keeps the dialog object, so showDialog can reuse it.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

}
