/*
 * Reads the whole stream into memory, parses the GIF header with Glide's parser, then steps
 * Glide's StandardGifDecoder through every frame and keeps a copy of each frame with its delay.
 * read returns one of the three status codes, and getFrames returns the list itself. Because the
 * list is not cleared at the start of read, frames from repeated reads on one instance accumulate.
 * The nested provider hands the decoder new bitmaps and arrays and recycles the bitmaps it
 * releases.
 */
package com.alibaba.mobileim.fundamental.graphic;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a whole GIF into its frames (Glide's GIF decoder does the decoding).
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    private final List<GifFrame> frames = new ArrayList<GifFrame>();

    /**
     * Reads the GIF and decodes every frame: STATUS_OK, STATUS_FORMAT_ERROR for data that is no
     * GIF, STATUS_OPEN_ERROR when the stream cannot be read (then there are no frames).
     */
    public int read(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            // Copies the stream in 8192-byte chunks until read returns -1; the stream is not
            // closed here.
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // An IOException returns before any decoding, leaving the frame list as it was.
            return STATUS_OPEN_ERROR;
        }
        byte[] data = out.toByteArray();
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        // A header status other than OK, or zero frames, gives STATUS_FORMAT_ERROR before any
        // decoder is built.
        if (header.getStatus() != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            return STATUS_FORMAT_ERROR;
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider(), header, java.nio.ByteBuffer.wrap(data));
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // advance must come before getNextFrame, so the first pass moves onto frame 0;
            // getNextDelay then gives that frame's delay in milliseconds.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame != null) {
                // A frame for which getNextFrame returns null is skipped, so the list can be
                // shorter than the frame count; each kept frame is an immutable ARGB_8888 copy,
                // independent of the decoder's own bitmaps.
                frames.add(new GifFrame(frame.copy(Bitmap.Config.ARGB_8888, false), decoder.getNextDelay()));
            }
        }
        // clear hands the decoder's buffers back through the provider, which recycles the bitmaps,
        // so only the copies above stay usable.
        decoder.clear();
        return STATUS_OK;
    }

    public List<GifFrame> getFrames() {
        return frames;
    }

    private static class SimpleBitmapProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {

        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
            bitmap.recycle();
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        /**
         * Byte and int arrays are not pooled; once released they are left to the garbage
         * collector.
         */
        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
