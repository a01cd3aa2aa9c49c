/*
 * Handles a tap on the video-chat item in the chat reply bar. It marks the item as seen, sends an
 * analytics event and then checks the network type before starting a call. With no connection it
 * only shows a notice, on a mobile connection it asks for confirmation, and otherwise it goes
 * straight on. The call path then branches on the conversation type: one-to-one and shop chats
 * launch the video-chat plugin activity with the peer's contact details and text parsed from the
 * item's custom JSON. Group (Tribe) chats open a friend picker whose result comes back to the grid
 * fragment.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.ui.selectfriend.SelectFriendsActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.videochat.VideoChatPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.videochat.interfacex.IXVideoChatPluginKitFactory;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the objects the reply bar passes in: the presenter supplies the current conversation, and
 * the grid fragment is the one that receives the picker result for group chats.
 */
public class VideoChatPluginActionHandler implements YWReplyBarPluginItemHandler {
    private static final String TAG = "VideoChatPluginActionHa";
    private final ChattingFragment fragment;
    private final UserContext userContext;
    private final ReplyBarItem replyBarItem;
    private NormalChattingDetailPresenter presenter;
    private GridViewFragment gridFragment;

    public VideoChatPluginActionHandler(ReplyBarItem replyBarItem, ChattingFragment fragment,
            UserContext userContext, NormalChattingDetailPresenter presenter, GridViewFragment gridFragment) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
        this.userContext = userContext;
        this.presenter = presenter;
        this.gridFragment = gridFragment;
    }

    @Override
    public void execute() {
        // The preference flag records that the item has been tapped at least once; on the first
        // tap it is set and the reply bar grid is told to redraw, so any item view bound to this
        // flag is rebuilt.
        if(!IMPrefsTools.getBooleanPrefs(fragment.getActivity(), "VIDEOCHATITEMNEW", false)){
            IMPrefsTools.setBooleanPrefs(fragment.getActivity(), "VIDEOCHATITEMNEW", true);
            if(fragment != null) {
                fragment.getChattingReplyBar().notifyGridViewDataSetChanged();
            }
        }
        // Analytics errors are caught as Throwable and only logged, so a tracking failure does not
        // stop the call flow below.
        try
        {
            UTHitBuilders.UTCustomHitBuilder utEvent = new UTHitBuilders.UTCustomHitBuilder("StartVideoChat");
            UTAnalytics.getInstance().getDefaultTracker().send(utEvent.build());
        }
        catch (Throwable e1)
        {
            WxLog.e(TAG, "UT Throwable", e1);
        }
        // The connection type chooses the branch: commu_null means no connection, commu_net and
        // commu_wap get a non-wifi confirmation, and any other value starts the call at once.
        WXType.WXCommuType commuType = HttpChannel.getInstance().getCommuType();
        if (commuType == WXType.WXCommuType.commu_null) {
            // The dialog cannot be cancelled, so the user must press confirm, and pressing it only
            // closes the dialog; no call is attempted.
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(fragment.getActivity());
            builder.setMessage(fragment.getString(R.string.aliwx_not_chat_by_no_net))
                    .setCancelable(false)
                    .setPositiveButton(R.string.aliyw_common_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();

        } else if (commuType == WXType.WXCommuType.commu_net||commuType == WXType.WXCommuType.commu_wap) {
            // The call starts only from the positive button, and the negative button just closes
            // the dialog.
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(fragment.getActivity());
            builder.setMessage(fragment.getString(R.string.aliwx_confirm_by_not_wifi))
                    .setCancelable(false)
                    .setPositiveButton(fragment.getString(R.string.aliyw_common_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    handVideoChatClick(replyBarItem);
                                }
                            }).setNegativeButton(
                            fragment.getString(R.string.aliyw_common_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            builder.create().show();
        } else {
            handVideoChatClick(replyBarItem);
        }
    }

    /**
     * Reads the item's custom data as JSON and takes "UserId" from it. The id stays 0 when the
     * data is empty or fails to parse, and optLong also gives 0 when the key is missing. For
     * example, custom data {"UserId":42,"title":"T"} yields id 42, title "T" and an empty
     * introduction, because optString returns "" for a missing key.
     */
    private void handVideoChatClick(ReplyBarItem replyBarItem) {
        YWConversation conversation = presenter.getConversation();
        String server = "";
        if (replyBarItem != null) {
            server = replyBarItem.getCustomData();
        }
        long userId = 0;
        if (!TextUtils.isEmpty(server)) {
            try {
                JSONObject serverInfo = new JSONObject(server);
                userId = serverInfo.optLong("UserId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // P2P and SHOP conversations start the call directly. The JSON is parsed a second time for
        // title and introduction, and a parse failure here skips the call entirely with only a
        // stack trace. Without custom data, empty strings and id 0 are passed instead.
        if (conversation.getConversationType() == YWConversationType.P2P || conversation.getConversationType() == YWConversationType.SHOP) {
            if (!TextUtils.isEmpty(server)) {
                JSONObject infoObj;
                try {
                    infoObj = new JSONObject(server);
                    String insurenceTitle = infoObj.optString("title");
                    String introduction = infoObj.optString("introduction");

                    startVideoChat(fragment.getActivity(), presenter.getConversation(), userContext.getLongUserId(),
                            presenter.getConversation().getConversationId(), introduction,
                            insurenceTitle, userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                startVideoChat(fragment.getActivity(), presenter.getConversation(), userContext.getLongUserId(), presenter.getConversation().getConversationId(), "", "", 0L);

            }
        } else if (conversation.getConversationType() == YWConversationType.Tribe) {
            Intent it = new Intent(fragment.getActivity(), SelectFriendsActivity.class);
            it.putExtra("user_context", userContext);
            it.putExtra("action_param_flag", "actionGetSelectedFriends");
            it.putExtra("show_tribe", false);
            it.putExtra("needMultiChoose", true);
            it.putExtra("maxChooseNumberLimit", 10);
            it.putExtra("customTitle", fragment.getString(R.string.aliwx_select_people));
            it.putExtra("tribeMemberList", true);
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                long tribeId = bundle.getLong("extraTribeId");
                it.putExtra("tribeId", tribeId);
            }
            // The picker is started from the grid fragment, so the selection comes back through
            // that fragment's result callback with this request code.
            gridFragment.startActivityForResult(it, 32698);
        }
    }

    /**
     * Resolves the IM kit for the given account key and then the peer's contact profile, returning
     * silently if the kit, the contact service or the contact is null.
     */
    private void startVideoChat(Context context, YWConversation mConversation, String appKey, String mConversationId, String introduction, String insurenceTitle, long insurenceId) {
        YWCustomMessageBody insurenceConftermMsgBody = new YWCustomMessageBody();
        JSONObject configJson = new JSONObject();

        YWIMKit mIMKit = YWAPI.getIMKitInstance(appKey);
        if (mIMKit == null)
            return;
        IYWContactService contactService = mIMKit.getContactService();
        if (contactService == null)
            return;
        // The contact is looked up by the short form of the conversation id, under the app key of
        // the kit's core.
        IYWContact contact = contactService.getContactProfileInfo(AccountUtils.getShortSnick(mConversationId), mIMKit.getIMCore().getAppKey());
        if (contact == null)
            return;
        // The channel id joins the parsed id and the current time in milliseconds; for example, id
        // 7 at time 123456 gives "7_123456", so two calls started in different milliseconds get
        // different channels.
        String groupId = insurenceId + "_" + System.currentTimeMillis();
        final IXVideoChatPluginKitFactory factory = VideoChatPluginKitFactoryMgr
                .getInstance().getPluginFactory();
        // Unlike the null checks above, a missing video-chat plugin throws IllegalStateException
        // carrying the manager's hint text, rather than returning quietly.
        if (factory == null) {
            throw new IllegalStateException(
                    VideoChatPluginKitFactoryMgr
                            .getInstance()
                            .getPluginNotFoundHint());
        }
        // The plugin supplies the activity intent, and the extras carry the channel, the peer's
        // display name and avatar, the caller account, the target conversation id, the user
        // context and the parsed text.
        Intent intent = factory.createVideoChatKit().getVideoChatActivity(context);
        intent.putExtra("EXTRA_CALLING_TYPE", 256);
        intent.putExtra("EXTRA_CHANNEL_ID", groupId);
        intent.putExtra("EXTRA_OPEN_TYPE", 2);
        intent.putExtra("VideoChatNick", contact.getShowName());
        intent.putExtra("VideoChatAvatarUrl", contact.getAvatarPath());
        intent.putExtra("EXTRA_ACCOUNT", appKey);
        intent.putExtra("EXTRA_TARGET_ID", mConversationId);
        intent.putExtra("user_context", userContext);
        intent.putExtra("EXTRA_INTRODUCTION", introduction);
        intent.putExtra("EXTRA_TITLE", insurenceTitle);

        // The activity is started from the context passed in, which is the chat fragment's
        // activity.
        context.startActivity(intent);
    }
}
