/*
 * Describes a task both as an ORMLite row in table "task" and as an in-memory object that also
 * carries an ok flag and a message, neither of which has a column. Each time field holds the raw
 * value passed to its setter, and each time getter returns that value multiplied by 1000, so
 * readers get milliseconds. TaskFinishStatus is worked out again on every read from that
 * millisecond end time and the current clock. TaskStatus converts integer codes to constants and
 * to entries of a string-array resource. Equality and hashing look only at a small set of identity
 * and schedule fields.
 */
package com.quavidor.bangbang.entity;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 用于数据库存储任务和网络请求
 * 
 */
@DatabaseTable(tableName = "task")
public class TaskEntity extends BaseEntity {
	/**
	 * Lifecycle states of a task. Each constant carries an integer code equal to its declaration
	 * position, from 0 for DELETE to 10 for DEFAULT, so the code and the ordinal always agree.
	 */
	public enum TaskStatus {
		DELETE(0), NEW(1), GOING(2), DELAY(3), COMPLETE(4), APPROVE_PASS(5), APPROVE_REFUSE(6), CLOSE(7), END(8), WAIT_SUBMIT(9), DEFAULT(10);
		int status;

		TaskStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Builds the label by using the constant's code as an index into the task_status string
		 * array, so the array's order must match the codes. For example, GOING has code 2 and
		 * reads the third entry.
		 */
		public static String getStatusString(Context context, TaskStatus status) {
			String[] statuss = context.getResources().getStringArray(R.array.task_status);
			return statuss[status.status];
		}

		/**
		 * Turns an integer code back into a constant. Codes 0 to 9 map to the constant with that
		 * code. Every other value, including 10, any negative number or anything larger, falls
		 * through to DEFAULT. For example, 7 gives CLOSE and 42 gives DEFAULT.
		 */
		public static TaskStatus getTaskStatus(int status) {
			TaskStatus taskStatus;
			switch (status) {
			case 0:
				taskStatus = DELETE;
				break;
			case 1:
				taskStatus = NEW;
				break;
			case 2:
				taskStatus = GOING;
				break;
			case 3:
				taskStatus = DELAY;
				break;
			case 4:
				taskStatus = COMPLETE;
				break;
			case 5:
				taskStatus = APPROVE_PASS;
				break;
			case 6:
				taskStatus = APPROVE_REFUSE;
				break;
			case 7:
				taskStatus = CLOSE;
				break;
			case 8:
				taskStatus = END;
				break;
			case 9:
				taskStatus = WAIT_SUBMIT;
				break;
			default:
				taskStatus = DEFAULT;
			}

			return taskStatus;
		}
	}

	/**
	 * Groups a task by how its deadline relates to now. The codes 0 to 4 follow declaration order,
	 * but no method here turns a code back into a constant.
	 */
	public enum TaskFinishStatus {
		DELAY(0), TODAY(1), TOMORROW(2), WEEK(3), OTHER(4);
		int status;

		TaskFinishStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Expects endTime in milliseconds, as getEndTime returns it, because the value is compared
		 * directly with System.currentTimeMillis. The result depends on the clock at the moment of
		 * the call, so the same task can change group over time.
		 */
		public static TaskFinishStatus getTaskFinishStatus(long endTime) {
			TaskFinishStatus finishStatus = OTHER;
			long now = System.currentTimeMillis();
			boolean isSameDay = MyTimeUtils.isSameDay(now, endTime);
			// A deadline that has already passed still counts as TODAY if it falls on the current
			// calendar day. For example, a task due this morning and checked this afternoon gives
			// TODAY, while one due yesterday gives DELAY.
			if (now > endTime) {
				if (isSameDay) {
					finishStatus = TODAY;
				} else {
					finishStatus = DELAY;
				}
			} else {
				// Future deadlines are grouped by the span type MyTimeUtils reports. The minute,
				// hour and NOW spans give TODAY on the same calendar day and TOMORROW otherwise.
				// SPACE_DAY gives TOMORROW, SPACE_TOMMORROW gives WEEK, and the week, month, year
				// and any other spans give OTHER.
				switch (MyTimeUtils.getTimeSpaceType(endTime)) {
				case BEFORE:
					finishStatus = DELAY;
					break;
				case SPACE_MIN:
				case SPACE_HOUR:
				case NOW:
					if (isSameDay) {
						finishStatus = TODAY;
					} else {
						finishStatus = TOMORROW;
					}
					break;
				case SPACE_DAY:
					finishStatus = TOMORROW;
					break;
				case SPACE_TOMMORROW:
					finishStatus = WEEK;
					break;
				case SPACE_WEEK:
				case SPACE_MONTH:
				case SPACE_YEAR:
					finishStatus = OTHER;
					break;
				default:
					finishStatus = OTHER;
					break;
				}
			}
			return finishStatus;
		}
	}

