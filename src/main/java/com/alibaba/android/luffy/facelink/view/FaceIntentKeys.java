/*
 * Intent extra keys and int action codes for the face-link screens. Each key is a plain string, so
 * changing a value breaks any sender or receiver still using the old one, and two constants
 * sharing one value address the same extra. Most values are the constant name in lowercase. Extras
 * are typed, so a receiver must read a key with the same type its sender used; a mismatched read
 * yields the getter's default.
 */
package com.alibaba.android.luffy.facelink.view;

public class FaceIntentKeys {

    /**
     * An extra that was never put comes back from Intent getters as null or the getter's default,
     * so receivers must handle an absent key.
     */
    public static final String EXTRA_FACE_LINK_TYPE = "extra_face_link_type";

    public static final String EXTRA_FACE_LINK_USERNAME = "extra_face_link_username";

    public static final String EXTRA_FACE_LINK_PHOTO_PATH = "extra_face_link_photo_path";

    public static final String EXTRA_FACE_LINK_ATTRIBUTE = "extra_face_link_attribute";

    public static final String EXTRA_IS_ENTER_FROM_REGISTER = "extra_is_enter_from_register";

    public static final String EXTRA_IS_SHOW_STAR_DIALOG = "extra_is_show_star_dialog";

    public static final String EXTRA_FACE_LINK_REFER_URL = "extra_face_link_refer_url";

    public static final String EXTRA_FACE_LINK_REFER_GENDER = "extra_face_link_refer_gender";

    public static final String EXTRA_FACE_LINK_REFER_SCENE = "extra_face_link_refer_scene";

    public static final String EXTRA_FACE_LINK_REFER_SYNC_SERVER = "extra_face_link_refer_sync_server";

    public static final String EXTRA_FACE_MESSAGE_FROM_WHERE = "extra_face_message_from_where";

    public static final String EXTRA_FACE_MESSAGE_REPLY_LABEL = "extra_face_message_reply_label";

    public static final String EXTRA_FACE_LINK_POST_ID = "extra_face_link_post_id";

    public static final String EXTRA_FACE_PAGE_SHOW_BOTTOM = "extra_face_page_show_bottom";

    public static final String EXTRA_FACE_PAGE_RETURN_FROM = "extra_face_page_return_from";

    public static final String EXTRA_FACE_LINK_HAS_INVITE_FACE = "extra_face_link_has_invite_face";

    public static final String EXTRA_FACE_LINK_LOCAL_URL = "extra_face_link_local_url";

    public static final String EXTRA_FACE_LINK_IS_SHOW_BACK = "extra_face_link_is_show_back";

    public static final String EXTRA_COMPARE_STAR_AGAIN_CLICK = "extra_compare_star_again_click";

    public static final String EXTRA_LOGIN_CHOOSE_STATE_CODE = "extra_login_choose_state_code";

    public static final String EXTRA_FACE_LINK_STAR_SWITCH = "extra_face_link_star_switch";

    public static final String EXTRA_FACE_LINK_HIDE_PHONE = "extra_face_link_hide_phone";

    public static final String EXTRA_LOGIN_PATH = "extra_login_path";

    public static final String EXTRA_FACE_LINK_IS_LIGHTED = "extra_face_link_is_lighted";

    public static final String EXTRA_FACE_LINK_STAR_RESULT = "extra_face_link_star_result";

    public static final String EXTRA_FACE_LINK_SHOW_STAR = "extra_face_link_show_star";

    public static final String EXTRA_FACE_LINK_STAR_IS_AT_USER = "extra_face_link_star_is_at_user";

    /**
     * The base key whose string EXTRA_ADD_LABEL_RESULT_ALIAS reuses; changing this value without
     * the other separates them.
     */
    public static final String EXTRA_ADD_LABEL_RESULT = "extra_add_label_result";

    /**
     * Same string as EXTRA_ADD_LABEL_RESULT, so both constants read and write one extra; putting
     * both into one Intent keeps only the last value.
     */
    public static final String EXTRA_ADD_LABEL_RESULT_ALIAS = "extra_add_label_result";

    public static final String EXTRA_ADD_LABEL_RESULT_IDENTITY = "extra_add_label_result_identity";

    public static final String EXTRA_ADD_LABEL_REFER_ID = "extra_add_label_refer_id";

    public static final String EXTRA_ADD_LABEL_REFER_TYPE = "extra_add_label_refer_type";

    public static final String EXTRA_REGISTER_INFO_GENDER = "extra_register_info_gender";

    public static final String EXTRA_REGISTER_INFO_BEAUTY = "extra_register_info_beauty";

    public static final String EXTRA_REGISTER_INFO_ATTRIBUTE_TAGS = "extra_register_info_attribute_tags";

    public static final String EXTRA_RECOMMEND_EDIT_TEXTS = "extra_recommend_edit_texts";

    public static final String EXTRA_INVITER_USER_INFO = "extra_inviter_user_info";

    public static final String EXTRA_UPDATE_USER_AVATAR_URL = "extra_update_user_avatar_url";

    public static final String EXTRA_MODIFY_AVATAR_IS_UPLOAD_INFO = "extra_modify_avatar_is_upload_info";

    public static final String EXTRA_UPDATE_USER_AVATAR_GENDER = "extra_update_user_avatar_gender";

