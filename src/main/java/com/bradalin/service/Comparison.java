package com.bradalin.service;

/**
 * One comparison of a column with a value; operator codes: eq 1, gt 3, gte 4, lt 5, lte 6.
 */
public class Comparison extends Expression {
    public final String key;
    public final int operator;
    public final Object value;

    Comparison(String key, int operator, Object value) {
        this.key = key;
        this.operator = operator;
        this.value = value;
    }
}
