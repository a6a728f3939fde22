package com.talnetec.book.tool;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class JsonUtils {

    /** Parses a JSON object text into a map (numbers come back as Integer/Long/BigDecimal); null if it is not an object. */
    public static Map<String, Object> json2Map(String json) {
        try {
            return JSON.parseObject(json);
        } catch (Exception e) {
            T.log("json2Map: " + e.getMessage());
            return null;
        }
    }
}
