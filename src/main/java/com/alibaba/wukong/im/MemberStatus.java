/*
 * Holds a user's state within a conversation: id, state code, last activity, read time, a count
 * and an embedded ConversationProfile. decode sets each from the id matching its @FieldId,
 * unmatched ids are ignored, and unsent fields stay null.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class MemberStatus implements Marshal {
	@FieldId(1)
	public java.lang.String userId;

	@FieldId(2)
	public java.lang.Integer state;

	@FieldId(3)
	public java.lang.Long lastActive;

	@FieldId(4)
	public ConversationProfile profile;

	@FieldId(5)
	public java.lang.Long readTime;

	@FieldId(6)
	public java.lang.Integer count;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			userId = (java.lang.String) value;
			return;
		case 2:
			state = (java.lang.Integer) value;
			return;
		case 3:
			lastActive = (java.lang.Long) value;
			return;
		case 4:
			profile = (ConversationProfile) value;
			return;
		case 5:
			readTime = (java.lang.Long) value;
			return;
		case 6:
			count = (java.lang.Integer) value;
			return;
		default:
			return;
		}
	}

}
