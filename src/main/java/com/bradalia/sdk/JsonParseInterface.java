/*
 * Contract for types that write themselves to a JSONObject and read themselves back from one.
 */
package com.bradalia.sdk;

import org.json.JSONObject;

/**
 * json转换接口
 */
interface JsonParseInterface {

    JSONObject buildJson();

    void parseJson(JSONObject json);
    /**
     * 一般作为名字标识的参数, 如json的key值等
     */
    String getShortName();
}