	/**
	 * Sets the unread counters, the attachment count and the reminder flag explicitly to zero and
	 * false, the same values as the column defaults declared below.
	 */
	public TaskEntity() {
		super();
		this.isRemind = false;
		this.unReadCommentNumCreator = 0;
		this.unReadCommentNumIncharge = 0;
		this.unReadAttachNumCreator = 0;
		this.unReadAttachNumIncharge = 0;
		this.attachmentCount = 0;
	}

	/**
	 * 复制一个对象
	 * 
	 * @param taskEntity
	 */
	public TaskEntity(TaskEntity taskEntity) {
		// A null source leaves every field at its Java default: zero, false or null.
		super();
		if (null == taskEntity) {
			// nop
		} else {
			// The time fields are copied straight from the source's fields rather than through the
			// getters. The getters multiply by 1000, so going through them would scale the copy a
			// second time.
			this.acceptTime = taskEntity.acceptTime;
			this.approveTime = taskEntity.approveTime;
			// The non-time fields are copied through the getters, and each getter returns its
			// field unchanged.
			this.appUid = taskEntity.getAppUid();
			this.commentApprove = taskEntity.getCommentApprove();
			this.commentComplete = taskEntity.getCommentComplete();
			this.companyId = taskEntity.getCompanyId();
			this.createEmployeeid = taskEntity.getCreateEmployeeid();
			this.createHeaderPic = taskEntity.getCreateHeaderPic();
			this.createRealName = taskEntity.getCreateRealName();
			this.createTime = taskEntity.createTime;
			this.createUid = taskEntity.getCreateUid();
			this.description = taskEntity.getDescription();
			this.endTime = taskEntity.endTime;
			this.finishTime = taskEntity.finishTime;
			this.id = taskEntity.getId();
			this.inchargeEmployeeId = taskEntity.getInchargeEmployeeId();
			this.inchargeName = taskEntity.getInchargeName();
			this.isRemind = taskEntity.isRemind();
			this.rejectTime = taskEntity.rejectTime;
			this.startTime = taskEntity.startTime;
			// Goes through the getter, which works out the finish status again from the source's
			// end time at the moment of copying.
			this.taskFinishStatus = taskEntity.getTaskFinishStatus();
			this.taskName = taskEntity.getTaskName();
			this.taskStatus = taskEntity.getTaskStatus();
			this.updateEmployeeId = taskEntity.getUpdateEmployeeId();
			this.updateTime = taskEntity.updateTime;
			this.inchargeHeadPic = taskEntity.getInchargeHeadPic();
			this.unReadAttachNumCreator = taskEntity.getUnReadAttachNumCreator();
			this.unReadAttachNumIncharge = taskEntity.getUnReadAttachNumIncharge();
			this.unReadCommentNumCreator = taskEntity.getUnReadCommentNumCreator();
			this.unReadCommentNumIncharge = taskEntity.getUnReadCommentNumIncharge();
			this.attachmentCount = taskEntity.getAttachmentCount();
		}
	}

	/**
	 * The unread counters and the attachment count get a column default of 0 in the task table.
	 */
	@DatabaseField(defaultValue = "0")
	private int unReadCommentNumCreator;
	@DatabaseField(defaultValue = "0")
	private int unReadCommentNumIncharge;
	@DatabaseField(defaultValue = "0")
	private int unReadAttachNumCreator;
	@DatabaseField(defaultValue = "0")
	private int unReadAttachNumIncharge;
	@DatabaseField(defaultValue = "0")
	private int attachmentCount;//附件数量

