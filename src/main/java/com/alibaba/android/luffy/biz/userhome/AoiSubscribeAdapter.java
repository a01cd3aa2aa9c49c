/*
 * Feeds a RecyclerView with a user's subscribed AOI entries followed by recommended ones. What is
 * shown depends on subscribeList, recommendList and the userFrom and subscribeMode flags. With
 * userFrom set (the default) the list is a single placeholder row. Otherwise up to maxPreviewCount
 * subscriptions come first, then recommendations; a header placeholder appears when there are no
 * subscriptions, and one empty row appears when both lists are empty. Tapping the fold zone on the
 * fifth subscribed row turns on subscribeMode, which shows every subscription kept in
 * allSubscribeList and drops the recommendations. updateAoiFollowState and
 * changeAoiSubscribeStatus patch the follow flag on matching beans and rebind only those rows.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.setting.blacklist2.AoiFollowPresenter;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiSubscribeBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class AoiSubscribeAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     * TYPE_EMPTY_SUBSCRIBE is the header row above recommendations when nothing is subscribed;
     * TYPE_EMPTY is the placeholder that replaces the whole list.
     */
    private final int TYPE_SUBSCRIBE = 0, TYPE_EMPTY_SUBSCRIBE = 1, TYPE_EMPTY = 2, TYPE_RECOMMEND = 3;
    /**
     * subscribeList is what gets displayed: a preview of at most maxPreviewCount entries, or
     * everything once expanded. allSubscribeList keeps the full last refresh so the fold tap can
     * expand. recommendList holds the rows shown after the subscriptions.
     */
    private List<AoiSubscribeBean> subscribeList = new ArrayList<>(), allSubscribeList = new ArrayList<>(),
            recommendList = new ArrayList<>();
    /**
     * Set by the fold tap. While true, only subscriptions are listed, and every bound row has its
     * fold zone and recommend hint hidden.
     */
    private boolean subscribeMode = false;
    /**
     * Stored under R.id.aoibean_subscribe_status on a follow button to remember which style it
     * currently shows, so updateFollowButton can skip restyling.
     */
    private final String recommendTag = "recommend";
    private final String subscribeTag = "subscribe";
    private AoiFollowPresenter followController;
    /**
     * dataLoaded keeps the non-user placeholder hidden until the first refresh. userFrom starts
     * true, which keeps the list at one placeholder row until setUserFrom(false).
     */
    private boolean dataLoaded = false, userFrom = true;
    private String visitReason, publishReason;
    private final int maxPreviewCount = 5;

    /**
     * Reads the two fixed reason strings once. The distance reason is formatted per row because it
     * embeds each bean's distance.
     */
    public AoiSubscribeAdapter(AoiFollowPresenter presenter) {
        followController = presenter;
        Resources resources = RBApplication.getInstance().getResources();
        visitReason = resources.getString(R.string.recommend_reason_visit);
        publishReason = resources.getString(R.string.recommend_reason_publish_post);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both AOI row types share item_user_aoimanager and both placeholder types share
        // item_aoi_subscribe_empty; the holder subclass decides the behaviour. getItemViewType
        // only yields these four codes, so every code it produces gets a holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_SUBSCRIBE:
                holder = new AoiSubscribedHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_user_aoimanager, parent, false));
                break;
            case TYPE_EMPTY_SUBSCRIBE:
                holder = new AoiBlankHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_aoi_subscribe_empty, parent, false));
                break;
            case TYPE_RECOMMEND:
                holder = new AoiRecommendHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_user_aoimanager, parent, false));
                break;
            case TYPE_EMPTY:
                holder = new AoiEmptyHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_aoi_subscribe_empty, parent, false));
                break;
        }
        return holder;
    }

    // Maps an adapter position to an index in the recommend list; the first row is the empty-subscribe header when there are no subscriptions.
    private int toRecommendIndex(int position) {
        // With no recommendations there are no recommend rows; -1 makes bindRecommendItem return
        // early.
        if (recommendList.size() == 0) {
            return -1;
        }
        // Example: with 3 subscriptions, position 3 maps to index 0. With none, position 1 maps to
        // 0 because position 0 is the header.
        return subscribeList.size() == 0 ? position - 1 : position - subscribeList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The placeholder branch covers both AoiBlankHolder and AoiEmptyHolder, since they share
        // that abstract base.
        if (holder instanceof AoiSubscribedHolder) {
            bindSubscribedItem((AoiSubscribedHolder) holder, position);
        } else if (holder instanceof AoiRecommendHolder) {
            bindRecommendItem((AoiRecommendHolder) holder, toRecommendIndex(position));
        } else if (holder instanceof AoiPlaceholderHolder) {
            bindEmptyHolder((AoiPlaceholderHolder) holder);
        }
    }

    private void bindRecommendItem(AoiRecommendHolder holder, int position) {
        if (position < 0 || position >= recommendList.size()) {
            return;
        }
        AoiSubscribeBean subscribeBean = recommendList.get(position);
        bindAoiItem(holder, subscribeBean);
        String reasonTxt = "";
        // Only visit, post and nearby produce text; any other reason leaves reasonTxt empty, so
        // the line is hidden below. Example: nearby with distance 3 passes "3" into
        // recommend_reason_distance.
        switch (subscribeBean.getReason()) {
            case "visit":
                reasonTxt = visitReason;
                break;
            case "post":
                reasonTxt = publishReason;
                break;
            case "nearby":
                reasonTxt = RBApplication.getInstance().getResources()
                        .getString(R.string.recommend_reason_distance, subscribeBean.getDistance() + "");
                break;
        }
        if (TextUtils.isEmpty(reasonTxt)) {
            holder.otherInfoView.setVisibility(View.GONE);
        } else {
            holder.otherInfoView.setVisibility(View.VISIBLE);
            holder.otherInfoView.setText(reasonTxt);
        }
        // Index 0 is the first recommendation, so the hint appears once, at the top of that
        // section.
        holder.recommendHintView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    private void bindSubscribedItem(AoiSubscribedHolder holder, int position) {
        if (position < 0 || position >= subscribeList.size()) {
            return;
        }
        AoiSubscribeBean subscribeBean = subscribeList.get(position);
        bindAoiItem(holder, subscribeBean);
        // The extra info line is shown only on beans flagged isFirst.
        holder.otherInfoView.setVisibility(subscribeBean.isFirst() ? View.VISIBLE : View.GONE);
        if (!subscribeMode) {
            // Row 4 is the fifth and last preview row when maxPreviewCount is 5, so the fold
            // control sits at the end of the preview. In subscribeMode, bindAoiItem has already
            // hidden it.
            holder.foldZoneView.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
        }
    }

    private void bindAoiItem(AoiItemHolder holder, AoiSubscribeBean subscribeBean) {
        // Requests a thumbnail sized to the 60dp cover width measured in the holder constructor.
        String cover = OssImageUrlBuilder.getThumbnailUrl(subscribeBean.getAoiCover(), holder.coverSizePx, false);
        holder.coverView.setImageURI(cover);
        String info = holder.infoView.getResources().getString(R.string.feed_head_aoi_info,
                subscribeBean.getSenderCount(), subscribeBean.getAoiPostCount());
        holder.infoView.setText(info);
        final String aoi = StringUtils.combineCityAndAoiName(subscribeBean.getCity(), subscribeBean.getAoiName());
        CharSequence formatTitle = URLSpanNoUnderline.handleSearchAoiText(aoi, 0xff2e3033);
        holder.nameView.setText(formatTitle);
        // Recycled holders may still show the hint or fold zone from an earlier binding, so
        // expanded mode clears both on every row.
        if (subscribeMode) {
            holder.recommendHintView.setVisibility(View.GONE);
            holder.foldZoneView.setVisibility(View.GONE);
        }
        // Only the exact string y counts as followed; any other value, including null, gets the
        // follow style.
        boolean isFollow = "y".equals(subscribeBean.getIsFollow());
        updateFollowButton(holder.actionButton, isFollow);
        // The bean is attached in two places: followClickListener reads the button tag and
        // aoiClickListener reads the item-view tag. Rebinding therefore keeps both clicks pointed
        // at the current bean.
        holder.actionButton.setTag(R.id.aoibean, subscribeBean);
        holder.itemView.setTag(subscribeBean);
    }

    private void bindEmptyHolder(AoiPlaceholderHolder holder) {
        // userFrom rows always show their icon and text. The other path keeps them hidden until a
        // refresh has set dataLoaded.
        if (userFrom) {
            holder.iconView.setBackgroundResource(R.drawable.icon_aoi_subscribe_other);
            holder.textView.setText(R.string.my_aoi_subscribe_empty);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setBackgroundResource(R.drawable.icon_aoi_subscribe_empty);
            holder.textView.setText(R.string.aoi_subscribe_empty);
            if (dataLoaded) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example row counts: userFrom gives 1 and subscribeMode gives every subscription.
        // Otherwise, 0 subscriptions and 4 recommendations give 5 (header plus 4), 0 and 0 give 1,
        // and 3 and 4 give 7.
        if (userFrom) {
            return 1;
        }
        if (subscribeMode) {
            return subscribeList.size();
        }
        if (subscribeList.size() == 0) {
            return recommendList.size() == 0 ? 1 : recommendList.size() + 1;
        }
        return subscribeList.size() + recommendList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (userFrom) {
            return TYPE_EMPTY;
        }
        if (subscribeMode) {
            return TYPE_SUBSCRIBE;
        }
        if (subscribeList.size() == 0) {
            if (recommendList.size() == 0) {
                return TYPE_EMPTY;
            } else if (position == 0) {
                return TYPE_EMPTY_SUBSCRIBE;
            }
            return TYPE_RECOMMEND;
        }
        // Subscriptions come first and recommendations after, which matches the offset
        // toRecommendIndex subtracts.
        if (position < subscribeList.size()) {
            return TYPE_SUBSCRIBE;
        }
        return TYPE_RECOMMEND;
    }

    /**
     * Replaces both subscription lists and keeps only the first maxPreviewCount for display.
     * Example: 8 beans fill allSubscribeList with 8 and subscribeList with 5. A null list empties
     * both. subscribeMode is left as it was.
     */
    public void refreshSubscribeList(List<AoiSubscribeBean> list) {
        dataLoaded = true;
        subscribeList.clear();
        allSubscribeList.clear();
        if (list != null) {
            allSubscribeList.addAll(list);
            if (allSubscribeList.size() > maxPreviewCount) {
                // addAll copies the subList view's elements, so subscribeList stays a separate
                // list from allSubscribeList.
                subscribeList.addAll(allSubscribeList.subList(0, maxPreviewCount));
            } else {
                subscribeList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public void refreshRecommendList(List<AoiSubscribeBean> list) {
        dataLoaded = true;
        recommendList.clear();
        if (list != null) {
            recommendList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the displayed list only, not to allSubscribeList. The insert range starts at the
     * old size: 5 existing plus 10 new notifies positions 5 to 14.
     */
    public void loadMoreSubscribeList(List<AoiSubscribeBean> list) {
        if (list != null) {
            int start = subscribeList.size();
            subscribeList.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * Appended recommendations trigger a full rebind rather than a range insert.
     */
    public void loadMoreRecommendList(List<AoiSubscribeBean> list) {
        if (list != null) {
            recommendList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public boolean isSubscribeMode() {
        return subscribeMode;
    }

    /**
     * Only the flag changes and both lists stay as they are. Recommendations and the fold zone on
     * row 4 come back on the next bind.
     */
    public void finishSubscribeList() {
        subscribeMode = false;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the new value takes effect when the adapter next rebinds, for example after
     * a refresh call.
     */
    public void setUserFrom(boolean userFrom) {
        this.userFrom = userFrom;
    }

    /**
     * Shared view lookups for both AOI row kinds. Every item gets the fold and open-feed click
     * listeners; only recommend rows wire the follow button.
     */
    private abstract class AoiItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        TextView infoView, nameView, actionButton, otherInfoView, recommendHintView, foldMoreView;
        FrameLayout foldZoneView;
        int coverSizePx;

        public AoiItemHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iua_aoi_cover);
            infoView = itemView.findViewById(R.id.iua_aoi_info);
            nameView = itemView.findViewById(R.id.iua_aoi_name);
            otherInfoView = itemView.findViewById(R.id.iua_other_info);
            actionButton = itemView.findViewById(R.id.iua_button);
            foldMoreView = itemView.findViewById(R.id.iua_fold_more);
            foldZoneView = itemView.findViewById(R.id.iua_fold_zone);
            recommendHintView = itemView.findViewById(R.id.iua_recommend_hint);
            // Cover size in pixels, passed to the thumbnail URL builder in bindAoiItem.
            coverSizePx = DisplayUtils.dp2px(60f);

            foldZoneView.setOnClickListener(foldClickListener);
            itemView.setOnClickListener(aoiClickListener);
        }
    }

    private class AoiSubscribedHolder extends AoiItemHolder {
        public AoiSubscribedHolder(View itemView) {
            super(itemView);
            // Seeds the button style and status tag. Later updateFollowButton calls with the same
            // state then return early.
            updateFollowButton(actionButton, true);
        }
    }

    private class AoiRecommendHolder extends AoiItemHolder {

        public AoiRecommendHolder(View itemView) {
            super(itemView);
            // Only recommend rows react to follow-button taps; subscribed rows set no listener on
            // it.
            actionButton.setOnClickListener(followClickListener);
            updateFollowButton(actionButton, false);
            otherInfoView.setVisibility(View.VISIBLE);
            otherInfoView.setTextColor(0xffaaacb3);
            otherInfoView.setText("");
        }
    }

    private abstract class AoiPlaceholderHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView textView;
        View parentView;

        public AoiPlaceholderHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iase_icon);
            parentView = itemView.findViewById(R.id.iase_parent);
            textView = itemView.findViewById(R.id.iase_text);
        }
    }

    private class AoiBlankHolder extends AoiPlaceholderHolder {
        public AoiBlankHolder(View itemView) {
            super(itemView);
        }
    }

    private class AoiEmptyHolder extends AoiPlaceholderHolder {
        public AoiEmptyHolder(View itemView) {
            super(itemView);
            // Forces the placeholder's parent to MATCH_PARENT height (-1) so the single empty row
            // fills the list. It creates params if none exist.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) parentView.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(-1, -1);
            }
            lp.height = -1;
            parentView.setLayoutParams(lp);
            textView.setText(R.string.aoi_empty);
        }
    }

    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the bean stored by bindAoiItem. A button that was never bound yields null,
            // which toggleFollow ignores.
            AoiSubscribeBean aoiBean = (AoiSubscribeBean) v.getTag(R.id.aoibean);
            toggleFollow(aoiBean);
        }
    };

    private void updateFollowButton(TextView button, boolean followed) {
        // The status tag records the style last applied, and a request matching it returns early.
        // Styling therefore runs only on a real change or for an untagged button.
        String tag = (String) button.getTag(R.id.aoibean_subscribe_status);
        LogUtils.i("aoi", "tag " + tag + ", " + followed);
        if (subscribeTag.equals(tag) && followed) {
            return;
        }
        if (recommendTag.equals(tag) && !followed) {
            return;
        }
        if (followed) {
            button.setText(R.string.followed);
            button.setTextColor(0xffaaacb3);
            button.setTag(R.id.aoibean_subscribe_status, subscribeTag);
            button.setBackgroundResource(R.drawable.shape_map_aoi_cancel_follow);
        } else {
            button.setText(R.string.follow);
            button.setTextColor(0xff2e3033);
            button.setTag(R.id.aoibean_subscribe_status, recommendTag);
            button.setBackgroundResource(R.drawable.shape_corner_green);
        }
    }

    /**
     * Chooses by the bean's current flag: y cancels and anything else follows. The flag itself is
     * not changed here; only updateAoiFollowState or changeAoiSubscribeStatus rewrite it.
     */
    private void toggleFollow(AoiSubscribeBean bean) {
        if (bean == null) {
            return;
        }
        if ("y".equals(bean.getIsFollow())) {
            followController.cancelFollowAoi(bean.getAoiId());
        } else {
            followController.followAoi(bean.getAoiId(), bean.getAoiName());
        }
    }

    private View.OnClickListener foldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches to the full subscription list from the last refresh; getItemCount then
            // leaves out the recommendations.
            subscribeMode = true;
            subscribeList.clear();
            subscribeList.addAll(allSubscribeList);
            notifyDataSetChanged();
        }
    };

    private View.OnClickListener aoiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AoiSubscribeBean subscribeBean = (AoiSubscribeBean) v.getTag();
            if (subscribeBean == null) {
                return;
            }
            // Opens the feed from the top activity; if the stack has no activity, the tap is
            // ignored.
            if (ActivityStack.getInstance().getTopActivity() != null) {
                RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), subscribeBean.getAoiId(), subscribeBean.getAoiName(), subscribeBean.getCity(), 2, false);
            }
        }
    };

    /**
     * Updates the first matching bean in each list. Recommend positions add the header row when
     * there are no subscriptions. Example: with 3 subscriptions, a match at recommendation 2
     * rebinds position 5; with none, a match at 0 rebinds position 1.
     */
    public void updateAoiFollowState(String targetAoiId, String isFollow) {
        if (TextUtils.isEmpty(targetAoiId)) {
            return;
        }
        for (int i = 0; i < subscribeList.size(); i++) {
            AoiSubscribeBean bean = subscribeList.get(i);
            if (targetAoiId.equals(bean.getAoiId())) {
                bean.setIsFollow(isFollow);
                notifyItemChanged(i);
                break;
            }
        }
        for (int i = 0; i < recommendList.size(); i++) {
            AoiSubscribeBean bean = recommendList.get(i);
            if (targetAoiId.equals(bean.getAoiId())) {
                bean.setIsFollow(isFollow);
                notifyItemChanged((subscribeList.size() == 0 ? 1 : subscribeList.size()) + i);
                break;
            }
        }

    }

    public void changeAoiSubscribeStatus(String targetAoiId, boolean follow) {
        if (TextUtils.isEmpty(targetAoiId)) {
            return;
        }
        // Uses the same lookup and position math as updateAoiFollowState. The boolean maps to the
        // stored flag as follows: true writes n and false writes y.
        String s = follow ? "n" : "y";
        for (int i = 0; i < subscribeList.size(); i++) {
            AoiSubscribeBean bean = subscribeList.get(i);
            if (targetAoiId.equals(bean.getAoiId())) {
                bean.setIsFollow(s);
                notifyItemChanged(i);
                break;
            }
        }
        for (int i = 0; i < recommendList.size(); i++) {
            AoiSubscribeBean bean = recommendList.get(i);
            if (targetAoiId.equals(bean.getAoiId())) {
                bean.setIsFollow(s);
                notifyItemChanged((subscribeList.size() == 0 ? 1 : subscribeList.size()) + i);
                break;
            }
        }
    }
}
