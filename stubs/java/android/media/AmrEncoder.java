// Stand-in for the IM kit's AMR-NB encoder (android.media.AmrEncoder, a native library): the AMR
// file header is written, but there is no encoder library here, so encoding PCM fails with an
// IOException (the recorder then logs it; on Android 7.1+ it encodes through MediaCodec instead).
package android.media;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AmrEncoder {
    private AmrEncoder() {}

    public static void CreateAmrFile(String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException ignored) {
        }
    }

    public static void pcm2Amr(InputStream pcm, String amrPath) throws IOException {
        throw new IOException("no AMR-NB encoder library");
    }
}
