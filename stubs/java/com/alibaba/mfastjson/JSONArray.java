package com.alibaba.mfastjson;

/**
 * Stand-in for the fastjson copy the YSX SDK carries (com.alibaba.mfastjson): hands on to the served
 * fastjson.
 */
public class JSONArray extends com.alibaba.fastjson.JSONArray {
}
