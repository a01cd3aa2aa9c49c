/*
 * Declares an empty public class that has no fields, methods or behavior at all.
 */
package com.alibaba.android.luffy.avatarverify;

public class AvatarVerifyPlaceholder {
}
