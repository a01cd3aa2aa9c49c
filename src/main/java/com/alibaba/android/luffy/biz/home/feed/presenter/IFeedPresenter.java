/*
 * Declares the feed screen's requests, from feed paging to profile and configuration loads, plus
 * cancel().
 */
package com.alibaba.android.luffy.biz.home.feed.presenter;

public interface IFeedPresenter {
  void requestFeedWithoutAoi();
  void refreshFeed();
  void loadMoreFeed();
  void loadClaimableUsers();
  void loadStarWall();
  void refreshFenceMeet();
  void requestAoiConfig();
  void cancel(); // unsubscribe
  void loadUserProfile();
}
