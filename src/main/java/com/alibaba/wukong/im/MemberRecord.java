package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * Pairs an OpenIdVersion member with an Integer role; other ids are ignored.
 */
public final class MemberRecord implements Marshal {
	@FieldId(1)
	public com.alibaba.wukong.im.OpenIdVersion member;

	@FieldId(2)
	public java.lang.Integer role;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			member = (com.alibaba.wukong.im.OpenIdVersion) value;
			return;
		case 2:
			role = (java.lang.Integer) value;
			return;
		default:
			return;
		}
	}

}
