/*
 * Orders ImageBean items for sorting by comparing getAddTime values, and treats null elements
 * explicitly so they never cause an exception.
 */
package com.alibaba.android.luffy.biz.chat;

import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;

import java.util.Comparator;

/**
 * 按添加时间降序，null 排在最后
 */
public class ImageBeanAddTimeComparator implements Comparator<ImageBean> {
    @Override
    public int compare(ImageBean object1, ImageBean object2) {
        if(object1 == null && object2 == null) {
            return 0;
        }
        if(object1 != null && object2 == null) {
            return -1;
        }
        if(object1 == null && object2 != null){
            return 1;
        }
        // Example: add times 5 and 3 return -1, so the item with time 5 comes first. Equal times
        // return 0.
        if(object1.getAddTime() == object2.getAddTime()){
            return 0;
        }else if(object1.getAddTime() > object2.getAddTime()){
            return -1;
        }else{
            return 1;
        }
    }
}
