/*
 * Lets a JSON object travel inside Java serialization. Writing stores its whole text as one UTF
 * string. Reading parses that text and copies each key and value into this object. Only the text
 * crosses the stream, so values come back as whatever JSONObject parses them to.
 */
package com.alibaba.mobileim.utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject that a serialized message can carry: it is written as its JSON text and read back
 * from it.
 */
public class SerializableJSONObject extends JSONObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public SerializableJSONObject(String json) throws JSONException {
        super(json);
    }

    public SerializableJSONObject(JSONObject copyFrom, String[] names) throws JSONException {
        super(copyFrom, names);
    }

    /**
     * writeUTF caps the encoded text at 65535 bytes; a larger object makes serialization throw
     * UTFDataFormatException.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException {
        try {
            JSONObject json = new JSONObject(in.readUTF());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(key, json.get(key));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
