/*
 * Holds a key and value string pair that decode sets by field id. The decode parameter is named v
 * so it does not shadow the value field.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class AuthPair implements Marshal {

    @FieldId(1)
    public String key;

    @FieldId(2)
    public String value;

    @Override
    public void decode(int id, Object v) {
        switch (id) {
            case 1:
                key = (String) v;
                break;
            case 2:
                value = (String) v;
                break;
        }
    }
}
