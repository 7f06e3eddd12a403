/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. A message from the SDK during a live.
 */
package com.huajiao.sdk.hjbase.partner;

public class PartnerMessage {
}
