/*
 * Runs a three-page intro carousel of images, with a title and explanation that are animated on
 * each page change and a next button that leads on to face scanning. The pager reports
 * VIRTUAL_COUNT pages and maps each position to one of PAGE_COUNT real pages by position modulo
 * PAGE_COUNT, so it can keep moving forward. Auto-scrolling is a loop between the handler and the
 * page change listener: an idle pager queues a message, and the message moves the pager forward
 * one page. Tapping next cancels the loop and fades the button out, then calls
 * RBActivityLauncherUtils.enterLoginAndRegisterActivity and finishes.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.facelink.view.AnimationListener;
import com.alibaba.android.luffy.face.LabelAnimations;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RegProcessTrackUtil;
import com.alibaba.android.luffy.widget.ViewPagerScroller;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.DotIndicator;

import java.lang.ref.WeakReference;

@Route(path = "/rainbow/account/face/scene")
public class FaceSceneNoteActivity extends BaseActivity {

    /**
     * onActivityResult finishes this screen for this request code, whatever the result code is.
     */
    private static final int REQUEST_EXIT = 0x11;

    private TextView titleView;
    private TextView explainView;
    private FrameLayout nextButtonContainer;

    /**
     * Loaded in onCreate before initView; the adapter reads one drawable from it by real page
     * index each time it builds a page.
     */
    private TypedArray sceneDrawables;
    private DotIndicator dotIndicator;
    private ViewPager viewPager;

    private static final int SCROLL_DURATION = 600;
    private SceneImagePagerAdapter pagerAdapter;
    /**
     * Virtual pager position, set in onPageSelected. The handler moves forward from it, and
     * updateTexts derives both text indices from it.
     */
    private int currentPosition = 0;
    private static final int PAGE_COUNT = 3;
    /**
     * Positions 0 to 9999 all map onto the PAGE_COUNT real pages. Since the pager starts at 0,
     * wrapping happens only going forward.
     */
    private static final int VIRTUAL_COUNT = 10000;

    /**
     * Indexed by real page in step with explainResIds and the drawable array, so all three must
     * keep the same length and order.
     */
    private int[] titleResIds = new int[]{
            R.string.face_scene_note_friend_title,
            R.string.face_scene_note_label_title,
            R.string.face_scene_note_privacy_title
    };

    private int[] explainResIds = new int[]{
            R.string.face_scene_note_friend_explain,
            R.string.face_scene_note_label_explain,
            R.string.face_scene_note_privacy_explain
    };

    private static final int MSG_AUTO_SCROLL = 0x10;
    private static final long AUTO_SCROLL_DELAY = 1800;
    private static final long PAGE_HOLD_DURATION = 8000;
    /**
     * Runs on the main looper so handleMessage can touch the pager directly. The page turn it
     * makes passes through settling, which removes any queued message, and then back to idle,
     * which queues the next turn.
     */
    private Handler autoScrollHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_SCROLL:
                    viewPager.setCurrentItem(currentPosition + 1);
                    break;
            }
        }
    };

    private static final int DOT_SIZE = DisplayUtils.dp2px(5);
    private static final int DOT_GAP = DisplayUtils.dp2px(10);
    private static final int MSG_RESERVED = 0x10;

    private View.OnClickListener nextClickListener = view -> {
        // MSG_RESERVED has the same value, 0x10, as MSG_AUTO_SCROLL, so this drops any queued
        // auto-scroll before the button fades.
        autoScrollHandler.removeMessages(MSG_RESERVED);
        hideNextButtonAndProceed();
    };

    private void hideNextButtonAndProceed() {
        // startFaceScan runs only from onAnimationEnd, after the fade and the GONE visibility. The
        // cancel callback does nothing.
        LabelAnimations.viewAlphaHideAnimation(nextButtonContainer, 500, new AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                nextButtonContainer.setVisibility(View.GONE);
                startFaceScan();
            }

            @Override
            public void onAnimationCancel() {

            }
        });
    }

    private void startFaceScan() {
        AnalyticsTracker.onEvent(getBaseContext(), "guide_startfacescan", null);
        // Passes the fixed arguments 8 and true, then finishes so this intro is removed from the
        // back stack.
        RBActivityLauncherUtils.enterLoginAndRegisterActivity(this, 8, true);
        finish();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            currentPosition = i;
            // Position 7, for example, checks dot 7 % 3 = 1 of the PAGE_COUNT dots.
            dotIndicator.check(i % PAGE_COUNT);
            updateTexts();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            switch (i) {
                // Dragging or settling removes the queued turn, so a manual swipe restarts the
                // AUTO_SCROLL_DELAY wait from the moment it comes to rest.
                case ViewPager.SCROLL_STATE_IDLE:
                    autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                case ViewPager.SCROLL_STATE_SETTLING:
                    autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
                    break;
            }
        }
    };

    private void updateTexts() {
        // The outgoing text is the page before currentPosition and the incoming text is
        // currentPosition, both reduced modulo PAGE_COUNT. At position 4, left is 3 % 3 = 0 and
        // right is 4 % 3 = 1. At position 0, Java's remainder gives -1, so the range check below
        // chooses empty strings for the outgoing text.
        int leftIndex = currentPosition - 1;
        leftIndex %= PAGE_COUNT;

        int rightIndex = currentPosition;
        rightIndex %= PAGE_COUNT;

        String leftTitle;
        String leftExplain;
        if (leftIndex >= 0 && leftIndex < titleResIds.length) {
            leftTitle = getResources().getString(titleResIds[leftIndex]);
            leftExplain = getResources().getString(explainResIds[leftIndex]);
        } else {
            leftExplain = leftTitle = "";
        }

        String rightTitle;
        String rightExplain;
        if (rightIndex >= 0 && rightIndex < titleResIds.length) {
            rightTitle = getResources().getString(titleResIds[rightIndex]);
            rightExplain = getResources().getString(explainResIds[rightIndex]);
        } else {
            rightTitle = rightExplain = "";
        }

        // Title and explanation get the same 45 dp offset and 400 ms duration, so they animate
        // together.
        int offset = DisplayUtils.dp2px(45);
        LabelAnimations.starAlphaAndTranslateAnimation(titleView, leftTitle, rightTitle, offset, 400);
        LabelAnimations.starAlphaAndTranslateAnimation(explainView, leftExplain, rightExplain, offset, 400);
    }

    private void trackPage(boolean registered) {
        // true reports the location page name and false reports the guide page name;
        // onActivityResult passes only false.
        if (registered) {
            RegProcessTrackUtil.getInstance().regProcessTrackByPageName("RBPageLocation");
        } else {
            RegProcessTrackUtil.getInstance().regProcessTrackByPageName("RBPageGuide");
        }
    }

    private void initView() {
        nextButtonContainer = findViewById(R.id.fl_scene_note_next);
        // Starts fully transparent; textAlphaShowAnimation at the end of initView is what reveals
        // it.
        nextButtonContainer.setAlpha(0);
        nextButtonContainer.setOnClickListener(nextClickListener);

        titleView = findViewById(R.id.tv_scene_note_title);
        explainView = findViewById(R.id.tv_scene_note_explain);

        viewPager = findViewById(R.id.vp_scene_note);
        ViewPagerScroller viewPagerScroller = new ViewPagerScroller(this, new DecelerateInterpolator());
        viewPagerScroller.setDuration(SCROLL_DURATION);
        viewPagerScroller.initViewPagerScroll(viewPager);
        pagerAdapter = new SceneImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        dotIndicator = findViewById(R.id.circle_point_scene_note);
        dotIndicator.setCount(PAGE_COUNT);
        dotIndicator.setColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white_alpha_30_color));
        dotIndicator.setDotSizes(DOT_SIZE, DOT_SIZE);
        dotIndicator.setDotGap(DOT_GAP);
        dotIndicator.check(0);

        // Starts the auto-scroll loop; nothing else queues a turn until the pager first reports
        // the idle state.
        autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);

        LabelAnimations.textAlphaShowAnimation(nextButtonContainer, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 16, a successful result tracks the guide page and shows the next button
        // again, and any other result closes this screen.
        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                trackPage(false);
                LabelAnimations.textAlphaShowAnimation(nextButtonContainer, 500);
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_EXIT) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_note);
        setLayoutFullScreen(getWindow().getDecorView(), true);
        // Must be loaded before initView, which sets the adapter that reads from it.
        sceneDrawables = getResources().obtainTypedArray(R.array.scene_note_drawable);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the queued page turn so the main-looper handler cannot call into the pager after
        // destruction.
        autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_Intro");
    }

    private class SceneImagePagerAdapter extends PagerAdapter {

        /**
         * Used as the context for each ImageView built in instantiateItem.
         */
        private WeakReference<Activity> activityRef;

        public SceneImagePagerAdapter(Activity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public int getCount() {
            return VIRTUAL_COUNT;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView view = new ImageView(activityRef.get());
            view.setScaleType(ImageView.ScaleType.CENTER);
            // For example, position 5 uses drawable index 5 % 3 = 2.
            view.setImageDrawable(sceneDrawables.getDrawable(position % PAGE_COUNT));
            container.addView(view);
            return view;
        }
    }
}
