/*
 * Shows a tribe's members with a letter sidebar for jumping through the list and a search mode.
 * onCreate registers with EventBus, reads the tribe id, builds the views and loads the locally
 * held members from TribeMemberManager on an io thread. After that first load it asks the manager
 * to fetch from the server, and onRefreshMemberList reloads the local lists when a
 * RefreshManagerState event arrives. Touching the search field sets searchState to 1 and hides the
 * list. Typed text runs searchAllTribeMembers in the background, and cancel or back restores the
 * full list. The add button opens the member operation screen, and a successful result triggers
 * another server fetch.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.chat.tribe.refresh.RefreshManagerState;
import com.alibaba.android.luffy.biz.chat.tribe.refresh.RefreshTribeManagerEvent;
import com.alibaba.android.luffy.biz.friends.widget.LetterListView;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/chat/tribe/members")
public class TribeMembersActivity extends BaseActivity {
    /**
     * Request code for the add-member screen, checked in onActivityResult.
     */
    public static final int ADD_MEMBER_REQUEST_CODE = 0x10;
    private long tribeId;

    private TextView overlayText;
    private LetterListView letterListView;

    private Subscription searchSubscription;

    private View emptyView;

    private TextView searchCancel;

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private TribeMemberAdapter adapter;

    private View rootView;
    private FrameLayout titleView;
    /**
     * Passed to the add screen and to every server fetch; readIntentExtras replaces the default.
     */
    private boolean isAoiTribe = true;

    private Handler handler = new Handler();
    private static final int OVERLAY_HIDE_DELAY_MS = 1500;

    /**
     * The list is cleared and refilled on an io thread inside loadMembers and then handed to the
     * adapter on the main thread, so it is wrapped as synchronized.
     */
    private List<TribeMemberBean> members = Collections.synchronizedList(new ArrayList<>());

    /**
     * Maps each sidebar letter to the adapter position of the first member under it;
     * buildLetterIndex rebuilds it.
     */
    private Map<String, Integer> letterIndexMap = new HashMap<>();

    /**
     * "#" comes last, and buildLetterIndex uses it for pinyin initials outside A to Z.
     */
    private List<String> letters = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");

    /**
     * 0 means normal browsing and 1 means search mode; each change is mirrored to the adapter with
     * setState.
     */
    private int searchState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_member_operation);
        setWhiteStatusBar();
        EventBus.getDefault().register(this);
        readIntentExtras();
        initTitleBar();
        initViews();
        initSearchViews();
        if (searchState == 0) {
            loadMembers(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        rootView = findViewById(R.id.ll_tribe_member_root_view);
        letterListView = (LetterListView) findViewById(R.id.tribe_member_Letter);
        overlayText = (TextView) findViewById(R.id.tribe_overlay_alpha_text);
        letterListView.setOnTouchingLetterChangedListener(s -> {
            // Letters that have no members get no entry. Positions at or beyond the current item
            // count are ignored, which can happen when the index was built from the full list but
            // the adapter is showing fewer search results.
            Integer position = letterIndexMap.get(s);
            if (position == null || position < 0) {
                return;
            }
            if (position >= adapter.getItemCount()) {
                return;
            }
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            overlayText.setText(s);
            overlayText.setVisibility(View.VISIBLE);
            // Removing the pending hide first means repeated letter touches restart the 1500 ms
            // timer instead of hiding the overlay early.
            handler.removeCallbacks(hideOverlayTask);
            handler.postDelayed(hideOverlayTask, OVERLAY_HIDE_DELAY_MS);
        });
        emptyView = findViewById(R.id.ll_search_tribe_empty);

        recyclerView = findViewById(R.id.tribe_member_operation_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TribeMemberAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is closed as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    SystemUtils.hideKeyboard(TribeMembersActivity.this, searchEdit);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSearchViews() {
        searchCancel = (TextView) findViewById(R.id.tv_search_tribe_member_cancel);
        searchEdit = (EditText) findViewById(R.id.ed_search_tribe_member);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text cancels any search still running and hides both the results
                // and the empty view. The screen stays blank until new text is typed or search is
                // cancelled.
                if (TextUtils.isEmpty(s.toString())) {
                    cancelSearch();
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    // The highlight is set before the search starts, so result rows are bound with
                    // the current query.
                    adapter.setHighLightText(s.toString());
                    searchMembers(s.toString());
                }
            }
        });

        // The first touch enters search mode: the root slides up by 48dp and the cancel label
        // fades in over 200 ms, while the list and sidebar are hidden until results arrive. The
        // listener returns false so the EditText still handles the touch and gains focus.
        searchEdit.setOnTouchListener((v, event) -> {
            if (searchState == 0) {
                searchState = 1;
                adapter.setState(1);
                AnimationHelper.viewTranslationAnimation(rootView, 0, -DisplayUtils.dp2px(48.0F), 200);
                AnimationHelper.alphaAnimation(searchCancel, 0, 1f, 200);
                recyclerView.setVisibility(View.GONE);
                letterListView.setVisibility(View.GONE);
            }
            return false;
        });

        // The order here matters. setText("") triggers afterTextChanged, which hides the recycler,
        // so showEmptyView(false) must come afterwards to show it again before the full members
        // list is reloaded into the adapter.
        searchCancel.setOnClickListener(v -> {
            searchState = 0;
            adapter.setState(0);
            adapter.setHighLightText("");
            adapter.notifyDataSetChanged();
            searchEdit.setText("");
            AnimationHelper.viewTranslationAnimation(rootView, -DisplayUtils.dp2px(48.0F), 0, 200);
            AnimationHelper.alphaAnimation(searchCancel, 1f, 0, 200);
            SystemUtils.hideKeyboard(this, searchEdit);
            searchCancel.setVisibility(View.GONE);
            showEmptyView(false);
            adapter.refreshTribeMemberList(members);
        });
    }

    private void initTitleBar() {
        titleView = (FrameLayout) findViewById(R.id.fl_tribe_member_title_view);
        View titleBack = findViewById(R.id.fl_tribe_operation_title_back);
        View titleConfirm = findViewById(R.id.fl_tribe_operation_title_confirm);
        titleBack.setOnClickListener(v -> finish());
        titleConfirm.setOnClickListener(v -> {
            // Type 2 opens the add-member mode of the operation screen, and the result returns
            // under ADD_MEMBER_REQUEST_CODE.
            RBActivityLauncherUtils.enterTribeMemberOperationActivity(this, 2, isAoiTribe, String.valueOf(tribeId), ADD_MEMBER_REQUEST_CODE);
        });
        TextView confirmTitle = (TextView) findViewById(R.id.tv_tribe_operation_title_confirm);
        TextView title = (TextView) findViewById(R.id.tv_tribe_operation_title);

        confirmTitle.setText(getResources().getString(R.string.tribe_member_operation_add_text));
        confirmTitle.setVisibility(View.VISIBLE);
        confirmTitle.setTextColor(getResources().getColor(R.color.title_text_color));
        title.setText(getResources().getString(R.string.tribe_member_operation_aoi_member_title));
    }

    private void readIntentExtras() {
        //// 群ID
        tribeId = getIntent().getLongExtra("openim_target_tribe_id", 0L);
        isAoiTribe = getIntent().getBooleanExtra("is_aoi_tribe", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. After an add, the fetch gets a
        // RefreshManagerState created with true, while loadMembers passes false.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ADD_MEMBER_REQUEST_CODE) {
            TribeMemberManager.getInstance().fetchTribeMembersFromServer(isAoiTribe, String.valueOf(tribeId), new RefreshManagerState(true));
        }
    }

    /**
     * An empty key does nothing. Any earlier search subscription is cancelled first, so a slower
     * older query cannot overwrite newer results.
     */
    private void searchMembers(String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        cancelSearch();
        searchSubscription = Observable.fromCallable(() -> {
            return TribeMemberManager.getInstance().searchAllTribeMembers(searchKey, String.valueOf(tribeId));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tribeMemberBeans -> {
            // A null or empty result shows the empty view, but the adapter is still refreshed with
            // that same value.
            if (tribeMemberBeans == null || tribeMemberBeans.size() == 0) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
            }
            adapter.refreshTribeMemberList(tribeMemberBeans);
        });
    }

    private void showEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a sectioned list. A bean with uid -1 heads the members inside the area and a bean
     * with uid -2 heads those outside it. For example, 2 inside and 3 outside give [-1, i1, i2,
     * -2, o1, o2, o3], 7 entries. If both sections are empty, the all-members list is used with no
     * headers.
     */
    private void loadMembers(boolean refresh) {
        Observable.fromCallable(() -> {
            List<TribeMemberBean> tribeMembersIn = TribeMemberManager.getInstance().getTribeMembers("tribe_members_in_aoi", String.valueOf(tribeId));
            List<TribeMemberBean> tribeMembersOut = TribeMemberManager.getInstance().getTribeMembers("tribe_members_out_aoi", String.valueOf(tribeId));
            List<TribeMemberBean> tribeMembersBack = TribeMemberManager.getInstance().getTribeMembers("tribe_all_member", String.valueOf(tribeId));
            members.clear();
            if (tribeMembersIn != null && tribeMembersIn.size() > 0) {
                TribeMemberBean t = new TribeMemberBean();
                t.setUid(new Long(-1));
                members.add(t);
                members.addAll(tribeMembersIn);
            }
            if (tribeMembersOut != null && tribeMembersOut.size() > 0) {
                TribeMemberBean t = new TribeMemberBean();
                t.setUid(new Long(-2));
                members.add(t);
                members.addAll(tribeMembersOut);
            }
            if (members.isEmpty() && tribeMembersBack != null) {
                members.addAll(tribeMembersBack);
            }
            return members;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tribeMemberBeans -> {
            // An empty result only hides the sidebar; the adapter keeps whatever rows it already
            // had.
            if (tribeMemberBeans.size() > 0) {
                letterListView.setVisibility(View.VISIBLE);
                buildLetterIndex(tribeMemberBeans);
                adapter.refreshTribeMemberList(tribeMemberBeans);
            } else {
                letterListView.setVisibility(View.GONE);
            }
            // Only the onCreate call passes true. A reload triggered by the event passes false, so
            // it does not start another fetch.
            if (refresh) {
                TribeMemberManager.getInstance().fetchTribeMembersFromServer(isAoiTribe, String.valueOf(tribeId), new RefreshManagerState(false));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMemberList(RefreshManagerState event) {
        // Events that arrive while the activity is finishing are dropped.
        if (isFinishing()) {
            return;
        }

        // When the event asks for it, the manager-refresh event is passed on before the local
        // lists are reloaded.
        if (event.needRefreshManager()) {
            EventBus.getDefault().post(new RefreshTribeManagerEvent());
        }
        loadMembers(false);
    }

    private void cancelSearch() {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
    }

    /**
     * Positions count every entry, including section headers, so they match adapter positions.
     * Only the first entry for each letter is kept. For example, pinyin "zhang", "li", "wang",
     * "zhao", "1abc" at positions 0 to 4 give Z:0, L:1, W:2 and #:4. An empty list returns early
     * and leaves the previous map in place.
     */
    private void buildLetterIndex(List<TribeMemberBean> friends) {
        if (friends == null || friends.size() == 0) {
            return;
        }

        letterIndexMap.clear();
        String lastLetter = letters.get(letters.size() - 1);
        int firstPosition = 0;
        for (TribeMemberBean user : friends) {
            String firstLetter = "";
            // Entries with empty pinyin are stored under the key "", not under "#".
            if (!TextUtils.isEmpty(user.getNamePinyin())) {
                firstLetter = user.getNamePinyin().substring(0, 1).toUpperCase();
                if (!letters.contains(firstLetter)) {
                    firstLetter = lastLetter;
                }
            }

            Integer position = letterIndexMap.get(firstLetter);
            if (position == null) {
                letterIndexMap.put(firstLetter, firstPosition);
            }
            firstPosition++;
        }
    }

    @Override
    public void onBackPressed() {
        // In search mode, back acts like tapping cancel instead of closing the screen.
        if (searchState == 0) {
            super.onBackPressed();
        } else {
            searchCancel.performClick();
        }
    }

    /**
     * Hides the letter overlay; the sidebar listener schedules it 1500 ms after the latest letter
     * touch.
     */
    private Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    };
}
