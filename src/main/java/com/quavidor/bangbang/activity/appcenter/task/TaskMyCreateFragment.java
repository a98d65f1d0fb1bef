/*
 * Shows the not-yet-complete tasks that the current employee created in the current group. It is a
 * pull-to-refresh list filled from the local task database in pages of 10. Server requests are
 * queued on MainService with this fragment as the receiver, and each response comes back through
 * refresh(), which stores the data locally and rebuilds the list from the database. The same path
 * handles status changes picked from a long-press menu, re-uploading a locally created task with
 * its offline reminders and attachments, and notifying the other party through push or
 * TaskFunctionTask. The fields page, isLoading and isNeedRefresh, plus id maps filled before a
 * request and read in its response, connect each request to its result.
 */
package com.quavidor.bangbang.activity.appcenter.task;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.detail.TaskDetailActivity;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.adapter.TaskManagerTaskAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.db.dao.TaskAttachmentDaoI;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.FileNetTransmitEvent;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.schedule.TaskAlarmManagerUtil;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.TaskService;
import com.quavidor.bangbang.service.UploadService;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.view.dialog.EditApplyWindow;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * The host activity must be a TaskOpratorManagerActivity, because onResume casts to it.
 */
public class TaskMyCreateFragment extends BaseFragment {
    
