// Stand-in for the red packet (hongbao) payment plug-in's reply bar action: the app ships no
// payment service, so tapping the item only says red packets are not available.
package com.alibaba.mobileim.kit.chat.replybar;

import android.widget.Toast;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

public class HongbaoPluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ChattingFragment fragment;

    public HongbaoPluginActionHandler(ReplyBarItem replyBarItem, ChattingFragment fragment,
            UserContext userContext, NormalChattingDetailPresenter presenter) {
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        if (fragment != null && fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.aliwx_hongbao_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}
