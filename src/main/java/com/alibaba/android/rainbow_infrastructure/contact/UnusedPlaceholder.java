/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

public class UnusedPlaceholder {
}
