/*
 * Carries a conversation's descriptive data, set field by field through decode: open ids, title,
 * icon, extension map, counters and integer status codes. Each case in decode matches the id in a
 * field's @FieldId, and fields absent from the input remain null.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ConversationDetail implements Marshal {
	@FieldId(1)
	public java.util.List<java.lang.Long> openIds;

	@FieldId(2)
	public java.lang.String title;

	@FieldId(3)
	public java.lang.String icon;

	@FieldId(4)
	public java.util.Map<java.lang.String, java.lang.String> extension;

	@FieldId(5)
	public java.lang.Long createdAt;

	@FieldId(6)
	public java.lang.Integer count;

	@FieldId(7)
	public java.lang.Integer mode;

	@FieldId(8)
	public java.lang.Integer options;

	@FieldId(9)
	public java.lang.String note;

	@FieldId(10)
	public java.lang.Integer rank;

	@FieldId(11)
	public java.lang.Integer level;

	/**
	 * The element type is Object, so entries can hold values of mixed types, and callers must
	 * check each element's type before use.
	 */
	@FieldId(12)
	public java.util.List<java.lang.Object> entries;

	@FieldId(13)
	public java.lang.Integer state;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			// This cast is unchecked: only that the value is a List is verified, not that its
			// elements are Long.
			openIds = (java.util.List<java.lang.Long>) value;
			return;
		case 2:
			title = (java.lang.String) value;
			return;
		case 3:
			icon = (java.lang.String) value;
			return;
		case 4:
			extension = (java.util.Map<java.lang.String, java.lang.String>) value;
			return;
		case 5:
			createdAt = (java.lang.Long) value;
			return;
		case 6:
			count = (java.lang.Integer) value;
			return;
		case 7:
			mode = (java.lang.Integer) value;
			return;
		case 8:
			options = (java.lang.Integer) value;
			return;
		case 9:
			note = (java.lang.String) value;
			return;
		case 10:
			rank = (java.lang.Integer) value;
			return;
		case 11:
			level = (java.lang.Integer) value;
			return;
		case 12:
			entries = (java.util.List<java.lang.Object>) value;
			return;
		case 13:
			state = (java.lang.Integer) value;
			return;
		default:
			return;
		}
	}

}
