/*
 * Hooks the current user's IM contact service so that tapping a user's head opens that user's home
 * page with a recent chat transcript attached. It also answers profile lookups for the current
 * account with a locally built contact. The static mUserInfo map caches contacts by user id across
 * all callbacks. getLast20MessageFrom and getShowNameFor turn a conversation into the transcript
 * string. Nothing is registered unless a kit exists for the current uid when initProfileCallback
 * runs.
 */
package com.alibaba.android.luffy.biz.chat;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.OpenIMHelper;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.message.MessageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileHelper {
    private static final String TAG = UserProfileHelper.class.getSimpleName();

    /**
     * Static cache shared by every callback and kept for the life of the process; after a lookup
     * miss it holds the locally built contact under the current uid.
     */
    private static Map<String, IYWContact> mUserInfo = new HashMap<String, IYWContact>();

    /**
     * Registers both listeners on the kit of the uid current at call time; call it again after the
     * uid changes to bind the new kit.
     */
    public static void initProfileCallback(){
        YWIMKit imKit = OpenIMHelper.getInstance().getYWIMKit(UserManager.getInstance().getUid());
        if (imKit != null) {
            final IYWContactService contactManager = imKit.getContactService();
            contactManager.setContactHeadClickListener(new IYWContactHeadClickListener() {
                @Override
                public void onTribeHeadClick(Fragment fragment, YWConversation ywConversation, long l) {
                }

                @Override
                public void onCustomHeadClick(Fragment fragment, YWConversation ywConversation) {

                }

                @Override
                public void onUserHeadClick(Fragment fragment, YWConversation ywConversation, String s, String s1, boolean b) {
                    LogUtils.e(TAG, "onUserHeadClick userId = " + s
                            + " conversation = " + ywConversation.getConversationBody());
                    // Collects up to 20 recent non-empty messages as text so the user home screen
                    // receives them with the clicked user id.
                    String contentBuilder = getLast20MessageFrom(ywConversation);
                    RBActivityLauncherUtils.enterUserHomeActivity(fragment.getContext(), s, contentBuilder);
                }
            });

            contactManager.setCrossContactProfileCallback(new IYWCrossContactProfileCallback() {
                /**
                 * 通知点击用户头像事件
                 *
                 * @param userId  点击用户头像的用户Id
                 * @param appKey  点击用户头像的用户appKey
                 * @return 如果为null，显示默认的头像和昵称；返回非null则显示返回的头像和昵称
                 */
                @Override
                public IYWContact onFetchContactInfo(String userId, String appKey) {
                    IYWContact userInfo = null;
                    // Only the current user's own id is handled; every other id returns null so
                    // the SDK uses its default head and nickname.
                    if (isNeedSpecialHandleAccount(userId, appKey)) {
                        userInfo = mUserInfo.get(userId);
                        if (userInfo != null) {
                            LogUtils.d(TAG+"@profile","onFetchContactInfo Hit! "+userInfo.toString());
                        } else {
                            // On a miss, the returned contact uses the user id as its display name
                            // and has no avatar path.
                            userInfo = new UserInfo(userId,null,userId,appKey);
                            mUserInfo.put(userId, userInfo);

                            List<String> userIds = new ArrayList<String>();
                            userIds.add(userId);
                            LogUtils.d(TAG+"@profile","onFetchContactInfo Not-Hit! fetchUserProfile "+userId);

                            //添加自身的用户信息：从本地获取
                            String localAvatar = UserManager.getInstance().getUserAvatar();
                            // Shrinks the locally stored avatar URL to a 200-pixel thumbnail for
                            // the contact built from the local profile.
                            String thumbnailAvatar = AliYunPicServerUtils.getThumbnailUrl(localAvatar, 200, false);
                            IYWContact contact = new UserInfo(UserManager.getInstance().getUserName(), thumbnailAvatar,
                                    userId, appKey);
                            mUserInfo.remove(userId);   //移除自己id为键的远程会话
                            // Because userId equals the current uid here, the remove and put leave
                            // one entry: the local contact, which the next lookup hits.
                            mUserInfo.put(UserManager.getInstance().getUid(), contact);  //保存为本地会话
                            LogUtils.d(TAG+"@profile","fetchUserProfile notifyContactProfileUpdate! "+contact.toString());
                            // Tells the SDK this contact changed so it fetches again and now gets
                            // the cached local contact.
                            contactManager.notifyContactProfileUpdate(contact.getUserId(), contact.getAppKey());
                        }
                    }
                    return userInfo;
                }


                /**
                 * 点击用户头像后，回调该接口，返回一个Intent实例，新界面显示用户头像映出来的个人资料
                 * 如果为null，有默认的界面进行显示，如果不需要点击后进行页面跳转，可以直接返回null
                 * 如果需要跳转，请返回一个Intent，例如： return new Intent(context, YourProfileActivity.class)
                 * @param userId  点击用户头像的用户Id
                 * @param appKey  点击用户头像的用户appKey
                 * @return null 直接进入聊天界面或者不跳转
                 *             Intent 跳转到Intent制定的界面
                 */
                @Override
                public Intent onShowProfileActivity(String userId, String appKey) {
                    // Returning null keeps the SDK's default behaviour; head clicks are already
                    // routed by onUserHeadClick.
                    return null;
                }

                /**
                 * 更新联系人信息
                 * @param contact  需要更新的联系人信息
                 */
                @Override
                public void updateContactInfo(Contact contact) {

                }
            });
        }
    }

    /**
     * Returns "" for anything that is not a Conversation or has no message list, and never returns
     * null.
     */
    public static String getLast20MessageFrom(YWConversation conversation){
        String ret = "";
        if (conversation instanceof Conversation) {
            MessageList list = ((Conversation)conversation).getMessageList();
            if (list == null) {
                return ret;
            }
            List<YWMessage> messageList = list.getList();
            if (messageList == null) {
                return ret;
            }
            int count = 0;
            // Walks from the newest message backwards, so the string lists the newest message
            // first.
            for (int i = messageList.size()-1; i >= 0; i--) {
                YWMessage ywMessage = messageList.get(i);
                // Messages with empty content are skipped and do not count toward the limit of 20.
                if (!TextUtils.isEmpty(ywMessage.getContent())) {
                    count = count + 1;
                    String userName = "";
                    // The current user is named from the local profile; other authors get the
                    // peer's name only in P2P chats and an empty name elsewhere.
                    if (ywMessage.getAuthorUserId().equals(UserManager.getInstance().getUid())) {
                        userName = UserManager.getInstance().getUserName();
                    }else if (conversation.getConversationBody() instanceof YWP2PConversationBody) {
                        // In a P2P conversation every author other than the current user gets the
                        // peer's name; in other conversations the name stays empty.
                        userName = getShowNameFor(conversation);
                    }
                    // Each entry is name(authorId):content;. Example: messages [A:"hi", B:"",
                    // A:"yo"], with A the current user named Tom, give "Tom(A):yo;Tom(A):hi;".
                    ret = ret + userName + "(" + ywMessage.getAuthorUserId() + "):" + ywMessage.getContent() + ";";
                    // Stops once 20 entries have been appended, leaving older messages out.
                    if (count >= 20) {
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Expects a P2P body; the cast throws for any other conversation type, which is why the caller
     * checks first.
     */
    public static String getShowNameFor(YWConversation conversation){
        YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
        String nick;
        // Prefers the name carried on the conversation's contact, then the contact service
        // profile, and finally an empty string.
        if (!TextUtils.isEmpty(conversationBody.getContact().getShowName())) {
            nick = conversationBody.getContact().getShowName();
        } else {

            YWIMKit imKit = OpenIMHelper.getInstance().getYWIMKit(conversationBody.getContact().getUserId());
            IYWContactService contactService = imKit.getContactService();
            IYWContact contact = contactService.getContactProfileInfo(conversationBody.getContact().getUserId(), conversationBody.getContact().getAppKey());
            if (contact == null || TextUtils.isEmpty(contact.getShowName())) {
                nick = "";
            }else {
                nick = contact.getShowName();
            }
        }
        return nick;
    }

    /**
     * appKey is ignored; only an exact match with the current uid counts.
     */
    private static boolean isNeedSpecialHandleAccount(String userId, String appKey) {
        return userId.equals(UserManager.getInstance().getUid());
    }

    /**
     * Minimal IYWContact holding four fixed values supplied at construction.
     */
    private static class UserInfo implements IYWContact {
        private String mUserNick;
        private String mAvatarPath;
        private String mUserId;
        private String mAppKey;

        public UserInfo(String nick, String avatarPath, String userId, String appKey) {
            this.mUserNick = nick;
            this.mAvatarPath = avatarPath;
            this.mUserId = userId;
            this.mAppKey = appKey;
        }

        @Override
        public String getAppKey() {
            return mAppKey;
        }

        @Override
        public String getAvatarPath() {
            return mAvatarPath;
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public String toString() {
            return "UserInfo{" +
                    "mUserNick='" + mUserNick + '\'' +
                    ", mAvatarPath='" + mAvatarPath + '\'' +
                    ", mUserId='" + mUserId + '\'' +
                    ", mAppKey='" + mAppKey + '\'' +
                    '}';
        }
    }
}
