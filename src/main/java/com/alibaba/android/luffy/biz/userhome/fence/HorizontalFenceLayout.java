/*
 * Drives a horizontal fence list in a primary RecyclerView and an optional secondary one; both
 * share one FenceAdapter and one load-more scroll listener. Fetching is left to a
 * FenceRequestCallback: initFenceList asks for offset 0 as a refresh, the scroll listener asks for
 * later pages, and the caller hands the results back to updateFenceList. updateFenceList sets the
 * adapter's has-more flag by whether a full PAGE_SIZE page came back, then replaces or appends the
 * list. When one list stops scrolling, the other is moved to the same first item and offset so the
 * two stay aligned.
 */
package com.alibaba.android.luffy.biz.userhome.fence;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_data_remote.model.bean.PostAoiResultBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.List;

import rx.Subscription;

/**
 * 足迹控件
 */

public class HorizontalFenceLayout {
    /**
     * A page of exactly this many items means more may follow: 100 items sets hasMoreResult true,
     * and 37 sets it false.
     */
    public final static int PAGE_SIZE = 100;
    FenceAdapter adapter;   //顶部足迹列表adapter
    /**
     * Package-private so FenceLoadMoreScrollListener can read the list and send requests. With no
     * callback set, requests are skipped.
     */
    FenceRequestCallback requestCallback;

    private FenceEventListener listener;
    private boolean fenceVisible;   //用户主页顶部是否显示足迹列表
    private boolean fenceArrowNeeded;   //用户主页足迹列表最右边箭头icon是否显示

    private RecyclerView primaryRecyclerView;   //一级列表（用户足迹）
    private RecyclerView secondaryRecyclerView; //二级列表
    private boolean fenceItemClickable = true;

    /**
     * Passed to the adapter's refreshList on the first non-empty refresh only, then cleared.
     */
    private boolean firstRefresh = true;

    /**
     * One instance is added to both lists, so they share its scrolledDown flag.
     */
    private LoadMoreScrollListener scrollListener = new FenceLoadMoreScrollListener(this);
    long userId;
    private Subscription subscription;

    public HorizontalFenceLayout(RecyclerView primaryRecyclerView, RecyclerView secondaryRecyclerView) {
        this.primaryRecyclerView = primaryRecyclerView;
        this.secondaryRecyclerView = secondaryRecyclerView;

        // The primary list is set up first because it creates the adapter that the secondary list
        // reuses.
        setupPrimaryList();
        if (this.secondaryRecyclerView != null) {
            setupSecondaryList();
        }

    }

    private void setupSecondaryList() {
        RBApplication ctx = RBApplication.getInstance();

        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.secondaryRecyclerView.setLayoutManager(layoutManager);

        // 15dp between items and a 20dp horizontal offset, converted to pixels, the same as for
        // the primary list.
        int columnSpace = DisplayUtils.dp2px(15.0F);
        int horizontalOffset = DisplayUtils.dp2px(20.0F);
        this.secondaryRecyclerView.addItemDecoration(new SpacingItemDecoration(columnSpace, horizontalOffset));

        this.secondaryRecyclerView.setAdapter(this.adapter);
        this.secondaryRecyclerView.addOnScrollListener(scrollListener);
        // Starts INVISIBLE rather than GONE, so it keeps its space in the layout.
        this.secondaryRecyclerView.setVisibility(View.INVISIBLE);
    }

