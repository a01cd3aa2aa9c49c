/*
 * Orders detected faces by the area of their bounding rectangle, largest first, so sorting a list
 * puts the biggest face at index 0; if either face is null the two compare as equal.
 */
package com.alibaba.android.luffy.biz.facelink.widget;

import com.sensetime.stmobile.model.STMobile106;

import java.util.Comparator;

public class FaceLinkFaceComparetor implements Comparator<STMobile106> {
    @Override
    public int compare(STMobile106 o1, STMobile106 o2) {
        int result = 0;
        if (o1 != null && o2 != null) {
            // Area is width times height of the face rectangle: a 100 by 120 face gives 12000 and
            // sorts before an 80 by 80 face at 6400.
            int s1 = (o1.getRect().getRect().right - o1.getRect().getRect().left) * (o1.getRect().getRect().bottom - o1.getRect().getRect().top);
            int s2 = (o2.getRect().getRect().right - o2.getRect().getRect().left) * (o2.getRect().getRect().bottom - o2.getRect().getRect().top);
            if (s1>s2) {
                result = -1;
            }else if (s1<s2) {
                result = 1;
            }
        }
        return result;
    }
}
