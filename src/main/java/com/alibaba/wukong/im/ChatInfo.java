/*
 * Holds one chat's attributes as received in an id-tagged record. decode(id, value) stores each
 * value in the field whose @FieldId carries that id. Fields never supplied stay null, since every
 * field is a boxed type or a collection with no initial value. ChatItem references one of these as
 * its chat field.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ChatInfo implements Marshal {
	@FieldId(1)
	public java.lang.String conversationId;

	@FieldId(2)
	public java.lang.Integer type;

	@FieldId(3)
	public java.lang.Integer status;

	@FieldId(4)
	public java.lang.String title;

	@FieldId(5)
	public java.lang.String icon;

	@FieldId(6)
	public java.util.Map<java.lang.String, java.lang.String> extension;

	@FieldId(7)
	public java.lang.Long createdAt;

	@FieldId(8)
	public java.util.Map<java.lang.String, java.lang.String> properties;

	@FieldId(9)
	public java.lang.Integer flags;

	@FieldId(10)
	public java.lang.Long lastModified;

	@FieldId(11)
	public java.lang.Long sequence;

	@FieldId(12)
	public java.lang.Integer unreadCount;

	@FieldId(13)
	public java.lang.String creator;

	@FieldId(14)
	public java.lang.Integer level;

	@FieldId(15)
	public java.lang.Long serverTime;

	@FieldId(16)
	public java.lang.Integer priority;

	@FieldId(17)
	public java.lang.Integer visibility;

	@FieldId(18)
	public java.lang.Integer category;

	@FieldId(19)
	public java.lang.String remark;

	@FieldId(20)
	public java.lang.Integer mute;

	@FieldId(21)
	public java.lang.Integer top;

	@FieldId(22)
	public java.lang.Integer official;

	@FieldId(23)
	public java.util.List<java.lang.Long> openIds;

	/**
	 * Ids 24 through 32 have no field here, so decode drops them in the default branch. version
	 * sits at 33 and must keep that id in both the annotation and the switch.
	 */
	@FieldId(33)
	public java.lang.Long version;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			// A value whose runtime type does not match the field throws ClassCastException here,
			// and any fields set by earlier calls stay as they are.
			conversationId = (java.lang.String) value;
			return;
		case 2:
			type = (java.lang.Integer) value;
			return;
		case 3:
			status = (java.lang.Integer) value;
			return;
		case 4:
			title = (java.lang.String) value;
			return;
		case 5:
			icon = (java.lang.String) value;
			return;
		case 6:
			// The cast to Map is unchecked, so only the outer type is verified here; a key or
			// value that is not a String surfaces later as a ClassCastException wherever it is
			// read.
			extension = (java.util.Map<java.lang.String, java.lang.String>) value;
			return;
		case 7:
			createdAt = (java.lang.Long) value;
			return;
		case 8:
			properties = (java.util.Map<java.lang.String, java.lang.String>) value;
			return;
		case 9:
			flags = (java.lang.Integer) value;
			return;
		case 10:
			lastModified = (java.lang.Long) value;
			return;
		case 11:
			sequence = (java.lang.Long) value;
			return;
		case 12:
			unreadCount = (java.lang.Integer) value;
			return;
		case 13:
			creator = (java.lang.String) value;
			return;
		case 14:
			level = (java.lang.Integer) value;
			return;
		case 15:
			serverTime = (java.lang.Long) value;
			return;
		case 16:
			priority = (java.lang.Integer) value;
			return;
		case 17:
			visibility = (java.lang.Integer) value;
			return;
		case 18:
			category = (java.lang.Integer) value;
			return;
		case 19:
			remark = (java.lang.String) value;
			return;
		case 20:
			mute = (java.lang.Integer) value;
			return;
		case 21:
			top = (java.lang.Integer) value;
			return;
		case 22:
			official = (java.lang.Integer) value;
			return;
		case 23:
			openIds = (java.util.List<java.lang.Long>) value;
			return;
		case 33:
			version = (java.lang.Long) value;
			return;
		default:
			return;
		}
	}

}
