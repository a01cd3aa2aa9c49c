// Stand-in for the SSRC sample-rate converter that the speech-to-text recorder uses: halves the
// rate of 16-bit little-endian mono PCM (16 kHz to the 8 kHz of AMR-NB) by averaging each pair of
// samples. Chunks are converted one after another; an odd trailing byte or sample waits for the
// next chunk.
package android.media.resample;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class SSRC {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] output = new byte[0];

    public SSRC() throws IOException {
    }

    public void downsample(int index, InputStream in, OutputStream out, boolean isFirst, boolean isLast) throws IOException {
        if (isFirst) pending.reset();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) pending.write(buffer, 0, n);
        byte[] data = pending.toByteArray();
        int usable = data.length - data.length % 4;
        byte[] converted = new byte[usable / 2];
        for (int i = 0, o = 0; i < usable; i += 4, o += 2) {
            int a = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            int b = (short) ((data[i + 2] & 0xff) | (data[i + 3] << 8));
            int avg = (a + b) / 2;
            converted[o] = (byte) avg;
            converted[o + 1] = (byte) (avg >> 8);
        }
        out.write(converted);
        pending.reset();
        if (!isLast) pending.write(data, usable, data.length - usable);
    }

    public void finishDownsample(File file) throws IOException {
        output = Files.readAllBytes(file.toPath());
    }

    public byte[] getOutputBuffer() {
        return output;
    }
}
