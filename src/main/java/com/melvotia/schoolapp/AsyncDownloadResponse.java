/*
 * Callback that a download task calls with whether its download succeeded.
 */
package com.melvotia.schoolapp;

public interface AsyncDownloadResponse {
	void downloadFinished(boolean downloadResult);
}
