/*
 * Builds the share flows for feed posts, web pages and plain text or images, and saves post media
 * to the gallery. Entry points such as shareFeed and shareUrl show a ShareDialog whose integer
 * item ids select an action: repost, forward to the vote tribe, copy a link, save media, or share
 * through the Umeng ShareAction helpers below. Feed shares first fetch a share URL from the server
 * through requestShareUrlFromServer. For WeChat or Weibo shares of media posts, downloadAndShare
 * downloads every media item on a pool thread, watermarks each one, and waits on a CountDownLatch
 * before it finishes the share. weixinStatus is the one piece of mutable static state; it is
 * loaded from preferences and kept in step with them by updateShareWeixinStatus.
 */
package com.alibaba.android.luffy.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.MediaEditUtils;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.biz.sendedit.SendEditFragment;
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.luffy.biz.sendedit.view.ForwardDialog;
import com.alibaba.android.luffy.download.DownloadCallBack;
import com.alibaba.android.luffy.download.DownloadCBAdapter;
import com.alibaba.android.luffy.download.DownloadManager;
import com.alibaba.android.luffy.download.DownloadRequest;
import com.alibaba.android.luffy.download.task.DownloadTask;
import com.alibaba.android.luffy.download.exception.DownloadException;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.luffy.widget.dialog.BottomLoadingDialog;
import com.alibaba.android.luffy.widget.dialog.DownloadFeedDialog;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityFriendShareUrlGetApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostShareUrlGetApi;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityFriendShareUrlVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostShareUrlVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShareActionUtil {
    private static final String TAG = "ShareActionUtil";

    public static final String SHARE_URL_PREFIX = "https://share.example/h5/app/share/post.html?";
    /**
     * Preference key and default used to load and store weixinStatus.
     */
    private static final String WEIXIN_STATUS_KEY = "key_share_wixin_status";
    private static final String DEFAULT_WEIXIN_STATUS = "1";
    /**
     * Threshold compared against the post detail's reported video duration in getDownloadInfo, in
     * whatever unit that getter uses; it only affects Weibo (item 5) downloads.
     */
    private static final long VIDEO_DURATION_LIMIT = 3000;
    /**
     * Read once from PreferenceUtils when the class is initialised and falls back to "1". After
     * that it changes only through updateShareWeixinStatus, which also writes the preference.
     */
    private static String weixinStatus = PreferenceUtils.getInstance().getString(WEIXIN_STATUS_KEY, DEFAULT_WEIXIN_STATUS);

    /**
     * User ids allowed to forward posts to the vote tribe; canVote compares the current uid
     * against each entry by exact string equality.
     */
    public static final String[] VOTE_UIDS = {
            "4601",
            "112102",
            "78308",
            "81601",
            "78707",
            "2105",
            "1401",
            "1901",
            "78002",
            "4602",
            "1501",
            "4502",
            "4501",
            "88806"
    };

    /**
     * Shares plain text to the platform chosen by shareId, using the activity at the top of the
     * stack. Nothing happens when there is no such activity. Because isText is true and
     * facescanStarShare is false, shareToThirdPlat goes straight to shareText and records no
     * face-scan analytics.
     */
    public static void shareTextToThirdPlat(int shareId, String content) {
        final Activity context = ActivityStack.getInstance().getTopActivity();
        if (context != null) {
            shareToThirdPlat(context, content, shareId, "", false,
                    1, false, true);
        }
    }

    /**
     * Opens the SMS composer with content prefilled as the message body. It returns quietly when
     * no activity is on top of the stack.
     */
    public static void shareToShortMessage(String content) {
        Context context = ActivityStack.getInstance().getTopActivity();
        if (context == null) {
            return;
        }

        // The "smsto:" URI has no recipient, so the user picks the number in the SMS app.
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent();
        it.setData(uri);


        it.putExtra("sms_body", content);
        // On KitKat and later the intent uses ACTION_SENDTO. If the system reports a default SMS
        // app, the intent is pinned to that package; otherwise any matching app can handle it.
        // Older releases use the legacy mms-sms MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            it.setAction(Intent.ACTION_SENDTO);
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context); //获取手机默认的短信应用
            if (defaultSmsPackageName != null)//判断是否具有短信应用
            {
                it.setPackage(defaultSmsPackageName);
            }
        } else {
            it.setType("vnd.android-dir/mms-sms");
        }
        // A missing handler is only logged, so the user sees no feedback in that case.
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "start sms activity failed");
        }
    }

    /**
     * Linear scan over VOTE_UIDS. A null uid gives false, because String.equals(null) is false.
     */
    public static boolean canVote() {
        final String uid = UserManager.getInstance().getUid();
        for (String voteUid : VOTE_UIDS) {
            if (voteUid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Convenience overload that shares without the full-screen dialog style.
     */
    public static void shareFeed(Activity mActivity, FeedPostBean item, String pageFrom, final int imagePosition, PictureFaceView mFeatureView) {
        shareFeed(mActivity, item, pageFrom, imagePosition, mFeatureView, false);
    }

    /**
     * Shows the feed share dialog for a post and wires each dialog item to its action. It does
     * nothing at all, including the analytics event, unless the bean and its post are non-null and
     * the activity is a FragmentActivity. Every dialog tap first fetches a share URL from the
     * server. Only after a valid URL arrives does it branch on the item id.
     */
    public static void shareFeed(Activity mActivity, FeedPostBean item, String pageFrom, final int imagePosition, PictureFaceView mFeatureView, boolean isFullScreen) {
        if (item != null
                && item.getPost() != null
                && mActivity instanceof FragmentActivity) {
            final PostModel mItem = item.getPost();
            final String contentType = mItem.getOtherContentType();
            final String visible = mItem.getVisible();
            // An empty visibility counts as "a". Any other value makes the dialog show only the
            // download item (see setOnlyShowDownload below).
            final String visibility = TextUtils.isEmpty(visible) ? "a" : visible;
            // These are the same content types that saveFeedMedia knows how to download, so the
            // save item appears only when saving can find a URL.
            boolean canDownload = "p".equals(contentType)
                    || "u".equals(contentType)
                    || "f".equals(contentType)
                    || "t".equals(contentType)
                    || "v".equals(contentType)
                    || "g".equals(contentType)
                    || "m".equals(contentType);
            final boolean canVote = canVote();
            final ShareDialog dialog = ShareDialog.newInstance(mActivity);
            dialog.isShowShareToLanLan(false);
            dialog.isShowShareToFriend(true);
            dialog.setIsShowDownload(canDownload);
            dialog.setIsShowVote(canVote);
            dialog.setOnlyShowDownload(!"a".equals(visibility));
            dialog.isCopyUrl(true);
            // The URL request happens on every tap, even for repost, vote forward and save, which
            // do not use the URL. A failed request therefore blocks those actions too and shows
            // the failure toast instead.
            dialog.setListener(new ShareListener() {
                @Override
                public void onShareItem(final int shareItem) {
                    requestShareUrlFromServer(item, new UrlLoadListener() {
                        @Override
                        public void onUrlLoaded(String code, String msg, String url) {
                            // Success needs a non-empty URL and a code of exactly "200". Otherwise
                            // the toast shows the server message, or the generic failure string
                            // when that message is empty.
                            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(code) || !code.equals("200")) {
                                ToastUtils.show(mActivity.getApplicationContext(), TextUtils.isEmpty(msg) ? mActivity.getString(R.string.share_failed) : msg, Toast.LENGTH_SHORT);
                                return;
                            }

                            // Item 0 reposts. It opens the send-edit screen on the current top
                            // activity with request code 256, passing a publish request of send
                            // type 1 and resource type 5 that carries the original post.
                            if (shareItem == 0) {
                                Bundle bundle = new Bundle();
                                PublishRequest.PublishRequestBuilder builder = new PublishRequest.PublishRequestBuilder();
                                builder.setSendType(1)
                                        .setResourceType(5)
                                        .setForwardPostBean(item);
                                RBActivityLauncherUtils.enterSendEditActivity(ActivityStack.getInstance().getTopActivity(), 256, builder.build());
                            } else if (shareItem == 12) {
                                final List<SendContactBean> sendContactBeanList = new ArrayList<>();
                                sendContactBeanList.add(SendContactBean.VOTE_TRIBE_BEAN);
                                final Map inputData = SendEditFragment.createPostForwardMsg(item);

                                ForwardDialog fDialog = new ForwardDialog.Builder(mActivity)
                                        .setPostBean(item, 5)
                                        .setFriends(sendContactBeanList)
                                        .setHint("good,【】")
                                        .setPositiveListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                                final long openId = SendContactBean.VOTE_TRIBE_BEAN.getOpenId();
                                                // Non-empty text typed in the dialog is stored under
                                                // "reason" in the same map the share message sends.
                                                String hintContent = ((ForwardDialog) di).getEditTextString();
                                                if (!TextUtils.isEmpty(hintContent)) {
                                                    inputData.put("reason", hintContent);
                                                }
                                                // The share message goes out first. The typed text,
                                                // if any, and the success toast run after a 500
                                                // delay on the application's poster, so the text
                                                // message is queued behind the share.
                                                RBMsgManager.getInstance().sendTribeShareMsg(openId, inputData);
                                                final String content = hintContent;
                                                RBApplication.getInstance().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!TextUtils.isEmpty(content)) {
                                                            RBMsgManager.getInstance().sendTribeTextMsg(openId, content);
                                                        }
                                                        ToastUtils.show(mActivity, R.string.send_success, Toast.LENGTH_SHORT);
                                                    }
                                                }, 500);
                                            }
                                        })
                                        .setNegativeListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                            }
                                        })
                                        .create();
                                fDialog.show();
                            } else if (shareItem == 7) {
                                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                if (cm == null) {
                                    ToastUtils.show(mActivity, mActivity.getString(R.string.copy_failed), Toast.LENGTH_SHORT);
                                } else {
                                    ClipData mClipData = ClipData.newPlainText(null, url.trim());
                                    cm.setPrimaryClip(mClipData);
                                    ToastUtils.show(mActivity, mActivity.getString(R.string.copy_success), Toast.LENGTH_SHORT);
                                }
                            } else if (shareItem == 8) { //保存
                                downLoadFeedContentSafely(mActivity, item, imagePosition, mFeatureView, isFullScreen);
                            } else {
                                // Every other item is an external platform share. The description
                                // falls back to the app brief when the post text, stripped of
                                // comment spans, is empty. The thumbnail comes from
                                // getThumbUrlFrom for the selected image position.
                                String subTitle = URLSpanNoUnderline.handleComment(mItem.getContent()).toString();
                                final String thumbUrl = getThumbUrlFrom(mItem, imagePosition);
                                final String image = thumbUrl;

                                final String title = mItem.getSenderName()
                                        + mActivity.getResources().getString(R.string.s_lanlan);
                                final String desc = TextUtils.isEmpty(subTitle) ? mActivity.getResources().getString(R.string.lanlan_brief) : subTitle;
                                // WeChat chat or moments (1, 2) and Weibo (5) download the media
                                // first when the content type is not u, f or t. For example, a "v"
                                // post shared to item 1 goes through the download path, while a
                                // "u" post shared to item 1, or any post shared to QQ, Qzone or
                                // DingTalk, is sent as a link card through shareLink.
                                if ((shareItem == 1 || shareItem == 2)
                                        && !("u".equals(contentType) || "f".equals(contentType) || "t".equals(contentType))) {
                                    downloadAndJumpToWeiXinOrWeiBoSafely(mActivity, mItem, shareItem, url, pageFrom, contentType);
                                } else if (shareItem == 5
                                        && !("u".equals(contentType) || "f".equals(contentType) || "t".equals(contentType))) {
                                    downloadAndJumpToWeiXinOrWeiBoSafely(mActivity, mItem, shareItem, url, pageFrom, contentType);
                                } else {
                                    shareLink(mActivity, url, image, title, desc, getPlatFor(shareItem), new ShareCallback() {
                                        @Override
                                        public void onSuccessShare() {
                                            // Only success is tracked, split by whether the share
                                            // started from the home page. pageFrom must not be
                                            // null here.
                                            if (pageFrom.equals("home")) {
                                                AnalyticsTracker.onUTPageClick("Page_LANHome", "shareto_outside");
                                            } else {
                                                AnalyticsTracker.onUTPageClick("Page_LANContentDetail", "shareto_outside");
                                            }
                                        }

                                        @Override
                                        public void onErrorShare(Throwable t) {
                                        }

                                        @Override
                                        public void onCancelShare() {
                                        }

                                        @Override
                                        public void onStartShare() {

                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            });

            // The dialog is shown only while the activity is not finishing, but the post_share
            // event is recorded either way.
            if (!mActivity.isFinishing()) {
                if (isFullScreen) {
                    dialog.setFullScreenDialog();
                }
                dialog.show();
            }
            AnalyticsTracker.onEvent(mActivity, "post_share", null);
        }
    }

    /**
     * Runs saveFeedMedia only after MediaEditUtils has confirmed storage permission for this
     * activity.
     */
    public static void downLoadFeedContentSafely(Activity mActivity, FeedPostBean item, int imagePosition, PictureFaceView mFeatureView, boolean isFullScreen) {
        MediaEditUtils.ensureStoragePermissionThenExecute(() -> saveFeedMedia(mActivity, item, imagePosition, mFeatureView, isFullScreen), mActivity);
    }

    /**
     * Downloads the post's main media, or the mixed item at imagePosition, into the feed temp
     * folder. It then watermarks the file and saves it to the gallery while a bottom loading
     * dialog shows progress. It returns silently when the post, its detail, its content type or
     * the resolved URL is missing.
     */
    private static void saveFeedMedia(Activity mActivity, FeedPostBean item, int imagePosition, PictureFaceView mFeatureView, boolean isFullScreen) {
        if (item == null || (item.getPost() == null)) {
            return;
        }

        final PostContentDetail postDetail = item.getPost().getPostDetail();
        if (postDetail == null) {
            return;
        }
        final String otherContentType = item.getPost().getOtherContentType();
        if (TextUtils.isEmpty(otherContentType)) {
            return;
        }

        DownloadRequest.Builder builder = new DownloadRequest.Builder().setFolder(RainbowFileUtil.getFeedTmpPath());
        String url = null;
        String mimeType = null;
        int width = 0;
        int height = 0;
        // Types p, u, f and t use the picture. v uses the full video. g saves only the GIF cover
        // as a JPEG. m uses the sub-item at imagePosition. Any other type leaves url null, and the
        // method stops at the empty-URL check.
        switch (otherContentType) {
            case "u":
            case "p": //有图片
                url = postDetail.getPictureURL();
                width = postDetail.getPictureWidth();
                height = postDetail.getPictureHeight();
                mimeType = "image/jpeg";
                break;
            case "v": //纯视频动态
                url = postDetail.getVideoURL();
                width = postDetail.getVideoWidth();
                height = postDetail.getVideoHeight();
                mimeType = "video/mp4";
                break;
            case "f":
                url = postDetail.getPictureURL();
                width = postDetail.getPictureWidth();
                height = postDetail.getPictureHeight();
                mimeType = "image/jpeg";
                break;
            case "g": //gif动态
                url = postDetail.getGifCoverURL();
                width = postDetail.getGifWidth();
                height = postDetail.getGifHeight();
                mimeType = "image/jpeg";
                break;
            case "t":
                url = postDetail.getPictureURL();
                width = postDetail.getPictureWidth();
                height = postDetail.getPictureHeight();
                mimeType = "image/jpeg";
                break;
            case "m":
                final List<SubMixContent> subMixContentList = postDetail.getSubMixContentList();
                // An out-of-range position, such as 3 for a three-item list, ends the save before
                // any dialog is shown.
                if (subMixContentList == null
                        || subMixContentList.size() <= imagePosition
                        || imagePosition < 0) {
                    return;
                }
                SubMixContent subMixContent = subMixContentList.get(imagePosition);
                url = subMixContent.getUrl();
                width = (int) subMixContent.getWidth();
                height = (int) subMixContent.getHeight();

                // A mixed sub-item of type "p" is saved as a picture, "g" as its cover image, and
                // any other type as an MP4 video.
                if ("p".equals(subMixContent.getType())) {
                    mimeType = "image/jpeg";
                } else if ("g".equals(subMixContent.getType())) {
                    mimeType = "image/jpeg";
                    url = subMixContent.getCoverUrl();
                } else {
                    mimeType = "video/mp4";
                }
                break;

        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        builder.setUri(url);
        // File name is postId, an underscore, the current millis, then everything from the URL's
        // last dot. For example, post 42 and ".../a.jpg" give "42_<millis>.jpg".
        builder.setName(item.getPost().getPostId() + "_" + System.currentTimeMillis() + url.substring(url.lastIndexOf(".")));
        final BottomLoadingDialog loadingDialog = new BottomLoadingDialog.Builder(mActivity).Build();
        if (isFullScreen) {
            loadingDialog.setFullScreenDialog();
        }
        // Download callbacks touch the dialog only through this handler, so dialog updates run on
        // the activity's main looper.
        final Handler mainHandler = new Handler(mActivity.getMainLooper());
        loadingDialog.show();
        // The overlay bitmap is captured now, before the asynchronous download starts, and only
        // while the feature view is visible. A hidden or null view means no overlay.
        final Bitmap watermarkBitmap = (mFeatureView == null || mFeatureView.getVisibility() != View.VISIBLE) ? null : mFeatureView.getViewBmp();
        final String finalMimeType = mimeType;
        final int picWidth = width;
        final int picHeight = height;
        DownloadManager.getInstance().download(builder.build(), new DownloadCallBack() {

            @Override
            public void onCompleted(String path) {
                // One completion callback serves both the image and the video paths. It switches
                // the dialog to the saved text, hides the progress bar and dismisses after 1500.
                MediaEditUtils.CompletionCallback saveCallback = (newPath, success) -> mainHandler.post(() -> {
                    loadingDialog.setText(R.string.saved_gallery);
                    loadingDialog.setProgressVisible(false);
                    loadingDialog.dismiss(1500);
                });
                // Images are watermarked directly with the captured overlay. Video work is posted
                // to the main thread and depends on the video-mark preference.
                if (finalMimeType.equals("image/jpeg")) {
                    final PostModel mPost = item.getPost();
                    final String userName = mPost.getSenderName();
                    final String address = StringUtils.combineCityAndAoiName(mPost.getCity(), mPost.getAoiName());
                    MediaEditUtils.addWaterMarkToImage(path, watermarkBitmap,
                            false, userName, address, saveCallback);
                } else {
                    mainHandler.post(() -> {
                        if (PreferenceUtils.getInstance().isVideoMarkEnabled()) {
                            final PostModel mPost = item.getPost();
                            final String userName = mPost.getSenderName();
                            final String address = StringUtils.combineCityAndAoiName(mPost.getCity(), mPost.getAoiName());
                            MediaEditUtils.addWaterMarkToVideo(Uri.parse(path), picHeight, picWidth, saveCallback,
                                    false, userName, address);
                        } else {
                            // Without a video watermark, the creation time is reset to now and the
                            // resulting file is copied into the system gallery. The original
                            // downloaded file is then deleted, and the gallery URI goes to the
                            // shared callback.
                            MediaEditUtils.resetVideoCreateTime(path, System.currentTimeMillis(), (String videoPath, boolean addResult) -> {
                                File tmpFile = new File(videoPath);
                                String saveUri = FileUtils.saveMediaToSystemGallery(tmpFile, "video/mp4");
                                File orginalFile = new File(path);
                                if (orginalFile.exists()) {
                                    orginalFile.delete();
                                }
                                saveCallback.onCompleted(saveUri, addResult);
                            });
                        }
                    });
                }
            }

            // Cancellation and failure show the same failure text and dismiss timing. The other
            // download events are ignored.
            @Override
            public void onDownloadCanceled() {
                mainHandler.post(() -> {
                    loadingDialog.setText(R.string.saved_gallery_failed);
                    loadingDialog.setProgressVisible(false);
                    loadingDialog.dismiss(1500);
                });
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onFailed(DownloadException e) {
                mainHandler.post(() -> {
                    loadingDialog.setText(R.string.saved_gallery_failed);
                    loadingDialog.setProgressVisible(false);
                    loadingDialog.dismiss(1500);
                });
            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnected(long total, boolean supportsResume) {

            }

            @Override
            public void onProgress(long finished, long total, int progress) {

            }

            @Override
            public void onDownloadPaused() {

            }
        });
    }

    /**
     * Runs downloadAndShare only after storage permission has been granted.
     */
    public static void downloadAndJumpToWeiXinOrWeiBoSafely(final Activity mActivity, final PostModel item, final int shareItem, final String shareUrl, final String pageFrom, final String otherContentType) {
        MediaEditUtils.ensureStoragePermissionThenExecute(() -> downloadAndShare(mActivity, item, shareItem, shareUrl, pageFrom, otherContentType), mActivity);
    }

    /**
     * Collapses a post's content type into "p" for picture-like posts, "v" for video-like posts
     * (GIFs included), or "unknown". shareToWeiBoByFirst uses this to choose between text and
     * image sharing.
     */
    private static String getContentKind(PostModel post) {
        final PostContentDetail postDetail = post.getPostDetail();
        if (postDetail == null) {
            return "unknown";
        }
        final String otherContentType = post.getOtherContentType();
        if (TextUtils.isEmpty(otherContentType)) {
            return "unknown";
        }

        switch (otherContentType) {
            case "u":
            case "p": //有图片
            case "f":
            case "t": //有图片
                return "p";
            case "v": //纯视频动态
            case "g": //gif动态
                return "v";
            case "m":
                // For mixed posts only the first sub-item decides. A first item of type "p" gives
                // "p", any other type gives "v", and an empty or null list gives "unknown".
                final List<SubMixContent> subMixContentList = postDetail.getSubMixContentList();
                if (subMixContentList == null
                        || subMixContentList.size() <= 0) {
                    return "unknown";
                }

                if ("p".equals(subMixContentList.get(0).getType())) {
                    return "p";
                } else {
                    return "v";
                }
        }
        return "unknown";
    }

    /**
     * Posts to Weibo after the media is on disk. The text is the post content, or the app brief
     * when that is empty, followed by the topic string, the account string and the share URL.
     * Video-like posts send only this text to getPlatFor(shareItem). Picture posts send imagePath
     * as both the image and its thumbnail to SINA. Unknown content sends nothing.
     */
    public static void shareToWeiBoByFirst(Activity mActivity, PostModel item, int shareItem, String shareUrl, String pageFrom, String imagePath) {
        String subTitle = URLSpanNoUnderline.handleComment(item.getContent()).toString();
        subTitle = TextUtils.isEmpty(subTitle) ? mActivity.getResources().getString(R.string.lanlan_brief) : subTitle;

        subTitle = new StringBuilder(subTitle)
                .append(mActivity.getResources().getString(R.string.share_to_weibo_topic))
                .append(mActivity.getResources().getString(R.string.share_to_weibo_real_account))
                .append(shareUrl)
                .toString();
        final String contentKind = getContentKind(item);
        if ("unknown".equals(contentKind)) {
            return;
        }

        if ("v".equals(contentKind)) {
            shareText(mActivity, subTitle, getPlatFor(shareItem), new ShareCallback() {
                @Override
                public void onSuccessShare() {
                    showSendSuccess(mActivity);
                    if (pageFrom.equals("home")) {
                        AnalyticsTracker.onUTPageClick("Page_LANHome", "shareto_outside");
                    } else {
                        AnalyticsTracker.onUTPageClick("Page_LANContentDetail", "shareto_outside");
                    }
                }

                @Override
                public void onErrorShare(Throwable t) {

                }

                @Override
                public void onCancelShare() {

                }

                @Override
                public void onStartShare() {

                }
            });
        } else {
            shareImage(mActivity, subTitle, imagePath, imagePath, SHARE_MEDIA.SINA, new ShareCallback() {
                @Override
                public void onSuccessShare() {
                    showSendSuccess(mActivity);
                    if (pageFrom.equals("home")) {
                        AnalyticsTracker.onUTPageClick("Page_LANHome", "shareto_outside");
                    } else {
                        AnalyticsTracker.onUTPageClick("Page_LANContentDetail", "shareto_outside");
                    }
                }

                @Override
                public void onErrorShare(Throwable t) {

                }

                @Override
                public void onCancelShare() {

                }

                @Override
                public void onStartShare() {

                }
            });
        }
    }

    /**
     * Shows a download dialog, then downloads every media item of the post on a pool thread,
     * because the thread blocks until all items report. When the activity is null or finishing, it
     * returns before showing anything.
     */
    private static void downloadAndShare(final Activity mActivity, final PostModel item, final int shareItem, final String shareUrl, final String pageFrom, final String otherContentType) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (mActivity == null
                || mActivity.isFinishing()) {
            return;
        }
        final String downLoadTitle = mActivity.getResources().getString(R.string.share_feed_downloading);
        // Item 5 uses the Weibo hints and item 1 the WeChat chat hint. Every other item uses the
        // generic WeChat hint. The continue button text is only split between Weibo and everything
        // else.
        final int textHintResId = shareItem == 5 ? R.string.share_feed_weibo_hint : shareItem == 1 ? R.string.share_feed_weixin_talk_hint : R.string.share_feed_weixin_hint;
        final int countinueResId = shareItem == 5 ? R.string.continue_share_feed_weibo_hint : R.string.continue_share_feed_weixin_hint;
        final DownloadFeedDialog dialog = new DownloadFeedDialog.Builder(mActivity)
                .setShareItem(shareItem)
                .setTextHint(textHintResId)
                .setButtonText(countinueResId)
                .setListener(shareItem == 5 ? path -> shareToWeiBoByFirst(mActivity, item, shareItem, shareUrl, pageFrom, path) : null)
                .Build();
        dialog.show();
        ThreadPoolFactory.getMultiThreadPool().execute(() -> {
            if (item == null) {
                return;
            }
            // Single-media posts count as one item. Mixed posts count one per sub-item. A mixed
            // post with no detail or list, or an empty list, ends the worker before any download
            // starts.
            int picSize = 1;
            if ("m".equals(item.getOtherContentType())) {
                if (item.getPostDetail() == null
                        || item.getPostDetail().getSubMixContentList() == null) {
                    return;
                }
                picSize = item.getPostDetail().getSubMixContentList().size();
            }
            if (picSize == 0) {
                return;
            }
            // The latch starts at the item count, and every outcome (completed, cancelled, failed)
            // counts it down once. For example, with 3 items, after two completions the count is
            // 1, so completed is 3 - 1 = 2 and the progress text ends in "2/3".
            final CountDownLatch latch = new CountDownLatch(picSize);
            final int total = picSize;
            final MediaDownloadListener downloadListener = new MediaDownloadListener() {

                @Override
                public void onDownloadCompleted(int index, String path) {
                    // The first item's watermarked path is kept by the dialog. Both the Weibo
                    // share and the dialog's listener use it.
                    if (index == 0) {
                        dialog.setFirstImagePath(path);
                    }
                    latch.countDown();
                    final long completed = total - latch.getCount();
                    mainHandler.post(() -> {
                        // Progress text is updated only for multi-item posts; a single download
                        // keeps the dialog's initial text.
                        if (total > 1) {
                            LogUtils.i(TAG, "title " + completed + ", " + total);
                            dialog.changeProgressText(downLoadTitle + completed + "/" + total);
                        }
                    });
                }

                @Override
                public void onDownloadCancel(int index) {
                    latch.countDown();
                }

                @Override
                public void onDownloadFailed(int index) {
                    latch.countDown();
                }
            };
            // Each index gets its own download request, started one after another from this worker
            // thread. Results arrive through downloadListener.
            for (int i = 0; i < picSize; i++) {
                downloadMediaByIndex(item, mainHandler, i, shareItem, downloadListener, dialog);
            }

            // An interrupt is only logged, and the worker continues as if every download had
            // reported.
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Weibo with a picture type dismisses the dialog and shares the first path directly,
            // or shows a toast when that path is empty. Coming from shareFeed, only type "p"
            // reaches this branch, because u, f and t go to shareLink there. In every other case
            // the dialog switches to its jump view, but only if it is still showing and was not
            // cancelled.
            if (shareItem == 5 && isShareableType(otherContentType)) {
                dialog.dismiss();
                if (TextUtils.isEmpty(dialog.getFirstPath())) {
                    ToastUtils.show(mActivity, R.string.share_download_picture_failed, Toast.LENGTH_SHORT);
                    return;
                }
                shareToWeiBoByFirst(mActivity, item, shareItem, shareUrl, pageFrom, dialog.getFirstPath());
            } else {
                mainHandler.post(() -> {
                    if (dialog.isShowing() && !dialog.isCanceled()) {
                        dialog.changeToJumpView();
                    }
                });
            }
        });
    }

    /**
     * True for the picture content types p, u, f and t.
     */
    private static boolean isShareableType(String contentType) {
        return "p".equals(contentType) ||
                "u".equals(contentType) ||
                "f".equals(contentType) ||
                "t".equals(contentType);
    }

    /**
     * Posts the toast to the main looper, so share callbacks arriving on any thread can call this.
     */
    private static void showSendSuccess(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> ToastUtils.show(context, context.getResources().getString(R.string.send_success), Toast.LENGTH_SHORT));
    }

    public static void shareLink(final Activity context, final String url, String image,
                                 String title, String desc, SHARE_MEDIA platform, final ShareCallback callback) {
        UMImage umImage = null;
        if (!TextUtils.isEmpty(image)) {
            if (image.startsWith("file://")) {
                image = image.substring(7);
                File file = new File(image);
                if (file.exists()) {
                    umImage = new UMImage(context.getApplicationContext(), file);
                }
            }
            if (umImage == null) {
                umImage = new UMImage(context.getApplicationContext(), image);
            }
        }

        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        if (umImage == null) {
            umImage = new UMImage(context.getApplicationContext(), R.drawable.ic_launcher);
        }

        if (umImage != null) {
            web.setThumb(umImage);  //缩略图
        }
        web.setDescription(desc);//描述
        // The callback is held only through a WeakReference. Start, result, error and cancel
        // events reach it only while something else still references it; after it is collected
        // they are dropped.
        final WeakReference<ShareCallback> weakCallback = new WeakReference<ShareCallback>(callback);

        new ShareAction(context).withMedia(web).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA snsPlatform) {
                ShareCallback shareC = weakCallback.get();
                if (shareC != null) {
                    shareC.onStartShare();
                }
            }

            @Override
            public void onResult(SHARE_MEDIA snsPlatform) {
                ShareCallback shareC = weakCallback.get();
                if (shareC != null) {
                    shareC.onSuccessShare();
                }
            }

            @Override
            public void onError(SHARE_MEDIA snsPlatform, Throwable t) {
                ShareCallback shareC = weakCallback.get();
                if (shareC != null) {
                    shareC.onErrorShare(t);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA snsPlatform) {
                ShareCallback shareC = weakCallback.get();
                if (shareC != null) {
                    shareC.onCancelShare();
                }
            }
        }).share();
    }

    /**
     * Shares plain text. A null callback is allowed and simply receives nothing.
     */
    public static void shareText(Activity context, String text, SHARE_MEDIA platform, final ShareCallback callback) {
        new ShareAction(context).setPlatform(platform).withText(text).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA snsPlatform) {
                if (callback != null) {
                    callback.onStartShare();
                }
            }

            @Override
            public void onResult(SHARE_MEDIA snsPlatform) {
                if (callback != null) {
                    callback.onSuccessShare();
                }
            }

            @Override
            public void onError(SHARE_MEDIA snsPlatform, Throwable t) {
                if (callback != null) {
                    callback.onErrorShare(t);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA snsPlatform) {
                if (callback != null) {
                    callback.onCancelShare();
                }
            }
        }).share();
    }

    /**
     * Shares an image with accompanying text. Paths starting with "http" are loaded as remote
     * images; anything else must be an existing local file. An empty path, a missing file or an
     * exception while building the image returns without any callback.
     */
    public static void shareImage(Activity context, String text, String path, String thumbPath, SHARE_MEDIA platform, final ShareCallback callback) {
        UMImage image = null;
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            if (path.startsWith("http") || path.startsWith("https")) {
                image = new UMImage(context.getApplicationContext(), path);
            } else {
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                image = new UMImage(context.getApplicationContext(), file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (image == null) {
            return;
        }

        // The thumbnail is always built from the thumbPath string. Callers in this class pass the
        // image path for both.
        image.setThumb(new UMImage(context, thumbPath));
        new ShareAction(context).setPlatform(platform).withText(text).withMedia(image).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA snsPlatform) {
                if (callback != null) {
                    callback.onStartShare();
                }
            }

            @Override
            public void onResult(SHARE_MEDIA snsPlatform) {
                if (callback != null) {
                    callback.onSuccessShare();
                }
            }

            @Override
            public void onError(SHARE_MEDIA snsPlatform, Throwable t) {
                if (callback != null) {
                    callback.onErrorShare(t);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA snsPlatform) {
                if (callback != null) {
                    callback.onCancelShare();
                }
            }
        }).share();
    }

    /**
     * Shares a video by URL with a title, description and a thumbnail built from the thumb string.
     * A null callback is allowed.
     */
    public static void shareVideo(Activity context, String title, String description, String url, String thumb, SHARE_MEDIA platform, final ShareCallback callback) {
        final UMVideo video = new UMVideo(url);
        final UMImage image = new UMImage(context, thumb);

        video.setTitle(title);
        video.setDescription(description);
        video.setThumb(image);
        new ShareAction(context).setPlatform(platform).withMedia(video).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA snsPlatform) {
                if (callback != null) {
                    callback.onStartShare();
                }
            }

            @Override
            public void onResult(SHARE_MEDIA snsPlatform) {
                if (callback != null) {
                    callback.onSuccessShare();
                }
            }

            @Override
            public void onError(SHARE_MEDIA snsPlatform, Throwable t) {
                if (callback != null) {
                    callback.onErrorShare(t);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA snsPlatform) {
                if (callback != null) {
                    callback.onCancelShare();
                }
            }
        }).share();
    }

    /**
     * Maps dialog item ids to platforms: 1 WeChat chat, 2 WeChat moments, 3 QQ, 4 Qzone, 5 Sina
     * Weibo. Any other id, for example 0 or 7, maps to DINGTALK.
     */
    public static SHARE_MEDIA getPlatFor(int item) {
        return item == 1 ? SHARE_MEDIA.WEIXIN : item == 2 ? SHARE_MEDIA.WEIXIN_CIRCLE : item == 3 ? SHARE_MEDIA.QQ : item == 4 ? SHARE_MEDIA.QZONE : item == 5 ? SHARE_MEDIA.SINA : SHARE_MEDIA.DINGTALK;
    }

    /**
     * Per-index outcome callbacks for downloadAndShare. Each of the three counts down the shared
     * latch there, so every index must end in exactly one of them for the wait to finish
     * correctly.
     */
    private static interface MediaDownloadListener {
        void onDownloadCompleted(int index, String uri);

        void onDownloadCancel(int index);

        void onDownloadFailed(int index);
    }

    /**
     * Downloads one media item for a share. On success it watermarks the file and reports the new
     * path. Cancellation and failure are reported by index. The returned task is handed to the
     * dialog under the same index.
     */
    public static void downloadMediaByIndex(final PostModel item, final Handler handler, final int index, final int shareItem, final MediaDownloadListener listener, final DownloadFeedDialog dialog) {
        final Object[] contentInfo = getDownloadInfo(item, index, shareItem);
        // When no info or no URL comes back, no download starts and the index is reported as
        // failed.
        if (contentInfo == null) {
            listener.onDownloadFailed(index);
            return;
        }

        final String amrUrl = (String) contentInfo[0];
        if (TextUtils.isEmpty(amrUrl)) {
            listener.onDownloadFailed(index);
            return;
        }
        DownloadRequest.Builder builder = new DownloadRequest.Builder().setFolder(RainbowFileUtil.getFeedTmpPath());
        builder.setUri(amrUrl);
        // The index is part of the name, so items of one post started in the same millisecond
        // still get distinct file names.
        builder.setName(item.getPostId() + "_" + System.currentTimeMillis() + "_" + index + amrUrl.substring(amrUrl.lastIndexOf(".")));
        final String mimeType = (String) contentInfo[1];
        // The array order is {url, mimeType, width, height}, as built by getDownloadInfo, and the
        // two sizes unbox from Integer.
        final int width = (int) contentInfo[2];
        final int height = (int) contentInfo[3];
        DownloadTask taskId = DownloadManager.getInstance().download(builder.build(), new DownloadCBAdapter() {

            @Override
            public void onCompleted(String path) {
                super.onCompleted(path);
                LogUtils.i(TAG, "onCompleted");
                applyWaterMark(handler, path, mimeType, width, height, listener, index, item);
            }

            @Override
            public void onDownloadCanceled() {
                super.onDownloadCanceled();
                listener.onDownloadCancel(index);
                LogUtils.i(TAG, "onDownloadCanceled");
            }

            @Override
            public void onFailed(DownloadException e) {
                super.onFailed(e);
                listener.onDownloadFailed(index);
                LogUtils.i(TAG, "onFailed");
            }

        });
        dialog.addDownloadTask(index, taskId);
    }

    /**
     * Watermarks a downloaded share item and reports the resulting path to the listener under its
     * index. Images are marked without an overlay bitmap. Video marking is posted to the given
     * handler, which is on the main looper in downloadAndShare. The listener is called with the
     * new path whatever the success flag says.
     */
    private static void applyWaterMark(final Handler handler, final String path, final String mimeType,
                                       final int width, final int height, final MediaDownloadListener listener,
                                       final int index, final PostModel item) {
        MediaEditUtils.CompletionCallback saveCallback = (newPath, success) -> {
            listener.onDownloadCompleted(index, newPath);
        };
        if (mimeType.equals("image/jpeg")) {
            final String userName = item.getSenderName();
            final String address = StringUtils.combineCityAndAoiName(item.getCity(), item.getAoiName());
            MediaEditUtils.addWaterMarkToImage(path, null, false, userName, address, saveCallback);
        } else {
            handler.post(() -> {
                final String userName = item.getSenderName();
                final String address = StringUtils.combineCityAndAoiName(item.getCity(), item.getAoiName());
                MediaEditUtils.addWaterMarkToVideo(Uri.parse(path), height, width, saveCallback, false, true, userName, address);
            });
        }
    }


    /**
     * Resolves the URL, MIME type and pixel size to download for a post and position. It returns
     * null only when the post, its detail or its content type is missing. An unknown type or an
     * out-of-range mixed position gives an array with a null URL, which downloadMediaByIndex
     * treats as a failure.
     */
    public static Object[] getDownloadInfo(final PostModel mPost, final int imagePosition, final int shareItem) {
        if (mPost == null) {
            return null;
        }
        final PostContentDetail postDetail = mPost.getPostDetail();
        if (postDetail == null) {
            return null;
        }
        final String otherContentType = mPost.getOtherContentType();
        if (TextUtils.isEmpty(otherContentType)) {
            return null;
        }

        String url = null;
        String mimeType = null;
        int width = 0;
        int height = 0;
        switch (otherContentType) {
            case "u":
            case "p": //有图片
                url = postDetail.getPictureURL();
                width = postDetail.getPictureWidth();
                height = postDetail.getPictureHeight();
                mimeType = "image/jpeg";
                break;
            case "v": //纯视频动态
                // For Weibo, a video shorter than VIDEO_DURATION_LIMIT is shared as its cover
                // image. Longer videos, and every non-Weibo share, download the MP4.
                if (shareItem == 5 && postDetail.getVideoDuration() < VIDEO_DURATION_LIMIT) {
                    url = postDetail.getVideoCoverURL();
                    width = postDetail.getVideoWidth();
                    height = postDetail.getVideoHeight();
                    mimeType = "image/jpeg";
                } else {
                    url = postDetail.getVideoURL();
                    width = postDetail.getVideoWidth();
                    height = postDetail.getVideoHeight();
                    mimeType = "video/mp4";
                }
                break;
            case "f":
                url = postDetail.getPictureURL();
                width = postDetail.getPictureWidth();
                height = postDetail.getPictureHeight();
                mimeType = "image/jpeg";
                break;
            case "g": //gif动态
                // For GIF posts the Weibo check uses the detail's video duration. At or above the
                // limit the GIF URL is fetched and treated as MP4. In every other case, including
                // all non-Weibo shares, only the GIF cover is fetched as a JPEG.
                if (shareItem == 5 && postDetail.getVideoDuration() >= VIDEO_DURATION_LIMIT) {
                    url = postDetail.getGifURL();
                    width = postDetail.getGifWidth();
                    height = postDetail.getGifHeight();
                    mimeType = "video/mp4";
                } else {
                    width = postDetail.getGifWidth();
                    height = postDetail.getGifHeight();
                    mimeType = "image/jpeg";
                    url = postDetail.getGifCoverURL();
                }
                break;
            case "t":
                url = postDetail.getPictureURL();
                width = postDetail.getPictureWidth();
                height = postDetail.getPictureHeight();
                mimeType = "image/jpeg";
                break;
            case "m":
                final List<SubMixContent> subMixContentList = postDetail.getSubMixContentList();
                if (subMixContentList == null
                        || subMixContentList.size() <= imagePosition
                        || imagePosition < 0) {
                    break;
                }
                SubMixContent subMixContent = subMixContentList.get(imagePosition);
                url = subMixContent.getUrl();
                width = (int) subMixContent.getWidth();
                height = (int) subMixContent.getHeight();
                // For Weibo, a mixed sub-item that is not a picture is judged by its own duration:
                // below the limit it becomes its cover image, otherwise the MP4. Outside Weibo,
                // the rules match saveFeedMedia: pictures stay pictures, "g" becomes its cover,
                // and anything else is an MP4.
                if (shareItem == 5) {
                    if ("p".equals(subMixContent.getType())) {
                        mimeType = "image/jpeg";
                    } else {
                        if (subMixContent.getVideoDuration() < VIDEO_DURATION_LIMIT) {
                            mimeType = "image/jpeg";
                            url = subMixContent.getCoverUrl();
                        } else {
                            mimeType = "video/mp4";
                        }
                    }

                } else {
                    if ("p".equals(subMixContent.getType())) {
                        mimeType = "image/jpeg";
                    } else if ("g".equals(subMixContent.getType())) {
                        mimeType = "image/jpeg";
                        url = subMixContent.getCoverUrl();
                    } else {
                        mimeType = "video/mp4";
                    }
                }
                break;
        }
        return new Object[]{url, mimeType, width, height};
    }

    /**
     * Chooses the thumbnail URL for link shares. p, u and f use the picture, t the star post
     * picture, v the video cover, g the GIF cover. m uses the sub-item's URL for pictures and its
     * cover otherwise. A bad position returns null, and unknown types also end with null.
     */
    public static String getThumbUrlFrom(PostModel mPost, int imagePosition) {
        if (mPost == null) {
            return null;
        }
        String url = null;
        final String otherContentType = mPost.getOtherContentType();
        if (TextUtils.isEmpty(otherContentType)) {
            return null;
        }
        final PostContentDetail postDetail = mPost.getPostDetail();
        switch (otherContentType) {
            case "u":
            case "p": //有图片
            case "f":
                url = postDetail.getPictureURL();
                break;
            case "t":
                url = postDetail.getStarPostPicURL();
                break;
            case "v": //纯视频动态
                url = postDetail.getVideoCoverURL();
                break;
            case "g": //gif动态
                url = postDetail.getGifCoverURL();
                break;
            case "m":
                final List<SubMixContent> subMixContentList = postDetail.getSubMixContentList();
                if (subMixContentList == null
                        || subMixContentList.size() <= imagePosition
                        || imagePosition < 0) {
                    return null;
                }
                SubMixContent subMixContent = subMixContentList.get(imagePosition);
                url = "p".equals(subMixContent.getType()) ? subMixContent.getUrl() : subMixContent.getCoverUrl();
                break;
        }

        return url;
    }

    /**
     * A null bean reports empty code and message with a null URL, synchronously, without any
     * network call.
     */
    public static void requestShareUrlFromServer(final FeedPostBean mPost, final UrlLoadListener listener) {
        if (mPost == null) {
            listener.onUrlLoaded("", "", null);
            return;
        }
        requestShareUrlFromServer(mPost.getPost().getPostId(), listener);
    }

    /**
     * Runs the share URL API on the io scheduler and reports on the main thread. Success needs
     * both the mtop and the business flags. The VO's error code and message pass through even on
     * success, which is why shareFeed also checks for code "200". On failure the URL is null, and
     * code and message are empty strings when no VO came back.
     */
    public static void requestShareUrlFromServer(final long postId, final UrlLoadListener listener) {
        Observable.fromCallable(new Callable<CommunityPostShareUrlVO>() {
            @Override
            public CommunityPostShareUrlVO call() throws Exception {
                final HashMap<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(postId));
                return (CommunityPostShareUrlVO) ApiRequestProxy.acquireVO(new CommunityPostShareUrlGetApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommunityPostShareUrlVO>() {
                    @Override
                    public void call(CommunityPostShareUrlVO postShareUrlVO) {
                        final boolean result = postShareUrlVO != null && postShareUrlVO.isMtopSuccess() && postShareUrlVO.isBizSuccess();
                        if (result) {
                            final String url = postShareUrlVO.getShareUrl();
                            listener.onUrlLoaded(postShareUrlVO.getErrorCode(), postShareUrlVO.getErrorMsg(), url);
                        } else {
                            listener.onUrlLoaded(postShareUrlVO == null ? "" : postShareUrlVO.getErrorCode(),
                                    postShareUrlVO == null ? "" : postShareUrlVO.getErrorMsg(), null);
                        }
                    }
                });
    }

    /**
     * Same flow as the post URL request but keyed by user id. Any failure reports null for code,
     * message and URL.
     */
    public static void requestFriendShareUrlFromServer(final long uid, final UrlLoadListener listener) {
        Observable.fromCallable(new Callable<CommunityFriendShareUrlVO>() {
            @Override
            public CommunityFriendShareUrlVO call() throws Exception {
                final HashMap<String, String> params = new HashMap<>();
                params.put("uid", String.valueOf(uid));
                return (CommunityFriendShareUrlVO) ApiRequestProxy.acquireVO(new CommunityFriendShareUrlGetApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommunityFriendShareUrlVO>() {
                    @Override
                    public void call(CommunityFriendShareUrlVO postShareUrlVO) {
                        final boolean result = postShareUrlVO != null && postShareUrlVO.isMtopSuccess() && postShareUrlVO.isBizSuccess();
                        if (result) {
                            final String url = postShareUrlVO.getShareUrl();
                            listener.onUrlLoaded(postShareUrlVO.getErrorCode(), postShareUrlVO.getErrorMsg(), url);
                        } else {
                            listener.onUrlLoaded(null, null, null);
                        }
                    }
                });
    }

    /**
     * Compresses the bitmap as a JPEG at quality 100 into memory. The bitmap is recycled right
     * after compression when needRecycle is set, so the caller must not use it afterwards. Closing
     * the stream cannot lose data here; errors are only printed.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads the image through Fresco. When a bitmap arrives, it sends the post to a WeChat chat
     * session as a mini-program card that carries the share URL and a path built from the post id.
     * A null bitmap or a load failure sends nothing.
     */
    public static void shareToWXMin(final String shareUrl, String image, final FeedPostBean item, final Context context) {
        FrescoUtils.loadToBitmap(image, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
                final WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = shareUrl;
                miniProgramObj.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
                miniProgramObj.path = "pages/postdetail/postdetail?postId=" + item.getPostId();
                miniProgramObj.miniprogramType = 0;

                final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                // The card title is the post text with comment spans stripped.
                msg.title = URLSpanNoUnderline.handleComment(item.getPost().getContent()).toString();

                // The thumbnail is scaled to width 250 with height kept in proportion using
                // integer math. For example, 1080x1920 gives 1920*250/1080 = 444, so the thumbnail
                // is 250x444.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 250, bitmap.getHeight() * 250 / bitmap.getWidth(), true);

                // Only the scaled copy is recycled, inside bmpToByteArray; the bitmap Fresco
                // delivered is left alone.
                msg.thumbData = ShareActionUtil.bmpToByteArray(thumbBmp, true);

                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "";
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.message = msg;
                msgApi.sendReq(req);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        });
    }

    /**
     * Empty values are ignored. Otherwise the preference and the cached static value are updated
     * together, so later reads in this process match what is stored.
     */
    public static void updateShareWeixinStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            return;
        }
        PreferenceUtils.getInstance().putString(WEIXIN_STATUS_KEY, status);
        ShareActionUtil.weixinStatus = status;
    }

    /**
     * Image-share overload with no text and no face-scan analytics before sharing.
     */
    public static void shareToThirdPlat(Activity context, int shareid, String imagePath, final boolean isStarFace, final int pageType) {
        shareToThirdPlat(context, "", shareid, imagePath, isStarFace, pageType, false, false);
    }

    /**
     * Picks the platform with the same id mapping as getPlatFor. When facescanStarShare is set, it
     * first records click events for that platform keyed by pageType: 0 for the own profile page,
     * 1 for another user's page, anything else for the unknown page. Text shares go through
     * shareText with no callback. Image shares use imagePath as both image and thumbnail and
     * record a success event.
     */
    public static void shareToThirdPlat(Activity context, String shareText, int shareid, String imagePath, final boolean isStarFace,
                                        final int pageType, boolean facescanStarShare, boolean isText) {
        SHARE_MEDIA platform = null;
        if (shareid == 1) {
            if (facescanStarShare) {
                if (pageType == 0) {
                    AnalyticsTracker.onEvent(context, "facescan_star_share_wechat", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "star_share_wechat");
                } else if (pageType == 1) {
                    AnalyticsTracker.onEvent(context, "facescan_star_share_wechat", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "star_share_wechat");
                } else {
                    AnalyticsTracker.onEvent(context, "facescan_unregister_share_wechat", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "star_share_wechat");
                }
            }
            platform = SHARE_MEDIA.WEIXIN;
        } else if (shareid == 2) {
            if (facescanStarShare) {
                if (pageType == 0) {
                    AnalyticsTracker.onEvent(context, "facescan_star_share_wechatmoment", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "star_share_moment");
                } else if (pageType == 1) {
                    AnalyticsTracker.onEvent(context, "facescan_star_share_wechatmoment", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "star_share_moment");
                } else {
                    AnalyticsTracker.onEvent(context, "facescan_unregister_share_wechatmoment", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "star_share_moment");
                }
            }
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (shareid == 3) {
            if (facescanStarShare) {
                if (pageType == 0) {
                    AnalyticsTracker.onEvent(context, "facescan_star_share_qq", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "star_share_qq");
                } else if (pageType == 1) {
                    AnalyticsTracker.onEvent(context, "facescan_star_share_qq", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "star_share_qq");
                } else {
                    AnalyticsTracker.onEvent(context, "facescan_unregister_share_qq", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "star_share_qq");
                }
            }
            platform = SHARE_MEDIA.QQ;
        } else if (shareid == 4) {
            if (facescanStarShare) {
                if (pageType == 0) {
                    AnalyticsTracker.onEvent(context, "facescan_star_share_qzone", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "star_share_qzone");
                } else if (pageType == 1) {
                    AnalyticsTracker.onEvent(context, "facescan_star_share_qzone", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "star_share_qzone");
                } else {
                    AnalyticsTracker.onEvent(context, "facescan_unregister_share_qzone", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "star_share_qzone");
                }
            }
            platform = SHARE_MEDIA.QZONE;
        } else if (shareid == 5) {
            if (facescanStarShare) {
                if (pageType == 0) {
                    AnalyticsTracker.onEvent(context, "facescan_star_share_weibo", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "star_share_sina");
                } else if (pageType == 1) {
                    AnalyticsTracker.onEvent(context, "facescan_star_share_weibo", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "star_share_sina");
                } else {
                    AnalyticsTracker.onEvent(context, "facescan_unregister_share_weibo", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "star_share_sina");
                }
            }
            platform = SHARE_MEDIA.SINA;
        } else {
            platform = SHARE_MEDIA.DINGTALK;
        }

        if (isText)
            shareText(context, shareText, platform, null);
        else {
            final int finalShareid = shareid;
            shareImage(context, shareText, imagePath, imagePath, platform, new ShareCallback() {
                @Override
                public void onStartShare() {

                }

                @Override
                public void onSuccessShare() {
                    // Success events split on shareid and isStarFace. Ids other than 1 to 4,
                    // including the DingTalk fallback, record the Weibo success event.
                    if (finalShareid == 1) {
                        if (isStarFace) {
                            AnalyticsTracker.onEvent(context, "facescan_star_share_wechat_success", null);
                        } else {
                            AnalyticsTracker.onEvent(context, "facescan_unregister_share_wechat_success", null);
                        }
                    } else if (finalShareid == 2) {
                        if (isStarFace) {
                            AnalyticsTracker.onEvent(context, "facescan_star_share_wechatmoment_success", null);
                        } else {
                            AnalyticsTracker.onEvent(context, "facescan_unregister_share_wechatmoment_success", null);
                        }
                    } else if (finalShareid == 3) {
                        if (isStarFace) {
                            AnalyticsTracker.onEvent(context, "facescan_star_share_qq_success", null);
                        } else {
                            AnalyticsTracker.onEvent(context, "facescan_unregister_share_qq_success", null);
                        }
                    } else if (finalShareid == 4) {
                        if (isStarFace) {
                            AnalyticsTracker.onEvent(context, "facescan_star_share_qzone_success", null);
                        } else {
                            AnalyticsTracker.onEvent(context, "facescan_unregister_share_qzone_success", null);
                        }
                    } else {
                        if (isStarFace) {
                            AnalyticsTracker.onEvent(context, "facescan_star_share_weibo_success", null);
                        } else {
                            AnalyticsTracker.onEvent(context, "facescan_unregister_share_weibo_success", null);
                        }
                    }

                }

                @Override
                public void onErrorShare(Throwable t) {

                }

                @Override
                public void onCancelShare() {

                }
            });
        }
    }

    /**
     * Shows the web page share dialog without the friend, in-app and download items. Item 7 copies
     * the trimmed URL, 9 and 10 hand off to the optional browser listener, and any other id shares
     * a link card through shareLink.
     */
    public static void shareUrl(FragmentActivity context, final String url, final String title, final String desc, final ShareBrowserListener listener) {
        final Activity mActivity = context;
        final ShareDialog dialog = ShareDialog.newInstance(context);
        dialog.isShowShareToLanLan(false);
        dialog.isShowShareToFriend(false);
        dialog.setIsShowDownload(false);
        dialog.setIsWebShare(true);
        dialog.isCopyUrl(true);

        dialog.setListener(new ShareListener() {
            @Override
            public void onShareItem(final int item) {
                switch (item) {
                    case 7:
                        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm == null) {
                            ToastUtils.show(mActivity.getApplicationContext(), mActivity.getString(R.string.copy_failed), Toast.LENGTH_SHORT);
                        } else {
                            ClipData mClipData = ClipData.newPlainText(null, url.trim());
                            cm.setPrimaryClip(mClipData);
                            ToastUtils.show(mActivity.getApplicationContext(), mActivity.getString(R.string.copy_success), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 9:
                        if (listener != null) {
                            listener.onRefresh();
                        }
                        break;
                    case 10:
                        if (listener != null) {
                            listener.onOpenInBrowser();
                        }
                        break;
                    default:
                        // No image is passed, so shareLink uses the launcher icon as the
                        // thumbnail. An empty title falls back to the app name and an empty
                        // description to the app brief.
                        shareLink(mActivity,
                                url,
                                null,
                                TextUtils.isEmpty(title) ? mActivity.getResources().getString(R.string.app_name) : title,
                                TextUtils.isEmpty(desc) ? mActivity.getResources().getString(R.string.lanlan_brief) : desc,
                                getPlatFor(item), new ShareCallback() {
                                    @Override
                                    public void onStartShare() {

                                    }

                                    @Override
                                    public void onSuccessShare() {

                                    }

                                    @Override
                                    public void onErrorShare(Throwable t) {

                                    }

                                    @Override
                                    public void onCancelShare() {

                                    }
                                });

                }
            }
        });

        dialog.show();

    }

    /**
     * Receives the server result of a share URL request. url is null on every failure path, and
     * code and msg may be empty or null.
     */
    public interface UrlLoadListener {
        void onUrlLoaded(String code, String msg, String url);
    }

    /**
     * Callbacks for dialog items 9 (refresh) and 10 (open in browser) in shareUrl.
     */
    public interface ShareBrowserListener {
        void onRefresh();

        void onOpenInBrowser();
    }

}
