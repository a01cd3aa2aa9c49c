/*
 * Keeps the chat presenter and reply bar next to an optional result view for local gif matches;
 * searchLocalGif hides that view for any text it gets, so no match is shown.
 */
package com.alibaba.mobileim.kit.gifseach.presenter;

import android.app.Activity;
import android.view.View;

import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;

/**
 * Offers the gif smileys stored on the device whose name is what the user typed.
 */
public class LocalGifSearchPresenter {

    private final NormalChattingDetailPresenter mPresenter;
    private final ChattingReplayBar mReplyBar;
    private View mResultView;

    public LocalGifSearchPresenter(NormalChattingDetailPresenter presenter, ChattingReplayBar replyBar) {
        mPresenter = presenter;
        mReplyBar = replyBar;
    }

    public void searchLocalGif(Activity activity, View contentView, String text) {
        hideView();
    }

    /**
     * Does nothing while no result view is set.
     */
    public void hideView() {
        if (mResultView != null) {
            mResultView.setVisibility(View.GONE);
        }
    }
}
