/*
 * Callbacks for one download: start, integer progress, the finished file path, or a failure
 * message.
 */
package com.bin.common.downloadmanager.listener;

/**
 * 下载监听器
 */
public interface DownloadListener{
	public void onStart();

	public void onProgress(int progress);

	public void onFinish(String path);
	
	public void onFailure(String error);
}
