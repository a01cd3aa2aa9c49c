/*
 * Styles and handles taps on a phone-number span in chat text. The fragment and conversation are
 * held weakly. Drawing picks a link color for the sender's or receiver's side from the fragment
 * and underlines the text. A tap reads the spanned digits back from the TextView and passes them
 * to ChattingFragment.onNumberClick along with a mobile-number guess, and taps are ignored in
 * select mode.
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

/**电话号码点击事件
 */
public class PhoneNumClickSpan extends ClickableSpan {

	private static final String TAG = "PhoneNumClickSpan";
	/**
	 * Weak references let the fragment and conversation be collected while the span still sits in
	 * a TextView's text, so each use reads them again and may get null.
	 */
	private WeakReference<Fragment> fragmentWeakReference;
	private WeakReference<YWConversation> conversationWeakReference;
	String clickString;
	boolean self;
	private boolean isSelectMode = false;

	public PhoneNumClickSpan(Fragment fragment, YWConversation conversation, boolean self, boolean isSelectMode) {
		this.fragmentWeakReference = new WeakReference<Fragment>(fragment);
		this.conversationWeakReference = new WeakReference<YWConversation>(conversation);
		this.self = self;
		this.isSelectMode = isSelectMode;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Once the fragment is gone, the underline is turned off and the paint keeps whatever
		// color it already had.
		Fragment fragment = fragmentWeakReference.get();
		if (fragment == null) {
			ds.setUnderlineText(false);
			return;
		}
		if (self) {
			int customColorId = 0;
			//是否有独立设置的颜色
			customColorId = ((ChattingFragment) fragment).getCustomTextColor(conversationWeakReference.get(), true, 3);
			if (customColorId <= 0) {
				customColorId = ((ChattingFragment) fragment).getCustomRightLinkTextColorId();
			}
			if (customColorId > 0) {
				ds.setColor(fragment.getResources().getColor(customColorId));
			} else {
				ds.setColor(ds.linkColor);
			}

		} else {
			int customColorId = 0;
			customColorId = ((ChattingFragment) fragment).getCustomTextColor(conversationWeakReference.get(), false, 3);
			if (customColorId <= 0) {
				customColorId = ((ChattingFragment) fragment).getCustomLeftLinkTextColorId();
			}
			if (customColorId > 0) {
				ds.setColor(fragment.getResources().getColor(customColorId));
			} else {
				ds.setColor(ds.linkColor);
			}
		}
		ds.setUnderlineText(true);
	}

	@Override
	public void onClick(View widget) {
		if (isSelectMode)
			return;

		Fragment fragment = fragmentWeakReference.get();
		// The span's own start and end in the widget's current text give the clicked substring, so
		// the number is read at click time rather than stored at construction.
		SpannableString ss = (SpannableString) ((TextView) widget).getText();
		int start = ss.getSpanStart(this);
		int end = ss.getSpanEnd(this);
		clickString = ss.subSequence(start, end).toString();
		if(fragment != null && fragment instanceof ChattingFragment ){
			if(((ChattingFragment) fragment).onNumberClick(fragment.getActivity(), clickString, widget, isMobilePhone(clickString))){
				WxLog.d(TAG,"开发者实现了number自定义点击功能");
			}
		}

	}
	
	/**
	 * 判断字符串是否像手机号：以1开头且长度为11位
	 * @param phone
	 * @return
	 */	
	private boolean isMobilePhone(String phone){
		// For example "13800000000" (11 characters, leading 1) gives true, while a 10-character
		// string or one starting with 0 gives false.
		if(phone.startsWith("1") && phone.length() ==11){
			return true;
		}else{
			return false;
		}
	}

}
