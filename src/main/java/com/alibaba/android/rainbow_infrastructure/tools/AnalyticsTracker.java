/*
 * Sends app analytics to three back ends through static calls: plain events go to MobclickAgent,
 * page and control hits go to the UTAnalytics default tracker, and timing points go to AppMonitor
 * under the "Rainbow_Performance" module. All state is static (a weak context reference, two
 * gating flags and the last login nick), so every caller shares one configuration. initAppMonitor
 * registers each timing point and stores the context, and initUTAnalytics opens the gate; until
 * then most event, page and measure calls return without reaching a back end. Timing works in two
 * ways: begin/end pairs routed through beginMeasure and endMeasure, or one-shot values that the
 * report methods wrap with a network-type dimension and hand to commitMeasure.
 */
package com.alibaba.android.rainbow_infrastructure.tools;

import android.app.Activity;
import android.content.Context;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.umeng.analytics.MobclickAgent;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so flags, context and nick set by one caller are seen by all callers in
 * the process.
 */
public class AnalyticsTracker {
    /**
     * Held weakly so the tracker does not keep an Activity or other context from being collected.
     * Only initAppMonitor assigns it, and the report methods fall back to an empty network type
     * when it is null or already cleared.
     */
    private static WeakReference<Context> contextRef;

    // When set (monkey testing), all tracking is suppressed.
    private static boolean monkeyEnv = false;
    /**
     * Starts false and only initUTAnalytics sets it. While it is false, every gated method returns
     * at once, so events raised before initialization are dropped, not queued. No method ever sets
     * it back to false.
     */
    private static boolean utAnalyticsEnabled = false;

    /**
     * Holds the last nick passed to updateUserAccount and is attached as "login_nick" to every
     * control hit. It stays the empty string until an account update runs with UT enabled.
     */
    private static String loginNick = "";
    /**
     * The back ends receive the string values below, not the field names. Renaming a field changes
     * nothing that is reported, but editing a value sends a different identifier.
     */
    public static final String PAGE_SPLASH = "Page_Splash";
    public static final String PAGE_WELCOME = "Page_Welcome";
    public static final String PAGE_INTRO = "Page_Intro";

    public static final String PAGE_MOBILE_LOGIN = "Page_MobileLogin";
    public static final String PAGE_VERIFY_CODE = "Page_VerifyCode";
    public static final String PAGE_TOPIC = "Page_Topic";
    public static final String PAGE_POI = "Page_Poi";

    public static final String PAGE_RECOMMENDATION_CONTENT = "Page_RecommendationContent";
    public static final String PAGE_INTEREST_TAG = "Page_interesttag";
    public static final String PAGE_FACESCAN_START = "Page_FaceScanStart";

    public static final String MINE_ALLIMPRESSION = "mine_allimpression";
    public static final String MINE_ADDIMPRESSION = "mine_addimpression";
    public static final String MINE_ADDPHOTOWALL = "mine_addphotowall";
    public static final String MYIMPRESSION_ADD = "myimpression_add";

    /**
     * Share targets each have their own constant, and five of them have a matching _success
     * constant; FACESCAN_STAR_SHARE_LANLAN has none.
     */
    public final static String FACESCAN_STAR_SHARE = "facescan_star_share";
    public final static String FACESCAN_STAR_CLOSE = "facescan_star_close";
    public final static String FACESCAN_STAR_AGAIN = "facescan_star_again";
    public final static String FACESCAN_STAR_DROPDOWN = "facescan_star_dropdown";
    public final static String FACESCAN_STAR_SHOW = "facescan_star_show";
    public final static String FACESCAN_STAR_SHARE_WECHAT = "facescan_star_share_wechat";
    public final static String FACESCAN_STAR_SHARE_WECHATMOMENT = "facescan_star_share_wechatmoment";
    public final static String FACESCAN_STAR_SHARE_QQ = "facescan_star_share_qq";
    public final static String FACESCAN_STAR_SHARE_QZONE = "facescan_star_share_qzone";
    public final static String FACESCAN_STAR_SHARE_WEIBO = "facescan_star_share_weibo";
    public final static String FACESCAN_STAR_SHARE_LANLAN = "facescan_star_share_Lanlan";

    public final static String FACESCAN_STAR_SHARE_WECHAT_SUCCESS = "facescan_star_share_wechat_success";
    public final static String FACESCAN_STAR_SHARE_WECHATMOMENT_SUCCESS = "facescan_star_share_wechatmoment_success";
    public final static String FACESCAN_STAR_SHARE_QQ_SUCCESS = "facescan_star_share_qq_success";

    public final static String FACESCAN_STAR_SHARE_QZONE_SUCCESS = "facescan_star_share_qzone_success";
    public final static String FACESCAN_STAR_SHARE_WEIBO_SUCCESS = "facescan_star_share_weibo_success";

