/*
 * Holds one standard form as an ORMLite row in the form_standard table, together with fields that
 * are never stored. Rows are keyed by an id the caller supplies, not one the database generates.
 * The copy constructor, equals and hashCode let a caller snapshot a form and later test whether
 * its title, description or flow changed. The nested status enum maps numeric status codes to enum
 * constants and to display strings from an Android string array.
 */
package com.quavidor.bangbang.entity;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.bangbang.R;
import com.quavidor.lib.bean.BaseEntity;

import java.util.Arrays;
import java.util.List;

@DatabaseTable(tableName = "form_standard")
public class FormStandardEntity extends BaseEntity {

	/**
	 * With id = true and no generation, the id must be set before the row is created, and two
	 * entities with the same id address the same row.
	 */
	@DatabaseField(id = true, unique = true, canBeNull = false)
	private int id;
	
	@DatabaseField
	private String title;
	
	/**
	 * If a stored status name matches no constant, ORMLite loads WAIT_SUBMIT, the same fallback
	 * getTaskStatus uses for unknown codes.
	 */
	@DatabaseField(unknownEnumName = "WAIT_SUBMIT")
	private FormStandardStatus status;
	
	@DatabaseField
	private String description;
	
	@DatabaseField
	private int companyNo;

	@DatabaseField
	private String formId;

	@DatabaseField
	private String flowId;

	@DatabaseField
	private String managerEmployeeId;

	@DatabaseField
	private String managerRealName;

	@DatabaseField
	private String managerAvatar;
	
	@DatabaseField
	private int attachmentId;//附件id
	
	@DatabaseField
	private String attachmentName;
	
	@DatabaseField
	private String attachmentUrl;
	
	@DatabaseField
	private long attachmentSize;
	
	@DatabaseField
	private String createRealName;

	@DatabaseField
	private String createEmployeeId;

	@DatabaseField
	private String createAvatar;
	
	@DatabaseField
	private long createTime;

	@DatabaseField
	private String updateEmployeeId;
	
	@DatabaseField
	private long updateTime;
	
	@DatabaseField
	private int isRead;
	
	/**
	 * These three fields carry no DatabaseField annotation, so ORMLite neither stores nor loads
	 * them. They hold a result flag, a message and an attachment list only for the life of the
	 * object.
	 */
	private boolean isOk;
	private String message;
	
	private List<SystemAttachmentEntity> attachmentList;
	
	public FormStandardEntity() {
	}
	
	/**
	 * Copies every field from entity, and a null entity leaves all fields at their Java defaults
	 * (0, null, false). Fields are copied by assignment, so attachmentList refers to the same list
	 * object as the source, and a change made to the list through either copy shows in both.
	 */
	public FormStandardEntity(FormStandardEntity entity) {
		if (entity != null) {
			id = entity.id;
			flowId = entity.flowId;
			title = entity.title;
			status = entity.status;
			description = entity.description;
			companyNo = entity.companyNo;
			formId = entity.formId;
			managerEmployeeId = entity.managerEmployeeId;
			managerRealName = entity.managerRealName;
			managerAvatar = entity.managerAvatar;
			attachmentId = entity.attachmentId;
			attachmentName = entity.attachmentName;
			attachmentUrl = entity.attachmentUrl;
			attachmentSize = entity.attachmentSize;
			createRealName = entity.createRealName;
			createEmployeeId = entity.createEmployeeId;
			createAvatar = entity.createAvatar;
			createTime = entity.createTime;
			updateEmployeeId = entity.updateEmployeeId;
			updateTime = entity.updateTime;
			isRead = entity.isRead;
			isOk = entity.isOk;
			message = entity.message;
			attachmentList = entity.attachmentList;
		}
	}
	
	public List<SystemAttachmentEntity> getAttachmentList() {
		return attachmentList;
	}

	public void setAttachmentList(List<SystemAttachmentEntity> attachmentList) {
		this.attachmentList = attachmentList;
	}

	public int getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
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

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public FormStandardStatus getStatus() {
		return status;
	}

