package com.alibaba.mfastjson;

/**
 * Stand-in for the fastjson copy the YSX SDK carries (com.alibaba.mfastjson): hands on to the served
 * fastjson.
 */
public abstract class JSON {
    public static <T> T parseObject(String text, TypeReference<T> type) {
        return com.alibaba.fastjson.JSON.parseObject(text, type.getType());
    }
}
