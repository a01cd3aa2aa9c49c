/*
 * Shows a list of tribe members or friends for the operation type taken from the Intent, and
 * carries out the chosen action. onCreate wires the views and then calls loadMembers, which picks
 * the data source for the mode: cached tribe members (filtered), the friend list, or two-way
 * friends flagged with inMembers. Background loads run through RxJava on the io scheduler and
 * apply their results on the main thread, rebuilding letterIndexMap so the letter sidebar can jump
 * to a position. Confirming hands the selection to TribeOperationPresenter, whose results come
 * back through the TribeActionView callback, or opens a chat. An EventBus RefreshMemberListEvent
 * reloads the list after a server fetch; the activity registers in onCreate and unregisters in
 * onDestroy.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.chat.tribe.refresh.ClearEditTextEvent;
import com.alibaba.android.luffy.biz.chat.tribe.refresh.RefreshMemberListEvent;
import com.alibaba.android.luffy.biz.friends.widget.ContactPinyinComparator;
import com.alibaba.android.luffy.biz.friends.widget.LetterListView;
import com.alibaba.android.luffy.biz.home.message.MessageFg;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_data_remote.model.tribe.TribeInfo;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * ARouter route path that other screens use to open this activity; the operation type and tribe id
 * arrive as Intent extras read in parseIntent.
 */
@Route(path = "/rainbow/chat/tribe/member/operation")
public class TribeMembersOperationActivity extends BaseActivity {

    /**
     * Operation types read from EXTRA_TRIBE_OPERATION_TYPE. Types 0, 3 and 4 hide the choose bar
     * and get no checkbox listener; types 1, 2 and 5 allow multi-select with a running count.
     */
    public static final int OPERATION_NORMAL = 0;//普通
    public static final int OPERATION_DELETE = 1;//删除
    public static final int OPERATION_ADD = 2;//添加
    public static final int OPERATION_CREATE = 3;//创建群
    public static final int OPERATION_INVITE = 4;//邀请好友
    public static final int OPERATION_ADD_FRIENDS = 5;//拉入好友

    /**
     * Key for the operation type; when the extra is missing, parseIntent falls back to 0, which is
     * OPERATION_NORMAL.
     */
    public static final String EXTRA_TRIBE_OPERATION_TYPE = "extra_tribe_operation_type";
    /**
     * Source name and avatar are only passed through to the TribeMemberAdapter2 constructor in
     * initRecycler.
     */
    public static final String EXTRA_SOURCE_NAME = "extra_sourceName";
    public static final String EXTRA_SOURCE_AVATAR = "extra_sourceAvatar";
    public static final String EXTRA_USER_ID = "extra_userId";
    public static final String EXTRA_USER_NAME = "extra_userName";
    public static final String EXTRA_USER_AVATAR = "extra_userAvatar";
    public static final String EXTRA_USER_ID_AT_ALL = "extra_userId_at_all";
    public static final String EXTRA_MESSAGE = "extra_message";

    /**
     * Request code for the selected-members screen opened from the count text; onActivityResult
     * acts only when the request code matches and the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_SELECT_MEMBERS = 16; // 已选成员列表
    /**
     * 1.5 * 1000 gives 1500 ms, the time the letter overlay stays visible after the last sidebar
     * touch.
     */
    private static final int HIDE_OVERLAY_DELAY_MS = (int) (1.5 * 1000);
    /**
     * Upper bound on the selection. The confirm click returns silently when the size is 500 or
     * more, and updateChooseCount deactivates the button at that count. For example, 499 selected
     * is active and 500 is not.
     */
    private static final int MAX_SELECT_COUNT = 500;

    private FrameLayout chooseView; // 选择成员
    private TextView chooseCountText; // 选择成员的个数
    private Button confirmButton; // 保存操作的结果
    private RecyclerView recyclerView; // 显示需要的成员列表
    private TribeMemberAdapter2 adapter; // 成员列表的adapter
    private String tribeId; // 当前的群id
    private int operationType; // 当前的操作类型
    private EditText searchEditText; // 搜索bar
    private FrameLayout titleLayout; // 标题布局
    private TextView searchCancelView;
    private TextView overlayText;//小圆圈
    private LetterListView letterListView;//字母列表
    /**
     * Main-looper handler, used here only to post and cancel hideOverlayRunnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in step by checkBoxListener (+1 or -1 per toggle) and overwritten with the returned
     * list size in onActivityResult. It is not recomputed from adapter.getSelectList().
     */
    private int selectedCount = 0; //已选择成员数量
    private TribeOperationPresenter presenter;
    private TextView inviteTipView; // 拉人下面的提示
    /**
     * Identity token passed to addHeadView and removeHeadView, so the same head view is added and
     * removed as the role and search state change.
     */
    private Object headViewToken = new Object(); // head view的token
    private String sourceName; // 来源名称
    private String sourceAvatar; // 来源头像
    /**
     * Assigned inside io-thread callables and read on the main thread by loadMembers,
     * buildLetterIndex and searchMembers. Each loader replaces it with a fresh list from
     * TribeMemberManager.
     */
    private List<TribeMemberBean> friendList; // 所有的联系人
    /**
     * Maps a sidebar letter to the index of the first list entry whose pinyin starts with it;
     * filled by buildLetterIndex.
     */
    private Map<String, Integer> letterIndexMap = new HashMap<String, Integer>(); // 字母对应的位置
    /**
     * The 26 letters plus "#". The last entry is the bucket for names whose first pinyin character
     * is not one of the letters.
     */
    private List<String> letters = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"); // 组织的子母
    /**
     * Chooses between the AOI and normal presenter calls and is passed to the server fetches. It
     * defaults to true when the Intent lacks the flag.
     */
    private boolean isAoiTribe = true; // 是否是AOI群
    /**
     * 0 for host, 1 for manager, 2 for anyone else, as set by updateMyRole. It holds 0 until
     * updateMyRole runs.
     */
    private int myRole; // 我在这个群中的角色
    /**
     * While it is 1, the title, letter bar and head view are hidden and the adapter is in state 1;
     * onBackPressed uses it to decide between cancelling the search and leaving.
     */
    private int searchState = 0; // 0 普通状态， 1搜索状态
    /**
     * Set by onClearEditText so the next empty-text callback keeps the lists visible. That
     * callback resets it, so it covers one clear only.
     */
    private boolean clearingSearch = false; // 是否在清空搜索框
    /**
     * Holds the running search so a newer query or an emptied box can cancel it before stale
     * results reach the adapter.
     */
    private Subscription searchSubscription; // 搜索任务订阅器
    private LoadingDialog loadingDialog; // loading

