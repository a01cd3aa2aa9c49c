/*
 * Exposes conversation operations as asynchronous remote calls: listing and fetching
 * conversations, creating them, changing members, title, extensions, notification and pin
 * settings, hiding, quitting or disbanding, and sending typing state. Each public method first
 * checks its arguments; on bad input it reports code "101002" through the callback and returns
 * without sending anything. Otherwise it wraps the callback in an anonymous RPCRequestHandler
 * whose convertDo casts the raw response object and maps it to the callback's type, then hands
 * that handler to a service proxy from ServiceFactory. Conversation records become
 * ConversationImpl objects built with the current user's open id from ImContext. The class keeps
 * no fields, and methods that take a MessageSendModel write the conversation id into it before the
 * request is sent.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.base.RPCRequestFilter;
import com.alibaba.wukong.base.RPCRequestHandler;
import com.alibaba.wukong.idl.im.client.IDLConversationService;
import com.alibaba.wukong.idl.typing.client.TypingService;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.client.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConversationApi {

    /**
     * Lists the newest conversations from createTime. A count of zero or less is rejected before
     * any request, so count 0 ends in onException("101002", "101002 count must > 0") and no
     * service call.
     */
    public void listNewestExt(long createTime, int count, Callback<List<ConversationImpl>> callback) {
        if(count <= 0) {
            callback.onException("101002", "101002 count must > 0");
            return;
        }
        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toConversations((ChatInfoList) object);
            }

            // Returns null, not an empty list, when the response or its chatItems is null, so the
            // callback can receive null. Otherwise each ChatItem becomes one ConversationImpl in
            // response order, and the open id is read from ImContext again for each item.
            public List<ConversationImpl> toConversations(ChatInfoList chatInfoList) {

                if (chatInfoList == null || chatInfoList.chatItems == null) {
                    return null;
                }

                final List<ConversationImpl> list = new ArrayList<>();
                for (ChatItem item : chatInfoList.chatItems) {
                    list.add(ConversationImpl.fromSessionInfo(item, ImContext.getInstance().getOpenId()));
                }
                return list;
            }
        };
        // The proxy is fetched from ServiceFactory on every call; this class caches none.
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.listNewestExtV2(createTime, count, handler);
    }

    /**
     * Writes the extension map for the current user only: the member list sent is built here and
     * holds just that user's open id.
     */
    public void updateMemberExtension(String id, Map<String, String> extension,
            Callback<Void> callback) {
        if(TextUtils.isEmpty(id)) {
            rejectEmptyId(callback);
            return;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toVoid((Void) object);
            }

            // For operations with no result the response is discarded and null is returned, so a
            // Void callback gets null from this conversion.
            public Void toVoid(Void v) {
                return null;
            }
        };

        // Capacity 1 because the list never holds more than the current user's open id.
        List<Long> openIds = new ArrayList<Long>(1);
        openIds.add(Long.valueOf(ImContext.getInstance().getOpenId()));

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.updateMemberExtension(id, openIds, extension, handler);
    }

    public void clearConversation(String id, Callback<Void> callback) {
        if(TextUtils.isEmpty(id)) {
            rejectEmptyId(callback);
            return;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toVoid((Void) object);
            }

            public Void toVoid(Void v) {
                return null;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.clear(id, handler);
    }

    /**
     * Only count is checked. timestamp is a boxed Long and is forwarded as given, including null.
     */
    public void listGroup(Long timestamp, int count, Callback<List<ConversationImpl>> callback) {
        if(count <= 0) {
            callback.onException("101002", "101002 count must > 0");
            return;
        }
        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toConversations((List<ChatItem>) object);
            }

            // One ConversationImpl per ChatItem in response order, each tagged with the current
            // user's open id.
            public List<ConversationImpl> toConversations(List<ChatItem> chatItems) {
                final List<ConversationImpl> list = new ArrayList<>();
                for (ChatItem item : chatItems) {
                    list.add(ConversationImpl.fromSessionInfo(item, ImContext.getInstance().getOpenId()));
                }
                return list;
            }

            @Override
            public void onException(String code, String reason) {
                super.onException(code, reason);
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.listGroup(timestamp, count, handler);
    }

    /**
     * 按id获取会话
     *
     * @param id
     * @param callback
     */
    public void getById(String id, Callback<ConversationImpl> callback) {
        // A null or empty id is rejected with the same code and text that rejectEmptyId uses.
        if(TextUtils.isEmpty(id)) {
            callback.onException("101002",
                    "101002 conversation id is empty");
            return;
        }
        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toConversation((ChatItem) object);
            }

            public ConversationImpl toConversation(ChatItem chatItem) {
                return ConversationImpl.fromSessionInfo(chatItem, ImContext.getInstance().getOpenId());
            }

            @Override
            public void onException(String code, String reason) {
                super.onException(code, reason);
            }
        };
        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        // Fetches through getByIdUnlimited and maps the single ChatItem to one ConversationImpl.
        service.getByIdUnlimited(id, handler);
    }

    /**
     * 按会话ID获取会话集合
     *
     * @param ids
     * @param callback
     */
    public void getByIds(List<String> ids, Callback<List<ConversationImpl>> callback) {

        // A null or empty id list is rejected. Here the message is the bare code with no further
        // text.
        if(ids == null || ids.isEmpty()) {
            callback.onException("101002", "101002");
            return;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toConversations((List<ChatItem>) object);
            }

            public List<ConversationImpl> toConversations(List<ChatItem> chatItems) {
                // A null response is passed on as null. Otherwise the result list is sized to the
                // response, one entry per ChatItem.
                if(chatItems == null) {
                    return null;
                }
                final List<ConversationImpl> list = new ArrayList<>(chatItems.size());
                for (ChatItem item : chatItems) {
                    list.add(ConversationImpl.fromSessionInfo(item, ImContext.getInstance().getOpenId()));
                }
                return list;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.getByIds(ids, handler);
    }

    /**
     * Rejects a null model first, then a model whose openIds is null or empty. In both cases
     * nothing is sent.
     */
    public void create(ConversationDetail model, MessageSendModel msg, Callback<ConversationImpl> callback) {
        if(model == null) {
            callback.onException("101002", "101002 model is null");
            return;
        }

        final List<Long> ids = model.openIds;
        if(ids == null || ids.size() == 0) {
            callback.onException("101002", "101002 openid is empty");
            return;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {

            @Override
            public Object convertDo(Object object) {
                return toConversation((String) object);
            }

            // Only the id comes from the response; every other field is copied from the request
            // model. The anonymous class holds a reference to model and reads it when the response
            // arrives, so any change the caller makes to it in the meantime shows up here.
            public ConversationImpl toConversation(String conversationId) {
                final ConversationImpl conversation = new ConversationImpl();
                conversation.conversationKey = conversationId;
                // One more than the number of listed open ids: three open ids give a
                // totalMemberCount of 4.
                conversation.totalMemberCount = model.openIds.size() + 1;
                // Type 1 only when model.count is non-null and equal to 1; a null count or any
                // other value gives type 2.
                if (model.count != null && model.count == 1) {
                    conversation.conversationType = 1;
                } else {
                    conversation.conversationType = 2;
                }
                conversation.displayTitle = model.title;
                conversation.iconUrl = model.icon;
                // The creation time comes from the local clock at response time, not from the
                // server. tagBits is taken from model.createdAt through Utils.longValue.
                conversation.createdTime = IMUtil.currentTime();
                conversation.tagBits = Utils.longValue(model.createdAt);
                conversation.extensionMap = model.extension;
                return conversation;
            }

            @Override
            public void onException(String code, String reason) {
                super.onException(code, reason);
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.create(model, msg, handler);
    }

    /**
     * 解散群
     *
     * @param id
     * @param callback
     */
    public void disband(String id, Callback<Void> callback) {
        if(TextUtils.isEmpty(id)) {
            rejectEmptyId(callback);
            return;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toVoid((Void) object);
            }

            public Void toVoid(Void v) {
                return null;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.disband(id, handler);
    }

    /**
     * Shared rejection for an empty conversation id. Several methods inline the same code and
     * text. listMembers keeps the code but uses a different message prefix.
     */
    private void rejectEmptyId(Callback<?> callback) {
        callback.onException("101002", "101002 conversation id is empty");
    }

    /**
     * 获取群成员
     *
     * @param id
     * @param beforeId
     * @param count
     * @param callback
     */
    public void listMembers(String id, int beforeId, int count, Callback<List<Member>> callback) {
        // Same error code as the other checks, but the message starts with "PARAMETER_ERR". The id
        // is checked before count, and beforeId is forwarded without any check.
        if(TextUtils.isEmpty(id)) {
            callback.onException("101002",
                    "PARAMETER_ERR conversation id is empty");
            return;
        }
        if(count <= 0) {
            callback.onException("101002", "PARAMETER_ERR count must > 0");
            return;
        }
        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toMembers((List<MemberRecord>) object);
            }

            // Skips null records and records with no member, so the result can be shorter than the
            // response. Each kept record becomes a MemberImpl whose user comes from
            // UserHelper.toUser and whose role is the RoleType matching Utils.intValue(item.role).
            public List<Member> toMembers(List<MemberRecord> memberItems) {
                final List<Member> members = new ArrayList<>();
                for (MemberRecord item : memberItems) {
                    if (item == null || item.member == null) {
                        continue;
                    }
                    final MemberImpl m = new MemberImpl();
                    m.userInfo = UserHelper.toUser(item.member);
                    m.role = Member.RoleType.fromValue(Utils.intValue(item.role));
                    members.add(m);
                }

                return members;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.listMembers(id, beforeId, count, handler);
    }

    /**
     * The id is checked before the open id list, so when both are empty the caller sees only the
     * id error.
     */
    public void addMembers(String id, List<Long> ids, MessageSendModel msg, Callback<List<Long>> callback) {
        if(TextUtils.isEmpty(id)) {
            callback.onException("101002",
                    "101002 conversation id is empty");
            return;
        }

        if(ids == null || ids.size() == 0) {
            callback.onException("101002",
                    "101002 openid is empty");
            return;
        }

        // Binds the optional notification message to this conversation. This mutates the caller's
        // MessageSendModel before the request is sent.
        if(msg != null) {
            msg.conversationId = id;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toIds((List<Long>) object);
            }

            // The list of ids in the response is handed to the callback unchanged.
            public List<Long> toIds(List<Long> l) {
                return l;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.addMembers(id, ids, msg, handler);
    }

    /**
     * Same checks as addMembers, in the same order. keepQuiet is a boxed Boolean forwarded as
     * given, including null.
     */
    public void removeMembers(String id, List<Long> ids, Boolean keepQuiet, MessageSendModel msg, Callback<List<Long>> callback) {
        if(TextUtils.isEmpty(id)) {
            callback.onException("101002",
                    "101002 conversation id is empty");
            return;
        }
        if(ids == null || ids.size() == 0) {
            callback.onException("101002",
                    "101002 openid is empty");
            return;
        }
        // Binds the optional notification message to this conversation. This mutates the caller's
        // MessageSendModel.
        if(msg != null) {
            msg.conversationId = id;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toIds((List<Long>) object);
            }

            public List<Long> toIds(List<Long> l) {
                return l;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.removeMembers(id, ids, keepQuiet, msg, handler);
    }

    /**
     * Only the id is checked; title is forwarded as given.
     */
    public void updateTitle(String id, String title, MessageSendModel msg, Callback<Void> callback) {
        if(TextUtils.isEmpty(id)) {
            rejectEmptyId(callback);
            return;
        }
        // Binds the optional message to this conversation by changing the caller's
        // MessageSendModel, as the member methods do.
        if(msg != null) {
            msg.conversationId = id;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toVoid((Void) object);
            }

            public Void toVoid(Void v) {
                return null;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.updateTitle(id, title, msg, handler);
    }

    /**
     * Only the id is checked; the extensions map is forwarded as given, including null or empty
     * maps.
     */
    public void updateExtByKeys(String id, Map<String, String> extensions,
            Callback<Void> callback) {
        if(TextUtils.isEmpty(id)) {
            rejectEmptyId(callback);
            return;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toVoid((Void) object);
            }

            public Void toVoid(Void v) {
                return null;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.updateExtByKeys(id, extensions, handler);
    }

    /**
     * The disband flag is a boxed Boolean passed straight to the service, together with the
     * message bound below.
     */
    public void quit(String id, Boolean disband, MessageSendModel msg, Callback<Void> callback) {
        if(TextUtils.isEmpty(id)) {
            callback.onException("101002",
                    "101002 conversation id is empty");
            return;
        }

        // Binds the optional notification message to this conversation. This mutates the caller's
        // MessageSendModel.
        if(msg != null) {
            msg.conversationId = id;
        }
        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toVoid((Void) object);
            }

            public Void toVoid(Void v) {
                return null;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.quit(id, disband, msg, handler);
    }

    /**
     * 更新消息提醒
     *
     * @param id
     * @param status
     * @param callback
     */
    public void updateNotificationOff(String id, int status, Callback<Void> callback) {
        if(TextUtils.isEmpty(id)) {
            callback.onException("101002",
                    "101002 conversation id is empty");
            return;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toVoid((Void) object);
            }

            public Void toVoid(Void v) {
                return null;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.updateNotificationOff(id, status, handler);
    }

    /**
     * Rejects a null or empty id list; the list itself is forwarded unchanged.
     */
    public void hideCids(List<String> cids, Callback<Void> callback) {
        if(cids == null || cids.isEmpty()) {
            callback.onException("101002",
                    "101002 hide conversations must not empty");
            return;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toVoid((Void) object);
            }

            public Void toVoid(Void v) {
                return null;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.hideCids(cids, handler);
    }

    /**
     * 会话置顶和取消置顶
     *
     * @param id
     * @param top
     * @param callback
     */
    public void setTop(String id, boolean top, Callback<Long> callback) {
        if(TextUtils.isEmpty(id)) {
            callback.onException("101002", "101002");
            return;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toLong((Long) object);
            }

            public Long toLong(Long timestamp) {
                return timestamp;
            }
        };

        IDLConversationService service = ServiceFactory.get(IDLConversationService.class);
        service.setTop(id, top, handler);
    }

    /**
     * 发送正在输入或者正在语音
     *
     * @param id
     * @param command
     * @param type
     * @param callback
     */
    public void sendTyping(String id, Conversation.TypingCommand command, Conversation.TypingType type, Callback<Void> callback) {
        if(TextUtils.isEmpty(id)) {
            rejectEmptyId(callback);
            return;
        }

        BaseRequestHandler handler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object object) {
                return toVoid((Void) object);
            }

            public Void toVoid(Void v) {
                return null;
            }
        };

        final ExtensionItem item = new ExtensionItem();
        item.role = command.typeValue();
        item.status = type.typeValue();
        item.name = id;
        // This is the only request in the class given its own filter. A timeout of 2000 is set on
        // it and the filter is added to the handler before service.send, so it is in place when
        // the request goes out.
        RPCRequestFilter filter = new RPCRequestFilter();
        filter.setTimeout(2000L);
        handler.addBeforeFiler(filter);
        TypingService service = ServiceFactory.get(TypingService.class);
        service.send(item, handler);
    }
}
