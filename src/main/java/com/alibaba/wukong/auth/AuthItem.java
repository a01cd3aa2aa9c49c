/*
 * Describes one item by name, id, category, url, description, size and creation time, with decode
 * setting each from the matching field id.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class AuthItem implements Marshal {

    @FieldId(1)
    public String name;

    @FieldId(2)
    public Long itemId;

    @FieldId(3)
    public String category;

    @FieldId(4)
    public String url;

    @FieldId(5)
    public String description;

    @FieldId(6)
    public Integer size;

    @FieldId(7)
    public Long createdAt;

    @Override
    public void decode(int id, Object value) {
        // Ids 2 and 7 expect Long and id 6 expects Integer, so a number boxed as another type
        // throws ClassCastException instead of being converted. Ids outside 1 to 7 are ignored.
        switch (id) {
            case 1:
                name = (String) value;
                break;
            case 2:
                itemId = (Long) value;
                break;
            case 3:
                category = (String) value;
                break;
            case 4:
                url = (String) value;
                break;
            case 5:
                description = (String) value;
                break;
            case 6:
                size = (Integer) value;
                break;
            case 7:
                createdAt = (Long) value;
                break;
        }
    }
}
