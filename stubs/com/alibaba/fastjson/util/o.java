package com.alibaba.fastjson.util;

/**
 * Stand-in for fastjson's TypeUtils under the shortened name that the SDK calls; hands on to fastjson.
 */
public class o {

    public static java.math.BigDecimal a(Object value) {
        return TypeUtils.castToBigDecimal(value);
    }
}
