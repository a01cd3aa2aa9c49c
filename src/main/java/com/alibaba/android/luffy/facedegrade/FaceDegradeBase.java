/*
 * Empty class: it declares no fields, constructors or methods of its own.
 */
package com.alibaba.android.luffy.facedegrade;

public class FaceDegradeBase {
}
