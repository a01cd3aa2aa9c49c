/*
 * Describes a search window by start and end Longs, a nested IntRange and a text label, each set
 * from its FieldId through decode. Ids other than 1 to 4 are ignored.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class SearchRange implements Marshal{
    @FieldId(1)
    public Long start;

    @FieldId(2)
    public Long end;

    @FieldId(3)
    public IntRange range;

    @FieldId(4)
    public String label;

    @Override
    public void decode(int fieldId, Object value) {
        switch(fieldId) {
            case 1:
                this.start = (Long) value;
                break;
            case 2:
                this.end = (Long) value;
                break;
            case 3:
                // The IntRange must already be built by the decoder; this case only casts it.
                this.range = (IntRange) value;
                break;
            case 4:
                this.label = (String) value;
                break;
        }
    }
}
