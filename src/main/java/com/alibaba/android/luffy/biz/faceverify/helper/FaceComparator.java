/*
 * Yields a descending-area order for sorting detected faces; if either face is null, the pair
 * counts as equal.
 */
package com.alibaba.android.luffy.biz.faceverify.helper;

import com.sensetime.faceapi.StFace;

import java.util.Comparator;

/**
 * Orders faces by face rectangle area, largest first.
 */
public class FaceComparator implements Comparator<StFace> {

    @Override
    public int compare(StFace o1, StFace o2) {
        int result = 0;
        if (o1 != null && o2 != null) {
            // Area is width times height of the rectangle. Comparing 10 by 20 with 15 by 15 gives
            // 200 against 225, so 1 is returned and the second face sorts first.
            int aveOne = (o1.getFaceRect().right - o1.getFaceRect().left) * (o1.getFaceRect().bottom - o1.getFaceRect().top);
            int aveTwo = (o2.getFaceRect().right - o2.getFaceRect().left) * (o2.getFaceRect().bottom - o2.getFaceRect().top);
            if (aveOne > aveTwo) {
                result = -1;
            } else if (aveOne < aveTwo) {
                result = 1;
            }
        }
        return result;
    }
}
