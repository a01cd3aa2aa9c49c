/*
 * Keeps a paged live feed for one user and live id. A refresh or load-more action first claims the
 * loading flag. fetchFeeds then builds a request for 20 posts, with createTime 0 for a refresh or
 * the stored cursor for a load-more, and runs it through io with the matching result parser. Both
 * parsers release the flag before handleFeedResult appends the page to liveFeeds, moves the cursor
 * to the last post's creation time and sets noMoreFeeds on an empty page. scoreCount and
 * commentCount are taken only from refresh responses.
 */
package com.alibaba.android.luffy.v2.action2;

import com.alibaba.android.luffy.v2.action.ActionNames;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.LiveUserFeedApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.LiveFeedVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.base.DataParser;
import com.alibaba.rainbow.commonui.store.base.StoreData;
import com.alibaba.rainbow.commonui.flux.livedata.LiveDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 直播Feed流
 */
public class LiveFeedActionHandler extends LiveDataStore {

  private final String[] actions = {
      ActionNames.LIVE_FEED_REFRESH,
      ActionNames.LIVE_FEED_LOAD_MORE
  };
  /**
   * Both entry points set this with getAndSet(true), so only one request runs at a time. A refresh
   * or load-more that arrives while one is pending returns without fetching.
   */
  private AtomicBoolean loading = new AtomicBoolean( false );
  /**
   * Once true, load-more actions are ignored until a refresh clears it.
   */
  private boolean noMoreFeeds = false;
  private List<FeedPostBean> liveFeeds = new ArrayList<>();

  // creation time of the last loaded post, sent as "createTime" for paging
  private long refreshFeeds;
  /**
   * Holds the page from the most recent successful response, which may be null or empty, while
   * liveFeeds accumulates every page.
   */
  private List<FeedPostBean> lastPartLiveFeeds;
  private int scoreCount;
  private int commentCount;

  private void loadMoreFeeds( BaseAction action ) {
    if ( noMoreFeeds ) {
      return;
    }
    if ( loading.getAndSet( true ) ) {
      return;
    }
    fetchFeeds( action, false );
  }

  private void handleRefresh( BaseAction action ) {
    if ( loading.getAndSet( true ) ) {
      return;
    }
    // Clears the end-of-feed flag. The request sends createTime as 0; the cursor resets only on success.
    noMoreFeeds = false;
    fetchFeeds( action, true );
  }

  private List<FeedPostBean> onLoadMoreResult( LiveFeedVO liveFeedVO ) {
    // The flag is released before the response is checked, so a failed response still lets the
    // next request through.
    loading.set( false );
    List<FeedPostBean> loadMoreData = handleFeedResult( liveFeedVO, false );
    return loadMoreData;
  }

  private List<FeedPostBean> handleFeedResult( LiveFeedVO liveFeedVO, boolean refreshTag ) {
    if ( !BaseVO.isVOSuccess( liveFeedVO ) ) {
      return null;
    }
    if ( refreshTag ) {
      // The list and cursor are cleared only after a successful refresh, so a failed one keeps them.
      liveFeeds.clear();
      refreshFeeds = 0;
    }
    List<FeedPostBean> feedPostModelList = liveFeedVO.getFeedPostModelList();
    // For example, after two pages of 20, an empty third page marks the end, and liveFeeds keeps
    // its 40 posts.
    if ( feedPostModelList == null || feedPostModelList.size() == 0 ) {
      noMoreFeeds = true;
    } else {
      // The cursor comes from the last bean in the page. If that bean has no post, the cursor
      // stays where it was, and the next load-more sends the previous createTime again.
      PostModel posts = feedPostModelList.get( feedPostModelList.size() - 1 ).getPost();
      if ( posts != null ) {
        refreshFeeds = posts.getGmtCreate();
      }
      liveFeeds.addAll( feedPostModelList );
    }
    lastPartLiveFeeds = feedPostModelList;
    if ( refreshTag ) {
      scoreCount = liveFeedVO.getScoreCount();
      commentCount = liveFeedVO.getCommentCount();
    }
    return lastPartLiveFeeds;
  }

  private List<FeedPostBean> onRefreshResult( LiveFeedVO liveFeedVO ) {
    loading.set( false );
    List<FeedPostBean> refreshData = handleFeedResult( liveFeedVO, true );
    return refreshData;
  }

  private void fetchFeeds( BaseAction requestAction, final boolean refreshTag ) {
    if ( requestAction == null || !( requestAction instanceof MapAction ) ) {
      return;
    }
    final MapAction mapAction = ( (MapAction) requestAction );
    Callable<LiveFeedVO> callable = () -> {
      Map<String, String> params = new HashMap<>( 8 );
      params.put( "uid", mapAction.getValue( "uid" ) );
      params.put( "liveId", mapAction.getValue( "liveId" ) );
      params.put( "limit", "20" );
      // The cursor is read when the callable runs, not when it is built. For example, refreshFeeds
      // = 1500 gives createTime "1500" for a load-more, while a refresh always sends "0".
      params.put( "createTime", Long.toString( refreshTag ? 0 : refreshFeeds ) );
      return (LiveFeedVO) ApiRequestProxy.acquireVO( new LiveUserFeedApi(), params, null );
    };
    // The parser matches the request type, so refresh results reset the list and load-more results
    // append to it.
    DataParser<List<FeedPostBean>, LiveFeedVO> parser = refreshTag ? this::onRefreshResult : this::onLoadMoreResult;
    io( requestAction, callable, parser );
  }

  @Override
  public String[] getActions() {
    return actions;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public List<FeedPostBean> getLastPartLiveFeeds() {
    return lastPartLiveFeeds;
  }

  public List<FeedPostBean> getLiveFeeds() {
    // Returns the accumulating list itself, so holders see later appends and the clear done by a
    // successful refresh.
    return liveFeeds;
  }

  public int getScoreCount() {
    return scoreCount;
  }

  @Override
  public void onAction( BaseAction p_Action ) {
    String strActionName = p_Action.getAction();
    switch ( strActionName ) {
      case ActionNames.LIVE_FEED_LOAD_MORE:
        loadMoreFeeds( p_Action );
        break;
      case ActionNames.LIVE_FEED_REFRESH:
        handleRefresh( p_Action );
        break;
    }
  }

  @Override
  public Object onDataChanged( StoreData data ) {
    // Raw data is routed by the action name it was produced for, through the same result methods
    // the io parsers use, which also release the loading flag.
    if ( data == null || data.getAction() == null ) {
      return null;
    }
    String strAction = data.getAction().getAction();
    switch ( strAction ) {
      case ActionNames.LIVE_FEED_LOAD_MORE:
        LiveFeedVO loadMoreRawData = (LiveFeedVO) data.getRawData();
        return onLoadMoreResult( loadMoreRawData );
      case ActionNames.LIVE_FEED_REFRESH:
        LiveFeedVO refreshRawData = (LiveFeedVO) data.getRawData();
        return onRefreshResult( refreshRawData );
    }
    return null;
  }
}
