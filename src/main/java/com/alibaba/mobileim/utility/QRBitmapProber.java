package com.alibaba.mobileim.utility;

/**
 * Looks for a QR code in a picture file. This build has no QR decoding library (the kit's
 * decoder is not available; com.google.zxing:core would do it), so every picture reports that it
 * holds no code and the viewer offers no QR action.
 */
public class QRBitmapProber {

    /** The text of the QR code in the picture, or null when there is none. */
    public static String probeBitmap(String filePath) {
        return null;
    }
}
