/*
 * Shows a pull-to-refresh list of tasks in closed or ended status that the current employee either
 * created or is in charge of, chosen by the "type" and "page" intent extras. onCreate first fills
 * the list from the local task DAO, then queues a paged server request through MainService.
 * Replies come back through refresh: each non-empty page is stored locally, reminder lists are
 * requested for new or changed tasks, and the list is rebuilt from the local database. The page
 * counter, the loading flags and the last cloud reply are shared between the request, reply and
 * pull-to-refresh paths.
 */
package com.quavidor.bangbang.activity.appcenter.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.detail.TaskDetailActivity;
import com.quavidor.bangbang.adapter.TaskManagerTaskAdapter;
import com.quavidor.bangbang.db.dao.TaskAttachmentDaoI;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 已完成任务，已终止任务
 */
public class TaskOverActivity extends BaseActivity {
    private PullToRefreshListView mListView;
    private HeaderLayout mHeader;
    private CommonPageView mCommonPageView;
    private TaskManagerTaskAdapter mAdapter;
    private TaskDaoI mTaskDao;
    private TaskAttachmentDaoI mTaskAttachDao;
    private TaskRemindDaoI mTaskRemindDao;
    /**
     * Read once in initData as the newest update time of locally stored received tasks;
     * getLocalTasks asks the server for more pages only when it is above 0.
     */
    private long lastUpdateTime;
    private int type = 0;//默认0 已完成任务，1已终止任务
    private int myPage = 0;// 默认0 我创建的任务，否则我收到的任务
    /**
     * Next server page to request: a pull resets it to 1, and each non-empty reply advances it, so
     * after page 1 arrives it becomes 2.
     */
    private int page = 1;//第一页
    private int mGroupId = 0;
    private String mEmployeeId = "";
    private boolean isNeedRefresh = true;
    private boolean isOnBottom = false;
    /**
     * True from onCreate until the first list reply or failure, so a pull during the initial load
     * sends no second request.
     */
    private boolean isLoading = false;
    // 云端的我的任务
    private JsonResultEntity<PagedResultEntity<TaskEntity>> cloudTaskList;

    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        dismissLoadingDialog();
        // A failed list request ends the pull, so the next pull sends again.
        if (msg.errorCode != 1000 && msg.what == RequestTaskConstant.TASK_TASK_GET_LIST) {
            isLoading = false;
            mListView.onRefreshComplete();
        }
        if (msg.errorCode == 1000) {
            switch (msg.what) {
                case RequestTaskConstant.TASK_TASK_GET_LIST: {// 获取当前用户我相关的任务（创建或者接收到）
                    cloudTaskList = (JsonResultEntity<PagedResultEntity<TaskEntity>>) msg.obj;
                    List<TaskEntity> list = cloudTaskList.getData().getList();

                    // Page 1 is a refresh, so the adapter contents are replaced; later pages
                    // append.
                    if (page == 1) {//刷新
                        isLoading = false;
                        isNeedRefresh = true;
                        // An empty first page shows the empty view only if nothing is listed yet,
                        // so cached tasks stay visible when the server returns none.
                        if (list == null || list.size() == 0) {
                            if (mAdapter.getCount() == 0) {
                                showCommonPage(true);
                            } else {
                                showCommonPage(false);
                            }
                        } else {
                            showCommonPage(false);
                            // Must run before insert: it compares each incoming task with the
                            // stored copy, and once the list is stored the update times would
                            // match and no reminders would be fetched.
                            getTaskRemindInfo(list);
                            mTaskDao.insert(list);
                            // The list is rebuilt from the database rather than from the reply, so
                            // it shows every cached task that matches the current filter.
                            getLocalTasks(page, false);
                            page++;
                        }
                        mListView.onRefreshComplete();
                    } else {//添加
                        isOnBottom = false;
                        if (list == null || list.size() == 0) {
                            showCustomToast("任务加载完成");
                        } else {
                            getTaskRemindInfo(list);
                            mTaskDao.insert(list);
                            getLocalTasks(page, true);
                            page++;
                        }
                    }
                    break;
                }
                case RequestTaskConstant.TASK_TASK_ALERT_GET_LIST:{
                    // 获取该任务提醒列表
                    List<TaskRemindEntity> remindList = (List<TaskRemindEntity>)msg.obj;
                    if(remindList != null && remindList.size() > 0){
                        int taskId = remindList.get(0).getTaskId();
                        // The "id" key matches the one getTaskRemindList puts in its task param
                        // map, carrying the in-charge employee id back into each reminder.
                        String employeeId = msg.data.getString("id");
                        mTaskRemindDao.deleteByTaskId(taskId);
                        for (int j = 0; j < remindList.size(); j++) {
                            remindList.get(j).setInchargeEmployeeId(employeeId);
                            remindList.get(j).setUid(PreferencesUtils.getString(this, "gid"));
                            mTaskRemindDao.insert(remindList.get(j));
                        }
                    }
                    break;
                }
                default: {

                    break;
                }
            }
        } else if (msg.errorCode == 300) {
            // Only acts when the device is offline; it clears the loading flag and ends the pull
            // so the user can retry.
            if (!NetStateUtils.hasNetWorkConnection(this)) {
                isLoading = false;
                if (mAdapter.getCount() == 0) {
                    isNeedRefresh = true;
                    showCustomToast("网络错误，请求失败");
                }
                mListView.onRefreshComplete();
                if(isOnBottom){
                    isOnBottom = false;
                    showCustomToast("网络错误，请求失败");
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the adapter must exist before the local load fills it, mGroupId must be
        // read before the local query filters by it, and isLoading is set only after the request
        // is queued.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);
        type = getIntent().getIntExtra("type", 0);
        myPage = getIntent().getIntExtra("page", 0);
        mTaskRemindDao = MainApplication.getInstance().getTaskRemindDao();
        mTaskDao = MainApplication.getInstance().getTaskDao();
        mAdapter = new TaskManagerTaskAdapter(this, mDensity);
        initView();
        mGroupId = PreferencesUtils.getInt(this, "current_group", 0);
        getLocalTasks(page, false);
        getDataFromServer(page);
        initData();
        isNeedRefresh = false;
        isLoading = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.common_listview);
        mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
        mHeader.setVisibility(View.VISIBLE);
        mCommonPageView = (CommonPageView) findViewById(R.id.common_page);
    }

    /**
     * 根据条件显示空白页面
     *
     * @param show
     */
    private void showCommonPage(boolean show) {
        // Resets the page to the error style with a "no tasks" text, then shows either it or the
        // list, never both.
        mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
        mCommonPageView.setPageError("还没有任务", null, null);
        if (show) {
            mCommonPageView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mCommonPageView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Ignored while the first load runs; its reply ends the pull. Page 1 makes the
                // reply replace the list.
                if (!isLoading) {
                    page = 1;
                    getDataFromServer(page);
                }
            }
        });
        // Always reads the received-task maximum, whichever list myPage selects.
        lastUpdateTime = mTaskDao.getTaskMyReceiveMaxUpdateTime(mGroupId, GetEmployeeId(), "");
        mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
        mHeader.setTitleLeftImageButton("结束任务", R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        if (type == 0) {
            mHeader.setMiddleTitle("已完成任务");
        } else {
            mHeader.setMiddleTitle("已终止任务");
        }
        mAdapter.setOnClickListener(new TaskManagerTaskAdapter.OnTaskListClickedListener() {
            @Override
            public void onClick(int position, TaskEntity data) {
                if (data != null) {
                    // New tasks open in modify mode; every other status opens read-only.
                    if (data.getTaskStatus() == TaskEntity.TaskStatus.NEW) {
                        TaskDetailActivity.launch(TaskOverActivity.this, TaskDetailActivity.TASK_MODIFY, data, TaskDetailActivity.TASK_FROM_LIST);
                    } else {
                        TaskDetailActivity.launch(TaskOverActivity.this, TaskDetailActivity.TASK_READ, data, TaskDetailActivity.TASK_FROM_LIST);
                    }

                }
            }
        });
    }

