/*
 * Shows a camera settings panel and reports each setting change to a SettingListener. Taps on the
 * flash, recommend and grid-line controls (icon or label) change a field in this view. The
 * matching update method then restyles the control and forwards the new value to the listener. The
 * recommend and auto-save values are written to PreferenceUtils. Flash state is not written to
 * preferences. initCameraSettingParam loads the starting state and pushes it out through the same
 * update methods, so the listener should be attached before that call.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;

public class EffectCameraSettingView extends LinearLayout implements View.OnClickListener {

    private Switch autoSaveSwitch;
    private ImageView flashIv;
    private TextView flashTv;
    private ImageView recommendIv;
    private TextView recommendTv;
    private ImageView gridLineIv;
    private TextView gridLineTv;
    /**
     * Null until initCameraSettingParam runs. cycleFlashType treats null like TORCH, so a click
     * before init sets OFF.
     */
    private FlashType flashType;
    private boolean gridLineEnabled;
    private boolean autoRecommend;

    /**
     * Writes the preference before notifying the listener. It also runs when
     * initCameraSettingParam changes the switch programmatically, not only on user taps.
     */
    private CompoundButton.OnCheckedChangeListener autoSaveListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferenceUtils.getInstance().putBoolean("key_switch_auto_save_item", isChecked);
            if (settingListener != null) {
                settingListener.switchAutoSaveMedia(isChecked);
            }
        }
    };

    /**
     * Every update method null-checks this, so changes made while it is unset only restyle the
     * controls and write preferences.
     */
    public SettingListener settingListener;

    public EffectCameraSettingView(Context context) {
        super(context);
        initViews(context);
    }

    public EffectCameraSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EffectCameraSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EffectCameraSettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Each icon and its label register the same click handler, and onClick maps each id pair to
     * one action. This must finish before any other method touches the view fields.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_effect_camera_setting, this);
        flashIv = (ImageView) view.findViewById(R.id.veco_flash_iv);
        flashTv = (TextView) view.findViewById(R.id.veco_flash_tv);
        recommendIv = (ImageView) view.findViewById(R.id.veco_recommend_iv);
        recommendTv = (TextView) view.findViewById(R.id.veco_recommend_tv);
        gridLineIv = (ImageView) view.findViewById(R.id.veco_grid_line_iv);
        gridLineTv = (TextView) view.findViewById(R.id.veco_grid_line_tv);
        flashIv.setOnClickListener(this);
        flashTv.setOnClickListener(this);
        recommendIv.setOnClickListener(this);
        recommendTv.setOnClickListener(this);
        gridLineIv.setOnClickListener(this);
        gridLineTv.setOnClickListener(this);
        view.findViewById(R.id.veco_watermark_layout).setOnClickListener(this);
        autoSaveSwitch = (Switch) view.findViewById(R.id.as_auto_save_switch);
        autoSaveSwitch.setOnCheckedChangeListener(autoSaveListener);
    }

    /**
     * Launches from the top activity on ActivityStack rather than this view's context. If the
     * stack reports no top activity, the click does nothing.
     */
    private void openWatermarkEditor() {
        if (ActivityStack.getInstance().getTopActivity() != null) {
            RBActivityLauncherUtils.enterWatermarkEditActivity(ActivityStack.getInstance().getTopActivity());
        }
    }

    /**
     * Full alpha marks the option as on and half alpha as off. Both init and toggle route through
     * here, so the listener hears every value.
     */
    private void updateRecommendUi() {

        if (autoRecommend) {
            recommendIv.setAlpha(1.0f);
            recommendTv.setAlpha(1.0f);
        } else {
            recommendIv.setAlpha(0.5f);
            recommendTv.setAlpha(0.5f);
        }
        if (settingListener != null) {
            settingListener.switchAutoRecommend(autoRecommend);
        }
    }


    /**
     * The final else covers TORCH and any other FlashType value, showing the torch icon at full
     * alpha.
     */
    private void updateFlashUi() {
        if (flashType == FlashType.OFF) {
            flashIv.setBackgroundResource(R.drawable.ico_fun_flashoff);
            flashIv.setAlpha(0.5f);
            flashTv.setAlpha(0.5f);
        } else if (flashType == FlashType.ON) {
            flashIv.setBackgroundResource(R.drawable.ico_fun_flash);
            flashIv.setAlpha(1.0f);
            flashTv.setAlpha(1.0f);
        } else {
            flashIv.setBackgroundResource(R.drawable.ico_fun_flash_torch);
            flashIv.setAlpha(1.0f);
            flashTv.setAlpha(1.0f);
        }

        if (settingListener != null) {
            settingListener.switchFlashType(flashType);
        }

    }

    private void updateGridLineUi() {
        if (gridLineEnabled) {
            gridLineIv.setAlpha(1.0f);
            gridLineTv.setAlpha(1.0f);
        } else {
            gridLineIv.setAlpha(0.5f);
            gridLineTv.setAlpha(0.5f);
        }
        if (settingListener != null) {
            settingListener.switchCameraGridLine(gridLineEnabled);
        }
    }

    /**
     * Cycles OFF -> ON -> TORCH -> OFF. For example, two clicks from OFF land on TORCH. The value
     * is not persisted, and initCameraSettingParam always resets it to OFF.
     */
    private void cycleFlashType() {
        if (flashType == FlashType.OFF) {
            flashType = FlashType.ON;
        } else if (flashType == FlashType.ON) {
            flashType = FlashType.TORCH;
        } else {
            flashType = FlashType.OFF;
        }

        updateFlashUi();
    }

    private void toggleGridLine() {
        gridLineEnabled = !gridLineEnabled;
        updateGridLineUi();
    }

    /**
     * Persists before refreshing the UI, so the stored value already matches when the listener is
     * told.
     */
    private void toggleRecommend() {
        autoRecommend = !autoRecommend;
        PreferenceUtils.getInstance().putBoolean("key_filter_recommend_item", autoRecommend);
        updateRecommendUi();
    }

    /**
     * Defaults when nothing is stored: grid off, recommend on, auto-save off. setChecked only
     * fires autoSaveListener when the checked state actually changes. For example, stored true on
     * an unchecked switch triggers switchAutoSaveMedia(true), while stored false triggers nothing.
     */
    public void initCameraSettingParam() {
        flashType = FlashType.OFF;
        gridLineEnabled = PreferenceUtils.getInstance().getBoolean("last_used_camera_grid_line", false);
        autoRecommend = PreferenceUtils.getInstance().getBoolean("key_filter_recommend_item", true);
        autoSaveSwitch.setChecked(PreferenceUtils.getInstance().getBoolean("key_switch_auto_save_item", false));
        updateFlashUi();
        updateRecommendUi();
        updateGridLineUi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.veco_flash_iv:
            case R.id.veco_flash_tv:
                cycleFlashType();
                break;
            case R.id.veco_recommend_iv:
            case R.id.veco_recommend_tv:
                toggleRecommend();
                break;
            case R.id.veco_grid_line_iv:
            case R.id.veco_grid_line_tv:
                toggleGridLine();
                break;
            case R.id.veco_watermark_layout:
                openWatermarkEditor();
                break;
            default:
                break;
        }
    }

    /**
     * Returning true consumes every touch that reaches the panel, so it does not pass through to
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setCameraSettingListener(SettingListener listener) {
        settingListener = listener;
    }

    /**
     * Callbacks for flash, grid line and recommend arrive through the update methods. Auto-save
     * arrives from the switch listener.
     */
    public interface SettingListener {
        void switchFlashType(FlashType flashType);

        void switchCameraGridLine(boolean isOn);

        void switchAutoRecommend(boolean isOn);

        void switchAutoSaveMedia(boolean autoSave);
    }
}
