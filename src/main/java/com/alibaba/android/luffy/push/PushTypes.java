/*
 * Holds the push topic strings that NotificationService.registerConsumers maps to handlers; each
 * value is a category/action path compared with the topic in a push payload's exts. A topic
 * missing from that map goes to the default handler, except one that begins with BOPS_PUSH.
 */
package com.alibaba.android.luffy.push;

public class PushTypes {
    public static final String BOPS_INVITE_FRIEND = "bops/inviteFriend"; // 邀请好友
    public static final String COMMUNITY_SEND_POI_MARK_NOTICE ="community/sendPoiMarkNotice";

    public static final String SEND_LABEL = "community/sendLabel"; // 私信标签
    /**
     * Not registered in NotificationService, so this topic reaches the default handler.
     */
    public static final String SEND_OFFICIAL_LABEL = "community/sendOfficialLabel";

    public static final String PERSON_COMMENT = "community/personComment"; // 收到评论
    public static final String REPLY_PERSON_COMMENT = "community/replyPersonComment"; // 收到回复
    public static final String PERSON_SCORE = "community/personScore"; // 点赞
    public static final String POST_COMMENT = "community/postComment"; // 评论帖子
    public static final String COMMENT_AT = "community/commentAt"; // 评论@
    public static final String AT_IN_POST_CONTENT = "community/atInPostContent"; // @帖子详情
    public static final String REPLY_POST_COMMENT = "community/replyPostComment";// 收到回复
    public static final String POST_SCORE = "community/postScore"; // 帖子点赞
    public static final String COMMENT_SCORE = "community/commentScore"; // 收到评论的点赞

    public static final String FRIEND_REQUEST = "friend/request"; // 别人向我发起好友申请
    public static final String FRIEND_SAY_HELLO = "friend/sayHello"; // 别人向我打招呼
    public static final String SEND_POST_NOTICE = "community/sendPostNotice";
    public static final String IM_PUSH_ANIMOJI = "im/pushAnimoji"; // animoji
    public static final String IM_PUSH = "im/push";

    // tribe聊天相关
    public static final String IM_OPEN_TRIBE_NOTICE = "im/openTribeNotice";
    public static final String IM_INVITE_JOIN_GROUP_NOTICE = "im/inviteJoinGroupNotice"; // 受邀加入群

    // 运营push
    public static final String BOPS_PUSH_LIVE = "bops/pushLive"; // 直播开始
    public static final String BOPS_PUSH_POI = "bops/pushPOI"; // poi push
    /**
     * Also used as a prefix: unregistered topics beginning with it go to the bops push handler,
     * while bops/pushLive and bops/pushPOI keep their own handlers because exact matches are
     * looked up first.
     */
    public static final String BOPS_PUSH = "bops/push";

    // 轻群聊
    public static final String LIGHT_AOI_NOTICE = "community/lightAoiNotice"; // 轻群聊

    public static final String BOPS_USER_HOMEPAGE = "bops/userHomepage"; // 跳转用户主页

    public static final String BOPS_FEED_HOMEPAGE = "bops/feedHomepage"; // 跳转帖子列表

    public static final String BOPS_CAMERA = "bops/camera"; // 跳转相机

    public static final String BOPS_AOI_MEET = "bops/aoiMeet";

}