    public final static String FACESCAN_UNREGISTER_SHARE = "facescan_unregister_share";

    public final static String FACESCAN_UNREGISTER_SHARE_WECHAT = "facescan_unregister_share_wechat";
    public final static String FACESCAN_UNREGISTER_SHARE_WECHATMOMENT = "facescan_unregister_share_wechatmoment";
    public final static String FACESCAN_UNREGISTER_SHARE_QQ = "facescan_unregister_share_qq";

    public final static String FACESCAN_UNREGISTER_SHARE_QZONE = "facescan_unregister_share_qzone";
    public final static String FACESCAN_UNREGISTER_SHARE_WEIBO = "facescan_unregister_share_weibo";

    public final static String FACESCAN_UNREGISTER_SHARE_WECHAT_SUCCESS = "facescan_unregister_share_wechat_success";
    public final static String FACESCAN_UNREGISTER_SHARE_WECHATMOMENT_SUCCESS = "facescan_unregister_share_wechatmoment_success";
    public final static String FACESCAN_UNREGISTER_SHARE_QQ_SUCCESS = "facescan_unregister_share_qq_success";

    public final static String FACESCAN_UNREGISTER_SHARE_QZONE_SUCCESS = "facescan_unregister_share_qzone_success";
    public final static String FACESCAN_UNREGISTER_SHARE_WEIBO_SUCCESS = "facescan_unregister_share_weibo_success";

    /**
     * The PAGE_* values carry the "Page_" prefix. onFragmentResume, updatePageName, onPageStart
     * and onPageEnd each take one page name string, while onUTPageClick takes a page name and a
     * control name.
     */
    public final static String PAGE_LAN_LAN_RANKING_LIST = "Page_LANLanRankingList";
    public final static String PAGE_MAP_EXPLORE = "Page_MapExplore";
    public final static String PAGE_LAN_EXPLORE_WORLD = "Page_LANExploreWorld";
    public final static String PAGE_LAN_ADD_FRIEND = "Page_LANAddFriend";

    public final static String PAGE_LAN_SETTING = "Page_LANSetting";
    public final static String PAGE_LAN_EDIT_PROFILE = "Page_LANEditProfile";
    public final static String PAGE_LAN_FACE_PROFILE_MY = "Page_LANFaceProfileMy";
    public final static String PAGE_LAN_FACE_PROFILE_OTHER = "Page_LANFaceProfileOther";

    public final static String PAGE_LAN_FACE_PROFILE_UNKNOW = "Page_LANFaceProfileUnknow";
    public final static String PAGE_LAN_FACE_PROFILE_COMMENT = "Page_LANFaceProfileComment";
    public final static String PAGE_LAN_FACE_PROFILE_LIKE = "Page_LANFaceProfileLike";
    public final static String PAGE_LAN_FACE_PROFILE_ADD_TAG = "Page_LANFaceProfileAddTag";
    public final static String PAGE_LAN_PROFILE_MY = "Page_LANProfileMy";
    public final static String PAGE_LAN_PROFILE_OTHER = "Page_LANProfileOther";

    public final static String PAGE_LAN_PROFILE_UNKNOW = "Page_LANProfileUnknow";
    public final static String PAGE_LAN_MESSAGE = "Page_LANMessage";
    public final static String PAGE_LAN_FACE_LOGIN = "Page_LANFaceLogin";
    public final static String PAGE_LAN_MOBILE_LOGIN = "Page_LANMobileLogin";
    public final static String PAGE_LAN_REG_GUIDE = "Page_LANRegGuide";
    public final static String PAGE_LAN_HOME = "Page_LANHome";

    public final static String PAGE_LAN_MESSAGE_CHAT = "Page_LANMessageChat";
    public final static String PAGE_LAN_MESSAGE_COMMENT = "Page_LANMessageComment";
    public final static String PAGE_LAN_MESSAGE_LIKE = "Page_LANMessageLike";
    public final static String PAGE_LAN_MESSAGE_NEW_FRIEND = "Page_LANMessageNewFriend";
    public final static String PAGE_LAN_AVATAR_INITIAL = "Page_LANAvatarInitial";
    public final static String PAGE_LAN_AVATAR_CAMERA = "Page_LANAvatarCamera";
    public final static String PAGE_LAN_AVATAR_SELECT = "Page_LANAvatarSelect";
    public final static String PAGE_LAN_AVATAR_SETTING = "Page_LANAvatarSetting";

