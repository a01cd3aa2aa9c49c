/*
 * Clickable span for an email address in chat text, styled and dispatched through a
 * ChattingFragment. updateDrawState underlines the span and colors it from the fragment's custom
 * color settings for the sender's side. onClick passes the spanned text to the fragment's
 * onEmailClick unless select mode is on. The fragment and the conversation are both held weakly,
 * so the span does not keep them alive.
 */
package com.alibaba.mobileim.kit.widget;

import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.ChattingFragment;

import java.lang.ref.WeakReference;

public class EmailClickSpan  extends ClickableSpan {
    private static final String TAG = "EmailClickSpan";
    /**
     * True for the local user's own messages, which use the right-side color settings instead of
     * the left.
     */
    private final boolean self;
    private final boolean isSelectMode;
    private final WeakReference<Fragment> fragmentWeakReference;
    private final WeakReference<YWConversation> conversationWeakReference;

    public EmailClickSpan(final Fragment fragment, final YWConversation conversation, final boolean self, final boolean isSelectMode) {
        super();
        this.fragmentWeakReference = new WeakReference<Fragment>(fragment);
        this.conversationWeakReference = new WeakReference<YWConversation>(conversation);
        this.self = self;
        this.isSelectMode = isSelectMode;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        // Once the fragment has been collected, the span is drawn without an underline and keeps
        // the color set by super.
        final Fragment fragment = fragmentWeakReference.get();
        if (null != fragment){
            ds.setUnderlineText(true);
            if (self){
                // The color is chosen in order: the conversation's custom text color, then the
                // fragment's right-side link color id, then the paint's default link color; any
                // value of zero or less counts as unset. The cast means the fragment must be a
                // ChattingFragment here, while onClick checks the type first.
                int colorId = ((ChattingFragment)fragment).getCustomTextColor(conversationWeakReference.get(), true, 2);
                if (colorId > 0){
                }else{
                    colorId = ((ChattingFragment)fragment).getCustomRightLinkTextColorId();
                }
                if (colorId > 0){
                    ds.setColor(fragment.getResources().getColor(colorId));
                }else {
                    ds.setColor(ds.linkColor);
                }
            }else{
                // Same order of choices, using the left-side settings.
                int colorId = ((ChattingFragment)fragment).getCustomTextColor(conversationWeakReference.get(), false, 2);
                if (colorId > 0){
                }else{
                    colorId = ((ChattingFragment)fragment).getCustomLeftLinkTextColorId();
                }
                if (colorId > 0){
                    ds.setColor(fragment.getResources().getColor(colorId));
                }else {
                    ds.setColor(ds.linkColor);
                }
            }
        }else{
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onClick(final View widget) {
        // In select mode taps do nothing, so selecting text does not open the address.
        if(!isSelectMode){
            // Requires the widget to be a TextView whose text is a SpannableString; the span's own
            // start and end cut out the clicked address.
            final SpannableString ss = (SpannableString) ((TextView) widget).getText();
            final String netUrl = ss.subSequence(ss.getSpanStart(this), ss.getSpanEnd(this)).toString();
            final Fragment fragment = fragmentWeakReference.get();
            if (null != fragment && fragment instanceof ChattingFragment){
                final boolean result = ((ChattingFragment)fragment).onEmailClick(fragment.getActivity(), netUrl,widget);
                // The return value only decides whether this debug line is logged.
                if (result)
                    WxLog.d(TAG,"开发者实现了number自定义点击功能");
            }
        }
    }
}
