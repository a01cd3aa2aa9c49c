/*
 * Turns a MediaId into a compact MessagePack-style array. encode decides the element count and
 * writes the header, the type code, the sequence and the optional burn flag, then height, width
 * and random factor when both dimensions are positive. The write helpers pick the shortest integer
 * form and append to one ByteArrayOutputStream that is never reset. Use a fresh instance per
 * MediaId, because a second call returns the earlier bytes followed by the new ones.
 */
package com.alibaba.wukong.im;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serializes a {@link MediaId} into a compact MessagePack-style byte array.
 */
public class MessageEncoder {
    protected final ByteArrayOutputStream byteStream;
    protected final DataOutput dataOutput;

    public MessageEncoder() {
        this.byteStream = new ByteArrayOutputStream();
        this.dataOutput = new DataOutputStream(this.byteStream);
    }

    private void writeArrayHeader(int size) throws IOException {
        if(size < 16) {
            // encode passes at most 5, so the header is always one byte; for example, size 4 gives
            // 0x94.
            this.dataOutput.writeByte((byte)(-112 | size));
        } else if(size < 65536) {
            this.writeByteAndShort((byte)-36, (short)size);
        } else {
            this.writeByteAndInt((byte)-35, size);
        }

    }

    private void writeBoolean(boolean v) throws IOException {
        if(v) {
            this.dataOutput.writeByte(-61);
        } else {
            this.dataOutput.writeByte(-62);
        }

    }

    private void writeByte(byte u8) throws IOException {
        // Bytes from -32 to 127 are written as-is as fixints, and anything lower gets the 0xD0
        // int8 prefix; for example, -100 becomes 0xD0 0x9C.
        if(u8 < -32) {
            this.writeByteAndByte((byte)-48, u8);
        } else {
            this.dataOutput.writeByte(u8);
        }

    }

    private void writeByteAndByte(byte b, byte u8) throws IOException {
        this.dataOutput.write(b);
        this.dataOutput.write(u8);
    }

    private void writeByteAndInt(byte b, int i) throws IOException {
        this.dataOutput.write(b);
        this.dataOutput.writeInt(i);
    }

    private void writeByteAndLong(byte b, long i) throws IOException {
        this.dataOutput.write(b);
        this.dataOutput.writeLong(i);
    }

    private void writeByteAndShort(byte b, short i) throws IOException {
        this.dataOutput.write(b);
        this.dataOutput.writeShort(i);
    }

    private void writeByteArray(byte[] bytes, int offset, int length) throws IOException {
        if(length < 32) {
            // A length below 32 fits in the lead byte, so a 16-byte array starts with 0xB0. Longer
            // arrays use 0xDA with a 16-bit length or 0xDB with a 32-bit length.
            this.dataOutput.writeByte((byte)(160 | length));
        } else if(length < 65536) {
            this.dataOutput.write(-38);
            this.dataOutput.writeShort(length);
        } else {
            this.dataOutput.write(-37);
            this.dataOutput.writeInt(length);
        }

        this.dataOutput.write(bytes, offset, length);
    }

    private void writeInt(int i) throws IOException {
        // Values below -32 take the smallest signed form (0xD0, 0xD1 or 0xD2). Other values take a
        // fixint or the unsigned 0xCC, 0xCD or 0xCE form; for example, 200 becomes 0xCC 0xC8.
        if(i < -32){
            if(i < -32768){
                this.writeByteAndInt((byte)-46,i);
            }else if(i < -128){
                this.writeByteAndShort((byte)-47, (short)i);
            }else{
                this.writeByteAndByte((byte)-48, (byte)i);
            }
        }else if(i < 128){
            this.writeByte((byte)i);
        }else if(i < 256) {
            this.writeByteAndByte((byte)-52, (byte)i);
        }else if(i < 65536){
            this.writeByteAndShort((byte)-51, (short)i);
        }else{
            this.writeByteAndInt((byte)-50,i);
        }

    }

    private void writeLong(long i) throws IOException {
        if(i < -32L) {
            if(i < -32768L) {
                if(i < -2147483648L) {
                    this.writeByteAndLong((byte)-45, i);
                } else {
                    this.writeByteAndInt((byte)-46, (int)i);
                }
            } else if(i < -128L) {
                this.writeByteAndShort((byte)-47, (short)((int)i));
            } else {
                this.writeByteAndByte((byte)-48, (byte)((int)i));
            }
        } else if(i < 128L) {
            this.writeByte((byte)((int)i));
        } else if(i < 65536L) {
            if(i < 256L) {
                this.writeByteAndByte((byte)-52, (byte)((int)i));
            } else {
                this.writeByteAndShort((byte)-51, (short)((int)i));
            }
        } else if(i < 4294967296L) {
            this.writeByteAndInt((byte)-50, (int)i);
        } else {
            this.writeByteAndLong((byte)-49, i);
        }

    }

    private void writeShort(short i) throws IOException {
        if(i < -32) {
            if(i < -128) {
                this.writeByteAndShort((byte)-47, i);
            } else {
                this.writeByteAndByte((byte)-48, (byte)i);
            }
        } else if(i < 128) {
            this.writeByte((byte)i);
        } else if(i < 256) {
            this.writeByteAndByte((byte)-52, (byte)i);
        } else {
            this.writeByteAndShort((byte)-51, i);
        }

    }

    public byte[] encode(MediaId mediaId) throws IOException {
        int count = 2;
        if (mediaId.isBurn()) {
            ++count;
        }

        // Dimensions count only when both are positive, adding two elements. With burn alone,
        // count is 3, so the count >= 4 check below skips height and width.
        if (mediaId.getHeight() > 0 && mediaId.getWidth() > 0) {
            count += 2;
        }

        this.writeArrayHeader(count);
        // Every type code from -1 to 31 fits in one fixint byte; for example, FILE_UNKNOWN becomes
        // 0xFF.
        this.writeShort((short)mediaId.getType().getValue());
        this.writeLong(mediaId.getSequence());
        if (mediaId.isBurn()) {
            this.writeBoolean(mediaId.isBurn());
        }

        if (count >= 4) {
            this.writeInt(mediaId.getHeight());
            this.writeInt(mediaId.getWidth());
            // The random factor is written after width without being counted in the header; the
            // decoder recognizes it by its lead byte.
            if (mediaId.getRandomFactor() != null) {
                this.writeByteArray(mediaId.getRandomFactor(),0,mediaId.getRandomFactor().length);
            }
        }

        byte[] ret = this.byteStream.toByteArray();
        this.byteStream.close();
        return ret;
    }
}
