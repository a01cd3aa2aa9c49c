package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.ui.IYWConversationFragment;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomConversationFragmentLifeCycleAdvice extends Advice {

    void onActivityCreated(Bundle savedInstanceState, Fragment fragment);

    void onResume(Fragment fragment);

    void onDestroy(Fragment fragment);

    void onInitFinished(IYWConversationFragment fragment);
}
