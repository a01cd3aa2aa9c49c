/*
 * Picks the label of the strongest emotion from a SenseTime attribute result. The ten scores are
 * placed in a fixed order that must match the order of the Chinese and English string arrays, so
 * an index into one array selects the same emotion in the other.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.content.Context;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.sensetime.faceapi.StAttributeResult;

/**
 * 类描述：情绪显示的工具类
 *
 */
public class EmotionHelper {
    /**
     * 根据当前的分数显示情绪 ： 最高分数要大于0才返回情绪< br />
     * 情绪类型 ： 0~9 ： 愤怒、平静、迷惑、反感、高兴、悲伤、害怕、惊讶、眯眼、尖叫
     */
    public static String getEmotionByScore(StAttributeResult attributeResult , boolean isChinese) {
        // Defaults to index 0, the angry score, which is also the result when no later score
        // exceeds it.
        int maxIndex = 0;
        Context context = RBApplication.getInstance();
        String [] emotions = isChinese ? context.getResources().getStringArray(R.array.face_attribute_emotion)
                : context.getResources().getStringArray(R.array.face_attribute_emotion_english) ;
        // The array order defines the index-to-label mapping; reordering it without reordering
        // both string arrays returns wrong labels.
        int[] score = new int[]{ attributeResult.getAngryScore(), attributeResult.getCalmScore(),
                attributeResult.getConfusedScore(), attributeResult.getDisgustScore(),
                attributeResult.getHappyScore(), attributeResult.getSadScore(),
                attributeResult.getScaredScore(), attributeResult.getSurprisedScore(),
                attributeResult.getSquintScore(), attributeResult.getScreamScore()};
        int max = score[0];

        // A later score replaces the current maximum only when it is positive and strictly
        // greater, so ties keep the earlier emotion; for example, calm 30 and happy 70 pick index
        // 4.
        for (int i = 1; i < score.length; i++) {
            if (score[i] > 0 && max < score[i]) {
                max = score[i];
                maxIndex = i;
            }
        }

        // When every score is 0, max stays 0 and null is returned instead of a label.
        return max != 0 ? emotions[maxIndex] : null;
    }
}
