// Stand-in for the mtop SDK's mtopsdk.mtop.util.ReflectUtil: turns a request's parameter map into the
// JSON data string that the gateway takes (every value as a string, null keys and values left out).
package mtopsdk.mtop.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReflectUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String converMapToDataStr(Map<?, ?> map) {
        Map<String, String> data = new LinkedHashMap<>();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    data.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        try {
            return MAPPER.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
