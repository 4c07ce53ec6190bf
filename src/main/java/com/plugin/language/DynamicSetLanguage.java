/*
 * Chooses the string table for the current language and serves lookups from it. dynamicSet stores
 * the callback, empties the cached maps and the current table, and then runs judgeLanguage. When
 * the multiLanguage setting equals IS_OVERSEAS_STATE, judgeLanguage maps the saved language tag
 * from Switch_language to a slot and loads the matching XML through PublicConfig; otherwise it
 * loads the Chinese XML. The chosen table is kept in eventValues, which stringFormat reads by key,
 * and the callback fires after a dynamicSet call but not after later direct calls to
 * judgeLanguage.
 */
package com.plugin.language;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyletix.utils.ResourceUtil;
import com.miriria.utils.Logcat;
import com.plugin.config.PluginConfig;
import com.plugin.config.PublicConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态语言包
 */
public class DynamicSetLanguage {
    private static String value;
    private static dynamicCallback dynamicCallbacks;/*dynamicCallback实现类*/
    /**
     * Set to 1 by getLocalData and reset to 0 after the callback fires, so only the judgeLanguage
     * run started from dynamicSet notifies dynamicCallbacks.
     */
    private static int initValue;/*为1时判断语言完成后回调*/
    private static String[] dynamicSetURL = {/*online_state*/
            "http://thdata.sdkhost.example/cdn/android/lang/language.json"/*上线*/
            , "http://hwdata.sdkhost.example/cdn/android/lang/language.json"/*hw*/
            , "http://ws01.qa.sdkhost.example/cdn/android/lang/language.json"/*qa*/
    };
    public static final String IS_OVERSEAS_STATE="open";
    private static Map<String, String> eventValues = new HashMap<>();
    /**
     * Six slots indexed like determine in judgeLanguage: 0 en-rUS, 1 th-rTH, 2 zh-rCN, 3 zh-rTW, 4
     * ru-rRU, 5 tr-rTR. A filled slot is used instead of loading the XML.
     */
    private static Map[] languageMap = new HashMap[6];  /*存储语言HashMap数组*/

    public static void dynamicSet(final Context mContext, dynamicCallback dynamicCallbacks) {
        DynamicSetLanguage.dynamicCallbacks = dynamicCallbacks;
        // clearMap must run before judgeLanguage, because the English fallback there triggers only
        // when eventValues is null.
        clearMap();
        getLocalData(mContext);
    }

    /**
     * 清空HashMap工具方法
     */
    private static void clearMap() {
        for (Map map : languageMap) {
            Logcat.showInfo("map=" + map);
            if (map != null && map.size() != 0) {
                map.clear();/*清空HashMap数据*/
            }
        }
        if (eventValues != null) {
            eventValues.clear();
        }
        // With the table nulled, judgeLanguage treats the language as unresolved, and stringFormat
        // needs a table chosen again before it is called.
        eventValues = null;

    }

    /**
     * 读取本地语言包
     */
    private static void getLocalData(Context context) {
        initValue = 1;
        judgeLanguage(context);
    }

