/*
 * Holds options for a query: a criteria object, the fields to return, a history time range and a
 * row limit. The setters return this so they can be chained, e.g. new
 * QueryOption(c).limit(50).startTime(t).
 */
package com.bradalin.service;

public class QueryOption {

    public static final int DEFAULT_LIMIT = 20;
    public static final int MAX_LIMIT = 1000;

    private Criteria criteria;
    private String[] projection;
    private long startTime;
    private long endTime;
    /**
     * Stays 0 unless limit() is called; the default of 20 is applied only inside limit().
     */
    private int limit;

    public QueryOption() {
    }

    public QueryOption(Criteria criteria) {
        this.criteria = criteria;
    }

    /**
     * 字段过滤
     *
     * @param projection
     * @return
     */
    public QueryOption projection(String[] projection) {
        this.projection = projection;
        return this;
    }

    /**
     * 历史数据查询开始时间
     *
     * @param startTime
     * @return
     */
    public QueryOption startTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * 历史数据查询结束时间
     *
     * @param endTime
     * @return
     */
    public QueryOption endTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * 最大返回条数，默认：20，最大：1000
     *
     * @param limit
     * @return
     */
    public QueryOption limit(int limit) {
        // Values above 1000 are capped, and zero or negative values fall back to 20. So
        // limit(5000) stores 1000, limit(-1) stores 20 and limit(50) stores 50.
        this.limit = (limit > 0) ? Math.min(limit, MAX_LIMIT) : DEFAULT_LIMIT;
        return this;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public String[] getProjection() {
        return projection;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLimit() {
        return limit;
    }
}
