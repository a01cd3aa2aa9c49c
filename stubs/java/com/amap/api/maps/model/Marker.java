// Stand-in for the AMap SDK's Marker: a point on the map view, kept in the map's overlay list.
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Marker {
    private static final AtomicInteger sNextId = new AtomicInteger();
    private final String id = "Marker" + sNextId.getAndIncrement();
    private final List<Object> overlays;
    private LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;
    private boolean clickable = true;
    private boolean visible = true;
    private float alpha = 1f;
    private Object object;
    private Animation animation;
    private String title;
    private String snippet;

    /**
     * Copies only position, icon, z-index, title and snippet, so the options' draggable, flat and
     * anchor are dropped, unlike the AMap SDK, which applies them to the marker.
     */
    public Marker(MarkerOptions options, List<Object> overlays) {
        this.overlays = overlays;
        position = options.position;
        icon = options.icon;
        zIndex = options.zIndex;
        title = options.title;
        snippet = options.snippet;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public void setAnimation(Animation animation) { this.animation = animation; }

    /** Runs the set animation at once: there is no renderer to play it frame by frame. */
    public boolean startAnimation() {
        if (animation == null) return false;
        animation.run();
        return true;
    }

    public void remove() { overlays.remove(this); }
    public void destroy() { remove(); icon = null; object = null; }
    public boolean isRemoved() { return !overlays.contains(this); }
}
