/*
 * Keeps one assist-tool manager per user id. Creating a manager builds that user's IM core and
 * registers a P2P push listener that hands every pushed batch to AssistToolDataProcessor.process.
 * Developer and user operation handlers are stored by their operation codes. reInit binds every
 * developer handler to a conversation and reset unbinds them. The tool counts as supported only
 * after openBackDoor and once at least one developer handler is registered. Response listeners and
 * the needInvalidateUI flag are shared with the data processor, which notifies the listeners and
 * raises the flag when a diagnose response arrives.
 */
package com.alibaba.mobileim.assisttool;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.assisttool.handlers.developer.DeveloperOperation;
import com.alibaba.mobileim.assisttool.handlers.user.UserOperation;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @see IAssistTool
 */
public class AssistToolManager {

    /**
     * Instances are created lazily on the first getInstance for a user id. This class never
     * removes them, so a manager and its push listener last as long as the map.
     */
    private static class AssistToolManagerHolder {
        private static ConcurrentHashMap<String, AssistToolManager> managerMap = new ConcurrentHashMap<>();

        private static AssistToolManager getInstance(String userId) {
            if (managerMap.get(userId) == null) {
                managerMap.put(userId, new AssistToolManager(userId));
            }
            return managerMap.get(userId);
        }
    }

    public static AssistToolManager getInstance(String userId) {
        return AssistToolManagerHolder.getInstance(userId);
    }

    private static final String TAG = "AssistToolManager";
    private ConcurrentHashMap<String, DeveloperOperation> developerOperationMap;
    private ConcurrentHashMap<String, UserOperation> userOperationMap;
    private Set<AssistResponseListener> assistResponseListeners;
    private boolean backDoorOpen;
    private boolean needInvalidateUI;
    private YWIMCore imCore;

    /**
     * The UserContext is derived from the user id's short nick and app key, and its IM core is
     * where the push listener is attached.
     */
    private AssistToolManager(String userId) {
        developerOperationMap = new ConcurrentHashMap<>();
        userOperationMap = new ConcurrentHashMap<>();
        assistResponseListeners = new HashSet<>();
        UserContext userContext = new UserContext(AccountUtils.getShortSnick(userId), AccountInfoTools.getAppkeyFromUserId(userId));
        imCore = userContext.getIMCore();
        // messagePushListener is an instance field initializer, which Java runs before this
        // constructor body, so the registered listener is never null.
        imCore.getConversationService().addP2PPushListener(messagePushListener);
    }

    private IYWP2PPushListener messagePushListener = new IYWP2PPushListener() {
        @Override
        public void onPushMessage(IYWContact iywContact, List<YWMessage> list) {
            AssistToolDataProcessor.process(imCore, list);
        }
    };


    public void reInit(YWConversation ywConversation) {
        for (Map.Entry<String, DeveloperOperation> entry : developerOperationMap.entrySet()) {
            entry.getValue().bindConversation(ywConversation);
        }
    }

    public void reset() {
        for (Map.Entry<String, DeveloperOperation> entry : developerOperationMap.entrySet()) {
            entry.getValue().unBindConversation();
        }
    }

    /**
     * Handlers are keyed by getOperationCode, so registering a second handler with the same code
     * replaces the first.
     */
    public void registerDevOperationHandler(DeveloperOperation operationHandler) {
        developerOperationMap.put(operationHandler.getOperationCode(), operationHandler);
    }

    public void registerUserOperationHandler(UserOperation operationHanlder) {
        userOperationMap.put(operationHanlder.getOperationCode(), operationHanlder);
    }

    /**
     * backDoorOpen starts false and has no way back to false here, so once opened the answer
     * depends only on whether a developer handler exists.
     */
    public boolean isSupportAssistTool() {
        return backDoorOpen && developerOperationMap!= null && developerOperationMap.size() > 0;
    }

    public void openBackDoor() {
        backDoorOpen = true;
    }

    public ConcurrentHashMap<String, DeveloperOperation> getDeveloperOperationMap() {
        return developerOperationMap;
    }

    public void addAssistResponseListener(AssistResponseListener listener) {
        assistResponseListeners.add(listener);
    }

    public void removeAssistResponseListener(AssistResponseListener listener) {
        assistResponseListeners.remove(listener);
    }

    Set<AssistResponseListener> getAssistResponseListeners() {
        return assistResponseListeners;
    }

    /**
     * Set to true by the data processor after each stored diagnose response. Readers are expected
     * to clear it once the UI is refreshed.
     */
    public void setNeedInvalidateUI(boolean needInvalidateUI) {
        this.needInvalidateUI = needInvalidateUI;
    }

    public boolean isNeedInvalidateUI() {
        return needInvalidateUI;
    }

    public YWIMCore getImCore() {
        return imCore;
    }

    ConcurrentHashMap<String, UserOperation> getUserOperationMap() {
        return userOperationMap;
    }
}
