/*
 * Translates a QueryOption into the nested scanParam object of a data-store scan request for one
 * device. The constructor fills scanParam step by step with filters, projection, time bounds,
 * ordering and limit, then stores it under "scanParam" in the inherited parameter map; TimeKey and
 * Order are small ACObjects used as values inside it.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;
import com.bradalin.service.Comparison;
import com.bradalin.service.Criteria;
import com.bradalin.service.Expression;
import com.bradalin.service.QueryOption;

import java.util.ArrayList;
import java.util.Arrays;

class ScanQueryParameter extends DStoreQueryParameter {

    private ACObject scanParam = new ACObject();
    public static final int ORDER_ASC = 1;
    public static final int ORDER_DESC = 2;

    /**
     * Constructs a <code>ScanQueryParameter</code>.
     * @param deviceId  the device identify
     * @param queryOption  search condition
     */
    ScanQueryParameter(long deviceId, QueryOption queryOption) {
        // Class type 1, store type 2.
        super(1, 2);
        putKeys(scanParam, "id", deviceId);
        if (queryOption.getCriteria() != null) {
            ArrayList<Object> filters = new ArrayList<>();
            Criteria criteria = queryOption.getCriteria();
            // Each expression must be a Comparison or the cast throws ClassCastException; each
            // becomes its own group with connector 1 holding a single filter, so n comparisons
            // give n groups.
            for (Expression e : criteria.getExpressions()) {
                Comparison comparison = (Comparison) e;
                ACObject filter = new ACObject();
                filter.put("key", comparison.key);
                filter.put("operator", comparison.operator);
                filter.put("value", comparison.value);
                ArrayList<Object> filterArray = new ArrayList<>();
                filterArray.add(filter);
                ACObject filterGroup = new ACObject();
                filterGroup.put("connector", 1);
                filterGroup.put("filter", filterArray);
                filters.add(filterGroup);
            }
            scanParam.put("filters", filters);
        }
        String[] projection = queryOption.getProjection();
        if (projection != null && projection.length > 0) {
            // timestamp is always appended to a non-empty projection, e.g. ["temp"] becomes
            // ["temp", "timestamp"]; a null or empty projection leaves no select key.
            ArrayList<String> selects = new ArrayList<>(Arrays.asList(projection));
            selects.add("timestamp");
            scanParam.put("select", selects);
        } else {
            scanParam.delete("select");
        }

        // Times of zero or less mean no bound, so the start and end keys are simply left out.
        if (queryOption.getStartTime() > 0L) {
            scanParam.put("startKeys", new TimeKey(queryOption.getStartTime()));
        }

        if (queryOption.getEndTime() > 0L) {
            scanParam.put("endKeys", new TimeKey(queryOption.getEndTime()));
        }

        // Results are always ordered by timestamp descending, whatever the QueryOption holds.
        ArrayList<Object> orders = new ArrayList<>();
        orders.add(new Order("timestamp", ORDER_DESC));
        scanParam.put("orderBy", orders);
        scanParam.put("limit", queryOption.getLimit());
        put("scanParam", scanParam);
    }

    /**
     * A bound value: the timestamp tagged with _border 1.
     */
    static class TimeKey extends ACObject {
        private TimeKey(long timestamp) {
            put("_border", 1);
            put("timestamp", timestamp);
        }
    }

    static class Order extends ACObject {
        private Order(String key, int order) {
            this.put("key", key);
            this.put("order", order);
        }

    }

}
