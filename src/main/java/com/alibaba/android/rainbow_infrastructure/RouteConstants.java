/*
 * Holds the app's route path strings as public compile-time constants; nothing here runs, so any
 * effect comes from the code that reads these values. All paths start with /rainbow/, then a group
 * segment such as account, chat, face, friends, home, map, setting or widget, then one or more
 * name segments. Java inlines static final String literals into each class that uses them, so a
 * changed value reaches a user only when that user is rebuilt. String equality is case-sensitive,
 * and some segments use camel case or underscores, so copy values exactly.
 */
package com.alibaba.android.rainbow_infrastructure;

public class RouteConstants {

    /**
     * This value is a string prefix of ROUTE_WORLD_EXPLORE_SEARCH further down, so a prefix test
     * on it would also accept the search path.
     */
    public final static String ROUTE_WORLD_EXPLORE = "/rainbow/world/explore";
    /**
     * The faceunity and animoji camera routes both sit under /rainbow/message/, while the send,
     * help and record routes below use /rainbow/camera/.
     */
    public final static String ROUTE_MESSAGE_FACEUNITY_CAMERA = "/rainbow/message/faceunity/camera";

    public final static String ROUTE_MESSAGE_ANIMOJI_CAMERA = "/rainbow/message/animoji/camera";
    public final static String ROUTE_CAMERA_SEND = "/rainbow/camera/send";
    public final static String ROUTE_CAMERA_ANIMOJI_HELP = "/rainbow/camera/animoji/help";
    public final static String ROUTE_CAMERA_RECORD = "/rainbow/camera/record";

    public final static String ROUTE_ACCOUNT_COUNTRY = "/rainbow/account/country";
    public final static String ROUTE_ACCOUNT_LOGIN = "/rainbow/account/login";
    /**
     * This value is a string prefix of ROUTE_ACCOUNT_INVITE_CODE_NEW; the two differ only by the
     * trailing /new segment.
     */
    public final static String ROUTE_ACCOUNT_INVITE_CODE = "/rainbow/account/invite/code";
    public final static String ROUTE_ACCOUNT_INVITE_CODE_NEW = "/rainbow/account/invite/code/new";
    public final static String ROUTE_ACCOUNT_REGISTER_INFO = "/rainbow/account/register/info";
    public final static String ROUTE_ACCOUNT_REGISTER_AVATAR = "/rainbow/account/register/avatar";
    /**
     * The two test routes differ in shape: the push route uses /rainbow/test/ as its group, while
     * the objectbox route puts test last.
     */
    public final static String ROUTE_TEST_PUSH = "/rainbow/test/push";
    public final static String ROUTE_OBJECTBOX_TEST = "/rainbow/objectbox/test";

    // aoi
    public final static String ROUTE_MAP_AOI_FEED = "/rainbow/map/aoifeed";
    /**
     * The aoi explore path and the select location, select poi, search poi and create poi paths at
     * the end join words with underscores, whereas the other map feed paths run words together.
     */
    public final static String ROUTE_MAP_AOI_EXPLORE = "/rainbow/map/aoi_explore";
    public final static String ROUTE_MAP_TOPIC_FEED = "/rainbow/map/topicfeed";
    public final static String ROUTE_MAP_POI_FEED = "/rainbow/map/poifeed";
    public final static String ROUTE_MAP_SIMILAR_FEED = "/rainbow/map/similarfeed";