	@DatabaseField
	private String inchargeHeadPic;
	/**
	 * This time column and the other long time columns below store the setter's value unscaled.
	 * Their getters multiply it by 1000 when it is read.
	 */
	@DatabaseField
	private long acceptTime;
	@DatabaseField
	private long approveTime;
	@DatabaseField
	private String appUid;
	@DatabaseField
	private String commentApprove;
	@DatabaseField
	private String commentComplete;
	@DatabaseField
	private int companyId;
	@DatabaseField
	private String createEmployeeid;
	@DatabaseField
	private String createHeaderPic;
	@DatabaseField
	private String createRealName;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private String createUid;
	@DatabaseField
	private String description;
	@DatabaseField
	private long endTime;
	@DatabaseField
	private long finishTime;
	/**
	 * Primary key of the task table. It is not generated, so each row is stored under whatever id
	 * was set on the entity.
	 */
	@DatabaseField(canBeNull = false, id = true, unique = true)
	private int id;
	@DatabaseField
	private String inchargeEmployeeId;
	@DatabaseField
	private String inchargeName;
	@DatabaseField
	private long rejectTime;
	@DatabaseField
	private long startTime;
	@DatabaseField
	private String taskName;
	/**
	 * ORMLite stores the status as the enum name. A stored name with no matching constant is read
	 * back as DEFAULT instead of failing.
	 */
	@DatabaseField(unknownEnumName = "DEFAULT")
	private TaskStatus taskStatus;
	@DatabaseField
	private long updateTime;
	@DatabaseField
	private String updateEmployeeId;
	/**
	 * The reminder flag gets a column default of 0, read back as false.
	 */
	@DatabaseField(defaultValue = "0")
	private boolean isRemind;

	/**
	 * isOk, message and taskFinishStatus have no DatabaseField annotation, so they exist only on
	 * the in-memory object and are never stored.
	 */
	private boolean isOk;

	private String message;

	private TaskFinishStatus taskFinishStatus;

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
	 * @return the inchargeHeadPic
	 */
	public String getInchargeHeadPic() {
		return inchargeHeadPic;
	}

	/**
	 * @param inchargeHeadPic
	 *            the inchargeHeadPic to set
	 */
	public void setInchargeHeadPic(String inchargeHeadPic) {
		this.inchargeHeadPic = inchargeHeadPic;
	}

	public int getUnReadCommentNumCreator() {
		return unReadCommentNumCreator;
	}

	public void setUnReadCommentNumCreator(int unReadCommentNumCreator) {
		this.unReadCommentNumCreator = unReadCommentNumCreator;
	}

	public int getUnReadCommentNumIncharge() {
		return unReadCommentNumIncharge;
	}

	public void setUnReadCommentNumIncharge(int unReadCommentNumIncharge) {
		this.unReadCommentNumIncharge = unReadCommentNumIncharge;
	}

	public int getUnReadAttachNumCreator() {
		return unReadAttachNumCreator;
	}

	public void setUnReadAttachNumCreator(int unReadAttachNumCreator) {
		this.unReadAttachNumCreator = unReadAttachNumCreator;
	}

	public int getUnReadAttachNumIncharge() {
		return unReadAttachNumIncharge;
	}

	public void setUnReadAttachNumIncharge(int unReadAttachNumIncharge) {
		this.unReadAttachNumIncharge = unReadAttachNumIncharge;
	}

	public boolean isRemind() {
		return isRemind;
	}

	public void setRemind(boolean isRemind) {
		this.isRemind = isRemind;
	}

	public String getCreateHeaderPic() {
		return createHeaderPic;
	}

	public void setCreateHeaderPic(String createHeaderPic) {
		this.createHeaderPic = createHeaderPic;
	}

