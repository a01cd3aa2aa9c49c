/*
 * Describes one media item and fills it field by field through decode. Its fields are an id, size,
 * type, raw bytes, width and height, an extension map, a file name and a nested TextPair source.
 * Each case label matches the FieldId on the field it sets, so an id number must change in both
 * places together.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Map;

public final class MediaContent implements Marshal {

    @FieldId(1)
    public String mediaId;

    @FieldId(2)
    public Long size;

    @FieldId(3)
    public Integer mediaType;

    @FieldId(4)
    public byte[] data;

    @FieldId(5)
    public Integer width;

    @FieldId(6)
    public Integer height;

    @FieldId(7)
    public Map<String, String> extension;

    @FieldId(8)
    public String filename;

    @FieldId(9)
    public TextPair source;

    @Override
    public void decode(int fieldId, Object value) {
        // Each value is cast to its field's declared type, so passing an Integer for id 2 throws
        // ClassCastException; ids outside 1 to 9 are ignored.
        switch(fieldId) {
            case 1:
                this.mediaId = (String) value;
                break;
            case 2:
                this.size = (Long) value;
                break;
            case 3:
                this.mediaType = (Integer) value;
                break;
            case 4:
                this.data = (byte[]) value;
                break;
            case 5:
                this.width = (Integer) value;
                break;
            case 6:
                this.height = (Integer) value;
                break;
            case 7:
                // The map cast is unchecked: only the Map type is tested at run time, so wrong key
                // or value types surface later, when entries are read.
                this.extension = (Map<String, String>) value;
                break;
            case 8:
                this.filename = (String) value;
                break;
            case 9:
                this.source = (TextPair) value;
                break;
        }
    }
}
