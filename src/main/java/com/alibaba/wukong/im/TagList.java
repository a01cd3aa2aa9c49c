/*
 * Wraps a list of tag strings under id 1; decode ignores every other id and does not verify
 * element types.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class TagList implements Marshal {
	@FieldId(1)
	public java.util.List<java.lang.String> tags;

	@Override
	public void decode(int id, Object value) {
		switch (id) {
		case 1:
			tags = (java.util.List<java.lang.String>) value;
			return;
		default:
			return;
		}
	}

}
