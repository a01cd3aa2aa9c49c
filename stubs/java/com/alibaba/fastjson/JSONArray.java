// Stand-in for fastjson's com.alibaba.fastjson.JSONArray: a JSON array as a List<Object> with
// fastjson's typed getters.
package com.alibaba.fastjson;

import java.util.ArrayList;
import java.util.List;

public class JSONArray extends ArrayList<Object> implements JSON {

    public JSONArray() {
    }

    public JSONArray(List<Object> list) {
        super(list);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
