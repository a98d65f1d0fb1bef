/*
 * Shows the forms created by the current employee in the current group in a pull-to-refresh list,
 * reading rows from the local database and syncing pages from the server. Server pages are
 * requested by getAllList, which queues a task on MainService. The reply arrives in refresh, which
 * stores the rows through mFormNonstandardDao and then redraws the list from the database with
 * getLocalList, so the adapter is only ever filled from local rows. The fields page, isLoading,
 * isRefreshing and cloudList are shared by the pull handlers and refresh, and they decide whether
 * the next page comes from the server or the database. onCreate must run before onCreateView,
 * because initData uses the adapter that onCreate builds.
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
import com.quavidor.bangbang.activity.appcenter.form.detail.FormNonstandardDetailActivity;
import com.quavidor.bangbang.adapter.FormNonstandardListAdapter;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.db.dao.FormNonstandardDaoI;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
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
 * 非标准的列表页面
 */
public class FormNonstandardCreateFragment extends BaseFragment {

    private View baseView;

    private CommonPageView mCommonPageView;
    private PullToRefreshListView mListView;
    private FormNonstandardListAdapter mAdapter;

    private boolean isRefreshing = false;    //是否正在刷新，请求网络
    private boolean isLoading;    //是否正在加载
    private int page = 1;    //当前页面页号
    private JsonResultEntity<PagedResultEntity<FormNonstandardEntity>> cloudList;    //存放请求到的云端数据
    /**
     * Read from preferences in initData, defaulting to 0, and used to scope both the local queries
     * and the server request.
     */
    private int mGroupId;
    /**
     * Read only in initData. If no sync time was stored before this fragment was created, it is
     * empty, and pull-up then pages by the server's hasNext flag instead of comparing counts.
     */
    private String lastUpdateTime;
    /**
     * Filled lazily by GetEmployeeId.
     */
    private String mEmployeeId;

    private PropertyDaoI mPropertyDao;
    private FormNonstandardDaoI mFormNonstandardDao;

