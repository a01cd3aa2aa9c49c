package com.alibaba.android.luffy.tools;

import android.text.TextUtils;

/**
 * Checks a phone number against its calling code ("+86" or "86"): a mainland China number has
 * 11 digits starting with 1; others have 5 to 15 digits.
 */
public class PhoneUtils {

    public static boolean verifyPhoneNumber(String stateCode, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || !TextUtils.isDigitsOnly(phoneNumber)) {
            return false;
        }
        String code = stateCode == null ? "" : stateCode.replace("+", "").trim();
        if (TextUtils.isEmpty(code) || "86".equals(code)) {
            return phoneNumber.length() == 11 && phoneNumber.charAt(0) == '1';
        }
        return phoneNumber.length() >= 5 && phoneNumber.length() <= 15;
    }
}
