/*
 * Measures the height of the screen's display cutout so content can stay clear of it, and sets how
 * an Activity window may lay out around it on Android 9 and later. CutoutScreenData returns 0
 * unless the decor view fills the real display height. Otherwise it tries brand-specific system
 * hooks found by reflection, and on Android 9 and later it falls back to the platform
 * DisplayCutout rectangles when those give 0. getCutoutScreenValue caches the result in
 * mCutoutScreenmValue. Every reflection helper catches its failures and returns a default.
 */
package com.miriria.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 刘海屏老版本兼容类
 */
public class CutoutScreenUtil {
    private static CutoutScreenUtil sInstance;
    /**
     * Decor view height from the last judgeIsFullScreen call. A view reports 0 before layout, so
     * CutoutScreenData needs a window that has already been laid out.
     */
    public int viewHeight;
    /**
     * Set to the application context on each CutoutScreenData call, so the instance keeps no
     * reference to the Activity.
     */
    private Context mContext;

    public CutoutScreenUtil() {
    }


    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static CutoutScreenUtil getInstance() {
        if (sInstance == null) {
            synchronized (CutoutScreenUtil.class) {
                if (sInstance == null) {
                    sInstance = new CutoutScreenUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置模式
     *
     * @param mActivity
     */
    public void setMode(Activity mActivity) {

        // 9.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            // SHORT_EDGES lets the window draw into the cutout along the screen's short edges. The
            // changed attributes take effect only once written back with setAttributes.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            mActivity.getWindow().setAttributes(lp);
        }

    }

    /**
     * 从不进入刘海区
     * @param mActivity
     */
    public void setModeNever(Activity mActivity) {

        // 9.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            mActivity.getWindow().setAttributes(lp);
        }

    }

    //将 刘海屏高度固化，然后存储缓存
    public int mCutoutScreenmValue ;
    /**
     * 需要在Activity初始化后调用即
     * 最合适的就是重写onWindowFocusChanged 方法
     */
    public int CutoutScreenData(Activity mActivity) {
        mContext = mActivity.getApplicationContext();
        // A window shorter than the real display returns 0 without any cutout lookup.
        if(judgeIsFullScreen(mActivity)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android 9 and later the brand lookup is tried first. Only a 0 result falls
                // back to reading DisplayCutout, an API that needs level 28.
                int notchsupport = notchsupport(mContext);
                if (notchsupport != 0) {
                    return notchsupport;
                } else {
                    return getNotchParams(mActivity);
                }

            }else {
                return notchsupport(mContext);
            }
        }else {
            //非全屏
            return 0;
        }

    }

    /**
     * 兼容 9.0 以下
     * @param mActivity
     */
    public void getCutoutScreenValue(Activity mActivity) {
        mCutoutScreenmValue = CutoutScreenData(mActivity);
    }

    /**
     * Android 9.0 以上
     *
     * @param mActivity
     * @return 最后一个刘海区域的高度，没有则为0
     */
    private int getNotchParams(Activity mActivity) {
        Logcat.showDebug("mActivity:" + mActivity);
        View decorView = mActivity.getWindow().getDecorView();
        Logcat.showDebug("decorView:" + decorView);
        DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
        Logcat.showDebug("displayCutout:" + cutout);

        int notchHeight = 0;

        if (cutout == null) {
            Logcat.showDebug("非刘海屏");
        } else {
            Logcat.showDebug("安全区域距离屏幕左边的距离 SafeInsetLeft:" + cutout.getSafeInsetLeft());
            Logcat.showDebug("安全区域距离屏幕右部的距离 SafeInsetRight:" + cutout.getSafeInsetRight());
            Logcat.showDebug("安全区域距离屏幕顶部的距离 SafeInsetTop:" + cutout.getSafeInsetTop());
            Logcat.showDebug("安全区域距离屏幕底部的距离 SafeInsetBottom:" + cutout.getSafeInsetBottom());

            List<Rect> rects = cutout.getBoundingRects();
            if (rects == null || rects.size() == 0) {
                Logcat.showDebug("不是刘海屏");
            } else {
                Logcat.showDebug("刘海屏数量:" + rects.size());
                for (Rect rect : rects) {
                    Logcat.showDebug("刘海屏区域：" + rect);
                    Logcat.showDebug("刘海屏高度：" + rect.height());
                    // Each rectangle overwrites the previous value, so the result is the height of
                    // the last rectangle, not the tallest: heights 80 then 60 return 60.
                    notchHeight = rect.height();
                }
            }
        }
        Logcat.showDebug("开始返回");
        return notchHeight;
    }


    /**
     * 获取刘海屏 高度
     *
     * @param context
     * @return
     */
    //所属手机属性，比如华为，小米..
    public int notchsupport(Context context) {
        // Returns a height in pixels, or 0 when no branch matches the brand or the branch's check
        // finds no cutout. Build.BRAND is lowercased first so mixed-case values still match the
        // literals.
        int notchLength = 0;
        String manufacturer = Build.BRAND;
        manufacturer = manufacturer.toLowerCase();
        if ("huawei".equals(manufacturer)) {
            if (hasNotchInScreenEMUI(context)) {
                int[] ret = getNotchSizeEMUI(context);
                // Index 1 is the height in the helper's width-and-height array. A failed
                // reflection call leaves {0, 0}, so 0 is returned.
                notchLength = ret[1];
            }

        } else if ("xiaomi".equals(manufacturer)) {
            // A missing system property yields the default 0, which is treated as no cutout.
            boolean isNotchProperty = 1 == getNotchMIUI("ro.miui.notch", 0);
            if (isNotchProperty) {
                // Looks up the platform dimen resource by name. An identifier of 0 means the
                // resource does not exist, and the length stays 0.
                int identifier = context.getResources().getIdentifier("notch_height", "dimen", "android");
                if (identifier > 0) {
                    notchLength = context.getResources().getDimensionPixelSize(identifier);
                }
            }
        } else if ("vivo".equals(manufacturer)) {
            if (hasNotchAtVivo(context)) {
                // A fixed 27 dp, converted to pixels for this screen's density.
                notchLength = dp2px(context, 27);
            }
        } else if ("oppo".equals(manufacturer)) {
            if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                // A fixed 80, returned as is without density conversion.
                notchLength = 80;
            }
        }
        Logcat.showError("notchLengthFloat=" + notchLength);
        return notchLength;
    }