    private SimpleStringAdapter adapter;
    private SimpleListDialog mSimpleListDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.activity_form_nonstandard_main, null);
        mFormNonstandardDao = MainApplication.getInstance().getFormNonstandardDao();
        mPropertyDao = MainApplication.getInstance().getPropertyDao();
        // initView must run before initData, which sets the adapter and listeners on mListView.
        // isLoading is raised after the first load, so pull-down is ignored until refresh clears
        // the flag when a list reply comes back.
        initView();
        initData();
        isLoading = true;
        return baseView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SimpleStringAdapter(getActivity());
        mAdapter = new FormNonstandardListAdapter(getActivity(), mDensity);

        // Paired with the unregister in onDestroy; without it, onEventMainThread would not receive
        // RefreshEvent posts.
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
        // When offline, only pull-up is enabled, since it can page through the local database;
        // pull-down needs the server.
        if (NetStateUtils.hasNetWorkConnection(mContext)) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // The arguments (false, true) select only the end (pull-up) loading layout, so the start
        // labels keep their defaults.
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }

    @Override
    public void initData() {
        mGroupId = PreferencesUtils.getInt(mContext, "current_group", 0);
        lastUpdateTime = mPropertyDao.getValue("bangbang.form.nonstandard.list.i_create.last_update_time");

        mAdapter.setOnClickListener(formClickListener);
        mAdapter.setOnLongClickListener(formLongListener);
        mListView.setAdapter(mAdapter);
        // Local page 1 fills the list at once. When online, server page 1 is then requested, and
        // refresh later reloads local page 1 and sets page to 2. When offline, page moves to 2
        // here, so the next pull-up appends local page 2.
        getLocalList(page, false);
        if (NetStateUtils.hasNetWorkConnection(mContext)) {
            getAllList(page);
        } else {
            page++;
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position is shifted down by one before the lookup, so the first
                // adapter item is taken to sit at position 1.
                Object object = mAdapter.getItem(position - 1);
                if (object != null && object instanceof FormNonstandardEntity) {
                    FormNonstandardEntity entity = (FormNonstandardEntity) object;
                    // A form still waiting for submission opens for editing, and any other status
                    // opens read-only; formClickListener applies the same rule.
                    if (entity.getStatus() == FormNonstandardEntity.FormNonstandardStatus.WAIT_SUBMIT) {
                        FormNonstandardDetailActivity.launch(getActivity(), FormNonstandardDetailActivity.MODIFY, entity,
                                FormNonstandardDetailActivity.FROM_LIST);
                    } else {
                        FormNonstandardDetailActivity.launch(getActivity(), FormNonstandardDetailActivity.READ, entity,
                                FormNonstandardDetailActivity.FROM_LIST);
                    }
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // page is reset to 1 right after the request is queued and before its reply, so
                // refresh takes its page-1 branch and replaces the whole list.
                if (!isLoading) {
                    getAllList(1);
                    page = 1;
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A server request is still pending, so this pull is only ended.
                if (isRefreshing) {
                    showCustomToast("请等待数据刷新完成");
                    new FinishRefresh().execute();
                } else {
                    // When offline, the next local page is appended and the counter advanced.
                    if (!NetStateUtils.hasNetWorkConnection(mContext)) {
                        getLocalList(page, true);
                        page++;
                    } else if (StringUtils.isEmpty(lastUpdateTime)) {
                        // hasNext comes from the latest server reply. If there is no reply yet or
                        // no further page, the pull-up end is switched off.
                        if (cloudList != null && cloudList.getData() != null
                                && cloudList.getData().isHasNext()) {
                            getAllList(page);
                        } else {
                            new FinishRefresh().execute();
                            showCustomToast("没有更多啦！");
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // The server total from the latest reply is compared with the local count
                        // of forms whose status is neither 0 nor 1. For example, total 25 and
                        // count 20 fetches server page page, while total 20 and count 20 appends
                        // the next local page instead.
                        int count = getMyCreateNotCompleteNum();
                        if (cloudList != null &&
                                cloudList.getData() != null &&
                                cloudList.getData().getTotal() > count) {
                            getAllList(page);
                            new FinishRefresh().execute();
                        } else {
                            getLocalList(page, true);
                            page++;
                            new FinishRefresh().execute();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * errorCode 1000 is treated as success and any other code as failure; only the list task
     * updates the view state on success.
     */
    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        // Closes the dialog that getAllList may have opened, on success and on failure.
        if (RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST == msg.what) {
            dismissLoadingDialog();
        }
        if (msg.errorCode != 1000) {
            if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST) {
                // Both flags are cleared on failure, so pull-down and pull-up can start again.
                isLoading = false;
                isRefreshing = false;
                mListView.onRefreshComplete();
            }
            // Code 300 while there is no connection gets network-specific messages; every other
            // failure gets a generic one.
            if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(mContext)) {
                if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST) {
                    showCustomToast("网络错误，请求失败");
                }
                if (msg.what == RequestTaskConstant.TASK_TASK_CREATE) {
                    showCustomToast("网络错误，上传任务失败");
                }
            } else {
                if (msg.what == RequestTaskConstant.TASK_TASK_CREATE) {
                    showCustomToast("上传任务失败");
                } else {
                    showCustomToast(R.string.request_error);
                }
            }
        } else {
            switch (msg.what) {
                case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST: {
                    // A successful reply re-enables both pull directions, undoing any
                    // PULL_FROM_START set when paging had ended.
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    // Kept for the pull-up handler, which reads hasNext and the total from the
                    // latest reply.
                    cloudList = (JsonResultEntity<PagedResultEntity<FormNonstandardEntity>>) msg.obj;
                    List<FormNonstandardEntity> list = cloudList.getData().getList();
                    isLoading = false;
                    if (isRefreshing) {
                        showCustomToast(R.string.list_is_refresh);
                        isRefreshing = false;
                        new FinishRefresh().execute();
                    }
                    // This is the field, not the index that was requested; it is 1 after
                    // initData's first request or after a pull-down.
                    if (page == 1) {
                        if (list != null && list.size() != 0) {
                            // The sync time is stored as the current epoch milliseconds.
                            mPropertyDao.set("bangbang.form.nonstandard.list.i_create.last_update_time", Long.valueOf(System.currentTimeMillis()));
                            showCommonPage(false);
                            // The rows are inserted locally and the list is replaced with local
                            // page 1, so server rows appear only through the database query. page
                            // then becomes 2.
                            mFormNonstandardDao.insert(list);
                            page = 1;
                            getLocalList(page, false, true);
                            page += 1;
                        } else {
                            // An empty first page shows the placeholder only when nothing is on
                            // screen yet.
                            if (mAdapter.getCount() == 0) {
                                showNotTaskList();
                            } else {
                                showCommonPage(false);
                            }
                        }
                        mListView.onRefreshComplete();
                    } else {
                        if (list != null && list.size() != 0) {
                            mPropertyDao.set("bangbang.form.nonstandard.list.i_create.last_update_time", Long.valueOf(System.currentTimeMillis()));
                            mFormNonstandardDao.insert(list);
                            // Because isCompute is true and page is above 1 here, getLocalList
                            // rebuilds every local page, not just this one.
                            getLocalList(page, true, true);
                            page += 1;
                        } else {
                            // An empty later page together with hasNext false turns off pull-up.
                            if (cloudList != null && cloudList.getData() != null &&
                                    !cloudList.getData().isHasNext()) {
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    private FormNonstandardListAdapter.OnFormNonstandardListClickedListener formClickListener =
            new FormNonstandardListAdapter.OnFormNonstandardListClickedListener() {

                @Override
                public void onClick(int position, FormNonstandardEntity task) {
                    if (task != null) {
                        if (task.getStatus() == FormNonstandardEntity.FormNonstandardStatus.WAIT_SUBMIT) {
                            FormNonstandardDetailActivity.launch(getActivity(), FormNonstandardDetailActivity.MODIFY, task,
                                    FormNonstandardDetailActivity.FROM_LIST);
                        } else {
                            FormNonstandardDetailActivity.launch(getActivity(), FormNonstandardDetailActivity.READ, task,
                                    FormNonstandardDetailActivity.FROM_LIST);
                        }
                    }
                }
            };

    private FormNonstandardListAdapter.OnFormNonstandardListLongClickedListener formLongListener =
            new FormNonstandardListAdapter.OnFormNonstandardListLongClickedListener() {

                @Override
                public void onClick(int position, FormNonstandardEntity formNonstandardEntity) {
                    if (formNonstandardEntity != null) {
                        showFormNonstandardDialog(formNonstandardEntity);
                    }
                }
            };

    /**
     * 收到刷新事件时重新加载本地列表
     *
     * @param event
     */
    public void onEventMainThread(RefreshEvent event) {
        // Events that are not refresh requests, or that are of another refresh type, are ignored.
        if (event != null) {
            if (event.isRefresh()) {
                if (event.getRefreshType() == RefreshEvent.RefreshType.REFRESH_FORM_NONSTANDARD) {
                    // Replaces the list with local page 1. Once paging has started, the counter
                    // goes back to page 2.
                    getLocalList(1, false);
                    if (page > 2) {
                        page = 2;
                    }
                }
            }
        }
    }

    /**
     * The parameter page shadows the field. The field is not changed here; callers move it
     * themselves.
     */
    private void getAllList(int page) {
        if (!NetStateUtils.hasNetWorkConnection(mContext)) {
            // Offline, no request is made, and the flag is cleared so pull-up is not blocked.
            isRefreshing = false;
            new FinishRefresh().execute();
        } else {
            // The blocking dialog appears only when the list is empty; refresh dismisses it.
            if (mAdapter.getCount() == 0) {
                showLoadingDialog("正在同步数据，请稍等...");
            }
            RequestParams params = new RequestParams();
            params.put("access_token",
                    PreferencesUtils.getString(mContext, "access_token", ""));
            params.put("created_by", GetEmployeeId());
            params.put("company_no", "" + mGroupId);
            params.put("status", "-1");

            params.put("page_index", "" + page);
            // Ten rows per page matches the 10 that getLocalList assumes when it counts local
            // pages.
            params.put("page_size", "10");
            params.put("order_by", "desc");

            TaskEntity task = new TaskEntity(this);
            task.setTaskObj(params);
            task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST);
            MainService.addNewTask(task);
            showLogDebug("FormNonStandardFragment getAllFormNonstandardList page_index:" + page);
            // Set after the task is queued and cleared by refresh when the list reply arrives;
            // meanwhile pull-up refuses to page.
            isRefreshing = true;
        }
    }

    private String GetEmployeeId() {
        // While the stored id is empty, every call reads preferences again and returns an empty
        // string.
        if (TextUtils.isEmpty(mEmployeeId)) {
            mEmployeeId = PreferencesUtils.getString(mContext, "current_employee_id", "");
        }
        return mEmployeeId;
    }

    private void showFormNonstandardDialog(final FormNonstandardEntity formNonstandardEntity) {
    }

    private void getLocalList(int page, boolean isAdd) {
        getLocalList(page, isAdd, false);
    }

    /**
     * With isCompute set and page above 1, this rebuilds the whole list from local pages 1 through
     * ceil(count / 10), where count is the number of local forms whose status is neither 0 nor 1.
     * Otherwise it loads one local page, replacing or appending according to isAdd.
     */
    private void getLocalList(int page, boolean isAdd, boolean isCompute) {
        List<FormNonstandardEntity> list;
        if (isCompute && page > 1) {
            //临时拉取数据页数
            int allCount = getMyCreateNotCompleteNum();
            // This rounds the page count up. For example, 23 forms gives 2 and then 3, so page 1
            // replaces the list and pages 2 and 3 are appended.
            int count = allCount / 10;
            if (allCount % 10 > 0) {
                count++;
            }
            for (int i = 1; i <= count; i++) {
                // The "status" string is passed to the DAO as it stands.
                list = mFormNonstandardDao.getICreateList(GetEmployeeId(), mGroupId, i, "status");
                refreshData(list, i==1?false:true);
            }
            new FinishRefresh().execute();
        } else {
            list = mFormNonstandardDao.getICreateList(GetEmployeeId(), mGroupId, page, "status");
            if (list != null && list.size() > 0) {
                refreshData(list, isAdd);
            } else {
                // An empty appended page marks the local end. Online, pull-up is turned off while
                // pull-down is kept; offline, both are turned off, since pull-down needs the
                // server.
                if (isAdd) {
                    showCustomToast("没有更多啦！");
                    if (NetStateUtils.hasNetWorkConnection(mContext)){
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else {
                    // An empty replacement page shows the placeholder only if the adapter already
                    // holds no rows; otherwise the old rows stay visible.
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
     * 刷新数据，如果是增加，则增加数据，否则清空数据，在添加
     *
     * @param list
     */
    private void refreshData(List<FormNonstandardEntity> list, boolean isAdd) {
        // A null or empty list leaves the adapter untouched and only decides which view is
        // visible.
        if (list != null && list.size() > 0) {
            if (!isAdd) {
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

    private int getMyCreateNotCompleteNum() {
        // This condition text is appended to the DAO count query and leaves out forms with status
        // 0 or 1.
        String statusWhere = " and status <> 0 and status <>1";
        return mFormNonstandardDao.getFormNonstandardNum(mGroupId,
                GetEmployeeId(), true, statusWhere);
    }

    /**
     * There is no background work. onPostExecute runs on the main thread after the empty
     * background step, so the adapter notify and the end of the pull animation happen after the
     * current callback has returned.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mAdapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    private void showCommonPage(boolean isShow) {
        // true shows the placeholder page in place of the list, and false shows the list.
        if (isShow) {
            mCommonPageView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mCommonPageView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }


    private void showNotTaskList() {
        // The only callers check first that the adapter holds no rows, so this placeholder never
        // hides loaded forms.
        showCommonPage(true);
        mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
        mCommonPageView.setPageError("还没有数据", null, null);
    }

}