	/**
	 * Works out the finish status on every call from getEndTime, which is already in milliseconds,
	 * and the current clock.
	 */
	public TaskFinishStatus getTaskFinishStatus() {
		return TaskFinishStatus.getTaskFinishStatus(getEndTime());
	}

	public void setTaskFinishStatus(TaskFinishStatus taskFinishStatus) {
		this.taskFinishStatus = taskFinishStatus;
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
	 * @return the taskName
	 */
	public String getTaskName() {
		return taskName;
	}

	/**
	 * @param taskName
	 *            the taskName to set
	 */
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		// Returns the stored start time multiplied by 1000. For example, a stored 90 comes back as
		// 90000. A value read here has to be divided by 1000 before it is passed to setStartTime
		// again.
		return startTime * 1000;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(long startTime) {
		// Stores the value as given. The getter does the scaling.
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public long getEndTime() {
		// Returns the stored end time multiplied by 1000. getTaskFinishStatus depends on this
		// millisecond value to compare against the system clock.
		return endTime * 1000;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the createTime
	 */
	public long getCreateTime() {
		// Uses the same ×1000 scaling as the other time getters.
		return createTime * 1000;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the acceptTime
	 */
	public long getAcceptTime() {
		// Uses the same ×1000 scaling as the other time getters.
		return acceptTime * 1000;
	}

	/**
	 * @param acceptTime
	 *            the acceptTime to set
	 */
	public void setAcceptTime(long acceptTime) {
		this.acceptTime = acceptTime;
	}

	/**
	 * @return the finishTime
	 */
	public long getFinishTime() {
		// Uses the same ×1000 scaling as the other time getters.
		return finishTime * 1000;
	}

	/**
	 * @param finishTime
	 *            the finishTime to set
	 */
	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * @return the approveTime
	 */
	public long getApproveTime() {
		// Uses the same ×1000 scaling as the other time getters.
		return approveTime * 1000;
	}

	/**
	 * @param approveTime
	 *            the approveTime to set
	 */
	public void setApproveTime(long approveTime) {
		this.approveTime = approveTime;
	}

	/**
	 * @return the rejectTime
	 */
	public long getRejectTime() {
		// Uses the same ×1000 scaling as the other time getters.
		return rejectTime * 1000;
	}

	/**
	 * @param rejectTime
	 *            the rejectTime to set
	 */
	public void setRejectTime(long rejectTime) {
		this.rejectTime = rejectTime;
	}

	/**
	 * @return the updateTime
	 */
	public long getUpdateTime() {
		// Uses the same ×1000 scaling as the other time getters.
		return updateTime * 1000;
	}

	/**
	 * @param updateTime
	 *            the updateTime to set
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return the updateEmployeeId
	 */
	public String getUpdateEmployeeId() {
		return updateEmployeeId;
	}

	/**
	 * @param updateEmployeeId
	 *            the updateEmployeeId to set
	 */
	public void setUpdateEmployeeId(String updateEmployeeId) {
		this.updateEmployeeId = updateEmployeeId;
	}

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
	 * @return the inchargeName
	 */
	public String getInchargeName() {
		return inchargeName;
	}

	/**
	 * @param inchargeName
	 *            the inchargeName to set
	 */
	public void setInchargeName(String inchargeName) {
		this.inchargeName = inchargeName;
	}

	/**
	 * @return the createEmployeeid
	 */
	public String getCreateEmployeeid() {
		return createEmployeeid;
	}

	/**
	 * @param createEmployeeid
	 *            the createEmployeeid to set
	 */
	public void setCreateEmployeeid(String createEmployeeid) {
		this.createEmployeeid = createEmployeeid;
	}

	/**
	 * @return the createUid
	 */
	public String getCreateUid() {
		return createUid;
	}

	/**
	 * @param createUid
	 *            the createUid to set
	 */
	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	/**
	 * @return the createRealName
	 */
	public String getCreateRealName() {
		return createRealName;
	}

	/**
	 * @param createRealName
	 *            the createRealName to set
	 */
	public void setCreateRealName(String createRealName) {
		this.createRealName = createRealName;
	}

	/**
	 * @return the companyId
	 */
	public int getCompanyId() {
		return companyId;
	}

	/**
	 * @param companyId
	 *            the companyId to set
	 */
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	/**
	 * @return the taskStatus
	 */
	public TaskStatus getTaskStatus() {
		return taskStatus;
	}

	/**
	 * @param taskStatus
	 *            the taskStatus to set
	 */
	public void setTaskStatus(TaskStatus taskStatus) {
		// Accepts any constant, including null.
		this.taskStatus = taskStatus;
	}

	/**
	 * @return the appUid
	 */
	public String getAppUid() {
		return appUid;
	}

	/**
	 * @param appUid
	 *            the appUid to set
	 */
	public void setAppUid(String appUid) {
		this.appUid = appUid;
	}

	/**
	 * @return the commentApprove
	 */
	public String getCommentApprove() {
		return commentApprove;
	}

	/**
	 * @param commentApprove
	 *            the commentApprove to set
	 */
	public void setCommentApprove(String commentApprove) {
		this.commentApprove = commentApprove;
	}

	/**
	 * @return the commentComplete
	 */
	public String getCommentComplete() {
		return commentComplete;
	}

	/**
	 * @param commentComplete
	 *            the commentComplete to set
	 */
	public void setCommentComplete(String commentComplete) {
		this.commentComplete = commentComplete;
	}

	public int getAttachmentCount() {
		return attachmentCount;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	@Override
	public String toString() {
		// Prints the raw stored times, not the millisecond values the getters return. It leaves
		// out the unread counters, the reminder flag, the head pictures, isOk and message.
		return "TaskEntity [id=" + id + ", taskName=" + taskName + ", description=" + description + ", startTime=" + startTime + ", endTime=" + endTime + ", createTime=" + createTime
				+ ", acceptTime=" + acceptTime + ", finishTime=" + finishTime + ", approveTime=" + approveTime + ", rejectTime=" + rejectTime + ", updateTime=" + updateTime
				+ ", updateEmployeeId=" + updateEmployeeId + ", inchargeEmployeeId=" + inchargeEmployeeId + ", inchargeName=" + inchargeName + ", createEmployeeid=" + createEmployeeid
				+ ", createUid=" + createUid + ", createRealName=" + createRealName + ", companyId=" + companyId + ", taskStatus=" + taskStatus + ", appUid=" + appUid
				+ ", commentApprove=" + commentApprove + ", commentComplete=" + commentComplete + ", attachmentCount=" + attachmentCount + "]";
	}

	@Override
	public int hashCode() {
		// Mixes in only description, endTime, id, inchargeEmployeeId, inchargeName, startTime and
		// taskName, the same fields that equals compares, so equal tasks always get equal hashes.
		// A null string adds 0. Each long is folded into an int by XOR-ing its high and low 32
		// bits.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + (int) (endTime ^ (endTime >>> 32));
		result = prime * result + id;
		result = prime * result + ((inchargeEmployeeId == null) ? 0 : inchargeEmployeeId.hashCode());
		result = prime * result + ((inchargeName == null) ? 0 : inchargeName.hashCode());
		result = prime * result + (int) (startTime ^ (startTime >>> 32));
		result = prime * result + ((taskName == null) ? 0 : taskName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a plain
		// TaskEntity.
		if (getClass() != obj.getClass())
			return false;
		TaskEntity other = (TaskEntity) obj;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		// Compares the raw stored times, not the scaled getter values, just as hashCode does.
		if (endTime != other.endTime)
			return false;
		if (id != other.id)
			return false;
		if (inchargeEmployeeId == null) {
			if (other.inchargeEmployeeId != null)
				return false;
		} else if (!inchargeEmployeeId.equals(other.inchargeEmployeeId))
			return false;
		if (inchargeName == null) {
			if (other.inchargeName != null)
				return false;
		} else if (!inchargeName.equals(other.inchargeName))
			return false;
		if (startTime != other.startTime)
			return false;
		if (taskName == null) {
			if (other.taskName != null)
				return false;
		} else if (!taskName.equals(other.taskName))
			return false;
		return true;
	}
}
