/*
 * Drives a single header row for a live feed, showing a post's cover image, the sender's circular
 * avatar and a "name + location" title. setData copies the post's values into fields and then
 * rebinds. onCreateViewHolder inflates the header only once and returns that same holder on every
 * call. onBindViewHolder ignores its arguments and pushes the stored fields into that cached
 * holder, so data set before the holder exists appears once the list binds it. Tapping the avatar
 * opens the sender's user home using the stored senderId. The photo-wall data hooks are overridden
 * with empty bodies.
 */
package com.alibaba.android.luffy.biz.livefeed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.PhotoWallAdapter;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class LiveFeedHeadAdapter extends PhotoWallAdapter {

    private View headView;
    private LiveFeedHeadViewHolder viewHolder;
    /**
     * Starts as 32 and is passed to the avatar URL builder as is until onCreateViewHolder replaces
     * it with 32dp in pixels for the current screen.
     */
    private int avatarSize = 32;

    private String coverUrl;
    private String avatarUrl;
    private String senderName;
    private String location;
    private long senderId;

    /**
     * Reads senderId at click time, so the latest setData wins; before any data it sends "0".
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), Long.toString(senderId));
        }
    };

    @Override
    public void onBindViewHolder(PhotoWallAdapter holder, int position) {
        // setData calls this with (null, 0) before any holder may exist, so the method returns
        // here and the fields wait for the first real bind.
        if (viewHolder == null) {
            return;
        }

        viewHolder.avatarView.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(avatarUrl, avatarSize));
        viewHolder.coverView.setImageURI(OssImageUrlBuilder.getFeedPicUrl(coverUrl));

        String titleText = "";
        // The title appears only when both name and location are non-empty; for example, a known
        // sender with no city or AOI gets an empty title.
        if (!TextUtils.isEmpty(senderName) && !TextUtils.isEmpty(location)) {
            titleText = RBApplication.getInstance().getResources().getString(R.string.live_feed_title,
                    senderName, location);
        }
        viewHolder.titleView.setText(titleText);
    }

    @Override
    public void setUserPicList(List<PhotoWallMediaBean> headPictures) {

    }

    @Override
    public void refreshDataToViewHolder(Object data) {

    }

    @Override
    public void incrementDataToViewHolder(Object data) {
    }

    @Override
    public int getHeadViewLayoutID() {
        return R.layout.item_live_feed_head;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first call inflates, and it uses the first parent's context for the dp
        // conversion; later calls return the same holder for any parent or viewType.
        if (viewHolder == null) {
            avatarSize = SystemUtils.dp2px(parent.getContext(), 32.0F);
            headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_feed_head, parent, false);
            viewHolder = new LiveFeedHeadViewHolder(headView);
        }
        return viewHolder;
    }

    private class LiveFeedHeadViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView coverView;
        private SimpleDraweeView avatarView;
        private TextView titleView;

        public LiveFeedHeadViewHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.ilfh_cover);
            avatarView = itemView.findViewById(R.id.ilfh_avatar);
            avatarView.setOnClickListener(avatarClickListener);
            titleView = itemView.findViewById(R.id.ilfh_title);
        }
    }

    /**
     * A null post resets every field to empty and senderId to 0, then returns without rebinding,
     * so the views keep their old content until the next bind.
     */
    public void setData(PostModel data) {
        if (data == null) {
            coverUrl = "";
            avatarUrl = "";
            location = "";
            senderId = 0;
            senderName = "";
            return;
        }
        // The cover comes from the post detail's AOI image; a post without detail gets an empty
        // cover URL.
        if (data.getPostDetail() != null) {
            coverUrl = data.getPostDetail().getAoiImage();
        } else {
            coverUrl = "";
        }
        avatarUrl = data.getSenderAvatar();
        senderName = data.getSenderName();
        // Location joins the post's city and AOI name through the shared string helper, and its
        // result feeds the title check above.
        location = StringUtils.combineCityAndAoiName(data.getCity(), data.getAoiName());
        senderId = data.getSenderId();
        // Rebinds immediately so an already shown header updates; this does nothing if the holder
        // has not been created yet.
        onBindViewHolder(null, 0);
    }
}
