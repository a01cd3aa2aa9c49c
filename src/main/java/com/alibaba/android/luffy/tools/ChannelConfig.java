/*
 * Loads key/value settings from the config.properties asset into one static Properties object and
 * offers typed getters over it. init must run first; until then every getter returns its default.
 * Once init has created the Properties object, later init calls return at once, even when loading
 * failed and left the object empty.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ChannelConfig {

    private static final String CONFIG_FILE_NAME = "config.properties";


    /**
     * Any present value other than "true" in any letter case, after trimming, yields false rather
     * than defaultValue; only a missing key falls back to the default.
     */
    public static boolean getBoolean(String name, boolean defaultValue) {
        String s = getString(name, null);
        if (s == null) {
            return defaultValue;
        } else {
            return Boolean.parseBoolean(s.trim());
        }
    }

    /**
     * A missing key or a value that does not parse, such as "12a", gives defaultValue; " 12 "
     * gives 12 because of the trim.
     */
    public static int getInt(String name, int defaultValue) {
        String s = getString(name, null);

        if (s == null) {
            return defaultValue;
        } else {
            try {
                return Integer.parseInt(s.trim());
            }catch (Exception e){
                return defaultValue;
            }
        }
    }

    public static String getString(String name) {
        return getString(name, null);
    }

    /**
     * The null check covers getter calls made before init.
     */
    public static String getString(String name, String defaultValue) {
        return properties == null ? defaultValue : properties.getProperty(name, defaultValue);
    }

    public static final String TTID = "ttid";
    public static final String IS_MAIN_PAGE_CHECK_UPDATE = "isMainPageCheckupdate";
    public static final String MUPP_BUILD_ID = "muppBuildId";
    public static final String PACKAGE_TIME = "packageTime";
    public static final String NEED_USER_PERMISSION = "need_user_permission";
    public static final String USE_GREATVOYAGE_TTID = "use_greatvoyage_ttid";
    public static final String LOGO_SRC = "logo_src";
    public static final String LOGO_COPYWRITE = "logo_copywrite";
    private static Properties properties = null;

    public static void init(Context context) {
        if (properties != null) {
            return;
        }
        properties = new Properties();
        // 创建一个输入流对象 input
        InputStream input = null;
        try {
            input = context.getAssets().open(CONFIG_FILE_NAME);
            // 使用这个输入流对象加载属性列表
            properties.load(input);
            // 用完后关闭输入流
            input.close();
        } catch (IOException e2) {
            // The error is only logged, so callers then see defaults for every key.
            e2.printStackTrace();
            LogUtils.e("ChannelConfig","ChannelConfig init error " + e2);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
