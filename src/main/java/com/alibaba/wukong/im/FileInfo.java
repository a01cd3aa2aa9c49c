/*
 * Describes a stored file by flags, url, timestamp, raw bytes, a string extension map and a map of
 * named TextPair variants, decoded from the IDL wire format.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Map;

public final class FileInfo implements Marshal {
    @FieldId(1)
    public Integer flags;

    @FieldId(2)
    public String url;

    @FieldId(3)
    public Long timestamp;

    /**
     * Kept by reference as passed to decode, so changes to that array show through this field.
     */
    @FieldId(4)
    public byte[] data;

    @FieldId(6)
    public Map<String, String> extension;

    @FieldId(7)
    public Map<String, TextPair> variants;

    /**
     * No field uses tag 5; tag 5 and any unknown tag fall through the switch without effect.
     */
    @Override
    public void decode(int fieldNum, Object value) {
        switch (fieldNum) {
            case 1:
                this.flags = (Integer) value;
                break;
            case 2:
                this.url = (String) value;
                break;
            case 3:
                this.timestamp = (Long) value;
                break;
            case 4:
                this.data = (byte[]) value;
                break;
            case 6:
                this.extension = (Map<String, String>) value;
                break;
            case 7:
                this.variants = (Map<String, TextPair>) value;
                break;
        }
    }
}
