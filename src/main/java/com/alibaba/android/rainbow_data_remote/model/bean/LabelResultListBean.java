/*
 * Holds one grouped label entry for display: the label text, a count, the first sender's uid, name
 * and label id, the sender id list, and flags for showing, sending and disclosure. Equality and
 * hashing both go through toString, which joins only avatar, label, count, sended, firstUid and
 * disClose. Two beans that differ only in other fields therefore count as equal.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class LabelResultListBean implements Serializable {

    private boolean show;//是否显示时间线,如果date相同则前面的时间线不显示
    private String avatar;//用户头像
    private String label;//用户标签,不显示数量
    private String labelType;
    public static final String LABEL_TYPE_OFFICIAL = "o"; //GET接口会返回该字段,说明该标签为官方发送标签
    private int count;//标签个数,
    private boolean sended;//是否领取
    private long firstUid;//第一个发送人的uid,用来跳转到用户详情
    private long firstLabelId;//第一个发送标签的id
    private String firstUserName;
    private List<Long> senderIdList;

    private boolean disClose;//是否屏蔽,只是在获取标签信息时用一下

    /**
     * Returns false for null and for other types; otherwise it compares the two toString results.
     * A bean with avatar "a", label "b", count 3, sended true, firstUid 7 and disClose false
     * matches any bean whose joined text is also "ab3true7false".
     */
    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        if (o instanceof LabelResultListBean){
            return this.toString().equals(o.toString());
        }
        return false;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCount() {
        return count;
    }

    public long getFirstLabelId() {
        return firstLabelId;
    }

    public long getFirstUid() {
        return firstUid;
    }

    public String getFirstUserName() {
        return firstUserName;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelType() {
        return labelType;
    }

    public List<Long> getSenderIdList() {
        return senderIdList;
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    public boolean isDisClose() {
        return disClose;
    }

    /**
     * Returns true only when labelType equals LABEL_TYPE_OFFICIAL; a null or empty labelType
     * returns false early.
     */
    public boolean isOfficialLabel() {
        if (TextUtils.isEmpty(labelType)) {
            return false;
        }
        return LABEL_TYPE_OFFICIAL.equals(labelType);
    }

    public boolean isSended() {
        return sended;
    }

    public boolean isShow() {
        return show;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDisClose(boolean disClose) {
        this.disClose = disClose;
    }

    public void setFirstLabelId(long firstLabelId) {
        this.firstLabelId = firstLabelId;
    }

    public void setFirstUid(long firstUid) {
        this.firstUid = firstUid;
    }

    public void setFirstUserName(String firstUserName) {
        this.firstUserName = firstUserName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    public void setSenderIdList(List<Long> senderIdList) {
        this.senderIdList = senderIdList;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Fields are appended with no separator, and a null avatar or label appears as "null".
     * Changing this string changes equals and hashCode too.
     */
    @Override
    public String toString() {
        return avatar + label + count + sended + firstUid + disClose;
    }
}