    private View baseView;
    private CommonPageView mCommonPageView;
    private PullToRefreshListView mListView;
    private SimpleListDialog mSimpleListDialog;
    private TaskManagerTaskAdapter mAdapter;
    private SimpleStringAdapter adapter;
    /**
     * True from the moment getAllTask queues a list request until that request's response or error
     * arrives; while it is set, pull-up only stops the indicator.
     */
    private boolean isNeedRefresh = false;
    /**
     * Stops pull-down from queuing a second list request. It is set after the first load in
     * onCreateView and cleared when a list response or list error arrives.
     */
    private boolean isLoading = false;
    /**
     * Next local page number (1-based, 10 rows each) to load or request; initData, the pull
     * handlers and the list response advance it.
     */
    private int    page = 1;
    /**
     * Last successful list response; its hasNext and total decide whether pull-up asks the server
     * or reads locally.
     */
    private JsonResultEntity<PagedResultEntity<TaskEntity>> cloudTaskList;
    private TaskDaoI mTaskDao;
    private TaskAttachmentDaoI mTaskAttachDao;
    private TaskRemindDaoI mTaskRemindDao;
    private int mGroupId;
    private EditApplyWindow mRefuseWindow;
    /**
     * Sync timestamp, read once in initData; empty means no list response had been stored when the
     * fragment was created.
     */
    private String lastUpdateTime;
    private PropertyDaoI mPropertyDao;
    /**
     * Status requested for each task id, stored when the update request is queued and read back
     * when it succeeds.
     */
    private HashMap<Integer, TaskEntity.TaskStatus> taskStatusMap;
    private UserInfoDaoI mUserInfoDao;
    /**
     * Maps a server-assigned task id to the local id the task had before upload, so reminder and
     * attachment results can clear the offline rows of the old id.
     */
    private HashMap<Integer, Integer> taskIdMap;
    /**
     * Chat id of the user to notify, stored under the msg.arg1 of a user-info response and read by
     * task id in sendXmppMsg.
     */
    private HashMap<Integer, Integer> chatUserXmppId;
    /**
     * Cache for GetEmployeeId; empty until the first read.
     */
    private String mEmployeeId = "";
    private PushUtils push = new PushUtils();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The property DAO is fetched before initData because initData
        // reads the last sync time from it.
        baseView = inflater.inflate(R.layout.activity_task_manager, null);
        mPropertyDao = MainApplication.getInstance().getPropertyDao();
        initView();
        initData();
        // Set only after initData has queued the first request, so the first list response or list
        // error is what clears it.
        isLoading = true;
        return baseView;
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment onCreate runs before onCreateView, so the DAOs, maps and adapters built here
        // already exist when initData uses them.
        mTaskRemindDao = MainApplication.getInstance().getTaskRemindDao();
        mTaskDao = MainApplication.getInstance().getTaskDao();
        mTaskAttachDao = MainApplication.getInstance().getAttachmentDao();
        mUserInfoDao = MainApplication.getInstance().getUserDao();
        taskIdMap = new HashMap<Integer, Integer>();
        mRefuseWindow = new EditApplyWindow(getActivity());
        mRefuseWindow.setTitle(R.string.task_manager_task_refuse);
        adapter = new SimpleStringAdapter(getActivity());
        mAdapter = new TaskManagerTaskAdapter(getActivity(), mDensity);
        taskStatusMap = new HashMap<Integer, TaskEntity.TaskStatus>();
        chatUserXmppId = new HashMap<Integer, Integer>();
        // Both registrations are undone in onDestroy; the second routes FileNetTransmitEvent to
        // onFileTransmitMainThread.
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(this, "onFileTransmit", FileNetTransmitEvent.class);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this, FileNetTransmitEvent.class);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is null while the fragment is detached, so the cast is guarded.
        if (getActivity() != null) {
            ((TaskOpratorManagerActivity)getActivity()).setBottomView();
        }
    }
    
    public void onEventMainThread(RefreshEvent event) {
        if (event != null && event.isRefresh() && event.getRefreshType() == RefreshEvent.RefreshType.REFRESH_TASK) {
            // Reloads every not-complete task of the group from the database, not a single page,
            // when a task refresh event arrives.
            List<TaskEntity> list = mTaskDao.getTaskMyCreateNotComplete(PreferencesUtils.getString(mContext,
                    "current_employee_id", ""), mGroupId);
            if (list != null && list.size() > 0) {
                refreshData(list, false);
                // page becomes the page after the last full or partial one. For 23 tasks, 23 / 10
                // = 2, plus 1 for the remainder of 3, plus 1, gives 4, so the next pull-up reads
                // page 4.
                page = list.size() / 10 + (list.size() % 10 > 0 ? 1 : 0) + 1;
            }
            else {
                showCommonPage(true);
                showNotTaskList();
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        // A blocking dialog may be open for these three request types, so it is closed before the
        // result is checked.
        if (RequestTaskConstant.TASK_TASK_UPDATE_STATUS == msg.what || RequestTaskConstant.TASK_TASK_CREATE == msg.what
                || RequestTaskConstant.TASK_TASK_GET_LIST == msg.what) {
            dismissLoadingDialog();
        }
        // Any errorCode other than 1000 is treated as a failure.
        if (msg.errorCode != 1000) {
            // A failed list request must reset both flags and stop the indicator, or pull-down and
            // pull-up would stay blocked.
            if (msg.what == RequestTaskConstant.TASK_TASK_GET_LIST) {
                isLoading = false;
                isNeedRefresh = false;
                mListView.onRefreshComplete();
            }
            // Code 300 with no connection gets network-specific toasts, and only list and create
            // requests have one; other requests show nothing in that case.
            if (msg.errorCode == 300
                    && !NetStateUtils.hasNetWorkConnection(mContext)) {
                if (msg.what == RequestTaskConstant.TASK_TASK_GET_LIST) {
                    showCustomToast("网络错误，请求失败");
                }
                if (msg.what == RequestTaskConstant.TASK_TASK_CREATE) {
                    showCustomToast("网络错误，上传任务失败");
                }
            }
            else {
                if (msg.what == RequestTaskConstant.TASK_TASK_CREATE) {
                    showCustomToast("上传任务失败");
                }
                else {
                    showCustomToast(R.string.request_error);
                }
            }
        }
        else {
            switch (msg.what) {
                case RequestTaskConstant.TASK_TASK_GET_LIST: {
                    // Re-enables both pull directions, which the end-of-data branches narrow to
                    // pull-down only.
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    List<TaskEntity> list;
                    cloudTaskList = (JsonResultEntity<PagedResultEntity<TaskEntity>>)msg.obj;
                    list = cloudTaskList.getData().getList();
                    isLoading = false;
                    if (isNeedRefresh) {
                        showCustomToast(R.string.list_is_refresh);
                        isNeedRefresh = false;
                    }
                    {
                        // Page 1 means a pull-down or the first sync, so the list is replaced
                        // rather than appended.
                        if (page == 1) {
                            if (list == null || list.size() == 0) {
                                if (mAdapter.getCount() == 0) {
                                    showNotTaskList();
                                }
                                else {
                                    showCommonPage(false);
                                }
                                mListView.onRefreshComplete();
                            }
                            else {
                                // The stored sync time is read by initData the next time the
                                // fragment is created, and from then on pull-up compares totals
                                // instead of relying on hasNext.
                                mPropertyDao.set("bangbang.task.list.my_create.last_update_time", System
                                        .currentTimeMillis());
                                showCommonPage(false);
                                // Reminder lookups run before the insert so that getTaskRemindInfo
                                // compares each incoming task with the row stored before this
                                // response.
                                getTaskRemindInfo(list);
                                mTaskDao.insert(list);
                                // Local page 1 is shown and page moves to 2. With index 1,
                                // getLocalTasks takes its single-page branch even though
                                // isFromCloud is true.
                                page = 1;
                                getLocalTasks(page, false, true);
                                page++;
                                mListView.onRefreshComplete();
                            }
                        }
                        else {
                            if (list == null || list.size() == 0) {
                                showCustomToast("任务加载完成");
                                if (cloudTaskList != null && cloudTaskList.getData() != null
                                        && !cloudTaskList.getData().isHasNext()) {
                                    // When hasNext is false, pull-up is switched off until a later
                                    // list response sets the mode back to BOTH.
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                mListView.onRefreshComplete();
                            }
                            else {
                                mPropertyDao.set("bangbang.task.list.my_create.last_update_time", System
                                        .currentTimeMillis());
                                getTaskRemindInfo(list);
                                mTaskDao.insert(list);
                                // For page > 1 the list is rebuilt from every local page, so
                                // earlier rows and this page's rows appear together. The indicator
                                // is stopped by the FinishRefresh that getLocalTasks starts.
                                getLocalTasks(page, true, true);
                                page++;
                            }
                        }
                    }
                    break;
                }
                case RequestTaskConstant.TASK_TASK_UPDATE_STATUS:
                    SimpleResultEntity result = (SimpleResultEntity)msg.obj;
                    Bundle bd = msg.data;
                    if (result.isStatusOk()) {
                        showCustomToast(R.string.task_manager_update_success);
                        // The task id comes back in msg.data, and taskStatusMap supplies the
                        // status that was requested for it.
                        int taskId = bd.getInt("id");
                        TaskEntity.TaskStatus newStatus = taskStatusMap.get(taskId);
                        // Read before the status is written, and used only for the notification
                        // text and the recipient lookup.
                        TaskEntity task = mTaskDao.getDataById(taskId);
                        mTaskDao.updateTaskStatus(taskId, newStatus);
                        List<TaskEntity> list = mTaskDao.getTaskMyCreateNotComplete(PreferencesUtils.getString(
                                mContext, "current_employee_id", ""), mGroupId);
                        if (list != null && list.size() > 0) {
                            refreshData(list, false);
                        }
                        else {
                            mAdapter.clear();
                            showNotTaskList();
                        }
                        // A notification goes out only if an earlier user-info response cached a
                        // chat id for this task.
                        if (task != null) {
                            sendXmppMsg(task, newStatus);
                        }
                        if (mRefuseWindow.isShowing()) {
                            mRefuseWindow.dismiss();
                        }
                        // Alarms are cancelled after the local update; cancelNoticeTime acts only
                        // for the finishing statuses.
                        cancelNoticeTime(taskId, newStatus);
                    }
                    else {
                        showCustomToast(R.string.task_manager_update_fail);
                    }
                    dismissLoadingDialog();
                    break;
                case RequestTaskConstant.TASK_GROUP_GET_USER_INFO:
                    UserInfoEntity user = (UserInfoEntity)msg.obj;
                    if (user.isOk()) {
                        // Stored only on an ok response; without an entry, sendXmppMsg sends
                        // nothing.
                        chatUserXmppId.put(msg.arg1, user.getXmppId());
                    }
                    break;
                case RequestTaskConstant.TASK_TASK_CREATE:
                    TaskEntity toAddTask = (TaskEntity)msg.obj;
                    if (toAddTask.isOk()) {
                        // msg.arg1 is the local id the task had before upload. The local row is
                        // replaced by the server copy under its new id, and the new-to-old pair is
                        // kept for later results.
                        int oldTaskId = msg.arg1;
                        taskIdMap.put(toAddTask.getId(), oldTaskId);
                        mTaskDao.deleteById(oldTaskId);
                        // The reminder flag is carried over from reminders stored under the old
                        // id, before those are re-uploaded.
                        if (mTaskRemindDao.isExist(oldTaskId)) {
                            toAddTask.setRemind(true);
                        }
                        mTaskDao.insert(toAddTask);
                        List<TaskEntity> newList = mTaskDao.getTaskMyCreateNotComplete(PreferencesUtils.getString(
                                mContext, "current_employee_id", ""), mGroupId);
                        if (newList != null && newList.size() > 0) {
                            refreshData(newList, false);
                        }
                        // Offline reminders and attachments are re-sent against the new id. Their
                        // results arrive as TASK_TASK_ALERT_ADD and FileNetTransmitEvent, which
                        // use taskIdMap to delete the old offline rows.
                        uploadRemind(oldTaskId, toAddTask.getId());
                        uploadFailAttachment(oldTaskId, toAddTask.getId());
                        
                        UserInfoEntity users = mUserInfoDao
                                .getDataByEmployeeId(toAddTask.getInchargeEmployeeId());
                        // The person in charge is notified only when found in the local user
                        // table; NOTIFY_TYPE_IS_PUSH picks the channel.
                        if (users != null) {
                            String message = toAddTask.getCreateRealName() + "#给您下发了任务#"
                                    + toAddTask.getTaskName();
                            if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                                PushUtils.sendTaskMessage(getActivity(), users.getXmppId(), toAddTask.getId(),
                                        message);
                            }
                            else {
                                TaskFunctionTask.sendTaskMessage(getActivity(), users.getXmppId(), toAddTask
                                        .getId(), NoticeEntity.DetailNoticeType.TASK_NEW_TASK, message);
                            }
                            
                        }
                    }
                    else {
                        showCustomToast("上传任务失败");
                    }
                    dismissLoadingDialog();
                    break;
                case RequestTaskConstant.TASK_TASK_ALERT_GET_LIST:
                    List<TaskRemindEntity> list = (List<TaskRemindEntity>)msg.obj;
                    if (list != null && list.size() > 0) {
                        // The response is for the single task that getTaskRemindList asked about,
                        // so the id is taken from the first item. Stored reminders for that task
                        // are deleted before the new set is inserted, so repeated fetches do not
                        // duplicate them.
                        int taskId = list.get(0).getTaskId();
                        String id = msg.data.getString("id");
                        mTaskRemindDao.deleteByTaskId(taskId);
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setInchargeEmployeeId(id);
                            // The uid is stamped only while attached, because getActivity() serves
                            // as the preference context.
                            if(getActivity()!=null){
                                list.get(i).setUid(PreferencesUtils.getString(getActivity(), "gid"));
                            }
                            mTaskRemindDao.insert(list.get(i));
                        }
                    }
                    break;
                case RequestTaskConstant.TASK_TASK_ALERT_ADD:
                    TaskRemindEntity remind = (TaskRemindEntity)msg.obj;
                    // msg.arg1 is the new server task id; oldTaskId stays 0 when the task was not
                    // uploaded from this fragment.
                    int newTaskId = msg.arg1;
                    int oldTaskId = 0;
                    if (taskIdMap.containsKey(newTaskId)) {
                        oldTaskId = taskIdMap.get(newTaskId);
                    }
                    if (remind.isOk()) {
                        mTaskRemindDao.insert(remind);
                        // Offline reminders of the old id are removed whether or not the add
                        // succeeded; only on success is TaskService asked to update.
                        mTaskRemindDao.deleteOutLineTaskRemindByTaskId(oldTaskId);
                        TaskService.startService(getActivity(), TaskService.ACTION_UPDATE);
                    }
                    else {
                        mTaskRemindDao.deleteOutLineTaskRemindByTaskId(oldTaskId);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Cancels scheduled alarms only for APPROVE_PASS, CLOSE and END. Each alarm is identified by
     * its reminder time in milliseconds and its task.
     */
    private void cancelNoticeTime(int taskId, TaskEntity.TaskStatus status) {
        if (status == TaskEntity.TaskStatus.APPROVE_PASS || status == TaskEntity.TaskStatus.CLOSE
                || status == TaskEntity.TaskStatus.END) {
            // A task with no stored reminders has no alarms to cancel.
            List<TaskRemindEntity> reminds = mTaskRemindDao.getDataByTaskId(taskId);
            if (reminds != null && reminds.size() > 0) {
                for (int i = 0; i < reminds.size(); i++) {
                    TaskAlarmManagerUtil.cancelUpdateBroadcast(getActivity(), reminds.get(i).getTimeMills(), taskId);
                }
            }
        }
    }
    
    @Override
    public void initView() {
        mCommonPageView = (CommonPageView)baseView.findViewById(R.id.common_page);
        mListView = (PullToRefreshListView)baseView.findViewById(R.id.common_listview);
        // Offline, the list only allows pull-up, which reads local pages; pull-down would need the
        // server.
        if (NetStateUtils.hasNetWorkConnection(mContext)) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // Labels set here apply only to the pull-up footer (start false, end true).
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
    }
    
    @Override
    public void initData() {
        mAdapter.setOnClickListener(taskClickListener);
        mAdapter.setOnLongClickListener(taskLongListener);
        mListView.setAdapter(mAdapter);
        // The group id is read once; all local queries and counts use it.
        mGroupId = PreferencesUtils.getInt(mContext, "current_group", 0);
        lastUpdateTime = mPropertyDao.getValue("bangbang.task.list.my_create.last_update_time");
        // Local page 1 is shown at once, before any server data arrives.
        getLocalTasks(page, false);
        if (NetStateUtils.hasNetWorkConnection(mContext)) {
            // Online, page stays 1 until the list response advances it; offline it moves to 2 so
            // the next pull-up reads the following local page.
            getAllTask(page);
        }
        else {
            page++;
        }
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is offset by one because the refreshable ListView's first row is the
                // library's header, not an adapter item.
                Object object = mAdapter.getItem(position - 1);
                if (object != null && object instanceof TaskEntity) {
                    TaskEntity task = (TaskEntity)object;
                    // NEW tasks open for modification; all other statuses open read-only.
                    if (task.getTaskStatus() == TaskEntity.TaskStatus.NEW) {
                        TaskDetailActivity.launch(getActivity(), TaskDetailActivity.TASK_MODIFY, task,
                                TaskDetailActivity.TASK_FROM_LIST);
                    }
                    else {
                        TaskDetailActivity.launch(getActivity(), TaskDetailActivity.TASK_READ, task,
                                TaskDetailActivity.TASK_FROM_LIST);
                    }
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    // Requests page 1 and resets page so the response replaces the list rather
                    // than appending.
                    getAllTask(1);
                    page = 1;
                }
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A list request is still pending, so FinishRefresh only stops the indicator.
                if (isNeedRefresh) {
                    showCustomToast("请等待数据刷新完成");
                    new FinishRefresh().execute();
                }
                else if (!NetStateUtils.hasNetWorkConnection(mContext)) {
                    getLocalTasks(page, true);
                    page++;
                }
                else {
                    // Without a stored sync time, the last response's hasNext decides. Otherwise
                    // the server total is compared with the local count: a total of 25 against 20
                    // local rows fetches the page from the server, while 20 against 20 reads the
                    // next local page.
                    if (StringUtils.isEmpty(lastUpdateTime)) {
                        if (cloudTaskList != null && cloudTaskList.getData() != null
                                && cloudTaskList.getData().isHasNext()) {
                            getAllTask(page);
                        }
                        else {
                            new FinishRefresh().execute();
                            showCustomToast("没有更多啦！");
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    else {
                        int count = getMyCreateNotCompleteNum();
                        if (cloudTaskList != null && cloudTaskList.getData() != null
                                && cloudTaskList.getData().getTotal() > count) {
                            getAllTask(page);
                        }
                        else {
                            getLocalTasks(page, true);
                            page++;
                        }
                    }
                }
            }
        });
        
        mRefuseWindow.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {

            @Override
            public void onCommitClicked(View v, String text) {
                // Reads back the task that OP_REFUSE stored with setParams; the typed text becomes
                // the refusal comment.
                TaskEntity task = (TaskEntity)mRefuseWindow.getParams();
                updateTaskStatus(TaskEntity.TaskStatus.APPROVE_REFUSE, task.getId(), text);
                showLoadingDialogNotCancel(getString(R.string.loading));
            }
        });
    }

    /**
     * Chooses the message and notice type from the new status and sends it to the chat id cached
     * for the task. A status not listed, or no cached id, sends nothing.
     */
    private void sendXmppMsg(TaskEntity task, TaskEntity.TaskStatus status) {
        int sendTo = 0;
        if (chatUserXmppId.containsKey(task.getId())) {
            sendTo = chatUserXmppId.get(task.getId());
        }
        if (sendTo != 0 && task != null) {
            switch (status) {
                case GOING:
                    String message = task.getInchargeName() + "#接受了任务#" + task.getTaskName();
                    // NOTIFY_TYPE_IS_PUSH picks push or TaskFunctionTask in the same way for every
                    // status.
                    if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                        PushUtils.sendTaskMessage(mContext, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_RECEIVE, message);
                    }
                    else {
                        TaskFunctionTask.sendTaskMessage(mContext, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_RECEIVE, message);
                    }
                    break;
                case CLOSE:
                    String closeMsg = "任务#" + task.getTaskName() + "#审批通过并完成";
                    if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                        PushUtils.sendTaskMessage(mContext, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_APPROVE_PASS, closeMsg);
                    }
                    else {
                        TaskFunctionTask.sendTaskMessage(mContext, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_APPROVE_PASS, closeMsg);
                    }
                    break;
                case COMPLETE:
                    String completeMsg = task.getInchargeName() + "#完成任务#" + task.getTaskName() + "#，需要审批通过";
                    if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                        PushUtils.sendTaskMessage(mContext, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_COMPLETE, completeMsg);
                    }
                    else {
                        TaskFunctionTask.sendTaskMessage(mContext, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_COMPLETE, completeMsg);
                    }

                    break;
                case END:
                    String cancelMsg = task.getCreateRealName() + "#已将任务#" + task.getTaskName() + "#终止";
                    if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                        PushUtils.sendTaskMessage(mContext, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_END, cancelMsg);
                    }
                    else {
                        TaskFunctionTask.sendTaskMessage(mContext, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_END, cancelMsg);
                    }
                    break;
                case APPROVE_REFUSE:
                    String refuseMsg = "任务#" + task.getTaskName() + "#审批未通过";
                    if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                        PushUtils.sendTaskMessage(mContext, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_APPROVE_REFUSE, refuseMsg);
                    }
                    else {
                        TaskFunctionTask.sendTaskMessage(mContext, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_APPROVE_REFUSE, refuseMsg);
                    }
                    
                    break;
            }
        }
    }
    
    /**
     * Flags each task that has a stored reminder, then replaces or appends to the adapter
     * contents. An empty list shows the empty page only when the adapter holds nothing.
     */
    private void refreshData(List<TaskEntity> userList, boolean isAddMore) {
        if (userList != null && userList.size() > 0) {
            for (int i = 0; i < userList.size(); i++) {
                TaskEntity task = userList.get(i);
                task.setRemind(mTaskRemindDao.isExistTaskRemind(task.getId()));
            }
            if (!isAddMore) {
                mAdapter.refreshData(userList);
            }
            else {
                mAdapter.addAll(userList);
            }
            showCommonPage(false);
        }
        else {
            if (mAdapter.getCount() == 0) {
                showNotTaskList();
            }
            else {
                showCommonPage(false);
            }
        }
    }
    
    private TaskManagerTaskAdapter.OnTaskStatusChangeListener taskChangedListener = new TaskManagerTaskAdapter.OnTaskStatusChangeListener() {
        @Override
        public void onStatusChanged(int position, boolean isChecked) {
            
        }

        @Override
        public void onStatusChanged(int position, boolean isChecked, TaskEntity task) {
            if (task != null) {
                if (isChecked == true) {
                    showTaskDialog(task);
                }
            }
        }
    };
    
    /**
     * Same rule as the list item click: NEW opens for modification, anything else opens read-only.
     */
    private TaskManagerTaskAdapter.OnTaskListClickedListener taskClickListener = new TaskManagerTaskAdapter.OnTaskListClickedListener() {
        
        @Override
        public void onClick(int position, TaskEntity task) {
            if (task != null) {
                if (task.getTaskStatus() == TaskEntity.TaskStatus.NEW) {
                    TaskDetailActivity.launch(getActivity(), TaskDetailActivity.TASK_MODIFY, task,
                            TaskDetailActivity.TASK_FROM_LIST);
                }
                else {
                    TaskDetailActivity.launch(getActivity(), TaskDetailActivity.TASK_READ, task,
                            TaskDetailActivity.TASK_FROM_LIST);
                }
            }
        }
    };
    
    /**
     * A long press opens the operation menu for the task.
     */
    private TaskManagerTaskAdapter.OnTaskListLongClickedListener taskLongListener = new TaskManagerTaskAdapter.OnTaskListLongClickedListener() {
        
        @Override
        public void onClick(int position, TaskEntity task) {
            if (task != null) {
                showTaskDialog(task);
            }
        }
    };
    
    private void showTaskDialog(final TaskEntity task) {

        // TaskFunctionTask decides the offered operations from the task's status and creator; when
        // there are none, no dialog is shown.
        final List<TaskFunctionTask.TaskOpratorStatus> opraList = TaskFunctionTask.getTaskOpratorStatus(mContext,
                task.getTaskStatus(), task.getCreateEmployeeid());
        if (opraList != null && opraList.size() > 0) {
            List<String> opraStrList = TaskFunctionTask.getTaskOpratorItem(mContext, opraList);
            mSimpleListDialog = new SimpleListDialog(getActivity());
            // The shared string adapter is cleared and refilled each time, so its rows match this
            // task's operations.
            adapter.clear();
            for (int i = 0; i < opraStrList.size(); i++) {
                StringEntity se = new StringEntity(opraStrList.get(i));
                adapter.add(se);
            }
            mSimpleListDialog.setTitle(getString(R.string.task_manager_task_oprator));
            mSimpleListDialog.setTitleLineVisibility(View.GONE);
            mSimpleListDialog.setAdapter(adapter);
            mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Assumes the item strings are in opraList order, so the clicked position
                    // indexes opraList directly.
                    TaskFunctionTask.TaskOpratorStatus opraStatus = opraList.get(position);
                    doStatusChangedOprator(opraStatus, task);
                }
            });
            mSimpleListDialog.show();
        }
    }
    
    private void doStatusChangedOprator(TaskFunctionTask.TaskOpratorStatus opraStatus, TaskEntity task) {
        switch (opraStatus) {
            // Accept, close, complete, end and pass all go through a confirmation dialog; pass and
            // close both request CLOSE.
            case OP_ACCEPT:
                showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.GOING, task);
                break;
            case OP_CLOASE:
                showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.CLOSE, task);
                break;
            case OP_COMPLETE:
                showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.COMPLETE, task);
                break;
            case OP_END:
                showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.END, task);
                break;
            case OP_PASS:
                showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.CLOSE, task);
                break;
            case OP_REFUSE:
                // Refusal needs a comment, so the task is parked in the refuse window and the
                // in-charge user's chat id is fetched for the later notification.
                mRefuseWindow.setParams(task);
                getUserInfo(task.getInchargeEmployeeId(), task.getId());
                mRefuseWindow.showAtLocation(baseView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case OP_MODIFY:
                // Modify is honoured only for NEW tasks.
                if (task.getTaskStatus() == TaskEntity.TaskStatus.NEW) {
                    TaskDetailActivity.launch(getActivity(), TaskDetailActivity.TASK_MODIFY, task,
                            TaskDetailActivity.TASK_FROM_LIST);
                }
                break;
            case OP_DELETE:
                // Deletion here is local only: the task, its reminders and its attachments are
                // removed from the database and the list is rebuilt, with no request sent.
                final int taskId = task.getId();
                mTaskDao.deleteById(taskId);
                mTaskRemindDao.deleteByTaskId(taskId);
                mTaskAttachDao.deleteByTaskID(taskId);
                List<TaskEntity> list = mTaskDao.getTaskMyCreateNotComplete(PreferencesUtils.getString(
                        mContext, "current_employee_id", ""), mGroupId);
                if (list != null && list.size() > 0) {
                    refreshData(list, false);
                }
                else {
                    mAdapter.clear();
                    showNotTaskList();
                }
                break;
            case OP_UPLOAD:
                // This non-cancelable dialog is dismissed by the TASK_TASK_CREATE response or
                // error in refresh.
                showLoadingDialogNotCancel("正在上传任务...");
                sendTask(task);
                break;
            default:
                break;
        }
    }
    
    private String getTitleString(TaskEntity.TaskStatus status) {
        // Any status not listed gives an empty message.
        String content = "";
        switch (status) {
            case GOING:
                content = getString(R.string.task_manager_task_receive);
                break;
            case CLOSE:
                content = getString(R.string.task_manager_task_approve_pass);
                break;
            case COMPLETE:
                content = getString(R.string.task_manager_task_oprator_complete);
                break;
            case END:
                content = getString(R.string.task_manager_task_oprator_cancel);
                break;
            case APPROVE_REFUSE:
                content = getString(R.string.task_manager_task_not_pass);
                break;
            default:
                break;
        }
        return content;
    }
    
    private BaseDialog mDialogAttention;
    private void showTaskOpratorConfirmDialog(final TaskEntity.TaskStatus status, final TaskEntity task) {
        String content = getTitleString(status);
        mDialogAttention = BaseDialog.getDialog(getActivity(), getString(R.string.notice), content,
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the recipient lookup is queued first and the status update
                        // second. The update's success handler notifies whoever the lookup cached,
                        // then the dialog shown here is closed in refresh.
                        getXmppIdByStatus(task, status);
                        updateTaskStatus(status, task.getId(), "");
                        showLoadingDialogNotCancel(getString(R.string.loading));
                        dialog.dismiss();
                    }
                });
        mDialogAttention.show();
    }
    
    private void getXmppIdByStatus(TaskEntity task, TaskEntity.TaskStatus newStatus) {
        // GOING and COMPLETE notify the creator; CLOSE, END and APPROVE_REFUSE notify the person
        // in charge; other statuses queue nothing.
        switch (newStatus) {
            case GOING:
            case COMPLETE:
                getUserInfo(task.getCreateEmployeeid(), task.getId());
                break;
            case CLOSE:
            case END:
            case APPROVE_REFUSE:
                getUserInfo(task.getInchargeEmployeeId(), task.getId());
                break;
        }
    }

    /**
     * 显示错误界面或者列表页面
     * 
     * @param flag
     */
    private void showCommonPage(boolean flag) {
        // true shows the common page and hides the list; false does the reverse, so only one of
        // the two is visible.
        if (flag) {
            mCommonPageView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        else {
            mCommonPageView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 没有任务
     */
    private void showNotTaskList() {
        showCommonPage(true);
        // The common page is put into its error layout to carry the empty-list message.
        mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
        mCommonPageView.setPageError("还没有任务", null, null);
    }
    
    /**
     * Requests reminders only for tasks missing from the local table, or whose incoming updateTime
     * is later than the stored one; unchanged tasks cost no request.
     */
    private void getTaskRemindInfo(List<TaskEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            TaskEntity newTask = list.get(i);
            TaskEntity task = mTaskDao.getDataById(newTask.getId());
            if (task == null) {
                getTaskRemindList(newTask.getId(), list.get(i).getInchargeEmployeeId());
            }
            else {
                if (task.getUpdateTime() < newTask.getUpdateTime()) {
                    getTaskRemindList(newTask.getId(), list.get(i).getInchargeEmployeeId());
                }
            }
        }
    }
    /**
     * Receives FileNetTransmitEvent on the main thread. On success, the event's max-progress value
     * is used as the server task id, and offline attachment rows of the matching old local id are
     * deleted.
     */
    public void onFileTransmitMainThread(FileNetTransmitEvent event) {
        if (event.isStatus()) {
            int taskId = event.getMaxProgress();
            if (taskIdMap.containsKey(taskId)) {
                int oldTaskId = taskIdMap.get(taskId);
                mTaskAttachDao.deleteOutLineFileByTaskId(oldTaskId);
            }
        }
    }
    /**
     * 获取任务列表
     */
    private void getAllTask(int index) {
        // Offline, nothing is queued, and isNeedRefresh is cleared so pull-up is not blocked.
        if (!NetStateUtils.hasNetWorkConnection(mContext)) {
            isNeedRefresh = false;
        }
        else {
            // The blocking dialog is shown only when the list is empty; otherwise the pull
            // indicator is the only feedback.
            if (mAdapter.getCount() == 0) {
                showLoadingDialog("正在同步数据，请稍等...");
            }
            RequestParams params = new RequestParams();
            params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
            // Filters by creator, with an empty in-charge filter and a fixed status list, 10 rows
            // per page, ordered by update time descending.
            params.put("created_by", GetEmployeeId());
            params.put("in_charge", "");
            params.put("status", "1,2,4,6");
            params.put("page_index", "" + index);
            params.put("page_size", "10");
            String orderBy = "UpdatedOnUtc%20desc";
            params.put("order_by", orderBy);
            com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
            task.setTaskObj(params);
            task.setTaskID(RequestTaskConstant.TASK_TASK_GET_LIST);
            MainService.addNewTask(task);
            // Set after queuing; cleared by the list response or error in refresh.
            isNeedRefresh = true;
            showLogDebug("TaskMyCreateFragment getTaskList:");
        }
        
    }
    
    /**
     * 更新任务状态
     * 
     * @param status
     *            要变化到的状态
     * @param taskId
     */
    private void updateTaskStatus(TaskEntity.TaskStatus status, int taskId, String comment) {
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("id", "" + taskId);
        params.put("status", "" + status.getStatus());
        params.put("comment", comment);
        params.put("updatedby", PreferencesUtils.getString(mContext, "current_employee_id", ""));
        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        // The param map carries status and id alongside the request; the success handler reads the
        // id back from msg.data.
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("status", status.getStatus());
        map.put("id", taskId);
        map.put("position", 0);
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_TASK_UPDATE_STATUS);
        MainService.addNewTask(task);
        // The requested status is kept so the success handler can write it locally and choose the
        // notification.
        taskStatusMap.put(taskId, status);
        showLogDebug("TaskMyCreateFragment updateTaskStatus:");
    }
    
    /**
     * Asks for a user's profile by employee id, tagged with the task id; a successful response
     * caches that user's chat id in chatUserXmppId.
     */
    private void getUserInfo(String employeeId, int taskId) {
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("employee_guid", employeeId);
        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("taskId", taskId);
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_INFO);
        MainService.addNewTask(task);
        showLogDebug("TaskMyCreateFragment getUserInfo:");
    }
    
    /**
     * Does no background work; onPostExecute stops the pull indicator on the main thread after the
     * current handler has returned.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            mListView.onRefreshComplete();
        }
    }
    
    /**
     * Fetches a task's reminders. The in-charge employee id goes into the param map under "id" and
     * is stamped on each reminder when the response is stored.
     */
    private void getTaskRemindList(int taskId, String employeeId) {
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("task_id", "" + taskId);
        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", employeeId);
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_TASK_ALERT_GET_LIST);
        MainService.addNewTask(task);
        showLogDebug("TaskMyCreateFragment getTaskRemindList:");
    }

    /**
     * Uploads a task kept only locally. Start and end times are converted from milliseconds to
     * whole seconds by integer division, and the local id goes into the param map for the
     * TASK_TASK_CREATE response.
     */
    private void sendTask(TaskEntity myTask) {
        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(getActivity(), "access_token", ""));
        params.put("company_no", myTask.getCompanyId() + "");
        params.put("task_name", myTask.getTaskName());
        params.put("description", myTask.getDescription());
        params.put("begindate_utc", (myTask.getStartTime() / 1000L) + "");
        params.put("enddate_utc", (myTask.getEndTime() / 1000L) + "");
        params.put("incharge", myTask.getInchargeEmployeeId());
        params.put("incharge_name", myTask.getInchargeName());
        params.put("createdby", myTask.getCreateEmployeeid());
        params.put("user_guid", myTask.getCreateUid());
        params.put("create_realname", myTask.getCreateRealName());
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("taskId", myTask.getId());
        task.setTaskParam(map);
        task.setTaskID(RequestTaskConstant.TASK_TASK_CREATE);
        task.setTaskObj(params);
        MainService.addNewTask(task);
        showLogDebug("TaskMyCreateActivity sendTask:");
    }

    private void uploadRemind(int oldTaskId, int newTaskId) {
        // Each offline reminder of the old id is re-posted for the new id, with its time converted
        // from milliseconds to seconds.
        List<TaskRemindEntity> remindList = mTaskRemindDao.getOutLineTaskRemindByTaskId(oldTaskId);
        if (remindList != null && remindList.size() > 0) {
            for (int j = 0; j < remindList.size(); j++) {
                TaskRemindEntity remind = remindList.get(j);
                addTaskRemindDate(newTaskId, (remind.getTimeMills() / 1000l));
            }
        }
    }

    private void getLocalTasks(int index, boolean isAddMore) {
        // Plain local load, without the multi-page rebuild used after server pages.
        getLocalTasks(index, isAddMore, false);
    }

    private void getLocalTasks(int index, boolean isAddMore, boolean isFromCloud) {
        List<TaskEntity> list;
        // After a server page past the first, every local page up to the not-complete count is
        // reloaded. For example, 23 tasks give 23 / 10 = 2 plus 1 for the remainder, so pages 1 to
        // 3 are loaded: the first replaces the adapter contents and the rest are appended.
        if (isFromCloud && index > 1) {
            int count = getMyCreateNotCompleteNum();
            int pageCount = count / 10;
            if (count % 10 > 0) {
                pageCount++;
            }
            for (int i = 1; i <= pageCount; i++) {
                list = mTaskDao.getTaskMyCreateNotComplete(GetEmployeeId(), mGroupId, i);
                refreshData(list, (i == 1 ? false : true));
            }
            mAdapter.notifyDataSetChanged();
            new FinishRefresh().execute();
        } else {
            list = mTaskDao.getTaskMyCreateNotComplete(GetEmployeeId(), mGroupId, index);
            if (list != null && list.size() > 0) {
                refreshData(list, isAddMore);
            } else {
                // An empty page while paging ends pull-up; online, pull-down remains, while
                // offline both directions are disabled.
                if (isAddMore) {
                    showCustomToast("没有更多啦！");
                    if (NetStateUtils.hasNetWorkConnection(mContext)) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                } else {
                    if (mAdapter.getCount() == 0) {
                        showNotTaskList();
                    } else {
                        showCommonPage(false);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            // Every path ends by stopping the pull indicator.
            new FinishRefresh().execute();
        }
    }

    /**
     * date is in seconds; the result comes back to refresh as TASK_TASK_ALERT_ADD.
     */
    private void addTaskRemindDate(int taskId, long date) {
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(getActivity(), "access_token", ""));
        params.put("task_id", "" + taskId);
        params.put("alert_date", "" + date);
        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("taskId", taskId);
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_TASK_ALERT_ADD);
        MainService.addNewTask(task);
        showLogDebug("TaskActivity addTaskRemindDate:");
    }
    
    private void uploadFailAttachment(int oldTaskId, int newTaskId) {
        List<TaskAttachmentEntity> attachList = mTaskAttachDao.getOutLineFileByTaskId(oldTaskId);
        if (attachList != null && attachList.size() > 0) {
            for (int i = 0; i < attachList.size(); i++) {
                TaskAttachmentEntity entity = attachList.get(i);
                // Only attachments with a path whose file still exists are uploaded; the others
                // stay in the table.
                if (entity.getFileUrl() != null) {
                    if (FileUtils.isFileExist(entity.getFileUrl())) {
                        UploadService.startService("upload", entity.getFileUrl(),
                                UploadService.UploadType.TASK_ADD, newTaskId + "", getActivity());
                    }
                }
            }
        }
    }
    /**
     * Reads the preference once and caches it, so this fragment instance does not see later
     * changes to the stored employee id.
     */
    private String GetEmployeeId() {
        if (TextUtils.isEmpty(mEmployeeId)) {
            mEmployeeId = PreferencesUtils.getString(mContext, "current_employee_id", "");
        }
        return mEmployeeId;
    }
    private int getMyCreateNotCompleteNum() {
        // Excludes rows with status code 7 or 8. The count drives the page rebuild in
        // getLocalTasks and the server-versus-local check on pull-up.
        String statusWhere = " and taskStatus <> 7 and taskStatus <>8 ";
        return mTaskDao.getTaskNum(mGroupId, GetEmployeeId(), true, statusWhere);
    }
}
