/*
 * Holds a media record that the Marshal interface fills one field at a time through decode, where
 * each numeric id matches the FieldId annotation on one of the seven public fields.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;
import java.util.Map;

public final class MediaPayload implements Marshal {

    @FieldId(1)
    public String mediaId;

    @FieldId(2)
    public Long length;

    @FieldId(3)
    public List<Integer> segments;

    @FieldId(4)
    public byte[] key;

    @FieldId(5)
    public byte[] iv;

    @FieldId(6)
    public TextPair cover;

    @FieldId(7)
    public Map<String, String> extension;

    @Override
    public void decode(int fieldId, Object value) {
        // Each case casts the raw value to its field's type, so a value of another type throws
        // ClassCastException, a null value clears the field, and an unknown id is ignored.
        switch (fieldId) {
        case 1:
            mediaId = (String) value;
            break;
        case 2:
            length = (Long) value;
            break;
        case 3:
            segments = (List<Integer>) value;
            break;
        case 4:
            key = (byte[]) value;
            break;
        case 5:
            iv = (byte[]) value;
            break;
        case 6:
            cover = (TextPair) value;
            break;
        case 7:
            extension = (Map<String, String>) value;
            break;
        }
    }
}
