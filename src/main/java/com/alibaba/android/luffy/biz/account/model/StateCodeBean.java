package com.alibaba.android.luffy.biz.account.model;

/**
 * One entry of assets/country/country_json.txt: the country name, its calling code, the name's
 * pinyin (for sorting) and the index letter it is filed under.
 */
public class StateCodeBean {
    private String country;
    private String code;
    private String itemPinYin;
    private String itemForIndex;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getItemPinYin() {
        return itemPinYin;
    }

    public void setItemPinYin(String itemPinYin) {
        this.itemPinYin = itemPinYin;
    }

    public String getItemForIndex() {
        return itemForIndex;
    }

    public void setItemForIndex(String itemForIndex) {
        this.itemForIndex = itemForIndex;
    }
}
