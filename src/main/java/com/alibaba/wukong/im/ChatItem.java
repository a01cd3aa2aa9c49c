/*
 * Pairs one ChatInfo with its list of MessageEnvelope members, filled through decode by ids 1 and
 * 2; other ids are ignored.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ChatItem implements Marshal {
	@FieldId(1)
	public ChatInfo chat;

	@FieldId(2)
	public java.util.List<MessageEnvelope> members;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			chat = (ChatInfo) value;
			return;
		case 2:
			members = (java.util.List<MessageEnvelope>) value;
			return;
		default:
			return;
		}
	}

}
