/*
 * Lifecycle hooks of the chat fragment that an advice implements: init, start, resume, stop,
 * destroy, activity creation and results, and back press. It also gets the start and end of the
 * screen's setup, both of which receive the IMChattingBizService.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomFragmentLifeCycleAdvice extends Advice {

    /**
     * One of two destroy hooks: this one takes no arguments, and onDestroy below takes the
     * fragment and conversation.
     */
    void onDestory();

    void init(Fragment fragment, YWConversation conversation);

    /**
     * The only hook here that returns a value.
     */
    boolean onBackPressed(Fragment fragment);

    void onStart(Fragment fragment, Intent intent, ChattingDetailPresenter chattingPresenter);

    /**
     * Receives the IMChattingBizService, which exposes the fragment, conversation, reply bar and a
     * background setter.
     */
    void onInitFinished(IMChattingBizService imChattingBizService);

    void onInitStarted(IMChattingBizService imChattingBizService);

    void onActivityCreated(Bundle savedInstanceState, Fragment fragment, YWConversation conversation);

    void onResume(Fragment fragment, YWConversation conversation);

    void onDestroy(Fragment fragment, YWConversation conversation);

    void onStop(Fragment fragment, YWConversation conversation);

    void onActivityResult(Fragment fragment, YWConversation conversation, int requestCode, int resultCode, Intent data);
}
