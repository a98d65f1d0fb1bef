/*
 * Maps one approval-history record to the ORMLite table form_nonstandard_records, keyed by the int
 * id and carrying a formId string. Each record holds an outcome status, an approver, a creator and
 * a creation time, while isOk and message stay in memory only. With no explicit constructor, a new
 * record starts with createTime and isRead at 0 and status null, unlike the form entity, which
 * stamps the current time. The nested enum turns stored constants into numeric codes and display
 * strings.
 */
package com.quavidor.bangbang.entity;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.bangbang.R;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 表单审批流程实体
 * <p>
 */
@DatabaseTable(tableName = "form_nonstandard_records")
public class FormNonstandardRecordEntity extends BaseEntity {

    @DatabaseField(columnName = "id", id = true, unique = true, canBeNull = false)
    private int id;

    @DatabaseField
    private String formId;

    /**
     * A stored name that matches no constant reads back as DEFAULT.
     */
    @DatabaseField(unknownEnumName = "DEFAULT")
    private FormNonstandardRecordStatus status;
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

    public FormNonstandardRecordStatus getStatus() {
        return status;
    }

    public void setStatus(FormNonstandardRecordStatus status) {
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

    /**
     * Codes run from 0 to 3 and differ from the form statuses: here APPROVE_PASS is 1, while on
     * the form it is 3.
     */
    public enum FormNonstandardRecordStatus {

        /**
         * 默认
         */
        DEFAULT(0),
        /**
         * 审批通过
         */
        APPROVE_PASS(1),
        /**
         * 审批拒绝
         */
        APPROVE_REFUSE(2),
        /**
         * 转交
         */
        TRANSFER(3);

        int stutas;

        FormNonstandardRecordStatus(int status) {
            this.stutas = status;
        }

        /**
         * This instance getStatus returns the code; the static getStatus(int) below is the reverse
         * lookup.
         */
        public int getStatus() {
            return this.stutas;
        }

        /**
         * Returns the entry of the form_nonstandard_record_status array at the constant's code;
         * for example TRANSFER reads index 3. The array needs four entries in enum order, and
         * status must not be null.
         */
        public static String getStatusString(Context context,FormNonstandardRecordStatus status) {
            String[] names = context.getResources().getStringArray(R.array.form_nonstandard_record_status);
            return names[status.stutas];
        }

        /**
         * Codes 1 to 3 map to their constants and everything else, such as 0 or 9, to DEFAULT, so
         * every constant c comes back from getStatus(c.getStatus()).
         */
        public static FormNonstandardRecordStatus getStatus(int stutas) {
            FormNonstandardRecordStatus result;
            switch (stutas) {
                case 1:
                    result = APPROVE_PASS;
                    break;
                case 2:
                    result = APPROVE_REFUSE;
                    break;
                case 3:
                    result = TRANSFER;
                    break;
                default:
                    result = DEFAULT;
                    break;
            }
            return result;
        }
    }
}
