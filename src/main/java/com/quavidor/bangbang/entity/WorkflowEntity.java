/*
 * Workflow record stored by ORMLite in the workflow table, keyed by an id the caller sets. The
 * isOk and message fields have no DatabaseField, so they are not stored and only carry a result
 * beside the record. The status is stored as an enum whose numeric code converts both ways through
 * WorkflowStatus.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 审批流程
 */
@DatabaseTable(tableName = "workflow")
public class WorkflowEntity extends BaseEntity {

	@DatabaseField(canBeNull = false)
	private String title;
	/**
	 * 流程 guid（workflow_guid）
	 */
	@DatabaseField(canBeNull = false)
	private String flowId;
	/**
	 * A stored status name that matches no constant reads back as INACTIVE instead of failing.
	 */
	@DatabaseField(canBeNull = false, unknownEnumName = "INACTIVE")
	private WorkflowStatus status;
	@DatabaseField
	private String managers;
	@DatabaseField
	private int nodeCount;
	/**
	 * Primary key the caller supplies, not one ORMLite generates, so each record needs its own id
	 * before it is saved.
	 */
	@DatabaseField(id = true, unique = true, canBeNull = false)
	private int id;
	@DatabaseField(canBeNull = false)
	private int companyNo;

	private boolean isOk;
	private String message;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public WorkflowStatus getStatus() {
		return status;
	}

	public void setStatus(WorkflowStatus status) {
		this.status = status;
	}

	public String getManagers() {
		return managers;
	}

	public void setManagers(String managers) {
		this.managers = managers;
	}

	public int getNodeCount() {
		return nodeCount;
	}

	public void setNodeCount(int nodeCount) {
		this.nodeCount = nodeCount;
	}

	public int getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(int companyNo) {
		this.companyNo = companyNo;
	}

	@Override
	public String toString() {
		// Leaves out managers, nodeCount and the unstored isOk and message.
		return "WorkflowEntity [id=" + id + ", title=" + title + ", flowId=" + flowId
				+ ", status=" + status + ", companyNo=" + companyNo + "]";
	}

	public enum WorkflowStatus {
		INACTIVE(0), ACTIVE(1);

		/**
		 * Numeric code of each constant, 0 for INACTIVE and 1 for ACTIVE; getStatus(int) maps a
		 * code back, so a code of 2 gives INACTIVE.
		 */
		int status;

		WorkflowStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Only 1 is ACTIVE; every other code gives INACTIVE.
		 */
		public static WorkflowStatus getStatus(int status) {
			return status == 1 ? ACTIVE : INACTIVE;
		}
	}
}
