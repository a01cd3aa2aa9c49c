/*
 * Pairs a list of AuthItem with a total count: decode assigns the list for id 1 and the Long total
 * for id 2, and ignores other ids.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class AuthItemList implements Marshal {

    @FieldId(1)
    public List<AuthItem> items;

    @FieldId(2)
    public Long total;

    @Override
    public void decode(int id, Object value) {
        switch (id) {
            case 1:
                items = (List<AuthItem>) value;
                break;
            case 2:
                total = (Long) value;
                break;
        }
    }
}
