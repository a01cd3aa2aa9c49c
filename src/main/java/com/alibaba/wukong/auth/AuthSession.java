/*
 * Holds a request id, method name, string parameter map, retry count and message, with decode
 * assigning each from its field id.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Map;

public final class AuthSession implements Marshal {

    @FieldId(1)
    public Long requestId;

    @FieldId(2)
    public String method;

    @FieldId(3)
    public Map<String, String> params;

    @FieldId(4)
    public Integer retryCount;

    @FieldId(5)
    public String message;

    @Override
    public void decode(int id, Object v) {
        // The map cast for id 3 is unchecked, so its key and value types are only checked when
        // entries are read. Unknown ids are ignored.
        switch (id) {
            case 1:
                requestId = (Long) v;
                break;
            case 2:
                method = (String) v;
                break;
            case 3:
                params = (Map<String, String>) v;
                break;
            case 4:
                retryCount = (Integer) v;
                break;
            case 5:
                message = (String) v;
                break;
        }
    }
}
