/*
 * Turns a JSON object into a flat, ordered map from inner key names to lists of Record objects,
 * collected in one static map. parseJsonString reads the top level with field order kept and hands
 * each entry to parseJsonMap. parseJsonMap walks nested objects recursively and stores every key
 * found below the top level, and parseObject turns each stored value into records.
 */
package com.ralveno.sunshineshop.util;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.ralveno.sunshineshop.model.Record;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonAnalyzeUtil {

    /**
     * Shared by every call and cleared at the start of parseJsonString, which returns this same
     * instance. A later parse therefore replaces what an earlier caller holds.
     */
    public static LinkedHashMap<String, List<Record>> map = new LinkedHashMap<>();

    public static LinkedHashMap parseJsonString(String json) {

        map.clear();

        // 指定泛型解析成 LinkedHashMap，保持key的顺序
        LinkedHashMap<String, Object> jsonMap = JSON.parseObject(json, new TypeReference<LinkedHashMap<String, Object>>() {
        }, Feature.OrderedField);


        // Top-level entries whose values are not objects add nothing to the map.
        for (Map.Entry val : jsonMap.entrySet()) {
            parseJsonMap(val);

            Log.e("ghq", val.getKey() + ":" + val.getValue());        //打印最外层key和没解析之前的全部value
        }


        return map;
    }


    public static void parseJsonMap(Map.Entry<String, Object> json) {

        if (json.getValue() instanceof Map) {                          //instanceof是Java的一个二元操作符。检查json.getValue()是否是Map类型，如果是，返回true

            LinkedHashMap<String, Object> jsonMap = JSON.parseObject(json.getValue().toString(), new TypeReference<LinkedHashMap<String, Object>>() {
            });    //转成Map类型数据

            for (Map.Entry val : jsonMap.entrySet()) {
                // Recursing first stores a nested object's children before its own key. A key name
                // seen twice keeps its first position but takes the later value.
                parseJsonMap(val);                                     //非Map类型的值在此方法中不再继续解析

                Log.e("ghq1", val.getKey() + "     ----    " + val.getValue());


                List record = JsonAnalyzeUtil.parseObject(val.getValue().toString(), Record.class);
                map.put((String) val.getKey(), record);
            }
        }
    }

    /**
     * 解析单个json
     */
    @SuppressWarnings("unchecked")
    private static <T> List parseObject(String text, @SuppressWarnings("rawtypes") Class clazz) {
        List result = new ArrayList();
        // An array yields one record per element and skips elements that fail to parse; an object
        // yields one record. Any other text is parsed as it is, or as "{}" when empty, and a
        // failure leaves the list empty.
        if (text.startsWith("[")) {// 是否是json数组
            //json数组
            JSONArray array = JSONArray.parseArray(text);
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    Object o = array.get(i);
                    try {
                        result.add(JSON.parseObject(o.toString(), clazz));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (text.startsWith("{")) {
            //直接是单个json
            try {
                result.add(JSON.parseObject(text, clazz));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //不以[或{开头
            try {
                result.add(JSON.parseObject(TextUtils.isEmpty(text) ? "{}" : text, clazz));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
