package com.alibaba.android.luffy.biz.userhome;

import android.view.View;

class StoryDeleteClickListener implements View.OnClickListener {
    final UserMainActivity$StoryHandler handler;
    final long storyId;

    StoryDeleteClickListener(UserMainActivity$StoryHandler handler, long storyId) {
        this.handler = handler;
        this.storyId = storyId;
    }

    @Override
    public void onClick(View view) {
        // Each click asks the handler's storyPresenter to delete the story whose id was fixed at
        // construction.
        handler.this$0.storyPresenter.deleteStory(storyId);
    }
}
