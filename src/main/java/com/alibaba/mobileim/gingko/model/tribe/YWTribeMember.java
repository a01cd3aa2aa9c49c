package com.alibaba.mobileim.gingko.model.tribe;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * A member of a tribe: a contact (user id and app key, name and head) within the tribe.
 */
public interface YWTribeMember extends IYWContact {
}
