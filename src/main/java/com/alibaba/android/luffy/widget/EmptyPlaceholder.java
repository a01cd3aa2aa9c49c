/*
 * Declares a class with no fields, methods or behavior of its own.
 */
package com.alibaba.android.luffy.widget;

public class EmptyPlaceholder {
}
