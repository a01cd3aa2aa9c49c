/*
 * Builds mark and unmark POI actions as MapActions keyed by the constants below, whose strings
 * match the keys PoiMarkActionHandler reads. Only aoiId is checked: a null or empty aoiId drops
 * the call, while poiId and sourceValue are put even when null.
 */
package com.alibaba.android.luffy.v2.command;

import android.text.TextUtils;

import com.alibaba.android.luffy.v2.action.ActionNames;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.ActionDispatcher;

import java.util.HashMap;
import java.util.Map;

public class PoiMarkCommands extends ActionDispatcher {

  /**
   * These key strings must stay equal to the literal keys PoiMarkActionHandler passes to getValue,
   * or the handler stops reading the value put here.
   */
  public static final String AOI_ID = "aoiId";
  public static final String POI_ID = "poiId";
  public static final String SOURCE = "source";
  public static final String SOURCE_VALUE = "sourceValue";

  public static void cancelMarkPoi( final String aoiId, final String poiId, final String sourceValue ) {
    if ( TextUtils.isEmpty( aoiId ) ) {
      return;
    }
    Map<String, String> map = new HashMap<>( 4 );
    map.put( AOI_ID, aoiId );
    map.put( POI_ID, poiId );
    map.put( SOURCE_VALUE, sourceValue );
    dispatch( new MapAction.MapActionEntity( map ).buildAction( ActionNames.UNMARK_POI ) );
  }

  public static void markPoi( final String aoiId, final String poiId, final int source, final String sourceValue ) {
    if ( TextUtils.isEmpty( aoiId ) ) {
      return;
    }
    Map<String, String> map = new HashMap<>( 4 );
    map.put( AOI_ID, aoiId );
    map.put( POI_ID, poiId );
    // The int source travels as its decimal string; for example, 2 becomes "2".
    map.put( SOURCE, String.valueOf( source ) );
    map.put( SOURCE_VALUE, sourceValue );
    dispatch( new MapAction.MapActionEntity( map ).buildAction( ActionNames.MARK_POI ) );
  }
}
