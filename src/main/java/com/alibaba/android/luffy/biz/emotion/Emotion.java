/*
 * Holds six fixed pages of emoji for the picker, each an array of EmotionItem built from a Unicode
 * value. EmotionFragment gives DATA_FIRST to its first page and so on through DATA_SIX on the
 * sixth, one EmotionGridFragment per array. Every array ends with the EMOTION_DELETE_ITEM entry.
 * Five arrays hold 27 emoji plus that entry, 28 in all, and DATA_SIX holds 5 plus it.
 */
package com.alibaba.android.luffy.biz.emotion;

/**
 * Only static tables live here; the class keeps no state and has no behaviour of its own.
 */
public class Emotion {

    /**
     * Last page, 6 entries in all. A value up to 0xFFFF, such as the one passed to fromChar here,
     * fits in a single Java char. A value such as 0x1F684 is above 0xFFFF and cannot be held in
     * one char, so those are passed as int code points to fromCodePoint instead.
     */
    public static final EmotionItem[] DATA_SIX = new EmotionItem[]{
            EmotionItem.fromCodePoint(0x1F684),
            EmotionItem.fromCodePoint(0x1F68C),
            EmotionItem.fromCodePoint(0x1F6B2),
            EmotionItem.fromChar('\u3299'),
            EmotionItem.fromCodePoint(0x1F51E),
            EmotionItem.fromCodePoint(EmotionContact.EMOTION_DELETE_ITEM)
    };

    /**
     * Fifth page, 28 entries: 27 emoji, then the delete entry. Six of them are given with fromChar
     * because their values are below 0x10000; the other 21 use fromCodePoint.
     */
    public static final EmotionItem[] DATA_FIVE = new EmotionItem[]{
            EmotionItem.fromCodePoint(0x1F48D),
            EmotionItem.fromCodePoint(0x1F48E),
            EmotionItem.fromCodePoint(0x1F436),
            EmotionItem.fromCodePoint(0x1F431),
            EmotionItem.fromCodePoint(0x1F42D),
            EmotionItem.fromCodePoint(0x1F439),
            EmotionItem.fromCodePoint(0x1F430),
            EmotionItem.fromCodePoint(0x1F428),
            EmotionItem.fromCodePoint(0x1F43B),
            EmotionItem.fromCodePoint(0x1F437),
            EmotionItem.fromCodePoint(0x1F435),
            EmotionItem.fromCodePoint(0x1F43C),
            EmotionItem.fromCodePoint(0x1F424),
            EmotionItem.fromCodePoint(0x1F414),
            EmotionItem.fromChar('\u2600'),
            EmotionItem.fromChar('\u26C5'),
            EmotionItem.fromChar('\u2601'),
            EmotionItem.fromChar('\u2614'),
            EmotionItem.fromChar('\u2744'),
            EmotionItem.fromCodePoint(0x1F383),
            EmotionItem.fromCodePoint(0x1F47B),
            EmotionItem.fromCodePoint(0x1F381),
            EmotionItem.fromCodePoint(0x1F384),
            EmotionItem.fromCodePoint(0x1F385),
            EmotionItem.fromCodePoint(0x1F389),
            EmotionItem.fromCodePoint(0x1F38A),
            EmotionItem.fromChar('\u2708'),
            EmotionItem.fromCodePoint(EmotionContact.EMOTION_DELETE_ITEM)
    };

    /**
     * Fourth page, 28 entries with the delete entry last. Two emoji sit below 0x10000 and use
     * fromChar; the other 25 use fromCodePoint.
     */
    public static final EmotionItem[] DATA_FOUR = new EmotionItem[]{
            EmotionItem.fromCodePoint(0x1F4A6),
            EmotionItem.fromCodePoint(0x1F4A7),
            EmotionItem.fromCodePoint(0x1F4A4),
            EmotionItem.fromCodePoint(0x1F4A8),
            EmotionItem.fromCodePoint(0x1F4AF),
            EmotionItem.fromCodePoint(0x1F44D),
            EmotionItem.fromCodePoint(0x1F44E),
            EmotionItem.fromCodePoint(0x1F44C),
            EmotionItem.fromChar('\u270C'),
            EmotionItem.fromChar('\u270B'),
            EmotionItem.fromCodePoint(0x1F64C),
            EmotionItem.fromCodePoint(0x1F64F),
            EmotionItem.fromCodePoint(0x1F44F),
            EmotionItem.fromCodePoint(0x1F4AA),
            EmotionItem.fromCodePoint(0x1F46C),
            EmotionItem.fromCodePoint(0x1F46D),
            EmotionItem.fromCodePoint(0x1F48F),
            EmotionItem.fromCodePoint(0x1F646),
            EmotionItem.fromCodePoint(0x1F645),
            EmotionItem.fromCodePoint(0x1F481),
            EmotionItem.fromCodePoint(0x1F64B),
            EmotionItem.fromCodePoint(0x1F647),
            EmotionItem.fromCodePoint(0x1F484),
            EmotionItem.fromCodePoint(0x1F494),
            EmotionItem.fromCodePoint(0x1F339),
            EmotionItem.fromCodePoint(0x1F48B),
            EmotionItem.fromCodePoint(0x1F48C),
            EmotionItem.fromCodePoint(EmotionContact.EMOTION_DELETE_ITEM)
    };