    /**
     * ROUTE_FACE_LINK is a string prefix of ROUTE_FACE_LINK_PHOTO; the face group continues
     * further down with impression, gallery, label and message paths.
     */
    public static final String ROUTE_FACE_LINK = "/rainbow/face/link";
    public static final String ROUTE_FACE_LINK_PHOTO = "/rainbow/face/link/photo";
    public static final String ROUTE_FACE_TAKE_PHOTO = "/rainbow/face/takephoto";
    public static final String ROUTE_FACE_VERIFY = "/rainbow/face/verify";
    public static final String ROUTE_FACE_SILENT_LIVE = "/rainbow/face/silent/live";
    public static final String ROUTE_FACE_IDENTIFY = "/rainbow/face/identify";
    public static final String ROUTE_CHAT_SINGLE = "/rainbow/chat/single";
    public static final String ROUTE_CHAT_IMAGE_SHOW = "/rainbow/chat/image/show";
    public static final String ROUTE_CHAT_EMOTION_EDIT = "/rainbow/chat/emotion/edit";
    public static final String ROUTE_CHAT_TEXT_PREVIEW = "/rainbow/chat/text/preview";
    public static final String ROUTE_CHAT_ANIMOJI_PREVIEW = "/rainbow/chat/animoji/preview";
    public static final String ROUTE_CHAT_ANIMOJI_GUIDANCE = "/rainbow/chat/animoji/guidance";
    /**
     * The friends routes use the plural group segment, but ROUTE_FRIEND_ADD_FRIEND_CONTACT,
     * ROUTE_FRIEND_SEARCH_FRIEND and ROUTE_FRIEND_SAY_HELLO use /rainbow/friend/, so the two sets
     * share no group prefix.
     */
    public static final String ROUTE_FRIENDS_REQUEST_LIST = "/rainbow/friends/request/list";
    public static final String ROUTE_FRIENDS_INVITE_LIST = "/rainbow/friends/invite/list";
    public static final String ROUTE_FRIENDS_ADD_FRIEND = "/rainbow/friends/add/friend";
    public static final String ROUTE_FRIEND_ADD_FRIEND_CONTACT = "/rainbow/friend/add/friend/contact";
    public static final String ROUTE_FRIENDS_LIST = "/rainbow/friends/list";
    public static final String ROUTE_FRIEND_SEARCH_FRIEND = "/rainbow/friend/search/friend";
    /**
     * Despite its similar constant name, this path lives under /rainbow/contacts/, not under the
     * friend group used one line above.
     */
    public static final String ROUTE_CONTACTS_SEARCH_FRIEND = "/rainbow/contacts/search/friend";
    public static final String ROUTE_PROFILE_INFO = "/rainbow/profile/info";
    public static final String ROUTE_PROFILE_CONTACTS = "/rainbow/profile/contacts";
    public static final String ROUTE_IMAGE_BUCKET_LIST = "/rainbow/image/bucket/list";
    public static final String ROUTE_IMAGE_LIST_MORE = "/rainbow/image/list/more";
    public static final String ROUTE_MEDIA_LIST_MORE = "/rainbow/media/list/more";
    public static final String ROUTE_MAIN_MAIN = "/rainbow/main/main";

    /**
     * The widget routes are split: /rainbow/widget/activity/ paths here, and
     * ROUTE_WIDGET_TEXT_PICKER later under /rainbow/widget/text/. ROUTE_ACTIVITY_WEBVIEW has
     * /rainbow/activity/ as its own group.
     */
    public static final String ROUTE_WIDGET_ACTIVITY_IMAGE_BROWSER = "/rainbow/widget/activity/imagebrowser";
    /**
     * mediaPicker and singleMediaPicker keep camel case in the path, so a lowercased copy of
     * either path would not equal it.
     */
    public static final String ROUTE_WIDGET_ACTIVITY_MEDIA_PICKER = "/rainbow/widget/activity/mediaPicker";
    public static final String ROUTE_WIDGET_ACTIVITY_SINGLE_MEDIA_PICKER = "/rainbow/widget/activity/singleMediaPicker";
    public static final String ROUTE_ACTIVITY_WEBVIEW = "/rainbow/activity/webview";
    /**
     * These three friends paths run their words together with no separators, as in likelist and
     * postmsglist.
     */
    public static final String ROUTE_FRIENDS_LIKE_LIST = "/rainbow/friends/likelist";
    public static final String ROUTE_FRIENDS_AT_LIST = "/rainbow/friends/atlist";
    public static final String ROUTE_FRIENDS_POST_MSG_LIST = "/rainbow/friends/postmsglist";
    /**
     * Both invite routes nest under /rainbow/home/message/, two segments below the home group.
     */
    public static final String ROUTE_HOME_MESSAGE_USER_INVITE_REWARD = "/rainbow/home/message/userinvitereward";
    public static final String ROUTE_HOME_MESSAGE_USER_INVITE_CODE = "/rainbow/home/message/userinvitecode";

    public static final String ROUTE_HOME_NEARBY = "/rainbow/home/nearby";
    public static final String  ROUTE_HOME_FENCE_MEET = "/rainbow/home/fence/meet";
    public static final String  ROUTE_HOME_LIVE_FEED = "/rainbow/home/livefeed";
    public static final String ROUTE_HOME_USER_AVATAR = "/rainbow/home/useravatar";
    /**
     * This value is a string prefix of every /rainbow/home/userhome/ route, including the user
     * label, photo wall and list paths below.
     */
    public static final String ROUTE_HOME_USER_HOME = "/rainbow/home/userhome";
    public static final String ROUTE_HOME_USER_HOME_USER_LABEL = "/rainbow/home/userhome/userlabel";
    /**
     * Although it is listed among the home routes, this path belongs to the main group.
     */
    public static final String ROUTE_MAIN_INIT = "/rainbow/main/init";
    public static final String ROUTE_HOME_USER_HOME_PHOTO_WALL = "/rainbow/home/userhome/photowall";

