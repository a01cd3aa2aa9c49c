/*
 * Opens the system content picker filtered to images, started from the fragment so the result
 * comes back to the fragment's onActivityResult under PHOTO_PICKED_WITH_DATA.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.utility.UserContext;

/**
 * The album item of the reply bar: picks an image from the gallery; GridViewFragment shows it
 * for sending when the picker returns (PHOTO_PICKED_WITH_DATA).
 */
public class AlbumPluginActionHandler implements YWReplyBarPluginItemHandler {
    private static final String TAG = "AlbumPluginActionHandler";
    private final ReplyBarItem replyBarItem;
    private final ChattingFragment fragment;
    private final NormalChattingDetailPresenter presenter;
    private final UserContext userContext;

    public AlbumPluginActionHandler(ReplyBarItem replyBarItem, ChattingFragment fragment,
            NormalChattingDetailPresenter presenter, UserContext userContext) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
        this.presenter = presenter;
        this.userContext = userContext;
    }

    @Override
    public void execute() {
        // Without an attached activity the fragment cannot start another activity, so nothing
        // happens.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // When no app can handle the picker intent, the error is only logged and the user sees
        // nothing.
        try {
            fragment.startActivityForResult(intent, GridViewFragment.PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            WxLog.e(TAG, "no gallery", e);
        }
    }
}
