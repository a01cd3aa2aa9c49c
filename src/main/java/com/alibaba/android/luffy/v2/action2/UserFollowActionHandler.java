/*
 * Registers six action names, covering follow, unfollow and the two follower-list
 * refresh/load-more pairs, so the store receives all of them. onAction routes follow and unfollow
 * actions to their private handlers and takes no step for the other names. onDataChanged returns
 * null for every action, including a null StoreData or one without an action.
 */
package com.alibaba.android.luffy.v2.action2;

import com.alibaba.android.luffy.v2.action.ActionNames;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.base.StoreData;
import com.alibaba.rainbow.commonui.flux.livedata.LiveDataStore;

public class UserFollowActionHandler extends LiveDataStore {
  private final String[] actions = {
      ActionNames.USER_FOLLOW,
      ActionNames.USER_UNFOLLOW,
      ActionNames.MY_FOLLOW_REFRESH,
      ActionNames.MY_FOLLOW_LOAD_MORE,
      ActionNames.FOLLOW_ME_REFRESH,
      ActionNames.FOLLOW_ME_LOAD_MORE
  };

  @Override
  public String[] getActions() {
    return actions;
  }

  private void handleFollow( BaseAction p_Action ) {

  }

  private void handleMyFollowRefresh( BaseAction p_Action ) {

  }

  private void handleUnfollow( BaseAction p_Action ) {

  }

  @Override
  public void onAction( BaseAction p_Action ) {
    String strAction = p_Action.getAction();
    switch ( strAction ) {
      case ActionNames.USER_FOLLOW:
        handleFollow( p_Action );
        break;
      case ActionNames.USER_UNFOLLOW:
        handleUnfollow( p_Action );
        break;
      case ActionNames.MY_FOLLOW_REFRESH:
        break;
    }
  }

  @Override
  public Object onDataChanged( StoreData data ) {
    if ( data == null || data.getAction() == null ) {
      return null;
    }
    String strAction = data.getAction().getAction();
    switch ( strAction ) {
      case ActionNames.USER_FOLLOW:
        break;
      case ActionNames.USER_UNFOLLOW:
        break;
      case ActionNames.MY_FOLLOW_REFRESH:
        break;
    }
    return null;
  }
}
