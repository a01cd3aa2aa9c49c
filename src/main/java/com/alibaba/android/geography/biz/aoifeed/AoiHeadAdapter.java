/*
 * Renders the header of an area feed list on top of a photo-wall adapter, and ignores that
 * adapter's user photo list. One head view and one HeadHolder are created lazily in
 * onCreateViewHolder and then reused. The setters store the area names, lighter info, hot posts,
 * partner data and counts in fields and, once the holder exists, push them into its views, mostly
 * by re-running onBindViewHolder or the name and count updaters. Values set before the holder
 * exists stay in the fields and are mostly applied when it is created. The holder also shows a
 * horizontal list of nearby users, handles taps, and toggles the area subscription through a
 * callback that updates the follow flag and posts an event.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.biz.feedadapter.FenceUserAdapter;
import com.alibaba.android.luffy.biz.feedadapter.PhotoWallAdapter;
import com.alibaba.android.luffy.biz.home.feed.view.FencePostView;
import com.alibaba.android.luffy.biz.userhome.AoiSubscribeEvent;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.AoiParterView;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiMapInfoBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiPoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AoiHeadAdapter extends PhotoWallAdapter {
    /**
     * The single head holder, shared by every onCreateViewHolder call. It is null until the first
     * call, which is why most setters check it before touching views.
     */
    private HeadHolder holder;
    private View headView;
    private String aoiId;
    private String aoiName;
    private String fullName;
    private String brief;
    private String subTitle;
    private String cityName;
    /**
     * While this is null the head is collapsed: to 1 pixel in HeadHolder's constructor and to 0 dp
     * in onBindViewHolder. When set, it drives the lighter row and the subscribe button, and the
     * subscribe callback changes its follow flag.
     */
    private AoiPoiFeedHeadBean lighterBean;
    private AoiMapInfoBean parterInfo;
    private View.OnClickListener draggerClickListener;
    /**
     * Own copy of the latest hot posts; the posts strip is shown only when it holds three or more.
     */
    private List<PostModel> hotPosts = new ArrayList<>();
    private long heatingPower = 0;
    /**
     * The counts and score are kept so that onCreateViewHolder can replay refreshPostCount once
     * the views exist.
     */
    private int postCount;
    private int userCount;
    private int score;
    private AoiBean aoiBean;
    public final static double ASPECT_RATIO = 1.4285714285714286;
    private View.OnLayoutChangeListener layoutChangeListener;

    public void onDestroy() {

    }

    @Override
    public int getHeadViewLayoutID() {
        return R.layout.item_aoi_feed_head;
    }

    /**
     * Builds a new formatter on each call, using the default locale and time zone; the non-Latin
     * text in the pattern is copied literally. For example, 9:05 on 3 February gives month 2 and
     * day 3 without padding, and the time as 09:05.
     */
    public static String getDateFormatTime(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("点亮时间：yyyy年M月d日 HH:mm");
        return format.format(new Date(timestamp));
    }

    /**
     * With no AoiBean, falls back to the subtitle or full-name text built by updateAoiLink.
     * Otherwise builds "subTitle·name·city", or "name·city" when subTitle is empty. The name is
     * made clickable only when a subtitle comes before it.
     */
    private void updateAoiNameText() {
        if (aoiBean == null) {
            updateAoiLink();
        } else {
            if (holder != null && holder.aoiNameView != null) {
                boolean needAddSpan = !TextUtils.isEmpty(subTitle);
                StringBuilder builder = new StringBuilder(needAddSpan ? subTitle : "");
                List<EmotionManager.SpanRange> taos = new ArrayList<>();

                AoiBean bean = aoiBean;
                int start = 0;
                int end = 0;
                // Worked example: subTitle "Gate" and name "Park" give start = 4 + 1 = 5, skipping
                // the separator, and end = 9, so the span covers exactly "Park".
                start = builder.length();
                if (needAddSpan) {
                    start++;
                }
                builder.append(needAddSpan ? "·" : "").append(bean.getAoiName());
                end = builder.length();
                if (needAddSpan) {
                    taos.add(new EmotionManager.SpanRange(start, end, bean));
                }
                builder.append("·").append(StringUtils.trimCityName(bean.getCity()));

                try {
                    SpannableStringBuilder span = new SpannableStringBuilder(builder.toString());
                    for (EmotionManager.SpanRange range : taos) {
                        AoiBean b = (AoiBean) range.payload;
                        span.setSpan(new AoiNameSpan(b.getAoiId(), b.getAoiName(), b.getCity()), range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.aoiNameView.setText(span);
                } catch (Exception e) {
                    LogUtils.e("GeoHeadView", "error add span:" + e);
                    holder.aoiNameView.setText(builder.toString());
                }
            }
        }
    }

    /**
     * With no subTitle, shows fullName as plain text. Otherwise it links brief inside fullName.
     * When fullName is empty, it instead links aoiName inside a combined city, area and subtitle
     * string. Either way the link opens this adapter's own aoiId, aoiName and cityName.
     */
    private void updateAoiLink() {
        if (holder != null && holder.aoiNameView != null) {
            if (TextUtils.isEmpty(subTitle)) {
                holder.aoiNameView.setText(fullName);
            } else {
                String addressInfo;
                String clickedInfo;
                if (TextUtils.isEmpty(this.fullName)) {
                    addressInfo = StringUtils.combineCityAoiPoiName(cityName, aoiName, subTitle);
                    clickedInfo = aoiName;
                } else {
                    addressInfo = this.fullName;
                    clickedInfo = brief;
                }

                if (TextUtils.isEmpty(clickedInfo)) {
                    holder.aoiNameView.setText(addressInfo);
                } else {
                    try {
                        // The last occurrence is linked. If clickedInfo does not occur at all,
                        // start is -1 and setSpan throws, so the catch shows the text without a
                        // link.
                        int start = addressInfo.lastIndexOf(clickedInfo);
                        int end = start + clickedInfo.length();
                        addUnderLineLink(holder.aoiNameView, addressInfo, start, end);
                    } catch (Exception e) {
                        LogUtils.e("usnws", "add link error: " + e);
                        holder.aoiNameView.setText(addressInfo);
                    }
                }
            }
        }
    }

    /**
     * Always links to the adapter's current aoiId, aoiName and cityName, whatever text the range
     * covers.
     */
    public void addUnderLineLink(@NonNull TextView view, String infoText, int start, int end) {
        SpannableString ss = new SpannableString(infoText);
        ss.setSpan(new AoiNameSpan(aoiId, aoiName, cityName), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(ss);
    }

    /**
     * A tap opens the area feed for the stored id, name and city on the current top activity, and
     * does nothing when there is none. The span is drawn underlined in black. Taps only reach it
     * because HeadHolder gives the name view a LinkMovementMethod.
     */
    public static class AoiNameSpan extends ClickableSpan {
        String aoiId;
        String aoiName;
        String cityName;

        public AoiNameSpan(String aoiId, String aoiName, String cityName) {
            this.aoiId = aoiId;
            this.aoiName = aoiName;
            this.cityName = cityName;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (ActivityStack.getInstance().getTopActivity() != null) {
                RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), aoiId, aoiName, cityName, false);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(Color.BLACK);
        }
    }

    @Override
    public void setUserPicList(List<PhotoWallMediaBean> usersList) {
        // ignore the user pic
    }

    /**
     * Inflates the head only on the first call; every later call returns the same holder whatever
     * the parent or view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headView == null) {
            headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aoi_feed_head, parent, false);
            holder = new HeadHolder(headView);
            // The name and counts that came before the head view was made are shown now.
            updateAoiNameText();
            refreshPostCount(postCount, userCount, score);
        }
        return holder;
    }

    /**
     * Ignores its arguments and re-renders the single head from the adapter's fields, which is why
     * the setters call it as (this, 0). Before the holder exists it does nothing, and the values
     * simply wait in the fields.
     */
    @Override
    public void onBindViewHolder(PhotoWallAdapter holder, int position) {
        if (this.holder == null) {
            return;
        }
        if (lighterBean != null) {
            // With a subtitle, the lighter row replaces the partner view. The avatar, name and
            // time are filled only when a lighter name is present.
            if (!TextUtils.isEmpty(subTitle)) {
                this.holder.partnerView.setVisibility(View.GONE);
                this.holder.lighterZone.setVisibility(View.VISIBLE);
                if (lighterBean.getLighterName() != null) {
                    this.holder.avatarView.setImageURI(lighterBean.getLighterAvatar());
                    this.holder.nickView.setText(rejustAoiLighterInfo(lighterBean.getLighterName()));
                    String dateStr = getDateFormatTime(lighterBean.getLightTime());
                    this.holder.timeView.setText(dateStr);
                }
            } else {
                this.holder.partnerView.setVisibility(View.VISIBLE);
                this.holder.lighterZone.setVisibility(View.GONE);
            }
            // Restores the natural height after the collapsed height used while lighterBean was
            // null.
            ViewGroup.LayoutParams params = this.holder.itemView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.holder.itemView.setLayoutParams(params);
            if (lighterBean.isFollow()) {
                this.holder.subscribeView.setSelected(true);
                this.holder.subscribeView.setText(R.string.aoi_feed_subscibed);
                this.holder.subscribeIndicator.setVisibility(View.GONE);
            } else {
                this.holder.subscribeView.setSelected(false);
                this.holder.subscribeView.setText(R.string.aoi_feed_subscibe);
                // The hint stays hidden once the preference is cleared, which onSubscribeClicked
                // does on the first subscribe attempt.
                if (PreferenceUtils.getInstance().showSubscribeFenceHint()) {
                    this.holder.subscribeIndicator.setVisibility(View.VISIBLE);
                } else {
                    this.holder.subscribeIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            ViewGroup.LayoutParams params = this.holder.itemView.getLayoutParams();
            // A height of 0 dp hides the head until lighter data arrives.
            params.height = SystemUtils.dp2px(RBApplication.getInstance(), 0f);
            this.holder.itemView.setLayoutParams(params);
        }

        if (hotPosts.size() >= 3) {
            this.holder.postsView.setVisibility(View.VISIBLE);
            this.holder.postsView.updateAoiPostsWihtPostModel(hotPosts);
        } else {
            this.holder.postsView.setVisibility(View.GONE);
        }

        // Re-applied on every bind, so a heating power set before the holder existed still reaches
        // the partner view.
        this.holder.partnerView.setRankValue(heatingPower);
    }

    /**
     * Data that arrives before the head view exists is dropped.
     */
    @Override
    public void refreshDataToViewHolder(Object datas) {
        if (holder != null) {
            holder.refreshDataToViewHolder(datas);
        }
    }

    /**
     * Unlike the refresh path there is no holder check here, so this must only be called after
     * onCreateViewHolder.
     */
    @Override
    public void incrementDataToViewHolder(Object datas) {
        holder.incrementDataToViewHolder(datas);
    }

    /**
     * The second parameter is the user count. The scored text, and the light view with it, are
     * used only when there is no subtitle and score > 0. For example, an empty subTitle and score
     * 5 give the score string; score 0 gives the short string and hides the light view. The values
     * are stored first so that they can be replayed later.
     */
    public void refreshPostCount(int postCount, int offset, int score) {
        this.postCount = postCount;
        this.userCount = offset;
        this.score = score;

        boolean needShowRankDesc = TextUtils.isEmpty(subTitle) && this.score > 0;
        if (needShowRankDesc) {
            String aoiInfo = RBApplication.getInstance().getResources().getString(R.string.feed_head_score_aoi_info,
                    this.score, this.userCount, this.postCount);
            if (holder != null) {
                holder.aoiBriefView.setText(aoiInfo);
                holder.aoiLightView.setVisibility(View.VISIBLE);
            }
        } else {
            String aoiInfo = RBApplication.getInstance().getResources().getString(R.string.feed_head_aoi_info_short, this.userCount, this.postCount);
            if (holder != null) {
                holder.aoiBriefView.setText(aoiInfo);
                holder.aoiLightView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty input gives "" without the name template. A name of more than 10 characters is
     * cut to its first 7 plus an ellipsis: a 12-character name becomes 8 characters. Names of 8 to
     * 10 characters are kept whole.
     */
    public String rejustAoiLighterInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        String source = data;
        if (data.length() > 10) {
            source = data.substring(0, 7) + "…";
        }
        return RBApplication.getInstance().getString(R.string.aoi_feed_lighter_name, source);
    }

    /**
     * A non-null bean switches the name line to the "subTitle·name·city" format; null goes back to
     * updateAoiLink.
     */
    public void setAoiBean(AoiBean aoiBean) {
        this.aoiBean = aoiBean;
        updateAoiNameText();
    }

    /**
     * A null list just clears the posts, which hides the strip on the rebind.
     */
    public void setAoiHotPostList(List<PostModel> postModels) {
        hotPosts.clear();
        if (postModels != null) {
            hotPosts.addAll(postModels);
        }
        onBindViewHolder(this, 0);
    }

    /**
     * Passing null collapses the head on the rebind.
     */
    public void setAoiLighterBean(AoiPoiFeedHeadBean lighterBean) {
        this.lighterBean = lighterBean;
        onBindViewHolder(this, 0);
    }

    /**
     * Applied now if the holder exists; otherwise HeadHolder's constructor applies it.
     */
    public void setAoiParterInfo(AoiMapInfoBean parterInfo) {
        this.parterInfo = parterInfo;
        if (holder != null) {
            holder.partnerView.setParterInfo(this.parterInfo);
        }
    }

    public void setAoiPartnerHeatingPower(long heatingPower) {
        this.heatingPower = heatingPower;
        if (holder != null && holder.partnerView != null) {
            holder.partnerView.setRankValue(heatingPower);
        }
    }

    public void setDraggerClickListener(View.OnClickListener draggerClickListener) {
        this.draggerClickListener = draggerClickListener;
    }

    /**
     * Passes empty city, subtitle and brief, so without an AoiBean the name line shows fullName as
     * plain text.
     */
    public void setGeographyInfo(String aoiId, String aoiName, String fullName) {
        setGeographyInfo(aoiId, aoiName, "", "", fullName, "");
    }

    /**
     * Listeners are added, not replaced: calling this again after the holder exists attaches
     * another listener to the same view.
     */
    public void setNameLayoutChangeListener(View.OnLayoutChangeListener layoutChangeListener) {
        this.layoutChangeListener = layoutChangeListener;
        if (holder != null) {
            holder.aoiNameView.addOnLayoutChangeListener(this.layoutChangeListener);
        }
    }

    /**
     * All fields are assigned before the name text is rebuilt and the head is re-bound, because
     * both read several of them together.
     */
    public void setGeographyInfo(String aoiId, String aoiName, String cityName, String subTitle, String fullName, String brief) {
        this.aoiId = aoiId;
        this.aoiName = aoiName;
        this.fullName = fullName;
        this.cityName = cityName;
        this.brief = brief;
        this.subTitle = subTitle;
        updateAoiNameText();
        if (holder != null) {
            holder.partnerView.setAoiName(this.aoiName);
        }
        onBindViewHolder(this, 0);
    }

    /**
     * An inner class that reads the adapter's fields directly, so its click handling always sees
     * the latest ids, names and lighter data.
     */
    private class HeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView aoiNameView;
        TextView aoiBriefView;
        private ViewGroup lighterZone;
        private SimpleDraweeView avatarView;
        private TextView nickView;
        private TextView timeView;

        private final View dragger;
        private final View aoiLightView;
        private TextView subscribeView;
        private View subscribeIndicator;
        private AoiParterView partnerView;
        private FencePostView postsView;
        private Object pendingData;
        private FenceUserAdapter fenceAdapter;
        private LinearLayoutManager layoutManager;
        public RecyclerView fenceRecycler;
        public TextView fenceMoreView;
        public ViewGroup fenceGroup;

        public HeadHolder(View itemView) {
            super(itemView);
            this.dragger = itemView.findViewById(R.id.iafh_dragger);
            this.dragger.setOnClickListener(this);
            this.lighterZone = itemView.findViewById(R.id.iafh_lighter_zone);
            this.avatarView = itemView.findViewById(R.id.iafh_avatar);
            this.nickView = itemView.findViewById(R.id.iafh_nick);
            this.timeView = itemView.findViewById(R.id.iafh_time);
            avatarView.setOnClickListener(this);
            this.partnerView = itemView.findViewById(R.id.iafh_partner_zone);
            // Picks up partner info set before the holder was created.
            this.partnerView.setParterInfo(parterInfo);
            partnerView.setOnClickListener(this);
            aoiNameView = itemView.findViewById(R.id.iafh_aoi_name);
            if (layoutChangeListener != null) {
                aoiNameView.addOnLayoutChangeListener(layoutChangeListener);
            }
            // Needed for AoiNameSpan taps to fire on the name text.
            aoiNameView.setMovementMethod(LinkMovementMethod.getInstance());
            aoiBriefView = itemView.findViewById(R.id.iafh_aoi_brief);
            aoiLightView = itemView.findViewById(R.id.iafh_aoi_light);
            subscribeView = itemView.findViewById(R.id.iafh_aoi_subscibe);
            subscribeIndicator = itemView.findViewById(R.id.iafh_subscribe_indicator);
            subscribeView.setOnClickListener(this);
            // Collapses the head to 1 pixel until lighter data arrives; the next onBindViewHolder
            // sets WRAP_CONTENT or 0 dp.
            if (lighterBean == null) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            }

            fenceGroup = itemView.findViewById(R.id.iafh_fence_meet_group);
            fenceRecycler = itemView.findViewById(R.id.iff_fence_rv);
            // A horizontal list of nearby users, with the friend group and scan items turned off.
            layoutManager = new LinearLayoutManager(RBApplication.getInstance());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            fenceRecycler.setLayoutManager(layoutManager);
            fenceAdapter = new FenceUserAdapter();
            fenceAdapter.setShowFriendGroup(false);
            fenceAdapter.setShowScanItem(false);
            fenceRecycler.setAdapter(fenceAdapter);
            fenceMoreView = itemView.findViewById(R.id.iff_fence_more);
            fenceMoreView.setOnClickListener(this);
            if (pendingData != null) {
                refreshDataToViewHolder(pendingData);
                pendingData = null;
            }

            postsView = itemView.findViewById(R.id.iafh_head_aoi_posts);
            postsView.setActionType(2);
            applyCardMargins();
        }


        /**
         * Does nothing for an invalid area id. It reads lighterBean.isFollow(), so lighter data
         * must already be set. Subscribing also clears the hint preference and hides the
         * indicator. The button text changes only when the callback reports back.
         */
        private void onSubscribeClicked() {
            if (AMapManager.isValidAoiID(aoiId)) {
                if (lighterBean.isFollow()) {
                    AoiFeedBaseActivity.cancelSubscibeAoi(aoiId, subscribeCallback);
                } else {
                    PreferenceUtils.getInstance().setShowSubscribeFenceHint(false);
                    subscribeIndicator.setVisibility(View.GONE);
                    AoiFeedBaseActivity.subscibeAoi(aoiId, aoiName, subscribeCallback);
                }
            }
        }

        /**
         * On screens whose width-to-height ratio is 0.9 or more, stretches the partner and lighter
         * views to full width with 20 dp side margins; narrower screens keep the layout values.
         * For example, 1080×2340 gives about 0.46 and is left alone, while 1600×1600 gives 1.0 and
         * gets the margins. The casts require both parents to supply MarginLayoutParams.
         */
        private void applyCardMargins() {
            if (partnerView != null) {
                float ratio = (float) SystemUtils.getScreenWidth() / (float) SystemUtils.getScreenHeight();
                if (Float.compare(ratio, 0.9f) < 0) {
                    // normal mobile phone
                } else {
                    // large screen
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) partnerView.getLayoutParams();
                    marginLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    marginLayoutParams.leftMargin = marginLayoutParams.rightMargin = SystemUtils.dp2px(RBApplication.getInstance(), 20f);
                    partnerView.setLayoutParams(marginLayoutParams);
                }
            }

            if (lighterZone != null) {
                float ratio = (float) SystemUtils.getScreenWidth() / (float) SystemUtils.getScreenHeight();
                if (Float.compare(ratio, 0.9f) < 0) {
                    // normal mobile phone
                } else {
                    // large screen
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lighterZone.getLayoutParams();
                    marginLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    marginLayoutParams.leftMargin = marginLayoutParams.rightMargin = SystemUtils.dp2px(RBApplication.getInstance(), 20f);
                    lighterZone.setLayoutParams(marginLayoutParams);
                }
            }
        }

        /**
         * Appends users to the nearby list. A payload that is not a List is caught and only
         * logged.
         */
        public void incrementDataToViewHolder(Object datas) {
            try {
                List userItems = (List) datas;
                if (fenceAdapter != null) {
                    fenceAdapter.incrementFence(userItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Dispatches by view id; the avatar case reads the lighter's uid, so it too needs
         * lighterBean to be set.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iafh_dragger:
                    if (draggerClickListener != null) {
                        draggerClickListener.onClick(view);
                    }
                    break;

                case R.id.iafh_aoi_subscibe:
                    onSubscribeClicked();
                    break;

                case R.id.iafh_avatar:
                    if (ActivityStack.getInstance().getTopActivity() != null) {
                        RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(),
                                String.valueOf(lighterBean.getLighterUid()));
                    }
                    break;

                case R.id.iafh_partner_zone:
                    // Records the tap before the vitality list is opened, whether or not there is
                    // a top activity.
                    AnalyticsTracker.onUTPageClick("Page_LANLanExplore", "RankingList");
                    if (ActivityStack.getInstance().getTopActivity() != null) {
                        RBActivityLauncherUtils.enterUserVitalityListActivity(ActivityStack.getInstance().getTopActivity(), aoiId, aoiBean == null ? aoiName : aoiBean.getAoiName());
                    }
                    break;

                case R.id.iff_fence_more:
                    if (aoiId != null && ActivityStack.getInstance().getTopActivity() != null) {
                        // Routes to the location permission page with the area id and full name.
                        // It is skipped while aoiId is null or there is no top activity.
                        ARouter.getInstance().build("/rainbow/permission/location")
                                .withBoolean("show_welcome", false)
                                .withString("aoi_id", aoiId)
                                .withString("aoi_name", fullName)
                                .navigation(ActivityStack.getInstance().getTopActivity());
                    }
                    break;
            }
        }

        /**
         * A null or empty list hides the whole nearby group. Otherwise the group and the "more"
         * link are shown and the list is refreshed. A payload that is not a List also hides the
         * group, through the catch.
         */
        public void refreshDataToViewHolder(Object datas) {
            try {
                List userItems = (List) datas;
                if (fenceAdapter != null) {
                    if (userItems == null || userItems.size() == 0) {
                        fenceGroup.setVisibility(View.GONE);
                    } else {
                        fenceGroup.setVisibility(View.VISIBLE);
                        fenceAdapter.refreshFenceList(userItems);
                        if (userItems != null && !userItems.isEmpty()) {
                            fenceMoreView.setVisibility(View.VISIBLE);
                        } else {
                            fenceMoreView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    pendingData = datas;
                }
            } catch (Exception e) {
                fenceGroup.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        /**
         * On success the follow flag on lighterBean is updated and an AoiSubscribeEvent is posted: true
         * after cancelling, false after subscribing. On failure only the button state is restored
         * and a toast is shown, so the flag is left unchanged.
         */
        private AoiFeedBaseActivity.SubscribeCallback subscribeCallback = new AoiFeedBaseActivity.SubscribeCallback() {
            @Override
            public void onCancelSubscibe(boolean success) {
                if (success) {
                    subscribeView.setText(R.string.aoi_feed_subscibe);
                    subscribeView.setSelected(false);
                    lighterBean.setFollow(false);
                    EventBus.getDefault().post(new AoiSubscribeEvent(true, aoiId));
                } else {
                    subscribeView.setText(R.string.aoi_feed_subscibed);
                    subscribeView.setSelected(true);
                    ToastUtils.show(RBApplication.getInstance(), R.string.cancel_subscibe_aoi_fail, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onSubscibe(boolean success) {
                if (success) {
                    subscribeView.setText(R.string.aoi_feed_subscibed);
                    subscribeView.setSelected(true);
                    lighterBean.setFollow(true);
                    EventBus.getDefault().post(new AoiSubscribeEvent(false, aoiId));
                } else {
                    subscribeView.setText(R.string.aoi_feed_subscibe);
                    subscribeView.setSelected(false);
                    ToastUtils.show(RBApplication.getInstance(), R.string.subscibe_aoi_fail, Toast.LENGTH_SHORT);
                }
            }
        };
    }
}
