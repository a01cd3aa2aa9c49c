/*
 * Lets the user set up the photo watermark: whether the nickname and the current area are shown,
 * and which of three styles is used. onCreate reads the three settings from PreferenceUtils, then
 * initView binds views and listeners. Every switch toggle or style tap writes its preference at
 * once and calls updateViews, which redraws the preview from the fields alone.
 */
package com.alibaba.android.luffy.biz.setting;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.facebook.drawee.view.SimpleDraweeView;

@Route(path = "/rainbow/setting/edit/watermark")
public class WatermarkEditActivity extends TopBarActivity implements View.OnClickListener {
    /**
     * Background image drawn behind the watermark preview.
     */
    private static final String WATERMARK_BG_URL = "http://cdn.example/Android-res/backgrounds/watermark_editer_bg.png";
    private TextView photoByView;
    private View fenceContainer;
    private TextView fenceView;
    private Switch showNickSwitch;
    private Switch showFenceSwitch;
    /**
     * These three fields mirror the stored preferences and are the only input updateViews reads.
     */
    private boolean showNick;
    private boolean showFence;
    private int watermarkStyle;
    private ImageView leftImage1, leftImage2;
    private View noneStyleView, style1View, style2View;

    /**
     * Redraws the preview from showNick, showFence and watermarkStyle; it must run only after
     * initView has looked up the views.
     */
    private void updateViews() {
        if (showNick) {
            photoByView.setVisibility(View.VISIBLE);
            photoByView.setText(getString(R.string.photo_by, UserManager.getInstance().getUserName()));
        } else {
            photoByView.setVisibility(View.GONE);
        }
        if (showFence) {
            fenceContainer.setVisibility(View.VISIBLE);
            AMapManager aMapManager = AMapManager.getInstance();
            // Uses the city AOI name only when the current AOI id passes AMapManager.isValidAoiID;
            // otherwise it shows the unknown-area string.
            if (AMapManager.isValidAoiID(aMapManager.getAoiID())) {
                fenceView.setText(aMapManager.getCityAoiName());
            } else {
                fenceView.setText(R.string.unknown_area);
            }
        } else {
            fenceContainer.setVisibility(View.GONE);
        }
        // 0 means no style, while 1 and 2 select a style and show the matching left image; the
        // chosen view gets the green frame and the others lose theirs. A stored value outside 0 to
        // 2 matches no case and leaves the views as they were.
        switch (watermarkStyle) {
            case 0:
                noneStyleView.setBackgroundResource(R.drawable.shape_rect_green);
                style1View.setBackground(null);
                style2View.setBackground(null);
                leftImage1.setVisibility(View.GONE);
                leftImage2.setVisibility(View.GONE);
                break;
            case 1:
                noneStyleView.setBackground(null);
                style1View.setBackgroundResource(R.drawable.shape_rect_green);
                style2View.setBackground(null);
                leftImage1.setVisibility(View.VISIBLE);
                leftImage2.setVisibility(View.GONE);
                break;
            case 2:
                noneStyleView.setBackground(null);
                style1View.setBackground(null);
                style2View.setBackgroundResource(R.drawable.shape_rect_green);
                leftImage1.setVisibility(View.GONE);
                leftImage2.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initView() {
        photoByView = findViewById(R.id.we_photo_by);
        SimpleDraweeView bgView = findViewById(R.id.we_watermark_bg);
        bgView.setImageURI(WATERMARK_BG_URL);
        fenceContainer = findViewById(R.id.we_fence_container);
        fenceView = findViewById(R.id.we_fence);
        showNickSwitch = findViewById(R.id.we_switch_show_nick);
        showFenceSwitch = findViewById(R.id.we_switch_show_fence);
        leftImage1 = findViewById(R.id.we_watermark_left1);
        leftImage2 = findViewById(R.id.we_watermark_left2);
        noneStyleView = findViewById(R.id.we_watermark_style_non);
        style1View = findViewById(R.id.we_watermark_style_1);
        style2View = findViewById(R.id.we_watermark_style_2);
        noneStyleView.setOnClickListener(this);
        style1View.setOnClickListener(this);
        style2View.setOnClickListener(this);

        // Checked states are set before the listeners are attached, so restoring them neither
        // fires the listeners nor rewrites the preferences.
        showNickSwitch.setChecked(showNick);
        showFenceSwitch.setChecked(showFence);
        showNickSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showNick = isChecked;
            // Written at once, so the choice persists even though the screen has no separate save
            // step.
            PreferenceUtils.getInstance().putBoolean("key_show_nick_in_watermark_RbFileUtil", isChecked);
            updateViews();
        });
        showFenceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showFence = isChecked;
            PreferenceUtils.getInstance().putBoolean("key_show_fence_in_watermark_RbFileUtil", isChecked);
            updateViews();
        });
        // Initial draw, once all views are bound.
        updateViews();
    }

    private void setupTitleBar() {
        setTitle(R.string.custom_watermark);
        getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    }

    @Override
    public void onClick(View v) {
        // Each tap stores the style both in the field and in the preference, then redraws.
        switch (v.getId()) {
            case R.id.we_watermark_style_non:
                watermarkStyle = 0;
                PreferenceUtils.getInstance().putInt("key_watermark_style_RbFileUtil", 0);
                break;
            case R.id.we_watermark_style_1:
                watermarkStyle = 1;
                PreferenceUtils.getInstance().putInt("key_watermark_style_RbFileUtil", 1);
                break;
            case R.id.we_watermark_style_2:
                watermarkStyle = 2;
                PreferenceUtils.getInstance().putInt("key_watermark_style_RbFileUtil", 2);
                break;
        }
        updateViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(0xff000000);
        setupTitleBar();
        setContentView(R.layout.layout_watermark_edit);
        // The preferences must be read before initView, because initView copies them into the
        // switches and draws the first preview; the defaults are off, off and style 1.
        showNick = PreferenceUtils.getInstance().getBoolean("key_show_nick_in_watermark_RbFileUtil", false);
        showFence = PreferenceUtils.getInstance().getBoolean("key_show_fence_in_watermark_RbFileUtil", false);
        watermarkStyle = PreferenceUtils.getInstance().getInt("key_watermark_style_RbFileUtil", 1);
        initView();
    }

    @Override
    public int getTopBarStyle() {
        return 3;
    }
}
