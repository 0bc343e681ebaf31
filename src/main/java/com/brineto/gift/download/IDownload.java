/*
 * Callback contract that reports a progress value against a total, plus a finished flag.
 */
package com.brineto.gift.download;

public interface IDownload {
	void callBack(long value, long total, boolean finish);
}
