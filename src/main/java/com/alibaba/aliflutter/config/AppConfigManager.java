package com.alibaba.aliflutter.config;

import android.content.Context;

import com.alibaba.mtl.appmonitor.AppMonitor;

import java.util.Locale;

/**
 * Holds the host app's Flutter settings. Until init has run, Flutter pages are not opened and the
 * defaults below apply (no splash, system locale).
 */
public class AppConfigManager {

    public interface LocaleProvider {
        Locale getCurrentLocale();
    }

    public static class Config {
        public Context context;
        public LocaleProvider localeProvider;
        /**
         * -1: no splash drawable.
         */
        public int splashResId = -1;
        public long splashFadeDuration = 500;
    }

    private static final AppConfigManager INSTANCE = new AppConfigManager();

    private Config config = new Config();
    private boolean init;

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Config config) {
        this.config = config;
        init = true;
    }

    public boolean isInit() {
        return init;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Counts, per Flutter page view, whether Flutter had been set up (1) or not (0).
     */
    public void reportInitData() {
        AppMonitor.Counter.commit("AliFlutter", "init", null, init ? 1 : 0);
    }
}
