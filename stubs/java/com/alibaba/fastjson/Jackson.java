// Part of the fastjson stand-in (not a fastjson class): the Jackson ObjectMapper set up to behave as
// fastjson does for the app's callers, and fastjson's value casts (TypeUtils).
package com.alibaba.fastjson;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.BeanDeserializerBase;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.deser.SettableBeanProperty;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.fasterxml.jackson.databind.node.POJONode;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the one ObjectMapper that every parse, bind, convert and write of this fastjson imitation
 * goes through, plus TypeUtils-style casts, and toFastjson turns Jackson's tree into JSONObject,
 * JSONArray and plain values. Unlike fastjson, which throws for text that goes on after its first
 * JSON value, readTree and readValue here read that first value and ignore the rest. Jackson fails
 * on trailing tokens only when FAIL_ON_TRAILING_TOKENS is enabled, and this builder leaves it off.
 */
final class Jackson {

    static final ObjectMapper MAPPER = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_SINGLE_QUOTES, JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            // fastjson leaves transient fields' properties out.
            .enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER)
            .serializationInclusion(JsonInclude.Include.NON_NULL)
            .defaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL))
            .annotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public PropertyName findNameForSerialization(Annotated a) {
                    JSONField f = a.getAnnotation(JSONField.class);
                    return f != null && !f.name().isEmpty() ? PropertyName.construct(f.name()) : super.findNameForSerialization(a);
                }

                @Override
                public PropertyName findNameForDeserialization(Annotated a) {
                    JSONField f = a.getAnnotation(JSONField.class);
                    return f != null && !f.name().isEmpty() ? PropertyName.construct(f.name()) : super.findNameForDeserialization(a);
                }

                @Override
                public JsonProperty.Access findPropertyAccess(Annotated a) {
                    JSONField f = a.getAnnotation(JSONField.class);
                    if (f != null && !f.serialize()) {
                        return JsonProperty.Access.WRITE_ONLY;
                    }
                    return super.findPropertyAccess(a);
                }
            })
            // Untyped values (Object, Map<String, Object> values, List<Object> items) become
            // JSONObject / JSONArray as in fastjson.
            // A String property given an object or array gets its JSON text, as in fastjson.
            .addModule(new SimpleModule().addDeserializer(Object.class, new JsonDeserializer<Object>() {
                @Override
                public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                    return toFastjson(p.readValueAsTree());
                }
            }).addDeserializer(String.class, new JsonDeserializer<String>() {
                @Override
                public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                    if (p.isExpectedStartObjectToken() || p.isExpectedStartArrayToken()) {
                        return String.valueOf(toFastjson(p.readValueAsTree()));
                    }
                    return StringDeserializer.instance.deserialize(p, ctxt);
                }
            }))
            // fastjson's smart match: a key that names no property matches one ignoring case, '_'
            // and '-', and "isX" matches a boolean property "x".
            .addHandler(new DeserializationProblemHandler() {
                @Override
                public boolean handleUnknownProperty(DeserializationContext ctxt, JsonParser p, JsonDeserializer<?> deserializer,
                                                     Object bean, String propertyName) throws IOException {
                    // For a type built through a creator (a constructor or factory with
                    // parameters), Jackson passes the type's Class here instead of an instance.
                    // Keys of such types therefore get no smart match, unlike fastjson.
                    if (!(deserializer instanceof BeanDeserializerBase) || bean == null || bean instanceof Class) {
                        return false;
                    }
                    String key = smart(propertyName);
                    for (Iterator<SettableBeanProperty> it = ((BeanDeserializerBase) deserializer).properties(); it.hasNext(); ) {
                        SettableBeanProperty prop = it.next();
                        String name = smart(prop.getName());
                        boolean bool = prop.getType().getRawClass() == boolean.class || prop.getType().getRawClass() == Boolean.class;
                        if (name.equals(key) || (bool && key.startsWith("is") && name.equals(key.substring(2)))) {
                            prop.deserializeAndSet(p, ctxt, bean);
                            return true;
                        }
                    }
                    return false;
                }
            })
            .build();

    private Jackson() {
    }

    private static String smart(String name) {
        return name.replace("_", "").replace("-", "").toLowerCase(Locale.ROOT);
    }

    static JavaType type(Type type) {
        return MAPPER.getTypeFactory().constructType(type);
    }

    static JsonNode readTree(String text) {
        try {
            return MAPPER.readTree(text);
        } catch (IOException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    static <T> T read(String text, JavaType type) {
        try {
            return MAPPER.readValue(text, type);
        } catch (IOException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    static <T> T convert(Object value, Type type) {
        try {
            return MAPPER.convertValue(value, type(type));
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    static String write(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    static Object toFastjson(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        if (node.isObject()) {
            JSONObject object = new JSONObject();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                object.put(e.getKey(), toFastjson(e.getValue()));
            }
            return object;
        }
        if (node.isArray()) {
            JSONArray array = new JSONArray();
            for (JsonNode item : node) {
                array.add(toFastjson(item));
            }
            return array;
        }
        if (node.isTextual()) {
            return node.textValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        if (node.isNumber()) {
            // int, long, BigInteger or (with USE_BIG_DECIMAL_FOR_FLOATS) BigDecimal, as fastjson
            return node.isFloatingPointNumber() ? node.decimalValue() : node.numberValue();
        }
        return node.isBinary() ? ((BinaryNode) node).binaryValue() : ((POJONode) node).getPojo();
    }

    // fastjson's TypeUtils casts: numbers from numbers or numeric text, booleans from "true"/"1"/
    // "false"/"0", empty text and "null" as null.

    static BigDecimal castToDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value.toString().trim();
        if (text.isEmpty() || "null".equalsIgnoreCase(text)) {
            return null;
        }
        try {
            return new BigDecimal(text.replace(",", ""));
        } catch (NumberFormatException e) {
            throw new JSONException("can not cast to number, value : " + value, e);
        }
    }

    static Integer castToInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        BigDecimal d = castToDecimal(value);
        return d == null ? null : d.intValue();
    }

    static Long castToLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        BigDecimal d = castToDecimal(value);
        return d == null ? null : d.longValue();
    }

    static Boolean castToBoolean(Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        String text = value.toString().trim();
        if (text.isEmpty() || "null".equalsIgnoreCase(text)) {
            return null;
        }
        if ("true".equalsIgnoreCase(text) || "1".equals(text) || "Y".equalsIgnoreCase(text) || "T".equals(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text) || "N".equalsIgnoreCase(text) || "F".equals(text)) {
            return Boolean.FALSE;
        }
        throw new JSONException("can not cast to boolean, value : " + value);
    }
}
