/*
 * Shared names for Intent extras passed between the face link, login, registration and profile
 * screens, plus int codes recording which path led to a screen. Senders and receivers must use the
 * same constant, since an extra is found only by its exact string. The string values do not always
 * follow the constant names, so match on the constant, not the text.
 */
package com.alibaba.android.luffy.biz.facelink.contract;

public class IntentExtraContract {

    /**
     * Keys for face image URLs and the face id; the value type each carries is set by the sender,
     * so reader and writer must agree on it.
     */
    public static final String EXTRA_LIVE_FACE_URL = "extra_live_face_url";
    public static final String EXTRA_REMOTE_FACE_URL = "extra_remote_face_url";
    public static final String EXTRA_FACE_ID = "extra_face_id";
    public static final String EXTRA_FACE_HAS_IMPRESSION = "extra_face_has_impression";
    public static final String EXTRA_FACE_LINK_IS_SHOW_BACK = "extra_face_link_is_show_back";
    public static final String EXTRA_FACE_LINK_TYPE = "extra_face_link_type";
    public static final String EXTRA_FACE_LINK_LABEL = "extra_face_link_label";
    public static final String EXTRA_FACE_LINK_STAR_AT_USER = "extra_face_link_star_is_at_user";
    public static final String EXTRA_FACE_LINK_STAR_RESULT = "extra_face_link_star_result";
    public static final String EXTRA_FACE_LINK_ATTRIBUTE = "extra_face_link_attribute";
    public static final String EXTRA_FACE_LINK_PHOTO_PATH = "extra_face_link_photo_path";
    public static final String EXTRA_FACE_LINK_PHOTO_WIDTH = "extra_face_link_photo_width";
    public static final String EXTRA_FACE_LINK_PHOTO_HEIGHT = "extra_face_link_photo_height";
    public static final String EXTRA_FACE_LINK_PHOTO_BUCKET = "extra_face_link_photo_bucket";
    public static final String EXTRA_FACE_LINK_USERNAME = "extra_face_link_username";
    public static final String EXTRA_FACE_LINK_HIDE_PHONE = "extra_face_link_hide_phone";
    public static final String EXTRA_FRIEND_IMPRESSION_LABEL_LIST = "extra_friend_impression_label_list";
    public static final String EXTRA_FRIEND_IMPRESSION_LABEL = "extra_friend_impression_label_bean";
    public static final String EXTRA_ADD_LABEL_RESULT = "extra_add_label_result";
    public static final String EXTRA_ADD_COMMENT_RESULT = "extra_add_label_result";
    public static final String EXTRA_FACE_LINK_REFER_ID = "extra_add_label_refer_id";
    public static final String EXTRA_FACE_LINK_REFER_TYPE = "extra_add_label_refer_type";

    public static final String EXTRA_REGISTER_BEAUTY = "extra_register_info_beauty";
    public static final String EXTRA_REGISTER_GENDER = "extra_register_info_gender";
    public static final String EXTRA_REGISTER_IMPRESSION_RESULT = "extra_register_impression_result";
    public static final String EXTRA_REGISTER_ATTRIBUTE_TAGS = "extra_register_info_attribute_tags";
    public static final String EXTRA_REGISTER_IMPRESSION_COUNT = "extra_register_impression_count";
    public static final String EXTRA_PATH_TO_FACE = "extra_face_identify";
    public static final String EXTRA_LOGIN_PROFILE_INFO = "extra_login_update_profile_info";
    public static final String EXTRA_PATH_TO_LOGIN = "extra_login_path";
    public static final String EXTRA_CHOOSE_STATE_CODE = "extra_login_choose_state_code";
    public static final String EXTRA_COMPARE_STAR_AGAIN = "extra_compare_star_again_click";
    public static final String EXTRA_UPDATE_AVATAR_URL = "extra_update_user_avatar_url";   //裁剪/上传 头像

    public static final String EXTRA_IS_SHOW_STAR_DIALOG = "extra_is_show_star_dialog";
    public static final String EXTRA_PHOTO_GRID_IS_VERIFY = "extra_photo_grid_is_verify";
    public static final String EXTRA_RECOMMEND_TEXTS = "extra_recommend_edit_texts";
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_IS_UPLOAD_INFO = "extra_modify_avatar_is_upload_info";   //上传品片 用户信息
    public static final String EXTRA_PUSH_MAIN_VIEW_ITEM = "extra_push_main_view_item";
    public static final String EXTRA_PUSH_SENDER_UID = "extra_push_sender_uid";  //发送人的id 可以使用uid接口

    /**
     * Login path codes occupy 1 to 6 and face identify path codes 10 to 14, so the two groups
     * never share a value and a receiver can tell them apart by range; a new code must avoid every
     * existing value.
     */
    public static final int PATH_LOGIN_FROM_OLD_USER = 1;   //老用户登录 或者登录页面直接返回都经过上传品片页面
    public static final int PATH_LOGIN_BY_NO_FACE = 2;      //登录  路径1 发现无人脸 登录
    public static final int PATH_LOGIN_BY_NO_USER = 3;      //登录 路径2 人脸识别没有用户 登录
    public static final int PATH_LOGIN_BY_HAS_USER = 4;     //登录 路径3 人脸识别有存在用户 确认登录
    public static final int PATH_LOGIN_BINDER_MOBILE = 5;     //登录 路径4 人脸识别有存在用户 有未绑定手机号的账号 重新绑定手机号
    public static final int PATH_LOGIN_BY_FACE_DEGRADE = 6;     //登录 路径人脸识别有存在用户 降级 重新绑定手机号
    public static final int PATH_FACE_IDENTIFY_BY_REGISTER = 10;    //首次 路径1 注册
    public static final int PATH_FACE_IDENTIFY_BY_BIND = 11;        //首次 路径2 绑定手机号中
    public static final int PATH_FACE_IDENTIFY_BY_SEARCH = 12;      //搜索 识别
    public static final int PATH_FACE_IDENTIFY_BY_LOGIN = 13;       //登录流程 识别
    public static final int PATH_FACE_IDENTIFY_BY_NO_FACE = 14;    //存在直播人脸数据问题，没得到人脸



}
