/*
 * Collects integer codes, string keys, action names and source-only marker annotations for
 * reminder and message handling, with no behavior of its own. Many integer groups reuse the same
 * small values, so SCENE_0, STATUS_0, MSG_TYPE_0 and INDEX_0 are all 0, and a value only has
 * meaning alongside the field or key it is stored under. Every field is a compile-time constant,
 * so Java inlines it into calling classes, and a changed value reaches a caller only when that
 * caller is recompiled.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RemindConstants {
    /**
     * Scene codes run 0 through 7 with no gaps; the same numbers are reused by STATUS, MSG_TYPE,
     * INDEX and the other groups below, so a switch that mixes groups cannot tell them apart.
     */
    public static final int SCENE_0 = 0;
    public static final int SCENE_1 = 1;
    public static final int SCENE_2 = 2;
    public static final int SCENE_3 = 3;
    public static final int SCENE_4 = 4;
    public static final int SCENE_5 = 5;
    public static final int SCENE_6 = 6;
    public static final int SCENE_7 = 7;
    public static final int EXT_TYPE_0 = 0;
    public static final int EXT_TYPE_1 = 1;
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    /**
     * Animoji types start at 3, so 0 to 2 are not declared in this group.
     */
    public static final int ANIMOJI_TYPE_3 = 3;
    public static final int ANIMOJI_TYPE_4 = 4;
    public static final int ANIMOJI_TYPE_5 = 5;
    public static final int ANIMOJI_TYPE_6 = 6;
    /**
     * Video types 0 to 3 here and 14 to 16 further down make up one group, with 4 through 13 left
     * undeclared.
     */
    public static final int VIDEO_TYPE_0 = 0;
    public static final int VIDEO_TYPE_1 = 1;
    public static final int VIDEO_TYPE_2 = 2;
    public static final int VIDEO_TYPE_3 = 3;
    public static final int MSG_TYPE_0 = 0;
    public static final int MSG_TYPE_1 = 1;
    public static final int MSG_TYPE_2 = 2;
    public static final int MSG_TYPE_3 = 3;
    public static final int GIF_TYPE_0 = 0;
    public static final int GIF_TYPE_1 = 1;
    public static final int GIF_TYPE_2 = 2;
    public static final int GIF_TYPE_3 = 3;
    public static final int VIDEO_TYPE_14 = 14;
    public static final int VIDEO_TYPE_15 = 15;
    public static final int VIDEO_TYPE_16 = 16;
    /**
     * Index constants name positions 0 through 10 but carry no bound checks, so callers still have
     * to check the size of whatever they index.
     */
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;
    public static final int INDEX_10 = 10;
    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int COUNT_10 = 10;
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;

    /**
     * Levels spell their numbers out in words but hold the same plain ints as the groups above, so
     * LEVEL_TWO equals INDEX_2 and STATE_2.
     */
    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;
    public static final int LEVEL_SIX = 6;
    public static final int LEVEL_SEVEN = 7;
    public static final int LEVEL_EIGHT = 8;
    public static final int LEVEL_NINE = 9;
    public static final int LEVEL_TEN = 10;
    public static final int LEVEL_ELEVEN = 11;
    public static final int LEVEL_TWELVE = 12;

    public static final String AT_UID_KEY = "at_uid";
    /**
     * 群创建
     */
    public static final String CREATE_ACTION = "create";

    /**
     * 邀请成员
     */
    public static final String INVITE_ACTION = "invite";

    /**
     * 踢成员
     */
    public static final String KICK_ACTION = "kick";


    /**
     * 群名称变更
     */
    public static final String MODIFY_GROUP_NAME_ACTION = "modifyGroupName";

    /**
     * 消息相关的key值
     */
    public static final String EXT_VAL_KEY = "extVal";
    /**
     * Each key is a fixed, case-sensitive string, so renaming one changes which entry readers and
     * writers find; GIF_TYPE and LOCAL_MSG_TYPE lack the _KEY suffix the others share.
     */
    public static final String MSG_TYPE_KEY = "msgType";
    public static final String GIF_TYPE = "gif";
    public static final String GIF_NAME_KEY = "gifName";
    public static final String VIDEO_TYPE_KEY = "videoType";
    public static final String SAY_HELLO_KEY = "sayHello";
    public static final String ANIMOJI_TYPE_KEY = "animojiType";
    public static final String CUSTOM_TYPE_KEY = "customType";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String LOCAL_MSG_TYPE = "localmsg";

    /**
     * Holds 10 as a long; the field itself fixes no time unit.
     */
    public static final long TIMEOUT_VALUE_10L = 10L;


    /**
     * Result codes kept as raw numbers; CODE_NEGATIVE_3 is the only negative one, so a check
     * written as code > 0 would pass over it.
     */
    public static final int CODE_4501 = 4501;
    public static final int CODE_4502 = 4502;
    public static final int CODE_1201 = 1201;
    public static final int CODE_NEGATIVE_3 = -3;
    public static final int CODE_4511 = 4511;
    public static final int CODE_4512 = 4512;
    public static final int CODE_4513 = 4513;
    public static final int CODE_4514 = 4514;
    public static final int CODE_4515 = 4515;
    public static final int CODE_4516 = 4516;
    public static final int CODE_4517 = 4517;
    public static final int CODE_4518 = 4518;

    /**
     * These marker annotations declare no elements and, with SOURCE retention, are dropped at
     * compile time, so tagging a field or parameter with one documents intent but restricts no
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LevelDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SceneDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtTypeDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusDef {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimojiTypeDef {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoTypeDef {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgTypeDef {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface GifTypeDef {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionDef {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomTypeDef {

    }
}