    public final static String PAGE_LAN_REG_FACE_SCAN = "Page_LANRegFaceScan";
    public final static String PAGE_LAN_REG_PORTRAIT = "Page_LANRegPortrait";
    public final static String PAGE_LAN_REG_NICK = "Page_LANRegNick";
    public final static String PAGE_LAN_REG_ASTRO = "Page_LANRegAstro";
    public final static String PAGE_LAN_REG_MOBILE = "Page_LANRegMobile";
    public final static String PAGE_LAN_REG_CODE = "Page_LANRegCode";
    public final static String PAGE_LAN_REG_GPS = "Page_LANRegGPS";
    public final static String PAGE_LAN_AVATAR_CAMERA_PREVIEW = "Page_LANAvatarCameraPreview";
    public final static String PAGE_LAN_AVATAR_CAMERA_SENT = "Page_LANAvatarCameraSent";
    public final static String PAGE_LAN_CONTENT_DETAIL = "Page_LANContentDetail";
    public final static String PAGE_LAN_STORY_DETAIL = "Page_LANStoryDetail";
    public final static String PAGE_LAN_FX_CAMERA = "Page_LANFxCamera";
    public final static String PAGE_LAN_FACE_CAMERA = "Page_LANFaceCamera";
    public final static String PAGE_LAN_FX_CAMERA_PREVIEW = "Page_LANFxCameraPreview";

    public final static String PAGE_LAN_FX_CAMERA_SENT = "Page_LANFxCameraSent";
    public final static String PAGE_LAN_FX_CAMERA_COVER = "Page_LANFxCameraCover";
    public final static String PAGE_LAN_LIKE_USER = "Page_LANLikeUser";
    public final static String PAGE_LAN_LAN_USER = "Page_LANLanUser";
    public final static String PAGE_LAN_LAN_EXPLORE = "Page_LANLanExplore";
    public final static String PAGE_LAN_ALL_TAG = "Page_LANAllTag";

    /**
     * The lowercase values below work as event names for onEvent, onEventFilter and onEventPaster,
     * or as control names for onUTPageClick. Nothing in this class ties a constant to one
     * particular method.
     */
    public final static String HOMEPAGE_COMMENT = "homepage_comment";
    public final static String HOMEPAGE_COMMENTLIST = "homepage_commentlist";
    public final static String HOMEPAGE_VOLUME = "homepage_volume";
    public final static String HOMEPAGE_LIKE = "homepage_like";
    public final static String HOMEPAGE_LIKE_DOUBLECLICK = "homepage_like_doubleclick";
    public final static String HOMEPAGE_CANCELLIKE = "homepage_cancellike";
    public final static String HOMEPAGE_SLIDE = "homepage_slide";
    public final static String HOMEPAGE_ADDFRIEND = "homepage_addfriend";
    public final static String HOMEPAGE_FACESCAN = "homepage_facescan";
    public final static String HOMEPAGE_FACESCANHINT = "homepage_facescanhint";
    public final static String HOMEPAGE_FENCEHINT = "homepage_fencehint";

    public final static String HOMEPAGE_DEADRINGER = "homepage_deadringer";
    public final static String HOMEPAGE_MYSTERY = "homepage_mystery";
    public final static String HOMEPAGE_CLICK = "homepage_click";
    public final static String HOMEPAGE_SWEEPFACE_PROFILEPHOTO = "homepage_sweepface_profilephoto";
    public final static String HOMEPAGE_FENCEENCOUNTER_PROFILEPHOTO = "homepage_fenceencounter_profilephoto";
    public final static String OTHERS_PROFILEPHOTO = "others_profilephoto";
    public final static String OTHERS_CHAT = "others_chat";
    public final static String OTHERS_ALLIMPRESSION = "others_allimpression";

    public final static String DETAIL_COMMENT = "detail_comment";
    public final static String DETAIL_VOLUME = "detail_volume";
    public final static String DETAIL_CANCELLIKE = "detail_cancellike";
    public final static String DETAIL_LIKE = "detail_like";
    public final static String PUBLISH_OPEN = "publish_open";
    public final static String PUBLISH_EDITTEXT = "publish_edittext";
    public final static String PUBLISH_EDITCOVER = "publish_editcover";
    public final static String PUBLISH_CONFIRM = "publish_confirm";

    public final static String PUBLISH_BACK = "publish_back";
    public final static String PREVIEW_CONFIRM = "preview_confirm";
    public final static String PREVIEW_BACK = "preview_back";
    public final static String GUIDE_STARTFACESCAN = "guide_startfacescan";
    public final static String FIRSTROLECHOICE_TOAST = "firstrolechoice_toast";
    public final static String FIRSTROLECHOICE_BACK = "firstrolechoice_back";
    public final static String ROLE_CHOOSE = "role_choose";
    public final static String ROLEPREVIEW_TAKEROLE = "rolepreview_takerole";
    public final static String ROLEPREVIEW_CHANGEROLE = "rolepreview_changerole";
    public final static String TAKEROLE_CONFIRM = "takerole_confirm";

