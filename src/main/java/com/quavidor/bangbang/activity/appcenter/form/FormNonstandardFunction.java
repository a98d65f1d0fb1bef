/*
 * Decides which operations the current employee may take on a form, based on its status and on
 * whether that employee created it, then maps those operations to display labels and drawable ids.
 * getOperatorStatus runs first, and its result feeds getOperatorItem and getImage, which both look
 * up resources by each operation's type number.
 */
package com.quavidor.bangbang.activity.appcenter.form;

import android.content.Context;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.lib.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 非标准审批 各个状态下有哪些操作
 */
public class FormNonstandardFunction {

    /**
     * type is both the index into the label array and the suffix of the drawable name;
     * getOperatorStatus never returns OP_NONE.
     */
    public enum FormNonstandardOperatorStatus {
        OP_NONE(0),    //默认
        OP_MODIFY(1),    //修改
        OP_DELETE(2),    //删除
        OP_PASS(3),    //通过
        OP_REFUSE(4);    //拒绝
        int type;

        FormNonstandardOperatorStatus(int type) {
            this.type = type;
        }
    }

    /**
     * The creator is matched against current_employee_id in preferences, and a null creator id
     * never matches. A GOING form gives a non-creator pass and refuse, and a WAIT_SUBMIT form
     * gives its creator modify and delete. Every other case gets an empty list. status must not be
     * null, because a switch on a null enum throws.
     */
    public static List<FormNonstandardOperatorStatus> getOperatorStatus(Context context, FormNonstandardEntity.FormNonstandardStatus status,
                                                      String createrEmployeeId){
        List<FormNonstandardOperatorStatus> list = new ArrayList<FormNonstandardOperatorStatus>();

        String currentUser = PreferencesUtils.getString(context,"current_employee_id","");
        boolean isCreater = currentUser.equals(createrEmployeeId);

        switch (status) {
        case GOING:
            if (!isCreater) {
                list.add(FormNonstandardOperatorStatus.OP_PASS);
                list.add(FormNonstandardOperatorStatus.OP_REFUSE);
            }
            break;
        case WAIT_SUBMIT:
            if (isCreater) {
                list.add(FormNonstandardOperatorStatus.OP_MODIFY);
                list.add(FormNonstandardOperatorStatus.OP_DELETE);
            }
            break;
        default:
            break;
        }
        return list;
    }

    /**
     * Returns null rather than an empty list for a null or empty input. Each label is items[type];
     * for example, OP_PASS reads entry 3, so the array needs at least five entries.
     */
    public static List<String> getOperatorItem(Context context,
                                               List<FormNonstandardOperatorStatus> opratorStatusList) {
        List<String> list = null;
        if (opratorStatusList != null && opratorStatusList.size() > 0) {
            list = new ArrayList<String>();
            String[] items = context.getResources().getStringArray(R.array.form_nonstandard_operator_status);
            for (int i = 0; i < opratorStatusList.size(); i++) {
                list.add(items[opratorStatusList.get(i).type]);
            }
        }
        return list;
    }

    /**
     * Follows the same null-for-empty rule as getOperatorItem, and the ids keep the order of the
     * input list.
     */
    public static List<Integer> getImage(Context context,
                                         List<FormNonstandardOperatorStatus> opratorStatusList) {
        List<Integer> list = null;
        if (opratorStatusList != null && opratorStatusList.size() > 0) {
            list = new ArrayList<Integer>();
            context.getResources().getStringArray(R.array.form_nonstandard_operator_status);
            for (int i = 0; i < opratorStatusList.size(); i++) {
                // For example, OP_DELETE resolves the drawable named ic_task_2. getIdentifier
                // returns 0 when no drawable has that name.
                list.add(context.getResources().getIdentifier("ic_task_"+opratorStatusList.get(i).type,
                        "drawable", context.getPackageName()));
            }
        }
        return list;
    }
}
