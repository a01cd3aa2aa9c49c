/*
 * Static helpers in three groups: copying assets to files, creating or filling OpenGL ES textures,
 * and reading the current framebuffer back into a Bitmap or file. Texture helpers generate a name,
 * bind it, set filters and upload through GLUtils.texImage2D; only createTexture2D unbinds
 * afterwards. The readback helpers allocate width * height * 4 bytes, read RGBA from the
 * lower-left corner and copy the bytes into an ARGB_8888 bitmap. GL helpers need a current GL
 * context on the calling thread.
 */
package com.taobao.android.librace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TextureUtil {

    public static String LOG_TAG = "RaceUtil";


    /**
     * Copies one asset file in 1 KiB chunks; the parent directory of outPath must already exist
     * because nothing creates it, and any IOException goes to the caller.
     */
    public static void copyAssetResource2File(Context context, String srcPath, String outPath) throws IOException {
        InputStream in = context.getAssets().open(srcPath);
        File outFile = new File(outPath);
        FileOutputStream out = new FileOutputStream(outFile);
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
        in.close();
        out.close();
        outFile.setReadable(true);
    }

    /**
     * Walks the asset tree recursively and swallows every exception, so a caller gets no signal of
     * failure beyond the printed stack trace.
     */
    public static void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        Log.i(LOG_TAG, "copyFiles() inPath:" + oldPath + ", outPath:" + newPath);
        try {
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            // AssetManager.list returns an empty array for a plain file, so an empty listing is
            // treated as a file and opened; a path that does not exist also lists empty, then
            // fails in open, and the catch absorbs that.
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();
                for (String fileName : fileNames) {
                    // Child paths are joined with a slash, so oldPath res and entry a.png give
                    // res/a.png on both sides.
                    copyFilesFromAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建纹理
     */
    public static int createTexture2D(boolean external) {
        // Returns a configured but empty texture: no image data is supplied here, so something
        // else must fill it before it is sampled.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);// 创建纹理

        int rgbTextureTarget = GLES20.GL_TEXTURE_2D;
        if (external) {
            rgbTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }

        GLES20.glBindTexture(rgbTextureTarget, texture[0]);  // 绑定纹理
        GLES20.glTexParameterf(rgbTextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);  // 纹理缩小算法
        GLES20.glTexParameterf(rgbTextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);  // 纹理放大算法
        // Clamp-to-edge is the only wrap mode external OES textures accept, and together with the
        // non-mipmap filters it keeps non-power-of-two 2D textures usable in ES 2.0.
        GLES20.glTexParameterf(rgbTextureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);  // x方向外的值
        GLES20.glTexParameterf(rgbTextureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);  // y方向外的值
        // Binding 0 afterwards keeps later texture calls on this target from changing the new
        // texture by accident.
        GLES20.glBindTexture(rgbTextureTarget, 0);  // 取消纹理绑定

        return texture[0];
    }

    public static void deleteTexture(int id) {
        // glDeleteTextures takes an array, so the single id is wrapped; GL silently ignores 0 and
        // names that are not textures.
        int[] textures = new int[1];
        textures[0] = id;
        GLES20.glDeleteTextures(1, textures, 0);
    }


    public static int generateTextureWithBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(LOG_TAG, "Gen bitmap failed!");
            return -1;
        }
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);// 创建纹理

        int textureTarget = GLES20.GL_TEXTURE_2D;
        // The texture stays bound to GL_TEXTURE_2D after return, and no wrap mode is set, so the
        // GL defaults apply.
        GLES20.glBindTexture(textureTarget, texture[0]);

        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        return texture[0];
    }

    public static int generateTextureWithImage(String imagePath) {
        // A decode failure, such as a missing or unreadable file, gives -1 before any GL call.
        Bitmap srcBitmap = getBitmapByImagePath(imagePath);

        if (srcBitmap == null) {
            Log.e(LOG_TAG, "Gen bitmap failed!");
            return -1;
        }

        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);// 创建纹理

        int rgbTextureTarget = GLES20.GL_TEXTURE_2D;
        GLES20.glBindTexture(rgbTextureTarget, texture[0]);

        GLES20.glTexParameteri(rgbTextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);  // 纹理缩小算法
        GLES20.glTexParameteri(rgbTextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);  // 纹理放大算法

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, srcBitmap, 0);

        return texture[0];
    }

    public static Bitmap getBitmapByImagePath(String mImagePath) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // ARGB_8888 is requested so decoded pixels carry 8 bits per channel; decodeFile returns
        // null when the file is missing or cannot be decoded.
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(mImagePath, bitmapOptions);
    }


    /**
     * Reads textureWidth x textureHeight pixels of the current framebuffer from its lower-left
     * corner; for example, 720x1280 needs 3,686,400 bytes. GL returns the bottom row first, so the
     * bitmap's top row holds the framebuffer's bottom row.
     */
    public static Bitmap getBitmapFromTexture(String texturePath, int textureWidth, int textureHeight) {
        //申请内存,存放glReadPixels读出来的数据
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(textureWidth * textureHeight * 4);
        //按little-endian的方式来组织字节顺序
        pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
        //返回缓冲区的开始。缓冲区的位置设置为0，标记被丢弃。
        ((Buffer) pixelBuffer).rewind();
        //读出数据存放在pixelBuffer
        GLES20.glReadPixels(0, 0, textureWidth, textureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        // ARGB_8888 bitmaps store each pixel in memory as R, G, B, A bytes, so the RGBA readback
        // copies across unchanged.
        Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        ((Buffer) pixelBuffer).rewind();
        //将缓冲区的像素复制到bitmap
        bitmap.copyPixelsFromBuffer(pixelBuffer);

        return bitmap;
    }

    public static byte[] rgbaValuesFromBitmap(Bitmap bitmap) {
        // Drawing through an identity color matrix onto a new ARGB_8888 bitmap converts any source
        // config before getPixels.
        ColorMatrix cm = new ColorMatrix();
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        Bitmap rgbaBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(rgbaBitmap);
        Paint p = new Paint();
        p.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, p);

        int size = bitmap.getWidth() * bitmap.getHeight();
        int[] values = new int[size];
        rgbaBitmap.getPixels(values, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        byte[] bValues = new byte[size * 4];
        // Each pixel packs to four bytes in R, G, B order with source alpha dropped and 0xff
        // written instead; 0xFF336699 becomes 33 66 99 FF, and a 2x2 bitmap yields 16 bytes.
        for (int i = 0; i < size; ++i) {
            final int color = values[i];
            final int r = Color.red(color);
            final int g = Color.green(color);
            final int b = Color.blue(color);

            bValues[i * 4 + 0] = (byte) r;
            bValues[i * 4 + 1] = (byte) g;
            bValues[i * 4 + 2] = (byte) b;
            // The cast turns 0xff into -1 as a Java byte, but the stored bits stay 0xFF.
            bValues[i * 4 + 3] = (byte) 0xff;
        }
        return bValues;
    }


    /**
     * 将OpenGLES纹理保存成文件
     */
    public static void saveTextureDataToFile(String filePath, int textureWidth, int textureHeight) throws IOException {
        //申请内存,存放glReadPixels读出来的数据
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(textureWidth * textureHeight * 4);
        //按little-endian的方式来组织字节顺序
        pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
        //返回缓冲区的开始。缓冲区的位置设置为0，标记被丢弃。
        ((Buffer) pixelBuffer).rewind();
        //读出数据存放在pixelBuffer
        GLES20.glReadPixels(0, 0, textureWidth, textureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        // Declared outside the try so finally can close it even if bitmap creation or compression
        // throws; if the FileOutputStream constructor throws, bos stays null and nothing is
        // closed.
        BufferedOutputStream bos = null;
        try {
            //文件流
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            // PNG output ignores the quality value 90 passed below, so the written file is
            // lossless.
            Bitmap bmp = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
            ((Buffer) pixelBuffer).rewind();
            //将缓冲区的像素复制到bitmap
            bmp.copyPixelsFromBuffer(pixelBuffer);
            //将bitmap保存到一个文件
            bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
            //回收bitmap
            bmp.recycle();
        } finally {
            if (bos != null) bos.close();
        }
    }

    /**
     * Only the GL_TEXTURE_2D target is used, the binding is left in place, and filters are not
     * changed, unlike in updateTextureWithImage.
     */
    public static void updateTextureWithBitmap(Bitmap bitmap, int textureId) {
        if (bitmap == null) {
            Log.e(LOG_TAG, "Gen bitmap failed!");
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Decodes inline with the same options as getBitmapByImagePath; a decode failure logs and
     * returns before the texture is bound, leaving it untouched.
     */
    public static void updateTextureWithImage(String imagePath, int textureId) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap srcBitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
        if (srcBitmap == null) {
            Log.e(LOG_TAG, "Gen bitmap failed!");
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);  // 纹理缩小算法
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);  // 纹理放大算法
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, srcBitmap, 0);
    }
}
