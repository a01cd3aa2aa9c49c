/*
 * Loads paged message history for a one-to-one chat or a group conversation from the IM engine and
 * passes converted RBMessage lists to one registered ConversationHistoryCallback. A request resets
 * that side's lists and records a request id, obtains the conversation asynchronously, and on
 * success fetches PAGE_SIZE earlier messages; loadMoreMessage and loadTribeMoreHistory repeat the
 * fetch anchored at the first message of the most recently added page. Each page goes ahead of
 * earlier pages, and the whole accumulated list reaches the listener every time. Chat and group
 * sides keep separate conversations, lists and request ids, and a page whose id no longer matches
 * its side's latest request is dropped.
 */
package com.alibaba.android.rainbow_infrastructure.recent_message;

import androidx.annotation.NonNull;

import com.alibaba.android.rainbow_infrastructure.message.callback.ConversationHistoryCallback;
import com.alibaba.android.rainbow_infrastructure.im.convert.RBMessageConverter;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话的管理类
 */
public class ConversationManager {

    private final String tag = "IMPaaSConversationManager";
    /**
     * Receives every success and error and is called without a null check, so it has to be set
     * through setQueryConversationHistroyListener before any history request.
     */
    private volatile ConversationHistoryCallback listener;
    /*最近一次请求ID*/
    private volatile long chatRequestId = 0;
    /**
     * Id of the latest group request, equal to the conversation id; volatile so a callback running
     * on another thread sees the latest write.
     */
    private volatile long tribeRequestId;
    /**
     * 分页加载消息个数
     */
    public static final int PAGE_SIZE = 80;
    private List<RBMessage> chatRbMessages = new ArrayList<>();
    /**
     * 是否为群聊
     */
    private volatile boolean isTribe = false;
    private static ConversationManager instance = null;
    /**
     * Set only once creation succeeds; until then loadMoreMessage does nothing.
     */
    private Conversation chatConversation;
    private Conversation tribeConversation;
    /**
     * Raw messages kept in step with chatResults; index 0 is the anchor for the next page.
     */
    private List<Message> chatMessages = new ArrayList<>();
    private List<Message> tribeMessages = new ArrayList<>();
    /**
     * Converted messages in display order; the listener gets this same list object each time, and
     * it keeps growing across pages until the next getChatHistroy clears it.
     */
    private List<RBMessage> chatResults = new ArrayList<>();
    private List<RBMessage> tribeResults = new ArrayList<>();

    private ConversationManager() {
    }

    public static synchronized ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    /**
     * Binds the request id when the callback is built, so a page arriving after a newer request
     * has changed chatRequestId is ignored.
     */
    private Callback<List<Message>> buildChatLoadCallback(final long requestId) {
        return new Callback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (requestId != chatRequestId) {
                    return; //过期请求结果
                }
                if (messages != null) {
                    // Both lists are prepended so a new page sits ahead of earlier ones in its own
                    // order: results [C, D] plus page [A, B] become [A, B, C, D] as A goes to
                    // index 0 and B to index 1.
                    chatMessages.addAll(0, messages);
                    for (int i = 0; i < messages.size(); i++) {
                        Message message = messages.get(i);
                        LogUtils.i(tag,
                                "status " + message.status() + ", " + message.isRead()
                                        + ", " + message.messageId());
                        RBMessage result = RBMessageConverter.transformMessage(message);
                        // SENDING and SENT both map to 2 and every other status to 5; the group
                        // callback below sets 2 unconditionally.
                        if (message.status() == Message.MessageStatus.SENDING) {
                            result.setHasSend(2);
                        } else if (message.status() == Message.MessageStatus.SENT) {
                            result.setHasSend(2);
                        } else {
                            result.setHasSend(5);
                        }
                        chatResults.add(i, result);
                    }
                }
                // Reached even when messages is null, in which case the unchanged list is passed
                // on.
                listener.onSuccess(Long.toString(requestId), chatResults);
            }

            @Override
            public void onProgress(List<Message> data, int progress) {

            }