    /**
     * 获取服务器端数据
     *
     * @param page
     */
    private void getDataFromServer(int page) {
        // Maps the two intent flags onto a status and a role: type 0 requests CLOSE, otherwise
        // END; myPage 0 filters by creator, otherwise by person in charge.
        if (myPage == 0) {//我创建的
            if (type == 0) {//已完成任务
                getAllTask(TaskEntity.TaskStatus.CLOSE, true, page);
            } else {//已终止任务
                getAllTask(TaskEntity.TaskStatus.END, true, page);
            }
        } else {//我收到的
            if (type == 0) {//已完成任务
                getAllTask(TaskEntity.TaskStatus.CLOSE, false, page);
            } else {//已终止任务
                getAllTask(TaskEntity.TaskStatus.END, false, page);
            }
        }
        // The blocking dialog appears only when nothing is on screen; refresh dismisses it on any
        // reply.
        if (mAdapter.getCount() == 0) {
            showLoadingDialog("正在请求数据，请稍等...");
        }
    }

    /**
     * 局部刷新数据
     *
     * @param mList
     */
    private void refreshData(List<TaskEntity> mList, boolean isAddMore) {
        // Marks each task with whether a reminder is stored locally, then replaces or appends the
        // adapter data; an empty or null list shows the empty view instead.
        if (mList != null && mList.size() > 0) {
            showCommonPage(false);
            for (int i = 0; i < mList.size(); i++) {
                TaskEntity entity = mList.get(i);
                entity.setRemind(mTaskRemindDao.isExistTaskRemind(entity.getId()));
            }
            if (!isAddMore) {
                mAdapter.refreshData(mList);
            } else {
                mAdapter.addAll(mList);
            }
        } else {
            showCommonPage(true);
        }
    }

