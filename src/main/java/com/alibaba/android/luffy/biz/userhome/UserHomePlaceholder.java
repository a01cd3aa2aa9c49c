/*
 * Declares an empty class with no fields or methods.
 */
package com.alibaba.android.luffy.biz.userhome;

public class UserHomePlaceholder {
}
