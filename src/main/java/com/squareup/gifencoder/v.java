package com.squareup.gifencoder;

import java.io.IOException;
import java.io.OutputStream;

/** Writes headers specifying that the GIF should be looping. */
final class v {
    private v() {}

    private static final int a = 0x21;          // Extension introducer.
    private static final int b = 0xFF;          // Application extension label.
    private static final String c = "NETSCAPE2.0";
    private static final int d = 3;             // Block size.
    private static final int e = 1;             // Loop sub-block id.
    private static final int f = 0;             // Block terminator.

    static void a(
            OutputStream outputStream, int loopRepetitions) throws IOException {
        outputStream.write(a);
        outputStream.write(b);
        // Length byte before the identifier, 11 for this 11-character string.
        outputStream.write(c.length());
        w.a(outputStream, c);
        outputStream.write(d);
        outputStream.write(e);
        // Repetition count as a little-endian 16-bit value. Bits above the low 16 are dropped.
        w.c(outputStream, loopRepetitions);
        // Closes the sub-block chain.
        outputStream.write(f);
    }
}
