package com.alibaba.android.luffy.biz.userhome;

import android.view.View;

class StoryDeleteClickListener implements View.OnClickListener {
    final UserMainActivity handler;
    final long storyId;

    StoryDeleteClickListener(UserMainActivity handler, long storyId) {
        this.handler = handler;
        this.storyId = storyId;
    }

    @Override
    public void onClick(View view) {
        // Each click asks the activity's presenter to delete the story whose id was fixed at
        // construction.
        handler.userHomePresenter.deleteStory(storyId);
    }
}
