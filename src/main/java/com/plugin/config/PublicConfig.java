/*
 * Loads string elements from an XML asset into one of two static maps, chosen by the int passed
 * with each call: 1 selects m_config_map and any other value selects mPublicMap. Each public
 * method stores that int in the static mValue before acting. The selector is therefore shared
 * state, set by the most recent call, and it decides which map later lookups use.
 */
package com.plugin.config;

import android.content.Context;
import android.util.Xml;

import com.miriria.utils.Logcat;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PublicConfig {
    public static final String PUBLIC_MAP_PATH = "fitfun_plugin_config_public.xml";
    private static final String CONFIG_ELEMENT_TAG = "string";
    private static final String CONFIG_PROPERTY_KEY_NAME = "name";

    public static final String SDK_URL = "sdk_url";

    private static PublicConfig s_instance = null;
    public static Map<String, String> m_config_map = new HashMap<>();//不变节点

    private static int mValue;
    public static Map<String, String> mPublicMap = new HashMap<>();//变化的节点

    public static String getConfig(String key, int value) {
        mValue = value;
        return getInstance().getProperty(key);
    }

    /**
     * Empties both maps; the selector and the singleton are left as they are.
     */
    public static void clear() {
        m_config_map.clear();
        mPublicMap.clear();
    }

    public static boolean isConfigExist(String key, int value) {
        mValue = value;
        return getInstance().isPropertyExist(key);
    }

    /**
     * Loading does not clear the map first. Repeated init calls merge, and a later value
     * overwrites the same key.
     */
    public static boolean init(Context context, String paramPath, int value) {
        mValue = value;
        return getInstance().loadConfig(context, paramPath);
    }

    private static synchronized PublicConfig getInstance() {
        if (null == s_instance) {
            s_instance = new PublicConfig();
        }
        return s_instance;
    }


    private boolean loadConfig(Context context, String paramPath) {
        if (null == context) {
            return false;
        }

        boolean bLoadSuc = false;
        try (InputStream inputStream = context.getAssets().open(paramPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (CONFIG_ELEMENT_TAG.equals(tagName)) {
                            // A missing name attribute gives a null key. nextText requires
                            // text-only content and moves to the end tag.
                            String key = parser.getAttributeValue(null, CONFIG_PROPERTY_KEY_NAME);
                            String value = parser.nextText();
                            if (mValue == 1) {//不变的公共参数
                                m_config_map.put(key, value);
                            } else {//变化的公共参数
                                mPublicMap.put(key, value);
                            }
                        }
                        break;
                }

                eventType = parser.next();
            }
            bLoadSuc = true;
        } catch (Exception e) {
            e.printStackTrace();
            bLoadSuc = false;
        }


        return bLoadSuc;
    }

    /**
     * A missing key gives an empty string, not null, and is logged together with the current
     * selector.
     */
    private String getProperty(String key) {
        if (isPropertyExist(key)) {
            if (mValue == 1) {//不变的公共参数
                return m_config_map.get(key);
            } else {
                return mPublicMap.get(key);
            }
        }
        Logcat.showInfo("map中无该key,mValue=" + mValue);
        return "";
    }

    private boolean isPropertyExist(String key) {

        if (mValue == 1) {//不变的公共参数
            return m_config_map.containsKey(key);
        } else {
            return mPublicMap.containsKey(key);
        }
    }
}
