package com.squareup.gifencoder;

import java.util.Set;

/** Assigns each pixel to the color in a reduced set closest to the pixel's original color. */
public final class NearestColorDitherer implements Ditherer {
    public static final NearestColorDitherer INSTANCE = new NearestColorDitherer();

    private NearestColorDitherer() {}

    @Override public Image dither(Image source, Set<Color> replacementColors) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Indexed [y][x], rows first, matching the loop order.
        Color[][] targetPixels = new Color[height][width];
        //获取每一个像素的色彩 然后从候选颜色中取最接近的色彩 填充
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Each pixel is mapped on its own, so no error is spread to neighbouring pixels.
                targetPixels[y][x] = source.getColor(x, y).getNearestColor(replacementColors);
            }
        }
        return Image.fromColors(targetPixels);
    }
}
