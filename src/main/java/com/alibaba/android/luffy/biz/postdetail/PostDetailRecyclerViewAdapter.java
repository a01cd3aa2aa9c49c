/*
 * Drives the post detail list: one RecyclerView adapter lays out a fixed row order of media, post
 * info, comment count, one row per comment, and a trailing placeholder, so list index i of the
 * comments maps to adapter position i + 3. The post's content-type code, mapped once by initType,
 * picks the media row: image, video or animated graph, star-face comparison, or a bare unknown
 * layout. Holder constructors store themselves in shared fields (mVideoHolder, mInfoHolder,
 * mPlaceHolder, mAnimateView), and the screen's lifecycle, scoring and video-moving calls act
 * through those fields. Bind steps record measured heights of the comment-count and comment rows,
 * and resetPlaceZoneHeight uses them to size the placeholder so the content can scroll up under
 * the top bar. Double taps on media fire the like callback and the like animation; comment taps,
 * long presses and deletions go to listeners and dialogs.
 */
package com.alibaba.android.luffy.biz.postdetail;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.PostDateHelper;
import com.alibaba.android.luffy.biz.feedadapter.utils.PostScoreViewUtils;
import com.alibaba.android.luffy.biz.feedadapter.utils.PostUserInfoUtils;
import com.alibaba.android.luffy.biz.feedadapter.utils.UserOperateUtils;
import com.alibaba.android.luffy.biz.feedadapter.utils.ViewMeasureUtils;
import com.alibaba.android.luffy.biz.home.feed.view.AutoChangeSizeDraweeView;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RedirectHelper;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.DoubleClickableLinearLayout;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.luffy.widget.dialog.RBNormalDialog;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.StarContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_infrastructure.listener.DoubleClickListener;
import com.alibaba.android.rainbow_infrastructure.rbplayer.listener.RBVideoViewCallBack;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PostDetailRecyclerViewAdapter extends RecyclerView.Adapter {
    private static final String TAG = "PostDetailAdapter";
    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding rows;
     * ITEM_IMAGE, ITEM_VIDEO, ITEM_STAR_FACE and ITEM_UNKNOWN can only appear at adapter position
     * 0, through mItemType.
     */
    private static final int ITEM_IMAGE = 0;
    private static final int ITEM_VIDEO = 1;
    private static final int ITEM_CONTENT = 2;
    private static final int ITEM_COMMENT_COUNT = 3;
    private static final int ITEM_COMMENT = 4;

    private static final int ITEM_PLACEHOLDER = 5;

    /**
     * Content-type codes compared against the post's other-content type in initType,
     * onBindVideoHolder and onBindStarFaceHolder; the two impression codes are also compared with
     * the first part of the parsed impression URL in InfoHolder.
     */
    private final String PICTURE = "p";
    private final String VIDEO = "v";
    private final String GRAPH = "g";
    private final String STAR_FACE = "t";
    private final String USER_IMPRESSION = "u";
    private final String FACE_IMPRESSION = "f";

    private static final int ITEM_UNKNOWN = 8;

    private static final int ITEM_GRAPH = 6;
    private static final int ITEM_STAR_FACE = 7;

    /**
     * Adapter position of the post info row; refreshComments starts its change range here, and
     * resetPlaceZoneHeight treats a first visible position above CONTENT_POSITION + 1 (the count
     * row) as scrolled into the comments.
     */
    private static final int CONTENT_POSITION = 1;
    // extra offset added to the placeholder height
    public static final int PLACE_ZONE_OFFSET = -ScreenUtils.dp2px(10);
    /**
     * Wrappers rather than plain beans so each comment can carry the row height measured when it
     * was bound.
     */
    private List<CommentBeanWrapper> mCommentList = new ArrayList<>();
    /**
     * Height of the comment-count row measured in onBindCommentCountHolder; it stays 0 until that
     * row has been bound once.
     */
    private int mCommentCountHeight;
    private PostBean mPostBean;
    private PostScoreViewUtils.ScoreAnimCallback mScoreAnimCallback;

    /**
     * Set by the InfoHolder and VideoHolder constructors, so each points at the most recently
     * created holder of its kind and is null until one exists; the public video and score methods
     * act only through these.
     */
    private InfoHolder mInfoHolder;
    private VideoHolder mVideoHolder;
    /**
     * Result of initType; the default 0 equals ITEM_IMAGE, which is what position 0 reports if the
     * post was null at construction.
     */
    private int mItemType;

    private PlaceHolder mPlaceHolder;

    /**
     * A value of -1 means no margin was requested; onBindVideoHolder applies the stored value only
     * when it is positive.
     */
    private int mMuteMarginBottom = -1;
    private View.OnClickListener mContentClickListener;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    /**
     * When true, the media and info rows are collapsed through HideableViewHolder.setVisible on
     * every bind.
     */
    private boolean mHideContents;

    /**
     * Overwritten by each ImageHolder, VideoHolder and StarFaceHolder constructor, so the like
     * animation plays in whichever media row was created last.
     */
    private LottieAnimationView mAnimateView;
    private boolean mEnableRotation = true;

    /**
     * True until the first refreshComments call; while true the placeholder shows a progress view
     * instead of the empty-comments view.
     */
    private boolean mCommentLoading = true;

    private PostLikeCallback mPostLikeCallback;

    private RBVideoView.VideoStateListener mVideoStateChangedCallback;

    private OperateCallback mOperateCallback;

    /**
     * Defaults hideContents to false and then, through the next constructor, rotation hints to
     * enabled.
     */
    public PostDetailRecyclerViewAdapter(RecyclerView recyclerView, PostBean postBean) {
        this(recyclerView, postBean, false);
    }

    public PostDetailRecyclerViewAdapter(RecyclerView recyclerView, PostBean postBean, boolean hideContents) {
        this(recyclerView, postBean, hideContents, true);
    }

    /**
     * initType runs last so mItemType already matches the post before the RecyclerView asks for
     * the first view type.
     */
    public PostDetailRecyclerViewAdapter(RecyclerView recyclerView, PostBean postBean, boolean hideContents, boolean enableRotation) {
        mRecyclerView = recyclerView;
        mPostBean = postBean;
        mHideContents = hideContents;
        mEnableRotation = enableRotation;
        initType();
    }

    public void setScoreCallback(PostScoreViewUtils.ScoreAnimCallback callback) {
        mScoreAnimCallback = callback;
    }

    public void setOperateCallback(OperateCallback callback) {
        mOperateCallback = callback;
    }

    /**
     * Compared by reference, so passing the same instance does nothing. The current video is
     * paused and isPrepared cleared so the next bind reloads video info for the new post. With a
     * non-null post the old comments are dropped and the media type recomputed before a full
     * refresh; a null post only replaces the field.
     */
    public void setPostBean(PostBean postBean) {
        if (postBean != mPostBean) {
            LogUtils.i(TAG, "setPostBean");
            if (mVideoHolder != null) {
                mVideoHolder.isPrepared = false;
                mVideoHolder.videoView.pause();
            }
            mPostBean = postBean;
            if (mPostBean != null) {
                mCommentList.clear();
                initType();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A full refresh is needed because the hidden state is applied inside each media and info
     * row's bind.
     */
    public void setHideContents(boolean hide) {
        if (mHideContents != hide) {
            mHideContents = hide;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all comments and ends the loading state, then marks rows from the info row onward
     * as changed so the count row, comment rows and placeholder rebind with the new list and empty
     * state.
     */
    public void refreshComments(List<CommentBean> comments) {
        mCommentList.clear();
        if (comments != null) {
            CommentBeanWrapper.addAll(mCommentList, comments);
        }
        mCommentLoading = false;
        notifyItemRangeChanged(CONTENT_POSITION, getItemCount());
    }

    /**
     * Empty or null input is ignored. Example: with 5 comments already shown and 2 appended, rows
     * are inserted at positions 8 and 9, just before the placeholder.
     */
    public void appendComments(List<CommentBean> comments) {
        if (comments != null && comments.size() > 0) {
            int total = mCommentList.size();
            CommentBeanWrapper.addAll(mCommentList, comments);
            // Comment rows start at adapter position 3, so the new ones go in after the old ones.
            notifyItemRangeInserted(total + 3, comments.size());
        }
    }

    /**
     * The position is an index into the comment list, not an adapter position; a full refresh also
     * rebinds the count and placeholder rows.
     */
    public void addComment(CommentBean comment, int position) {
        mCommentList.add(position, CommentBeanWrapper.coppyFrom(comment));
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding the same wrapper objects, so edits to the elements show in the
     * adapter while adding or removing items in the returned list does not.
     */
    public List<CommentBean> getCommentList() {
        return CommentBeanWrapper.toCommentBeanList(mCommentList);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Every case inflates a layout and wraps it in its holder; a view type not listed leaves the
     * holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_IMAGE:
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_post_detail_image, parent, false);
                holder = new ImageHolder(view);
                break;
            case ITEM_VIDEO:
            case ITEM_GRAPH:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_post_detail_video, parent, false);
                holder = new VideoHolder(view);
                break;
            case ITEM_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_post_detail_content, parent, false);
                holder = new InfoHolder(view);
                break;
            case ITEM_COMMENT_COUNT:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_post_detail_comment_count, parent, false);
                holder = new CommentCountHolder(view);
                break;
            case ITEM_COMMENT:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_post_detail_comment, parent, false);
                holder = new CommentHolder(view);
                break;
            case ITEM_PLACEHOLDER:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_post_detail_place, parent, false);
                holder = new PlaceHolder(view);
                break;
            case ITEM_STAR_FACE:
                // Inflated with no parent, so the view has no layout params yet;
                // StarFaceHolder.setVisible creates them on first bind, and the unknown branch
                // below sets them here.
                view = View.inflate(parent.getContext(), R.layout.item_post_detail_star_face, null);
                holder = new StarFaceHolder(view);
                break;
            case ITEM_UNKNOWN:
                view = View.inflate(parent.getContext(), R.layout.item_post_detail_unknown, null);
                // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so the unknown-type row
                // spans the list width.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(-1, -2);
                }
                lp.width = -1;
                view.setLayoutParams(lp);
                holder = new UnknownTypeHolder(view);
                break;
        }
        return holder;
    }

    /**
     * The type is recomputed from the position rather than from the holder; comment rows subtract
     * the three leading rows, so position 3 binds list index 0. Unknown-type rows have no case and
     * keep their inflated layout.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM_IMAGE:
                onBindImageHolder((ImageHolder) holder, position);
                break;
            case ITEM_VIDEO:
                onBindVideoHolder((VideoHolder) holder);
                break;
            case ITEM_CONTENT:
                onBindInfoHolder((InfoHolder) holder);
                break;
            case ITEM_COMMENT_COUNT:
                onBindCommentCountHolder((CommentCountHolder) holder);
                break;
            case ITEM_COMMENT:
                onBindCommentHolder((CommentHolder) holder, position - 3);
                break;
            case ITEM_PLACEHOLDER:
                onBindPlaceHolder((PlaceHolder) holder);
                break;
            case ITEM_STAR_FACE:
                onBindStarFaceHolder((StarFaceHolder) holder);
                break;
        }
    }

    /**
     * Four fixed rows (media, info, count, placeholder) plus one per comment; no post means an
     * empty list.
     */
    @Override
    public int getItemCount() {
        return mPostBean == null ? 0 : mCommentList.size() + 4;
    }

    /**
     * Position 0 is tested first, then the last position, so the placeholder wins over the fixed
     * rows only when they coincide. Example: with 2 comments the count is 6, positions 3 and 4 are
     * comments and position 5 is the placeholder.
     */
    @Override
    public int getItemViewType(int position) {
        int type = ITEM_CONTENT;
        if (position == 0) {
            type = mItemType;
        } else if (position == (getItemCount() - 1)) {
            type = ITEM_PLACEHOLDER;
        } else if (position == CONTENT_POSITION) {
            type = ITEM_CONTENT;
        } else if (position == 2) {
            type = ITEM_COMMENT_COUNT;
        } else {
            type = ITEM_COMMENT;
        }
        return type;
    }

    /**
     * Sums the count-row height and each comment's recorded height; comments never bound yet
     * contribute 0. Example: count row 120 px and three comments at 200 px each give 720.
     */
    public int getCommentAreaHeight() {
        int total = mCommentCountHeight;
        for (int i = 0; i < mCommentList.size(); i++) {
            CommentBeanWrapper comment = (CommentBeanWrapper) mCommentList.get(i);
            total += comment.getMeasuredHeight();
        }
        return total;
    }

    public void setContentClickListener(View.OnClickListener l) {
        mContentClickListener = l;
    }

    /**
     * Matches comments by comparing the sender id as a string with the current user's uid, copies
     * the user's current name and avatar into each match, and refreshes only if something changed.
     */
    public void onUserInfoUpdated() {
        boolean refresh = false;
        for (int i = 0; i < mCommentList.size(); i++) {
            if (String.valueOf(mCommentList.get(i).getSenderId()).equals(UserManager.getInstance().getUid())) {
                mCommentList.get(i).setSenderName(UserManager.getInstance().getUserName());
                mCommentList.get(i).setSenderAvatar(UserManager.getInstance().getUserAvatar());
                refresh = true;
            }
        }
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Auto-play on network change is turned off first so a connectivity change while paused does
     * not restart playback.
     */
    public void onPause() {
        if (mVideoHolder != null) {
            mVideoHolder.videoView.setAutoPlayWhenNetWorkChanged(false);
        }
        stopVideo();
    }

    /**
     * Read only in the VideoHolder constructor, so it takes effect only if set before the video
     * row is created.
     */
    public void setVideoStateChangeCallback(RBVideoView.VideoStateListener videoStateChangeCallback) {
        mVideoStateChangedCallback = videoStateChangeCallback;
    }

    /**
     * A CommentBean that also remembers the height its row measured at bind time, feeding
     * getCommentAreaHeight and the placeholder sizing.
     */
    public static class CommentBeanWrapper extends CommentBean {
        private int measuredHeight;

        public int getMeasuredHeight() {
            return measuredHeight;
        }

        public void setMeasuredHeight(int measuredHeight) {
            this.measuredHeight = measuredHeight;
        }

        /**
         * Wrappers are CommentBeans already, so they are added directly without conversion.
         */
        public static List<CommentBean> toCommentBeanList(List<CommentBeanWrapper> wrappers) {
            List<CommentBean> comments = new ArrayList<>();
            comments.addAll(wrappers);
            return comments;
        }

        /**
         * Appends a fresh wrapper for each comment at the end of the list, keeping server order.
         */
        public static void addAll(List<CommentBeanWrapper> wrappers, List<CommentBean> comments) {
            for (int i = 0; i < comments.size(); i++) {
                wrappers.add(wrappers.size(), coppyFrom(comments.get(i)));
            }
        }

        /**
         * Copies seven fields into a new wrapper whose measured height starts at 0; a field of
         * CommentBean not listed here is not carried over.
         */
        private static CommentBeanWrapper coppyFrom(CommentBean commentBean) {
            CommentBeanWrapper wrapper = new CommentBeanWrapper();
            wrapper.setCommentId(commentBean.getCommentId());
            wrapper.setContent(commentBean.getContent());
            wrapper.setGmtCreate(commentBean.getGmtCreate());
            wrapper.setSenderAvatar(commentBean.getSenderAvatar());
            wrapper.setSenderId(commentBean.getSenderId());
            wrapper.setSenderName(commentBean.getSenderName());
            wrapper.setState(commentBean.getState());
            return wrapper;
        }
    }

    /**
     * Star-face comparison row: the user's face next to the matched star, with optional beauty
     * score, age, label and similarity; tapping either avatar opens the image viewer on the URL
     * list stored in the avatar tags.
     */
    public class StarFaceHolder extends HideableViewHolder implements View.OnClickListener {
        public final SimpleDraweeView userAvatar;
        public final SimpleDraweeView starAvatar;
        public final TextView userName;
        public final TextView starName;
        public final TextView selfScore;
        public final TextView selfAge;
        public final TextView compareLabel;
        public final TextView beautyScore;
        private final View starContainer;
        private final View scoreContainer;
        private final View beautyContainer;
        private final DoubleClickableLinearLayout starFaceContainer;

        public StarFaceHolder(View itemView) {
            super(itemView);
            userAvatar = (SimpleDraweeView) itemView.findViewById(R.id.fd_iv_self_avatar);
            starAvatar = (SimpleDraweeView) itemView.findViewById(R.id.fd_iv_star_avatar);
            userAvatar.setOnClickListener(this);
            starAvatar.setOnClickListener(this);
            userName = (TextView) itemView.findViewById(R.id.fd_tv_compare_username);
            starName = (TextView) itemView.findViewById(R.id.fd_tv_compare_star_name);
            selfScore = (TextView) itemView.findViewById(R.id.fd_tv_compare_self_similar);
            selfAge = (TextView) itemView.findViewById(R.id.fd_tv_self_age);
            compareLabel = (TextView) itemView.findViewById(R.id.fd_tv_self_compare_label);
            beautyScore = (TextView) itemView.findViewById(R.id.fd_tv_self_beauty_score);
            starFaceContainer = (DoubleClickableLinearLayout) itemView.findViewById(R.id.ll_self_compare_star_layout);
            // Shares the like-animation view with the other media holders through the adapter
            // field.
            mAnimateView = (LottieAnimationView) itemView.findViewById(R.id.anim_like);
            beautyContainer = itemView.findViewById(R.id.fd_self_beauty_container);
            scoreContainer = itemView.findViewById(R.id.ll_self_score_layout);
            starContainer = itemView.findViewById(R.id.ll_self_star_layout);
            // A single tap forwards to the content click listener, a double tap likes the post and
            // plays the animation, and a long press does nothing.
            starFaceContainer.setDoubleClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (mContentClickListener != null) {
                        mContentClickListener.onClick(v);
                    }
                }

                @Override
                public void onDoubleClick(View v) {
                    postLikeAndAnim();
                }

                @Override
                public void onLongClick(View v) {

                }
            });
        }

        /**
         * Both avatars carry the same URL list from onBindStarFaceHolder, where the user picture
         * is at index 0 and the star picture at index 1, so the viewer opens on the tapped face.
         */
        @Override
        public void onClick(View v) {
            if (v == starAvatar || v == userAvatar) {
                RBActivityLauncherUtils.enterImageListActivity(v.getContext(), (ArrayList<String>) v.getTag(),
                        v == userAvatar ? 0 : 1, true);
                // Passing 0 for both animations suppresses the activity transition for the viewer.
                ActivityStack.getInstance().getTopActivity().overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Row that can collapse in place: hiding keeps it in the adapter but shrinks it, so positions
     * and the fixed row order stay unchanged.
     */
    private class HideableViewHolder extends RecyclerView.ViewHolder {
        private final int minHeight;

        public HideableViewHolder(View itemView) {
            this(itemView, 0);
        }

        public HideableViewHolder(View itemView, int minHeight) {
            super(itemView);
            this.minHeight = minHeight;
        }

        /**
         * Creates params when the view has none, which happens for rows inflated without a parent.
         */
        public void setVisible(boolean visible) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(-1, -2);
            }
            if (visible) {
                params.width = -1;
                params.height = -2;
                itemView.setLayoutParams(params);
                itemView.setVisibility(View.VISIBLE);
            } else {
                // Width 0 with height minHeight and INVISIBLE leaves a blank gap of minHeight
                // pixels; only InfoHolder passes a non-zero minimum.
                params.width = 0;
                params.height = minHeight;
                itemView.setLayoutParams(params);
                itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Picture media row; the image view turns single, double and long taps into content click,
     * like and no-op.
     */
    private class ImageHolder extends HideableViewHolder {
        public int position = -1;
        public AutoChangeSizeDraweeView draweeView;
        public View roatate;

        public ImageHolder(View itemView) {
            super(itemView);
            draweeView = (AutoChangeSizeDraweeView) itemView.findViewById(R.id.ipdi_draweeview);
            draweeView.setMeasureLimit(false);
            roatate = itemView.findViewById(R.id.ipdi_rotate);
            mAnimateView = (LottieAnimationView) itemView.findViewById(R.id.anim_like);
            draweeView.setDoubleClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (mContentClickListener != null) {
                        mContentClickListener.onClick(v);
                    }
                }

                @Override
                public void onDoubleClick(View v) {
                    postLikeAndAnim();
                }

                @Override
                public void onLongClick(View v) {

                }
            });
        }
    }

    /**
     * Video and graph media row; it registers itself as mVideoHolder so the lifecycle and
     * view-moving methods can reach its player.
     */
    private class VideoHolder extends HideableViewHolder {
        public RBVideoView videoView;
        public boolean isPrepared = false;
        public LinearLayout group;

        public VideoHolder(View itemView) {
            super(itemView);
            videoView = (RBVideoView) itemView.findViewById(R.id.ipdv_videoview);
            mAnimateView = (LottieAnimationView) itemView.findViewById(R.id.anim_like);
            // The player is kept alive and muted when detached, and mVideoViewCB restarts it on
            // reattach, so scrolling the row off and back resumes playback without reloading.
            videoView.setAutoReleaseWhenDetached(false);
            videoView.setAutoMuteWhenDetached(true);
            videoView.setShowCoverWhenPause(false);
            isPrepared = false;
            mVideoHolder = this;
            videoView.setCallback(mVideoViewCB);
            videoView.setVideoStateChangeCallback(mVideoStateChangedCallback);
            group = (LinearLayout) itemView.findViewById(R.id.ipdv_group);
            videoView.setMobclickEvent("detail_volume");
            videoView.setDoubleClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (mContentClickListener != null) {
                        mContentClickListener.onClick(v);
                    }
                }

                @Override
                public void onDoubleClick(View v) {
                    postLikeAndAnim();
                }

                @Override
                public void onLongClick(View v) {

                }
            });
        }
    }


    /**
     * Restarts playback whenever the video view is attached to a window again; detaching needs no
     * work because the view itself mutes and keeps its player.
     */
    private RBVideoViewCallBack mVideoViewCB = new RBVideoViewCallBack() {

        @Override
        public void onDetachedFromWindow() {

        }

        @Override
        public void onAttachedToWindow() {
            LogUtils.i(TAG, "onAttachedToWindow");
            if (mVideoHolder != null) {
                mVideoHolder.videoView.start();
            }
        }
    };

    /**
     * Post info row with author details, score widget and text; tapping it follows an impression
     * link found in the post content.
     */
    private class InfoHolder extends HideableViewHolder {
        public PostUserInfoUtils userinfo;
        public TextView tvcontent;
        public PostScoreViewUtils score;
        public View itemView;

        public InfoHolder(View itemView) {
            // Passes a dimension as the minimum height, so hiding contents leaves a gap of that
            // height instead of collapsing fully.
            super(itemView, itemView.getResources().getDimensionPixelSize(R.dimen.post_detail_title_height_offset));
            userinfo = new PostUserInfoUtils(itemView);
            tvcontent = (TextView) itemView.findViewById(R.id.ipdc_content);
            score = new PostScoreViewUtils(itemView, mScoreAnimCallback);
            this.itemView = itemView;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPostBean != null) {
                        // Only a three-part result is used: part 0 picks the target by the user or
                        // face impression code and part 1 is the id handed to that screen.
                        String[] impressionUrlComponent = RedirectHelper.parseImpressionUrl(mPostBean.getContent());
                        if (impressionUrlComponent!= null&&impressionUrlComponent.length == 3) {
                            if (USER_IMPRESSION.equals(impressionUrlComponent[0])) {
                                RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), impressionUrlComponent[1]);
                            } else if (FACE_IMPRESSION.equals(impressionUrlComponent[0])) {
                                RBActivityLauncherUtils.enterMysteryManActivity(ActivityStack.getInstance().getTopActivity(), impressionUrlComponent[1]);
                            }
                        }
                    }

                }
            });
            // Registering here lets addScore, deleteScore and onFriendOpreationEvent update the
            // visible row directly.
            mInfoHolder = this;
        }
    }

    public interface PostLikeCallback {
        void onPostLike();
    }


    /**
     * Trailing row that shows loading or no-comments state and is resized by resetPlaceZoneHeight
     * to fill the remaining screen.
     */
    private class PlaceHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public View emptyView;
        public View progress;
        public int titleheight;
        public int countZoneHeight;
        public int barHeight;

        public PlaceHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            emptyView = itemView.findViewById(R.id.ipdp_no_comment);
            progress = itemView.findViewById(R.id.ipdp_loading_progress);
            titleheight = mRecyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.top_bar_height);
            countZoneHeight = mRecyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.post_detail_comment_count_zone_height);
            barHeight = mRecyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.post_detail_bar_normal_height);
            // Stored so resetPlaceZoneHeight can resize this row after comments load or the list
            // scrolls.
            mPlaceHolder = this;
        }
    }

    private class CommentCountHolder extends RecyclerView.ViewHolder {
        public LinearLayout commentZone;
        public TextView tvcommentCount;

        public CommentCountHolder(View itemView) {
            super(itemView);
            commentZone = (LinearLayout) itemView.findViewById(R.id.ipdcc_comment_zone);
            tvcommentCount = (TextView) itemView.findViewById(R.id.ipdcc_comment_size);
        }

    }

    /**
     * Holds the unknown-type layout; onBindViewHolder has no case for it, so it shows only what
     * was inflated.
     */
    private class UnknownTypeHolder extends RecyclerView.ViewHolder {

        public UnknownTypeHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Comment row; the avatar, nickname and whole row read their comment from view tags set in
     * onBindCommentHolder, so the shared listeners work for any recycled row.
     */
    private class CommentHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView draweeView;
        public TextView nick;
        public TextView date;
        public View itemView;
        public TextView content;

        public CommentHolder(View itemView) {
            super(itemView);
            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.ipdc_avatar);
            draweeView.setOnClickListener(mUserInfoClickListener);
            nick = (TextView) itemView.findViewById(R.id.ipdc_nick);
            nick.setOnClickListener(mUserInfoClickListener);
            date = (TextView) itemView.findViewById(R.id.ipdc_date);
            content = (TextView) itemView.findViewById(R.id.ipdc_content);
            this.itemView = itemView;
            itemView.setOnClickListener(mCommentOnClickListener);
            itemView.setOnLongClickListener(mCommentOnLongClickListener);
        }
    }

    /**
     * Pauses and then releases the player; a later bind reuses the video only after setPostBean or
     * a new holder resets isPrepared.
     */
    public void releaseVideo() {
        LogUtils.i(TAG, "releaseVideo");
        if (mVideoHolder != null) {
            mVideoHolder.videoView.pause();
            mVideoHolder.videoView.release();
        }
    }

    /**
     * Sizes the placeholder so the info row can scroll up under the status bar and top bar even
     * when comments are short. ch is the content screen height and th the status bar plus top bar
     * height; it needs the placeholder to have been bound once and a LinearLayoutManager on the
     * list.
     */
    public void resetPlaceZoneHeight() {
        if (mPlaceHolder != null) {
            int ch = ScreenUtils.getContentScreenHeight(mRecyclerView.getContext());
            ViewGroup.LayoutParams lp = mPlaceHolder.itemView.getLayoutParams();
            int sh = ScreenUtils.getStatusBarHeight();
            int th = sh + RBApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.top_bar_height);
            // With no comments the placeholder fills the screen below the top bars and count row.
            // Example: ch 1800, th 200, count row 120 and offset -30 give 1450.
            if (mCommentList.size() == 0) {
                lp.height = (int) (ch - th - mCommentCountHeight + PLACE_ZONE_OFFSET);
            } else if (mCommentList.size() > 0) {
                // Once the first visible row is a comment or later, the placeholder shrinks to the
                // bottom-bar height.
                if (((LinearLayoutManager) mRecyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition() > CONTENT_POSITION + 1) {
                    lp.height = mPlaceHolder.barHeight;
                } else {
                    // Otherwise it fills what the comments leave, but never below the bar height.
                    // Example: ch 1800, comment area 720, th 200, offset -30 give 850; if that
                    // drops below a 150 px bar height, 150 is used.
                    lp.height = Math.max(mPlaceHolder.barHeight,
                            ch - getCommentAreaHeight() - th + PLACE_ZONE_OFFSET);
                }
            }
            LogUtils.i(TAG, "resetPlaceZoneHeight comment height = " + lp.height);
            mPlaceHolder.itemView.setLayoutParams(lp);
        }
    }

    /**
     * The tag is the comment bound to this avatar or nickname; its sender id opens that user's
     * home page.
     */
    private View.OnClickListener mUserInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentBean comment = (CommentBean) v.getTag();
            RBActivityLauncherUtils.enterUserHomeActivity(v.getContext(), String.valueOf(comment.getSenderId()),
                    comment.getContent());
        }
    };

    /**
     * Hands the tapped comment to the item listener; with no listener the tap does nothing.
     */
    public View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CommentBean comment = (CommentBean) v.getTag();

            LogUtils.i("qin", "mCommentOnClickListener " + comment);
            //to comment
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(comment);
            }
        }
    };

    /**
     * Chooses the dialog by ownership: other users' comments get report, the current user's own
     * get delete.
     */
    public View.OnLongClickListener mCommentOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final CommentBean comment = (CommentBean) v.getTag();
            // The uid is parsed with Long.parseLong, which throws NumberFormatException when it is
            // not numeric.
            if (comment.getSenderId() != Long.parseLong(UserManager.getInstance().getUid())) {
                handleOtherCommentLongClick(comment, v);
            } else {
                handleSelfCommentLongClick(comment, v);
            }
            // Returning true consumes the long press so the row's click listener does not also
            // fire.
            return true;
        }
    };

    /**
     * Two-button dialog whose positive button opens the report reason picker for this comment.
     */
    private void handleOtherCommentLongClick(final CommentBean comment, View v) {
        final Context context = v.getContext();
        RBNormalDialog normalDialog = new RBNormalDialog.Builder(context)
                .setPositiveMessage(context.getString(R.string.report))
                .setNegativeMessage(context.getString(R.string.cancel))
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmReport(context, comment);
                    }
                }).create();
        normalDialog.show();

    }

    /**
     * Lists every reason key from the report map and reports the comment as a COMMENT item with
     * its sender id, comment id and text.
     */
    private void confirmReport(final Context context, CommentBean comment) {
        ReportDialog reportDialog = new ReportDialog.Builder(context)
                .addButtonContents(ReportDialog.REPORT_REASONS_MAP.keySet(), new ReportDialog.ReportCallback() {
                    @Override
                    public void onReportResult(boolean isOnloySuccess, String errorCode, String errorMsg) {
                        // Success requires both the flag and a result code of exactly "200";
                        // anything else shows the server message, or a slow-network text when that
                        // message is empty.
                        if (isOnloySuccess && !TextUtils.isEmpty(errorCode) &&
                                errorCode.equals("200")) {
                            Toast.makeText(context, R.string.report_succeed, Toast.LENGTH_SHORT).show();
                        } else {
                            errorMsg = TextUtils.isEmpty(errorMsg) ? context.getResources()
                                    .getString(R.string.qupai_slow_network_check) : errorMsg;
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setReportContent(String.valueOf(comment.getSenderId()), "COMMENT",
                        String.valueOf(comment.getCommentId()), comment.getContent())
                .build();
        reportDialog.show();
    }

    /**
     * Delete confirmation titled with a fixed label followed by the comment text; the positive
     * button asks the server to delete and the result arrives in mDeleteCommentCallback.
     */
    private void handleSelfCommentLongClick(final CommentBean comment, View v) {
        final Context context = v.getContext();
        RBNormalDialog normalDialog = new RBNormalDialog.Builder(context)
                .setPositiveMessage(context.getString(R.string.delete))
                .setColorPositive(context.getResources().getColor(R.color.message_remind_bg_color))
                .setNegativeMessage(context.getString(R.string.cancel))
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserOperateUtils.deleteComment(mPostBean.getPostId(), comment.getCommentId(),
                                mDeleteCommentCallback);
                    }
                })
                .setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.i("qin", "which " + which);
                    }
                })
                .setTitle("你的评论：" + comment.getContent()).create();
        normalDialog.show();
    }

    /**
     * Runs after a delete request finishes. On success for the post still shown, the first comment
     * with the id is removed, the count adjusted, the operate callback told, and everything
     * rebound.
     */
    private UserOperateUtils.DeleteCommentCallback mDeleteCommentCallback = new
            UserOperateUtils.DeleteCommentCallback() {
                @Override
                public void deleteComment(long postId, long commentId, boolean succeed) {
                    if (succeed && mPostBean.getPostId() == postId) {
                        CommentBean c = new CommentBean();
                        c.setSenderName(UserManager.getInstance().getUserName());
                        c.setSenderId(Long.parseLong(UserManager.getInstance().getUid()));
                        c.setSenderAvatar(UserManager.getInstance().getUserAvatar());
                        c.setCommentId(commentId);
                        c.setContent("");
                        // Stops at the first match, so a duplicate id removes only one row; an id
                        // not in the list removes nothing.
                        if (mCommentList != null) {
                            for (int i = 0; i < mCommentList.size(); i++) {
                                if (mCommentList.get(i).getCommentId() == commentId) {
                                    mCommentList.remove(i);
                                    break;
                                }
                            }
                        }
                        // Decrements only while the post's count exceeds the remaining list size.
                        // Example: count 5 with 5 loaded becomes 4 after one removal; count 3 with
                        // 4 still listed stays 3.
                        if (mPostBean.getCommentCount() > mCommentList.size()) {
                            mPostBean.setCommentCount(mPostBean.getCommentCount() - 1);
                        }
                        if (mOperateCallback != null) {
                            mOperateCallback.deleteComment();
                        }

                        notifyDataSetChanged();
                    } else {
                        // A failed request and a reply for a different post both end here with the
                        // network error toast.
                        Toast.makeText(ActivityStack.getInstance().getTopActivity(), R.string.no_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            };

    /**
     * Pauses without releasing, so the player can resume from the same position.
     */
    public void stopVideo() {
        LogUtils.i(TAG, "stopVideo");
        if (mVideoHolder != null) {
            mVideoHolder.videoView.pause();
        }
    }

    /**
     * Playback resumes only when NetworkUtils allows auto-play; prepare runs before start so a
     * released player is set up again.
     */
    public void onResume() {
        LogUtils.i(TAG, "startVideo");
        if (mVideoHolder != null && NetworkUtils.isCanAutoPlay(RBApplication.getInstance())) {
            mVideoHolder.videoView.setAutoPlayWhenNetWorkChanged(true);
            mVideoHolder.videoView.prepare();
            mVideoHolder.videoView.start();
        }
    }

    /**
     * Stored so a video row bound later also gets the margin, and applied now if the row already
     * exists.
     */
    public void setVideoMuteMarginBottom(int bottom) {
        LogUtils.i(TAG, "setVideoMuteMarginBottom");
        mMuteMarginBottom = bottom;
        if (mVideoHolder != null) {
            mVideoHolder.videoView.setMuteMarginBottom(bottom);
        }
    }

    /**
     * Fills the star-face row from the post's star content; a post of another type or without star
     * content leaves the row untouched, including its visibility.
     */
    private void onBindStarFaceHolder(StarFaceHolder holder) {
        if (mPostBean != null) {
            StarContent content = mPostBean.getOtherContentDetail().getStarContent();
            String otherContentType = mPostBean.getOtherContentType();
            if (!otherContentType.equals(STAR_FACE) || content == null) {
                return;
            }
            // One list shared by both avatar tags, so both clicks see the same ordering.
            List<String> pics = new ArrayList<>();
            String starURL = content.getStarPostStarURL();
            boolean empty = TextUtils.isEmpty(starURL);
            if (empty) {
                holder.starContainer.setVisibility(View.GONE);
            } else {
                holder.starContainer.setVisibility(View.VISIBLE);
                holder.starAvatar.setImageURI(AliYunPicServerUtils.getThumbnailUrl(starURL));
                holder.starName.setText(TextHighlighter.limitTextLength(content.getStarPostStarName()));
                pics.add(starURL);
                holder.starAvatar.setTag(pics);
            }
            // Applied after the star section, so the early return above skips the hidden state as
            // well.
            holder.setVisible(!mHideContents);
            float faceScore = content.getStarPostFaceScore();
            if (faceScore <= 0) {
                holder.beautyContainer.setVisibility(View.GONE);
            } else {
                holder.beautyContainer.setVisibility(View.VISIBLE);
                // The float is appended as is, for example 85.5 becomes "85.5%"; a score of 0 or
                // below hides the beauty block instead.
                holder.beautyScore.setText(faceScore + "%");
                List<String> labelList = content.getLabelList();
                if (labelList != null && !labelList.isEmpty()) {
                    holder.compareLabel.setText(labelList.get(0));
                }
                holder.selfAge.setText(content.getStarPostFaceAge());
            }
            float similarity = content.getStarPostSimiler();
            if (similarity <= 0) {
                holder.scoreContainer.setVisibility(View.GONE);
            } else {
                holder.scoreContainer.setVisibility(View.VISIBLE);
                holder.selfScore.setText(TextHighlighter.getPercentFormat(similarity, 2, 1));
            }
            // The user URL goes to index 0, pushing the star URL to index 1 when one was added;
            // with no star the list holds only the user URL.
            String userURL = content.getStarPostUserURL();
            holder.userAvatar.setImageURI(AliYunPicServerUtils.getThumbnailUrl(userURL));
            pics.add(0, userURL);
            holder.userAvatar.setTag(pics);
            holder.userName.setText(TextHighlighter.limitTextLength(content.getStarPostUserName()));
        }
    }

    /**
     * Binds comment list index postion, then measures the row so its height feeds
     * getCommentAreaHeight and the placeholder size.
     */
    private void onBindCommentHolder(CommentHolder holder, int postion) {
        CommentBeanWrapper comment = mCommentList.get(postion);
        LogUtils.i("qin", "onBindCommentHolder1 " + postion +", "+ comment);
        holder.draweeView.setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(
                comment.getSenderAvatar()
        ));
        holder.draweeView.setTag(comment);
        holder.date.setText(PostDateHelper.getTimeText(comment.getGmtCreate()));
        holder.nick.setText(comment.getSenderName());
        holder.nick.setTag(comment);
        String content = comment.getContent();

        String prefix = RBApplication.getInstance().getResources().getString(R.string.message_reply);
        // A reply starts with the reply prefix followed by the name and a space; the name is
        // bolded from the end of the prefix to the first space. Example: a 2-character prefix then
        // "Alice hello" bolds characters 2 to 7, "Alice"; without a space the text stays plain.
        if (!TextUtils.isEmpty(content) && content.startsWith(prefix) && content.trim().contains(" ")) {
            SpannableString text = new SpannableString(content);
            text.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(),
                    content.trim().indexOf(" "), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.content.setText(text);
        } else {
            holder.content.setText(content);
        }
        holder.itemView.setTag(comment);
        // Zero specs are MeasureSpec.UNSPECIFIED in both dimensions, so the recorded height is the
        // row's natural height, not its laid-out one.
        holder.itemView.measure(0, 0);
        comment.setMeasuredHeight(holder.itemView.getMeasuredHeight());
        LogUtils.i("qin", "onBindCommentHolder2 " + postion +", "+ comment);
    }

    /**
     * Binds author info and score from the current post; the text view is hidden when the post has
     * no text.
     */
    private void onBindInfoHolder(InfoHolder holder) {
        holder.setVisible(!mHideContents);
        holder.userinfo.setPostInfo(mPostBean);
        holder.score.setPostBean(mPostBean);
        if (TextUtils.isEmpty(mPostBean.getContent())) {
            holder.tvcontent.setVisibility(View.GONE);
        } else {
            holder.tvcontent.setVisibility(View.VISIBLE);
        }
        holder.tvcontent.setText(URLSpanNoUnderline.handleComment(mPostBean.getContent()));
    }

    /**
     * Passes a friend-state change to the info row, if one has been created.
     */
    public void onFriendOpreationEvent(boolean isFriend) {
        if (mInfoHolder != null) {
            mInfoHolder.userinfo.onFriendOpreationEvent(isFriend);
        }
    }

    /**
     * Sets up playback for a video or graph post, but only once per holder and post: isPrepared
     * blocks later binds from reloading and restarting the player.
     */
    private void onBindVideoHolder(VideoHolder holder) {
        holder.setVisible(!mHideContents);
        if (holder.isPrepared || mPostBean == null) {
            return;
        }
        LogUtils.i(TAG, "onBindVideoHolder");
        // Graph posts play muted with no mute or play controls and always auto-play; plain videos
        // show both controls and auto-play only when the network allows it.
        boolean isGraph = GRAPH.equals(mPostBean.getOtherContentType());
        if (isGraph) {
            holder.videoView.setMuteVisible(false);
            holder.videoView.setMute(true);
            holder.videoView.setPlayButtonVisible(false);
        } else {
            holder.videoView.setPlayButtonVisible(true);
            holder.videoView.setMuteVisible(true);
        }

        if (mPostBean.getOtherContentDetail() != null) {
            VideoContent content = mPostBean.getOtherContentDetail().getVideoContent();
            if (content != null) {
                LogUtils.i(TAG, "onBindVideoHolder setVideo");
                holder.videoView.hideRotateIcon();
                // A near-16:9 landscape video shows the rotate hint, but only the first time for
                // the whole app because the shared preference flag is cleared here; the hint hides
                // after 3000 ms.
                if (needRotate(content.getVideoWidth(), content.getVideoHeight())
                        && PreferenceUtils.getInstance().getBoolean("first_need_rotate", true)) {
                    holder.videoView.showRotateIcon();
                    PreferenceUtils.getInstance().putBoolean("first_need_rotate", false);
                    holder.videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.videoView.hideRotateIcon();
                        }
                    }, 3000);
                }
                //adjust video view size to the video's dimensions
                int screenWidth = SystemUtils.getScreenWidth();
                // Resizes the view so the video's aspect ratio fits the screen width.
                ViewMeasureUtils.resetViewMeasureUnLimit(screenWidth, content.getVideoWidth(), content.getVideoHeight(),
                        holder.videoView);

                String videoCoverUrl = AliYunPicServerUtils.getFeedVideoCoverUrl(content.getVideoCoverImgURL());
                holder.videoView.setVideoInfo(content.getVideoURL(), videoCoverUrl);
                if (isGraph || NetworkUtils.isCanAutoPlay(RBApplication.getInstance())) {
                    holder.videoView.prepare();
                    holder.videoView.start();
                }
                // Auto-play and mute are set after the start decision, matching the graph-or-video
                // choice made above.
                holder.videoView.setAutoPlay(isGraph);
                holder.videoView.setMute(isGraph);
                // Marked prepared only when video content existed, so a post without it is retried
                // on the next bind.
                holder.isPrepared = true;
                if (mMuteMarginBottom > 0) {
                    holder.videoView.setMuteMarginBottom(mMuteMarginBottom);
                }
            }
        }
    }

    /**
     * While comments load the progress shows and the empty view is left as is; afterwards the
     * empty view shows only for zero comments. The height is recomputed on every bind.
     */
    private void onBindPlaceHolder(PlaceHolder holder) {
        if (mCommentLoading) {
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            if (mCommentList.size() > 0) {
                holder.emptyView.setVisibility(View.GONE);
            } else {
                holder.emptyView.setVisibility(View.VISIBLE);
            }
            holder.progress.setVisibility(View.GONE);
        }
        resetPlaceZoneHeight();
    }

    /**
     * Text comes from the post's comment count, not the loaded list, so it can exceed the rows
     * shown; zero uses the no-comments string.
     */
    private void onBindCommentCountHolder(CommentCountHolder holder) {
        int count = mPostBean.getCommentCount();
        Context context = RBApplication.getInstance();
        holder.tvcommentCount.setText(
                (count == 0) ?
                        context.getResources().getString(R.string.post_detail_all_comment_none) :
                        String.format(
                                context.getResources().getString(R.string.post_detail_all_comment),
                                count));
        // The measured height is stored for resetPlaceZoneHeight and getCommentAreaHeight.
        holder.itemView.measure(0, 0);
        mCommentCountHeight = holder.itemView.getMeasuredHeight();
    }

    /**
     * Binds only the first picture of the post; with no detail, no pictures or a null URL, the row
     * is left as it was, visibility included.
     */
    private void onBindImageHolder(ImageHolder holder, int position) {
        holder.position = position;
        if (mPostBean == null || mPostBean.getOtherContentDetail() == null) {
            return;
        }
        List<PictureContent> pictures = mPostBean.getOtherContentDetail().getPictureContentLists();
        if (pictures == null || pictures.size() == 0) {
            return;
        }
        PictureContent pictureContent = pictures.get(0);
        if (pictureContent.getPictureURL() != null) {
            holder.setVisible(!mHideContents);
            holder.roatate.setVisibility(View.GONE);
            // Uses the same once-only preference flag as the video row, so the rotate hint appears
            // on whichever media qualifies first.
            if (needRotate(pictureContent.getPictureWidth(), pictureContent.getPictureHeight())
                    && PreferenceUtils.getInstance().getBoolean("first_need_rotate",
                    true)) {
                holder.roatate.setVisibility(View.VISIBLE);
                PreferenceUtils.getInstance().putBoolean("first_need_rotate", false);
                holder.roatate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.roatate.setVisibility(View.GONE);
                    }
                }, 3000);
            }
            // The tag keeps the last URL given to setURL, and the load is skipped only when that
            // tag equals the raw picture URL.
            if (!pictureContent.getPictureURL().equals(holder.draweeView.getTag())) {
                String url = AliYunPicServerUtils.getFeedPicUrl(pictureContent.getPictureURL());
                holder.draweeView.setURL(url);
                holder.draweeView.setTag(url);
            }
        }
    }

    /**
     * Playback position from the video row, or 0 when there is no video row.
     */
    public long getCurrentPosition() {
        return mVideoHolder != null ? mVideoHolder.videoView.getCurrentPosition() : 0;
    }

    /**
     * Takes the video view out of its container so the caller can place it elsewhere while the
     * player keeps running; addVideoView puts it back. Returns null when no video row exists.
     */
    public View getAndRemoveVideoView() {
        LogUtils.i(TAG, "getAndRemoveVideoView");
        RBVideoView videoView = null;
        if (mVideoHolder != null) {
            videoView = mVideoHolder.videoView;
            mVideoHolder.group.removeAllViews();
        }
        return videoView;
    }

    /**
     * Reattaches a view taken by getAndRemoveVideoView and resizes it to the post's video ratio;
     * null fails the instanceof test and is ignored.
     */
    public void addVideoView(RBVideoView view) {
        LogUtils.i(TAG, "addVideoView");
        if (mVideoHolder != null) {
            if (view instanceof RBVideoView) {
                mVideoHolder.group.addView(view);
                VideoContent content = mPostBean.getOtherContentDetail().getVideoContent();
                if (content != null) {
                    ViewMeasureUtils.resetViewMeasureUnLimit(SystemUtils.getScreenWidth(), content.getVideoWidth(), content.getVideoHeight(), view);
                }
            }

        }
    }

    /**
     * Maps the post's content-type code to the media row type; impression posts use the image row
     * and graphs the video row, while an empty or unrecognised code gives the unknown row. A null
     * post leaves mItemType unchanged.
     */
    private void initType() {
        if (mPostBean != null) {
            String type = mPostBean.getOtherContentType();
            if (TextUtils.isEmpty(type)) {
                mItemType = ITEM_UNKNOWN;
                return;
            }
            switch (type) {
                case PICTURE:
                    mItemType = ITEM_IMAGE;
                    break;
                case GRAPH:
                    mItemType = ITEM_VIDEO;
                    break;
                case VIDEO:
                    mItemType = ITEM_VIDEO;
                    break;
                case STAR_FACE:
                    mItemType = ITEM_STAR_FACE;
                    break;
                case USER_IMPRESSION:
                case FACE_IMPRESSION:
                    mItemType = ITEM_IMAGE;
                    break;
                default:
                    mItemType = ITEM_UNKNOWN;
            }
        }
    }

    /**
     * With an info row present, the score widget updates and the like animation plays.
     */
    public void addScore(PostScoreModel score) {
        if (mInfoHolder != null) {
            mInfoHolder.score.addScore(score);
            startLikeAnim();
        } else {
            // Without an info row, the post bean is updated directly: the new score goes first in
            // the recent list, the post is marked scored, the count rises by one, and animEnd is
            // called, so a score callback must have been set.
            if (mPostBean.getLastThreeScore() == null) {
                mPostBean.setLastThreeScore(new ArrayList<PostScoreModel>());
            }
            mPostBean.getLastThreeScore().add(0, score);
            mPostBean.setScored(true);
            mPostBean.setScoreCount(mPostBean.getScoreCount() + 1);
            mScoreAnimCallback.animEnd();
        }
    }

    /**
     * Mirrors addScore: the info row handles it when present; otherwise the current user's first
     * score is removed from the recent list and the bean updated, but only when that list is not
     * null.
     */
    public void deleteScore() {
        if (mInfoHolder != null) {
            mInfoHolder.score.deleteScore();
        } else {
            List<PostScoreModel> scores = mPostBean.getLastThreeScore();

            if (scores != null) {
                int mePos = -1;
                for (int i = 0; i < scores.size(); i++) {
                    if (scores.get(i).getSenderId() == Long.parseLong(UserManager.getInstance().getUid())) {
                        mePos = i;
                        break;
                    }
                }
                // mePos stays -1 when the user has no score in the list, so nothing is removed,
                // yet the scored flag and count are still changed below.
                if (mePos < scores.size() && mePos >= 0) {
                    scores.remove(mePos);
                }
                mPostBean.setScored(false);
                mPostBean.setScoreCount(mPostBean.getScoreCount() - 1);
                mScoreAnimCallback.animEnd();
            }
        }
    }

    /**
     * Loads the like asset, shows the view and plays it, hiding it again when the animation ends
     * or is cancelled.
     */
    private void startLikeAnim() {
        if (mAnimateView != null) {
            mAnimateView.setAnimation("anim_like.json");
            // Playback starts at 40 percent of the animation instead of its first frame.
            mAnimateView.setProgress(0.4f);
            mAnimateView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimateView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mAnimateView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimateView.setVisibility(View.VISIBLE);
            mAnimateView.playAnimation();
        }
    }

    public void setPostLikeCallback(PostLikeCallback callback) {
        mPostLikeCallback = callback;
    }

    /**
     * The callback runs before the animation, so the like request is sent even when no animation
     * view exists.
     */
    private void postLikeAndAnim() {
        if (mPostLikeCallback != null) {
            mPostLikeCallback.onPostLike();
        }
        startLikeAnim();
    }

    /**
     * Example: 1920 by 1080 gives 1.7778, within the tolerance, so true; 1080 by 1920 gives
     * 0.5625, so false. A zero height gives Infinity or NaN, and both compare as not below 0.01,
     * so false.
     */
    private boolean needRotate(float pictureWidth, float pictureHeight) {
        return mEnableRotation && Float.compare(Math.abs(pictureWidth / pictureHeight - 1.777777777f), 0.01f) < 0; // true when the ratio is within 0.01 of 16:9
    }

    /**
     * Receives the comment whose row was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(CommentBean comment);
    }

    /**
     * Called after a comment is deleted and removed from the list, before the list refreshes.
     */
    public interface OperateCallback {
        void deleteComment();
    }
}
