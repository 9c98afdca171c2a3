/*
 * Client for the "zc-ranking" service, which records and queries a user's ranking values by
 * ranking name, interval and timestamp. Every method first checks login and reports NO_LOGIN
 * through the callback when the user is logged out. It then builds an ACMsg through
 * getACMsg(null), fills in the parameters and calls the inherited sendReq. set and inc report only
 * success or failure. The query methods read named fields from the response into ACRankingValue or
 * ACRankingCount objects.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACRankingCount;
import com.bradalin.service.ACRankingMgr;
import com.bradalin.service.ACRankingValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜统计
 */
public class ACRankingManager extends ACBaseManager implements ACRankingMgr {

    public ACRankingManager() {
        super("zc-ranking", 1, false);
    }


    @Override
    public void set(String name, long timestamp, double value, final VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("userInsert");
        req.put("name", name);
        req.put("value", value);
        req.put("timestamp", timestamp);
        sendReq(req, callback);
    }

    @Override
    public void inc(String name, long timestamp, double value, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("userInc");
        req.put("name", name);
        req.put("value", value);
        req.put("timestamp", timestamp);
        sendReq(req, callback);
    }


    @Override
    public void get(String name, String interval, long timestamp, String order, final PayloadCallback<ACRankingValue> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("userGet");
        req.put("name", name);
        req.put("timestamp", timestamp);
        req.put("interval", interval);
        req.put("order", order);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                long resultTimestamp = resp.getLong("timestamp");
                long rankingUid = resp.getLong("uid");
                double value = resp.getDouble("value");
                long place = resp.getLong("place");
                ACObject profile = resp.getACObject("profile");
                ACRankingValue rankingValue = new ACRankingValue(rankingUid, value, place, resultTimestamp, profile);
                callback.success(rankingValue);
            }
        });
    }


    @Override
    public void ranks(String name, String interval, long timestamp, long count, String order, final PayloadCallback<List<ACRankingValue>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("userRanks");
        req.put("name", name);
        req.put("timestamp", timestamp);
        req.put("interval", interval);
        req.put("order", order);
        req.put("count", count);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // One top-level profile is read and shared by every entry. For example, three
                // objects yield three ACRankingValue objects with the same profile. scan instead
                // reads a profile from each entry.
                ACObject profile = resp.getACObject("profile");
                List<ACObject> objects = (List<ACObject>) resp.get("objects");
                List<ACRankingValue> ranks = new ArrayList<>();
                // A response without "objects" yields an empty list, not null.
                if (objects != null) {
                    for (ACObject object : objects) {
                        long resultTimestamp = object.getLong("timestamp");
                        long rankingUid = object.getLong("uid");
                        double value = object.getDouble("value");
                        long place = object.getLong("place");
                        ACRankingValue rankingValue = new ACRankingValue(rankingUid, value, place, resultTimestamp, profile);
                        ranks.add(rankingValue);
                    }
                }
                callback.success(ranks);
            }
        });
    }

    @Override
    public void totalCount(String name, String interval, long timestamp, final PayloadCallback<ACRankingCount> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("totalCount");
        req.put("timestamp", timestamp);
        req.put("name", name);
        req.put("interval", interval);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                long resultTimestamp = resp.getLong("timestamp");
                // The count is read as an int, while places and timestamps elsewhere in this class
                // are read as longs.
                int count = resp.getInt("count");
                ACRankingCount rankingCount = new ACRankingCount(resultTimestamp, count);
                callback.success(rankingCount);
            }
        });
    }

    @Override
    public void rangeCount(String name, String interval, long timestamp, double start, double end, final PayloadCallback<ACRankingCount> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("rangeCount");
        req.put("name", name);
        req.put("timestamp", timestamp);
        req.put("interval", interval);
        req.put("start", start);
        req.put("end", end);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                long resultTimestamp = resp.getLong("timestamp");
                int count = resp.getInt("count");
                ACRankingCount rankingCount = new ACRankingCount(resultTimestamp, count);
                callback.success(rankingCount);
            }
        });

    }

    @Override
    public void scan(String name, String interval, long timestamp, long start, long end, String order, final PayloadCallback<List<ACRankingValue>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("userScan");
        req.put("name", name);
        req.put("timestamp", timestamp);
        req.put("interval", interval);
        req.put("order", order);
        req.put("start", start);
        req.put("end", end);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> objects = (List<ACObject>) resp.get("objects");
                List<ACRankingValue> ranks = new ArrayList<>();
                if (objects != null) {
                    // Each entry supplies its own profile, unlike in ranks.
                    for (ACObject object : objects) {
                        long resultTimestamp = object.getLong("timestamp");
                        long rankingUid = object.getLong("uid");
                        double value = object.getDouble("value");
                        long place = object.getLong("place");
                        ACObject profile = object.getACObject("profile");
                        ACRankingValue rankingValue = new ACRankingValue(rankingUid, value, place, resultTimestamp, profile);
                        ranks.add(rankingValue);
                    }
                }
                callback.success(ranks);
            }
        });
    }
}
