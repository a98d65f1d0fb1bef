/*
 * Edits a schedule task held by the hosting TaskEditActivity and always marks it as a route task
 * when saved. onCreateView takes the activity's entity and current-time Calendar by reference,
 * builds the repeat and reminder dialogs, then runs initView, initData and initEvent in that
 * order. Click handlers open repeat, reminder or date/time wheel dialogs, and their confirm
 * buttons write straight into the entity's start and end Calendars or into label text, with
 * refreshTaskTimeText redrawing the time labels. saveTask copies the edit fields and the reminder
 * labels into the entity, and refreshData re-pushes the entity into the views after an outside
 * change.
 */
package com.quavidor.bangbang.activity.appcenter.schedule.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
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
import com.quavidor.bangbang.view.dialog.RepeatSetDialog;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.util.TextUtils;
import com.quavidor.lib.util.TimeUtils;
import com.quavidor.lib.view.BaseDialog;

import java.util.Calendar;

public class RouteTaskFragment extends BaseFragment {
    /**
     * Root of the inflated layout; every view lookup in initView searches it, so it must be set
     * before initView runs.
     */
    private View           BaseView;
    /**
     * The same object the activity holds, so every edit here changes the activity's task directly,
     * with no copy-back step.
     */
    private ScheduleTaskEntity mTaskEntity;
    /**
     * Repeat dialog, built once in onCreateView and reused on every tap; its buttons are set again
     * on each tap.
     */
    private BaseDialog         mDialog1;
    /**
     * Reminder dialog shared by the before and after rows; each row reloads its own alert type
     * into it before showing it.
     */
    private BaseDialog         mDialog2;
    /**
     * Wheel picker shared by the date rows and the start-time row; each tap dismisses and replaces
     * the previous instance.
     */
    private DatePickWheelDialog mDialog3;
    /**
     * Wheel picker used only for the end time.
     */
    private DatePickWheelDialog mDialog4;
    private TextView mTvRepeatEndTime;
    private TextView mTvRepeatStartTime;
    private TextView mFullDayTask;
    private TextView mStartTimeText;
    private TextView mEndTimeText;
    private TextView mRepeatText;
    private RelativeLayout mRepeat;
    private TextView       mRemindBeforeText;
    private RelativeLayout mRemindBefore;
    private TextView       mRemindAfterText;
    private RelativeLayout mRemindAfter;
    private EditText       mTaskName;
    private EditText       mAddress;
    private EditText       mDescription;
    private TextView mTvYear;
    private TextView mTvYearDate;
    /**
     * Calendar taken from the activity and passed as the second argument to every picker's
     * initTime.
     */
    private Calendar currentTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the entity is read because initView, called below, depends on BaseView.
        BaseView = inflater.inflate(R.layout.fragment_routetask_editor, container, false);
        mTaskEntity = ((TaskEditActivity) getActivity()).mTaskEntity;
        // The dialogs start from the entity's repeat type and before-alert type as they stand now;
        // later taps reuse these instances.
        mDialog1 = new RepeatSetDialog(getActivity(), mTaskEntity.getRepeatType());
        mDialog2 = new RemindSetDialog(getActivity(), mTaskEntity.getAlert_type_before());
        currentTime = ((TaskEditActivity) getActivity()).currentTime;
        // initData fills the views that initView looks up, and initEvent attaches listeners to
        // them, so this order has to stay.
        initView();
        initData();
        initEvent();
        return BaseView;
    }

    /**
     * Lets the activity push changes it made to the shared entity back into this fragment's views.
     */
    public void refreshData() {
        initData();
    }

    /**
     * Expects onCreateView to have run, since it reads the views. The title is trimmed but the
     * address and description are stored exactly as typed.
     */
    public void saveTask() {
        mTaskEntity.setTitle(mTaskName.getText().toString().trim());
        String address = mAddress.getText().toString();
        String descript = mDescription.getText().toString();
        mTaskEntity.setAddress(address);
        mTaskEntity.setDescription(descript);
        // The reminder confirm buttons change only these labels' text, so the labels are what is
        // passed to SheduleUtils here along with the entity.
        SheduleUtils.setRemindBeforeType(mTaskEntity, mRemindBeforeText);
        SheduleUtils.setRemindAfterType(mTaskEntity, mRemindAfterText);
        // Set whatever the repeat dialog did earlier, including when a NumberFormatException
        // during repeat selection cleared the flag.
        mTaskEntity.setRoute(true);
    }

    @Override
    public void initView() {
        mTvYear = (TextView) BaseView.findViewById(R.id.time_year_month_end);
        mTvYearDate = (TextView) BaseView.findViewById(R.id.time_year_month_start);
        mTvRepeatStartTime = (TextView) BaseView.findViewById(R.id.repeat_start_time);
        mTvRepeatEndTime = (TextView) BaseView.findViewById(R.id.repeat_end_time);
        mTaskName = (EditText) BaseView.findViewById(R.id.task_name);
        mFullDayTask = (TextView) BaseView.findViewById(R.id.fullday_task);
        mAddress = (EditText) BaseView.findViewById(R.id.task_address);
        mStartTimeText = (TextView) BaseView.findViewById(R.id.start_time_text);
        mEndTimeText = (TextView) BaseView.findViewById(R.id.end_time_text);
        mDescription = (EditText) BaseView.findViewById(R.id.description);
        mRepeatText = (TextView) BaseView.findViewById(R.id.repeat_text);
        mRepeat = (RelativeLayout) BaseView.findViewById(R.id.repeat);
        mRemindBeforeText = (TextView) BaseView.findViewById(R.id.remind_before_time_text);
        mRemindBefore = (RelativeLayout) BaseView.findViewById(R.id.remind_before);
        mRemindAfterText = (TextView) BaseView.findViewById(R.id.remind_after_time_text);
        mRemindAfter = (RelativeLayout) BaseView.findViewById(R.id.remind_after);
    }

    @Override
    public void initData() {
        // A task whose start and end fall in the same minute gets a 30 minute duration
        if (mTaskEntity.getEndTime_utc() / 60000 == mTaskEntity.getStartTime_utc() / 60000) {
            // Example: with start 10:00:00.000 and end 10:00:45, both divide to the same minute,
            // so the end becomes start + 1,800,000 ms, which is 10:30. Because this changes the
            // shared entity, the activity sees the new end time.
            mTaskEntity.setEndTime_utc(mTaskEntity.getStartTime_utc() + 1000 * 60 * 30);
        }

        mTaskName.setText(mTaskEntity.getTitle());
        // Leaves the address field unchanged when the entity has no address, so text already in
        // the field survives a refreshData.
        if (!TextUtils.isEmpty(mTaskEntity.getAddress())) {
            mAddress.setText(mTaskEntity.getAddress());
        }
        mTvRepeatStartTime.setText(TimeUtils.getDateNotMin(mTaskEntity.getStartCalendar().getTimeInMillis()));
        mTvRepeatEndTime.setText(TimeUtils.getDateNotMin(mTaskEntity.getEndCalendar().getTimeInMillis()));
        mTvYear.setVisibility(View.INVISIBLE);
        mFullDayTask.setSelected(mTaskEntity.isFullDayTask());
        mDescription.setText(mTaskEntity.getDescription());
        // The repeat label is written only for route tasks; otherwise it keeps its layout text.
        if (mTaskEntity.isRoute()) {
            SheduleUtils.setRepeatTypeText(mTaskEntity.getRepeatType(), mRepeatText);
        }
        // Run before the later visibility lines, which hide both date labels again whether or not
        // the task is a route task.
        refreshTaskTimeText();
        SheduleUtils.setRemindBeforeTypeText(mTaskEntity, mRemindBeforeText);
        SheduleUtils.setRemindAfterTypeText(mTaskEntity, mRemindAfterText);
        mTvYear.setVisibility(View.GONE);
        mTvYearDate.setVisibility(View.GONE);
    }

    private void initEvent() {
        // The full-day toggle is handled by this fragment's onClick; the other rows get their own
        // anonymous listeners.
        mFullDayTask.setOnClickListener(this);
        mRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog1 != null) {
                    mDialog1.dismiss();
                }
                // Title and buttons are set again on every tap because the same dialog instance is
                // reused.
                mDialog1.setTitle(getResources().getString(R.string.repeatset_title));
                mDialog1.setButton1(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mDialog1.dismiss();
                    }
                });
                mDialog1.setButton2(getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // If reading the dialog's selection throws NumberFormatException, the
                        // repeat type and label are left unchanged and the task is marked
                        // non-route instead; the dialog closes either way.
                        try {
                            mTaskEntity.setRepeatType(((RepeatSetDialog) mDialog1).getTaskRepeatEntity());
                            SheduleUtils.setRepeatTypeText(mTaskEntity.getRepeatType(), mRepeatText);
                        } catch (NumberFormatException e) {
                            mTaskEntity.setRoute(false);
                        }
                        mDialog1.dismiss();
                    }
                });
                mDialog1.show();
            }
        });
        mRemindBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog2 != null) {
                    mDialog2.dismiss();
                }
                ((RemindSetDialog) mDialog2).setAlertType(mTaskEntity.getAlert_type_before());
                mDialog2.setTitle(getResources().getString(R.string.date_notice));
                mDialog2.setButton1(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mDialog2.dismiss();
                    }
                });
                mDialog2.setButton2(getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the label text changes here; saveTask later passes this label to
                        // SheduleUtils.
                        mRemindBeforeText.setText(((RemindSetDialog) mDialog2).getContent());
                        mDialog2.dismiss();
                    }
                });
                mDialog2.show();
            }
        });
        mRemindAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog2 != null) {
                    mDialog2.dismiss();
                }
                ((RemindSetDialog) mDialog2).setAlertType(mTaskEntity.getAlert_type_after());
                mDialog2.setTitle(getResources().getString(R.string.date_notice));
                mDialog2.setButton1(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mDialog2.dismiss();
                    }
                });
                mDialog2.setButton2(getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The confirm listener is rebuilt on each tap, so it writes into the after
                        // label and not the before label.
                        mRemindAfterText.setText(((RemindSetDialog) mDialog2).getContent());
                        mDialog2.dismiss();
                    }
                });
                mDialog2.show();
            }
        });
        mTvYearDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops any earlier picker so the button listeners below, which read mDialog3 when
                // clicked, act on the dialog created in this tap.
                if (mDialog3 != null) {
                    mDialog3.dismiss();
                    mDialog3 = null;
                }
                DatePickWheelDialog.Builder dialogBuilder = new DatePickWheelDialog.Builder(getActivity());
                // Type 1 is used by the date rows here and below, and type 2 by the time rows.
                dialogBuilder.setShowPickerType(1);
                dialogBuilder.initTime(mTaskEntity.getStartCalendar().getTime(),
                        currentTime.getTimeInMillis());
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
                        // Reads the picked value with getContentMills, where the other handlers
                        // use getContent().getTime().
                        long timeMills = mDialog3.getContentMills();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeMills);
                        // Only year, month and day are replaced on both Calendars, so each keeps
                        // its own hour and minute. Example: start 09:00 and end 10:00 on the 3rd,
                        // picking the 7th gives 09:00 to 10:00 on the 7th.
                        mTaskEntity.getStartCalendar().set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                        mTaskEntity.getEndCalendar().set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                        mTvRepeatStartTime.setText(TimeUtils.getDateNotMin(timeMills));
                        mTvRepeatEndTime.setText(TimeUtils.getDateNotMin(timeMills));
                        refreshTaskTimeText();
                        mDialog3.dismiss();
                    }
                });
                mDialog3 = dialogBuilder.create();
                mDialog3.show();
            }
        });
        mStartTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed and cleared even when the full-day check below stops a new picker from
                // opening.
                if (mDialog3 != null) {
                    mDialog3.dismiss();
                    mDialog3 = null;
                }
                // For a full-day task a tap does nothing, because refreshTaskTimeText then shows
                // fixed day bounds instead of these times.
                if (!mTaskEntity.isFullDayTask()) {
                    DatePickWheelDialog.Builder dialogBuilder = new DatePickWheelDialog.Builder(getActivity());
                    dialogBuilder.setShowPickerType(2);
                    dialogBuilder.initTime(mTaskEntity.getStartCalendar().getTime(),
                            currentTime.getTimeInMillis());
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
                            // The start Calendar takes the full picked value, date included.
                            mTaskEntity.getStartCalendar().setTime(mDialog3.getContent());
                            // The end keeps its own date but moves to one hour after the new
                            // start's hour, with the start's minute. Example: picking 09:15 sets
                            // the end to 10:15 on the end's date.
                            mTaskEntity.getEndCalendar().set(mTaskEntity.getEndCalendar().get(Calendar.YEAR),
                                    mTaskEntity.getEndCalendar().get(Calendar.MONTH),
                                    mTaskEntity.getEndCalendar().get(Calendar.DATE),
                                    mTaskEntity.getStartCalendar().get(Calendar.HOUR_OF_DAY) + 1,
                                    mTaskEntity.getStartCalendar().get(Calendar.MINUTE));
                            refreshTaskTimeText();
                            mDialog3.dismiss();
                        }
                    });
                    mDialog3 = dialogBuilder.create();
                    mDialog3.show();
                }
            }
        });
        mEndTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog4 != null) {
                    mDialog4.dismiss();
                    mDialog4 = null;
                }
                if (!mTaskEntity.isFullDayTask()) {
                    DatePickWheelDialog.Builder dialogBuilder = new DatePickWheelDialog.Builder(getActivity());
                    dialogBuilder.setShowPickerType(2);
                    // Also called with false in the repeat-end handler; the other pickers leave it
                    // at its default.
                    dialogBuilder.setChanged(false);
                    dialogBuilder.initTime(mTaskEntity.getEndCalendar().getTime(),
                            currentTime.getTimeInMillis());
                    dialogBuilder.setTitle(getResources().getString(R.string.start_time_set));
                    dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog4.dismiss();
                        }
                    });
                    dialogBuilder.setPositiveButton(getResources().getString(R.string.affirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long timeMills = mDialog4.getContent().getTime();
                            // Compares only hour and minute with the stored UTC start. A result at
                            // or below zero keeps the picker open with a toast and leaves the end
                            // unchanged.
                            if ((MyTimeUtils.compareHourAndMin(timeMills, mTaskEntity.getStartTime_utc())) <= 0) {
                                showCustomToast("结束时间不能小于开始时间");
                            } else {
                                // Accepted only when the picked hour and minute come after the
                                // start; the whole picked value, date included, becomes the end.
                                mTaskEntity.getEndCalendar().setTime(mDialog4.getContent());
                                refreshTaskTimeText();
                                mDialog4.dismiss();
                            }
                        }
                    });
                    mDialog4 = dialogBuilder.create();
                    mDialog4.show();
                }
            }
        });
        mTvRepeatStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog3 != null) {
                    mDialog3.dismiss();
                    mDialog3 = null;
                }
                DatePickWheelDialog.Builder dialogBuilder = new DatePickWheelDialog.Builder(getActivity());
                dialogBuilder.setShowPickerType(1);
                dialogBuilder.initTime(mTaskEntity.getStartCalendar().getTime(), currentTime.getTimeInMillis());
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
                        // The picked date is split into YEAR and DAY_OF_YEAR so both Calendars
                        // keep their own time of day.
                        long timeMills = mDialog3.getContent().getTime();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeMills);
                        // The start and end both move to the picked day, so a repeat range changed
                        // here always begins and ends on one day.
                        mTaskEntity.getStartCalendar().set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                        mTaskEntity.getStartCalendar().set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
                        mTaskEntity.getEndCalendar().set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                        mTaskEntity.getEndCalendar().set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
                        mTvRepeatStartTime.setText(TimeUtils.getDateNotMin(timeMills));
                        mTvRepeatEndTime.setText(TimeUtils.getDateNotMin(timeMills));
                        // This handler sets the date label itself and does not call
                        // refreshTaskTimeText, so the start and end time labels are not redrawn.
                        mTvYearDate.setText(TimeUtils.getDateNotMin(timeMills));
                        mDialog3.dismiss();
                    }
                });
                mDialog3 = dialogBuilder.create();
                mDialog3.show();
            }
        });
        mTvRepeatEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog3 != null) {
                    mDialog3.dismiss();
                    mDialog3 = null;
                }
                DatePickWheelDialog.Builder dialogBuilder = new DatePickWheelDialog.Builder(getActivity());
                dialogBuilder.setShowPickerType(1);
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
                        long timeMills = mDialog3.getContent().getTime();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeMills);
                        // Compares the full picked time with the full start time. Example: a start
                        // of the 5th at 09:00 and a picked end of the 5th at 00:00 is rejected
                        // with a toast and the picker stays open.
                        if (timeMills <= mTaskEntity.getStartCalendar().getTimeInMillis()) {
                            showCustomToast("结束时间不能小于开始时间");
                        } else {
                            // Only the end's date changes here; the start's date is left as it is.
                            mTaskEntity.getEndCalendar().set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                            mTaskEntity.getEndCalendar().set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
                            mTvRepeatEndTime.setText(TimeUtils.getDateNotMin(timeMills));
                            mDialog3.dismiss();
                        }
                    }
                });
                mDialog3 = dialogBuilder.create();
                mDialog3.show();
            }
        });
    }

    /**
     * Rewrites the time labels from the entity, so handlers that change the Calendars call it
     * afterwards.
     */
    private void refreshTaskTimeText() {
        if (mTaskEntity.isRoute()) {
            mTvYear.setVisibility(View.GONE);
            mTvYearDate.setVisibility(View.GONE);
        }
        // Both labels get this color first; the full-day branch below replaces it with a second
        // color.
        mStartTimeText.setTextColor(Color.parseColor("#3CC442"));
        mEndTimeText.setTextColor(Color.parseColor("#3CC442"));
        mTvYearDate.setText(TimeUtils.getDateNotMin(mTaskEntity.getStartCalendar().getTimeInMillis()));
        // For timed tasks the labels show the actual start and end Calendars.
        if (!mTaskEntity.isFullDayTask()) {
            mStartTimeText.setText(MyTimeUtils.getDateENMin(mTaskEntity.getStartCalendar().getTimeInMillis()));
            mEndTimeText.setText(MyTimeUtils.getDateENMin(mTaskEntity.getEndCalendar().getTimeInMillis()));
        } else {
            // For full-day tasks the labels show element 0 and element 1 of the bounds that
            // MyTimeUtils returns for the start's day. The stored end Calendar is not shown and is
            // not changed.
            long[] times = MyTimeUtils.getSameDayStartAndEndTime(mTaskEntity.getStartCalendar().getTimeInMillis());
            mStartTimeText.setText(MyTimeUtils.getDateENMin(times[0]));
            mEndTimeText.setText(MyTimeUtils.getDateENMin(times[1]));
            mStartTimeText.setTextColor(Color.parseColor("#ffbebbb4"));
            mEndTimeText.setTextColor(Color.parseColor("#ffbebbb4"));
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then acts only on the full-day
        // toggle's id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fullday_task:
                // Toggles the flag, mirrors it in the view's selected state, and redraws the time
                // labels so the full-day branch of refreshTaskTimeText applies.
                if (!mTaskEntity.isFullDayTask())
                    mTaskEntity.setFullDayTask(true);
                else
                    mTaskEntity.setFullDayTask(false);
                mFullDayTask.setSelected(mTaskEntity.isFullDayTask());
                refreshTaskTimeText();
                break;

        }
    }
}
