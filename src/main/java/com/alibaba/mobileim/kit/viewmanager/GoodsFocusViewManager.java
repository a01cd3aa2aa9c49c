/*
 * Builds and fills chat list rows that each show one goods item, for an adapter that recycles its
 * views. createConvertView inflates a row, keeps its child views in a ViewHolder set as the row's
 * tag, and wires the caller's click listeners. handleConvertView later reads that tag and takes
 * the message at the given position. It uses the message body content as the goods id and fills
 * the row from the matching GoodsDetailInfo. The message list, goods map and pending-id set belong
 * to the caller and are read or added to in place, so the caller sees which ids had no details
 * yet.
 */
package com.alibaba.mobileim.kit.viewmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoodsFocusViewManager {

	private Activity mContext;
	private UserContext mUserContext;
	private List<YWMessage> mMsgList;
	/**
	 * Receives each message content for which mTaobaoGoodsMap has no details; handleConvertView
	 * adds to it and nothing in this class removes from it.
	 */
	private Set<String> mTaobaoFocusGoodsIdSet;
	private Map<String, GoodsDetailInfo> mTaobaoGoodsMap;
	private IMBitmapCache bitmapCache;
	private View.OnClickListener goodsTradeClickListener;
	private View.OnClickListener sendUrlClickListener;
	
	/**
	 * Read on every bind by handleConvertView; turning it off hides the buy button only for online
	 * goods bound afterwards.
	 */
	private boolean mShowGoodsBuyButton = true;
	
	public GoodsFocusViewManager(Activity mContext, UserContext mUserContext,
			List<YWMessage> mMsgList, Map<String, GoodsDetailInfo> mTaobaoGoodsMap,
			Set<String> mTaobaoFocusGoodsIdSet, IMBitmapCache bitmapCache,
			View.OnClickListener goodsTradeClickListener, View.OnClickListener sendUrlClickListener) {
		super();
		this.mContext = mContext;
		this.mUserContext = mUserContext;
		this.mMsgList = mMsgList;
		this.mTaobaoFocusGoodsIdSet = mTaobaoFocusGoodsIdSet;
		this.mTaobaoGoodsMap = mTaobaoGoodsMap;
		this.bitmapCache = bitmapCache;
		this.goodsTradeClickListener = goodsTradeClickListener;
		this.sendUrlClickListener = sendUrlClickListener;
	}


	
	/**
	 * Must run before handleConvertView for a row, because that method only fills views whose tag
	 * is the ViewHolder set here.
	 */
	public View createConvertView(){
        View conton = View.inflate(mContext,
                R.layout.aliwx_chatting_detail_item_focus_item, null);
        ViewHolder holder = new ViewHolder();
        holder.focusGoodsItemLayout = (RelativeLayout) conton.findViewById(R.id.focus_goods_item_layout);
        holder.leftHeadPic = (ImageView) conton
                .findViewById(R.id.focus_goods_detail_item_pic);
        holder.goodsDetailItemTitle = (TextView) conton
                .findViewById(R.id.focus_goods_detail_item_title);
        holder.goodsDetailNowPrice = (TextView) conton
                .findViewById(R.id.focus_goods_detail_now_price);
        holder.goodsDetailOriginPrice = (TextView) conton
                .findViewById(R.id.focus_goods_origin_price);
        holder.goodsDetailOriginPriceLabel = conton
                .findViewById(R.id.focus_goods_origin_price_label);
        holder.goodsDetailFreight = (TextView) conton
                .findViewById(R.id.focus_goods_freight);
        holder.operationLayout = (LinearLayout) conton.findViewById(R.id.operation_layout);
        holder.goodsBuy = (TextView) conton
                .findViewById(R.id.focus_goods_detail_buy);
        holder.goodsSendUrl  = (TextView) conton
                .findViewById(R.id.focus_goods_send_url);
        holder.goodsOffView  = (TextView) conton
                .findViewById(R.id.focus_goods_detail_off);
        
        // The whole row and the buy button share goodsTradeClickListener. The "buy" tag under the
        // focus_goods_detail_buy key is set only on the button, so the listener can tell a buy
        // click from a row click.
        holder.focusGoodsItemLayout.setOnClickListener(goodsTradeClickListener);
        holder.goodsBuy.setOnClickListener(goodsTradeClickListener);
        holder.goodsBuy.setTag(R.id.focus_goods_detail_buy, "buy");
        holder.goodsSendUrl.setOnClickListener(sendUrlClickListener);
        
        conton.setTag(holder);
        
        // isSeller is checked once per inflated row and handleConvertView never touches
        // operationLayout, so a recycled row keeps the operation area state it was created with.
        if(isSeller()){
        	holder.operationLayout.setVisibility(View.GONE);
        }
        
        return conton;
	}
	
	
	/**
	 * Returns false only when the tag is not this class's ViewHolder or the goods id has no entry
	 * in mTaobaoGoodsMap. A null or empty list or an out-of-range position returns true and leaves
	 * the view untouched; for example, with three messages, position 3 returns true and changes
	 * nothing.
	 */
	public boolean handleConvertView(View contentView, int position){
		boolean result = false;
		if (!(contentView.getTag() instanceof ViewHolder)) {
            // in debug builds a foreign tag fails fast on this cast
            if (IMChannel.DEBUG) {
                ViewHolder wrongHolder = (ViewHolder) contentView.getTag();
            }
            return result;
        }

        final ViewHolder holder = (ViewHolder) contentView.getTag();
        
        if (mMsgList == null || !(mMsgList.size() > 0) || !(position >= 0)
                || !(position < mMsgList.size())) {
            result = true;
        }else{
        	final YWMessage msg = mMsgList.get(position);
            
            // The body content serves as the goods id key. On a miss it is added to
            // mTaobaoFocusGoodsIdSet and the row keeps whatever it showed before, since nothing is
            // reset on that path.
            String content = msg.getMessageBody().getContent();
            final GoodsDetailInfo info = mTaobaoGoodsMap.get(content);
            
            if (info == null) {
                mTaobaoFocusGoodsIdSet.add(msg.getMessageBody().getContent());
            }
            else {
            	
            	// The goods id goes on the row and, for online goods, on the buy and send buttons,
            	// so the shared listeners know which item was tapped; the send button also gets
            	// true under its own id key.
            	holder.focusGoodsItemLayout.setTag(R.id.focus_goods_item_layout, info.getGoodsId());
            	
            	// A value of 1 shows buy and send and hides the off-shelf label, and 0 does the
            	// opposite; any other value leaves all three as the recycled row last had them.
            	if (info.getOnline() == 1) {
            		holder.goodsSendUrl.setVisibility(View.VISIBLE);
            		holder.goodsBuy.setVisibility(View.VISIBLE);
            		holder.goodsOffView.setVisibility(View.GONE);
            		holder.goodsBuy.setTag(R.id.focus_goods_item_layout, info.getGoodsId());
            		holder.goodsSendUrl.setTag(info.getGoodsId());
            		holder.goodsSendUrl.setTag(R.id.focus_goods_send_url, true);
            		if(!mShowGoodsBuyButton){
            			holder.goodsBuy.setVisibility(View.GONE);
            		}
                }else if(info.getOnline() == 0){
                	holder.goodsBuy.setVisibility(View.GONE);
                	holder.goodsSendUrl.setVisibility(View.GONE);
                	holder.goodsOffView.setVisibility(View.VISIBLE);
                }

                holder.goodsDetailItemTitle.setText(info.getName());
                // The original price is filled and struck through but then hidden together with
                // its label, so only the final price and the freight are visible.
                holder.goodsDetailOriginPrice.setText(formatRMB(info.getPriceAsString()));
                holder.goodsDetailOriginPrice.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.goodsDetailOriginPrice.setVisibility(View.GONE);
                holder.goodsDetailOriginPriceLabel.setVisibility(View.GONE);
                holder.goodsDetailNowPrice
                        .setText(formatRMB(info.getFinalPrice()));
                holder.goodsDetailFreight.setText(formatRMB(info.getPostFeeAsString()));

                 // Only an image already in bitmapCache is shown. On a miss the ImageView is left
                 // empty.
                 holder.leftHeadPic.setImageBitmap(null);
                 // Clearing the bitmap first keeps a recycled row from showing the previous goods'
                 // picture when this item has no URL or misses the cache.
                 if (!TextUtils.isEmpty(info.getSmallPicUrl())) {
                	 Bitmap bitmap = bitmapCache.get(info.getSmallPicUrl());
 	                if(bitmap != null){
 							holder.leftHeadPic.setImageBitmap(bitmap);
 					 }
                     
                 }
                
                 result = true;
            }
        }
        
        return result;
	}
	
	/**
	 * The price is inserted into the aliwx_rmb_character format string from resources, so the
	 * currency sign and its placement come from there.
	 */
	private String formatRMB(String price){
		return String.format(
				mContext.getResources()
						.getString(R.string.aliwx_rmb_character),
						price);
	}


	public void setShowGoodsBuyButton(boolean showGoodsBuyButton) {
		mShowGoodsBuyButton = showGoodsBuyButton;
	}
	
	/**
	 * True when the current long user id differs from the main account id that
	 * AccountUtils.getMainAccouintId gives for it. Otherwise it is true when the contact manager
	 * has a contact for that id flagged as seller; the IM kit is only looked up when the first
	 * test is false.
	 */
	public boolean isSeller() {
    	
    	String currentUserId = mUserContext.getLongUserId();
		
		boolean isSellerResult = false;
		if (!TextUtils.equals(AccountUtils.getMainAccouintId(currentUserId), currentUserId)) {
			isSellerResult = true;
		}

		if (!isSellerResult) {
			YWIMKit imkit = YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
			IContactManager mgr = imkit.getIMCore().getWXContactManager();
			if (mgr != null) {
				IWxContact contact = mgr.getContact(currentUserId);
				if (contact != null&& contact.isSeller()) {
					isSellerResult = true;
				}
			}
		}
		
        return isSellerResult;
    }
	
	/**
	 * Holds a row's child views so rebinding needs no findViewById; one is created per row in
	 * createConvertView.
	 */
	private class ViewHolder {
	    public RelativeLayout focusGoodsItemLayout;
        public ImageView leftHeadPic;
        public TextView goodsDetailItemTitle;
        public TextView goodsDetailNowPrice;
        public TextView goodsDetailOriginPrice;
        public TextView goodsDetailFreight;
        public View goodsDetailOriginPriceLabel;
        public TextView goodsBuy;
        public TextView goodsSendUrl;
        public TextView goodsOffView;
        public LinearLayout operationLayout;
    }
}
