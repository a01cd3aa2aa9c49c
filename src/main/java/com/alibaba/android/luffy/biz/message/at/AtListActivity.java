/*
 * Shows the user's @-mention messages in a refreshable list. onCreate first shows the list cached
 * under "at_list" in UserDataCache, then asks AtMsgLoader for fresh data. The activity is the
 * loader's callback, so refreshes replace atMsgList, load-mores append to it and failures close
 * the refresh footer. Only successful loader refreshes rewrite the cache. The adapter reads
 * atMsgList directly. Every row stores its AtMsgBean in view tags, and the shared click listeners
 * use it to open the post detail or the sender's home.
 */
package com.alibaba.android.luffy.biz.message.at;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.feedadapter.utils.TimeFormatUtils;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.rainbow_data_remote.model.community.comment.AtMsgBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the loader callback, so loader results reach refreshData, loadMoreData and
 * refreshError on the main thread.
 */
@Route(path = "/rainbow/friends/atlist")
public class AtListActivity extends TopBarActivity implements AtMsgLoader.AtMsgCallback{

    private AtMsgAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private AtMsgLoader atMsgLoader;
    /**
     * Single backing list shared by the adapter and the callbacks; each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<AtMsgBean> atMsgList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDarkStatusBarIcon(true);
        setContentView(R.layout.activity_at_list);
        setupTitle();
        // initView must run before loadCachedAtList, because refreshData touches refreshLayout and
        // the list and empty views.
        initView();

        // Cached data is shown with saveCache false so it is not written back; the refresh started
        // next replaces it.
        loadCachedAtList();
        atMsgLoader = new AtMsgLoader();
        atMsgLoader.setCallback(this);
        atMsgLoader.refreshAtList();
    }

    private void loadCachedAtList() {
        String atListJson = UserDataCache.getValue("at_list");
        if (!TextUtils.isEmpty(atListJson)) {
            refreshData(JSON.parseObject(atListJson, new TypeReference<List<AtMsgBean>>() {
            }), false);
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.aal_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AtMsgAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.aal_swiperefresh);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Load-more is decided by the last visible row, checked in loadMoreIfNeeded.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                loadMoreIfNeeded(lastVisiblePosition);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh is dropped by the loader if a request is already running; its
                // spinner is then closed by that request's callback.
                atMsgLoader.refreshAtList();
            }
        });
    }

    private void setupTitle() {
        setTitle(R.string.message_at_text);
    }

    private void loadMoreIfNeeded(int triggerPosition) {
        // Continues only when the last item is visible; otherwise the load-more footer is finished.
        // On an empty list, position -1 (none visible) plus one matches count 0, so the footer is
        // finished and a refresh runs instead of a load-more.
        if (triggerPosition + 1 == adapter.getItemCount()) {
            if (adapter.getItemCount() == 0) {
                refreshLayout.finishLoadmore();
                atMsgLoader.refreshAtList();
            } else {
                atMsgLoader.loadMoreAtList();
            }
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    private void showListView() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void initView() {
        emptyLayout = (LinearLayout) findViewById(R.id.aal_at_empty);
        initRecyclerView();
        initRefreshLayout();
    }

    @Override
    public void loadMoreData(List<AtMsgBean> dataList) {
        // A null or empty page marks load-more finished, which stays in effect until a
        // pull-to-refresh result reaches refreshData.
        if (dataList == null || dataList.size() == 0) {
            refreshLayout.setLoadmoreFinished(true);
        }
        if (dataList != null) {
            atMsgList.addAll(dataList);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void refreshData(List<AtMsgBean> dataList, boolean saveCache) {
        // Only an active pull-to-refresh is closed and re-enables load-more; the cached load and
        // the first refresh leave the footer state alone.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
            refreshLayout.setLoadmoreFinished(false);
        }

        atMsgList.clear();
        if (dataList != null) {
            atMsgList.addAll(dataList);
        }

        // Chooses between the list and the empty layout from the merged list size after
        // replacement.
        if (atMsgList.size() > 0) {
            showListView();
        } else {
            showEmptyView();
        }

        adapter.notifyDataSetChanged();

        if (saveCache) {
            // The cache holds only the latest refreshed page, not rows added later by load-more.
            UserDataCache.saveOrUpdate("at_list", JSON.toJSONString(dataList));
        }
    }

    @Override
    public void refreshError() {
        // The loader calls this for failed refreshes and failed load-mores alike. An active
        // pull-to-refresh or load-more is finished, and it is flagged as unsuccessful.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(false);
        }
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadmore(false);
        }
    }

    /**
     * Untyped adapter that binds every row with AtMsgViewHolder and reads atMsgList for both count
     * and data.
     */
    private class AtMsgAdapter extends RecyclerView.Adapter {

        private int postPicWidth;
        private String atYouText;

        public AtMsgAdapter() {
            // Pixel width used to request post thumbnails at the size the layout shows.
            postPicWidth = getResources().getDimensionPixelSize(R.dimen.like_list_post_pic_width);
            atYouText = getResources().getString(R.string.at_you_text);
        }

