/*
 * A row showing one user's vitality entry: name, avatar, total score, rank and a rank-trend arrow,
 * plus a CircleVitalityView that gets the same bean. Child views are looked up in onFinishInflate,
 * so setUserVitalityInfo and setCircleItemClickListener must come after inflation. Tapping the
 * avatar opens the home page for the uid held by UserManager. A tap on the row layout is forwarded
 * to the listener set through setViewClickListener.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiUserVitalityBean;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 空间活跃度值的view
 */

public class UserVitalityView extends LinearLayout implements View.OnClickListener {
    private TextView rankView;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView scoreView;
    private ImageView trendView;
    private CircleVitalityView circleView;

    /**
     * Receives clicks on the row layout only; avatar taps are handled inside this view.
     */
    private OnClickListener itemClickListener;
    private CircleVitalityView.ItemClickListener circleItemClickListener;

    public UserVitalityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_vitality_avatar:
                // Launches from the top activity on the stack and is skipped when there is none.
                // The uid comes from UserManager, not from the bound bean.
                if (ActivityStack.getInstance().getTopActivity() != null) {
                    RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), UserManager.getInstance().getUid());
                }
                break;
            case R.id.ll_user_vitality_layout:
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rankView = (TextView) findViewById(R.id.tv_user_vitality_position);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_user_vitality_avatar);
        nameView = (TextView) findViewById(R.id.tv_user_vitality_name);
        scoreView = (TextView) findViewById(R.id.tv_user_vitality_score);
        trendView = (ImageView) findViewById(R.id.iv_user_vitality_trend);
        avatarView.setOnClickListener(this);
        findViewById(R.id.ll_user_vitality_layout).setOnClickListener(this);
        circleView = (CircleVitalityView) findViewById(R.id.view_circle_vitality);
    }

    /**
     * Takes effect only after inflation; before that circleView is null and the listener is
     * dropped.
     */
    public void setCircleItemClickListener(CircleVitalityView.ItemClickListener listener) {
        if (circleView != null) {
            circleView.setItemClickListener(listener);
        }
    }

    /**
     * Does nothing when either argument is null. A rank of 0 or less hides the number with
     * INVISIBLE, keeping its space in the row. A rank delta of 3 shows the up arrow, -2 shows the
     * down arrow, and 0 hides the arrow.
     */
    public void setUserVitalityInfo(Context context, AoiUserVitalityBean bean) {
        if (context == null || bean == null) return;

        nameView.setText(bean.getName());
        avatarView.setImageURI(bean.getAvatar());
        scoreView.setText(String.valueOf(bean.getTotalScore()));
        if (bean.getRank() > 0) {
            rankView.setVisibility(View.VISIBLE);
            rankView.setText(String.valueOf(bean.getRank()));
        } else {
            rankView.setVisibility(View.INVISIBLE);
        }

        if (bean.getRankDelta() > 0) {
            trendView.setVisibility(View.VISIBLE);
            trendView.setImageResource(R.drawable.ico_vitality_trend_up);
        } else if (bean.getRankDelta() < 0) {
            trendView.setVisibility(View.VISIBLE);
            trendView.setImageResource(R.drawable.ico_vitality_trend_down);
        } else {
            trendView.setVisibility(View.INVISIBLE);
        }

        // The circle view gets the same context and bean to draw its own part.
        circleView.setUserVitalityInfo(context, bean);
    }

    public void setViewClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }
}
