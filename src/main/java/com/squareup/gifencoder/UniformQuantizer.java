/*
 * Builds a fixed grid palette from maxColors alone. It picks a level count for each channel near
 * the cube root and spreads the levels evenly from 0 to 1. For example, 256 gives an initialSize
 * of 6. Green becomes 7, because 7·6·6 = 252 is at most 256, and red stays 6, because 7·7·6 = 294
 * exceeds it. That yields 6·7·6 = 252 colors.
 */
package com.squareup.gifencoder;

import java.util.HashSet;
import java.util.Set;

//均值量化法
public final class UniformQuantizer implements ColorQuantizer {

    public static final UniformQuantizer INSTANCE = new UniformQuantizer();

    private UniformQuantizer() {}

    @Override public Set<Color> quantize(Multiset<Color> colors, int maxColors) {
        //每个分量的级数取颜色数量的立方根, 在不超过颜色数量的前提下尽量多给一级
        int initialSize = (int) Math.pow(maxColors, 1.0 / 3);
        int red;
        int green;
        int blue = initialSize;
        if ((initialSize + 1) * initialSize * initialSize <= maxColors) {
            green = initialSize + 1;
        } else {
            green = initialSize;
        }
        if ((initialSize + 1) * green * initialSize > maxColors) {
            red = initialSize;
        } else {
            red = initialSize + 1;
        }
        Set<Color> reducedColors = new HashSet<>();
        //各分量在 0~1 之间均匀取值
        for (int r = 0; r < red; ++r) {
            for (int g = 0; g < green; ++g) {
                for (int b = 0; b < blue; ++b) {
                    // Dividing by levels minus one puts the first level at 0 and the last at
                    // exactly 1. For example, 6 levels give steps of 0.2.
                    reducedColors.add(new Color(r / (red - 1.0), g / (green - 1.0), b / (blue - 1.0)));
                }
            }
        }
        return reducedColors;
    }
}
