/*
 * Hooks for the chat input bar. They decide whether to hide the bar or its parts and can supply a
 * replacement view and heights. They also give background resources for its buttons, draw the
 * record button, set audio status images and adjust the input-view plugin list.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.graphics.Canvas;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import java.util.List;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingReplyBarAdvice extends Advice {

    /**
     * Two overloads exist: this one takes no argument, the next one takes the conversation.
     */
    boolean needHideChattingReplyBar();

    boolean needHideChattingReplyBar(YWConversation conversation);

    boolean needHideFaceView();

    boolean needHideExpandView(Fragment fragment, YWConversation ywConversation);

    boolean needHideVoiceView();

    View getCustomReplyBarView(Fragment fragment, YWConversation conversation);

    int getCustomChattingReplyBarHeight();

    int getCustomChattingInputEditTextHeight();

    int getGoneViewWhenSendBtnVisible();

    int getFaceViewBgResId();

    int getExpandViewCheckedBgResId();

    int getExpandViewUnCheckedBgResId();

    int getSendButtonBgId();

    int getVoiceViewBgResId();

    int getKeyboardViewBgResId();

    boolean onlySupportAudio();

    /**
     * Gets the Canvas together with the RecordButton being drawn.
     */
    void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton);

    /**
     * status and amp arrive as plain ints beside the ImageView to update.
     */
    void onSetAudioContentImage(ImageView view, int status, int amp);

    /**
     * Receives the default plugin list and returns the list to use.
     */
    List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment, YWConversation conversation, List<YWInputViewPlugin> defaultInputViewPlugins);

    boolean needHideSelfHelpMenu(Fragment fragment, YWConversation ywConversation);

    boolean needAlignReplyBar();
}
