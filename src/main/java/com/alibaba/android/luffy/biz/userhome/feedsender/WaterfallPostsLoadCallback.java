/*
 * Carries the user id and the refresh choice of one AOI waterfall post request into the router.
 * When the server answer arrives, it casts the answer to CommunityWaterfallPostVO and forwards it
 * to UserHomePostPresenter.handleAoiPosts.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityWaterfallPostVO;

public final class WaterfallPostsLoadCallback implements RainbowDataRouter.LoadCallback {
    public final UserHomePostPresenter presenter;
    public final String userId;
    public final boolean refresh;

    public WaterfallPostsLoadCallback(UserHomePostPresenter presenter, String userId, boolean refresh) {
        this.presenter = presenter;
        this.userId = userId;
        this.refresh = refresh;
    }

    /** Cached pages are not shown: only the server answer reaches the presenter. */
    @Override
    public final void onCacheLoaded(Object vo) {
    }

    @Override
    public final void onApiLoaded(String apiName, Object vo) {
         // apiName is passed through unchanged. A null answer is dropped by handleAoiPosts, and a
         // timeLine of 0 leaves the AOI cursor as it was.
         presenter.handleAoiPosts(this.userId, this.refresh, apiName, (CommunityWaterfallPostVO) vo);
    }
}
