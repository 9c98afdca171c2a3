/*
 * Record of the logged-in user: id, phone, email and name are fixed at construction, while profile
 * and avatar stay null until their setters fill them.
 */
package com.bradalin.service;

/**
 * The logged-in user, as the account service returns it.
 */
public class ACUserInfo {
    private final long userId;
    private final String phone;
    private final String email;
    private final String name;
    private ACObject profile;
    private String avatar;

    public ACUserInfo(long userId, String phone, String email, String name) {
        this.userId = userId;
        this.phone = phone;
        this.email = email;
        this.name = name;
    }

    public long getUserId() { return userId; }

    public String getPhone() { return phone; }

    public String getEmail() { return email; }

    public String getName() { return name; }

    public ACObject getProfile() { return profile; }

    /**
     * Profile values follow ACObject's typing, so numbers should be read with its converting
     * getters.
     */
    public void setProfile(ACObject profile) { this.profile = profile; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }
}
