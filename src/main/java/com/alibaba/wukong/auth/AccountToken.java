/*
 * Holds four string fields of an account token, filled field by field through decode, where each
 * numeric id matches the FieldId annotation on the field it sets.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class AccountToken implements Marshal {

    @FieldId(1)
    public String account;

    @FieldId(2)
    public String openId;

    @FieldId(3)
    public String unionId;

    @FieldId(4)
    public String token;

    @Override
    public void decode(int id, Object value) {
        // Ids outside 1 to 4 are ignored and leave every field unchanged.
        switch (id) {
            case 1:
                account = (String) value;
                break;
            case 2:
                openId = (String) value;
                break;
            case 3:
                unionId = (String) value;
                break;
            case 4:
                token = (String) value;
                break;
        }
    }
}
