/*
 * Fills the space shown when there is no feed of one's own with a sample carousel. Sample items
 * are parsed from the "feed-empty.json" asset in the constructor, and after inflation they are
 * handed to an AutoPollRecyclerView whose position reports drive the caption and an "n/total"
 * counter. It also sets its bottom margin to the tab title height, enlarges parts of the layout on
 * wider-ratio screens and wires a guide button to the main activity. startAnim and stopAnim start
 * and stop the carousel; startAnim needs inflation to have finished.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 无你的动态时展示的内容
 */

public class EmptyFriendFeedLayout extends FrameLayout {
    private AutoPollRecyclerView recyclerView;
    private EmptyFriendFeedAdapter adapter;
    /**
     * Filled once in the constructor; the adapter, showItem and the scroll listener all read this
     * same list.
     */
    private List<FeedItem> feedItems = new ArrayList<>();
    private TextView titleView;
    private TextView paginationView;
    private ImageView imageView;
    private View guideView;

    public EmptyFriendFeedLayout(@NonNull Context context) {
        this(context, null);
    }

    public EmptyFriendFeedLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyFriendFeedLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadFeedItems(context);
    }

    /**
     * Any failure, such as a missing asset or bad JSON, is printed and leaves the list empty; the
     * empty list is handled by the size checks in showItem and the scroll listener.
     */
    private void loadFeedItems(Context context) {
        AssetManager am = context.getAssets();
        InputStream is;
        try {
            is = am.open("feed-empty.json");
            String temp = EmotionManager.readTextFromSDcard(is);
            List<FeedItem> items = JSON.parseArray(temp, FeedItem.class);
            if (items != null) {
                feedItems.addAll(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after inflation because it looks up child views; showItem(0) then shows the first
     * caption as "1/total".
     */
    private void initViews() {
        recyclerView = (AutoPollRecyclerView) findViewById(R.id.evff_recycler);
        adapter = new EmptyFriendFeedAdapter(getContext(), feedItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setAutoPollListener(pollListener);
        titleView = (TextView) findViewById(R.id.evff_item_name);
        paginationView = (TextView) findViewById(R.id.evff_pagination);
        guideView = findViewById(R.id.emff_goto_camera);
        guideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RBActivityLauncherUtils.enterMainActivity(1);
            }
        });
        showItem(0);
    }

    private AutoPollRecyclerView.ScrollPositionListener pollListener = new AutoPollRecyclerView.ScrollPositionListener() {

        @Override
        public void onScrollToPosition(int position) {
            // The size check comes first because the modulo below would throw on zero items.
            if (feedItems.size() == 0) {
                return;
            }
            // Positions past the end wrap around: with 5 items, position 7 becomes 2 and shows
            // "3/5".
            position %= feedItems.size();
            showItem(position);
        }
    };

    private void showItem(int pos) {
        int totalSize = feedItems.size();
        // Out-of-range or negative positions are ignored; pos is 0-based while the counter text is
        // 1-based.
        if (totalSize <= pos || pos < 0) {
            return;
        }
        FeedItem item = feedItems.get(pos);
        titleView.setText(item.text);
        paginationView.setText((pos + 1) + "/" + totalSize);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // The cast requires MarginLayoutParams to be set on this view by this point.
        ViewGroup.MarginLayoutParams targetParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        targetParams.bottomMargin = MultiTabTitleLayout.titleHeight;
        setLayoutParams(targetParams);
        adjustLayoutForScreen();
    }

    private void adjustLayoutForScreen() {
        int screenHeight = SystemUtils.getScreenHeight();
        int screenWidth = SystemUtils.getScreenWidth();
        // Adding 0f forces float division. 1080 x 1920 gives 0.5625 > 0.55, so the larger sizes
        // apply; 1080 x 2340 gives about 0.46, and the XML sizes stay.
        float ratio = screenWidth / (screenHeight + 0f);
        if (Float.compare(ratio, 0.55f) > 0) {
            View view = findViewById(R.id.evff_guide_view);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = SystemUtils.dp2px(getContext(), 20);
            view.setLayoutParams(params);
            TextView title1 = (TextView) findViewById(R.id.evff_title1);
            title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            TextView title2 = (TextView) findViewById(R.id.evff_title2);
            title2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            FrameLayout.LayoutParams rvLayoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            rvLayoutParams.height = SystemUtils.dp2px(getContext(), 200);
            recyclerView.setLayoutParams(rvLayoutParams);
            // Items become 150 dp wide and as tall as the 200 dp list; the title and counter then
            // sit at 210 dp and 208 dp, just below the list.
            adapter.setItemSize(SystemUtils.dp2px(getContext(), 150), rvLayoutParams.height);
            FrameLayout.LayoutParams borderLayoutParams = (FrameLayout.LayoutParams) titleView.getLayoutParams();
            borderLayoutParams.topMargin = SystemUtils.dp2px(getContext(), 210);
            titleView.setLayoutParams(borderLayoutParams);
            FrameLayout.LayoutParams borderLayoutParams2 = (FrameLayout.LayoutParams) paginationView.getLayoutParams();
            borderLayoutParams2.topMargin = SystemUtils.dp2px(getContext(), 208);
            paginationView.setLayoutParams(borderLayoutParams2);
        }
    }

    /**
     * recyclerView is set only in onFinishInflate, so calling this before inflation throws;
     * stopAnim checks for null instead.
     */
    public void startAnim() {
        recyclerView.start();
    }

    public void stopAnim() {
        if (recyclerView != null) {
            recyclerView.stop();
        }
    }

    /**
     * Filled by fastjson from the "img" and "text" keys of each asset entry; this class shows only
     * text.
     */
    public static class FeedItem {
        String img;
        String text;

        public String getImg() {
            return img;
        }

        public String getText() {
            return text;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
