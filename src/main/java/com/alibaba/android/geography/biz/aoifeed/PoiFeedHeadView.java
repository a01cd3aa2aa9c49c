/*
 * A custom LinearLayout header for a POI feed. After inflation it looks up its child views and
 * wires their clicks. setHeaderData stores a SpotHeaderBean and redraws everything from it.
 * updateViews fills in the title, a statistics line from getPoiStatistics, the owner block, the
 * banner cover pager, the picture and video counts and the visitor avatars, and updateMarkState
 * picks one of three looks for the mark button. A click on the mark button either asks to confirm
 * an unmark or marks right away through PoiMarkCommands, and an owner click opens that user's home
 * page. The header field is read by every render and click path, and each does nothing while it is
 * null.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.FeedMixContentViewPager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.v2.command.PoiMarkCommands;
import com.alibaba.android.luffy.widget.RoundOutlineProvider;
import com.alibaba.android.rainbow_data_remote.model.bean.SpotHeaderBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.view.AvatarGroupView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * POI 信息流头部控件
 */

public class PoiFeedHeadView extends LinearLayout implements View.OnClickListener{

    private TextView titleView;
    private TextView statisticsView;
    private TextView picCountView;
    private ViewGroup picCountGroup;
    private TextView videoCountView;
    private ViewGroup videoCountGroup;
    private SimpleDraweeView ownerAvatar;
    private TextView ownerName;
    private TextView ownerMessage;
    private View ownerView;
    private AvatarGroupView avatarGroup;
    private TextView avatarTailView;
    private ViewGroup coverGroup;
    private PoiFeedHeadCoverViewPager coverPager;
    private View markLayout;
    private ImageView markIcon;
    private TextView markCountView;
    private TextView markStatusView;

    /**
     * Data for the current render, set by setHeaderData; null until then.
     */
    private SpotHeaderBean header;
    /**
     * Kept so that a listener set before inflation finishes is still applied to the cover pager in
     * bindViews.
     */
    private FeedMixContentViewPager.ItemInteractionListener coverClickListener;

    /**
     * Only the XML inflation constructor exists; child views are not available yet and are looked
     * up in onFinishInflate.
     */
    public PoiFeedHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing once the place is checked in, so the button has no action in that state. A
     * marked place asks for confirmation before cancelling, and an unmarked one is marked at once
     * with the value 1. Both commands get a null callback, so no view refresh happens here.
     */
    private void onMarkClicked() {
        if (header == null || header.isCheckedin()) {
            return;
        }
        // The dialog needs an Activity. When the view's context is not one, the topmost activity
        // on the stack is used instead, and the method gives up if there is none.
        Context context = getContext();
        if (!(context instanceof Activity)) {
            context = ActivityStack.getInstance().getTopActivity();
        }
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;
        final String aoiId = header.getAoiId();
        final String poiId = header.getPoiId();
        if (header.isMarked()) {
            // The analytics event is logged before the dialog shows, so it counts taps, not
            // confirmed cancellations.
            AnalyticsTracker.onUTPageClick("Page_Poi", "spot_unmark");
            CommonAlertDialog dialog = (CommonAlertDialog) new CommonAlertDialog.Builder(activity)
                    .setMessage(R.string.cancel_mark_poi_tips)
                    .setPositiveButton(R.string.sure, view -> PoiMarkCommands.cancelMarkPoi(aoiId, poiId, null))
                    .setNegativeButton(R.string.cancel, view -> {
                    })
                    .build();
            dialog.show();
        } else {
            AnalyticsTracker.onUTPageClick("Page_Poi", "spot_mark");
            PoiMarkCommands.markPoi(aoiId, poiId, 1, null);
        }
    }

