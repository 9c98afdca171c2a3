package com.bradalin.service;

/**
 * Factory for comparison conditions; the numeric codes passed to Comparison identify the operator.
 */
public class Expression {

    /**
     * 相等
     *
     * @param columnName
     * @param value
     * @return
     */
    public static Expression eq(String columnName, Object value) {
        return new Comparison(columnName, 1, value);
    }

    /**
     * 大于
     *
     * @param columnName
     * @param value
     * @return
     */
    public static Expression gt(String columnName, Object value) {
        // Code 2 is not used by any factory here.
        return new Comparison(columnName, 3, value);
    }

    /**
     * 大于等于
     *
     * @param columnName
     * @param value
     * @return
     */
    public static Expression gte(String columnName, Object value) {
        return new Comparison(columnName, 4, value);
    }

    /**
     * 小于
     *
     * @param columnName
     * @param value
     * @return
     */
    public static Expression lt(String columnName, Object value) {
        return new Comparison(columnName, 5, value);
    }

    /**
     * 小于等于
     *
     * @param columnName
     * @param value
     * @return
     */
    public static Expression lte(String columnName, Object value) {
        return new Comparison(columnName, 6, value);
    }
}
