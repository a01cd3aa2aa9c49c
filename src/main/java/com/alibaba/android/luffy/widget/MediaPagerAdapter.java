/*
 * Shows a list of MediaData items in a ViewPager as photo pages, video pages and, when load-more
 * is on, one extra trailing page. Pages come from three queues of pre-inflated views:
 * instantiateItem takes a view from a queue and binds it to an item, and destroyItem resets the
 * view and returns it to its queue. setPrimaryItem stores the visible page in currentPageView, and
 * the public play, pause, seek, zoom, scaling and origin-loading methods act on that page. Photos
 * load through Fresco, and a finished load can swap in a full-resolution drawee or a
 * SubsamplingScaleImageView. Each view stores its item position under POSITION_TAG_KEY, and click
 * callbacks read it from there.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.widget.progress.LevelDrawable;
import com.alibaba.android.luffy.widget.progress.RingProgressDrawable;
import com.alibaba.android.luffy.widget.zoomable.ZoomableDraweeView;
import com.alibaba.android.rainbow_infrastructure.listener.PlayerListener;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.GestureClickListener;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.annotation.Nullable;

public class MediaPagerAdapter extends PagerAdapter implements View.OnClickListener, RBVideoView.DoubleClickListener,
    GestureClickListener, View.OnLongClickListener {

  /**
   * Every page root, content view and similar view stores its adapter position under this key.
   * Click handlers and image callbacks read it back to find their item, and
   * PreviewControllerListener compares it to detect a view that has been reused.
   */
  public static final int POSITION_TAG_KEY = R.id.pubplat_item_position;

  /**
   * Plain tag on the view that shows the media (drawee, SSI view or video view). The scaling,
   * location and match methods find the content with findViewWithTag, so at most one view per page
   * should carry it.
   */
  private static final String CONTENT_TAG = "content";
  //放原图的临时View
  private static final String TEMP_ORIGIN_TAG = "temp_origin_drawee";
  //更换完temp为原始viewtag后，将原始view加上这个tag，等temp_view加载完后删除原始view
  private static final String REMOVED_TAG = "will_be_removed";

  /**
   * The decoration view gets this value under DECORATION_TAG_KEY, which lets findDecorationView
   * tell it apart from the page's other direct children.
   */
  private static final String DECORATION_TAG = "decoration";
  private static final int DECORATION_TAG_KEY = R.id.aa_lanlan;

  /**
   * The similar view is marked the same way under SIMILAR_TAG_KEY so findSimilarView can find it
   * among the page's direct children.
   */
  private static final String SIMILAR_TAG = "similar";
  private static final int SIMILAR_TAG_KEY = R.id.pubplat_item_similar;

  /**
   * Each page root stores one of these type values. destroyItem uses it to choose the pool. The
   * load-more page keeps TYPE_NONE, so it is only removed and never reused.
   */
  protected static final int TYPE_TAG_KEY = R.id.aa_version;
  protected static final int TYPE_NONE = 0;
  protected static final int TYPE_IMAGE = 1;
  protected static final int TYPE_VIDEO = 2;

  /**
   * MODE_ALTERNATE gives photos a themed background and turns on the loading indicator for "v"
   * videos. MODE_DEFAULT changes neither.
   */
  public static final int MODE_DEFAULT = 0;
  public static final int MODE_ALTERNATE = 1;

  /**
   * Marks that no video is waiting to be started by createVideoView.
   */
  private final static int NO_VALUE = -1;
  public final static String NO_VALUE_STRING = "-1";

  /**
   * Bottom margin applied to every similar view when it is attached or made visible.
   */
  private static final int SIMILAR_MARGIN_PX = DisplayUtils.dp2px(15.0f);
  /**
   * Default bottom offset for the mute button. Example: on a 1080 by 1920 screen where 15dp is 45
   * px, the value is (1920 - 1080) / 2 + 45 = 465 px.
   */
  private static final int DECORATION_DEFAULT_BOTTOM =
      (DisplayUtils.getScreenHeightPx() - DisplayUtils.getScreenWidthPx()) / 2 + DisplayUtils.dp2px(15.0f);

  private static final int DEFAULT_HEIGHT_PX = DisplayUtils.dp2px(280.0f);

  /**
   * Adapter positions are indices into this list, except the load-more position, which equals its
   * size. setMediaList replaces the contents.
   */
  public ArrayList<MediaData> mediaList = new ArrayList<>();
  private Context context;
  private boolean zoomable;
  private ScalingUtils.ScaleType imageScaleType = null;
  private boolean videoCenterInside = false;
  private ScalingUtils.ScaleType videoCoverScaleType;
  private RBVideoView.MuteStateListener muteStateCallback;
  private boolean muteButtonVisible;
  private boolean muted = true;
  protected int videoGravity = Gravity.TOP;
  /**
   * Passed to each video's playback config. Items of type "g" always get strategy 1 instead.
   */
  private int playButtonVisibleStrategy = 1;
  private boolean loop = true;
  /**
   * Set by startCurrentVideo. createVideoView starts playback when it builds this position and
   * then clears the value.
   */
  private int pendingPlayPosition = NO_VALUE;
  private int itemBackgroundColor = Color.BLACK;
  /**
   * A negative value means load-more has no cap. Otherwise the load-more page appears only while
   * the list holds fewer than this many items.
   */
  private int maxNum = -1;
  /**
   * Stored so that video pages built later, and the page made primary, get the same mute button
   * offset.
   */
  private int muteButtonBottom = DECORATION_DEFAULT_BOTTOM;
  private int uiType = MODE_DEFAULT;
  protected boolean needDetectFace = false;
  protected OnPageClickListener pageClickListener;
  /**
   * -1 means no first click is waiting, so the next click always starts a new single-or-double
   * decision.
   */
  private long lastClickTime = -1;
  /**
   * Decoration bottom margin for each position. A missing key reads as 0, and callers treat 0 as
   * "not set", so a stored 0 is never applied.
   */
  private SparseIntArray decorationBottoms = new SparseIntArray();
  private boolean doubleTapZoomingEnabled = true;
  private boolean autoScalingItemMatchWidth = false;//可缩放view适应宽度
  /**
   * The page most recently passed to setPrimaryItem. It is null before the first call and after
   * destroyItem removes that page, so every user checks for null.
   */
  protected ViewGroup currentPageView;
  /**
   * Each pool starts with three views from initViewPools, is polled when a page is built and is
   * refilled in destroyItem. The queues have no size limit.
   */
  private Queue<View> photoViewPool = new LinkedList<>();
  private Queue<View> zoomablePhotoViewPool = new LinkedList<>();
  private Queue<View> videoViewPool = new LinkedList<>();
  private boolean hasGif;
  private boolean enableLoadMore;
  private boolean loadMoreFinished;
  private PlayerListener playerListener;
  private RBVideoView.VideoStateListener videoStateChangeCallback;
  private boolean showDraweeProgress;
  private OnLoadingStateChangeListener loadingStateListener;
  private boolean autoLoadOrigin = false;
  /**
   * Position given to the delayed single-click callback. It is the primary page's position, not
   * the position of the view that was clicked.
   */
  private int currentPosition;
  /**
   * Cleared when an origin load starts and set by cancelLoadOriginPicture. The final-image
   * callback checks it, so a load that finishes after cancellation does not swap any views.
   */
  private boolean originLoadCancelled;
  private boolean zoomToTopWhenScaling = false;
  private boolean enableSsiView;
  private boolean scaleItemByLayoutParams = true;

  private boolean enableWebp;
  /**
   * Posted by onClick with the double-tap timeout as delay. If onClick removes it because a second
   * tap arrived, only the double-click event is reported.
   */
  private Runnable singleClickRunnable = new Runnable() {
    @Override
    public void run() {
      if (pageClickListener != null) {
        pageClickListener.onPageClicked(currentPosition);
      }
    }
  };
  /**
   * Last value given to setSimilarView. attachSimilarView applies it to similar views attached
   * later.
   */
  private boolean similarVisible;

  private void setViewSize(SimpleDraweeView view, int size) {
    if (view == null) {
      return;
    }
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    if (lp == null) {
      lp = new ViewGroup.LayoutParams(size, size);
    } else {
      lp.height = size;
      lp.width = size;
    }
    view.setLayoutParams(lp);
  }

  public MediaPagerAdapter(Context context) {
    this(context, false);
  }

  /**
   * The pools are filled here according to zoomable at construction time. setZoomable changes only
   * which pool is polled later, so the other pool starts empty and its views are inflated on
   * demand.
   */
  public MediaPagerAdapter(Context context, boolean zoomable) {
    super();
    this.context = context;
    this.zoomable = zoomable;
    initViewPools();
  }

  /**
   * Loads the item's full media URL into a new ZoomableDraweeView placed under the current image
   * view. When the image arrives, the old view is tagged REMOVED_TAG and removed after a delay,
   * and the new view takes over its id, tags and gesture listener. It may then be replaced again
   * by replaceWithSsiView. Does nothing unless the page's image view is zoomable.
   */
  private void loadOriginPicture(View root, final LevelDrawable.LevelChangeCallback callback) {
    final View originView = root == null ? null : root.findViewById(R.id.image);
    if (originView == null || !(originView instanceof ZoomableDraweeView
        || originView instanceof SubsamplingScaleImageView)) {
      return;
    }
    final ViewGroup parent = (ViewGroup) originView.getParent();
    // A view still tagged TEMP_ORIGIN_TAG means an earlier call is still loading, so a second
    // request for the same page is ignored.
    if (root.findViewWithTag(TEMP_ORIGIN_TAG) != null) {//已经加载了原图的View
      return;
    }

    originLoadCancelled = false;//重置原图取消的标记位
    // The page's position is read from the image view's tag, which configureHierarchy sets when
    // the page is bound.
    final int position = (int) originView.getTag(POSITION_TAG_KEY);
    if (position < 0 || position >= mediaList.size()) {//违规访问，非法索引
      return;
    }

    final ZoomableDraweeView temp_view = new ZoomableDraweeView(originView.getContext());
    LevelDrawable progressBarImage;
    // Both drawables forward level changes to the callback, so the caller can show download
    // progress. RingProgressDrawable also draws a ring inside the drawee.
    if (showDraweeProgress) {
      progressBarImage = new RingProgressDrawable();
    } else {
      progressBarImage = new LevelDrawable();
    }
    final String originUrl;

    originUrl = mediaList.get(position).getMediaUrl();

    progressBarImage.setLevelChangeCallback(callback);
    configureHierarchy(temp_view, position, progressBarImage, itemBackgroundColor);
    temp_view.setTag(TEMP_ORIGIN_TAG);

    String url = originUrl;
    if (enableWebp && url != null && url.startsWith("http")) {
      url = OssImageUrlBuilder.getWebPUrl(url) ;
    }
    final String finalUrl = url;
    // Progressive rendering lets partial scans of the original appear while it downloads.
    ImageRequest imageRequest = ImageRequestBuilder
        .newBuilderWithSource(Uri.parse(url))
        .setProgressiveRenderingEnabled(true)
        .build();
    DraweeController controller = Fresco.newDraweeControllerBuilder()
        .setImageRequest(imageRequest)
        .setControllerListener(new BaseControllerListener<ImageInfo>() {
          @Override
          public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
              @Nullable Animatable anim) {
            // Set by cancelLoadOriginPicture. Without this check, a load that finishes after
            // cancellation would still hide the old image.
            if (originLoadCancelled) {
              return;
            }
            if (callback != null) {
              callback.onFinished();
            }
            // Between this tag and the delayed removal, hideRemovingItem can find the old view and
            // hide it at once.
            originView.setTag(REMOVED_TAG);
            // The removal is posted on the new view, so it runs on the UI thread after the new
            // view's first frame has had time to draw.
            temp_view.postDelayed(
                () -> parent.removeView(originView),
                FrescoUtils.hasFileCache(finalUrl) ? 20 : 300
            );//如果已有缓存，则缩短延时
            // After taking the id and tags, the new view is what findViewById(R.id.image),
            // CONTENT_TAG lookups and position-based click handling reach.
            temp_view.setId(R.id.image);
            temp_view.setTag(CONTENT_TAG);
            temp_view.setTag(POSITION_TAG_KEY, position);
            // Only a ZoomableDraweeView has a gesture listener to pass on. An SSI original leaves
            // the new view with its default.
            if (originView instanceof ZoomableDraweeView) {
              temp_view.setGestureListener(((ZoomableDraweeView) originView)
                  .getGestureListener() );
            }
            // Large cached originals are swapped once more, into a tile-decoding view.
            replaceWithSsiView(finalUrl, position, temp_view);
          }

        })
        .build();
    // Added at index 0, so it is drawn before the existing image and stays hidden until that image
    // is removed.
    temp_view.setController(controller);
    parent.addView(temp_view, 0);
  }

  /**
   * Reports the view's position tag to the listener. The listener's return value decides whether
   * the long click is consumed; with no listener it returns false.
   */
  private boolean dispatchLongClick(View v){
    if (pageClickListener != null) {
      return pageClickListener.onPageLongClicked((Integer)v.getTag(POSITION_TAG_KEY));
    }
    return false;
  }

  /**
   * Which photo pool is filled depends on zoomable. The video pool is always filled.
   */
  private void initViewPools() {
    if (zoomable) {
      zoomablePhotoViewPool.add(View.inflate(context, R.layout.pager_item_zoomable_photo, null));
      zoomablePhotoViewPool.add(View.inflate(context, R.layout.pager_item_zoomable_photo, null));
      zoomablePhotoViewPool.add(View.inflate(context, R.layout.pager_item_zoomable_photo, null));
    } else {
      photoViewPool.add(View.inflate(context, R.layout.pager_item_photo, null));
      photoViewPool.add(View.inflate(context, R.layout.pager_item_photo, null));
      photoViewPool.add(View.inflate(context, R.layout.pager_item_photo, null));
    }
    videoViewPool.add(View.inflate(context, R.layout.pager_item_video, null));
    videoViewPool.add(View.inflate(context, R.layout.pager_item_video, null));
    videoViewPool.add(View.inflate(context, R.layout.pager_item_video, null));
  }

  /**
   * Chooses between the item's preview URL and its media URL (rewritten to WebP when enabled). It
   * then loads the image through a PreviewControllerListener and sets up the drawee hierarchy. The
   * loadOldSrc flag is true only when the media URL itself was loaded.
   */
  protected void bindPhotoImage(View root, String overrideImageUrl, int position) {
    if (position < 0 || position >= mediaList.size()) {//违规访问，非法索引
      return;
    }
    SimpleDraweeView image = root.findViewById(R.id.image);
    // In MODE_ALTERNATE the themed background shows behind the image until it loads.
    if (uiType == MODE_ALTERNATE) {
      image.setBackgroundResource(R.color.rb_bg_color);
    }

    final String imageUrl;
    boolean loadOldSrc;
    if (mediaList.get(position).shouldShowPreview()) {
      imageUrl = mediaList.get(position).getPreviewUrl();
      loadOldSrc = false;
    } else {
      String src = mediaList.get(position).getMediaUrl() ;
      if (enableWebp && src != null && src.startsWith("http")) {
        src = OssImageUrlBuilder.getWebPUrl(src) ;
      }
      imageUrl = src;
      loadOldSrc = true;
    }

    ImageRequest imageRequest = ImageRequestBuilder
        .newBuilderWithSource(Uri.parse(imageUrl))
        .build();
    // GIFs animate only when setHasGif(true) was called before the page is bound.
    DraweeController controller = Fresco.newDraweeControllerBuilder()
        .setImageRequest(imageRequest)
        .setAutoPlayAnimations(hasGif)
        .setControllerListener(new PreviewControllerListener(root, image, imageUrl, loadOldSrc, position))
        .build();

    //加载图片
    image.setController(controller);
    //配置图片显示效果
    RingProgressDrawable progress = showDraweeProgress ? new RingProgressDrawable() : null;
    // This also sets the position and content tags that the listener's stale check compares
    // against.
    configureHierarchy(image, position, progress, itemBackgroundColor);
  }

  /**
   * 取消加载原图，如果原图已经加载了，本方法无效
   */
  public void cancelLoadOriginPicture() {
    // Removes the temporary origin view from the current page. Replacing its URI drops the pending
    // request first.
    View view = currentPageView == null ? null : currentPageView.findViewWithTag(TEMP_ORIGIN_TAG);
    if (view instanceof ZoomableDraweeView) {
      ((ZoomableDraweeView) view).setImageURI("");//取消原图请求
      currentPageView.removeView(view);
    }
    // Also catches a load whose result is already being delivered. Its callback sees the flag and
    // does not swap views.
    originLoadCancelled = true;//强制页面取消原图请求
  }

  /**
   * Removes the page and, unless the item list is empty, resets the content and returns the view
   * to its pool. Decoration and similar views belong to the data items, so they are taken off the
   * page and attached again when a page is built.
   */
  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    ViewGroup view = (ViewGroup) object;
    container.removeView(view);

    if (currentPageView == object) {
      currentPageView = null;
    }

    // When setMediaList has emptied the list, the destroyed pages are only removed and are not
    // reused.
    if (mediaList.isEmpty()) {
      return;
    }

    // TYPE_NONE marks the load-more page, which is always inflated fresh and never reused.
    int viewType = (int) view.getTag(TYPE_TAG_KEY);

    if (viewType == TYPE_NONE) {
      return;
    }

    //将content view恢复默认属性
    View content = view.findViewWithTag(CONTENT_TAG);
    // scalingCurrentItem can leave the content resized, moved and scaled. A reused page must start
    // full size, at the origin and unscaled.
    if (content != null) {
      ViewGroup.LayoutParams params = content.getLayoutParams();
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      content.setLayoutParams(params);
      content.setX(0);
      content.setY(0);
      content.setScaleX(1);
      content.setScaleY(1);
    }

    // A SubsamplingScaleImageView counts as zoomable here. resetSsiView then swaps it back to a
    // drawee, so the page matches the zoomable layout again.
    if (viewType == TYPE_IMAGE) {
      View image = view.findViewById(R.id.image);
      boolean zoomableLayout = image instanceof ZoomableDraweeView
          || image instanceof SubsamplingScaleImageView;
      resetSsiView(view);
      if (zoomableLayout) {
        zoomablePhotoViewPool.offer(view);
      } else {
        photoViewPool.offer(view);
      }
    } else if (viewType == TYPE_VIDEO) {
      videoViewPool.offer(view);
    }

    // Removed before reuse so the next item attaches its own decoration instead of keeping this
    // one.
    View decoration = findDecorationView(view);
    if (decoration != null) {
      view.removeView(decoration);
    }

    // The face overlay stays in the page but is cleared and hidden so the next image starts
    // without it.
    PictureFaceView faceView = findFaceView(view);

    if (faceView != null) {
      faceView.reset();
      faceView.setVisibility(View.GONE);

    }

    View similarView = findSimilarView(view);
    if (similarView != null) {
      view.removeView(similarView);
    }
  }

  /**
   * The extra slot is the load-more page at index mediaList.size().
   */
  @Override
  public int getCount() {
    if (shouldEnableLoadMore()) {
      return mediaList.size() + 1;
    }
    return mediaList.size();
  }

  public View getCurrentDecoration() {
    return findDecorationView(currentPageView);
  }

  /**
   * Returns x, y, layout width and layout height of the current content, or four zeros when there
   * is none. After a reset the width and height are MATCH_PARENT (-1) rather than pixel sizes.
   */
  public float[] getCurrentItemLocation() {
    View content = currentPageView == null ? null : currentPageView.findViewWithTag(CONTENT_TAG);
    float[] result = new float[4];
    if (content != null) {
      result[0] = content.getX();
      result[1] = content.getY();
      ViewGroup.LayoutParams params = content.getLayoutParams();
      result[2] = params.width;
      result[3] = params.height;
    }
    return result;
  }

  public long getCurrentMediaDuration() {
    final RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    return videoView != null ? videoView.getVideoDuration() : 0;
  }

  public long getCurrentMediaProgress() {
    final RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    return videoView != null ? videoView.getCurrentPosition() : 0;
  }

  /**
   * Searches the pager's children for the page whose position tag equals i. Any exception while
   * reading a child ends the search, prints the stack trace and returns null.
   */
  public ViewGroup getCurrentShowView(ViewPager viewPager,int i) {
    try {
      for (int j = 0; j < viewPager.getChildCount(); j++) {
        ViewGroup view = (ViewGroup) viewPager.getChildAt(j);
        if (i == (int) view.getTag(POSITION_TAG_KEY)) {
          return view;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();

    }
    return null;

  }

  public View getCurrentSimilarView() {
    return findSimilarView(currentPageView);
  }

  public View getCurrentView() {
    return currentPageView;
  }

  /**
   * With POSITION_NONE, every notifyDataSetChanged makes the pager destroy and rebuild all pages,
   * so setMediaList fully refreshes what is shown.
   */
  @Override
  public int getItemPosition(@NonNull Object object) {
    return POSITION_NONE;
  }

  public PictureFaceView getPictureFaceView(ViewPager viewPager, int i) {
    ViewGroup it = getCurrentShowView(viewPager, i);
    return findFaceView(it);
  }

  /**
   * 将被转换成原图的原来的那个View隐藏，视觉上就等同于删除了
   */
  public void hideRemovingItem() {
    View view = currentPageView == null ? null : currentPageView.findViewWithTag(REMOVED_TAG);
    if (view != null) {
      view.setVisibility(View.GONE);
    }
  }

  /**
   * Builds the page for a position. The last slot is the load-more page when load-more is on.
   * Types "p", "a" and "t" become photo pages, and any other type becomes a video page. Decoration
   * and similar views are added after the content so they sit above it.
   */
  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    final View view;
    int type = TYPE_NONE;
    // With load-more on, getCount() - 1 equals mediaList.size(), which is the one position without
    // a data item.
    final boolean isLoadMoreView = shouldEnableLoadMore() && position == getCount() - 1;
    if (isLoadMoreView) {
      view = createLoadMoreView(container);
    } else if ("p".equals(mediaList.get(position).getType())
        || "a".equals(mediaList.get(position).getType())
        || "t".equals(mediaList.get(position).getType())) {
      view = createPhotoView(container, position);
      type = TYPE_IMAGE;
    } else {
      view = createVideoView(container, position);
      type = TYPE_VIDEO;
    }

    // The load-more page has no data item, so it has no decoration or similar view.
    if (!isLoadMoreView) {
      attachDecoration(position, view);
      attachSimilarView(position, view);
    }
    // Every page gets its position and type tags here, including the load-more page, which keeps
    // TYPE_NONE.
    view.setTag(POSITION_TAG_KEY, position);
    view.setTag(TYPE_TAG_KEY, type);
    view.setClickable(true);
    view.setOnClickListener(this);
    view.setOnLongClickListener(this::dispatchLongClick);

    return view;
  }

  public boolean isCurrentMediaPlaying() {
    RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      return videoView.isPlaying();
    } else {
      return false;
    }
  }

  /**
   * True when the current image can scroll up or in either horizontal direction. Downward vertical
   * scrolling is not checked.
   */
  public boolean isCurrentMediaScrollable() {
    View imageView = currentPageView == null ? null : currentPageView.findViewById(R.id.image);
    if (imageView == null) {
      return false;
    }
    return imageView.canScrollVertically(-1)
        || imageView.canScrollHorizontally(1)
        || imageView.canScrollHorizontally(-1);
  }

  public boolean isCurrentMediaZooming() {
    View imageView = currentPageView == null ? null : currentPageView.findViewById(R.id.image);
    if (imageView instanceof ZoomableDraweeView) {
      return ((ZoomableDraweeView) imageView).isZooming();
    }
    return false;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  /**
   * Uses the same bound as getCount, so the load-more slot counts as valid.
   */
  public boolean isValidPosition(int position) {

    int size = mediaList.size() + (shouldEnableLoadMore() ? 1 : 0);
    return position >= 0 && position < size;
  }

  /**
   * Marks the drawee as the page content with its position, and wires clicks and the background.
   * It also builds a hierarchy with no fade and the given progress drawable, keeping the builder's
   * default scale type when imageScaleType is null.
   */
  protected void configureHierarchy(SimpleDraweeView draweeView, int position,
      Drawable progressBarImage, int backgroundColor) {
    draweeView.setTag(CONTENT_TAG);
    draweeView.setTag(POSITION_TAG_KEY, position);
    draweeView.setOnClickListener(this);
    draweeView.setBackgroundColor(backgroundColor);
    GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(
        context.getResources());
    if (imageScaleType != null) {
      builder.setActualImageScaleType(imageScaleType);
    }
    builder.setFadeDuration(0);
    builder.setProgressBarImage(progressBarImage);
    GenericDraweeHierarchy hierarchy = builder.build();
    draweeView.setHierarchy(hierarchy);

    // Zoomable drawees report double taps through onDoubleClick. Plain drawees only get the
    // long-click dispatch.
    if (draweeView instanceof ZoomableDraweeView){
      ((ZoomableDraweeView)draweeView).setDoubleClickListener(this);
      ((ZoomableDraweeView)draweeView).setDoubleTapZoomingEnabled(doubleTapZoomingEnabled);
    }else{
      draweeView.setOnLongClickListener(this::dispatchLongClick);
    }
  }

  /**
   * 加载当前展示的Item的原图
   */
  public void loadCurrentOriginPicture(LevelDrawable.LevelChangeCallback callback) {
    loadOriginPicture(currentPageView, callback);
  }

  /** 让当前的可缩放视图，恢复比例与位置与父容器完全重合 */
  public void matchCurrentItem() {

    // Restores full-size layout and unscaled transforms, but unlike destroyItem it leaves the x
    // and y offsets as they are.
    View content = currentPageView == null ? null : currentPageView.findViewWithTag(CONTENT_TAG);
    if (content != null) {
      ViewGroup.LayoutParams params = content.getLayoutParams();
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      content.setLayoutParams(params);
      content.setScaleX(1);
      content.setScaleY(1);
      // Posted so the zoom uses the content's size after the MATCH_PARENT layout pass, not the
      // size from before it.
      if (autoScalingItemMatchWidth) {
        currentPageView.post(
            () -> updateCurrentItemZoom(content.getWidth(), content.getHeight())
        );
      }
    }
  }

  /**
   * Splits clicks into single and double by timing. Example with a 300 ms timeout: a tap at t=1000
   * posts the single-click runnable for t=1300, and a tap at t=1200 is only 200 ms later, so it
   * cancels the runnable and reports a double click.
   */
  @Override
  public void onClick(View v) {
    if (pageClickListener == null) {
      return;
    }
    long currentClickTime = System.currentTimeMillis();
    // The first tap, or any tap more than one timeout after the previous first tap, starts a new
    // pending single click.
    if (currentClickTime - lastClickTime > ViewConfiguration.getDoubleTapTimeout()) {
      v.postDelayed(singleClickRunnable, ViewConfiguration.getDoubleTapTimeout());
      lastClickTime = currentClickTime;
    } else {
      // Resetting to -1 makes a third quick tap start a new pair instead of counting as another
      // double click.
      v.removeCallbacks(singleClickRunnable);
      lastClickTime = -1;
      pageClickListener.onPageDoubleClicked((int) v.getTag(POSITION_TAG_KEY));
    }
  }

  /**
   * Called by ZoomableDraweeView and RBVideoView, which detect double taps themselves, so the
   * event goes to the listener without onClick's timing.
   */
  @Override
  public void onDoubleClick(View v) {
    if (pageClickListener != null) {
      pageClickListener.onPageDoubleClicked((int) v.getTag(POSITION_TAG_KEY));
    }
  }

  @Override
  public boolean onLongClick(View v) {
    return dispatchLongClick(v);
  }

  /**
   * Gesture-based single clicks report the clicked view's own position at once, with no double-tap
   * delay.
   */
  @Override
  public void onSingleClick(View v) {
    LogUtils.i("mediaOnSingleClick", "onPageSingleClick");
    if (pageClickListener != null) {
      pageClickListener.onPageClicked((int) v.getTag(POSITION_TAG_KEY));
    }
  }

  public void pauseCurrentMedia() {
    pauseCurrentMedia(false);
  }

  public void playCurrentMedia() {

    RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      videoView.start();
    }
  }

  /** 重置可缩放视图的比例与位置。如果没有可缩放视图则忽略本操作 */
  public void resetMediaZooming() {

    // Acts only on the current page's image view. Other view types, and pages with no image view,
    // are left unchanged.
    View view = currentPageView == null ? null : currentPageView.findViewById(R.id.image);
    if (view instanceof ZoomableDraweeView) {
      // Posted so the zoomable's measured size is ready. The zoom then fits the media's stored
      // width and height.
      if (autoScalingItemMatchWidth) {
        ZoomableDraweeView zoomableView = (ZoomableDraweeView) view;
        zoomableView.post(() -> {
          int currentPosition = (int) zoomableView.getTag(POSITION_TAG_KEY);
          if (currentPosition >= 0 && currentPosition < mediaList.size()) {
            zoomToFitSize(zoomableView,
                mediaList.get(currentPosition).getWidth(),
                mediaList.get(currentPosition).getHeight());
          }
        });
      } else {
        ((ZoomableDraweeView) view).reset();
      }
    } else if (view instanceof SubsamplingScaleImageView) {
      // Posted for the same reason, so the SSI view resets after pending layout.
      SubsamplingScaleImageView ssiView = (SubsamplingScaleImageView) view;
      ssiView.post(ssiView::resetScaleAndCenter);
    }
  }

  /**
   * Animates from the given box toward x 0, y 0 with the target size.
   */
  public boolean scalingCurrentItem(int fromX, int fromY, float fromWidth, float fromHeight,
      int toWidth, int toHeight, float percentage) {
    return scalingCurrentItem(fromX, 0, fromY, 0, fromWidth, toWidth, fromHeight, toHeight, percentage);
  }

  /**
   * Interpolates each value linearly, so percentage 0 gives the from values and 1 the to values.
   * Example: fromX 100, toX 0 and percentage 0.25 give x 75.
   */
  public boolean scalingCurrentItem(int fromX, int toX, int fromY, int toY,
      float fromWidth, float toWidth, float fromHeight, float toHeight, float percentage) {
    return scalingCurrentItem(fromX + (toX - fromX) * percentage, fromY + (toY - fromY) * percentage,
        fromWidth + (toWidth - fromWidth) * percentage, fromHeight + (toHeight - fromHeight) * percentage);
  }

  public void seekCurrentMediaFromTo(long startPosition, long endPosition) {
    RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      videoView.seekFromTo(startPosition, endPosition);
    }
  }

  public void seekCurrentMediaTo(long position) {
    RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      videoView.seekTo(position);
    }
  }

  public void setAutoLoadOrigin(boolean autoLoadOrigin) {
    this.autoLoadOrigin = autoLoadOrigin;
  }

  public void setAutoScalingItemMatchWidth(boolean autoScalingItemMatchWidth) {
    this.autoScalingItemMatchWidth = autoScalingItemMatchWidth;
  }

  /**
   * The margin is always stored. It is applied now, and the decoration made visible, only if the
   * current page shows this position. Otherwise setPrimaryItem applies it when that page becomes
   * primary.
   */
  public void setDecorationBottom(int position, int margin) {
    decorationBottoms.put(position, margin);
    Object indexObj = currentPageView == null ? null : currentPageView.getTag(POSITION_TAG_KEY);
    // The position tag check makes sure the margin is not applied to a different page's
    // decoration.
    if (indexObj instanceof Integer && position == (Integer) indexObj) {
      View decoration = getCurrentDecoration();
      if (decoration != null) {
        ViewGroup.LayoutParams lp = decoration.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
          ((ViewGroup.MarginLayoutParams) lp).bottomMargin = margin;
        }
        decoration.setLayoutParams(lp);
        decoration.setVisibility(View.VISIBLE);
      }
    }
  }

  public void setDoubleTapZoomingEnabled(boolean doubleTapZoomingEnabled) {
    this.doubleTapZoomingEnabled = doubleTapZoomingEnabled;
  }

  public void setEnableLoadMore(boolean enableLoadMore) {
    this.enableLoadMore = enableLoadMore;
  }

  public void setEnableSSIView(boolean enableSSIView) {
    this.enableSsiView = enableSSIView;
  }

  public void setEnableWebp(boolean enableWebp) {
    this.enableWebp = enableWebp;
  }

  public void setHasGif(boolean hasGif) {
    this.hasGif = hasGif;
  }

  public void setImageScaleType(ScalingUtils.ScaleType scaleType) {
    this.imageScaleType = scaleType;
  }

  public void setItemBackgroundColor(int color) {
    itemBackgroundColor = color;
  }

  public void setLoadMoreFinished(boolean finished) {
    loadMoreFinished = finished;
  }

  public void setLoopMedia(boolean loop) {
    this.loop = loop;
  }

  public void setMaxNum(int saveNum) {
    this.maxNum = saveNum;
  }

  /**
   * Copies the given items; null clears the list. Because getItemPosition returns POSITION_NONE,
   * notifyDataSetChanged then rebuilds every page.
   */
  public void setMediaList(List<? extends MediaData> mediaList) {
    this.mediaList.clear();
    if (mediaList != null) {
      this.mediaList.addAll(mediaList);
    }
    notifyDataSetChanged();
  }

  /**
   * The stored value applies to video pages built later. The current page's video is updated at
   * once.
   */
  public void setMute(boolean mute) {
    muted = mute;
    RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      videoView.getConfiguration().setMute(muted);
    }
  }

  public void setMuteButtonBottom(int bottom) {
    muteButtonBottom = bottom;
    RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      videoView.setMuteMarginBottom(bottom);
    }
  }

  public void setMuteStateCallback(RBVideoView.MuteStateListener listener) {

    this.muteStateCallback = listener;
    RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      videoView.setMuteStateChangeCallback(muteStateCallback);
    }
  }

  /**
   * Stores the flag for later pages and updates the current video. The button is always hidden for
   * "g" items. An out-of-range index, such as the load-more page, leaves the current video
   * unchanged.
   */
  public void setMuteVisible(boolean visible) {
    muteButtonVisible = visible;
    RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      Object indexObj = currentPageView.getTag(POSITION_TAG_KEY);
      String type = null;

      // Without a position tag the type stays null, and isGraph(null) is false.
      if (indexObj != null) {
        int index = (int) indexObj;
        if (index < 0 || index >= mediaList.size()) {
          return;
        }

        type = mediaList.get(index).getType();
      }

      videoView.getConfiguration().setMuteVisible(!isGraph(type) && visible);
    }
  }

  public void setNeedDetectFace(boolean needDetectFace) {
    this.needDetectFace = needDetectFace;
  }

  public void setOnLoadingStateChangeListener(OnLoadingStateChangeListener listener) {
    this.loadingStateListener = listener;
  }

  public void setOnPageClickListener(OnPageClickListener listener) {

    this.pageClickListener = listener;
  }

  public void setPlayerListener(PlayerListener l) {

    playerListener = l;
  }

  /**
   * The pager calls this repeatedly for the shown page. Each call moves the player listener from
   * the previous page's video to the new one, so only the primary video reports playback events.
   * It then applies the stored mute offset and decoration margin.
   */
  @Override
  public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    currentPosition = position;
    // Clearing the listener first stops an off-screen video from reporting events once another
    // page is primary.
    RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      videoView.setPlayerListener(null);
    }
    currentPageView = (ViewGroup) object;

    videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      videoView.setPlayerListener(playerListener);
      videoView.setVideoStateChangeCallback(videoStateChangeCallback);
      setMuteButtonBottom(muteButtonBottom);
    }
    // 0 means no margin was stored for this position, so the decoration stays invisible.
    int bottom = decorationBottoms.get(position);
      if (bottom != 0) {
          setDecorationBottom(position, bottom);
      }

  }

  public void setScaleItemByLayoutParams(boolean scaleItemByLayoutParams) {
    this.scaleItemByLayoutParams = scaleItemByLayoutParams;
  }

  public void setShowDraweeProgress(boolean showDraweeProgress) {
    this.showDraweeProgress = showDraweeProgress;
  }

  /** 设置当前已有的或者指定页面的similar组件是否显示 */
  public void setSimilarView(ViewGroup rootView, boolean visible) {
    // A null root means the current page. Without a similar view nothing happens, and the
    // remembered visibility is not updated.
    View similarView = rootView == null ? getCurrentSimilarView() : findSimilarView(rootView);
    if (similarView != null) {
      ViewGroup.LayoutParams layoutParams = similarView.getLayoutParams();
      if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = SIMILAR_MARGIN_PX;
      }
      similarView.setLayoutParams(layoutParams);
      similarView.setVisibility(visible ? View.VISIBLE : View.GONE);
      similarVisible = visible;
    }
  }

  /**
   * 设置整个页面的布局风格。
   *
   * @param uiType 0： 默认 ， 1：备选
   */
  public void setUIType(int uiType) {
    this.uiType = uiType;
  }

  public void setVideoCenterInside(boolean videoCenterInside) {
    this.videoCenterInside = videoCenterInside;
  }

  public void setVideoCoverScaleType(ScalingUtils.ScaleType videoCoverScaleType) {

    this.videoCoverScaleType = videoCoverScaleType;
  }

  public void setVideoGravity(int gravity) {
    this.videoGravity = gravity;
  }

  public void setVideoPlayButtonVisibleStrategy(int strategy) {
    this.playButtonVisibleStrategy = strategy;
  }

  public void setVideoStateChangeCallback(RBVideoView.VideoStateListener videoStateChangeCallback) {
    this.videoStateChangeCallback = videoStateChangeCallback;
  }

  /** 当可缩放的图片使用固定长宽比缩放时，选择显示的区域是顶部优先而非中间优先 */
  public void setZoomToTopWhenScaling(boolean zoomToTopWhenScaling) {
    this.zoomToTopWhenScaling = zoomToTopWhenScaling;
  }

  /** 动态切换可放大/静态模式 */
  public void setZoomable(boolean zoomable) {
    this.zoomable = zoomable;
  }

  /**
   * Example: with maxNum 9, nine items hide the load-more page and eight show it. A negative
   * maxNum shows it whenever load-more is enabled.
   */
  public boolean shouldEnableLoadMore() {
    final int size = mediaList.size();
     return enableLoadMore && (maxNum < 0 || size < maxNum);
  }

  /**
   * Only records the position. Playback starts when createVideoView next builds this position, so
   * a page that already exists does not start.
   */
  public void startCurrentVideo(int position) {
    pendingPlayPosition = position;
  }

  /**
   * True only for the type "g". Null is false.
   */
  public static boolean isGraph(String type) {
    return type != null && type.equals("g");
  }

  private java.nio.ByteBuffer toJpegBuffer(Bitmap bmp, int quality) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    return java.nio.ByteBuffer.wrap(stream.toByteArray());
  }

  /**
   * Watches a drawee load started by bindPhotoImage. Its isPreview field holds the loadOldSrc
   * flag, so it is true when the full media URL was loaded and false when the preview URL was.
   */
  private class PreviewControllerListener extends BaseControllerListener<ImageInfo> {

    private final View rootView;
    private final SimpleDraweeView imageView;
    private final boolean isPreview;
    private final String previewUrl;
    private final int itemPosition;

    PreviewControllerListener(
        View rootView, SimpleDraweeView imageView,
        String previewUrl, boolean isPreview, int position) {
      this.rootView = rootView;
      this.imageView = imageView;
      this.isPreview = isPreview;
      this.previewUrl = previewUrl;
      this.itemPosition = position;
    }

    /**
     * A pooled drawee may already be bound to another position. A callback whose position no
     * longer matches the view's tag is ignored.
     */
    @Override
    public void onFinalImageSet(String id, @androidx.annotation.Nullable ImageInfo imageInfo,
        @androidx.annotation.Nullable Animatable anim) {
      super.onFinalImageSet(id, imageInfo, anim);
      // configureHierarchy rewrites this tag whenever the view is rebound.
      int realPosition = (int) imageView.getTag(POSITION_TAG_KEY);
      if (itemPosition != realPosition) {
        return;
      }
      if (loadingStateListener != null) {
        loadingStateListener.onLoadingStateChanged(false, realPosition);
      }
      // Posted so the fit uses the drawee's laid-out size.
      if (autoScalingItemMatchWidth) {
        imageView.post(() -> {
          if (itemPosition >= 0 && itemPosition < mediaList.size()) {
            zoomToFitSize(imageView, mediaList.get(itemPosition).getWidth(),
                mediaList.get(itemPosition).getHeight());
          }
        });
      }

      // If a preview was shown and auto-loading is on, the original is fetched next. Otherwise a
      // zoomable page may switch to the SSI view for the loaded URL.
      if (autoLoadOrigin && !isPreview) {
        loadOriginPicture(rootView, null);
      } else if (zoomable) {
        replaceWithSsiView(previewUrl, realPosition, imageView);
      }
    }

    /**
     * Failures also end the loading state, but only while the view still shows this position.
     */
    @Override
    public void onFailure(String id, Throwable throwable) {
      super.onFailure(id, throwable);
      if (loadingStateListener != null && itemPosition == (int) imageView.getTag(POSITION_TAG_KEY)) {
        loadingStateListener.onLoadingStateChanged(false, itemPosition);
      }
    }
  }

  private void replaceWithSsiView(String url, int position, View origin) {
    if (position < 0 || position >= mediaList.size()) {
      return;
    }
    File file = FrescoUtils.getImageFileCache(url);
    float width = mediaList.get(position).getWidth();
    float height = mediaList.get(position).getHeight();
    // Example: a 4000 by 3000 item that is in the cache qualifies, while a 3000 by 3000 item never
    // does, whatever its source.
    if (!enableSsiView || (file == null && !url.startsWith("file://")) ||
        (width <= 3379.0f && height <= 3379.0f)) {
      //未开启SSIView、图片文件缓存不存在或者图片尺寸不够大，都不需要转成SSIView
      return;
    }
    ViewGroup parent = (ViewGroup) origin.getParent();
    SubsamplingScaleImageView ssiView = new SubsamplingScaleImageView(origin.getContext());
    ssiView.setTag(TEMP_ORIGIN_TAG);
    ssiView.setTag(POSITION_TAG_KEY, position);
    ssiView.setImage(ImageSource.uri(file != null ? file.getAbsolutePath() : url));
    parent.removeView(origin);
    ssiView.setId(R.id.image);
    ssiView.setTag(CONTENT_TAG);
    ssiView.setLongClickable(true);
    ssiView.setOnLongClickListener(this);
    // Example: a 1000 by 4000 item has a ratio of 4, taller than a 1920 by 1080 screen's ratio of
    // about 1.78, so the minimum scale type is changed.
    if (autoScalingItemMatchWidth &&
        height / width > DisplayUtils
            .getScreenHeightPx() / (float) DisplayUtils.getScreenWidthPx()) {
      ssiView.setMinimumScaleType(4);
    }
    parent.addView(ssiView, 0);
    // The SSI view loads its own tiles, but from this point the listener sees the page as no
    // longer loading.
    if (loadingStateListener != null) {
      loadingStateListener.onLoadingStateChanged(false, position);
    }

    // Clicks on the SSI view go straight to onPageClicked, without the double-tap timing in
    // onClick.
    ssiView.setOnClickListener((view) -> {
      if (pageClickListener != null) {
        pageClickListener.onPageClicked((int) view.getTag(POSITION_TAG_KEY));
      }
    });
  }

  /**
   * Prepares a page for reuse. An SSI view is replaced by a fresh ZoomableDraweeView with the
   * image id, and its tags and hierarchy are set again by configureHierarchy when the page is
   * bound. A drawee has its URI cleared.
   */
  private void resetSsiView(View root) {
    if (!zoomable && !(root != null
        && root.findViewById(R.id.image) instanceof SubsamplingScaleImageView)) {
      return;
    }
    // If an SSI view was replaced here, origin still points to the removed SSI view, so the drawee
    // branch below does not apply to it.
    View origin = root == null ? null : root.findViewById(R.id.image);
    if (origin instanceof SubsamplingScaleImageView) {
      ZoomableDraweeView draweeView = new ZoomableDraweeView(root.getContext());
      ViewGroup parent = (ViewGroup) origin.getParent();
      parent.removeView(origin);
      draweeView.setId(R.id.image);
      parent.addView(draweeView, 0);
    }
    // Clearing the URI stops the old item's image from showing when the view is reused for another
    // item.
    if (origin instanceof SimpleDraweeView) {
      ((SimpleDraweeView) origin).setImageURI((String) null);
    }
  }

  /**
   * Fits the current zoomable image to the given box using the item's stored size. Other view
   * types are ignored.
   */
  private void updateCurrentItemZoom(float w, float h) {

    View root = currentPageView == null ? null : currentPageView.findViewById(R.id.image);
    if (root instanceof ZoomableDraweeView) {
      ZoomableDraweeView zoomableView = (ZoomableDraweeView) root;
      int position = (Integer) zoomableView.getTag(POSITION_TAG_KEY);
      if (position >= 0 && position < mediaList.size()) {
        zoomToFitItem(zoomableView, w, h,
            mediaList.get(position).getWidth(),
            mediaList.get(position).getHeight());
      }
    }
  }

  /**
   * Zooms so the image's fitted width fills the item width. Example: item 1080 by 1920 and photo
   * 1000 by 3000 give a fitted height of 1920, a fitted width of 640 and a zoom of 1080 / 640 ≈
   * 1.69. A 2000 by 1000 photo fits at 1080 by 540, a zoom of 1.
   */
  private void zoomToFitItem(SimpleDraweeView zoomableView, float itemWidth, float itemHeight,
      float photoWidth, float photoHeight) {
    if (itemWidth <= 0 || itemHeight == 0
        || photoWidth == 0 || photoHeight == 0) {
      return;
    }
    if (zoomableView instanceof ZoomableDraweeView) {
      // In landscape the fit is skipped and the zoom is simply reset.
      if (zoomableView.getResources() != null &&
          zoomableView.getResources().getConfiguration().orientation !=
              Configuration.ORIENTATION_PORTRAIT) {
        //如果不是竖屏，则直接重置
        ((ZoomableDraweeView) zoomableView).reset();
        return;
      }
      // A box wider than the screen is clamped, so the zoom never targets more than screen width.
      float maxWidth = DisplayUtils.getScreenWidthPx();
      if (itemWidth > maxWidth) {
        itemWidth = maxWidth;
      }
      // If the box is narrower than the photo's aspect ratio, the photo is width-limited and its
      // height scales down. Otherwise it fills the box height.
      float realHeight = itemWidth / itemHeight < photoWidth / photoHeight ?
          itemWidth * photoHeight / photoWidth : itemHeight;
      float realWidth = photoWidth * realHeight / photoHeight;
      float finalItemWidth = itemWidth;
      // The pivot is at the horizontal centre. Vertically it is at the top when
      // zoomToTopWhenScaling is set, and at the middle of the fitted image otherwise.
      zoomableView.post(() -> {
        ((ZoomableDraweeView) zoomableView)
            .zoomToPoint(finalItemWidth / realWidth,
                new PointF(finalItemWidth / 2, zoomToTopWhenScaling ? 0 : realHeight / 2), false);
      });
    }
  }

  /**
   * Uses the drawee's current size, so a view that has not been laid out returns early in
   * zoomToFitItem.
   */
  private void zoomToFitSize(SimpleDraweeView zoomableView, int photoWidth, int photoHeight) {
    zoomToFitItem(zoomableView, zoomableView.getWidth(), zoomableView.getHeight(), photoWidth, photoHeight);
  }

  public void zoomCurrentMediaToFullScreen(int photoWidth, int photoHeight) {

    View origin = currentPageView == null ? null : currentPageView.findViewById(R.id.image);
    if (origin instanceof ZoomableDraweeView) {
      zoomToFitSize(((ZoomableDraweeView) origin), photoWidth, photoHeight);
    }
  }

  /**
   * Takes a view from the pool matching the current zoomable setting, or inflates a new one. It
   * reports loading started, binds the image, shows the upload progress view while the item is
   * uploading, and adds the page to the container.
   */
  @NonNull
  protected View inflatePhotoView(ViewGroup container, String rightUrl, int position) {
    View view = null;
    if (zoomable) {
      if (zoomablePhotoViewPool.size() > 0) {
        view = zoomablePhotoViewPool.poll();
      }
      if (view == null) {
        view = LayoutInflater.from(context).inflate(R.layout.pager_item_zoomable_photo, container, false);
      }
    } else {
      if (photoViewPool.size() > 0) {
        view = photoViewPool.poll();
      }
      if (view == null) {
        view = LayoutInflater.from(context).inflate(R.layout.pager_item_photo, container, false);
      }
    }
    // Paired with the false reports from PreviewControllerListener and replaceWithSsiView.
    if (loadingStateListener != null) {
      loadingStateListener.onLoadingStateChanged(true, position);
    }
    bindPhotoImage(view, rightUrl, position);
    // The upload overlay is set on every bind because a pooled view may still show the previous
    // item's state.
    boolean isUploding = mediaList.get(position).isUploading();
    View progressView = view.findViewById(R.id.progress);
    if (progressView != null) {
      progressView.setVisibility(isUploding ? View.VISIBLE : View.GONE);
    }
    container.addView(view);
    return view;
  }

  /**
   * Takes or inflates a video page, sets up its player from the adapter's mute, loop, gravity and
   * scale settings and from the item's type, sets the video and cover URLs, and adds the page to
   * the container.
   */
  @NonNull
  protected View createVideoView(ViewGroup container, int position) {
    View view;
    if (videoViewPool.size() > 0) {
      view = videoViewPool.poll();
    } else {
      view = View.inflate(context, R.layout.pager_item_video, null);
    }
    RBVideoView videoView = view.findViewById(R.id.video);
    videoView.setTag(CONTENT_TAG);
    videoView.setDoubleClickListener(this);
    videoView.setTag(POSITION_TAG_KEY, position);
    String type = mediaList.get(position).getType();
    RBVideoView.PlaybackConfig configuration = videoView.getConfiguration();
    // "g" items never show the mute button, whatever muteButtonVisible says.
    boolean graph = isGraph(type);
    configuration.setMuteVisible(!graph && muteButtonVisible)
        .setShowLoading(uiType == MODE_ALTERNATE && "v".equals(type))
        .setMute(muted);
    videoView.setMuteMarginBottom(muteButtonBottom);
    String mediaUrl = mediaList.get(position).getMediaUrl();
    String coverUrl = null;
    if (mediaList.get(position).needVideoCover()) {
      coverUrl = mediaList.get(position).getCoverUrl();
      //本地视频没有封面时，从视频文件中取缩略图
      if (coverUrl == null && mediaUrl != null && mediaUrl.startsWith("file://")) {
        ImageUtil.getVideoThumbnailBitmap(mediaUrl.substring(7), mediaList.get(position).getDuration(),
            (bitmap, path) -> {
              if (bitmap != null) {
                videoView.setCoverBitmap(bitmap);
              }
            });
      }
    }
    videoView.setVideoUrl(mediaUrl, coverUrl);
    // "g" items ignore the configured strategy and always use 1.
    if ("g".equals(mediaList.get(position).getType())) {
      videoView.getConfiguration().setPlayButtonVisibleStrategy(1);
    } else {
      videoView.getConfiguration().setPlayButtonVisibleStrategy(playButtonVisibleStrategy);
    }
    videoView.setMuteStateChangeCallback(muteStateCallback);
    videoView.getConfiguration().setLoop(loop);
    // Starts only the position recorded by startCurrentVideo, then clears it so later rebuilds do
    // not start it again.
    if (pendingPlayPosition == position) {
      videoView.start();
      pendingPlayPosition = NO_VALUE;
    }
    videoView.setVideoGravity(videoGravity);
    videoView.setVideoCenterInside(videoCenterInside);
    // The video cover uses videoCoverScaleType if set, else the photo scale type, else the view's
    // own default.
    if (videoCoverScaleType != null) {
      videoView.setCoverScaleType(videoCoverScaleType);
    } else if (imageScaleType != null) {
      videoView.setCoverScaleType(imageScaleType);
    }
    // "j" items get white video and cover backgrounds. Others get a transparent cover over the
    // configured item colour.
    if ("j".equals(type)) {
      videoView.setBackgroundColor(Color.WHITE);
      videoView.getConfiguration().setCoverBackgroundColor(Color.WHITE);
    } else {
      videoView.getConfiguration().setCoverBackgroundColor(Color.TRANSPARENT);
      view.setBackgroundColor(itemBackgroundColor);
    }
    container.addView(view);
    boolean isUploding = mediaList.get(position).isUploading();
    View progressView = view.findViewById(R.id.progress);
    if (progressView != null) {
      progressView.setVisibility(isUploding ? View.VISIBLE : View.GONE);
    }
    return view;
  }

  /**
   * Only direct children of the page are checked, so a decoration nested deeper is not found.
   */
  private View findDecorationView(ViewGroup root) {
    //当前item为空或Item孩子数量为0
    if (root == null || root.getChildCount() < 1) {
      return null;
    }
    for (int i = 0; i < root.getChildCount(); i++) {
      View target = root.getChildAt(i);
      Object tag = target.getTag(DECORATION_TAG_KEY);
      if (DECORATION_TAG.equals(tag)) {
        return target;
      }
    }
    return null;
  }

  private PictureFaceView findFaceView(ViewGroup it) {
    return it == null ? null : (PictureFaceView) it.findViewById(R.id.face_view);
  }

  /**
   * Searches the page's direct children for the view tagged as the similar view. It returns null
   * for a null or empty page.
   */
  private View findSimilarView(ViewGroup root) {
    if (root == null) {
      return null;
    }

    //Item孩子数量为0
    if (root.getChildCount() < 1) {
      return null;
    }
    for (int i = 0; i < root.getChildCount(); i++) {
      View target = root.getChildAt(i);
      Object tag = target.getTag(SIMILAR_TAG_KEY);
      if (SIMILAR_TAG.equals(tag)) {
        return target;
      }
    }
    return null;
  }

  /**
   * Delegates to the current video's playIfWifi. Without a video page nothing happens.
   */
  public void updatePlayState() {

    RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      videoView.playIfWifi();
    }
  }

  /**
   * The decoration belongs to the data item and may still be in a page built earlier. A view can
   * have only one parent, so it is detached from that page first.
   */
  private void attachDecoration(int position, View root) {
    final View decoration = mediaList.get(position).getItemDecoration();
    if (decoration != null && root instanceof ViewGroup) {
      //从原父控件中移除
      if (decoration.getParent() != null && decoration.getParent() instanceof ViewGroup) {
        ((ViewGroup) decoration.getParent()).removeView(decoration);
      }
      // The tag is set again on each attach so findDecorationView can locate it on this page.
      decoration.setTag(DECORATION_TAG_KEY, DECORATION_TAG);
      ((ViewGroup) root).addView(decoration);
      int bottom = decorationBottoms.get(position);
      if (bottom != 0) {
        ViewGroup.LayoutParams lp = decoration.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
          ((ViewGroup.MarginLayoutParams) lp).bottomMargin = bottom;
        }
        decoration.setLayoutParams(lp);
      }
      // The decoration stays invisible until setDecorationBottom applies a margin to it as the
      // current page.
      decoration.setVisibility(View.INVISIBLE);
    }
  }

  @NonNull
  private View createPhotoView(ViewGroup container, int position) {
    return inflatePhotoView(container, null, position);
  }

  /**
   * Always inflated fresh, never pooled. A finished load-more shows the text view, and an
   * unfinished one shows the image view.
   */
  private View createLoadMoreView(ViewGroup container) {
    View view = LayoutInflater.from(context).inflate(R.layout.pager_item_load_more, container, false);
    View imageView = view.findViewById(R.id.image);
    View textView = view.findViewById(R.id.text);
    if (loadMoreFinished) {
      imageView.setVisibility(View.GONE);
      textView.setVisibility(View.VISIBLE);
    } else {
      imageView.setVisibility(View.VISIBLE);
      textView.setVisibility(View.GONE);
    }
    container.addView(view);
    return view;
  }

  /**
   * Moves the item's similar view onto this page, tags it with its position, and applies the
   * shared margin and the last visibility set through setSimilarView.
   */
  private void attachSimilarView(int position, View root) {
    final View similar = mediaList.get(position).getItemSimilar();
    if (similar != null && root instanceof ViewGroup) {
      //从原父控件中移除
      if (similar.getParent() != null && similar.getParent() instanceof ViewGroup) {
        ((ViewGroup) similar.getParent()).removeView(similar);
      }
      similar.setTag(SIMILAR_TAG_KEY, SIMILAR_TAG);
      similar.setTag(POSITION_TAG_KEY, position);

      ((ViewGroup) root).addView(similar);
      ViewGroup.LayoutParams lp = similar.getLayoutParams();
      if (lp instanceof ViewGroup.MarginLayoutParams) {
        ((ViewGroup.MarginLayoutParams) lp).bottomMargin = SIMILAR_MARGIN_PX;
      }
      similar.setLayoutParams(lp);
      similar.setVisibility(similarVisible ? View.VISIBLE : View.GONE);
    }
  }

  private boolean isImageUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    return url.endsWith("jpeg") || url.endsWith("png") || url.endsWith("jpg");
  }

  public void pauseCurrentMedia(boolean mutePause) {
    final RBVideoView videoView = currentPageView == null ? null : currentPageView.findViewById(R.id.video);
    if (videoView != null) {
      videoView.pause();
    }
  }

  /**
   * Places the current content in the box (x, y, width, height) and returns false if the page has
   * none. In layout-params mode the content is resized and moved. Otherwise it is scaled about its
   * default centre pivot and offset so its visible edges match the box.
   */
  public boolean scalingCurrentItem(float x, float y, float width, float height) {
    View content = currentPageView == null ? null : currentPageView.findViewWithTag(CONTENT_TAG);
    if (content != null) {
      // Layout resizing relayouts the content, so an auto-fitting zoomable is refitted to the new
      // size.
      if (scaleItemByLayoutParams) {
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.width = (int) width;
        params.height = (int) height;
        content.setX(x);
        content.setY(y);
        content.setLayoutParams(params);
        if (autoScalingItemMatchWidth) {
          updateCurrentItemZoom(width, height);
        }
      } else {
        // Example: content 1080 wide and target width 540 give scale 0.5 and X = x - 270. The
        // scaled view's visible left edge is then X + 270 = x.
        content.setScaleX(width / content.getWidth());
        content.setScaleY(height / content.getHeight());
        content.setX(x - (content.getWidth() - width) / 2);
        content.setY(y - (content.getHeight() - height) / 2);
      }
      return true;
    }
    return false;
  }

  /**
   * Called with true when a photo bind starts, and with false on final image, on failure, or when
   * the SSI view replaces the drawee.
   */
  public interface OnLoadingStateChangeListener {

    void onLoadingStateChanged(boolean loading, int position);
  }

  /**
   * Receives the page position for single clicks, double clicks and long clicks. The long-click
   * return value decides whether the event is consumed.
   */
  public interface OnPageClickListener {

    //单击
    void onPageClicked(int currentPageIndex);
    //双击
    void onPageDoubleClicked(int currentPageIndex);
    //长按
    boolean onPageLongClicked(int currentPageIndex);
  }

  private class ScaleBitmapPostprocessor extends BasePostprocessor {

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
      CloseableReference<Bitmap> sampledRef = bitmapFactory
          .createBitmap(
              decodeRegion(
                  toJpegBuffer(sourceBitmap, 100),
                  sourceBitmap.getWidth() / 2,
                  sourceBitmap.getHeight() / 2));
      try {
        return CloseableReference.cloneOrNull(sampledRef);
      } finally {
        CloseableReference.closeSafely(sampledRef);
      }
    }

    @Override
    public String getName() {
      return "ScanlePostprocessor";
    }
  }

  private Bitmap decodeRegion(java.nio.ByteBuffer buffer, int width, int height) {
    BitmapRegionDecoder decoder = null;
    try {
      decoder = BitmapRegionDecoder.newInstance(buffer.array(), 0, buffer.limit(), true);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (decoder == null) {
      return null;
    }
    return decoder.decodeRegion(new Rect(0, 0, width, height), null);
  }

}
