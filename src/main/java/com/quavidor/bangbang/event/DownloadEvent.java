/*
 * Result of a finished file download: whether it succeeded, the file name and the directory it was
 * saved in.
 */
package com.quavidor.bangbang.event;

/**
 * 文件下载结束事件
 */
public class DownloadEvent {
	/**
	 * Defaults to false, so an event whose flag is never set reports a failed download.
	 */
	private boolean isDownloaded;// 是否下载成功
	private String fileName;
	private String savePath;// 保存目录

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public boolean isDownloaded() {
		return isDownloaded;
	}

	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	@Override
	public String toString() {
		return "DownloadEvent [isDownloaded=" + isDownloaded + ", fileName=" + fileName
				+ ", savePath=" + savePath + "]";
	}
}
