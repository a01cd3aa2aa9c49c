/*
 * Carries client id, token, scope and redirect URI strings, with decode setting them for ids 1
 * through 4.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ClientAuthParams implements Marshal {

    @FieldId(1)
    public String clientId;

    @FieldId(2)
    public String token;

    @FieldId(3)
    public String scope;

    @FieldId(4)
    public String redirectUri;

    @Override
    public void decode(int id, Object value) {
        // Any other id leaves all four fields as they were, so repeated decodes overwrite only the
        // fields they name.
        switch (id) {
            case 1:
                clientId = (String) value;
                break;
            case 2:
                token = (String) value;
                break;
            case 3:
                scope = (String) value;
                break;
            case 4:
                redirectUri = (String) value;
                break;
        }
    }
}
