/*
 * Holds a message body as typed variants: text keys, attachment, payload, media info and a list of
 * FileInfo items, alongside contentType and two string maps. decode assigns each from the matching
 * id and never checks contentType against which variant is set, so a record may carry several at
 * once.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class MessageContent2 implements Marshal {
	@FieldId(1)
	public java.lang.Integer contentType;

	@FieldId(2)
	public ConversationKeys text;

	@FieldId(3)
	public MediaContent attachment;

	@FieldId(4)
	public MediaPayload extra;

	@FieldId(5)
	public MediaInfo media;

	@FieldId(6)
	public java.util.Map<java.lang.String, java.lang.String> extension;

	@FieldId(7)
	public java.util.List<FileInfo> items;

	@FieldId(8)
	public java.util.Map<java.lang.String, java.lang.String> attributes;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			contentType = (java.lang.Integer) value;
			return;
		case 2:
			text = (ConversationKeys) value;
			return;
		case 3:
			attachment = (MediaContent) value;
			return;
		case 4:
			extra = (MediaPayload) value;
			return;
		case 5:
			media = (MediaInfo) value;
			return;
		case 6:
			extension = (java.util.Map<java.lang.String, java.lang.String>) value;
			return;
		case 7:
			// This cast is unchecked, so the elements are not verified to be FileInfo until they
			// are read.
			items = (java.util.List<FileInfo>) value;
			return;
		case 8:
			attributes = (java.util.Map<java.lang.String, java.lang.String>) value;
			return;
		default:
			return;
		}
	}

}
