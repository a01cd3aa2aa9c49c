// Stand-in for FlutterBoost's BoostFlutterActivity: the screen that hosts a Flutter page. It reads
// the page URL and params from its intent, makes a FlutterEngine stand-in (so subclasses can set
// their channel handlers) and shows the splash screen; the Flutter engine that would draw the page
// over it is not here.
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;

public class BoostFlutterActivity extends Activity {
    protected static final String EXTRA_URL = "url";
    protected static final String EXTRA_PARAMS = "params";
    protected static final String EXTRA_BACKGROUND_MODE = "background_mode";

    public enum BackgroundMode {
        opaque,
        transparent
    }

    public static class NewEngineIntentBuilder {
        private final Class<? extends BoostFlutterActivity> activityClass;
        private String url = "";
        private Map<String, Object> params = new HashMap<>();
        private BackgroundMode backgroundMode = BackgroundMode.opaque;

        public NewEngineIntentBuilder(Class<? extends BoostFlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public NewEngineIntentBuilder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public NewEngineIntentBuilder backgroundMode(BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_PARAMS, params == null ? new HashMap<String, Object>() : new HashMap<>(params))
                    .putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name());
        }
    }

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        FrameLayout container = new FrameLayout(this);
        SplashScreen splashScreen = provideSplashScreen();
        if (splashScreen != null) {
            View splash = splashScreen.createSplashView(this, savedInstanceState);
            if (splash != null) {
                container.addView(splash);
            }
        }
        setContentView(container);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public SplashScreen provideSplashScreen() {
        return null;
    }

    public String getContainerUrl() {
        String url = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_URL);
        return url == null ? "" : url;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getContainerUrlParams() {
        Serializable params = getIntent() == null ? null : getIntent().getSerializableExtra(EXTRA_PARAMS);
        return params instanceof Map ? (Map<String, Object>) params : new HashMap<String, Object>();
    }
}
