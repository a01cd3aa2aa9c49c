/*
 * Drives a feed list in a RecyclerView. It turns a list of FeedPostBean into typed rows, chosen by
 * each post's otherContentType, and adds optional head and face-gallery rows before the posts plus
 * an empty-state row or a trailing footer. Extra entries (claimable, starwall, lightable) are
 * inserted into the same posts list as synthetic posts at fixed indices. A weak reference to the
 * RecyclerView lets the adapter walk attached holders to pick the most visible video to play and
 * the most visible post for delayed guides. Callbacks from post actions change the beans in place
 * and then notify the affected rows. setRecyclerView must run first, or every scroll, guide and
 * playback method returns early.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.biz.aoifeed.AoiFeedBaseActivity;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.PostActionListener;
import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.biz.feedadapter.event.UnregDetectGuideEvent;
import com.alibaba.android.luffy.biz.feedadapter.holder.AoiInfoHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.BaseUserPostViewHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.ClaimableUsersHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.FaceDetectHost;
import com.alibaba.android.luffy.biz.feedadapter.holder.FaceLighterHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.ImageHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.LightableAoiHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.MixContentHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.PoiHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.StarFaceHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.StarWallRanksHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.StarWallUsersHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.VideoHolder;
import com.alibaba.android.luffy.biz.feedadapter.holder.VideoPlayerHost;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedFaceDetectUtils;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedPostHelper;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.biz.home.feed.LimitPostManager;
import com.alibaba.android.luffy.biz.home.feed.view.AutoChangeSizeDraweeView;
import com.alibaba.android.luffy.biz.home.feed.view.MultiTabTitleLayout;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.ViewPreloader;
import com.alibaba.android.luffy.widget.DynamicLikeHost;
import com.alibaba.android.luffy.widget.FriendOptButton;
import com.alibaba.android.luffy.widget.LoadingViewHolder;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceBean;
import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceRectBean;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.CommentAndScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostCommentModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.view.GestureClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as both the list controller (refresh, increment, scroll state, playback) and the receiver
 * of post-action events. Every list index in posts is shifted by toAdapterPosition before any
 * notify call and shifted back by getListPosition when binding.
 */
public class FeedRecycleViewAdapter extends RecyclerView.Adapter implements FeedListController, PostActionListener {
    /**
     * View-type ids produced by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. Unknown or unmatched types inflate the unknown layout. ITEM_TYPE_VIDEO_ALT
     * is bound like a video but getViewTypeForPost never returns it.
     */
    private final int ITEM_TYPE_UNKNOWN = -1;
    private final int ITEM_TYPE_IMAGE = 0;
    private final int ITEM_TYPE_VIDEO = 1;
    private final int ITEM_TYPE_VIDEO_ALT = 3;
    /**
     * Produced only for adapter position 0, and only while a head adapter is set.
     */
    private final int ITEM_TYPE_HEAD = 2;
    private final int ITEM_TYPE_EMPTY = 4;
    private final int ITEM_TYPE_CLAIMABLE = 5;
    private final int ITEM_TYPE_STAR_WALL_RANKS = 6;
    private final int ITEM_TYPE_LIGHTABLE = 7;
    private final int ITEM_TYPE_STAR_WALL_USERS = 8;
    private final int ITEM_TYPE_STAR_FACE = 9;
    private final int ITEM_TYPE_POI = 10;
    private final int ITEM_TYPE_MIX = 11;
    private final int ITEM_TYPE_REFRESH_DIVIDER = 12;
    /**
     * Not mapped from any post; chosen by position (0, or 1 after the head) while showFaceGallery
     * is true.
     */
    private final int ITEM_TYPE_FACE_GALLERY = 13;
    private final int ITEM_TYPE_FACE_LIGHTER = 14;
    private final int ITEM_TYPE_AOI = 15;
    private final int ITEM_TYPE_AOI_LIGHT = 16;
    private final int ITEM_TYPE_BOPS_TIPS = 17;
    private final int ITEM_TYPE_AOI_LIGHTABLE = 18;
    /**
     * Chosen instead of ITEM_TYPE_EMPTY when the list is empty, loading is false, feedTab is 0 and
     * the network is available.
     */
    private final int ITEM_TYPE_FRIEND_EMPTY = 19;
    private final int ITEM_TYPE_FENCE_HISTORY = 20;
    /**
     * Always the last row whenever posts is non-empty; never present on an empty list.
     */
    private final int ITEM_TYPE_FOOTER = 21;
    private final int ITEM_TYPE_AOI_ALT = 22;


    private static final String TAG = "FeedRecycleViewAdapter";
    private static final String DETECT_TYPE = "detect";
    /**
     * Wait after scrolling stops before the quick-comment guide shows on the most visible post
     * holder; every reschedule cancels the previous wait.
     */
    public static final long SCROLL_IDLE_DELAY_MS = 4000L;
    /**
     * Wait before the similar-post guide shows, skipped when the current holder already shows the
     * similar view.
     */
    public static final long SIMILAR_GUIDE_DELAY_MS = 1000L;
    private static final int MAX_ITEM_CACHE = 4;
    private static final int MIN_ITEM_GAP = 2;
    private static final int NO_OFFSET = 0;
    private static final int LIGHTABLE_STAR_WALL_INDEX = 3;
    private static final int CLAIMABLE_INDEX = 4;
    /**
     * Minimum on-screen fraction a player or content area needs before it is considered; for
     * example a 1000 px player with 300 px inside the list gives 0.3 and is skipped.
     */
    public static final float VISIBLE_RATIO_THRESHOLD = 0.34F;
    /**
     * The spacing values are converted from dp once, when the class loads.
     */
    private static final int ITEM_SPACING_MEDIUM = DisplayUtils.dp2px(6.0F);
    private static final int ITEM_SPACING_SMALL = DisplayUtils.dp2px(5.0F);
    private static final int ITEM_SPACING_LARGE = DisplayUtils.dp2px(20.0F);
    /**
     * Static, so one mute state is shared by every adapter instance; it is passed to video and mix
     * holders on bind and applied to the current player whenever playback starts or the mute state
     * is reset.
     */
    public static boolean globalMuted = true;

    /**
     * Handed to each post holder factory when a holder is created.
     */
    private DynamicLikeHost dynamicLikeContainer;
    /**
     * Kept when created so setStarWallUsers can update the row in place; set back to null when the
     * starwall placeholder is removed.
     */
    private StarWallRanksHolder starWallRanksHolder;
    /**
     * Player chosen by doWhenIDLE as the most visible; pause, start and mute go through it. Null
     * when no player passes the visibility threshold.
     */
    private VideoPlayerHost currentVideoHolder;
    private ItemClearedListener itemClearedListener;
    /**
     * Most recently created empty-state holder, used by setEmptyHeight, setLoading and refreshList
     * without a rebind.
     */
    private EmptyStateHolder emptyHolder;
    private boolean inBlackList;
    /**
     * When non-null, the starwall and claimable placeholders move one index further down, and the
     * lightable placeholder may be inserted at index 0.
     */
    private AoiConfigBean lightableAoiConfig;
    /**
     * Allows only one like animation at a time; cleared on animation end or cancel.
     */
    private boolean likeAnimating;
    private FeedListener feedActionCallback;
    private LightableAoiHolder lightableAoiHolder;
    /**
     * Passed to the lightable holder factory when that holder is created.
     */
    private Bundle bundle;
    /**
     * The AOI city, id and address are passed to AOI and POI holders on every bind.
     */
    private String aoiAddress;
    private String aoiId;
    private String aoiCityName;
    private MuteStateListener muteStateListener;
    private FaceGalleryViewHolder faceGalleryHolder;
    private String quickCommentEmotion1;
    private String quickCommentEmotion2;
    private boolean loadMoreFinished;
    private boolean loadingMore;
    /**
     * Latest footer holder; setLoadingMore updates it directly instead of rebinding the last row.
     */
    private LoadingViewHolder footerHolder;

    /**
     * These flags are read when post holders are created, so a change affects only holders created
     * afterwards.
     */
    private boolean showAoi = true;
    private boolean aoiClickable = true;
    private boolean enableInteraction = true;
    /**
     * When non-null, adapter position 0 belongs to this adapter, which also creates and binds that
     * row.
     */
    private PhotoWallAdapter headAdapter = null;
    /**
     * Backing list. An index here differs from the adapter position by the head and face-gallery
     * rows, and synthetic placeholder posts sit among the real ones.
     */
    private List<FeedPostBean> posts = new ArrayList<>();
    /**
     * Starts true so the empty row shows the loading image until setLoading(false) is called.
     */
    private boolean loading = true;
    private ArrayList<ClaimableUserBean> claimableUsers = new ArrayList<>();
    private ArrayList<SubStarFaceRankContent> starWallUsers = new ArrayList<>();
    /**
     * Weak, so the adapter does not hold the view. It starts empty, so methods that walk visible
     * holders do nothing until setRecyclerView supplies a view.
     */
    private WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    private boolean firstFeedNoPadding = false;
    private int selectedPosition = -1;
    private boolean showAoiClickGuidePossible = false;

    /**
     * 检索到的第一条有人脸的位置
     */
    private int detectGuideIndex = -1; // 注册人脸引导
    private int detectGuideUnregIndex = -1; // 未注册人脸引导
    /**
     * Must be true for the face-detect guide text to show, in addition to the row matching one of
     * the two guide indices.
     */
    private boolean showDetectGuidePossible = false;

    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the empty row wraps its content until
     * setEmptyHeight gives a size.
     */
    private int emptyHeight = -2;
    private boolean showRetry = true;
    /**
     * Adds one row after the head (or at position 0 without a head), shifting every post position
     * by one.
     */
    private boolean showFaceGallery = false;
    private boolean dataChanged = false;
    /**
     * Stays -1 until setFeedTab; only tab 0 can show the friend-empty row.
     */
    private int feedTab = -1;
    private boolean foreground = true;
    /**
     * 0 is RecyclerView.SCROLL_STATE_IDLE, so guides may be scheduled before any scroll event
     * arrives.
     */
    private int scrollState = 0;
    /**
     * Filled once from remote config in the constructor.
     */
    private Queue<String> quickCommentTips = new LinkedList<>();
    /**
     * Shared with every post holder factory; configureItemOrder registers the layouts it prepares.
     */
    ViewPreloader viewPreloader = ViewPreloader.newInstance(RBApplication.getInstance());
    /**
     * Read from preferences (default true); set to false for good once the no-like guide is
     * dismissed.
     */
    private boolean showNoLikeGuide = false;
    private final int loadMoreThreshold = 6;
    /**
     * Index of the sixth content post, set by computeLoadedAnchor; the no-like guide shows only on
     * this row.
     */
    private int guideAnchorIndex = -1;
    private boolean ignoreUserPostEnable = false;
    /**
     * List index chosen for the score guide, and the holder that last showed it, so
     * onHideScoreGuide can hide it without a rebind.
     */
    private int scoreGuidePosition = -1;
    private BaseUserPostViewHolder scoreGuideHolder = null;
    /**
     * Source tag of this feed; it turns off the similar guide for "LiveFeedActivity" and filters
     * onPostUpdate events coming from the same page.
     */
    private String fromPage = "";

    /**
     * Looks up the most visible post holder when it runs, not when it is posted, so it targets
     * whatever is on screen after the delay.
     */
    private Runnable quickCommentGuideRunnable = () -> {
        BaseUserPostViewHolder holder = getCurrentHolder();
        if (holder != null) {
            holder.updateQuickCommentVisible(true, true);
        }
    };

    /**
     * Same lookup as the quick-comment guide, but reveals the similar-post view.
     */
    private Runnable similarGuideRunnable = () -> {
        BaseUserPostViewHolder holder = getCurrentHolder();
        if (holder != null) {
            holder.updateSimilarViewVisible(true);
        }
    };

    /**
     * Given to video and mix holders, so a mute change from inside a player updates globalMuted
     * and the current player.
     */
    private final RBVideoView.MuteStateListener muteStateChangeListener = FeedRecycleViewAdapter.this::resetMuteState;

