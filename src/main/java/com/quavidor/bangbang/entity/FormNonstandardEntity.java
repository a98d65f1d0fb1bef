/*
 * Maps one nonstandard form to the ORMLite table form_nonstandard, keyed by the int id, with its
 * approver, creator, attachment and timestamp columns. The isOk and message fields have no
 * DatabaseField and live only on the object. A new object is stamped with the current time, and
 * the copy constructor duplicates every field, persisted or not. equals and hashCode look only at
 * the fields an edit can change. The nested status enum converts between stored constants, numeric
 * codes and display strings taken from a string-array resource.
 */
package com.quavidor.bangbang.entity;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.bangbang.R;
import com.quavidor.lib.bean.BaseEntity;
import com.quavidor.lib.util.TimeUtils;

import java.util.Arrays;

/**
 * Description: {非标准表单}
 * <p/>
 */
@DatabaseTable(tableName = "form_nonstandard")
public class FormNonstandardEntity extends BaseEntity {

    /**
     * Primary key supplied by the caller, not generated, so it must be set before the row is
     * created.
     */
    @DatabaseField(columnName = "id", id = true, unique = true, canBeNull = false)
    private int id;

    @DatabaseField
    private String title;

    /**
     * A stored name that matches no constant reads back as WAIT_SUBMIT instead of failing the
     * read.
     */
    @DatabaseField(unknownEnumName = "WAIT_SUBMIT")
    private FormNonstandardStatus status;
    @DatabaseField
    private String description;
    @DatabaseField
    private int companyNo;

    /**
     * String identifier kept apart from the numeric primary key id; the record entity carries a
     * formId of the same type.
     */
    @DatabaseField
    private String formId;
    @DatabaseField
    private String managerEmployeeId;  //处理人
    @DatabaseField
    private String managerRealName;
    @DatabaseField
    private String managerAvatar;

    @DatabaseField
    private int attachmentId;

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
    private String updateEmployeeId;

    @DatabaseField
    private long createTime;
    @DatabaseField
    private long updateTime;
    /**
     * Read flag kept as an int; new objects start at 0.
     */
    @DatabaseField
    private int isRead;

    /**
     * Not persisted: isOk and message travel only with the in-memory object.
     */
    private boolean isOk;
    private String message;

    /**
     * Stamps createTime with the current time and copies it into updateTime, so a new form starts
     * with both values equal.
     */
    public FormNonstandardEntity() {
        isRead = 0;
        createTime = TimeUtils.getCurrentTimeInLong();
        updateTime = createTime;
    }

    /**
     * Copies every field one by one, including the non-persisted isOk and message. A null argument
     * skips all copying and, unlike the no-arg constructor, leaves createTime and updateTime at 0
     * and status null.
     */
    public FormNonstandardEntity(FormNonstandardEntity entity) {
        if (entity != null) {
            this.id = entity.id;
            this.title = entity.title;
            this.status = entity.status;
            this.description = entity.description;
            this.companyNo = entity.companyNo;
            this.formId = entity.formId;
            this.managerEmployeeId = entity.managerEmployeeId;
            this.managerRealName = entity.managerRealName;
            this.managerAvatar = entity.managerAvatar;

            this.attachmentId = entity.attachmentId;
            this.attachmentName = entity.attachmentName;
            this.attachmentUrl = entity.attachmentUrl;
            this.attachmentSize = entity.attachmentSize;

            this.createRealName = entity.createRealName;
            this.createEmployeeId = entity.createEmployeeId;
            this.createAvatar = entity.createAvatar;
            this.createTime = entity.createTime;
            this.updateEmployeeId = entity.updateEmployeeId;
            this.updateTime = entity.updateTime;

            this.isRead = entity.isRead;

            this.isOk = entity.isOk;
            this.message = entity.message;
        }
    }

    public int getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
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

    public String getCreateAvatar() {
        return createAvatar;
    }

