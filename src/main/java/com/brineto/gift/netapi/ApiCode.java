/*
 * Shared numeric result codes: zero marks success, negative values mark failures.
 */
package com.brineto.gift.netapi;

public interface ApiCode {

    public int ok = 0;

    public int upyun_upload_failed = -1111;
}
