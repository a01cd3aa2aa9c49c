/*
 * Writes the GIF application extension that makes an animation loop. The bytes go in a fixed
 * order: the introducer and label, the identifier prefixed by its length, a sub-block holding the
 * repetition count, and the terminator. The class cannot be instantiated; its one static method
 * writes straight to the caller's stream.
 */
package com.squareup.gifencoder;

import java.io.IOException;
import java.io.OutputStream;

/** Writes headers specifying that the GIF should be looping. */
final class LoopingExtensionBlock {
    private LoopingExtensionBlock() {}

    private static final int EXTENSION_INTRODUCER = 0x21;          // Extension introducer.
    private static final int APPLICATION_EXTENSION_LABEL = 0xFF;          // Application extension label.
    private static final String APPLICATION_IDENTIFIER = "NETSCAPE2.0";
    private static final int BLOCK_SIZE = 3;             // Block size.
    private static final int LOOP_SUB_BLOCK_ID = 1;             // Loop sub-block id.
    private static final int BLOCK_TERMINATOR = 0;             // Block terminator.

    static void write(
            OutputStream outputStream, int loopRepetitions) throws IOException {
        outputStream.write(EXTENSION_INTRODUCER);
        outputStream.write(APPLICATION_EXTENSION_LABEL);
        // The length byte comes from the identifier itself, so the string's eleven characters give
        // a prefix of 11.
        outputStream.write(APPLICATION_IDENTIFIER.length());
        Streams.writeAsciiString(outputStream, APPLICATION_IDENTIFIER);
        // Counts the bytes that follow in this sub-block: the id byte plus the two bytes of the
        // repetition count.
        outputStream.write(BLOCK_SIZE);
        outputStream.write(LOOP_SUB_BLOCK_ID);
        Streams.writeShort(outputStream, loopRepetitions);
        outputStream.write(BLOCK_TERMINATOR);
    }
}
