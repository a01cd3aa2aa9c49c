package com.alibaba.mobileim.callback;

import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;

import java.util.List;

/**
 * Loads a goods card: the loader reads the request parameters and hands back the server's reply,
 * as its raw response or as the parsed goods list.
 *
 * @param <P> the request parameters
 * @param <R> the raw response
 */
public interface GoodsCardLoadCallback<P, R> {

    void onHandleGoodsCardLoadRspData(R response, boolean showErrTip);

    void onHandleGoodsCardLoadRspData(List<GoodsItemBean> goodsItemBeanList, boolean showErrTip);

    P getGoodsCardLoadParams();
}
