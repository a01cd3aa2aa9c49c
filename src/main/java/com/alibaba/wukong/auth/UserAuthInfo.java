/*
 * Holds a numeric user id, account id, nickname, deadline and error message, with decode assigning
 * each from its field id.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class UserAuthInfo implements Marshal {

    @FieldId(1)
    public Long userId;

    @FieldId(2)
    public String accountId;

    @FieldId(3)
    public String nickname;

    @FieldId(4)
    public Long deadline;

    @FieldId(5)
    public String errorMsg;

    @Override
    public void decode(int id, Object value) {
        // Ids 1 and 4 expect Long values and the others String, so a mismatched type throws
        // ClassCastException. Unknown ids are ignored.
        switch (id) {
            case 1:
                userId = (Long) value;
                break;
            case 2:
                accountId = (String) value;
                break;
            case 3:
                nickname = (String) value;
                break;
            case 4:
                deadline = (Long) value;
                break;
            case 5:
                errorMsg = (String) value;
                break;
        }
    }
}
