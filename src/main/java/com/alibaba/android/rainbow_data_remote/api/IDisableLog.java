/*
 * Declares an empty marker interface that adds no methods or behavior.
 */
package com.alibaba.android.rainbow_data_remote.api;

public interface IDisableLog {
}
