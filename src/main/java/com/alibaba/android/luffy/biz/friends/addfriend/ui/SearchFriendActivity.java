/*
 * Searches users remotely from typed text and shows the results in a list, or an empty-state view
 * when there are none. The IME search action, the Enter key and the search button all call
 * searchFriends. It runs SearchFriendApi through ApiRequestProxy on an io thread and handles the
 * reply on the main thread. Results are handed to FriendAdapter, and dragging the list hides the
 * keyboard.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.friends.addfriend.adapter.FriendAdapter;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.friend.SearchFriendApi;
import com.alibaba.android.rainbow_data_remote.model.bean.AddFriendBean;
import com.alibaba.android.rainbow_data_remote.model.friend.SearchFriendVO;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/friend/search/friend")
public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView resultRecycler;
    private LinearLayout emptyLayout;
    private EditText searchInput;
    private FriendAdapter resultAdapter;
    private List<AddFriendBean> friendResults = new ArrayList<>();

    /**
     * Must run after setContentView, because every view is found in the inflated layout.
     */
    private void initView() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_search_friend_empty);
        resultRecycler = (RecyclerView) findViewById(R.id.search_friend_recycler);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        resultRecycler.setLayoutManager(manager);
        resultAdapter = new FriendAdapter(this);
        resultRecycler.setAdapter(resultAdapter);
        resultRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        // Dragging the result list hides the soft keyboard.
                        SystemUtils.hideKeyboard(SearchFriendActivity.this, searchInput);
                    }
                    break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });

        searchInput = (EditText) findViewById(R.id.ed_search_friend_input);
        findViewById(R.id.iv_search_friend_back).setOnClickListener(this);
        findViewById(R.id.tv_search_friend).setOnClickListener(this);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                searchFriends();
                return true;
            }
            // Other editor actions are left to the default handling.
            return false;
        });
    }

    /**
     * Each call starts a new request and nothing cancels the previous one, so replies are applied
     * in the order they arrive.
     */
    private void searchFriends() {
        rx.Observable.fromCallable(() -> {
            Map<String, String> req = new HashMap<>();
            // The input text is read on the io thread when the request is built and sent under the
            // "input" key.
            req.put("input", searchInput.getText().toString());
            return (SearchFriendVO) ApiRequestProxy.acquireVO(new SearchFriendApi(), req, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((vo) -> {
                    // The empty state is shown when the reply is null, when either success flag is
                    // false, or when the friend list is null or empty.
                    if (vo == null||!vo.isBizSuccess()||!vo.isMtopSuccess()||vo.getFriendList()==null||vo.getFriendList().size()==0) {
                        showEmptyState(true);
                    } else {
                        showEmptyState(false);
                        // The field is pointed at the reply's list and the same list is handed to
                        // the adapter.
                        friendResults = vo.getFriendList();
                        resultAdapter.refreshFriendList(friendResults);
                    }
                });
    }

    private void showEmptyState(boolean empty) {
        if (empty) {
            emptyLayout.setVisibility(View.VISIBLE);
            resultRecycler.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            // Back closes the screen and returns no result.
            case R.id.iv_search_friend_back://返回
                finish();
                break;
            case R.id.tv_search_friend://搜索
                searchFriends();
                break;
        }
    }

    /**
     * The layout is set before initView, which looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        setWhiteStatusBar();
        initView();

    }
}
