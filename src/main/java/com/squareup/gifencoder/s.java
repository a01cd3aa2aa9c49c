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
public final class s implements com.squareup.gifencoder.c_2 {

    public static final s a = new s();

    private s() {}

    @Override public Set<com.squareup.gifencoder.b_2> quantize(t<com.squareup.gifencoder.b_2> colors, int maxColors) {
        // Ordered widest-range first. A TreeSet drops any box that compares as 0 to one already
        // held, so the tie-break must tell distinct boxes apart.
        TreeSet<a_2> colorBoxes = new TreeSet<>(new b_2());
        colorBoxes.add(new a_2(colors));  //添加一个盒子
        // Each pass removes one box and adds two, so the count grows by one. With maxColors of 1
        // or less no split happens and one centroid comes back.
        while (colorBoxes.size() < maxColors) { //只要盒子数量少于目标颜色数量 就继续切分
            a_2 boxToSplit = colorBoxes.pollFirst();  //取出分量范围最大的盒子 同时从集合中移除
            colorBoxes.addAll(boxToSplit.b());         //切分后的盒子重新装载回去
        }
        Set<com.squareup.gifencoder.b_2> resultColors = new HashSet<>();
        for (a_2 colorBox : colorBoxes) {
            resultColors.add(com.squareup.gifencoder.b_2.getCentroid(colorBox.a));
        }
        return resultColors;
    }

    //颜色盒子:按照范围最大的分量进行区间分割
    private static final class a_2 {
        final t<com.squareup.gifencoder.b_2> a;   //盒子中的颜色
        double b;     //最大的分量范围
        int c;        //范围最大的分量

        a_2(t<com.squareup.gifencoder.b_2> colors) {
            this.a = colors;
            // Starts below any real range, so the first channel always wins. Ties keep the lower
            // channel index because the test is strict.
            b = -1;
            //找出范围最大的分量
            for (int i = 0; i < 3; ++i) {
                double range = a(i);  //每个分量的范围
                if (range > b) {
                    b = range;
                    c = i;
                }
            }
        }

        //获取分量的范围    利用max和min 做最大最小筛选
        double a(int channel) {
            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            for (com.squareup.gifencoder.b_2 color : a) {
                min = Math.min(min, color.getComponent(channel));
                max = Math.max(max, color.getComponent(channel));
            }
            // For an empty box this is -Infinity, so the constructor keeps b at -1 and c at 0.
            return max - min;
        }

        //盒子切分   在范围最大的分量的中位处切成两个盒子
        Collection<a_2> b() {
            //copy上色彩集合
            List<com.squareup.gifencoder.b_2> sortedColors = new ArrayList<>(a);
            //按范围最大的分量排序
            Collections.sort(sortedColors, new c_2(c));
            //计算中间位置 奇数时向下取整
            int median = sortedColors.size() / 2;
            //创建新的盒子
            return Arrays.asList(
                    new a_2(new j<com.squareup.gifencoder.b_2>(sortedColors.subList(0, median))),
                    new a_2(new j<com.squareup.gifencoder.b_2>(sortedColors.subList(median, sortedColors.size())))
            );
        }
    }

    //按分量范围从大到小排序, 相等时交给通用比较器区分
    static final class b_2 implements Comparator<a_2> {
        @Override public int compare(a_2 first, a_2 second) {
            // second minus first puts the larger range first.
            double diff = second.b - first.b;
            if (diff == 0) return com.squareup.gifencoder.a_2.c.compare(first, second);
            // signum rather than a plain cast: casting a diff of 0.4 to int gives 0, which would
            // count as equal.
            return (int) Math.signum(diff);
        }
    }

    //按指定分量排序, 相等时交给通用比较器区分
    static final class c_2 implements Comparator<com.squareup.gifencoder.b_2> {
        final int c;

        c_2(int channel) {
            this.c = channel;
        }

        @Override public int compare(com.squareup.gifencoder.b_2 first, com.squareup.gifencoder.b_2 second) {
            // Ascending by the chosen channel.
            double diff = first.getComponent(c) - second.getComponent(c);
            if (diff == 0) return com.squareup.gifencoder.a_2.c.compare(first, second);
            return (int) Math.signum(diff);
        }
    }
}