    public void setCreateAvatar(String createAvatar) {
        this.createAvatar = createAvatar;
    }

    public String getManagerAvatar() {
        return managerAvatar;
    }

    public void setManagerAvatar(String managerAvatar) {
        this.managerAvatar = managerAvatar;
    }

    public FormNonstandardStatus getStatus() {
        return status;
    }

    public void setStatus(FormNonstandardStatus status) {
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

    @Override
    public String toString() {
        return "TaskEntity [id=" + id + ", title=" + title + ", description=" + description + ", status=" + status + ", companyNo=" + companyNo
                + ", createTime=" + createTime + ", formId=" + formId + ", managerEmployeeId=" + managerEmployeeId + ", managerRealName="
                + managerRealName + ", managerAvatar=" + managerAvatar + ", updateTime=" + updateTime + ", updateEmployeeId=" + updateEmployeeId
                + ", createRealName=" + createRealName + ", createEmployeeId=" + createEmployeeId + ", createAvatar=" + createAvatar
                + ", updateEmployeeId=" + updateEmployeeId + ", createRealName=" + createRealName + ", attachmentName=" + attachmentName
                + ", attachmentUrl=" + attachmentUrl + ", attachmentSize=" + attachmentSize + ", updateTime=" + updateTime + ", isRead="
                + isRead + "]";
    }

    /**
     * Two forms are equal when id, title, description and approver match: what an edit can change, so the
     * editor can tell an unchanged copy from an edited one. Status and times are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The getClass comparison means an instance of a subclass never equals a
        // FormNonstandardEntity.
        if (obj == null || getClass() != obj.getClass())
            return false;
        FormNonstandardEntity other = (FormNonstandardEntity) obj;
        // TextUtils.equals treats two nulls as equal, so two forms that both have no description
        // still match.
        return id == other.id && TextUtils.equals(title, other.title) && TextUtils.equals(description, other.description)
                && TextUtils.equals(managerEmployeeId, other.managerEmployeeId);
    }

    /**
     * Built from the same four fields as equals, so equal forms hash alike. Arrays.hashCode boxes
     * id and counts a null title, description or approver id as 0.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { id, title, description, managerEmployeeId });
    }

    /**
     * Each constant carries a code from 0 to 4; the code indexes the display array and is the
     * input that getTaskStatus reverses.
     */
    public enum FormNonstandardStatus {
        /**
         * 默认
         */
        DEFAULT(0),
        /**
         * 待提交
         */
        WAIT_SUBMIT(1),
        /**
         * 进行中
         */
        GOING(2),
        /**
         * 审批通过
         */
        APPROVE_PASS(3),
        /**
         * 审批拒绝
         */
        APPROVE_REFUSE(4);

        int status;

        FormNonstandardStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return this.status;
        }

        /**
         * Reads the form_nonstandard_status string array and returns the entry at the constant's
         * code; for example GOING reads index 2. The array needs at least five entries in enum
         * order, and status must not be null.
         */
        public static String getStatusString(Context context, FormNonstandardStatus status) {
            String[] names = context.getResources().getStringArray(R.array.form_nonstandard_status);
            return names[status.status];
        }

        /**
         * Maps codes 1 to 4 to their constants; any other value, 0 included, gives WAIT_SUBMIT. So
         * DEFAULT is never returned here: getTaskStatus(DEFAULT.getStatus()) yields WAIT_SUBMIT,
         * the same fallback the status field uses for an unknown name.
         */
        public static FormNonstandardStatus getTaskStatus(int stutas) {
            FormNonstandardStatus result;
            switch (stutas) {
                case 1:
                    result = WAIT_SUBMIT;
                    break;
                case 2:
                    result = GOING;
                    break;
                case 3:
                    result = APPROVE_PASS;
                    break;
                case 4:
                    result = APPROVE_REFUSE;
                    break;
                default:
                    result = WAIT_SUBMIT;
                    break;
            }
            return result;
        }
    }
}
