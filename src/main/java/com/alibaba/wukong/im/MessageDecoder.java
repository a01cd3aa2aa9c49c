/*
 * Parses the byte layout that MessageEncoder produces back into a MediaId. decode reads an array
 * header, then the type code and sequence, and, for arrays of more than two elements, an optional
 * burn flag, height, width and a random-factor byte array. readNumber turns one MessagePack
 * integer into a long, given its already-read lead byte. All reads share one DataInputStream, so
 * bytes are consumed strictly in order and decode runs once per instance.
 */
package com.alibaba.wukong.im;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a {@link MediaId} back from the MessagePack-style layout written by {@link MessageEncoder}.
 */
public class MessageDecoder {
    private final DataInputStream dataInput;

    public MessageDecoder(byte[] bytes) {
        this.dataInput = new DataInputStream(new ByteArrayInputStream(bytes));
    }

    private int readUnsignedShort() throws IOException {
        int value = this.getShort();
        // Converts the signed short to the range 0..65535; for example, 0xFFFF reads as -1 and
        // becomes 65535.
        return value < 0 ? value + 65536 : value;
    }

    private void close() throws IOException {
        this.dataInput.close();
    }

    private byte getByte() throws IOException {
        return this.dataInput.readByte();
    }

    private int getInt() throws IOException {
        return this.dataInput.readInt();
    }

    private long getLong() throws IOException {
        return this.dataInput.readLong();
    }

    private short getShort() throws IOException {
        return this.dataInput.readShort();
    }

    private long readNumber(int b) throws IOException {
        // b often arrives sign-extended from a byte, so a negative fixint such as 0xFF is -1 and
        // is returned unchanged. Values 0..127 are positive fixints.
        if ((b & 128) == 0 || (b & 224) == 224) {
            return (long) b;
        }
        switch (b & 255) {
            case 204:
                return (long) (getByte() & 255);
            case 205:
                return (long) (getShort() & '\uffff');
            case 206:
                return (long) this.getInt() & 4294967295L;
            case 207:
                return getLong();
            case 208:
                return (long) getByte();
            case 209:
                return (long) getShort();
            case 210:
                return (long) getInt();
            case 211:
                return getLong();
            default:
                throw new IOException("Invalid byte: " + b);
        }
    }

    private byte[] readBytes(int h) throws IOException {
        int len;
        if ((h & 224) == 160) {
            len = h & 31;
        } else {
            switch (h & 255) {
                case 218:
                    len = this.readUnsignedShort();
                    break;
                case 219:
                    len = this.getInt();
                    break;
                default:
                    throw new IOException("Invalid Array count: " + h);
            }
        }
        if (len == 0) return new byte[0];
        // For a ByteArrayInputStream, available() is the count of unread bytes, so a length the
        // input cannot hold is refused before allocating.
        if (len < 0 || len > this.dataInput.available()) {
            throw new IOException("Invalid byte array length: " + len);
        }

        byte[] data = new byte[len];
        this.dataInput.read(data, 0, len);
        return data;
    }

    private byte readByte() throws IOException {
        int value = this.dataInput.read();
        // At end of input this yields -1, which readNumber treats as the negative fixint -1
        // instead of throwing.
        return value < 0 ? -1 : (byte) value;
    }

    public MediaId decode() throws IOException, MediaException {
        int h = getByte();
        int count;
        if ((h & 240) == 144) {
            count =  h & 15;
        } else {
            count = 0;
        }

        // Only the fixarray headers 0x91 to 0x95 pass this check; any other first byte gives count
        // 0 and is rejected.
        if (count <= 0 || count > 5) {
            throw new MediaException("count: " + count);
        }

        short type = (short)((int) this.readNumber(this.readByte()));
        MediaId mediaId = new MediaId(MediaType2.fromValue(type));
        mediaId.setSequence(this.readNumber(this.readByte()));
        if (count > 2) {
            int b = readByte() & 255;
            int height, width;
            // 0xC3 is the true marker that is written only for burned ids. Otherwise this byte
            // already begins the height and is handed to readNumber directly.
            if (b == 195) {
                mediaId.setBurn(true);
                height = (int) this.readNumber(readByte());
                width = (int) this.readNumber(readByte());
            }else {
                height = (int) this.readNumber(b);
                width = (int) this.readNumber(readByte());
            }
            mediaId.setHeight(height);
            mediaId.setWidth(width);
            int randomHeader = readByte() & 255;
            // Only these three lead bytes trigger reading a byte array; any other byte leaves the
            // random factor unset.
            if (randomHeader == 219 || randomHeader == 160 || randomHeader == 218) {
                mediaId.setRandomFactor(readBytes(randomHeader));
            }
        }
        close();
        return mediaId;
    }
}
