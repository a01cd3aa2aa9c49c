/*
 * Shows the user's invitation state as a list driven by InviteAdapter, plus a row showing who
 * invited the user. onCreate builds the views, then creates a LightCodeInvitePresenter for the
 * user's uid and starts five requests. Each result comes back through presenterCallback: list data
 * goes to the adapter on success, reward state is cleared on failure, and inviter data is stored
 * in three fields that updateInviterView renders. Adapter actions return through adapterListener,
 * where load-more calls the presenter and delete asks for confirmation first. The inviter row can
 * also be updated from the result of the invite-code entry screen.
 */
package com.alibaba.android.luffy.biz.friends.invite;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.account.InviterGetBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.android.rainbow_data_remote.model.bean.HasJoinInviteRewardBean;
import com.alibaba.android.rainbow_data_remote.model.bean.InvitationCodeBean;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;

import java.util.List;

@Route(path = "/rainbow/home/message/userinvitecode")
public class UserInviteCodeActivity extends TopBarActivity {
    /**
     * Passed when the invite-code entry screen is opened; onActivityResult does not compare
     * against it.
     */
    private static final int REQUEST_INVITE_CODE = 100;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private InviteAdapter inviteAdapter;
    private LightCodeInvitePresenter presenter;
    private TextView verifyCodeText;
    private View verifyCodeGroup;

