/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. What a newly opened live channel is known by.
 */
package com.huajiao.sdk.hjbase.partner;

public class PartnerInitInfo {
    public String relatedId;

    public PartnerInitInfo(String relatedId) {
        this.relatedId = relatedId;
    }
}
