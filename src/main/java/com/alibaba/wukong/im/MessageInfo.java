/*
 * Holds one message: its ids, conversation id, sender, type and status codes, timestamps,
 * sequence, a MessageContent2 body, two string maps and flags. decode stores each value in the
 * field whose @FieldId matches and ignores other ids, so fields never sent stay null.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class MessageInfo implements Marshal {
	@FieldId(1)
	public java.lang.Long messageId;

	@FieldId(2)
	public java.lang.String conversationId;

	@FieldId(3)
	public OpenIdVersion sender;

	@FieldId(4)
	public java.lang.Integer type;

	@FieldId(5)
	public java.lang.Integer status;

	@FieldId(6)
	public java.lang.Long timestamp;

	/**
	 * Nested records such as content and sender arrive already built, and decode only casts and
	 * stores the reference.
	 */
	@FieldId(7)
	public MessageContent2 content;

	@FieldId(8)
	public java.lang.Long sequence;

	@FieldId(9)
	public java.util.Map<java.lang.String, java.lang.String> extension;

	@FieldId(10)
	public java.lang.Long serverTime;

	@FieldId(11)
	public java.util.Map<java.lang.String, java.lang.String> properties;

	@FieldId(12)
	public java.lang.Integer flags;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			messageId = (java.lang.Long) value;
			return;
		case 2:
			conversationId = (java.lang.String) value;
			return;
		case 3:
			sender = (OpenIdVersion) value;
			return;
		case 4:
			type = (java.lang.Integer) value;
			return;
		case 5:
			status = (java.lang.Integer) value;
			return;
		case 6:
			timestamp = (java.lang.Long) value;
			return;
		case 7:
			content = (MessageContent2) value;
			return;
		case 8:
			sequence = (java.lang.Long) value;
			return;
		case 9:
			// This cast is unchecked, so the String key and value types are not verified here.
			extension = (java.util.Map<java.lang.String, java.lang.String>) value;
			return;
		case 10:
			serverTime = (java.lang.Long) value;
			return;
		case 11:
			properties = (java.util.Map<java.lang.String, java.lang.String>) value;
			return;
		case 12:
			flags = (java.lang.Integer) value;
			return;
		default:
			return;
		}
	}

}