    public final static String CHANGEROLE_CONFIRM = "changerole_confirm";

    public final static String FACESCAN_ALBUM = "facescan_album";

    public final static String FACESCAN_ALBUM_PHOTO = "facescan_album_photo";

    public final static String FACESCAN_ALBUM_PHOTO_SELECTFACE = "facescan_album_photo_selectface";

    /**
     * Most values in this group begin with an uppercase F, unlike the facescan_ values above, and
     * two of them (the secret and public message sends) are lowercase. Identifiers are sent
     * exactly as written, so the case is part of the event name.
     */
    public final static String FACESCAN_ADDFRIEND = "Facescan_addfriend";

    public final static String FACESCAN_FINISH = "Facescan_finish";
    public final static String FACESCAN_BACK = "Facescan_back";

    public final static String FACESCAN_SELF_EXIT = "Facescan_self_exit";
    public final static String FACESCAN_LIKE_IMPRESSION = "Facescan_like_impression";
    public final static String FACESCAN_DELETE_IMPRESSION = "Facescan_delete_impression";
    public final static String FACESCAN_ADD_IMPRESSION = "Facescan_add_impression";

    public final static String FACESCAN_DISLIKE_IMPRESSION = "Facescan_dislike_impression";
    public final static String FACESCAN_SHARE_IMPRESSION = "Facescan_share_impression";
    public final static String FACESCAN_ADD_IMPRESSION_SAVE = "Facescan_add_impression_save";
    public final static String FACESCAN_SHARE_IMPRESSION_IGNORE = "Facescan_share_impression_ignore";
    public final static String FACESCAN_REPLY = "Facescan_reply";
    public final static String FACESCAN_REPLY_SEND = "Facescan_reply_send";

    public final static String FACESCAN_LOVE = "Facescan_love";
    public final static String FACESCAN_LOVELIST = "Facescan_lovelist";
    public final static String FACESCAN_NEWS = "Facescan_news";
    public final static String FACESCAN_MESSAGE = "Facescan_message";
    public final static String FACESCAN_MESSAGE_SEND = "Facescan_message_send";
    public final static String FACESCAN_MESSAGE_SEND_SECRET = "facescan_message_send_secret";
    public final static String FACESCAN_MESSAGE_SEND_PUBLIC = "facescan_message_send_public";
    public final static String FACESCAN_SWITCH = "Facescan_switch";

    public final static String MESSAGE_CHAT = "message_chat";
    public final static String MESSAGE_CHAT_TEXT = "message_chat_text";
    public final static String MESSAGE_CHAT_EMOJI = "message_chat_emoji";
    public final static String MESSAGE_CHAT_ANIMOJI = "message_chat_animoji";
    public final static String MESSAGE_CHAT_ALBUM = "message_chat_album";

    public final static String MESSAGE_CHAT_VOICE = "message_chat_voice";
    public final static String MESSAGE_CHAT_TAKEPHOTO = "message_chat_takephoto";
    public final static String MESSAGE_CHAT_TAKEVIDEO = "message_chat_takevideo";
    public final static String MESSAGE_CHAT_TAKEANIMOJI = "message_chat_takeanimoji";
    public final static String MESSAGE_CHAT_ANIMOJI_SEND = "message_chat_animoji_send";
    public final static String MESSAGE_CHAT_ALBUM_SEND = "message_chat_album_send";
    public final static String MESSAGE_CHAT_TAKEPHOTO_SEND = "message_chat_takephoto_send";
    public final static String MESSAGE_CHAT_TAKEVIDEO_SEND = "message_chat_takevideo_send";

    public final static String OTHERS_SAYHELLO = "others_sayhello";

    public final static String SAYHELLO_TAKEVIDEO = "sayhello_takevideo";
    public final static String SAYHELLO_TAKEPICTURE = "sayhello_takepicture";

    public final static String REGISTER_WITHFACE = "register_withface";

    public final static String REGISTER_LIVENESS_SUCCESS = "register_liveness_success";
    public final static String REGISTER_LIVENESS_FAIL = "register_liveness_fail";
    public final static String REGISTER_AVATARCONFIRM_CONTINUE = "register_avatarconfirm_continue";
    public final static String REGISTER_AVATARCONFIRM_BACK = "register_avatarconfirm_back";
    public final static String REGISTER_AVATARCONFIRM_MODIFY_SELECT = "register_avatarconfirm_modify_select";

    public final static String REGISTER_AVATARCONFIRM_MODIFY_SELECT_SUCESS = "register_avatarconfirm_modify_select_sucess";
    public final static String REGISTER_NAME_CONTINUE = "register_name_continue";
    public final static String REGISTER_NAME_BACK = "register_name_back";