    /**
     * Called by LimitPostManager for posts registered through registerCutOffPosts. It matches on
     * post id, removes the first match and notifies its shifted adapter position. Registered in
     * the constructor and unregistered in destroy.
     */
    private LimitPostManager.LimitPostCallback limitPostCallback = bean -> {
        if (bean == null) {
            return;
        }

        final PostModel post = bean.getPost();
        if (post == null) {
            return;
        }

        LogUtils.info(TAG, "mLimitPostTriggerCallback " + post.getPostId());
        int index = -1;
        for (int i = 0; i < posts.size(); i++) {
            final FeedPostBean bean1 = posts.get(i);
            if (bean1.getPost() != null && post.getPostId() == bean1.getPost().getPostId()) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            posts.remove(index);
            notifyFeedListener();
            notifyItemRemoved(toAdapterPosition(index));
        }
    };

    /**
     * Holders tag the similar view with its list index; a tag outside the current list is ignored.
     * Opens the similar feed from the top activity with the post id and the scene tags joined into
     * one string.
     */
    private View.OnClickListener similarViewClickListener = v -> {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }

        final int position = (int) v.getTag();
        if (position < 0 || position >= posts.size()) {
            return;
        }

        final FeedPostBean bean = posts.get(position);
        if (bean == null) {
            return;
        }
        RBActivityLauncherUtils.enterSimilarFeed(topActivity, String.valueOf(bean.getPostId()),
                StringUtils.arrayToString(bean.getSceneTags()));
    };

    /**
     * Clicks alternate between two actions. A click on an undetected row starts detection and
     * marks the holder detected; the next click toggles the face rectangles and clears the flag,
     * so a third click detects again. The view tag is the list index set by the holder.
     */
    private View.OnClickListener faceDetectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            FeedPostBean postBean = posts.get(index);
            PostModel post = postBean.getPost();
            if (post == null) {
                return;
            }

            // Detection needs both a content type and a detail; every branch below reads the
            // detail.
            if (TextUtils.isEmpty(post.getOtherContentType()) || post.getPostDetail() == null) {
                return;
            }

            RecyclerView recyclerView = recyclerViewRef.get();
            if (recyclerView == null) {
                return;
            }

            // The holder is looked up from the RecyclerView rather than captured, so a row that is
            // no longer laid out returns null and the click does nothing.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(toAdapterPosition(index));
            if (holder == null) {
                return;
            }

            if (holder instanceof FaceDetectHost) {
                // 点击后关闭人脸检测引导
                if (showDetectGuidePossible) {
                    showDetectGuidePossible = false;
                    if (index == detectGuideUnregIndex) {
                        PreferenceUtils.getInstance().putBoolean("key_need_show_detect_face_guide_unreg", false);
                        EventBus.getDefault().post(new UnregDetectGuideEvent(true));
                    } else {
                        PreferenceUtils.getInstance().putBoolean("key_need_show_detet_face_guide", false);
                        EventBus.getDefault().post(new UnregDetectGuideEvent(false));
                    }
                    detectGuideIndex = -1;
                    detectGuideUnregIndex = -1;
                    ((FaceDetectHost) holder).setDetectGuideState(false);
                }

                FaceDetectHost faceDetectHost = (FaceDetectHost) holder;
                // hasDetected is true only between starting detection and the next toggle, or
                // until faceRectResult reports no faces.
                if (faceDetectHost.hasDetected()) {
                    PictureFaceView pictureFaceView = faceDetectHost.getPictureFaceView();
                    if (pictureFaceView == null) {
                        return;
                    }

                    // A finished detection with no results shows a toast, but the rectangles are
                    // still toggled.
                    if (pictureFaceView.getResult() == null || pictureFaceView.getResult().size() == 0) {
                        ToastUtils.show(RBApplication.getInstance(), R.string.detect_face_none_face, Toast.LENGTH_SHORT);
                    }
                    pictureFaceView.setShowRect(!pictureFaceView.isShowRect());
                    // Clearing the flag means the following click runs detection again instead of
                    // toggling.
                    faceDetectHost.setDetected(false);
                    return;
                }
            }

            // 没有数据，开始检查
            String detectUrl;
            List<MNFaceRectBean> detectFaceRectBean;

            // userId stays 0 for other types, but those types leave detectUrl null and return
            // before it is used.
            long userId = 0;

            int width;
            int height;
            // Only "p" and "g" provide an image to scan: "p" uses the picture URL and size, and
            // "g" uses the gif cover URL from getCoverUrl with the gif size. Existing face rects
            // from the detail are passed along.
            switch (post.getOtherContentType()) {
                case "p":
                    userId = post.getSenderId();
                    detectUrl = post.getPostDetail().getPictureURL();
                    width = post.getPostDetail().getPictureWidth();
                    height = post.getPostDetail().getPictureHeight();
                    detectFaceRectBean = post.getPostDetail().getFaceRects();
                    break;
                case "g":
                    userId = post.getSenderId();
                    detectUrl = getCoverUrl(post.getPostDetail(), post.getOtherContentType());
                    width = post.getPostDetail().getGifWidth();
                    height = post.getPostDetail().getGifHeight();
                    detectFaceRectBean = post.getPostDetail().getFaceRects();
                    break;
                default:
                    detectFaceRectBean = null;
                    detectUrl = null;
                    width = 0;
                    height = 0;
                    break;
            }
            if (TextUtils.isEmpty(detectUrl)) {
                return;
            }

            // postBean is passed as the tag so each callback can find the row again through
            // findHolderForBean.
            FeedFaceDetectUtils.getInstance().detectFace(String.valueOf(userId), detectUrl, detectFaceRectBean,
                    width, height, faceDetectCallback, postBean);

            ((FaceDetectHost) holder).setDetected(true);
        }
    };

    /**
     * Each result is routed to the holder currently showing the tagged bean; if that row is not
     * laid out any more, the result is dropped.
     */
    private FeedFaceDetectUtils.FeedFaceDetectCallback faceDetectCallback = new FeedFaceDetectUtils.FeedFaceDetectCallback() {
        @Override
        public void allInfoResult(Object data, List<PicScanFaceBean> picScanFaceBeans) {
            RecyclerView.ViewHolder holder = findHolderForBean(data);
            if (holder == null) {
                return;
            }

            if (holder instanceof FaceDetectHost) {
                FaceDetectHost faceDetectHost = (FaceDetectHost) holder;
                PictureFaceView pictureFaceView = faceDetectHost.getPictureFaceView();
                pictureFaceView.setPicScanFaceBean(picScanFaceBeans, false);
            }
        }

        @Override
        public void faceRectResult(Object data, List<PicScanFaceBean> picScanFaceBeans) {
            RecyclerView.ViewHolder holder = findHolderForBean(data);
            if (holder == null) {
                return;
            }

            if (holder instanceof FaceDetectHost) {
                // An empty face result clears the detected flag, so the next click starts
                // detection again instead of toggling rectangles.
                final boolean hasPicScanFaceBeans = picScanFaceBeans != null && picScanFaceBeans.size() != 0;
                FaceDetectHost faceDetectHost = (FaceDetectHost) holder;
                if (!hasPicScanFaceBeans) {
                    faceDetectHost.setDetected(false);
                }
                PictureFaceView pictureFaceView = faceDetectHost.getPictureFaceView();
                pictureFaceView.setPicScanFaceBean(picScanFaceBeans, true);
            }
        }

        @Override
        public void userInfoResult(Object data, List<UserFaceSearchBean> userFaceSearchBeans, String requestId, String facePhoto, int referenceWidth) {
            RecyclerView.ViewHolder holder = findHolderForBean(data);
            if (holder == null) {
                return;
            }

            if (holder instanceof FaceDetectHost) {
                FaceDetectHost faceDetectHost = (FaceDetectHost) holder;
                PictureFaceView pictureFaceView = faceDetectHost.getPictureFaceView();
                pictureFaceView.addUserFaceSearchBeans(userFaceSearchBeans, requestId, facePhoto, referenceWidth);
            }
        }
    };

    private String emptyText;
    private int screenWidth;
    private LayoutInflater inflater;
    private boolean scoreGuideShown;
    /**
     * Forwarded to by EmptyStateHolder when its retry text is tapped.
     */
    View.OnClickListener retryClickListener;
    private boolean extraFlag;
    /**
     * Used as the empty row's top margin in EmptyStateHolder.setItemHeight.
     */
    private int topMargin;

    /**
     * Registers the cut-off callback, reads the screen width and an inflater from the application
     * context, sets the preload order and loads quick-comment tips. Both guide flags default to
     * true when their preference is absent.
     */
    public FeedRecycleViewAdapter(String emptyText) {
        LimitPostManager.getInstance().registerLimitPostTriggerCallback(limitPostCallback);
        this.emptyText = emptyText;
        screenWidth = SystemUtils.getScreenWidth(RBApplication.getInstance());
        inflater = LayoutInflater.from(RBApplication.getInstance());

        configureItemOrder();

        loadQuickCommentTips();
        showNoLikeGuide = PreferenceUtils.getInstance().getBoolean("key_no_like_guide_first_show", true);
        scoreGuideShown = PreferenceUtils.getInstance().getBoolean("key_score_guide_show", true);
    }

    /**
     * Each overload calls the next simpler one first, so the base constructor's registration runs
     * once and the extra field is set afterwards.
     */
    public FeedRecycleViewAdapter(String emptyText, boolean enableInteraction) {
        this(emptyText);
        this.enableInteraction = enableInteraction;
    }

    public FeedRecycleViewAdapter(String emptyText, boolean enableInteraction, boolean extraFlag) {
        this(emptyText, enableInteraction);
        this.extraFlag = extraFlag;
    }

    public FeedRecycleViewAdapter(String emptyText, View.OnClickListener retryClickListener) {
        this(emptyText);
        this.retryClickListener = retryClickListener;
    }

    public FeedRecycleViewAdapter(String emptyText, boolean enableInteraction, boolean extraFlag, int topMargin) {
        this(emptyText, enableInteraction, extraFlag);
        this.topMargin = topMargin;
    }

    /**
     * Maps otherContentType to a view type. A missing bean, post or detail gives
     * ITEM_TYPE_UNKNOWN, which is why insertPlaceholderItem gives placeholders an empty
     * PostContentDetail. Several codes share a type, for example "f", "u" and "p" all bind as
     * images.
     */
    private int getViewTypeForPost(FeedPostBean bean) {
        if (bean == null || bean.getPost() == null || bean.getPost().getPostDetail() == null) {
            return ITEM_TYPE_UNKNOWN;
        }

        switch (bean.getPost().getOtherContentType()) {
            case "f":
            case "u":
            case "p":
                return ITEM_TYPE_IMAGE;
            case "g":
            case "v":
                return ITEM_TYPE_VIDEO;
            case "n":
                return ITEM_TYPE_BOPS_TIPS;
            case "claimable":
                return ITEM_TYPE_CLAIMABLE;
            case "starwall":
                return ITEM_TYPE_STAR_WALL_RANKS;
            case "lightable":
                return ITEM_TYPE_LIGHTABLE;
            case "s":
                return ITEM_TYPE_STAR_WALL_USERS;
            case "t":
                return ITEM_TYPE_STAR_FACE;
            case "h":
                return ITEM_TYPE_POI;
            case "m":
                return ITEM_TYPE_MIX;
            case "refresh_divider":
                return ITEM_TYPE_REFRESH_DIVIDER;
            case "l":
                return ITEM_TYPE_FACE_LIGHTER;
            case "a":
                return ITEM_TYPE_AOI;
            case "o":
                return ITEM_TYPE_AOI_LIGHT;
            case "b":
                return ITEM_TYPE_AOI_LIGHTABLE;
            case "c":
                return ITEM_TYPE_FENCE_HISTORY;
            case "e":
                return ITEM_TYPE_AOI_ALT;
            default:
                return ITEM_TYPE_UNKNOWN;
        }
    }

    /**
     * 滚动时，要去掉有button的动画
     */
    private void updateVisibleAnimations(boolean isScroll) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int len = layoutManager.getChildCount();
        for (int i = 0; i < len; i++) {
            final View child = layoutManager.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof BaseUserPostViewHolder) {
                ((BaseUserPostViewHolder) holder).updateAnimation(!isScroll);
            }
        }
    }

    /**
     * "g" reads the gif cover and any other type reads the video cover; the face-detect path also
     * uses this for "g" posts.
     */
    private String getCoverUrl(@NonNull PostContentDetail detail, String otherContentType) {
        String coverUrl;
        if ("g".equals(otherContentType)) {
            coverUrl = detail.getGifCoverURL();
        } else {
            coverUrl = detail.getVideoCoverURL();
        }
        return coverUrl;
    }

    /**
     * Restyles friend buttons on attached post holders only; off-screen rows pick up the change on
     * their next bind.
     */
    private void refreshFriendButtons() {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int len = layoutManager.getChildCount();
        for (int i = 0; i < len; i++) {
            final View child = layoutManager.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof BaseUserPostViewHolder) {
                ((BaseUserPostViewHolder) holder).updateFriendButtonStyle();
            }
        }
    }

    /**
     * Same cover choice, passed through the feed video cover URL builder.
     */
    private String getVideoCoverUrl(@NonNull PostContentDetail detail, String otherContentType) {
        String coverUrl = getCoverUrl(detail, otherContentType);
        return OssImageUrlBuilder.getFeedVideoCoverUrl(coverUrl);
    }

    /**
     * Runs the consumer on each attached post holder. A null consumer, or any exception during the
     * walk, falls back to notifyDataSetChanged so the change still reaches the screen. With no
     * RecyclerView it returns and relies on later binds to show the changed beans.
     */
    private void forEachVisibleHolder(HolderConsumer consumer) {
        if (consumer == null) {
            notifyDataSetChanged();
            return;
        }
        try {
            RecyclerView recyclerView = recyclerViewRef.get();
            if (recyclerView == null) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int len = layoutManager.getChildCount();
            for (int i = 0; i < len; i++) {
                final View child = layoutManager.getChildAt(i);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (holder instanceof BaseUserPostViewHolder) {
                    consumer.run((BaseUserPostViewHolder) holder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyDataSetChanged();
        }
    }

    /**
     * Matches by identity or by equal post id, then converts the index to an adapter position.
     * Returns null for input that is not a bean, a post that is not in the list, or a row that is
     * not laid out.
     */
    private RecyclerView.ViewHolder findHolderForBean(Object obj) {
        if (!(obj instanceof FeedPostBean)) {
            return null;
        }

        final FeedPostBean bean = (FeedPostBean) obj;
        final PostModel post = bean.getPost();
        int index = -1;
        for (int i = 0; i < posts.size(); i++) {
            final FeedPostBean bean1 = posts.get(i);
            if (bean1.getPost() != null && (bean == bean1 || post.getPostId() == bean1.getPost().getPostId())) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            return null;
        }

        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return null;
        }

        return recyclerView.findViewHolderForAdapterPosition(toAdapterPosition(index));
    }

    /**
     * Tells the feed listener that the list content changed; called after structural changes to
     * posts.
     */
    private void notifyFeedListener() {
        if (feedActionCallback != null) {
            feedActionCallback.notifyFeedsChanged();
        }
    }

    private boolean hasHeadView() {
        return headAdapter != null;
    }

    /**
     * Cancels any pending guide and posts it again only when in the foreground and idle, so each
     * scroll or visibility change restarts the full 4000 ms wait.
     */
    private void scheduleQuickCommentGuide() {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return;
        }

        recyclerView.removeCallbacks(quickCommentGuideRunnable);
        if (foreground && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.postDelayed(quickCommentGuideRunnable, SCROLL_IDLE_DELAY_MS);
        }
    }

    /**
     * The two emotions are read only when the config has a tips list; otherwise they stay null and
     * the queue stays empty.
     */
    private void loadQuickCommentTips() {
        RBUrlUtils.CommentTips quickCommentTipsConfig = RBUrlUtils.getQuickCommentTips();
        if (quickCommentTipsConfig != null) {
            List<String> quickCommentTips = quickCommentTipsConfig.getTips();
            if (quickCommentTips != null) {
                this.quickCommentTips.addAll(quickCommentTips);
                this.quickCommentEmotion1 = quickCommentTipsConfig.getEmotion1();
                this.quickCommentEmotion2 = quickCommentTipsConfig.getEmotion2();
            }
        }
    }

    /**
     * Never shown for the LiveFeedActivity source. When idle in the foreground, a holder already
     * showing the similar view gets it applied at once; otherwise it is posted after
     * SIMILAR_GUIDE_DELAY_MS.
     */
    private void scheduleSimilarGuide() {
        if ("LiveFeedActivity".equals(fromPage)) {
            return;
        }
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return;
        }
        recyclerView.removeCallbacks(similarGuideRunnable);
        if (foreground && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            BaseUserPostViewHolder holder = getCurrentHolder();
            if (holder == null) {
                return;
            }
            if (holder.isSimilarViewVisible()) {
                similarGuideRunnable.run();
            } else {
                recyclerView.postDelayed(similarGuideRunnable, SIMILAR_GUIDE_DELAY_MS);
            }
        }
    }

    /**
     * Target index is 4, or 5 when hasStar is true and starwall users exist, plus one when a
     * lightable config is set; for example hasStar true, star users present and a config set gives
     * 6. refreshList passes false, so the starwall is not counted there. Returns -1 with no
     * claimable users.
     */
    private int insertClaimableItem(boolean hasStar) {
        if (claimableUsers == null || claimableUsers.isEmpty()) {
            return -1;
        }
        boolean hasStarwall =
                hasStar
                && starWallUsers != null && !starWallUsers.isEmpty();
        int insertPosition = hasStarwall ? 5 : 4;
        return insertPlaceholderItem(lightableAoiConfig != null ? insertPosition + 1 : insertPosition, "claimable");
    }

    /**
     * 为了避免反复的插入和删除， 采用一个固定的元素作为占位符插入。
     * 已存在同类型的占位符时直接返回其位置
     */
    private int insertPlaceholderItem(int insertPosition, String placeholderType) {
        if (posts.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < posts.size(); i++) {
            PostModel post = posts.get(i).getPost();
            if (post != null) {
                String type = post.getOtherContentType();
                if (type != null && type.equals(placeholderType)) {
                    return i;
                }
            }
        }

        // The synthetic post carries only its type and an empty detail, enough for
        // getViewTypeForPost to pick a placeholder type.
        FeedPostBean placeholderFeed = new FeedPostBean();
        PostModel placeholderPost = new PostModel();
        placeholderFeed.setPost(placeholderPost);
        placeholderPost.setOtherContentType(placeholderType);
        placeholderPost.setPostDetail(new PostContentDetail());

        int itemCount = posts.size();
        if (itemCount >= insertPosition) {
            posts.add(insertPosition, placeholderFeed);
        } else {
            posts.add(itemCount, placeholderFeed);
            insertPosition = itemCount;
        }
        notifyFeedListener();
        return insertPosition;
    }

    /**
     * The configured AOI id must equal AMapManager's current AOI id; the placeholder always goes
     * to index 0.
     */
    private int insertLightableItem() {
        // 当前所在的aoi与配置一致时才显示
        if (lightableAoiConfig != null && lightableAoiConfig.getAoiId().equals(AMapManager.getInstance().getAoiID())) {
            return insertPlaceholderItem(0, "lightable");
        }
        return -1;
    }

    /**
     * Index 2, or 3 when a lightable config exists so the lightable row can sit above.
     */
    private int insertStarWallItem() {
        if (starWallUsers == null || starWallUsers.isEmpty()) {
            return -1;
        }
        return insertPlaceholderItem(lightableAoiConfig == null ? 2 : 3, "starwall");
    }

    private boolean isValidPosition(int position) {
        return position >= 0 && position < posts.size();
    }

    /**
     * Stores the post on the holder for its click listeners. With a valid AOI id the subscribe
     * button is deselected and shows the go-see text. The brief line is formatted from the sender
     * and post counts.
     */
    private void bindAoiLightHolder(AoiLightHolder holder, int position) {
        FeedPostBean bean = posts.get(position);
        if (bean == null || bean.getPost() == null || bean.getPost().getPostDetail() == null) {
            return;
        }
        holder.post = bean.getPost();
        PostContentDetail detail = bean.getPost().getPostDetail();

        if (AMapManager.isValidAoiID(detail.getAoiId())) {
            holder.subscribeView.setSelected(false);
            holder.subscribeView.setText(R.string.goto_see);
        }

        holder.aoiNameView.setText(StringUtils.combineCityAoiPoiName(detail.getCity(), detail.getAoiName(), ""));
        TextView briefView = holder.aoiBriefView;
        briefView.setText(briefView.getResources().getString(R.string.feed_head_aoi_info,
                Integer.valueOf(detail.getSenderCount()), Integer.valueOf(detail.getPostCount())));
    }

    /**
     * Map image, formatted address and the current user's avatar come from the detail and
     * UserManager on each bind.
     */
    private void bindAoiLightableHolder(AoiLightableHolder holder, int position) {
        PostModel post = posts.get(position).getPost();
        if (post == null) {
            return;
        }

        PostContentDetail postDetail = post.getPostDetail();
        if (postDetail == null) {
            return;
        }

        String url = OssImageUrlBuilder.getFeedPicUrl(postDetail.getAoiMap());
        holder.mapView.setImageURI(url);
        holder.addressView.setText(postDetail.getFormattedAddress());
        holder.avatarView.setImageURI(UserManager.getInstance().getUserAvatar());
    }

    /**
     * AOI info set through setAoiInfo is pushed to the holder on every bind, so a later setAoiInfo
     * shows up on rebind.
     */
    private void bindAoiHolder(AoiInfoHolder holder, int position) {
        FeedPostBean bean = posts.get(position);
        holder.setAoiInfo(aoiCityName, aoiId, aoiAddress);
        holder.onBindAoiViewHolder(bean);
    }

    /**
     * Stores the jump target and sequence number for the click handler. Each bind with a sequence
     * number logs a click event with it as BannerNumber, so rebinding the same row logs again.
     */
    private void bindBopsTipsHolder(BopsTipsHolder holder, int position) {
        PostModel post = posts.get(position).getPost();
        if (post == null) {
            return;
        }
        PostContentDetail postDetail = post.getPostDetail();
        if (postDetail == null) {
            return;
        }
        String url = OssImageUrlBuilder.getFeedPicUrl(postDetail.getPictureURL());
        holder.jumpToUrl = postDetail.getJumpToUrl();
        holder.seqNumber = postDetail.getSeqNumber();
        holder.imageView.setURL(url);
        if (!TextUtils.isEmpty(holder.seqNumber)) {
            HashMap<String, String> ext = new HashMap<>();
            ext.put("BannerNumber", holder.seqNumber);
            AnalyticsTracker.onUTPageClick("Page_LANHome", "CameraBanner", ext);
        }
    }

    private void bindClaimableHolder(ClaimableUsersHolder holder) {
        holder.onBindClaimableUserHolder(claimableUsers);
    }

    /**
     * Appends in order, registers entries with a positive cutOffTime with LimitPostManager, then
     * tells the feed listener. A null list is ignored; the RecyclerView is not notified here.
     */
    private void addList(List<FeedPostBean> list) {
        if (list == null)
            return;

        for (FeedPostBean item : list) {
            posts.add(item);
        }
        registerCutOffPosts(list);
        if (feedActionCallback != null) {
            feedActionCallback.notifyFeedsChanged();
        }
    }

    private void bindRefreshDivider(RefreshDividerHolder holder, int position) {
        holder.post = posts.get(position);
    }

    /**
     * Decodes the loading bitmap only when this holder has none; refreshList frees it through
     * releaseLoadingBitmap once posts exist, and a later bind decodes it again.
     */
    private void bindEmptyHolder(EmptyStateHolder holder) {
        holder.refreshEmptyState();
        if (holder.loadingBitmap == null) {
            // 这里创建大图，需要及时释放
            holder.loadingBitmap = ImageUtil.createBmpByResId(RBApplication.getInstance().getResources(), R.drawable.feed_loading);
        }
        holder.loadingView.setImageBitmap(holder.loadingBitmap);
    }

    /**
     * FaceLighterHolder is bound exactly like an image post.
     */
    private void bindFaceLighterHolder(FaceLighterHolder holder, int position) {
        bindImageHolder(holder, position);
    }

    /**
     * String formatting uses the top activity, and binding is skipped when there is none. The
     * detail is stored as aoiView's tag so the holder's click listener can open that AOI feed.
     */
    private void bindFenceHistoryHolder(FenceHistoryHolder holder, int position) {
        PostModel post = posts.get(position).getPost();
        if (post == null) {
            return;
        }
        PostContentDetail postContentDetail = post.getPostDetail();
        if (postContentDetail == null) {
            return;
        }
        Context context = ActivityStack.getInstance().getTopActivity();
        if (context == null) {
            return;
        }

        holder.timeView.setText(String.format(context.getString(R.string.fence_history_time), postContentDetail.getPullTime()));
        holder.aoiView.setText(postContentDetail.getAoiName());
        holder.countView.setText(String.format(context.getString(R.string.fence_history_post_count),
                Integer.valueOf(postContentDetail.getPostCount())));
        holder.aoiView.setTag(postContentDetail);
    }

    /**
     * Out-of-range positions are ignored. After the base bind, guide states are reset and the
     * detect guide text is updated for this row.
     */
    private void bindImageHolder(ImageHolder holder, int position) {
        if (position >= 0 && position < posts.size()) {
            final FeedPostBean bean = posts.get(position);
            holder.onBindImageViewHolder(position, bean);
            resetGuideStates(holder, position);

            // 引导文字
            updateDetectGuideText(holder.getDetectGuide(), position, bean);
        }
    }

    private void bindLightableHolder(LightableAoiHolder holder) {
        holder.onBindLightableAoiHolder();
    }

    /**
     * Copies only name, avatar and sender id into new models, so later edits to the source do not
     * reach the result. Indices 0..3 give at most four entries; null input returns null and an
     * empty list returns an empty list.
     */
    public static List<PostScoreModel> getLastScoreListFrom(List<PostScoreModel> list) {
        List<PostScoreModel> scoreList = null;
        if (list != null) {
            scoreList = new ArrayList<>();
            // 最多只取前4个评星头像
            for (int i = 0; i < list.size() && i <= 3; i++) {
                PostScoreModel score = new PostScoreModel();
                score.setSenderName(list.get(i).getSenderName());
                score.setSenderAvatar(list.get(i).getSenderAvatar());
                score.setSenderId(list.get(i).getSenderId());
                scoreList.add(score);
            }
        }
        return scoreList;
    }

    /**
     * Unlike image and video rows, detect-guide visibility is left to the holder, which gets two
     * flags for the general and unregistered guide rows.
     */
    @SuppressLint("SetTextI18n")
    private void bindMixHolder(MixContentHolder holder, int position) {
        if (position >= 0 && position < posts.size()) {
            holder.onBindMixContentViewHolder(position, posts.get(position), globalMuted);
            resetGuideStates(holder, position);
            holder.resetDetectGuideState(position == detectGuideIndex, position == detectGuideUnregIndex);
        }
    }

    private void bindPoiHolder(PoiHolder holder, int position) {
        FeedPostBean bean = posts.get(position);
        holder.setAoiInfo(aoiCityName, aoiId, aoiAddress);

        holder.onBindPoiViewHolder(bean);
    }

    /**
     * Star-face rows get the no-like and score guide resets but no detect guide.
     */
    private void bindStarFaceHolder(StarFaceHolder holder, int position) {
        if (position >= 0 && position < posts.size()) {
            holder.onBindStarFaceHolder(position, posts.get(position));
            resetGuideStates(holder, position);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindStarWallRanksHolder(StarWallRanksHolder holder, int position) {
        if (!isValidPosition(position)) return;
        holder.onBindStarWallRanksHolder(posts.get(position), starWallUsers);
    }

    @SuppressLint("SetTextI18n")
    private void bindStarWallUsersHolder(StarWallUsersHolder holder, int position) {
        if (position >= 0 && position < posts.size()) {
            holder.onBindStarWallUsersHolder(posts.get(position));
        }
    }

    /**
     * Passes globalMuted so a newly bound player starts with the shared mute state.
     */
    private void bindVideoHolder(VideoHolder holder, int position) {
        if (position >= 0 && position < posts.size()) {
            final FeedPostBean bean = posts.get(position);
            holder.onBindVideoViewHolder(position, bean, globalMuted);
            resetGuideStates(holder, position);

            updateDetectGuideText(holder.getDetectGuide(), position, bean);
        }
    }

    /**
     * Drops the current player first, so doWhenIDLE treats the most visible player as new and
     * starts it. The check runs 500 ms later and reads the weak reference again at that time.
     */
    private void scheduleIdleCheck() {
        if (recyclerViewRef == null || recyclerViewRef.get() == null) {
            return;
        }

        resetCurrentVideo();

        recyclerViewRef.get().postDelayed(() -> doWhenIDLE(recyclerViewRef.get()), 500L);
    }

    /**
     * The no-like guide shows only on guideAnchorIndex while showNoLikeGuide is set; its dismiss
     * callback clears both the flag and the preference. The holder that shows the score guide is
     * remembered so onHideScoreGuide can hide it directly.
     */
    private void resetGuideStates(BaseUserPostViewHolder baseUserPostViewHolder, int position) {
        baseUserPostViewHolder.resetNoLikeGuideState(showNoLikeGuide && position == guideAnchorIndex, () -> {
            showNoLikeGuide = false;
            PreferenceUtils.getInstance().putBoolean("key_no_like_guide_first_show", false);
        }, recyclerViewRef.get());
        if (scoreGuideShown && scoreGuidePosition == position) {
            baseUserPostViewHolder.resetScoreGuideState(true);
            scoreGuideHolder = baseUserPostViewHolder;
        } else {
            baseUserPostViewHolder.resetScoreGuideState(false);
        }
    }

    /**
     * 预置layout的渲染顺序
     */
    private void configureItemOrder() {
        // Registered once from the constructor, before any holder is created from the preloader.
        viewPreloader.order(R.layout.item_feed_layout_base, 21);
        viewPreloader.order(R.layout.item_feed_image, 7);
        viewPreloader.order(R.layout.item_feed_video, 7);
        viewPreloader.order(R.layout.item_feed_multi_media, 7);
    }

    /**
     * 刷新人脸检测引导
     */
    private void refreshDetectGuideItems() {
        // Recomputes both targets and, for each guide whose index moved, notifies the old and new
        // values so the guide text moves between rows.
        int lastDetectGuideIndex = detectGuideIndex;
        int lastDetectGuideIndexUnreg = detectGuideUnregIndex;
        findDetectGuideTarget();
        if (lastDetectGuideIndex != detectGuideIndex) {
            notifyItemChanged(lastDetectGuideIndex);
            notifyItemChanged(detectGuideIndex);
        }

        if (lastDetectGuideIndexUnreg != detectGuideUnregIndex) {
            notifyItemChanged(lastDetectGuideIndexUnreg);
            notifyItemChanged(detectGuideUnregIndex);
        }
    }

    /**
     * 删除认领用户的占位项
     */
    private void removeClaimableItem() {
        // Removes only the first claimable placeholder and empties the stored users.
        if (posts.isEmpty()) return;
        for (int i = 0; i < posts.size(); i++) {
            final FeedPostBean bean = posts.get(i);
            final PostModel post = bean.getPost();
            if (post == null) {
                continue;
            }

            String type = post.getOtherContentType();
            if ("claimable".equals(type)) {
                posts.remove(i);
                claimableUsers.clear();
                notifyFeedListener();
                notifyItemRemoved(toAdapterPosition(i));
                return;
            }
        }
    }

    /**
     * 真正移除过期的feed
     */
    private void removeExpiredPosts(long curTime) {
        // Removes each post created before curTime, using gmtCreate as epoch milliseconds, except
        // posts with id -1, which are kept. The index steps back after a removal so the next
        // element is not skipped.
        for (int i = 0; i < posts.size(); i++) {
            final PostModel post = posts.get(i).getPost();
            if (post == null) {
                continue;
            }

            final Date date = new Date(post.getGmtCreate());
            final long ts = date.getTime();
            final boolean isPlaceholderPost = post.getPostId() == -1;
            if (!isPlaceholderPost && ts < curTime) { // 只删除已经发布过的feed
                posts.remove(i);
                i = i - 1;
            }
            notifyFeedListener();
        }
    }

    /**
     * Looks only at index 0, where insertLightableItem always places the lightable row.
     */
    private boolean removeLightableItemAtTop() {
        if (posts.isEmpty()) return false;
        final FeedPostBean bean = posts.get(0);
        if (bean == null) return false;
        if (bean.getPost() == null) return false;
        final String type = bean.getPost().getOtherContentType();
        if ("lightable".equals(type)) {
            posts.remove(0);
            notifyItemRemoved(toAdapterPosition(0));
            notifyFeedListener();
            return true;
        }
        return false;
    }

    /**
     * An out-of-range index removes nothing, but the empty-list callback and the guide recompute
     * still run. The guide recompute is needed because later indices shift by one after a removal.
     */
    private void removeItemAt(int i) {
        if (i >= 0 && i < posts.size()) {
            posts.remove(i);
            notifyFeedListener();
            notifyItemRemoved(toAdapterPosition(i));
        }
        if (posts.size() == 0 && itemClearedListener != null) itemClearedListener.onItemCleared();
        refreshDetectGuideItems();
    }

    /**
     * 删除明星墙占位项
     */
    private void removeStarWallItem() {
        if (posts.isEmpty()) return;
        for (int i = 0; i < posts.size(); i++) {
            final PostModel post = posts.get(i).getPost();
            if (post == null) {
                continue;
            }

            String type = post.getOtherContentType();
            if (type == null) {
                continue;
            }

            if (type.equals("starwall")) {
                posts.remove(i);
                notifyFeedListener();
                starWallRanksHolder = null;
                notifyItemRemoved(toAdapterPosition(i));
                return;
            }
        }
    }

    /**
     * 注册带cutOffTime的帖子
     */
    private void registerCutOffPosts(List<FeedPostBean> list) {
        for (int i = 0; i < list.size(); i++) {
            FeedPostBean postBean = list.get(i);
            long cutOffTime = postBean.getPost().getCutOffTime();
            if (cutOffTime > 0) {
                LimitPostManager.getInstance().addPost(postBean);
            }
        }
    }

    /**
     * 找到引导文字的增加位置
     */
    private void findDetectGuideTarget() {
        detectGuideIndex = -1;
        detectGuideUnregIndex = -1;

        boolean needMix = PreferenceUtils.getInstance().getBoolean("key_need_show_detet_face_guide", true);
        boolean needMixUnreg = PreferenceUtils.getInstance().getBoolean("key_need_show_detect_face_guide_unreg", true);

        if (!needMix && !needMixUnreg) return;

        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean bean = posts.get(i);
            if (bean == null) continue;
            PostModel post = bean.getPost();
            if (post == null) continue;
            PostContentDetail detail = post.getPostDetail();
            if (detail == null) continue;
            String myUid = UserManager.getInstance().getUid();
            if ("p".equals(post.getOtherContentType())) {
                if (detail.getFaceCount() > 0) {
                    detectGuideIndex = needMix ? i : -1;
                    int isUnregFace = (detail.isHasUnregFace() && String.valueOf(post.getSenderId()).equals(myUid)) ? 1 : 0;
                    detectGuideUnregIndex = (!needMixUnreg || isUnregFace == 0) ? -1 : i;
                    return;
                }
            } else if ("g".equals(post.getOtherContentType())) {
                if (detail.getFaceCount() > 0) {
                    detectGuideIndex = needMix ? i : -1;
                    int isUnregFace = (detail.isHasUnregFace() && String.valueOf(post.getSenderId()).equals(myUid)) ? 1 : 0;
                    detectGuideUnregIndex = (!needMixUnreg || isUnregFace == 0) ? -1 : i;
                    return;
                }
            } else if ("m".equals(post.getOtherContentType())) {
                List<SubMixContent> subMixContents = detail.getSubMixContentList();
                if (subMixContents != null && subMixContents.size() > 0) {
                    if (subMixContents.get(0).getFaceCount() > 0) {
                        detectGuideIndex = needMix ? i : -1;
                        int isUnregFace = (detail.isHasUnregFace() && String.valueOf(post.getSenderId()).equals(myUid)) ? 1 : 0;
                        detectGuideUnregIndex = (!needMixUnreg || isUnregFace == 0) ? -1 : i;
                        return;
                    }
                }
            }
        }

    }

    /**
     * 以第6个内容类feed的位置作为"不喜欢"引导的锚点
     */
    private void computeLoadedAnchor() {
        int cnt = 0;
        int nLoadCount = 6;
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean feedPostBean = posts.get(i);
            if (null == feedPostBean) {
                continue;
            }
            switch (feedPostBean.getType()) {
                case "f":
                case "u":
                case "p":
                case "v":
                case "g":
                case "m":
                case "l":
                case "t":
                    cnt++;
                    break;
                default:
                    break;
            }
            if (cnt == nLoadCount) {
                guideAnchorIndex = i;
                return;
            }
        }
    }

    /**
     * Shows the guide only when the detect flag is set and this row is one of the two targets. The
     * unregistered text needs both the face invite-code switch and the unregistered index. A post
     * with zero faces hides it in every case.
     */
    private void updateDetectGuideText(TextView detectGuide, int position, FeedPostBean bean) {
        if (detectGuide == null) return;
        if (showDetectGuidePossible) {
            if (position == detectGuideIndex || position == detectGuideUnregIndex) {
                detectGuide.setVisibility(View.VISIBLE);
                boolean isUnreg = InviteCodeManager.getInstance().isFaceInviteCodeOpen() && position == detectGuideUnregIndex;
                detectGuide.setText(isUnreg ? R.string.detect_face_text_unregister : R.string.detect_face_text);
            } else {
                detectGuide.setVisibility(View.GONE);
            }
        } else {
            detectGuide.setVisibility(View.GONE);
        }

        // 无人脸的处理
        if (bean == null || bean.getPost() == null) return;
        PostContentDetail postDetail = bean.getPost().getPostDetail();
        if (postDetail == null) return;
        if (postDetail.getFaceCount() <= 0) {
            detectGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one row for the head and one for the face gallery; index 2 with both becomes 4.
     * getListPosition is the inverse.
     */
    private int toAdapterPosition(int index) {
        int pos = index;
        if (hasHeadView()) {
            pos = pos + 1;
        }
        if (showFaceGallery) {
            pos = pos + 1;
        }
        return pos;
    }

    /**
     * 计算评星引导的显示位置
     */
    private void scheduleQuickCommentGuideReset() {
        // Picks the first content-type post that is not the detect guide row, so the two guides
        // never share a row. Resets to -1 when the score guide is turned off, and keeps the old
        // value if no content post exists.
        if (!scoreGuideShown) {
            scoreGuidePosition = -1;
            return;
        }
        for (int i = 0; i < posts.size(); i++) {
            if (detectGuideIndex == i) {
                continue;
            }
            FeedPostBean postBean = posts.get(i);
            if (postBean != null) {
                switch (postBean.getType()) {
                    case "f":
                    case "u":
                    case "p":
                    case "v":
                    case "g":
                    case "m":
                    case "l":
                    case "t":
                        scoreGuidePosition = i;
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 计算所在位置
     */
    private int indexOfPostId(long postId) {
        // Compares the bean's post id and returns the first match, or -1.
        for (int i = 0; i < posts.size(); i++) {
            final FeedPostBean bean = posts.get(i);
            if (bean.getPostId() == postId) {
                return i;
            }
        }
        return -1;
    }

    private void setMapContext(Context context) {
        if (lightableAoiHolder != null) {
            lightableAoiHolder.setMapView(context);
        }
    }

    /**
     * 找到屏幕中视频占比量最高的holder. null， 则表示没有该holder
     */
    private VideoPlayerHost findMostVisibleVideoHolder(RecyclerView recyclerView) {
        if (recyclerView == null) return null;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalHeight = recyclerView.getHeight();
        int len = layoutManager.getChildCount();
        VideoPlayerHost videoPlayerHost = null;
        float mostVisibleHeight = 0f;
        for (int i = 0; i < len; i++) {
            final View child = layoutManager.getChildAt(i);
            final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof VideoPlayerHost) {
                final VideoPlayerHost host = (VideoPlayerHost) holder;

                final float height = host.getPlayerHeight();
                final float top = host.getPlayerTop();

                final float result = (Math.min(totalHeight, top + height) - Math.max(0, top)) / height;

                if (result < VISIBLE_RATIO_THRESHOLD) {
                    continue;
                }

                if (result < mostVisibleHeight) {
                    continue;
                }

                mostVisibleHeight = result;
                videoPlayerHost = host;
            }
        }
        return videoPlayerHost;
    }

    /**
     * Replaces the item's layout params with new match-parent, wrap-content params that have 20 dp
     * top and bottom margins, dropping any params from inflation.
     */
    private void applyItemMargins(View itemView) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = params.bottomMargin = ITEM_SPACING_LARGE;
        itemView.setLayoutParams(params);
    }

    /**
     * Same visibility ratio as the video search, but measured on the post content area; the guide
     * runnables use it.
     */
    private BaseUserPostViewHolder getCurrentHolder() {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return null;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int len = layoutManager.getChildCount();
        float mostVisibleRatio = 0;
        BaseUserPostViewHolder holder = null;
        int totalHeight = recyclerView.getHeight();
        for (int i = 0; i < len; i++) {
            final View child = layoutManager.getChildAt(i);
            final RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof BaseUserPostViewHolder) {
                final BaseUserPostViewHolder curHolder = (BaseUserPostViewHolder) viewHolder;
                final float height = curHolder.getContentHeight();
                final float top = curHolder.getContentTop();
                final float result = (Math.min(totalHeight, top + height) - Math.max(0, top)) / height;

                if (result < VISIBLE_RATIO_THRESHOLD) {
                    continue;
                }

                if (result < mostVisibleRatio) {
                    continue;
                }

                mostVisibleRatio = result;
                holder = curHolder;
            }
        }
        return holder;
    }

    /**
     * Ignored while another like animation runs. The listener fires at animation start with the
     * new like state. On end or cancel the view hides and all listeners are removed, so listeners
     * don't pile up across plays. Playback starts at 40% progress, and the view height is set to
     * the image width.
     */
    private void playLikeAnimation(final String contentId, final LottieAnimationView animationView, int imageWidth,
                                   final LikeAnimationListener listener, final boolean newLiked) {
        if (likeAnimating) {
            return;
        }
        likeAnimating = true;
        animationView.setAnimation("anim_like.json");
        animationView.setProgress(0.4f);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.call(contentId, newLiked);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimating = false;
                animationView.setVisibility(View.GONE);
                animationView.removeAllAnimatorListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeAnimating = false;
                animationView.setVisibility(View.GONE);
                animationView.removeAllAnimatorListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animationView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = animationView.getLayoutParams();
        params.height = imageWidth;
        animationView.setLayoutParams(params);
        animationView.playAnimation();
    }

    /**
     * Full refresh; guide indices and placeholder data are left as they were.
     */
    public void clearList() {
        int size = posts.size();
        posts.clear();
        notifyDataSetChanged();
    }

    /**
     * Unregisters the callback added in the constructor and releases the lightable and
     * face-gallery holders if they were created.
     */
    @Override
    public void destroy() {
        LimitPostManager.getInstance().unregisterLimitPostTriggerCallback(limitPostCallback);

        if (lightableAoiHolder != null) {
            lightableAoiHolder.onDestroy();
        }
        if (faceGalleryHolder != null) {
            faceGalleryHolder.destroy();
        }
    }

    /**
     * idle状态下，取消正在播发的video,是否播发新的video
     */
    @Override
    public void doWhenIDLE(RecyclerView recyclerView) {
        final RecyclerView recyclerViewToUse = recyclerView != null ? recyclerView : recyclerViewRef.get();
        if (recyclerViewToUse == null) return;
        final VideoPlayerHost newVideoHolder = findMostVisibleVideoHolder(recyclerViewToUse);
        if (currentVideoHolder == newVideoHolder) {
            return;
        }
        if (currentVideoHolder != null && currentVideoHolder.isPlaying()) {
            currentVideoHolder.pause();
        }

        currentVideoHolder = newVideoHolder;
        if (currentVideoHolder != null) {
            currentVideoHolder.setMute(globalMuted);
            LogUtils.info(TAG, "doWhenIDLE " + globalMuted);
            if (foreground) {
                currentVideoHolder.start();
            }
        }
    }

    public void enableFirstFeedNoPadding() {
        this.firstFeedNoPadding = true;
    }

    /**
     * Counts posts, or one empty-state row when there are none, plus the head and gallery rows,
     * plus a footer only when posts exist. For example, 10 posts with a head and no gallery give
     * 12, and 0 posts with a head give 2.
     */
    @Override
    public int getItemCount() {
        int itemCount = posts.size();
        boolean isEmpty = itemCount == 0;
        if (isEmpty) {
            itemCount = itemCount + 1;
        }


        if (hasHeadView()) {
            itemCount = itemCount + 1;
        }
        if (showFaceGallery) {
            itemCount = itemCount + 1;
        }

        if (!isEmpty) {
            itemCount = itemCount + 1;   // loading interval
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isEmpty = posts.size() == 0;
        // The footer check comes first, then head and gallery by position, then the empty state;
        // every other position maps to a post. With no posts, a head and a gallery, position 2 is
        // the empty row.
        if (!isEmpty && position == getItemCount() - 1) {
            return ITEM_TYPE_FOOTER;
        }
        if (hasHeadView()) {
            if (position == 0) {
                return ITEM_TYPE_HEAD;
            }
            if (showFaceGallery && position == 1) {
                return ITEM_TYPE_FACE_GALLERY;
            }

            if (isEmpty) {
                // The friend-empty row needs loading finished, tab 0 and a network; otherwise the
                // generic empty row shows loading, empty text or the no-network message.
                if (!loading
                        && feedTab == 0
                        && NetworkUtils.isNetworkAvailable(RBApplication.getInstance())) {
                    return ITEM_TYPE_FRIEND_EMPTY;
                }
                return ITEM_TYPE_EMPTY;
            }
        } else {
            // Without a head, the gallery takes position 0.
            if (showFaceGallery && position == 0) {
                return ITEM_TYPE_FACE_GALLERY;
            }

            if (isEmpty) {
                if (!loading
                        && feedTab == 0
                        && NetworkUtils.isNetworkAvailable(RBApplication.getInstance())) {
                    return ITEM_TYPE_FRIEND_EMPTY;
                }
                return ITEM_TYPE_EMPTY;
            }
        }
        final FeedPostBean bean = posts.get(getListPosition(position));
        return getViewTypeForPost(bean);
    }

    /**
     * Returns the live backing list; changes made through it are not notified.
     */
    @Override
    public List<FeedPostBean> getList() {
        return posts;
    }

    /**
     * Removes the head and gallery offsets; rows before the posts give negative values.
     */
    public int getListPosition(int adapterPosition) {
        int pos = adapterPosition;
        if (hasHeadView()) {
            pos = pos - 1;
        }
        if (showFaceGallery) {
            pos = pos - 1;
        }
        return pos;
    }

    public boolean hasFaceGallery() {
        return showFaceGallery;
    }

    @Override
    public void increment(final List<FeedPostBean> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // The position is taken before adding, so the inserted range starts after the old last
        // post and before the footer.
        int itemPos = toAdapterPosition(posts.size());
        addList(list);
        notifyItemRangeInserted(itemPos, list.size());
        scheduleIdleCheck();
    }

    @Override
    public int indexInAdapter(long postId) {
        int index = indexOfPostId(postId);
        if (index >= 0) {
            return toAdapterPosition(index);
        }
        return 0;
    }

    @Override
    public boolean isLoadMoreFinished() {
        return loadMoreFinished;
    }

    @Override
    public void onAoiSubscribe(String aoiId, boolean subscibed) {
        if (TextUtils.isEmpty(aoiId)) {
            return;
        }
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean post = posts.get(i);
            PostModel postModel = post.getPost();
            if (postModel != null && aoiId.equals(postModel.getAoiId())) {
                post.setFollowAoi(subscibed);
            }
        }
        forEachVisibleHolder(BaseUserPostViewHolder::resetAoiSubscribeStatus);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogUtils.info(TAG, "onBindViewHolder " + position);
        try {
            int listPosition = getListPosition(position);
            switch (getItemViewType(position)) {
                case ITEM_TYPE_IMAGE:
                    bindImageHolder((ImageHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_VIDEO:
                case ITEM_TYPE_VIDEO_ALT:
                    bindVideoHolder((VideoHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_HEAD:
                    headAdapter.onBindViewHolder(headAdapter, position);
                    break;
                case ITEM_TYPE_EMPTY:
                    bindEmptyHolder((EmptyStateHolder) holder);
                    break;
                case ITEM_TYPE_CLAIMABLE:
                    bindClaimableHolder((ClaimableUsersHolder) holder);
                    break;
                case ITEM_TYPE_STAR_WALL_RANKS:
                    bindStarWallRanksHolder((StarWallRanksHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_LIGHTABLE:
                    bindLightableHolder((LightableAoiHolder) holder);
                    break;
                case ITEM_TYPE_STAR_WALL_USERS:
                    bindStarWallUsersHolder((StarWallUsersHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_STAR_FACE:
                    bindStarFaceHolder((StarFaceHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_POI:
                    bindPoiHolder((PoiHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_MIX:
                    bindMixHolder((MixContentHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_REFRESH_DIVIDER:
                    bindRefreshDivider((RefreshDividerHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_FACE_LIGHTER:
                    bindFaceLighterHolder((FaceLighterHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_AOI:
                case ITEM_TYPE_AOI_ALT:
                    bindAoiHolder((AoiInfoHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_AOI_LIGHT:
                    bindAoiLightHolder((AoiLightHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_BOPS_TIPS:
                    bindBopsTipsHolder((BopsTipsHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_AOI_LIGHTABLE:
                    bindAoiLightableHolder((AoiLightableHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_FENCE_HISTORY:
                    bindFenceHistoryHolder((FenceHistoryHolder) holder, listPosition);
                    break;
                case ITEM_TYPE_FOOTER:
                    ((LoadingViewHolder) holder).onBindViewHolder(loadingMore, loadMoreFinished);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "error binding feeds recycle view : " + e.toString());
        }
    }

    @Override
    public void onCancelPostScore(long postId) {
        if (postId <= 0) {
            return;
        }
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean post = posts.get(i);
            if (post != null && post.getPostId() == postId) {
                if (post.isScored()) {
                    FeedPostHelper.nativePostDeleteScore(post);
                    notifyItemChanged(toAdapterPosition(i));
                }
                return;
            }
        }
    }

    @Override
    public void onCareOperation(long id, boolean isCare) {
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean bean = posts.get(i);
            if (bean.getSenderId() == id && bean.isFriend()) {
                bean.setCare(isCare);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_UNKNOWN: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_unknown, parent, false);
                return new UnknownHolder(view);
            }
            case ITEM_TYPE_IMAGE: {
                ImageHolder holder = ImageHolder.createImageHolder(viewPreloader, feedActionCallback, aoiClickable,
                        dynamicLikeContainer, ignoreUserPostEnable, showAoi, fromPage, enableInteraction);
                holder.setFaceDetectClickListener(faceDetectClickListener);
                holder.setSimilarViewClickListener(similarViewClickListener);
                return holder;
            }
            case ITEM_TYPE_VIDEO:
            case ITEM_TYPE_VIDEO_ALT: {
                VideoHolder holder = VideoHolder.createVideoHolder(viewPreloader, feedActionCallback, aoiClickable,
                        dynamicLikeContainer, ignoreUserPostEnable, showAoi, fromPage, enableInteraction);
                holder.setFaceDetectClickListener(faceDetectClickListener);
                holder.setMuteStateChangeCallback(muteStateChangeListener);
                holder.setSimilarViewClickListener(similarViewClickListener);
                return holder;
            }
            case ITEM_TYPE_HEAD:
                return headAdapter.onCreateViewHolder(parent, viewType);
            case ITEM_TYPE_EMPTY: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_empty, parent, false);
                return emptyHolder = new EmptyStateHolder(view);
            }
            case ITEM_TYPE_CLAIMABLE:
                return ClaimableUsersHolder.createClaimableUsersHolder(parent);
            case ITEM_TYPE_STAR_WALL_RANKS:
                return starWallRanksHolder = StarWallRanksHolder.createStarWallRanksHolder(parent);
            case ITEM_TYPE_LIGHTABLE:
                return lightableAoiHolder = LightableAoiHolder.createLightableAoiHolder(parent, bundle);
            case ITEM_TYPE_STAR_WALL_USERS:
                return StarWallUsersHolder.createStarWallUsersHolder(parent);
            case ITEM_TYPE_STAR_FACE:
                return StarFaceHolder.createStarFaceHolder(viewPreloader, feedActionCallback, aoiClickable,
                        dynamicLikeContainer, ignoreUserPostEnable, showAoi, fromPage, enableInteraction);
            case ITEM_TYPE_POI:
                return PoiHolder.createPoiViewHolder(parent);
            case ITEM_TYPE_MIX: {
                MixContentHolder holder = MixContentHolder.createMixContentHolder(viewPreloader, feedActionCallback,
                        aoiClickable, dynamicLikeContainer, ignoreUserPostEnable, showAoi, fromPage, enableInteraction);
                holder.setMuteStateChangeCallback(muteStateChangeListener);
                return holder;
            }
            case ITEM_TYPE_REFRESH_DIVIDER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_refresh_divider, parent, false);
                return new RefreshDividerHolder(view);
            }
            case ITEM_TYPE_FACE_GALLERY: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_face_gallery, parent, false);
                faceGalleryHolder = new FaceGalleryViewHolder(view, 0);
                // Closing hides the gallery for good through a preference, and needs a full
                // refresh because every later position shifts by one.
                faceGalleryHolder.setCloseCallback(() -> {
                    showFaceGallery = false;
                    PreferenceUtils.getInstance().putBoolean("show_feed_face_gallery", false);
                    notifyDataSetChanged();
                });
                return faceGalleryHolder;
            }
            case ITEM_TYPE_FACE_LIGHTER: {
                ImageHolder holder = FaceLighterHolder.createFaceLighterHolder(viewPreloader, feedActionCallback,
                        aoiClickable, dynamicLikeContainer, ignoreUserPostEnable, showAoi, fromPage, enableInteraction);
                holder.setFaceDetectClickListener(faceDetectClickListener);
                return holder;
            }
            case ITEM_TYPE_AOI:
            case ITEM_TYPE_AOI_ALT:
                return AoiInfoHolder.createAoiViewHolder(parent);
            case ITEM_TYPE_AOI_LIGHT: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_aoi_light, parent, false);
                return new AoiLightHolder(view);
            }
            case ITEM_TYPE_BOPS_TIPS: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_bops_tips_layout, parent, false);
                return new BopsTipsHolder(view);
            }
            case ITEM_TYPE_AOI_LIGHTABLE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_aoi_lightable, parent, false);
                return new AoiLightableHolder(view);
            }
            case ITEM_TYPE_FRIEND_EMPTY: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_feed_empty, parent, false);
                return new FriendEmptyHolder(view);
            }
            case ITEM_TYPE_FENCE_HISTORY: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_fence_history, parent, false);
                return new FenceHistoryHolder(view);
            }
            case ITEM_TYPE_FOOTER:
                return footerHolder = LoadingViewHolder.newInstance(parent);
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_unknown, parent, false);
                return new UnknownHolder(view);
            }
        }
    }

    @Override
    public void onDeleteScoreFailed(long postId) {
        final int index = indexOfPostId(postId);
        if (index < 0 || index >= posts.size()) {
            return;
        }

        FeedPostBean post = posts.get(index);
        FeedPostHelper.rollbackNativePostDeleteScore(post);
        notifyItemChanged(toAdapterPosition(index));
    }

    @Override
    public void onFollowStateChange(long userId, boolean follow) {
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean bean = posts.get(i);
            if (bean == null) {
                continue;
            }
            PostModel postModel = bean.getPost();
            if (postModel == null || postModel.getSenderId() != userId) {
                continue;
            }
            if (follow) {
                bean.setFollow(true);
                bean.setJustFollow(true);
            } else {
                bean.setJustFollow(false);
                bean.setFollow(false);
            }
        }

        forEachVisibleHolder(BaseUserPostViewHolder::updateFriendButtonStyle);
    }

    /**
     * 设置引导完成
     */
    @Override
    public void onGuideDetectDismiss(boolean unreg) {
        if (unreg) {
            PreferenceUtils.getInstance().putBoolean("key_need_show_detect_face_guide_unreg", false);
        } else {
            PreferenceUtils.getInstance().putBoolean("key_need_show_detet_face_guide", false);
        }

        detectGuideIndex = -1;
        detectGuideUnregIndex = -1;
        showAoiClickGuidePossible = false;
        if (!foreground) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onHideScoreGuide() {
        PreferenceUtils.getInstance().putBoolean("key_score_guide_show", false);
        scoreGuideShown = false;
        scoreGuidePosition = -1;
        if (scoreGuideHolder != null) {
            scoreGuideHolder.resetScoreGuideState(false);
        }
    }

    @Override
    public void onIgnoreUserPost(long ignoredUserId) {
        boolean needChange = false;
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean post = posts.get(i);
            if (post != null && ignoredUserId == post.getSenderId()) {
                posts.remove(i);
                i = i - 1;
                needChange = true;
            }
        }
        if (needChange) {
            notifyFeedListener();
            notifyDataSetChanged();
        }
        if (posts.size() == 0 && itemClearedListener != null) itemClearedListener.onItemCleared();
        refreshDetectGuideItems();
    }

    @Override
    public void onMarkPoiAction(long postId, String aoiId, String poiId, boolean isMark) {
        if (TextUtils.isEmpty(aoiId)) {
            return;
        }
        int markUserCount = 0;
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean post = posts.get(i);
            PostModel postModel = post.getPost();
            if (postModel == null) {
                continue;
            }

            boolean hasAoi = TextUtils.isEmpty(poiId) ? aoiId.equals(String.valueOf(postModel.getAoiId()))
                    : aoiId.equals(String.valueOf(postModel.getAoiId())) && poiId.equals(String.valueOf(postModel.getPoiId()));
            if (!hasAoi) {
                continue;
            }
            post.setMarked(isMark);
            markUserCount = post.getMarkedUserCount();
            if (isMark) {
                markUserCount++;
            } else {
                markUserCount = markUserCount - 1;
                if (markUserCount < 0) {
                    markUserCount = 0;
                }
            }
            post.setMarkedUserCount(markUserCount);
        }

        final int finalMarkUserCount = markUserCount;

        forEachVisibleHolder(baseUserPostViewHolder -> baseUserPostViewHolder.updateMarkPoiStatus(postId, isMark, finalMarkUserCount));
    }

    @Override
    public void onPause() {
        stopCurrentVideo();
    }

    @Override
    public void onPostDelete(long postId) {
        for (int i = 0; i < posts.size(); i++) {
            final FeedPostBean bean = posts.get(i);
            if (bean == null || bean.getPostId() != postId) {
                continue;
            }
            removeItemAt(i);
            break;
        }
    }

    /**
     * Removes the first pending post (id -1) that isSameBean matches with cmp. Then, if the top
     * entry is neither lightable nor pending, it tries insertLightableItem, which reuses an
     * existing lightable row if one exists.
     */
    public void onPostPublishError(FeedPostBean cmp) {
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean post = posts.get(i);
            PostModel postModel = post.getPost();
            if (postModel != null && postModel.getPostId() == -1 && FeedPostBean.isSameBean(cmp, post)) {
                posts.remove(i);
                notifyFeedListener();
                notifyItemRemoved(toAdapterPosition(i));
                break;
            }
        }
        if (posts.isEmpty()) {
            return;
        }
        final FeedPostBean bean = posts.get(0);
        if (bean == null || bean.getPost() == null
                || !bean.getPost().getOtherContentType().equals("lightable") && bean.getPost().getPostId() != -1) {
            insertLightableItem();
        }
    }

    /**
     * 发布帖子評星
     */
    @Override
    public void onPostScore(long postId, String mood) {
        if (TextUtils.isEmpty(mood) || postId <= 0) {
            return;
        }
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean post = posts.get(i);
            if (post != null && post.getPostId() == postId) {
                if (!mood.equals(post.getMood())) {
                    FeedPostHelper.nativePostScore(post, mood);
                    notifyItemChanged(toAdapterPosition(i));
                }
                return;
            }
        }
    }

    /**
     * 帖子更新之后刷新列表
     */
    @Override
    public void onPostUpdate(FeedPostBean newPost, String src, boolean isNeedCommentUpdate) {
        LogUtils.info(TAG, "onCommentPostEvent");
        if (!TextUtils.isEmpty(fromPage) && fromPage.equals(src)) {
            return;
        }

        if (newPost == null || newPost.getPost() == null) {
            return;
        }

        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean postBean = posts.get(i);
            PostModel post = postBean.getPost();
            if (post == null || newPost.getPost().getPostId() != post.getPostId()) {
                continue;
            }
            postBean.setPost(newPost.getPost());

            // 不需要更新评论时，保留原有的评论内容
            CommentAndScoreModel oldCommentAndScore = postBean.getCommentAndScore();
            CommentAndScoreModel newCommentAndScore = newPost.getCommentAndScore();
            if (!isNeedCommentUpdate && oldCommentAndScore != null) {
                newCommentAndScore.setCommentTotal(oldCommentAndScore.getCommentTotal());
                newCommentAndScore.setComments(oldCommentAndScore.getComments());
            }
            postBean.setCommentAndScore(newCommentAndScore);

            postBean.setScored(newPost.isScored());
            postBean.setMood(newPost.getMood());

            // 直播的某些属性的更新
            if (postBean.isLive() && newPost.getLivePostDetail() != null) {
                postBean.setLivePostDetail(newPost.getLivePostDetail());
            }

            int adapterPosition = toAdapterPosition(i);
            if (recyclerViewRef.get() != null) {
                RecyclerView.ViewHolder holder = recyclerViewRef.get().findViewHolderForAdapterPosition(adapterPosition);
                if (holder instanceof BaseUserPostViewHolder) {
                    ((BaseUserPostViewHolder) holder).updateUserInfo(postBean);
                }
            } else {
                notifyItemChanged(adapterPosition);
            }
            break;
        }
    }

    @Override
    public void onPostVisible(long postId, String visible) {
        for (int i = 0; i < posts.size(); i++) {
            final FeedPostBean bean = posts.get(i);
            if (bean != null && bean.getPostId() == postId) {
                forEachVisibleHolder(baseUserPostViewHolder -> baseUserPostViewHolder.updatePostVisible(bean, visible));
                return;
            }
        }
    }

    @Override
    public void onResume() {
        startCurrentVideo();
    }

    @Override
    public void onScoreFailed(long postId) {
        int index = indexOfPostId(postId);
        if (index < 0 || index >= posts.size()) {
            return;
        }
        FeedPostBean post = posts.get(index);
        FeedPostHelper.rollbackNativePostScore(post);
        notifyItemChanged(toAdapterPosition(index));
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        this.scrollState = scrollState;
        scheduleQuickCommentGuide();
        scheduleSimilarGuide();
        updateVisibleAnimations(this.scrollState != RecyclerView.SCROLL_STATE_IDLE);
        switch (this.scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                if (foreground)
                    doWhenIDLE(null);
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                resetCurrentVideo();
                break;
        }
    }

    @Override
    public void onUserInfoUpdated() {
        UserManager instance = UserManager.getInstance();
        boolean needChange = false;
        String uid = instance.getUid();
        String avatar = instance.getUserAvatar();
        String name = instance.getUserName();

        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean post = posts.get(i);
            PostModel postModel = post.getPost();
            if (postModel == null) {
                continue;
            }
            if (postModel.getSenderId() == Long.valueOf(uid)) {
                postModel.setSenderName(name);
                needChange = true;
            }

            CommentAndScoreModel commentAndScoreModel = post.getCommentAndScore();
            if (commentAndScoreModel == null) {
                continue;
            }
            List<PostCommentModel> comments = commentAndScoreModel.getComments();
            if (comments != null) {
                for (int j = 0; j < comments.size(); j++) {
                    PostCommentModel commentModel = comments.get(j);
                    if (String.valueOf(commentModel.getSenderId()).equals(uid)) {
                        commentModel.setSenderAvatar(avatar);
                        commentModel.setSenderName(name);
                        needChange = true;
                    }
                }
            }

            List<PostScoreModel> scores = commentAndScoreModel.getScores();
            if (scores != null) {
                for (int j = 0; j < scores.size(); j++) {
                    PostScoreModel scoreModel = scores.get(j);
                    if (String.valueOf(scoreModel.getSenderId()).equals(uid)) {
                        scoreModel.setSenderAvatar(avatar);
                        scoreModel.setSenderName(name);
                        needChange = true;
                    }
                }
            }
        }
        if (needChange) {
            notifyDataSetChanged();
        }
    }

    public void publishNewPost(FeedPostBean bean) {
        // Adds at list index 0 and notifies position 1 when a head row exists, else 0; guide
        // indices and the feed listener are not updated here.
        posts.add(0, bean);
        notifyItemInserted(hasHeadView() ? 1 : 0);
    }

    /**
     * 刷新Feeds Adapter data
     */
    @Override
    public void refreshList(List<FeedPostBean> beans) {
        // Delegates with Long.MAX_VALUE as the time value.
        LogUtils.warn(TAG, "refreshing list: " + (beans == null ? 0 : beans.size()));
        refreshList(beans, Long.MAX_VALUE);
    }

    @Override
    public void resetCurrentVideo() {
        stopCurrentVideo();
        currentVideoHolder = null;
    }

    /**
     * Setup the mute state for all videos on the page
     */
    @Override
    public void resetMuteState(boolean muted) {
        globalMuted = muted;
        if (currentVideoHolder != null) {
            currentVideoHolder.setMute(muted);
        }
    }

    @Override
    public void scrollPostTo(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MixContentHolder) {
            ((MixContentHolder) holder).contentPager.setCurrentItem(position, false, false);
        }
    }

    public void setAoiClickable(boolean clickable) {
        this.aoiClickable = clickable;
    }

    public void setAoiInfo(String city, String id, String address) {
        aoiAddress = address;
        aoiId = id;
        aoiCityName = city;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setClaimableUsers(List<ClaimableUserBean> beans) {
        // Null or fewer than four users removes the placeholder. Otherwise the users are stored
        // and the placeholder index comes from insertClaimableItem with the starwall counted,
        // shifted by one for the head row.
        claimableUsers.clear();
        if (beans != null && beans.size() >= 4) {
            claimableUsers.addAll(beans);
            int pos = insertClaimableItem(true);
            if (pos < 0) {
                return;
            }
            notifyItemInserted(hasHeadView() ? pos + 1 : pos);
            return;
        }
        removeClaimableItem();
    }

    public void setDynamicLikeContainer(DynamicLikeHost container) {
        this.dynamicLikeContainer = container;
    }

    public void setEmptyHeight(int emptyHeight) {
        // Applies the height to the existing empty holder right away and stores it for holders
        // created later.
        this.emptyHeight = emptyHeight;
        LogUtils.info(TAG, "setEmptyHeight " + this.emptyHeight);
        if (emptyHolder != null) {
            emptyHolder.setItemHeight(this.emptyHeight);
        }
        notifyDataSetChanged();
    }

    public void setFeedActionCallback(FeedListener feedListener) {
        this.feedActionCallback = feedListener;
    }

    public void setFeedTab(int tab) {
        feedTab = tab;
    }

    @Override
    public void setForeground(boolean show) {
        foreground = show;
        scheduleQuickCommentGuide();
        scheduleSimilarGuide();
        resetMuteState(globalMuted);
        if (foreground) {
            onResume();
        } else {
            onPause();
        }
    }

    public void setFrom(String tab) {
        fromPage = tab;
    }

    public void setHeadViewHolder(PhotoWallAdapter headAdapter) {
        this.headAdapter = headAdapter;
    }

    public void setIgnoreUserPostEnable(boolean ignoreUserPostEnable) {
        this.ignoreUserPostEnable = ignoreUserPostEnable;
    }

    public void setInBlackList(boolean inBlackList) {
        // Forwards straight to the head adapter, so setHeadViewHolder must run before this call.
        this.inBlackList = inBlackList;
        headAdapter.setInBlackList(inBlackList);
    }

    public void setItemClearedCallback(ItemClearedListener itemClearedCallback) {
        this.itemClearedListener = itemClearedCallback;
    }

    public void setLightableItem(AoiConfigBean config) {
        // A null config removes a lightable row at index 0. If the top row is already lightable, a
        // config for the same AOI only replaces the stored config and a different AOI rebinds the
        // row. Otherwise an insert is tried, which needs the current AOI to match the config.
        if (config == null) {
            lightableAoiConfig = null;
            removeLightableItemAtTop();
            return;
        }

        boolean updateConfigOnly = lightableAoiConfig != null && lightableAoiConfig.getAoiId().equals(config.getAoiId());

        lightableAoiConfig = config;

        if (!posts.isEmpty() && "lightable".equals(posts.get(0).getPost().getOtherContentType())) {
            if (!updateConfigOnly) {
                notifyItemChanged(toAdapterPosition(0));
            }
            return;
        }

        final int pos = insertLightableItem();
        if (pos < 0) {
            return;
        }

        notifyItemInserted(hasHeadView() ? pos + 1 : pos);
    }

    @Override
    public void setLoadMoreFinished(boolean loadMoreFinished) {
        // Rebinds the last row, which is the footer whenever posts exist.
        this.loadMoreFinished = loadMoreFinished;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void setLoading(boolean loading) {
        // Updates the empty row in place; the row type is not recomputed until a notify.
        this.loading = loading;
        if (emptyHolder != null) {
            emptyHolder.refreshEmptyState();
        }
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        if (footerHolder != null) {
            footerHolder.onBindViewHolder(loadingMore, loadMoreFinished);
        }
    }

    public void setMuteClickListener(MuteStateListener listener) {
        muteStateListener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // A null view is ignored and the previous reference is kept.
        if (recyclerView != null) {
            recyclerViewRef = new WeakReference<>(recyclerView);
        }
    }

    public void setShowAoi(boolean showAoi) {
        this.showAoi = showAoi;
    }

    public void setShowAoiClickGuidePossible(boolean possible) {
        showAoiClickGuidePossible = possible;
    }

    public void setShowDetectGuidePossible(boolean possible) {
        showDetectGuidePossible = possible;
    }

    public void setShowFaceGallery(boolean showFaceGallery) {
        // Changes row count and offsets without notifying; the caller must refresh the list.
        this.showFaceGallery = showFaceGallery;
    }

    public void setShowRetry(boolean showRetry) {
        this.showRetry = showRetry;
    }

    public void setStarWallUsers(List<SubStarFaceRankContent> users) {
        // Empty input removes the placeholder. With a cached holder the users are pushed to it and
        // its current position is rebound; otherwise the placeholder is inserted and notified at
        // its index shifted for the head.
        starWallUsers.clear();
        if (users == null || users.isEmpty()) {
            removeStarWallItem();
            return;
        }

        starWallUsers.addAll(users);
        if (starWallRanksHolder != null) {
            starWallRanksHolder.updateUsers(starWallUsers);
            notifyItemChanged(starWallRanksHolder.getAdapterPosition());
            return;
        }

        final int pos = insertStarWallItem();
        if (pos < 0) {
            return;
        }

        notifyItemInserted(hasHeadView() ? pos + 1 : pos);
    }

    /**
     * 恢复视频播发机制
     */
    @Override
    public void startCurrentVideo() {
        if (!foreground) {
            return;
        }

        if (currentVideoHolder != null) {
            currentVideoHolder.setMute(globalMuted);
            currentVideoHolder.updatePlayState(true);
        }
        if (faceGalleryHolder != null) {
            faceGalleryHolder.onResume();
        }
    }

    @Override
    public void stopCurrentVideo() {
        if (currentVideoHolder != null) {
            currentVideoHolder.pause();
        }
    }

    /**
     * Full rebuild: guide targets, the no-like anchor and the score guide are computed on the new
     * posts before any placeholder is inserted. Placeholders then go in as claimable, starwall,
     * lightable, each at an index on the list as it stands; with 10 posts, claimable at 4,
     * starwall at 2 and lightable at 0 leave claimable at 6.
     */
    public void refreshList(List<FeedPostBean> beans, final long curTime) {
        posts.clear();
        addList(beans);
        findDetectGuideTarget();
        computeLoadedAnchor();
        scheduleQuickCommentGuideReset();
        insertClaimableItem(false);
        insertStarWallItem();
        insertLightableItem();
        notifyDataSetChanged();
        scheduleIdleCheck();
        scheduleQuickCommentGuide();
        scheduleSimilarGuide();
        // Once posts exist, the empty row's large loading bitmap is no longer shown, so it is
        // freed.
        if (posts.size() > 0 && emptyHolder != null) {
            emptyHolder.releaseLoadingBitmap();
        }
    }

    @Override
    public void setUserRefreshedData(boolean userRefreshedData) {

    }

    private interface HolderConsumer {
        void run(BaseUserPostViewHolder holder);
    }

    /**
     * Lifts the item above the tab bar with a bottom margin and sizes the picture to the screen
     * width minus 15 dp on each side, with the height a fixed fraction of that width.
     */
    private class FriendEmptyHolder extends RecyclerView.ViewHolder {

        private static final String BACKGROUND_URL = "http://static.example/Android-res/backgrounds/icon_friend_feed_empty_bg.png";

        public FriendEmptyHolder(View itemView) {
            super(itemView);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            layoutParams.bottomMargin = MultiTabTitleLayout.TAB_BAR_HEIGHT;
            itemView.setLayoutParams(layoutParams);
            SimpleDraweeView sdv = (SimpleDraweeView) itemView.findViewById(R.id.iffe_pic);

            int screenWidth = SystemUtils.getScreenWidth() - SystemUtils.dp2px(RBApplication.getInstance(), 15.0F) * 2;
            LinearLayout.LayoutParams settingItemParams = (LinearLayout.LayoutParams) sdv.getLayoutParams();
            settingItemParams.width = screenWidth;
            settingItemParams.height = (int) (screenWidth * 0.84637684F);
            sdv.setLayoutParams(settingItemParams);
            sdv.setImageURI(BACKGROUND_URL);
        }
    }

    /**
     * The click handler reads the detail stored as the tag by bindFenceHistoryHolder and opens
     * that AOI feed.
     */
    public class FenceHistoryHolder extends RecyclerView.ViewHolder {
        private TextView timeView, aoiView, countView;

        public FenceHistoryHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_fence_history_time);
            aoiView = (TextView) itemView.findViewById(R.id.tv_fence_history_aoi);
            countView = (TextView) itemView.findViewById(R.id.tv_fence_history_count);
            aoiView.setOnClickListener(v -> {
                PostContentDetail postContentDetail = (PostContentDetail) v.getTag();
                if (postContentDetail == null) {
                    return;
                }
                RBActivityLauncherUtils.enterAoiFeed(v.getContext(), postContentDetail.getAoiId(),
                        postContentDetail.getAoiName(), postContentDetail.getCity(), true);

            });
        }
    }

    /**
     * Tapping anywhere opens the main activity with argument 1.
     */
    private class AoiLightableHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mapView;
        TextView addressView;
        SimpleDraweeView avatarView;

        public AoiLightableHolder(View itemView) {
            super(itemView);
            mapView = (SimpleDraweeView) itemView.findViewById(R.id.ifal_map);
            addressView = (TextView) itemView.findViewById(R.id.ifal_address);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_avatar);
            itemView.setOnClickListener(v -> RBActivityLauncherUtils.enterMainActivity(1));
        }
    }

    /**
     * post is set by bindAoiLightHolder; both click listeners read it and act only on "o" posts.
     */
    private class AoiLightHolder extends RecyclerView.ViewHolder {
        TextView aoiNameView, aoiBriefView, subscribeView;
        PostModel post;

        public AoiLightHolder(View itemView) {
            super(itemView);
            aoiNameView = (TextView) itemView.findViewById(R.id.ifal_aoi_name);
            aoiBriefView = (TextView) itemView.findViewById(R.id.ifal_aoi_brief);
            subscribeView = (TextView) itemView.findViewById(R.id.ifal_aoi_subscibe);

            subscribeView.setOnClickListener(subscribeClickListener);
            aoiNameView.setOnClickListener(aoiNameClickListener);
        }

        /**
         * Opens the AOI feed when the id is valid and a top activity exists; it does not change
         * the subscription itself.
         */
        private View.OnClickListener subscribeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post == null) {
                    return;
                }

                if (!"o".equals(post.getOtherContentType())) {
                    return;
                }

                PostContentDetail detail = post.getPostDetail();
                if (detail == null) {
                    return;
                }

                if (AMapManager.isValidAoiID(detail.getAoiId())
                        && ActivityStack.getInstance().getTopActivity() != null) {
                    RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), detail.getAoiId(),
                            detail.getAoiName(), detail.getCity(), false);
                }
            }
        };

        /**
         * Success sets the button text, the selection and the detail's follow flag; failure
         * restores the previous label and shows a toast. Exceptions are caught and printed.
         */
        private AoiFeedBaseActivity.SubscribeCallback subscribeCallback = new AoiFeedBaseActivity.SubscribeCallback() {
            @Override
            public void onSubscibe(boolean success) {
                try {
                    if (success) {
                        subscribeView.setText(R.string.aoi_feed_subscibed);
                        subscribeView.setSelected(true);
                        post.getPostDetail().setFollow(true);
                    } else {
                        subscribeView.setText(R.string.aoi_feed_subscibe);
                        subscribeView.setSelected(false);
                        ToastUtils.show(RBApplication.getInstance(), R.string.subscibe_aoi_fail, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelSubscibe(boolean success) {
                try {
                    if (success) {
                        subscribeView.setText(R.string.aoi_feed_subscibe);
                        subscribeView.setSelected(false);
                        post.getPostDetail().setFollow(false);
                    } else {
                        subscribeView.setText(R.string.aoi_feed_subscibed);
                        subscribeView.setSelected(true);
                        ToastUtils.show(RBApplication.getInstance(), R.string.cancel_subscibe_aoi_fail, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Same navigation as the subscribe button, but without checking that the AOI id is valid.
         */
        private View.OnClickListener aoiNameClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post == null) {
                    return;
                }

                if (!"o".equals(post.getOtherContentType())) {
                    return;
                }

                PostContentDetail detail = post.getPostDetail();
                if (detail == null) {
                    return;
                }

                if (ActivityStack.getInstance().getTopActivity() != null) {
                    RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), detail.getAoiId(),
                            detail.getAoiName(), detail.getCity(), false);
                }
            }
        };

    }

    private class FriendFaceHolder extends RecyclerView.ViewHolder {
        FaceBean face;
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView rateView;
        FriendOptButton optButton;

        public FriendFaceHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.ifgf_avatar);
            nameView = (TextView) itemView.findViewById(R.id.ifgf_name);
            rateView = (TextView) itemView.findViewById(R.id.ifgf_rate);
            optButton = (FriendOptButton) itemView.findViewById(R.id.ifgf_friend_opt);
        }
    }

    /**
     * A single tap launches only when jumpToUrl equals "camera", passing the stored sequence
     * number; double tap does nothing and long click is not consumed.
     */
    private class BopsTipsHolder extends RecyclerView.ViewHolder {
        String jumpToUrl;
        @Nullable String seqNumber;
        final String fromTag;
        final AutoChangeSizeDraweeView imageView;

        BopsTipsHolder(View itemView) {
            super(itemView);
            fromTag = "camera";
            imageView = (AutoChangeSizeDraweeView) itemView.findViewById(R.id.ifbt_image);
            imageView.setDoubleClickListener(new GestureClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if ("camera".equals(jumpToUrl)) {
                        RBActivityLauncherUtils.enterMainActivity(1, false, seqNumber);
                    }
                }

                @Override
                public void onDoubleClick(View view) {

                }

                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
        }
    }

    /**
     * Clickable with an empty listener, so taps on the divider are consumed by the row and go
     * nowhere else.
     */
    private class RefreshDividerHolder extends RecyclerView.ViewHolder {
        public FeedPostBean post;

        RefreshDividerHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            itemView.setOnClickListener((v) -> {
            });
        }
    }

    private class UnknownHolder extends RecyclerView.ViewHolder {

        UnknownHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Fired after a removal through removeItemAt or onIgnoreUserPost leaves posts empty.
     */
    public interface ItemClearedListener {
        void onItemCleared();
    }

    /**
     * Called at the start of the like animation with the content id and the new like state.
     */
    public interface LikeAnimationListener {
        void call(String postId, boolean like);
    }

    public interface MuteStateListener {
        void onMuteStateChange(boolean mute);
    }

    /**
     * One row covers the loading, empty and no-network states, reading the adapter's loading,
     * showRetry and emptyText fields directly.
     */
    public class EmptyStateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Bitmap loadingBitmap;
        TextView emptyTextView;
        TextView retryView;
        ImageView loadingView;

        EmptyStateHolder(View itemView) {
            super(itemView);
            emptyTextView = (TextView) itemView.findViewById(R.id.empty_text);
            retryView = (TextView) itemView.findViewById(R.id.retry_text);
            retryView.setOnClickListener(this);
            emptyTextView.setText(emptyText);
            loadingView = (ImageView) itemView.findViewById(R.id.empty_loading);
            setItemHeight(emptyHeight);
        }

        /**
         * The bitmap is detached from the ImageView before recycling; bindEmptyHolder decodes a
         * new one if the row is shown again.
         */
        void releaseLoadingBitmap() {
            if (loadingBitmap != null) {
                loadingView.setImageBitmap(null);
                ImageUtil.recycleBitmap(loadingBitmap);
                loadingBitmap = null;
            }
        }

        /**
         * Casts to RecyclerView.LayoutParams, so the item view must have been inflated with its
         * parent to carry them.
         */
        void setItemHeight(int height) {
            LogUtils.info(TAG, "resetItemViewHeight " + height);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.topMargin = topMargin;
            itemView.setLayoutParams(layoutParams);
        }

        /**
         * Posts present hide everything; loading shows only the image. Otherwise the text shows
         * the empty message or the no-network message, and retry shows only when showRetry is set
         * and the network is available.
         */
        void refreshEmptyState() {
            if (posts.size() > 0) {
                loadingView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            } else if (loading) {
                loadingView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                Context context = emptyTextView.getContext();
                final boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
                if (networkAvailable) {
                    emptyTextView.setText(emptyText);
                } else {
                    emptyTextView.setText(context.getString(R.string.no_network_error));
                }
                emptyTextView.setVisibility(View.VISIBLE);
                retryView.setVisibility(showRetry && networkAvailable ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the retry text forwards the click, and only when a retry listener was given to
            // the constructor.
            if (v == retryView && retryClickListener != null) {
                retryClickListener.onClick(v);
            }
        }

    }

}
