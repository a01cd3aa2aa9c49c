/*
 * Sends usage analytics to two tracking back ends and records performance timings through
 * AppMonitor under the module "Rainbow_Performance". Lifecycle, page and click calls are forwarded
 * to MobclickAgent and to the tracker reached through a_2.a().e(). Timing metrics are either
 * committed whole by the report methods or bracketed by the record methods' begin/end pairs. Three
 * static fields are shared across calls: mIsMonkeyEnv suppresses most forwarding, mContext (set by
 * initAppMonitor) supplies the network type, and mUid (set by initUTAnalytics) is attached to
 * click events. initAppMonitor should run before any timing call so the monitor points exist, and
 * initUTAnalytics before onUTPageClick so mUid is filled.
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
import com.ut.mini.a_2;
import com.ut.mini.e;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and no constructor is declared, so an instance carries no state; all
 * behaviour lives in the three static fields below.
 */
public class MobclickAgentUtil {

    /**
     * Held weakly so this class does not keep the Context alive; get() can return null once it is
     * collected, so each reader checks both the reference and its referent.
     */
    private static WeakReference<Context> mContext;
    /**
     * When true, most forwarding methods return at once. onPageStart, onPageEnd, initAppMonitor
     * and initUTAnalytics never read it, so they still reach their SDKs.
     */
    private static boolean mIsMonkeyEnv = false;
    /**
     * Starts empty and is replaced only by initUTAnalytics; onUTPageClick sends whatever value it
     * holds at call time under the key login_nick.
     */
    private static String mUid = "";

    /**
     * Can be flipped at any time; it only affects calls made after the change, and a begin already
     * sent keeps its matching end suppressed if the flag turns on in between.
     */
    public static void setMonkeyEnv(boolean isMonkey) {
        mIsMonkeyEnv = isMonkey;
    }

    /**
     * Forwards the resume to MobclickAgent first, then logs and hands the tracker the Context
     * together with its class's simple name, so the page is identified by the Activity or other
     * Context subclass, not by a caller-chosen name.
     */
    public static void onResume(Context context) {
        if (mIsMonkeyEnv) return;
        MobclickAgent.b(context);
        LogUtils.i("umeng", "onResume "+context.getClass().getSimpleName());
        // Calls a_2.a().e() again rather than caching it, so each call uses whatever instance
        // a_2.a() returns at that moment.
        a_2.a().e().b(context, context.getClass().getSimpleName());
    }

    /**
     * Counterpart of onResume for the same two back ends, without logging; the tracker call takes
     * only the Context, with no page name.
     */
    public static void onPause (Context context) {
        if (mIsMonkeyEnv) return;
        MobclickAgent.a(context);
        a_2.a().e().c(context);
    }

    /**
     * A null map selects the MobclickAgent overload that takes only the event name and is the only
     * path that logs; a non-null map, even an empty one, goes to the three-argument overload
     * without logging.
     */
    public static void onEvent (Context context, String event, Map<String, String> params) {
        if (mIsMonkeyEnv) return;
        if (params == null) {
            LogUtils.i("umeng", "event "+ event);
            MobclickAgent.c(context, event);
        } else {
            MobclickAgent.a(context, event, params);
        }
    }

    /**
     * Passes the name straight to MobclickAgent with no monkey check, so page timing is still
     * forwarded when mIsMonkeyEnv is true.
     */
    public static void onPageStart(String name) {
        MobclickAgent.a(name);
    }

    /**
     * Should be called with the same name that was passed to onPageStart; like it, this ignores
     * mIsMonkeyEnv.
     */
    public static void onPageEnd(String name) {
        MobclickAgent.b(name);
    }

    /**
     * Wraps pasterName in a one-entry map under the key paster_id and routes it through onEvent,
     * so it always takes the map overload and never logs.
     */
    public static void onEventPaster(Context context, String event, String pasterName) {
        // Checked here as well as in onEvent so the map is not built when tracking is suppressed.
        if (mIsMonkeyEnv) return;
        Map<String, String> map = new HashMap<>();
        map.put("paster_id", pasterName);
        onEvent(context, event, map);
    }

    /**
     * Same shape as onEventPaster but with the key filter_name; for example event "filter_use"
     * with filterName "mono" sends {filter_name=mono}.
     */
    public static void onEventFilter(Context context, String event, String filterName) {
        if (mIsMonkeyEnv) return;
        Map<String, String> map = new HashMap<>();
        map.put("filter_name", filterName);
        onEvent(context, event, map);
    }

