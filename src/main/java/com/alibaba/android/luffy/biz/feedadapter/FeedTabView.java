/*
 * Shows a horizontally scrolling strip of area tabs built from a list of AoiIndexBean, plus a
 * button that opens the area-label screen for a result. refreshList fills the shared list, and the
 * inner TabAdapter renders it, reading the shared currentItem to style the selected tab in bold
 * 16dp with an underline as wide as its text and the other tabs in 14dp. A selection changes
 * through setCurrentItem or a tab tap; each one rebinds every tab and reports the new index to the
 * AoiTabChangeListener. refreshList and setCurrentItem use the adapter and views created in
 * onFinishInflate, so they must be called after inflation.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.home.feed.AoiTabChangeListener;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedTabView extends LinearLayout {

    /**
     * This is the index selected at first and the only tab that shows the location icon; tabs
     * after it have their red dot hidden.
     */
    public static final int DEFAULT_TAB_INDEX = 2;
    public static final int SECOND_TAB_INDEX = 1;
    public static final int FIRST_TAB_INDEX = 0;

    private RecyclerView recyclerView;

    private List<AoiIndexBean> aoiIndexList = new ArrayList<>();

    private ImageView moreButton;

    private TabAdapter tabAdapter;
    /**
     * The selected position is shared by setCurrentItem, the tab click handler and
     * onBindViewHolder, and it is not checked against the list size.
     */
    private int currentItem = DEFAULT_TAB_INDEX;
    private View progressView;

    private long animDuration = 200;
    private AoiTabChangeListener aoiTabChangeListener;

    /**
     * Item paddings are in pixels, converted once from 15dp and 20dp in the constructor and used
     * by applyItemPadding.
     */
    private int leftPadding;
    private int rightPadding;

    public FeedTabView(@NonNull Context context) {
        this(context, null);
    }

    public FeedTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        leftPadding = SystemUtils.dp2px(context, 15.0F);
        rightPadding = SystemUtils.dp2px(context, 20.0F);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain ftl_recycler, ftl_tab_more and ftl_progress, and the casts
        // expect a RecyclerView and an ImageView.
        recyclerView = (RecyclerView) findViewById(R.id.ftl_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        tabAdapter = new TabAdapter();

        recyclerView.setAdapter(tabAdapter);

        moreButton = (ImageView) findViewById(R.id.ftl_tab_more);

        progressView = findViewById(R.id.ftl_progress);

        moreButton.setOnClickListener(moreClickListener);

        // The initial selection is reported only if a listener was set before inflation finished;
        // otherwise the listener first hears of a selection at the next change.
        if (null != aoiTabChangeListener) {
            aoiTabChangeListener.onAoiTabChange(currentItem);
        }
    }

    public void refreshList(List<AoiIndexBean> aoiIndexBeanList) {
        // Clearing and copying keeps the adapter reading the same list object; a null argument
        // leaves zero tabs.
        aoiIndexList.clear();

        if (aoiIndexBeanList != null) {
            aoiIndexList.addAll(aoiIndexBeanList);
        }

        tabAdapter.notifyDataSetChanged();
    }

    public void setAoiTabChangeListener(AoiTabChangeListener listener) {
        aoiTabChangeListener = listener;
    }

    private OnClickListener moreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() instanceof MainActivity) {
                // The click does nothing unless the hosting context is MainActivity.
                RBActivityLauncherUtils.enterAoiLabelActivityForResult((Activity) getContext(), MainActivity.REQUEST_CODE_ADD_AOI);
            }
        }
    };

    /**
     * 设置当前选中的tab
     */
    public void setCurrentItem(int index) {
        currentItem = index;
        // This only brings the tab into view, while a tap centers it; the full rebind below then
        // moves the selected styling.
        recyclerView.smoothScrollToPosition(currentItem);
        tabAdapter.notifyDataSetChanged();

        if (null != aoiTabChangeListener) {
            aoiTabChangeListener.onAoiTabChange(currentItem);
        }
    }

    private class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
        // 用于测算tab宽度的bounds
        private Rect textBounds = new Rect();

        /**
         * Returns the tight pixel width of the glyphs at the paint's current size and boldness,
         * and reuses textBounds so no Rect is allocated on each bind.
         */
        private int measureTextWidth(TextView textView, String str) {
            textView.getPaint().getTextBounds(str, 0, str.length(), textBounds);
            return textBounds.width();
        }

        // first item gets the leading padding, the last one none, the others trailing spacing
        private void applyItemPadding(TabViewHolder holder, int pos) {
            // With three tabs, position 0 gets 15dp left and 20dp right, position 1 gets 20dp
            // right, and position 2 gets none; a single tab takes the first branch.
            if (pos == 0) {
                holder.itemView.setPadding(leftPadding, 0, rightPadding, 0);
            } else if (pos == getItemCount() - 1) {
                holder.itemView.setPadding(0, 0, 0, 0);
            } else {
                holder.itemView.setPadding(0, 0, rightPadding, 0);
            }
        }

        @Override
        public int getItemCount() {
            return aoiIndexList.size();
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            // For positions 0 to 2 the red dot's visibility is left unchanged here.
            if (position > DEFAULT_TAB_INDEX) {
                holder.redPoint.setVisibility(View.GONE);
            }

            AoiIndexBean bean = aoiIndexList.get(position);

            holder.locIcon.setVisibility(position == DEFAULT_TAB_INDEX ? View.VISIBLE : View.GONE);
            holder.nameText.setText(bean.getAoiName());
            // tabClickListener reads this tag back as the newly selected index.
            holder.itemView.setTag(position);

            if (currentItem == position) {
                holder.itemView.setSelected(true);

                // Size and boldness are set before measuring, so the underline width matches the
                // text as it is drawn.
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                holder.nameText.getPaint().setFakeBoldText(true);

                int lineWidth = measureTextWidth(holder.nameText, holder.nameText.getText().toString());
                // The cast requires the underline's parent in item_feed_tab to be a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.lineView.getLayoutParams();
                layoutParams.width = lineWidth;
                holder.lineView.setLayoutParams(layoutParams);
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setSelected(false);

                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.nameText.getPaint().setFakeBoldText(false);
                holder.lineView.setVisibility(View.GONE);

            }

            applyItemPadding(holder, position);
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_tab, parent, false);

            return new TabViewHolder(view);
        }

        private class TabViewHolder extends RecyclerView.ViewHolder {
            ImageView locIcon;
            TextView nameText;
            View lineView;
            View redPoint;

            public TabViewHolder(View itemView) {
                super(itemView);

                locIcon = (ImageView) itemView.findViewById(R.id.ift_loc_icon);
                nameText = (TextView) itemView.findViewById(R.id.ift_tab_name);
                lineView = itemView.findViewById(R.id.ift_line);
                redPoint = itemView.findViewById(R.id.ift_red_point);

                itemView.setOnClickListener(tabClickListener);
            }
        }

        private OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This relies on the position tag set in onBindViewHolder.
                currentItem = (int) v.getTag();

                int loc[] = new int[2];
                v.getLocationOnScreen(loc);
                @SuppressWarnings("UnnecessaryLocalVariable") int screenWidth = SystemUtils.getScreenWidth();
                // This is the offset between the tab's left edge and where that edge would sit if
                // the tab were centered on screen. For example, with a screen width of 1080, a tab
                // width of 200 and a left edge at 700, 700 - 440 gives 260px, and scrolling by 260
                // centers the tab. A negative value scrolls the other way.
                int dis = loc[0] - ((screenWidth - v.getWidth()) / 2);

                LogUtils.i("dis", "width " + v.getWidth() + ", loc[1] " + loc[1] + ", " + dis);

                recyclerView.smoothScrollBy(dis, 0);
                // Rebinds every tab so the old selection loses its styling and the new one gains
                // it.
                notifyDataSetChanged();

                if (null != aoiTabChangeListener) {
                    aoiTabChangeListener.onAoiTabChange(currentItem);
                }
            }
        };
    }

}
