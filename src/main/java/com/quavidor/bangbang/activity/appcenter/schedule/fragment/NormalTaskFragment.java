/*
 * Edits one schedule task held by the hosting TaskEditActivity. onCreateView takes the task entity
 * and a reference time from that activity, finds the views, fills them from the entity, and then
 * wires the click handlers. The start and end pickers write their times into the entity as soon as
 * they are confirmed. Title, address, description and reminder choices stay in the views until
 * saveTask copies them back, and the reminder types are read back from the label text. The
 * full-day toggle flips the entity flag and redraws the time labels without changing the stored
 * times.
 */
package com.quavidor.bangbang.activity.appcenter.schedule.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.TaskEditActivity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.util.SheduleUtils;
import com.quavidor.bangbang.view.dialog.DatePickWheelDialog;
import com.quavidor.bangbang.view.dialog.RemindSetDialog;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.util.TextUtils;
import com.quavidor.lib.util.TimeUtils;
import com.quavidor.lib.view.BaseDialog;

import java.util.Calendar;

/**
 * Passing `this` as a click listener in initEvent only compiles because BaseFragment is a
 * View.OnClickListener; the full-day toggle is handled in the onClick override at the end of this
 * class.
 */
public class NormalTaskFragment extends BaseFragment {

    private View BaseView;
    private EditText mTaskName;
    private TextView mFullDayTask;//全天任务
    private EditText mAddress;
    private TextView mStartTimeTextYear;
    private TextView mStartTimeDay;
    private TextView mEndTimeTextYear;
    private TextView mEndTimeDay;
    private EditText mDescription;
    private View mRepeatView;
    private TextView mRepeatText;
    private RelativeLayout mRepeat;
    private RelativeLayout mRemindAfter;
    private RelativeLayout mRemindBefore;
    private TextView mRemindAfterText, mRemindBeforeText;
    /**
     * A single RemindSetDialog serves both the before and after reminder rows. Each row's click
     * handler rebinds its buttons, so whichever row opened it last decides which label the confirm
     * button writes to.
     */
    private BaseDialog mDialog1;
    /**
     * mDialog2 picks the start time and mDialog3 picks the end time. Each is rebuilt on every
     * click, so it always starts from the entity's current value.
     */
    private DatePickWheelDialog mDialog2, mDialog3;
    private View mEndTime, mStartTime;
    private ScheduleTaskEntity mTaskEntity;
    /**
     * This is the activity's reference time, passed to each picker as the second argument of
     * initTime.
     */
    private Calendar currentTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseView = inflater.inflate(R.layout.fragment_normaltask_editor, container, false);
        // The host must be a TaskEditActivity whose mTaskEntity is already set, or the cast or the
        // next line fails. The field holds the activity's own entity object, so edits made here
        // are seen by the activity.
        mTaskEntity = ((TaskEditActivity) getActivity()).mTaskEntity;
        mDialog1 = new RemindSetDialog(getActivity(),mTaskEntity.getAlert_type_before());
        currentTime = ((TaskEditActivity) getActivity()).currentTime;
        // Order matters: initData writes into the views that initView looks up, and the handlers
        // are wired only after the fields are filled.
        initView();
        initData();
        initEvent();
        return BaseView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        mTaskName = (EditText) BaseView.findViewById(R.id.task_name);
        mFullDayTask = (TextView) BaseView.findViewById(R.id.fullday_task);
        mAddress = (EditText) BaseView.findViewById(R.id.task_address);
        mStartTimeTextYear = (TextView) BaseView.findViewById(R.id.time_year_month_start);
        mStartTimeDay = (TextView) BaseView.findViewById(R.id.start_time_text);
        mEndTimeTextYear = (TextView) BaseView.findViewById(R.id.time_year_month_end);
        mEndTimeDay = (TextView) BaseView.findViewById(R.id.end_time_text);
        mDescription = (EditText) BaseView.findViewById(R.id.description);
        mRepeatView = BaseView.findViewById(R.id.schedule_repeat_layout);
        mEndTime = BaseView.findViewById(R.id.time_task_end_time);
        mStartTime = BaseView.findViewById(R.id.time_task_start_time);
        mRemindAfterText = (TextView) BaseView.findViewById(R.id.remind_after_time_text);
        mRemindAfter = (RelativeLayout) BaseView.findViewById(R.id.remind_after);
        mRemindBeforeText = (TextView) BaseView.findViewById(R.id.remind_before_time_text);
        mRemindBefore = (RelativeLayout) BaseView.findViewById(R.id.remind_before);
    }

    @Override
    public void initData() {
        // Start and end are compared in whole minutes. For example, a start of 10:00:00.500 and an
        // end of 10:00:59 both fall in minute 10:00, so the end becomes start + 1,800,000 ms
        // (10:30:00.500). Only an equal minute is caught here, not an end that is earlier than the
        // start.
        if (mTaskEntity.getEndTime_utc() / (1000 * 60) == mTaskEntity.getStartTime_utc() / (1000 * 60)) {
            mTaskEntity.setEndTime_utc(mTaskEntity.getStartTime_utc() + (1000 * 60 * 30));
        }
        mFullDayTask.setSelected(mTaskEntity.isFullDayTask());
        if (!TextUtils.isEmpty(mTaskEntity.getAddress())) {
            mAddress.setText(mTaskEntity.getAddress());
        }
        mTaskName.setText(mTaskEntity.getTitle());
        refreshTaskTimeText();
        mDescription.setText(mTaskEntity.getDescription());
        // The repeat settings are always hidden for this kind of task.
        mRepeatView.setVisibility(View.GONE);
        SheduleUtils.setRemindAfterTypeText(mTaskEntity,mRemindAfterText);
        SheduleUtils.setRemindBeforeTypeText(mTaskEntity,mRemindBeforeText);
    }

    /**
     * Re-running initData overwrites the text fields with the entity's values and reapplies the
     * 30-minute rule. Text typed since the last saveTask is lost.
     */
    public void refreshData() {
        initData();
    }

    /**
     * Only the title is trimmed; address and description are stored exactly as typed. Start and
     * end times are not touched here, because the picker handlers have already written them.
     */
    public void saveTask() {
        mTaskEntity.setTitle(mTaskName.getText().toString().trim());
        String address = mAddress.getText().toString();
        String descript = mDescription.getText().toString();
        mTaskEntity.setAddress(address);
        mTaskEntity.setDescription(descript);
        // The reminder types are derived from the label text, so each label must still hold text
        // that SheduleUtils can map back to a type.
        SheduleUtils.setRemindBeforeType(mTaskEntity,mRemindBeforeText);
        SheduleUtils.setRemindAfterType(mTaskEntity,mRemindAfterText);
        mTaskEntity.setRoute(false);
    }

    private void initEvent() {
        mFullDayTask.setOnClickListener(this);
        mRemindBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared dialog is dismissed before it is reconfigured, so a copy still open
                // for the other row does not keep its old buttons.
                if (mDialog1 != null) {
                    mDialog1.dismiss();
                }
                ((RemindSetDialog) mDialog1).setAlertType(mTaskEntity.getAlert_type_before());
                mDialog1.setTitle(getResources().getString(R.string.date_notice));
                mDialog1.setButton1(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog1.dismiss();
                    }
                });
                mDialog1.setButton2(getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the label changes here. The entity's reminder-before type is
                        // updated later, when saveTask parses this text.
                        mRemindBeforeText.setText(((RemindSetDialog) mDialog1).getContent());
                        mDialog1.dismiss();
                    }
                });
                mDialog1.show();
            }
        });
        mRemindAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog1 != null) {
                    mDialog1.dismiss();
                }
                ((RemindSetDialog) mDialog1).setAlertType(mTaskEntity.getAlert_type_after());
                mDialog1.setTitle(getResources().getString(R.string.date_notice));
                mDialog1.setButton1(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog1.dismiss();
                    }
                });
                mDialog1.setButton2(getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As with the before reminder, the entity's after type changes only when
                        // saveTask reads this label.
                        mRemindAfterText.setText(((RemindSetDialog) mDialog1).getContent());
                        mDialog1.dismiss();
                    }
                });
                mDialog1.show();
            }
        });
        mStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous start picker is discarded so the new one is seeded with the
                // entity's current start time.
                if (mDialog2 != null) {
                    mDialog2.dismiss();
                    mDialog2 = null;
                }
                DatePickWheelDialog.Builder dialogBuilder = new DatePickWheelDialog.Builder(getActivity());
                if (mTaskEntity.isFullDayTask()) {
                    // Full-day tasks get picker type 1; other tasks keep the builder's default
                    // type.
                    dialogBuilder.setShowPickerType(1);
                }
                dialogBuilder.initTime(mTaskEntity.getStartCalendar().getTime(), currentTime.getTimeInMillis());
                dialogBuilder.setTitle(getResources().getString(R.string.start_time_set));
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog2.dismiss();
                    }
                });
                dialogBuilder.setPositiveButton(getResources().getString(R.string.affirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTaskEntity.getStartCalendar().setTime(mDialog2.getContent());
                        // Confirming a start always moves the end to 30 minutes later (1000*60*30
                        // = 1,800,000 ms) and discards any end picked earlier. For example, a
                        // start of 14:00 gives an end of 14:30.
                        mTaskEntity.setEndTime_utc(mTaskEntity.getStartCalendar().getTimeInMillis() + (1000 * 60 * 30));
                        // The labels are redrawn before the dialog closes, so both times show the
                        // new values.
                        refreshTaskTimeText();
                        mDialog2.dismiss();
                    }
                });
                mDialog2 = dialogBuilder.create();
                mDialog2.show();
            }
        });
        mEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous end picker is dropped so the new one opens at the entity's current
                // end time.
                if (mDialog3 != null) {
                    mDialog3.dismiss();
                    mDialog3 = null;
                }
                DatePickWheelDialog.Builder dialogBuilder = new DatePickWheelDialog.Builder(getActivity());
                if (mTaskEntity.isFullDayTask()) {
                    dialogBuilder.setShowPickerType(1);
                }
                dialogBuilder.setChanged(false);
                dialogBuilder.initTime(mTaskEntity.getEndCalendar().getTime(), currentTime.getTimeInMillis());
                dialogBuilder.setTitle(getResources().getString(R.string.start_time_set));
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog3.dismiss();
                    }
                });
                dialogBuilder.setPositiveButton(getResources().getString(R.string.affirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long timeMills = mDialog3.getContentMills();
                        // An end equal to or earlier than the start is rejected. For example, with
                        // a start of 09:00, picking 09:00 shows the toast. Returning before
                        // dismiss keeps the picker open so the user can choose again.
                        if (timeMills <= mTaskEntity.getStartCalendar().getTimeInMillis()) {
                            showCustomToast("结束时间不能小于开始时间");
                            return;
                        }
                        mTaskEntity.getEndCalendar().setTime(mDialog3.getContent());
                        refreshTaskTimeText();
                        mDialog3.dismiss();
                    }
                });
                mDialog3 = dialogBuilder.create();
                mDialog3.show();
            }
        });
    }

    /**
     * Both branches set the date text. Only the non-full-day branch shows the time-of-day labels;
     * full-day tasks hide them but keep the stored times.
     */
    private void refreshTaskTimeText() {
        if (!mTaskEntity.isFullDayTask()) {
            mStartTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity.getStartCalendar().getTimeInMillis()));
            mEndTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity.getEndCalendar().getTimeInMillis()));
            mStartTimeDay.setText(MyTimeUtils.getDateENMin(mTaskEntity.getStartCalendar().getTimeInMillis()));
            mEndTimeDay.setText(MyTimeUtils.getDateENMin(mTaskEntity.getEndCalendar().getTimeInMillis()));
            mStartTimeDay.setVisibility(View.VISIBLE);
            mEndTimeDay.setVisibility(View.VISIBLE);
        } else {
            mStartTimeDay.setVisibility(View.GONE);
            mEndTimeDay.setVisibility(View.GONE);
            mStartTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity.getStartCalendar().getTimeInMillis()));
            mEndTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity.getEndCalendar().getTimeInMillis()));
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the full-day view is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fullday_task://全天任务
                // This inverts the flag. The stored start and end times stay the same, and only
                // the way they are displayed changes.
                if (!mTaskEntity.isFullDayTask()) {
                    mTaskEntity.setFullDayTask(true);
                } else {
                    mTaskEntity.setFullDayTask(false);
                }
                mFullDayTask.setSelected(mTaskEntity.isFullDayTask());
                refreshTaskTimeText();
                break;
            default:
                break;
        }
    }
}