    /**
     * Gives the tracker a caller-chosen page name for the Context instead of the class simple name
     * that onResume uses.
     */
    public static void updatePageName(Context context, String pageName) {
        if (mIsMonkeyEnv) return;
        a_2.a().e().c(context, pageName);
    }

    /**
     * Registers 12 monitor points, all in module "Rainbow_Performance" and each with the single
     * measure "loadTime". Four of them (app_start_time, video_load_time, fence_load_time,
     * aoi_load_time) also declare the dimension "netEnv". The names registered here must match,
     * character for character, the names used by the report and record methods below. None of this
     * is gated by mIsMonkeyEnv.
     */
    public static void initAppMonitor(Context context) {
        // Stored before registration so the report methods can look up the network type later; a
        // later call replaces the reference.
        mContext = new WeakReference<Context>(context);

        //初始化AppMonitor(应用实时质量服务SDK)
        {
            // The dimension "netEnv" and measure "loadTime" declared here are the keys
            // reportAppLaunchTime later sets on its value sets.
            String monitorPointName = "app_start_time";
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("netEnv");
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), dimensionSet);
        }
        {
            // Registered without a dimension set because this point is timed only through
            // recordFeedLoadTime's begin/end pair, which carries no dimension values.
            String monitorPointName = "feed_load_time";
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), null);
        }
        {
            String monitorPointName = "face_scan_time";
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), null);
        }
        {
            String monitorPointName = "video_load_time";
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("netEnv");
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), dimensionSet);
        }
        {
            String monitorPointName = "fence_load_time";
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("netEnv");
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), dimensionSet);
        }
        {
            String monitorPointName = "aoi_load_time";
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("netEnv");
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), dimensionSet);
        }
        {
            // This point is fed two ways: recordRegisterTime brackets it with begin/end, and
            // reportRegisterTime commits a value directly with a null dimension set, matching the
            // null registered here.
            String monitorPointName = "register_time";
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), null);
        }
        {
            String monitorPointName = "scan_upload_avatar_time";
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), null);
        }
        {
            String monitorPointName = "get_face_att_time";
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), null);
        }
        {
            String monitorPointName = "face_11_comparison_time";
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), null);
        }
        {
            String monitorPointName = "search_db_time";
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), null);
        }
        {
            String monitorPointName = "blacklist_judge_time";
            AppMonitor.register("Rainbow_Performance", monitorPointName, MeasureSet.create().addMeasure("loadTime"), null);
        }
    }

    /**
     * Single place where direct commits are gated by mIsMonkeyEnv; the module string must stay
     * identical to the one used in initAppMonitor or the commit names an unregistered point.
     */
    private static void commitPerformanceMonitor(String monitorPointName, DimensionValueSet dimensionValueSet, MeasureValueSet measureValueSet) {
        if (mIsMonkeyEnv) return;
        AppMonitor.Stat.commit("Rainbow_Performance", monitorPointName, dimensionValueSet, measureValueSet);
    }

    /**
     * Commits one launch-time sample under app_start_time. For loadTime 850 the measure set holds
     * loadTime=850 and the dimension set holds netEnv set to whatever NetworkUtils.getNetworkType
     * returns for the stored Context.
     */
    public static void reportAppLaunchTime(long loadTime) {
        String netEnv = "";
        // If initAppMonitor never ran or the Context was collected, netEnv is left as the empty
        // string and the sample is still committed.
        if (mContext != null && mContext.get() != null) {
            netEnv = NetworkUtils.getNetworkType(mContext.get());
        }
        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        dimensionValueSet.setValue("netEnv", netEnv);
        MeasureValueSet measureValueSet = MeasureValueSet.create();
        measureValueSet.setValue("loadTime", loadTime);
        String monitorPointName = "app_start_time";
        // The network lookup above runs even when mIsMonkeyEnv is true; only this commit is
        // skipped.
        commitPerformanceMonitor(monitorPointName, dimensionValueSet, measureValueSet);
    }

    /**
     * The third argument is the measure name, here always "loadTime"; the point and measure must
     * match a registered pair for the SDK to accept the begin.
     */
    private static void beginPerformanceMonitor(String monitorPointName, String monitorName) {
        if (mIsMonkeyEnv) return;
        AppMonitor.Stat.begin("Rainbow_Performance", monitorPointName, monitorName);
    }

    /**
     * Must use the same point and measure names as the earlier begin so the two calls pair up.
     */
    private static void endPerformanceMonitor(String monitorPointName, String monitorName) {
        if (mIsMonkeyEnv) return;
        AppMonitor.Stat.end("Rainbow_Performance", monitorPointName, monitorName);
    }

    /**
     * true sends the begin and false sends the end for feed_load_time; the caller is responsible
     * for calling true before false, as this method keeps no record of whether a begin was sent.
     */
    public static void recordFeedLoadTime(boolean start) {
        String monitorPointName = "feed_load_time";
        if (start) {
            beginPerformanceMonitor(monitorPointName, "loadTime");
        } else {
            endPerformanceMonitor(monitorPointName, "loadTime");
        }
    }

    /**
     * Same begin/end switch for face_scan_time, which was registered without a netEnv dimension.
     */
    public static void recordFaceScanTime(boolean start) {
        String monitorPointName = "face_scan_time";
        if (start) {
            beginPerformanceMonitor(monitorPointName, "loadTime");
        } else {
            endPerformanceMonitor(monitorPointName, "loadTime");
        }
    }

    /**
     * Identical steps to reportAppLaunchTime but committed under video_load_time, one of the four
     * points registered with the netEnv dimension.
     */
    public static void reportVideoLoadTime(long loadTime) {
        String netEnv = "";
        if (mContext != null && mContext.get() != null) {
            netEnv = NetworkUtils.getNetworkType(mContext.get());
        }
        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        dimensionValueSet.setValue("netEnv", netEnv);
        MeasureValueSet measureValueSet = MeasureValueSet.create();
        measureValueSet.setValue("loadTime", loadTime);
        String monitorPointName = "video_load_time";
        commitPerformanceMonitor(monitorPointName, dimensionValueSet, measureValueSet);
    }

    /**
     * Same flow committed under fence_load_time; the Context lookup again falls back to an empty
     * netEnv when no Context is available.
     */
    public static void reportFenceLoadTime(long loadTime) {
        String netEnv = "";
        if (mContext != null && mContext.get() != null) {
            netEnv = NetworkUtils.getNetworkType(mContext.get());
        }
        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        dimensionValueSet.setValue("netEnv", netEnv);
        MeasureValueSet measureValueSet = MeasureValueSet.create();
        measureValueSet.setValue("loadTime", loadTime);
        String monitorPointName = "fence_load_time";
        commitPerformanceMonitor(monitorPointName, dimensionValueSet, measureValueSet);
    }

    /**
     * Same flow committed under aoi_load_time, the last of the four points that carry netEnv.
     */
    public static void reportAoiLoadTime(long loadTime) {
        String netEnv = "";
        if (mContext != null && mContext.get() != null) {
            netEnv = NetworkUtils.getNetworkType(mContext.get());
        }
        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        dimensionValueSet.setValue("netEnv", netEnv);
        MeasureValueSet measureValueSet = MeasureValueSet.create();
        measureValueSet.setValue("loadTime", loadTime);
        String monitorPointName = "aoi_load_time";
        commitPerformanceMonitor(monitorPointName, dimensionValueSet, measureValueSet);
    }

    /**
     * Bracketing form of the register_time metric; see reportRegisterTime for the direct form that
     * shares the same point.
     */
    public static void recordRegisterTime(boolean start) {
        String monitorPointName = "register_time";
        if (start) {
            beginPerformanceMonitor(monitorPointName, "loadTime");
        } else {
            endPerformanceMonitor(monitorPointName, "loadTime");
        }
    }

    /**
     * Commits a caller-measured value, e.g. 1200 becomes loadTime=1200, with no dimension values,
     * matching the null dimension set registered for register_time.
     */
    public static void reportRegisterTime(long loadTime) {
        MeasureValueSet measureValueSet = MeasureValueSet.create();
        measureValueSet.setValue("loadTime", loadTime);
        String monitorPointName = "register_time";
        // Null is passed for the dimension values because no dimension was registered for this
        // point; there is no network lookup here.
        commitPerformanceMonitor(monitorPointName, null, measureValueSet);
    }

    /**
     * Begin/end switch for scan_upload_avatar_time; nothing prevents two begins in a row, so the
     * pairing rests entirely on the caller.
     */
    public static void recordScanUploadAvatarTime(boolean start) {
        String monitorPointName = "scan_upload_avatar_time";
        if (start) {
            beginPerformanceMonitor(monitorPointName, "loadTime");
        } else {
            endPerformanceMonitor(monitorPointName, "loadTime");
        }
    }

    /**
     * Begin/end switch for get_face_att_time; note the point name differs from the method name and
     * must stay as registered.
     */
    public static void recordGetFaceAttributeTime(boolean start) {
        String monitorPointName = "get_face_att_time";
        if (start) {
            beginPerformanceMonitor(monitorPointName, "loadTime");
        } else {
            endPerformanceMonitor(monitorPointName, "loadTime");
        }
    }

    /**
     * Begin/end switch for face_11_comparison_time, registered without dimensions.
     */
    public static void recordFaceComparisonTime(boolean start) {
        String monitorPointName = "face_11_comparison_time";
        if (start) {
            beginPerformanceMonitor(monitorPointName, "loadTime");
        } else {
            endPerformanceMonitor(monitorPointName, "loadTime");
        }
    }

    /**
     * Begin/end switch for search_db_time.
     */
    public static void recordSearchDBTime(boolean start) {
        String monitorPointName = "search_db_time";
        if (start) {
            beginPerformanceMonitor(monitorPointName, "loadTime");
        } else {
            endPerformanceMonitor(monitorPointName, "loadTime");
        }
    }

    /**
     * Begin/end switch for blacklist_judge_time, the last point registered in initAppMonitor.
     */
    public static void recordBlackListJudgeTime(boolean start) {
        String monitorPointName = "blacklist_judge_time";
        if (start) {
            beginPerformanceMonitor(monitorPointName, "loadTime");
        } else {
            endPerformanceMonitor(monitorPointName, "loadTime");
        }
    }

    /**
     * Lets a fragment report itself by name while its Activity stays the tracker's page object:
     * the same one-argument call that onPause makes runs first, then a call carrying the Activity
     * and the caller's page name.
     */
    public static void onFragmentResume(Activity act, String pageName) {
        if (mIsMonkeyEnv) return;
        // A null Activity or one that is finishing is skipped, so nothing reaches the tracker
        // during teardown.
        if (act == null || act.isFinishing()) return;
        a_2.a().e().c(act);
        a_2.a().e().a(act, pageName);
    }

    /**
     * Convenience form that passes a null map, which the three-argument overload replaces with a
     * fresh one.
     */
    public static void onUTPageClick(String page, String event) {
        onUTPageClick(page, event, null);
    }

    /**
     * Builds a tracker event from page and event names, adds login_nick, and sends it. A
     * caller-supplied map is changed in place, so it must be mutable, and the caller sees the
     * added login_nick key afterwards; an existing login_nick entry is overwritten.
     */
    public static void onUTPageClick(String page, String event, Map<String, String> params) {
        if (mIsMonkeyEnv) return;
        e.a builder = new e.a(page, event);
        if (params == null) {
            // A fresh HashMap is created so the login_nick entry can always be added, even for
            // events that had no parameters.
            params = new HashMap<>();
        }
        // Uses mUid as it stands now, so clicks sent before initUTAnalytics carry an empty
        // login_nick.
        params.put("login_nick", mUid);
        builder.a(params);
        a_2.a().e().a(builder.a());
    }

    /**
     * Initialises the tracker with the key and user id, then caches uid so later onUTPageClick
     * calls attach it; there is no monkey check, so this runs in every environment.
     */
    public static void initUTAnalytics(String appKey, String uid) {
        a_2.a().a(appKey, uid);
        // Assigned after the tracker call, so if that call throws, mUid keeps its previous value.
        mUid = uid;
    }

    /**
     * Page-name constants share the prefix "Page_LAN"; the strings are sent as they stand, so
     * renaming a value changes the page name the back end receives.
     */
    public static final String UT_PAGE_CONTENT_DETAIL = "Page_LANContentDetail";
    public static final String UT_PAGE_ALL_TAG = "Page_LANAllTag";
    public static final String UT_PAGE_HOME = "Page_LANHome";
    public static final String UT_PAGE_LANEXPLORE = "Page_LANLanExplore";
    public static final String UT_PAGE_LIKE_USER = "Page_LANLikeUser";
    public static final String UT_PAGE_LANUSER = "Page_LANLanUser";


    public static final String UT_PAGE_EDITPROFILE = "Page_LANEditProfile";
    public static final String UT_PAGE_ADD_FRIEND = "Page_LANAddFriend";
    public static final String UT_PAGE_SETTING = "Page_LANSetting";

    public static final String UT_PAGE_MESSAGE = "Page_LANMessage";
    public static final String UT_PAGE_MSG_CHAT = "Page_LANMessageChat";
    public static final String UT_PAGE_MSG_LIKE = "Page_LANMessageLike";
    public static final String UT_PAGE_MSG_NEW_FRIEND = "Page_LANMessageNewFriend";
    public static final String UT_PAGE_MSG_COMMENT = "Page_LANMessageComment";

    /**
     * Login and registration page names follow; as with the others, only the string value matters
     * to the tracker, not the constant's name.
     */
    public static final String UT_PAGE_LOGIN_FACE = "Page_LANFaceLogin";
    public static final String UT_PAGE_LOGIN_MOBILE = "Page_LANMobileLogin";

    public static final String UT_PAGE_REG_FACE_SCAN = "Page_LANRegFaceScan";
    public static final String UT_PAGE_REG_MOBILE = "Page_LANRegMobile";
    public static final String UT_PAGE_REG_GPS = "Page_LANRegGPS";
    public static final String UT_PAGE_REG_GUIDE = "Page_LANRegGuide";
    public static final String UT_PAGE_REG_CODE = "Page_LANRegCode";
    public static final String UT_PAGE_REG_NICK = "Page_LANRegNick";
    public static final String UT_PAGE_REG_ASTRO = "Page_LANRegAstro";
    public static final String UT_PAGE_REG_PROTRAIT = "Page_LANRegPortrait";


    public static final String UT_PAGE_FXCAMERA = "Page_LANFxCamera";
    public static final String UT_PAGE_FXCAMERA_PREVIEW = "Page_LANFxCameraPreview";
    public static final String UT_PAGE_FXCAMERA_COVER = "Page_LANFxCameraCover";
    public static final String UT_PAGE_FXCAMERA_SENT = "Page_LANFxCameraSent";
    public static final String UT_PAGE_AVATARCAMERA = "Page_LANAvatarCamera";
    public static final String UT_PAGE_LANAVATAR_CAMERA_PREVIEW = "Page_LANAvatarCameraPreview";
    public static final String UT_PAGE_LANAVATAR_CAMERA_SENT = "Page_LANAvatarCameraSent";
    public static final String UT_PAGE_FACECAMERA = "Page_LANFaceCamera";
    public static final String UT_PAGE_AVATAR_INITIAL = "Page_LANAvatarInitial";
    public static final String UT_PAGE_AVATAR_SELECT = "Page_LANAvatarSelect";

    public static final String UT_PAGE_PROFILE_MY = "Page_LANProfileMy";
    public static final String UT_PAGE_PROFILE_OTHER = "Page_LANProfileOther";
    public static final String UT_PAGE_PROFILE_UNKNOW = "Page_LANProfileUnknow";
    public static final String UT_PAGE_FACE_PROFILE_MY = "Page_LANFaceProfileMy";
    public static final String UT_PAGE_FACE_PROFILE_OTHER = "Page_LANFaceProfileOther";
    public static final String UT_PAGE_FACE_PROFILE_UNKNOW = "Page_LANFaceProfileUnknow";
    public static final String UT_PAGE_FACE_PROFILE_ADDTAG = "Page_LANFaceProfileAddTag";
    public static final String UT_PAGE_FACE_PROFILE_LIKE = "Page_LANFaceProfileLike";
    public static final String UT_PAGE_FACE_PROFILE_COMMENT = "Page_LANFaceProfileComment";

    /**
     * Event-name constants follow; the strings are case-sensitive, so "Facescan_..." and
     * "facescan_..." names count as different events.
     */
    public static final String EVENT_CHANGEROLE_CONFIRM = "changerole_confirm";

    public static final String EVENT_ROLE_CHOOSE = "role_choose";
    public static final String EVENT_FIRSTROLECHOICE_BACK = "firstrolechoice_back";
    public static final String EVENT_FIRSTROLECHOICE_TOAST = "firstrolechoice_toast";
    public static final String EVENT_GUIDE_START_FACESCAN = "guide_startfacescan";
    public static final String EVENT_TAKEROLE_CONFIRM = "takerole_confirm";
    public static final String EVENT_ROLEPREVIEW_TAKEROLE = "rolepreview_takerole";
    public static final String EVENT_ROLEPREVIEW_CHANGEROLE = "rolepreview_changerole";
    public static final String EVENT_HOMEPAGE_ADDFRIEND = "homepage_addfriend";
    public static final String EVENT_HOMEPAGE_COMMENT = "homepage_comment";
    public static final String EVENT_HOMEPAGE_VOLUME = "homepage_volume";
    public static final String EVENT_HOMEPAGE_CANCELLIKE = "homepage_cancellike";
    public static final String EVENT_HOMEPAGE_CLICK = "homepage_click";
    public static final String EVENT_HOMEPAGE_FENCEHINT = "homepage_fencehint";
    public static final String EVENT_HOMEPAGE_FACESCANHINT = "homepage_facescanhint";
    public static final String EVENT_HOMEPAGE_COMMENTLIST = "homepage_commentlist";
    public static final String EVENT_HOMEPAGE_LIKE = "homepage_like";
    public static final String EVENT_HOMEPAGE_LIKE_DOUBLECLICK = "homepage_like_doubleclick";
    public static final String EVENT_HOMEPAGE_DEADRINGER = "homepage_deadringer";
    public static final String EVENT_HOMEPAGE_SWEEPFACE_PROFILEPHOTO = "homepage_sweepface_profilephoto";
    public static final String EVENT_HOMEPAGE_MYSTERY = "homepage_mystery";
    public static final String EVENT_HOMEPAGE_FACESCAN = "homepage_facescan";
    public static final String EVENT_HOMEPAGE_SLIDE = "homepage_slide";
    public static final String EVENT_HOMEPAGE_FENCEENCOUNTER_PROFILEPHOTO = "homepage_fenceencounter_profilephoto";


    public static final String EVENT_DETAIL_COMMENT = "detail_comment";
    public static final String EVENT_DETAIL_VOLUME = "detail_volume";
    public static final String EVENT_DETAIL_LIKE = "detail_like";
    public static final String EVENT_DETAIL_CANCELLIKE = "detail_cancellike";

    public static final String EVENT_POST_SHARE = "post_share";
    public static final String EVENT_MYSTERY_SHARE = "mystery_share";
    public static final String EVENT_LOCATION_PERMISSION = "location_locationpermission";
    public static final String EVENT_FRIEND_ADDFRIEND = "friend_addfriend";
    public static final String EVENT_MSG_CHAT_TAKE_ANIMOJI = "message_chat_takeanimoji";

    public static final String EVENT_LOGIN_PHONENUMBER_CONTINUE = "login_phonenumber_continue";
    public static final String EVENT_LOGIN_PHONENUMBER_NEW_REGISTER = "login_phonenumber_newregister";
    public static final String EVENT_LOGIN_PHONENUMBER_CANCEL = "login_phonenumber_cancel";
    public static final String EVENT_LOGIN_VERIFICATION_CODE_FAIL = "login_verificationcode_fail";
    public static final String EVENT_LOGIN_VERIFICATION_CODE_SUCCESS = "login_verificationcode_success";
    public static final String EVENT_LOGIN_FAIL = "login_fail";
    public static final String EVENT_LOGIN_SUCCESS = "login_success";
    public static final String EVENT_LOGIN_PHONENUMBER_BACK = "login_phonenumber_back";
    /**
     * Holds the same string as EVENT_REGISTER_VERIFICATION_CODE_RETRIEVE, so events sent under
     * either constant arrive under one name.
     */
    public static final String EVENT_LOGIN_VERIFICATION_CODE_RETRIEVE = "register_verificationcode_retrieve";
    public static final String EVENT_LOGIN_LIVENESS_SUCCESS = "login_liveness_success";
    public static final String EVENT_LOGIN_LIVENESS_FAIL = "login_liveness_fail";
    public static final String EVENT_LOGIN_WITH_FACE = "login_withface";

    public static final String EVENT_REGISTER_PHONENUMBER_CONTINUE = "register_phonenumber_continue";
    public static final String EVENT_REGISTER_AVATAR_CONFIRM_MODIFY_SELECT_SUCCESS = "register_avatarconfirm_modify_select_sucess";
    public static final String EVENT_REGISTER_AVATAR_CONFIRM_MODIFY_SELECT = "register_avatarconfirm_modify_select";
    public static final String EVENT_REGISTER_AVATAR_CONFIRM_CONTINUE = "register_avatarconfirm_continue";
    public static final String EVENT_REGISTER_LIVENESS_SUCCESS = "register_liveness_success";
    public static final String EVENT_REGISTER_LIVENESS_FAIL = "register_liveness_fail";
    public static final String EVENT_REGISTER_AVATAR_CONFIRM_BACK = "register_avatarconfirm_back";
    public static final String EVENT_REGISTER_VERIFICATION_CODE_FAIL = "register_verificationcode_error";
    public static final String EVENT_REGISTER_VERIFICATION_CODE_SUCCESS = "register_verificationcode_sucess";
    public static final String EVENT_REGISTER_WITH_FACE = "register_withface";
    /**
     * These Facescan names begin with an upper-case F, unlike the facescan_star and
     * facescan_unregister groups further down.
     */
    public static final String EVENT_FACESCAN_LIKE_IMPRESSION = "Facescan_like_impression";
    public static final String EVENT_FACESCAN_DISLIKE_IMPRESSION = "Facescan_dislike_impression";
    public static final String EVENT_FACESCAN_MESSAGE = "Facescan_message";
    public static final String EVENT_FACESCAN_REPLY = "Facescan_reply";
    public static final String EVENT_FACESCAN_NEWS = "Facescan_news";
    public static final String EVENT_FACESCAN_LOVE = "Facescan_love";
    public static final String EVENT_FACESCAN_FINISH = "Facescan_finish";
    public static final String EVENT_FACESCAN_SHARE_IMPRESSION = "Facescan_share_impression";
    public static final String EVENT_FACESCAN_SHARE_IMPRESSION_IGNORE = "Facescan_share_impression_ignore";
    public static final String EVENT_FACESCAN_SELF_EXIT = "Facescan_self_exit";
    public static final String EVENT_FACESCAN_LOVELIST = "Facescan_lovelist";
    public static final String EVENT_FACESCAN_ADD_FRIEND = "Facescan_addfriend";

    public static final String EVENT_REGISTER_CONSTELLATION_CONTINUE = "register_constellation_continue";
    public static final String EVENT_REGISTER_CONSTELLATION_BACK = "register_constellation_back";
    public static final String EVENT_REGISTER_PHONENUMBER_BACK = "register_phonenumber_back";
    public static final String EVENT_REGISTER_NAME_BACK = "register_name_back";
    public static final String EVENT_REGISTER_NAME_CONTINUE = "register_name_continue";
    public static final String EVENT_REGISTER_VERIFICATION_CODE_RETRIEVE = "register_verificationcode_retrieve";

    public static final String EVENT_MINE_ALLIMPRESSION = "mine_allimpression";
    public static final String EVENT_MINE_ADDPHOTOWALL = "mine_addphotowall";
    public static final String EVENT_MINE_ADDIMPRESSION = "mine_addimpression";
    public static final String EVENT_MSG_CHAT_ANIMOJI = "message_chat_animoji";
    public static final String EVENT_MSG_CHAT_ANIMOJI_SEND = "message_chat_animoji_send";
    public static final String EVENT_MESSAGE_CHAT = "message_chat";
    public static final String EVENT_MESSAGE_CHAT_EMOJI = "message_chat_emoji";
    public static final String EVENT_MESSAGE_CHAT_TEXT = "message_chat_text";
    public static final String EVENT_MESSAGE_CHAT_VOICE = "message_chat_voice";
    public static final String EVENT_MESSAGE_CHAT_ALBUM = "message_chat_album";
    public static final String EVENT_MESSAGE_CHAT_ALBUM_SEND = "message_chat_album_send";
    public static final String EVENT_MESSAGE_CHAT_TAKEPHOTO = "message_chat_takephoto";
    public static final String EVENT_MESSAGE_CHAT_TAKEPHOTO_SEND = "message_chat_takephoto_send";
    public static final String EVENT_MESSAGE_CHAT_TAKEVIDEO = "message_chat_takevideo";
    public static final String EVENT_MESSAGE_CHAT_TAKEVIDEO_SEND = "message_chat_takevideo_send";
    public static final String EVENT_MYIMPRESSION_ADD = "myimpression_add";
    public static final String EVENT_OTHERS_PROFILEPHOTO = "others_profilephoto";
    public static final String EVENT_OTHERS_SAYHELLO = "others_sayhello";
    public static final String EVENT_OTHERS_CHAT = "others_chat";
    public static final String EVENT_OTHERS_ALLIMPRESSION = "others_allimpression";
    public static final String EVENT_SAYHELLO_TAKEPICTURE = "sayhello_takepicture";
    public static final String EVENT_SAYHELLO_TAKEVIDEO = "sayhello_takevideo";
    public static final String EVENT_RECORD_TAKE_PHOTO = "record_takephoto";
    public static final String EVENT_RECORD_TAKE_VIDEO = "record_takevideo";
    public static final String EVENT_RECORD_FXDOWNLOAD = "record_fxdownload";
    public static final String EVENT_RECORD_FXSELECT = "record_fxselect";
    public static final String EVENT_RECORD_FILTERSELECT = "record_filterselect";
    public static final String EVENT_RECORD_ADJUSTSKIN = "record_adjustskin";
    public static final String EVENT_RECORD_ADJUSTSHAPE = "record_adjustshape";
    public static final String EVENT_PUBLISH_OPEN = "publish_open";
    public static final String EVENT_PUBLISH_EDITCOVER = "publish_editcover";
    public static final String EVENT_PUBLISH_EDITTEXT = "publish_edittext";
    public static final String EVENT_PUBLISH_CONFIRM = "publish_confirm";
    public static final String EVENT_PUBLISH_BACK = "publish_back";
    public static final String EVENT_PREVIEW_CONFIRM = "preview_confirm";
    public static final String EVENT_PREVIEW_BACK = "preview_back";
    public static final String EVENT_PASTER_DOWNLOAD = "paster_download";
    public static final String EVENT_PASTER_PUBLISH = "paster_publish";
    public static final String EVENT_PASTER_USE = "paster_use";
    public static final String EVENT_FILTER_PUBLISH = "filter_publish";
    public static final String EVENT_FILTER_USE = "filter_use";

    /**
     * Share events come in pairs, a plain name for the tap and a name ending in _success; both
     * strings are needed if the two outcomes are to be told apart.
     */
    public static final String EVENT_FACESCAN_STAR_DROPDOWN = "facescan_star_dropdown";
    public static final String EVENT_FACESCAN_STAR_CLOSE = "facescan_star_close";
    public static final String EVENT_FACESCAN_STAR_AGAIN = "facescan_star_again";
    public static final String EVENT_FACESCAN_STAR_SHOW = "facescan_star_show";
    public static final String EVENT_FACESCAN_STAR_SHARE = "facescan_star_share";
    public static final String EVENT_FACESCAN_STAR_SHARE_WECHAT = "facescan_star_share_wechat";
    public static final String EVENT_FACESCAN_STAR_SHARE_WECHATMOMENT = "facescan_star_share_wechatmoment";
    public static final String EVENT_FACESCAN_STAR_SHARE_QQ = "facescan_star_share_qq";
    public static final String EVENT_FACESCAN_STAR_SHARE_QZONE = "facescan_star_share_qzone";
    public static final String EVENT_FACESCAN_STAR_SHARE_LANLAN = "facescan_star_share_Lanlan";
    public static final String EVENT_FACESCAN_STAR_SHARE_WECHAT_SUCCESS = "facescan_star_share_wechat_success";
    public static final String EVENT_FACESCAN_STAR_SHARE_WECHATMOMENT_SUCCESS = "facescan_star_share_wechatmoment_success";
    public static final String EVENT_FACESCAN_STAR_SHARE_QQ_SUCCESS = "facescan_star_share_qq_success";
    public static final String EVENT_FACESCAN_STAR_SHARE_QZONE_SUCCESS = "facescan_star_share_qzone_success";
    public static final String EVENT_FACESCAN_STAR_SHARE_WEIBO = "facescan_star_share_weibo";
    public static final String EVENT_FACESCAN_STAR_SHARE_WEIBO_SUCCESS = "facescan_star_share_weibo_success";
    /**
     * Upper-case Facescan names resume here, mixed with lower-case ones such as facescan_album;
     * each must be kept exactly as written.
     */
    public static final String EVENT_FACESCAN_BACK = "Facescan_back";
    public static final String EVENT_FACESCAN_MESSAGE_SEND = "Facescan_message_send";
    public static final String EVENT_FACESCAN_REPLY_SEND = "Facescan_reply_send";
    public static final String EVENT_FACESCAN_ADD_IMPRESSION = "Facescan_add_impression";
    public static final String EVENT_FACESCAN_ADD_IMPRESSION_SAVE = "Facescan_add_impression_save";
    public static final String EVENT_FACESCAN_DELETE_IMPRESSION = "Facescan_delete_impression";
    public static final String EVENT_FACESCAN_ALBUM = "facescan_album";
    public static final String EVENT_FACESCAN_ALBUM_PHOTO = "facescan_album_photo";
    public static final String EVENT_FACESCAN_ALBUM_PHOTO_SELECTFACE = "facescan_album_photo_selectface";
    public static final String EVENT_FACESCAN_SWITCH = "Facescan_switch";
    public static final String EVENT_FACESCAN_MESSAGE_SEND_SECRET = "facescan_message_send_secret";
    public static final String EVENT_FACESCAN_MESSAGE_SEND_PUBLIC = "facescan_message_send_public";
    /**
     * Unregister share names mirror the facescan_star share group, with the same channel suffixes
     * and _success variants.
     */
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE = "facescan_unregister_share";
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE_WECHAT = "facescan_unregister_share_wechat";
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE_WECHATMOMENT = "facescan_unregister_share_wechatmoment";
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE_QQ = "facescan_unregister_share_qq";
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE_QZONE = "facescan_unregister_share_qzone";
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE_WECHAT_SUCCESS = "facescan_unregister_share_wechat_success";
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE_WECHATMOMENT_SUCCESS = "facescan_unregister_share_wechatmoment_success";
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE_QQ_SUCCESS = "facescan_unregister_share_qq_success";
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE_QZONE_SUCCESS = "facescan_unregister_share_qzone_success";
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE_WEIBO = "facescan_unregister_share_weibo";
    public static final String EVENT_FACESCAN_UNREGISTER_SHARE_WEIBO_SUCCESS = "facescan_unregister_share_weibo_success";

}
