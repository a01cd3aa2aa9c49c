/*
 * Routes URLs into Flutter pages and forwards Flutter's requests to open native pages. A single
 * shared instance turns a link carrying flutter_path and un_flutter=true into an intent for
 * ALiFlutterActivity, passing the full link as _f_origin_url. Meanwhile openContainer hands native
 * navigation to a processor that the app sets.
 */
package com.alibaba.aliflutter.navigator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.aliflutter.config.AppConfigManager;
import com.alibaba.aliflutter.container.ALiFlutterActivity;
import com.alibaba.aliflutter.util.ParamsConverter;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.idlefish.flutterboost.interfaces.INativeRouter;

import java.util.HashMap;
import java.util.Map;

/**
 * flutter路由
 *
 * */
public class FlutterNavigator implements INativeRouter {
    public interface NativeNavProcessor {
        void onOpen(Context ctx, String url, Bundle params, int requestCode);
    }

    /**
     * The holder class defers creating the singleton until getInstance first runs, relying on
     * class initialisation for thread safety.
     */
    private static final class InstanceHolder {
        private static final FlutterNavigator instance = new FlutterNavigator();
    }

    public static FlutterNavigator getInstance() {
        return InstanceHolder.instance;
    }

    private FlutterNavigator() {
    }

    private NativeNavProcessor navProcessor = null;

    /**
     * Returns false without starting anything when the URL is not a Flutter link or Flutter is not
     * initialised.
     */
    public boolean openWithUrl(@NonNull Context context, @NonNull String url) {
        Intent intent = buildFlutterIntent(url);
        if (intent == null) {
            return false;
        } else {
            context.startActivity(intent);
            return true;
        }
    }

    public Intent buildFlutterIntent(@NonNull String url) {
        Uri uri = Uri.parse(url);
        String ftlPath = uri.getQueryParameter("flutter_path");
        // An absent un_flutter reads as false; for example ?flutter_path=home&un_flutter=true
        // opens the Flutter page home, while the same link without un_flutter yields null.
        boolean bUnFtl = uri.getBooleanQueryParameter("un_flutter",false);
        if(!TextUtils.isEmpty(ftlPath) && bUnFtl){
            if(!AppConfigManager.getInstance().isInit()){
                Log.e("FlutterNav","flutter not init");
                return null;
            }
            Map<String,Object> params = new HashMap<>();
            params.put("_f_origin_url",uri.toString());
            // The intent is built with the configured context, not the caller's; openWithUrl
            // starts it from the caller's context.
            Intent intent =
                    new BoostFlutterActivity.NewEngineIntentBuilder(ALiFlutterActivity.class)
                            .url(ftlPath)
                            .params(params)
                            .backgroundMode(BoostFlutterActivity.BackgroundMode.opaque)
                            .build(AppConfigManager.getInstance().getConfig().context);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://m.app.example/flutter/page"));
            return intent;
        }

        return null;
    }

    @Override public void openContainer(Context context,
            String url,
            Map<String, Object> urlParams,
            int requestCode,
            Map<String, Object> exts) {

        // With no processor set, the request is dropped silently; the URL params are converted to
        // a Bundle for the processor.
        if (navProcessor != null) {
            Bundle bundle = ParamsConverter.mapToBundle(urlParams);
            navProcessor.onOpen(context, url, bundle, requestCode);
        }
    }

    public void setNativeNavProcessor(NativeNavProcessor processor) {
        navProcessor = processor;
    }
}