    /**
     * 获取任务相关的提醒人array
     *
     * @param list
     */
    private void getTaskRemindInfo(List<TaskEntity> list) {
        // Requests reminders only for tasks that are new locally or whose incoming update time is
        // newer; for example, a stored time of 100 and an incoming 120 triggers a request, while
        // equal times do not.
        for (int i = 0; i < list.size(); i++) {
            TaskEntity temp = list.get(i);
            TaskEntity local = mTaskDao.getDataById(temp.getId());
            if (local == null) {//如果本地没有，需要获取提醒人列表
                getTaskRemindList(temp.getId(), list.get(i).getInchargeEmployeeId());
            } else {//如果本地数据已经更新，需要同时更新提醒人列表
                if (local.getUpdateTime() < temp.getUpdateTime()) {
                    getTaskRemindList(temp.getId(), list.get(i).getInchargeEmployeeId());
                }
            }
        }
    }

    /**
     * 获取任务提醒人列表
     *
     * @param taskId
     * @param employeeId
     */
    private void getTaskRemindList(int taskId, String employeeId) {
        // Queues one reminder request per task; the param map carries the employee id so the reply
        // handler can stamp it on each reminder.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("task_id", taskId + "");
        com.quavidor.lib.task.TaskEntity t = new com.quavidor.lib.task.TaskEntity(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", employeeId);
        t.setTaskParam(map);
        t.setTaskObj(params);
        t.setTaskID(RequestTaskConstant.TASK_TASK_ALERT_GET_LIST);
        MainService.addNewTask(t);
        showLogDebug("TaskMyCreateFragment getTaskRemindList:" + params.toString());
    }

    /*
 * 获取所有我创建或者收到的任务
 * */
    private void getAllTask(TaskEntity.TaskStatus statusTemp, boolean isCreateBy, int page) {
        // Only one of created_by and in_charge holds the current employee id, and the other is
        // sent empty, so the server filters by a single role; pages hold 10 tasks.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        if (isCreateBy) {
            params.put("created_by", PreferencesUtils.getString(this, "current_employee_id", ""));
            params.put("in_charge", "");
        } else {
            params.put("created_by", "");
            params.put("in_charge", PreferencesUtils.getString(this, "current_employee_id", ""));
        }
        params.put("status", statusTemp.getStatus() + "");
        params.put("page_index", page + "");
        params.put("page_size", "10");
        com.quavidor.lib.task.TaskEntity t = new com.quavidor.lib.task.TaskEntity(this);
        t.setTaskObj(params);
        t.setTaskID(RequestTaskConstant.TASK_TASK_GET_LIST);
        MainService.addNewTask(t);
        showLogDebug("TaskOverActivity getTaskList:" + params.toString());
    }

    /*
       * 获取本地所有我创建或者收到的任务数据
       * */
    private void getLocalTasks(int page, boolean isAddMore) {
        // The page argument is used only for a follow-up server request; the local query always
        // returns the full filtered list.
        List<TaskEntity> list = null;
        if (myPage == 0) {
            if (type == 0) {//已完成任务
                list = mTaskDao.getTaskMyCreateComplete(GetEmployeeId(), mGroupId, TaskEntity.TaskStatus.CLOSE);
            } else {//终止任务
                list = mTaskDao.getTaskMyCreateComplete(GetEmployeeId(), mGroupId, TaskEntity.TaskStatus.END);
            }
        } else {
            if (type == 0) {//已完成任务
                list = mTaskDao.getTaskMyReceiveComplete(GetEmployeeId(), mGroupId, TaskEntity.TaskStatus.CLOSE);
            } else {//终止任务
                list = mTaskDao.getTaskMyReceiveComplete(GetEmployeeId(), mGroupId, TaskEntity.TaskStatus.END);
            }
        }
        // A non-empty result is shown; an empty one either asks the server for the next page or,
        // on a refresh, shows the empty view.
        if (list != null && list.size() > 0) {
            refreshData(list, isAddMore);
        } else {
            if (isAddMore) {
                // More pages are requested only if tasks were stored before and the last cloud
                // reply reported another page; otherwise the end of the list is announced.
                if (lastUpdateTime > 0) {
                    if (cloudTaskList != null && cloudTaskList.getData().isHasNext()) {
                        getDataFromServer(page);
                    } else {
                        showCustomToast("没有更多啦！");
                        // At the end of the list, pulling from the top stays available when
                        // online, and all pulling is turned off when offline.
                        if (NetStateUtils.hasNetWorkConnection(this)) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }
                }
            } else {
                showCommonPage(true);
            }
        }
    }

    private String GetEmployeeId() {
        // Caches the preference value; while it is empty, each call reads the preferences again.
        if (TextUtils.isEmpty(mEmployeeId)) {
            mEmployeeId = PreferencesUtils.getString(this, "current_employee_id", "");
        }
        return mEmployeeId;
    }

}
