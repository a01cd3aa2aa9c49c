/*
 * Holds one page of UserModel entries with paging data: a numeric next cursor, a total count, a
 * name and a string cursor, decoded from the IDL wire format.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class UserModelList implements Marshal {

    @FieldId(1)
    public List<UserModel> items;

    @FieldId(2)
    public Long nextCursor;

    @FieldId(3)
    public Long totalCount;

    @FieldId(5)
    public String name;

    @FieldId(6)
    public String cursor;

    /**
     * Tag 4 and unknown tags are ignored; the numeric nextCursor and the string cursor are
     * separate fields filled from tags 2 and 6.
     */
    @Override
    public void decode(int fieldNum, Object value) {
        switch (fieldNum) {
            case 1:
                this.items = (List<UserModel>) value;
                break;
            case 2:
                this.nextCursor = (Long) value;
                break;
            case 3:
                this.totalCount = (Long) value;
                break;
            case 5:
                this.name = (String)value;
                break;
            case 6:
                this.cursor = (String)value;
                break;
            default:
        }
    }
}
