/*
 * Shows one schedule task read-only, lets the user mark it complete or delete it, and sends edits
 * made in the edit screen to the server. onCreate takes the task from the shared
 * MainApplication.store under the key passed as "name" and builds the screen through initView,
 * initData and initEvent. Taps and dialog confirmations queue network tasks on MainService. Their
 * replies arrive in refresh, which updates the local database, posts RefreshEvent messages on
 * EventBus, and then redraws or closes the screen. Saving an edit starts a chain of requests that
 * must run in order, and isUpLoading lets only one chain run at a time.
 */
package com.quavidor.bangbang.activity.appcenter.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.db.DaoHelper;
import com.quavidor.bangbang.db.dao.TaskRepeatTypeDaoI;
import com.quavidor.bangbang.db.dao.impl.ScheduleTaskDao;
import com.quavidor.bangbang.entity.AppIdResultEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.schedule.ScheduleTaskUtils;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.util.SheduleUtils;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TextUtils;
import com.quavidor.lib.util.TimeUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 *任务查看和编辑类
 */
public class ScheduleTaskDeitailActivity extends BaseActivity {

    /**
     * Taken from MainApplication in onCreate and used by refresh and the dialog handlers to change
     * a task's status locally or delete it by id.
     */
    private ScheduleTaskDao scheduleTaskDao;//事务数据库操作类

    /**
     * Cleared with deleteByEventId whenever the task is deleted locally, so no repeat rows stay
     * behind without their task.
     */
    private TaskRepeatTypeDaoI repeatTaskDao;//跟事务关联的重复事件数据库操作类
    /**
     * The working entity the screen shows. It is built from mResultTaskEntity in onCreate, and
     * copy overwrites it after an edit returns and after a successful upload.
     */
    private ScheduleTaskEntity mTaskEntity;//事务数据类
    /**
     * The entity last sent by updateScheduleTask. Every step of the upload chain in refresh reads
     * its id, repeat list and times. It is only replaced while isUpLoading is false, so a running
     * chain keeps the same entity.
     */
    private ScheduleTaskEntity upLoadTaskEntity;
    /**
     * Set when the 105 upload starts, and cleared by the 108 reply, a 900 answer or a failed step.
     */
    private boolean isUpLoading = false;//是否正在上传事务

    private HeaderLayout mHeaderLayout;//标题栏
    private EditText mTaskName;//事务名称
    private TextView mFullDayTask;//是否是全天事务
    private EditText mAddress;//事务地点
    private TextView mStartTimeTextYear, mStartTimeDay;//开始时间
    private TextView mEndTimeTextYear, mEndTimeDay;//结束时间
    private EditText mDescription;//描述

    private TextView mRepeatText, mRemindAfterText, mRemindBeforeText;//重复,提醒
    private Button mBtCompelete, mBtDelete;//完成和删除按钮
    private TextView mTvStatus;//任务的状态
    /**
     * The entity taken from the store in onCreate. The edit button hands this object, not
     * mTaskEntity, to the edit screen.
     */
    private ScheduleTaskEntity mResultTaskEntity;

    private TextView mRepeatStartTime, mRepeatEndTime;//开始结束时间

    private View mRepeatLayout;//重复事务布局
    /**
     * Index of the next repeat entry to send in the upload chain. It is reset to 0 when the task
     * upload succeeds and goes up by one after each add-repeat request.
     */
    private int upLoadTaskRepeatNum;

