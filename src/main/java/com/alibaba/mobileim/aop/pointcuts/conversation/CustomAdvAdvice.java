package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.app.Activity;
import android.widget.ListView;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomAdvAdvice extends Advice {

    void advInit(Activity activity , ListView lv);

    void advPlay();

    void destoryAdv();

    void showAdv();

    void hiddenAdv();
}
