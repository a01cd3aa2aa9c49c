// Stand-in for the AMap SDK's UiSettings: the map's control switches, kept as set.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControls = true, tiltGestures = true, rotateGestures = true, myLocationButton;
    private boolean scaleControls, zoomGestures = true, scrollGestures = true;
    private int logoBottomMargin;

    /**
     * The setters only store the flag, unlike the AMap SDK, where a control appears or hides and a
     * gesture turns on or off.
     */
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public boolean isTiltGesturesEnabled() { return tiltGestures; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setScaleControlsEnabled(boolean enabled) { scaleControls = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public void setLogoBottomMargin(int margin) { logoBottomMargin = margin; }
}
