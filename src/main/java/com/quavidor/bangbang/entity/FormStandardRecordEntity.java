/*
 * Holds one record of a standard form as an ORMLite row in form_standard_records, linked to its
 * form by the formId string. The stored columns cover the status, description, manager, creator,
 * creation time and read flag. The isOk and message fields have no annotation and are never
 * stored. The nested enum converts between numeric codes, constants and display strings, and it
 * falls back to DEFAULT both when loading from the database and when parsing a code.
 */
package com.quavidor.bangbang.entity;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.bangbang.R;
import com.quavidor.lib.bean.BaseEntity;

@DatabaseTable(tableName = "form_standard_records")
public class FormStandardRecordEntity extends BaseEntity {

	/**
	 * The key is supplied by the caller, not generated by the database.
	 */
	@DatabaseField(id = true, unique = true,canBeNull = false)
	private int id;
	
	@DatabaseField
	private String formId;
	
	/**
	 * An unrecognised stored name loads as DEFAULT, which matches the fallback of the static
	 * getStatus(int).
	 */
	@DatabaseField(unknownEnumName = "DEFAULT")
	private FormStandardRecordStatus status;
	
	@DatabaseField
	private String description;
	
	@DatabaseField
	private String managerEmployeeId;
	
	@DatabaseField
	private String managerRealName;

	@DatabaseField
	private String managerAvatar;

	@DatabaseField
	private String createEmployeeId;
	
	@DatabaseField
	private String createRealName;
	
	@DatabaseField
	private long createTime;
	
	@DatabaseField
	private int isRead;
	
	private boolean isOk;
	private String message;
	
	public String getManagerAvatar() {
		return managerAvatar;
	}

	public void setManagerAvatar(String managerAvatar) {
		this.managerAvatar = managerAvatar;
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

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public FormStandardRecordStatus getStatus() {
		return status;
	}

	public void setStatus(FormStandardRecordStatus status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getCreateEmployeeId() {
		return createEmployeeId;
	}

	public void setCreateEmployeeId(String createEmployeeId) {
		this.createEmployeeId = createEmployeeId;
	}

	public String getCreateRealName() {
		return createRealName;
	}

	public void setCreateRealName(String createRealName) {
		this.createRealName = createRealName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}



	public enum FormStandardRecordStatus {
		DEFAULT(0),
		WAIT_SUBMIT(1),
		GOING(2),
		APPROVE_PASS(3),
		APPROVE_REFUSE(4);
		
		int status;

		FormStandardRecordStatus(int status) {
			this.status = status;
		}
		
		public int getStatus() {
			return status;
		}
		
		/**
		 * Uses the constant's code directly as the array index, so DEFAULT reads str[0] and
		 * APPROVE_REFUSE reads str[4]. The array needs at least five entries, and a null status
		 * throws NullPointerException.
		 */
		public static String getActionString(Context context, FormStandardRecordStatus status) {
			String[] str = context.getResources().getStringArray(R.array.form_standard_record_status);
			return str[status.status];
		}
		
		/**
		 * Overloads the instance getStatus(); this static form parses a code. It maps 1 to 4 to
		 * their constants and maps 0 or any other value, such as -1 or 5, to DEFAULT.
		 */
		public static FormStandardRecordStatus getStatus(int status) {
			FormStandardRecordStatus ts;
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
				ts = DEFAULT;
				break;
			}
			
			return ts;
		}
	}

}