    public static final String ROUTE_HOME_USER_HOME_HOT_FENCE = "/rainbow/home/userhome/hotfence";
    public static final String ROUTE_HOME_USER_HOME_FACE_LIGHT = "/rainbow/home/userhome/facelight";
    public static final String ROUTE_HOME_USER_HOME_AOI_LIGHT = "/rainbow/home/userhome/aoilight";
    public static final String ROUTE_HOME_USER_HOME_FANS_LIST = "/rainbow/home/userhome/fanslist";
    public static final String ROUTE_HOME_USER_HOME_FOLLOW_LIST = "/rainbow/home/userhome/followlist";
    public static final String ROUTE_HOME_USER_HOME_AOI_MANAGER_LIST = "/rainbow/home/userhome/aoimanagerlist";
    /**
     * peepHistory is the only userhome segment written in camel case.
     */
    public static final String ROUTE_HOME_USER_HOME_PEEP_HISTORY = "/rainbow/home/userhome/peepHistory";
    public static final String ROUTE_HOME_USER_HOME_MY_AOI = "/rainbow/home/userhome/myaoi";

    /**
     * The feed routes nest under /rainbow/feed/aoi/; the vitality list path is one segment deeper
     * than the label path.
     */
    public static final String ROUTE_FEED_AOI_VITALITY_LIST = "/rainbow/feed/aoi/vitality/list";
    public static final String ROUTE_FEED_AOI_LABEL = "/rainbow/feed/aoi/label";
    public static final String ROUTE_FACE_IMPRESSION = "/rainbow/face/impression";
    public static final String ROUTE_FACE_GALLERY = "/rainbow/face/gallery";
    public static final String ROUTE_FACE_ADD_LABEL = "/rainbow/face/add/label";
    public static final String ROUTE_FACE_GUIDE = "/rainbow/face/guide";
    public static final String ROUTE_FACE_REGISTER_LABEL = "/rainbow/face/register/label";
    public static final String ROUTE_FACE_SELF_LABEL = "/rainbow/face/self/label";
    public static final String ROUTE_FACE_OTHER_LABEL = "/rainbow/face/other/label";
    public static final String ROUTE_FACE_PHOTO_SHOW = "/rainbow/face/photo/show";

    /**
     * The path text differs from the spelling in the constant name, so copy the string itself, not
     * the name, when matching it.
     */
    public static final String ROUTE_FENCEMEET_CLAIMABLE_USERS = "/rainbow/fencemeet/chaimableusers";
    public static final String ROUTE_USER_SETTING = "/rainbow/user/setting";
    public static final String ROUTE_USER_EDIT_NICK = "/rainbow/user/edit/nick";

    public static final String ROUTE_USER_EDIT_SIGN = "/rainbow/user/edit/sign";
    /**
     * The score and comment routes below share /rainbow/face/message/, while this one uses
     * /rainbow/face/new/.
     */
    public static final String ROUTE_FACE_NEW_MESSAGE = "/rainbow/face/new/message";

    public static final String ROUTE_FACE_MESSAGE_SCORE = "/rainbow/face/message/score";

    public static final String ROUTE_FACE_MESSAGE_COMMENT = "/rainbow/face/message/comment";

    /**
     * The tribe chat routes share /rainbow/chat/tribe/; aoichatting is its own segment and does
     * not start with the chatting path on the next line.
     */
    public static final String ROUTE_CHAT_TRIBE_AOI_CHATTING = "/rainbow/chat/tribe/aoichatting";

    public static final String ROUTE_CHAT_TRIBE_CHATTING = "/rainbow/chat/tribe/chatting";
    public static final String ROUTE_CHAT_TRIBE_MEMBERS = "/rainbow/chat/tribe/members";
    public static final String ROUTE_CHAT_TRIBE_MANAGE = "/rainbow/chat/tribe/manage";
    public static final String ROUTE_CHAT_TRIBE_MEMBER_OPERATION = "/rainbow/chat/tribe/member/operation";
    public static final String ROUTE_CHAT_TRIBE_MEMBER_SELECTED_EDITOR = "/rainbow/chat/tribe/member/selected/editor";
    /**
     * This selection path sits under /rainbow/chat/friend/, not under the friend or friends
     * groups.
     */
    public static final String ROUTE_CHAT_FRIEND_MEMBER_SELECTED_CONTACTS = "/rainbow/chat/friend/member/selected/contacts";
    /**
     * Its path belongs to the home group even though the constant follows the chat routes.
     */
    public static final String ROUTE_HOME_VIDEO_PLAYER= "/rainbow/home/videoplayer";

    /**
     * Sits under /rainbow/test/, like the push route and the user home test route below.
     */
    public static final String ROUTE_TEST_BUBBLE_PICKER = "/rainbow/test/bubble/picker";

