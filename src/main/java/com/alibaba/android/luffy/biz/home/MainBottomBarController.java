/*
 * Drives the home screen's bottom bar across three tabs (feed, camera, message) as a pager
 * scrolls. onPageScrolled passes offsets to changeBarStateWhenScroll, which slides the feed and
 * message bars apart. Unless the camera manager reports publish mode, it also grows the camera
 * DonutProgress, lifts it toward the record bar and blends its stroke colour. When the offset
 * reaches zero, the settled position becomes barMode and changeBottomBarIcon swaps the icons and
 * point views. Clicks go through an internal listener that records the tapped tab tag before
 * forwarding. currentItem, set from outside, decides which camera views may show.
 */
package com.alibaba.android.luffy.biz.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraLayoutManager;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.luffy.biz.home.camera.CameraManager;
import com.alibaba.android.luffy.biz.home.view.MainBottomBarPointView;
import com.alibaba.android.luffy.tools.ColorUtils;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class MainBottomBarController {

    /**
     * These values serve as pager positions, as view tags and as barMode, because onPageScrolled
     * assigns the pager position straight to barMode.
     */
    public static final int FEED_TAB    = 0;
    public static final int CAMERA_TAB  = 1;
    public static final int MESSAGE_TAB = 2;


    /**
     * Overwritten in the constructor from preferences and again whenever a scroll settles.
     */
    private int barMode = FEED_TAB;
    private LinearLayout feedBar;
    private LinearLayout messageBar;
    /**
     * Holds the message remind count badge filled in by setMessageRemind.
     */
    private TextView fixBarStateWhenIdle;
    private DonutProgress cameraButton;

    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;
    private MainBottomBarPointView bindViews;
    private MainBottomBarPointView loadBarMode;
    private ImageView feedIcon;
    private ImageView messageIcon;
    private ImageView cameraMask;
    private View newPostPoint;
    private Context context;

    private CameraManager cameraManager;

    /**
     * MainBottomBarController
     * const
     *
     * @param activity     activity
     * @param cameraManager  CameraManager
     * @param cl           点击事件的监听
     * @param itc          触摸事件的监听
     * */
    public MainBottomBarController(Activity activity,CameraManager cameraManager,
                                   View.OnClickListener cl,View.OnTouchListener itc) {
        this.cameraManager = cameraManager;
        this.clickListener = cl;
        this.touchListener = itc;
        // initViews also calls setMessageRemind, which needs the context and badge view it
        // assigns, so it runs before the rest of the setup.
        initViews(activity);
        int feed_origin_margin = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_feed_origin_margin);
        int feed_target_margin = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_feed_target_margin);
        int feed_width = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_feed_width);
        feedOriginMargin = feed_origin_margin;
        feedTargetMargin = feed_target_margin;
        // Screen width and bar width cancel out in the travel distance, e.g. screen 1080, width
        // 60, margins 100 and 40 give X values 920 and 980 and a travel of 60, the difference of
        // the margins.
        feedOriginX = SystemUtils.getScreenWidth() - feedOriginMargin - feed_width;
        feedTargetX = SystemUtils.getScreenWidth() - feedTargetMargin - feed_width;
        feedTravel = Math.abs(feedOriginX - feedTargetX);
        feedTravelCopy = feedTravel;
        // ============= Camera Button ================
        cameraOriginWidth = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_camera_origin_width);
        cameraTargetWidth = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_camera_target_width);
        recordBarConfig = CameraLayoutManager.getInstance(activity);
        cameraOriginMarginBottom = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_camera_origin_margin_bottom);
        recordBarMarginBottom = recordBarConfig.getRecordBarMarginBottom();
        // Only an initial value, because changeBarStateWhenScroll recomputes it from the record
        // bar config on every frame.
        marginBottomDelta = recordBarMarginBottom - cameraOriginMarginBottom;
        cameraWidthDelta = cameraTargetWidth - cameraOriginWidth;
        cameraOriginInnerWidth = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_camera_origin_inner_width);
        cameraTargetInnerWidth = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_camera_target_inner_width);
        innerWidthDelta  = cameraTargetInnerWidth -  cameraOriginInnerWidth;
        mainBarColor     = ContextCompat.getColor(
                RBApplication.getInstance(),R.color.main_bar_camera_color);
        cameraIconColor  = ContextCompat.getColor(
                RBApplication.getInstance(),R.color.main_bar_icon_camera_big_color);
        animojiButtonColor = ContextCompat.getColor(
                RBApplication.getInstance(),R.color.animoji_camera_button_color);
        // Runs last and sets barMode to CAMERA_TAB when the stored camera flag is true, otherwise
        // to FEED_TAB.
        readBarModeFromPrefs();
    }

    /**
     * applyIdleBarState
     * private
     * @param position position
     * @param positionOffset positionOffset
     * @param positionOffsetPixels positionOffsetPixels
     * bar 空闲的时候触发的
     * */
    private void applyIdleBarState (int position,float positionOffset,int positionOffsetPixels) {
        // 底部bar 状态值回归
        LogUtils.i("main","fixBarStateWhenIdle "+position +
                ",  "+ positionOffset);
        // Reapplies the icons for the settled tab; on the camera tab with camera type 0 the button
        // is made INVISIBLE, so it keeps its layout space.
        changeBottomBarIcon(barMode);
        if (barMode == CAMERA_TAB) {
            if (cameraManager != null && cameraManager.getCurrentType() == 0) {
                cameraButton.setVisibility(View.INVISIBLE);
            }
            stopAnimator();
        }
    }



    /**
     * stopAnimator
     * 依旧没有用到的动画
     * */
    private void stopAnimator () {
        if (animator != null) {

        }
    }

    /**
     * initViews
     *
     * @param activity
     * view 控件初始化
     * */
    private void initViews(Activity activity) {
        // Kept for resource lookups in setMessageRemind.
        context = activity.getBaseContext();
        feedBar = (LinearLayout) activity.findViewById(R.id.main_bar_feed);
        messageBar = (LinearLayout) activity.findViewById(R.id.main_bar_message);
        fixBarStateWhenIdle = (TextView) activity.findViewById(R.id.tv_main_bar_remind);
        cameraButton = (DonutProgress) activity.findViewById(R.id.main_bar_camera);
        bindViews = (MainBottomBarPointView) activity.findViewById(R.id.main_bar_feed_point);
        loadBarMode = (MainBottomBarPointView) activity.findViewById(R.id.main_bar_message_point);
        feedIcon = (ImageView) activity.findViewById(R.id.main_bar_feed_icon);
        messageIcon = (ImageView) activity.findViewById(R.id.main_bar_message_icon);
        cameraMask  = (ImageView) activity.findViewById(R.id.main_bar_camera_mask);
        newPostPoint = activity.findViewById(R.id.main_bar_feed_post_point);
        // internalClickListener casts these tags back to int, so every view wired to it needs an
        // Integer tag.
        feedBar.setTag(FEED_TAB);
        messageBar.setTag(MESSAGE_TAB);
        cameraMask.setTag(CAMERA_TAB);
        cameraButton.setTag(CAMERA_TAB);
        cameraButton.setShadowState(false);
        messageBar.setOnClickListener(internalClickListener);
        feedBar.setOnClickListener(internalClickListener);
        cameraMask.setOnClickListener(internalClickListener);
        cameraButton.setOnClickListener(internalClickListener);
        // Only the camera button receives touch events; all four views share the click listener.
        cameraButton.setOnTouchListener(internalTouchListener);
        setMessageRemind();
    }

    private int currentItem;
    public void setCurrentItem(int cp) {
        currentItem = cp;
        // Making the bar visible hides the camera button and shows the mask whenever the new item
        // is not the camera tab.
        setMainBottomBarVisible(true);
        LogUtils.i("lll", "setCurrentItem " +cp);
        changeBottomBarIcon(cp);
    }

    /**
     * setDounProgressVisibility
     *
     * @param visibility visibility
     * 设置进度条控件的可视化
     * */
    public void setDounProgressVisibility (int visibility) {
        // Outside the camera tab the requested visibility is ignored and the button is always
        // GONE.
        if (currentItem != CAMERA_TAB) {
            cameraButton.setVisibility(View.GONE);
        } else {
            cameraButton.setVisibility(visibility);
        }
    }

    public void selectCameraItem () {
        // set Camera item
        View item = cameraButton;
        if (item != null) {
            // Goes through internalClickListener, so lastPosition becomes CAMERA_TAB and the
            // caller's click listener receives the camera button.
            item.performClick();
        }
    }

    public DonutProgress getDonutProgress() {
        return cameraButton;
    }


    /**
     * readBarModeFromPrefs
     * private
     * 偏好的读取
     *
     * */
    private void readBarModeFromPrefs() {
        boolean isSelectedCamera = PreferenceUtils.getInstance().
                getBoolean("key_select_camera_item", false);
        if (isSelectedCamera) {
            barMode = CAMERA_TAB;
        } else {
            barMode = FEED_TAB;
        }
    }

    /**
     * setMessageRemind
     * 点亮红圈
     * */
    public void setMessageRemind() {
        int messageNum = RemindCountManager.getInstance().
                getMessageRemindCount();
        LogUtils.i("count","setMessageRemind "+messageNum);
        String remind;
        // Counts above 999 are capped for display, e.g. 1200 shows as "999+".
        if (messageNum > 999) {
            remind = "999+";
        } else {
            remind = String.valueOf(messageNum);
        }
        fixBarStateWhenIdle.setText(remind);
        // Counts 1 to 9 get the round background, counts of 10 or more the rectangular one, and
        // zero or negative counts hide the badge.
        if (messageNum > 0 && messageNum < 10) {
            fixBarStateWhenIdle.setVisibility(View.VISIBLE);
            fixBarStateWhenIdle.setBackgroundDrawable(context.getResources().
                    getDrawable(R.drawable.main_bar_message_remind_bg));
        } else if (messageNum >= 10) {
            fixBarStateWhenIdle.setVisibility(View.VISIBLE);
            fixBarStateWhenIdle .setBackgroundDrawable(context.getResources().
                    getDrawable(R.drawable.main_bar_message_remind_rectangle_bg));
        } else {
            fixBarStateWhenIdle.setVisibility(View.GONE);
        }
    }


    public void setNewPostIndicatorVisible(boolean visible) {
        newPostPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Set both when a scroll settles and when a tab view is clicked; compared with barMode during
     * scrolling.
     */
    private int lastPosition;

    public void callFeedButton() {
        // callOnClick runs the attached listener directly, without the click sound or
        // accessibility event that performClick adds.
        feedBar.callOnClick();
    }

    /**
     * onPageScrolled
     *
     * @param position position
     * @param positionOffset positionOffset
     * @param positionOffsetPixels positionOffsetPixels
     * page 滚动的时候触发事件
     * */
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // An offset of exactly zero means the pager has settled on position.
        if (Float.compare(positionOffset,0) == 0) {
            barMode = position;
            lastPosition = barMode;
            // follow changed
            changeBarStateWhenScroll(position,positionOffset,positionOffsetPixels);
            // error fix
            applyIdleBarState(position,positionOffset,positionOffsetPixels);
        } else {
            // A gap of 2 means a jump between feed and message, e.g. barMode 0 after tapping the
            // message bar (lastPosition 2); the in-between frames are skipped until the pager
            // settles.
            if (Math.abs(barMode - lastPosition) == 2) {
                return;
            }
            changeBarStateWhenScroll(position,positionOffset,positionOffsetPixels);
        }
    }


    /**
     * 持有相机Manager 的引用
     *
     * @param manager
     */
    public void setCameraManager (CameraManager manager) {
        cameraManager = manager;
    }


    /**
     * setMainBottomBarVisible
     *
     * @param visible visible
     * */
    public void setMainBottomBarVisible(boolean visible) {
        // Showing always restores feed and message; hiding does anything only while the camera tab
        // is current.
        if (visible) {
            feedBar.setVisibility(View.VISIBLE);
            messageBar.setVisibility(View.VISIBLE);
            if (currentItem != CAMERA_TAB) {
                cameraButton.setVisibility(View.GONE);
                cameraMask.setVisibility(View.VISIBLE);
            }
        } else {
            if (currentItem == CAMERA_TAB) {
                feedBar.setVisibility(View.GONE);
                messageBar.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
                cameraMask.setVisibility(View.GONE);
            }
        }
    }


    // ==== Camera Button 变化 ==========
    private int cameraOriginWidth;
    private int cameraTargetWidth;
    private int cameraWidthDelta;


    private int cameraOriginInnerWidth;
    private int cameraTargetInnerWidth;
    private int innerWidthDelta;


    private CameraLayoutManager recordBarConfig;


    private int cameraOriginMarginBottom;
    private int recordBarMarginBottom;
    private int marginBottomDelta;


    private int cameraIconColor;
    private int animojiButtonColor;
    private int mainBarColor;
    /**
     * changeBarStateWhenScroll
     *
     * @param position             position
     * @param positionOffset       positionOffset
     * @param positionOffsetPixels positionOffsetPixels
     */
    public void changeBarStateWhenScroll(int position, float positionOffset, int positionOffsetPixels) {
        // 改变feedBar, messageBar 的偏移值
        LogUtils.i("main", "changeBarStateWhenScroll " + position +
                ",  " + positionOffset);
        // For position 1 the offset is inverted, so the value is 1 whenever the camera page is
        // fully shown: feed to camera at offset 0.3 gives 0.3, camera to message at offset 0.3
        // gives 0.7.
        float alpha = 1 - positionOffset;
        if (position == 1) {
            positionOffset = alpha;
        }
        // Feed and message move in opposite directions by the same amount, e.g. travel 60 at
        // progress 0.5 moves each by 30 pixels.
        float deltal = (feedTravel) * (positionOffset);
        feedBar.setTranslationX(-deltal);
        messageBar.setTranslationX(deltal);
        if (cameraManager != null) {
            // Camera type 0 requests INVISIBLE and other types VISIBLE, but
            // setDounProgressVisibility forces GONE unless currentItem is the camera tab.
            if (cameraManager.getCurrentType() == 0) {
                setDounProgressVisibility(View.INVISIBLE);
            } else {
                setDounProgressVisibility(View.VISIBLE);
            }
        } else {
            // Without a camera manager only the bar translation is applied.
            return;
        }

        if (!cameraManager.isPublish()) {
            // Read again from the record bar config on every frame rather than reusing the value
            // computed in the constructor.
            marginBottomDelta = recordBarConfig.getRecordBarMarginBottom() - cameraOriginMarginBottom;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cameraButton.getLayoutParams();
            // Width and height grow linearly with progress, e.g. origin 60, target 80 and progress
            // 0.5 give 70.
            layoutParams.width = layoutParams.height = (int) (cameraOriginWidth + cameraWidthDelta * positionOffset);
            layoutParams.bottomMargin = (int) (cameraOriginMarginBottom + marginBottomDelta * positionOffset);
            LogUtils.i("bottom", "changeBarStateWhenScroll " + layoutParams.bottomMargin + ", " + marginBottomDelta);
            cameraButton.setLayoutParams(layoutParams);
            // The stroke width is interpolated the same way between the origin and target inner
            // widths.
            cameraButton.setUnfinishedStrokeWidth(cameraOriginInnerWidth + innerWidthDelta * positionOffset);
            // 进入相机的时候,需要按照比例计算出来颜色的变化
            if (cameraManager.getCurrentType() == 1) {
                // Camera type 1 blends the bar colour toward the camera icon colour; other types
                // blend toward the animoji button colour, both weighted by the same progress.
                cameraButton.setUnfinishedStrokeColor(ColorUtils.caculateColor(mainBarColor, cameraIconColor, positionOffset));
            } else {
                cameraButton.setUnfinishedStrokeColor(ColorUtils.caculateColor(mainBarColor, animojiButtonColor, positionOffset));
            }
        }
    }

    /**
     * 变化feedIcon, messageIcon 的颜色
     * @param aplha
     * @param iconColor
     * @param activated 是否需要增加阴影效果
     */
    public void updateIconColor (float aplha,int iconColor,boolean activated) {
        // Tinting and fading apply only while the camera tab is current; otherwise both icons are
        // reset to untinted, fully opaque and without background.
        if (currentItem == CAMERA_TAB) {
            feedIcon.setColorFilter(iconColor);
            messageIcon.setColorFilter(iconColor);
            // Alpha is scaled from 0 to 1 into 0 to 255, e.g. 0.5 becomes 127.
            messageIcon.setImageAlpha((int)(aplha * 255));
            feedIcon.setImageAlpha((int)(aplha * 255));
            if (activated) {
                messageIcon.setBackgroundResource(R.drawable.icon_main_bar_msg_shadow);
                feedIcon.setBackgroundResource(R.drawable.icon_main_bar_feed_shadow);
            } else {
                messageIcon.setBackgroundColor(0);
                feedIcon.setBackgroundColor(0);
            }
        } else {
            feedIcon.setColorFilter(null);
            messageIcon.setColorFilter(null);
            messageIcon.setImageAlpha(255);
            feedIcon.setImageAlpha(255);
            messageIcon.setBackgroundColor(0);
            feedIcon.setBackgroundColor(0);
        }
    }




    /**
     * Positions other than the three tab constants change nothing.
     */
    public void changeBottomBarIcon(int position) {
        switch (position) {
            case FEED_TAB:
                newPostPoint.setAlpha(1);
                feedIcon.setImageResource(R.drawable.icon_main_bar_feed_choice);
                messageIcon.setImageResource(R.drawable.icon_main_bar_msg_unchoice);
                bindViews.setVisibility(View.VISIBLE);
                loadBarMode.setVisibility(View.INVISIBLE);
                cameraButton.setVisibility(View.GONE);
                cameraMask.setVisibility(View.VISIBLE);
                // With alpha 1 and no shadow this resets the icons whenever currentItem is not the
                // camera tab; the camera case leaves icon colours as they are.
                updateIconColor(1,0,false);
                break;
           case CAMERA_TAB:
               // On the camera tab the new post point is dimmed to 0.4 alpha and both point views
               // are hidden.
               newPostPoint.setAlpha(0.4f);
                feedIcon.setImageResource(R.drawable.icon_main_bar_feed_unchoice);
                messageIcon.setImageResource(R.drawable.icon_main_bar_msg_unchoice);
                bindViews.setVisibility(View.INVISIBLE);
                loadBarMode.setVisibility(View.INVISIBLE);
                // In publish mode the camera button stays hidden even on the camera tab.
                if (cameraManager != null && cameraManager.isPublish()) {
                    cameraButton.setVisibility(View.GONE);
                } else {
                    cameraButton.setVisibility(View.VISIBLE);
                }
                cameraMask.setVisibility(View.GONE);
                break;
           case MESSAGE_TAB:
               newPostPoint.setAlpha(1);
                feedIcon.setImageResource(R.drawable.icon_main_bar_feed_unchoice);
                messageIcon.setImageResource(R.drawable.icon_main_bar_msg_choice);
                bindViews.setVisibility(View.INVISIBLE);
                loadBarMode.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.GONE);
                cameraMask.setVisibility(View.VISIBLE);
                updateIconColor(1,0,false);
                break;
        }

    }

    private int feedOriginX;
    private int feedTargetX;
    private int feedTravel;
    private int feedOriginMargin;
    private int feedTargetMargin;
    private ValueAnimator animator;
    private int feedTravelCopy;

    /**
     * internalClickListener
     * private
     * click listener
     * */
    private View.OnClickListener internalClickListener = new View.OnClickListener () {
        @Override
        public void onClick(View v) {
            // Records the tapped tab before the caller's listener runs, so onPageScrolled can
            // detect jumps across the camera tab.
            lastPosition = (int)v.getTag();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };


    /**
     * internalTouchListener
     * private
     * touch  listener
     * */
    private View.OnTouchListener internalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchListener != null) {
                return touchListener.onTouch(v, event);
            }
            // Returning false leaves the event unconsumed, so the camera button still receives its
            // normal click handling.
            return false;
        }
    };
}
