/*
 * Shows a paged list of score entries loaded from ScoreMeListApi in pages of 20, with load-more
 * only. requestFirstPage stamps a request time and fetches cursor 0; each later page reuses that
 * timestamp and takes its cursor from the last parsed FaceLinkScorePage. loadScoreList runs the
 * request on an io thread. Back on the main thread it parses the result, replaces or adds adapter
 * rows and updates the refresh layout's load-more state.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.facelink.model.FaceLinkScorePage;
import com.alibaba.android.luffy.commons.RefreshType;
import com.alibaba.android.luffy.face.adapter.LikeMeAdapter;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.facelink.ScoreMeListApi;
import com.alibaba.android.rainbow_data_remote.model.facelink.ScoreMeListVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/face/message/score")
public class ScoreMeListActivity extends BaseActivity {

    private RecyclerView scoreRecyclerView;
    private LikeMeAdapter scoreAdapter;
    private RefreshLayout refreshLayout;
    private FaceLinkScorePage scoreMeListModel;
    /**
     * Set once per first-page request and sent with every page, so all pages of one listing share
     * the same timestamp.
     */
    private long requestTimestamp;
    /**
     * Set when a page is empty, short or fails; nothing here sets it back to false.
     */
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_me_list);

        setBlackStatusBar();
        initTitleBar();
        initView();
        initRefreshLayout();
        requestFirstPage();
    }

    private void initRefreshLayout() {
        refreshLayout = (RefreshLayout) findViewById(R.id.score_me_list_refreshLayout);
        refreshLayout.setLoadmoreFinished(false);
        // Pull-to-refresh is off, so onRefresh stays empty and only load-more fires.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {

            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                // 上一次请求失败时没有可用的游标
                if (scoreMeListModel == null) {
                    refreshlayout.finishLoadmore();
                    return;
                }
                // scoreMeListModel is replaced only when a response has a non-empty result, so
                // after a failed response this is still the cursor from the last good page.
                long nextCursor = scoreMeListModel.getNextCursor();
                loadScoreList(nextCursor, RefreshType.LOAD_MORE);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            }
        });
    }

    private void requestFirstPage() {
        requestTimestamp = System.currentTimeMillis();
        // Cursor 0 with REFRESH asks for the first page and replaces the adapter's rows.
        loadScoreList(0, RefreshType.REFRESH);
    }

    private void initTitleBar() {
        View headView = findViewById(R.id.score_me_list_head_layout);
        ImageView imageView = (ImageView) headView.findViewById(R.id.iv_title_back);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ico_page_down));
        View backLayout = headView.findViewById(R.id.fl_title_back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleView = (TextView) headView.findViewById(R.id.tv_title_name);
        titleView.setText(getResources().getString(R.string.face_link_score_me_text));
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setTextColor(getResources().getColor(R.color.white));
    }

    private void initView() {
        scoreRecyclerView = (RecyclerView) findViewById(R.id.score_me_recycler);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        scoreRecyclerView.setLayoutManager(manager);

        scoreAdapter = new LikeMeAdapter(this);
        scoreRecyclerView.setAdapter(scoreAdapter);

    }

    private void loadScoreList(final long cursor, final RefreshType type) {
        Observable.fromCallable(new Callable<ScoreMeListVO>() {
            @Override
            public ScoreMeListVO call() throws Exception {
                ScoreMeListApi api = new ScoreMeListApi();

                Map<String, String> map = new HashMap<>();
                // All values are sent as strings; pageSize must match the 20 used below to detect
                // the last page.
                map.put("timestamp", String.valueOf(requestTimestamp));
                map.put("cursor", String.valueOf(cursor));
                map.put("pageSize", String.valueOf(20L));
                // Runs on the io scheduler set below; the result is cast to ScoreMeListVO and may
                // be null.
                return (ScoreMeListVO) ApiRequestProxy.acquireVO(api, map, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ScoreMeListVO>() {
            @Override
            public void call(ScoreMeListVO scoreMeListVO) {
                // A null, failed or empty response marks the end without touching the adapter or
                // scoreMeListModel.
                if (scoreMeListVO == null || !scoreMeListVO.isMtopSuccess() || TextUtils.isEmpty(scoreMeListVO.getResult())) {
                    noMoreData = true;
                } else {
                    scoreMeListModel = JsonParseUtil.parserJsonObject(FaceLinkScorePage.class, scoreMeListVO.getResult());
                    if (scoreMeListModel == null || scoreMeListModel.getValues() == null) {
                        noMoreData = true;
                        // A result that parses to nothing passes null to the adapter, with the
                        // replace flag set only for a refresh.
                        scoreAdapter.refreshData(null, type == RefreshType.REFRESH);
                    } else {
                        if (type == RefreshType.REFRESH) {
                            scoreAdapter.refreshData(scoreMeListModel.getValues(), true);
                        } else {
                            scoreAdapter.refreshData(scoreMeListModel.getValues(), false);
                        }
                        // For example, a load-more returning 12 rows is taken as the last page,
                        // while exactly 20 rows leave load-more open even if the next page turns
                        // out empty.
                        if (scoreMeListModel.getValues().size() < 20) {
                            noMoreData = true;
                        }
                    }
                }

                // A refresh always reopens load-more; a load-more closes it once noMoreData is
                // true.
                if (type == RefreshType.REFRESH) {
                    refreshLayout.finishRefresh();
                    refreshLayout.setLoadmoreFinished(false);
                } else {
                    refreshLayout.finishLoadmore();
                    if (noMoreData) {
                        refreshLayout.setLoadmoreFinished(true);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the bottom_to_top_in and top_to_bottom_out
        // animations.
        this.overridePendingTransition(R.anim.bottom_to_top_in, R.anim.top_to_bottom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to analytics under its page name on each resume.
        AnalyticsTracker.updatePageName(this, "Page_LANFaceProfileLike");
    }
}
