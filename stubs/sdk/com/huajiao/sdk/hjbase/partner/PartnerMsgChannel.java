/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. The message channel of a live.
 */
package com.huajiao.sdk.hjbase.partner;

public class PartnerMsgChannel {
}
