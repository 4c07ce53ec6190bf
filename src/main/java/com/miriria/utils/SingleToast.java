/*
 * Keeps one static Toast so that repeated messages replace each other instead of queueing up.
 */
package com.miriria.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局唯一的Toast，新文本替换旧文本
 */
public class SingleToast {

    private static Toast sToast;

    public static void showToast(final Context context, final String text) {
        // Posting to the main looper lets any thread call this. sToast is read and written only
        // inside the posted Runnable, so it is touched only on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sToast == null) {
                    // The application context is used so the Toast does not hold on to the calling
                    // activity.
                    sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                } else {
                    sToast.setText(text);
                }
                sToast.show();
            }
        });
    }
}
