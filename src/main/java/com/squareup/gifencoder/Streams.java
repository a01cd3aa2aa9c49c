package com.squareup.gifencoder;

import java.io.IOException;
import java.io.OutputStream;

/** Utility for writing ASCII text, RGB values and little-endian shorts to a stream. */
final class Streams {
    private Streams() {}

    static void writeAsciiString(OutputStream outputStream, String string) throws IOException {
        for (char letter : string.toCharArray()) {
            // write keeps only the low 8 bits of each char.
            outputStream.write(letter);
        }
    }

    static void writeRgb(OutputStream outputStream, int rgb) throws IOException {
        // Shifts pick each byte of a 0xRRGGBB value, since write drops higher bits: 0x123456
        // writes 0x12, 0x34, 0x56.
        outputStream.write(rgb >>> (2 * Byte.SIZE)); // Red.
        outputStream.write(rgb >>> Byte.SIZE);       // Green.
        outputStream.write(rgb);                     // Blue.
    }
    
    static void writeShort(OutputStream outputStream, int value) throws IOException {
        // For 300 this writes 0x2C, then 0x01.
        outputStream.write(value);        // LSB.
        outputStream.write(value >>> 8); // MSB.
    }
}
