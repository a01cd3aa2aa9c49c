/*
 * Form for creating a custom point of interest at a given position, tied to an AOI. onCreate
 * builds the save button, reads the coordinates, the name and the current and upper AOI from the
 * intent, and fills the name, city and fence views. Tapping the fence view opens
 * NearByAoiSelectActivity for a result, and a returned AOI replaces the current one. Save sends
 * the name, the AOI fields and the coordinates to RainbowDataRouter.createCustomPoi with a
 * CreatePoiCallback; handleCreateResult then returns the new PoiBean and the AOI, or cancels, and
 * finishes. The name is kept to at most 50 characters, and an empty name disables save.
 */
package com.alibaba.android.geography.biz.explore;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.CreateCustomPoiVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import androidx.core.content.ContextCompat;

@Route(path = "/rainbow/map/create_poi")
public class PoiCreateActivity extends TopBarActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_SELECT_AOI = 16;

    public static final String EXTRA_LONG = "extra_long";
    public static final String EXTRA_LAT = "extra_lat";
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_UPPER_AOI = "extra_upper_aoi";
    public static final String EXTRA_CURRENT_AOI = "extra_current_aoi";
    public static final String KEY_CUSTOM_POI = "key_custom_poi";
    public static final String KEY_CUSTOM_AOI = "key_custom_aoi";

    private double longitude;
    private double latitude;
    private String poiName;

    private AoiBean currentAoi;
    private AoiBean upperAoi;

    private TextView saveButton;
    private EditText poiNameInput;
    private TextView fenceView;
    private TextView cityView;
    private LoadingDialog loadingDialog;

    /**
     * Setting the text fires the TextWatcher, which reads saveButton, so this must run after
     * setupMenu has created the button. The cursor is moved to the end of the restored name.
     */
    private void refreshDisplay() {
        poiNameInput.setText(poiName);
        poiNameInput.setSelection(poiNameInput.getText().length());

        if (currentAoi == null) {
            return;
        }
        // City and district are joined with no separator.
        cityView.setText(currentAoi.getCity() + currentAoi.getDistrict());
        fenceView.setText(currentAoi.getAoiName());
    }

    private void enterAoiSelect() {
        RBActivityLauncherUtils.enterNearByAoiSelectActivityForResult(
                this, 
                REQUEST_CODE_SELECT_AOI, 
                longitude,
                latitude,
                currentAoi,
                upperAoi
        );
    }

    /**
     * Builds the top-bar save item: 14 sp text, 15 dp right margin, and this activity as its click
     * handler.
     */
    private View[] createSaveMenuItem() {
        saveButton = new TextView(this);
        saveButton.setText(R.string.sure);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.selector_ok_button_color);
        saveButton.setTextColor(colorStateList);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DisplayUtils.dp2px(15);
        saveButton.setLayoutParams(layoutParams);
        saveButton.getPaint().setFakeBoldText(true);
        saveButton.setOnClickListener(this);
        return new View[]{ saveButton };
    }

    private void setupMenu() {
        setTitle(R.string.create_location);
        addMenuItem(createSaveMenuItem());
    }

    /**
     * Trims the name to 50 characters and warns the user. For example, a pasted 52-character name
     * becomes its first 50 characters with the cursor at the end. Setting the text inside
     * afterTextChanged runs the watcher again, but that pass sees 50 characters and stops.
     */
    private void limitPoiNameLength() {
        Editable editable = poiNameInput.getText();
        if (editable != null && editable.length() > 50) {
            ToastUtils.show(this, R.string.poi_name_limit_tips, Toast.LENGTH_SHORT);
            poiNameInput.setText(editable.subSequence(0, 50));
            poiNameInput.setSelection(50);
        }
    }

    /**
     * Without an intent, or without a current AOI extra, the AOI comes from AMapManager's current
     * AOI. The name falls back to an empty string so that later setText calls get a non-null
     * value.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            currentAoi = AMapManager.getInstance().getCurrentAoi();
            poiName = "";
            return;
        }

        longitude = intent.getDoubleExtra(EXTRA_LONG, 0);
        latitude = intent.getDoubleExtra(EXTRA_LAT, 0);
        upperAoi = (AoiBean) intent.getSerializableExtra(EXTRA_UPPER_AOI);
        currentAoi = (AoiBean) intent.getSerializableExtra(EXTRA_CURRENT_AOI);
        if (currentAoi == null) {
            currentAoi = AMapManager.getInstance().getCurrentAoi();
        }
        poiName = intent.getStringExtra(EXTRA_NAME);
        if (poiName == null) {
            poiName = "";
        }
    }

    private void initView() {
        poiNameInput = findViewById(R.id.acp_poi_name);
        poiNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                limitPoiNameLength();
                // Runs after trimming, so the enabled state reflects the final text.
                if (editable == null || editable.toString().isEmpty()) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });
        cityView = findViewById(R.id.acp_poi_city);
        cityView.setOnClickListener(this);
        fenceView = findViewById(R.id.acp_poi_fence);
        fenceView.setOnClickListener(this);

        refreshDisplay();
    }

    /**
     * Result code "200" means success. On failure, the server's error message is shown when the
     * response object exists, otherwise a generic failure text, and the result is RESULT_CANCELED.
     * On success, a PoiBean is built from the submitted fields, the coordinates in longitude,
     * latitude order, and the ID from the response. It is returned together with the current AOI.
     * The activity finishes in both cases.
     */
    public void handleCreateResult(
            String poiName,
            String township,
            String district,
            String city,
            String province,
            String country,
            String aoiId,
            String aoiName,
            String resultCode,
            CreateCustomPoiVO createCustomPoiVO
    ) {
        loadingDialog.cancel();
        if (!"200".equals(resultCode)) {
            if(createCustomPoiVO == null) {
                ToastUtils.show(this, R.string.tribe_create_failed_text, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(this, createCustomPoiVO.getErrorMsg(), Toast.LENGTH_SHORT);
            }
            setResult(RESULT_CANCELED);
        } else {
            PoiBean poiBean = new PoiBean();
            poiBean.setLoc(new Double[]{ longitude, latitude });
            poiBean.setPoiId(createCustomPoiVO.getId());
            poiBean.setPoiName(poiName);
            poiBean.setTownship(township);
            poiBean.setDistrict(district);
            poiBean.setCity(city);
            poiBean.setProvince(province);
            poiBean.setCountry(country);
            poiBean.setAoiId(aoiId);
            poiBean.setAoiName(aoiName);
            Intent intent = new Intent();
            intent.putExtra(KEY_CUSTOM_POI, poiBean);
            intent.putExtra(KEY_CUSTOM_AOI, currentAoi);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful AOI-selection result is handled; any other request code or
        // cancellation keeps the current AOI.
        if (resultCode != RESULT_OK || requestCode != REQUEST_CODE_SELECT_AOI) {
            return;
        }
        if (data == null) {
            return;
        }
        currentAoi = (AoiBean) data.getSerializableExtra(NearByAoiSelectActivity.EXTRA_SELECTED_AOI);
        refreshDisplay();
    }

    @Override
    public void onClick(View view) {
        // Save does nothing without an AOI. The loading dialog is shown before the name check and
        // closed again when the name is empty.
        if (saveButton == view) {
            if (currentAoi == null) {
                return;
            }

            loadingDialog.show();

            Editable editable = poiNameInput.getText();
            if (TextUtils.isEmpty(editable)) {
                loadingDialog.cancel();
                ToastUtils.show(this, R.string.poi_name_hint, Toast.LENGTH_SHORT);
                return;
            }

            String name = editable.toString();
            String aoiId = currentAoi.getAoiId();
            String aoiName = currentAoi.getAoiName();
            String township = currentAoi.getTownship();
            String district = currentAoi.getDistrict();
            String city = currentAoi.getCity();
            String province = currentAoi.getProvince();
            String country = currentAoi.getCountry();
            // Coordinates are sent as strings via String.valueOf, for example 120.15 becomes
            // "120.15". The callback receives the same values, so handleCreateResult can build the
            // PoiBean without reading the form again.
            RainbowDataRouter.createCustomPoi(
                    name, aoiId, aoiName, String.valueOf(longitude), String.valueOf(latitude), 
                    township, district, city, province, country,
                    new CreatePoiCallback(
                            this,
                            name,
                            township,
                            district,
                            city,
                            province,
                            country,
                            aoiId,
                            aoiName
                    )
            );
        } else if (view.getId() == R.id.acp_poi_fence) {
            enterAoiSelect();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_poi);
        // The save button has to exist before initView fills the name, because the TextWatcher
        // enables and disables it.
        setupMenu();
        readIntentExtras();
        setWhiteStatusBar();
        initView();

        // Created last because it is only used once save is tapped.
        loadingDialog = new LoadingDialog.Builder(this).Build();
    }
}
