package com.alibaba.mobileim.callback;

import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;

import java.util.List;

/**
 * The screen that shows a goods card: told when the goods list and an item's details are loaded.
 */
public interface GoodsCardSUICallback {

    void onShowGoodsListDataRsp(String shopId, List<GoodsItemBean> goodsItemBeanList, boolean isSuccess, String title);

    void onFinishLoadItemDetail(int index, GoodsItemBean goodsItemBean, boolean isSuccess);
}
