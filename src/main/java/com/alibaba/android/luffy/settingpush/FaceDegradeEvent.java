/*
 * Declares an empty class with no fields or methods.
 */
package com.alibaba.android.luffy.settingpush;

public class FaceDegradeEvent {
}
