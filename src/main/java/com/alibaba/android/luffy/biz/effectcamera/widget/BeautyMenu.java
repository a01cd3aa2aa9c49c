/*
 * Android view that hosts the camera beauty controls: skin, face-shape and makeup tabs that share
 * one strength seek bar. A tab click shows that tab's sub-panel and records it in currentTab. It
 * then loads the selected item's stored strength from the FilterParamsManager singleton into the
 * bar. Selections from BeautyFaceMenu and BeautyMakeupMenu come back through their callback
 * interfaces. While the bar is dragged, values go live to BeautyMenuListener, and they are written
 * back to the store when the drag ends. A main-thread Handler dims the bar group after 5 seconds
 * without activity and hides the percentage label 3 seconds after a drag.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.MakeupManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.widget.dialog.CommonDialog;
import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements its own click listener and both sub-menu callbacks, so initViews can register this
 * single object for the tab entries, the skin sub-items, the reset button and the two sub-menus.
 */
public class BeautyMenu extends RelativeLayout implements
        View.OnClickListener,
        BeautyFaceMenu.OnItemSelectedListener,
        BeautyMakeupMenu.MakeupSelectListener {
    public static final int SKIN_TYPE_VALUE = 2;
    public static final int FACE_TYPE_VALUE = 3;
    private static final String ANIMATE_SHOW_FACE_TYPE_KEY = "animate_show_face_type";
    private static final String TAG = "FilterMenu";
    public static final int SKIN_TAB_INDEX = 0;
    public static final int FACE_TAB_INDEX = 1;
    /**
     * Stays null until setBeautyMenuListener is called. The constructor runs showSkinTab before
     * any listener can exist, so no events are sent during construction.
     */
    private BeautyMenuListener listener;
    private BeautyMakeupMenu makeupMenu;
    public static enum TabItem {
        NONE,
        SKIN_ITEM,
        FACE_ITEM,
        MAKEUP_ITEM,
    }
    private View smoothGroup;
    private View whiteGroup;
    private View pouchGroup;
    private View nasolabialGroup;
    private ImageView smoothIcon;
    private TextView smoothName;
    private ImageView whiteIcon;
    private TextView whiteName;
    private ImageView pouchIcon;
    private TextView pouchName;
    private ImageView nasolabialIcon;
    private TextView nasolabialName;
    private View seekBarResetButton;
    private FilterParamsManager paramStore;
    private LinearLayout filterLayout;
    private LinearLayout skinLayout;
    private LinearLayout faceLayout; // 美型功能入口
    private LinearLayout bodyLayout;
    private LinearLayout makeupLayout;
    private ImageView filterIcon;
    private TextView filterText;
    private ImageView muscleIcon;
    private TextView muscleText;
    private ImageView faceIcon;
    private TextView faceText;
    private ImageView bodyIcon;
    private TextView bodyText;
    private ImageView makeupIcon;
    private TextView makeupText;
    private ViewGroup seekBarGroup;
    private SeekBar seekBar;
    private View skinOpLayout;
    private BeautyFaceMenu faceMenu;
    private TextView strengthText; // 强度
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Chooses which store value the bar reads and writes and which listener method receives drags.
     * It starts as NONE, but the constructor moves it to SKIN_ITEM through showSkinTab.
     */
    private TabItem currentTab = TabItem.NONE;
    private int skinItemIndex = 0; // 0:磨皮, 1:眼袋, 2:法令纹, 3:美白
    /**
     * Null means no makeup item is chosen, which hides the bar on the makeup tab. It is assigned
     * only in applyMakeupItem.
     */
    private MakeupItemBean selectedMakeupItem = null;
    /**
     * Loaded from preferences in initViews. It is cleared and persisted as false the first time
     * the face tab shows its delayed animation.
     */
    private boolean animateFaceType = true;
    /**
     * Per-instance flag that allows one immediate face-type animation. It is consumed only when
     * the preference flag is already false.
     */
    private boolean faceAnimationPending = true;

    public BeautyMenu(Context context) {
        super(context);
        initViews(context);
    }

    public BeautyMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BeautyMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public BeautyMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * The selection is stored first so the store and faceMenu agree. updateProgressStrength then
     * moves the bar, which may already notify the listener through seekBarListener if the value
     * changed. The explicit call afterwards reports the final progress with faceMenu's selected
     * type.
     */
    private void selectFaceType(int faceType) {
        paramStore.setSelectedFaceType(faceType);
        seekBarGroup.setVisibility(View.VISIBLE);
        updateProgressStrength(paramStore.getFaceProgress(faceType));
        if (listener != null) {
            listener.onFaceItemSelect(seekBar.getProgress(), faceMenu.getSelectedType());
        }
    }

    /**
     * The whole body runs only when a listener is set; without one, neither the bar nor
     * selectedMakeupItem changes. A null item hides the bar but is still forwarded with the bar's
     * last progress.
     */
    private void applyMakeupItem(MakeupItemBean item, boolean hasAnimation) {
        if (listener != null) {
            if (item == null) {
                seekBarGroup.setVisibility(GONE);
            } else {
                seekBarGroup.setVisibility(View.VISIBLE);
                // Runs before selectedMakeupItem is reassigned. On the makeup tab, the progress
                // callback therefore sends onMakeupItemProgress for the new value before
                // onMakeupItemSelect is called.
                updateProgressStrength(paramStore.getMakeupItemProgress(item));
            }
            selectedMakeupItem = item;
            listener.onMakeupItemSelect(item, seekBar.getProgress(), hasAnimation);
        }
    }

    private void initViews(Context context) {
        // The shared singleton keeps the per-item strengths, so values survive tab switches and
        // other instances of this menu.
        paramStore = FilterParamsManager.getInstance();
        View root = LayoutInflater.from(context)
                .inflate(R.layout.beauty_menu, this);
        filterLayout     = root.findViewById(R.id.filter_ll);
        skinLayout       = root.findViewById(R.id.skin_ll);
        faceLayout       = root.findViewById(R.id.face_ll);
        bodyLayout       = root.findViewById(R.id.body_ll);
        makeupLayout     = root.findViewById(R.id.makeup_ll);
        filterIcon       = root.findViewById(R.id.fcr_filter_iv);
        filterText       = root.findViewById(R.id.filter_tv);
        muscleIcon       = root.findViewById(R.id.muscle_iv);
        muscleText       = root.findViewById(R.id.muscle_tv);
        faceIcon         = root.findViewById(R.id.face_iv);
        faceText         = root.findViewById(R.id.face_tv);
        bodyIcon         = root.findViewById(R.id.body_iv);
        bodyText         = root.findViewById(R.id.body_tv);
        makeupIcon       = root.findViewById(R.id.makeup_iv);
        makeupText       = root.findViewById(R.id.makeup_tv);
        seekBarGroup     = root.findViewById(R.id.seek_bar_group);
        seekBar          = root.findViewById(R.id.seek_bar);
        seekBarResetButton = root.findViewById(R.id.seek_bar_reset);
        seekBarResetButton.setOnClickListener(this);
        skinOpLayout     = root.findViewById(R.id.skin_op_ll);
        smoothGroup       = root.findViewById(R.id.beauty_skin_smooth_group);
        whiteGroup        = root.findViewById(R.id.beauty_skin_white_group);
        pouchGroup        = root.findViewById(R.id.beauty_skin_pouch_group);
        nasolabialGroup   = root.findViewById(R.id.beauty_skin_nasolabial_folds_group);
        smoothIcon       = root.findViewById(R.id.beauty_skin_smooth_icon);
        smoothName       = root.findViewById(R.id.beauty_skin_smooth_name);
        whiteIcon        = root.findViewById(R.id.beauty_skin_white_icon);
        whiteName        = root.findViewById(R.id.beauty_skin_white_name);
        pouchIcon        = root.findViewById(R.id.beauty_skin_pouch_icon);
        pouchName        = root.findViewById(R.id.beauty_skin_pouch_name);
        nasolabialIcon   = root.findViewById(R.id.beauty_skin_nasolabial_folds_icon);
        nasolabialName   = root.findViewById(R.id.beauty_skin_nasolabial_folds_name);
        // faceMenu and makeupMenu are looked up as custom view types, so the layout ids must point
        // to BeautyFaceMenu and BeautyMakeupMenu.
        faceMenu = root.findViewById(R.id.face_op_ll);
        faceMenu.setOnItemSelectedCallback(this);
        makeupMenu = root.findViewById(R.id.makeup_op_ll);
        makeupMenu.setOnMakeupItemClick(this);
        strengthText = root.findViewById(R.id.strength_tv);
        filterLayout.setOnClickListener(this);
        skinLayout.setOnClickListener(this);
        faceLayout.setOnClickListener(this);
        bodyLayout.setOnClickListener(this);
        makeupLayout.setOnClickListener(this);
        smoothGroup.setOnClickListener(this);
        whiteGroup.setOnClickListener(this);
        pouchGroup.setOnClickListener(this);
        nasolabialGroup.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Makes skin the starting tab. The bar update it triggers reaches seekBarListener, but
        // with no listener yet nothing is forwarded.
        showSkinTab();
        // Read after showSkinTab, which is fine because only showFaceTab consults this flag.
        animateFaceType = PreferenceUtils.getInstance().getBoolean(ANIMATE_SHOW_FACE_TYPE_KEY, true);

    }

    /**
     * Highlights the face entry with the accent color and full alpha, dims the other entries to
     * 0.5 alpha, and shows only the face sub-panel.
     */
    private void showFaceTab() {
        currentTab = TabItem.FACE_ITEM;
        filterIcon.setSelected(false);
        filterText.setAlpha(0.5f);
        filterText.setTextColor(0xFFFFFFFF);
        muscleIcon.setSelected(false);
        muscleText.setAlpha(0.5f);
        muscleText.setTextColor(0xFFFFFFFF);
        faceIcon.setSelected(true);
        faceText.setAlpha(1f);
        faceText.setTextColor(0xFF28FA9B);
        bodyIcon.setSelected(false);
        bodyText.setAlpha(0.5f);
        bodyText.setTextColor(0xFFFFFFFF);
        makeupIcon.setSelected(false);
        makeupText.setAlpha(0.5f);
        makeupText.setTextColor(0xFFFFFFFF);
        skinOpLayout.setVisibility(View.GONE);
        faceMenu.setVisibility(View.VISIBLE);
        makeupMenu.setVisibility(View.GONE);
        // Trace on a fresh install: the first showing posts the animation 200 ms later and saves
        // false. faceAnimationPending is still true, so the next showing animates at once and
        // clears it. After that, no further animation runs for this instance.
        if (animateFaceType) {
            postDelayed(() -> faceMenu.animateShowFaceType(), 200);
            animateFaceType = false;
            PreferenceUtils.getInstance().putBoolean(ANIMATE_SHOW_FACE_TYPE_KEY, false);
        } else if (faceAnimationPending) {
            faceAnimationPending = false;
            faceMenu.animateShowFaceType();
        }
        seekBarResetButton.setVisibility(View.VISIBLE);

        // A negative type means no face type is selected, so there is no strength to show and the
        // bar is hidden.
        int type = faceMenu.getSelectedType();
        if (type < 0) {
            seekBarGroup.setVisibility(GONE);
        } else {
            seekBarGroup.setVisibility(View.VISIBLE);
            updateProgressStrength(paramStore.getFaceProgress(type));
        }

    }

    /**
     * Same highlighting scheme as the other tabs, with the makeup entry selected. Like all
     * show*Tab methods, it does not notify the listener; onClick does that.
     */
    private void showMakeupTab() {
        currentTab = TabItem.MAKEUP_ITEM;
        filterIcon.setSelected(false);
        filterText.setAlpha(0.5f);
        filterText.setTextColor(0xFFFFFFFF);
        muscleIcon.setSelected(false);
        muscleText.setAlpha(0.5f);
        muscleText.setTextColor(0xFFFFFFFF);
        faceIcon.setSelected(false);
        faceText.setAlpha(0.5f);
        faceText.setTextColor(0xFFFFFFFF);
        bodyIcon.setSelected(false);
        bodyText.setAlpha(0.5f);
        makeupIcon.setSelected(true);
        makeupText.setAlpha(1f);
        makeupText.setTextColor(0xFF28FA9B);
        skinOpLayout.setVisibility(View.GONE);
        faceMenu.setVisibility(View.GONE);
        makeupMenu.setVisibility(View.VISIBLE);
        seekBarResetButton.setVisibility(View.VISIBLE);
        // Like the other tabs, the bar shows the selected makeup item's stored value; with no item
        // selected it is hidden.
        if (selectedMakeupItem == null) {
            seekBarGroup.setVisibility(GONE);
        } else {
            seekBarGroup.setVisibility(View.VISIBLE);
            updateProgressStrength(paramStore.getMakeupItemProgress(selectedMakeupItem));
        }
    }

    /**
     * Only the positive button acts, and what it resets depends on currentTab at the moment it is
     * pressed. With NONE, nothing happens.
     */
    private void showResetDialog() {
        CommonDialog dialog = new CommonDialog.Builder(getContext())
          .setTitle(R.string.reset_default_params)
          .setPositiveMessage(getResources().getString(R.string.sure))
          .setNegativeMessage(getResources().getString(R.string.cancel))
          .setPositiveListener((dialog1, which) -> {
            // Skin reset restores only the selected skin item, but all four skin values are sent
            // again so the listener matches the store. Face reset restores all face params and
            // sends types PARAM_THIN_FACE to PARAM_EYE again.
            switch (currentTab) {
              // The store is reset before any reads, so the bar and every listener call below see
              // the restored values. Moving the bar can also fire seekBarListener for the current
              // item.
              case SKIN_ITEM:
                  paramStore.resetSkinProgress(skinItemIndex);
                  faceMenu.notifyDataSetChanged();
                  updateProgressStrength(paramStore.getSkinProgress(skinItemIndex));
                  listener.onSkinItemSelect(paramStore.getSkinProgress(0), 0);
                  listener.onSkinItemSelect(paramStore.getSkinProgress(3), 3);
                  listener.onSkinItemSelect(paramStore.getSkinProgress(1), 1);
                  listener.onSkinItemSelect(paramStore.getSkinProgress(2), 2);
                  break;
              case FACE_ITEM:
                  paramStore.resetFaceParams();
                  faceMenu.notifyDataSetChanged();
                  updateProgressStrength(paramStore.getFaceProgress(faceMenu.getSelectedType()));
                  listener.onFaceItemSelect(paramStore.getFaceProgress(FilterParamsManager.PARAM_THIN_FACE), FilterParamsManager.PARAM_THIN_FACE);
                  listener.onFaceItemSelect(paramStore.getFaceProgress(FilterParamsManager.PARAM_NARROW_FACE), FilterParamsManager.PARAM_NARROW_FACE);
                  listener.onFaceItemSelect(paramStore.getFaceProgress(FilterParamsManager.PARAM_SMALL_FACE), FilterParamsManager.PARAM_SMALL_FACE);
                  listener.onFaceItemSelect(paramStore.getFaceProgress(FilterParamsManager.PARAM_EYE), FilterParamsManager.PARAM_EYE);
                  break;
              case MAKEUP_ITEM:
                  // Resets and re-sends only the currently selected makeup item. The listener call
                  // passes false for hasAnimation.
                  paramStore.resetMakeupProgress(selectedMakeupItem);
                  faceMenu.notifyDataSetChanged();
                  updateProgressStrength(paramStore.getMakeupItemProgress(selectedMakeupItem));
                  listener.onMakeupItemSelect(selectedMakeupItem, paramStore.getMakeupItemProgress(selectedMakeupItem), false);
                  break;
              default:
            }
          }).create();
        dialog.setFullScreenDialog();
        dialog.show();

    }

    /**
     * Re-selects the remembered skinItemIndex instead of resetting it, so returning to this tab
     * keeps the last skin item and its stored strength.
     */
    private void showSkinTab() {
        currentTab = TabItem.SKIN_ITEM;
        filterIcon.setSelected(false);
        filterText.setAlpha(0.5f);
        filterText.setTextColor(0xFFFFFFFF);
        muscleIcon.setSelected(true);
        muscleText.setAlpha(1f);
        muscleText.setTextColor(0xFF28FA9B);
        faceIcon.setSelected(false);
        faceText.setAlpha(0.5f);
        faceText.setTextColor(0xFFFFFFFF);
        bodyIcon.setSelected(false);
        bodyText.setAlpha(0.5f);
        bodyText.setTextColor(0xFFFFFFFF);
        makeupIcon.setSelected(false);
        makeupText.setAlpha(0.5f);
        makeupText.setTextColor(0xFFFFFFFF);
        skinOpLayout.setVisibility(View.VISIBLE);
        faceMenu.setVisibility(View.GONE);
        makeupMenu.setVisibility(View.GONE);
        showSeekBarAndScheduleDim();
        seekBarResetButton.setVisibility(View.VISIBLE);

        int index = skinItemIndex;
        if (index < 0) {
            seekBarGroup.setVisibility(GONE);
        } else {
            seekBarGroup.setVisibility(View.VISIBLE);
            updateProgressStrength(paramStore.getSkinProgress(index));
        }
        updateSkinItemColors();
    }

    /**
     * Makes the SeekBar itself fully opaque, but the scheduled runnable dims seekBarGroup.
     * Removing the callback before posting keeps a single pending dim and restarts the 5000 ms
     * window. Callers that also need the group opaque set its alpha themselves.
     */
    private void showSeekBarAndScheduleDim() {
        seekBar.setAlpha(1);
        mainHandler.removeCallbacks(dimSeekBarRunnable);
        mainHandler.postDelayed(dimSeekBarRunnable, 5000);
    }

    /**
     * Tints only the entry whose index equals skinItemIndex with the accent color, using the same
     * index mapping as onClick. Any other value leaves all four entries white.
     */
    private void updateSkinItemColors() {
        if (skinItemIndex == 0) {
            smoothIcon.setColorFilter(0xFF28FA9B);
            smoothName.setTextColor(0xFF28FA9B);
            whiteIcon.setColorFilter(0xFFFFFFFF);
            whiteName.setTextColor(0xFFFFFFFF);
            pouchIcon.setColorFilter(0xFFFFFFFF);
            pouchName.setTextColor(0xFFFFFFFF);
            nasolabialIcon.setColorFilter(0xFFFFFFFF);
            nasolabialName.setTextColor(0xFFFFFFFF);
        } else if (skinItemIndex == 3) {
            whiteIcon.setColorFilter(0xFF28FA9B);
            whiteName.setTextColor(0xFF28FA9B);
            smoothIcon.setColorFilter(0xFFFFFFFF);
            smoothName.setTextColor(0xFFFFFFFF);
            pouchIcon.setColorFilter(0xFFFFFFFF);
            pouchName.setTextColor(0xFFFFFFFF);
            nasolabialIcon.setColorFilter(0xFFFFFFFF);
            nasolabialName.setTextColor(0xFFFFFFFF);
        } else if(skinItemIndex == 1) {
            pouchIcon.setColorFilter(0xFF28FA9B);
            pouchName.setTextColor(0xFF28FA9B);
            whiteIcon.setColorFilter(0xFFFFFFFF);
            whiteName.setTextColor(0xFFFFFFFF);
            smoothIcon.setColorFilter(0xFFFFFFFF);
            smoothName.setTextColor(0xFFFFFFFF);
            nasolabialIcon.setColorFilter(0xFFFFFFFF);
            nasolabialName.setTextColor(0xFFFFFFFF);
        } else if(skinItemIndex == 2) {
            nasolabialIcon.setColorFilter(0xFF28FA9B);
            nasolabialName.setTextColor(0xFF28FA9B);
            whiteIcon.setColorFilter(0xFFFFFFFF);
            whiteName.setTextColor(0xFFFFFFFF);
            smoothIcon.setColorFilter(0xFFFFFFFF);
            smoothName.setTextColor(0xFFFFFFFF);
            pouchIcon.setColorFilter(0xFFFFFFFF);
            pouchName.setTextColor(0xFFFFFFFF);
        } else {
            whiteIcon.setColorFilter(0xFFFFFFFF);
            whiteName.setTextColor(0xFFFFFFFF);
            smoothIcon.setColorFilter(0xFFFFFFFF);
            smoothName.setTextColor(0xFFFFFFFF);
            pouchIcon.setColorFilter(0xFFFFFFFF);
            pouchName.setTextColor(0xFFFFFFFF);
            nasolabialIcon.setColorFilter(0xFFFFFFFF);
            nasolabialName.setTextColor(0xFFFFFFFF);
        }
    }
    /**
     * The index is stored before the bar moves. Any progress callback triggered by
     * updateProgressStrength is then sent for the new skin item, not the previous one.
     */
    private void selectSkinItem(int index) {
        seekBarGroup.setVisibility(View.VISIBLE);
        skinItemIndex = index;
        updateProgressStrength(paramStore.getSkinProgress(skinItemIndex));
        updateSkinItemColors();
    }

    @Override
    public void onClick(View view) {
        // Every click hides the percentage label, including clicks on skin sub-items and on the
        // reset button.
        strengthText.setVisibility(View.GONE);
        switch (view.getId()) {
            // Tab entries switch the panel first and then report the tab to the listener. Skin
            // sub-item clicks report nothing directly; their value reaches the listener only
            // through the bar's change callback.
            case R.id.skin_ll:
                showSkinTab();
                if (listener != null) {
                    listener.onBeautyTypeSelect(TabItem.SKIN_ITEM);
                }
                break;
            case R.id.face_ll:
                showFaceTab();
                if (listener != null) {
                    listener.onBeautyTypeSelect(TabItem.FACE_ITEM);
                }
                break;
            case R.id.makeup_ll:
                showMakeupTab();
                if (listener != null) {
                    listener.onBeautyTypeSelect(TabItem.MAKEUP_ITEM);
                }
                break;
            case R.id.seek_bar_reset:
                showResetDialog();
                break;
            case R.id.beauty_skin_smooth_group:
                selectSkinItem(0);
                break;
            case R.id.beauty_skin_white_group:
                selectSkinItem(3);
                break;
            case R.id.beauty_skin_pouch_group:
                selectSkinItem(1);
                break;
            case R.id.beauty_skin_nasolabial_folds_group:
                selectSkinItem(2);
                break;
            default:

        }
    }

    public void onDestroy() {
        if (makeupMenu != null) {
            makeupMenu.onDestroy();
        }
    }

    /**
     * Asks the parent not to intercept on every touch event, so an enclosing scrolling or gesture
     * container does not take over drags on this menu. The normal interception result is still
     * returned.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Progress values are the bar's integer positions passed as floats. skinIndex uses the same
     * numbering as skinItemIndex.
     */
    public interface BeautyMenuListener {
        void onBeautyTypeSelect(TabItem item);
        void onFaceItemSelect(float progress, int faceType);
        void onSkinItemSelect(float progress, int skinIndex);
        void onMakeupItemSelect(MakeupItemBean item, float progress, boolean hasAnimation);
        void onMakeupItemProgress(float progress);
    }

    public void setBeautyMenuListener(BeautyMenuListener listener) {
        this.listener = listener;
    }

    /**
     * 更新强度条的强度
     */
    public void updateProgressStrength(int value) {
        // Restores the group's opacity, restarts the dim timer, then moves the bar. SeekBar
        // reports a programmatic change with fromUser false only when the value actually differs,
        // so this can also forward the value to the listener for the current tab.
        seekBarGroup.setAlpha(1);
        showSeekBarAndScheduleDim();
        seekBar.setProgress(value);
    }

    /**
     * Re-reads the stored strength of the selected item on the current tab. With NONE, it leaves
     * the bar as it is.
     */
    public void updateProgressStrength() {
        switch (currentTab) {
            case MAKEUP_ITEM:
                updateProgressStrength(paramStore.getMakeupItemProgress(selectedMakeupItem));
                break;
            case FACE_ITEM:
                updateProgressStrength(paramStore.getFaceProgress(faceMenu.getSelectedType()));
                break;
            case SKIN_ITEM:
                updateProgressStrength(paramStore.getSkinProgress(skinItemIndex));
                break;
            default:
        }
    }

    @Override
    public void onItemSelected(int type) {
        // Face-panel selections go through selectFaceType, which stores the type and reloads the
        // bar.
        selectFaceType(type);
    }

    @Override
    public void onMakeupItemSelect(MakeupItemBean item, int index, boolean hasAnimation) {
        // The index is not used here; only the item and the animation flag are passed on.
        applyMakeupItem(item, hasAnimation);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (currentTab) {
                case SKIN_ITEM:
                    LogUtils.i(TAG, "onProgressChanged " + seekBar + "..." + progress);
                    if (listener != null) {
                        listener.onSkinItemSelect(BeautyMenu.this.seekBar.getProgress(), skinItemIndex);
                    }
                    break;
                case FACE_ITEM:
                    if (listener != null) {
                        LogUtils.i(TAG, "" + BeautyMenu.this.seekBar.getProgress());
                        listener.onFaceItemSelect(BeautyMenu.this.seekBar.getProgress(), faceMenu.getSelectedType());
                    }
                    break;
                case MAKEUP_ITEM:
                    if (listener != null) {
                        listener.onMakeupItemProgress(BeautyMenu.this.seekBar.getProgress());
                    }
                default:
                    break;
            }
            // Each change keeps the bar opaque and pushes the dim back by another 5 seconds.
            showSeekBarAndScheduleDim();
            // Outside the skin tab, the label format depends only on faceMenu's selected type. For
            // example, progress 30 on a centered type shows "-20%".
            if (currentTab == TabItem.SKIN_ITEM) {
                strengthText.setText(progress + "%");
            } else if (faceMenu.getSelectedType() == FilterParamsManager.PARAM_LIP_HEIGHT
                    || faceMenu.getSelectedType() == FilterParamsManager.PARAM_LIP_WIDTH
                    || faceMenu.getSelectedType() == FilterParamsManager.PARAM_PHILTRUM
                    || faceMenu.getSelectedType() == FilterParamsManager.PARAM_LOWER_JAW) {
                // these face types are centered, so the shown value is offset by 50
                strengthText.setText((progress - 50) + "%");
            } else {
                strengthText.setText(progress + "%");

            }
            // Clamping to 3..95 keeps the label inside the track ends. With a 600 px bar and a 60
            // px label, progress 50 gives x = 0.5 × 540 = 270, and progress 100 is clamped to 95,
            // giving 513. The label text keeps the unclamped value because it was set earlier.
            progress = Math.min(95, progress);
            progress = Math.max(3, progress);

            strengthText.setX(progress / 100f * (seekBar.getWidth() - strengthText.getWidth()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels a pending hide so the label stays visible for the whole drag, and undims the
            // group right away.
            mainHandler.removeCallbacks(hideStrengthRunnable);
            strengthText.setVisibility(View.VISIBLE);
            seekBarGroup.setAlpha(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mainHandler.removeCallbacks(hideStrengthRunnable);
            // The label hides 3 seconds after the last release; removing first prevents an earlier
            // hide from firing mid-way.
            mainHandler.postDelayed(hideStrengthRunnable, 3000);
            showSeekBarAndScheduleDim();
            // Values are written to the store only here, at the end of a drag. Intermediate values
            // go to the listener only, so a drag cut off before release leaves the store
            // unchanged.
            switch (currentTab) {
                case MAKEUP_ITEM:
                    paramStore.setMakeupItemProgress(selectedMakeupItem, BeautyMenu.this.seekBar.getProgress());
                    break;
                case FACE_ITEM:
                    AnalyticsTracker.onEvent(getContext(), "record_adjustshape", null);
                    paramStore.setFaceProgress(faceMenu.getSelectedType(), BeautyMenu.this.seekBar.getProgress());
                    break;
                case SKIN_ITEM:
                    AnalyticsTracker.onEvent(getContext(), "record_adjustskin", null);
                    // The skin case also logs the released strength as the "skin" analytics
                    // parameter.
                    Map<String, String> params = new HashMap<>(2);
                    params.put("skin", Integer.toString(BeautyMenu.this.seekBar.getProgress()));
                    AnalyticsTracker.onUTPageClick("Page_LANFxCamera", "skin_adjust", params);
                    paramStore.setSkinProgress(BeautyMenu.this.seekBar.getProgress(), skinItemIndex);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses INVISIBLE rather than GONE, so the label keeps its layout space until a click sets it
     * to GONE.
     */
    private Runnable hideStrengthRunnable = new Runnable() {
        @Override
        public void run() {
            strengthText.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Dims only the group; updateProgressStrength and onStartTrackingTouch restore its opacity.
     */
    private Runnable dimSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            seekBarGroup.setAlpha(0.5f);
        }
    };

    /**
     * Forwards to the makeup panel only; selectedMakeupItem here is not cleared.
     */
    public void resetMakeupItemSelected() {
        makeupMenu.resetItemSelected();
    }

    /**
     * A null item is ignored. The selection is replayed through the makeup panel's own click path
     * with animation off, and only when a top activity is available.
     */
    public void selectMakeupItem(MakeupItemBean item) {
        if (item == null) {
            return;
        }
        if (ActivityStack.getInstance().getTopActivity() != null && makeupMenu != null) {
            makeupMenu.onMakeupItemClick(ActivityStack.getInstance().getTopActivity(), item,
                    MakeupManager.getInstance().getMakeupItemPosition(item), null, null, false);
        }
    }

    /**
     * Any tab other than MAKEUP_ITEM or SKIN_ITEM, including NONE, shows the face tab. Unlike
     * onClick, this does not call onBeautyTypeSelect, and the item is used only for the makeup
     * tab.
     */
    public void selectBeautyItem(TabItem tab, MakeupItemBean item) {
        if (tab == TabItem.MAKEUP_ITEM) {
            showMakeupTab();
            makeupMenu.selectItemByAutoRecommend(item);
        } else if (tab == TabItem.SKIN_ITEM) {
            showSkinTab();
        } else {
            showFaceTab();
        }
    }
}
