/*
 * Holds task counts for today and for the week, as finished against total, together with an ok
 * flag and a message. It has no ORMLite annotations, so it is not stored in any table and only
 * carries the values set through its setters.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

public class TaskNumberEntity extends BaseEntity {

	private boolean isOk;

	private String message;

	public boolean isOk() {
		return isOk;
	}

	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Each count is a separate int. Nothing here ties finished to total or keeps finished at or
	 * below total.
	 */
	private int todayFinishedNum;
	private int todayTotalNum;
	private int weekFinishedNum;
	private int weekTotalNum;

	public int getTodayFinishedNum() {
		return todayFinishedNum;
	}

	public void setTodayFinishedNum(int todayFinishedNum) {
		this.todayFinishedNum = todayFinishedNum;
	}

	public int getTodayTotalNum() {
		return todayTotalNum;
	}

	public void setTodayTotalNum(int todayTotalNum) {
		this.todayTotalNum = todayTotalNum;
	}

	public int getWeekFinishedNum() {
		return weekFinishedNum;
	}

	public void setWeekFinishedNum(int weekFinishedNum) {
		this.weekFinishedNum = weekFinishedNum;
	}

	public int getWeekTotalNum() {
		return weekTotalNum;
	}

	public void setWeekTotalNum(int weekTotalNum) {
		this.weekTotalNum = weekTotalNum;
	}

	@Override
	public String toString() {
		return "TaskNumberEntity [todayFinishedNum=" + todayFinishedNum + ", todayTotalNum=" + todayTotalNum + ", weekFinishedNum=" + weekFinishedNum + ", weekTotalNum=" + weekTotalNum + "]";
	}

}
