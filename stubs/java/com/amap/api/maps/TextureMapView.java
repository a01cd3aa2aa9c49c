// Stand-in for the AMap SDK's TextureMapView (the MapView drawn on a texture): a plain view holding an AMap; the map is "loaded" after
// onCreate, and a tap on the view goes to the marker or map click listener.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        post(map::onLoaded);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.onDestroy();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            return map.onTap(event.getX(), event.getY());
        }
        return event.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