    private void setupPrimaryList(){
        RBApplication ctx = RBApplication.getInstance();

        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.primaryRecyclerView.setLayoutManager(layoutManager);

        int columnSpace = DisplayUtils.dp2px(15.0F);
        int horizontalOffset = DisplayUtils.dp2px(20.0F);
        this.primaryRecyclerView.addItemDecoration(new SpacingItemDecoration(columnSpace, horizontalOffset));

        adapter = new FenceAdapter();

        this.primaryRecyclerView.setAdapter(adapter);
        this.primaryRecyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Stores the uid for later load-more requests. Set the callback first, or no first page is
     * requested.
     */
    public void initFenceList(long userId) {
        this.userId = userId;
        if (requestCallback != null) {
            requestCallback.requestUserFences(userId, 0, true);
        }
    }

    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void setRequestCallBack(FenceRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    /**
     * Marks the position as selected in the adapter and smoothly scrolls only the primary list to
     * it.
     */
    public void setSelectedAoiPost(int pos) {
        adapter.setSelectedAoiPost(pos);
        primaryRecyclerView.smoothScrollToPosition(pos);
    }

    public void LoadFinish(){
        if(adapter != null){
            adapter.stopProgressDrawable();
        }
    }

    public void setListener(FenceEventListener listener) {
        this.listener = listener;
        this.adapter.setListener(listener);
    }

    public void setFenceArrowNeeded(boolean fenceArrowNeeded) {
        this.fenceArrowNeeded = fenceArrowNeeded;
        adapter.setFenceArrowNeeded(fenceArrowNeeded);
    }

    public void setFenceItemClickable(boolean fenceItemClickable) {
        this.fenceItemClickable = fenceItemClickable;
        if (adapter != null) {
            adapter.setFenceItemClickable(fenceItemClickable);
        }
    }

    /**
     * A non-empty refresh shows or hides the primary list by fenceVisible, sets has-more and
     * replaces the list. A non-empty load-more sets has-more and appends. An empty refresh calls
     * onDataEmpty and hides the list. An empty load-more page changes nothing, so hasMoreResult
     * keeps its last value.
     */
    public void updateFenceList(List<PostAoiResultBean> fenceAoiList, long uid, boolean isRefresh) {
        //更新足迹列表
        if (fenceAoiList != null && fenceAoiList.size() > 0) {
            if (isRefresh) {
                this.primaryRecyclerView.setVisibility(fenceVisible ? View.VISIBLE : View.GONE);
                if(fenceAoiList.size() == PAGE_SIZE){
                    adapter.setHasMoreResult(true);
                }else{
                    adapter.setHasMoreResult(false);
                }
                adapter.refreshList(fenceAoiList,firstRefresh);
                firstRefresh = false;
            } else {
                if(fenceAoiList.size() == PAGE_SIZE){
                    adapter.setHasMoreResult(true);
                }else{
                    adapter.setHasMoreResult(false);
                }
                adapter.appendList (fenceAoiList);
            }

        } else if (isRefresh) {
            if(listener != null) {
                listener.onDataEmpty();
            }
            this.primaryRecyclerView.setVisibility(View.GONE);
        }
    }

    public void updateViewer(int viewer) {
        adapter.updateViewer(viewer);
    }

    public PostAoiResultBean getAllTab() {
        return adapter.getFirstTab();
    }

    /**
     * Read only at the next non-empty refresh, so call this before the data arrives.
     */
    public void setFenceVisible(boolean fenceVisible) {
        this.fenceVisible = fenceVisible;
    }

    public void decreaseAoiPostCount(PostAoiResultBean previousSelectedFence, FeedPostBean post) {
        if (adapter != null) {
            adapter.decreaseAoiPostCount(previousSelectedFence, post);
        }
    }

    public interface FenceRequestCallback {
        /**
         * offset is the count of items already loaded, and isRefresh is true for the first page at
         * offset 0.
         */
        void requestUserFences(long uid, int offset, boolean isRefresh);
    }

    /**
     * Inner class so it can reach both lists. Subclasses must be created from a
     * HorizontalFenceLayout instance and must supply onLoadMore.
     */
    abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        private boolean scrolledDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalCount = layoutManager.getItemCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                // The first visible item's x becomes the offset for the other list. Example: item
                // 3 sitting at x = -40 scrolls the other list to position 3 with offset -40.
                View itemView = layoutManager.findViewByPosition(firstVisible);
                float offsetX = itemView.getX();

                if(secondaryRecyclerView!=null){
                    LinearLayoutManager lm;
                    // Whichever list came to rest is the source, and the other one is moved.
                    if(recyclerView.equals(primaryRecyclerView) ){
                        lm = (LinearLayoutManager)secondaryRecyclerView.getLayoutManager();
                        lm.scrollToPositionWithOffset(firstVisible,(int)offsetX);
                    }else{
                        lm = (LinearLayoutManager)primaryRecyclerView.getLayoutManager();
                        lm.scrollToPositionWithOffset(firstVisible,(int)offsetX);
                    }
                }

                // Load-more fires only when the last item is fully visible and the latest scroll
                // moved toward the end (dx > 0).
                if (lastVisibleItemPosition == totalCount - 1 && scrolledDown) {
                    onLoadMore();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Overwritten on every scroll step, so a final step with dx of 0 or less clears it.
            scrolledDown = dx > 0;
        }

        public abstract void onLoadMore();
    }

}
