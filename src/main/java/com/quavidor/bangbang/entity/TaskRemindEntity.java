/*
 * Records a reminder time for a task as an ORMLite row in table task_remind, and also works as a
 * Comparator that orders reminders by time. Constructors that take no id set it to -1. The stored
 * time is multiplied by 1000 on read, the same scaling the task time getters use. saveDate, isOk
 * and message have no column, so they are never stored.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

import java.util.Comparator;

@DatabaseTable(tableName = "task_remind")
public class TaskRemindEntity extends BaseEntity implements Comparator<TaskRemindEntity> {
	/**
	 * Leaves every field at its Java default, including an id of 0.
	 */
	public TaskRemindEntity() {
		super();
	}

	/**
	 * Uses -1 as the id because no id is given.
	 */
	public TaskRemindEntity(long timeMills) {
		super();
		this.timeMills = timeMills;
		this.id = -1;
	}

	public TaskRemindEntity(int taskId, long timeMills) {
		super();
		this.taskId = taskId;
		this.timeMills = timeMills;
		this.id = -1;
	}

	/**
	 * Takes the id from the caller instead of using -1.
	 */
	public TaskRemindEntity(int id, int taskId, long timeMills) {
		super();
		this.id = id;
		this.taskId = taskId;
		this.timeMills = timeMills;
	}

	public TaskRemindEntity(int id, int taskId, long timeMills, String inchargeEmployeeId) {
		super();
		this.id = id;
		this.taskId = taskId;
		this.timeMills = timeMills;
		this.inchargeEmployeeId = inchargeEmployeeId;
	}

	@DatabaseField
	private String uid;// 登录人的uid

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@DatabaseField
	private String inchargeEmployeeId;
	/**
	 * Primary key of the reminder table. It is supplied by the caller rather than generated, so
	 * entities built with the -1 id share that key until setId changes it.
	 */
	@DatabaseField(canBeNull = false, id = true, unique = true)
	private int id;
	@DatabaseField
	private int taskId;
	/**
	 * The getter returns this value multiplied by 1000.
	 */
	@DatabaseField
	private long timeMills; // 提醒时间，单位秒

	/**
	 * @return the inchargeEmployeeId
	 */
	public String getInchargeEmployeeId() {
		return inchargeEmployeeId;
	}

	/**
	 * @param inchargeEmployeeId
	 *            the inchargeEmployeeId to set
	 */
	public void setInchargeEmployeeId(String inchargeEmployeeId) {
		this.inchargeEmployeeId = inchargeEmployeeId;
	}

	/**
	 * saveDate has no column and is only kept in memory.
	 */
	private long saveDate;

	private boolean isOk;

	private String message;

	public long getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(long saveDate) {
		this.saveDate = saveDate;
	}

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
	 * @return the id
	 */
	@Override
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the taskId
	 */
	public int getTaskId() {
		return taskId;
	}

	/**
	 * @param taskId
	 *            the taskId to set
	 */
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	/**
	 * @return the timeMills
	 */
	public long getTimeMills() {
		// Returns the stored value multiplied by 1000. For example, a stored 90 comes back as
		// 90000. compare orders reminders by this scaled value.
		return timeMills * 1000;
	}

	/**
	 * @param timeMills
	 *            the timeMills to set
	 */
	public void setTimeMills(long timeMills) {
		this.timeMills = timeMills;
	}

	@Override
	public String toString() {
		return "TaskRemindEntity [id=" + id + ", taskId=" + taskId + ", timeMills=" + timeMills + ", inchargeEmployeeId=" + inchargeEmployeeId + ", uid=" + uid + ", saveDate=" + saveDate + ", isOk="
				+ isOk + ", message=" + message + "]";
	}

	/**
	 * Sorts in ascending order of the scaled time and returns 0 for equal times. It compares with
	 * < and > instead of subtracting, so large long values cannot overflow into the wrong sign. It
	 * never reads the receiver's own fields, so any instance can serve as the comparator.
	 */
	public int compare(TaskRemindEntity t1, TaskRemindEntity t2) {
		if (t1.getTimeMills() < t2.getTimeMills())
			return -1;
		else if (t1.getTimeMills() > t2.getTimeMills())
			return 1;
		else
			return 0;
	}
}
