/*
 * Registers 119 navigation routes by path string for the "rainbow" route group, filling a
 * caller-supplied map from path to a RouteMeta entry. Control comes in through the single loadInto
 * call, which only writes into the map it is given and keeps no state of its own, so the caller
 * owns the map and decides when it is filled. Each entry ties one key under "/rainbow/" to one
 * activity class imported above and to the same fixed group name. Every entry has the same shape,
 * and four keys keep mixed case while the path stored inside their RouteMeta is all lower case.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.geography.biz.aoifeed.AoiFeedActivity;
import com.alibaba.android.geography.biz.aoifeed.AoiVitalityListActivity;
import com.alibaba.android.geography.biz.aoifeed.PoiFeedActivity;
import com.alibaba.android.geography.biz.aoifeed.SimilarFeedActivity;
import com.alibaba.android.geography.biz.aoifeed.TopicFeedActivity;
import com.alibaba.android.geography.biz.explore.LocationSelectActivity;
import com.alibaba.android.geography.biz.explore.MapExploreActivity;
import com.alibaba.android.geography.biz.explore.NearByAoiSelectActivity;
import com.alibaba.android.geography.biz.explore.PoiCreateActivity;
import com.alibaba.android.geography.biz.explore.PoiSearchActivity;
import com.alibaba.android.geography.biz.explore.PoiSelectActivity;
import com.alibaba.android.geography.biz.explore.WorldAoiSearchActivity;
import com.alibaba.android.geography.biz.explore.WorldExploreActivity;
import com.alibaba.android.geography.biz.map.AoiExploreActivity;
import com.alibaba.android.luffy.ContactsActivity;
import com.alibaba.android.luffy.FlutterMainActivity;
import com.alibaba.android.luffy.InitActivity;
import com.alibaba.android.luffy.NearByActivity;
import com.alibaba.android.luffy.SplashActivity;
import com.alibaba.android.luffy.UserInfoActivity;
import com.alibaba.android.luffy.biz.account.ui.ChooseStateCodeActivity;
import com.alibaba.android.luffy.biz.account.ui.FaceLinkGuideActivity;
import com.alibaba.android.luffy.biz.account.ui.FaceSceneNoteActivity;
import com.alibaba.android.luffy.biz.account.ui.ImpressionActivity;
import com.alibaba.android.luffy.biz.account.ui.InviteCodeActivity;
import com.alibaba.android.luffy.biz.account.ui.InviteCodeNewActivity;
import com.alibaba.android.luffy.biz.account.ui.LoginActivity;
import com.alibaba.android.luffy.biz.account.ui.RegisterAvatarActivity;
import com.alibaba.android.luffy.biz.account.ui.RegisterInfoActivity;
import com.alibaba.android.luffy.biz.account.ui.RegisterScanGuideActivity;
import com.alibaba.android.luffy.biz.account.ui.UserLabelSelectActivity;
import com.alibaba.android.luffy.biz.chat.ChattingTextPreviewActivity;
import com.alibaba.android.luffy.biz.chat.GalleryActivity;
import com.alibaba.android.luffy.biz.chat.ImageEmotionEditActivity;
import com.alibaba.android.luffy.biz.chat.ImageListMoreActivity;
import com.alibaba.android.luffy.biz.chat.P2PChattingActivity;
import com.alibaba.android.luffy.biz.chat.ShowImageActivity;
import com.alibaba.android.luffy.biz.chat.tribe.SelectedMembersActivity;
import com.alibaba.android.luffy.biz.chat.tribe.TribeMembersActivity;
import com.alibaba.android.luffy.biz.chat.tribe.TribeMembersOperationActivity;
import com.alibaba.android.luffy.biz.chat.tribe.TribeUserManageActivity;
import com.alibaba.android.luffy.biz.chat.tribe.chatting.AoiTribeChattingActivity;
import com.alibaba.android.luffy.biz.chat.tribe.chatting.TribeChattingActivity;
import com.alibaba.android.luffy.biz.effectcamera.CameraActivity;
import com.alibaba.android.luffy.biz.facelink.ui.AddLabelActivity;
import com.alibaba.android.luffy.biz.facelink.ui.FaceCommentListActivity;
import com.alibaba.android.luffy.biz.facelink.ui.FaceGalleryActivity;
import com.alibaba.android.luffy.biz.facelink.ui.FaceLinkOtherActivity;
import com.alibaba.android.luffy.biz.facelink.ui.FaceLinkPhotoActivity;
import com.alibaba.android.luffy.biz.facelink.ui.FaceLinkRegisterActivity;
import com.alibaba.android.luffy.biz.facelink.ui.FaceLinkSelfActivity;
import com.alibaba.android.luffy.biz.facelink.ui.FaceMessageActivity;
import com.alibaba.android.luffy.biz.facelink.ui.IdentifyActivity;
import com.alibaba.android.luffy.biz.facelink.ui.PhotoActivity;
import com.alibaba.android.luffy.biz.facelink.ui.ScoreMeListActivity;
import com.alibaba.android.luffy.biz.faceverify.ui.BucketListActivity;
import com.alibaba.android.luffy.biz.faceverify.ui.FaceVerifyActivity;
import com.alibaba.android.luffy.biz.faceverify.ui.TakePhotoActivity;
import com.alibaba.android.luffy.biz.fencemeet.ClaimableUserListActivity;
import com.alibaba.android.luffy.biz.friends.FriendsActivity;
import com.alibaba.android.luffy.biz.friends.SayHelloActivity;
import com.alibaba.android.luffy.biz.friends.SelectedContactsActivity;
import com.alibaba.android.luffy.biz.friends.addfriend.ui.AddFriendActivity;
import com.alibaba.android.luffy.biz.friends.addfriend.ui.ContactActivity;
import com.alibaba.android.luffy.biz.friends.addfriend.ui.SearchContactsActivity;
import com.alibaba.android.luffy.biz.friends.addfriend.ui.SearchFriendActivity;
import com.alibaba.android.luffy.biz.friends.friendrequest.FriendRequestActivity;
import com.alibaba.android.luffy.biz.friends.invite.InviteCodeListActivity;
import com.alibaba.android.luffy.biz.friends.invite.UserInviteCodeActivity;
import com.alibaba.android.luffy.biz.friends.invite.UserInviteRewardActivity;
import com.alibaba.android.luffy.biz.home.FenceMeetActivity;
import com.alibaba.android.luffy.biz.home.FullScreenVideoPlayer;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.home.SafeModeActivity;
import com.alibaba.android.luffy.biz.home.VideoListActivity;
import com.alibaba.android.luffy.biz.home.aoilabel.AoiLabelManagerActivity;
import com.alibaba.android.luffy.biz.livefeed.LiveFeedActivity;
import com.alibaba.android.luffy.biz.message.at.AtListActivity;
import com.alibaba.android.luffy.biz.message.like.LikeListActivity;
import com.alibaba.android.luffy.biz.message.post.PostMsgListActivity;
import com.alibaba.android.luffy.biz.postdetail.PostCommentScoreListActivity;
import com.alibaba.android.luffy.biz.postdetail.PostDetailActivity;
import com.alibaba.android.luffy.biz.score.ScoreActivity;
import com.alibaba.android.luffy.biz.sendedit.SendEditActivity;
import com.alibaba.android.luffy.biz.setting.AboutActivity;
import com.alibaba.android.luffy.biz.setting.AccountSafeActivity;
import com.alibaba.android.luffy.biz.setting.AoiManagerListActivity;
import com.alibaba.android.luffy.biz.setting.BlackListActivity;
import com.alibaba.android.luffy.biz.setting.DevelopmentActivity;
import com.alibaba.android.luffy.biz.setting.MobileChangeActivity;
import com.alibaba.android.luffy.biz.setting.NotificationGuidance;
import com.alibaba.android.luffy.biz.setting.PrivacySettingActivity;
import com.alibaba.android.luffy.biz.setting.PublishLimitsActivity;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.biz.setting.WatermarkEditActivity;
import com.alibaba.android.luffy.biz.story.StoryFeedActivity;
import com.alibaba.android.luffy.biz.userhome.ClaimableUserHomeActivity;
import com.alibaba.android.luffy.biz.userhome.FansListActivity;
import com.alibaba.android.luffy.biz.userhome.FollowListActivity;
import com.alibaba.android.luffy.biz.userhome.HotFenceActivity;
import com.alibaba.android.luffy.biz.userhome.MyAoiActivity;
import com.alibaba.android.luffy.biz.userhome.PhotoWallBrowserActivity;
import com.alibaba.android.luffy.biz.userhome.UserAoiLightActivity;
import com.alibaba.android.luffy.biz.userhome.UserAoiManagerListActivity;
import com.alibaba.android.luffy.biz.userhome.UserAvatarActivity;
import com.alibaba.android.luffy.biz.userhome.UserFaceLightActivity;
import com.alibaba.android.luffy.biz.userhome.UserLabelActivity;
import com.alibaba.android.luffy.biz.userhome.UserMainActivity;
import com.alibaba.android.luffy.biz.userhome.UserPeepHistoryActivity;
import com.alibaba.android.luffy.biz.usersetting.EditNickActivity;
import com.alibaba.android.luffy.biz.usersetting.EditSignActivity;
import com.alibaba.android.luffy.biz.usersetting.UserSettingActivity;
import com.alibaba.android.luffy.biz.web.WebActivity;
import com.alibaba.android.luffy.permission.LocationRequestActivity;
import com.alibaba.android.luffy.push.PushTestActivity;
import com.alibaba.android.luffy.widget.activity.ImageListBrowserActivity;
import com.alibaba.android.luffy.widget.activity.MediaPickerActivity;
import com.alibaba.android.luffy.widget.activity.SingleMediaPickerActivity;
import com.alibaba.android.luffy.widget.activity.TextPickerActivity;

import java.util.Map;

/**
 * Implements the IRouteGroup contract by contributing one group's table of routes to a shared map.
 * The class has no fields and no constructor logic, so any instance behaves the same and loadInto
 * can run more than once. Each run builds fresh RouteMeta objects and puts them again under the
 * same keys. To add a screen to this group, add an import and one more put line of the same shape.
 * Keep its key starting with "/rainbow/" and its group argument "rainbow" so it matches every
 * other entry here.
 */
