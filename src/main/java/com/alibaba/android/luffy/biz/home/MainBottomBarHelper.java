/*
 * Drives the main screen's bottom bar, which has three items: feed, camera and message. The items
 * are indexed 0–2, and the pager's page positions use the same numbers. A click on an item stores
 * its tag as the target item and then passes the click to the caller's listener; the camera's
 * DonutProgress also gets the caller's touch listener. Page-scroll callbacks slide the feed and
 * message items sideways and fade and slide the bar background. When a scroll settles, the icons
 * are reset for the page it rests on. setCurrentItem records the selected item, which icon
 * colouring and visibility consult.
 */
package com.alibaba.android.luffy.biz.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.luffy.biz.home.view.MainBottomBarPointView;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class MainBottomBarHelper {
    public static final int ITEM_FEED = 0;
    public static final int ITEM_CAMERA = 1;
    public static final int ITEM_MESSAGE = 2;

    private Context mContext;
    /**
     * The item the bar is heading to. It is set from a clicked view's tag, and it is reset to the
     * resting page whenever a scroll offset is exactly 0.
     */
    private int mTargetItem;
    /**
     * Written only by setCurrentItem. updateIconColor and setMainBottomBarVisible branch on it.
     */
    private int mCurrentItem;
    /**
     * The page where the current scroll started, taken from the last callback whose offset was
     * exactly 0.
     */
    private int mBeginScrollPosition = 0;
    private ImageView mIVFeed;
    private ImageView mIVMsg;
    private LinearLayout mLLFeed;
    private LinearLayout mLLMsg;
    private DonutProgress mDonutProgress;
    private TextView mMessageRemind;
    private View mNewPostIndicator;
    private MainBottomBarPointView mViewFeedPoint;
    private MainBottomBarPointView mViewMsgPoint;
    private View mViewBottombarBg;

    private ValueAnimator mFeedAnimator;

    private View.OnClickListener mBarItemOnClickListener;
    private View.OnTouchListener mDonutTouchListener;
    private View.OnClickListener mBarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is one of the ITEM_ constants set in initView. It is stored before the
            // caller's listener runs, so it is already in place for any scroll callbacks that
            // follow.
            mTargetItem = (int) v.getTag();
            if (mBarItemOnClickListener != null) {
                mBarItemOnClickListener.onClick(v);
            }
        }
    };

    public MainBottomBarHelper(Activity activity, View.OnClickListener onClickListener,
                               View.OnTouchListener onTouchListener) {
        mBarItemOnClickListener = onClickListener;
        mDonutTouchListener = onTouchListener;
        initView(activity);
        int feedOriginMargin = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_feed_origin_margin);
        int feedTargetMargin = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_feed_target_margin);
        int feedWidth = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_feed_width);
        // The feed item moves between its origin and target left margins, and the message item
        // mirrors it from the right edge at x = screen width − margin − item width. For example,
        // with a width of 1080, an item width of 60 and margins of 40 and 100, the message x goes
        // from 980 to 920. Both distances are then 60, the same as the difference between the feed
        // margins.
        mFeedBarOriginX = feedOriginMargin;
        mFeedBarTargetX = feedTargetMargin;
        mMsgBarOriginX = SystemUtils.getScreenWidth() - mFeedBarOriginX - feedWidth;
        mMsgBarTargetX = SystemUtils.getScreenWidth() - mFeedBarTargetX - feedWidth;
        mFeedBarMoveDistance = Math.abs(mMsgBarOriginX - mMsgBarTargetX);
        mMsgBarMoveDistance = mFeedBarMoveDistance;

        mCameraBarOriginHeight = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_camera_origin_width);
        mCameraBarTargetHeight = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_camera_target_width);
        mCameraBarOriginY = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_camera_origin_margin_bottom);
        mCameraBarTargetY = activity.getResources().getDimensionPixelSize(R.dimen.main_bar_camera_target_margin_bottom);
        mCameraBarMoveDistance = mCameraBarTargetY - mCameraBarOriginY;
        mCameraBarSizeRange = mCameraBarTargetHeight - mCameraBarOriginHeight;

        mCameraBarOriginColor = ContextCompat.getColor(RBApplication.getInstance(), R.color.main_bar_camera_color);
        mCameraBarTargetColor = ContextCompat.getColor(RBApplication.getInstance(), R.color.main_bar_icon_camera_big_color);
    }

    private void initView(Activity activity) {
        // The resources that setMessageRemind reads later come from this base context.
        mContext = activity.getBaseContext();
        mLLFeed = (LinearLayout) activity.findViewById(R.id.main_bar_feed);
        mLLMsg = (LinearLayout) activity.findViewById(R.id.main_bar_message);
        mMessageRemind = (TextView) activity.findViewById(R.id.tv_main_bar_remind);
        mDonutProgress = (DonutProgress) activity.findViewById(R.id.main_bar_camera);
        mViewFeedPoint = (MainBottomBarPointView) activity.findViewById(R.id.main_bar_feed_point);
        mViewMsgPoint = (MainBottomBarPointView) activity.findViewById(R.id.main_bar_message_point);
        mIVFeed = (ImageView) activity.findViewById(R.id.main_bar_feed_icon);
        mIVMsg = (ImageView) activity.findViewById(R.id.main_bar_message_icon);
        mNewPostIndicator = activity.findViewById(R.id.main_bar_feed_post_point);

        // Each tag holds the item index that mBarOnClickListener reads back.
        mLLFeed.setTag(ITEM_FEED);
        mLLMsg.setTag(ITEM_MESSAGE);
        mDonutProgress.setTag(ITEM_CAMERA);
        mDonutProgress.setShadowState(false);

        mLLMsg.setOnClickListener(mBarOnClickListener);
        mLLFeed.setOnClickListener(mBarOnClickListener);
        mDonutProgress.setOnTouchListener(mDonutTouchListener);
        mDonutProgress.setOnClickListener(mBarOnClickListener);
        mViewBottombarBg = activity.findViewById(R.id.main_bottombar_bg);
        // Runs last, because it needs mMessageRemind and mContext to be assigned first.
        setMessageRemind();
    }

    public void changeBottomBarIcon(int current) {
        // Values other than 0–2 change nothing. The camera case dims the new-post indicator and
        // hides the donut, and it leaves the icon colour filters as they are.
        switch (current) {
            case ITEM_FEED:
                mNewPostIndicator.setAlpha(1.0f);
                mIVFeed.setImageResource(R.drawable.icon_main_bar_feed_choice);
                mIVMsg.setImageResource(R.drawable.icon_main_bar_msg_unchoice);
                mViewFeedPoint.setVisibility(View.VISIBLE);
                mViewMsgPoint.setVisibility(View.INVISIBLE);
                mDonutProgress.setVisibility(View.VISIBLE);
                // If mCurrentItem is still 1, this applies a transparent filter at full alpha with
                // no shadow background; otherwise it clears the filters. Either way, the icons
                // show their own colours.
                updateIconColor(1.0f, Color.TRANSPARENT, false);
                break;
            case ITEM_CAMERA:
                mNewPostIndicator.setAlpha(0.4f);
                mIVFeed.setImageResource(R.drawable.icon_main_bar_feed_unchoice);
                mIVMsg.setImageResource(R.drawable.icon_main_bar_msg_unchoice);
                mViewFeedPoint.setVisibility(View.INVISIBLE);
                mViewMsgPoint.setVisibility(View.INVISIBLE);
                mDonutProgress.setVisibility(View.INVISIBLE);
                break;
            case ITEM_MESSAGE:
                mNewPostIndicator.setAlpha(1.0f);
                mIVFeed.setImageResource(R.drawable.icon_main_bar_feed_unchoice);
                mIVMsg.setImageResource(R.drawable.icon_main_bar_msg_choice);
                mViewFeedPoint.setVisibility(View.INVISIBLE);
                mViewMsgPoint.setVisibility(View.VISIBLE);
                mDonutProgress.setVisibility(View.VISIBLE);
                updateIconColor(1.0f, Color.TRANSPARENT, false);
                break;
        }
    }

    public void updateIconColor(float alphaValue, int color, boolean withShadow) {
        // The filter, alpha and optional shadow apply only while the camera (1) is current. With
        // any other current item, the arguments are ignored and the icons are reset to unfiltered
        // and opaque, with no background. For example, an alphaValue of 0.5 gives an image alpha
        // of 127.
        if (mCurrentItem == 1) {
            mIVFeed.setColorFilter(color);
            mIVMsg.setColorFilter(color);
            int alpha = (int) (255 * alphaValue);
            mIVMsg.setImageAlpha(alpha);
            mIVFeed.setImageAlpha(alpha);
            if(withShadow) {
                mIVMsg.setBackgroundResource(R.drawable.icon_main_bar_msg_shadow);
                mIVFeed.setBackgroundResource(R.drawable.icon_main_bar_feed_shadow);
            }else{
                mIVMsg.setBackgroundColor(Color.TRANSPARENT);
                mIVFeed.setBackgroundColor(Color.TRANSPARENT);
            }
        }else{
            mIVFeed.setColorFilter(null);
            mIVMsg.setColorFilter(null);
            mIVMsg.setImageAlpha(255);
            mIVFeed.setImageAlpha(255);
            mIVMsg.setBackgroundColor(Color.TRANSPARENT);
            mIVFeed.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of exactly 0 means the pager is resting on position. That page becomes both
        // the scroll start and the target, the bar is drawn for offset 0, and then
        // fixBarStateWhenIdle resets the icons.
        if (Float.compare(positionOffset, 0.0f) == 0) {
            mBeginScrollPosition = position;
            mTargetItem = mBeginScrollPosition;
            changeBarStateWhenScroll(position, positionOffset, positionOffsetPixels);
            fixBarStateWhenIdle(position, positionOffset, positionOffsetPixels);
        } else if (Math.abs(mBeginScrollPosition - mTargetItem) != 2) {
            changeBarStateWhenScroll(position, positionOffset, positionOffsetPixels);
        }
    }

    public DonutProgress getDonutProgress() {
        return mDonutProgress;
    }

    public void handleCameraReordState(boolean isRecording){
        // Only the feed and message items are hidden while recording; the camera donut stays as it
        // is.
        if(isRecording){
            mLLFeed.setVisibility(View.INVISIBLE);
            mLLMsg.setVisibility(View.INVISIBLE);
        }else{
            mLLFeed.setVisibility(View.VISIBLE);
            mLLMsg.setVisibility(View.VISIBLE);
        }
    }

    public void setMainBottomBarVisible(boolean visible) {
        // Showing restores feed and message, and also the donut unless the camera is current,
        // where changeBottomBarIcon keeps it hidden. Hiding takes effect only on the camera page;
        // on any other page, false does nothing.
        if (visible) {
            mLLFeed.setVisibility(View.VISIBLE);
            mLLMsg.setVisibility(View.VISIBLE);
            if (mCurrentItem != ITEM_CAMERA){
                mDonutProgress.setVisibility(View.VISIBLE);
            }
        } else {
            if (mCurrentItem == ITEM_CAMERA) {
                mLLFeed.setVisibility(View.GONE);
                mLLMsg.setVisibility(View.GONE);
                mDonutProgress.setVisibility(View.GONE);
            }
        }
    }

    private int mFeedBarOriginX;
    private int mFeedBarTargetX;
    private int mMsgBarOriginX;
    private int mMsgBarTargetX;
    private int mFeedBarMoveDistance;
    private int mMsgBarMoveDistance;
    private void fixBarStateWhenIdle(int position, float positionOffset, int positionOffsetPixels) {
        LogUtils.i("main", "fixBarStateWhenIdle " + position + ",  " + positionOffset);
        // Icons are reset for the resting page. The background is fully transparent on the camera
        // page and fully opaque on the others.
        changeBottomBarIcon(mBeginScrollPosition);
        if (mBeginScrollPosition == ITEM_CAMERA) {
            mViewBottombarBg.setAlpha(0);
            startFeedBarAnim();
        } else {
            mViewBottombarBg.setAlpha(1.0f);
        }
    }

    public void changeBarStateWhenScroll(int position, float positionOffset, int positionOffsetPixels) {
        LogUtils.i("main", "changeBarStateWhenScroll " + position + ",  " + positionOffset);
        // position is the left page of the pair in view, and positionOffset is the fraction toward
        // the next page. From camera (1) toward message, the background fades in and rises from
        // one height below into place, and the items close in from a spread of the move distance.
        // From feed (0) toward camera, the reverse happens. For example, with a height of 150 and
        // an offset of 0.4 at position 1, the alpha is 0.4, the bottomMargin is 60 − 150 = −90 and
        // the spread is 0.6 of the distance.
        if (position == 1) {
            mViewBottombarBg.setAlpha(positionOffset);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewBottombarBg.getLayoutParams();
            layoutParams.bottomMargin = (int) (positionOffset * mViewBottombarBg.getHeight() - mViewBottombarBg.getHeight());
            mViewBottombarBg.setLayoutParams(layoutParams);
            float translation = mFeedBarMoveDistance * (1 - positionOffset);
            mLLFeed.setTranslationX(-translation);
            mLLMsg.setTranslationX(translation);
        } else {
            mViewBottombarBg.setAlpha(1 - positionOffset);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewBottombarBg.getLayoutParams();
            layoutParams.bottomMargin = (int) ((1 - positionOffset) * mViewBottombarBg.getHeight() - mViewBottombarBg.getHeight());
            mViewBottombarBg.setLayoutParams(layoutParams);
            float translation = mFeedBarMoveDistance * positionOffset;
            mLLFeed.setTranslationX(-translation);
            mLLMsg.setTranslationX(translation);
        }
    }

    private int mCameraBarOriginHeight;
    private int mCameraBarTargetHeight;
    private int mCameraBarSizeRange;
    private int mCameraBarOriginColor;
    private int mCameraBarTargetColor;
    private int mCameraBarOriginY;
    private int mCameraBarTargetY;
    private int mCameraBarMoveDistance;
    private void startFeedBarAnim() {
        if (mFeedAnimator != null) {
        }
    }

    public void setMessageRemind() {
        int messageNum = RemindCountManager.getInstance().getMessageRemindCount();
        mMessageRemind.setText(String.valueOf(messageNum));
        // Counts 1–9 use the default remind background and counts of 10 and above use the
        // rectangular one. Zero or a negative count hides the badge, although its text is still
        // set.
        if (messageNum > 0 && messageNum < 10) {
            mMessageRemind.setVisibility(View.VISIBLE);
            mMessageRemind.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.main_bar_message_remind_bg));
        } else if (messageNum >= 10) {
            mMessageRemind.setVisibility(View.VISIBLE);
            mMessageRemind.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.main_bar_message_remind_rectangle_bg));
        } else {
            mMessageRemind.setVisibility(View.GONE);
        }
    }

    public void setNewPostIndicatorVisible(boolean visible){
        mNewPostIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCurrentItem(int item){
        // The item is recorded first, because setMainBottomBarVisible and the updateIconColor call
        // inside changeBottomBarIcon both read mCurrentItem.
        mCurrentItem = item;
        setMainBottomBarVisible(true);
        LogUtils.i("lll", "setCurrentItem " + item);
        changeBottomBarIcon(item);
    }
}