    public static final String ROUTE_SETTING_MAIN = "/rainbow/setting/main";

    public static final String ROUTE_SETTING_EDIT_WATERMARK = "/rainbow/setting/edit/watermark";

    /**
     * This value is a string prefix of the mobile change route two lines below.
     */
    public static final String ROUTE_SETTING_ACCOUNT_SAFE = "/rainbow/setting/accountsafe";

    public static final String ROUTE_SETTING_ACCOUNT_SAFE_MOBILE_CHANGE = "/rainbow/setting/accountsafe/mobilechange";

    /**
     * The scan guide belongs to the account group; the scan photo route below is the only path
     * under /rainbow/service/.
     */
    public static final String ROUTE_ACCOUNT_SCAN_GUIDE = "/rainbow/account/scan/guide";

    public static final String ROUTE_SERVICE_SCAN_PHOTO = "/rainbow/service/scanphoto";

    public static final String ROUTE_WIDGET_TEXT_PICKER = "/rainbow/widget/text/picker";

    /**
     * Adds two segments, user and home, after /rainbow/test/.
     */
    public static final String ROUTE_TEST_USER_HOME = "/rainbow/test/user/home";

    public static final String ROUTE_SETTING_ABOUT = "/rainbow/setting/about";

    public static final String ROUTE_PERMISSION_LOCATION = "/rainbow/permission/location";

    public static final String ROUTE_SETTING_NOTIFICATION_HELPER="/rainbow/setting/notificationhelper";
    public static final String ROUTE_SETTING_BLACKLIST="/rainbow/setting/blacklist";
    public static final String ROUTE_SETTING_SUBSCRIBE_AOI_LIST="/rainbow/setting/subscribe/aoilist";
    /**
     * This value is a string prefix of ROUTE_SETTING_PRIVACY_PUBLISH on the next line.
     */
    public static final String ROUTE_SETTING_PRIVACY="/rainbow/setting/privacy";
    public static final String ROUTE_SETTING_PRIVACY_PUBLISH="/rainbow/setting/privacy/publish";
    public static final String ROUTE_WORLD_EXPLORE_SEARCH="/rainbow/world/explore/search";
    public static final String ROUTE_MAIN_SPLASH="/rainbow/main/splash";
    /**
     * Nests one segment deeper than the other main routes, with flutter before home.
     */
    public static final String ROUTE_MAIN_FLUTTER_HOME = "/rainbow/main/flutter/home";
    public static final String ROUTE_SETTING_DEVELOPMENT = "/rainbow/setting/development";
    public static final String ROUTE_FRIEND_SAY_HELLO = "/rainbow/friend/sayhello";
    public static final String ROUTE_ACCOUNT_FACE_SCENE = "/rainbow/account/face/scene";

    /**
     * ROUTE_POST_DETAIL, further down, is a string prefix of this list path.
     */
    public final static String ROUTE_POST_DETAIL_LIST = "/rainbow/post/detail/list";

    public static final String ROUTE_HOME_GUIDANCE_VIDEO = "/rainbow/home/guidance/video";
    /**
     * safeModeActivity keeps camel case in its path segment.
     */
    public final static String ROUTE_MAIN_SAFE_MODE_ACTIVITY = "/rainbow/main/safeModeActivity";
    public final static String ROUTE_STORY_FEED = "/rainbow/story/feed";

    public final static String ROUTE_ACCOUNT_USER_LABEL_SELECT = "/rainbow/account/userlabel/select";

    public final static String ROUTE_POST_DETAIL = "/rainbow/post/detail";

    public final static String ROUTE_POST_CLAIMABLE_USER = "/rainbow/post/claimableuser";

    public final static String ROUTE_POST_SCORE = "/rainbow/post/score";

    /**
     * This value is a string prefix of ROUTE_MAP_EXPLORE_NEARBY_AOI. The aoi explore path near the
     * top shares only /rainbow/map/ with it.
     */
    public final static String ROUTE_MAP_EXPLORE = "/rainbow/map/explore";
    public final static String ROUTE_MAP_EXPLORE_NEARBY_AOI = "/rainbow/map/explore/nearbyaoi";
    public static final String ROUTE_MAP_SELECT_LOCATION = "/rainbow/map/select_location";
    public static final String ROUTE_MAP_SELECT_POI = "/rainbow/map/select_poi";
    public static final String ROUTE_MAP_SEARCH_POI = "/rainbow/map/search_poi";
    /**
     * Like the three paths above it, this one joins words with an underscore and ends in location
     * or poi.
     */
    public static final String ROUTE_MAP_CREATE_POI = "/rainbow/map/create_poi";

}
