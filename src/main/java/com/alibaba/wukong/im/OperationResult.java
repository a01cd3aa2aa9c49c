/*
 * Carries an operation outcome as code, state, timestamp and reason, each set by decode from ids 1
 * to 4; other ids are ignored and missing ones stay null.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class OperationResult implements Marshal {
	@FieldId(1)
	public java.lang.Integer code;

	@FieldId(2)
	public java.lang.Integer state;

	@FieldId(3)
	public java.lang.Long timestamp;

	@FieldId(4)
	public java.lang.Integer reason;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			code = (java.lang.Integer) value;
			return;
		case 2:
			state = (java.lang.Integer) value;
			return;
		case 3:
			timestamp = (java.lang.Long) value;
			return;
		case 4:
			reason = (java.lang.Integer) value;
			return;
		default:
			return;
		}
	}

}
