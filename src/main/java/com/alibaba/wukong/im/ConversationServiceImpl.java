/*
 * Implements the conversation service as a lazily created singleton. Each public call validates
 * its arguments and the login state, then runs its work on the RPC executor inside a ThreadTask
 * and answers through the caller's Callback. Reads try the local conversation store first and fall
 * back to the conversation API; RPC results are merged into the store in onAfterRpc before they
 * reach the caller. Single chats use an id made of two open ids joined by a colon, which
 * parseMembers, getPeerOpenId and buildConversationId all depend on. The static lastListTime is
 * written by listConversations and read by ConversationSyncListener, so a sync refresh that
 * arrives right after a full list can be skipped.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.ThreadTask;
import com.alibaba.wukong.sync.SyncAck;
import com.alibaba.wukong.sync.SyncEventListener;
import com.alibaba.wukong.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConversationServiceImpl implements ConversationService {

    /**
     * Conversation id last passed to setCurrentConversationId; volatile so isCurrentConversation
     * sees the latest value from any thread.
     */
    private static volatile String currngConversationId;

    /**
     * Wall-clock time of the last remote full list in listConversations; 0 until the first one,
     * which makes onTooLong always refresh before any list has run.
     */
    private volatile static long lastListTime;

    private ConversationServiceImpl() {
        // do nothing
    }

    /**
     * Holder idiom: the JVM builds the instance only when getInstance first touches this class,
     * and class initialisation makes that creation happen once without explicit locking.
     */
    static class InstanceHolder {
        public static ConversationServiceImpl instance = new ConversationServiceImpl();
    }

    public static ConversationServiceImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Builds placeholder members for a single-chat id of the form "a:b", filling in only each open
     * id and the ORDINARY role. For example "5:9" gives two members with open ids 5 and 9. Any id
     * without exactly one colon returns null, which listMembers treats as a sign to ask the server
     * instead.
     */
    static List<Member> parseMembers(String conversationId) {
        if (conversationId == null) {
            return null;
        }
        List<Member> members = null;
        if (conversationId.contains(":")) {
            String[] arr = conversationId.split(":");
            // Only exactly two parts count as a single chat; "1:2:3" splits into three and falls
            // through to null.
            if (arr.length == 2) {
                members = new ArrayList<Member>(2);

                MemberImpl m = new MemberImpl();
                UserImpl user = new UserImpl();
                user.mOpenId = Utils.toLong(arr[0]);
                m.userInfo = user;
                m.role = Member.RoleType.ORDINARY;
                members.add(m);

                m = new MemberImpl();
                user = new UserImpl();
                user.mOpenId = Utils.toLong(arr[1]);
                m.userInfo = user;
                m.role = Member.RoleType.ORDINARY;
                members.add(m);
            }
        }

        return members;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id matches when no current
     * conversation has been set.
     */
    public static boolean isCurrentConversation(String conversationId) {
        return TextUtils.equals(currngConversationId, conversationId);
    }

    @Override
    public void addConversationChangeListener(ConversationChangeListener listener) {
        if (listener == null) {
            return;
        }

        ConversationNotifier.addChangeListener(listener);
    }

    @Override
    public void addConversationListener(ConversationListener listener) {
        if (listener == null) {
            return;
        }

        ConversationNotifier.addListener(listener);
    }

    /**
     * Adds users to a conversation on the server. The request message is marked as system-created
     * and converted before it is sent with the member list.
     */
    @Override
    public void addMembers(Callback<List<Long>> callback, String cid, Message requestMsg, Long... users) {
        if (TextUtils.isEmpty(cid)) {
            TraceLogger.e("[API] addMembers param cid null");
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR invalid conversationId");
            return;
        }

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        // Copies the varargs into a mutable list so that later changes do not write through to the
        // caller's array; a null array stays null and is rejected by checkNotEmpty.
        List<Long> userList = users == null ? null : new ArrayList<>(Arrays.asList(users));
        if (!IMUtil.checkNotEmpty(callback, userList)) {
            return;
        }

        final String conversationId = cid;
        final Message message = requestMsg;
        final List<Long> list = userList;

        new ThreadTask<Void, List<Long>>(callback, false, ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<List<Long>> callback) {
                // Casts straight to MessageImpl, so the request message must be the SDK's own
                // implementation.
                MessageConverter.setCreatorType((MessageImpl) message, Message.CreatorType.SYSTEM);
                ServiceHub.getInstance().getConversationApi().addMembers(conversationId, list,
                        MessageConverter.convertMessage((MessageImpl) message), callback);
            }
        }.start();
    }

    @Override
    public void createConversation(Callback<Conversation> callback, long user) {
        // Single-user shortcut: type 1 with one user, which createConversationWithParams handles
        // locally instead of calling the server.
        createConversation(callback, null, null, null, 1, Long.valueOf(user));
    }

    /**
     * Looks a conversation up in the local store and only asks the server when it is not cached
     * there.
     */
    @Override
    public void getConversation(Callback<Conversation> callback, String cid) {
        if (TextUtils.isEmpty(cid)) {
            TraceLogger.w("[Conversation] getConv param cid null");
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR invalid conversationId");
            return;
        }

        TraceLogger.i("[Conversation] getConv %s", cid);

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        final String conversationId = cid;
        new ThreadTask<Void, ConversationImpl>(callback, true, ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<ConversationImpl> rpcCallback) {
                // A local hit is answered through the caller's callback directly, not through
                // rpcCallback, so onAfterRpc does not run for it.
                ConversationImpl conv = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);
                if (conv != null) {
                    CallbackUtils.onSuccess(callback, conv);
                } else {
                    ServiceHub.getInstance().getConversationApi().getById(conversationId, rpcCallback);
                }
            }

            @Override
            public RPCResult onAfterRpc(RPCResult result) {
                // Merges the server copy into the store and then returns the stored object rather
                // than the raw RPC result, so callers get the merged state.
                if (result.mIsSuccess && result.mRpcResult != null) {
                    ServiceHub.getInstance().getConversationStore().merge(result.mRpcResult);
                    result.mRpcResult = ServiceHub.getInstance().getConversationStore()
                            .getConversation(result.mRpcResult.conversationKey);
                }

                return result;
            }

        }.start();

    }

    /**
     * Reads only the local store and never calls the server; when the id is unknown the callback
     * gets null.
     */
    @Override
    public void getLocalConversation(Callback<Conversation> callback, String cid) {
        if (TextUtils.isEmpty(cid)) {
            TraceLogger.w("[Conversation] getLocalConv param cid null");
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR invalid conversationId");
            return;
        }

        TraceLogger.i("[Conversation] getLocalConv %s", cid);

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        final String conversationId = cid;
        new ThreadTask<Void, ConversationImpl>(callback, false, ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<ConversationImpl> rpcCallback) {
                ConversationImpl conv = ServiceHub.getInstance().getConversationStore()
                        .getConversation(conversationId);
                CallbackUtils.onSuccess(callback, conv);
            }

        }.start();
    }

    /**
     * Lists conversations. Type 2 uses the group queries; every other type uses the general list.
     * The server is asked only until a loaded flag has been saved, after which the local store
     * answers.
     */
    @Override
    public void listConversations(Callback<List<Conversation>> callback, int limit, int type) {
        TraceLogger.i("[Conversation] listConv, type=%d", type);

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        // A limit of zero or below becomes 3000; for example limit -1 reads up to 3000
        // conversations.
        final int initLimit = limit > 0 ? limit : 3000;

        final int conversationType = type;
        new ThreadTask<Void, List<ConversationImpl>>(new IMUtil.ListCallbackAdapter(callback), true,
                ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<List<ConversationImpl>> rpcCallback) {
                if (conversationType == 2) {
                    // The group_conversation_loaded flag is written in onAfterRpc after the first
                    // successful group list, so later calls read the cache.
                    if (Utils.toBoolean(ServiceHub.getInstance().getConversationStore().getConfig("group_conversation_loaded"))) {
                        TraceLogger.i("[Conversation] Rpc group conv read cache");
                        List cache = ServiceHub.getInstance().getConversationStore()
                                .getGroupConversations(initLimit);
                        CallbackUtils.onSuccess(callback, cache);
                    } else {
                        ServiceHub.getInstance().getConversationApi().listGroup(Long.valueOf(0L), initLimit, rpcCallback);
                    }
                } else {
                    // The server is asked only if neither the in-memory ready flag nor the stored
                    // conversation_loaded flag is set; either one is enough to read from the
                    // store.
                    if (!ConversationCache.ready
                            && !Utils.toBoolean(ServiceHub.getInstance().getConversationStore().getConfig("conversation_loaded"))) {
                        // Records the time before the request so ConversationSyncListener can skip
                        // a refresh that arrives within five seconds of this full list.
                        lastListTime = System.currentTimeMillis();
                        ServiceHub.getInstance().getConversationApi().listNewestExt(0L, initLimit, rpcCallback);
                    } else {
                        TraceLogger.i("[Conversation] Rpc conv read cache");
                        List cache = ServiceHub.getInstance().getConversationStore()
                                .getConversations(initLimit);
                        CallbackUtils.onSuccess(callback, cache);
                    }
                }
            }

            @Override
            public RPCResult onAfterRpc(RPCResult result) {
                // Saves the loaded flag on any successful response, even one with a null list, so
                // the next call reads the store.
                if (result.mIsSuccess) {
                    if (conversationType == 2) {
                        TraceLogger.i("[Conversation] Rpc db merge group conv loaded");
                        ConfigStore.saveConfig("group_conversation_loaded", String.valueOf(true), "conversation");
                    } else {
                        TraceLogger.i("[Conversation] Rpc db merge conv loaded");
                        ConfigStore.saveConfig("conversation_loaded", String.valueOf(true), "conversation");
                    }

                    if (result.mRpcResult != null) {
                        TraceLogger.i("[Conversation] Rpc list conv suc, sz=%d", result.mRpcResult.size());

                        // bulkMerge writes the server list into the store and returns the merged
                        // rows; when it returns null the raw RPC list is passed on unsorted.
                        List<ConversationImpl> changes = ServiceHub.getInstance().getConversationStore()
                                .bulkMerge(result.mRpcResult, conversationType);
                        // Only the non-group path sets ConversationCache.ready, so a group list
                        // never makes the general list skip the server.
                        if (conversationType != 2) {
                            ConversationCache.ready = true;
                        }
                        if (changes != null) {
                            // Sorts with the natural order of ConversationImpl before the merged
                            // list replaces the RPC result.
                            Collections.sort(changes);
                            result.mRpcResult = changes;
                        }
                    }
                }

                return result;
            }

        }.start();
    }

    /**
     * Same limit and type handling as listConversations, but it always reads the local store and
     * never calls the server or changes the loaded flags.
     */
    @Override
    public void listLocalConversations(Callback<List<Conversation>> callback, int limit, int type) {
        TraceLogger.i("[Conversation] listLocalConv, type=%d", type);

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        final int initLimit = limit > 0 ? limit : 3000;

        final int conversationType = type;
        new ThreadTask<Void, List<ConversationImpl>>(new IMUtil.ListCallbackAdapter(callback), false,
                ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<List<ConversationImpl>> rpcCallback) {
                if (conversationType == 2) {
                    List groups = ServiceHub.getInstance().getConversationStore()
                            .getGroupConversations(initLimit);
                    CallbackUtils.onSuccess(callback, groups);
                } else {
                    List conversations = ServiceHub.getInstance().getConversationStore()
                            .getConversations(initLimit);
                    CallbackUtils.onSuccess(callback, conversations);
                }
            }

        }.start();
    }

    /**
     * Single-chat ids are answered locally with two members whose profiles are filled in; any
     * other id asks the server for the page given by index and count.
     */
    @Override
    public void listMembers(Callback<List<Member>> callback, String cid, int index, int count) {
        if (TextUtils.isEmpty(cid)) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR invalid conversationId");
            return;
        }

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        final String conversationId = cid;
        new ThreadTask<Void, List<Member>>(callback, false, ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<List<Member>> callback) {
                List<Member> members = parseMembers(conversationId);
                if (members == null) {
                    ServiceHub.getInstance().getConversationApi().listMembers(conversationId, index, count, callback);
                } else {
                    // Passes false to fillMemberProfiles and lets it answer the caller's callback
                    // with the completed members.
                    UserHelper.fillMemberProfiles(members, false, callback);
                }
            }

        }.start();
    }

    @Override
    public void removeConversationChangeListener(ConversationChangeListener listener) {
        if (listener == null) {
            return;
        }

        ConversationNotifier.removeChangeListener(listener);
    }

    @Override
    public void removeConversationListener(ConversationListener listener) {
        if (listener == null) {
            return;
        }

        ConversationNotifier.removeListener(listener);
    }

    /**
     * Hides conversations in the local store first and then on the server. The local hide stays in
     * place whatever the RPC returns.
     */
    @Override
    public void removeConversations(Callback<Void> callback, String... conversations) {
        if (conversations == null || conversations.length == 0) {
            TraceLogger.w("[Conversation] removeConvs param cids null");
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR invalid conversationIds");
            return;
        }

        TraceLogger.i("[Conversation] removeConv, size=%d", conversations.length);

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        final String[] conversationIds = conversations;
        new ThreadTask<Void, Void>(callback, false, ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<Void> callback) {
                ServiceHub.getInstance().getConversationStore().hide(conversationIds);
                ServiceHub.getInstance().getConversationApi().hideCids(Arrays.asList(conversationIds), callback);
            }

        }.start();
    }

    /**
     * Removes users from a conversation on the server, with the same system-created request
     * message handling as addMembers.
     */
    @Override
    public void removeMembers(Callback<List<Long>> callback, String cid, Message requestMsg, Long... users) {
        if (TextUtils.isEmpty(cid)) {
            TraceLogger.e("[API] removeMembers param cid null");
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR invalid conversationId");
            return;
        }

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        final String conversationId = cid;
        final Message message = requestMsg;

        List<Long> userList = users == null ? null : new ArrayList<>(Arrays.asList(users));
        if (userList != null) {
            // Drops the current user's own open id from the list before validation. For example
            // users {me} leaves an empty list, which checkNotEmpty then rejects.
            userList.remove(Long.valueOf(ImContext.getInstance().getOpenId()));
        }

        if (!IMUtil.checkNotEmpty(callback, userList)) {
            return;
        }

        final List<Long> list = userList;

        new ThreadTask<Void, List<Long>>(callback, false, ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<List<Long>> callback) {
                MessageConverter.setCreatorType((MessageImpl) message, Message.CreatorType.SYSTEM);
                ServiceHub.getInstance().getConversationApi().removeMembers(conversationId, list, Boolean.TRUE,
                        MessageConverter.convertMessage((MessageImpl) message), callback);
            }
        }.start();
    }

    /**
     * Clears unread counts in the local store only. There is no callback, so errors are only
     * visible in the log.
     */
    @Override
    public void resetUnreadCount(String... conversations) {
        if (conversations == null || conversations.length == 0) {
            TraceLogger.w("[Conversation] resetUnreadCount param cids null");
            return;
        }

        TraceLogger.i("[Conversation] resetUnreadCount, size=%d", conversations.length);

        if (!IMUtil.checkLogin(null)) {
            return;
        }

        final String[] conversationIds = conversations;
        // Built with a null callback, which matches the checkLogin(null) call above; nothing is
        // reported back to the caller.
        new ThreadTask<Void, Void>(null, false, ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<Void> callback) {
                ServiceHub.getInstance().getConversationStore().resetUnread(conversationIds);
            }

        }.start();
    }

    @Override
    public void setCurrentConversationId(String conversationId) {
        currngConversationId = conversationId;
    }

    /**
     * Returns the other party of a single-chat id. For "5:9", myOpenId 5 gives 9 and myOpenId 9
     * gives 5; any other myOpenId gives 5, the first part. It returns 0 for null or for an id
     * without a colon, and parts after the second are ignored.
     */
    public static long getPeerOpenId(String conversationId, long myOpenId) {
        if (conversationId == null) {
            return 0;
        }
        String[] arr = conversationId.split(":");
        if (arr.length < 2) {
            return 0;
        }
        long one = Utils.toLong(arr[0]);
        if (one == myOpenId) {
            return Utils.toLong(arr[1]);
        } else {
            return one;
        }
    }

    /**
     * Type 1 builds or reuses a single chat from the first open id without calling the server.
     * Every other type sends a create request built from the params together with the converted
     * request message. Either way a success is merged into the store in onAfterRpc.
     */
    public void createConversationWithParams(Callback<Conversation> callback, CreateConversationParams params) {
        if (params == null) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR, param is null");
            return;
        }

        final int type = params.getTypeMask();

        TraceLogger.i("[Conversation] createConv, type=%d", type);

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        new ThreadTask<Void, ConversationImpl>(callback, true, ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<ConversationImpl> callback) {
                // params is used inside the task, so it must not change between this call and the
                // moment the task runs.
                if (type == 1) {
                    List<Long> uids = params.getOpenIds();
                    if (uids == null || uids.isEmpty()) {
                        TraceLogger.e("[Conversation] Param uid null");
                        callback.onException("101002", "PARAMETER_ERRopenid is null");
                        return;
                    }

                    // Passes ascending false, so the id puts the smaller open id first; for
                    // example me 9 and peer 5 give "5:9".
                    ConversationImpl conv = getOrCreateConversation(
                            ImContext.getInstance().getOpenId(),
                            uids.get(0),
                            params.getTag(),
                            params.getExtension(), false);
                    if (conv == null) {
                        TraceLogger.e("[Conversation] Create chat conv null");
                        callback.onException("101002", "PARAMETER_ERR openId is invalid");
                        return;
                    }

                    // A conversation built here is not in the store yet; the merge in onAfterRpc
                    // stores it.
                    callback.onSuccess(conv);
                } else {
                    // params.getMessage() is cast to MessageImpl, so a non-SDK message or any
                    // other Message type fails here.
                    MessageConverter.setCreatorType((MessageImpl) params.getMessage(), Message.CreatorType.SYSTEM);

                    ConversationDetail detail = buildCreateRequest(params);
                    ServiceHub.getInstance().getConversationApi().create(detail, MessageConverter.convertMessage((MessageImpl) (params.getMessage())), callback);
                }
            }

            @Override
            public RPCResult onAfterRpc(RPCResult result) {
                // Merges the new or reused conversation into the store on success, which is also
                // what saves a newly built local single chat.
                if (result.mIsSuccess) {
                    ServiceHub.getInstance().getConversationStore().merge(result.mRpcResult);
                }

                return result;
            }

        }.start();
    }

    @Override
    public void createConversation(Callback<Conversation> callback, String title, String icon, Message requestMsg, int type, Long... users) {
        createConversation(callback, title, icon, requestMsg, type, 0, null, users);
    }

    /**
     * Packs the arguments into CreateConversationParams; the user array is wrapped with
     * Arrays.asList, a fixed-size view that writes through to the array.
     */
    @Override
    public void createConversation(Callback<Conversation> callback, String title, String icon, Message requestMsg, int type, long tag, Map<String, String> extension, Long... users) {
        CreateConversationParams params = new CreateConversationParams();

        params.setOpenIds(users == null ? null : Arrays.asList(users));
        params.setTitle(title);
        params.setIcon(icon);

        params.setTypeMask(type);

        params.setTag(tag);
        params.setExtension(extension);
        params.setMessage(requestMsg);

        createConversationWithParams(callback, params);
    }

    /**
     * Fetches several conversations by id, building any single-chat ids with ascending order when
     * merging.
     */
    public void getConversations(List<String> conversationIds, Callback<List<ConversationImpl>> callback) {
        getConversationsInternal(conversationIds, callback, true);
    }

    /**
     * Returns the stored single chat for the two open ids, or an unsaved object for it with two
     * members, OFFLINE status and the same created and modified time. It returns null when either
     * id is 0.
     */
    private ConversationImpl getOrCreateConversation(long myOpenId, long openId, long tag, Map<String, String> keys, boolean ascending) {
        if (openId == 0 || myOpenId == 0) {
            return null;
        }

        String conversationId = buildConversationId(myOpenId, openId, ascending);
        ConversationImpl conv = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);
        if (conv == null) {
            conv = new ConversationImpl();
            conv.conversationKey = conversationId;
            conv.conversationType = 1;
            conv.totalMemberCount = 2;

            conv.createdTime = IMUtil.currentTime();
            conv.conversationStatus = Conversation.ConversationStatus.OFFLINE;

            conv.tagBits = tag;

            conv.extensionMap = keys;
            conv.lastModifyTime = conv.createdTime;

        }

        return conv;
    }

    /**
     * Orders the two open ids so both sides produce the same id whichever of them starts the chat.
     * For example (5, 9, true) gives "9:5", and (5, 9, false) gives "5:9".
     */
    public static String buildConversationId(long openId1, long openId2, boolean ascending) {
        if (ascending) {
            // 降序
            String conversationId = openId2 > openId1 ? (openId2 + ":" + openId1) : (openId1 + ":" + openId2);

            return conversationId;
        } else {
            // 升序
            String conversationId = openId2 < openId1 ? (openId2 + ":" + openId1) : (openId1 + ":" + openId2);

            return conversationId;
        }
    }

    /**
     * Answers from the store for ids it already has and asks the server only for the rest, then
     * returns stored and merged conversations together in one list. An empty or null id list is
     * reported as a parameter error.
     */
    public void getConversationsInternal(List<String> conversationIds, final Callback<List<ConversationImpl>> callback,
            final boolean ascending) {
        if (conversationIds == null || conversationIds.isEmpty()) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR conversationIds is empty");
            }
            return;
        }

        TraceLogger.i("[Conversation] getConversations, sz=%d", conversationIds.size());

        final List<ConversationImpl> localConv = new ArrayList<ConversationImpl>();
        final List<String> remoteCid = new ArrayList<String>();
        for (String cid : conversationIds) {
            // 请求数据库的本地会话信息
            ConversationImpl conv = ServiceHub.getInstance().getConversationStore().getConversation(cid);
            if (conv == null) {
                // 数据库中不存在 则放入remoteCid 后期通过消息SDK获取会话详情
                remoteCid.add(cid);
            } else {
                // 数据库中存在 则直接放入localConv
                localConv.add(conv);
            }
        }

        TraceLogger.i("[Conversation] getConversations %s", remoteCid.toString());

        // The server call always runs, even when remoteCid is empty because every id was found
        // locally.
        ServiceHub.getInstance().getConversationApi().getByIds(remoteCid, new Callback<List<ConversationImpl>>() {

            @Override
            public void onSuccess(List<ConversationImpl> data) {
                // mergeList stores the fetched conversations and returns the merged ones, which
                // are added after the local hits, so the result is not in the order of
                // conversationIds.
                ArrayList<ConversationImpl> changes = ServiceHub.getInstance().getConversationStore().mergeList(data, 3, ascending);
                if (changes != null) {
                    localConv.addAll(changes);
                }

                if (callback != null) {
                    callback.onSuccess(localConv);
                }
            }

            // A server failure is still reported as success with only the locally found
            // conversations, so callers cannot tell a partial answer from a full one.
            @Override
            public void onException(String code, String reason) {
                if (callback != null) {
                    callback.onSuccess(localConv);
                }
            }

            @Override
            public void onProgress(List<ConversationImpl> data, int progress) {
            }
        });
    }

    /**
     * Copies the create parameters into a ConversationDetail request, keeping the field mapping
     * exactly as written below.
     */
    private static ConversationDetail buildCreateRequest(CreateConversationParams params) {
        if (params == null) {
            return null;
        }

        ConversationDetail conv = new ConversationDetail();

        conv.openIds = params.getOpenIds();

        conv.title = params.getTitle();
        conv.icon = params.getIcon();

        conv.extension = params.getExtension();

        conv.createdAt = params.getTag();

        conv.count = params.getTypeMask();
        // A negative member limit is sent as 0; zero or positive limits pass through unchanged.
        conv.mode = params.getMemberLimit() < 0 ? 0 : params.getMemberLimit();
        conv.options = params.getGroupLevel();

        conv.state = params.getUnique();

        return conv;
    }

    /**
     * Handles the sync "too long" event by pulling the newest conversations again and
     * acknowledging the sync only after they are merged.
     */
    public static class ConversationSyncListener implements SyncEventListener {

        @Override
        public void onTooLong(final SyncAck ack) {
            // Compares against the last full list made by listConversations. For example a list at
            // t and this event at t+3000 ms gives 3000, so the ack succeeds without a refresh; 0
            // or a negative interval (clock moved back) still refreshes.
            long interval = System.currentTimeMillis() - lastListTime;
            // 如果当前时间与上一次refresh时间相近，则不需要执行listConversation操作，直接ack掉即可
            if (interval < 5000 && interval > 0) {
                ack.success();
                TraceLogger.i("[Conversation] tooLong2 sync ack succ, clean install, interval: %d", interval);
                return;
            }

            TraceLogger.i("[Conversation] tooLong2 listConv");
            // 先将所有的conversation刷新掉
            ServiceHub.getInstance().getConversationApi().listNewestExt(ack.getMinCreateTime(), 3000, new Callback<List<ConversationImpl>>() {
                @Override
                public void onSuccess(List<ConversationImpl> data) {
                    TraceLogger.i("[Conversation] tooLong2 listConv succ, ts=%d", ack.getMinCreateTime());
                    if (data != null && !data.isEmpty()) {
                        // A null result from bulkMerge counts as a failed merge and fails the ack
                        // so the sync can be retried.
                        if (ServiceHub.getInstance().getConversationStore()
                                .bulkMerge(data, 3) == null) {
                            ack.failed("refresh conversation fail");
                            TraceLogger.e("[SYNC] ack fail, refresh conv fail");
                            return;
                        }
                    }

                    // An empty or null server list also acknowledges success, because there is
                    // nothing to merge.
                    ack.success();
                }

                @Override
                public void onException(String code, String reason) {
                    TraceLogger.e("[Conversation] tooLong2 ack fail, listConv fail " + code + " " + reason);
                    ack.failed(code + " " + reason);
                }

                @Override
                public void onProgress(List<ConversationImpl> data, int progress) {
                }
            });
        }

    }
}
