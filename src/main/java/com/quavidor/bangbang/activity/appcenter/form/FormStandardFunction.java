/*
 * Works out which operations the current employee may perform on a standard form and turns them
 * into labels and drawable ids. getOperatorStatus decides from the form's status, whether the
 * employee created it, and whether the record DAO reports approval rights. The other two methods
 * take that list and use each entry's type as a string-array index or a drawable-name suffix, so
 * their outputs line up one-to-one with it.
 */
package com.quavidor.bangbang.activity.appcenter.form;

import android.content.Context;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.db.dao.FormStandardRecordDaoI;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.lib.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class FormStandardFunction {
    /**
     * type serves both as the index into the form_standard_operator_status array and as the
     * drawable suffix; getOperatorStatus never adds OP_NONE.
     */
    public enum FormStandardOperatorStatus {
        OP_NONE(0),
        OP_MODIFY(1),
        OP_DELETE(2),
        OP_PASS(3),
        OP_REFUSE(4);
        int type;

        FormStandardOperatorStatus(int type) {
            this.type = type;
        }
    }

    public static List<FormStandardOperatorStatus> getOperatorStatus(Context context, FormStandardEntity entity) {
        List<FormStandardOperatorStatus> resultList = new ArrayList<>();
        String employeeId = PreferencesUtils.getString(context, "current_employee_id", "");
        boolean isCreator = employeeId.equals(entity.getCreateEmployeeId());
        FormStandardRecordDaoI formStandardRecordDao = MainApplication.getInstance().getFormStandardRecordDao();
        boolean canApprove = formStandardRecordDao.canApprove(entity.getFormId(), employeeId);

        // Only GOING with approval rights and WAIT_SUBMIT for the creator add operations; for any
        // other case the list is empty, never null.
        switch (entity.getStatus()) {
            case GOING:
                if (canApprove) {
                    resultList.add(FormStandardOperatorStatus.OP_PASS);
                    resultList.add(FormStandardOperatorStatus.OP_REFUSE);
                }
                break;
            case WAIT_SUBMIT:
                if (isCreator) {
                    resultList.add(FormStandardOperatorStatus.OP_MODIFY);
                    resultList.add(FormStandardOperatorStatus.OP_DELETE);
                }
                break;
            default:
                break;
        }
        return resultList;
    }

    /**
     * Returns null, not an empty list, for null or empty input. For [OP_PASS, OP_REFUSE] it
     * returns strs[3] and strs[4], so the array needs entries up to index 4.
     */
    public static List<String> getOperatorItem(Context context, List<FormStandardOperatorStatus> operatorStatusList) {
        List<String> resultList = null;
        if ((operatorStatusList != null) && (operatorStatusList.size() > 0)) {
            resultList = new ArrayList<String>();
            String[] strs = context.getResources().getStringArray(R.array.form_standard_operator_status);
            for (int i = 0; i < operatorStatusList.size(); i++) {
                resultList.add(strs[operatorStatusList.get(i).type]);
            }
        }
        return resultList;
    }

    /**
     * For OP_MODIFY it looks up "ic_task_1"; getIdentifier returns 0 when no such drawable exists.
     * Null or empty input gives null.
     */
    public static List<Integer> getImage(Context context, List<FormStandardOperatorStatus> operatorStatusList) {
        List<Integer> resultList = null;
        if (operatorStatusList != null && operatorStatusList.size() > 0) {
            resultList = new ArrayList<Integer>();
            context.getResources().getStringArray(R.array.form_standard_operator_status);
            for (int i = 0; i < operatorStatusList.size(); i++) {
                resultList.add(context.getResources().getIdentifier("ic_task_" + operatorStatusList.get(i).type, "drawable", context.getPackageName()));
            }
        }
        return resultList;
    }
}
