/*
 * Carries an auth code, app key and signature that decode sets by field id, and compares two
 * instances by those three strings.
 */
package com.alibaba.wukong.auth;

import android.text.TextUtils;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class AppAuthInfo implements Marshal {

    @FieldId(1)
    public String authCode;

    @FieldId(2)
    public String appKey;

    @FieldId(3)
    public String signature;

    @Override
    public void decode(int id, Object value) {
        // Unknown ids fall through silently, and a value of the wrong type throws
        // ClassCastException at the cast.
        switch (id) {
            case 1:
                authCode = (String) value;
                break;
            case 2:
                appKey = (String) value;
                break;
            case 3:
                signature = (String) value;
                break;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AppAuthInfo)) {
            return false;
        }

        if (o == this) {
            return true;
        }

        AppAuthInfo compareInfo = (AppAuthInfo) o;
        // TextUtils.equals treats two nulls as equal, so two instances with no fields decoded
        // compare equal.
        return TextUtils.equals(authCode, compareInfo.authCode)
                && TextUtils.equals(appKey, compareInfo.appKey)
                && TextUtils.equals(signature, compareInfo.signature);
    }
}
