/*
 * Wraps the list of ChatItem entries delivered under field id 1; any other id passed to decode is
 * ignored.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ChatInfoList implements Marshal {
	@FieldId(1)
	public java.util.List<ChatItem> chatItems;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			chatItems = (java.util.List<ChatItem>) value;
			return;
		default:
			return;
		}
	}

}
