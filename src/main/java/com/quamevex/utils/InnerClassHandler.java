/*
 * A Handler bound either to the creating thread's Looper or to an explicit Looper with a callback.
 */
package com.quamevex.utils;

import android.os.Handler;
import android.os.Looper;

public class InnerClassHandler extends Handler {

    public InnerClassHandler() {
        // Must be constructed on a thread that has a Looper, because a Handler needs one.
        super(Looper.myLooper());
    }

    public InnerClassHandler(Handler.Callback callback, Looper looper) {
        super(looper, callback);
    }
}