    public final static String REGISTER_PHONENUMBER_CONTINUE = "register_phonenumber_continue";
    public final static String REGISTER_PHONENUMBER_BACK = "register_phonenumber_back";
    public final static String REGISTER_VERIFICATIONCODE_SUCESS = "register_verificationcode_sucess";
    public final static String REGISTER_VERIFICATIONCODE_ERROR = "register_verificationcode_error";
    public final static String REGISTER_VERIFICATIONCODE_RETRIEVE = "register_verificationcode_retrieve";
    public final static String REGISTER_CONSTELLATION_CONTINUE = "register_constellation_continue";
    public final static String REGISTER_CONSTELLATION_BACK = "register_constellation_back";
    /**
     * Holds the same string as REGISTER_VERIFICATIONCODE_RETRIEVE, so reports made through either
     * constant arrive as one identifier.
     */
    public final static String REGISTER_VERIFICATIONCODE_RETRIEVE_ALT = "register_verificationcode_retrieve";
    public final static String LOGIN_WITHFACE = "login_withface";
    public final static String LOGIN_LIVENESS_SUCCESS = "login_liveness_success";
    public final static String LOGIN_LIVENESS_FAIL = "login_liveness_fail";
    public final static String LOGIN_PHONENUMBER_CONTINUE = "login_phonenumber_continue";
    public final static String LOGIN_PHONENUMBER_BACK = "login_phonenumber_back";
    public final static String LOGIN_PHONENUMBER_NEWREGISTER = "login_phonenumber_newregister";
    public final static String LOGIN_VERIFICATIONCODE_SUCCESS = "login_verificationcode_success";
    public final static String LOGIN_VERIFICATIONCODE_FAIL = "login_verificationcode_fail";
    public final static String LOGIN_SUCCESS = "login_success";
    public final static String LOGIN_FAIL = "login_fail";
    public final static String LOCATION_LOCATIONPERMISSION = "location_locationpermission";
    public final static String LOGIN_PHONENUMBER_CANCEL = "login_phonenumber_cancel";

    public final static String RECORD_TAKEPHOTO = "record_takephoto";
    public final static String RECORD_FXSELECT = "record_fxselect";
    public final static String RECORD_FXDOWNLOAD = "record_fxdownload";
    public final static String RECORD_FILTERSELECT = "record_filterselect";
    public final static String RECORD_TAKEVIDEO = "record_takevideo";
    public final static String RECORD_ADJUSTSHAPE = "record_adjustshape";
    public final static String RECORD_ADJUSTSKIN = "record_adjustskin";

    public final static String POST_SHARE="post_share";

    public final static String MYSTERY_SHARE="mystery_share";
    public final static String FRIEND_ADDFRIEND="friend_addfriend";


    public final static String PASTER_DOWNLOAD="paster_download";
    public final static String PASTER_USE="paster_use";
    public final static String FILTER_USE="filter_use";
    public final static String PASTER_PUBLISH="paster_publish";
    public final static String FILTER_PUBLISH="filter_publish";

    /**
     * Registers every timing point under "Rainbow_Performance" with a single "loadTime" measure,
     * and stores the context for later network lookups. Four points (app_start_time,
     * video_load_time, fence_load_time, aoi_load_time) also declare a "netEnv" dimension; the
     * other eight pass null. Registration runs whatever the monkey and UT flags say, so it may
     * happen before initUTAnalytics. It should run before any report method, because it is the
     * only place contextRef is set.
     */
    public static void initAppMonitor(Context context){
        contextRef = new WeakReference<Context>(context);
        // The dimension name "netEnv" must match the key the report methods pass to
        // DimensionValueSet.setValue, and each of the four dimensioned points gets its own set
        // holding just that one name.
        DimensionSet appStartTimeDimenssionSet = DimensionSet.create();
        appStartTimeDimenssionSet.addDimension("netEnv");
        AppMonitor.register("Rainbow_Performance", "app_start_time", MeasureSet.create().addMeasure("loadTime"), appStartTimeDimenssionSet);
        // Points registered with null dimensions are fed only through begin/end pairs from the
        // record methods, or, in the case of register_time, also through a commit with a null
        // DimensionValueSet.
        AppMonitor.register("Rainbow_Performance", "feed_load_time", MeasureSet.create().addMeasure("loadTime"), null);
        AppMonitor.register("Rainbow_Performance", "face_scan_time", MeasureSet.create().addMeasure("loadTime"), null);

        DimensionSet videoLoadTimeDimensionSet = DimensionSet.create();
        videoLoadTimeDimensionSet.addDimension("netEnv");
        AppMonitor.register("Rainbow_Performance", "video_load_time", MeasureSet.create().addMeasure("loadTime"), videoLoadTimeDimensionSet);

        DimensionSet fenceLoadTimeDimensionSet = DimensionSet.create();
        fenceLoadTimeDimensionSet.addDimension("netEnv");
        AppMonitor.register("Rainbow_Performance", "fence_load_time", MeasureSet.create().addMeasure("loadTime"), fenceLoadTimeDimensionSet);

        DimensionSet aoiLoadTimeDimensionSet = DimensionSet.create();
        aoiLoadTimeDimensionSet.addDimension("netEnv");
        AppMonitor.register("Rainbow_Performance", "aoi_load_time", MeasureSet.create().addMeasure("loadTime"), aoiLoadTimeDimensionSet);

        // register_time is the only point fed both ways: recordRegisterTime times it with
        // begin/end, and reportRegisterTime commits a value the caller measured.
        AppMonitor.register("Rainbow_Performance", "register_time", MeasureSet.create().addMeasure("loadTime"), null);

        AppMonitor.register("Rainbow_Performance", "scan_upload_avatar_time", MeasureSet.create().addMeasure("loadTime"), null);

        AppMonitor.register("Rainbow_Performance", "get_face_att_time", MeasureSet.create().addMeasure("loadTime"), null);

        AppMonitor.register("Rainbow_Performance", "face_11_comparison_time", MeasureSet.create().addMeasure("loadTime"), null);

        AppMonitor.register("Rainbow_Performance", "search_db_time", MeasureSet.create().addMeasure("loadTime"), null);

        AppMonitor.register("Rainbow_Performance", "blacklist_judge_time", MeasureSet.create().addMeasure("loadTime"), null);

    }

