/*
 * Declares the one callback reporting a profile upload outcome.
 */
package com.alibaba.android.luffy.biz.usersetting.presenter;

public interface IUserSettingView {

    void uploadCompleted(boolean success, String editItem, String editValue, String errorMsg);

}
