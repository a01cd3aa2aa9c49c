package com.alibaba.mobileim.channel.itf;

/**
 * A reply of the channel's server that is read from the reply's bytes: unpackData answers 0 when
 * the bytes were read, else an error code.
 */
public abstract class ItfPacker {

    public abstract int unpackData(byte[] data);
}