    /**
     * The day the screen was opened for, read from the "time" extra, or 0 when it is absent. For a
     * repeating task it picks which day's completion is checked and recorded. With 0, completing
     * changes the status of the whole task instead.
     */
    private long updateTime = 0;//跟新travel状态时间
    private String appId;
    /**
     * Separators between the detail rows. mBottomLine is hidden together with the complete button
     * once the task counts as complete.
     */
    private View mLine1, mLine2, mLine3, mBottomLine;//界面分割线

    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        // The loading dialog is dismissed before any branch, so a failed or ignored reply never
        // leaves it on screen.
        dismissLoadingDialog();
        // Any errorCode other than 1000 is treated as a failed request. Only the cleanup below
        // runs before the error toast, and no reply body is read.
        if (msg.errorCode != 1000) {
            if (msg.what == RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASK) {
                // A failed task update marks the local row as waiting for submission, so
                // initStatus shows the "未同步" label the next time the screen opens.
                DaoHelper.updateTaskStatus(mTaskEntity.getId(), ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT);
            }
            // These four request ids are the steps of the upload chain. A failure at any of them
            // ends the chain, so that a later edit can start a new upload.
            if (msg.what == RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASK || msg.what == RequestTaskConstant.TASK_SCHEDULE_DELETE_REPEATTYPE || msg.what == RequestTaskConstant.TASK_SCHEDULE_ADD_REPEATTYPE || msg.what == RequestTaskConstant.TASK_SCHEDULE_GET_TASK_REPEATTYPE) {
                isUpLoading = false;
            }
            showCustomToast(R.string.request_error);
            return;
        }
        switch (msg.what) {
            // Keeps the app id the server returns for later task uploads. On a bad status it falls
            // back to the value saved by an earlier run, or "" if there is none.
            case RequestTaskConstant.TASK_SCHEDULE_GET_APPID://获取应用id返回
                AppIdResultEntity resultEntity = (AppIdResultEntity) msg.obj;
                if (resultEntity.isStatusOk()) {
                    appId = resultEntity.getData();
                    PreferencesUtils.putString(this, "canlender_app_id", appId);
                } else {
                    appId = PreferencesUtils.getString(this, "canlender_app_id", "");
                }
                break;
            case RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASK://查看或者编辑任务后更新数据到服务器返回
                SimpleResultEntity result = (SimpleResultEntity) msg.obj;
                showCustomToast(result.getMessage());
                if (result.getStatusCode() == 900) {//服务端返回900时删除本地事务
                    DaoHelper.deleteTask(getApplicationContext(), upLoadTaskEntity);
                    // The chain stops here because the task no longer exists, so the flag is
                    // cleared at once.
                    isUpLoading = false;
                } else if (result.isStatusOk()) {
                    // A successful upload starts a chain of requests. 105 leads to 104 (server
                    // repeat rows deleted), then one 103 per repeat entry, then 108 (server repeat
                    // rows read back). isUpLoading stays true until 108 arrives, a step fails or
                    // the server answers with an error.
                    mTaskEntity.copy(upLoadTaskEntity);//用上传的数据更新当前事务
                    // The uploaded version is written to the local database before its repeat rows
                    // are sent again.
                    DaoHelper.insertTask(getApplicationContext(), upLoadTaskEntity);


                    // Each repeat entry is tied to the uploaded task's id, because
                    // upLoadRepeatTypeEntity takes event_id from the entry itself, not from the
                    // task.
                    for (int i = 0; i < upLoadTaskEntity.getRepeatType().size(); i++) {
                        upLoadTaskEntity.getRepeatType().get(i).setEvent_id(upLoadTaskEntity.getId());
                    }
                    upLoadTaskRepeatNum = 0;
                    // Starts the chain by clearing the server's repeat rows for this task. Its
                    // reply is handled in the delete-repeat case below, which begins sending the
                    // entries.
                    deleteScheduleTaskRepeatType(upLoadTaskEntity);//删除重复任务
                } else {
                    isUpLoading = false;
                }
                break;
            case RequestTaskConstant.TASK_SCHEDULE_GET_TASK_REPEATTYPE://获取服务端重复事务返回
                // A non-empty server list replaces the matching local rows and the entity's repeat
                // list. A null or empty list leaves the local repeat data as it was.
                List<TaskRepeatEntity> repeatList = (List<TaskRepeatEntity>) msg.obj;
                if (repeatList != null && repeatList.size() > 0) {
                    DaoHelper.deleteTaskRepeatType(repeatList);
                    DaoHelper.insertTaskRepeatType(repeatList);
                    mTaskEntity.setRepeatType(repeatList);
                }
                // Last step of the chain: the flag is cleared and the list screen gets the updated
                // task.
                isUpLoading = false;
                // getInstance can return null when the list screen is not alive, and then no
                // update is sent to it.
                ScheduleActivity activity = ScheduleActivity.getInstance();
                if (activity != null) {
                    activity.updateTaskList(mTaskEntity);
                }
                break;
            case RequestTaskConstant.TASK_SCHEDULE_ADD_REPEATTYPE://重复事务更新成功同步到服务器后返回id用于更新数据库
                // Each add reply sends the next entry until the counter reaches the list size.
                // With three entries: the delete reply sends entry 0 (counter 1), the next two add
                // replies send entries 1 and 2 (counter 2, then 3), and the third add reply finds
                // 3 equal to the size and reads the rows back.
                if (upLoadTaskRepeatNum < upLoadTaskEntity.getRepeatType().size()) {//重复事务还没有传送给服务端完成
                    upLoadRepeatTypeEntity(upLoadTaskEntity.getRepeatType().get(upLoadTaskRepeatNum), upLoadTaskEntity.getStartTime_utc() / 1000, upLoadTaskEntity.getEndTime_utc() / 1000);
                    upLoadTaskRepeatNum++;
                } else {
                    //从服务端获取重复事务更新本地数据
                    getScheduleTaskRepeatType(upLoadTaskEntity.getId());
                }
                break;
            // The null check is needed because this reply also follows the
            // deleteScheduleTaskRepeatType calls made when a task is deleted, where no upload may
            // have set upLoadTaskEntity.
            case RequestTaskConstant.TASK_SCHEDULE_DELETE_REPEATTYPE://重复事务删除后返回 可以上传重复事务到服务端
                if (upLoadTaskEntity != null) {
                    // A task that does not repeat, or has no repeat entries, goes straight to
                    // reading the rows back. Otherwise the first entry is sent and the counter
                    // moves to 1.
                    if (upLoadTaskEntity.isRoute() && upLoadTaskRepeatNum < upLoadTaskEntity.getRepeatType().size()) {//重复事务还没有传送给服务端完成
                        upLoadRepeatTypeEntity(upLoadTaskEntity.getRepeatType().get(0), upLoadTaskEntity.getStartTime_utc() / 1000, upLoadTaskEntity.getEndTime_utc() / 1000);
                        upLoadTaskRepeatNum++;
                    } else {
                        //从服务端获取重复事务更新本地数据
                        getScheduleTaskRepeatType(upLoadTaskEntity.getId());
                    }
                }

                break;
            case RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASKSTATE://更新任务状态
                SimpleResultEntity statusResult = (SimpleResultEntity) msg.obj;
                // The status the request asked for, decoded from msg.arg1, tells a completion
                // reply apart from a deletion reply.
                ScheduleTaskEntity.ScheduleTaskStatus statusArg = ScheduleTaskEntity.ScheduleTaskStatus.getTaskStatus(msg.arg1);
                if (statusResult.isStatusOk()) {
                    if (statusArg == ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE) {//更新状态为完成
                        // On completion, the local row, the in-memory entity, other screens
                        // (through EventBus) and this screen's header and label are all switched
                        // to complete. initTitle(false) removes the edit button.
                        scheduleTaskDao.updateTaskStatus(mTaskEntity.getId(), ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE);
                        mTaskEntity.setTaskStatus(ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE);
                        RefreshEvent event = new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_CANLENER_COMPLETE);
                        event.setObject(mTaskEntity);
                        EventBus.getDefault().post(event);
                        mBtCompelete.setVisibility(View.GONE);
                        mBottomLine.setVisibility(View.GONE);
                        mTvStatus.setText("已完成");
                        mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
                        mTvStatus.setBackgroundResource(R.drawable.bg_schedule_status_complete_detail);
                        initTitle(false);
                        showCustomToast("更新状态成功");
                    } else {
                        // Any requested status other than COMPLETE is handled as a deletion. Local
                        // rows are removed and a request to delete the server's repeat rows is
                        // queued.
                        repeatTaskDao.deleteByEventId(mTaskEntity.getId());
                        scheduleTaskDao.deleteById(mTaskEntity.getId());
                        mTaskEntity.setTaskStatus(ScheduleTaskEntity.ScheduleTaskStatus.DELETE);
                        deleteScheduleTaskRepeatType(mTaskEntity);
                        RefreshEvent event = new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_CANLENER_DELETE);
                        event.setObject(mTaskEntity);
                        EventBus.getDefault().post(event);
                        showCustomToast("删除事务成功");
                    }
                    // The screen closes after success in both branches. After a failure it stays
                    // open, showing a toast.
                    finish();
                } else {
                    if (statusArg == ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE) {//更新状态失败
                        showCustomToast("更新状态失败");
                    } else {
                        showCustomToast("删除事务失败");
                    }
                }
                dismissLoadingDialog();
                break;
            // Reply to the server deletion confirmed in showTaskOpratorConfirmDialog.
            case RequestTaskConstant.TASK_SCHEDULE_DELETE_TASK://删除任务
                SimpleResultEntity deleteResult = (SimpleResultEntity) msg.obj;
                if (deleteResult.isStatusOk()) {//删除成功
                    // Local rows are removed only after the server confirms. A failed reply leaves
                    // the task and its repeat rows in place.
                    DaoHelper.deleteTask(getApplicationContext(), mTaskEntity);
                    DaoHelper.deleteTaskRepeatType(mTaskEntity.getRepeatType());
                    repeatTaskDao.deleteByEventId(mTaskEntity.getId());
                    mTaskEntity.setTaskStatus(ScheduleTaskEntity.ScheduleTaskStatus.DELETE);
                    deleteScheduleTaskRepeatType(mTaskEntity);
                    RefreshEvent event = new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_CANLENER_DELETE);
                    event.setObject(mTaskEntity);
                    EventBus.getDefault().post(event);
                    showCustomToast("删除事务成功");
                    finish();
                } else {
                    showCustomToast("删除事务失败");
                }
                break;
            // Reply to recording one day's completion of a repeating task, sent by
            // addScheduleFinishTime.
            case RequestTaskConstant.TASK_SCHEDULE_ADD_COMPLETE_TIME://更新travel完成状态
                SimpleResultEntity finishResult = (SimpleResultEntity) msg.obj;
                if (finishResult.isStatusOk()) {//更新完成
                    // The same getNotHourTime(updateTime) value that the request sent. It is kept
                    // here in milliseconds, while the request sent it divided by 1000.
                    long time = MyTimeUtils.getNotHourTime(updateTime);
                    DaoHelper.addCompleteTime(mTaskEntity.getId(), time);
                    mTaskEntity.appendCompleteTime(time);

                    mBtCompelete.setVisibility(View.GONE);
                    mBottomLine.setVisibility(View.GONE);
                    mTvStatus.setText("已完成");
                    mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
                    mTvStatus.setBackgroundResource(R.drawable.bg_schedule_status_complete_detail);
                    initTitle(false);
                    // If isRouteScheduleComplete reports that every occurrence is done, the whole
                    // task is also marked complete on the server and locally. The screen then
                    // stays open until the status reply finishes it. Otherwise it closes at once.
                    if (ScheduleTaskUtils.isRouteScheduleComplete(mTaskEntity, mTaskEntity.getCompleteTimeLong())) {//该事务所有重复事务已经完成
                        updateScheduleTaskState(mTaskEntity.getId(), ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE);
                        scheduleTaskDao.updateTaskStatus(mTaskEntity.getId(), ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE);
                        mTaskEntity.setTaskStatus(ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE);
                        RefreshEvent event = new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_CANLENER_COMPLETE);
                        event.setObject(mTaskEntity);
                        EventBus.getDefault().post(event);
                    } else {
                        RefreshEvent event = new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_CANLENER_COMPLETE);
                        event.setObject(mTaskEntity);
                        EventBus.getDefault().post(event);
                        showCustomToast("更新状态成功");
                        finish();
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both DAOs must be set before any reply or dialog handler runs, because those handlers
        // delete and update through them.
        scheduleTaskDao = MainApplication.getInstance().getScheduleTaskDao();
        repeatTaskDao = MainApplication.getInstance().getTaskRepeatTypeDao();
        setContentView(R.layout.activity_schedule_task_detail);
        // With no extras, or no "name" extra, the screen shows a new empty entity.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle == null) {
            mResultTaskEntity = new ScheduleTaskEntity();
            mTaskEntity = new ScheduleTaskEntity();
        } else {
            updateTime = mBundle.getLong("time");
            if (mBundle.getString("name") != null) {
                // The entry is read and then removed from the shared store, so the store no longer
                // holds the entity once this screen has it.
                mResultTaskEntity = (ScheduleTaskEntity) MainApplication.store.get(mBundle
                        .getString("name"));//获取全局(之前存进去的一个集合Task)
                mTaskEntity = new ScheduleTaskEntity(mResultTaskEntity);
                MainApplication.store.remove(mBundle.getString("name"));
            } else {
                mResultTaskEntity = new ScheduleTaskEntity();
                mTaskEntity = new ScheduleTaskEntity();
            }
        }
        // The order matters: initData and initEvent use the views that initView looks up.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mRepeatLayout = findViewById(R.id.schedule_repeat_layout);
        mHeaderLayout = (HeaderLayout) findViewById(R.id.common_head_layout);
        mTaskName = (EditText) findViewById(R.id.task_name);
        mFullDayTask = (TextView) findViewById(R.id.fullday_task);
        mAddress = (EditText) findViewById(R.id.task_address);
        mStartTimeTextYear = (TextView) findViewById(R.id.time_year_month_start);
        mStartTimeDay = (TextView) findViewById(R.id.start_time_text);
        mEndTimeTextYear = (TextView) findViewById(R.id.time_year_month_end);
        mEndTimeDay = (TextView) findViewById(R.id.end_time_text);
        mDescription = (EditText) findViewById(R.id.description);

        mRepeatText = (TextView) findViewById(R.id.repeat_text);
        mRemindAfterText = (TextView) findViewById(R.id.remind_after_time_text);
        mRemindBeforeText = (TextView) findViewById(R.id.remind_before_time_text);

        mRepeatStartTime = (TextView) findViewById(R.id.repeat_start_time);
        mRepeatEndTime = (TextView) findViewById(R.id.repeat_end_time);
        mBtCompelete = (Button) findViewById(R.id.schedule_bt_complete);
        mTvStatus = (TextView) findViewById(R.id.schedule_tv_status);
        mBtDelete = (Button) findViewById(R.id.schedule_bt_delete);

        mBottomLine = findViewById(R.id.schedule_info_line_1);
        mLine1 = findViewById(R.id.schedule_line1);
        mLine2 = findViewById(R.id.schedule_line2);
        mLine3 = findViewById(R.id.schedule_line3);

        // The three separator lines are always shown on this screen.
        mLine1.setVisibility(View.VISIBLE);
        mLine2.setVisibility(View.VISIBLE);
        mLine3.setVisibility(View.VISIBLE);
    }

    /**
     * A repeating task counts as complete if the whole task is COMPLETE, or if any recorded
     * completion time falls on the same day as updateTime. A one-off task counts as complete only
     * by its status. The header, the complete button and the status label all follow from this
     * result.
     */
    private void initStatus() {
        boolean isComplete = false;
        if (mTaskEntity.isRoute()) {
            if (mTaskEntity.getTaskStatus() == ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE) {//重复事务已完成
                isComplete = true;
            } else {
                long[] completeTime = mTaskEntity.getCompleteTimeLong();
                // An empty completion array leaves isComplete false. The loop keeps going after a
                // match, which does not change the result.
                if (completeTime.length != 0) {
                    for (int i = 0; i < completeTime.length; i++) {
                        if (MyTimeUtils.isSameDay(updateTime, completeTime[i])) {//判断当天是否已完成
                            isComplete = true;
                        }
                    }
                }
            }
        } else {
            if (mTaskEntity.getTaskStatus() == ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE) {
                isComplete = true;
            }
        }
        // The edit button in the header is offered only while the task is not complete.
        initTitle(!isComplete);//根据任务完成状态初始化标题头
        if (!isComplete) {//未完成
            mBtCompelete.setVisibility(View.VISIBLE);
            mBtCompelete.setEnabled(true);
            // For a task that is not complete, the label shows whether the local copy still waits
            // to be submitted ("未同步") or is synced ("已同步").
            if (mTaskEntity.getTaskStatus() == ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT) {
                mTvStatus.setText("未同步");
                mTvStatus.setTextColor(Color.parseColor("#767b76"));
                mTvStatus.setBackgroundResource(R.drawable.bg_schedule_status_no_sync_detail);
            } else {
                mTvStatus.setBackgroundResource(R.drawable.bg_schedule_status_sync_detail);
                mTvStatus.setText("已同步");
                mTvStatus.setTextColor(Color.parseColor("#3cc442"));
            }
        } else {
            mTvStatus.setText("已完成");
            mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
            mTvStatus.setBackgroundResource(R.drawable.bg_schedule_status_complete_detail);
            mBtCompelete.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Runs at creation and again after each edit returns, and resets every shown field from
        // mTaskEntity.
        initStatus();
        mBtDelete.setVisibility(View.VISIBLE);
        mTaskName.setText(mTaskEntity.getTitle());
        mFullDayTask.setSelected(mTaskEntity.isFullDayTask());
        // Long clicks are turned off so the read-only text fields cannot open a text selection
        // menu.
        mTaskName.setLongClickable(false);
        mAddress.setLongClickable(false);
        mDescription.setLongClickable(false);
        // Empty values get placeholder text: "无" for the address and "暂无描述" for the description.
        if (!TextUtils.isEmpty(mTaskEntity.getAddress())) {
            mAddress.setText(mTaskEntity.getAddress());
        } else {
            mAddress.setText("无");
        }
        String description = mTaskEntity.getDescription();
        if (TextUtils.isEmpty(description)) {
            mDescription.setText("暂无描述");
        } else {
            mDescription.setText(description);
        }

        if (mTaskEntity.isRoute()) {
            // The repeat text is built from the entity's repeat list only for repeating tasks. All
            // others show "不重复".
            SheduleUtils.setRepeatTypeText(mTaskEntity.getRepeatType(), mRepeatText);
        } else {
            mRepeatText.setText("不重复");
        }

        SheduleUtils.setRemindBeforeTypeText(mTaskEntity, mRemindBeforeText);//提醒
        SheduleUtils.setRemindAfterTypeText(mTaskEntity, mRemindAfterText);

        mRepeatStartTime.setText(TimeUtils.getDateNotMin(mTaskEntity.getStartCalendar()
                .getTimeInMillis()));
        mRepeatEndTime.setText(TimeUtils.getDateNotMin(mTaskEntity.getEndCalendar()
                .getTimeInMillis()));
        // For repeating tasks, the repeat range row is shown and the year/month lines under the
        // start and end times are hidden.
        if (mTaskEntity.isRoute()) {//重复事务需要初始化重复时间值的显隐
            mRepeatLayout.setVisibility(View.VISIBLE);
            mEndTimeTextYear.setVisibility(View.GONE);
            mStartTimeTextYear.setVisibility(View.GONE);
            mRepeatStartTime.setText(TimeUtils.getDateNotMin(mTaskEntity.getStartCalendar()
                    .getTimeInMillis()));
            mRepeatEndTime.setText(TimeUtils.getDateNotMin(mTaskEntity.getEndCalendar()
                    .getTimeInMillis()));
        } else {
            mRepeatLayout.setVisibility(View.GONE);
        }
        // Runs last. It may set the year texts again but keeps them hidden for repeating tasks.
        refreshTaskTimeText();
    }

    /**
     * 根据编辑或者查看状态初始化标题头样式
     *
     * @param isEdit
     */
    private void initTitle(boolean isEdit) {
        // Edit mode shows a back button and an edit button. View mode shows only the back button,
        // with the right button turned off.
        if (isEdit) {
            mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
            mHeaderLayout.setMiddleTitle("事务详情");
            mHeaderLayout.setTitleLeftButtonAndRightButton(R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            }, R.drawable.ic_action_bar_edit, new HeaderLayout.onRightImageButtonClickListener() {//进入编辑界面
                @Override
                public void onClick() {
                    // The edit screen gets the key "task_entity" and reads mResultTaskEntity from
                    // the shared store. Its result comes back through onActivityResult with
                    // request code 1.
                    Bundle mBundle = new Bundle();
                    mBundle.putString("name", "task_entity");
                    MainApplication.store.put("task_entity", mResultTaskEntity);
                    Intent intent = new Intent();
                    intent.setClass(ScheduleTaskDeitailActivity.this, ScheduleTaskEditActivity.class);

                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
            mHeaderLayout.setTitleLeftImageButton("事务详情", R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
            mHeaderLayout.setTitleRightButtonStatus(false);
        }
    }

    private void initEvent() {
        // Every text field is made non-focusable and non-clickable, and its background is removed,
        // so it reads as a plain label. Only the two buttons respond, through this activity's
        // onClick.
        mFullDayTask.setFocusable(false);
        mFullDayTask.setClickable(false);
        mTaskName.setFocusable(false);
        mTaskName.setClickable(false);
        mTaskName.setBackgroundDrawable(null);
        mAddress.setFocusable(false);
        mAddress.setClickable(false);
        mAddress.setBackgroundDrawable(null);
        mDescription.setFocusable(false);
        mDescription.setClickable(false);
        mDescription.setBackgroundDrawable(null);

        mBtCompelete.setOnClickListener(this);
        mBtDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A task whose status is DEFAULT or WAIT_SUBMIT is deleted only locally through
            // showOpratorDialog(1). Any other status first asks the server, through the confirm
            // dialog.
            case R.id.schedule_bt_delete://删除按钮
                if (mTaskEntity.getTaskStatus() != ScheduleTaskEntity.ScheduleTaskStatus.DEFAULT && mTaskEntity.getTaskStatus() != ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT) {
                    showTaskOpratorConfirmDialog();
                } else {
                    showOpratorDialog(1);
                }
                break;
            case R.id.schedule_bt_complete:
                showOpratorDialog(0);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出确认删除弹窗
     */
    private void showTaskOpratorConfirmDialog() {
        BaseDialog mDialogAttention = BaseDialog.getDialog(this, getString(R.string.notice),
                "确定要删除该事务？", getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deletion request is queued, and a loading dialog that cannot be
                        // cancelled stays up until refresh dismisses it when the reply arrives.
                        deleteScheduleTask(mTaskEntity.getId());//先从服务端进行数据删除，更删数据库
                        showLoadingDialogNotCancel(getString(R.string.loading));
                        dialog.dismiss();
                    }
                });

        mDialogAttention.show();
    }

    /**
     * 刷新时间 事务
     */
    private void refreshTaskTimeText() {
        // Three cases. A timed task shows dates and times. An all-day one-off task shows only the
        // start and end dates. An all-day repeating task shows times taken from its start day,
        // with the dates hidden.
        if (mTaskEntity.isRoute()) {
            mStartTimeTextYear.setVisibility(View.GONE);
            mEndTimeTextYear.setVisibility(View.GONE);
        }
        if (!mTaskEntity.isFullDayTask()) {//事务不是全天任务
            mStartTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity.getStartCalendar().getTimeInMillis()));
            mEndTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity.getEndCalendar().getTimeInMillis()));
            mStartTimeDay.setText(MyTimeUtils.getDateENMin(mTaskEntity.getStartCalendar().getTimeInMillis()));
            mEndTimeDay.setText(MyTimeUtils.getDateENMin(mTaskEntity.getEndCalendar().getTimeInMillis()));
            mStartTimeDay.setVisibility(View.VISIBLE);
            mEndTimeDay.setVisibility(View.VISIBLE);
        } else {//事务是全天时间如果不是重复事件 显示 startTimeYear end TimeYear 否则同一天 显示时间
            if (!mTaskEntity.isRoute()) {
                mStartTimeDay.setVisibility(View.GONE);
                mEndTimeDay.setVisibility(View.GONE);
                mStartTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity.getStartCalendar().getTimeInMillis()));
                mEndTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity.getEndCalendar().getTimeInMillis()));
            } else {
                // Both values come from the start time alone, so the end date of the task does not
                // affect what this case shows.
                long[] times = MyTimeUtils.getSameDayStartAndEndTime(mTaskEntity.getStartCalendar().getTimeInMillis());
                mStartTimeTextYear.setText(TimeUtils.getDateNotMin(times[0]));
                mEndTimeTextYear.setText(TimeUtils.getDateNotMin(times[1]));
                mStartTimeDay.setText(MyTimeUtils.getDateENMin(times[0]));
                mEndTimeDay.setText(MyTimeUtils.getDateENMin(times[1]));
                mStartTimeTextYear.setVisibility(View.GONE);
                mEndTimeTextYear.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 显示完成和删除对话框
     *
     * @param type
     */
    private void showOpratorDialog(final int type) {
        String content;
        // Type 0 asks to complete the task. Any other type asks to delete it from local storage
        // only.
        if (type == 0) {
            content = "确定已完成该事务?";
        } else {
            content = "确定删除本地事务“" + mTaskEntity.getTitle() + "”?";
        }
        BaseDialog mDialogAttention = BaseDialog.getDialog(this, getString(R.string.notice),
                content, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 0) {
                            // Completion is sent only when the status is GOING. For any other
                            // status, confirming just closes the dialog.
                            if (mTaskEntity.getTaskStatus() == ScheduleTaskEntity.ScheduleTaskStatus.GOING) {
                                if (mTaskEntity.isRoute()) {
                                    // A repeating task opened for a specific day records
                                    // completion for that day, sent in seconds. Opened without a
                                    // day, it marks the whole task complete.
                                    if (updateTime != 0) {
                                        long time = MyTimeUtils.getNotHourTime(updateTime);
                                        addScheduleFinishTime(mTaskEntity.getId(), time / 1000);
                                    } else {
                                        updateScheduleTaskState(mTaskEntity.getId(), ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE);
                                    }
                                } else {
                                    updateScheduleTaskState(mTaskEntity.getId(), ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE);
                                }
                                showLoadingDialogNotCancel(getString(R.string.loading));
                            }
                        } else {
                            // A local-only delete: no request is sent. The rows are removed, and
                            // listeners are told through EventBus before the screen closes.
                            mTaskEntity.setTaskStatus(ScheduleTaskEntity.ScheduleTaskStatus.DELETE);
                            repeatTaskDao.deleteByEventId(mTaskEntity.getId());//删除本地重复事务
                            scheduleTaskDao.deleteById(mTaskEntity.getId());//删除本地主事务
                            RefreshEvent event = new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_CANLENER_DELETE);
                            event.setObject(mTaskEntity);
                            EventBus.getDefault().post(event);
                            finish();
                        }
                        dialog.dismiss();
                    }
                });

        mDialogAttention.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the edit button, with "isChanged" set to true, changes
        // anything.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.getBoolean("isChanged")) {
                        MainApplication application = (MainApplication) getApplication();
                        ScheduleTaskEntity entity = (ScheduleTaskEntity) MainApplication.store.get(bundle.get("name"));//将从编辑界面返回的值取出
                        // The upload is queued before mTaskEntity changes. If an earlier upload is
                        // still running, updateScheduleTask only shows a toast, and the edit is
                        // still applied locally below.
                        updateScheduleTask(entity);//上传修改的值到服务器
                        mTaskEntity.copy(entity);//更新被查看的事务实体类

                        initData();

                        MainApplication application1 = (MainApplication) getApplication();
                        // The store entry is removed once used, so the store does not keep the
                        // edited entity.
                        MainApplication.store.remove(bundle.get("name"));

                        // The local row is updated at once. A successful upload later writes the
                        // uploaded version again through refresh.
                        DaoHelper.updateTask(getApplicationContext(), entity);//更新数据库事务
                        if (ScheduleActivity.getInstance() != null) {//更新上一个界面的事务
                            ScheduleActivity.getInstance().updateTaskList(entity);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新事务
     */
    private void updateScheduleTask(ScheduleTaskEntity entity) {
        // Builds the form for one task update and queues it. While a chain is running, nothing is
        // sent and only a failure toast appears.
        if (!isUpLoading) {
            upLoadTaskEntity = entity;
            RequestParams params = new RequestParams();
            params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
            params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
            // appId holds whatever the app-id reply last set, and stays null until such a reply
            // arrives.
            params.put("app_guid", appId);
            params.put("company_no", "" + PreferencesUtils.getInt(this, "current_group", 0));
            params.put("id", "" + entity.getId());
            params.put("event_name", entity.getTitle());
            params.put("description", entity.getDescription());
            params.put("address", entity.getAddress());
            // All times are sent in seconds, as milliseconds divided by 1000.
            params.put("begindate_utc", "" + entity.getStartTime_utc() / 1000);
            // For a repeating task, the end keeps its clock time but moves to the start's year and
            // day of year. A start on day D at 09:00 and an end on a later day at 10:00 give a
            // sent end of day D at 10:00.
            if (entity.isRoute()) {//重复上传时间
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(entity.getStartTime_utc());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(entity.getEndTime_utc());
                calendar.set(Calendar.YEAR, calendar1.get(Calendar.YEAR));
                calendar.set(Calendar.DAY_OF_YEAR, calendar1.get(Calendar.DAY_OF_YEAR));
                params.put("enddate_utc", "" + calendar.getTimeInMillis() / 1000);
            } else {
                params.put("enddate_utc", "" + entity.getEndTime_utc() / 1000);
            }
            params.put("is_allday", "" + entity.isFullDayTask());

            // Only the type of the first repeat entry is sent. With no entries, the type is 0.
            if (entity.getRepeatType() != null && entity.getRepeatType().size() > 0) {
                params.put("repeat_type", "" + entity.getRepeatType().get(0).getType().getType());
            } else {
                params.put("repeat_type", "" + 0);
            }
            params.put("is_alert", "" + entity.isAlert());
            params.put("alert_minitus_before", "" + entity.getAlert_minitus_before());
            params.put("alert_minitus_after", "" + entity.getAlert_minitus_after());
            params.put("updated_by", "" + PreferencesUtils.getString(this, "gid", ""));

            TaskEntity task = new TaskEntity(this);
            task.setTaskObj(params);//将参数传递到服务端
            task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASK);
            MainService.addNewTask(task);
            showLogDebug("ScheduleActivity updateScheduleTask id:" + entity.getId());
            // Set only after the task is queued. The replies handled in refresh clear it.
            isUpLoading = true;
        } else {
            showCustomToast("上传失败!");
        }
    }

    /**
     * 上传重复事务
     *
     * @param repeat_type
     */
    private void upLoadRepeatTypeEntity(TaskRepeatEntity repeat_type, long startTime, long endTime) {
        // Sends one repeat entry per request. startTime and endTime arrive in seconds from
        // refresh.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("event_id", "" + repeat_type.getEvent_id());
        params.put("repeat_type", "" + repeat_type.getType().getType());
        params.put("every_year", "" + repeat_type.getEvery_year());
        params.put("every_month", "" + repeat_type.getEvery_month());
        params.put("every_week", "" + repeat_type.getEvery_week());
        params.put("every_day", "" + repeat_type.getEvery_day());
        params.put("is_workday", "" + repeat_type.isWorkday());
        params.put("month", "" + repeat_type.getMonth());
        params.put("weekofmonth", "" + repeat_type.getWeekofmonth());
        // Positive day-of-week values are sent one lower, so 3 is sent as 2. Zero or negative
        // values are sent unchanged.
        if (repeat_type.getDayofweek() > 0) {
            params.put("dayofweek", "" + (repeat_type.getDayofweek() - 1));
        } else {
            params.put("dayofweek", "" + repeat_type.getDayofweek());
        }
        params.put("day", "" + repeat_type.getDay());
        params.put("begindate_utc", "" + startTime);
        params.put("enddate_utc", "" + endTime);

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_ADD_REPEATTYPE);
        MainService.addNewTask(task);
        showLogDebug("ScheduleActivity upLoadRepeatTypeEntity event_id:" + repeat_type.getEvent_id());
    }

    /**
     * 获取重复事务
     */
    private void getScheduleTaskRepeatType(int event_id) {
        // Its reply is the last step of the upload chain, where refresh replaces the local repeat
        // rows and clears isUpLoading.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("event_id", "" + event_id);
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_GET_TASK_REPEATTYPE);
        MainService.addNewTask(task);
        showLogDebug("ScheduleActivity getScheduleTaskRepeatType event_id:" + event_id);
    }

    /**
     * 删除重复事务
     */
    private void deleteScheduleTaskRepeatType(ScheduleTaskEntity entity) {
        // Used as the first step of the upload chain and again after a task is deleted. Both uses
        // lead to the same delete-repeat case in refresh.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("event_id", "" + entity.getId());
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_DELETE_REPEATTYPE);
        MainService.addNewTask(task);
        showLogDebug("ScheduleActivity deleteScheduleTaskRepeatType event_id:" + entity.getId());
    }

    /**
     * 更新任务状态
     *
     * @param id
     * @param status
     */
    private void updateScheduleTaskState(int id, ScheduleTaskEntity.ScheduleTaskStatus status) {
        // The reply is handled in the status case of refresh, which treats COMPLETE as a
        // completion and any other status as a deletion.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("event_id", "" + id);
        params.put("status", "" + status.getStatus());
        TaskEntity task = new TaskEntity(this);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("status", status.getStatus());
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASKSTATE);
        MainService.addNewTask(task);
        showLogDebug("ScheduleActivity updateScheduleTaskState event_id:" + id + " status:" + status.getStatus());
    }

    /**
     * 删除任务
     *
     * @param id
     */
    private void deleteScheduleTask(int id) {
        // Asks the server to delete the task. Local rows are removed only when refresh gets an OK
        // reply.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("event_id", "" + id);
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_DELETE_TASK);
        MainService.addNewTask(task);
        showLogDebug("ScheduleActivity deleteScheduleTask event_id:" + id);
    }

    /**
     * 添加重复任务完成时间记录
     *
     * @param completeTime
     */
    private void addScheduleFinishTime(int id, long completeTime) {
        // completeTime is in seconds. The log line multiplies it back by 1000 to format it as a
        // date.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("event_id", "" + id);
        params.put("finish_date", "" + completeTime);
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_ADD_COMPLETE_TIME);
        MainService.addNewTask(task);
        showLogDebug("ScheduleTaskDetailActivity addScheduleFinishTime event_id:" + id + " completeTime " + TimeUtils.getDateEN(completeTime * 1000));
    }
}
