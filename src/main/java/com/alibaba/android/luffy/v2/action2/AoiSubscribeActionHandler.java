/*
 * Handles the subscribe and unsubscribe AOI action names. A subscribe action is cast to MapAction,
 * and the inherited io call sends the action's whole map as the parameters of a
 * UserAoiFollowAoiApi request. BaseVO::isBizSuccess reduces the response to a boolean.
 * onDataChanged contributes no data and returns null.
 */
package com.alibaba.android.luffy.v2.action2;

import android.text.TextUtils;

import com.alibaba.android.luffy.v2.action.ActionNames;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.UserAoiFollowAoiApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.base.StoreData;
import com.alibaba.rainbow.commonui.flux.livedata.LiveDataStore;

/**
 * 订阅 AOI 的Action
 */
public class AoiSubscribeActionHandler extends LiveDataStore {
  private final String[] actions = {
      ActionNames.SUBSCRIBE_AOI,
      ActionNames.UNSUBSCRIBE_AOI
  };

  @Override
  public String[] getActions() {
    return actions;
  }

  @Override
  public void onAction( BaseAction p_Action ) {
    // Null actions and actions without a name are dropped before the switch, because switching on
    // a null string throws a NullPointerException.
    if ( p_Action == null || TextUtils.isEmpty( p_Action.getAction() ) ) {
      return;
    }
    String strActionName = p_Action.getAction();
    switch ( strActionName ) {
      case ActionNames.UNSUBSCRIBE_AOI:
        break;
      case ActionNames.SUBSCRIBE_AOI:
        subscribeAoi( p_Action );
        break;
    }
  }

  private void subscribeAoi( BaseAction p_Action ) {
    MapAction action = MapAction.classCasting( p_Action );
    if ( p_Action == null ) {
      return;
    }
    // The map comes straight from the action, so one built by AoiCommands.subscirbeAoi carries
    // aoiName and aoiId as the request parameters.
    io( p_Action, () -> ApiRequestProxy.acquireVO( new UserAoiFollowAoiApi(), action.getMap(), null ), BaseVO::isBizSuccess );
  }

  @Override
  public Object onDataChanged( StoreData data ) {
    return null;
  }
}
