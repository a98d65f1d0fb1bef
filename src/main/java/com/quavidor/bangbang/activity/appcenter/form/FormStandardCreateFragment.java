/*
 * Shows the current employee's own standard forms in a pull-to-refresh list, combining a local DAO
 * cache with paged server results. onCreateView gets the DAOs and sets up the view; initData then
 * shows local page 1 and, when online, asks the server for page 1. Server replies arrive in
 * refresh, which stores the rows through the DAO and reads them back, so the adapter is only ever
 * filled from local queries in getLocalList. The page field holds the next page to load and is
 * shared by pull-up, the reply handler and the RefreshEvent handler, while isLoading and
 * isRefreshing keep pulls from overlapping. After a first-page reply, each returned form also
 * triggers a record-list request whose rows go into the record DAO.
 */
package com.quavidor.bangbang.activity.appcenter.form;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.quavidor.bangbang.activity.appcenter.form.detail.FormStandardDetailActivity;
import com.quavidor.bangbang.adapter.FormStandardListAdapter;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.db.dao.FormStandardDaoI;
import com.quavidor.bangbang.db.dao.FormStandardRecordDaoI;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The lifecycle order matters here: onCreate builds both adapters and registers with EventBus, and
 * onCreateView relies on mAdapter already existing when initData attaches it to the list.
 */