    /**
     * Adapter callback fired on each checkbox toggle; it adjusts selectedCount and refreshes the
     * count text and confirm button.
     */
    private TribeMemberAdapter2.OnCheckedListener checkBoxListener = new TribeMemberAdapter2.OnCheckedListener() {
        @Override
        public void onChecked(boolean isChecked) {
            if (isChecked) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            updateChooseCount();
        }
    };

    /**
     * Presenter results land here. Each handler reports the outcome with a toast, and on the paths
     * that close the screen it sets the activity result and finishes.
     */
    private TribeActionView callback = new TribeActionView() {

        @Override
        public void showExpelView(boolean success) {
            // The presenter can answer after the user has left, so a finishing activity ignores
            // the result.
            if (isFinishing()) {
                return;
            }

            ToastUtils.show(getBaseContext(),
                    getString(success ? R.string.tribe_member_expel_success_text : R.string.tribe_member_expel_failed_text),
                    Toast.LENGTH_SHORT,
                    Gravity.CENTER);
            // RESULT_OK tells the caller that members were expelled; RESULT_CANCELED reports a
            // failure. The screen closes in both cases.
            if (success) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }

            finish();
        }

        @Override
        public void showInviteView(List<String> uids, String resultCode, String resultMessage) {
            if (isFinishing()) {
                return;
            }

            // Result code 23106 gets its own toast, using the server message or the fallback tip
            // string. The screen stays open.
            if (resultCode.equals("23106")) {
                // 群已经满了
                String text = TextUtils.isEmpty(resultMessage) ? getString(R.string.tribe_member_full_tip_text) : resultMessage;
                ToastUtils.show(TribeMembersOperationActivity.this, text, Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (uids != null && uids.size() != 0) {
                // 有邀请失败的成员
                if (isAllSelected(uids)) {
                    // The failed-uid count equals the selection size, so every invite failed: only
                    // a toast is shown and the screen stays open. A partial failure instead toasts
                    // and finishes with RESULT_OK.
                    ToastUtils.show(TribeMembersOperationActivity.this,
                            TribeMembersOperationActivity.this.getString(R.string.tribe_member_invite_all_failed_text),
                            Toast.LENGTH_SHORT, Gravity.CENTER);
                } else {
                    ToastUtils.show(TribeMembersOperationActivity.this,
                            TribeMembersOperationActivity.this.getString(R.string.tribe_member_invite_failed_text),
                            Toast.LENGTH_SHORT, Gravity.CENTER);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                // A null or empty failed-uid list means every invite went through.
                ToastUtils.show(getBaseContext(),
                        getString(R.string.tribe_member_invite_success_text), Toast.LENGTH_SHORT, Gravity.CENTER);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        // Name updates and logout are not handled on this screen, so these two handlers do
        // nothing.
        @Override
        public void updateTribeName(String resultCode, String resultMessage, String theTribeName) {
        }

        @Override
        public void showLogoutView(boolean success) {
        }

        @Override
        public void showCreateTribeView(TribeInfo tribeInfo, String resultCode, String resultMessage) {
            // Undoes the disabled button and the loading dialog set in createTribeOrChat before
            // the outcome is checked.
            confirmButton.setEnabled(true);
            loadingDialog.dismiss();
            // Success needs both a tribe and the code "200"; otherwise the server message or the
            // fallback text is shown and the screen closes.
            if (tribeInfo == null || !"200".equals(resultCode)) { // 创建失败
                String text = TextUtils.isEmpty(resultMessage) ? getString(R.string.tribe_create_failed_text) : resultMessage;
                ToastUtils.show(TribeMembersOperationActivity.this, text, Toast.LENGTH_SHORT, Gravity.CENTER);
                finish();
            } else {
                // 创建成功
                RBActivityLauncherUtils.enterTribeChattingActivity(TribeMembersOperationActivity.this, Long.parseLong(tribeInfo.getGroupId()), tribeInfo.getGroupName());
                // On success the new tribe's chat is opened first, then this screen closes so back
                // does not return to the picker.
                finish();
            }
        }
    };
    /**
     * Hides the letter overlay; it is posted with a delay from the sidebar listener.
     */
    private Runnable hideOverlayRunnable = new Runnable() {
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    };
    private View rootView; // 最底层的根布局
    private View emptyView;
    private TextView emptyText;

    /**
     * Cancels only a live subscription. A null or already finished one is left alone.
     */
    private void unsubscribeSearch() {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
    }

    /**
     * Records, for each letter, the index of the first entry that starts with it. For entries An,
     * Bo, Bei, Chen (pinyin) the map is A→0, B→1, C→3. Only first hits are stored, so callers must
     * pass a list already sorted by pinyin. On null or empty input it returns before clearing, so
     * the previous map stays.
     */
    private void buildLetterIndex(List<TribeMemberBean> datas) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        letterIndexMap.clear();
        int count = 0;
        // Resolves to "#", the last entry of letters.
        String other = letters.get(letters.size() - 1);
        for (UserInfo contact : datas) {
            String letterStr = "";
            if (!TextUtils.isEmpty(contact.getNamePinyin())) {
                // Only the first pinyin character counts, upper-cased. A digit or symbol there is
                // not in letters and falls into the "#" bucket.
                letterStr = contact.getNamePinyin().substring(0, 1).toUpperCase();
                if (!letters.contains(letterStr)) {
                    letterStr = other;
                }
            }
            // Later entries with an already-seen letter keep the first index, but count still
            // advances so the indices stay aligned with list positions.
            Integer number = letterIndexMap.get(letterStr);
            if (number == null) {
                letterIndexMap.put(letterStr, count);
            }
            count++;
        }
    }

    // 立即创建群或聊聊
    private void createTribeOrChat(List<TribeMemberBean> members) {
        // One selected friend opens a direct chat and closes the screen. Two or more start tribe
        // creation through the presenter, and showCreateTribeView finishes the flow.
        if (members == null || members.isEmpty()) {
            return;
        }
        if (members.size() == 1) {
            // 是1个朋友
            TribeMemberBean member = members.get(0);
            RBActivityLauncherUtils.enterChattingActivity(this, String.valueOf(member.getUid()), member.getImpaasId());
            finish();
        } else {
            // Disabled until showCreateTribeView re-enables it, so repeated taps do not send a
            // second create request.
            confirmButton.setEnabled(false);
            loadingDialog.show();
            presenter.createTribe(members);
        }
    }

    // 生成impaasId列表
    private List<Long> toImpaasIds(List<TribeMemberBean> members) {
        // Null input returns null rather than an empty list; otherwise each impaasId is boxed into
        // a Long in list order.
        if (members == null) {
            return null;
        }

        List<Long> impaasIds = new ArrayList<>();
        for (TribeMemberBean member : members) {
            impaasIds.add(Long.valueOf(member.getImpaasId()));
        }
        return impaasIds;
    }

    // 拼接前4个成员的名字
    private String joinMemberNames(List<TribeMemberBean> members) {
        // Joins up to the first four names with commas. Six members A–F give "A,B,C,D" and one
        // member gives just its name; null or empty input gives "".
        String name = "";
        if (members == null || members.isEmpty()) {
            return name;
        }

        int num = Math.min(members.size(), 4);
        for (int i = 0; i < num; i++) {
            name += members.get(i).getName();
            if (i != num - 1) {
                name += ",";
            }
        }

        return name;
    }

    // 加载所有好友
    private void loadFriendList(final boolean requestFromServer) {
        // The friend list is read from TribeMemberManager on the io scheduler; the empty-state and
        // adapter work runs on the main thread.
        Observable.fromCallable(new Callable<List<TribeMemberBean>>() {
            @Override
            public List<TribeMemberBean> call() throws Exception {
                friendList = TribeMemberManager.getInstance().getFriendsList();
                return friendList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<List<TribeMemberBean>>() {
                    @Override
                    public void call(List<TribeMemberBean> members) {
                        // Checks the friendList field instead of the emitted value; both point to
                        // the same list set in the callable.
                        if (friendList == null || friendList.size() == 0) {
                            setEmptyState(true);
                        } else {
                            setEmptyState(false);
                            buildLetterIndex(friendList);
                            adapter.refreshTribeMemberList(friendList);
                        }
                        // An incremental fetch that passes the first friend's modification time
                        // in milliseconds; an empty list fetches all friends from cursor 0.
                        if (requestFromServer) {
                            if (friendList != null && friendList.size() != 0) {
                                TribeMemberManager.getInstance()
                                        .fetchAllFriendsFromServer(friendList.get(0).getGmtModified().getTime());
                            } else {
                                TribeMemberManager.getInstance().fetchAllFriendsFromServer(0);
                            }
                        }
                    }
                }
        );
    }

    // 加载已经建立双向关系的好友
    private void loadTwoWayFriends() {
        // Reads two-way friends and the cached tribe members on the io thread and flags friends
        // already in the tribe, so the adapter can show them as members.
        Observable.fromCallable(new Callable<List<TribeMemberBean>>() {
            @Override
            public List<TribeMemberBean> call() throws Exception {
                friendList = TribeMemberManager.getInstance().getTwoWayFriendsList();
                // 从服务端同步好友
                TribeMemberManager.getInstance().fetchAllFriendsFromServer(0);
                if (friendList == null || friendList.size() == 0) {
                    // setEmptyState posts its view changes through runOnUiThread, which is why it
                    // can be called here on the io thread.
                    setEmptyState(true);
                    // Returning null makes the subscriber skip the adapter refresh, leaving only
                    // the empty state on screen.
                    return null;
                }
                setEmptyState(false);
                List<TribeMemberBean> members = TribeMemberManager.getInstance().getTribeMembers("tribe_all_member", tribeId);
                // 重新加入群的所有成员到缓存中
                TribeMemberManager.getInstance().fetchTribeAllMemberFromServer(isAoiTribe, tribeId, new RefreshMemberListEvent());
                // The all-member fetch answers later with RefreshMemberListEvent, and
                // onRefreshMemberList then recomputes the flags. This pass uses whatever the cache
                // held when it ran.
                if (members == null || members.size() == 0) {
                    return friendList;
                }
                // 设置inmember标志位
                for (int i = 0; i < friendList.size(); i++) {
                    // Compares uids by long value for each friend against each tribe member and
                    // stops at the first match. Flags are only set true here, never cleared.
                    for (TribeMemberBean member : members) {
                        if (member.getUid().longValue() == friendList.get(i).getUid().longValue()) {
                            friendList.get(i).setInMembers(true);
                            break;
                        }
                    }
                }
                return friendList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<List<TribeMemberBean>>() {
                    @Override
                    public void call(List<TribeMemberBean> members) {
                        if (members == null) {
                            return;
                        }
                        buildLetterIndex(friendList);
                        adapter.refreshTribeMemberList(friendList);
                    }
                }
        );
    }

    /**
     * Reads the cache synchronously on the calling thread. Delete mode drops host, managers and
     * self; other modes drop only self, which also settles myRole. A non-empty result is sorted by
     * pinyin before indexing. An empty cache leaves the adapter unchanged until the server fetch
     * posts RefreshMemberListEvent.
     */
    private void loadTribeMembers(boolean refreshFromServer) {
        List<TribeMemberBean> members = null;
        if (operationType == OPERATION_DELETE) {
            members = filterDeletable(getCachedTribeMembers());
        } else {
            members = removeSelf(getCachedTribeMembers());
        }
        if (members != null && members.size() > 0) {
            Collections.sort(members, new ContactPinyinComparator());
            buildLetterIndex(members);
            adapter.refreshTribeMemberList(members);
        }

        if (refreshFromServer) {
            TribeMemberManager.getInstance().fetchTribeMembersFromServer(isAoiTribe, tribeId, new RefreshMemberListEvent());
        }
    }

    // 根据操作类型加载成员列表
    private void loadMembers(final boolean refreshFromServer) {
        // Add modes reuse friendList once it is loaded, for example after a search is cancelled,
        // and skip the reload. Create and invite modes always reload friends and request a server
        // sync. refreshFromServer only affects the tribe-member branch.
        if (operationType == OPERATION_ADD || operationType == OPERATION_ADD_FRIENDS) {
            if (adapter != null && friendList != null && friendList.size() > 0) {
                adapter.refreshTribeMemberList(friendList);
            } else {
                loadTwoWayFriends();
            }
        } else if (operationType == OPERATION_CREATE || operationType == OPERATION_INVITE) {
            loadFriendList(true);
        } else {
            loadTribeMembers(refreshFromServer);
        }
    }

    // 过滤掉群主、管理员和自己
    private List<TribeMemberBean> filterDeletable(List<TribeMemberBean> members) {
        // Removes entries in place from the given list and steps i back after each removal so the
        // next entry is not skipped. For [host, me, x]: host is removed (i back to -1, then 0), me
        // is removed the same way, and x is kept. Null or empty input returns null; a list with
        // every entry removed comes back empty.
        if (members == null || members.size() == 0) {
            return null;
        }
        for (int i = 0; i < members.size(); i++) {
            TribeMemberBean tribeMember = members.get(i);
            if (TextUtils.isEmpty(tribeMember.getTribeRole())) {
                // Members with no role are removed only when they are the current user.
                if (tribeMember.getUid().toString().equals(UserManager.getInstance().getUid())) {
                    members.remove(tribeMember);
                    i--;
                }
            } else {
                if (tribeMember.getTribeRole().equals("host") || tribeMember.getTribeRole().equals("manager") ||
                        tribeMember.getUid().toString().equals(UserManager.getInstance().getUid())) {
                    members.remove(tribeMember);
                    i--;
                }
            }
        }
        return members;
    }

    // 删除自己
    private List<TribeMemberBean> removeSelf(List<TribeMemberBean> members) {
        // Calls updateMyRole before removing self, since that method has to find the current user
        // in the list. The break right after remove ends the for-each loop before it advances on
        // the changed list.
        if (members == null || members.size() == 0) {
            return null;
        }
        for (TribeMemberBean member : members) {
            // 找到当前的用户的角色
            if (member.getUid().toString().equals(UserManager.getInstance().getUid())) {
                updateMyRole(members);
                members.remove(member);
                break;
            }
        }
        return members;
    }

    /**
     * In-AOI members come first, then out-AOI members. The all-member list is used only when both
     * are empty. The result is a new ArrayList and never null, so filtering it does not remove
     * entries from the manager's lists.
     */
    private List<TribeMemberBean> getCachedTribeMembers() {
        List<TribeMemberBean> resultList = new ArrayList<>();
        // 获取AOI内的群成员
        List<TribeMemberBean> tribeInAoiMembers = TribeMemberManager.getInstance().getTribeMembers("tribe_members_in_aoi", tribeId);
        // 获取AOI外的群成员
        List<TribeMemberBean> tribeOutAoiMembers = TribeMemberManager.getInstance().getTribeMembers("tribe_members_out_aoi",
                tribeId);
        // 获取所有的群成员
        List<TribeMemberBean> tribeMembers = TribeMemberManager.getInstance().getTribeMembers("tribe_all_member", tribeId);
        if (tribeInAoiMembers != null && tribeInAoiMembers.size() > 0) {
            resultList.addAll(tribeInAoiMembers);
        }
        if (tribeOutAoiMembers != null && tribeOutAoiMembers.size() > 0) {
            resultList.addAll(tribeOutAoiMembers);
        }
        if (resultList.isEmpty() && tribeMembers != null) {
            resultList.addAll(tribeMembers);
        }
        return resultList;
    }

    /**
     * Maps role "host" to 0, "manager" to 1 and anything else to 2. For host or manager, the head
     * view is removed and re-added at position 0 with matching notify calls, so it appears once
     * and is scrolled into view.
     */
    private void updateMyRole(List<TribeMemberBean> members) {
        if (members == null || members.size() == 0) {
            return;
        }
        for (TribeMemberBean member : members) {
            // 找到当前的用户的角色
            if (String.valueOf(member.getUid()).equals(UserManager.getInstance().getUid())) {
                if ("host".equals(member.getTribeRole())) {
                    myRole = 0;
                } else if ("manager".equals(member.getTribeRole())) {
                    myRole = 1;
                } else {
                    myRole = 2;
                }
                // Members (role 2) fall through and the loop goes on; only host and manager return
                // early here.
                if (myRole == 0 || myRole == 1) {
                    adapter.removeHeadView(headViewToken);
                    adapter.notifyItemRemoved(0);
                    adapter.addHeadView(headViewToken);
                    adapter.notifyItemInserted(0);
                    recyclerView.smoothScrollToPosition(0);
                    return;
                }
            }
        }
    }

    // 重置搜索，展示所有的联系人数据
    private void resetSearch() {
        searchState = 0;
        // Adapter state 0 and an empty highlight restore the plain list before the search text is
        // cleared below.
        adapter.setState(0);
        adapter.setHighLightText("");
        adapter.notifyDataSetChanged();
        // Clearing the text fires afterTextChanged, which cancels any running search.
        searchEditText.setText("");
        searchCancelView.setVisibility(View.GONE);
        // rootView动画
        float startDistance = -DisplayUtils.dp2px(48);
        float endDistance = 0;
        // Slides rootView from 48dp above its place back to 0 over 200 ms while the cancel button
        // fades out.
        AnimationHelper.viewTranslationAnimation(rootView, startDistance, endDistance, 200);
        // 取消搜索按钮
        AnimationHelper.alphaAnimation(searchCancelView, 1.0F, 0.0F, 200);
        SystemUtils.hideKeyboard(TribeMembersOperationActivity.this, searchEditText);
        // 添加headView
        if (operationType == OPERATION_NORMAL) {
            // Puts back the head view that the search touch handler removed for host and manager
            // in normal mode.
            if (myRole == 0 || myRole == 1) {
                adapter.addHeadView(headViewToken);
            }
        }
        // Add mode shows the invite tip again only for this one tribe id, matching the check in
        // initTitleBar.
        if (operationType == OPERATION_ADD && !TextUtils.isEmpty(tribeId) && tribeId.equals("3313492604")) {
            inviteTipView.setVisibility(View.VISIBLE);
        }
        titleLayout.setVisibility(View.VISIBLE);
        letterListView.setVisibility(View.VISIBLE);
        // Reloads without a tribe server fetch. Create and invite modes still request a friend
        // sync through loadFriendList(true).
        setEmptyVisible(false);
        // 重新加载
        loadMembers(false);

    }

    private void initTitle() {
        chooseView = (FrameLayout) findViewById(R.id.fl_tribe_member_choose_view);
        chooseCountText = (TextView) findViewById(R.id.tv_tribe_member_choose_count);
        confirmButton = (Button) findViewById(R.id.btn_tribe_member_confirm);

        // 普通选择模式下没有选择view
        int type = operationType;
        // Normal, create and invite modes have no multi-select, so the count bar is hidden.
        if (type == OPERATION_NORMAL || type == OPERATION_CREATE || type == OPERATION_INVITE) {
            chooseView.setVisibility(View.GONE);
        } else {
            chooseView.setVisibility(View.VISIBLE);
        }

        // 刷新数据
        chooseCountText.setText(String.format(getString(R.string.tribe_member_operation_choose_text), selectedCount));

        // 确定按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection does nothing, and so does one at or above MAX_SELECT_COUNT.
                List<TribeMemberBean> members = adapter.getSelectList();
                if (members == null || members.size() <= 0) {
                    return;
                }

                if (members.size() >= MAX_SELECT_COUNT) {
                    return;
                }

                // Add-friends mode goes straight to chat or tribe creation. Every other mode gets
                // a confirm dialog, but the dialog's button only acts for delete and add.
                if (operationType == OPERATION_ADD_FRIENDS) {
                    // 创建群或者聊聊
                    createTribeOrChat(members);
                } else {
                    // 显示提示窗
                    showConfirmDialog(members);
                }
            }
        });

        // 数量的textview
        chooseCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is serialized with fastjson and handed to the selected-members
                // screen; its edited list returns in onActivityResult.
                List<TribeMemberBean> members = adapter.getSelectList();
                if (members.size() > 0) {
                    String data = JSON.toJSONString(members);
                    RBActivityLauncherUtils.enterSelectedMemberActivityForResult(TribeMembersOperationActivity.this,
                            REQUEST_CODE_SELECT_MEMBERS, operationType, data);
                }
            }
        });
    }

    private void initLetterList() {
        overlayText = (TextView) findViewById(R.id.tribe_overlay_alpha_text);
        letterListView = (LetterListView) findViewById(R.id.tribe_member_Letter);
        // Letters with no entry in letterIndexMap do nothing: no scroll and no overlay.
        letterListView.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                Integer selectItem = letterIndexMap.get(s);
                if (selectItem != null && selectItem >= 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // scrollToPositionWithOffset with offset 0 puts the first entry for the letter
                    // at the top of the list.
                    layoutManager.scrollToPositionWithOffset(selectItem, 0);
                    overlayText.setText(s);
                    overlayText.setVisibility(View.VISIBLE);
                    // Removing before posting restarts the 1500 ms hide timer on every letter
                    // change, so the overlay stays while the finger moves.
                    handler.removeCallbacks(hideOverlayRunnable);
                    handler.postDelayed(hideOverlayRunnable, HIDE_OVERLAY_DELAY_MS);
                }
            }
        });
    }

    private void initRecycler() {
        rootView = findViewById(R.id.ll_tribe_member_root_view);
        emptyView = findViewById(R.id.ll_search_tribe_empty);
        emptyText = (TextView) findViewById(R.id.tv_search_tribe_empty);
        recyclerView = (RecyclerView) findViewById(R.id.tribe_member_operation_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);//直接传入一个上下文的参数，线性布局格式
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为纵向布局，这也是默认的
        recyclerView.setLayoutManager(layoutManager);//给ReSlerceView设置LayoutManager
        // Built after parseIntent because the adapter is given the operation type and source
        // fields read there.
        adapter = new TribeMemberAdapter2(this, operationType, sourceName, sourceAvatar);
        recyclerView.setAdapter(adapter);
        // 设置是否为多选状态，除group chat成员列表状态
        int type = operationType;
        // Only multi-select modes get the listener; the other modes never change selectedCount.
        if (type != OPERATION_NORMAL && type != OPERATION_CREATE && type != OPERATION_INVITE) {
            adapter.setCheckBoxListener(checkBoxListener);
        }

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                super.onScrollStateChanged(rv, state);
                // Starting a drag hides the keyboard so the list is not covered while scrolling.
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    SystemUtils.hideKeyboard(TribeMembersOperationActivity.this, searchEditText);
                }
            }
        });
    }

    /**
     * Wires the search box: typing runs a cancellable search, the first touch switches to search
     * state, and the cancel button restores the normal list.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initSearch() {
        searchCancelView = (TextView) findViewById(R.id.tv_search_tribe_member_cancel);
        searchEditText = (EditText) findViewById(R.id.ed_search_tribe_member);
        // 监听Text的变化
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text updates the highlight and starts a new search, which cancels the
                // previous one.
                if (!TextUtils.isEmpty(s.toString())) {
                    adapter.setHighLightText(s.toString());
                    // 搜索
                    searchMembers(s.toString());
                } else {
                    // 断掉搜索
                    unsubscribeSearch();
                    // When the user empties the box, both the list and empty view are hidden until
                    // new text arrives. A clear caused by ClearEditTextEvent keeps them and only
                    // resets the flag.
                    if (!clearingSearch) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        clearingSearch = false;
                    }
                }
            }
        });
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch in normal state switches modes; later touches while
                // searching change nothing.
                if (searchState == 0) {
                    searchState = 1;
                    adapter.setState(1);
                    titleLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    letterListView.setVisibility(View.GONE);
                    // 显示取消搜索按钮
                    AnimationHelper.alphaAnimation(searchCancelView, 0.0F, 1.0F, 200);
                    // 延迟弹出键盘
                    searchEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The keyboard is requested 100 ms after the touch rather than at
                            // once.
                            SystemUtils.showKeyboard(TribeMembersOperationActivity.this, searchEditText);
                        }
                    }, 100);
                    searchEditText.requestFocus();
                    int type = operationType;
                    // The invite tip under the list is hidden while searching in the add modes.
                    if (type == OPERATION_ADD || type == OPERATION_ADD_FRIENDS) {
                        inviteTipView.setVisibility(View.GONE);
                    }
                    if (operationType == OPERATION_NORMAL) {
                        if (myRole == 0 || myRole == 1) {
                            adapter.removeHeadView(headViewToken);
                        }
                    }
                }
                // Returning false leaves the touch to the EditText, so it still takes focus and
                // places the cursor.
                return false;
            }
        });
        searchCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });
    }

    private void initTitleBar() {
        titleLayout = (FrameLayout) findViewById(R.id.fl_tribe_member_title_view);
        findViewById(R.id.fl_tribe_operation_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The invite tip starts hidden and is only shown in add mode for one specific tribe id.
        inviteTipView = (TextView) findViewById(R.id.tv_tribe_operation_invite_tip);
        TextView operationTitle = (TextView) findViewById(R.id.tv_tribe_operation_title);
        inviteTipView.setVisibility(View.GONE);

        int type = operationType;
        if (type == OPERATION_DELETE) {
            operationTitle.setText(getString(R.string.tribe_member_operation_delete_title));
        } else if (type == OPERATION_ADD) {
            operationTitle.setText(getString(R.string.tribe_member_operation_add_title));
            if (!TextUtils.isEmpty(tribeId) && tribeId.equals("3313492604")) {
                inviteTipView.setVisibility(View.VISIBLE);
            }
        } else if (type == OPERATION_INVITE || type == OPERATION_ADD_FRIENDS) {
            operationTitle.setText(getString(R.string.tribe_member_operation_add_title));
        } else {
            // Normal and create modes both fall through to the "at" title.
            operationTitle.setText(getString(R.string.tribe_member_operation_at_title));
        }
    }

    /**
     * Compares only sizes. Three failed uids with three selected counts as all failed, whatever
     * the ids are. A null adapter or selection gives false.
     */
    private boolean isAllSelected(List<String> memberIds) {
        if (adapter == null || adapter.getSelectList() == null) {
            return false;
        }

        if (memberIds.size() == adapter.getSelectList().size()) {
            return true;
        }
        return false;
    }

    private void parseIntent() {
        operationType = getIntent().getIntExtra(EXTRA_TRIBE_OPERATION_TYPE, 0);
        // The tribe id and AOI flag are read with literal keys rather than the constants above.
        tribeId = getIntent().getStringExtra("openim_target_tribe_id");
        sourceName = getIntent().getStringExtra(EXTRA_SOURCE_NAME);
        sourceAvatar = getIntent().getStringExtra(EXTRA_SOURCE_AVATAR);
        isAoiTribe = getIntent().getBooleanExtra("is_aoi_tribe", true);
    }

    private void searchMembers(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Cancels any earlier query so its results cannot arrive after this one's.
        unsubscribeSearch();
        searchSubscription = Observable.fromCallable(new Callable<List<TribeMemberBean>>() {
            @Override
            public List<TribeMemberBean> call() throws Exception {
                int type = operationType;
                // Friend modes search the in-memory friendList; normal and delete modes search the
                // tribe's members by id.
                if (type == OPERATION_ADD || type == OPERATION_CREATE || type == OPERATION_INVITE || type == OPERATION_ADD_FRIENDS) {
                    return TribeMemberManager.getInstance().searchInviteFriend(key, friendList);
                }
                return TribeMemberManager.getInstance().searchAllTribeMembers(key, tribeId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<List<TribeMemberBean>>() {
                    @Override
                    public void call(List<TribeMemberBean> members) {
                        // An empty or null result shows the empty view; the list is made visible
                        // again after that either way.
                        if (members == null || members.size() == 0) {
                            setEmptyVisible(true);
                        } else {
                            setEmptyVisible(false);
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.refreshTribeMemberList(members);
                    }
                }
        );
    }

    private void showConfirmDialog(List<TribeMemberBean> members) {
        String message = null;
        String title = null;
        if (operationType == OPERATION_DELETE) {
            // 显示remove dialog
            message = getResources().getString(R.string.tribe_member_delete_item_text);
            title = getResources().getString(R.string.delete);
        } else {
            message = getResources().getString(R.string.tribe_member_invite_item_text);
            title = getResources().getString(R.string.add_friend_by_invite);
        }
        new CommonAlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uids go to the presenter as one comma-joined string. The AOI flag picks
                        // which presenter call is used for expel and for invite.
                        if (operationType == OPERATION_DELETE) {
                            if(isAoiTribe){
                                presenter.expelTribeAction(tribeId, joinUids(members));
                            } else {
                                presenter.expelNormalTribeAction(tribeId, joinUids(members));
                            }
                        } else if (operationType == OPERATION_ADD) {
                            if (isAoiTribe) {
                                presenter.inviteTribeAction(tribeId, joinUids(members));
                            } else {
                                presenter.inviteNormalTribeAction(tribeId, joinUids(members));
                            }
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Switches only between the empty view and the list. setEmptyState also sets the empty text,
     * hides the search box and posts to the UI thread.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setEmptyState(final boolean isEmpty) {
        // Posting through runOnUiThread lets the io-thread loaders call this directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isEmpty) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(R.string.tribe_member_invite_empty_text));
                    recyclerView.setVisibility(View.GONE);
                    searchEditText.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    searchEditText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Each uid is followed by a comma, so [1, 2] gives "1,2,". Null entries are skipped, and null
     * or empty input returns null.
     */
    private String joinUids(List<TribeMemberBean> members) {
        if (members == null || members.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (UserInfo member : members) {
            if (member == null) {
                continue;
            }
            sb.append(member.getUid());
            sb.append(",");
        }
        return sb.toString();
    }

    // 更新choose数量
    private void updateChooseCount() {
        // The count text always shows selectedCount. The button gets the count in its label only
        // when it is between 1 and 499.
        chooseCountText.setText(String.format(getString(R.string.tribe_member_operation_choose_text), selectedCount));
        if (selectedCount != 0 && selectedCount < MAX_SELECT_COUNT) {
            confirmButton.setActivated(true);
            confirmButton.setText(String.format(getString(R.string.tribe_member_operation_confirm_text), selectedCount));
        } else {
            confirmButton.setActivated(false);
            confirmButton.setText(getResources().getString(R.string.confirm));
        }
    }

    /**
     * Takes the edited selection back from the selected-members screen, replaces the adapter's
     * selection and count, and then leaves search state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_MEMBERS && resultCode == RESULT_OK) {
            // The members come back as a fastjson string under "operation_members"; an empty
            // string leaves the selection unchanged.
            String json = data.getStringExtra("operation_members");
            if (TextUtils.isEmpty(json)) {
                return;
            }
            List<TribeMemberBean> members = JSON.parseObject(json, new TypeReference<List<TribeMemberBean>>() {
            });
            // 选择成员回来的处理
            if (members != null) {
                // The count is set from the returned size instead of being adjusted, so removals
                // made on the other screen are reflected.
                selectedCount = members.size();
                adapter.getSelectList().clear();
                adapter.getSelectList().addAll(members);
                adapter.notifyDataSetChanged();
                updateChooseCount();
            }
            // 退出搜索
            resetSearch();
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, back works like the cancel button and runs resetSearch instead of
        // closing the screen.
        if (searchState == 0) {
            super.onBackPressed();
        } else {
            searchCancelView.performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearEditText(ClearEditTextEvent event) {
        // The flag must be set before setText, because setText fires afterTextChanged
        // synchronously.
        clearingSearch = true;
        searchEditText.setText("");
    }

    /**
     * parseIntent runs first because every init step reads operationType or tribeId. The recycler
     * is built before search and loading because both use adapter. The loading dialog and
     * presenter are created after loadMembers, and they are used only by click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_member_operation);
        setWhiteStatusBar();
        // Registering before loadMembers lets the RefreshMemberListEvent from a fetch started
        // there reach this screen.
        EventBus.getDefault().register(this);
        parseIntent();
        initTitleBar();
        initTitle();
        initRecycler();
        initSearch();
        initLetterList();
        loadMembers(true);
        loadingDialog = new LoadingDialog.Builder(this).Build();
        presenter = new TribeOperationPresenter(callback);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard on pause so it is not left over the next screen.
        SystemUtils.hideKeyboard(getBaseContext(), searchEditText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMemberList(RefreshMemberListEvent event) {
        if (isFinishing()) {
            return;
        }

        final int type = operationType;
        if (type == OPERATION_ADD || type == OPERATION_ADD_FRIENDS) {
            Observable.fromCallable(new Callable<List<TribeMemberBean>>() {
                @Override
                public List<TribeMemberBean> call() throws Exception {
                    List<TribeMemberBean> tribeMembers = TribeMemberManager.getInstance().getTribeMembers("tribe_all_member",
                            tribeId);
                    friendList = TribeMemberManager.getInstance().getTwoWayFriendsList();
                    if (friendList == null || friendList.size() == 0) {
                        setEmptyState(true);
                        return null;
                    }
                    setEmptyState(false);
                    for (int i = 0; i < friendList.size(); i++) {
                        TribeMemberBean member = friendList.get(i);
                        // Entries matching MessageFg.MESSAGE_CODE (the assistant) are dropped; the index
                        // steps back so the next entry is not skipped.
                        if (MessageFg.MESSAGE_CODE.equals(member.getUid())) {
                            friendList.remove(i);
                            i--;
                        } else {
                            // Each flag is reset before matching, so a friend who left the tribe
                            // since the last load loses the mark.
                            member.setInMembers(false);
                            // With no cached tribe list, every friend stays unflagged.
                            if (tribeMembers == null) {
                                continue;
                            }
                            for (TribeMemberBean tribeMember : tribeMembers) {
                                if (tribeMember.getUid().longValue() == member.getUid().longValue()) {
                                    member.setInMembers(true);
                                    break;
                                }
                            }
                        }
                    }
                    return friendList;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<List<TribeMemberBean>>() {
                        @Override
                        public void call(List<TribeMemberBean> members) {
                            if (members == null) {
                                return;
                            }

                            buildLetterIndex(friendList);
                            adapter.refreshTribeMemberList(friendList);
                        }
                    });
        } else if (type == OPERATION_CREATE || type == OPERATION_INVITE) {
            // Passes false so this refresh does not start another friend sync.
            loadFriendList(false);
        } else {
            List<TribeMemberBean> members;
            if (type == OPERATION_DELETE) {
                members = filterDeletable(getCachedTribeMembers());
            } else {
                members = removeSelf(getCachedTribeMembers());
            }
            // Unlike loadTribeMembers, the adapter is refreshed even with a null or empty list.
            // buildLetterIndex then returns early and keeps the previous index.
            if (members != null && members.size() > 0) {
                Collections.sort(members, new ContactPinyinComparator());
            }
            buildLetterIndex(members);
            adapter.refreshTribeMemberList(members);
        }
    }
}
