package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWSystemConversation;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.message.MessageList;
import com.alibaba.mobileim.lib.presenter.message.MsgPacker;
import com.alibaba.mobileim.utility.DoubleCacheList;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.utils.YWDnickUtil;
import com.alibaba.mobileim.xplugin.ampsdk.interfacex.IXAmpSdkBridge;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeConversationManager;
import com.alibaba.openim.core.R;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory conversation list for one account, backed by a DoubleCacheList. distinct holds ids
 * already taken by list or the AMP child map, so no conversation is added twice.
 */
@SuppressWarnings("unchecked")
public class ConversationListModel implements IConversation.IConversationListListener {

    interface IConversationModelListener {
        void onItemLoaded();

        void onItemUpdated();
    }

    /**
     * Page size for each local read.
     */
    private static final int MAX_LOCAL_READ_COUNT = 20;
    private static final String TAG = "ConversationListModel";
    /**
     * Latest time of the last conversation built by the previous page. It is 0 before the first
     * load, which means no time filter. Later pages query messageTime<= this value, so the
     * boundary row can come back again; distinct drops it in that case.
     */
    private long mMinMsgTime;
    private List<YWConversation> list = new DoubleCacheList<YWConversation>();
    /**
     * Every path that adds to list or the child map checks this set first;
     * removeConversation(List) and removeAllConversation clear entries from it.
     */
    private Set<String> distinct = new HashSet<String>();
    private int mTotalUnreadCount;


    private IConversationModelListener mListener;

    private Context mContext;
    private IContactManager mContactManager;
    private Account mWxAccount;
    private EgoAccount mWxContext;
    private Handler handler = new Handler(Looper.getMainLooper());

    private MsgPacker mPacker;

    /**
     * Child AMP tribe conversations, keyed by virtual code; these are kept out of list.
     */
    private Map<String, List<YWConversation>> ampTribeListWithoutVirtual = new HashMap<String,
            List<YWConversation>>();

    public ConversationListModel(Context context, Account account) {
        mWxAccount = account;
        mWxContext = mWxAccount.getWXContext();
        mContext = context;
        mContactManager = mWxAccount.getContactManager();
        mPacker = MsgPacker.getMsgPacker(mWxContext.getID());
    }

    /**
     * Each call continues from where the previous load stopped, via mMinMsgTime.
     */
    void loadConversations(final String userid) {
        loadConversations(userid, null);
    }

