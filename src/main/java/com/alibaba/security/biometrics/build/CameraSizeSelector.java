/*
 * Picks camera picture and preview sizes from the lists the camera reports. Picture sizes are
 * sorted by distance from 640x480, and the first one that is wide enough and has the right aspect
 * ratio is chosen. Preview sizes are filtered by short side, with two looser fallbacks, and then
 * sorted by how close they are to the screen ratio. Both orderings come from the inner
 * comparators. A lazily created singleton holds these comparators until releaseInstance drops it.
 */
package com.alibaba.security.biometrics.build;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import com.alibaba.security.biometrics.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 摄像头Size选择器
 * 用来选择预览效果最好最适合照片尺寸和预览尺寸大小
 */
public class CameraSizeSelector {

    private static CameraSizeSelector instance;

    private Comparator<Camera.Size> preferredSizeComparator = new SizeDistanceComparator(640, 480);
    /**
     * Scores a size as |640 - w| + |480 - h|, so 640x480 scores 0 and 1280x720 scores 640 + 240 =
     * 880.
     */
    private Comparator<Camera.Size> pictureSizeComparator = new SizeDistanceComparator(640, 480);

    private CameraSizeSelector() {
    }

    public static synchronized CameraSizeSelector getInstance() {
        if (instance == null) {
            instance = new CameraSizeSelector();
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    /**
     * 选择接近640x480且宽高比合适的图片尺寸
     */
    public Size pickPictureSize(List<Size> pictureSizes, float scWtoH, int maxWidth) {
        if (pictureSizes == null) {
            return null;
        }
        // Sorts the caller's list in place, so the caller sees the new order.
        Collections.sort(pictureSizes, pictureSizeComparator);
        //按与640x480的距离遍历，找到宽高比合适、width不小于maxWidth的第一个size
        int index = 0;
        for (Size size : pictureSizes) {
            // maxWidth acts as a minimum width here. For example, with scWtoH 1.333, a 640x480
            // size matches when maxWidth is 640 or less.
            if (size.width >= maxWidth && isRatioMatch(size, scWtoH)) {
                LogUtil.i("PictureSize : w = " + size.width + "h = " + size.height);
                return pictureSizes.get(index);
            }
            index++;
        }
        // Reached only when nothing matched, with index equal to the list size, so the result
        // falls back to the size closest to 640x480. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        return pictureSizes.get(index == pictureSizes.size() ? 0 : index);
    }



    /**
     * 寻找预览效果最好的Size
     */
    public Size pickPreviewSize(List<Size> supportedSizes, float screenWh, int maxShortSide, int minShortSide) {
        if (supportedSizes == null) {
            return null;
        }
        LogUtil.d("getPropPreviewSize, screenRatio=" + screenWh + ", maxShort=" + maxShortSide);
        if (LogUtil.enabled) {
            for (Size size : supportedSizes) {
                LogUtil.d("w=" + size.width + ",h=" + size.height);
            }
        }

        //过滤出所有短边在minShortSide和maxShortSide之间的尺寸
        List<Size> properSizes = new LinkedList<Size>();
        properSizes.addAll(this.filterSizesByShortSide(supportedSizes, maxShortSide, minShortSide));
        if (properSizes.size() == 0) {
            //如果不存在，取所有小于等于最大短边的size
            properSizes.addAll(this.filterSizesByShortSide(supportedSizes, maxShortSide, 0));
        }
        if (properSizes.size() == 0) {
            //如果依然不存在，取全部
            properSizes.addAll(supportedSizes);
        }

        //按与屏幕比例的差距从小到大排序
        Collections.sort(properSizes, new RatioComparator(screenWh));
        // An empty supportedSizes list leaves properSizes empty, and get(0) then throws
        // IndexOutOfBoundsException.
        LogUtil.i("PreviewSize:w = " + properSizes.get(0).width + "h = " + properSizes.get(0).height);
        return properSizes.get(0);
    }

    /**
     * 过滤出所有短边在minShort和maxShort之间的尺寸
     *
     * @param previewSizes 所有的预览尺寸列表
     * @param maxShort     允许的最大的短边
     * @param minShort     允许的最小的短边
     * @return 满足条件的尺寸列表
     */
    List<Size> filterSizesByShortSide(List<Camera.Size> previewSizes, int maxShort, int minShort) {
        List<Size> result = new ArrayList<>();
        if (previewSizes != null) {
            for (Size size : previewSizes) {
                // Both bounds are inclusive. For example, 1280x720 has a short side of 720 and
                // passes with maxShort 720 and minShort 480.
                if (Math.min(size.width, size.height) <= maxShort && Math.min(size.width, size.height) >= minShort) {
                    result.add(size);
                }
            }
        }
        return result;
    }

    /**
     * 判断宽高比是否相等（误差在0.05以内）
     */
    public boolean isRatioMatch(Size size, float scWtoH) {
        // 1280x720 gives 1.778, which matches a target of 1.778 but not 1.333. A zero height gives
        // Infinity or NaN, which never matches.
        float ratio = (float) size.width / (size.height);
        return Math.abs(ratio - scWtoH) <= 0.05;
    }

    /**
     * 按与目标宽高比的差距比较尺寸
     */
    public class RatioComparator implements Comparator {

        protected float targetRatio = -1;

        public RatioComparator(float ratio) {
            this.targetRatio = ratio;
        }

        public int compareRatio(Size a, Size b) {
            // A zero-sized first argument always compares as smaller, so such entries sort toward
            // the front.
            if (a.width == 0 || a.height == 0) {
                return -100000;
            }
            if (b.width == 0 || b.height == 0) {
                return 100000;
            }
            // Each size scores 1000 times the smaller of |w/h - target| and |h/w - target|, so
            // orientation does not matter. With target 0.5625, 1280x720 scores 0 and 640x480
            // scores 187.5 (0.75 - 0.5625). The difference is truncated to int, so gaps under 1
            // compare as equal.
            return (int) (1000 * Math.min(Math.abs((a.width * 1f) / (a.height) - targetRatio),
                    Math.abs((a.height * 1f) / (a.width) - targetRatio))
            - 1000 * Math.min(Math.abs((b.width * 1f) / (b.height) - targetRatio),
                    Math.abs((b.height * 1f) / (b.width) - targetRatio)));
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareRatio((Size) arg0, (Size) arg1);
        }

    }

    /**
     * 按与目标宽高的距离比较尺寸
     */
    public class SizeDistanceComparator implements Comparator {

        protected int targetWidth = -1;
        protected int targetHeight = -1;

        public SizeDistanceComparator(int width, int height) {
            this.targetWidth = width;
            this.targetHeight = height;
        }

        public int compareBySize(Size a, Size b) {
            int distA = 0;
            int distB = 0;
            // A target dimension of zero or less is left out of the distance.
            if (targetWidth > 0) {
                distA += Math.abs(targetWidth - a.width);
                distB += Math.abs(targetWidth - b.width);
            }
            if (targetHeight > 0) {
                distA += Math.abs(targetHeight - a.height);
                distB += Math.abs(targetHeight - b.height);
            }
            return distA - distB;
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareBySize((Size) arg0, (Size) arg1);
        }
    }
}
