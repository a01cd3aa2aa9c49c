/*
 * A type with no fields or methods; it carries no data.
 */
package com.alibaba.android.luffy.biz.faceverify.model;

public class EmptyModel {
}
