/*
 * Wraps a list of ExtensionItem entries decoded from the IDL wire format.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class ExtensionList implements Marshal {

    @FieldId(1)
    public List<ExtensionItem> items;

    /**
     * Only tag 1 is read; the list is assigned as given, not copied.
     */
    @Override
    public void decode(int fieldNum, Object value) {
        switch (fieldNum) {
            case 1:
                this.items = (List<ExtensionItem>) value;
                break;
            default:
        }
    }
}
