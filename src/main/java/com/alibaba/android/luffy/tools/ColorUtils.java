/*
 * Blends two ARGB colors channel by channel by linear interpolation, working through "#AARRGGBB"
 * strings. The int overload formats both colors as hex, runs the string overload, logs the result
 * and parses it back with Color.parseColor.
 */
package com.alibaba.android.luffy.tools;

import android.graphics.Color;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class ColorUtils {


    public static int caculateColor(int atColor, int toColor, float fraction) {
        // %08x prints the int as unsigned 32-bit hex, so an opaque color, whose int value is
        // negative, still gives eight digits.
        String atColorHex = String.format("#%08x", atColor);
        String toColorHex = String.format("#%08x", toColor);
        String returnColorHex = caculateColor(atColorHex, toColorHex, fraction);
        LogUtils.i("color", "color " + returnColorHex);
        return Color.parseColor(returnColorHex);
    }

    /**
     * Forces one channel to two hex digits: 7 becomes "07", and a value past 255 keeps only its
     * last two digits, so 256 ("100") becomes "00".
     */
    public static String getHexString(int hex) {

        String hexString = Integer.toHexString(hex);
        if (hexString.length() == 1) {
            hexString = "0" + hexString;
        } else if (hexString.length() > 2) {
            LogUtils.i("color", "hexString.length > 2 before " + hexString);
            hexString = hexString.substring(hexString.length() - 2);
            LogUtils.i("color", "hexString.length > 2 after " + hexString);
        }
        return hexString;
    }


    public static String caculateColor(String atColorHex, String toColorHex, float fraction) {

        // Colors are expected as #AARRGGBB
        int atColorA = Integer.parseInt(atColorHex.substring(1, 3), 16);
        int atColorR = Integer.parseInt(atColorHex.substring(3, 5), 16);
        int atColorG = Integer.parseInt(atColorHex.substring(5, 7), 16);
        int atColorB = Integer.parseInt(atColorHex.substring(7), 16);

        int toColorA = Integer.parseInt(toColorHex.substring(1, 3), 16);
        int toColorR = Integer.parseInt(toColorHex.substring(3, 5), 16);
        int toColorG = Integer.parseInt(toColorHex.substring(5, 7), 16);
        int toColorB = Integer.parseInt(toColorHex.substring(7), 16);

        // Each channel is at + (to - at) * fraction, truncated toward zero; from #ff000000 to
        // #ffffffff at 0.5, red is 127.5, cast to 127, written "7f", giving "#ff7f7f7f".
        int returnColorA = (int) (atColorA + (toColorA - atColorA) * fraction);
        int returnColorR = (int) (atColorR + (toColorR - atColorR) * fraction);
        int returnColorG = (int) (atColorG + (toColorG - atColorG) * fraction);
        int returnColorB = (int) (atColorB + (toColorB - atColorB) * fraction);
        return "#" + getHexString(returnColorA) + getHexString(returnColorR) + getHexString(returnColorG) + getHexString(returnColorB);
    }
}
