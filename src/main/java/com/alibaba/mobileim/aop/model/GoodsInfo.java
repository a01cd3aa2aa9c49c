/*
 * Holds a goods item's name, current price, original price, freight and preview bitmap, and turns
 * the text fields into a JSON object under fixed keys. The bitmap is never written into the JSON
 * and is only reachable through getImage, so callers that send goods data must handle the image
 * separately.
 */
package com.alibaba.mobileim.aop.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品模型类,包含名称,当前价格,原价,邮费,预览图
 */
public class GoodsInfo {
    private String mName;
    private String mCurrentPrice;
    private String mOriginalPrice;
    private String mFreight;
    private Bitmap mImage;

    /**
     * JSON keys written by getGoodsInfo; a receiver reading this object must use these exact
     * strings.
     */
    private static final String NAME = "name";
    private static final String CURRENT_PRICE = "pricingAsString";
    private static final String ORIGINAL_PRICE = "priceAsString";
    private static final String FREIGHT = "postFeeAsString";

    public GoodsInfo(String name,String currentPrice, String originalPrice, String freight,Bitmap image){
        this.mName = name;
        this.mCurrentPrice = currentPrice;
        this.mOriginalPrice = originalPrice;
        this.mFreight = freight;
        this.mImage = image;
    }

    /**
     * Builds a fresh object on every call and adds only non-empty fields, so null and "" are both
     * omitted. For example name "Cup", current price "9.9" and empty freight give
     * {"name":"Cup","pricingAsString":"9.9"}.
     */
    public JSONObject getGoodsInfo() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mName)) {
                json.put(NAME, mName);
            }
            if (!TextUtils.isEmpty(mCurrentPrice)) {
                json.put(CURRENT_PRICE, mCurrentPrice);
            }
            if (!TextUtils.isEmpty(mOriginalPrice)) {
                json.put(ORIGINAL_PRICE, mOriginalPrice);
            }
            if (!TextUtils.isEmpty(mFreight)) {
                json.put(FREIGHT, mFreight);
            }
        } catch (JSONException e) {
            WxLog.e("GoodsInfo", e.toString());
        }
        return json;
    }

    public Bitmap getImage() {
        return mImage;
    }
}