public class ARouter$$Group$$rainbow implements IRouteGroup {
  /**
   * Puts one RouteMeta per route into atlas, in the order the lines appear, with no checks,
   * branches or loops. Because Map.put replaces any earlier value under an equal key, a key
   * already present in atlas is overwritten by the entry built here. Calling this twice on the
   * same map leaves it with the same key set. A null atlas fails at the first put with a
   * NullPointerException before anything is added. Every entry passes RouteType.ACTIVITY, a null
   * fifth argument and the integers -1 and -2147483648, the last being Integer.MIN_VALUE. Only the
   * class and the two path strings vary between lines.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The first argument to put is the lookup key, and the third argument to RouteMeta.build
    // repeats the path the entry records. Here both strings are equal, as they are in every line
    // except the four noted below. The fourth argument names the group, and it is "rainbow" on all
    // 119 lines. A new entry copied from this line must change the key, the class and the recorded
    // path together, or the key will find a RouteMeta that reports another path.
    atlas.put("/rainbow/account/country", RouteMeta.build(RouteType.ACTIVITY, ChooseStateCodeActivity.class, "/rainbow/account/country", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/account/face/scene", RouteMeta.build(RouteType.ACTIVITY, FaceSceneNoteActivity.class, "/rainbow/account/face/scene", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/account/invite/code", RouteMeta.build(RouteType.ACTIVITY, InviteCodeActivity.class, "/rainbow/account/invite/code", "rainbow", null, -1, -2147483648));
    // "/rainbow/account/invite/code/new" and "/rainbow/account/invite/code" one line up are
    // separate keys for two different classes. Map lookup matches whole strings, so neither key is
    // a prefix rule for the other. A request for the longer path never falls back to the shorter
    // one's entry.
    atlas.put("/rainbow/account/invite/code/new", RouteMeta.build(RouteType.ACTIVITY, InviteCodeNewActivity.class, "/rainbow/account/invite/code/new", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/account/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/rainbow/account/login", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/account/register/avatar", RouteMeta.build(RouteType.ACTIVITY, RegisterAvatarActivity.class, "/rainbow/account/register/avatar", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/account/register/info", RouteMeta.build(RouteType.ACTIVITY, RegisterInfoActivity.class, "/rainbow/account/register/info", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/account/scan/guide", RouteMeta.build(RouteType.ACTIVITY, RegisterScanGuideActivity.class, "/rainbow/account/scan/guide", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/account/userlabel/select", RouteMeta.build(RouteType.ACTIVITY, UserLabelSelectActivity.class, "/rainbow/account/userlabel/select", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/activity/webview", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/rainbow/activity/webview", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/camera/record", RouteMeta.build(RouteType.ACTIVITY, CameraActivity.class, "/rainbow/camera/record", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/camera/send", RouteMeta.build(RouteType.ACTIVITY, SendEditActivity.class, "/rainbow/camera/send", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/chat/emotion/edit", RouteMeta.build(RouteType.ACTIVITY, ImageEmotionEditActivity.class, "/rainbow/chat/emotion/edit", "rainbow", null, -1, -2147483648));
    // The longest key in the group, at six segments after the leading slash. Segment count has no
    // effect here, because the whole string is the map key.
    atlas.put("/rainbow/chat/friend/member/selected/contacts", RouteMeta.build(RouteType.ACTIVITY, SelectedContactsActivity.class, "/rainbow/chat/friend/member/selected/contacts", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/chat/image/show", RouteMeta.build(RouteType.ACTIVITY, ShowImageActivity.class, "/rainbow/chat/image/show", "rainbow", null, -1, -2147483648));
    // "/rainbow/chat/single" maps to P2PChattingActivity. Its tribe counterparts are on the
    // "/rainbow/chat/tribe/" keys that follow.
    atlas.put("/rainbow/chat/single", RouteMeta.build(RouteType.ACTIVITY, P2PChattingActivity.class, "/rainbow/chat/single", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/chat/text/preview", RouteMeta.build(RouteType.ACTIVITY, ChattingTextPreviewActivity.class, "/rainbow/chat/text/preview", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/chat/tribe/aoichatting", RouteMeta.build(RouteType.ACTIVITY, AoiTribeChattingActivity.class, "/rainbow/chat/tribe/aoichatting", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/chat/tribe/chatting", RouteMeta.build(RouteType.ACTIVITY, TribeChattingActivity.class, "/rainbow/chat/tribe/chatting", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/chat/tribe/manage", RouteMeta.build(RouteType.ACTIVITY, TribeUserManageActivity.class, "/rainbow/chat/tribe/manage", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/chat/tribe/member/operation", RouteMeta.build(RouteType.ACTIVITY, TribeMembersOperationActivity.class, "/rainbow/chat/tribe/member/operation", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/chat/tribe/member/selected/editor", RouteMeta.build(RouteType.ACTIVITY, SelectedMembersActivity.class, "/rainbow/chat/tribe/member/selected/editor", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/chat/tribe/members", RouteMeta.build(RouteType.ACTIVITY, TribeMembersActivity.class, "/rainbow/chat/tribe/members", "rainbow", null, -1, -2147483648));
    // "/rainbow/contacts/search/friend" maps to SearchContactsActivity, while
    // "/rainbow/friend/search/friend" further down maps to SearchFriendActivity. Their last two
    // segments match, but the keys differ as whole strings, so they resolve to different classes.
    atlas.put("/rainbow/contacts/search/friend", RouteMeta.build(RouteType.ACTIVITY, SearchContactsActivity.class, "/rainbow/contacts/search/friend", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/add/label", RouteMeta.build(RouteType.ACTIVITY, AddLabelActivity.class, "/rainbow/face/add/label", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/gallery", RouteMeta.build(RouteType.ACTIVITY, FaceGalleryActivity.class, "/rainbow/face/gallery", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/guide", RouteMeta.build(RouteType.ACTIVITY, FaceLinkGuideActivity.class, "/rainbow/face/guide", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/identify", RouteMeta.build(RouteType.ACTIVITY, IdentifyActivity.class, "/rainbow/face/identify", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/impression", RouteMeta.build(RouteType.ACTIVITY, ImpressionActivity.class, "/rainbow/face/impression", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/link/photo", RouteMeta.build(RouteType.ACTIVITY, FaceLinkPhotoActivity.class, "/rainbow/face/link/photo", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/message/comment", RouteMeta.build(RouteType.ACTIVITY, FaceCommentListActivity.class, "/rainbow/face/message/comment", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/message/score", RouteMeta.build(RouteType.ACTIVITY, ScoreMeListActivity.class, "/rainbow/face/message/score", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/new/message", RouteMeta.build(RouteType.ACTIVITY, FaceMessageActivity.class, "/rainbow/face/new/message", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/other/label", RouteMeta.build(RouteType.ACTIVITY, FaceLinkOtherActivity.class, "/rainbow/face/other/label", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/photo/show", RouteMeta.build(RouteType.ACTIVITY, PhotoActivity.class, "/rainbow/face/photo/show", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/register/label", RouteMeta.build(RouteType.ACTIVITY, FaceLinkRegisterActivity.class, "/rainbow/face/register/label", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/self/label", RouteMeta.build(RouteType.ACTIVITY, FaceLinkSelfActivity.class, "/rainbow/face/self/label", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/takephoto", RouteMeta.build(RouteType.ACTIVITY, TakePhotoActivity.class, "/rainbow/face/takephoto", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/face/verify", RouteMeta.build(RouteType.ACTIVITY, FaceVerifyActivity.class, "/rainbow/face/verify", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/feed/aoi/label", RouteMeta.build(RouteType.ACTIVITY, AoiLabelManagerActivity.class, "/rainbow/feed/aoi/label", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/feed/aoi/vitality/list", RouteMeta.build(RouteType.ACTIVITY, AoiVitalityListActivity.class, "/rainbow/feed/aoi/vitality/list", "rainbow", null, -1, -2147483648));
    // The key and the recorded path use the spelling "chaimableusers" as written. A caller must
    // use this exact string to reach ClaimableUserListActivity.
    atlas.put("/rainbow/fencemeet/chaimableusers", RouteMeta.build(RouteType.ACTIVITY, ClaimableUserListActivity.class, "/rainbow/fencemeet/chaimableusers", "rainbow", null, -1, -2147483648));
    // Keys under "/rainbow/friend/" (singular) run from here through the next two lines, and keys
    // under "/rainbow/friends/" (plural) start after them. The segments differ by one letter, so
    // "/rainbow/friend/list" would find nothing while "/rainbow/friends/list" finds
    // FriendsActivity.
    atlas.put("/rainbow/friend/add/friend/contact", RouteMeta.build(RouteType.ACTIVITY, ContactActivity.class, "/rainbow/friend/add/friend/contact", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/friend/sayhello", RouteMeta.build(RouteType.ACTIVITY, SayHelloActivity.class, "/rainbow/friend/sayhello", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/friend/search/friend", RouteMeta.build(RouteType.ACTIVITY, SearchFriendActivity.class, "/rainbow/friend/search/friend", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/friends/add/friend", RouteMeta.build(RouteType.ACTIVITY, AddFriendActivity.class, "/rainbow/friends/add/friend", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/friends/atlist", RouteMeta.build(RouteType.ACTIVITY, AtListActivity.class, "/rainbow/friends/atlist", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/friends/invite/list", RouteMeta.build(RouteType.ACTIVITY, InviteCodeListActivity.class, "/rainbow/friends/invite/list", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/friends/likelist", RouteMeta.build(RouteType.ACTIVITY, LikeListActivity.class, "/rainbow/friends/likelist", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/friends/list", RouteMeta.build(RouteType.ACTIVITY, FriendsActivity.class, "/rainbow/friends/list", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/friends/postmsglist", RouteMeta.build(RouteType.ACTIVITY, PostMsgListActivity.class, "/rainbow/friends/postmsglist", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/friends/request/list", RouteMeta.build(RouteType.ACTIVITY, FriendRequestActivity.class, "/rainbow/friends/request/list", "rainbow", null, -1, -2147483648));
    // From here, the entries under "/rainbow/home/" include paths for invite codes, nearby, the
    // user avatar and a video player. The segment after "/rainbow/" does not always match the
    // package of the imported class. For example, UserInviteCodeActivity comes from the
    // friends.invite package.
    atlas.put("/rainbow/home/fence/meet", RouteMeta.build(RouteType.ACTIVITY, FenceMeetActivity.class, "/rainbow/home/fence/meet", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/guidance/video", RouteMeta.build(RouteType.ACTIVITY, VideoListActivity.class, "/rainbow/home/guidance/video", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/livefeed", RouteMeta.build(RouteType.ACTIVITY, LiveFeedActivity.class, "/rainbow/home/livefeed", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/message/userinvitecode", RouteMeta.build(RouteType.ACTIVITY, UserInviteCodeActivity.class, "/rainbow/home/message/userinvitecode", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/message/userinvitereward", RouteMeta.build(RouteType.ACTIVITY, UserInviteRewardActivity.class, "/rainbow/home/message/userinvitereward", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/nearby", RouteMeta.build(RouteType.ACTIVITY, NearByActivity.class, "/rainbow/home/nearby", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/useravatar", RouteMeta.build(RouteType.ACTIVITY, UserAvatarActivity.class, "/rainbow/home/useravatar", "rainbow", null, -1, -2147483648));
    // "/rainbow/home/userhome" is a complete key for UserMainActivity. The ten
    // "/rainbow/home/userhome/..." keys that follow are separate entries and do not pass through
    // this one.
    atlas.put("/rainbow/home/userhome", RouteMeta.build(RouteType.ACTIVITY, UserMainActivity.class, "/rainbow/home/userhome", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/userhome/aoilight", RouteMeta.build(RouteType.ACTIVITY, UserAoiLightActivity.class, "/rainbow/home/userhome/aoilight", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/userhome/aoimanagerlist", RouteMeta.build(RouteType.ACTIVITY, UserAoiManagerListActivity.class, "/rainbow/home/userhome/aoimanagerlist", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/userhome/facelight", RouteMeta.build(RouteType.ACTIVITY, UserFaceLightActivity.class, "/rainbow/home/userhome/facelight", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/userhome/fanslist", RouteMeta.build(RouteType.ACTIVITY, FansListActivity.class, "/rainbow/home/userhome/fanslist", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/userhome/followlist", RouteMeta.build(RouteType.ACTIVITY, FollowListActivity.class, "/rainbow/home/userhome/followlist", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/userhome/hotfence", RouteMeta.build(RouteType.ACTIVITY, HotFenceActivity.class, "/rainbow/home/userhome/hotfence", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/userhome/myaoi", RouteMeta.build(RouteType.ACTIVITY, MyAoiActivity.class, "/rainbow/home/userhome/myaoi", "rainbow", null, -1, -2147483648));
    // The map key here keeps the capital H of "peepHistory", but the path given to RouteMeta.build
    // is "/rainbow/home/userhome/peephistory". A put keyed by this exact string finds the entry
    // only when the key is given as "peepHistory". The stored RouteMeta then reports the
    // lower-case form. Any change to either string should keep the relation between them in mind.
    atlas.put("/rainbow/home/userhome/peepHistory", RouteMeta.build(RouteType.ACTIVITY, UserPeepHistoryActivity.class, "/rainbow/home/userhome/peephistory", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/userhome/photowall", RouteMeta.build(RouteType.ACTIVITY, PhotoWallBrowserActivity.class, "/rainbow/home/userhome/photowall", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/userhome/userlabel", RouteMeta.build(RouteType.ACTIVITY, UserLabelActivity.class, "/rainbow/home/userhome/userlabel", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/home/videoplayer", RouteMeta.build(RouteType.ACTIVITY, FullScreenVideoPlayer.class, "/rainbow/home/videoplayer", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/image/bucket/list", RouteMeta.build(RouteType.ACTIVITY, BucketListActivity.class, "/rainbow/image/bucket/list", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/image/list/more", RouteMeta.build(RouteType.ACTIVITY, ImageListMoreActivity.class, "/rainbow/image/list/more", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/main/flutter/home", RouteMeta.build(RouteType.ACTIVITY, FlutterMainActivity.class, "/rainbow/main/flutter/home", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/main/init", RouteMeta.build(RouteType.ACTIVITY, InitActivity.class, "/rainbow/main/init", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/main/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/rainbow/main/main", "rainbow", null, -1, -2147483648));
    // The same mixed-case pattern as the peepHistory entry applies here. The key is
    // "/rainbow/main/safeModeActivity", while the RouteMeta records
    // "/rainbow/main/safemodeactivity". Looking up the lower-case string in atlas would not reach
    // SafeModeActivity, because only the mixed-case key is put.
    atlas.put("/rainbow/main/safeModeActivity", RouteMeta.build(RouteType.ACTIVITY, SafeModeActivity.class, "/rainbow/main/safemodeactivity", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/main/splash", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/rainbow/main/splash", "rainbow", null, -1, -2147483648));
    // Some keys in this group use underscores ("aoi_explore", "create_poi", "search_poi",
    // "select_location", "select_poi"), and their neighbours run words together ("aoifeed",
    // "poifeed"). The strings are matched exactly as written, so each form must be kept as is.
    atlas.put("/rainbow/map/aoi_explore", RouteMeta.build(RouteType.ACTIVITY, AoiExploreActivity.class, "/rainbow/map/aoi_explore", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/map/aoifeed", RouteMeta.build(RouteType.ACTIVITY, AoiFeedActivity.class, "/rainbow/map/aoifeed", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/map/create_poi", RouteMeta.build(RouteType.ACTIVITY, PoiCreateActivity.class, "/rainbow/map/create_poi", "rainbow", null, -1, -2147483648));
    // "/rainbow/map/explore" and "/rainbow/map/explore/nearbyaoi" on the next line lead to
    // MapExploreActivity and NearByAoiSelectActivity. They are two unrelated entries despite the
    // shared prefix.
    atlas.put("/rainbow/map/explore", RouteMeta.build(RouteType.ACTIVITY, MapExploreActivity.class, "/rainbow/map/explore", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/map/explore/nearbyaoi", RouteMeta.build(RouteType.ACTIVITY, NearByAoiSelectActivity.class, "/rainbow/map/explore/nearbyaoi", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/map/poifeed", RouteMeta.build(RouteType.ACTIVITY, PoiFeedActivity.class, "/rainbow/map/poifeed", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/map/search_poi", RouteMeta.build(RouteType.ACTIVITY, PoiSearchActivity.class, "/rainbow/map/search_poi", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/map/select_location", RouteMeta.build(RouteType.ACTIVITY, LocationSelectActivity.class, "/rainbow/map/select_location", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/map/select_poi", RouteMeta.build(RouteType.ACTIVITY, PoiSelectActivity.class, "/rainbow/map/select_poi", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/map/similarfeed", RouteMeta.build(RouteType.ACTIVITY, SimilarFeedActivity.class, "/rainbow/map/similarfeed", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/map/topicfeed", RouteMeta.build(RouteType.ACTIVITY, TopicFeedActivity.class, "/rainbow/map/topicfeed", "rainbow", null, -1, -2147483648));
    // "/rainbow/media/list/more" maps to GalleryActivity, and "/rainbow/image/list/more" above
    // maps to ImageListMoreActivity. The two classes are imported from the same chat package but
    // are reached by different keys.
    atlas.put("/rainbow/media/list/more", RouteMeta.build(RouteType.ACTIVITY, GalleryActivity.class, "/rainbow/media/list/more", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/permission/location", RouteMeta.build(RouteType.ACTIVITY, LocationRequestActivity.class, "/rainbow/permission/location", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/post/claimableuser", RouteMeta.build(RouteType.ACTIVITY, ClaimableUserHomeActivity.class, "/rainbow/post/claimableuser", "rainbow", null, -1, -2147483648));
    // "/rainbow/post/detail" and "/rainbow/post/detail/list" below it are distinct whole-string
    // keys, for PostDetailActivity and PostCommentScoreListActivity.
    atlas.put("/rainbow/post/detail", RouteMeta.build(RouteType.ACTIVITY, PostDetailActivity.class, "/rainbow/post/detail", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/post/detail/list", RouteMeta.build(RouteType.ACTIVITY, PostCommentScoreListActivity.class, "/rainbow/post/detail/list", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/post/score", RouteMeta.build(RouteType.ACTIVITY, ScoreActivity.class, "/rainbow/post/score", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/profile/contacts", RouteMeta.build(RouteType.ACTIVITY, ContactsActivity.class, "/rainbow/profile/contacts", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/profile/info", RouteMeta.build(RouteType.ACTIVITY, UserInfoActivity.class, "/rainbow/profile/info", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/setting/about", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/rainbow/setting/about", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/setting/accountsafe", RouteMeta.build(RouteType.ACTIVITY, AccountSafeActivity.class, "/rainbow/setting/accountsafe", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/setting/accountsafe/mobilechange", RouteMeta.build(RouteType.ACTIVITY, MobileChangeActivity.class, "/rainbow/setting/accountsafe/mobilechange", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/setting/blacklist", RouteMeta.build(RouteType.ACTIVITY, BlackListActivity.class, "/rainbow/setting/blacklist", "rainbow", null, -1, -2147483648));
    // This route is put unconditionally, like every other line, so it is present in atlas whenever
    // loadInto runs. No flag in this method includes or leaves out individual entries.
    atlas.put("/rainbow/setting/development", RouteMeta.build(RouteType.ACTIVITY, DevelopmentActivity.class, "/rainbow/setting/development", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/setting/edit/watermark", RouteMeta.build(RouteType.ACTIVITY, WatermarkEditActivity.class, "/rainbow/setting/edit/watermark", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/setting/main", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/rainbow/setting/main", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/setting/notificationhelper", RouteMeta.build(RouteType.ACTIVITY, NotificationGuidance.class, "/rainbow/setting/notificationhelper", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/setting/privacy", RouteMeta.build(RouteType.ACTIVITY, PrivacySettingActivity.class, "/rainbow/setting/privacy", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/setting/privacy/publish", RouteMeta.build(RouteType.ACTIVITY, PublishLimitsActivity.class, "/rainbow/setting/privacy/publish", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/setting/subscribe/aoilist", RouteMeta.build(RouteType.ACTIVITY, AoiManagerListActivity.class, "/rainbow/setting/subscribe/aoilist", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/story/feed", RouteMeta.build(RouteType.ACTIVITY, StoryFeedActivity.class, "/rainbow/story/feed", "rainbow", null, -1, -2147483648));
    // Also registered without any condition. The only thing that sets it apart from the other
    // entries is its "/rainbow/test/" key prefix.
    atlas.put("/rainbow/test/push", RouteMeta.build(RouteType.ACTIVITY, PushTestActivity.class, "/rainbow/test/push", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/user/edit/nick", RouteMeta.build(RouteType.ACTIVITY, EditNickActivity.class, "/rainbow/user/edit/nick", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/user/edit/sign", RouteMeta.build(RouteType.ACTIVITY, EditSignActivity.class, "/rainbow/user/edit/sign", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/user/setting", RouteMeta.build(RouteType.ACTIVITY, UserSettingActivity.class, "/rainbow/user/setting", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/widget/activity/imagebrowser", RouteMeta.build(RouteType.ACTIVITY, ImageListBrowserActivity.class, "/rainbow/widget/activity/imagebrowser", "rainbow", null, -1, -2147483648));
    // As with peepHistory and safeModeActivity, the key keeps the capital P of "mediaPicker",
    // while the recorded path is "/rainbow/widget/activity/mediapicker". A put by this exact key
    // finds MediaPickerActivity, and the RouteMeta then carries the lower-case path.
    atlas.put("/rainbow/widget/activity/mediaPicker", RouteMeta.build(RouteType.ACTIVITY, MediaPickerActivity.class, "/rainbow/widget/activity/mediapicker", "rainbow", null, -1, -2147483648));
    // The key "/rainbow/widget/activity/singleMediaPicker" differs in case from the recorded
    // "/rainbow/widget/activity/singlemediapicker". This is the fourth and last entry in the group
    // whose key and recorded path are not equal strings.
    atlas.put("/rainbow/widget/activity/singleMediaPicker", RouteMeta.build(RouteType.ACTIVITY, SingleMediaPickerActivity.class, "/rainbow/widget/activity/singlemediapicker", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/widget/text/picker", RouteMeta.build(RouteType.ACTIVITY, TextPickerActivity.class, "/rainbow/widget/text/picker", "rainbow", null, -1, -2147483648));
    atlas.put("/rainbow/world/explore", RouteMeta.build(RouteType.ACTIVITY, WorldExploreActivity.class, "/rainbow/world/explore", "rainbow", null, -1, -2147483648));
    // The last put. After it returns, atlas holds all 119 keys from this group alongside whatever
    // it held before, apart from equal keys, which these entries replace. No entry here is removed
    // or checked afterwards.
    atlas.put("/rainbow/world/explore/search", RouteMeta.build(RouteType.ACTIVITY, WorldAoiSearchActivity.class, "/rainbow/world/explore/search", "rainbow", null, -1, -2147483648));
  }
}
