package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * linkId is cast to Long and preview to XpnModel; a value of another type throws
 * ClassCastException in decode.
 */
public final class ShareMessage implements Marshal {
	@FieldId(1)
	public java.lang.String subject;

	@FieldId(2)
	public java.lang.Long linkId;

	@FieldId(3)
	public java.lang.String summary;

	@FieldId(4)
	public java.lang.String link;

	@FieldId(5)
	public XpnModel preview;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			subject = (java.lang.String) value;
			return;
		case 2:
			linkId = (java.lang.Long) value;
			return;
		case 3:
			summary = (java.lang.String) value;
			return;
		case 4:
			link = (java.lang.String) value;
			return;
		case 5:
			preview = (XpnModel) value;
			return;
		default:
			return;
		}
	}

}
