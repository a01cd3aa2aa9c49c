/*
 * Tribe settings screen, showing a five-column grid of members, the member count, a do-not-disturb
 * switch, a rename row for non-AOI tribes and a leave button. onCreate must read the intent extras
 * first, since the adapter, the rename row and every request use tribeId and isAoiTribe.
 * loadMembers reads cached member lists on an IO thread and caps them to a grid of 20 items, with
 * marker items chosen by the user's role. It then asks TribeMemberManager for a server fetch,
 * passing a TribeMemberRefreshEvent that this activity handles through EventBus by reloading
 * cached data only. Leave and rename results arrive through tribeActionView from
 * TribeOperationPresenter.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.chat.tribe.refresh.TribeMemberRefreshEvent;
import com.alibaba.android.luffy.biz.emotion.GridSpacingItemDecoration;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.home.feed.event.AoiChangedEvent;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_data_remote.model.tribe.TribeInfo;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/chat/tribe/manage")
public class TribeUserManageActivity extends TopBarActivity implements View.OnClickListener {
    /**
     * Adding and expelling members are both handled in onActivityResult by refetching the member
     * list from the server.
     */
    public static final int REQUEST_ADD_MEMBERS = 16;
    public static final int REQUEST_EXPEL_MEMBERS = 17;
    //修改群名称
    private static final int REQUEST_EDIT_TRIBE_NAME = 18;
    private TribeMemberAdapter3 memberAdapter;
    private TextView memberCountView;
    private Switch disturbSwitch;
    private Subscription membersSubscription;
    private TextView tribeNameView;
    private long tribeId;
    private String tribeName;
    private TribeOperationPresenter tribePresenter;
    private boolean canEditName = true;
    private int userRole = 2;//0为群主；1为管理员；2为其他
    private boolean isAoiTribe = true;//是否是AOI群
    private static final int SPAN_COUNT = 5;

    /**
     * Only the leave and rename callbacks act here; the create, invite and expel results are
     * ignored on this screen.
     */
    private TribeActionView tribeActionView = new TribeActionView() {
        @Override
        public void showCreateTribeView( TribeInfo tribeInfo, String taskId, String message ) {

        }

        @Override
        public void showInviteView( List<String> uids, String taskId, String message ) {

        }

        @Override
        public void showExpelView( boolean isSuc ) {

        }

        @Override
        public void showLogoutView( boolean isSuc ) {
            // On success the screen closes, MainActivity is brought forward with earlier screens
            // above it cleared, listeners are told the AOI set changed, and the tribe's
            // conversation entry is removed.
            if (isSuc) {
                finish();
                Intent intent = new Intent();
                intent.setClass(TribeUserManageActivity.this, MainActivity.class);
                //关闭之前的界面
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Posted after startActivity so MainActivity is already on top when
                // AoiChangedEvent subscribers react.
                EventBus.getDefault().post(new AoiChangedEvent());
                RBMsgManager.getInstance().deleteConversationItem(Long.toString(tribeId));
            } else {
                ToastUtils.show(TribeUserManageActivity.this, R.string.tribe_exit_failed_text, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void updateTribeName( String tribeName, String result, String msg ) {
            // A rename counts as successful only when the result code is "200" and the returned
            // name is non-empty. Only then is the stored tribeName replaced.
            if (!TextUtils.isEmpty(tribeName) && "200".equals(result)) {
                TribeUserManageActivity.this.tribeName = tribeName;
                ToastUtils.show(RBApplication.getInstance(), R.string.edit_success, Toast.LENGTH_SHORT);
            } else {
                //还原title
                tribeNameView.setText(TribeUserManageActivity.this.tribeName);
                // handleNameResult already showed the new name before the request, so on failure
                // the title is reset to the last confirmed name.
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.edit_failed);
                }
                ToastUtils.show(RBApplication.getInstance(), msg, Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave the member list and name unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TribeUserManageActivity.REQUEST_EXPEL_MEMBERS:
            case TribeUserManageActivity.REQUEST_ADD_MEMBERS:
                TribeMemberManager.getInstance().fetchTribeMembersFromServer(isAoiTribe, String.valueOf(tribeId), new TribeMemberRefreshEvent());
                break;
            case REQUEST_EDIT_TRIBE_NAME:
                handleNameResult(data);
                break;
        }
    }
    //编辑群名称
    private void openNameEditor( ) {
        // Opens the text picker with the current name prefilled; the result comes back as
        // REQUEST_EDIT_TRIBE_NAME in onActivityResult.
        RBActivityLauncherUtils.enterTextPickerActivityForResult(this, REQUEST_EDIT_TRIBE_NAME, getString(R.string.tribe_name), tribeName);
    }

    private void handleNameResult( Intent data ) {
        if (data == null) {
            return;
        }
        // An empty or missing picker result is ignored, so a tribe cannot be renamed to an empty
        // name from here.
        String name = data.getStringExtra("extra_result_text");
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The new name is shown before the server confirms it; updateTribeName in tribeActionView
        // later keeps it or reverts it.
        tribeNameView.setText(name);
        //更新群名
        tribePresenter.updateTribeName(String.valueOf(tribeId), name);
    }
    @Override
    public void onClick( View view ) {
        if (view.getId() == R.id.as_tribe_title) {
            openNameEditor();
        }

    }
    /**
     * Leaving needs a confirmation dialog; the outcome is reported through showLogoutView.
     */
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {

            CommonAlertDialog dialog =
                    (CommonAlertDialog) new CommonAlertDialog.Builder(TribeUserManageActivity.this)
                            .setMessage(TribeUserManageActivity.this.getResources().getString(R.string
                                    .tribe_member_exit_text))
                            .setPositiveButton(TribeUserManageActivity.this.getResources().getString(R.string.confirm),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick( View v ) {
                                            if (tribePresenter != null) {
                                                // AOI tribes and normal tribes use different leave
                                                // requests on the presenter.
                                                if(isAoiTribe){
                                                    tribePresenter.logoutTribeAction(String.valueOf(tribeId));
                                                }
                                                else{
                                                    tribePresenter.logoutNormalTribeAction(String.valueOf(tribeId));
                                                }
                                            }
                                        }
                                    }).build();
            dialog.show();
        }
    };
    private View.OnClickListener membersClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            // Opens the full member list, passing isAoiTribe so that screen can pick the matching
            // member source.
            RBActivityLauncherUtils.enterTribeMembersActivity(TribeUserManageActivity.this, isAoiTribe ,tribeId);
        }
    };

    /**
     * Turning do-not-disturb on asks for confirmation first, while turning it off applies at once
     * with no dialog.
     */
    private CompoundButton.OnCheckedChangeListener disturbChangeListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged( CompoundButton compoundButton, boolean on ) {
            if (on) {
                CommonAlertDialog dialog = (CommonAlertDialog) new CommonAlertDialog.Builder(TribeUserManageActivity.this)
                        .setMessage(TribeUserManageActivity.this.getResources().getString(R.string
                                .tribe_member_disturb_text))
                        .setPositiveButton(
                                TribeUserManageActivity.this.getResources().getString(R.string.confirm),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick( View v ) {
                                        // The local preference and the message service's
                                        // notification flag are kept opposite: disturb enabled
                                        // means notifications disabled.
                                        PreferenceUtils.getInstance().setTribeDisturbEnable(String
                                                .valueOf(tribeId), true);
                                        //设置消息屏蔽，不接收消息
                                        RBMsgManager.getInstance().updateNotification(tribeId, false);
                                    }
                                })
                        .setNegativeButton(null, new View.OnClickListener() {
                            // Cancelling unchecks the switch, which calls this listener again with
                            // on false. That stores false and re-enables notifications.
                            @Override
                            public void onClick( View v ) {
                                //处理取消的逻辑
                                disturbSwitch.setChecked(false);
                            }
                        })
                        .build();
                dialog.show();
            } else {
                PreferenceUtils.getInstance().setTribeDisturbEnable(String.valueOf(tribeId), false);
                RBMsgManager.getInstance().updateNotification(tribeId, true);
            }
        }
    };
    private static final int ITEM_SPACING = DisplayUtils.dp2px(15.0F);
    /**
     * Static, so computed once when the class loads. With a 1080px-wide screen and 15dp equal to
     * 45px, the width is (1080 - 45 * 6) / 5 = 162px per cell.
     */
    private static final int ITEM_WIDTH = (DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(15.0F) * (SPAN_COUNT + 1)) / SPAN_COUNT;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tribe_user_manage);

        // Registered before loadMembers starts, so a TribeMemberRefreshEvent from the first server
        // fetch is not missed. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        readIntentExtras();
        initTitle();
        initMemberList();
        initViews();
        // The presenter is created after initViews because its rename callback writes to
        // tribeNameView.
        tribePresenter = new TribeOperationPresenter(tribeActionView);

        // true makes the first load show cached members and then ask the server for fresh ones.
        loadMembers(true);
    }

    private void initViews( ) {
        findViewById(R.id.fl_tribe_user_manage_count).setOnClickListener(membersClickListener);
        findViewById(R.id.as_tribe_exit).setOnClickListener(exitClickListener);

        View tribeNameLayout = findViewById(R.id.as_tribe_title);
        tribeNameView = (TextView) findViewById(R.id.as_tribe_title_tv);
        // The rename row appears only for non-AOI tribes whose name can be edited. Otherwise it is
        // hidden and never gets a click listener.
        if (!isAoiTribe&&canEditName) {
            tribeNameLayout.setVisibility(View.VISIBLE);
            tribeNameLayout.setOnClickListener(this);
            if (!TextUtils.isEmpty(tribeName)) {
                tribeNameView.setText(tribeName);
            }
        } else {
            tribeNameLayout.setVisibility(View.GONE);
        }

        disturbSwitch = (Switch) findViewById(R.id.as_tribe_msg_disturb_switch);
        // The switch first shows the locally stored setting, and is then corrected by the
        // notification status query below.
        disturbSwitch.setChecked(PreferenceUtils.getInstance().isTribeMsgDisturbEnable(String.valueOf(tribeId)));
        disturbSwitch.setOnCheckedChangeListener(disturbChangeListener);

        // The callback stores the inverse of the notification flag and then updates the switch on
        // the UI thread.
        RBMsgManager.getInstance().queryNotificationStatus(tribeId, enable -> {
            PreferenceUtils.getInstance().setTribeDisturbEnable(String
                    .valueOf(tribeId), !enable);
            runOnUiThread(new Runnable() {
                @Override
                public void run( ) {
                    // The listener is detached while the switch is set in code, so syncing with
                    // the server does not open the confirmation dialog or call updateNotification
                    // again.
                    disturbSwitch.setOnCheckedChangeListener(null);
                    disturbSwitch.setChecked(!enable);
                    disturbSwitch.setOnCheckedChangeListener(disturbChangeListener);
                }
            });
        });

    }

    private void initMemberList( ) {
        memberCountView = (TextView) findViewById(R.id.tv_tribe_user_manage_count);

        RecyclerView memberList = (RecyclerView) findViewById(R.id.tribe_user_manage_recycler);

        // Typed as LinearLayoutManager, but this is a five-column grid laid out vertically.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);
        memberList.addItemDecoration(new GridSpacingItemDecoration(ITEM_SPACING, SPAN_COUNT));

        // The adapter needs the computed cell width, tribeId and isAoiTribe, which is why
        // readIntentExtras runs before this method.
        memberAdapter = new TribeMemberAdapter3(this, ITEM_WIDTH, tribeId, isAoiTribe);
        memberList.setAdapter(memberAdapter);
    }

    private void initTitle( ) {
        setTitle(R.string.tribe_user_manage_title_text);
    }

    /**
     * Finds the current user by comparing uids as strings and maps the role "host" to 0, "manager"
     * to 1 and anything else to 2. If the user is not in the list, userRole keeps its earlier
     * value, starting at 2.
     */
    private void updateUserRole( List<TribeMemberBean> members ) {
        if (members == null || members.size() == 0) {
            return;
        }
        for (TribeMemberBean member : members) {
            if (UserManager.getInstance().getUid().equals(member.getUid().toString())) {
                if (member.getTribeRole().equals("host")) {
                    userRole = 0;
                } else if (member.getTribeRole()
                        .equals("manager")) {
                    userRole = 1;
                } else {
                    userRole = 2;
                }
                break;
            }
        }
    }

    private void readIntentExtras( ) {
        // Missing extras fall back to tribe id 0 and to treating the tribe as an AOI tribe.
        tribeId = getIntent().getLongExtra("openim_target_tribe_id", 0L);
        tribeName = getIntent().getStringExtra("openim_target_tribe_name");
        isAoiTribe = getIntent().getBooleanExtra("is_aoi_tribe", true);
    }

    /**
     * refresh是否需要向server端刷新数据，如果为false，只刷新本地的数据
     * @param refresh
     */
    private void loadMembers( final boolean refresh ) {
        // Any earlier load still running is dropped, so only the newest result reaches the
        // adapter.
        unsubscribeMembers();

        membersSubscription = Observable
                .fromCallable(new Callable<List<TribeMemberBean>>() {
                    @Override
                    public List<TribeMemberBean> call( ) throws Exception {
                        // Three cached lists are read: members inside the AOI, members outside it,
                        // and the whole membership.
                        List<TribeMemberBean> membersIn =
                                TribeMemberManager.getInstance().getTribeMembers("tribe_members_in_aoi", String.valueOf(tribeId));
                        List<TribeMemberBean> membersOut =
                                TribeMemberManager.getInstance().getTribeMembers("tribe_members_out_aoi", String.valueOf(tribeId));
                        List<TribeMemberBean> allMember =
                                TribeMemberManager.getInstance().getTribeMembers("tribe_all_member", String.valueOf(tribeId));
                        // The count label is hidden only when all three cached lists are empty.
                        if ((membersIn == null || membersIn.size() == 0) && (membersOut == null || membersOut.size() == 0)
                                &&(allMember==null||allMember.size()==0)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run( ) {
                                    memberCountView.setVisibility(View.GONE);
                                }
                            });
                        }
                        // In-AOI members come first, then out-of-AOI members. The whole-membership
                        // list is used only when both of those are empty.
                        List<TribeMemberBean> inOrOutMember = new ArrayList<>();
                        List<TribeMemberBean> members = new ArrayList<>();
                        if(membersIn != null && membersIn.size() > 0) {
                            inOrOutMember.addAll(membersIn);
                        }
                        if(membersOut != null && membersOut.size()>0){
                            inOrOutMember.addAll(membersOut);
                        }
                        if(inOrOutMember.isEmpty()&&allMember!=null){
                            inOrOutMember.addAll(allMember);
                        }
                        final List<TribeMemberBean> finalMembers = inOrOutMember;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run( ) {
                                // The count shows the full number of merged members, before the
                                // grid is cut down below.
                                memberCountView.setText(String.format(getString(R.string
                                        .tribe_user_manage_members_count_text), finalMembers
                                        .size()));
                                if (!finalMembers.isEmpty()) {
                                    memberCountView.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // The role must be known here, because it decides how many marker items
                        // follow the members.
                        updateUserRole(inOrOutMember);

                        // marker items (uid -1 / -2) are appended after the members
                        if (userRole == 0 || userRole == 1) {
                            // Hosts and managers get 18 members plus markers -1 and -2, and other
                            // users get 19 members plus -1. Either way the grid holds at most 20
                            // items. For example, with 25 members a host sees 18 plus two markers,
                            // and a regular member sees 19 plus one.
                            TribeMemberBean inMember = new TribeMemberBean();
                            inMember.setUid(new Long(-1L));
                            TribeMemberBean outMember = new TribeMemberBean();
                            outMember.setUid(new Long(-2L));
                            if (inOrOutMember.size() > 18) {
                                members = inOrOutMember.subList(0, 18);
                            } else {
                                members.addAll(inOrOutMember);
                            }
                            members.add(inMember);
                            members.add(outMember);
                        } else {
                            TribeMemberBean inMember = new TribeMemberBean();
                            inMember.setUid(new Long(-1L));
                            if (inOrOutMember.size() > 19) {
                                members = inOrOutMember.subList(0, 19);
                            } else {
                                members.addAll(inOrOutMember);
                            }
                            members.add(inMember);
                        }
                        return members;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TribeMemberBean>>() {
                    // Runs on the main thread; a server fetch is started only after the cached
                    // list is on screen.
                    @Override
                    public void call( List<TribeMemberBean> tribeMemberBeen ) {
                        memberAdapter.setTribeMembersList(tribeMemberBeen);

                        // false on event-driven reloads keeps a refresh event from starting
                        // another server fetch in a loop.
                        if (refresh) {
                            TribeMemberManager.getInstance().fetchTribeMembersFromServer(isAoiTribe, String.valueOf
                                    (tribeId), new TribeMemberRefreshEvent());
                        }
                    }
                });
    }

    private void unsubscribeMembers( ) {
        // Only a live subscription is cancelled, so calling this when nothing is running does
        // nothing.
        if (membersSubscription != null && !membersSubscription.isUnsubscribed()) {
            membersSubscription.unsubscribe();
        }
    }

    @Override
    protected void onResume( ) {
        super.onResume();

    }

    @Override
    protected void onDestroy( ) {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMemberList( TribeMemberRefreshEvent maker ) {
        // Events arriving while the activity is finishing are ignored, so no new load starts
        // against views being torn down.
        if (isFinishing()) {
            return;
        }
        loadMembers(false);
    }


}