    /**
     * Reads one page of conversations from the local DB on the calling thread. It builds typed
     * conversation objects, fills in each row's latest message, and advances mMinMsgTime. It
     * optionally merges AMP conversations, appends ids not yet in distinct, then sorts and
     * publishes the list. Listener and callback run later on the main thread, and the callback
     * receives the whole list, not only the new page.
     */
    private void loadConversations(final String userid, final IWxCallback result) {
        WxLog.d(TAG, "@MESSAGE",
                "loadConversations() called with:  [" + userid + "] " + mMinMsgTime);
        final List<Conversation> tempList = new ArrayList<Conversation>();
        Set<String> ids = new HashSet<String>();
        List<ConversationModel> tempDbList = new ArrayList<ConversationModel>(
                MAX_LOCAL_READ_COUNT);
        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            if (mMinMsgTime > 0) {
                selection = "messageTime<=?";
                selectionArgs = new String[] {
                    String.valueOf(mMinMsgTime)
                };
            }

            // The limit clause is appended to the sort order string, so at most
            // MAX_LOCAL_READ_COUNT rows are read: top rows first, then newest message time.
            cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
                    ConversationsConstract.Conversations.CONTENT_URI, userid,
                    null,
                    selection, selectionArgs,
                    "top desc,messageTime desc limit " + MAX_LOCAL_READ_COUNT);
            if (cursor != null) {
                WxLog.d(TAG, "@MESSAGE",
                        "conversaion cursor size is " + cursor.getCount() + " userid " + userid);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ConversationModel model = new ConversationModel(cursor, mWxAccount);
                    tempDbList.add(model);
                    // Unsupported rows still go into tempDbList, so their latest message is looked
                    // up, but no conversation object is created for them.
                    if (model.isSupportConversation()) {
                        if (model.getConversationType() == YWConversationType.P2P) {
                            handleP2PConversation(tempList, model, ids, userid);
                        } else if (model.getConversationType() == YWConversationType.SHOP) {
                            IWxContact contact = mContactManager.getContact(model
                                    .getConversationId());
                            // A contact that is unknown here is kept; only a blocked one is
                            // dropped.
                            if (contact == null || (!contact.isBlocked())) {
                                ShopConversation cv = new ShopConversation(mWxAccount, this, model,
                                        mContext);
                                tempList.add(cv);
                            }
                        } else if (model.getConversationType() == YWConversationType.Tribe) {
                            Conversation cv =
                                    createTribeConversation(model, YWConversationType.Tribe);
                            if (cv != null)
                                tempList.add(cv);
                        } else if (model.getConversationType() == YWConversationType.AMPTribe) {
                            Conversation cv =
                                    createTribeConversation(model, YWConversationType.AMPTribe);
                            if (cv != null)
                                tempList.add(cv);
                        } else if (model.getConversationType() == YWConversationType.Custom) {
                            // The "sysTribe" id becomes a system conversation only when the global
                            // config enables it; otherwise the row is dropped.
                            if ("sysTribe".equals(model.getConversationId())) {
                                if (YWAPI.getYWSDKGlobalConfig().enableTribeSystemConversation()) {
                                    YWSystemConversation systemConversation = new YWSystemConversation(
                                            mWxAccount, this, model, mContext);
                                    tempList.add(systemConversation);
                                }
                            } else {
                                CustomConversation customConversation = new CustomConversation(mWxAccount,
                                        this, model, mContext);
                                tempList.add(customConversation);
                            }
                        } else if (model.getConversationType() == YWConversationType.HJTribe) {
                            // HJTribe conversations are never added to tempList; they are handed
                            // to task 3 of TaskReceiverMgr instead.
                            TaskReceiverMgr.getInstance().beginTask(3,
                                    createTribeConversation(model, YWConversationType.HJTribe), null);
                        } else if (model.getConversationType() == YWConversationType.CustomViewConversation) {
                            CustomViewConversation customViewConversation = new CustomViewConversation(mWxAccount,
                                    this, model, mContext);
                            tempList.add(customViewConversation);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            WxLog.e(TAG, "loadConversations exception=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Runs after the page cursor is closed, because setLatestMessage opens its own cursor.
        // That is one extra query per row read, so at most 20.
        for (ConversationModel model : tempDbList) {
            setLatestMessage(model, userid);
            if (!TextUtils.isEmpty(model.getLatestAuthorId())) {
                // For Tribe rows the author name shown is the conversation name; other rows use
                // the display-nick lookup.
                if (model.getConversationType() == YWConversationType.Tribe) {
                    model.setLatestAuthorName(model.getConversationName());
                } else {
                    model.setLatestAuthorName(YWDnickUtil.getDnickIfCan(
                            mWxContext.getAccount(), model.getLatestAuthorId()));
                }
            }
        }

        if (tempList != null && tempList.size() > 0) {
            long startTime = -1;
            if (tempList.get(0).getConversationModel() != null) {
                startTime = tempList.get(0).getConversationModel().getLatestMsgTime();
                WxLog.d(TAG, "@MESSAGE",
                        "start ConversationID " + tempList.get(0).getConversationModel()
                                .getConversationId());
            }
            long endTime = -1;
            if (tempList.get(tempList.size() - 1).getConversationModel() != null) {
                endTime = tempList.get(tempList.size() - 1).getConversationModel()
                        .getLatestMsgTime();
                WxLog.d(TAG, "@MESSAGE",
                        "end ConversationID " + tempList.get(tempList.size() - 1)
                                .getConversationModel().getConversationId());
            }
            WxLog.d(TAG, "@MESSAGE",
                    "db load size is " + tempList.size() + "startTime is "
                            + startTime + "endTime is " + endTime + " userid "
                            + userid);
        }

        // Only rows that produced a conversation move the page bound. If every row read was
        // unsupported or blocked, mMinMsgTime stays unchanged and the next call queries with the
        // same bound. AMP conversations merged below are not counted here.
        if (tempList.size() > 0) {
            mMinMsgTime = tempList.get(tempList.size() - 1).getLatestTime();
        }

        // The AMP merge runs only for app id 1.
        if (IMChannel.getAppId() == 1) {
            mergeConversatonListFromIMAndFromAMP(tempList);
            if (tempList != null && tempList.size() > 0) {
                WxLog.d(TAG, "@MESSAGE",
                        "merge AMP size is " + tempList.size() + " " + mWxAccount.getLid());
            }
        }

        // distinct.add both checks and records the id, so conversations already present from an
        // earlier page or from updateConversation are skipped. New items are appended here; their
        // final order comes from the sort below.
        for (Conversation conversation : tempList) {
            if (conversation != null && distinct.add(conversation.getConversationId())) {
                addConversation(conversation, -1);
            }
        }

        // Sorting happens under the cache lock and sync() then publishes the result. Keep this
        // order for any bulk change to list.
        synchronized (((DoubleCacheList) list).getCacheLock()) {
            sortConversationList();
        }
        ((DoubleCacheList) list).sync();
        WxLog.d(TAG, "before handler post");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    WxLog.d(TAG, "loadConversations run: " + list.size() + " " + userid);
                }
                notifyUpdate();
                if (result != null) {
                    result.onSuccess(list);
                }
            }
        });

    }

    /**
     * Takes the time window [smallest, largest] of the IM-side list and keys the AMP conversations
     * inside that window by id. Each IM AMPTribe entry with a match receives the AMP fields; one
     * without a match is deleted from the DB and dropped. AMP entries left in the window are
     * appended and inserted into the DB. Example: IM times 100..500 with AMP times 50 and 300
     * means only the one at 300 is considered.
     */
    private void mergeConversatonListFromIMAndFromAMP(List<Conversation> listFromIM,
                                                      List<Conversation> listFromAMP) {
        if (listFromAMP != null && listFromIM != null) {
            // With an empty IM list, smallerTime stays above largerTime, so no AMP conversation
            // falls in the window. Every IM-side AMPTribe removal also needs the list to be
            // non-empty.
            long largerTime = Long.MIN_VALUE;
            long smallerTime = Long.MAX_VALUE;

            for (int i = 0; i < listFromIM.size(); i++) {
                Conversation ca = listFromIM.get(i);
                if (ca.getLatestTime() >= largerTime) {
                    largerTime = ca.getLatestTime();
                }
                if (ca.getLatestTime() <= smallerTime) {
                    smallerTime = ca.getLatestTime();
                }
            }

            HashMap<String, Conversation> rangeConMap = new HashMap<String, Conversation>();
            for (int i = 0; i < listFromAMP.size(); i++) {
                Conversation ca = listFromAMP.get(i);
                if (ca.getLatestTime() >= smallerTime && ca.getLatestTime() <= largerTime) {
                    rangeConMap.put(ca.getConversationId(), ca);
                }
            }

            WxLog.i(TAG, "@conversation", "merge AMP HashMap size= " + rangeConMap.size());
            List<Conversation> needDelList = new ArrayList<Conversation>();
            for (int i = 0; i < listFromIM.size(); i++) {
                Conversation ca = listFromIM.get(i);
                if (ca.getConversationType() == YWConversationType.AMPTribe) {
                    if (rangeConMap.containsKey(ca.getConversationId())) {
                        // Matched entries are taken out of the map so that only unmatched AMP
                        // conversations are appended at the end.
                        Conversation conver = rangeConMap.remove(ca.getConversationId());
                        mergeConversatonFromIMsdkOrFromAMPsdk(ca, conver);
                    } else {
                        needDelList.add(ca);
                        WxLog.i(TAG, "@conversation",
                                "delete ca is " + ca.getConversationName() + " " + ca
                                        .getLatestContent());
                        ca.deleteFromDB();
                    }
                }
            }
            // Appended entries are not sorted here; loadConversations sorts after the merge.
            listFromIM.addAll(rangeConMap.values());
            listFromIM.removeAll(needDelList);
            Iterator<Map.Entry<String, Conversation>> entry_re = rangeConMap.entrySet().iterator();
            Map.Entry<String, Conversation> entry_tmp;
            while (entry_re.hasNext()) {
                entry_tmp = entry_re.next();
                Conversation ca = entry_tmp.getValue();
                ca.insertToDB();
            }
        }
    }

    private void mergeConversatonListFromIMAndFromAMP(List<Conversation> listFromIM) {
        IXAmpSdkBridge bridge = mWxAccount.getAmpSdkBridge();
        if (bridge != null) {
            List<Conversation> caListAMP = bridge.loadConversation();
            if (caListAMP != null) {
                WxLog.i(TAG, "@conversation", "mergeFromAMP AMP ca  size=" + caListAMP.size());
                mergeConversatonListFromIMAndFromAMP(listFromIM, caListAMP);
            }

        }
    }

    /**
     * Copies name, remind type, conversation type, content, author, latest message, time and
     * unread count from the AMP side into the IM conversation, then persists it. The IM object
     * stays in place, so its registered listeners are kept.
     */
    private void mergeConversatonFromIMsdkOrFromAMPsdk(Conversation convExistIn_im,
                                                       Conversation convFrom_amp) {
        convExistIn_im.setConversationName(convFrom_amp.getConversationName());

        if (mWxAccount != null && mWxAccount.getAmpSdkBridge() != null) {
            convExistIn_im.setIsAmpRemind(mWxAccount.getAmpSdkBridge()
                    .getConversationRemindType(convFrom_amp.getConversationId()));
        }

        ConversationModel model_im = convExistIn_im.getConversationModel();
        ConversationModel model_amp = convFrom_amp.getConversationModel();
        model_im.setConversationType(model_amp.getConversationType());
        model_im.setContent(model_amp.getContent());
        model_im.setLatestAuthorId(model_amp.getLatestAuthorId());
        model_im.setLatestAuthorName(model_amp.getLatestAuthorName());
        model_im.setLastestMessage(model_amp.getLastestMessage());
        model_im.setMessageTime(model_amp.getLatestTime());
        model_im.setUnReadCount(model_amp.getUnreadCount());

        convExistIn_im.updateToDB();
    }

    /**
     * Uses the account lid as the DB user id.
     */
    public void loadMoreConversations(IWxCallback callback) {
        loadConversations(mWxAccount.getLid(), callback);
    }

    /**
     * Skips the id equal to the team account string resource. It maps the stored id through
     * ConversationIdFetcher and drops blocked contacts; an unknown contact is kept. ids holds the
     * ids already used within this page only.
     */
    private void handleP2PConversation(List<Conversation> tempList, ConversationModel model,
                                       Set<String> ids, String userid) {
        final String conversationId = model.getConversationId();
        if (mContext.getString(R.string.hupan_wangxin_team_account).equals(conversationId)) {
            return;
        }
        String newId = ConversationIdFetcher.fetchConversationId(
                (ContactManager) mContactManager, conversationId);
        IWxContact wxContact = mContactManager.getContact(newId);

        if (wxContact == null || (!wxContact.isBlocked())) {
            // The id changed, so messages stored under the old id are rewritten to the new one
            // first.
            if (!TextUtils.equals(conversationId, newId)) {
                model.setConversationId(newId);
                ContentValues values = new ContentValues();
                values.put("conversationId", newId);
                DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI, userid,
                        "conversationId=?",
                        new String[] {
                            conversationId
                        }, values);
                if (ids.add(newId)) {
                    // Any existing conversation row with the new id is deleted before the rename
                    // below, so two rows never share the new id. The renamed conversation becomes
                    // a SHOP conversation.
                    DataBaseUtils.deleteValue(mContext,
                            ConversationsConstract.Conversations.CONTENT_URI, userid,
                            "conversationId=?",
                            new String[] { newId });
                    ContentValues vluaes = new ContentValues();
                    vluaes.put("conversationId", newId);
                    DataBaseUtils.updateValue(mContext,
                            ConversationsConstract.Conversations.CONTENT_URI, userid,
                            "conversationId=?",
                            new String[] { conversationId }, vluaes);
                    model.setConversationType(YWConversationType.SHOP);
                    ShopConversation cv = new ShopConversation(mWxAccount, this, model, mContext);
                    tempList.add(cv);
                } else {
                    // The new id was already built in this page, so this row is folded into that
                    // entry and its own row is deleted.
                    appendId(model, newId, tempList);
                    DataBaseUtils.deleteValue(mContext,
                            ConversationsConstract.Conversations.CONTENT_URI, userid,
                            "conversationId=?",
                            new String[] { conversationId });
                }
            } else {
                // The same id appearing twice in one page is merged rather than listed twice.
                if (!ids.add(conversationId)) {
                    appendId(model, newId, tempList);
                } else {
                    // A seller contact gets a ShopConversation even though the row type is P2P.
                    if (wxContact != null && wxContact.isSeller()) {
                        ShopConversation cv = new ShopConversation(mWxAccount, this, model, mContext);
                        tempList.add(cv);
                    } else {
                        P2PConversation cv = new P2PConversation(mWxAccount, this, model, mContext);
                        tempList.add(cv);
                    }
                }
            }
        }
    }

    /**
     * Loads the newest non-deleted message for the conversation and records its distinct key in
     * MessageList. With no message, the model is left unchanged.
     */
    private void setLatestMessage(ConversationModel model, String userid) {
        Cursor cursor = null;
        try {
            cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
                    Constract.Messages.CONTENT_URI, userid, null,
                    "conversationId=? and deleted=?", new String[] {
                            model.getConversationId(), "0"
                    }, "time desc limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                Message msg = new Message(cursor);
                model.setLatestAuthorId(msg.getAuthorId());
                model.setLastestMessage(msg);
                MessageList.addMessageKey(MessageList.getDistinctKey(msg.getConversationId(), msg,
                        userid));
            }
        } catch (Exception e) {
            WxLog.e(TAG, "setLatestMessage e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Folds a duplicate row into the first conversation in tempList with newId. The model's id is
     * prepended to the contact lids and the unread counts are summed. Example: lids ["a"] with
     * model id "b" become ["b","a"], and unread 2 + 3 = 5. If no conversation matches, nothing is
     * merged.
     */
    private void appendId(ConversationModel model, String newId, List<Conversation> tempList) {
        int len = tempList.size();
        for (int i = 0; i < len; i++) {
            Conversation conversation = tempList.get(i);
            if (!conversation.getConversationId().equals(newId)) {
                continue;
            }

            String[] contactLids = conversation.getContactLids();
            if (contactLids == null) {
                contactLids = new String[1];
                contactLids[0] = model.getConversationId();
            } else {
                int l = contactLids.length;
                String[] temp = contactLids;
                contactLids = new String[l + 1];
                contactLids[0] = model.getConversationId();
                for (int j = 0; j < l; j++) {
                    contactLids[j + 1] = temp[j];
                }
            }

            if (conversation.getConversationType()
                    == YWConversationType.SHOP) {
                conversation.getConversationModel().setUserIds(contactLids);
                conversation.getConversationModel()
                        .setUnReadCount(model.getUnreadCount() + conversation.getConversationModel().getUnreadCount());
                conversation.updateToDB();
            } else {
                ConversationModel conversationModel;
                Conversation cv;
                conversationModel = conversation.getConversationModel();
                conversationModel.setUserIds(contactLids);
                conversationModel.setConversationType(YWConversationType.SHOP);
                conversationModel.setUnReadCount(model.getUnreadCount() + conversationModel.getUnreadCount());
                // A non-SHOP entry is rebuilt as a ShopConversation over the same model and put
                // back at the same index, so the page order is kept.
                tempList.remove(i);
                conversation.updateToDB();
                cv = new ShopConversation(mWxAccount, this, conversationModel, mContext);
                tempList.add(i, cv);
            }

            break;
        }
    }

    public List<YWConversation> getList() {
        return list;
    }

    /**
     * Searches only the child lists, not the main list, and returns the first match or null.
     */
    public YWConversation getAMPChildConversation(String childConversationID) {

        for (List<YWConversation> childList : ampTribeListWithoutVirtual.values()) {
            for (YWConversation childConver : childList) {
                if (TextUtils.equals(childConversationID, childConver.getConversationId())) {
                    return childConver;
                }
            }
        }

        return null;
    }

    /**
     * Unknown codes get an empty list stored in the map, so later loads fill the same instance the
     * caller holds.
     */
    public List<YWConversation> getChildAmpTrileConversationList(String virtualCcode) {
        List<YWConversation> ret = ampTribeListWithoutVirtual.get(virtualCcode);
        if (ret == null) {
            ret = new ArrayList<YWConversation>();
            ampTribeListWithoutVirtual.put(virtualCcode, ret);
        }
        return ret;
    }

    /**
     * Returns the child list for the code immediately, creating and storing it if missing.
     * Children are fetched on a pool thread and merged on the main thread, then notifyUpdate lets
     * callers see them.
     */
    public List<YWConversation> loadListFromVirtualCcode(final String virtualCcode) {
        List<YWConversation> ret = ampTribeListWithoutVirtual.get(virtualCcode);
        if (ret == null) {
            ret = new ArrayList<YWConversation>();
            ampTribeListWithoutVirtual.put(virtualCcode, ret);
        }
        if (mWxAccount.getAmpSdkBridge() != null) {
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

                @Override
                public void run() {
                    final List<YWConversation> childConversations =
                            mWxAccount.getAmpSdkBridge()
                                    .getAllChildConversationFromVirtualCode(virtualCcode);

                    if (childConversations != null) {

                        if(childConversations.isEmpty()) {
                            WxLog.w(TAG, "childConversations is empty");
                        }

                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                List<YWConversation> ret = ampTribeListWithoutVirtual.get(virtualCcode);
                                for (YWConversation newCovs : childConversations) {
                                    boolean add = true;
                                    for (YWConversation oldCovs : ret) {
                                        if (TextUtils.equals(oldCovs.getConversationId(), newCovs.getConversationId())) {
                                            add = false;
                                            break;
                                        }
                                    }
                                    // A child is added only if it is new to this list and not
                                    // already known through distinct.
                                    if (add && distinct.add(newCovs.getConversationId())) {
                                        ret.add(newCovs);
                                    }
                                }
                                notifyUpdate();
                            }

                        });

                    } else {
                        WxLog.e(TAG, "loadListFromVirtualCcode childConversations is null");
                    }
                }
            });
        }
        return ret;
    }

    /**
     * Child AMPTribe conversations go only to the child map. Everything else must be called on the
     * main thread; otherwise the stack trace is logged and the exception is thrown. HJTribe is
     * persisted and passed to task 3 but never put into list.
     */
    public void updateConversation(Conversation cv) {
        WxLog.d(TAG, "@MESSAGE", "updateConversation, conversationId = " + cv.getConversationId());
        if (cv.getConversationType() == YWConversationType.AMPTribe && !cv.isParentConversation()) {
            updateChildTribeConversation(cv);
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            String errorMsg = "updateConversation 方法必须在UI线程调用";
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            RuntimeException exception = new RuntimeException(errorMsg);
            exception.printStackTrace(pw);
            WxLog.e(TAG, "@MESSAGE", sw.toString());
            throw exception;
        }
        if (cv.getConversationType() == YWConversationType.HJTribe) {
            if (distinct.add(cv.getConversationId())) {
                cv.insertToDB();
            } else {
                cv.updateToDB();
            }
            TaskReceiverMgr.getInstance().beginTask(3, cv,
                    null);
        } else {
            // The conversation is marked non-temporary before it is persisted.
            cv.setTemp(false);
            if (distinct.add(cv.getConversationId())) {
                WxLog.d(TAG, "@MESSAGE",
                        "updateConversation: add with not in distinct :" + cv.getConversationId());
                cv.insertToDB();
                add(cv, -1);
            } else {
                // An existing entry is removed and re-added with its old index as the tie-break,
                // so equal-ranked items do not reorder. If list is empty but the id is already in
                // distinct, only the DB row is updated.
                int replacePos = -1;
                if (list.size() > 0) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        YWConversation con = list.get(i);
                        if (con.getConversationId().equals(cv.getConversationId())) {
                            removeConversation((Conversation) con);
                            replacePos = i;
                            break;
                        }
                    }
                    add(cv, replacePos);
                }
                cv.updateToDB();
            }

            notifyUpdate();
        }
    }

    /**
     * Accepts only non-parent AMPTribe conversations, and only with an AMP bridge present. In
     * debug builds a bad call throws; otherwise it just returns. The id is marked in distinct even
     * when no virtual code is found and the conversation is stored nowhere.
     */
    private void updateChildTribeConversation(Conversation tribeConversation) {
        if (tribeConversation.getConversationType() != YWConversationType.AMPTribe
                || tribeConversation.isParentConversation()) {
            WxLog.e(TAG, "updateChildTribeConversation type="
                    + tribeConversation.getConversationType()
                    + " isParentConversation=" + tribeConversation.isParentConversation());
            if(SysUtil.isDebug()) {
                throw new WXRuntimeException("updateChildTribeConversation illegal param");
            }
            return;
        }

        IXAmpSdkBridge ampSdkBridge = mWxAccount.getAmpSdkBridge();
        if (ampSdkBridge == null) {
            if(SysUtil.isDebug()) {
                throw new WXRuntimeException("ampSdkBridge is null");
            }
            return;
        }

        if (distinct.add(tribeConversation.getConversationId())) {
            WxLog.d(TAG, "add tribeConversation to listWithoutVirtual id="
                    + tribeConversation.getConversationId());
            String virtualCode = ampSdkBridge
                    .getVirtalCcodeByChildCcode(tribeConversation.getConversationId().replace("tribe", ""));
            if (!TextUtils.isEmpty(virtualCode)) {
                List<YWConversation> ret = ampTribeListWithoutVirtual.get(virtualCode);
                if (ret == null) {
                    ret = new ArrayList<YWConversation>();
                    ampTribeListWithoutVirtual.put(virtualCode, ret);
                }
                ret.add(tribeConversation);
            }
            notifyUpdate();
        }
    }

    /**
     * Linear search under the cache lock. Child AMP conversations are not searched, and null is
     * returned if nothing matches.
     */
    YWConversation getConversation(String id) {
        synchronized (((DoubleCacheList) list).getCacheLock()) {
            for (YWConversation con : list) {
                String cid = con.getConversationId();
                if (cid.equals(id)) {
                    return con;
                }
            }
        }

        return null;
    }

    public void removeConversation(String conversationID) {
        List<String> conversationIDList = new ArrayList<String>();
        conversationIDList.add(conversationID);
        removeConversation(conversationIDList);
    }

    /**
     * For each id, the id is first dropped from distinct, even when it is not in list. The first
     * matching conversation loses its unread listener and DB row. With app id 1, its messages and
     * cloud timeline rows are also deleted; otherwise messages go via deleteAllMessage unless the
     * account app id is 3. The listener is notified once at the end, even if nothing matched.
     */
    public void removeConversation(List<String> conversationIDList) {
        for (String cID : conversationIDList) {
            distinct.remove(cID);
            Iterator<YWConversation> it = list.iterator();
            while (it.hasNext()) {
                YWConversation ca = it.next();
                if (ca.getConversationId().equals(cID)) {
                    ((Conversation) ca).removeUnreadCountChangeListeners(mUnreadCountChangeListener);
                    ((Conversation) ca).deleteFromDB();
                    if (YWChannel.getAppId() == 1) {
                        DataBaseUtils.deleteValue(mContext, Constract.Messages.CONTENT_URI,
                                mWxAccount.getLid(),
                                "conversationId=?", new String[] { cID });
                        DataBaseUtils.deleteValue(mContext,
                                ContactsConstract.CloudMsgNewTimeLine.CONTENT_URI,
                                mWxAccount.getLid(),
                                "conversationid=?",
                                new String[] { cID });
                    } else if (3 != mWxAccount.getAppid()) {
                        ((Conversation) ca).deleteAllMessage();
                    }
                    it.remove();
                    break;
                }
            }
        }

        notifyUpdate();
    }

    /**
     * Memory is cleared and the listener notified before the DB rows for this account are deleted.
     */
    void removeAllConversation() {
        distinct.clear();
        list.clear();
        ampTribeListWithoutVirtual.clear();
        notifyUpdate();
        DataBaseUtils.deleteValue(mContext, ConversationsConstract.Conversations.CONTENT_URI,
                mWxContext.getID(), null, null);
        DataBaseUtils.deleteValue(mContext, Constract.Messages.CONTENT_URI, mWxContext.getID(),
                null, null);
        DataBaseUtils.deleteValue(mContext,
                ContactsConstract.CloudMsgNewTimeLine.CONTENT_URI,
                mWxAccount.getLid(), null, null);
    }

    /**
     * Inserts at the first position where the new conversation ranks ahead of the existing item,
     * or appends if there is none. Top items are ranked by set-top time, newer first, and other
     * items by latest operation time, newer first. On an exact tie the item goes in only when i
     * equals index, so a re-added conversation returns to its old slot instead of jumping ahead of
     * equals. Example: non-top times [90, 70, 50] and a new time of 60 insert at position 2.
     */
    private void add(Conversation conversation, int index) {
        WxLog.d(TAG, "add() called with: " + "conversation = [" + conversation + "], index = ["
                + index + "]ConversationId = " + conversation.getConversationId());
        ConversationModel model = conversation.getConversationModel();
        int listSize = list.size();
        int i;
        for (i = 0; i < listSize; i++) {
            YWConversation item = list.get(i);
            if (item == null) {
                continue;
            }
            ConversationModel itemModel = ((Conversation) item).getConversationModel();
            if (model.isTop() && itemModel.isTop()) {
                if (model.getSetTopTime() > itemModel.getSetTopTime()) {
                    addConversation(conversation, i);
                    break;
                } else if (model.getSetTopTime() == itemModel.getSetTopTime() && i == index) {
                    addConversation(conversation, i);
                    break;
                }
            } else if (model.isTop() && !itemModel.isTop()) {
                addConversation(conversation, i);
                break;
            } else if (conversation.isTop() || !itemModel.isTop()) {
                if (conversation.getLatestOperationTime() > item.getLatestOperationTime()) {
                    addConversation(conversation, i);
                    break;
                } else if (conversation.getLatestOperationTime() == item.getLatestOperationTime()
                        && i == index) {
                    addConversation(conversation, i);
                    break;
                }
            }
        }
        if (i == listSize) {
            addConversation(conversation, -1);
        }
    }


    /**
     * Every conversation entering list gets the shared unread listener; index -1 appends.
     */
    private void addConversation(Conversation conversation, int index) {
        conversation.addUnreadCountChangeListener(mUnreadCountChangeListener);

        if (index != -1) {
            list.add(index, (YWConversation) conversation);
        } else {
            list.add((YWConversation) conversation);
        }
    }

    /**
     * Removes by object identity and detaches the unread listener. distinct and the DB are left
     * alone, so callers handle those.
     */
    private void removeConversation(Conversation conversation) {
        conversation.removeUnreadCountChangeListeners(mUnreadCountChangeListener);
        boolean removed = list.remove(conversation);
        WxLog.d(TAG,
                "removeConversation id =  " + conversation.getConversationId() + " with result = "
                        + removed);
    }

    /**
     * Applies server recent-contact data. Unknown P2P, SHOP and Tribe conversations are created,
     * marked in distinct, persisted and added; other types are skipped. For existing ones, the
     * time only moves forward, the top state follows the server, and the unread count is
     * overwritten. The total unread listeners fire on the calling thread.
     */
    public void mergeConversations(List<ConversationModel> conversationModels) {
        if (conversationModels != null && !conversationModels.isEmpty()) {
            WxLog.d(TAG, "@conversation",
                    " 开始合并server最近联系人会话，count = " + conversationModels.size());
            final List<Conversation> tmpConversationList = new ArrayList<Conversation>();
            for (ConversationModel model : conversationModels) {
                Conversation conversation = (Conversation) getConversation(model.getConversationId());
                if (conversation == null) {
                    if (model.getConversationType() == YWConversationType.P2P) {
                        conversation = new P2PConversation(mWxAccount, this, model,
                                mContext);
                    } else if (model.getConversationType() == YWConversationType.SHOP) {
                        conversation = new ShopConversation(mWxAccount, this, model,
                                mContext);
                    } else if (model.getConversationType() == YWConversationType.Tribe) {
                        conversation =
                                createTribeConversation(model, YWConversationType.Tribe);

                    } else {
                        conversation = null;
                        WxLog.d(TAG, "unknown cvs type=" + model.getConversationType());
                    }
                    if (conversation != null) {
                        tmpConversationList.add(conversation);
                        distinct.add(conversation.getConversationId());
                        conversation.insertOrUpdateToDB();
                    }
                } else {
                    if (conversation.getLatestTime() < model.getLatestTime()) {
                        conversation.getConversationModel().setMessageTime(model.getLatestTime());
                    }

                    if (model.isTop()) {
                        conversation.getConversationModel().setSetTopTime(model.getSetTopTime());
                    } else {
                        conversation.setTop(false);
                    }
                    conversation.getConversationModel().setUnReadCount(model.getUnreadCount());
                    conversation.updateToDB();

                }
            }
            synchronized (((DoubleCacheList) list).getCacheLock()) {
                ((DoubleCacheList) list).addAll(tmpConversationList);
                sortConversationList();
            }
            ((DoubleCacheList) list).sync();
            notifyUpdate();

            Set<IYWConversationUnreadChangeListener> totalListeners = mWxAccount.getConversationManager().getTotalConversationUnreadChangeListeners();
            if (totalListeners != null && totalListeners.size() > 0) {
                for (IYWConversationUnreadChangeListener l : totalListeners) {
                    l.onUnreadChange();
                }
            }
        } else {
            WxLog.d(TAG, "mergeConversations param is illegal");
        }
    }

    /**
     * newConv afterwards shares the same listener, model and message objects as iDBConv rather
     * than copies.
     */
    protected void replaceConversation(Conversation newConv, Conversation iDBConv) {
        newConv.mConversationListeners = iDBConv.mConversationListeners;
        newConv.mConversationListListener = iDBConv.mConversationListListener;
        newConv.mConversationModel = iDBConv.mConversationModel;
        newConv.mListener = iDBConv.mListener;
        newConv.mMessageList = iDBConv.mMessageList;
        newConv.mMessagePresenter = iDBConv.mMessagePresenter;
    }

    /**
     * Updates content only when the message is not older than the conversation's latest time. The
     * message time is set only when strictly newer. The listener is notified even when nothing
     * changed.
     */
    void updateContent(String conversationId, IMsg msg) {
        YWConversation conversation = getConversation(conversationId);
        // sub type 65360 is taken even when the message has no text content
        if (conversation != null && conversation instanceof Conversation
                && (msg.getSubType() == 65360 || !TextUtils.isEmpty(msg.getContent()))
                && conversation.getLatestTime() <= msg.getTime()) {
            Conversation cv = (Conversation) conversation;
            cv.getConversationModel().setContent(IMUtil.getContent((YWMessage) msg,
                    AccountUtils.getShortSnick(mWxContext.getID()), cv.getConversationType()));
            cv.getConversationModel().setLastestMessage((YWMessage) msg);
            cv.updateToDB();
            ConversationModel model = cv.getConversationModel();
            if (model != null && model.getLatestTime() < msg.getTime()) {
                model.setMessageTime(msg.getTime());
            }
        }
        notifyUpdate();
    }

    /**
     * Checks only messages that unpack. It returns true only when the stored row for this message
     * id and sender has deleted = 1; no row gives false.
     */
    public boolean hasDeleted(IMsg msg) {
        if (mPacker.unpackMessage(msg, null) != null) {
            Cursor cursor = null;
            try {
                cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
                        Constract.Messages.CONTENT_URI, mWxContext.getID(),
                        new String[] { "deleted" }, "messageId =? AND sendId =?",
                        new String[] { String.valueOf(msg.getMsgId()), msg.getAuthorId() }, null);
                // moveToNext from the initial position lands on the first row.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    return cursor.getInt(0) == 1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Map keys are conversation ids, and null messages are skipped. Each message is marked read.
     * Content is updated when the message is not older than the conversation. The message row is
     * replaced in the DB when it is newer or no latest message was set. The listener is notified
     * once per non-empty map.
     */
    public void updateContent(Map<String, IMsg> latestMessages) {
        if (latestMessages != null && !latestMessages.isEmpty()) {
            for (Map.Entry<String, IMsg> entry : latestMessages.entrySet()) {
                YWConversation conversation = getConversation(entry.getKey());
                IMsg msg = entry.getValue();
                if (msg == null) {
                    continue;
                }
                Message message = mPacker.unpackMessage(msg, null);
                if (conversation != null && message != null) {
                    message.setConversationId(conversation.getConversationId());
                    message.setHasRead(YWMessageType.ReadState.read);
                    if (conversation instanceof Conversation && !TextUtils.isEmpty(message.getContent())
                            && conversation.getLatestTime() <= message.getTime()) {
                        Conversation cv = (Conversation) conversation;
                        cv.getConversationModel().setContent(IMUtil.getContent(message,
                                AccountUtils.getShortSnick(mWxContext.getID()), conversation.getConversationType()));
                        ConversationModel model = cv.getConversationModel();
                        if (model != null && model.getLatestTime() < message.getTime()
                                || model.getLastestMessage() == null) {
                            model.setMessageTime(message.getTime());
                            model.setLastestMessage(message);
                            DataBaseUtils.replaceValue(mContext, Constract.Messages.CONTENT_URI,
                                    mWxContext.getID(), message.getContentValues());
                        }
                        cv.updateToDB();
                    }
                }
            }
            notifyUpdate();
        }
    }

    /**
     * Runs the listener on the calling thread.
     */
    protected void notifyUpdate() {
        if (mListener != null) {
            mListener.onItemUpdated();
        }
        doCountTrack(list.size());
    }

    private int convCount = -1;
    private long lastTime;

    private long endTime = Long.parseLong("1497888000000");

    private static String KEY = "covCountKey";

    /**
     * Runs only when the list size changed and the current time is before endTime. On a pool
     * thread it keeps the largest size ever seen per account lid in prefs. It reports at most once
     * every 30 minutes (30 * 60 * 1000 = 1,800,000 ms).
     */
    private void doCountTrack(final int newCovSize) {
        if (convCount != newCovSize && System.currentTimeMillis() < endTime) {

            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    // -1 means the stored count has not been read yet.
                    if (convCount == -1) {
                        convCount = IMPrefsTools.getIntPrefs(YWChannel.getApplication(), (KEY + mWxAccount.getLid()));
                    }

                    if (convCount < newCovSize) {
                        convCount = newCovSize;
                        IMPrefsTools.setIntPrefs(YWChannel.getApplication(), (KEY + mWxAccount.getLid()), convCount);
                    }


                    if (System.currentTimeMillis() - lastTime >= 30 * 60 * 1000) {
                        lastTime = System.currentTimeMillis();
                        AppMonitorWrapper.statCommit("IMKit", "Conversation",
                                new String[] { "userid" },
                                new String[] { mWxAccount.getLid() + ":" + lastTime },
                                new String[] { "conversationCount" },
                                new String[] { String.valueOf(convCount) });
                    }
                }
            });
        }
    }

    public void setListener(IConversationModelListener listener) {
        mListener = listener;
    }

    /**
     * The first "tribe" is stripped from the id. With a "0_V" prefix, the whole child list stored
     * under that code is dropped. With "0_G", the entry is removed from its parent's child list,
     * keyed by the parent id without "tribe". The conversation is then removed from list; distinct
     * and the DB are left unchanged.
     */
    public void removeAmpConversation(YWConversation ywConversation) {
        if (ywConversation == null || !Conversation.class.isInstance(ywConversation)) {
            return;
        }

        Conversation conversation = (Conversation) ywConversation;
        String conversationId = conversation.getConversationId();
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }

        String ctid = conversationId.replaceFirst("tribe", "");
        if (ctid.startsWith("0_V")) {
            List<YWConversation> virtualConversations =
                    ampTribeListWithoutVirtual.get(ctid);

            if (virtualConversations != null && !virtualConversations.isEmpty()) {
                ampTribeListWithoutVirtual.remove(ctid);
            }
        } else if (ctid.startsWith("0_G")) {
            String vctid = conversation.getParentConversationId().replaceFirst("tribe", "");
            List<YWConversation> virtualConversations =
                    ampTribeListWithoutVirtual.get(vctid);

            if (virtualConversations == null || virtualConversations.isEmpty()) {
                return;
            }

            for (Iterator iterator = virtualConversations.iterator(); iterator.hasNext(); ) {
                YWConversation virtualConversation = (YWConversation) iterator.next();
                if (virtualConversation != null && TextUtils.equals(conversationId,
                        virtualConversation.getConversationId())) {
                    iterator.remove();
                }

            }

        }
        removeConversation(conversation);
    }

    @Override
    public void onSelfAdded(IConversation conversation) {
        updateConversation((Conversation) conversation);
    }

    @Override
    public void onSelfRemoved(IConversation conversation) {
        removeConversation(conversation.getConversationId());
    }

    /**
     * Finds the last index with the same id, since the loop does not break. A found entry is
     * re-added with its old index as the tie-break. Otherwise the conversation is persisted if its
     * id is new, then placed by order.
     */
    public void updateConversationPosition(Conversation conversation) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getConversationId().equals(conversation.getConversationId())) {
                index = i;
            }

        }

        if (index >= 0) {
            Conversation conv = (Conversation) list.get(index);
            removeConversation(conv);
            add(conv, index);
        } else {
            if (distinct.add(conversation.getConversationId())) {
                conversation.insertToDB();
            }
            add(conversation, index);
        }


    }

    /**
     * Top conversations come first, newest set-top time first, then the rest by latest operation
     * time, newest first. The casts assume every item in list is a Conversation.
     */
    private void sortConversationList() {
        Collections.sort(list, new Comparator<YWConversation>() {
            @Override
            public int compare(YWConversation lhs, YWConversation rhs) {

                if (lhs.isTop() && rhs.isTop()) {
                    ConversationModel lhsC = ((Conversation) lhs).getConversationModel();
                    ConversationModel rhsC = ((Conversation) rhs).getConversationModel();

                    // Same three-way comparison as below: a later set-top time sorts first and
                    // equal times return 0. Collections.sort is stable, so ties keep their current
                    // relative order.
                    return lhsC.getSetTopTime() > rhsC.getSetTopTime() ? -1 : (
                            lhsC.getSetTopTime() == rhsC.getSetTopTime() ? 0 : 1);
                } else if (lhs.isTop()) {
                    return -1;
                } else if (rhs.isTop()) {
                    return 1;
                } else {
                    return compareNonTopConversation(((Conversation) lhs), ((Conversation) rhs));
                }
            }
        });
    }

    /**
     * Explicit comparisons are used instead of subtracting the two longs. A difference cast to int
     * could overflow or change sign and break the ordering.
     */
    private int compareNonTopConversation(Conversation lhs, Conversation rhs) {
        long lhsTime = lhs.getLatestOperationTime();
        long rhsTime = rhs.getLatestOperationTime();
        return lhsTime > rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
    }

    @SuppressWarnings("unused")
    private long getMax(long... items) {
        long max = Integer.MIN_VALUE;
        for (long item : items) {
            max = (item > max ? item : max);
        }

        return max;
    }

    /**
     * Keeps a running total by adding each change. Example: 3 to 5 adds 2. Only conversations
     * registered through addConversation or addUnreadCountChangeListener feed it.
     */
    IUnreadCountChangeListener mUnreadCountChangeListener = new IUnreadCountChangeListener() {

        @Override
        public void onUnreadCountChange(int preUnreadCount, int currUnreadCount) {
            mTotalUnreadCount = (currUnreadCount - preUnreadCount) + mTotalUnreadCount;
        }
    };

    public void addUnreadCountChangeListener(Conversation conversation) {
        conversation.addUnreadCountChangeListener(mUnreadCountChangeListener);
    }

    private Conversation createAMPTribeConversation(ConversationModel model,
                                                    final YWConversationType type) {
        Conversation result = null;

        if (type == YWConversationType.AMPTribe) {
            IXTribeConversationManager mgr = mWxAccount.getConversationManager().getIXTribeConversationMgr();
            if (mgr != null) {
                result = mgr.newHJTribeConversationItem(mWxAccount, this, model);
            }
        }

        return result;
    }

    /**
     * Returns null for non-tribe types or when no tribe manager is available. loadConversations
     * skips null results for Tribe and AMPTribe.
     */
    private Conversation createTribeConversation(ConversationModel model,
                                                 final YWConversationType type) {
        Conversation result = null;

        if (type == YWConversationType.HJTribe || type == YWConversationType.Tribe || type == YWConversationType.AMPTribe) {
            IXTribeConversationManager mgr = mWxAccount.getConversationManager().getIXTribeConversationMgr();
            if (mgr != null) {
                result = (type == YWConversationType.HJTribe) ? mgr.newHJTribeConversationItem(mWxAccount, this, model)
                        : (type == YWConversationType.AMPTribe ? mgr.newAMPTribeConversationItem(mWxAccount, this, model)
                        : mgr.newTribeConversationItem(mWxAccount, this, model));
            }
        }

        return result;
    }

}