public class FormStandardCreateFragment extends BaseFragment {
    private View baseView;
    private PullToRefreshListView mListView;
    private CommonPageView mCommonPageView;
    private FormStandardDaoI mFormStandardDao;
    private FormStandardRecordDaoI mRecordDao;
    private PropertyDaoI mPropertyDao;
    private SimpleListDialog mSimpleListDialog;
    /**
     * A 1-based page number that is advanced after each page is shown; after the first local load
     * it is 2.
     */
    private int page = 1;
    private int mGroupId;
    /**
     * Set in onCreateView and cleared only when a list reply, success or failure, reaches refresh;
     * pull-down is ignored while it is true.
     */
    private boolean isLoading;
    /**
     * Read only in initData. When it is empty, pull-up pages purely by the server's hasNext flag
     * instead of comparing counts.
     */
    private String lastUpdateTime;
    private String mEmployeeId;
    private SimpleStringAdapter adapter;
    private FormStandardListAdapter mAdapter;
    /**
     * Set when a list request is queued and cleared when its reply or failure is handled; while it
     * is true, pull-up only closes the gesture.
     */
    private boolean isRefreshing = false;
    /**
     * Holds the latest server list reply; pull-up reads its total and hasNext to choose between
     * server and local paging.
     */
    private JsonResultEntity<PagedResultEntity<FormStandardEntity>> cloudList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.activity_form_standard_main, null);
        mFormStandardDao = MainApplication.getInstance().getFormStandardDao();
        mPropertyDao = MainApplication.getInstance().getPropertyDao();
        mRecordDao = MainApplication.getInstance().getFormStandardRecordDao();
        // initView must run first because initData sets the adapter and listeners on mListView,
        // which initView looks up.
        initView();
        initData();
        // This is set after initData, so the pull-down listener stays inert until refresh clears
        // it.
        isLoading = true;
        return baseView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SimpleStringAdapter(getActivity());
        mAdapter = new FormStandardListAdapter(getActivity(), mDensity);
        // This registration delivers events to onEventMainThread and is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        mCommonPageView = (CommonPageView) baseView.findViewById(R.id.common_page);
        mListView = (PullToRefreshListView) baseView.findViewById(R.id.common_listview);
        // Offline, pull-down is not offered, because its only effect is a server request.
        if (NetStateUtils.hasNetWorkConnection(mContext)) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // The arguments (false, true) pick only the end loading layout, so these labels change
        // just the pull-up indicator.
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
    }

    @Override
    public void initData() {
        // The group id defaults to 0 when none is stored; it is sent as company_no and also
        // filters the local queries.
        mGroupId = PreferencesUtils.getInt(mContext, "current_group", 0);
        lastUpdateTime = mPropertyDao.getValue("bangbang.form.standard.list.i_create.last_update_time");
        mAdapter.setOnClickListener(formClickListener);
        mAdapter.setOnLongClickListener(formLongListener);
        mListView.setAdapter(mAdapter);
        // Cached rows appear at once. Online, page stays 1 until the server reply moves it;
        // offline, page is moved to 2 here so the next pull-up reads local page 2.
        getLocalList(page, false);
        if (NetStateUtils.hasNetWorkConnection(mContext)) {
            getAllList(page);
        } else {
            page++;
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position需减一，因为添加了HeaderView
                Object obj = mAdapter.getItem(position - 1);
                if (obj != null && obj instanceof FormStandardEntity) {
                    FormStandardEntity task = (FormStandardEntity) obj;

                    // 待提交状态可修改，否则只读
                    if (task.getStatus() == FormStandardEntity.FormStandardStatus.WAIT_SUBMIT) {
                        FormStandardDetailActivity.launch(getActivity(), FormStandardDetailActivity.MODIFY, task, FormStandardDetailActivity.FROM_LIST);
                    } else {
                        FormStandardDetailActivity.launch(getActivity(), FormStandardDetailActivity.READ, task, FormStandardDetailActivity.FROM_LIST);
                    }
                }
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The request is queued before page is reset, but its reply comes later through
                // refresh, by which time page is 1, so the reply replaces the list instead of
                // appending.
                if (!isLoading) {
                    getAllList(1);
                    page = 1;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A list request is still in flight, so FinishRefresh only closes the pull
                // indicator and no new load starts.
                if (isRefreshing) {
                    showCustomToast("请等待数据刷新完成");
                    new FinishRefresh().execute();
                    return;
                }
                // Offline paging appends the next cached page and advances the counter.
                if (!NetStateUtils.hasNetWorkConnection(mContext)) {
                    getLocalList(page, true);
                    page++;
                    return;
                }
                if (StringUtils.isEmpty(lastUpdateTime)) {
                    if ((cloudList != null)
                            && (cloudList.getData() != null)) {
                        // If the server says more pages exist, fetch the current page from it.
                        // Otherwise the mode switches to pull-from-start only, which removes
                        // pull-up.
                        if (cloudList.getData().isHasNext()) {
                            getAllList(page);
                            return;
                        }
                    }
                    new FinishRefresh().execute();
                    showCustomToast("没有更多啦！");
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    // Compare the server total with the local count: with a total of 25 and 20
                    // local rows the server page is requested; with a total of 20 the next cached
                    // page is appended instead.
                    int count = getMyCreateNotCompleteNum();
                    if ((cloudList != null)
                            && (cloudList.getData() != null)
                            && (cloudList.getData().getTotal() > count)) {
                        getAllList(page);
                        // The gesture is closed right away here; the fetched rows are shown later,
                        // when the reply reaches refresh.
                        new FinishRefresh().execute();
                    } else {
                        getLocalList(page, true);
                        page++;
                        new FinishRefresh().execute();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void refresh(TaskMessage message, Object... obj) {
        super.refresh(message, obj);
        /**
         * @说明 等待窗
         */
        if (RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST == message.what) {
            dismissLoadingDialog();
        }
        // An errorCode of 1000 is the only value treated as success; any other code goes to the
        // error branch below.
        if (message.errorCode == 1000) {
            switch (message.what) {
                case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST:
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    // This unchecked cast relies on the task ID: list replies carry this paged
                    // form result.
                    cloudList = (JsonResultEntity<PagedResultEntity<FormStandardEntity>>) message.obj;
                    List<FormStandardEntity> list = cloudList.getData().getList();
                    isLoading = false;
                    if (isRefreshing) {
                        showCustomToast(R.string.list_is_refresh);
                        isRefreshing = false;
                        new FinishRefresh().execute();
                    }
                    // When page is not 1, the reply came from a pull-up and its rows are appended.
                    if (page != 1) {
                        if ((list != null) && (list.size() != 0)) {
                            // 保存最后更新时间
                            mPropertyDao.set("bangbang.form.standard.list.i_create.last_update_time", Long.valueOf(System.currentTimeMillis()));
                            // 插入数据
                            mFormStandardDao.insert(list);
                            // With fromCloud true and page above 1, getLocalList rebuilds the
                            // whole list from every cached page rather than appending one page;
                            // page then advances.
                            getLocalList(page, true, true);
                            page++;
                        } else {
                            // An empty append reply with no next page removes pull-up by leaving
                            // only pull-from-start.
                            if ((cloudList != null)
                                    && (cloudList.getData() != null)
                                    && (!cloudList.getData().isHasNext())) {
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    } else {
                        if (list != null && list.size() != 0) {
                            // 保存最后更新时间
                            mPropertyDao.set("bangbang.form.standard.list.i_create.last_update_time", Long.valueOf(System.currentTimeMillis()));
                            // 显示
                            showCommonPage(false);
                            // 插入数据
                            mFormStandardDao.insert(list);
                            // A first-page reply replaces the adapter contents with local page 1,
                            // after which page becomes 2.
                            page = 1;
                            getLocalList(page, false, true);
                            page++;

                            // Each form gets one record-list request for page 1; the replies are
                            // stored in the GET_RECORD_LIST case.
                            for (FormStandardEntity entity : list) {
                                getRecordList(entity.getFormId(), 1);
                            }
                        } else {
                            if (mAdapter.getCount() == 0) {
                                showNotTaskList();
                            } else {
                                showCommonPage(false);
                            }
                        }
                        mListView.onRefreshComplete();
                    }
                    break;
                // Records are stored only when the result code is 0 and the list is non-empty;
                // getData() is read before the code check.
                case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST:
                    dismissLoadingDialog();
                    JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>> result = (JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>>) message.obj;
                    List<FormStandardRecordEntity> recordlist = result.getData().getList();
                    if (result.getCode() == 0) {
                        if (result.getData().getList() != null && result.getData().getList().size() > 0) {
                            mRecordDao.insert(recordlist);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A failed list request clears both flags and closes the gesture, so the user can pull
            // again.
            if (message.what == RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST) {
                isLoading = false;
                isRefreshing = false;
                mListView.onRefreshComplete();
            }
            // Code 300 together with no connection gives the network-specific messages; every
            // other failure gives the generic ones.
            if ((message.errorCode == 300) && (!NetStateUtils.hasNetWorkConnection(mContext))) {
                if (message.what == RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST) {
                    showCustomToast("网络错误，请求失败");
                }
                if (message.what == RequestTaskConstant.TASK_TASK_CREATE) {
                    showCustomToast("网络错误，上传任务失败");
                }
            } else {
                if (message.what == RequestTaskConstant.TASK_TASK_CREATE) {
                    showCustomToast("上传任务失败");
                } else {
                    showCustomToast(R.string.request_error);
                }
            }
        }

    }

    /**
     * EventBus监听刷新
     *
     * @param refreshEvent
     */
    public void onEventMainThread(RefreshEvent refreshEvent) {
        // Reloads local page 1 over the current list; the counter then moves to 2.
        if (refreshEvent != null && refreshEvent.isRefresh() && refreshEvent.getRefreshType() == RefreshEvent.RefreshType.REFRESH_FORM_STANDARD) {
            page = 1;
            getLocalList(page, false);
            page++;

        }
    }

    /**
     * The page parameter shadows the field and leaves it unchanged. The blocking loading dialog
     * appears only when the list is empty, and page_size 10 matches the rows per page used in
     * getLocalList.
     */
    private void getAllList(int page) {
        if (!NetStateUtils.hasNetWorkConnection(mContext)) {
            isRefreshing = false;
            new FinishRefresh().execute();
        } else {
            if (mAdapter.getCount() == 0) {
                showLoadingDialog("正在同步数据，请稍等...");
            }
            RequestParams params = new RequestParams();
            params.put("access_token",
                    PreferencesUtils.getString(mContext, "access_token", ""));
            params.put("created_by", GetEmployeeId());
            params.put("company_no", mGroupId + "");
            params.put("status", "-1");
            params.put("page_index", page + "");
            params.put("page_size", "10");
            params.put("order_by", "desc");

            TaskEntity task = new TaskEntity(this);
            task.setTaskObj(params);
            task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST);
            MainService.addNewTask(task);
            showLogDebug("FormStandardFragment getAllFormStandardList:" + params.toString());
            // isRefreshing is set after the task is queued and is cleared in refresh when the
            // reply or error is handled.
            isRefreshing = true;
        }
    }

    /**
     * Uses the same rule as the row click listener: a WAIT_SUBMIT form opens in MODIFY mode and
     * any other status opens READ only.
     */
    private FormStandardListAdapter.OnFormStandardListClickedListener formClickListener = new FormStandardListAdapter.OnFormStandardListClickedListener() {
        @Override
        public void onClick(int position, FormStandardEntity task) {
            if (task != null) {
                if (task.getStatus() == FormStandardEntity.FormStandardStatus.WAIT_SUBMIT) {
                    FormStandardDetailActivity.launch(getActivity(), FormStandardDetailActivity.MODIFY, task, FormStandardDetailActivity.FROM_LIST);
                } else {
                    FormStandardDetailActivity.launch(getActivity(), FormStandardDetailActivity.READ, task, FormStandardDetailActivity.FROM_LIST);
                }
            }

        }
    };

    /**
     * A long press passes a non-null form on to showFormStandardDialog.
     */
    private FormStandardListAdapter.OnFormStandardListLongClickedListener formLongListener = new FormStandardListAdapter.OnFormStandardListLongClickedListener() {
        @Override
        public void onClick(int position, FormStandardEntity formNonstandardEntity) {
            if (formNonstandardEntity != null) {
                showFormStandardDialog(formNonstandardEntity);
            }
        }
    };

    private void showFormStandardDialog(FormStandardEntity formNonstandardEntity) {

    }


    /**
     * The first non-empty stored id is cached; an empty stored value is read again from
     * preferences on each call.
     */
    private String GetEmployeeId() {
        if (TextUtils.isEmpty(mEmployeeId)) {
            mEmployeeId = PreferencesUtils.getString(mContext, "current_employee_id", "");
        }
        return mEmployeeId;
    }

    /**
     * When include is false the loaded page replaces the adapter contents; when true it is
     * appended.
     */
    private void getLocalList(int page, boolean include) {
        getLocalList(page, include, false);
    }

    /**
     * With fromCloud true and page above 1, every cached page is reloaded; otherwise only the
     * given page is loaded. An empty result either ends paging or shows the empty-state page.
     */
    private void getLocalList(int page, boolean include, boolean fromCloud) {
        List<FormStandardEntity> list = null;
        // The page count is the cached row count divided by 10 and rounded up: 23 rows give 2
        // remainder 3, so pages 1 to 3 are loaded.
        if (fromCloud && page > 1) {
            int count = getMyCreateNotCompleteNum();
            int rows = 10;
            int pageCount = count / rows;
            int yu = count % rows;
            if (yu > 0) {
                pageCount += 1;
            }
            for (int i = 1; i <= pageCount; i++) {
                list = mFormStandardDao.getICreateList(GetEmployeeId(), mGroupId, i, "status");
                boolean include2 = true;
                // Page 1 replaces the adapter contents and each later page is appended, which
                // rebuilds the list in order.
                if (i == 1) {
                    include2 = false;
                }
                refreshData(list, include2);
            }
            new FinishRefresh().execute();
        } else {
            list = mFormStandardDao.getICreateList(GetEmployeeId(), mGroupId, page, "status");
            if ((list != null) && (list.size() > 0)) {
                refreshData(list, include);
            } else {
                // include is true for a pull-up that found no more cached rows. Online, pull-down
                // is kept (PULL_FROM_START); offline, both pulls are disabled.
                if (include) {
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
            new FinishRefresh().execute();
        }
    }

    /**
     * A non-empty list replaces or appends and shows the list. An empty one shows the empty-state
     * page only if the adapter is also empty.
     */
    private void refreshData(List<FormStandardEntity> list, boolean include) {
        if ((list != null) && (list.size() > 0)) {
            if (!include) {
                mAdapter.refreshData(list);
            } else {
                mAdapter.addAll(list);
            }
            showCommonPage(false);
        } else {
            if (mAdapter.getCount() == 0) {
                showNotTaskList();
            } else {
                showCommonPage(false);
            }
        }
    }

    /**
     * Asks the DAO to count rows for this group and employee whose status is neither 0 nor 1;
     * pull-up uses this as the local row total, and getLocalList uses it to compute the page
     * count.
     */
    private int getMyCreateNotCompleteNum() {
        String sqlwhere = " and status <> 0 and status <>1";
        return mFormStandardDao.getFormStandardNum(mGroupId, GetEmployeeId(), true, sqlwhere);
    }


    /**
     * @说明 异步结束刷新
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        /**
         * The background step does no work; onPostExecute then runs on the main thread after the
         * current callback returns, which defers notifyDataSetChanged and onRefreshComplete until
         * then.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mAdapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

    /**
     * Passing true shows the CommonPageView and hides the list; passing false does the reverse.
     */
    private void showCommonPage(boolean show) {
        if (show) {
            mCommonPageView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mCommonPageView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the error-style page with the empty-list message.
     */
    private void showNotTaskList() {
        showCommonPage(true);
        mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
        mCommonPageView.setPageError("还没有数据", null, null);
    }

    /**
     * Queues a record-list request for one form, with created_by and manager_guid sent empty; the
     * reply is stored in refresh.
     */
    private void getRecordList(String formid, int page) {
        RequestParams params = new RequestParams();
        params.put("access_token",
                PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("form_guid", formid);
        params.put("status", "-1");
        params.put("page_index", page + "");
        params.put("page_size", "10");
        params.put("created_by", "");
        params.put("manager_guid", "");
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST);
        MainService.addNewTask(task);
        showLogDebug("[FormStandardCreateFragment]getRecordList:" + params.toString());
    }

}
