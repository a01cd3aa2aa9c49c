/*
 * An Android screen that shows a web page in a WebView and turns in-app links into native screens.
 * The page address comes from an intent extra. Static helpers normalize a link into a path: for
 * the rnb scheme it is authority plus path, otherwise the plain path, with any leading slash
 * removed. parseUrlIntent maps that path to an Intent built through ARouter. handleUri and
 * handlePath instead launch the screen on the current top activity. Camera links go through a
 * CameraRequestListener; in this activity the listener loads camera resources behind a loading
 * dialog, while a 4-second timeout races the loader so only one of them opens the camera.
 */
package com.alibaba.android.luffy.biz.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.effectcamera.bean.CameraResourceBean;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraResourceLoader;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtils;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;

import java.util.HashMap;

/**
 * Registered with ARouter under this route so other screens can open it by path; the page to show
 * is passed in WEB_VIEW_URL_EXTRA.
 */
@Route(path = "/rainbow/activity/webview")
public class WebActivity extends TopBarActivity implements View.OnClickListener {
    public static final String TAG = "WebActivity";
    /**
     * Read once in initWebView; without it the WebView is never given an address and stays blank.
     */
    public static final String WEB_VIEW_URL_EXTRA = "web_view_url";

    /**
     * A link starting with this prefix is treated as an app link in shouldOverrideUrlLoading
     * rather than loaded in the page.
     */
    private static final String SCHEME_RNB = "rnb://";
    /**
     * An exact match is rewritten to DOWNLOAD_URL before any other check; that address is neither
     * the app host nor the rnb scheme, so it loads in place instead of going native.
     */
    private static final String USER_FEEDS_URL = "rnb://userFeeds";
    private static final String DOWNLOAD_URL = "https://share.example/download/app.htm?v=20180502";
    /**
     * isOurH5 uses contains, so any authority holding this text as a substring counts as a match.
     */
    private static final String HOST_RAINBOW = "rainbow";
    private LollipopFixedWebView webView = null;
    /**
     * Set only in initWebView from the intent, so sharing and open-in-browser use the starting
     * address, not wherever the user has navigated since.
     */
    private String shareUrl;
    /**
     * Refreshed on every finished page load; it is null until the first page finishes and is
     * passed as the title when sharing.
     */
    private String pageTitle;
    private ImageView moreButton;

    /**
     * Built lazily by showLoading and reused for every camera request.
     */
    private LoadingDialog loadingDialog;
    /**
     * How long the loader gets before the camera opens anyway with the ids taken from the link.
     */
    private static final long CAMERA_TIMEOUT_MS = 4000;