            @Override
            public void onException(String code, String reason) {
                // Errors carry 0 as the numeric code, with the SDK code and reason joined as text.
                listener.onError(Long.toString(requestId), 0, code + ", " + reason);
            }
        };
    }

    private Callback<List<Message>> buildTribeLoadCallback(final long requestId) {
        return new Callback<List<Message>>() {
            @Override
            public void onProgress(List<Message> data, int progress) {

            }

            @Override
            public void onSuccess(List<Message> messages) {
                if (tribeRequestId != requestId) {
                    return;//过期的请求结果
                }
                if (messages != null) {
                    // Prepends the page as the chat callback does, so tribeMessages.get(0) anchors
                    // the next group page.
                    tribeMessages.addAll(0, messages);
                    for (int i = 0; i < messages.size(); i++) {
                        RBMessage result = RBMessageConverter.transformMessage(messages.get(i));
                        result.setHasSend(2);
                        tribeResults.add(i, result);
                    }
                }
                listener.onSuccess(Long.toString(requestId), tribeResults);
            }

            @Override
            public void onException(String code, String reason) {
                LogUtils.e(tag, "error loading msg " + code + ", " + reason);
                listener.onError(Long.toString(requestId), 0, code + ", " + reason);
            }
        };
    }

    /**
     * Uses the chat id itself as the request id, asks the conversation service to create the
     * conversation, and once it exists loads the first page with a null anchor.
     */
    private void createChatConversation(@NonNull final long chatId, int pageSize) {
        chatRequestId = chatId;
        chatMessages.clear();
        chatResults.clear();
        IMEngine.getIMService(ConversationService.class)
                .createConversation(new Callback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation data) {
                        chatConversation = data;
                        loadChatHistory(data, null, chatId);
                    }

                    @Override
                    public void onProgress(Conversation data, int progress) {

                    }

                    @Override
                    public void onException(String code, String reason) {
                        listener.onError(Long.toString(chatId), 0, code + ", " + reason);
                    }
                }, null, null, null, 1, chatId);
    }

    /**
     * Records the id as the request id and looks the conversation up by its decimal string form;
     * getTribeHistory has already emptied the group lists before this runs.
     */
    private void fetchTribeConversation(final long conversationId) {
        tribeRequestId = conversationId;
        IMEngine.getIMService(ConversationService.class)
                .getConversation(new Callback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation data) {
                        tribeConversation = data;
                        loadTribeHistory(tribeConversation, null, conversationId);
                    }

                    @Override
                    public void onProgress(Conversation data, int progress) {

                    }

                    @Override
                    public void onException(String code, String reason) {
                        listener.onError(Long.toString(conversationId), 0, code + ", " + reason);
                    }
                }, Long.toString(conversationId));
    }

    /**
     * Each call builds a fresh callback tied to requestId; synchronized covers only issuing the
     * request, not the callback that runs later.
     */
    private synchronized void loadChatHistory(@NonNull Conversation conversation, Message message, long requestId) {
        conversation.listPreviousMessages(message, PAGE_SIZE,
                buildChatLoadCallback(requestId));
    }

    private synchronized void loadTribeHistory(@NonNull Conversation conversation, Message message, long requestId) {
        conversation.listPreviousMessages(message, PAGE_SIZE,
                buildTribeLoadCallback(requestId));
    }

    public synchronized void getChatHistroy(String chatId) {
        this.getChatHistroy(chatId, PAGE_SIZE);
    }

    public synchronized void getTribeHistory(long tribeId) {
        this.getTribeHistory(tribeId, PAGE_SIZE);
    }

    /**
     * 异步
     */
    public synchronized void loadMoreMessage() {
        // Anchors at the first stored message, or at the conversation's latest message when none
        // have loaded, and reuses chatRequestId so the page counts toward the current request.
        if (chatConversation != null) {
            Message msg = null;
            if (chatMessages.size() > 0) {
                msg = chatMessages.get(0);
            } else {
                msg = chatConversation.latestMessage();
            }
            loadChatHistory(chatConversation, msg, chatRequestId);
        }
    }

    /**
     * Same anchoring as loadMoreMessage, on the group side with tribeRequestId.
     */
    public synchronized void loadTribeMoreHistory() {
        if (tribeConversation != null) {
            Message msg = null;
            if (tribeMessages.size() > 0) {
                msg = tribeMessages.get(0);
            } else {
                msg = tribeConversation.latestMessage();
            }
            loadTribeHistory(tribeConversation, msg, tribeRequestId);
        }
    }


    public void setQueryConversationHistroyListener(ConversationHistoryCallback l) {
        listener = l;
    }

    /**
     * 获取点对点请求历史消息
     *
     * @param targetId
     */
    public synchronized void getChatHistroy(String targetId, int count) {
        isTribe = false;
        chatResults.clear();
        chatMessages.clear();
        // Long.parseLong throws NumberFormatException for a non-numeric targetId; the lists are
        // already cleared by then, but no request is sent.
        long chatId = Long.parseLong(targetId);
        createChatConversation(chatId, count);
    }

    /**
     * Switches to the group side, empties its lists and starts the lookup; late results from an
     * earlier group request with a different id are then dropped by the id check.
     */
    public synchronized void getTribeHistory(long conversationId, int count) {
        isTribe = true;
        tribeResults.clear();
        tribeMessages.clear();
        fetchTribeConversation(conversationId);
    }
}
