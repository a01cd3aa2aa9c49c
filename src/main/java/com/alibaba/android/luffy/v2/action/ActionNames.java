/*
 * Holds the string names that identify actions. Command classes dispatch actions built with these
 * names, and handler stores list them in getActions and switch on them in onAction and
 * onDataChanged. Each name is a static final String built only from literals, so it is a
 * compile-time constant, which lets it appear as a case label. Related names share a prefix
 * constant; for example MARK_POI is "action_mark_" + "mark_poi", giving "action_mark_mark_poi".
 */
package com.alibaba.android.luffy.v2.action;

public class ActionNames {

  public static final String MARK_PREFIX = "action_mark_";
  public static final String MARK_POI = MARK_PREFIX + "mark_poi";
  public static final String UNMARK_POI = MARK_PREFIX + "unmark_poi";

  public static final String GEOG_PREFIX = "action_geog_";
  public static final String SUBSCRIBE_AOI = GEOG_PREFIX + "subscribe_aoi";
  public static final String UNSUBSCRIBE_AOI = GEOG_PREFIX + "unsubscribe_aoi";

  /**
   * The feed paging names are plain literals with no shared prefix constant, and each
   * refresh/load-more pair differs only by its suffix.
   */
  public static final String LIVE_FEED_REFRESH = "action_live_feed_refresh";
  public static final String LIVE_FEED_LOAD_MORE = "action_live_feed_load_more";
  public static final String MY_FOLLOW_REFRESH = "action_my_follow_refresh";
  public static final String MY_FOLLOW_LOAD_MORE = "action_my_follow_load_more";
  public static final String FOLLOW_ME_REFRESH = "action_follow_me_refresh";
  public static final String FOLLOW_ME_LOAD_MORE = "action_follow_me_load_more";

  public static final String POST_PREFIX = "action_post_";
  public static final String POST_SCORE = POST_PREFIX + "score";
  public static final String POST_CANCEL_SCORE = POST_PREFIX + "cancel_score";
  public static final String POST_SHIELD = POST_PREFIX + "shiled";
  public static final String POST_DELETE = POST_PREFIX + "delete";
  public static final String POST_VISIBLE = POST_PREFIX + "visible";

  public static final String USER_PREFIX = "action_user_";
  public static final String USER_IGNORE_USER = USER_PREFIX + "ignore_user";
  public static final String USER_IGNORE_MYSELF = USER_PREFIX + "ignore_myself";
  public static final String USER_INFORM = USER_PREFIX + "inform";
  public static final String USER_FOLLOW = USER_PREFIX + "follow";
  public static final String USER_UNFOLLOW = USER_PREFIX + "unfollow";

  public static final String MAP_PREFIX = "action_map_";
  public static final String MAP_MERGE_INFO = MAP_PREFIX + "merge_info";
  public static final String MAP_HOT_AOI_LIST = MAP_PREFIX + "hot_aoi_list";
  public static final String MAP_HOT_AOI_MAP_INFOS = MAP_PREFIX + "hot_aoi_map_infos";
  public static final String MAP_USER_AOI_SCORE = MAP_PREFIX + "user_aoi_score";
}