        @Override
        public int getItemCount() {
            return atMsgList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            // The bean is stored on each clickable view so the shared listeners can read it from
            // whichever view was tapped.
            final AtMsgBean data = atMsgList.get(position);
            ((AtMsgViewHolder) baseHolder).itemView.setTag(data);
            ((AtMsgViewHolder) baseHolder).postPicView.setTag(data);
            ((AtMsgViewHolder) baseHolder).commentView.setTag(data);
            ((AtMsgViewHolder) baseHolder).avatarView.setTag(data);
            ((AtMsgViewHolder) baseHolder).itemView.setTag(data);

            // Type "p" shows the post sender and "c" the comment sender, compared
            // case-insensitively; any other type leaves the avatar and nick from this holder's
            // previous row.
            if ("p".equals(data.getAtType().toLowerCase())) {
                ((AtMsgViewHolder) baseHolder).avatarView.setImageURI(
                        OssImageUrlBuilder.getSmallCircleAvatarUrl(data.getPostSenderAvatar()));
                ((AtMsgViewHolder) baseHolder).nickView.setText(data.getPostSenderName());
            } else if ("c".equals(data.getAtType().toLowerCase())) {
                ((AtMsgViewHolder) baseHolder).avatarView.setImageURI(
                        OssImageUrlBuilder.getSmallCircleAvatarUrl(data.getCommentSenderAvatar()));
                ((AtMsgViewHolder) baseHolder).nickView.setText(data.getCommentSenderName());
            }

            ((AtMsgViewHolder) baseHolder).postPicView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(data.getCoverUrl(), postPicWidth, false));
            // Converted to epoch millis for the relative time text.
            Date belongTime = data.getGmtCreate();
            ((AtMsgViewHolder) baseHolder).timeView.setText(TimeFormatUtils.getTimeText(belongTime.getTime()));
            ((AtMsgViewHolder) baseHolder).commentView.setText(URLSpanNoUnderline.handleComment(data.getContent()));
            ((AtMsgViewHolder) baseHolder).nickAppendView.setText(atYouText);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates a new row for each holder the RecyclerView asks for; binding fills it
            // later.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_at_list, parent, false);
            AtMsgViewHolder atMsgViewHolder = new AtMsgViewHolder(root);
            return atMsgViewHolder;
        }

        private class AtMsgViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView avatarView;
            private SimpleDraweeView postPicView;
            public TextView nickView;
            public TextView timeView;
            public TextView commentView;
            public TextView nickAppendView;
            /**
             * Hides the ViewHolder's own itemView field but holds the same root view.
             */
            public View itemView;

            private AtMsgViewHolder(View root) {
                super(root);
                avatarView = (SimpleDraweeView) root.findViewById(R.id.aal_avatar);
                postPicView = (SimpleDraweeView) root.findViewById(R.id.aal_post_pic);
                nickView = (TextView) root.findViewById(R.id.aal_nick);
                timeView = (TextView) root.findViewById(R.id.aal_time);
                commentView = (TextView) root.findViewById(R.id.aal_comment);
                // Lets link spans inside the comment text take taps, and the comment also gets the
                // row click listener below.
                commentView.setMovementMethod(LinkMovementMethod.getInstance());
                nickAppendView = (TextView) root.findViewById(R.id.aal_nick_append);
                itemView = root;

                // The comment text and the row share one listener, which tells them apart by view
                // id.
                commentView.setOnClickListener(itemClickListener);
                root.setClickable(true);
                root.setOnClickListener(itemClickListener);
                avatarView.setOnClickListener(avatarClickListener);
            }
        }
    }

    /**
     * Opens the tapped message's post, parsing postId as a long. Scroll is 1 only when the comment
     * text of a "c" message was tapped. For example, tapping the comment of a "c" message with
     * postId "42" opens post 42 with scroll 1, and tapping the row opens it with 0.
     */
    private View.OnClickListener itemClickListener = view -> {
        AtMsgBean data = (AtMsgBean) view.getTag();
        if (data == null) {
            return;
        }
        int scroll = 0;
        if (view.getId() == R.id.aal_comment) {
            if ("c".equals(data.getAtType().toLowerCase())) {
                scroll = 1;
            }
        }
        if (ActivityStack.getInstance().getTopActivity() != null) {
            RBActivityLauncherUtils.enterPostDetailActivity(
                    ActivityStack.getInstance().getTopActivity(),
                    Long.parseLong(data.getPostId()), scroll);
        }
    };

    /**
     * Opens the home of the sender matching the message type: the post sender for "p" and the
     * comment sender for "c". Any other type does nothing.
     */
    private View.OnClickListener avatarClickListener = view -> {
        AtMsgBean data = (AtMsgBean) view.getTag();
        if (data == null) {
            return;
        }
        if (ActivityStack.getInstance().getTopActivity() != null) {
            if ("p".equals(data.getAtType().toLowerCase())) {
                RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), data.getPostSenderId());
            } else if ("c".equals(data.getAtType().toLowerCase())) {
                RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), data.getCommentSenderId());
            }
        }
    };
}
