/*
 * Handles the mark and unmark POI action names. Each action is cast to MapAction, and through io a
 * callable builds the request parameters from the action's values and calls MarkPoiApi or
 * UnMarkPoiApi via ApiRequestProxy. isResultSuccess turns the response into a boolean. Unmark
 * sends aoiId and poiId, and mark also sends source and sourceValue, using the same keys
 * PoiMarkCommands puts in its maps. onDataChanged returns null.
 */
package com.alibaba.android.luffy.v2.action2;

import android.text.TextUtils;

import com.alibaba.android.luffy.v2.action.ActionNames;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.poi.MarkPoiApi;
import com.alibaba.android.rainbow_data_remote.api.community.poi.UnMarkPoiApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.base.StoreData;
import com.alibaba.rainbow.commonui.flux.livedata.LiveDataStore;

import java.util.HashMap;
import java.util.Map;

public class PoiMarkActionHandler extends LiveDataStore {
  private final String[] actions = {
      ActionNames.MARK_POI,
      ActionNames.UNMARK_POI
  };

  @Override
  public String[] getActions() {
    return actions;
  }

  @Override
  public void onAction( BaseAction p_Action ) {
    // Null or unnamed actions are dropped here, because switching on a null name throws a
    // NullPointerException.
    if ( p_Action == null || TextUtils.isEmpty( p_Action.getAction() ) ) {
      return;
    }
    String strActionName = p_Action.getAction();
    switch ( strActionName ) {
      case ActionNames.UNMARK_POI:
        unmarkPoi( p_Action );
        break;
      case ActionNames.MARK_POI:
        markPoi( p_Action );
        break;
    }
  }

  private void unmarkPoi( BaseAction p_Action ) {
    MapAction action = MapAction.classCasting( p_Action );
    if ( p_Action == null ) {
      return;
    }
    io( p_Action, () -> {
      // The values are copied inside the callable, so they are read when io runs it rather than
      // when the action arrives.
      Map<String, String> param = new HashMap<>();
      param.put( "aoiId", action.getValue( "aoiId" ) );
      param.put( "poiId", action.getValue( "poiId" ) );
      return ApiRequestProxy.acquireVO( new UnMarkPoiApi(), param, null );
    }, this::isResultSuccess );
  }

  private void markPoi( BaseAction p_Action ) {
    MapAction action = MapAction.classCasting( p_Action );
    if ( p_Action == null ) {
      return;
    }
    io( p_Action, () -> {
      Map<String, String> param = new HashMap<>();
      param.put( "aoiId", action.getValue( "aoiId" ) );
      param.put( "poiId", action.getValue( "poiId" ) );
      // source arrives as a decimal string, because PoiMarkCommands.markPoi converts its int with
      // String.valueOf.
      param.put( "source", action.getValue( "source" ) );
      param.put( "sourceValue", action.getValue( "sourceValue" ) );
      return ApiRequestProxy.acquireVO( new MarkPoiApi(), param, null );
    }, this::isResultSuccess );
  }

  /**
   * Wraps BaseVO.isVOSuccess in an instance method so both requests can share one parser
   * reference.
   */
  private boolean isResultSuccess( BaseVO vo ) {
    return BaseVO.isVOSuccess( vo );
  }

  @Override
  public Object onDataChanged( StoreData data ) {
    return null;
  }
}
