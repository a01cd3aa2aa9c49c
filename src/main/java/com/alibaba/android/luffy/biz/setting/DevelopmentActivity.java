/*
 * Developer settings screen: switches for API mode, developer mode and 1080p video, plus a
 * location override edited by map or by hand. Most choices are written to PreferenceUtils when
 * they change. The location is shared state: saveLocation stores latitude and longitude, and it is
 * fed by the two EditText watchers, by each finished map camera move and by a POI search result
 * returned under request code 10. A finished camera move writes the new values into the EditTexts,
 * whose watchers then parse and save them again.
 */
package com.alibaba.android.luffy.biz.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.MapUtils;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

@Route(path = "/rainbow/setting/development")
public class DevelopmentActivity extends TopBarActivity implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    /**
     * Shows or hides the map and the coordinate fields; its state is kept under
     * developer_mode_location.
     */
    private Switch locationSwitch;
    private ViewGroup mapEditGroup;

    private ViewGroup developerViews;

    private Switch devModeSwitch;
    private boolean devMode;
    private View clearEmotionButton;
    private Switch video1080Switch;

    private TextureMapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * Last saved override position; both start at 0.0 and change only through saveLocation.
     */
    private double latitude, longitude;
    private EditText longitudeEdit, latitudeEdit;
    private ViewGroup mapGroup;
    private Switch apiModeSwitch;
    private View searchButton;

    private void initSwitches() {
        apiModeSwitch = (Switch) findViewById(R.id.ad_api_mode_switcher);
        int apiPathMode = PreferenceUtils.getInstance().getInt("api_mode", 0);
        // Checked only when the stored api_mode is 1; any other value, including the default 0,
        // leaves it off.
        apiModeSwitch.setChecked(apiPathMode == 1);
        // Each change calls AboutActivity.toggleEnv(false) whatever the new checked state is.
        apiModeSwitch.setOnCheckedChangeListener((compoundButton, b1) ->
                AboutActivity.toggleEnv(false));

        devModeSwitch = (Switch) findViewById(R.id.ad_switcher);
        developerViews = (ViewGroup) findViewById(R.id.ad_developer_views);

        PreferenceUtils preferenceUtils = PreferenceUtils.getInstance();
        devMode = preferenceUtils.isDevMode(false);
        // Set before the listener is attached, so restoring the stored state writes nothing back
        // and shows no toast.
        devModeSwitch.setChecked(devMode);
        developerViews.setVisibility(devMode ? View.VISIBLE : View.GONE);

        devModeSwitch.setOnCheckedChangeListener(
                (compoundButton, b) -> {
                    devMode = b;
                    // Saved at once under developer_mode, then the developer views follow the new
                    // state.
                    PreferenceUtils.getInstance().putBoolean("developer_mode", devMode);
                    ToastUtils.show(this, devMode ? R.string.developer_hint : R.string.developer_disable_hint,
                            Toast.LENGTH_LONG);

                    developerViews.setVisibility(devMode ? View.VISIBLE : View.GONE);
                });

        clearEmotionButton = findViewById(R.id.ad_developer_clear_recent_emotion);
        clearEmotionButton.setOnClickListener(view -> EmotionManager.getInstance().clearRecentEmotions());

        video1080Switch = (Switch) findViewById(R.id.video_1080_switcher);
        // Stored under key_developer_mode_1080_video and written back on every toggle.
        boolean video1080p = PreferenceUtils.getInstance().getBoolean("key_developer_mode_1080_video", false);
        video1080Switch.setChecked(video1080p);
        video1080Switch.setOnCheckedChangeListener((compoundButton, b) -> {
            PreferenceUtils.getInstance().putBoolean("key_developer_mode_1080_video", b);
        });

        // Location views must exist first: moving the map can end in onCameraChangeFinish, which
        // writes into the two EditText fields set up there.
        initLocationViews();
        initMapView();
    }

    private void initLocationViews() {
        locationSwitch = (Switch) findViewById(R.id.ad_location_switcher);
        mapEditGroup = (ViewGroup) findViewById(R.id.ad_mapview_editer_group);
        mapGroup = (ViewGroup) findViewById(R.id.ad_mapview_group);

        PreferenceUtils prefUtils = PreferenceUtils.getInstance();
        boolean enabled = prefUtils.getBoolean("developer_mode_location", false);
        locationSwitch.setChecked(enabled);
        // Applies the stored state before the listener exists, so opening the screen does not
        // rewrite the preference.
        toggleLocationViews(enabled);

        locationSwitch.setOnCheckedChangeListener((compoundButton, b) ->
        {
            PreferenceUtils.getInstance().putBoolean("developer_mode_location", b);
            toggleLocationViews(b);
        });


        longitudeEdit = (EditText) findViewById(R.id.ad_longitude);
        latitudeEdit = (EditText) findViewById(R.id.ad_latitude);
        longitudeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }

                // Every keystroke is parsed: typing "120.5" saves 1.0, 12.0, 120.0, 120.0 and
                // 120.5 in turn; text such as "" or "-" throws and is caught, leaving the last
                // saved value in place.
                try {
                    // Pairs the new longitude with the latitude already held in the field.
                    saveLocation(latitude, Double.valueOf(s.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        latitudeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }

                try {
                    // Pairs the new latitude with the longitude already held in the field.
                    saveLocation(Double.valueOf(s.toString()), longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initMapView() {
        mapView = findViewById(R.id.ad_mapview);
        // Forwards the activity creation to the map view with no saved state, so no earlier map
        // state is restored.
        mapView.onCreate(null);

        // The map and its UI settings are fetched once and reused.
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }

        aMap.setMyLocationStyle(MapUtils.createLocationStyle(2, 1000, false));
        aMap.setMyLocationEnabled(true);

        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        // Keeps the camera north-up and flat, so only pan and zoom change the target.
        uiSettings.setRotateGesturesEnabled(false); // 不允许旋转
        uiSettings.setTiltGesturesEnabled(false); // 不允许倾斜

        // From here on, every finished camera move becomes the saved override location.
        aMap.setOnCameraChangeListener(this);

        // Starts the camera at the position AMapManager currently holds.
        moveMapTo(AMapManager.getInstance().getLatitude(), AMapManager.getInstance().getLongitude());

        searchButton = findViewById(R.id.ad_map_search);
        // Request code 10 is the one onActivityResult routes to onPoiSelected; the current field
        // values seed the search.
        searchButton.setOnClickListener(
                view -> RBActivityLauncherUtils.enterPoiSearchActivityForResult(this, 10, longitude,
                        latitude));
    }

    private void initTitle() {
        setTitle(R.string.developement_mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setContentView(R.layout.activity_development);
        initSwitches();
    }

    private void onPoiSelected(int resultCode, Intent data) {
        // A cancelled search leaves the saved location unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        PoiBean poi = null;
        if (data != null) {
            poi = (PoiBean) data.getSerializableExtra("poi");
        }
        if (poi != null) {
            // The array holds longitude at index 0 and latitude at index 1, as the saveLocation
            // call shows.
            Double[] loc = poi.getLoc();
            // When this animation ends, onCameraChangeFinish saves the camera target and fills
            // both EditTexts as well.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(MapUtils.doubleToLatlng(loc)));

            saveLocation(loc[1], loc[0]);
        }
    }

    private void moveMapTo(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        MapUtils.resetMapZoom(aMap, 2000, latLng);
    }

    /**
     * Both values go to the preferences as decimal strings, for example 30.25 becomes "30.25".
     */
    private void saveLocation(double latitude, double longitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        PreferenceUtils.getInstance().putString("developer_mode_latitude", String.valueOf(this.latitude));
        PreferenceUtils.getInstance().putString("developer_mode_longitude", String.valueOf(this.longitude));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the POI search result is handled; other request codes are ignored.
        switch (requestCode) {
            case 10:
                onPoiSelected(resultCode, data);
                break;
        }
    }

    private void toggleLocationViews(boolean enable) {
        mapEditGroup.setVisibility(enable ? View.VISIBLE : View.GONE);
        mapGroup.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng latLng = cameraPosition.target;
        saveLocation(latLng.latitude, latLng.longitude);
        // Setting these texts fires the watchers, which parse the strings back to the same doubles
        // and save them once more.
        latitudeEdit.setText(String.valueOf(latitude));
        longitudeEdit.setText(String.valueOf(longitude));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onDestroy() {
        // The map view is torn down before the activity's own destroy runs.
        mapView.onDestroy();
        super.onDestroy();
    }
}
