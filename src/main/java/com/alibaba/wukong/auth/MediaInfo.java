/*
 * Describes media by id, business id, a string extras map, type and quality, with decode filling
 * each according to its field id.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Map;

public final class MediaInfo implements Marshal {

    @FieldId(1)
    public String mediaId;

    @FieldId(2)
    public Long bizId;

    @FieldId(3)
    public Map<String, String> extras;

    @FieldId(4)
    public Integer mediaType;

    @FieldId(5)
    public Integer quality;

    @Override
    public void decode(int id, Object value) {
        // Ids 4 and 5 require Integer values and id 2 requires a Long. The extras map is cast
        // unchecked and kept by reference.
        switch (id) {
            case 1:
                mediaId = (String) value;
                break;
            case 2:
                bizId = (Long) value;
                break;
            case 3:
                extras = (Map<String, String>) value;
                break;
            case 4:
                mediaType = (Integer) value;
                break;
            case 5:
                quality = (Integer) value;
                break;
        }
    }
}
