// Stand-in for the LWP pack library's codec: turns models into wire bytes and back.
package com.selrovel.pack.common;

import java.lang.reflect.Type;

public interface Cast {
    /** Encodes a model, a list or a map; compress is kept for the callers' shape and does nothing. */
    byte[] cast(Object value, boolean compress) throws Exception;

    /** Decodes bytes as the given type; null bytes give null. */
    Object cast(byte[] data, Type type) throws Exception;

    /** Decodes an argument list encoded from an Object[] as the given types. */
    Object[] cast(byte[] data, Type[] types) throws Exception;
}
