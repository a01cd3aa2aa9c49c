package com.alibaba.mobileim.gingko.model.message.weex;

/**
 * The content of a weex card message, as JSON binds it: the card's code and id, the template url,
 * its data and its display options, both as JSON text.
 */
public class WeexContent {

    private String code;
    private long id;
    private String tplUrl;
    private String data;
    private String opt;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTplUrl() {
        return tplUrl;
    }

    public void setTplUrl(String tplUrl) {
        this.tplUrl = tplUrl;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }
}
