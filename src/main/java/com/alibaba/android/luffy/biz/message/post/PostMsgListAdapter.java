/*
 * Shows post message items in a RecyclerView, choosing one of four row layouts from each item's
 * numeric type. getItemViewType returns the bean's type, and onCreateViewHolder and
 * onBindViewHolder map the same type groups (2/3/6, 4/5, 7/8, and everything else) to a holder
 * class and a binder. The two switches must change together, or a binder's cast to its holder
 * class fails. Binders store the bean in the holder and in view tags. Clicks read it back: avatar
 * taps go through the shared avatarClickListener, other taps through handleItemClick, which opens
 * a post detail, comment list or place feed.
 */
package com.alibaba.android.luffy.biz.message.post;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedPostHelper;
import com.alibaba.android.luffy.biz.feedadapter.utils.TimeFormatUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.UrlUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostMsgBean;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PostMsgListAdapter extends RecyclerView.Adapter {
    /**
     * Log tag used only when parsing a reply link in bindCommentViewHolder fails.
     */
    private final String TAG = "PostMsgListAdapter";

    @Override
    public int getItemViewType(int position) {
        // The bean's raw type is the view type, so any number not named in the two switches below
        // gets the like row and binder.
        return messages.get(position).getType();
    }

    /**
     * Backing list owned by the adapter; refreshList and loadMoreList change it in place, and
     * getList hands out this same instance.
     */
    private List<PostMsgBean> messages = new ArrayList<>();

    private final PostMsgListActivity activity;
    /**
     * Pixel width from a dimension resource, passed to every thumbnail URL built for the post
     * picture.
     */
    private int picWidth;
    /**
     * Display strings are read once here and reused on every bind; privateReplyTips is used as a
     * String.format pattern that takes one argument.
     */
    private String atYouText;
    private String commentAppendText;
    private String commentLikeAppendText;
    private final String privateCommentTips;
    private String replyAppendText;
    private final String privateReplyTips;

    /**
     * The activity supplies resources and is also the target of every showPostDetailView call made
     * from handleItemClick.
     */
    PostMsgListAdapter(PostMsgListActivity activity) {
        this.activity = activity;
        picWidth = activity.getResources().getDimensionPixelSize(R.dimen.like_list_post_pic_width) ;
        atYouText = activity.getResources().getString(R.string.at_you_text);
        commentAppendText = activity.getString(R.string.comment_append);
        privateCommentTips = activity.getString(R.string.private_comment_tips);
        commentLikeAppendText = activity.getString(R.string.comment_like_append);
        replyAppendText = activity.getString(R.string.reply_append);
        privateReplyTips = activity.getString(R.string.private_reply_tips);
    }

    /**
     * Shared by every holder's avatar; it reads the bean from the avatar's tag, so each binder
     * must set that tag.
     */
    private View.OnClickListener avatarClickListener = (view) -> {
        PostMsgBean bean = (PostMsgBean) view.getTag();
        if (bean == null)
            return;
        // A non-zero comeFrom shows the not_real_user_tips toast instead of navigating; the same
        // flag makes handleItemClick ignore every tap except the post picture.
        if (bean.getComeFrom() != 0) {
            ToastUtils.show(RBApplication.getInstance(), R.string.not_real_user_tips, Toast.LENGTH_SHORT);
            return;
        }
        try {
            // Navigation starts from the current top activity rather than the adapter's own
            // activity; with no top activity nothing happens, and exceptions are only printed.
            if (ActivityStack.getInstance().getTopActivity() != null) {
                RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(),
                        Long.toString(bean.getSenderId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Row used for every type outside the other groups; both the row and the post picture go to
     * handleItemClick.
     */
    private class LikeListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private SimpleDraweeView avatar;
        private SimpleDraweeView postPic;
        private TextView nick;
        private TextView time;
        private ImageView scoreType;
        /**
         * Set by the binder; null until the first bind, in which case handleItemClick returns at
         * once.
         */
        private PostMsgBean bean;

        public LikeListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = itemView.findViewById(R.id.ill_avatar);
            postPic = itemView.findViewById(R.id.ill_post_pic);
            nick = itemView.findViewById(R.id.ill_nick);
            time = itemView.findViewById(R.id.ill_time);
            scoreType = itemView.findViewById(R.id.ill_score_type);

            itemView.setOnClickListener(this);
            postPic.setOnClickListener(this);

            avatar.setOnClickListener(avatarClickListener);
        }

        @Override
        public void onClick(View v) {
            // The holder passes its own postPic so handleItemClick can tell a picture tap from a
            // row tap.
            handleItemClick(v, bean, postPic);
        }
    }

    /**
     * Row shared by types 2, 3 and 6; taps on the row, the comment text or the picture go to
     * handleItemClick.
     */
    private class CommentListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private SimpleDraweeView avatar;
        private SimpleDraweeView postPic;
        private TextView nick;
        private TextView time;
        private TextView comment;
        private TextView nickAppend;
        private final View privateGuide;
        private PostMsgBean bean;

        private CommentListViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.icl_avatar);
            postPic = itemView.findViewById(R.id.icl_post_pic);
            nick = itemView.findViewById(R.id.icl_nick);
            time = itemView.findViewById(R.id.icl_time);
            comment = itemView.findViewById(R.id.icl_comment);
            // LinkMovementMethod makes the link spans from handleComment clickable, while the
            // click listener set below still sends other taps to handleItemClick.
            comment.setMovementMethod(LinkMovementMethod.getInstance());
            nickAppend = itemView.findViewById(R.id.icl_nick_append);
            // Visibility of this guide is set on every bind in bindCommentViewHolder.
            privateGuide = itemView.findViewById(R.id.icl_private_guide);
            this.itemView = itemView;
            comment.setOnClickListener(this);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            postPic.setOnClickListener(this);

            avatar.setOnClickListener(avatarClickListener);
        }

        @Override
        public void onClick(View v) {
            handleItemClick(v, bean, postPic);
        }
    }

    /**
     * Row for types 4 and 5; taps on the row or the comment text go to handleItemClick, where a
     * comment-text tap on type 5 also asks for the comment list.
     */
    private class AtListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public View itemView;
        private SimpleDraweeView avatar;
        private SimpleDraweeView postPic;
        public TextView nick;
        public TextView time;
        public TextView comment;
        public TextView nickAppend;
        private PostMsgBean bean;

        @Override
        public void onClick(View v) {
            handleItemClick(v, bean, postPic);
        }

        private AtListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = itemView.findViewById(R.id.aal_avatar);
            postPic = itemView.findViewById(R.id.aal_post_pic);
            nick = itemView.findViewById(R.id.aal_nick);
            time = itemView.findViewById(R.id.aal_time);
            comment = itemView.findViewById(R.id.aal_comment);
            comment.setMovementMethod(LinkMovementMethod.getInstance());
            nickAppend = itemView.findViewById(R.id.aal_nick_append);
            comment.setOnClickListener(this);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);

            avatar.setOnClickListener(avatarClickListener);
        }
    }

    /**
     * Row for types 7 and 8; it has no nick field, and the row and content text send taps to
     * handleItemClick.
     */
    private class MarkPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemView;
        private SimpleDraweeView avatar;
        private SimpleDraweeView postPic;
        public TextView time;
        public TextView content;
        private PostMsgBean bean;

        public MarkPlaceViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = itemView.findViewById(R.id.mal_avatar);
            postPic = itemView.findViewById(R.id.mal_post_pic);
            time = itemView.findViewById(R.id.mal_time);
            content = itemView.findViewById(R.id.mal_content);
            content.setOnClickListener(this);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);

            avatar.setOnClickListener(avatarClickListener);
        }

        @Override
        public void onClick(View v) {
            handleItemClick(v, bean, postPic);
        }
    }

    /**
     * Picks the destination of a row tap from the bean's type and which view was tapped; postPic
     * is passed on to showPostDetailView as its view argument.
     */
    private void handleItemClick(View v, PostMsgBean bean, View postPic) {
        if (bean == null)
            return;
        // For a non-zero comeFrom, only a tap on the post picture continues.
        if (bean.getComeFrom() != 0  && v != postPic)
            return;
        // Types 2, 3 and 6: a tap on the comment row's picture opens the plain detail; any other
        // tap also hands over a runnable that opens the comment score list with the argument 2.
        if (bean.getType() == 2 || bean.getType() == 3 || bean.getType() == 6) {
            if (v.getId() == R.id.icl_post_pic)
                activity.showPostDetailView(postPic, bean.getPostId(), null, true);
            else {
                if (bean.getType() == 6) {
                    activity.showPostDetailView(postPic, bean.getPostId(), () -> {
                        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(activity,
                                bean.getPostId(), 2);
                    }, true);
                } else {
                    // Example: parentId 12 and commentId 55 pass root 12 and comment 55; parentId
                    // 0 and commentId 55 pass 55 for both.
                    long rootCommentId = bean.getParentId();
                    long commentId = bean.getCommentId();
                    // A comment without a parent is its own root
                    if (rootCommentId == 0) {
                        rootCommentId = bean.getCommentId();
                        commentId = rootCommentId;
                    }
                    // Copies are needed because the lambda below may only capture effectively
                    // final locals.
                    long finalRootCommentId = rootCommentId;
                    long finalCommentId = commentId;
                    activity.showPostDetailView(postPic, bean.getPostId(), () -> {
                        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(activity,
                                bean.getPostId(), 2, finalRootCommentId, finalCommentId, bean.getSenderName(), bean.getSenderId(), bean.getInPrivate());
                    }, true);
                }
            }
        } else if (bean.getType() == 5 || bean.getType() == 4) {
            final Runnable pendingCommentRunnable;
            int commentFlag = 0;
            // The flag becomes 1 only for a comment-text tap on type 5; a type 4 tap anywhere, or
            // a row tap on type 5, yields a null runnable and opens only the detail.
            if (v.getId() == R.id.aal_comment && bean.getType() == 5) {
                commentFlag = 1;
            }
            int finalCommentFlag = commentFlag;
            pendingCommentRunnable = finalCommentFlag != 0 ? () -> {
                RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(activity, bean.getPostId(), finalCommentFlag);
            } : null;
            activity.showPostDetailView(postPic, bean.getPostId(), pendingCommentRunnable, true);
        } else if (bean.getType() == 8) {
            // The place feed needs both ids; if either is empty the tap does nothing and no detail
            // is opened.
            if (TextUtils.isEmpty(bean.getAoiId()) || TextUtils.isEmpty(bean.getPoiId())) {
                return;
            }
            RBActivityLauncherUtils.enterPoiFeed(activity,bean.getAoiId(), bean.getPoiId(), "");
        } else {
            // Every remaining type, including 7 and all like-row types, opens the post detail with
            // no follow-up runnable.
            activity.showPostDetailView(postPic, bean.getPostId(), null, true);
        }
    }

    private static final String ANCHOR_CLOSE_TAG = "</a>";


    /**
     * Sets holder.bean for row taps and the avatar tag for avatarClickListener before filling the
     * views.
     */
    private void bindLikeViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LikeListViewHolder viewHolder = (LikeListViewHolder) holder;
        PostMsgBean bean = messages.get(position);
        viewHolder.bean = bean;
        viewHolder.itemView.setTag(bean);
        viewHolder.avatar.setTag(bean);
        viewHolder.avatar.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(bean.getSenderAvatar()));
        viewHolder.postPic.setImageURI(OssImageUrlBuilder.getThumbnailUrl(bean.getCoverUrl(), picWidth, false));
        viewHolder.nick.setText(bean.getSenderName());
        viewHolder.time.setText(TimeFormatUtils.getTimeText(bean.getGmtCreate()));
        // The score icon is chosen from the bean's mood through FeedPostHelper.
        viewHolder.scoreType.setImageResource(FeedPostHelper.getScoreDrawableByMood(bean.getMood()));
    }

    /**
     * Fills a comment row and works out whether the comment is a reply, to whom it is addressed,
     * and which suffix follows the nick.
     */
    private void bindCommentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommentListViewHolder viewHolder = (CommentListViewHolder) holder;
        PostMsgBean bean = messages.get(position);
        viewHolder.bean = bean;
        viewHolder.itemView.setTag(bean);
        // Every tappable view gets the bean as its tag, and the avatar relies on it.
        viewHolder.postPic.setTag(bean);
        viewHolder.comment.setTag(bean);
        viewHolder.avatar.setTag(bean);
        viewHolder.avatar.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(bean.getSenderAvatar()));
        viewHolder.postPic.setImageURI(OssImageUrlBuilder.getThumbnailUrl(bean.getCoverUrl(), picWidth, false));
        viewHolder.nick.setText(bean.getSenderName());
        viewHolder.time.setText(TimeFormatUtils.getTimeText(bean.getGmtCreate()));
        String comment = bean.getContent();
        CharSequence handleComment = URLSpanNoUnderline.handleComment(comment);
        String trueContent ="";
        String replierName = "";
        boolean replier = false;
        // True when the sender is the current user; the uid is a String, so the numeric senderId
        // is converted before comparing.
        boolean meComment = UserManager.getInstance().getUid().equals(String.valueOf(bean.getSenderId()));
        String you = viewHolder.itemView.getContext().getString(R.string.you);
        // 先看text里是否包含回复
        try {
            if (handleComment instanceof SpannableStringBuilder) {
                // Only the first link span is examined; later links never mark a reply.
                URLSpanNoUnderline[] urlSpanNoUnderlines = ((SpannableStringBuilder) handleComment).getSpans(0, comment.length(), URLSpanNoUnderline.class);
                if (urlSpanNoUnderlines != null && urlSpanNoUnderlines.length > 0) {
                    URLSpanNoUnderline spanNoUnderline = urlSpanNoUnderlines[0];
                    String url = spanNoUnderline.getURL();
                    // The bare URL is wrapped in anchor markup so it can go through
                    // parseImpressionUrl; a reply needs at least three parts and a URL containing
                    // "reply", with part 1 compared against the current uid.
                    String toParse = "<a href=\"" + url + "\"></a>";
                    String[] results = UrlUtils.parseImpressionUrl(toParse);
                    if (results != null && results.length >= 3) {
                        if (url.contains("reply")) {
                            String aimedRid = results[1];
                            replier = true;
                            String currentUid = UserManager.getInstance().getUid();
                            // Example: with current uid "100", part 1 "100" and sender 200, the
                            // name becomes the "you" string; if the sender is 100, the name is the
                            // span's own text.
                            if (!meComment && currentUid.equals(aimedRid)) {
                                replierName = you;
                            } else {
                                replierName = handleComment.toString().substring(spanNoUnderline.getStart(), spanNoUnderline.getEnd());
                            }
                            // The body is everything after the link span, so the addressee link is
                            // dropped from it.
                            trueContent = handleComment.toString().substring(spanNoUnderline.getEnd());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the parse treats the comment as a non-reply, leaving the replyToId
            // check below to decide.
            LogUtils.e(TAG, "parse replier error: " + e);
            replier = false;
        }

        if (!replier) {
            // Fallback: a non-zero replyToId marks a reply whose body is the whole comment;
            // replierName stays empty, so a private reply suffix is formatted with an empty name.
            if (bean.getReplyToId() == 0L) {
                replier = false;
            } else {
                replier = true;
                trueContent = comment;
            }
        }

        int type = bean.getType();
        // Private only when inPrivate is exactly "1"; null or any other value counts as public.
        final boolean isPrivate = "1".equals(bean.getInPrivate());
        if (!meComment && isPrivate) {
            // The preference flag is turned off the first time the guide shows, so it appears on
            // one bind only and is hidden after 5000 ms through the application's postDelayed.
            boolean show = PreferenceUtils.getInstance().getBoolean("PostCommentScoreListActivity_show_private_guide", true);
            if (show) {
                PreferenceUtils.getInstance().putBoolean("PostCommentScoreListActivity_show_private_guide", false);
                viewHolder.privateGuide.setVisibility(View.VISIBLE);
                RBApplication.getInstance().postDelayed(() -> viewHolder.privateGuide.setVisibility(View.GONE), 5000);
            } else {
                // GONE is set explicitly because a recycled holder may still show the guide from
                // an earlier bind.
                viewHolder.privateGuide.setVisibility(View.GONE);
            }
        } else
            viewHolder.privateGuide.setVisibility(View.GONE);

        // A private reply shows only the plain body string without link spans; every other case
        // shows the spanned comment.
        viewHolder.comment.setText(replier && isPrivate ? trueContent : handleComment);
        // The suffix is set only for 2, 3 and 6, the only types routed to this binder.
        switch (type) {
            case 2:
                if (replier) {
                    // Example: a private reply addressed to the current user formats
                    // privateReplyTips with the "you" string; a public reply uses replyAppendText.
                    viewHolder.nickAppend.setText(isPrivate ? String.format(privateReplyTips, replierName) : replyAppendText);
                } else
                    viewHolder.nickAppend.setText(isPrivate? privateCommentTips : commentAppendText);
                break;
            case 3:
                // For a private type 3, the current user's name fills the pattern when they are
                // the sender; otherwise a prefixed form of the "you" string does.
                viewHolder.nickAppend.setText(isPrivate ? String.format(privateReplyTips, meComment ? UserManager.getInstance().getUserName() : "了" + you) : replyAppendText);
                break;
            case 6:
                viewHolder.nickAppend.setText(commentLikeAppendText);
                break;
        }
    }

    /**
     * Suffix text is always atYouText, and the comment keeps its clickable link spans.
     */
    private void bindAtViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PostMsgBean bean = messages.get(position);
        AtListViewHolder viewHolder = (AtListViewHolder) holder;
        viewHolder.bean = bean;
        viewHolder.itemView.setTag(bean);
        viewHolder.postPic.setTag(bean);
        viewHolder.comment.setTag(bean);
        viewHolder.avatar.setTag(bean);
        viewHolder.avatar.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(bean.getSenderAvatar()));
        viewHolder.nick.setText(bean.getSenderName());
        viewHolder.postPic.setImageURI(OssImageUrlBuilder.getThumbnailUrl(bean.getCoverUrl(), picWidth, false));
        viewHolder.time.setText(TimeFormatUtils.getTimeText(bean.getGmtCreate()));
        viewHolder.comment.setText(URLSpanNoUnderline.handleComment(bean.getContent()));
        viewHolder.nickAppend.setText(atYouText);
    }

    /**
     * Fills a place row; only the avatar gets a tag, while row and content taps read holder.bean.
     */
    private void bindMarkPlaceViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PostMsgBean bean = messages.get(position);
        MarkPlaceViewHolder viewHolder = (MarkPlaceViewHolder) holder;
        viewHolder.bean = bean;
        viewHolder.itemView.setTag(bean);
        viewHolder.avatar.setTag(bean);
        viewHolder.avatar.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(bean.getSenderAvatar()));
        viewHolder.postPic.setImageURI(OssImageUrlBuilder.getThumbnailUrl(bean.getCoverUrl(), picWidth, false));
        viewHolder.time.setText(TimeFormatUtils.getTimeText(bean.getGmtCreate()));
        viewHolder.content.setText(URLSpanNoUnderline.handleComment(bean.getContent()));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case 2:
            case 3:
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_list, parent, false);
                holder = new CommentListViewHolder(view);
                break;
            case 4:
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_at_list, parent, false);
                holder = new AtListViewHolder(view);
                break;
            case 7:
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark_place, parent, false);
                holder = new MarkPlaceViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like_list, parent, false);
                holder = new LikeListViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The groups here must match onCreateViewHolder exactly, since each binder casts the
        // holder to the class created for that group.
        switch (getItemViewType(position)) {
            case 2:
            case 3:
            case 6:
                bindCommentViewHolder(holder, position);
                break;
            case 4:
            case 5:
                bindAtViewHolder(holder, position);
                break;
            case 7:
            case 8:
                bindMarkPlaceViewHolder(holder, position);
                break;
            default:
                bindLikeViewHolder(holder, position);
                break;
        }
    }

    /**
     * Returns the live backing list, so a caller's edits skip the adapter's change notifications.
     */
    public List<PostMsgBean> getList() {
        return messages;
    }

    /**
     * Replaces all items; a null list leaves the adapter empty.
     */
    public void refreshList(List<PostMsgBean> list) {
        messages.clear();
        if (list != null)
            messages.addAll(list);
        // Every row is redrawn, not only the changed ones.
        notifyDataSetChanged();
    }

    /**
     * Appends a page of items; a null list adds nothing but still triggers a full redraw.
     */
    public void loadMoreList(List<PostMsgBean> list) {
        if (list != null)
            messages.addAll(list);
        notifyDataSetChanged();
    }
}
