/*
 * Holds the sender nick area above a message and its text view, which setLeftName shows or hides.
 */
package com.alibaba.mobileim.kit.template;

import android.view.View;
import android.widget.TextView;

/**
 * 消息上方发送者信息（昵称）区域的控件
 */
public class SenderInfoViewHolder {

	public View senderInfoLayout;

	public TextView senderNick;
}
