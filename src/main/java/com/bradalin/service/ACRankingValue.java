/*
 * Immutable ranking entry returned by ACRankingMgr's get, ranks and scan: the user id, value,
 * place, period timestamp and the user's profile.
 */
package com.bradalin.service;

/**
 * One user's entry on a ranking: the value, its place and the period's timestamp.
 */
public class ACRankingValue {
    private final long uid;
    private final double value;
    private final long place;
    private final long timestamp;
    /**
     * An ACObject, so its numbers come back from JSON as Long or Double; read them with its
     * converting getters.
     */
    private final ACObject profile;

    public ACRankingValue(long uid, double value, long place, long timestamp, ACObject profile) {
        this.uid = uid;
        this.value = value;
        this.place = place;
        this.timestamp = timestamp;
        this.profile = profile;
    }

    public long getUid() { return uid; }

    public double getValue() { return value; }

    public long getPlace() { return place; }

    public long getTimestamp() { return timestamp; }

    public ACObject getProfile() { return profile; }
}
