/*
 * Builds a list of at most two action codes, one drawn from actionIds and one from actionValues,
 * in a random order, then trims it from the front to the requested count. A new Random is created
 * on each call.
 */
package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 组合动作策略
 *
 */
public class GroupActionStrategy extends RandomActionStrategy {

    private static final String TAG = "GroupActionStrategy";

    /** 随机动作 */
    int[] actionIds = {0, 1};

    /** 随机动作 */
    int[] actionValues = {5, 6};

    /**
     * 随即产生动作
     * @param count 动作个数
     * @return 动作集合
     */
    @Override
    public List<Integer> generateRandomActions(int count) {
        List<Integer> list = new ArrayList<Integer>();
        Random random = new Random();
        int x = random.nextInt(2);
        int id = actionIds[x];
        int y = random.nextInt(2);
        int value = actionValues[y];
        list.add(id);
        list.add(value);
        int z = random.nextInt(2);
        // Every id is below every value, so sort gives [id, value] and reverse gives [value, id].
        switch (z) {
        case 0:
            Collections.sort(list);
            break;
        case 1:
            Collections.reverse(list);
            break;
        }
        // Drops from the front until at most count remain: count 1 on [6, 0] leaves [0]; count 0
        // or less empties the list.
        while (true) {
            if (list.size() <= count) {
                break;
            }
            if (list.size() > 0) {
                list.remove(0);
                continue;
            }
            break;
        }
        LogUtil.debug(TAG, "... random action list: " + list);
        return list;
    }
}