    /**
     * Third page, 28 entries. Two emoji here use fromChar and the other 25 use fromCodePoint. When
     * adding an emoji, insert it before the final delete entry so that entry stays last, as it
     * does in every other array.
     */
    public static final EmotionItem[] DATA_THIRD = new EmotionItem[]{
            EmotionItem.fromCodePoint(0x1F648),
            EmotionItem.fromCodePoint(0x1F649),
            EmotionItem.fromCodePoint(0x1F64A),
            EmotionItem.fromCodePoint(0x1F48A),
            EmotionItem.fromCodePoint(0x1F4B0),
            EmotionItem.fromChar('\u2615'),
            EmotionItem.fromCodePoint(0x1F37A),
            EmotionItem.fromCodePoint(0x1F37B),
            EmotionItem.fromCodePoint(0x1F379),
            EmotionItem.fromCodePoint(0x1F377),
            EmotionItem.fromCodePoint(0x1F355),
            EmotionItem.fromCodePoint(0x1F354),
            EmotionItem.fromCodePoint(0x1F356),
            EmotionItem.fromCodePoint(0x1F374),
            EmotionItem.fromCodePoint(0x1F35A),
            EmotionItem.fromCodePoint(0x1F35C),
            EmotionItem.fromCodePoint(0x1F372),
            EmotionItem.fromCodePoint(0x1F36D),
            EmotionItem.fromCodePoint(0x1F382),
            EmotionItem.fromCodePoint(0x1F366),
            EmotionItem.fromCodePoint(0x1F34C),
            EmotionItem.fromCodePoint(0x1F4A9),
            EmotionItem.fromCodePoint(0x1F525),
            EmotionItem.fromChar('\u2728'),
            EmotionItem.fromCodePoint(0x1F31F),
            EmotionItem.fromCodePoint(0x1F4A5),
            EmotionItem.fromCodePoint(0x1F4A2),
            EmotionItem.fromCodePoint(EmotionContact.EMOTION_DELETE_ITEM)
    };

    /**
     * Second page, 28 entries. All are given through fromCodePoint because every emoji value here
     * is above 0xFFFF.
     */
    public static final EmotionItem[] DATA_SECOND = new EmotionItem[]{
            EmotionItem.fromCodePoint(0x1F621),
            EmotionItem.fromCodePoint(0x1F624),
            EmotionItem.fromCodePoint(0x1F616),
            EmotionItem.fromCodePoint(0x1F606),
            EmotionItem.fromCodePoint(0x1F60B),
            EmotionItem.fromCodePoint(0x1F637),
            EmotionItem.fromCodePoint(0x1F60E),
            EmotionItem.fromCodePoint(0x1F634),
            EmotionItem.fromCodePoint(0x1F632),
            EmotionItem.fromCodePoint(0x1F627),
            EmotionItem.fromCodePoint(0x1F608),
            EmotionItem.fromCodePoint(0x1F62E),
            EmotionItem.fromCodePoint(0x1F62C),
            EmotionItem.fromCodePoint(0x1F610),
            EmotionItem.fromCodePoint(0x1F615),
            EmotionItem.fromCodePoint(0x1F62F),
            EmotionItem.fromCodePoint(0x1F636),
            EmotionItem.fromCodePoint(0x1F607),
            EmotionItem.fromCodePoint(0x1F60F),
            EmotionItem.fromCodePoint(0x1F611),
            EmotionItem.fromCodePoint(0x1F638),
            EmotionItem.fromCodePoint(0x1F63B),
            EmotionItem.fromCodePoint(0x1F63D),
            EmotionItem.fromCodePoint(0x1F63C),
            EmotionItem.fromCodePoint(0x1F640),
            EmotionItem.fromCodePoint(0x1F63F),
            EmotionItem.fromCodePoint(0x1F639),
            EmotionItem.fromCodePoint(EmotionContact.EMOTION_DELETE_ITEM)
    };

    /**
     * First page, the one the pager opens on. It has 28 entries: one emoji below 0x10000 passed
     * through fromChar, 26 through fromCodePoint, and the delete entry last.
     */
    public static final EmotionItem[] DATA_FIRST = new EmotionItem[]{
            EmotionItem.fromCodePoint(0x1F604),
            EmotionItem.fromCodePoint(0x1F60A),
            EmotionItem.fromChar('\u263A'),
            EmotionItem.fromCodePoint(0x1F609),
            EmotionItem.fromCodePoint(0x1F60D),
            EmotionItem.fromCodePoint(0x1F618),
            EmotionItem.fromCodePoint(0x1F619),
            EmotionItem.fromCodePoint(0x1F61C),
            EmotionItem.fromCodePoint(0x1F61D),
            EmotionItem.fromCodePoint(0x1F633),
            EmotionItem.fromCodePoint(0x1F601),
            EmotionItem.fromCodePoint(0x1F614),
            EmotionItem.fromCodePoint(0x1F60C),
            EmotionItem.fromCodePoint(0x1F612),
            EmotionItem.fromCodePoint(0x1F61E),
            EmotionItem.fromCodePoint(0x1F623),
            EmotionItem.fromCodePoint(0x1F622),
            EmotionItem.fromCodePoint(0x1F602),
            EmotionItem.fromCodePoint(0x1F62D),
            EmotionItem.fromCodePoint(0x1F62A),
            EmotionItem.fromCodePoint(0x1F630),
            EmotionItem.fromCodePoint(0x1F605),
            EmotionItem.fromCodePoint(0x1F613),
            EmotionItem.fromCodePoint(0x1F629),
            EmotionItem.fromCodePoint(0x1F62B),
            EmotionItem.fromCodePoint(0x1F628),
            EmotionItem.fromCodePoint(0x1F631),
            EmotionItem.fromCodePoint(EmotionContact.EMOTION_DELETE_ITEM)
    };
}