    /**
     * 华为 刘海屏判断依据
     *
     * @param context
     * @return
     */
    private boolean hasNotchInScreenEMUI(Context context) {
        // invoke on a static method ignores its receiver argument. Every catch falls through to
        // the return in finally, so any failure gives false.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Logcat.showError("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logcat.showError("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Logcat.showError("hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 华为 刘海屏高度获取
     * [0, 1] 1：高度 0：宽度
     *
     * @param context
     * @return
     */
    private int[] getNotchSizeEMUI(Context context) {
        // Starts as {0, 0}, so a failed lookup still returns a two-element array that callers can
        // index.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Logcat.showError("getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logcat.showError("getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Logcat.showError("getNotchSize Exception");
        } finally {
            Logcat.showDebug("ret=" + ret);
            return ret;
        }
    }

    /**
     * 小米 刘海屏判断依据
     * <p>
     * 0 没有刘海屏
     * 1 有刘海屏
     *
     * @param key 系统属性名
     * @param def 默认值
     * @return
     */
    private int getNotchMIUI(String key, int def) {
        // Calls the hidden static SystemProperties.getInt by reflection with a null receiver; any
        // failure returns def.
        int ret = def;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            ret = (int) cls.getMethod("getInt", String.class, int.class).invoke(null, key, def);
        } catch (Exception e) {
            Log.e("MainActivity", "Platform error: " + e.toString());
        }
        return ret;
    }

    /**
     * 判断vivo是否有刘海屏。
     *
     * @param context
     * @return true 有刘海屏，false 没有刘海屏。
     */
    private boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, 0x00000020);//0x00000020:是否有刘海
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }


    /**
     * dp转为px的方法
     *
     * @param context
     * @param dpValue
     * @return
     */
    private int dp2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 27 dp at
        // density 2.75 is 74.25 + 0.5 = 74.75, giving 74.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 检测屏幕是否为真实全面屏 刘海屏区域全屏
     *
     * @return
     */
    public boolean judgeIsFullScreen(Activity mActivity) {
        // getRealMetrics gives the full physical display height, including the system bar areas,
        // and an equal decor height means the window covers the whole screen. For example, a real
        // height of 2340 and a decor height of 2210 return false, and CutoutScreenData then
        // returns 0.
        viewHeight = mActivity.getWindow().getDecorView().getHeight();
        Logcat.showDebug("judgeIsFullScreen getHeight="+viewHeight);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        //真实高度
        int realHeight = dm.heightPixels;
        Logcat.showDebug("viewHeight="+viewHeight);
        Logcat.showDebug("realHeight="+realHeight);
        if (realHeight == viewHeight) {
            Logcat.showDebug("全屏");
            return true;
        }
        Logcat.showDebug("非全屏");
        return false;

    }
}
