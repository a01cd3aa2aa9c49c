package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.account.IAccount;
import com.alibaba.mobileim.utility.UserContext;

/**
 * The kit side of the expression package plug-in: the account's packages, custom expressions,
 * roaming between devices and the plug-in's screens.
 */
public interface IXExpressionPkgKit {

    /** Gives the account's packages (List of IXExpressionPkg) as result[0]. */
    void getAllExpressionPkgs(Context context, IAccount account, IWxCallback callback);

    void saveCustomExpressions(Context context, IAccount account, YWMessage message, IWxCallback callback);

    boolean transferExpression(IAccount account);

    void syncServer(IAccount account, IWxCallback callback);

    void syncRoamDir(IAccount account, IWxCallback callback);

    boolean getIsRoamSyncSuccess(String longUserId);

    boolean getRoamOpen(String longUserId);

    boolean getMainAccount(String longUserId);

    boolean isSupportJdyClient();

    Intent getExpressionPkgStoreActivityIntent(Context context);

    Intent getExpressionPkgManagerActivityIntent(Context context);

    Intent getCustomExpressionManageActivityIntent(Context context, UserContext userContext, long pid);

    IXExpressionPreViewPopView getExpressionPreViewPopView(Context context);
}
