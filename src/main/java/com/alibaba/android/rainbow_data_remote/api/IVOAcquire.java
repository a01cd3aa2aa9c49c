/*
 * Declares the single method that turns request maps into a BaseVO subtype.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;

import java.util.Map;

public interface IVOAcquire<T extends BaseVO> {

    T acquireVO(Map params, Map configs);
}
