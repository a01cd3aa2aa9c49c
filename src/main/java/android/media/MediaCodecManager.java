/*
 * Encodes PCM into AMR frames with an Android MediaCodec encoder for the "audio/3gpp" type and
 * appends each encoded frame to one file. The constructor opens the file for appending and starts
 * the encoder. Every later pcm2Amr call feeds its bytes in 320-byte slices and writes out whatever
 * output is ready.
 */
package android.media;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaCodecManager {
    private MediaCodec mMediaCodec;
    private MediaFormat mMediaFormat;
    private FileOutputStream mOutputStream;
    private static final int SAMPLE_RATE = 8000;
    /**
     * Passed to createAudioFormat as the channel count.
     */
    private static final int CHANNEL_CONFIG = 2;
    /**
     * Bytes of PCM given to the encoder per input buffer.
     */
    private static final int UNIT = 320;

    public MediaCodecManager(String path) {
        initMediaFormat(path);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void pcm2Amr(byte[] pcmBuffer) {
        int dataLen = pcmBuffer.length;
        Log.d("asr", "start pcm2Amr, dataLen = " + dataLen);
        int i = 0;
        int outputBufferIndex = 0;
        int write = 0;
        // An exception in one pass is logged and the loop goes on with the next slice.
        while (i < dataLen) try {
            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(0);
            int currentLen = UNIT;
            // The last slice is shorter: 1000 bytes go in as 320, 320, 320 and 40.
            if (dataLen - i < currentLen) {
                currentLen = dataLen - i;
            }
            if (inputBufferIndex >= 0) {
                ByteBuffer byteBuffer =
                        mMediaCodec.getInputBuffer(inputBufferIndex);
                ((Buffer) byteBuffer).clear();
                byteBuffer.put(pcmBuffer, i, currentLen);
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, UNIT, 0, 0);
            }
            i += UNIT;

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            Log.v("asr", "inputBufferIndex = " + inputBufferIndex
                    + ", outputBufferIndex = " + outputBufferIndex + ", currentLen = " + i);
            // A negative index means no output is ready at that moment, so draining stops until
            // the next slice.
            while (outputBufferIndex >= 0) {
                // Only the bytes from offset to offset plus size hold encoded data, so position
                // and limit are set to that range before copying.
                ByteBuffer outByteBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);
                ((Buffer) outByteBuffer).position(bufferInfo.offset);
                ((Buffer) outByteBuffer).limit(bufferInfo.offset + bufferInfo.size);
                byte[] outData = new byte[bufferInfo.size];
                outByteBuffer.get(outData);
                ((Buffer) outByteBuffer).clear();

                write++;
                Log.v("asr", write + "-------outDataLen = " + outData.length);
                mOutputStream.write(outData);
                // Returns the buffer to the codec so it can be reused for later output.
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }

        } catch (Exception e) {
            Log.e("asr", "pcm2Amr", e);
        }

        Log.d("asr", "finish pcm2Amr");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaFormat(String path) {
        try {
            // Opens in append mode, so frames follow any content already in the file.
            mOutputStream = new FileOutputStream(path, true);
            mMediaCodec = MediaCodec.createEncoderByType("audio/3gpp");
            mMediaFormat = MediaFormat.createAudioFormat("audio/3gpp", SAMPLE_RATE, CHANNEL_CONFIG);
            mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 67000);
            mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
        } catch (Exception e) {
            Log.e("asr", e.toString());
        }
    }
}