    /**
     * Called from onFinishInflate, and every later method relies on these fields being set. The
     * avatar, name and owner row all share this click handler, which dispatches on view id.
     */
    private void bindViews() {
        coverGroup = (ViewGroup) findViewById(R.id.ipfh_cover_group);
        coverPager = (PoiFeedHeadCoverViewPager) findViewById(R.id.ipfh_cover);
        // Applies a listener given earlier through setCoverClickListener, or null if none was set
        // yet.
        coverPager.setOnItemClickCallback(coverClickListener);

        picCountGroup = (ViewGroup) findViewById(R.id.ipfh_pic_count_group);
        picCountView = (TextView) findViewById(R.id.ipfh_pic_count);

        videoCountGroup = (ViewGroup) findViewById(R.id.ipfh_video_count_group);
        videoCountView = (TextView) findViewById(R.id.ipfh_video_count);
        titleView = (TextView) findViewById(R.id.ipfh_title);
        statisticsView = (TextView) findViewById(R.id.ipfh_statistics);
        ownerAvatar = (SimpleDraweeView) findViewById(R.id.ipfh_owner_avatar);
        ownerAvatar.setOnClickListener(this);
        ownerName = (TextView) findViewById(R.id.ipfh_owner_name);
        ownerName.setOnClickListener(this);
        ownerMessage = (TextView) findViewById(R.id.ipfh_owner_message);
        ownerView = findViewById(R.id.ipfh_owner_view);
        ownerView.setOnClickListener(this);

        avatarGroup = (AvatarGroupView) findViewById(R.id.ipfh_avatar_view);
        avatarTailView = (TextView) findViewById(R.id.ipfh_avatar_tail);

        markLayout = findViewById(R.id.ipfh_aoi_mark_with_count_layout);
        markIcon = (ImageView) findViewById(R.id.ipfh_poi_mark_with_count_iv);
        markCountView = (TextView) findViewById(R.id.ipfh_poi_mark_with_count);
        markStatusView = (TextView) findViewById(R.id.ipfh_poi_mark_with_count_status);
        markLayout.setOnClickListener(this);
    }

