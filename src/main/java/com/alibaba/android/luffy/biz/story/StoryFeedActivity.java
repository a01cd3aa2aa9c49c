package com.alibaba.android.luffy.biz.story;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

/**
 * Opens a story's posts from one of its posts ("key_story"): the post detail screen in story mode,
 * which pages through the story. Without a story post there is nothing to show.
 */
@Route(path = "/rainbow/story/feed")
public class StoryFeedActivity extends BaseActivity {

    public static final String KEY_STORY = "key_story";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedPostBean entity = (FeedPostBean) getIntent().getSerializableExtra(KEY_STORY);
        FeedStoryDetailModel story = entity == null ? null : entity.getStoryDetail();
        if (story != null) {
            RBActivityLauncherUtils.enterPostDetailActivity(this, entity.getPostId(), story.getStoryId());
        }
        finish();
    }
}
