/*
 * Hosts the emoji picker, a ViewPager of six EmotionGridFragment pages, one per Emotion table in
 * order, with a radio-group dot indicator that follows the selected page. Taps on grid cells go to
 * the listener from setListener, which init hands to each page, so setListener must be called
 * before the view is created. The static input and backspace helpers let a listener edit an
 * EditText: one inserts an emoji at the cursor, the other sends a delete key. The height and
 * background setters act on views found in init and do nothing before then.
 */
package com.alibaba.android.luffy.biz.emotion;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;

import java.util.Arrays;
import java.util.List;

public class EmotionFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private LinearLayout mLLMain;
    private FrameLayout mFLEmoji;
    private ViewPager mViewPager;
    private EmotionPagerAdapter mEmotionPagerAdapter;
    private RadioGroup mPageSelector;
    /**
     * Read only in init; changing it afterwards does not reach pages that are already built.
     */
    private OnEmotionClickListener mListener;

    public void setListener(OnEmotionClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fg_emotion_container;
    }

    @Override
    protected void init(View v) {

        mViewPager = (ViewPager) v.findViewById(R.id.emotion_pager);
        EmotionGridFragment gdFirst = new EmotionGridFragment();
        gdFirst.newInstance(gdFirst, Emotion.DATA_FIRST);
        gdFirst.setOnItemListener(mListener);
        EmotionGridFragment gdSecond = new EmotionGridFragment();
        gdSecond.newInstance(gdSecond, Emotion.DATA_SECOND);
        gdSecond.setOnItemListener(mListener);
        EmotionGridFragment gdThird = new EmotionGridFragment();
        gdThird.newInstance(gdThird, Emotion.DATA_THIRD);
        gdThird.setOnItemListener(mListener);
        EmotionGridFragment gdFour = new EmotionGridFragment();
        gdFour.newInstance(gdFour, Emotion.DATA_FOUR);
        gdFour.setOnItemListener(mListener);
        EmotionGridFragment gdFifth = new EmotionGridFragment();
        gdFifth.newInstance(gdFifth, Emotion.DATA_FIVE);
        gdFifth.setOnItemListener(mListener);
        EmotionGridFragment gdSixth = new EmotionGridFragment();
        gdSixth.newInstance(gdSixth, Emotion.DATA_SIX);
        gdSixth.setOnItemListener(mListener);
        mEmotionPagerAdapter = new EmotionPagerAdapter(getFragmentManager(),
                Arrays.asList(gdFirst, gdSecond, gdThird, gdFour, gdFifth, gdSixth));
        mViewPager.setAdapter(mEmotionPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        mPageSelector = (RadioGroup) v.findViewById(R.id.dot_group);
        // The first dot starts checked because the pager opens on page 0.
        mPageSelector.check(R.id.guide_page_1);

        mLLMain = (LinearLayout) v.findViewById(R.id.fec_main);
        mFLEmoji = (FrameLayout) v.findViewById(R.id.frame_image);
    }


    /**
     * Replaces the current selection with the emoji text, or inserts it at the cursor when start
     * equals end. min and max cover a backwards selection: start 7 and end 3 replace characters 3
     * to 7. With no selection (start below 0) the text is appended. Null arguments are ignored.
     */
    public static void input(EditText et, EmotionItem e) {
        if (et == null || e == null)
            return;

        int _start = et.getSelectionStart();
        int _end = et.getSelectionEnd();
        if (_start < 0) {
            et.append(e.getEmotion());
        } else {
            et.getText().replace(Math.min(_start, _end), Math.max(_start, _end),
                    e.getEmotion(), 0, e.getEmotion().length());
        }
    }

    /**
     * Builds a soft-keyboard ACTION_DOWN event for the delete key and dispatches it, so the
     * EditText handles it as if the delete key had been pressed.
     */
    public static void backspace(EditText et) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        et.dispatchKeyEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps a page index to its dot; for example, position 2 checks guide_page_3.
        int resId = -1;
        switch (position) {
            case 0:
                resId = R.id.guide_page_1;
                break;
            case 1:
                resId = R.id.guide_page_2;
                break;
            case 2:
                resId = R.id.guide_page_3;
                break;
            case 3:
                resId = R.id.guide_page_4;
                break;
        }
        mPageSelector.check(resId);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class EmotionPagerAdapter extends FragmentStatePagerAdapter {

        private List<EmotionGridFragment> fragments;

        public EmotionPagerAdapter(FragmentManager fm, List<EmotionGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the list built in init, so the count is that list's size, six.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * The height is written to the layout params in pixels. Before init, mLLMain is null and the
     * call is ignored.
     */
    public void setEmojiZoneHeight(int height) {
        if (mLLMain != null) {
            ViewGroup.LayoutParams lp = mLLMain.getLayoutParams();
            lp.height = height;
            mLLMain.setLayoutParams(lp);
        }
    }

    public void setEmojiZoneColor(int resourceId) {
        if (mFLEmoji != null) {
            mFLEmoji.setBackgroundResource(resourceId);
        }
    }
}
