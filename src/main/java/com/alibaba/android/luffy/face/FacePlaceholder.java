/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.alibaba.android.luffy.face;

public class FacePlaceholder {
}
