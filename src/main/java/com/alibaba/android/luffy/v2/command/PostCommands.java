/*
 * Static helpers that dispatch post actions. Operations that need only the post id (delete,
 * shield, cancel score) wrap the long in a GenericAction, autoboxed to Long. Score and visibility
 * changes carry extra fields, so they build a MapAction whose values are all strings, with the id
 * converted by Long.toString; for example, 42 becomes "42". The key constants name the map
 * entries.
 */
package com.alibaba.android.luffy.v2.command;

import com.alibaba.android.luffy.v2.action.ActionNames;
import com.alibaba.rainbow.commonui.action.GenericAction;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.ActionDispatcher;

import java.util.HashMap;
import java.util.Map;

public class PostCommands extends ActionDispatcher {
  public static final String POST_ID = "postId";
  public static final String MOOD = "mood";
  public static final String VISIBLE = "visible";
  public static final String ALERT_MSG = "alert_msg";

  public static void postCancelScore( long postId ) {
    dispatch( new GenericAction.GenericActionEntity<>( postId ).buildAction( ActionNames.POST_CANCEL_SCORE ) );
  }

  public static void postDelete( long postId ) {
    dispatch( new GenericAction.GenericActionEntity<>( postId ).buildAction( ActionNames.POST_DELETE ) );
  }

  public static void postScore( long postId, String mood ) {
    Map<String, String> map = new HashMap<>( 2 );
    map.put( POST_ID, Long.toString( postId ) );
    map.put( MOOD, mood );
    dispatch( new MapAction.MapActionEntity( map ).buildAction( ActionNames.POST_SCORE ) );
  }

  public static void postShiled( long postId ) {
    dispatch( new GenericAction.GenericActionEntity<>( postId ).buildAction( ActionNames.POST_SHIELD ) );
  }

  public static void postVisible( long postId, String visible, String alertMsg ) {
    // The map uses the default capacity and holds three entries; visible and alertMsg are stored
    // as given, including null.
    Map<String, String> map = new HashMap<>();
    map.put( POST_ID, Long.toString( postId ) );
    map.put( VISIBLE, visible );
    map.put( ALERT_MSG, alertMsg );
    dispatch( new MapAction.MapActionEntity( map ).buildAction( ActionNames.POST_VISIBLE ) );
  }
}
