// Stand-in for the LWP pack library's codec registry. The "p" codec here writes JSON (Gson) in which a
// Marshal model is an object keyed by its @FieldId numbers and is read back through Marshal.decode.
package com.selrovel.pack.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CastFactory {

    private static final Cast PACK = new PackCast();

    private CastFactory() {
    }

    /** Every data type ("p" or none) is read with the one codec. */
    public static Cast getCast(String dataType) {
        return PACK;
    }

    static final class PackCast implements Cast {
        private final Gson gson = new GsonBuilder().serializeNulls().registerTypeAdapterFactory(new MarshalFactory()).create();

        @Override
        public byte[] cast(Object value, boolean compress) {
            if (value == null) {
                return null;
            }
            return gson.toJson(value).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public Object cast(byte[] data, Type type) {
            if (data == null || type == null || type == Void.class || type == void.class) {
                return null;
            }
            return gson.fromJson(new String(data, StandardCharsets.UTF_8), type);
        }

        @Override
        public Object[] cast(byte[] data, Type[] types) {
            Object[] args = new Object[types.length];
            if (data == null) {
                return args;
            }
            JsonArray array = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonArray();
            for (int i = 0; i < types.length && i < array.size(); i++) {
                args[i] = gson.fromJson(array.get(i), types[i]);
            }
            return args;
        }
    }

    /** Writes a Marshal model as {"id": value} from its @FieldId fields and reads it back through decode. */
    static final class MarshalFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> typeToken) {
            final Class<?> raw = typeToken.getRawType();
            if (!Marshal.class.isAssignableFrom(raw) || raw.isInterface() || Modifier.isAbstract(raw.getModifiers())) {
                return null;
            }
            final Map<Integer, Field> fields = new LinkedHashMap<Integer, Field>();
            for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    FieldId id = f.getAnnotation(FieldId.class);
                    if (id != null && !fields.containsKey(id.value())) {
                        f.setAccessible(true);
                        fields.put(id.value(), f);
                    }
                }
            }
            return (TypeAdapter<T>) new TypeAdapter<Object>() {
                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    JsonObject obj = new JsonObject();
                    try {
                        for (Map.Entry<Integer, Field> e : fields.entrySet()) {
                            Object v = e.getValue().get(value);
                            if (v != null) {
                                obj.add(String.valueOf(e.getKey()), gson.toJsonTree(v, e.getValue().getGenericType()));
                            }
                        }
                    } catch (IllegalAccessException ex) {
                        throw new IOException(ex);
                    }
                    gson.toJson(obj, out);
                }

                @Override
                public Object read(JsonReader in) throws IOException {
                    JsonElement tree = JsonParser.parseReader(in);
                    if (tree == null || tree instanceof JsonNull) {
                        return null;
                    }
                    Marshal model;
                    try {
                        Constructor<?> ctor = raw.getDeclaredConstructor();
                        ctor.setAccessible(true);
                        model = (Marshal) ctor.newInstance();
                    } catch (ReflectiveOperationException ex) {
                        throw new IOException("no empty constructor in " + raw.getName(), ex);
                    }
                    for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                        Field f = fields.get(Integer.valueOf(e.getKey()));
                        if (f != null && !(e.getValue() instanceof JsonNull)) {
                            model.decode(f.getAnnotation(FieldId.class).value(), gson.fromJson(e.getValue(), f.getGenericType()));
                        }
                    }
                    return model;
                }
            };
        }
    }
}
