/*
 * Static helpers that dispatch user actions. Follow, unfollow and both ignore variants wrap the
 * user id in a GenericAction under the matching name, and USER_FOLLOW and USER_UNFOLLOW are among
 * the names UserFollowActionHandler registers. informUser instead builds a MapAction for the
 * inform name.
 */
package com.alibaba.android.luffy.v2.command;

import android.text.TextUtils;

import com.alibaba.android.luffy.v2.action.ActionNames;
import com.alibaba.rainbow.commonui.action.GenericAction;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.ActionDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户相关的动作指令
 */
public class UserCommands extends ActionDispatcher {

  public static void follow( long userId ) {
    dispatch( new GenericAction.GenericActionEntity<>( userId ).buildAction( ActionNames.USER_FOLLOW ) );
  }

  public static void ignoreMyPost( long userId ) {
    dispatch( new GenericAction.GenericActionEntity<>( userId ).buildAction( ActionNames.USER_IGNORE_MYSELF ) );
  }

  public static void ignoreUserPost( long userId ) {
    dispatch( new GenericAction.GenericActionEntity<>( userId ).buildAction( ActionNames.USER_IGNORE_USER ) );
  }

  public static void informUser( String uid, String type, String reason, String postId, String id, String content ) {
    Map<String, String> map = new HashMap<>( 8 );
    map.put( "uid", uid );
    map.put( "type", type );
    map.put( "reason", reason );
    // id and postId are added only when non-empty, so their keys are absent rather than blank.
    // uid, type, reason and content are always put, even when null.
    if ( !TextUtils.isEmpty( id ) ) {
      map.put( "id", id );
    }
    if ( !TextUtils.isEmpty( postId ) ) {
      map.put( "postId", postId );
    }
    map.put( "content", content );

    dispatch( new MapAction.MapActionEntity( map ).buildAction( ActionNames.USER_INFORM ) );
  }

  public static void unfollow( long userId ) {
    dispatch( new GenericAction.GenericActionEntity<>( userId ).buildAction( ActionNames.USER_UNFOLLOW ) );
  }
}
