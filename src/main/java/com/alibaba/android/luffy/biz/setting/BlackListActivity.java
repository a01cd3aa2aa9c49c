/*
 * Shows one of several user lists in a scrolling list with an A–Z side bar; the list kind comes
 * from an int intent extra. onCreate builds the views first, then creates a BlockListPresenter,
 * hands it the listView callback and asks for the list that matches the kind. Each callback fills
 * the shared adapter and stores the indexer's letter-to-position map in indexMap, which the side
 * bar reads to jump to a section. Until a non-empty list arrives, indexMap stays null and side-bar
 * touches do nothing.
 */
package com.alibaba.android.luffy.biz.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.friends.widget.LetterListView;
import com.alibaba.android.luffy.biz.setting.blacklist.BlackListIndexer;
import com.alibaba.android.luffy.biz.setting.blacklist2.BlockListPresenter;
import com.alibaba.android.luffy.biz.setting.blacklist2.SettingListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Route(path = "/rainbow/setting/blacklist")
public class BlackListActivity extends TopBarActivity {

    private List<String> letters = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");

    /**
     * First letter to adapter position, replaced by each non-empty load; null means no list has
     * been shown yet.
     */
    private Map<Character, Integer> indexMap;
    private TextView overlayText;
    private LetterListView letterListView;
    private RecyclerView recyclerView;
    /**
     * Created when the activity is constructed on the main thread, so the posted hide runs where
     * views may be changed.
     */
    private Handler handler = new Handler();
    private BlackListAdapter adapter;
    private View emptyView;

    private BlockListPresenter presenter;

    /**
     * Set in onCreate from the intent; 0, 1, 3 and 4 are the kinds below, and any other value
     * falls to the final else branches.
     */
    private int listType;

    public final static int TYPE_BLACKLIST = 0;
    public final static int TYPE_MASKOFF_LIST = 1;
    public final static int TYPE_UNINTERESTING_LIST = 3;
    public final static int TYPE_UNINTERESTING_POST_LIST = 4;

    /**
     * Posted with a delay after each side-bar jump to take the letter bubble off screen again.
     */
    private Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    };

    private void initLetterList() {
        overlayText = findViewById(R.id.ab_overlay_text);
        letterListView = findViewById(R.id.ab_letterlistview);
        letterListView.setOnTouchingLetterChangedListener(
                s -> {
                    // Touches before the first non-empty load have no map to look in, so they are
                    // ignored.
                    if (indexMap == null) {
                        return;
                    }
                    // Only the first character is looked up; a letter with no entry gives null and
                    // leaves the list where it is.
                    Integer index = indexMap.get(s.charAt(0));
                    if (index != null && index >= 0) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(index, 0);
                        overlayText.setText(s);
                        overlayText.setVisibility(View.VISIBLE);
                        // Dropping the pending hide before posting a new one keeps the bubble up
                        // for 1500 ms after the latest letter: touching B at 0 ms and C at 1000 ms
                        // hides it at 2500 ms, not at 1500 ms.
                        handler.removeCallbacks(hideOverlayRunnable);
                        handler.postDelayed(hideOverlayRunnable, 1500);
                    }
                }
        );
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.ab_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the list kind too, so rows can be built per kind.
        adapter = new BlackListAdapter(this, listType);
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        emptyView = findViewById(R.id.ab_empty_text);
        initLetterList();
        initRecyclerView();
        // Titles: 0 gives the blacklist title, 1 the mask-off title, 4 the post-uninteresting
        // title; every other kind, 3 included, gets post_sheild_manager.
        if (listType == TYPE_BLACKLIST) {
            setTitle(getResources().getString(R.string.blacklist_manager));
        } else if (listType == TYPE_MASKOFF_LIST) {
            setTitle(getResources().getString(R.string.maskoff_list_manager));
        } else if (listType == TYPE_UNINTERESTING_POST_LIST) {
            setTitle(getResources().getString(R.string.post_uninteresting_list));
        } else {
            setTitle(R.string.post_sheild_manager);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_blacklist);
        // With no extra the screen behaves as the black list.
        listType = getIntent().getIntExtra("extra_setting_get_black_or_maskoff_list", TYPE_BLACKLIST);

        // Views and adapter must exist before the presenter is wired, since its callbacks write to
        // emptyView, letterListView and adapter.
        initView();

        presenter = new BlockListPresenter();
        presenter.setView(listView);
        // Requests: 0 the black list, 3 and 4 the uninteresting list with true and false, any
        // other kind, 1 included, the mask-off list.
        if (listType == TYPE_BLACKLIST) {
            //拉取黑名单列表
            presenter.requestBlackList();
        } else if (listType == TYPE_UNINTERESTING_LIST) {
            presenter.requestUninterestingList(true);
        } else if (listType == TYPE_UNINTERESTING_POST_LIST) {
            presenter.requestUninterestingList(false);
        } else {
            //拉取免打扰列表
            presenter.requestMaskOffList();
        }
    }

    /**
     * Presenter callback; field initializers run when the activity is constructed, so it is set
     * before onCreate hands it over. All four methods act alike: a null indexer, null list or
     * empty list shows the empty text, hides the side bar and returns without touching adapter or
     * indexMap, so rows from an earlier load stay; otherwise the map is swapped, the list loaded
     * and the empty text hidden.
     */
    private SettingListView listView = new SettingListView() {
        @Override
        public void loadBlackList(BlackListIndexer indexer) {
            if (indexer == null || indexer.getList() == null || indexer.getList().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                letterListView.setVisibility(View.GONE);
                return;
            }
            // Map and list come from the same indexer, so side-bar positions match the rows just
            // loaded.
            indexMap = indexer.getIndexMap();
            adapter.loadBlackList(indexer.getList());
            // Asks the RecyclerView to rebind every row after the new list is handed over.
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            letterListView.setVisibility(View.VISIBLE);
        }

        @Override
        public void loadMaskOffList(BlackListIndexer indexer) {

            if (indexer == null || indexer.getList() == null || indexer.getList().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                letterListView.setVisibility(View.GONE);
                return;
            }
            indexMap = indexer.getIndexMap();
            adapter.loadBlackList(indexer.getList());
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            letterListView.setVisibility(View.VISIBLE);
        }

        @Override
        public void loadSheildList(BlackListIndexer indexer) {
            if (indexer == null || indexer.getList() == null || indexer.getList().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                letterListView.setVisibility(View.GONE);
                return;
            }
            indexMap = indexer.getIndexMap();
            adapter.loadBlackList(indexer.getList());
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            letterListView.setVisibility(View.VISIBLE);
        }

        @Override
        public void loadUninterestingList(BlackListIndexer indexer) {
            if (indexer == null || indexer.getList() == null || indexer.getList().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                letterListView.setVisibility(View.GONE);
                return;
            }
            indexMap = indexer.getIndexMap();
            adapter.loadBlackList(indexer.getList());
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            letterListView.setVisibility(View.VISIBLE);
        }
    };
}
