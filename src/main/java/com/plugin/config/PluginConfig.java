/*
 * Keeps plugin settings read from an XML asset in a static map behind a lazily created singleton.
 * init parses each property element, keyed by its name attribute with its text as the value, and
 * replaces what was loaded before. getConfig, isConfigExist and putConfig then read or change that
 * map. Before init the map is empty, so getConfig returns its default.
 */
package com.plugin.config;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PluginConfig {

    private static final String CONFIG_PATH = "fitfun_plugin_config.xml";
    private static final String CONFIG_ELEMENT_TAG = "property";
    private static final String CONFIG_PROPERTY_KEY_NAME = "name";
    private static PluginConfig s_instance = null;
    /**
     * The map is static but is created in the private constructor, so it exists only once
     * getInstance has run. That is why putConfig calls getInstance first.
     */
    private static Map<String, String> m_config_map = null;
    public static String getConfig(String key, String defaultValue) {
        return getInstance().getProperty(key, defaultValue);
    }

    public static void putConfig(String key, String value) {getInstance(); m_config_map.put(key,value);}

    public static boolean isConfigExist(String key) {
        return getInstance().isPropertyExist(key);
    }

    public static boolean init(Context context) {
        return getInstance().loadConfig(context);
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build a single
     * instance.
     */
    private static PluginConfig getInstance() {
        if (null == s_instance) {
            synchronized (PluginConfig.class) {
                if (null == s_instance) {
                    s_instance = new PluginConfig();
                }
            }
        }
        return s_instance;
    }

    private PluginConfig() {
        m_config_map = new HashMap<String, String>();
    }

    private boolean loadConfig(Context context) {
        if (null == context) {
            return false;
        }

        boolean bLoadSuc = false;
        try (InputStream inputStream = context.getAssets().open(CONFIG_PATH)) {
            // Clearing first means a reload drops keys that are no longer in the file. If the
            // asset cannot be opened, the old map stays, because open throws before this line.
            m_config_map.clear();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;

                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (CONFIG_ELEMENT_TAG.equals(tagName)) {
                            // A missing name attribute gives a null key, which HashMap accepts.
                            // nextText reads the element's text and moves to its end tag, so
                            // markup nested inside a property throws and fails the whole load.
                            String key = parser.getAttributeValue(null, CONFIG_PROPERTY_KEY_NAME);
                            String value = parser.nextText();

                            m_config_map.put(key, value);
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        break;
                    default:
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

    private String getProperty(String key, String defaultValue) {
        // A key stored with a null value returns null here, not the default.
        if (isPropertyExist(key)) {
            return m_config_map.get(key);
        }

        return defaultValue;
    }

    private boolean isPropertyExist(String key) {
        return m_config_map.containsKey(key);
    }
    
    /**
     * Key names that callers pass to getConfig.
     */
    public class ConfigKey {
        public static final String IS_SDK_SHARE = "is_sdk_share";

        public static final String IS_NEED_SPLASH_SCREEN = "is_need_splash_sreen";
        public static final String SPLASH_SCREEN_DELAY_MILLIS = "splash_screen_delay_millis";
    }
}
