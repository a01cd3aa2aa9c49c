/*
 * Dispatches live-feed load-more and refresh actions as MapActions carrying uid and liveId, the
 * two keys LiveFeedActionHandler.fetchFeeds reads. The page size and createTime cursor are added
 * by the handler, not here. Unlike the other command classes, these methods are instance methods,
 * so a caller needs an instance.
 */
package com.alibaba.android.luffy.v2.command;

import com.alibaba.android.luffy.v2.action.ActionNames;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.ActionDispatcher;

import java.util.HashMap;
import java.util.Map;

public class LiveFeedCommands extends ActionDispatcher {

  public void loadMoreLiveFeed( String p_strUid, String p_strLiveId ) {
    Map<String, String> map = new HashMap<>( 2 );
    map.put( "uid", p_strUid );
    map.put( "liveId", p_strLiveId );
    dispatch( new MapAction.MapActionEntity( map ).buildAction( ActionNames.LIVE_FEED_LOAD_MORE ) );
  }

  public void refreshLiveFeed( String p_strUid, String p_strLiveId ) {
    Map<String, String> map = new HashMap<>( 2 );
    map.put( "uid", p_strUid );
    map.put( "liveId", p_strLiveId );
    dispatch( new MapAction.MapActionEntity( map ).buildAction( ActionNames.LIVE_FEED_REFRESH ) );
  }
}
