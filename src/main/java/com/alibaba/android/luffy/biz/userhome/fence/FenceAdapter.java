/*
 * Backs a row of AOI fence tabs, optionally followed by one trailing "more" item that shows a
 * spinning progress drawable. The tab list comes from refreshList or appendList, and
 * selectedPosition marks which tab is drawn bold with a background. Tapping a new tab moves the
 * selection and calls the listener's onItemSelected. Tapping the selected tab again calls
 * onItemClicked instead. The flags set by setHasMoreResult, setFenceArrowNeeded and
 * setFenceItemClickable send no notification, so they take effect on the next rebind.
 */
package com.alibaba.android.luffy.biz.userhome.fence;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_data_remote.model.bean.PostAoiResultBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FenceAdapter extends RecyclerView.Adapter {

    private static final int TYPE_FENCE = 0;
    private static final int TYPE_MORE = 1;

    private FenceEventListener listener;
    private Context context;

    /**
     * Holds only the drawable started by startProgressAnimation, so stopProgressDrawable can stop
     * it later.
     */
    private com.scwang.smartrefresh.layout.internal.ProgressDrawable progressDrawable;

    private List<PostAoiResultBean> aoiList;

    /**
     * An index into aoiList. It is moved by tab clicks and by setSelectedAoiPost.
     */
    private int selectedPosition = 0;
    private boolean hasMore = false;
    private boolean arrowNeeded;

    /**
     * Set to the newly selected position on a tab click, and reset to -1 when stopProgressDrawable
     * stops the drawable.
     */
    private int highlightPosition = 0;

    private boolean clickable = true;

    /**
     * While this is zero, the "all" tab appends its viewed-post sum to its label.
     */
    private int viewerCount = 0;

    public FenceAdapter() {
        // The application context is used for inflating layouts and looking up colors, not for
        // theming.
        context = RBApplication.getInstance();
        aoiList = new ArrayList<>();
    }

    /**
     * A tab whose aoiIdExt is "all" (in any case) gets the entrance_all label and the optional
     * arrow. For example, with viewerCount 0 and a sum of 12 the label is that text followed by "
     * 12". Other tabs show their name, or the "other" string when the name is empty. The selected
     * tab is dark and bold with a background; the rest are grey with no background.
     */
    private void bindFence(FenceViewHolder tabViewHolder, int position) {
        PostAoiResultBean fenceBean = aoiList.get(position);
        if (fenceBean != null) {
            String aoiName;

            if ("all".equalsIgnoreCase(fenceBean.getAoiIdExt())) {
                int postCount = fenceBean.getDisplayViewedPostSum();
                aoiName = tabViewHolder.nameView.getContext().getString(R.string.entrance_all) + (viewerCount == 0 && postCount > 0 ? (" " + postCount) : "");
                tabViewHolder.indicatorIcon.setVisibility(arrowNeeded ? View.VISIBLE : View.GONE);
            } else {

                aoiName = fenceBean.getAoiNameExt();
                if (TextUtils.isEmpty(aoiName)) {
                    aoiName = tabViewHolder.nameView.getContext().getString(R.string.other);
                }
                tabViewHolder.indicatorIcon.setVisibility(View.GONE);
            }

            tabViewHolder.nameView.setText(aoiName);

            if (selectedPosition == position) {
                tabViewHolder.stripView.setVisibility(View.GONE);
                tabViewHolder.nameView.setTextColor(0xff2E3033);
                tabViewHolder.nameView.getPaint().setFakeBoldText(true);
                tabViewHolder.indicatorIcon.setColorFilter(0xff2E3033);
                tabViewHolder.nameView.setBackground(tabViewHolder.nameView.getContext().getResources().getDrawable(R.drawable.shape_label_item));
            } else {
                tabViewHolder.stripView.setVisibility(View.GONE);
                tabViewHolder.nameView.setTextColor(0xffAAACB3);
                tabViewHolder.nameView.getPaint().setFakeBoldText(false);
                tabViewHolder.indicatorIcon.setColorFilter(0xffAAACB3);
                tabViewHolder.nameView.setBackground(null);
            }

            // The strip is hidden in both branches, but its width is still set to the measured
            // text width. That measurement uses the paint after the bold flag has been set, so
            // bold text measures wider.
            Rect bounds = new Rect();
            tabViewHolder.nameView.getPaint().getTextBounds(aoiName, 0, aoiName.length(), bounds);
            ViewGroup.LayoutParams stripLayoutParams = tabViewHolder.stripView.getLayoutParams();
            stripLayoutParams.width = bounds.width();
            tabViewHolder.stripView.setLayoutParams(stripLayoutParams);

        }
    }

    /**
     * Stops any ProgressDrawable already on the image and starts a fresh one on every bind of the
     * more item. This drawable is not stored in the field, so stopProgressDrawable does not reach
     * it.
     */
    private void startMoreAnimation(MoreViewHolder viewHolder) {
        Drawable d = viewHolder.moreImage.getDrawable();
        com.scwang.smartrefresh.layout.internal.ProgressDrawable progressDrawable = null;
        if (d != null && d instanceof com.scwang.smartrefresh.layout.internal.ProgressDrawable) {
            progressDrawable = (com.scwang.smartrefresh.layout.internal.ProgressDrawable) d;
        }

        // Clearing the local here makes the next block always create a new drawable, even when an
        // old one was found.
        if (progressDrawable != null) {
            progressDrawable.stop();
            progressDrawable = null;
        }

        if (progressDrawable == null) {
            progressDrawable = new com.scwang.smartrefresh.layout.internal.ProgressDrawable();
            viewHolder.moreImage.setImageDrawable(progressDrawable);
            progressDrawable.start();
        }
    }

    /**
     * Works like startMoreAnimation but tints the drawable white and keeps it in the field for
     * stopProgressDrawable.
     */
    private void startProgressAnimation(ImageView moreImage) {
        Drawable d = moreImage.getDrawable();
        com.scwang.smartrefresh.layout.internal.ProgressDrawable progressDrawable = null;
        if (d != null && d instanceof com.scwang.smartrefresh.layout.internal.ProgressDrawable) {
            progressDrawable = (com.scwang.smartrefresh.layout.internal.ProgressDrawable) d;
        }

        if (progressDrawable != null) {
            progressDrawable.stop();
            progressDrawable = null;
        }

        if (progressDrawable == null) {
            progressDrawable = new com.scwang.smartrefresh.layout.internal.ProgressDrawable();
            progressDrawable.setColor(context.getResources().getColor(R.color.white));
            moreImage.setImageDrawable(progressDrawable);
            progressDrawable.start();
            this.progressDrawable = progressDrawable;
        }
    }

    public void appendList(List<PostAoiResultBean> list) {
        if (list != null && list.size() > 0) {
            aoiList.addAll(list);
            // setHasMoreResult may just have added or dropped the more item, so the whole strip is
            // rebound.
            notifyDataSetChanged();
        }
    }

    /**
     * The first entry is treated as the aggregate tab and is decremented whenever the list is not
     * empty. With a fence, the first later entry whose aoiId matches the deleted post's AOI is
     * decremented. An empty aoiId matches a post with no AOI or no post model. For example, [all
     * 10, A 3, B 5] with a post in B becomes [all 9, A 3, B 4].
     */
    public void decreaseAoiPostCount(PostAoiResultBean finalFence, FeedPostBean feedPostBean) {
        if (finalFence == null) {//删除的是“全部”围栏
            if (aoiList.size() > 0) {
                PostAoiResultBean resultBean = aoiList.get(0);
                resultBean.setPostCount(resultBean.getPostCount() - 1);
            }
        } else {
            if (aoiList.size() > 0) {
                aoiList.get(0).setPostCount(aoiList.get(0).getPostCount() - 1);
                // feedPostBean must not be null on this path.
                String deletedFenceId = feedPostBean.getPost() == null ? "" : feedPostBean.getPost().getAoiId();
                for (int i = 1; i < aoiList.size(); i++) {
                    PostAoiResultBean resultBean = aoiList.get(i);
                    if (!TextUtils.isEmpty(resultBean.getAoiId()) && resultBean.getAoiId().equals(deletedFenceId)) {
                        resultBean.setPostCount(resultBean.getPostCount() - 1);
                        break;
                    }
                    else if (TextUtils.isEmpty(resultBean.getAoiId()) && TextUtils.isEmpty(deletedFenceId)) {
                        resultBean.setPostCount(resultBean.getPostCount() - 1);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public PostAoiResultBean getFirstTab() {
        if (aoiList != null && !aoiList.isEmpty()) {
            return aoiList.get(0);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The more item, when present, is counted as one extra position after the last tab.
        return hasMore ? aoiList.size() + 1 : aoiList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the tabs is the more item; every other position is a tab.
        return (hasMore && position == aoiList.size()) ? TYPE_MORE : TYPE_FENCE;
    }

    /**
     * Returns the adapter's own list, so changes made through it are not notified.
     */
    public List<PostAoiResultBean> getPostAoiList() {
        return aoiList;
    }

    public boolean hasMoreResult() {
        return hasMore;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_FENCE:
                bindFence((FenceViewHolder) viewHolder, position);
                break;
            case TYPE_MORE:
                startMoreAnimation((MoreViewHolder) viewHolder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_FENCE:
                return new FenceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_aoi_fence_new, parent, false));
            case TYPE_MORE:
                return new MoreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_aoi_more, parent, false));
        }
        // getItemViewType produces only the two handled types.
        return null;
    }

    /**
     * A null or empty list is ignored and the current tabs are kept. Otherwise the tabs are
     * replaced, and, when the flag is set, the listener receives the new first entry after the
     * rebind is requested.
     */
    public void refreshList(List<PostAoiResultBean> list, boolean changeFenceLabel2OneOfList) {
        if (list != null && list.size() > 0) {
            aoiList.clear();
            aoiList.addAll(list);
            notifyDataSetChanged();

            if (listener != null && changeFenceLabel2OneOfList) {
                listener.onDataPrepared(list.get(0));
            }
        }
    }

    public void setFenceArrowNeeded(boolean arrowNeeded) {
        this.arrowNeeded = arrowNeeded;
    }

    public void setFenceItemClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Changes getItemCount without notifying; a later appendList or refreshList makes the change
     * visible.
     */
    public void setHasMoreResult(boolean hasMoreList) {
        this.hasMore = hasMoreList;
    }

    public void setListener(FenceEventListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds only the old and new positions. For example, moving from 0 to 2 rebinds 0 and 2, and
     * reselecting the same position rebinds it twice.
     */
    public void setSelectedAoiPost(int position) {
        int temp = selectedPosition;

        selectedPosition = position;
        notifyItemChanged(temp);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Does nothing unless startProgressAnimation left a drawable in the field.
     */
    public void stopProgressDrawable() {
        if (progressDrawable != null) {
            progressDrawable.stop();
            progressDrawable = null;
            highlightPosition = -1;

            notifyDataSetChanged();
        }
    }

    /**
     * Only position 0 is rebound, so the new count reaches just the first tab's label.
     */
    public void updateViewer(int viewerCount) {
        this.viewerCount = viewerCount;
        notifyItemChanged(0);
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {

        private ImageView moreImage;

        public MoreViewHolder(View parent) {
            super(parent);

            moreImage = parent.findViewById(R.id.item_image_more);
        }
    }

    private class FenceViewHolder extends RecyclerView.ViewHolder {

        private ImageView indicatorIcon;

        private TextView nameView;

        private View stripView;

        public FenceViewHolder(View parent) {
            super(parent);
            nameView = parent.findViewById(R.id.ipafn_aoiname);
            indicatorIcon = parent.findViewById(R.id.ipafn_indicator_icon);
            stripView = parent.findViewById(R.id.ipafn_strip);

            // Clicks are ignored while clickable is false. The layout position is used to pick
            // both the tab and the callback.
            parent.setOnClickListener(v -> {
                LogUtils.error("FenceItemClick", " mFenceItemClickable = " + clickable);
                if (!clickable) {
                    return;
                }

                int position = getLayoutPosition();
                LogUtils.error("FenceItemClick", " position = " + position + " mSelectPosition" + selectedPosition);
                if (position < 0 || (selectedPosition == position)) {
                    // a negative position means the item is no longer laid out
                    if (listener != null && position >= 0) {
                        listener.onItemClicked(aoiList.get(position));
                    }
                } else {
                    // The whole list is rebound so that the previous selection loses its bold text
                    // and background.
                    selectedPosition = position;
                    highlightPosition = selectedPosition;
                    notifyDataSetChanged();

                    LogUtils.error("FenceItemClick", " mListener = " + listener + " postAoiBean" + aoiList.get(position));
                    if (listener != null) {
                        listener.onItemSelected(aoiList.get(position));
                    }
                }
            });
        }
    }
}
