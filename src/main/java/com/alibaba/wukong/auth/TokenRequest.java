/*
 * Carries a user id, session key, expiry time, nonce and timestamp for a token request, with
 * decode setting each from its field id.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class TokenRequest implements Marshal {

    @FieldId(1)
    public String userId;

    @FieldId(2)
    public String sessionKey;

    @FieldId(3)
    public Long expireTime;

    @FieldId(4)
    public String nonce;

    @FieldId(5)
    public Long timestamp;

    @Override
    public void decode(int id, Object value) {
        // Ids 3 and 5 expect Long values and the others expect strings. Ids outside 1 to 5 change
        // nothing.
        switch (id) {
            case 1:
                userId = (String) value;
                break;
            case 2:
                sessionKey = (String) value;
                break;
            case 3:
                expireTime = (Long) value;
                break;
            case 4:
                nonce = (String) value;
                break;
            case 5:
                timestamp = (Long) value;
                break;
        }
    }
}
