/*
 * Turns emotion characters inside a Spannable into inline images. A static table maps Unicode code
 * points to drawable resources. addEmotion first strips every EmotionSpan already on the text,
 * then walks it one code point at a time. It looks up each code point above 0xff in the table and
 * covers each match with a new EmotionSpan of the given pixel size. Running addEmotion again on
 * the same text rebuilds the spans rather than stacking them.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

import com.alibaba.android.luffy.R;

public class EmotionHandler {
    /**
     * Keyed by code point as returned by Character.codePointAt; 846 is only the initial capacity.
     * put replaces the value of an existing key, so the repeated puts of 126976 leave a single
     * entry pointing at the delete selector.
     */
    public static final SparseIntArray sEmotionMap = new SparseIntArray(846);

    static {
        sEmotionMap.put(128516, R.drawable.u1f604);
        sEmotionMap.put(128522, R.drawable.u1f60a);
        sEmotionMap.put(9786, R.drawable.u263a);
        sEmotionMap.put(128521, R.drawable.u1f609);
        sEmotionMap.put(128525, R.drawable.u1f60d);
        sEmotionMap.put(128536, R.drawable.u1f618);
        sEmotionMap.put(128537, R.drawable.u1f619);
        sEmotionMap.put(128540, R.drawable.u1f61c);
        sEmotionMap.put(128541, R.drawable.u1f61d);
        sEmotionMap.put(128563, R.drawable.u1f633);
        sEmotionMap.put(128513, R.drawable.u1f601);
        sEmotionMap.put(128532, R.drawable.u1f614);
        sEmotionMap.put(128524, R.drawable.u1f60c);
        sEmotionMap.put(128530, R.drawable.u1f612);
        sEmotionMap.put(128542, R.drawable.u1f61e);
        sEmotionMap.put(128547, R.drawable.u1f623);
        sEmotionMap.put(128546, R.drawable.u1f622);
        sEmotionMap.put(128514, R.drawable.u1f602);
        sEmotionMap.put(128557, R.drawable.u1f62d);
        sEmotionMap.put(128554, R.drawable.u1f62a);
        sEmotionMap.put(128560, R.drawable.u1f630);
        sEmotionMap.put(128517, R.drawable.u1f605);
        sEmotionMap.put(128531, R.drawable.u1f613);
        sEmotionMap.put(128553, R.drawable.u1f629);
        sEmotionMap.put(128555, R.drawable.u1f62b);
        sEmotionMap.put(128552, R.drawable.u1f628);
        sEmotionMap.put(128561, R.drawable.u1f631);
        sEmotionMap.put(126976, R.drawable.emotion_delete_selector);
        sEmotionMap.put(128545, R.drawable.u1f621);
        sEmotionMap.put(128548, R.drawable.u1f624);
        sEmotionMap.put(128534, R.drawable.u1f616);
        sEmotionMap.put(128518, R.drawable.u1f606);
        sEmotionMap.put(128523, R.drawable.u1f60b);
        sEmotionMap.put(128567, R.drawable.u1f637);
        sEmotionMap.put(128526, R.drawable.u1f60e);
        sEmotionMap.put(128564, R.drawable.u1f634);
        sEmotionMap.put(128562, R.drawable.u1f632);
        sEmotionMap.put(128551, R.drawable.u1f627);
        sEmotionMap.put(128520, R.drawable.u1f608);
        sEmotionMap.put(128558, R.drawable.u1f62e);
        sEmotionMap.put(128556, R.drawable.u1f62c);
        sEmotionMap.put(128528, R.drawable.u1f610);
        sEmotionMap.put(128533, R.drawable.u1f615);
        sEmotionMap.put(128559, R.drawable.u1f62f);
        sEmotionMap.put(128566, R.drawable.u1f636);
        sEmotionMap.put(128519, R.drawable.u1f607);
        sEmotionMap.put(128527, R.drawable.u1f60f);
        sEmotionMap.put(128529, R.drawable.u1f611);
        sEmotionMap.put(128568, R.drawable.u1f638);
        sEmotionMap.put(128571, R.drawable.u1f63b);
        sEmotionMap.put(128573, R.drawable.u1f63d);
        sEmotionMap.put(128572, R.drawable.u1f63c);
        sEmotionMap.put(128576, R.drawable.u1f640);
        sEmotionMap.put(128575, R.drawable.u1f63f);
        sEmotionMap.put(128569, R.drawable.u1f639);
        sEmotionMap.put(126976, R.drawable.emotion_delete_selector);
        sEmotionMap.put(128584, R.drawable.u1f648);
        sEmotionMap.put(128585, R.drawable.u1f649);
        sEmotionMap.put(128586, R.drawable.u1f64a);
        sEmotionMap.put(128138, R.drawable.u1f48a);
        sEmotionMap.put(128176, R.drawable.u1f4b0);
        sEmotionMap.put(9749, R.drawable.u2615);
        sEmotionMap.put(127866, R.drawable.u1f37a);
        sEmotionMap.put(127867, R.drawable.u1f37b);
        sEmotionMap.put(127865, R.drawable.u1f379);
        sEmotionMap.put(127863, R.drawable.u1f377);
        sEmotionMap.put(127829, R.drawable.u1f355);
        sEmotionMap.put(127828, R.drawable.u1f354);
        sEmotionMap.put(127830, R.drawable.u1f356);
        sEmotionMap.put(127860, R.drawable.u1f374);
        sEmotionMap.put(127834, R.drawable.u1f35a);
        sEmotionMap.put(127836, R.drawable.u1f35c);
        sEmotionMap.put(127858, R.drawable.u1f372);
        sEmotionMap.put(127853, R.drawable.u1f36d);
        sEmotionMap.put(127874, R.drawable.u1f382);
        sEmotionMap.put(127846, R.drawable.u1f366);
        sEmotionMap.put(127820, R.drawable.u1f34c);
        sEmotionMap.put(128169, R.drawable.u1f4a9);
        sEmotionMap.put(128293, R.drawable.u1f525);
        sEmotionMap.put(10024, R.drawable.u2728);
        sEmotionMap.put(127775, R.drawable.u1f31f);
        sEmotionMap.put(128165, R.drawable.u1f4a5);
        sEmotionMap.put(128162, R.drawable.u1f4a2);
        sEmotionMap.put(126976, R.drawable.emotion_delete_selector);
        sEmotionMap.put(128166, R.drawable.u1f4a6);
        sEmotionMap.put(128167, R.drawable.u1f4a7);
        sEmotionMap.put(128164, R.drawable.u1f4a4);
        sEmotionMap.put(128168, R.drawable.u1f4a8);
        sEmotionMap.put(128175, R.drawable.u1f4af);
        sEmotionMap.put(128077, R.drawable.u1f44d);
        sEmotionMap.put(128078, R.drawable.u1f44e);
        sEmotionMap.put(128076, R.drawable.u1f44c);
        sEmotionMap.put(9996, R.drawable.u270c);
        sEmotionMap.put(9995, R.drawable.u270b);
        sEmotionMap.put(128588, R.drawable.u1f64c);
        sEmotionMap.put(128591, R.drawable.u1f64f);
        sEmotionMap.put(128079, R.drawable.u1f44f);
        sEmotionMap.put(128170, R.drawable.u1f4aa);
        sEmotionMap.put(128108, R.drawable.u1f46c);
        sEmotionMap.put(128109, R.drawable.u1f46d);
        sEmotionMap.put(128143, R.drawable.u1f48f);
        sEmotionMap.put(128582, R.drawable.u1f646);
        sEmotionMap.put(128581, R.drawable.u1f645);
        sEmotionMap.put(128129, R.drawable.u1f481);
        sEmotionMap.put(128587, R.drawable.u1f64b);
        sEmotionMap.put(128583, R.drawable.u1f647);
        sEmotionMap.put(128132, R.drawable.u1f484);
        sEmotionMap.put(128148, R.drawable.u1f494);
        sEmotionMap.put(127801, R.drawable.u1f339);
        sEmotionMap.put(128139, R.drawable.u1f48b);
        sEmotionMap.put(128140, R.drawable.u1f48c);
        sEmotionMap.put(126976, R.drawable.emotion_delete_selector);
        sEmotionMap.put(128141, R.drawable.u1f48d);
        sEmotionMap.put(128142, R.drawable.u1f48e);
        sEmotionMap.put(128054, R.drawable.u1f436);
        sEmotionMap.put(128049, R.drawable.u1f431);
        sEmotionMap.put(128045, R.drawable.u1f42d);
        sEmotionMap.put(128057, R.drawable.u1f439);
        sEmotionMap.put(128048, R.drawable.u1f430);
        sEmotionMap.put(128040, R.drawable.u1f428);
        sEmotionMap.put(128059, R.drawable.u1f43b);
        sEmotionMap.put(128055, R.drawable.u1f437);
        sEmotionMap.put(128053, R.drawable.u1f435);
        sEmotionMap.put(128060, R.drawable.u1f43c);
        sEmotionMap.put(128036, R.drawable.u1f424);
        sEmotionMap.put(128020, R.drawable.u1f414);
        sEmotionMap.put(9728, R.drawable.u2600);
        sEmotionMap.put(9925, R.drawable.u26c5);
        sEmotionMap.put(9729, R.drawable.u2601);
        sEmotionMap.put(9748, R.drawable.u2614);
        sEmotionMap.put(10052, R.drawable.u2744);
        sEmotionMap.put(127875, R.drawable.u1f383);
        sEmotionMap.put(128123, R.drawable.u1f47b);
        sEmotionMap.put(127873, R.drawable.u1f381);
        sEmotionMap.put(127876, R.drawable.u1f384);
        sEmotionMap.put(127877, R.drawable.u1f385);
        sEmotionMap.put(127881, R.drawable.u1f389);
        sEmotionMap.put(127882, R.drawable.u1f38a);
        sEmotionMap.put(9992, R.drawable.u2708);
        sEmotionMap.put(126976, R.drawable.emotion_delete_selector);
        sEmotionMap.put(128644, R.drawable.u1f684);
        sEmotionMap.put(128652, R.drawable.u1f68c);
        sEmotionMap.put(128690, R.drawable.u1f6b2);
        sEmotionMap.put(12953, R.drawable.u3299);
        sEmotionMap.put(128286, R.drawable.u1f51e);
        sEmotionMap.put(126976, R.drawable.emotion_delete_selector);
    }

    /**
     * Returns 0 when the code point has no entry, and addEmotion treats 0 as meaning no image.
     */
    private static int getEmotionResource(Context context, int codePoint) {
        return sEmotionMap.get(codePoint, 0);
    }

    /**
     * The spannable is changed in place. size becomes the width and height of each span's
     * drawable.
     */
    public static void addEmotion(Context context, Spannable spannable, int size) {
        int length = spannable.length();
        // Existing emotion spans are removed first, so spans from an earlier pass cannot overlap
        // the new ones.
        EmotionSpan[] spans = spannable.getSpans(0, length, EmotionSpan.class);
        for (int i = 0; i < spans.length; i++) {
            spannable.removeSpan(spans[i]);
        }

        int emotionResource;
        int codePoint;
        int i = 0;
        while (i < length) {
            // codePointAt joins a surrogate pair into one code point, and charCount returns 2 for
            // it. offset therefore starts as the number of chars the current code point occupies.
            codePoint = Character.codePointAt(spannable, i);
            int offset = Character.charCount(codePoint);

            // Code points up to 0xff are never looked up, so they can never get an image from the
            // table.
            if (codePoint > 0xff) {
                emotionResource = getEmotionResource(context, codePoint);
            }
            else {
                emotionResource = 0;
            }

            // The look-ahead runs only when no image was found and another code point follows the
            // current one.
            if (emotionResource == 0 && i + offset < length) {
                int followingCodePoint = Character.codePointAt(spannable, i + offset);
                // When 8419 follows, nothing more is consumed and the current code point stays
                // without an image.
                if (followingCodePoint == 8419) {
                    offset += 0;
                }
                else {
                    switch (codePoint) {
                        // Code point 0 is drawn with the delete button image, and the span grows
                        // to take in the following code point. For example, at i=0 with a one-char
                        // follower, offset goes from 1 to 2 and the span covers [0,2).
                        case 0:
                            emotionResource = R.drawable.del_btn_nor;
                            offset += Character.charCount(followingCodePoint);
                            break;
                        default:
                            emotionResource = 0;
                            offset += 0;
                            break;
                    }
                }
            }

            // Worked example: take "a" followed by one mapped code point outside the basic plane.
            // At i=0 the code point is 97, which is at most 0xff, so there is no span and offset
            // is 1. At i=1 the pair gives charCount 2, the lookup hits, and the span covers [1,3).
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
            if (emotionResource > 0) {
                spannable.setSpan(new EmotionSpan(context, emotionResource, size), i, i + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Advancing by offset keeps i on a code point boundary and skips every char already
            // covered by a span.
            i += offset;
        }
    }

}