    /**
     * inviterEnabled decides whether the inviter row is shown at all; name and uid together decide
     * between the prompt to enter a code and the text naming the inviter.
     */
    private boolean inviterEnabled;
    private String inviterName;
    private String inviterUid;
    private InviteCallback presenterCallback = new InviteCallback() {
        @Override
        public void deleteInvite(boolean success, FaceLightBean bean) {
            if (success) {
                inviteAdapter.removeLightCode(bean);
                ToastUtils.show(UserInviteCodeActivity.this, R.string.delete_success, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(UserInviteCodeActivity.this, R.string.delete_failed, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void loadMoreLightCode(boolean success, List<FaceLightBean> faceLightBean) {
            if (success) {
                inviteAdapter.addLightCodeList(faceLightBean);
            }
        }

        @Override
        public void refreshLightCode(boolean success, List<FaceLightBean> faceLightBean) {
            if (success) {
                inviteAdapter.refreshLightCode(faceLightBean);
            }
        }

        @Override
        public void requestHasJoinReward(boolean success, HasJoinInviteRewardBean rewardBean) {
            // A failed request, or a missing bean, passes null so that the adapter clears any
            // reward state it was showing.
            if (success && rewardBean != null) {
                inviteAdapter.setInviteRewardState(rewardBean);
            } else {
                inviteAdapter.setInviteRewardState(null);
            }
        }

        @Override
        public void requestInviteCount(boolean success, int inviteCount) {
            if (success) {
                inviteAdapter.setInviteCount(inviteCount);
            }
        }

        @Override
        public void requestInviter(boolean success, InviterGetBean inviterGetBean) {
            // On failure, inviterEnabled becomes false, which hides the inviter row; an enabled
            // bean without an inviter leaves name and uid null, which shows the prompt to enter a
            // code.
            if (success && (inviterGetBean != null)) {
                inviterEnabled = inviterGetBean.isEnable();
                if (inviterGetBean.getInviter() != null) {
                    inviterName = inviterGetBean.getInviter().getName();
                    inviterUid = String.valueOf(inviterGetBean.getInviter().getUid());
                } else {
                    inviterName = null;
                    inviterUid = null;
                }
            } else {
                inviterEnabled = false;
                inviterName = "";
                inviterUid = "";
            }
            updateInviterView();
        }

        @Override
        public void requestNormalCode(boolean success, List<InvitationCodeBean> inviteCodes, String nextCursor) {
            if (success) {
                // The adapter update is posted to the list view's queue, so it runs on the main
                // thread after the work already queued there.
                recyclerView.post(() -> inviteAdapter.setNormalCodeList(inviteCodes, nextCursor));
            }
        }
    };

    /**
     * Adapter events come back here: onRefresh does nothing, and onLoadMore is skipped while the
     * presenter does not exist yet.
     */
    private InviteAdapter.InviteActionListener adapterListener = new InviteAdapter.InviteActionListener() {
        @Override
        public void onLoadMore() {
            if (presenter != null) {
                presenter.loadMoreLightCode();
            }
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onDelete(FaceLightBean bean) {
            // Nothing is deleted until the positive button is pressed; the outcome arrives later
            // through presenterCallback.deleteInvite.
            CommonAlertDialog deleteConfirmDialog = (CommonAlertDialog) new CommonAlertDialog.Builder(UserInviteCodeActivity.this)
                    .setMessage(R.string.delete_invite_alert)
                    .setPositiveButton(R.string.delete, v -> deleteInviteCode(bean)).build();
            deleteConfirmDialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_invite_code);
        initView();
        // Runs after initView because the callbacks write to inviteAdapter and the inviter views,
        // which must already exist.
        requestInviteData();
    }

    private void deleteInviteCode(FaceLightBean bean) {
        presenter.deleteInvite(bean);
    }

    private void openInviteCodeCreator() {
        RBActivityLauncherUtils.enterInviteCodeNewActivityForResult(this, REQUEST_INVITE_CODE);
    }

    private void requestInviteData() {
        // The presenter is created only here; deleteInviteCode and onLoadMore both rely on it.
        presenter = new LightCodeInvitePresenter(presenterCallback, UserManager.getInstance().getUid());
        presenter.requestHasJoinReward();
        presenter.requestInviteCount();
        presenter.refreshLightCode();
        presenter.requestNormalCode();
        presenter.requestInviter();
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.afic_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        inviteAdapter = new InviteAdapter(adapterListener);
        recyclerView.setAdapter(inviteAdapter);
    }

    private void setupTitle() {
        setTitle(R.string.invite_code_title_text);
    }

    private void initView() {
        setupTitle();
        setupRecyclerView();

        verifyCodeText = findViewById(R.id.afic_verify_code);
        verifyCodeGroup = findViewById(R.id.afic_verify_code_group);

        verifyCodeText.setOnClickListener(v -> {
            openInviteCodeCreator();
        });

        // At this point inviterEnabled still has its default value of false, so the inviter row
        // starts hidden until the inviter request or an activity result enables it.
        updateInviterView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code and any result code are accepted; only an Intent carrying the inviter
        // extra changes the state.
        if (data == null) {
            return;
        }
        InviterGetBean inviterGetBean = (InviterGetBean) data.getSerializableExtra("extra_inviter_user_info");
        if (inviterGetBean != null) {
            inviterEnabled = inviterGetBean.isEnable();
            if (inviterGetBean.getInviter() != null) {
                inviterName = inviterGetBean.getInviter().getName();
                inviterUid = String.valueOf(inviterGetBean.getInviter().getUid());
            } else {
                inviterName = null;
                inviterUid = null;
            }
            updateInviterView();
        }
    }

    private void updateInviterView() {
        if (inviterEnabled) {
            verifyCodeGroup.setVisibility(View.VISIBLE);
            // If either the name or the uid is missing, the row shows the green prompt that opens
            // the entry screen.
            if (TextUtils.isEmpty(inviterName) || TextUtils.isEmpty(inviterUid)) {
                verifyCodeText.setBackgroundResource(R.drawable.shape_green_corner_44);
                verifyCodeText.setText(R.string.i_have_invite_code_too);
                verifyCodeText.setTextColor(Color.BLACK);
            } else {
                verifyCodeText.setBackgroundResource(R.drawable.shape_gray_corner_44);

                // For example, inviterName "abc" gives "@abc"; indexOf finds its first occurrence
                // in the formatted text, and the span covers those 4 characters.
                String pendingShow = "@" + inviterName;
                String inviterText = getString(R.string.used_invite_code, pendingShow);
                SpannableStringBuilder ssb = new SpannableStringBuilder(inviterText);
                int highLightStart = inviterText.indexOf(pendingShow);
                int end = highLightStart + pendingShow.length();
                ssb.setSpan(new InviterSpan(), highLightStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is needed for taps on the ClickableSpan to reach
                // InviterSpan.onClick.
                verifyCodeText.setMovementMethod(LinkMovementMethod.getInstance());
                verifyCodeText.setText(ssb);
                verifyCodeText.setTextColor(ContextCompat.getColor(this, R.color.text_invalid_color));
            }
        } else {
            verifyCodeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the inviter's name in the highlight colour without an underline, and on tap opens the
     * home page for the inviterUid held at the time of the click.
     */
    private class InviterSpan extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            RBActivityLauncherUtils.enterUserHomeActivity(UserInviteCodeActivity.this, inviterUid);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(UserInviteCodeActivity.this, R.color.main_bar_icon_color));
            ds.setUnderlineText(false);
        }
    }
}
