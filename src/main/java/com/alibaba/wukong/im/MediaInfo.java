/*
 * Describes a media item by id, MIME type, URL and size; decode assigns each by ids 1 to 4 and
 * ignores others, and MessageContent2 holds one as its media field.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class MediaInfo implements Marshal {
	@FieldId(1)
	public java.lang.String mediaId;

	@FieldId(2)
	public java.lang.String mimeType;

	@FieldId(3)
	public java.lang.String url;

	@FieldId(4)
	public java.lang.Long size;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			mediaId = (java.lang.String) value;
			return;
		case 2:
			mimeType = (java.lang.String) value;
			return;
		case 3:
			url = (java.lang.String) value;
			return;
		case 4:
			size = (java.lang.Long) value;
			return;
		default:
			return;
		}
	}

}
