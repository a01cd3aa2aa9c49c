package com.alibaba.mobileim.kit.gifseach.presenter;

import android.app.Activity;
import android.view.View;

import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.lib.presenter.account.IAccount;

import java.util.HashSet;
import java.util.Set;

/**
 * Searching gif pictures on the net for what the user types. The search runs while the reply
 * bar's gif search is switched on (startSearchGifs); the keywords the net has pictures for are
 * given by the server for the account. With no gif search service reachable there are no
 * keywords and no results, so the result view stays hidden.
 */
public class GifSearchPresenter {

    private final NormalChattingDetailPresenter mPresenter;
    private final ChattingReplayBar mReplyBar;
    private final Set<String> mKeywords = new HashSet<String>();
    private boolean mSearchNetGif;
    private View mResultView;

    public GifSearchPresenter(NormalChattingDetailPresenter presenter, ChattingReplayBar replyBar) {
        mPresenter = presenter;
        mReplyBar = replyBar;
    }

    /**
     * Loads the account's search keywords; without a search service the set stays empty.
     */
    public void initExpressionSearchKey(IAccount account) {
        mKeywords.clear();
    }

    public boolean isSearchNetGif() {
        return mSearchNetGif;
    }

    public void startSearchGifs(boolean searchNetGif) {
        mSearchNetGif = searchNetGif;
        if (!searchNetGif) {
            hideGifSearchView();
        }
    }

    public boolean containKeyword(String text) {
        return text != null && mKeywords.contains(text);
    }

    public void searchGif(Activity activity, View contentView, String text) {
        showResults(contentView);
    }

    public void searchKeyword(Activity activity, View contentView, String keyword) {
        showResults(contentView);
    }

    public void showDefaultGifSearchView(Activity activity, View contentView, boolean showInput) {
        showResults(contentView);
    }

    public void hideGifSearchView() {
        if (mResultView != null) {
            mResultView.setVisibility(View.GONE);
        }
    }

    /**
     * No search service answers, so there is nothing to show.
     */
    private void showResults(View contentView) {
        hideGifSearchView();
    }
}
