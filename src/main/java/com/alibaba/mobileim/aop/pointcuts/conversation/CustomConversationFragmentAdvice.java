package com.alibaba.mobileim.aop.pointcuts.conversation;

import androidx.fragment.app.Fragment;
import android.view.View;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomConversationFragmentAdvice extends Advice {

    boolean enableSearchConversations(Fragment fragment);

    boolean initSearchData(Fragment fragment);

    boolean onBeginSearch(Fragment fragment);

    View getCustomSearchView(Fragment fragmentsearchIconClickListener, View.OnClickListener listener);

    int getInitScrollDistance(Fragment fragment);
}
