/*
 * Static launch helpers that open the app's screens. Most methods build an ARouter Postcard for a
 * fixed route path, attach the caller's arguments as extras and call navigation; the ForResult
 * variants also pass a request code. Many overloads only fill in defaults and delegate to a longer
 * overload of the same name, so each route's extras are built in fewer places. Fragment callers go
 * through startForResultWith, which resolves the route itself so the fragment receives the result.
 * The Flutter hosts, the animoji camera and the external app launch use plain Intents instead. The
 * only shared state is a static flag that debounces opening the post detail list.
 */
package com.alibaba.android.luffy.tools;

import android.alibaba.com.aspectj.annotation.Tracked;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.aliflutter.navigator.FlutterNavigator;
import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.DarkFlutterMainActivity;
import com.alibaba.android.luffy.FlutterMainActivity;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.CameraResourceBean;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.AnimojiActivity;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.biz.sendedit.SendEditActivity;
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.luffy.biz.sendedit.bean.ContactGroups;
import com.alibaba.android.luffy.face.FaceMessageRemindManager;
import com.alibaba.android.luffy.usersetting.UserSettingManager;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.bean.HasJoinInviteRewardBean;
import com.alibaba.android.rainbow_data_remote.model.bean.ImageEmotion;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeInfoBean;
import com.alibaba.android.rainbow_data_remote.model.bean.UserPeepBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.SubHotAoiContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubHotPoiContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.android.rainbow_infrastructure.UserIdentityUtils;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RBActivityLauncherUtils {
    /**
     * Set when the post detail list is opened and cleared by a task posted 500 ms later; while it
     * is set, further opens of that list are dropped. Because it is static, the window covers
     * every caller in the process, not just the screen that triggered it.
     */
    private static boolean postDetailListOpening;
    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;

    // The Tracked aspect checks that the user info is complete before this runs.
    @Tracked
    public static void enterFaceGalleryActivity(boolean isVerify, boolean isShowStar) {
        // There is no caller context here, so the screen is opened from the top of ActivityStack;
        // when no activity is tracked, nothing is opened.
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        ARouter.getInstance().build("/rainbow/face/gallery")
                .withBoolean("extra_photo_grid_is_verify", isVerify)
                .withBoolean("extra_face_link_show_star", isShowStar)
                .navigation(topActivity);
    }

    public static void enterFaceDetectActivity(Activity activity, int faceIdentify) {
        ARouter.getInstance().build("/rainbow/face/identify")
                .withInt("extra_face_identify", faceIdentify)
                .navigation(activity);
    }

    public static void enterUserHomeActivityForResult(Activity activity, String uid, int requestCode) {
        // Official accounts are not opened from here: a uid that parses to an official id returns
        // early. A uid that fails to parse, for example "abc" or null, throws inside the try, is
        // logged, and the screen still opens with that uid.
        try {
            long id = Long.parseLong(uid);
            if (UserIdentityUtils.isOfficialUserId(id)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ARouter.getInstance().build("/rainbow/home/userhome")
                .withString("uid", uid)
                .navigation(activity, requestCode);
    }

    public static void enterRegisterActivityByFaceDegrade(Activity activity) {
        // Opens the registration info screen with fixed face-identify and login-path codes; the
        // face-identify code is the same one enterFaceIdentifyActivity sends.
        ARouter.getInstance().build("/rainbow/account/register/info")
                .withInt("extra_face_identify", 10)
                .withInt("extra_login_path", 6)
                .navigation(activity);
    }

    public static void enterPoiCreateActivityForResult(Activity activity, String poiName, double longitude, double latitude, AoiBean upperAoi, AoiBean aoi, int requestCode) {
        Postcard postcard = ARouter.getInstance().build("/rainbow/map/create_poi")
                .withString("extra_name", poiName)
                .withDouble("extra_long", longitude)
                .withDouble("extra_lat", latitude);
        // Both AOI beans are optional, and each extra is added only when its bean is non-null, so
        // the create screen may find neither, one or both keys.
        if (upperAoi != null) {
            postcard.withSerializable("extra_upper_aoi", upperAoi);
        }
        if (aoi != null) {
            postcard.withSerializable("extra_current_aoi", aoi);
        }
        postcard.navigation(activity, requestCode);
    }

    public static void enterHotFenceActivity(Context context, List<SubHotPoiContent> poiList, List<SubHotAoiContent> aoiList, String aoiId, String aoiName, String aoiCity, CharSequence title) {
        Postcard postcard = ARouter.getInstance().build("/rainbow/home/userhome/hotfence")
                .withCharSequence("title", title)
                .withString("aoi_id", aoiId)
                .withString("aoi_name", aoiName)
                .withString("aoi_city", aoiCity);
        // The lists are sent as fastjson strings rather than Serializable extras. A null list adds
        // no extra, but an empty list is still sent, as "[]", unlike enterWorldExploreActivity,
        // which drops empty lists.
        if (aoiList != null) {
            postcard.withString("aoi_list", JSON.toJSONString(aoiList));
        }
        if (poiList != null) {
            postcard.withString("poi_list", JSON.toJSONString(poiList));
        }
        postcard.navigation(context);
    }

    public static void enterChattingActivity(Context context, String uid, long impaasId) {
        // Shorthand that opens the single chat with an empty display name.
        enterChattingActivity(context, uid, impaasId, "");
    }

    public static void enterAoiTribeChattingActivity(Context context, long tribeId, TribeInfoBean tribeInfoBean, long runOffTime) {
        // Opened in-app with the full tribe info bean and the run-off time; the notification entry
        // uses the tribe name instead.
        ARouter.getInstance().build("/rainbow/chat/tribe/aoichatting")
                .withLong("openim_target_tribe_id", tribeId)
                .withSerializable("openim_target_tribe_info", tribeInfoBean)
                .withLong("openim_target_tribe_run_off_time", runOffTime)
                .navigation(context);
    }

    public static void enterUserPeerHistoryActivity(Activity activity, ArrayList<UserPeepBean> peepBeanList) {
        ARouter.getInstance().build("/rainbow/home/userhome/peepHistory")
                .withSerializable("peep_list", peepBeanList)
                .navigation(activity);
    }

    public static void enterScanGuideActivity(Activity activity) {
        ARouter.getInstance().build("/rainbow/account/scan/guide")
                .navigation(activity);
    }

    public static void enterUserVitalityListActivity(Activity activity, String aoiId, String aoiName) {
        // Defaults isNeedThumbsUp to false.
        enterUserVitalityListActivity(activity, aoiId, aoiName, false);
    }

    public static void enterUserVitalityListActivity(Activity activity, String aoiId, String aoiName, boolean isNeedThumbsUp) {
        // Returns when activity is null. isNeedThumbsUp is sent under the spread key.
        if (activity == null) {
            return;
        }
        ARouter.getInstance().build("/rainbow/feed/aoi/vitality/list")
                .withString("key_vitality_aoi_id", aoiId)
                .withString("key_vitality_aoi_name", aoiName)
                .withBoolean("key_vitality_need_spread", isNeedThumbsUp)
                .navigation(activity);
    }

    /**
     * Builds the guidance video list: it parses RBUrlUtils.getHelpVideoJson() into a map of lists,
     * takes the list under the unschool guidance key, and appends one camera entry built from
     * local resources. Because of the fallback to an empty list, the screen always receives at
     * least one item; when nothing is parsed, it gets only the camera entry.
     */
    public static void enterVideoListActivity(final Activity activity) {
        // Returns for an activity that is null or already finishing, because its resources are
        // read and navigation starts from it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        HashMap<String, ArrayList<RBUrlUtils.VideoContent>> content = JSON.parseObject(RBUrlUtils.getHelpVideoJson(), new TypeReference<HashMap<String, ArrayList<RBUrlUtils.VideoContent>>>() {
        });
        // A null map and a missing key both fall back to a new empty list, which can then be
        // appended to.
        ArrayList<RBUrlUtils.VideoContent> contentList = content == null ? null : content.get("guidance_videos_unschool");
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        RBUrlUtils.VideoContent videoContent = new RBUrlUtils.VideoContent();
        videoContent.coverResourceId = R.drawable.camera_guidance;
        videoContent.description = activity.getResources().getString(R.string.goto_camera);
        videoContent.rightDrawableId = R.drawable.face_scan_fire;
        // The camera entry is appended, so it comes after all parsed videos; for example, it is
        // third when the JSON holds two.
        contentList.add(videoContent);
        ARouter.getInstance().build("/rainbow/home/guidance/video")
                .withString("title", activity.getResources().getString(R.string.lanlan_guidance))
                .withSerializable("video_list", contentList).navigation(activity);
        // Both analytics events are recorded after navigation is requested, and neither is sent
        // when the early return fires.
        AnalyticsTracker.onEvent(activity, "homepage_mystery", null);
        AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_fencehint");
    }

    public static void jumpToWeiXin() {
        try {
            // Launches another installed app by its package name, starting from the top tracked
            // activity; a missing or finishing top activity ends the call.
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            if (topActivity == null || topActivity.isFinishing()) {
                return;
            }
            // Any exception from the package lookup or the launch is caught and logged, so the
            // method then does nothing visible.
            Intent launchIntent = topActivity
                    .getPackageManager()
                    .getLaunchIntentForPackage("com.tencent.mm");
            topActivity.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enterVideoGuidance(final Activity activity) {
        // Builds the same list as enterVideoListActivity, but it has no null or finishing check
        // and records no analytics. The activity must be non-null, because its resources are read.
        HashMap<String, ArrayList<RBUrlUtils.VideoContent>> content = JSON.parseObject(RBUrlUtils.getHelpVideoJson(), new TypeReference<HashMap<String, ArrayList<RBUrlUtils.VideoContent>>>() {
        });
        ArrayList<RBUrlUtils.VideoContent> contentList = content == null ? null : content.get("guidance_videos_unschool");
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        RBUrlUtils.VideoContent videoContent = new RBUrlUtils.VideoContent();
        videoContent.coverResourceId = R.drawable.camera_guidance;
        videoContent.description = activity.getResources().getString(R.string.goto_camera);
        videoContent.rightDrawableId = R.drawable.face_scan_fire;
        contentList.add(videoContent);
        ARouter.getInstance().build("/rainbow/home/guidance/video")
                .withString("title", activity.getResources().getString(R.string.lanlan_guidance))
                .withSerializable("video_list", contentList).navigation(activity);
    }

    public static void enterDevelopmentActivity(Context context) {
        ARouter.getInstance().build("/rainbow/setting/development").navigation(context);
    }

    public static void enterSearchContactsActivityForResult(Fragment fragment, int request, boolean direct) {
        // Routed through startForResultWith so the fragment gets the result. The enter-from value
        // 0 marks this plain search; the overload that passes selected contacts sends 1.
        startForResultWith(fragment,
                ARouter.getInstance().build("/rainbow/contacts/search/friend")
                        .withBoolean("key_style", direct)
                        .withInt("key_enter_from_where", 0),
                request);
    }

    public static void enterAoiPartnerRuleActivity(Activity activity) {
        // Opens the shared web view route with a fixed page address as its URL extra.
        ARouter.getInstance().build("/rainbow/activity/webview")
                .withString("web_view_url", "http://static.example/h5/aoi/aoipartner.html")
                .navigation(activity);
    }

    public static void enterAoiLabelActivityForResult(Activity activity, int request) {
        // Activity entry to the AOI label route; navigation delivers the result to the activity.
        ARouter.getInstance().build("/rainbow/feed/aoi/label").navigation(activity, request);
    }

    public static void enterAoiLabelActivity(Fragment fragment, int request) {
        // Fragment entry to the same AOI label route; going through startForResultWith delivers
        // the result to the fragment.
        startForResultWith(fragment, ARouter.getInstance().build("/rainbow/feed/aoi/label"), request);
    }

    public static void enterWorldExploreActivity(Activity activity, List<SubHotAoiContent> aoiBeans) {
        Postcard postcard = ARouter.getInstance().build("/rainbow/world/explore");
        // Empty is treated like null here: the AOI list extra is added only when the list has at
        // least one entry.
        if (aoiBeans != null && aoiBeans.size() > 0) {
            postcard.withString("aoi_list", JSON.toJSONString(aoiBeans));
        }
        postcard.navigation(activity);
    }

    public static void enterPostDetailActivity(Context context, long postId) {
        // Each post detail overload builds its own postcard rather than delegating; this one sends
        // command 0 and nothing else.
        ARouter.getInstance().build("/rainbow/post/detail")
                .withLong("post_id", postId)
                .withInt("command", 0)
                .navigation(context);
    }

    public static void enterPostDetailActivity(Context context, long postId, int command) {
        // Same route with a caller-chosen command.
        ARouter.getInstance().build("/rainbow/post/detail")
                .withLong("post_id", postId)
                .withInt("command", command)
                .navigation(context);
    }

    public static void enterPostDetailActivity(Context context, long postId, int command, boolean hideAoiInfo) {
        // Adds the hide-AOI-info flag to the command overload.
        ARouter.getInstance().build("/rainbow/post/detail")
                .withLong("post_id", postId)
                .withInt("command", command)
                .withBoolean("extra_key_hide_aoi_info", hideAoiInfo)
                .navigation(context);
    }

    public static void enterPostDetailActivity(Context context, long postId, long storyId) {
        // Fixes the command at 0 and adds the story id.
        ARouter.getInstance().build("/rainbow/post/detail")
                .withLong("post_id", postId)
                .withInt("command", 0)
                .withLong("extra_key_story_id", storyId)
                .navigation(context);
    }

    public static void enterPostDetailActivity(Context context, long postId, int command, long replyCommentId, long replyToId, String replyCommentSender, long replyCommentSenderId, String replyCommentSenderPrivate) {
        // Adds the five reply fields to the same detail route; none of them is checked here.
        ARouter.getInstance().build("/rainbow/post/detail")
                .withLong("post_id", postId)
                .withInt("command", command)
                .withLong("reply_comment_id", replyCommentId)
                .withLong("reply_to_id", replyToId)
                .withString("reply_comment_sender", replyCommentSender)
                .withLong("reply_comment_sender_id", replyCommentSenderId)
                .withString("reply_comment_sender_private", replyCommentSenderPrivate)
                .navigation(context);
    }

    public static void enterPostDetailCommentScoreListActivity(Context context, long postId, int command) {
        // Shorthand with no reply target: ids 0, sender null and the sender-private string "0".
        // The pending-comment and hint extras become "" through the eight-argument overload.
        enterPostDetailCommentScoreListActivity(context, postId, command, 0, 0, null, 0, "0");
    }

    public static void enterPostDetailCommentScoreListActivity(Context context, long postId, int command, String privateToCommentNick, String privateToCommentUrl) {
        // Passes the nick and URL into the pending-comment and hint slots, with no reply target
        // and "0" as the sender-private value.
        enterPostDetailCommentScoreListActivity(context, postId, command, 0, 0, null, 0, privateToCommentNick, privateToCommentUrl, "0");
    }

    public static void enterPostDetailCommentScoreListActivity(Context context, long postId, int command, long replyCommentId, long replyToId, String replyCommentSender, long replyCommentSenderId, String replyCommentSenderPrivate) {
        // Fills the pending-comment and hint extras with empty strings and forwards everything
        // else to the full overload.
        enterPostDetailCommentScoreListActivity(context, postId, command, replyCommentId, replyToId, replyCommentSender, replyCommentSenderId, "", "", replyCommentSenderPrivate);
    }

    public static void enterPostDetailCommentScoreListActivity(Context context, FeedPostBean feedPostBean) {
        // Returns without opening anything when the bean or its post is null. Otherwise it uses
        // the post id with the same defaults as the three-argument shorthand.
        if (feedPostBean == null || feedPostBean.getPost() == null) {
            return;
        }
        enterPostDetailCommentScoreListActivity(context, feedPostBean.getPost().getPostId(), 0, 0, 0, null, 0, "0");
    }

    /**
     * Every post detail list overload ends here, so the debounce below covers all of them.
     */
    public static void enterPostDetailCommentScoreListActivity(Context context, long postId, int command, long replyCommentId, long replyToId, String replyCommentSender, long replyCommentSenderId, String privateToCommentNick, String privateToCommentUrl, String replyCommentSenderPrivate) {
        // Ignore repeated opens within 500 ms
        if (postDetailListOpening) {
            return;
        }
        // The flag is set before navigation and cleared by a delayed task posted through the
        // application. For example, a second call 300 ms after an accepted one is dropped, while
        // one at 600 ms opens again. The window is measured from the accepted call, not from when
        // the screen appears.
        postDetailListOpening = true;
        RBApplication.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                postDetailListOpening = false;
            }
        }, 500);
        // privateToCommentNick is sent under the pending-comment key and privateToCommentUrl under
        // the comment-hint key.
        ARouter.getInstance().build("/rainbow/post/detail/list")
                .withLong("post_id", postId)
                .withInt("command", command)
                .withLong("reply_comment_id", replyCommentId)
                .withLong("reply_to_id", replyToId)
                .withString("reply_comment_sender", replyCommentSender)
                .withLong("reply_comment_sender_id", replyCommentSenderId)
                .withString("extra_key_pending_comment", privateToCommentNick)
                .withString("extra_key_comment_hint", privateToCommentUrl)
                .withString("reply_comment_sender_private", replyCommentSenderPrivate)
                .navigation(context);
    }

    public static void enterFenceMeetActivity(Context context, boolean isFirstRun, boolean isFromRegister) {
        // Opens the location permission route, carrying the first-run flag and whether the entry
        // came from registration.
        ARouter.getInstance().build("/rainbow/permission/location").withBoolean("app_first_run", isFirstRun).withBoolean("extra_is_enter_from_register", isFromRegister).navigation(context);
    }

    public static void enterAddLabelActivityForResult(Activity activity, int request,
                                                      String referId, String referType, boolean syncServer, String scene, String gender, String url, boolean lighted, boolean hasInvite) {
        // An empty or null gender is sent as "mid"; any other value, such as "female", passes
        // through unchanged.
        ARouter.getInstance().build("/rainbow/face/add/label")
                .withString("extra_add_label_refer_id", referId)
                .withString("extra_add_label_refer_type", referType)
                .withBoolean("extra_face_link_refer_sync_server", syncServer)
                .withString("extra_face_link_refer_scene", scene)
                .withString("extra_face_link_refer_gender", TextUtils.isEmpty(gender) ? "mid" : gender)
                .withString("extra_face_link_refer_url", url)
                .withBoolean("extra_face_link_is_lighted", lighted)
                .withBoolean("extra_face_link_has_invite_face", hasInvite)
                .navigation(activity, request);
    }

    public static void enterAddLabelActivityForResult(Activity activity, int request,
                                                      String referId, String referType, boolean syncServer, String scene, String gender, String url) {
        // Defaults both lighted and hasInvite to true.
        enterAddLabelActivityForResult(activity, request, referId, referType, syncServer, scene, gender, url, true, true);
    }

    public static void enterAddLabelActivity(Context context,
                                             String referId, String referType, boolean syncServer, String scene, String gender, String url) {
        // Delegates with a null post id, so the post id extra is left out.
        enterAddLabelActivity(context, referId, referType, syncServer, scene, gender, url, null);
    }

    public static void enterAddLabelActivity(Context context,
                                             String referId, String referType, boolean syncServer, String scene, String gender, String url, String postId) {
        Postcard postcard = ARouter.getInstance().build("/rainbow/face/add/label")
                .withString("extra_add_label_refer_id", referId)
                .withString("extra_add_label_refer_type", referType)
                .withBoolean("extra_face_link_refer_sync_server", syncServer)
                .withString("extra_face_link_refer_scene", scene)
                .withString("extra_face_link_refer_gender", TextUtils.isEmpty(gender) ? "mid" : gender)
                .withString("extra_face_link_refer_url", url);
        // The post id extra is added only for a non-empty postId. This path sends no lighted or
        // invite flags, unlike the ForResult overload.
        if (!TextUtils.isEmpty(postId)) {
            postcard.withString("extra_face_link_post_id", postId);
        }
        postcard.navigation(context);
    }

    public static void enterPoiSearchActivityForResult(Activity activity, int request, double longitude, double latitude) {
        // Shorthand with no AOI context, so neither AOI extra is added.
        enterPoiSearchActivityForResult(activity, request, longitude, latitude, null, null);
    }

    public static void enterPoiSearchActivityForResult(Activity activity, int request, double longitude, double latitude, AoiBean aoiBean, AoiBean parentAoi) {
        Postcard postcard = ARouter.getInstance().build("/rainbow/map/search_poi")
                .withDouble("extra_lat", latitude)
                .withDouble("extra_long", longitude);
        // aoiBean is sent under the upper-AOI key and parentAoi under the current-AOI key; each is
        // added only when non-null.
        if (aoiBean != null) {
            postcard.withSerializable("extra_upper_aoi", aoiBean);
        }
        if (parentAoi != null) {
            postcard.withSerializable("extra_current_aoi", parentAoi);
        }
        postcard.navigation(activity, request);
    }

    public static void enterPoiSelectActivityForResult(Fragment fragment, int request, PoiBean selectPoi, AoiBean selectAoi, AoiBean upperAoi) {
        // The selected POI and AOI are attached even when null, while upperAoi is attached only
        // when present. The fragment receives the result through startForResultWith.
        Postcard postcard = ARouter.getInstance().build("/rainbow/map/select_poi")
                .withSerializable("poi", selectPoi)
                .withSerializable("aoi", selectAoi);
        if (upperAoi != null) {
            postcard.withSerializable("upper_aoi", upperAoi);
        }
        startForResultWith(fragment, postcard, request);
    }

    public static void enterNearByAoiSelectActivityForResult(Activity activity, int request, double longitude, double latitude, AoiBean currentAoi, AoiBean upperAoi) {
        // Both AOI beans are attached without null checks, and the result returns to the activity.
        ARouter.getInstance().build("/rainbow/map/explore/nearbyaoi")
                .withDouble("extra_long", longitude)
                .withDouble("extra_lat", latitude)
                .withSerializable("extra_current_aoi", currentAoi)
                .withSerializable("extra_upper_aoi", upperAoi)
                .navigation(activity, request);
    }

    public static void enterAoiFeed(Context context, String aoiId) {
        // Shortest AOI feed entry: empty name and city, no transition, sync true, refresh type 0
        // and no target post.
        enterAoiFeed(context, aoiId, "", "", false, true);
    }

    public static void enterAoiFeed(Context context, String aoiId, String aoiName, String aoiCity, boolean overridePendingTransition) {
        // Keeps sync true and passes the rest along.
        enterAoiFeed(context, aoiId, aoiName, aoiCity, overridePendingTransition, true);
    }

    public static void enterAoiFeed(Context context, String aoiId, String aoiName, String aoiCity, boolean overridePendingTransition,
                                    boolean sync) {
        // Adds a null target post.
        enterAoiFeed(context, aoiId, aoiName, aoiCity, overridePendingTransition, sync, null);
    }

    public static void enterAoiFeed(Context context, String aoiId, String aoiName, String aoiCity, boolean overridePendingTransition,
                                    boolean sync, String targetPostId) {
        // Inserts refresh type 0 on the way to the full overload.
        enterAoiFeed(context, aoiId, aoiName, aoiCity, 0, overridePendingTransition, sync, targetPostId);
    }

    public static void enterAoiFeed(Context context, String aoiId, String aoiName, String aoiCity, int refreshType, boolean overridePendingTransition) {
        // Caller-chosen refresh type with sync true and no target post.
        enterAoiFeed(context, aoiId, aoiName, aoiCity, refreshType, overridePendingTransition, true, null);
    }

    public static void enterAoiFeed(Context context, String aoiId, String aoiName, String aoiCity, int refreshType, boolean overridePendingTransition,
                                    boolean sync, String targetPostId) {
        // A null context ends the call before any postcard is built.
        if (context == null) {
            return;
        }

        Postcard postcard = ARouter.getInstance().build("/rainbow/map/aoi_explore")
                .withString("aoiId", aoiId)
                .withString("aoiName", aoiName)
                .withString("aoiCity", aoiCity)
                .withBoolean("overridePendingTrasition", overridePendingTransition)
                .withInt("refreshType", refreshType);
        // The target post extra is added only for a non-empty id, so both null and "" leave it
        // out.
        if (!TextUtils.isEmpty(targetPostId)) {
            postcard.withString("extra_target_post_id", targetPostId);
        }
        postcard.navigation(context);
        // The enter animation is applied after navigation is requested, and only when the caller
        // is an Activity, since overridePendingTransition exists only there. Any other context
        // still opens the feed, with the default animation.
        if (overridePendingTransition && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.bottom_to_top_in, R.anim.anim_no);
        }
    }

    public static void enterTopicFeed(Activity activity, String topicId) {
        ARouter.getInstance().build("/rainbow/map/topicfeed")
                .withString("topicId", topicId)
                .navigation(activity);
    }

    public static void enterFlutterActivityForResult(Activity activity, String route, int request, boolean isDarkMode) {
        // Returns for a null activity or an empty route. FlutterNavigator builds the intent for
        // the route, and setClass then picks the host activity: the dark host when isDarkMode is
        // true, the normal one otherwise.
        if (activity == null || TextUtils.isEmpty(route)) {
            return;
        }
        Intent intent = FlutterNavigator.getInstance().buildFlutterIntent(route);
        intent.setClass(activity, isDarkMode ? DarkFlutterMainActivity.class : FlutterMainActivity.class);
        activity.startActivityForResult(intent, request);
    }

    public static void enterFlutterActivityForResult(Fragment fragment, String route, int request, boolean isDarkMode) {
        // The fragment must also be attached, since getContext() supplies the intent's context; a
        // null context ends the call, and the result goes to the fragment.
        if (fragment == null || TextUtils.isEmpty(route) || fragment.getContext() == null) {
            return;
        }
        Intent intent = FlutterNavigator.getInstance().buildFlutterIntent(route);
        intent.setClass(fragment.getContext(), isDarkMode ? DarkFlutterMainActivity.class : FlutterMainActivity.class);
        fragment.startActivityForResult(intent, request);
    }

    public static void enterFlutterActivity(Activity activity, String route, boolean isDarkMode) {
        // Same guards and host choice as the ForResult variants, but started without a request
        // code.
        if (activity == null || TextUtils.isEmpty(route)) {
            return;
        }
        Intent intent = FlutterNavigator.getInstance().buildFlutterIntent(route);
        intent.setClass(activity, isDarkMode ? DarkFlutterMainActivity.class : FlutterMainActivity.class);
        activity.startActivity(intent);
    }

    public static void enterTextPickerActivityForResult(Activity activity, int request, String title, String text) {
        ARouter.getInstance().build("/rainbow/widget/text/picker")
                .withString("extra_title", title)
                .withString("extra_origin_text", text)
                .navigation(activity, request);
    }

    public static void enterChatTextPreviewActivity(Context context, String text) {
        ARouter.getInstance().build("/rainbow/chat/text/preview")
                .withString("chat_text_preview_content", text)
                .navigation(context);
    }

    public static void enterAoiTribeChattingActivityFromNotification(Context context, long tribeId, String tribeName) {
        // NEW_TASK lets this start from a Context that is not an Activity, where Android requires
        // that flag. Unlike the in-app entry, it sends the tribe name instead of the info bean and
        // run-off time.
        ARouter.getInstance().build("/rainbow/chat/tribe/aoichatting")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .withLong("openim_target_tribe_id", tribeId)
                .withString("openim_target_tribe_name", tribeName)
                .navigation(context);
    }

    public static void enterTribeChattingActivity(Context context, long tribeId, String tribeName) {
        // In-app tribe chat; it uses no task flag, so the context should be an Activity.
        ARouter.getInstance().build("/rainbow/chat/tribe/chatting")
                .withLong("openim_target_tribe_id", tribeId)
                .withString("openim_target_tribe_name", tribeName)
                .navigation(context);
    }

    public static void enterTribeUserManageActivity(Context context, boolean isAoiTribe, long tribeId, String name) {
        // Opens tribe management with the AOI-tribe flag and the tribe name.
        ARouter.getInstance().build("/rainbow/chat/tribe/manage")
                .withLong("openim_target_tribe_id", tribeId)
                .withBoolean("is_aoi_tribe", isAoiTribe)
                .withString("openim_target_tribe_name", name)
                .navigation(context);
    }

    public static void enterTribeMembersActivity(Context context, boolean isAoiTribe, long tribeId) {
        ARouter.getInstance().build("/rainbow/chat/tribe/members")
                .withLong("openim_target_tribe_id", tribeId)
                .withBoolean("is_aoi_tribe", isAoiTribe)
                .navigation(context);
    }

    public static void enterTribeMemberOperationActivity(Activity activity, int operationType, boolean isAoiTribe, String tribeId, int request) {
        // Operation screen keyed by tribe id (as a string) and the AOI-tribe flag, with the result
        // going to the activity.
        ARouter.getInstance().build("/rainbow/chat/tribe/member/operation")
                .withInt("extra_tribe_operation_type", operationType)
                .withString("openim_target_tribe_id", tribeId)
                .withBoolean("is_aoi_tribe", isAoiTribe)
                .navigation(activity, request);
    }

    public static void enterTribeMemberOperationActivity(Activity activity, int operationType, String sourceName, String sourceAvatar, int request) {
        // Same route, but it carries a source name and avatar instead of a tribe id and AOI flag.
        ARouter.getInstance().build("/rainbow/chat/tribe/member/operation")
                .withInt("extra_tribe_operation_type", operationType)
                .withString("extra_sourceAvatar", sourceAvatar)
                .withString("extra_sourceName", sourceName)
                .navigation(activity, request);
    }

    public static void enterTribeMemberOperationActivity(Fragment fragment, int operationType, boolean isAoiTribe, String tribeId, int request) {
        // Fragment version of the tribe-id overload; the result reaches the fragment through
        // startForResultWith.
        startForResultWith(fragment,
                ARouter.getInstance().build("/rainbow/chat/tribe/member/operation")
                        .withInt("extra_tribe_operation_type", operationType)
                        .withString("openim_target_tribe_id", tribeId)
                        .withBoolean("is_aoi_tribe", isAoiTribe), request);
    }

    public static void enterSayHelloActivity(Activity activity, String uid, int requestCode) {
        ARouter.getInstance().build("/rainbow/friend/sayhello")
                .withString("uid", uid)
                .navigation(activity, requestCode);
    }

    public static void enterShowImageActivity(Context context, String photoPath, boolean isChangeBackground) {
        // Same extras as the ForResult variant; the only difference is the missing request code.
        ARouter.getInstance().build("/rainbow/chat/image/show")
                .withBoolean("extra_page_background_color_is_white", isChangeBackground)
                .withString("extra_change_background_image_uri", photoPath)
                .navigation(context);
    }

    public static void enterShowImageActivityForResult(Activity activity, int request, String photoPath, boolean isChangeBackground) {
        ARouter.getInstance().build("/rainbow/chat/image/show")
                .withBoolean("extra_page_background_color_is_white", isChangeBackground)
                .withString("extra_change_background_image_uri", photoPath)
                .navigation(activity, request);
    }

    public static void enterSplashActivity(Activity activity) {
        ARouter.getInstance().build("/rainbow/main/splash")
                .navigation(activity);
    }

    public static void enterWatermarkEditActivity(Activity activity) {
        ARouter.getInstance().build("/rainbow/setting/edit/watermark")
                .navigation(activity);
    }

    public static void enterCameraActivity(Activity activity, int happenCamera, int filterPosition, String avatarUrl, boolean isUpdateAvatar, int requestCode) {
        // Every camera entry shares this route with mode and change_animoji. This one adds the
        // avatar URL and the upload flag, and returns a result.
        ARouter.getInstance().build("/rainbow/camera/record")
                .withInt("mode", happenCamera)
                .withInt("change_animoji", filterPosition)
                .withString("extra_update_user_avatar_url", avatarUrl)
                .withBoolean("extra_modify_avatar_is_upload_info", isUpdateAvatar)
                .navigation(activity, requestCode);
    }

    public static void enterMainActivityFromLogin(Context context, int faceMsgCount, boolean isClearTask) {
        // Defaults isShowFenceByFaceTab to false.
        enterMainActivityFromLogin(context, faceMsgCount, isClearTask, false);
    }

    public static void enterMainActivityFromLogin(Context context, int faceMsgCount, boolean isClearTask, boolean isShowFenceByFaceTab) {
        // The first-run flag defaults to true when it has never been stored. It is read before
        // being cleared below, so only the first call after it was unset sees true.
        boolean isFirstRun = PreferenceUtils.getInstance().getBoolean("app_first_run", true);
        // Three-way choice: the location screen when requested, else label selection when
        // UserSettingManager says it should show, else the main screen. The last two cast context
        // to Activity, so a non-Activity context on those paths throws ClassCastException.
        if (isShowFenceByFaceTab) {
            enterFenceMeetActivity(context, isFirstRun, true);
        } else if (UserSettingManager.getInstance().isUserLabelSelectShow()) {
            enterUserLabelSelectActivity((Activity) context, isClearTask, false);
        } else {
            enterMainActivity((Activity) context, isClearTask, false);
        }
        // Cleared after every branch, including the location one.
        PreferenceUtils.getInstance().putBoolean("app_first_run", false);
        // Only positive counts raise the face message reminder; 0 or a negative count leaves it
        // unchanged.
        if (faceMsgCount > 0) {
            FaceMessageRemindManager.getInstance().raiseFaceMessageRemindCount(faceMsgCount);
        }
    }

    public static void enterCameraActivity(Activity activity, int happenCamera, int filterPosition, boolean isUpdateAvatar) {
        // Sends isUpdateAvatar under the mark-POI tips key and starts without a request code.
        ARouter.getInstance().build("/rainbow/camera/record")
                .withInt("mode", happenCamera)
                .withInt("change_animoji", filterPosition)
                .withBoolean("extra_mark_poi_is_show_tips", isUpdateAvatar)
                .navigation(activity);
    }

    public static void enterCameraActivity(Activity activity, int happenCamera, int filterPosition, PostTopicBean postTopicBean) {
        Postcard postcard = ARouter.getInstance().build("/rainbow/camera/record")
                .withInt("mode", happenCamera)
                .withInt("change_animoji", filterPosition);
        // The topic bean is attached only when non-null.
        if (postTopicBean != null) {
            postcard.withSerializable("post_topic", postTopicBean);
        }
        postcard.navigation(activity);
    }

    public static void enterCameraActivityFromH5(Activity activity, int request, int happenCamera, int filterPosition, CameraResourceBean resourceBean) {
        // Attaches the camera resource bean, even when null, and starts for a result.
        ARouter.getInstance().build("/rainbow/camera/record")
                .withInt("mode", happenCamera)
                .withInt("change_animoji", filterPosition)
                .withSerializable("camera_resource", resourceBean)
                .navigation(activity, request);
    }

    public static void enterCameraActivityForResult(Activity activity, int request, int happenCamera, int filterPosition, String dialogText) {
        // Activity version with dialog text; the result returns to the activity.
        ARouter.getInstance().build("/rainbow/camera/record")
                .withInt("mode", happenCamera)
                .withInt("change_animoji", filterPosition)
                .withString("dialog_text", dialogText)
                .navigation(activity, request);
    }

    public static void enterCameraActivityForResult(Fragment fragment, int request, int happenCamera, int filterPosition, String dialogText) {
        // Fragment version of the dialog-text camera entry, routed through startForResultWith.
        startForResultWith(fragment, ARouter.getInstance().build("/rainbow/camera/record")
                        .withInt("mode", happenCamera)
                        .withInt("change_animoji", filterPosition)
                        .withString("dialog_text", dialogText),
                request);
    }

    public static void enterAvatarActivity(Context context, String avatarUrl) {
        ARouter.getInstance().build("/rainbow/home/useravatar").withString("url", avatarUrl).navigation(context);
    }

    public static void enterFansListActivity(Context context, String uid) {
        ARouter.getInstance().build("/rainbow/home/userhome/fanslist").withString("uid", uid).navigation(context);
    }

    public static void enterFollowsListActivity(Context context, String uid) {
        ARouter.getInstance().build("/rainbow/home/userhome/followlist").withString("uid", uid).navigation(context);
    }

    public static void enterFaceLinkOtherActivity(String referType, String sourceType, int sourceFaceId, boolean isShowStar) {
        // Needs the top tracked activity and returns when there is none. sourceType is sent as the
        // remote face URL, referType is sent under the refer-id key only when non-empty, and the
        // link type is fixed at 1.
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        Postcard postcard = ARouter.getInstance().build("/rainbow/face/other/label")
                .withString("extra_remote_face_url", sourceType)
                .withInt("extra_face_link_type", 1)
                .withBoolean("extra_face_link_show_star", isShowStar);
        if (!TextUtils.isEmpty(referType)) {
            postcard.withString("extra_add_label_refer_id", referType);
        }
        postcard.navigation(topActivity);
    }

    public static void enterFaceLinkOtherActivityForResult(Activity activity, int request, String albumId, String albumOriginId, String albumUrl, int destId, boolean isShowStar, String currentScene) {
        Postcard postcard = ARouter.getInstance().build("/rainbow/face/other/label")
                .withString("extra_album_uuid", albumId)
                .withString("extra_remote_face_url", albumUrl)
                .withInt("extra_face_link_type", 1)
                .withBoolean("extra_face_link_show_star", isShowStar)
                .withString("extra_face_link_refer_scene", currentScene);
        // The origin face id is attached only when non-empty, while the album id, URL and scene
        // are always attached.
        if (!TextUtils.isEmpty(albumOriginId)) {
            postcard.withString("extra_album_origin_face_id", albumOriginId);
        }
        postcard.navigation(activity, request);
    }

    public static void enterFaceIdentifyActivity(Activity activity) {
        // Same route as enterFaceDetectActivity, with the identify code fixed at 10.
        ARouter.getInstance().build("/rainbow/face/identify")
                .withInt("extra_face_identify", 10)
                .navigation(activity);
    }

    public static void enterImageListActivity(Context context, ArrayList<String> photoPaths, int showIndex, boolean square, boolean canBack) {
        // Defaults needShowMore to false.
        enterImageListActivity(context, photoPaths, showIndex, square, canBack, false);
    }

    public static void enterImageListActivity(Context context, ArrayList<String> photoPaths, int showIndex, boolean square, boolean canBack, boolean needShowMore) {
        // Defaults isMatchScreenHeight to false.
        enterImageListActivity(context, photoPaths, showIndex, square, canBack, needShowMore, false);
    }

    public static void enterImageListActivity(Context context, ArrayList<String> photoPaths, int showIndex, boolean square, boolean canBack, boolean needShowMore, boolean isMatchScreenHeight) {
        // showIndex is sent as the starting position without being checked against the size of
        // photoPaths.
        ARouter.getInstance().build("/rainbow/widget/activity/imagebrowser")
                .withSerializable("photo_list", photoPaths)
                .withInt("position", showIndex)
                .withBoolean("square", square)
                .withBoolean("can_back", canBack)
                .withBoolean("need_more", needShowMore)
                .withBoolean("match_screen", isMatchScreenHeight)
                .navigation(context);
    }

    public static void enterImageMoreActivity(Context context, ArrayList<String> photoPaths) {
        // Both "more" screens use the photo_list key: this one for string paths, the next one for
        // MediaData items.
        ARouter.getInstance().build("/rainbow/image/list/more").withSerializable("photo_list", photoPaths).navigation(context);
    }

    public static void enterMediaMoreActivity(Context context, ArrayList<MediaData> mediaDatas) {
        ARouter.getInstance().build("/rainbow/media/list/more").withSerializable("photo_list", mediaDatas).navigation(context);
    }

    public static void enterInviteCodeActivityForResult(Activity activity, int request) {
        ARouter.getInstance().build("/rainbow/account/invite/code")
                .navigation(activity, request);
    }

    public static void enterImageEmotionEditActivityForResult(Activity activity, ArrayList<ImageEmotion> imageEmotions, int request) {
        ARouter.getInstance().build("/rainbow/chat/emotion/edit")
                .withSerializable("extra_emotions", imageEmotions)
                .navigation(activity, request);
    }

    /**
     * Opens the animoji camera for a result; animojiType is what it makes (AnimojiActivity's
     * EXTRA_ANIMOJI_TYPE).
     */
    public static void enterAnimojiActivityForResult(Activity activity, int request, int animojiType) {
        Intent intent = new Intent(activity, AnimojiActivity.class);
        intent.putExtra(AnimojiActivity.EXTRA_ANIMOJI_TYPE, animojiType);
        activity.startActivityForResult(intent, request);
    }

    public static void enterAnimojiActivityForResult(Fragment fragment, int request, int animojiType) {
        // Uses fragment.getContext() to build the intent, so the fragment must be attached; the
        // result is delivered to the fragment.
        Intent intent = new Intent(fragment.getContext(), AnimojiActivity.class);
        intent.putExtra(AnimojiActivity.EXTRA_ANIMOJI_TYPE, animojiType);
        fragment.startActivityForResult(intent, request);
    }

    public static void enterInviteCodeActivity(Activity activity) {
        ARouter.getInstance().build("/rainbow/account/invite/code")
                .navigation(activity);
    }

    /**
     * Opens the screen at the route path named by pathRes, with data as its extras.
     */
    public static void enterPublishActivity(Context context, int pathRes, Bundle data) {
        // The route path comes from a string resource. putAll merges data into the postcard's
        // extras, so a null data sends no extras.
        Postcard postcard = ARouter.getInstance().build(context.getString(pathRes));
        if (data != null) {
            postcard.getExtras().putAll(data);
        }
        postcard.navigation(context);
    }

    public static void enterPublishActivityForResult(Activity activity, int pathRes, int request, Bundle data) {
        // ForResult twin of enterPublishActivity; the route path again comes from a string
        // resource.
        Postcard postcard = ARouter.getInstance().build(activity.getString(pathRes));
        if (data != null) {
            postcard.getExtras().putAll(data);
        }
        postcard.navigation(activity, request);
    }

    public static void enterInviteCodeNewActivityForResult(Activity activity, int request) {
        ARouter.getInstance().build("/rainbow/account/invite/code/new")
                .navigation(activity, request);
    }

    public static void enterRegisterAvatarActivity(Activity activity, int identifyFrom, int request) {
        ARouter.getInstance().build("/rainbow/account/register/avatar")
                .withInt("extra_face_identify", identifyFrom)
                .navigation(activity, request);
    }

    public static void enterLoginActivityForResult(Activity activity, int from, boolean clearTask, int request) {
        Postcard postcard = ARouter.getInstance().build("/rainbow/account/login")
                .withInt("extra_login_path", from);
        // clearTask adds NEW_TASK and CLEAR_TASK, which start the login screen in a fresh task
        // with the previous activities removed.
        if (clearTask) {
            postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        postcard.navigation(activity, request);
    }

    public static void enterLoginAndRegisterActivity(Activity activity, int path, boolean clearTask) {
        // Same route and flags as enterLoginActivityForResult, without a request code.
        Postcard postcard = ARouter.getInstance().build("/rainbow/account/login")
                .withInt("extra_login_path", path);
        if (clearTask) {
            postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        postcard.navigation(activity);
    }

    public static void enterMainActivity() {
        // Opens main on view item 0 without clearing the task.
        enterMainActivity(0);
    }

    public static void enterMainActivity(int pushMainViewItem) {
        // Keeps the task by passing clearTask false.
        enterMainActivity(pushMainViewItem, false);
    }

    public static void enterMainActivity(int pushMainViewItem, boolean clearTask) {
        Postcard postcard = ARouter.getInstance().build("/rainbow/main/main")
                .withInt("extra_push_main_view_item", pushMainViewItem);
        if (clearTask) {
            postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Navigates from the top tracked activity rather than a caller context.
        postcard.navigation(ActivityStack.getInstance().getTopActivity());
    }

    public static void enterMainActivity(int pushMainViewItem, boolean clearTask, String banner) {
        Postcard postcard = ARouter.getInstance().build("/rainbow/main/main")
                .withInt("extra_push_main_view_item", pushMainViewItem);
        if (clearTask) {
            postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The banner extra is added only for a non-empty banner.
        if (!TextUtils.isEmpty(banner)) {
            postcard.withString("extra_push_main_view_banner", banner);
        }
        postcard.navigation(ActivityStack.getInstance().getTopActivity());
    }

    public static void enterMainActivity(Activity activity, boolean clearTask, boolean isFromReg) {
        // Both branches send the register flag; only the clearTask branch adds NEW_TASK and
        // CLEAR_TASK.
        if (clearTask) {
            ARouter.getInstance().build("/rainbow/main/main")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .withBoolean("extra_is_enter_from_register", isFromReg)
                    .navigation(activity);
        } else {
            ARouter.getInstance().build("/rainbow/main/main")
                    .withBoolean("extra_is_enter_from_register", isFromReg)
                    .navigation(activity);
        }
    }

    public static void enterHomePageActivity(Activity activity, Bundle bundle, boolean isFromRegister) {
        // When label selection is due, it takes priority, clears the task and does not pass the
        // bundle on. Otherwise main opens in a fresh task with the bundle attached.
        if (UserSettingManager.getInstance().isUserLabelSelectShow()) {
            enterUserLabelSelectActivity(activity, true, isFromRegister);
        } else {
            ARouter.getInstance().build("/rainbow/main/main")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .withBoolean("extra_is_enter_from_register", isFromRegister)
                    .withBundle("key_home_index_bundle", bundle)
                    .navigation(activity);
        }
    }

    public static void enterHomePageActivity(Activity activity) {
        // When label selection is due, it opens without clearing the task. Otherwise
        // UserManager.registerAgoo() runs first, and then main opens with no extras or flags.
        if (UserSettingManager.getInstance().isUserLabelSelectShow()) {
            enterUserLabelSelectActivity(activity, false, false);
        } else {
            UserManager.getInstance().registerAgoo();
            ARouter.getInstance().build("/rainbow/main/main").navigation(activity);
        }
    }

    public static void enterUserLabelSelectActivity(Activity activity, boolean isNeedClearTask, boolean isFromRegister) {
        // Tells the label screen whether to clear the task and whether the user came from
        // registration.
        ARouter.getInstance().build("/rainbow/account/userlabel/select")
                .withBoolean("extra_is_need_clear_task", isNeedClearTask)
                .withBoolean("extra_is_enter_from_register", isFromRegister)
                .navigation(activity);
    }

    public static void enterWorldExploreSearchActivity(Activity activity) {
        ARouter.getInstance().build("/rainbow/world/explore/search").navigation(activity);
    }

    public static void enterLocationSelectActivityForResult(Activity activity, int requestCode, boolean needPoi) {
        // The needPoi flag is sent as is, and the result returns under requestCode.
        ARouter.getInstance().build("/rainbow/map/select_location").withBoolean("needPoi", needPoi).navigation(activity, requestCode);
    }

    public static void enterUserInviteRewardActivity(Activity activity, HasJoinInviteRewardBean inviteRewardBean) {
        ARouter.getInstance().build("/rainbow/home/message/userinvitereward")
                .withSerializable("extra_invite_reward_bean", inviteRewardBean)
                .navigation(activity);
    }

    public static void enterMyAoiActivity(Context context, String userId, int partnerCount, int lighterCount,
                                          int subscribeCount, int wishCount) {
        ARouter.getInstance().build("/rainbow/home/userhome/myaoi")
                .withString("userId", userId)
                .withInt("partner_count", partnerCount)
                .withInt("lighter_count", lighterCount)
                .withInt("subscribe_count", subscribeCount)
                .withInt("wish_count", wishCount)
                .navigation(context);
    }

    public static void enterUserAoiListSubscribeActivity(Context context, boolean hasSubTitle) {
        ARouter.getInstance().build("/rainbow/home/userhome/aoimanagerlist")
                .withBoolean("needShowDialog", hasSubTitle)
                .navigation(context);
    }

    public static void enterAoiListSubscribeActivity(Context context) {
        ARouter.getInstance().build("/rainbow/setting/subscribe/aoilist")
                .navigation(context);
    }

    public static void enterUserAoiLightActivity(Activity activity, String userId, int secretItem) {
        // secretItem is used as the request code for navigation.
        ARouter.getInstance().build("/rainbow/home/userhome/aoilight")
                .withString("userId", userId)
                .navigation(activity, secretItem);
    }

    public static void enterUserFaceLightActivity(Activity activity, String userId, int secretItem) {
        // As with the AOI light screen, secretItem is used as the request code.
        ARouter.getInstance().build("/rainbow/home/userhome/facelight")
                .withString("userId", userId)
                .navigation(activity, secretItem);
    }

    public static void enterUserHomeActivity(Context context, String userId) {
        // Base shorthand: no source, no chat reopen, no scroll, no say-hello text and no video.
        enterUserHomeActivity(context, userId, null, false, false, null, null);
    }

    public static void enterUserHomeActivity(Context context, String userId, String source) {
        enterUserHomeActivity(context, userId, source, false);
    }

    public static void enterUserHomeActivity(Context context, String userId, VideoContent content) {
        // Attaches only the animoji video, with every other option at its default.
        enterUserHomeActivity(context, userId, null, false, false, null, content);
    }

    public static void enterUserHomeActivity(Context context, String userId, String source, boolean reopenChat) {
        // Adds the reopen-chat flag to a source-tagged open.
        enterUserHomeActivity(context, userId, source, reopenChat, false, null, null);
    }

    public static void enterUserHomeActivity(Context context, String userId, boolean scrollToFeed) {
        // Asks the page to scroll to the feed, with no source.
        enterUserHomeActivity(context, userId, null, false, scrollToFeed, null, null);
    }

    public static void enterUserHomeActivity(Context context, String userId, String source, boolean reopenChat, boolean scrollToFeed, String sayHello, VideoContent content) {
        // A null context ends the call.
        if (context == null) {
            return;
        }
        try {
            // Official accounts are blocked unless the id is the current user's own uid. Any
            // exception in this check, such as from a userId that is not a number, is logged, and
            // the page still opens.
            if (UserIdentityUtils.isOfficialUserId(Long.parseLong(userId))) {
                if (!UserManager.getInstance().getUid().equals(userId)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Postcard postcard = ARouter.getInstance().build("/rainbow/home/userhome")
                .withString("uid", userId);
        // source, sayHello and content are attached only when non-null, while the two booleans are
        // always sent.
        if (source != null) {
            postcard.withString("source", source);
        }
        postcard.withBoolean("reopen_chatting", reopenChat)
                .withBoolean("scroll_to_feed", scrollToFeed);
        if (sayHello != null) {
            postcard.withString("say_hello", sayHello);
        }
        if (content != null) {
            postcard.withSerializable("animoji_video", content);
        }
        postcard.navigation(context);
    }

    public static void enterChattingActivity(Context context, String uid, long impaasId, String name) {
        // Single chat with uid, name and impaas id; the say-hello flag is not set on this path.
        Postcard postcard = ARouter.getInstance().build("/rainbow/chat/single")
                .withString("openim_target_uid_extra", uid)
                .withString("openim_target_name_extra", name)
                .withLong("impaas_id_extra", impaasId);
        postcard.navigation(context);
    }

    public static void enterLiveFeedActivity(long senderId, long liveId, String liveAoiName, PostModel modelOfLive) {
        // Needs the top tracked activity and returns when there is none.
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        Postcard postcard = ARouter.getInstance().build("/rainbow/home/livefeed")
                .withLong("senderId", senderId)
                .withLong("liveId", liveId)
                .withString("liveAoiName", liveAoiName);
        // The live post model is attached only when non-null.
        if (modelOfLive != null) {
            postcard.withSerializable("live_anchor_post_model", modelOfLive);
        }
        postcard.navigation(topActivity);
    }

    public static void enterLiveFeedActivity(long senderId, long liveId, long recommendCateId, String liveAoiName, PostModel modelOfLive) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        Postcard postcard = ARouter.getInstance().build("/rainbow/home/livefeed")
                .withLong("senderId", senderId)
                .withLong("liveId", liveId)
                .withLong("postId", recommendCateId)
                .withString("liveAoiName", liveAoiName);
        if (modelOfLive != null) {
            postcard.withSerializable("live_anchor_post_model", modelOfLive);
        }
        postcard.navigation(topActivity);
    }

    public static void enterFaceLinkOtherActivity(String referType, String sourceType, int sourceFaceId, boolean isShowStar, String scene) {
        // Sends the same extras as the four-argument version plus the scene.
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        Postcard postcard = ARouter.getInstance().build("/rainbow/face/other/label")
                .withString("extra_remote_face_url", sourceType)
                .withInt("extra_face_link_type", 1)
                .withBoolean("extra_face_link_show_star", isShowStar)
                .withString("extra_face_link_refer_scene", scene);
        if (!TextUtils.isEmpty(referType)) {
            postcard.withString("extra_add_label_refer_id", referType);
        }
        postcard.navigation(topActivity);
    }

    public static void enterFaceRegisterActivity(Activity activity, String faceId, boolean isVerify, int requestCode) {
        // Both register overloads turn off the compare-again and show-star flags. This one passes
        // isVerify as the show-bottom flag.
        ARouter.getInstance().build("/rainbow/face/register/label")
                .withBoolean("extra_compare_star_again_click", false)
                .withBoolean("extra_face_link_show_star", false)
                .withString("extra_add_label_refer_id", faceId)
                .withBoolean("extra_face_page_show_bottom", isVerify)
                .navigation(activity, requestCode);
    }

    public static void enterFaceRegisterActivity(Activity activity, String referId, boolean isFromBottomAdd, int requestCode, String currentScene) {
        // Like the four-argument overload, and also sends the scene.
        ARouter.getInstance().build("/rainbow/face/register/label")
                .withBoolean("extra_compare_star_again_click", false)
                .withBoolean("extra_face_link_show_star", false)
                .withString("extra_add_label_refer_id", referId)
                .withBoolean("extra_face_page_show_bottom", isFromBottomAdd)
                .withString("extra_face_link_refer_scene", currentScene)
                .navigation(activity, requestCode);
    }

    public static void enterFaceSelfActivity(Activity activity, boolean isFromBottomAdd, int sourceFlag, int requestCode) {
        // Self-label screen; sourceFlag is sent as the return-from value.
        ARouter.getInstance().build("/rainbow/face/self/label")
                .withBoolean("extra_compare_star_again_click", false)
                .withBoolean("extra_face_link_show_star", false)
                .withBoolean("extra_face_page_show_bottom", isFromBottomAdd)
                .withInt("extra_face_page_return_from", sourceFlag)
                .navigation(activity, requestCode);
    }

    public static void enterPoiFeed(Activity activity, String aoiId, String aoiName, String aoiCity, String poiId, String poiName, boolean overridePendingTransition) {
        // Defaults refreshType to 0.
        enterPoiFeed(activity, aoiId, aoiName, aoiCity, poiId, poiName, 0, overridePendingTransition);
    }

    public static void enterPoiFeed(Activity activity, String aoiId, String poiId, String poiName) {
        // Empty AOI name and city, with no transition.
        enterPoiFeed(activity, aoiId, "", "", poiId, poiName, false);
    }

    public static void enterPoiFeed(Activity activity, String aoiId, String aoiName, String aoiCity, String poiId, String poiName, int refreshType, boolean overridePendingTransition) {
        ARouter.getInstance().build("/rainbow/map/poifeed")
                .withString("aoiId", aoiId)
                .withString("aoiName", aoiName)
                .withString("aoiCity", aoiCity)
                .withBoolean("overridePendingTrasition", overridePendingTransition)
                .withString("poiId", poiId)
                .withString("poiName", poiName)
                .withInt("refreshType", refreshType)
                .navigation(activity);
        // Requires a non-null activity when overridePendingTransition is true, since the animation
        // is applied to it after navigation.
        if (overridePendingTransition) {
            activity.overridePendingTransition(R.anim.bottom_to_top_in, R.anim.anim_no);
        }
    }

    public static void enterTribeChattingActivityFromNotification(Context context, long tribeId, String tribeName) {
        // NEW_TASK lets this start from a non-Activity context, which Android requires for such a
        // launch.
        ARouter.getInstance().build("/rainbow/chat/tribe/chatting")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .withLong("openim_target_tribe_id", tribeId)
                .withString("openim_target_tribe_name", tribeName)
                .navigation(context);
    }

    public static void enterChattingActivity(Context context, String uid, long impaasId, String name, boolean needSayHello) {
        // Adds the say-hello flag to the single chat extras.
        Postcard postcard = ARouter.getInstance().build("/rainbow/chat/single")
                .withString("openim_target_uid_extra", uid)
                .withString("openim_target_name_extra", name)
                .withBoolean("openim_say_hello_flag_extra", needSayHello)
                .withLong("impaas_id_extra", impaasId);
        postcard.navigation(context);
    }

    public static void enterChattingActivity(Context context, String uid, long impaasId, String name, boolean needSayHello, final Intent targetIntent) {
        // Sends the same extras as the five-argument overload.
        Postcard postcard = ARouter.getInstance().build("/rainbow/chat/single")
                .withString("openim_target_uid_extra", uid)
                .withString("openim_target_name_extra", name)
                .withBoolean("openim_say_hello_flag_extra", needSayHello)
                .withLong("impaas_id_extra", impaasId);
        postcard.navigation(context);
    }

    public static void enterUserHomeActivity(Context context, String userId, String sayHello, String source) {
        // sayHello comes before source in this signature; both are moved into their own slots of
        // the full overload.
        enterUserHomeActivity(context, userId, source, false, false, sayHello, null);
    }

    public static void enterSearchContactsActivityForResult(Fragment fragment, int request, final ContactGroups contactGroups, final List<SendContactBean> sendContactBeans,
                                                            boolean direct) {
        // Marks the entry with enter-from value 1. When sendContactBeans is non-null, they are
        // attached as a fastjson string.
        Postcard postcard = ARouter.getInstance().build("/rainbow/contacts/search/friend")
                .withBoolean("key_style", direct)
                .withInt("key_enter_from_where", 1);
        if (sendContactBeans != null) {
            postcard.withString("key_contents_selected", JSON.toJSONString(sendContactBeans));
        }
        startForResultWith(fragment, postcard, request);
    }

    // Resolves the route manually so the fragment itself receives the result.
    public static void startForResultWith(Fragment fragment, Postcard postcard, int requestCode) {
        // completion looks up the route and fills in the postcard's destination class, which
        // navigation() would otherwise do. It must run before getDestination() is read.
        LogisticsCenter.completion(postcard);
        // Only the extras are copied onto the explicit intent, so flags set on the postcard are
        // not applied on this path. fragment.getActivity() supplies the context and must be
        // non-null.
        Intent intent = new Intent(fragment.getActivity(), postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void enterSelectedMemberActivityForResult(Activity activity, int request, int actionType, String groupId) {
        // groupId is sent under the operation_members key.
        ARouter.getInstance().build("/rainbow/chat/tribe/member/selected/editor")
                .withInt("operation_type", actionType)
                .withString("operation_members", groupId)
                .navigation(activity, request);
    }

    public static void enterStoryFeedActivity(Context context, FeedPostBean entity) {
        ARouter.getInstance().build("/rainbow/story/feed").withSerializable("key_story", entity).navigation(context);
    }

    public static void enterSendEditActivity(Activity activity, int request, PublishRequest publishRequest) {
        // The publish request is handed over through SendEditActivity.putRequest before
        // navigation, not as an extra. This overload stores publishRequest.copy().
        SendEditActivity.putRequest(publishRequest.copy());
        ARouter.getInstance().build("/rainbow/camera/send").navigation(activity, request);
    }

    public static void enterSendEditActivity(Fragment fragment, int request, PublishRequest publishRequest) {
        // Unlike the activity overload, this stores the caller's publishRequest object itself.
        SendEditActivity.putRequest(publishRequest);
        startForResultWith(fragment, ARouter.getInstance().build("/rainbow/camera/send"), request);
    }

    public static void enterMysteryManActivity(Context context, String faceid) {
        // A null context ends the call.
        if (context == null) {
            return;
        }
        ARouter.getInstance().build("/rainbow/post/claimableuser")
                .withString("faceid", faceid).navigation(context);
    }

    public static void enterSimilarFeed(Activity activity, String uri, String smallVideoURl) {
        // A null activity ends the call. uri goes under the similar-id key and smallVideoURl under
        // the recommend-tag key.
        if (activity == null) {
            return;
        }
        ARouter.getInstance().build("/rainbow/map/similarfeed")
                .withString("extra_similarId", uri)
                .withString("extra_recommend_tag", smallVideoURl)
                .navigation(activity);
    }
}