    public static final String EXTRA_FACE_LINK_PHOTO_BUCKET = "extra_face_link_photo_bucket";

    /**
     * Unlike EXTRA_ADD_LABEL_RESULT_ALIAS, this alias has its own value, so it is a separate extra
     * from EXTRA_FACE_LINK_PHOTO_BUCKET.
     */
    public static final String EXTRA_FACE_LINK_PHOTO_BUCKET_ALIAS = "extra_face_link_photo_bucket_alias";

    /**
     * Width and height are separate keys; a receiver given only one reads its getter's default for
     * the other.
     */
    public static final String EXTRA_FACE_LINK_PHOTO_WIDTH = "extra_face_link_photo_width";

    public static final String EXTRA_FACE_LINK_PHOTO_HEIGHT = "extra_face_link_photo_height";

    public static final String EXTRA_SETTING_GET_BLACK_OR_MASKOFF_LIST = "extra_setting_get_black_or_maskoff_list";

    public static final String EXTRA_FACE_HAS_IMPRESSION = "extra_face_has_impression";

    public static final String EXTRA_FACE_LINK_LABEL = "extra_face_link_label";

    public static final String EXTRA_MARK_POI_IS_SHOW_TIPS = "extra_mark_poi_is_show_tips";

    public static final String EXTRA_USER_ID = "extra_user_id";

    public static final String EXTRA_FRIEND_IMPRESSION_LABEL_LIST = "extra_friend_impression_label_list";

    public static final String EXTRA_FRIEND_IMPRESSION_LABEL_BEAN = "extra_friend_impression_label_bean";

    public static final String EXTRA_USER_EVENT_FROM = "extra_user_event_from";

    public static final String EXTRA_TRIBE_ENTRY_ID = "extra_tribe_entry_id";

    /**
     * EXTRA_LIVE_FACE_URL and EXTRA_REMOTE_FACE_URL are distinct keys, so both URLs can travel in
     * one Intent.
     */
    public static final String EXTRA_LIVE_FACE_URL = "extra_live_face_url";

    public static final String EXTRA_REMOTE_FACE_URL = "extra_remote_face_url";

    public static final String EXTRA_ALBUM_UUID = "extra_album_uuid";

    public static final String EXTRA_ALBUM_ORIGIN_FACE_ID = "extra_album_origin_face_id";

    public static final String EXTRA_IS_NEED_CLEAR_TASK = "extra_is_need_clear_task";

    /**
     * Keys match exactly as strings, so EXTRA_FACE_ID and EXTRA_FACE_IDENTIFY are unrelated extras
     * despite the shared prefix.
     */
    public static final String EXTRA_FACE_ID = "extra_face_id";

    public static final String EXTRA_FACE_IDENTIFY = "extra_face_identify";

    public static final String EXTRA_PUSH_SENDER_UID = "extra_push_sender_uid";

    public static final String EXTRA_AGOO_PUSH_MESSAGE_ID = "extra_agoo_push_message_id";

    public static final String EXTRA_PUSH_MAIN_VIEW_ITEM = "extra_push_main_view_item";

    public static final String EXTRA_PUSH_MAIN_VIEW_BANNER = "extra_push_main_view_banner";

    public static final String EXTRA_PHOTO_GRID_IS_VERIFY = "extra_photo_grid_is_verify";

    public static final String EXTRA_REGISTER_IMPRESSION_RESULT = "extra_register_impression_result";

    public static final String EXTRA_REGISTER_IMPRESSION_COUNT = "extra_register_impression_count";

    public static final String EXTRA_SPLASH_RESOURCE_BEAN = "extra_splash_resource_bean";

    public static final String EXTRA_INDEX_CURRENT_AOI_ID = "extra_index_current_aoi_id";

    public static final String EXTRA_INDEX_CURRENT_AOI_NAME = "extra_index_current_aoi_name";

    public static final String EXTRA_ENTER_INVITE_FROM_WHERE = "extra_enter_invite_from_where";

    /**
     * Last string key; any key added after it must not reuse an existing value, or it will
     * overwrite that extra in the same Intent.
     */
    public static final String EXTRA_LOGIN_UPDATE_PROFILE_INFO = "extra_login_update_profile_info";

    /**
     * Action codes are plain ints, not an enum, so the compiler accepts any int where one is
     * expected; compare against these constants.
     */
    public static final int FACE_ACTION_1 = 1;

    public static final int FACE_ACTION_2 = 2;

    public static final int FACE_ACTION_3 = 3;

    public static final int FACE_ACTION_4 = 4;

    public static final int FACE_ACTION_5 = 5;

    public static final int FACE_ACTION_6 = 6;

    public static final int FACE_ACTION_7 = 7;

    public static final int FACE_ACTION_8 = 8;

    /**
     * No constant has the value 9; the codes jump from 8 to 10.
     */
    public static final int FACE_ACTION_10 = 10;

    public static final int FACE_ACTION_11 = 11;

    public static final int FACE_ACTION_12 = 12;

    public static final int FACE_ACTION_13 = 13;

    public static final int FACE_ACTION_14 = 14;

    /**
     * 15 is the highest action code defined.
     */
    public static final int FACE_ACTION_15 = 15;

}