    /**
     * 退出弹窗
     */
    private static void exitDialog(final Activity context) {
        // The dialog cannot be cancelled, and its only button ends the process through
        // System.exit(0).
        AlertDialog.Builder builder = new AlertDialog.Builder(context, ResourceUtil.getStyleId(context,"permissionAlertDialog"));
        builder.setMessage(ResourceUtil.getString(context,"start_message"));
        builder.setCancelable(false);

        builder.setPositiveButton(ResourceUtil.getString(context,"start_confirm"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        builder.show();
    }

    public interface dynamicCallback {
        void onCallback(Context context, int mType);
    }

    public static void judgeLanguage(Context context) {
        Logcat.showInfo("开始判断语言");
        // Stays -1 for any tag not listed in the switch, so no case in the second switch matches.
        int determine = -1;
        String languageKind;
        /*取出项目中xml值比对是否是海外版**/
        if(PluginConfig.getConfig("multiLanguage","close").equals(IS_OVERSEAS_STATE)) {
            languageKind = Switch_language.getLanguageKind();
            /*判断当前使用语言*/
            switch (languageKind) {
                case "en-rUS":
                  /*  语言US*/
                    determine = 0;
                    break;
                case "th-rTH":
                   /* 语言Thailand*/
                    determine = 1;
                    break;
                case "zh-rCN":
                 /*   语言Chinese*/
                    determine = 2;
                    break;
                case "zh-rTW":
                /*中国台湾语言*/
                    determine = 3;
                    break;
                case "ru-rRU":
                   /* 语言russian*/
                    determine = 4;
                    break;
                case "tr-rTR":
                   /* 语言turkey*/
                    determine = 5;
                    break;
            }
            switch (determine) {
                case 0:
                   /* en-rUS*/
                    if (DynamicSetLanguage.languageMap[0] == null) {
                        // On success the freshly loaded PublicConfig.m_config_map becomes the
                        // table; on failure eventValues keeps what it held, which is null after
                        // clearMap.
                        boolean result = PublicConfig.init(context, "fitfun_strings_en.xml", 1);
                        if(result)
                        {
                            eventValues = PublicConfig.m_config_map;
                            Logcat.showInfo("判断语言完成：US ===》");
                        }
                    } else {
                        eventValues = languageMap[0];
                        Logcat.showInfo("判断语言完成：US ===》");
                    }
                    break;
                case 1:
                  /*  th-rTH*/
                    if (DynamicSetLanguage.languageMap[1] == null) {
                        boolean result = PublicConfig.init(context, "fitfun_strings_th.xml", 1);
                        if(result)
                        {
                            eventValues = PublicConfig.m_config_map;
                            Logcat.showInfo("判断语言完成：THAI ===》");
                        }
                    } else {
                        eventValues = languageMap[1];
                        Logcat.showInfo("判断语言完成：THAI ===》");
                    }
                    break;
                case 2:
                  /*  zh-rCN*/
                    if (DynamicSetLanguage.languageMap[2] == null) {
                        boolean result = PublicConfig.init(context, "fitfun_strings_zh.xml", 1);
                        if(result)
                        {
                            eventValues = PublicConfig.m_config_map;
                            Logcat.showInfo("判断语言完成：CN ===》");
                        }
                    } else {
                        eventValues = languageMap[2];
                        Logcat.showInfo("判断语言完成：CN ===》");
                    }
                    break;
                case 3:
                   /* zh-rTW*/
                    eventValues = languageMap[3];
                    Logcat.showInfo("判断语言完成：TW ===》");
                    break;
                case 4:
                  /* ru-rRU*/
                    eventValues = languageMap[4];
                    Logcat.showInfo("判断语言完成：russian ===》");
                    break;

                case 5:
                  /* tr-rTR*/
                    eventValues = languageMap[5];
                    Logcat.showInfo("判断语言完成：turkey ===》");
                    break;
            }
            /*没有自己语言包的语言用默认的英文*/
            if (eventValues == null && PublicConfig.init(context, "fitfun_strings_en.xml", 1)) {
                eventValues = PublicConfig.m_config_map;
            }
        }else {
            boolean result = PublicConfig.init(context, "fitfun_strings_zh.xml", 1);
            if(result)
            {
                eventValues = PublicConfig.m_config_map;
                Logcat.showInfo("判断语言完成：CN ===》");
            }else {
                Logcat.showInfo("XML加载失败CN");
            }
        }

        // Passes mType 0; dynamicCallbacks must be non-null by this point.
        if (initValue == 1) {
            dynamicCallbacks.onCallback(context, 0);
            initValue = 0;
        }


    }

    /**
     * 按key获取当前语言的文本
     */
    public static String stringFormat(Context context,String strText) {
        // Returns null for a key the current table lacks; eventValues must be non-null.
        value = eventValues.get(strText);
        Logcat.showInfo("语言 value:" + value + "\ntext:" + strText);
        return value;

    }

}
