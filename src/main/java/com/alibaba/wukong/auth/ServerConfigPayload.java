/*
 * Decoded message with ten optional fields, filled by the Marshal decoder one field at a time
 * through decode.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Map;

public final class ServerConfigPayload implements Marshal {
    /**
     * FieldId numbers, not declaration order, tie each field to the wire, and decode's switch uses
     * the same numbers: code is field 3 though it is declared first.
     */
    @FieldId(3)
    public Integer code;
    @FieldId(7)
    public String token;
    @FieldId(10)
    public Map<String, String> extras;
    @FieldId(1)
    public String name;
    @FieldId(2)
    public Integer level;
    @FieldId(4)
    public String url;
    @FieldId(5)
    public Long startTime;
    @FieldId(6)
    public Long endTime;
    @FieldId(8)
    public String region;
    @FieldId(9)
    public Long expireTime;

    @Override
    public void decode(int fieldIndex, Object fieldValue) {
        // Each value is cast to its field's type, so a value of another type throws
        // ClassCastException; unknown indexes are ignored and fields never sent stay null.
        switch (fieldIndex) {
            case 1:
                name = (String) fieldValue;
                break;
            case 2:
                level = (Integer) fieldValue;
                break;
            case 3:
                code = (Integer) fieldValue;
                break;
            case 4:
                url = (String) fieldValue;
                break;
            case 5:
                startTime = (Long) fieldValue;
                break;
            case 6:
                endTime = (Long) fieldValue;
                break;
            case 7:
                token = (String) fieldValue;
                break;
            case 8:
                region = (String) fieldValue;
                break;
            case 9:
                expireTime = (Long) fieldValue;
                break;
            case 10:
                // Unchecked cast: only the Map itself is checked at run time, not its key and
                // value types.
                extras = (Map<String, String>) fieldValue;
                break;
            default:
                break;
        }
    }

}
