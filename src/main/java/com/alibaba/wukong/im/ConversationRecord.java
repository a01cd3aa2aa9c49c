package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ConversationRecord implements Marshal {

    @FieldId(1)
    public Long id;

    @FieldId(2)
    public String title;

    @FieldId(3)
    public String avatar;

    @FieldId(5)
    public String description;

    /**
     * A boxed Boolean that remains null when the field is not sent, so it is distinct from false.
     */
    @FieldId(10)
    public Boolean notificationOn;

    @FieldId(11)
    public Integer memberRole;
    
    @FieldId(16)
    public Integer status;

    /**
     * The extension arrives as one String here, not as a map.
     */
    @FieldId(17)
    public String extension;

    @Override
    public void decode(int fieldNum, Object value) {
        switch (fieldNum) {
            case 1:
                this.id = (Long) value;
                break;
            case 2:
                this.title = (String) value;
                break;
            case 3:
                this.avatar = (String)value;
                break;
            case 5:
                this.description = (String) value;
                break;
            case 10:
                this.notificationOn = (Boolean) value;
                break;
            case 11:
                this.memberRole = (Integer)value;
                break;
            case 16:
                this.status = (Integer)value;
                break;
            case 17:
                this.extension = (String)value;
                break;
            default:
        }
    }
}