	public void setStatus(FormStandardStatus status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(int companyNo) {
		this.companyNo = companyNo;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFlowId() {
		return flowId;
	}
	
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}
	
	public String getManagerEmployeeId() {
		return managerEmployeeId;
	}

	public void setManagerEmployeeId(String managerEmployeeId) {
		this.managerEmployeeId = managerEmployeeId;
	}

	public String getManagerRealName() {
		return managerRealName;
	}

	public void setManagerRealName(String managerRealName) {
		this.managerRealName = managerRealName;
	}

	public String getManagerAvatar() {
		return managerAvatar;
	}

	public void setManagerAvatar(String managerAvatar) {
		this.managerAvatar = managerAvatar;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public long getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(long attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public String getCreateRealName() {
		return createRealName;
	}

	public void setCreateRealName(String createRealName) {
		this.createRealName = createRealName;
	}

	public String getCreateEmployeeId() {
		return createEmployeeId;
	}

	public void setCreateEmployeeId(String createEmployeeId) {
		this.createEmployeeId = createEmployeeId;
	}

	public String getCreateAvatar() {
		return createAvatar;
	}

	public void setCreateAvatar(String createAvatar) {
		this.createAvatar = createAvatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getUpdateEmployeeId() {
		return updateEmployeeId;
	}

	public void setUpdateEmployeeId(String updateEmployeeId) {
		this.updateEmployeeId = updateEmployeeId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		return "TaskEntity [id=" + id + ", title=" + title + ", description="
				+ description + ", status=" + status + ", flowId=" + flowId + ", companyNo="
				+ companyNo + ", createTime=" + createTime
				+ ", formId=" + formId + ", managerEmployeeId="
				+ managerEmployeeId + ", managerRealName=" + managerRealName
				+ ", managerAvatar=" + managerAvatar
				+ ", updateTime=" + updateTime + ", updateEmployeeId=" + updateEmployeeId
				+ ", createRealName=" + createRealName + ", createEmployeeId="
				+ createEmployeeId + ", createAvatar=" + createAvatar
				+ ", updateEmployeeId=" + updateEmployeeId
				+ ", createRealName=" + createRealName
				+ ", attachmentName=" + attachmentName
				+ ", attachmentUrl=" + attachmentUrl
				+ ", attachmentSize=" + attachmentSize
				+ ", updateTime=" + updateTime + ", isRead=" + isRead + "]";
	}

	/**
	 * Two forms are equal when id, title, description and flow match: what an edit can change, so the
	 * editor can tell an unchanged copy from an edited one. Status and times are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		FormStandardEntity other = (FormStandardEntity) obj;
		// TextUtils.equals treats two nulls as equal, so forms whose title or description are
		// unset on both sides still compare equal.
		return id == other.id && TextUtils.equals(title, other.title) && TextUtils.equals(description, other.description)
				&& TextUtils.equals(flowId, other.flowId);
	}

	/**
	 * Hashes the same four fields that equals compares, so equal forms give equal hashes.
	 * Arrays.hashCode accepts a null title, description or flowId.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { id, title, description, flowId });
	}

	/**
	 * Each constant carries a numeric code from 0 to 4, used both as the external code and as an
	 * index into the display string array.
	 */
	public enum FormStandardStatus {
		
		DEFAULT(0),
		WAIT_SUBMIT(1),
		GOING(2),
		APPROVE_PASS(3),
		APPROVE_REFUSE(4);
		
		/**
		 * Package-private and non-final, so code in the same package can read it directly, as
		 * getStatusString does.
		 */
		int status;

		FormStandardStatus(int status) {
			this.status = status;
		}
		
		public int getStatus() {
			return status;
		}
		
		/**
		 * Uses the constant's code as the array index, so GOING, with code 2, returns str[2]. The
		 * array must therefore have at least five entries, and a null status throws
		 * NullPointerException.
		 */
		public static String getStatusString(Context context, FormStandardStatus status) {
			String[] str = context.getResources().getStringArray(R.array.form_nonstandard_status);
			return str[status.status];
		}
		
		/**
		 * Codes 1 to 4 map directly to constants, while 0 and any other value fall to WAIT_SUBMIT,
		 * so DEFAULT is never returned. For example, getTaskStatus(3) gives APPROVE_PASS, and
		 * getTaskStatus(0) or getTaskStatus(9) gives WAIT_SUBMIT.
		 */
		public static FormStandardStatus getTaskStatus(int status) {
			FormStandardStatus ts;
			switch (status) {
			
			case 1:
				ts = WAIT_SUBMIT;
				break;
				
			case 2:
				ts = GOING;
				break;
				
			case 3:
				ts = APPROVE_PASS;
				break;
				
			case 4:
				ts = APPROVE_REFUSE;
				break;

			default:
				ts = WAIT_SUBMIT;
				break;
			}
			
			return ts;
		}
	}
}
