// Stand-in for the LWP IDL library's error body of a failed RPC: code and reason.
package com.selrovel.idl.service;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public class ResultError implements Marshal {
    @FieldId(1)
    public String code;

    @FieldId(2)
    public String reason;

    public ResultError() {
    }

    public ResultError(String code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    @Override
    public void decode(int id, Object value) {
        if (id == 1) {
            code = (String) value;
        } else if (id == 2) {
            reason = (String) value;
        }
    }
}
