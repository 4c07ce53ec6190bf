/*
 * Adapts an InnerClassCallback to the Runnable interface.
 */
package com.quamevex.utils;

/**
 * 包装回调的Runnable，强引用持有回调
 */
public class InnerClassRunnable implements Runnable {

    public interface InnerClassCallback {
        void run();
    }

    private final InnerClassCallback mCallback;

    public InnerClassRunnable(InnerClassCallback callback) {
        mCallback = callback;
    }

    @Override
    public void run() {
        // A null callback makes run() do nothing instead of throwing.
        if (mCallback != null) {
            mCallback.run();
        }
    }
}
