/*
 * Shows up to three partner slots for a place. Each slot is either filled with a user's avatar,
 * name and total score or replaced by a dashed placeholder that offers an invite. Data comes from
 * one of two sources, a map info bean set through setParterInfo(AoiMapInfoBean) or a partner bean
 * set through setAoiPartnerBean, and both render their slots through setParterInfo(List). onClick
 * reads the same stored beans to open a user's home page, open the place feed or copy an invite
 * text. Views and click listeners are wired in onFinishInflate, so setters must run after
 * inflation.
 */
package com.alibaba.android.luffy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiMapInfoBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiPartnerBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SimpleUserBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AoiParterView extends ConstraintLayout implements View.OnClickListener {
    /**
     * 100dp converted to pixels once at class load and used as the size of requested avatar
     * thumbnails.
     */
    private static final int PARTER_AVATAR_SIZE = DisplayUtils.dp2px(100.0F);

    private SimpleDraweeView avatarView1;
    private SimpleDraweeView avatarView2;
    private SimpleDraweeView avatarView3;
    private TextView nameView1;
    private TextView nameView2;
    private TextView nameView3;
    private TextView scoreView1;
    private TextView scoreView2;
    private TextView scoreView3;
    private View dashView1;
    private View dashView2;
    private View dashView3;
    private View flashIcon1;
    private View flashIcon2;
    private View flashIcon3;
    private TextView titleView;
    private TextView rankView;

    /**
     * Click handling uses aoiMapInfo whenever it is non-null and falls back to aoiPartnerBean only
     * when it is null.
     */
    private AoiMapInfoBean aoiMapInfo;
    private AoiPartnerBean aoiPartnerBean;

    /**
     * Set only through setAoiName; the invite placeholders do nothing while it is null or empty.
     */
    private String aoiName;
    private View titleArrow;
    private View rankArrow;
    private View powerZoneView;

    private String toAvatarUrl(String src) {
        return OssImageUrlBuilder.getThumbnailUrl(src, PARTER_AVATAR_SIZE, false);
    }

    /**
     * Fewer than three users, including the -1 passed for a null list, shows the locked title;
     * three or more shows the partner title. setAoiPartnerBean overwrites this title afterwards.
     */
    private void setLockViewState(int size) {
        if (size < 3) {
            titleView.setText(R.string.lock_aoi_partner);
        } else {
            titleView.setText(R.string.aoi_parter);
        }
    }

    public AoiParterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AoiPartnerBean getAoiPartnerBean() {
        return aoiPartnerBean;
    }

    /**
     * Tapping the name or avatar of slot n opens the home page of the user at index n-1. This
     * happens only when the current source's list has at least n entries, so taps on placeholder
     * slots do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iap_name_1:
            case R.id.iap_avatar_1:
                if (aoiMapInfo != null) {
                    if (aoiMapInfo.getUserList() != null && !aoiMapInfo.getUserList().isEmpty()) {
                        RBActivityLauncherUtils.enterUserHomeActivity(getContext(), String.valueOf(aoiMapInfo.getUserList().get(0).getUid()));
                    }
                } else if (aoiPartnerBean != null) {
                    if (aoiPartnerBean.getUserList() != null && !aoiPartnerBean.getUserList().isEmpty()) {
                        RBActivityLauncherUtils.enterUserHomeActivity(getContext(), String.valueOf(aoiPartnerBean.getUserList().get(0).getUid()));
                    }
                }

                break;
            case R.id.iap_name_2:
            case R.id.iap_avatar_2:
                if (aoiMapInfo != null) {
                    if (aoiMapInfo.getUserList() != null && aoiMapInfo.getUserList().size() >= 2) {
                        RBActivityLauncherUtils.enterUserHomeActivity(getContext(), String.valueOf(aoiMapInfo.getUserList().get(1).getUid()));
                    }
                } else if (aoiPartnerBean != null) {
                    if (aoiPartnerBean.getUserList() != null && aoiPartnerBean.getUserList().size() >= 2) {
                        RBActivityLauncherUtils.enterUserHomeActivity(getContext(), String.valueOf(aoiPartnerBean.getUserList().get(1).getUid()));
                    }
                }
                break;
            case R.id.iap_name_3:
            case R.id.iap_avatar_3:
                if (aoiMapInfo != null) {
                    if (aoiMapInfo.getUserList() != null && aoiMapInfo.getUserList().size() >= 3) {
                        RBActivityLauncherUtils.enterUserHomeActivity(getContext(), String.valueOf(aoiMapInfo.getUserList().get(2).getUid()));
                    }
                } else if (aoiPartnerBean != null) {
                    if (aoiPartnerBean.getUserList() != null && aoiPartnerBean.getUserList().size() >= 3) {
                        RBActivityLauncherUtils.enterUserHomeActivity(getContext(), String.valueOf(aoiPartnerBean.getUserList().get(2).getUid()));
                    }
                }
                break;
            // The title opens the place feed only when a partner bean is set, because the place id
            // comes from that bean.
            case R.id.iafh_title:
                if (aoiPartnerBean != null) {
                    RBActivityLauncherUtils.enterAoiFeed(getContext(), aoiPartnerBean.getAoiId());
                }
                break;
            // Only placeholders 2 and 3 have listeners; the first placeholder view is never
            // registered in onFinishInflate.
            case R.id.iap_avatar_dash_2:
            case R.id.iap_avatar_dash_3:
                if (TextUtils.isEmpty(aoiName)) {
                    return;
                }
                // With a place name set, this logs the click, formats the invite text with the
                // name, copies it to the clipboard and confirms with a short toast. It is the last
                // case, so falling off the end needs no break.
                AnalyticsTracker.onUTPageClick("Page_LANLanExplore", "invitepartner");
                String inviteText = getResources().getString(R.string.aoi_partner_invite_text, aoiName);
                SystemUtils.copyStringToClipBoard(RBApplication.getInstance(), inviteText);
                ToastUtils.show(RBApplication.getInstance(), R.string.aoi_partner_invite_toast, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView1 = findViewById(R.id.iap_avatar_1);
        avatarView2 = findViewById(R.id.iap_avatar_2);
        avatarView3 = findViewById(R.id.iap_avatar_3);

        nameView1 = findViewById(R.id.iap_name_1);
        nameView2 = findViewById(R.id.iap_name_2);
        nameView3 = findViewById(R.id.iap_name_3);

        scoreView1 = findViewById(R.id.iap_rank_score_1);
        scoreView2 = findViewById(R.id.iap_rank_score_2);
        scoreView3 = findViewById(R.id.iap_rank_score_3);

        dashView1 = findViewById(R.id.iap_avatar_dash);
        dashView2 = findViewById(R.id.iap_avatar_dash_2);
        dashView3 = findViewById(R.id.iap_avatar_dash_3);

        flashIcon1 = findViewById(R.id.iap_rank_flash_ic_1);
        flashIcon2 = findViewById(R.id.iap_rank_flash_ic_2);
        flashIcon3 = findViewById(R.id.iap_rank_flash_ic_3);

        titleView = findViewById(R.id.iafh_title);
        rankView = findViewById(R.id.iafh_rank);
        powerZoneView = findViewById(R.id.apv_my_power_zone);
        titleArrow = findViewById(R.id.iafh_title_arrow);
        rankArrow = findViewById(R.id.iafh_rank_arrow);
        // This view is the single listener for all its clickable children, and onClick tells them
        // apart by id.
        avatarView1.setOnClickListener(this);
        avatarView2.setOnClickListener(this);
        avatarView3.setOnClickListener(this);
        nameView1.setOnClickListener(this);
        nameView2.setOnClickListener(this);
        nameView3.setOnClickListener(this);
        titleView.setOnClickListener(this);
        dashView2.setOnClickListener(this);
        dashView3.setOnClickListener(this);
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    /**
     * A null bean is ignored and the previous bean stays. The header text is set after
     * setParterInfo, so the combined city and place name replaces the locked or partner title
     * chosen there.
     */
    public void setAoiPartnerBean(AoiPartnerBean bean) {
        if (bean == null) {
            return;
        }
        this.aoiPartnerBean = bean;
        setParterInfo(aoiPartnerBean.getUserList());

        String text = StringUtils.combineCityAndAoiName(bean.getCity(), bean.getAoiName());
        titleView.setText(text);
        titleArrow.setVisibility(VISIBLE);
        rankArrow.setVisibility(GONE);
        rankView.setVisibility(GONE);
        // These are hidden after the slots are filled, which overrides the flash icons shown
        // there. No method here makes the scores, rank, rank arrow or power zone visible again, so
        // they stay hidden through later calls.
        powerZoneView.setVisibility(GONE);
        scoreView1.setVisibility(GONE);
        scoreView2.setVisibility(GONE);
        scoreView3.setVisibility(GONE);
        flashIcon1.setVisibility(GONE);
        flashIcon2.setVisibility(GONE);
        flashIcon3.setVisibility(GONE);
    }

    /**
     * Every slot is rewritten on every call, so the view can be rebound. A filled slot shows the
     * avatar, hides the dash and shows the name, total score and flash icon. A placeholder hides
     * the avatar, shows the dash and shows the invite and unlock texts. Only the first three users
     * are used. Example: two users fill slots 1 and 2 and leave slot 3 as a placeholder, with the
     * locked title since 2 is below 3.
     */
    public void setParterInfo(List<SimpleUserBean> list) {
        int size = list == null ? -1 : list.size();

        setLockViewState(size);
        if (size <= 0) {
            avatarView1.setVisibility(GONE);
            dashView1.setVisibility(VISIBLE);
            nameView1.setText(R.string.invite_partner);
            scoreView1.setText(R.string.unlock_partner);
            flashIcon1.setVisibility(GONE);

            avatarView2.setVisibility(GONE);
            dashView2.setVisibility(VISIBLE);
            nameView2.setText(R.string.invite_partner);
            scoreView2.setText(R.string.unlock_partner);
            flashIcon2.setVisibility(GONE);

            avatarView3.setVisibility(GONE);
            dashView3.setVisibility(VISIBLE);
            nameView3.setText(R.string.invite_partner);
            scoreView3.setText(R.string.unlock_partner);
            flashIcon3.setVisibility(GONE);
        } else if (size == 1) {
            avatarView1.setImageURI(toAvatarUrl(list.get(0).getAvatar()));
            avatarView1.setVisibility(VISIBLE);
            dashView1.setVisibility(GONE);
            nameView1.setText(list.get(0).getName());
            scoreView1.setText(Integer.toString(list.get(0).getTotalScore()));
            flashIcon1.setVisibility(VISIBLE);

            avatarView2.setVisibility(GONE);
            dashView2.setVisibility(VISIBLE);
            nameView2.setText(R.string.invite_partner);
            scoreView2.setText(R.string.unlock_partner);
            flashIcon2.setVisibility(GONE);

            avatarView3.setVisibility(GONE);
            dashView3.setVisibility(VISIBLE);
            nameView3.setText(R.string.invite_partner);
            scoreView3.setText(R.string.unlock_partner);
            flashIcon3.setVisibility(GONE);
        } else if (size == 2) {
            avatarView1.setImageURI(toAvatarUrl(list.get(0).getAvatar()));
            avatarView1.setVisibility(VISIBLE);
            dashView1.setVisibility(GONE);
            nameView1.setText(list.get(0).getName());
            scoreView1.setText(Integer.toString(list.get(0).getTotalScore()));
            flashIcon1.setVisibility(VISIBLE);

            avatarView2.setImageURI(toAvatarUrl(list.get(
                    1).getAvatar()));
            avatarView2.setVisibility(VISIBLE);
            dashView2.setVisibility(GONE);
            nameView2.setText(list.get(1).getName());
            scoreView2.setText(Integer.toString(list.get(1).getTotalScore()));
            flashIcon2.setVisibility(VISIBLE);

            avatarView3.setVisibility(GONE);
            dashView3.setVisibility(VISIBLE);
            nameView3.setText(R.string.invite_partner);
            scoreView3.setText(R.string.unlock_partner);
            flashIcon3.setVisibility(GONE);
        } else {
            avatarView1.setImageURI(toAvatarUrl(list.get(0).getAvatar()));
            avatarView1.setVisibility(VISIBLE);
            dashView1.setVisibility(GONE);
            nameView1.setText(list.get(0).getName());
            scoreView1.setText(Integer.toString(list.get(0).getTotalScore()));
            flashIcon1.setVisibility(VISIBLE);

            avatarView2.setImageURI(toAvatarUrl(list.get(1).getAvatar()));
            avatarView2.setVisibility(VISIBLE);
            dashView2.setVisibility(GONE);
            nameView2.setText(list.get(1).getName());
            scoreView2.setText(Integer.toString(list.get(1).getTotalScore()));
            flashIcon2.setVisibility(VISIBLE);

            avatarView3.setImageURI(toAvatarUrl(list.get(2).getAvatar()));
            avatarView3.setVisibility(VISIBLE);
            dashView3.setVisibility(GONE);
            nameView3.setText(list.get(2).getName());
            scoreView3.setText(Integer.toString(list.get(2).getTotalScore()));
            flashIcon3.setVisibility(VISIBLE);
        }
    }

    /**
     * Negative values are ignored and keep the previous rank text. Example: 42 is shown as ": 42".
     */
    @SuppressLint("SetTextI18n")
    public void setRankValue(long value) {
        if (value < 0) {
            return;
        }
        if (rankView != null) {
            rankView.setText(": " + value);
        }
    }

    /**
     * The field is assigned before the null check. Passing null therefore clears the map info,
     * which makes clicks fall back to the partner bean while leaving the slots unchanged.
     */
    public void setParterInfo(AoiMapInfoBean mapInfo) {
        aoiMapInfo = mapInfo;
        if (mapInfo == null) {
            return;
        }
        setParterInfo(mapInfo.getUserList());
    }
}
