/*
 * Immutable record of one user's binding to a device: the user and device ids, the user's role,
 * contact fields and a profile object, all set once in the constructor.
 */
package com.bradalin.service;

/**
 * A user bound to a device; userType 1 is the device's administrator (owner).
 */
public class ACDeviceUser {
    private final long userId;
    private final long deviceId;
    /**
     * Held as a long; comparing it with 1 tells the administrator from other bound users.
     */
    private final long userType;
    private final String phone;
    private final String email;
    private final String name;
    private final ACObject profile;

    public ACDeviceUser(long userId, long deviceId, long userType, String phone, String email, String name,
                        ACObject profile) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.userType = userType;
        this.phone = phone;
        this.email = email;
        this.name = name;
        this.profile = profile;
    }

    public long getUserId() { return userId; }

    public long getDeviceId() { return deviceId; }

    public long getUserType() { return userType; }

    public String getPhone() { return phone; }

    public String getEmail() { return email; }

    public String getName() { return name; }

    public ACObject getProfile() { return profile; }
}
