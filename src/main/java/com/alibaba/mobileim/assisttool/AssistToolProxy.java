/*
 * Makes one eager singleton implementing IAssistTool that forwards every call, with its user id,
 * to a delegate. At construction the delegate is created reflectively from the class
 * com.alibaba.mobileim.assisttool.IMAssistTool. If that class cannot be found or instantiated, the
 * exception is printed and the delegate stays null. With no delegate, void methods do nothing,
 * boolean queries return false, and getDeveloperOperationMap returns null. setProxy can install or
 * replace the delegate at any time.
 */
package com.alibaba.mobileim.assisttool;

import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.assisttool.handlers.developer.DeveloperOperation;
import com.alibaba.mobileim.assisttool.handlers.user.UserOperation;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.concurrent.ConcurrentHashMap;

public class AssistToolProxy implements IAssistTool {
    /**
     * Built during class initialization, so the reflective lookup happens the first time
     * AssistToolProxy is used.
     */
    private static AssistToolProxy instance = new AssistToolProxy();
    private IAssistTool proxy;

    /**
     * 设置IAssistTool的实现
     */
    public void setProxy(IAssistTool proxy) {
        this.proxy = proxy;
    }

    private AssistToolProxy() {
        if (proxy == null) {
            // Needs a public no-argument constructor on the target class; any of the three
            // reflective failures leaves proxy null.
            try {
                proxy = (IAssistTool) Class.forName("com.alibaba.mobileim.assisttool.IMAssistTool").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    public static AssistToolProxy getInstance() {
        return instance;
    }

    @Override
    public void registerAssistTool(String userId, YWAccount ywAccount) {
        if (proxy != null) {
            proxy.registerAssistTool(userId, ywAccount);
        }
    }

    @Override
    public boolean isNeedInvalidateUI(String userId) {
        // With no delegate, the UI is never reported as needing a refresh.
        if (proxy == null) {
            return false;
        }
        return proxy.isNeedInvalidateUI(userId);
    }

    @Override
    public void setNeedInvalidateUI(String userId, boolean needInvalidateUI) {
        if (proxy != null) {
            proxy.setNeedInvalidateUI(userId, needInvalidateUI);
        }
    }

    @Override
    public void openBackDoor(String userId) {
        if (proxy != null) {
            proxy.openBackDoor(userId);
        }
    }

    @Override
    public void registerDevOperationHandler(String userId, DeveloperOperation developerOperation) {
        if (proxy != null) {
            proxy.registerDevOperationHandler(userId, developerOperation);
        }
    }

    @Override
    public void registerUserOperationHandler(String userId, UserOperation userOperation) {
        if (proxy != null) {
            proxy.registerUserOperationHandler(userId, userOperation);
        }
    }

    /**
     * Reports false without a delegate, so callers hide assist-tool features when no
     * implementation is loaded.
     */
    @Override
    public boolean isSupportAssistTool(String userId) {
        if (proxy == null) {
            return false;
        }
        return proxy.isSupportAssistTool(userId);
    }

    @Override
    public void reInit(String userId, YWConversation ywConversation) {
        if (proxy != null) {
            proxy.reInit(userId, ywConversation);
        }
    }

    @Override
    public void reset(String userId) {
        if (proxy != null) {
            proxy.reset(userId);
        }
    }

    @Override
    public ConcurrentHashMap<String, DeveloperOperation> getDeveloperOperationMap(String userId) {
        // Callers must handle null, which is returned when no delegate is set.
        if (proxy == null) {
            return null;
        }
        return proxy.getDeveloperOperationMap(userId);
    }

    @Override
    public void addAssistResponseListener(String userId, AssistResponseListener assistResponseListener) {
        if (proxy != null) {
            proxy.addAssistResponseListener(userId, assistResponseListener);
        }
    }
}
