/*
 * Static palettes of EmotionItem values, built once when the class is initialized. Each of the
 * first five arrays holds 28 items, and the last item is built from
 * EmotionConstants.PLACEHOLDER_CODE_POINT. miscSymbols holds six items and also ends with that
 * placeholder. Values above 0xFFFF must go through fromCodePoint, because a Java char holds only
 * 16 bits, so fromChar appears only with values that fit in a single char.
 */
package com.alibaba.android.luffy.biz.emotion;

import static com.alibaba.android.luffy.biz.emotion.EmotionItem.fromChar;
import static com.alibaba.android.luffy.biz.emotion.EmotionItem.fromCodePoint;

public class EmotionPalettes {

    /**
     * There are 27 regular entries, then the placeholder at index 27; any code that indexes these
     * palettes should treat the final slot as that placeholder and not as an ordinary emotion.
     */
    public static final EmotionItem[] smileyFaces = {
            fromCodePoint(0x1f604),fromCodePoint(0x1f60a),fromChar('\u263a'),fromCodePoint(0x1f609),
            fromCodePoint(0x1f60d),fromCodePoint(0x1f618),fromCodePoint(0x1f619),fromCodePoint(0x1f61c),
            fromCodePoint(0x1f61d),fromCodePoint(0x1f633),fromCodePoint(0x1f601),fromCodePoint(0x1f614),
            fromCodePoint(0x1f60c),fromCodePoint(0x1f612),fromCodePoint(0x1f61e),fromCodePoint(0x1f623),
            fromCodePoint(0x1f622),fromCodePoint(0x1f602),fromCodePoint(0x1f62d),fromCodePoint(0x1f62a),
            fromCodePoint(0x1f630),fromCodePoint(0x1f605),fromCodePoint(0x1f613),fromCodePoint(0x1f629),
            fromCodePoint(0x1f62b),fromCodePoint(0x1f628),fromCodePoint(0x1f631),fromCodePoint(EmotionConstants.PLACEHOLDER_CODE_POINT)
    };
    /**
     * Same shape as smileyFaces: 27 entries built with fromCodePoint, then the placeholder at
     * index 27.
     */
    public static final EmotionItem[] sadAndCatFaces = {
            fromCodePoint(0x1f621),fromCodePoint(0x1f624),fromCodePoint(0x1f616),fromCodePoint(0x1f606),
            fromCodePoint(0x1f60b),fromCodePoint(0x1f637),fromCodePoint(0x1f60e),fromCodePoint(0x1f634),
            fromCodePoint(0x1f632),fromCodePoint(0x1f627),fromCodePoint(0x1f608),fromCodePoint(0x1f62e),
            fromCodePoint(0x1f62c),fromCodePoint(0x1f610),fromCodePoint(0x1f615),fromCodePoint(0x1f62f),
            fromCodePoint(0x1f636),fromCodePoint(0x1f607),fromCodePoint(0x1f60f),fromCodePoint(0x1f611),
            fromCodePoint(0x1f638),fromCodePoint(0x1f63b),fromCodePoint(0x1f63d),fromCodePoint(0x1f63c),
            fromCodePoint(0x1f640),fromCodePoint(0x1f63f),fromCodePoint(0x1f639),fromCodePoint(EmotionConstants.PLACEHOLDER_CODE_POINT)
    };
    /**
     * 28 items, with the placeholder at index 27. Two of the entries come from fromChar, because
     * their values fit in one char.
     */
    public static final EmotionItem[] foodAndDrink = {
            fromCodePoint(0x1f648),fromCodePoint(0x1f649),fromCodePoint(0x1f64a),fromCodePoint(0x1f48a),
            fromCodePoint(0x1f4b0),fromChar('\u2615'),fromCodePoint(0x1f37a),fromCodePoint(0x1f37b),
            fromCodePoint(0x1f379),fromCodePoint(0x1f377),fromCodePoint(0x1f355),fromCodePoint(0x1f354),
            fromCodePoint(0x1f356),fromCodePoint(0x1f374),fromCodePoint(0x1f35a),fromCodePoint(0x1f35c),
            fromCodePoint(0x1f372),fromCodePoint(0x1f36d),fromCodePoint(0x1f382),fromCodePoint(0x1f366),
            fromCodePoint(0x1f34c),fromCodePoint(0x1f4a9),fromCodePoint(0x1f525),fromChar('\u2728'),
            fromCodePoint(0x1f31f),fromCodePoint(0x1f4a5),fromCodePoint(0x1f4a2),fromCodePoint(EmotionConstants.PLACEHOLDER_CODE_POINT)
    };
    /**
     * 28 items, with the placeholder at index 27. Two consecutive entries use fromChar, and every
     * other entry uses fromCodePoint.
     */
    public static final EmotionItem[] handsAndHearts = {
            fromCodePoint(0x1f4a6),fromCodePoint(0x1f4a7),fromCodePoint(0x1f4a4),fromCodePoint(0x1f4a8),
            fromCodePoint(0x1f4af),fromCodePoint(0x1f44d),fromCodePoint(0x1f44e),fromCodePoint(0x1f44c),
            fromChar('\u270c'),fromChar('\u270b'),fromCodePoint(0x1f64c),fromCodePoint(0x1f64f),
            fromCodePoint(0x1f44f),fromCodePoint(0x1f4aa),fromCodePoint(0x1f46c),fromCodePoint(0x1f46d),
            fromCodePoint(0x1f48f),fromCodePoint(0x1f646),fromCodePoint(0x1f645),fromCodePoint(0x1f481),
            fromCodePoint(0x1f64b),fromCodePoint(0x1f647),fromCodePoint(0x1f484),fromCodePoint(0x1f494),
            fromCodePoint(0x1f339),fromCodePoint(0x1f48b),fromCodePoint(0x1f48c),fromCodePoint(EmotionConstants.PLACEHOLDER_CODE_POINT)
    };
    /**
     * 28 items, with the placeholder at index 27. Six of the entries come from fromChar, more than
     * in any other palette, so fromChar and fromCodePoint values are mixed through the array.
     */
    public static final EmotionItem[] animalsAndNature = {
            fromCodePoint(0x1f48d),fromCodePoint(0x1f48e),fromCodePoint(0x1f436),fromCodePoint(0x1f431),
            fromCodePoint(0x1f42d),fromCodePoint(0x1f439),fromCodePoint(0x1f430),fromCodePoint(0x1f428),
            fromCodePoint(0x1f43b),fromCodePoint(0x1f437),fromCodePoint(0x1f435),fromCodePoint(0x1f43c),
            fromCodePoint(0x1f424),fromCodePoint(0x1f414),fromChar('\u2600'),fromChar('\u26c5'),
            fromChar('\u2601'),fromChar('\u2614'),fromChar('\u2744'),fromCodePoint(0x1f383),
            fromCodePoint(0x1f47b),fromCodePoint(0x1f381),fromCodePoint(0x1f384),fromCodePoint(0x1f385),
            fromCodePoint(0x1f389),fromCodePoint(0x1f38a),fromChar('\u2708'),fromCodePoint(EmotionConstants.PLACEHOLDER_CODE_POINT)
    };

    /**
     * A shorter palette of six items: four from fromCodePoint, one from fromChar, then the
     * placeholder at index 5. Code that assumes each palette has 28 items would go past its end.
     */
    public static final EmotionItem[] miscSymbols = {
            fromCodePoint(0x1f684),fromCodePoint(0x1f68c),fromCodePoint(0x1f6b2),fromChar('\u3299'),
            fromCodePoint(0x1f51e),fromCodePoint(EmotionConstants.PLACEHOLDER_CODE_POINT)
    };
}
