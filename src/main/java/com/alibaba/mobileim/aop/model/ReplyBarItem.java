/*
 * Describes one entry of the chat reply bar through chainable setters, each returning this so an
 * item can be built in one expression. It carries label, image URL or resources, a view, click
 * listener, handler and custom data. Items sort by itemOrder through compareTo, and setItemId also
 * derives the realItemId that is actually used.
 */
package com.alibaba.mobileim.aop.model;

import androidx.annotation.NonNull;
import android.view.View;

import com.alibaba.mobileim.kit.chat.replybar.YWReplyBarPluginItemHandler;

import java.util.Map;

/**
 *
 * 聊天窗口(ChattingFragment)输入面板回复区ReplyBar的某一项实体类model
 *
 */
public class ReplyBarItem implements Comparable<ReplyBarItem> {
    private int itemId;
    private String itemLabel;
    private String itemImageUrl;
    private int itemImageRes;
    private int iconFontResId;
    private View view;
    private String customData;
	/**
     * 排序值，默认为-1
     */
    private int itemOrder = -1;
    private boolean needHide;
    private View.OnClickListener onClicklistener;
    private Map<String, String> customDataMap;
    private int itemImageNewRes;
    private YWReplyBarPluginItemHandler handler;
    /**
     * Derived only in setItemId as itemId + 6000; it has no setter of its own.
     */
    private int realItemId;

    public int getIconFontResId() {
        return iconFontResId;
    }

    public ReplyBarItem setIconFontResId(int iconFontResId) {
        this.iconFontResId = iconFontResId;
        return this;
    }

    public int getRealItemId() {
        return realItemId;
    }

    public int getItemImageRes() {
        return itemImageRes;
    }

    public ReplyBarItem setItemImageRes(final int itemImageRes) {
        this.itemImageRes = itemImageRes;
        return this;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public ReplyBarItem setItemImageUrl(final String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
        return this;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public ReplyBarItem setItemLabel(final String itemLabel) {
        this.itemLabel = itemLabel;
        return this;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * 实际使用的id在itemId的基础上加6000
     */
    public ReplyBarItem setItemId(final int itemId) {
        this.itemId = itemId;
        this.realItemId = itemId + 6000;
        return this;
    }

    public int getItemOrder() {
        return itemOrder;
    }

    public ReplyBarItem setItemOrder(final int itemOrder) {
        this.itemOrder = itemOrder;
        return this;
    }
    
    public View getView() {
		return view;
	}

	public ReplyBarItem setView(final View view) {
		this.view = view;
		return this;
	}
	
	public boolean isNeedHide() {
		return needHide;
	}

	public ReplyBarItem setNeedHide(final boolean needHide) {
		this.needHide = needHide;
		return this;
	}
	
	public View.OnClickListener getOnClicklistener() {
		return onClicklistener;
	}

	public ReplyBarItem setOnClicklistener(View.OnClickListener onClicklistener) {
		this.onClicklistener = onClicklistener;
		return this;
	}

    public ReplyBarItem setCustomData(String customData) {
        this.customData = customData;
        return this;
    }

    public String getCustomData() {
        return customData;
    }

    public int getItemImageNewRes() {
        return itemImageNewRes;
    }

    public ReplyBarItem setItemImageNewRes(int itemImageNewRes) {
        this.itemImageNewRes = itemImageNewRes;
        return this;
    }

    public Map<String, String> getCustomDataMap() {
        return customDataMap;
    }

    public ReplyBarItem setCustomDataMap(Map<String, String> customDataMap) {
        this.customDataMap = customDataMap;
        return this;
    }

    public YWReplyBarPluginItemHandler getHandler() {
        return handler;
    }

    public ReplyBarItem setHandler(YWReplyBarPluginItemHandler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Sorts ascending by itemOrder, so orders 2 and 5 give -3 and the order-2 item comes first. An
     * item left at the default -1 sorts ahead of any item given a non-negative order.
     */
    @Override
    public int compareTo(@NonNull ReplyBarItem o) {
        return this.getItemOrder() - o.getItemOrder();
    }
}
