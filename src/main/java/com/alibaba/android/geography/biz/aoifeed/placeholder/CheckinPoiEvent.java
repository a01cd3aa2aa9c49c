/*
 * Holds no fields or methods; only its type distinguishes it.
 */
package com.alibaba.android.geography.biz.aoifeed.placeholder;

public class CheckinPoiEvent {
}