    /**
     * Only flips the flag and does no SDK setup of its own. Calling it more than once has the same
     * effect as calling it once.
     */
    public static void initUTAnalytics(){
        utAnalyticsEnabled = true;
    }

    /**
     * Can be toggled at any time. Turning it on silences gated calls at once, including an end
     * call whose matching begin already went through; turning it off lets calls through again.
     */
    public static void setMonkeyEnv(boolean monkey){
        monkeyEnv = monkey;
    }

    /**
     * Picks the MobclickAgent overload by whether parameters were given. A null map uses the
     * name-only call and also writes a log line tagged "umeng". A non-null map, even an empty one,
     * goes through the map overload with no log line. For example, onEvent(ctx, HOMEPAGE_LIKE,
     * null) logs "event homepage_like" and then reports it.
     */
    public static void onEvent(Context context, String eventName, Map<String, String> map){
        if(monkeyEnv || !utAnalyticsEnabled){ return;}
        if(map == null) {
            LogUtils.i("umeng", "event " + eventName);
            MobclickAgent.onEvent(context, eventName);
        }else{
            MobclickAgent.onEvent(context, eventName, map);
        }
    }

    /**
     * Wraps one value under the key "filter_name" and delegates to onEvent. The gate is checked
     * here as well, so no map is built while tracking is off. A null filterName is stored as it
     * is, because HashMap accepts null values.
     */
    public static void onEventFilter(Context context, String eventName, String filterName){
        if(monkeyEnv || !utAnalyticsEnabled) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("filter_name", filterName);
        onEvent(context, eventName, map);
    }

    /**
     * Same shape as onEventFilter, but the value goes under "paster_id". Whatever string is passed
     * as pasterName becomes that id value.
     */
    public static void onEventPaster(Context context, String eventName, String pasterName){
        if(monkeyEnv || !utAnalyticsEnabled) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("paster_id", pasterName);
        onEvent(context, eventName, map);
    }

    /**
     * Switches the UT page while the activity stays alive. It calls pageDisAppear on the
     * activity's current page before pageAppearDonotSkip opens pageName, so the new page hit
     * starts after the old one ends. A null activity is ignored, and so is one that is already
     * finishing, so no page hit is opened for a screen being torn down.
     */
    public static void onFragmentResume(Activity context, String pageName){
        if(monkeyEnv || !utAnalyticsEnabled) return;
        if(context != null && !context.isFinishing()){
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(context);
            UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(context, pageName);
        }
    }

