/*
 * Wire form of a second-generation media ID. The FieldId annotations number each field, and decode
 * stores one incoming field value at a time by that number.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public class MediaIdMessage implements Marshal{
  @FieldId(1)
  public Integer idc;
  @FieldId(2)
  public String type;
  @FieldId(3)
  public Integer authType;
  @FieldId(4)
  public Integer width;
  @FieldId(5)
  public Integer height;
  @FieldId(6)
  public byte[] randomFactor;
  @FieldId(7)
  public Long openId;
  @FieldId(8)
  public Long timestamp;
  
  @Override
  public void decode(int fieldId, Object fieldValue) {
    // Unknown field ids are ignored. Each cast assumes the value already has the field's Java
    // type, so a mismatched value throws ClassCastException.
    switch (fieldId) {
      case 1:
        this.idc = (Integer) fieldValue;
        break;
      case 2:
        this.type = (String) fieldValue;
        break;
      case 3:
        this.authType = (Integer) fieldValue;
        break;
      case 4:
        this.width = (Integer) fieldValue;
        break;
      case 5:
        this.height = (Integer) fieldValue;
        break;
      case 6:
        this.randomFactor = (byte[]) fieldValue;
        break;
      case 7:
        this.openId = (Long) fieldValue;
        break;
      case 8:
        this.timestamp = (Long) fieldValue;
        break;
      default:
        break;
    }
  }
}
