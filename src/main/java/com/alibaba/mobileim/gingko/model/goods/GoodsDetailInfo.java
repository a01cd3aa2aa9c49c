/*
 * Holds one product's detail, keeping every money amount in fen as a long and exposing it only as
 * formatted yuan text. The raw fen values have setters but no getters, so callers can read the
 * price, final price and postage only as strings.
 */
package com.alibaba.mobileim.gingko.model.goods;

/**
 * 商品详情：标题、图片、价格（单位：分）、邮费、上下架状态
 */
public class GoodsDetailInfo {

    private String goodsId;
    private String name;
    private String smallPicUrl;
    /** 原价，单位分 */
    private long price;
    /** 现价（折后价），单位分 */
    private long finalPrice;
    /** 邮费，单位分 */
    private long postFee;
    /** 1 在售，0 下架 */
    private int online;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getPriceAsString() {
        return fenToYuan(price);
    }

    public void setFinalPrice(long finalPrice) {
        this.finalPrice = finalPrice;
    }

    /**
     * Unlike the other two amounts, this getter has no AsString suffix, yet it still returns the
     * formatted text, not fen.
     */
    public String getFinalPrice() {
        return fenToYuan(finalPrice);
    }

    public void setPostFee(long postFee) {
        this.postFee = postFee;
    }

    public String getPostFeeAsString() {
        return fenToYuan(postFee);
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * Splits fen into whole yuan and a remainder that is always padded to two digits, so 1999
     * becomes "19.99" and 5 becomes "0.05".
     */
    private static String fenToYuan(long fen) {
        return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
    }
}
