/*
 * Picks distinct random action codes from 0 to 4 and maps each to a LivenessDetector.DetectType,
 * keeping the order in which they were drawn.
 */
package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <pre>
 *
 * @tips 活体动作检测随机策略
 */
public class RandomActionStrategy implements ActionStrategy {
    @Override
    public List<LivenessDetector.DetectType> generateActions(int totalActionCount) {
        // 获取动作类型
        List<Integer> actions = generateRandomActions(totalActionCount);
        // A copy-on-write list copies its array on each add, which is cheap for at most five
        // entries, and its iterators see a snapshot.
        List<LivenessDetector.DetectType> result = new CopyOnWriteArrayList<LivenessDetector.DetectType>();
        // 附加所需要的动作
        for (Integer a : actions) {
            result.add(toDetectType(a));
        }
        return result;
    }

    /**
     * generate the action id list
     *
     * @param totalActionCount 选中动作的个数
     * @return 随机动作id的列表
     */
    public List<Integer> generateRandomActions(int totalActionCount) {
        // Draws without repetition: track marks the codes already used, and the do-while retries
        // until it draws an unused one.
        List<Integer> actions = new ArrayList<Integer>();
        Random rand = new Random();
        // 记录当次随机出来的数字
        boolean[] track = new boolean[5];
        for (int i = 0; i < 5; i++) {
            int value;
            do {
                // 从0-5之间（不包含5）获取一个随机数
                value = rand.nextInt(5);
            } while (track[value]);
            // 记录随机动作
            track[value] = true;
            // 跳出循环
            if (actions.size() == totalActionCount) {
                // The size check runs before the add, so a count of 2 yields two codes and 0
                // yields none. A count of 5 or more, or a negative count, never matches the size
                // check and yields all five codes in shuffled order.
                break;
            }
            // 加入随机动作
            actions.add(value);
        }
        LogUtil.debug("DefaultActionStrategy", "[getRandom] random action list: " + actions);
        return actions;
    }

    /**
     * Maps codes 0 to 7 to action types; any other code gives DONE.
     */
    protected LivenessDetector.DetectType toDetectType(int action) {
        switch (action) {
            case 0:
                return LivenessDetector.DetectType.BLINK;
            case 1:
                return LivenessDetector.DetectType.MOUTH;
            case 2:
                return LivenessDetector.DetectType.POS_PITCH;
            case 3:
                return LivenessDetector.DetectType.POS_YAW_LEFT;
            case 4:
                return LivenessDetector.DetectType.POS_YAW_RIGHT;
            case 5:
                return LivenessDetector.DetectType.POS_YAW;
            case 6:
                return LivenessDetector.DetectType.POS_PITCH_UP;
            case 7:
                return LivenessDetector.DetectType.POS_PITCH_DOWN;
            default:
                return LivenessDetector.DetectType.DONE;
        }
    }
}
