/*
 * Shows the users who scored one post and pages through them as the list scrolls. onCreate reads
 * the post id from the intent, builds the list and gives a ScoreView callback to a ScorePageLoader
 * before asking for the first page. When scrolling stops on the final row, the scroll listener
 * asks the loader for the next page, and results return through the callback into ScoreAdapter.
 * onDestroy cancels any pending request.
 */
package com.alibaba.android.luffy.biz.score;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.feedadapter.event.PostScoreEvent;
import com.alibaba.android.luffy.biz.score.loader.ScoreLoader;
import com.alibaba.android.luffy.biz.score.loader.ScorePageLoader;
import com.alibaba.android.luffy.biz.score.loader.ScoreView;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/rainbow/post/score")
public class ScoreActivity extends TopBarActivity {


    public final static String SCORE_LIST_KEY = "score_list";

    private long postId;
    private ScoreLoader loader;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private ScoreAdapter adapter;

    /**
     * Acts only once scrolling settles, so one fling asks for at most one page.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private void loadMoreIfNeeded(int firstCompletelyVisibleItem) {
            // True when the given position is the final row. With an empty list the layout manager
            // reports -1 (no position), and -1 + 1 == 0 equals the item count, so an idle empty
            // list triggers a refresh.
            if (firstCompletelyVisibleItem + 1 == adapter.getItemCount()) {
                // at the bottom of the list
                if (adapter.getItemCount() == 0) {
                    // no item data at all, load refresh
                    loader.refreshScoreList();
                } else {
                    // get last item data
                    ArrayList<PostScoreModel> likeList = adapter.getScoreList();
                    if (likeList == null || likeList.isEmpty()) {
                        loader.refreshScoreList();
                    } else {
                        // The last row's gmtModified is sent as the cursor for the next page,
                        // while a refresh sends 0, which the loader turns into an empty cursor.
                        long lastGmtModified = likeList.get(likeList.size() - 1).getGmtModified();
                        loader.loadMoreScoreList(lastGmtModified);
                    }
                }

            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The last visible position, which may be only partly on screen.
                final int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                loadMoreIfNeeded(lastVisibleItem);
            }
        }
    };

    private ScoreView loadListener = new ScoreView() {
        @Override
        public void loadMoreList(List<PostScoreModel> moreScoreList) {
            adapter.loadMoreList(moreScoreList);
        }

        @Override
        public void refreshList(List<PostScoreModel> scoreList) {
            adapter.refreshList(scoreList);
            // 20 matches ScorePageLoader.PAGE_SIZE, so a first page of, say, 15 rows is published
            // and a full page of 20 is not. The event carries the adapter's own list, not a copy.
            if (scoreList != null && scoreList.size() < 20) {
                // the whole list fit in one page, publish it
                EventBus.getDefault().post(new PostScoreEvent(postId, adapter.getScoreList()));
            }
        }
    };

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.as_list);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new ScoreAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initTitle() {
        setTitle(R.string.score_user);
    }

    private void initView() {
        initRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitle();

        setContentView(R.layout.activity_score);

        // A missing "postID" extra gives -1, which ends the screen before the loader is created.
        postId = getIntent().getLongExtra("postID", -1);
        if (postId < 0) {
            finish();
            return;
        }

        initView();

        // The view is attached before the first refresh, because the loader drops any result that
        // arrives with no view set.
        loader = new ScorePageLoader(postId);
        loader.setView(loadListener);
        loader.refreshScoreList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // loader is still null when onCreate returned early for a missing post id.
        if (loader != null) {
            loader.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_LANLikeUser");
    }

}
