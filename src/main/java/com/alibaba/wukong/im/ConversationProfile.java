/*
 * Holds profile data for a conversation, filled by decode from id/value pairs. The data covers
 * member count, title, icon, extension map, the kicked-out, quit and disbanded-or-removed flags,
 * three integer codes, a tag and a join time. Each case matches a field's @FieldId, unmatched ids
 * are ignored, and MemberStatus embeds one of these as its profile.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ConversationProfile implements Marshal {
	@FieldId(1)
	public java.lang.String conversationId;

	@FieldId(2)
	public java.lang.Integer totalMembers;

	@FieldId(3)
	public java.lang.String title;

	@FieldId(4)
	public java.lang.String icon;

	/**
	 * This is a boxed Boolean: null means the field was not received, which differs from false.
	 * Test it with Boolean.TRUE.equals, because unboxing a null throws NullPointerException.
	 */
	@FieldId(5)
	public java.lang.Boolean kickedOut;

	@FieldId(6)
	public java.lang.Long tag;

	@FieldId(7)
	public java.util.Map<java.lang.String, java.lang.String> extension;

	@FieldId(8)
	public java.lang.Boolean quit;

	@FieldId(9)
	public java.lang.Boolean disbandedOrRemoved;

	@FieldId(10)
	public java.lang.Integer authority;

	@FieldId(11)
	public java.lang.Integer tier;

	@FieldId(12)
	public java.lang.Integer score;

	@FieldId(13)
	public java.lang.Long joinTime;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			conversationId = (java.lang.String) value;
			return;
		case 2:
			totalMembers = (java.lang.Integer) value;
			return;
		case 3:
			title = (java.lang.String) value;
			return;
		case 4:
			icon = (java.lang.String) value;
			return;
		case 5:
			kickedOut = (java.lang.Boolean) value;
			return;
		case 6:
			tag = (java.lang.Long) value;
			return;
		case 7:
			extension = (java.util.Map<java.lang.String, java.lang.String>) value;
			return;
		case 8:
			quit = (java.lang.Boolean) value;
			return;
		case 9:
			disbandedOrRemoved = (java.lang.Boolean) value;
			return;
		case 10:
			authority = (java.lang.Integer) value;
			return;
		case 11:
			tier = (java.lang.Integer) value;
			return;
		case 12:
			score = (java.lang.Integer) value;
			return;
		case 13:
			joinTime = (java.lang.Long) value;
			return;
		default:
			return;
		}
	}

}