    /**
     * Three states, checked in order, so checked-in wins over marked. In the checked-in and
     * unmarked states a zero count is shown as 1: a count of 0 displays "1" and a count of 5
     * displays "5". The marked state shows the raw count. Only the checked-in state activates the
     * layout and uses the invalid text color.
     */
    private void updateMarkState() {
        if (header == null) {
            return;
        }
        if (header.isCheckedin()) {
            if (header.getMarkedUserCount() == 0) {
                markCountView.setText(String.valueOf(header.getMarkedUserCount() + 1));
            }else{
                markCountView.setText(String.valueOf(header.getMarkedUserCount()));
            }

            markLayout.setActivated(true);
            markIcon.setImageResource(R.drawable.ico_checkin_small);
            markCountView.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.text_invalid_color));
            markStatusView.setText(R.string.has_been_to_text);
            markStatusView.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.text_invalid_color));
        } else if (header.isMarked()) {
            markLayout.setActivated(false);
            markIcon.setImageResource(R.drawable.ico_marked_with_count_small);
            markCountView.setText(String.valueOf(header.getMarkedUserCount()));
            markCountView.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.common_text_color));
            markStatusView.setText(R.string.mark_place_text);
            markStatusView.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.common_text_color));
        } else {
            if (header.getMarkedUserCount() == 0) {
                markCountView.setText(String.valueOf(header.getMarkedUserCount() + 1));
            }else{
                markCountView.setText(String.valueOf(header.getMarkedUserCount()));
            }
            markLayout.setActivated(false);
            markIcon.setImageResource(R.drawable.ico_mark_with_count_samll);
            markCountView.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.common_text_color));
            markStatusView.setText(R.string.mark_place_text);
            markStatusView.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.common_text_color));
        }
    }

    /**
     * Joins parts with a middle dot: distance, mark count, check-in count and cost, each added
     * only when positive. Distance above 1000 m is shown in km with one decimal, so 1500 gives
     * "1.5km". Distance from 1 to 1000 stays in metres, so 1000 gives "1000m". A distance of zero
     * or less is left out.
     */
    private String getPoiStatistics() {
        if (header == null) {
            return "";
        }
        String result = "";
        int distance = header.getDistance();
        if (distance > 1000) {
            result = String.format("%.1f", distance / 1000.0f);
            result += "km";
        } else if (distance > 0){
            result = distance + "m";
        }

        if (header.getMarkedUserCount() > 0) {
            result = result + "·" + RBApplication.getInstance().getString(R.string.mark_count, header.getMarkedUserCount());
        }
        if (header.getCheckinUserCount() > 0) {
            result = result + "·" + RBApplication.getInstance().getString(R.string.checkin_count, header.getCheckinUserCount());
        }
        if (header.getCost() > 0) {
            // Cost is cast to int before it is formatted into the string resource.
            result = result + "·"
                    + RBApplication.getInstance().getString(R.string.cost, (int)header.getCost());
        }
        return result;

    }

    /**
     * The mark layout goes to onMarkClicked. Avatar, name and owner row all open the owner's home
     * page, keyed by the uid turned into a string; without an owner nothing happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ipfh_aoi_mark_with_count_layout:
                onMarkClicked();
                break;
            case R.id.ipfh_owner_avatar:
            case R.id.ipfh_owner_name:
            case R.id.ipfh_owner_view:
                if (header != null && header.getOwner() != null) {
                    RBActivityLauncherUtils.enterUserHomeActivity(getContext(), String.valueOf(header.getOwner().getUid()));
                }
                break;
        }
    }

    /**
     * Child views exist only once inflation completes, so the lookups happen here and not in the
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Stores the listener and applies it at once if the pager is already bound; otherwise
     * bindViews applies it, so this can be called before or after inflation.
     */
    public void setCoverClickListener(FeedMixContentViewPager.ItemInteractionListener coverClickListener) {
        this.coverClickListener = coverClickListener;
        if (coverPager != null) {
            coverPager.setOnItemClickCallback(coverClickListener);
        }
    }

    /**
     * Replaces the data and redraws at once. Passing null leaves the current views as they are,
     * because updateViews returns early.
     */
    public void setHeaderData(SpotHeaderBean header) {
        this.header = header;
        updateViews();
    }

    /**
     * Start and stop are forwarded to the cover pager, and both do nothing before inflation.
     */
    public void startPlay() {
        if (coverPager != null) {
            coverPager.startPlay();
        }
    }

    public void stopPlay() {
        if (coverPager != null) {
            coverPager.stopPlay();
        }
    }

    /**
     * Rewrites every part from header on each call. Each optional section is set back to GONE when
     * its data is missing or zero, so content from earlier data does not stay visible.
     */
    public void updateViews() {
        if (header == null) {
            return;
        }
        updateMarkState();
        titleView.setText(header.getPoiName());
        statisticsView.setText(getPoiStatistics());
        if (header.getOwner() != null) {
            // The avatar URL is requested at the width taken from the avatar view's layout params.
            ownerAvatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(header.getOwner().getAvatar(), ownerAvatar.getLayoutParams().width));
            ownerName.setText(header.getOwner().getName());
            ownerMessage.setText(header.getOwnerSpeech());
            ownerView.setVisibility(VISIBLE);
        } else {
            ownerView.setVisibility(GONE);
        }
        List<PostModel> bannerList = header.getBannerPostList();
        if (bannerList != null && !bannerList.isEmpty()) {
            coverGroup.setVisibility(VISIBLE);
            coverPager.setContents(bannerList);
            // Rounds the pager's corners with a 10 dp radius; the outline clips only because
            // clipToOutline is turned on next.
            coverPager.setOutlineProvider(new RoundOutlineProvider(DisplayUtils.dp2px(10.0f)));
            coverPager.setClipToOutline(true);
        } else {
            coverGroup.setVisibility(GONE);
        }
        if (header.getBannerImageCount() > 0) {
            picCountGroup.setVisibility(View.VISIBLE);
            picCountView.setText(String.valueOf(header.getBannerImageCount()));
        } else {
            picCountGroup.setVisibility(View.GONE);
        }
        if (header.getBannerVideoCount() > 0) {
            videoCountGroup.setVisibility(View.VISIBLE);
            videoCountView.setText(String.valueOf(header.getBannerVideoCount()));
        } else {
            videoCountGroup.setVisibility(View.GONE);
        }
        // The tail text uses only the first user's name plus a fixed string. The avatar group gets
        // the whole list either way, including a null or empty one.
        List<UserInfo> userInfos = header.getUserInfo();
        if (userInfos == null || userInfos.isEmpty()) {
            avatarTailView.setVisibility(GONE);
        } else {
            avatarTailView.setVisibility(View.VISIBLE);
            avatarTailView.setText(userInfos.get(0).getName() + RBApplication.getInstance().getString(R.string.some_person));
        }
        avatarGroup.setUserInfos(header.getUserInfo());
    }
}
