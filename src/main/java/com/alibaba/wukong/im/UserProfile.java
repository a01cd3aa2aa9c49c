package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * Fields stay null until decode sets them. Unboxing an unset Boolean, Integer or Long throws
 * NullPointerException.
 */
public final class UserProfile implements Marshal {
	@FieldId(1)
	public java.lang.String userId;

	@FieldId(2)
	public java.lang.Integer gender;

	@FieldId(3)
	public java.lang.String title;

	@FieldId(4)
	public java.lang.String icon;

	@FieldId(5)
	public java.lang.Boolean muted;

	@FieldId(6)
	public java.lang.Long updatedAt;

	@FieldId(7)
	public java.util.Map<java.lang.String, java.lang.String> extension;

	@FieldId(8)
	public java.lang.Boolean blocked;

	@FieldId(9)
	public java.lang.Boolean hidden;

	@FieldId(10)
	public java.lang.Integer role;

	@FieldId(11)
	public java.lang.Integer tier;

	@FieldId(12)
	public java.lang.Integer score;

	@FieldId(13)
	public java.lang.Long joinTime;

	@Override
	public void decode(int id, Object value) {
		// Ids 1 to 13 map one to one onto the fields. The value for each id must have the field's
		// type, or the cast throws.
		switch (id) {
		case 1:
			userId = (java.lang.String) value;
			return;
		case 2:
			gender = (java.lang.Integer) value;
			return;
		case 3:
			title = (java.lang.String) value;
			return;
		case 4:
			icon = (java.lang.String) value;
			return;
		case 5:
			muted = (java.lang.Boolean) value;
			return;
		case 6:
			updatedAt = (java.lang.Long) value;
			return;
		case 7:
			extension = (java.util.Map<java.lang.String, java.lang.String>) value;
			return;
		case 8:
			blocked = (java.lang.Boolean) value;
			return;
		case 9:
			hidden = (java.lang.Boolean) value;
			return;
		case 10:
			role = (java.lang.Integer) value;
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
