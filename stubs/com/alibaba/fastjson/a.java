package com.alibaba.fastjson;

/**
 * Stand-in for fastjson's JSON under the shortened name that the SDK calls; hands on to fastjson.
 */
public class a {

    /** Parses a JSON object. */
    public static e c(String text) {
        return new e(JSON.parseObject(text));
    }
}
