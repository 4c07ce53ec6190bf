/*
 * Stores the chosen language tag in the default SharedPreferences and applies it to the
 * application's Resources. setLanguageKind writes the tag, and getLanguageKind reads it back with
 * en-rUS as the fallback. changeAppLanguage turns the tag into a Locale, updates the configuration
 * of FitfunApplication.sApplication and reports the outcome through changeLanguageCallBack.
 */
package com.plugin.language;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.miriria.utils.Logcat;
import com.quamevex.utils.TextUtils;
import com.plugin.crash.FitfunApplication;

import java.util.Locale;

public class Switch_language {
    private static SharedPreferences.Editor editor ;
    private static SharedPreferences preference;
    private static changeLanguageCallBack changeLanguageCallBack;
    /**
     * With a null callback, nothing happens beyond a log line, because the whole change runs
     * inside that check.
     */
    public static void changeAppLanguage(Switch_language.changeLanguageCallBack mchangeLanguageCallBack) {
        changeLanguageCallBack = mchangeLanguageCallBack;
        String languageTostring = getLanguageKind();//语言描述
        if(changeLanguageCallBack != null) {
            if(!TextUtils.isEmpty(languageTostring)) {
                Logcat.showInfo("要切换的语言" + languageTostring);
                try {
                    // Expects the form language-rREGION: "en-rUS" splits into "en" and "rUS", and
                    // substring(1, 3) drops the r, giving Locale("en", "US"). A tag with no dash
                    // or too short a region throws, is caught, and the callback still reports 1.
                    String[] str = languageTostring.split("-");/*分离string语言字符串*/
                    Locale loc = new Locale(str[0]/*语言*/, str[1].substring(1, 3));
                    Logcat.showInfo("Split[0]=" + str[0] + ",Split[1]" + str[1].substring(1, 3));
                    Configuration config = FitfunApplication.sApplication.getResources().getConfiguration();/*获取设置对象*/
                    // setLocale exists from API 17 (JELLY_BEAN_MR1); older versions assign the
                    // public locale field instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setLocale(loc);
                    } else {
                        config.locale = loc;
                    }
                    Resources res = FitfunApplication.sApplication.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();/*获取屏幕信息*/
                    res.updateConfiguration(config, dm);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                changeLanguageCallBack.onCallBack(1);
            }else {
                Logcat.showInfo("要切换的语言为空");
                changeLanguageCallBack.onCallBack(0);
            }
        }else{
            Logcat.showInfo("changeLanguageCallBack为空");
        }
    }

    /* 存储语言*/
    public static void setLanguageKind(String languageKind){
        preference = PreferenceManager.getDefaultSharedPreferences(FitfunApplication.sApplication);
        editor = preference.edit();
        editor.putString("languageKind", languageKind);
        // apply writes to disk in the background, but getLanguageKind in this process sees the new
        // value at once.
        editor.apply();
    }

    /* 返回语言*/
    public static String getLanguageKind() {
        String defaultLanguage;
        preference = PreferenceManager.getDefaultSharedPreferences(FitfunApplication.sApplication);
        defaultLanguage = preference.getString("languageKind","");/*默认语言*/
        // An empty stored value, including the case where nothing was saved yet, falls back to
        // en-rUS.
        if(defaultLanguage.isEmpty()) {
            defaultLanguage="en-rUS";
            Logcat.showInfo("本地默认的语言" +defaultLanguage);
        }else {
            Logcat.showInfo("切换的语言" +defaultLanguage);
        }
        return defaultLanguage;
    }
    /**
     * 语言切换结果回调
     */
    public interface changeLanguageCallBack {
        void onCallBack(int mType);
    }
}
