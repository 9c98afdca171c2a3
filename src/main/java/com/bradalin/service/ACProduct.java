package com.bradalin.service;

/**
 * A product (sub domain) of the major domain, filled by Gson from the product service's JSON:
 * {"subDomainId":…, "subDomain":"…", "name":"…", "description":"…"}.
 */
public class ACProduct {
    private long subDomainId;
    private String subDomain;
    private String name;
    private String description;

    public long getSubDomainId() { return subDomainId; }

    public String getSubDomain() { return subDomain; }

    public String getName() { return name; }

    public String getDescription() { return description; }
}
