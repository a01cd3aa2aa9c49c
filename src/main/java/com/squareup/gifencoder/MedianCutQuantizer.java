/*
 * Reduces a multiset of colors to a palette by median-cut. It keeps a TreeSet of boxes ordered so
 * the box with the widest channel range comes first. It repeatedly removes that box and adds back
 * its two halves until the box count reaches maxColors. The centroid of each remaining box becomes
 * one palette color.
 */
package com.squareup.gifencoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 中值切分量化
 * 将颜色看成三维空间中的点, 以颜色的各分量为坐标轴
 * 反复在范围最大的分量上按中位数切分盒子, 最后取每个盒子的质心作为结果颜色
 */
public final class MedianCutQuantizer implements ColorQuantizer {

    public static final MedianCutQuantizer INSTANCE = new MedianCutQuantizer();

    private MedianCutQuantizer() {}

    /**
     * Each split removes one box and adds two, a net gain of one, so the loop stops at exactly
     * maxColors boxes. With a maxColors of 1 or less, the single starting box gives one centroid.
     * The result is a HashSet, so equal centroids merge.
     */
    @Override public Set<Color> quantize(Multiset<Color> colors, int maxColors) {
        TreeSet<ColorBox> colorBoxes = new TreeSet<>(new RangeComparator());
        colorBoxes.add(new ColorBox(colors));  //添加一个盒子
        while (colorBoxes.size() < maxColors) { //只要盒子数量少于目标颜色数量 就继续切分
            ColorBox boxToSplit = colorBoxes.pollFirst();  //取出分量范围最大的盒子 同时从集合中移除
            colorBoxes.addAll(boxToSplit.split());         //切分后的盒子重新装载回去
        }
        Set<Color> resultColors = new HashSet<>();
        for (ColorBox colorBox : colorBoxes) {
            resultColors.add(Color.getCentroid(colorBox.colors));
        }
        return resultColors;
    }

    //颜色盒子:按照范围最大的分量进行区间分割
    private static final class ColorBox {
        final Multiset<Color> colors;   //盒子中的颜色
        double largestRange;     //最大的分量范围
        int largestChannel;        //范围最大的分量

        /**
         * Starting at -1 lets any non-negative range win. The strict comparison keeps the lower
         * channel on ties; for example, ranges of 0.4, 0.4 and 0.1 pick channel 0.
         */
        ColorBox(Multiset<Color> colors) {
            this.colors = colors;
            largestRange = -1;
            //找出范围最大的分量
            for (int i = 0; i < 3; ++i) {
                double range = getRange(i);  //每个分量的范围
                if (range > largestRange) {
                    largestRange = range;
                    largestChannel = i;
                }
            }
        }

        //获取分量的范围    利用max和min 做最大最小筛选
        double getRange(int channel) {
            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            for (Color color : colors) {
                min = Math.min(min, color.getComponent(channel));
                max = Math.max(max, color.getComponent(channel));
            }
            // For an empty box this is -Infinity, so the constructor keeps largestRange at -1 and largestChannel at 0.
            return max - min;
        }

        //盒子切分   在范围最大的分量的中位处切成两个盒子
        Collection<ColorBox> split() {
            //copy上色彩集合
            List<Color> sortedColors = new ArrayList<>(colors);
            //按范围最大的分量排序
            Collections.sort(sortedColors, new ChannelComparator(largestChannel));
            //计算中间位置 奇数时向下取整
            int median = sortedColors.size() / 2;
            //创建新的盒子
            return Arrays.asList(
                    new ColorBox(new j<Color>(sortedColors.subList(0, median))),
                    new ColorBox(new j<Color>(sortedColors.subList(median, sortedColors.size())))
            );
        }
    }

    //按分量范围从大到小排序, 相等时交给通用比较器区分
    static final class RangeComparator implements Comparator<ColorBox> {
        /**
         * A positive diff means the second box is wider, so the first sorts after it. For example,
         * 0.2 against 0.5 gives signum(0.3) = 1, which puts the 0.5 box first for pollFirst. The
         * tie-break matters because TreeSet treats a comparison of 0 as a duplicate and would drop
         * the box.
         */
        @Override public int compare(ColorBox first, ColorBox second) {
            double diff = second.largestRange - first.largestRange;
            if (diff == 0) return com.squareup.gifencoder.a_2.c.compare(first, second);
            return (int) Math.signum(diff);
        }
    }

    //按指定分量排序, 相等时交给通用比较器区分
    static final class ChannelComparator implements Comparator<Color> {
        final int channel;

        ChannelComparator(int channel) {
            this.channel = channel;
        }

        /**
         * Orders colors by ascending value of one channel, so split takes the lower half first.
         * For example, 5 colors give a median of 2 and halves of 2 and 3.
         */
        @Override public int compare(Color first, Color second) {
            double diff = first.getComponent(channel) - second.getComponent(channel);
            if (diff == 0) return com.squareup.gifencoder.a_2.c.compare(first, second);
            return (int) Math.signum(diff);
        }
    }
}
