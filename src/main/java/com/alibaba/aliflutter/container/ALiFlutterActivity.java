/*
 * Hosts a Flutter page in a boost-managed activity and adds app-level behaviour from the shared
 * config. On creation it sends a page-view hit and then applies the configured locale to this
 * activity's resources. When the engine asks for a splash, it builds one from the configured
 * drawable resource. Both paths read AppConfigManager's config, so that config must be set up
 * before this activity starts.
 */
package com.alibaba.aliflutter.container;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.aliflutter.config.AppConfigManager;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import io.flutter.embedding.android.DrawableSplashScreen;
import io.flutter.embedding.android.SplashScreen;

import java.util.Locale;
import java.util.Map;

public class ALiFlutterActivity extends BoostFlutterActivity {

    /**
     * Sends one custom analytics hit per creation, using the container URL as the page name and
     * the original link as the url property. Any failure, including in the init-data report, is
     * printed and swallowed, so page creation goes on.
     */
    private void reportPageView() {
        try{
            Object pageUrlObj = getContainerUrlParams().get("_f_origin_url");
            // FlutterNavigator puts the original link into the params; when it is missing or not a
            // String, the placeholder defaultFlutterUrl is sent instead.
            String pageUrl = (pageUrlObj ==null || !(pageUrlObj instanceof String)) ? "defaultFlutterUrl": (String)pageUrlObj;
            String pageName = getContainerUrl();
            UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("AliFlutterPage");
            builder.setEventPage(pageName);
            builder.setProperty("url",pageUrl);
            Map<String, String> map = builder.build();
            UTAnalytics.getInstance().getDefaultTracker().send(map);
            AppConfigManager.getInstance().reportInitData();
        }catch (Throwable tr){
            tr.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportPageView();
        // Runs only when a locale provider is configured; setLocale exists from API 17, and older
        // releases take the public locale field.
        if (AppConfigManager.getInstance().getConfig().localeProvider != null) {
            Configuration configuration = getResources().getConfiguration();
            Locale locale = AppConfigManager.getInstance().getConfig().localeProvider.getCurrentLocale();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }

            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
    }

    @Nullable
    @Override
    public SplashScreen provideSplashScreen() {
        Drawable splashDrawable = null;
        try {
            int splashResId = AppConfigManager.getInstance().getConfig().splashResId;

            // -1 means no splash; an exception while loading the drawable also ends in null below.
            if (splashResId == -1) {
                return null;
            }
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                splashDrawable = getResources().getDrawable(splashResId,getTheme());
            } else {
                splashDrawable = getResources().getDrawable(splashResId);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (splashDrawable != null) {
            return new DrawableSplashScreen(splashDrawable,
                    ImageView.ScaleType.CENTER, AppConfigManager.getInstance().getConfig().splashFadeDuration);
        } else {
            return null;
        }
    }
}
