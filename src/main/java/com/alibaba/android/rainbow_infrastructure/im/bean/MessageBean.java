/*
 * Pairs an int type with an untyped bean that the caller must cast. The three TYPE_ITEM constants
 * are the type values defined here, and a fresh instance's type is 0, which matches none of them.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {

    /**
     * 消息类型
     */
    private int type;

    /**
     * 消息内容
     */
    private Object bean;

    public static final int TYPE_ITEM_INVITE = 16 ;

    public static final int TYPE_ITEM_HEAD = 17 ;

    public static final int TYPE_ITEM_CONTENT = 18 ;

    public Object getBean() {
        return bean;
    }

    public int getType() {
        return type;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }

    public void setType(int type) {
        this.type = type;
    }
}
