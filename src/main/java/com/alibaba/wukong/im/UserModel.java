/*
 * Carries one user's profile as decoded from the IDL wire format: open id, nickname with its
 * pinyin form, avatar media id, active flag, version, type code and a string extension.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class UserModel implements Marshal {

    @FieldId(1)
    public Long openId;

    @FieldId(2)
    public String nickname;

    @FieldId(3)
    public String nicknamePinyin;

    @FieldId(5)
    public String avatarMediaId;

    @FieldId(10)
    public Boolean active;

    @FieldId(11)
    public Integer version;
    
    @FieldId(16)
    public Integer type;

    @FieldId(17)
    public String extension;

    /**
     * Tags are sparse: 1, 2, 3, 5, 10, 11, 16 and 17. Any other tag, such as 4 or 12, is skipped,
     * and fields whose tags never arrive stay null.
     */
    @Override
    public void decode(int fieldNum, Object value) {
        switch (fieldNum) {
            case 1:
                this.openId = (Long) value;
                break;
            case 2:
                this.nickname = (String) value;
                break;
            case 3:
                this.nicknamePinyin = (String)value;
                break;
            case 5:
                this.avatarMediaId = (String) value;
                break;
            case 10:
                this.active = (Boolean) value;
                break;
            case 11:
                this.version = (Integer)value;
                break;
            case 16:
                this.type = (Integer)value;
                break;
            case 17:
                this.extension = (String)value;
                break;
            default:
        }
    }
}
