/*
 * Hosts a ViewPager whose pages come in a fixed order: emoji pages first, then a secondary range,
 * then image emotion grids of eight items each. The three counts decide which range a pager
 * position falls in. They are used alike by the adapter, the tab click handler and onPageSelected,
 * which highlights the matching tab and drives the dot indicator. Image data set through
 * setImageEmotions may arrive before or after initViews. The adapter rebuilds every page whenever
 * it is notified.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.rainbow_data_remote.model.bean.ImageEmotion;
import com.alibaba.android.rainbow_infrastructure.kpswitch.util.KeyboardUtil;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.DotIndicator;

import java.util.ArrayList;
import java.util.List;

public class EmotionContainerFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final int GRID_COLUMNS = 7;
    private static final float EMOTIONS_PER_PAGE = 8.0f;
    private View indicatorGroup;
    private ViewPager emotionPager;
    private EmotionPagerAdapter pagerAdapter;
    private CustomEmotionListener emotionClickListener;
    private ImageEmotionGridFragment.OnImageEmotionClickListener imageEmotionClickListener;
    private View lanlanIndicator;
    private View emojiIndicator;
    private View imageIndicator;
    private DotIndicator dotIndicator;
    private View deleteButton;
    private int visibleRows;
    private int availableHeight;
    private int pageCapacity;
    private int emojiPageCount;
    private int secondaryPageCount;
    private int imagePageCount;
    private List<ImageEmotion> imageEmotions = new ArrayList<>();
    private CustomEmotionFragment firstPageFragment;
    private boolean showIndicator = true;
    private int verticalSpacing = -1;

    /**
     * Sends a DEL key-down and then a key-up event, both with the same flags value, so the
     * EditText handles them as its own delete key.
     */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
        editText.dispatchKeyEvent(event);
        event = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
        editText.dispatchKeyEvent(event);
    }

    /**
     * Returns the slice of imageEmotions for one image page. The array always has length 8, and
     * slots past the end of the list stay null. For example, page 2 with 19 items reads indices 16
     * to 18 and leaves the last five slots null.
     */
    private ImageEmotion[] emotionsOfPage(int page) {
        ImageEmotion[] emotions = new ImageEmotion[(int) EMOTIONS_PER_PAGE];

        int sum = (int) (page * EMOTIONS_PER_PAGE);

        for (int j = 0; j < EMOTIONS_PER_PAGE; j++) {
            if (sum + j < imageEmotions.size()) {
                emotions[j] = imageEmotions.get(sum + j);
            } else {
                break;
            }
        }

        return emotions;
    }

    @Override
    protected void initViews(View contentView) {
        emotionPager = contentView.findViewById(R.id.emotion_pager);
        indicatorGroup = contentView.findViewById(R.id.indicator_group);
        if (!showIndicator) {
            indicatorGroup.setVisibility(View.GONE);
        }
        lanlanIndicator = contentView.findViewById(R.id.lanlan_emotion_indicator);
        emojiIndicator = contentView.findViewById(R.id.emotion_indicator);
        imageIndicator = contentView.findViewById(R.id.image_emotion_indicator);
        deleteButton = contentView.findViewById(R.id.image_emotion_delete);
        emojiIndicator.setOnClickListener(this);
        imageIndicator.setOnClickListener(this);
        lanlanIndicator.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        Context context = contentView.getContext();
        // Height left for the grid is the keyboard height minus 35dp minus the indicator bar. For
        // example, an 800px keyboard less 105px (35dp at density 3) and a 120px bar leaves 575px.
        // Dividing 575 by 150px (50dp) gives 3 rows.
        availableHeight = KeyboardUtil.getKeyboardHeight(RBApplication.getInstance())
                - DisplayUtils.dp2px(35)
                - context.getResources()
                         .getDimensionPixelSize(R.dimen.emotion_indicator_height);
        visibleRows = availableHeight / DisplayUtils.dp2px(50);

        // One cell fewer than the full grid; with 3 rows of 7 columns this is 20.
        pageCapacity = visibleRows * GRID_COLUMNS - 1;
        emojiPageCount = 1;
        secondaryPageCount = 0;
        // With no secondary pages the emoji tab has nothing to switch to, so it is hidden.
        if (secondaryPageCount <= 0) {
            emojiIndicator.setVisibility(View.GONE);
        }

        // Recomputed only when the list has items. Otherwise the count already set by
        // setImageEmotions, or 0, stays.
        if (imageEmotions != null && !imageEmotions.isEmpty()) {
            imagePageCount = (int) Math.ceil(imageEmotions.size() / EMOTIONS_PER_PAGE);
        }
        pagerAdapter = new EmotionPagerAdapter(getChildFragmentManager());
        emotionPager.setAdapter(pagerAdapter);
        dotIndicator = contentView.findViewById(R.id.dot_group);
        // Hidden because the pager opens on the first emoji page, which shows no dots;
        // onPageSelected shows them for the later ranges.
        dotIndicator.setVisibility(View.GONE);
        dotIndicator.setCount(emojiPageCount);
        dotIndicator.check(0);
        emotionPager.addOnPageChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_emotion_container;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emotion_indicator: {
                // Jumps to the first secondary page only when the current page lies outside that
                // range, so a tap inside the range keeps the position.
                if (emotionPager.getCurrentItem() < emojiPageCount
                        || emotionPager.getCurrentItem() >= emojiPageCount + secondaryPageCount) {
                    emotionPager.setCurrentItem(emojiPageCount);
                }
            }
            break;

            case R.id.lanlan_emotion_indicator: {
                // Any page past the emoji range returns to page 0.
                if (emotionPager.getCurrentItem() >= emojiPageCount) {
                    emotionPager.setCurrentItem(0);
                }
            }
            break;

            case R.id.image_emotion_indicator: {
                // Jumps to the first image page only from a page before it.
                if (emotionPager.getCurrentItem() < emojiPageCount + secondaryPageCount) {
                    emotionPager.setCurrentItem(secondaryPageCount + emojiPageCount);
                }
            }
            break;

            case R.id.image_emotion_delete: {
                if (emotionClickListener != null) {
                    emotionClickListener.onCustomEmotionBackSpace();
                }
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        EmotionManager.getInstance().syncRecentEmotionToServer();
        super.onDestroyView();
    }

    @Override
    public void onPageSelected(int position) {
        // Each branch highlights its own tab and clears the other two. The last two branches also
        // set the dots to their range's page count and check the page's offset within it. For
        // example, with 1 emoji page and 0 secondary pages, position 3 checks dot 2.
        if (position < emojiPageCount) {
            dotIndicator.setVisibility(View.GONE);
            lanlanIndicator.setBackgroundColor(ContextCompat.getColor(RBApplication.getInstance(), R.color.rb_bg_color));
            emojiIndicator.setBackground(null);
            imageIndicator.setBackground(null);
        } else if (position < emojiPageCount + secondaryPageCount) {
            dotIndicator.setVisibility(View.VISIBLE);
            dotIndicator.setCount(secondaryPageCount);
            dotIndicator.check(position - emojiPageCount);
            emojiIndicator.setBackgroundColor(ContextCompat.getColor(RBApplication.getInstance(), R.color.rb_bg_color));
            imageIndicator.setBackground(null);
            lanlanIndicator.setBackground(null);
        } else {
            dotIndicator.setVisibility(View.VISIBLE);
            dotIndicator.setCount(imagePageCount);
            dotIndicator.check(position - emojiPageCount - secondaryPageCount);
            imageIndicator.setBackgroundColor(ContextCompat.getColor(RBApplication.getInstance(), R.color.rb_bg_color));
            lanlanIndicator.setBackground(null);
            emojiIndicator.setBackground(null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Does nothing until the adapter has built the first page, because firstPageFragment is set
     * only in getItem.
     */
    public void refreshEmotions() {
        if (firstPageFragment != null) {
            firstPageFragment.refreshEmotions();
        }
    }

    public void setEmotionClickListener(CustomEmotionListener l) {
        this.emotionClickListener = l;
    }

    public void setImageEmotionClickListener(ImageEmotionGridFragment.OnImageEmotionClickListener l) {
        this.imageEmotionClickListener = l;
    }

    public void setImageEmotions(List<ImageEmotion> imageEmotions) {
        // The list is replaced, not appended to, and the caller's items are copied in.
        this.imageEmotions.clear();

        if (imageEmotions != null && !imageEmotions.isEmpty()) {
            this.imageEmotions.addAll(imageEmotions);
        }

        // A placeholder with emoji id "-1" always sits at index 0. The list is therefore never
        // empty after this call, and the placeholder is the first item of the first image page.
        ImageEmotion imageEmotion = new ImageEmotion();
        imageEmotion.setEmojiId("-1");
        this.imageEmotions.add(0, imageEmotion);

        // Uses float division before ceil so that a partial page counts. For example, 16 items
        // plus the placeholder make 17, and ceil(17 / 8) is 3 pages.
        imagePageCount = (int) Math.ceil(Float.valueOf(this.imageEmotions.size())
                                                  .floatValue() / EMOTIONS_PER_PAGE);

        // Runs only after initViews. The pager is refreshed and onPageSelected re-run so the dots
        // match the new image page count.
        if (emotionPager != null) {
            pagerAdapter.notifyDataSetChanged();
            onPageSelected(emotionPager.getCurrentItem());
        }

    }

    public void setShowIndicator(boolean show) {
        // Stored so that initViews applies it if the views do not exist yet.
        this.showIndicator = show;
        if (indicatorGroup != null) {
            indicatorGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
    }

    /**
     * Builds pages on demand from the three counts. Each listener is read when its page is
     * created, so a listener set later does not reach pages that already exist.
     */
    private class EmotionPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public EmotionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return emojiPageCount + secondaryPageCount + imagePageCount;
        }

        @Override
        public Fragment getItem(int position) {
            if (position < emojiPageCount) {
                CustomEmotionFragment fragment = new CustomEmotionFragment();
                fragment.setOnItemListener(emotionClickListener);
                // Kept so that refreshEmotions can reach the first emoji page; a later re-creation
                // replaces it.
                firstPageFragment = fragment;
                return fragment;
            } else if (position < emojiPageCount + secondaryPageCount) {
                CustomEmotionFragment fragment = new CustomEmotionFragment();
                fragment.setOnItemListener(emotionClickListener);
                return fragment;
            } else {
                ImageEmotionGridFragment imageEmotionGridFragment = new ImageEmotionGridFragment();

                // Turns the pager position into an image page index by subtracting the pages that
                // come before the image range.
                ImageEmotion[] imageEmotions = emotionsOfPage(position - emojiPageCount - secondaryPageCount);
                imageEmotionGridFragment.setData(imageEmotions);
                imageEmotionGridFragment.setOnItemListener(imageEmotionClickListener);
                return imageEmotionGridFragment;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so new image data reaches the pages already shown.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
