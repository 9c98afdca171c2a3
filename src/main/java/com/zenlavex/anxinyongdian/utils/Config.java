package com.zenlavex.anxinyongdian.utils;

/**
 * Cloud names of the boxes.
 */
public class Config {
    /** Sub-domain the boxes are bound under. */
    public static final String SUBDOMAIN = "anxinbox";
}
