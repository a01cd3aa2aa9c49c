/*
 * Reports a contact lookup: both outcomes carry missList of user ids, success adds IMContact
 * entries, and failure adds an error code and message.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;

import java.util.List;

/**
 * 联系人信息获取回调
 */
public interface ContactQueryCallback {

    void queryContactSuccess(List<Long> missList, List<IMContact> contacts);
    void queryContactFailed(List<Long> missList, int errorCode, String errorMsg);
}
