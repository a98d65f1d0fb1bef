/*
 * Reports the state of a file transfer: a status flag, progress as current out of max, an untyped
 * file-info object, the original path and an isOwnCause flag. Every constructor sets isOwnCause to
 * false.
 */
package com.quavidor.bangbang.event;

public class FileNetTransmitEvent {

	private boolean status;
	private int maxProgress;
	private int currentProgress;
	private Object fileInfo;
	private String origialPath;
	private boolean isOwnCause;

	/**
	 * Stores the progress values as given and does not check that current is at most max.
	 */
	public FileNetTransmitEvent(boolean status, int maxProgress, int currentProgress) {
		super();
		this.status = status;
		this.maxProgress = maxProgress;
		this.currentProgress = currentProgress;
		this.isOwnCause =false;
	}
	/**
	 * Progress stays 0 of 0 here, so a reader dividing current by max must handle a max of zero.
	 */
	public FileNetTransmitEvent(boolean status) {
		super();
		this.status = status;
		this.isOwnCause =false;
	}
	public FileNetTransmitEvent() {
		super();
		this.isOwnCause =false;
	}

	public boolean isOwnCause() {
		return isOwnCause;
	}

	public void setOwnCause(boolean isOwnCause) {
		this.isOwnCause = isOwnCause;
	}

	public String getOrigialPath() {
		return origialPath;
	}

	public void setOrigialPath(String origialPath) {
		this.origialPath = origialPath;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(int currentProgress) {
		this.currentProgress = currentProgress;
	}

	public Object getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(Object fileInfo) {
		this.fileInfo = fileInfo;
	}

}
