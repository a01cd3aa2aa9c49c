/*
 * Shows a feed card with the current city area name over a small, non-interactive map centered on
 * coordinates from the map manager, plus a background image that opens the video guidance page.
 * The factory inflates the card, gives it layout params and builds the holder. The holder's
 * constructor starts the map view's lifecycle with the given bundle and configures the map.
 * Binding sets the name and posts a camera move, and the owner must call onDestroy to end the
 * map's lifecycle.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;

public class LightableAoiHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private TextureMapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private SimpleDraweeView bgImage;

    /**
     * The activity is looked up from the activity stack at click time, so the guidance page opens
     * from whichever activity is on top; two analytics events follow.
     */
    private View.OnClickListener guidanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            RBActivityLauncherUtils.enterVideoGuidance(activity);
            AnalyticsTracker.onEvent(activity, "homepage_mystery", null);
            AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_fencehint");
        }
    };

    private LightableAoiHolder(View itemView, Bundle bundle) {
        super(itemView);
        nameView = itemView.findViewById(R.id.aoi_name);
        mapView = itemView.findViewById(R.id.light_aoi_map);
        bgImage = itemView.findViewById(R.id.bg_image);
        PointF pointF = new PointF(0, bgImage.getContext().getResources().getDimensionPixelSize(R.dimen.lightable_item_height));
        bgImage.getHierarchy().setActualImageFocusPoint(pointF);
        bgImage.setOnClickListener(guidanceClickListener);
        // onCreate runs before initMap, so the map is obtained from a view that has already been
        // created.
        mapView.onCreate(bundle);
        mapView.setEnabled(false);
        initMap();
    }

    private void initMap() {
        aMap = mapView.getMap();
        // If the map or its settings are unavailable, setup stops; a null map also makes every
        // later setMapView call do nothing.
        if (aMap == null) {
            return;
        }
        uiSettings = aMap.getUiSettings();
        if (uiSettings == null)
            return;
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // A negative bottom margin of 20 dp shifts the logo downward from its default place.
        uiSettings.setLogoBottomMargin(DisplayUtils.dp2px(-20));
    }


    public static LightableAoiHolder createLightableAoiHolder(ViewGroup parent, Bundle bundle) {
        // Inflated without a parent, so the params set next are the only ones: full width, content
        // height and a 20 dp top margin.
        View rootView = View.inflate(parent.getContext(), R.layout.lightable_aoi_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dp2px(20);
        rootView.setLayoutParams(params);
        return new LightableAoiHolder(rootView, bundle);
    }

    public void onBindLightableAoiHolder() {
        nameView.setText(AMapManager.getInstance().getCityAoiName());
        Context context = RBApplication.getInstance();
        // The camera move is posted to the name view's message queue, so it runs after the current
        // binding pass rather than during it.
        nameView.post(() -> setMapView(context));
    }

    /**
     * Ends the map view lifecycle that the constructor started; mapView is null only if the layout
     * lacks the map id.
     */
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Recenters the map but keeps its current zoom. LatLng takes latitude first, so latitude 30.2
     * and longitude 120.1 become LatLng(30.2, 120.1).
     */
    public void setMapView(Context context) {
        if (aMap == null) {
            return;
        }
        double longitude = AMapManager.getInstance(context.getApplicationContext()).getLongitude();
        double latitude = AMapManager.getInstance(context.getApplicationContext()).getLatitude();
        LatLng latLng = new LatLng(latitude, longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom));
    }
}
