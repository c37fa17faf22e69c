/*
 * Small null checks and a clamp to the 0–100 range.
 */
package com.solvifen.swiss.sdk.util;

/**
 * 空校验工具类
 */
public class Validators {

    /**
     * 是否不为空
     */
    public static <T> boolean notNull(T value) {
        return value != null;
    }

    /**
     * 校验两个对象是否都不为空
     */
    public static <T, R> boolean bothNotNull(T value1, R value2) {
        // Short-circuits: value2 is not checked when value1 is null, and the result is the same.
        return (value1 != null) && (value2 != null);
    }

    /**
     * 校验三个对象是否都不为空
     */
    public static <T, R, S> boolean allNotNull(T value1, R value2, S value3) {
        return (value1 != null) && (value2 != null)
                && (value3 != null);
    }

    /**
     * 把一个值限定在0-100之间
     */
    public static int clamp0to100(int value) {
        // Values outside the range snap to the nearest bound: -5 gives 0, 150 gives 100, and 42
        // stays 42.
        if(value < 0) {
            return 0;
        }
        if(value > 100) {
            return 100;
        }
        return value;
    }
}
