/*
 * Holds a fixed list of device model strings for which glFinish-based synchronisation is blocked;
 * lookups are exact, case-sensitive matches through List.contains.
 */
package com.aliyun.svideo.sdk.internal.common.blacklist;

import java.util.ArrayList;
import java.util.List;

/**
 * 机型黑名单
 */
public class BlackList {
    private static final List<String> GL_FINISH_BLACKLIST = new ArrayList<String>();
    static {
        GL_FINISH_BLACKLIST.add("HUAWEI P6-U06");
    }

    /**
     * 是否在glFinish的方式同步的黑名单中。
     * @param model 当前机型
     * @return true 代表在 false代表不在
     */
    public static final boolean isGlFinishInBlackList(String model){
       return GL_FINISH_BLACKLIST.contains(model);
    }
}