    /**
     * Unlike the other page hooks, neither this method nor onPageStart checks the monkey or UT
     * flags. These calls reach MobclickAgent even before initUTAnalytics and during monkey runs.
     */
    public static void onPageEnd(String pageName){
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * The name is passed through unchanged, so it should be the same string later given to
     * onPageEnd.
     */
    public static void onPageStart(String pageName){
        MobclickAgent.onPageStart(pageName);
    }

    /**
     * Reports the pause to MobclickAgent, then closes the current UT page for this context; it is
     * the counterpart of onResume.
     */
    public static void onPause(Context context){
        if(monkeyEnv || !utAnalyticsEnabled) return;

        MobclickAgent.onPause(context);
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(context);
    }

    /**
     * The UT page is named after the context's runtime class simple name; for example, an activity
     * of class MainActivity is reported as "MainActivity". A RuntimeException from the UT call is
     * printed and swallowed so tracking cannot break the resume path. MobclickAgent.onResume runs
     * before the try block and is not covered by it.
     */
    public static void onResume(Context context){
        if(monkeyEnv || !utAnalyticsEnabled) return;
        MobclickAgent.onResume(context);
        try {
            UTAnalytics.getInstance().getDefaultTracker().pageAppear(context,context.getClass().getSimpleName());
        }catch (RuntimeException e){
            e.printStackTrace();
        }

    }

    /**
     * Shorthand with no extra properties; the three-argument form still adds login_nick.
     */
    public static void onUTPageClick(String pageName,String buttonName){
        onUTPageClick(pageName, buttonName, null);
    }

    /**
     * Builds a UT control hit for buttonName on pageName and attaches the cached nick. The
     * caller's map is written to directly, so it must accept put. It gains the "login_nick" key
     * after the call, and any login_nick it already held is overwritten. With a null map, a new
     * HashMap carries only that key.
     */
    public static void onUTPageClick(String pageName, String buttonName,Map<String,String> options) {
        if(monkeyEnv || !utAnalyticsEnabled) return;
        UTHitBuilders.UTHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(pageName,
                buttonName);
        if(options == null){
            options = new HashMap<String, String>();
        }
        options.put("login_nick", loginNick);
        builder.setProperties(options);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * Passes the new name to the UT tracker's updatePageName for this context, gated like the
     * other UT calls.
     */
    public static void updatePageName(Context context, String pageName){
        if(monkeyEnv || !utAnalyticsEnabled) return;
        UTAnalytics.getInstance().getDefaultTracker().updatePageName(context, pageName);
    }

    /**
     * Checks only the UT flag, not the monkey flag, so during monkey runs the account still
     * reaches UTAnalytics and loginNick is still updated. The nick is cached after the SDK call,
     * so if that call throws, loginNick keeps its previous value.
     */
    public static void updateUserAccount(String pid, String nick){
        if(!utAnalyticsEnabled){return; }
        UTAnalytics.getInstance().updateUserAccount(pid , nick);
        loginNick = nick;
    }

    /**
     * The caller passes loadTime already measured, so no begin/end state is involved. The network
     * type is read when this method runs, not when the timing started. With no stored context, or
     * one that has been collected, netEnv is the empty string and the value is still committed.
     */
    public static void reportAoiLoadTime(long loadTime){
        String netEnv = "";
        if(contextRef != null && contextRef.get() != null){
            netEnv = NetworkUtils.getNetworkType(contextRef.get());
        }

        // The "netEnv" and "loadTime" keys match the dimension and measure that initAppMonitor
        // registered for aoi_load_time.
        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        dimensionValueSet.setValue("netEnv", netEnv);
        MeasureValueSet measureValueSet = MeasureValueSet.create();
        measureValueSet.setValue("loadTime", loadTime);
        commitMeasure("aoi_load_time", dimensionValueSet, measureValueSet);

    }

    /**
     * Same steps as reportAoiLoadTime, committed to app_start_time. The network lookup and value
     * sets are built even when tracking is off, because the gate is checked only inside
     * commitMeasure.
     */
    public static void reportAppLaunchTime(long loadTime){
        String netEnv = "";
        if(contextRef != null && contextRef.get() != null){
            netEnv = NetworkUtils.getNetworkType(contextRef.get());
        }

        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        dimensionValueSet.setValue("netEnv", netEnv);
        MeasureValueSet measureValueSet = MeasureValueSet.create();
        measureValueSet.setValue("loadTime", loadTime);
        commitMeasure("app_start_time", dimensionValueSet, measureValueSet);
    }

    /**
     * Same pattern, committed to fence_load_time, which is also registered with the "netEnv"
     * dimension.
     */
    public static void reportFenceLoadTime(long loadTime){
        String netEnv = "";
        if(contextRef != null && contextRef.get() != null){
            netEnv = NetworkUtils.getNetworkType(contextRef.get());
        }

        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        dimensionValueSet.setValue("netEnv", netEnv);
        MeasureValueSet measureValueSet = MeasureValueSet.create();
        measureValueSet.setValue("loadTime", loadTime);
        commitMeasure("fence_load_time", dimensionValueSet, measureValueSet);
    }

    /**
     * Commits with a null DimensionValueSet, matching register_time's registration without
     * dimensions, so no network lookup is made.
     */
    public static void reportRegisterTime(long loadTime){
        MeasureValueSet measureValueSet = MeasureValueSet.create();
        measureValueSet.setValue("loadTime", loadTime);
        commitMeasure("register_time", null, measureValueSet);
    }

    /**
     * Same pattern as the other dimensioned reports, committed to video_load_time.
     */
    public static void reportVideoLoadTime(long loadTime){

        String netEnv = "";
        if(contextRef != null && contextRef.get() != null){
            netEnv = NetworkUtils.getNetworkType(contextRef.get());
        }

        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        dimensionValueSet.setValue("netEnv", netEnv);
        MeasureValueSet measureValueSet = MeasureValueSet.create();
        measureValueSet.setValue("loadTime", loadTime);
        commitMeasure("video_load_time", dimensionValueSet, measureValueSet);
    }

    /**
     * Each record method maps true to beginMeasure and false to endMeasure on one named point,
     * with measure "loadTime". Calls must be paired, begin first, on the same point; these points
     * carry no dimensions.
     */
    public static void recordBlackListJudgeTime(boolean isBegin){
        if(isBegin){
            beginMeasure("blacklist_judge_time", "loadTime");
        }else{
            endMeasure("blacklist_judge_time", "loadTime");
        }
    }

    /**
     * Same begin/end switch on face_11_comparison_time.
     */
    public static void recordFaceComparisonTime(boolean isBegin){
        if(isBegin){
            beginMeasure("face_11_comparison_time", "loadTime");
        }else{
            endMeasure("face_11_comparison_time", "loadTime");
        }
    }

    /**
     * Same begin/end switch on face_scan_time.
     */
    public static void recordFaceScanTime(boolean isBegin){
        if(isBegin){
            beginMeasure("face_scan_time", "loadTime");
        }else{
            endMeasure("face_scan_time", "loadTime");
        }
    }

    /**
     * Same begin/end switch on feed_load_time.
     */
    public static void recordFeedLoadTime(boolean isBegin){
        if(isBegin){
            beginMeasure("feed_load_time", "loadTime");
        }else{
            endMeasure("feed_load_time", "loadTime");
        }
    }

    /**
     * Same begin/end switch on get_face_att_time.
     */
    public static void recordGetFaceAttributeTime(boolean isBegin){
        if(isBegin){
            beginMeasure("get_face_att_time", "loadTime");
        }else{
            endMeasure("get_face_att_time", "loadTime");
        }
    }

    /**
     * Times register_time with begin/end; reportRegisterTime commits to the same point with a
     * value the caller measured instead.
     */
    public static void recordRegisterTime(boolean isBegin){
        if(isBegin){
            beginMeasure("register_time", "loadTime");
        }else{
            endMeasure("register_time", "loadTime");
        }
    }

    /**
     * Same begin/end switch on scan_upload_avatar_time.
     */
    public static void recordScanUploadAvatarTime(boolean isBegin){
        if(isBegin){
            beginMeasure("scan_upload_avatar_time", "loadTime");
        }else {
            endMeasure("scan_upload_avatar_time", "loadTime");
        }
    }

    /**
     * Same begin/end switch on search_db_time.
     */
    public static void recordSearchDBTime(boolean isBegin){
        if(isBegin){
            beginMeasure("search_db_time", "loadTime");
        }else{
            endMeasure("search_db_time", "loadTime");
        }
    }

    /**
     * Same begin/end switch, on the point named "length of time".
     */
    public static void recordStoryDetailTime(boolean isBegin){
        if(isBegin) {
            beginMeasure("length of time", "loadTime");
        }else{
            endMeasure("length of time", "loadTime");
        }
    }

    /**
     * All timing passes through these three private helpers. They fix the module to
     * "Rainbow_Performance" and hold the single gate check; pointValue names the measure, which is
     * "loadTime" at every call site here.
     */
    private static void beginMeasure(String pointName, String pointValue){
        if(monkeyEnv || !utAnalyticsEnabled) return;
        AppMonitor.Stat.begin("Rainbow_Performance", pointName, pointValue);
    }

    /**
     * The gate is checked separately at begin and at end, so a flag change between the two calls
     * can let one side through without the other.
     */
    private static void endMeasure(String pointName, String pointValue){
        if(monkeyEnv || !utAnalyticsEnabled) return;
        AppMonitor.Stat.end("Rainbow_Performance", pointName, pointValue);
    }

    /**
     * Commits one value set directly, with no begin/end pairing. dimensionValueSet is null for
     * register_time and a "netEnv" set for the four dimensioned points.
     */
    private static void commitMeasure(String pointName, DimensionValueSet dimensionValueSet, MeasureValueSet measureValueSet){
        if(monkeyEnv || !utAnalyticsEnabled) return;
        AppMonitor.Stat.commit("Rainbow_Performance", pointName, dimensionValueSet, measureValueSet);
    }
}
