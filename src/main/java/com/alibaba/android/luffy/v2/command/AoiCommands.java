/*
 * Static entry points that turn AOI ids into dispatched actions. cancelSubscribeAoi wraps the bare
 * id in a GenericAction under the unsubscribe name, and subscirbeAoi puts aoiName and aoiId into a
 * MapAction under the subscribe name. Either call returns without dispatching when a required
 * argument is null or empty.
 */
package com.alibaba.android.luffy.v2.command;

import android.text.TextUtils;

import com.alibaba.android.luffy.v2.action.ActionNames;
import com.alibaba.rainbow.commonui.action.GenericAction;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.ActionDispatcher;

import java.util.HashMap;
import java.util.Map;

public class AoiCommands extends ActionDispatcher {

  public static void cancelSubscribeAoi( final String aoiId ) {
    if ( TextUtils.isEmpty( aoiId ) ) {
      return;
    }
    dispatch( new GenericAction.GenericActionEntity<>( aoiId ).buildAction( ActionNames.UNSUBSCRIBE_AOI ) );
  }

  public static void subscirbeAoi( final String aoiName, final String aoiId ) {
    if ( TextUtils.isEmpty( aoiName ) || TextUtils.isEmpty( aoiId ) ) {
      return;
    }
    // These two keys form the whole parameter map that AoiSubscribeActionHandler sends with its
    // request.
    Map<String, String> map = new HashMap<>( 4 );
    map.put( "aoiName", aoiName );
    map.put( "aoiId", aoiId );
    dispatch( new MapAction.MapActionEntity( map ).buildAction( ActionNames.SUBSCRIBE_AOI ) );
  }
}