    /**
     * A single instance reused across requests; handleCameraUri overwrites its fields each time,
     * and the timeout task launches with whatever they hold.
     */
    private CameraResourceBean cameraResource = new CameraResourceBean();
    /**
     * Bound to the main looper, so the timeout task and the delayed first page load both run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset to false at the start of each camera request and set to true when the timeout fires;
     * the loader callback checks it so the camera is not opened a second time.
     */
    private boolean cameraTimedOut;
    // Opens the camera with the requested resource when loading it takes too long
    private Runnable cameraTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Set before launching, so a loader result that arrives later returns early instead of
            // opening a second camera screen.
            cameraTimedOut = true;
            dismissLoading();
            // Launches with cameraResource as parsed from the link, not with a loader result.
            CameraUtils.ensureCameraAndStoragePermissionThenExecute(() -> RBActivityLauncherUtils.enterCameraActivityFromH5(WebActivity.this,
                    16, 2, 8, cameraResource), WebActivity.this);
        }
    };

    /**
     * Loader callback; it hops to the UI thread so the timeout flag, the handler and the dialog
     * are only touched there, whichever thread the loader calls from.
     */
    private CameraJumpListener cameraCallback = (bean) -> {
        runOnUiThread(() -> {
            // The timeout already opened the camera, so this late result is dropped.
            if (cameraTimedOut) {
                return;
            }
            // Cancels the pending timeout so it cannot launch the camera a second time after this
            // result.
            handler.removeCallbacks(cameraTimeoutTask);
            dismissLoading();
            // Uses the bean the loader returned rather than the ids parsed from the link.
            CameraUtils.ensureCameraAndStoragePermissionThenExecute(() -> RBActivityLauncherUtils.enterCameraActivityFromH5(WebActivity.this,
                    16, 2, 8, bean), WebActivity.this);
        });
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initMoreMenu and initWebView, because both look up views
        // in it.
        setContentView(R.layout.activity_web);
        initMoreMenu();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // Clears the content and history, then detaches the WebView from its parent before
        // destroy, since a WebView should be out of the view tree when destroyed. webView is
        // nulled so it is not used after destroy.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending camera timeout so the camera is not launched while this screen is
        // hidden.
        handler.removeCallbacks(cameraTimeoutTask);
        dismissLoading();
    }

    /**
     * Reads sendId, liveId, city and aoiName. For example, sendId=12&liveId=34 gives senderId 12
     * and liveId 34, and the place name is combined from city and aoiName. A missing or
     * non-numeric id, or a route that cannot be resolved, is logged and returns null.
     */
    public static Intent getLiveIntent(@NonNull Uri uri) {
        String liveId = uri.getQueryParameter("liveId");
        String city = uri.getQueryParameter("city");
        String aoiName = uri.getQueryParameter("aoiName");
        String userId = uri.getQueryParameter("sendId");
        try {
            Postcard build = ARouter.getInstance().build("/rainbow/home/livefeed")
                    .withLong("senderId", Long.parseLong(userId))
                    .withLong("liveId", Long.parseLong(liveId))
                    .withString("liveAoiName", StringUtils.combineCityAndAoiName(city, aoiName));
            // Resolves the route's destination class and fills the extras, so an Intent can be
            // built without navigating.
            LogisticsCenter.completion(build);
            Intent intent = new Intent(RBApplication.getInstance(), build.getDestination());
            intent.putExtras(build.getExtras());
            return intent;
        } catch (Exception e) {
            LogUtils.e(TAG, "get live feed intent error: " + e);
        }
        return null;
    }

    /**
     * Same parameters as getLiveIntent, but it launches directly. It returns true even when
     * parsing fails, so the caller treats the link as consumed.
     */
    public static boolean handleLiveRequest(@NonNull Uri uri) {
        String liveId = uri.getQueryParameter("liveId");
        String city = uri.getQueryParameter("city");
        String aoiName = uri.getQueryParameter("aoiName");
        String userId = uri.getQueryParameter("sendId");
        try {
            RBActivityLauncherUtils.enterLiveFeedActivity(Long.parseLong(userId), Long.parseLong(liveId),
                    StringUtils.combineCityAndAoiName(city, aoiName), null);
        } catch (Exception e) {
            LogUtils.e(TAG, "handlePostDetailRequest error: " + e);
        }
        return true;
    }

    /**
     * Returns null when both postId and storyId are empty. With no storyId only post_id is sent;
     * with both, the story id is added. A storyId without a postId reaches Long.parseLong with no
     * value, which throws, so the result is null.
     */
    private static Intent buildPostDetailIntent(@NonNull Uri url) {
        String postId = url.getQueryParameter("postId");
        String storyId = url.getQueryParameter("storyId");
        if (TextUtils.isEmpty(postId) && TextUtils.isEmpty(storyId)) {
            return null;
        }
        try {
            if (TextUtils.isEmpty(storyId)) {
                Postcard build = ARouter.getInstance().build("/rainbow/post/detail")
                        .withLong("post_id", Long.parseLong(postId))
                        .withInt("command", 0);
                LogisticsCenter.completion(build);
                Intent intent = new Intent(RBApplication.getInstance(), build.getDestination());
                intent.putExtras(build.getExtras());
                return intent;
            } else {
                Postcard build = ARouter.getInstance().build("/rainbow/post/detail")
                        .withLong("post_id", Long.parseLong(postId))
                        .withInt("command", 0)
                        .withLong("extra_key_story_id", Long.parseLong(storyId));
                LogisticsCenter.completion(build);
                Intent intent = new Intent(RBApplication.getInstance(), build.getDestination());
                intent.putExtras(build.getExtras());
                return intent;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getPostDetailIntent error: " + e);
            return null;
        }
    }

    /**
     * Returns false only when both ids are empty; a parse or launch failure is logged but still
     * counts as handled.
     */
    private static boolean handlePostDetailRequest(@NonNull Uri url) {
        String postId = url.getQueryParameter("postId");
        String storyId = url.getQueryParameter("storyId");
        if (TextUtils.isEmpty(postId) && TextUtils.isEmpty(storyId)) {
            return false;
        }
        try {
            if (TextUtils.isEmpty(storyId)) {
                RBActivityLauncherUtils.enterPostDetailActivity(ActivityStack.getInstance().getTopActivity(), Long.parseLong(postId));
            } else {
                RBActivityLauncherUtils.enterPostDetailActivity(ActivityStack.getInstance().getTopActivity(),
                        Long.parseLong(postId), Long.parseLong(storyId));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "handlePostDetailRequest error: " + e);
        }
        return true;
    }

    /**
     * The value "me" is replaced with the signed-in user's uid; any other value, including null,
     * is passed through unchanged.
     */
    private static Intent buildUserHomeIntent(@NonNull Uri url) {
        String uid = url.getQueryParameter("userId");
        try {
            if ("me".equals(uid)) {
                Postcard build = ARouter.getInstance().build("/rainbow/home/userhome")
                        .withString("uid", UserManager.getInstance().getUid());
                LogisticsCenter.completion(build);
                Intent intent = new Intent(RBApplication.getInstance(), build.getDestination());
                intent.putExtras(build.getExtras());
                return intent;
            } else {
                Postcard build = ARouter.getInstance().build("/rainbow/home/userhome")
                        .withString("uid", uid);
                LogisticsCenter.completion(build);
                Intent intent = new Intent(RBApplication.getInstance(), build.getDestination());
                intent.putExtras(build.getExtras());
                return intent;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "get user home intent error: " + e);
        }
        return null;
    }

    /**
     * Opens the user home on the top activity, using the same "me" substitution as
     * buildUserHomeIntent.
     */
    private static boolean handleUserHomeRequest(@NonNull Uri url) {
        String uid = url.getQueryParameter("userId");
        try {
            if ("me".equals(uid)) {
                RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(),
                        UserManager.getInstance().getUid());
            } else {
                RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), uid);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "handlePostDetailRequest error: " + e);
        }
        return true;
    }

    /**
     * Ignores the query and always reports the link as handled.
     */
    private static boolean handleFeedHomeRequest(@NonNull Uri url) {
        RBActivityLauncherUtils.enterMainActivity();
        return true;
    }

    /**
     * If poiId or poiName is empty, only the AOI feed opens with aoiId; the POI feed opens only
     * when both are present.
     */
    private static boolean handleFenceFeedRequest(@NonNull Uri url) {
        String aoiId = url.getQueryParameter("aoiId");
        String poiId = url.getQueryParameter("poiId");
        String poiName = url.getQueryParameter("poiName");
        try {
            if (TextUtils.isEmpty(poiId) || TextUtils.isEmpty(poiName)) {
                RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), aoiId);
            } else {
                RBActivityLauncherUtils.enterPoiFeed(ActivityStack.getInstance().getTopActivity(), aoiId, poiId, poiName);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "handlePostDetailRequest error: " + e);
        }
        return true;
    }

    /**
     * Mirrors handleFenceFeedRequest. The POI route is given an empty aoiName and aoiCity, a
     * refreshType of 0, and no override of the transition.
     */
    private static Intent buildFenceFeedIntent(@NonNull Uri url) {
        String aoiId = url.getQueryParameter("aoiId");
        String poiId = url.getQueryParameter("poiId");
        String poiName = url.getQueryParameter("poiName");
        try {
            if (TextUtils.isEmpty(poiId) || TextUtils.isEmpty(poiName)) {
                Postcard build = ARouter.getInstance().build("/rainbow/map/aoi_explore")
                        .withString("aoiId", aoiId);
                LogisticsCenter.completion(build);
                Intent intent = new Intent(RBApplication.getInstance(), build.getDestination());
                intent.putExtras(build.getExtras());
                return intent;
            } else {
                Postcard build = ARouter.getInstance().build("/rainbow/map/poifeed")
                        .withString("aoiId", aoiId)
                        .withString("aoiName", "")
                        .withString("aoiCity", "")
                        .withBoolean("overridePendingTrasition", false)
                        .withString("poiId", poiId)
                        .withString("poiName", poiName)
                        .withInt("refreshType", 0);
                LogisticsCenter.completion(build);
                Intent intent = new Intent(RBApplication.getInstance(), build.getDestination());
                intent.putExtras(build.getExtras());
                return intent;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "get fence feed intent error: " + e);
        }
        return null;
    }

    /**
     * Ignores the query entirely; the camera route always gets the same fixed extras.
     */
    private static Intent buildFaceLinkIntent(@NonNull Uri url) {
        try {
            Postcard build = ARouter.getInstance().build("/rainbow/camera/record")
                    .withInt("mode", 4)
                    .withInt("change_animoji", 6)
                    .withString("dialog_text", "");
            LogisticsCenter.completion(build);
            Intent intent = new Intent(RBApplication.getInstance(), build.getDestination());
            intent.putExtras(build.getExtras());
            return intent;
        } catch (Exception e) {
            LogUtils.e(TAG, "get face link intent error: " + e);
        }
        return null;
    }

    /**
     * An empty topicId returns false so the link counts as unhandled; otherwise it returns true
     * even if the launch throws.
     */
    private static boolean handleTopicFeedRequest(Uri uri) {
        String topicId = uri.getQueryParameter("topicId");
        if (!TextUtils.isEmpty(topicId)) {
            try {
                RBActivityLauncherUtils.enterTopicFeed(ActivityStack.getInstance().getTopActivity(), topicId);
            } catch (Exception e) {
                LogUtils.e(TAG, "handle topic feed request error: " + e);
            }
            return true;
        }
        return false;
    }

    /**
     * A null uri or an empty topicId gives null, as does a route that fails to resolve.
     */
    private static Intent buildTopicFeedIntent(Uri uri) {
        if (uri == null) {
            return null;
        }
        String topicId = uri.getQueryParameter("topicId");
        if (!TextUtils.isEmpty(topicId)) {
            try {
                Postcard build = ARouter.getInstance().build("/rainbow/map/topicfeed")
                        .withString("topicId", topicId);
                LogisticsCenter.completion(build);
                Intent intent = new Intent(RBApplication.getInstance(), build.getDestination());
                intent.putExtras(build.getExtras());
                return intent;
            } catch (Exception e) {
                LogUtils.e(TAG, "get topic feed intent error: " + e);
            }
        }
        return null;
    }

    public static Intent parseUrlIntent(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path;
        // The rnb scheme puts the first segment in the authority, so it is joined back onto the
        // path to match the same keys used for web links.
        if ("rnb".equals(uri.getScheme())) {
            path = uri.getAuthority() + uri.getPath();
        } else {
            path = uri.getPath();
        }
        // Opaque URIs such as mailto: have no path and stop here.
        if (null == path) {
            return null;
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Intent intent = null;
        switch (path) {
            case "liveList":
                intent = getLiveIntent(uri);
                break;
            case "userFeeds/detail":
                intent = buildPostDetailIntent(uri);
                break;
            case "userFeeds/userhome":
                intent = buildUserHomeIntent(uri);
                break;
            case "userFeeds/fenceFeedsList":
                intent = buildFenceFeedIntent(uri);
                break;
            case "facelink":
                intent = buildFaceLinkIntent(uri);
                break;
            case "topicFeeds/detail":
                intent = buildTopicFeedIntent(uri);
                break;
            default:
                break;
        }
        return intent;
    }

    /**
     * Normalizes the path the same way parseUrlIntent does, then dispatches through handlePath. A
     * tracking event is logged only when the link was handled.
     */
    public static boolean handleUri(Uri uri, CameraRequestListener listener) {
        if (uri == null) {
            return false;
        }
        String path;
        if ("rnb".equals(uri.getScheme())) {
            path = uri.getAuthority() + uri.getPath();
        } else {
            path = uri.getPath();
        }
        if (null == path) {
            return false;
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        boolean handle = handlePath(path, uri, listener);
        if (handle) {
            HashMap<String, String> map = new HashMap<>();
            // Encoded so the whole link, including its own query, is stored as a single value.
            map.put("openurl", Uri.encode(uri.toString()));
            AnalyticsTracker.onUTPageClick("Page_LANMessageChat", "chat_real_bubble_url", map);
        }
        return handle;
    }

    /**
     * An empty string returns false without parsing.
     */
    public static boolean handleUrl(String url, CameraRequestListener listener) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        return handleUri(uri, listener);
    }

    /**
     * Returns true when the link was consumed. "smartcamera" is handled only through the listener,
     * so with a null listener it returns false.
     */
    public static boolean handlePath(String path, Uri uri, CameraRequestListener listener) {
        if (path == null) {
            return false;
        }
        boolean handle = false;
        switch (path) {
            case "liveList":
                handle = handleLiveRequest(uri);
                break;
            case "userFeeds/detail":
                handle = handlePostDetailRequest(uri);
                break;
            case "userFeeds/userhome":
                handle = handleUserHomeRequest(uri);
                break;
            case "userFeeds/fenceFeedsList":
                handle = handleFenceFeedRequest(uri);
                break;
            case "userFeeds/home":
                handle = handleFeedHomeRequest(uri);
                break;
            case "facelink":
                handle = handleFaceLinkRequest(uri);
                break;
            case "topicFeeds/detail":
                handle = handleTopicFeedRequest(uri);
                break;
            case "smartcamera":
                if (listener != null) {
                    handle = listener.onCameraRequest(uri);
                }
                break;
            default:
                break;
        }
        return handle;
    }

    /**
     * Returns true whether or not a top activity exists. The launch is posted through
     * RBApplication.post, and the top activity is read again inside, at the time the posted work
     * runs.
     */
    private static boolean handleFaceLinkRequest(@NonNull Uri uri) {
        if (ActivityStack.getInstance().getTopActivity() != null) {
            RBApplication.getInstance().post(() -> {
                CameraUtils.ensureCameraAndStoragePermissionThenExecute(() -> RBActivityLauncherUtils.enterCameraActivityForResult(ActivityStack.getInstance().getTopActivity(),
                        16, 4, 6, ""), ActivityStack.getInstance().getTopActivity());
            });
        }
        return true;
    }

    /**
     * Shows the dialog first, then parses the ids, using 0 when one is empty. A malformed id hides
     * the dialog and still returns true, so the WebView does not load the link and no camera
     * opens. cameraType that is empty or "back" in any case gives 0, and anything else, such as
     * "Front", gives 1.
     */
    private boolean handleCameraUri(@NonNull Uri uri) {
        showLoading();
        String stickerId = uri.getQueryParameter("stickerId");
        String filterId = uri.getQueryParameter("filterId");
        String makeupId = uri.getQueryParameter("makeupId");
        String cameraType = uri.getQueryParameter("cameraType");
        try {
            cameraResource.setFilterId(TextUtils.isEmpty(filterId) ? 0 : Long.parseLong(filterId));
            cameraResource.setStickerId(TextUtils.isEmpty(stickerId) ? 0 : Long.parseLong(stickerId));
            cameraResource.setMakeupId(TextUtils.isEmpty(makeupId) ? 0 : Long.parseLong(makeupId));
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "handleCameraUri error: " + e);
            dismissLoading();
            return true;
        }
        cameraResource.setCameraType((TextUtils.isEmpty(cameraType)
                || "back".equals(cameraType.toLowerCase())) ? 0 : 1);
        // The flag is reset before the loader starts, so a timeout from an earlier request does
        // not make this request's result be dropped.
        cameraTimedOut = false;
        CameraResourceLoader.getInstance().handleCameraResource(cameraResource, cameraCallback);
        handler.postDelayed(cameraTimeoutTask, CAMERA_TIMEOUT_MS);
        return true;
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.e(TAG, "onPageFinished " + url);
                super.onPageFinished(view, url);
                // The title comes from the loaded document; an empty title leaves the previous bar
                // title in place.
                pageTitle = view.getTitle();
                if (!TextUtils.isEmpty(pageTitle)) {
                    setTitle(pageTitle);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LogUtils.e(TAG, "onReceivedError");
                if (null != error) {
                    LogUtils.e(TAG, "onReceivedError " + error);
                }
                // The error is only logged; default handling still applies.
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                LogUtils.e(TAG, "onReceivedHttpError");
                if (null != errorResponse) {
                    LogUtils.e(TAG, "onReceivedHttpError " + errorResponse.getStatusCode());
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (null != error) {
                    LogUtils.e(TAG, "onReceivedSslError " + error.getPrimaryError());
                }
                // Leaves the decision to the default WebViewClient handling, which cancels the
                // load.
                super.onReceivedSslError(view, handler, error);
            }

            // Foreign pages load in place; app links are dispatched to native screens
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle an empty address itself.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                if (url.equals(USER_FEEDS_URL)) {
                    url = DOWNLOAD_URL;
                }
                Uri uri = Uri.parse(url);
                // After the negation, blank is true for any link that is neither on the app host
                // nor in the rnb scheme; such links load in this same WebView and the override
                // returns true.
                boolean blank = "app.example".equals(uri.getAuthority()) || url.startsWith(SCHEME_RNB);
                blank = !blank;
                LogUtils.e(TAG, "shouldOverrideUrlLoading " + url + ", " + blank);
                if (blank) {
                    view.loadUrl(url);
                    return true;
                }
                // App links go to the native handlers with handleCameraUri as the camera listener.
                // A false result lets the WebView load the link itself.
                return handleUrl(url, (uri1) -> handleCameraUri(uri1));
            }
        };
    }

    /**
     * Skips the dialog once the activity is finishing or destroyed, so a late timeout or loader
     * result does not touch a dead window.
     */
    private void dismissLoading() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The menu view comes from its own layout and is tinted black. Its clicks go to onClick, and
     * it is handed to the top bar through addMenuView.
     */
    private void initMoreMenu() {
        View view = View.inflate(WebActivity.this, R.layout.menu_more, null);
        moreButton = view.findViewById(R.id.common_menu_more);
        moreButton.setClickable(true);
        moreButton.setColorFilter(Color.BLACK);
        moreButton.setOnClickListener(WebActivity.this);
        addMenuView(view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The layout must declare this view as LollipopFixedWebView, or the cast throws.
        webView = (LollipopFixedWebView) findViewById(R.id.web_view);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Together with overview mode, the page is laid out at its viewport width and then zoomed
        // out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Downloads are not handled in-app; the address goes to any browsable activity, and
        // startActivity throws if none can take it.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        });

        // Removes these bridge names so page scripts, enabled below, cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings mSetting = webView.getSettings();
        mSetting.setJavaScriptEnabled(true);
        // File access is turned off, including from file URLs.
        mSetting.setAllowFileAccess(false);
        mSetting.setAllowFileAccessFromFileURLs(false);
        mSetting.setAllowUniversalAccessFromFileURLs(false);

        mSetting.setDomStorageEnabled(true);
        // Nothing is cached, so every load and reload goes to the network.
        mSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSetting.setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, insecure sub-resources such as images may load inside secure
            // pages in compatibility mode.
            mSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        Intent intent = getIntent();
        shareUrl = intent.getStringExtra(WEB_VIEW_URL_EXTRA);
        // The first load waits 300 ms and is skipped when there is no address or the activity is
        // already finishing.
        handler.postDelayed(() -> {
            if (shareUrl != null) {
                if (!isFinishing()) {
                    webView.loadUrl(shareUrl);
                }
            }
        }, 300);
    }

    /**
     * True only when the current page's authority contains HOST_RAINBOW. A page with no URL or no
     * authority, such as a data page, returns false.
     */
    private boolean isOurH5() {
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String authority = Uri.parse(url).getAuthority();
        if (TextUtils.isEmpty(authority) || !authority.contains(HOST_RAINBOW)) {
            LogUtils.e(TAG, "not our H5: " + url);
            return false;
        }
        return true;
    }

    /**
     * Shares shareUrl, the starting address, with the last finished page's title. Open-in-browser
     * also uses shareUrl, while refresh reloads whatever page the WebView shows now.
     */
    private void shareCurrentPage() {
        ShareActionUtil.shareUrl(this, shareUrl, pageTitle, null,
                new ShareActionUtil.ShareBrowserListener() {
                    @Override
                    public void onOpenInBrowser() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        Uri uri = Uri.parse(shareUrl);
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    @Override
                    public void onRefresh() {
                        webView.reload();
                    }
                });
    }

    /**
     * The dialog is built once and shown only if it is not already visible, so repeated camera
     * links do not stack dialogs.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).Build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Only the more button is handled; any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_menu_more:
                shareCurrentPage();
                break;
            default:
                break;
        }
    }

    /**
     * Lets callers decide how "smartcamera" links open; the returned value becomes the result of
     * handlePath. In this activity handleCameraUri always returns true.
     */
    public interface CameraRequestListener {
        boolean onCameraRequest(Uri uri);
    }
}
