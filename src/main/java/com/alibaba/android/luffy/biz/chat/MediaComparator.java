/*
 * Orders ImageBean items newest first: a larger add time sorts earlier, so times 5 and 3 give -1
 * and 5 comes first, while equal times give 0.
 */
package com.alibaba.android.luffy.biz.chat;

import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;

import java.util.Comparator;

public class MediaComparator implements Comparator<ImageBean> {
    @Override
    public int compare(ImageBean o1, ImageBean o2) {
        if (o1.getAddTime() > o2.getAddTime()) {
            return -1;
        } else if (o1.getAddTime() == o2.getAddTime()) {
            return 0;
        } else {
            return 1;
        }
    }
}
