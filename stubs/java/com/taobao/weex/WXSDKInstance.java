// Stand-in for the Weex SDK's WXSDKInstance: one page. The Weex renderer (its JavaScript engine) is
// not here, so a render or refresh reports to the render listener that it failed.
package com.taobao.weex;

import android.content.Context;
import android.view.View;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

public class WXSDKInstance {
    private final Context context;
    private IWXRenderListener renderListener;
    private boolean destroyed;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       int width, int height, WXRenderStrategy flag) {
        notAvailable("render");
    }

    public void refreshInstance(Map<String, Object> data) {
        notAvailable("refresh");
    }

    public void setSize(int width, int height) {
    }

    public View getContainerView() {
        return null;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }

    public boolean isDestroy() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        renderListener = null;
    }

    private void notAvailable(String what) {
        if (renderListener != null && !destroyed) {
            renderListener.onException(this, "wx_not_available", what + ": the Weex renderer is not available");
        }
    }
}
