/*
 * Application subclass whose onCreate first runs the parent setup, then a MyApplication on the
 * context held in FitfunMultidexApplication.sContext, then initAll. attachBaseContext calls
 * ReflectHelper.unseal right after the base context is attached.
 */
package com.plugin.crash;

import android.content.Context;
import android.util.Log;

import com.miriria.utils.ReflectHelper;
import com.sdk.util.application.MyApplication;

public class FitfunMyApplication extends FitfunApplication {

    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = FitfunMultidexApplication.sContext;
        MyApplication myApplication = new MyApplication();
        myApplication.onCreate(mContext);
        initAll(mContext);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ReflectHelper.unseal(base);
    }


    @Override
    public void initAll(Context context) {
        super.initAll(context);
        Log.i("FitfunSDK","FitfunMyApplication 完成");
    }
}
