// Stand-in for the LWP IDL library's model interface: a model is filled field by field from its wire ids.
package com.selrovel.idl;

public interface Marshal {
    void decode(int id, Object value);
}
