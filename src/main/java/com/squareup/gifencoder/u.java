package com.squareup.gifencoder;

import java.util.Set;

/** Assigns each pixel to the color in a reduced set closest to the pixel's original color. */
public final class u implements e_2 {
    public static final u a = new u();

    private u() {}

    @Override public l dither(l source, Set<b_2> replacementColors) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Indexed [y][x], rows first, matching the loop order.
        b_2[][] targetPixels = new b_2[height][width];
        //获取每一个像素的色彩 然后从候选颜色中取最接近的色彩 填充
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Each pixel is mapped on its own, so no error is spread to neighbouring pixels.
                targetPixels[y][x] = source.getColor(x, y).getNearestColor(replacementColors);
            }
        }
        return l.fromColors(targetPixels);
    }
}
