/*
 * Shows a paged list of standard forms that the current employee approves, backed by a local
 * database cache that is filled from the server. The view first shows cached rows. When online, it
 * queues a list request through MainService, and the result arrives in refresh(). Each server page
 * is inserted into the DAO and the list is rebuilt from the cache, and a first-page result also
 * requests the records of each form. The field page holds the next page index, and the flags
 * isLoading and isRefreshing gate the pull gestures while a request is outstanding. Pull-up
 * chooses between server and cache by comparing the server's total with the cached count, and a
 * RefreshEvent from the event bus reloads the first cached page.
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

public class FormStandardApproveFragment extends BaseFragment {
    private View baseView;

    // 控件
    private CommonPageView mCommonPageView;
    private PullToRefreshListView mListView;

    // 数据库
    private FormStandardRecordDaoI mRecordDao;
    private PropertyDaoI mPropertyDao;
    private FormStandardDaoI mFormStandardDao;

    // 列表适配器
    private FormStandardListAdapter mAdapter;
    private SimpleStringAdapter adapter;
    private SimpleListDialog mSimpleListDialog;

    // 公共数据
    private String mEmployeeId;
    /**
     * Read from preferences in initData, defaulting to 0, and used both as the company_no request
     * value and as the cache query filter.
     */
    private int mGroupId;
    /**
     * Stored by refresh() as the current time whenever a server page with rows is cached. An empty
     * value means nothing has been cached yet, and pull-up then relies only on the server's
     * hasNext flag.
     */
    private String lastUpdateTime;
    /**
     * Most recent list response from the server. Pull-up reads its hasNext flag or its total to
     * decide whether more rows must come from the network.
     */
    private JsonResultEntity<PagedResultEntity<FormStandardEntity>> cloudList;

    // 控制标记
    private boolean isRefreshing = false;
    /**
     * isLoading stays true from view creation until the first list response or failure, so
     * pull-down is ignored until then. isRefreshing is true while a list request queued by
     * getAllList is outstanding.
     */
    private boolean isLoading;
    /**
     * Index of the next page to load. It starts at 1, and each successful page load advances it.
     * For example, after the first page is cached it becomes 2, so the next pull-up asks for page
     * 2.
     */
    private int page = 1;

    /**
     * A tapped form that is still waiting for submission opens the detail screen in MODIFY mode;
     * any other status opens it read-only.
     */
    private FormStandardListAdapter.OnFormStandardListClickedListener formClickListener = new FormStandardListAdapter.OnFormStandardListClickedListener() {
        @Override
        public void onClick(int position, FormStandardEntity entity) {
            if (entity != null) {
                if (entity.getStatus() == FormStandardEntity.FormStandardStatus.WAIT_SUBMIT) {
                    FormStandardDetailActivity.launch(getActivity(), FormStandardDetailActivity.MODIFY, entity, FormStandardDetailActivity.FROM_LIST);
                } else {
                    FormStandardDetailActivity.launch(getActivity(), FormStandardDetailActivity.READ, entity, FormStandardDetailActivity.FROM_LIST);
                }

            }
        }
    };

    private FormStandardListAdapter.OnFormStandardListLongClickedListener formLongListener = new FormStandardListAdapter.OnFormStandardListLongClickedListener() {
        @Override
        public void onClick(int position, FormStandardEntity formNonstandardEntity) {
            if (formNonstandardEntity != null) {
                showFormStandardDialog(formNonstandardEntity);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DAOs must be fetched before initView and initData run, because initData reads the
        // property DAO and the cache immediately.
        baseView = inflater.inflate(R.layout.activity_form_standard_main, null);
        mFormStandardDao = MainApplication.getInstance().getFormStandardDao();
        mPropertyDao = MainApplication.getInstance().getPropertyDao();
        mRecordDao = MainApplication.getInstance().getFormStandardRecordDao();
        initView();
        initData();
        // Set after initData even though initData may already have queued a request, so a
        // pull-down cannot start a second load before the first response clears this flag.
        isLoading = true;
        return baseView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters are built in onCreate, which runs before onCreateView, so initData can attach
        // mAdapter to the list.
        adapter = new SimpleStringAdapter(getActivity());
        mAdapter = new FormStandardListAdapter(getActivity(), mDensity);
        // Registration makes onEventMainThread receive RefreshEvent posts; the matching unregister
        // in onDestroy stops delivery to a destroyed fragment.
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
        // Offline, only pull-up is allowed, because pull-down would only ask the server again;
        // refresh() restores both modes after a successful list response.
        if (NetStateUtils.hasNetWorkConnection(mContext)) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // The proxy with (false, true) touches only the bottom loading layout, so these labels
        // apply to pull-up only.
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
    }

    @Override
    public void initData() {
        mGroupId = PreferencesUtils.getInt(mContext, "current_group", 0);
        lastUpdateTime = mPropertyDao.getValue("bangbang.form.standard.list.i_approve.last_update_time");
        mAdapter.setOnClickListener(formClickListener);
        mAdapter.setOnLongClickListener(formLongListener);
        mListView.setAdapter(mAdapter);
        //默认显示缓存数据
        getLocalList(page, false);

        //联网时进行缓存和服务器交互
        if (NetStateUtils.hasNetWorkConnection(mContext)) {
            // Online, page stays 1 until the server response arrives, and refresh() advances it.
            // Offline, it is advanced here because page 1 has already come from the cache.
            getAllList(page);
        } else {
            page++;
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // One is subtracted because the pull-to-refresh list places its loading header at
                // position 0, so adapter rows start at list position 1.
                Object object = mAdapter.getItem(position - 1);
                if (object != null && object instanceof FormStandardEntity) {
                    FormStandardEntity task = (FormStandardEntity) object;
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

                // Ignored until the first list response clears isLoading. page is reset because
                // refresh() treats a response with page 1 as a full reload rather than an append.
                if (!isLoading) {
                    getAllList(1);
                    page = 1;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a list request is in flight, pull-up only ends the spinner instead of
                // starting a competing load.
                if (isRefreshing) {
                    showCustomToast("请等待数据刷新完成");
                    new FinishRefresh().execute();
                } else {
                    if (NetStateUtils.hasNetWorkConnection(mContext)) {
                        // No stored timestamp means this is the first load, so only the server's
                        // paging flag decides whether more exists.
                        if (StringUtils.isEmpty(lastUpdateTime)) {
                            //第一次加载，只用服务器返回的数据即可
                            if (cloudList == null || cloudList.getData() == null || !cloudList.getData().isHasNext()) {
                                new FinishRefresh().execute();
                                showCustomToast("没有更多啦！");
                                // With no further server pages, pull-up is switched off and only
                                // pull-down stays available.
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                getAllList(page);
                            }
                        } else {
                            // Compares the server's reported total with the number of cached forms
                            // matching the status filter. For example, a server total of 15
                            // against 15 cached rows reads the next page from cache, while a total
                            // of 20 against 15 cached rows fetches from the server.
                            int count = getMyCreateNotCompleteNum();
                            if (cloudList == null || cloudList.getData() == null || cloudList.getData().getTotal() <= count) {
                                //非第一次加载且本地缓存已包含服务器上的全部数据，从本地缓存读取更多数据
                                getLocalList(page, true);
                                page++;
                                new FinishRefresh().execute();
                            } else {
                                //非第一次加载且服务器上还有未缓存的数据，继续通过网络加载更多服务器上的数据
                                getAllList(page);
                                new FinishRefresh().execute();
                            }
                        }


                    } else {
                        // Offline, pull-up pages through the cache only; when a page comes back
                        // empty, getLocalList disables pulling.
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
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        // The loading dialog is shown only for list requests made while the adapter is empty, and
        // it is dismissed for every list result, whether it succeeded or failed.
        if (RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST == msg.what) {
            dismissLoadingDialog();
        }
        // Only this error code takes the branch that reads and caches the response data; any other
        // code goes to the error handling below.
        if (msg.errorCode == 1000) {
            switch (msg.what) {
                case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST:
                    // A successful response means the network works, so both pull directions are
                    // re-enabled after any offline or end-of-data restriction.
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    cloudList = (JsonResultEntity<PagedResultEntity<FormStandardEntity>>) msg.obj;
                    List<FormStandardEntity> list = cloudList.getData().getList();

                    isLoading = false;
                    if (isRefreshing) {
                        showCustomToast(R.string.list_is_refresh);
                        isRefreshing = false;
                        new FinishRefresh().execute();
                    }
                    // A page above 1 means this response answers a pull-up, so new rows are cached
                    // and appended; an empty page with no next page switches pull-up off.
                    if (page != 1) {    //上拉加载
                        if (list == null || list.size() == 0) {
                            if (cloudList != null && cloudList.getData() != null && !cloudList.getData().isHasNext()) {
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            mPropertyDao.set("bangbang.form.standard.list.i_approve.last_update_time", System.currentTimeMillis());
                            mFormStandardDao.insert(list);
                            // Passing isFromCloud with a page above 1 makes getLocalList rebuild
                            // the whole list from every cached page, rather than appending only
                            // the new rows.
                            getLocalList(page, true, true);
                            page++;
                        }
                    } else {
                        // An empty first page shows the empty-data screen only if nothing is
                        // displayed; otherwise the cached first page is reloaded and page moves to
                        // 2.
                        if (list == null || list.size() == 0) {
                            if (mAdapter.getCount() == 0) {
                                showNotTaskList();
                            } else {
                                showCommonPage(false);
                                page = 1;
                                getLocalList(page, false);
                                page++;
                            }
                        } else {
                            mPropertyDao.set("bangbang.form.standard.list.i_approve.last_update_time", System.currentTimeMillis());
                            showCommonPage(false);
                            mFormStandardDao.insert(list);
                            page = 1;
                            getLocalList(page, false, true);
                            page++;
                            //通过异步查询记录插入到数据库
                            for (FormStandardEntity e : list) {
                                getRecordList(e.getFormId(), 1);
                            }
                        }
                        mListView.onRefreshComplete();
                    }
                    break;
                case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST:
                    dismissLoadingDialog();
                    JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>> jsonResultEntity = (JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>>) msg.obj;
                    List<FormStandardRecordEntity> recordlist = jsonResultEntity.getData().getList();
                    // Records are stored only when the response code is 0 and the list has
                    // entries.
                    if (jsonResultEntity.getCode() == 0) {
                        if (jsonResultEntity.getData().getList() != null && jsonResultEntity.getData().getList().size() > 0) {
                            mRecordDao.insert(recordlist);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // On failure of a list request, both flags are cleared so the user can pull again, and
            // the spinner is stopped.
            if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST) {
                isLoading = false;
                isRefreshing = false;
                mListView.onRefreshComplete();
            }
            // Code 300 combined with no connection is reported as a network error; any other
            // failure gets a generic message, or a task-upload message for task-create requests.
            if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(mContext)) {
                if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST) {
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
        }
    }


    private void getAllList(int pageIndex) {
        // Offline, the call only ends any running spinner and queues nothing, so refresh() will
        // not be called for it.
        if (!NetStateUtils.hasNetWorkConnection(mContext)) {
            isRefreshing = false;
            new FinishRefresh().execute();
        } else {
            if (mAdapter.getCount() == 0) {
                // The blocking dialog is shown only when the list is empty, so an existing list
                // stays usable during background syncs.
                showLoadingDialog("正在同步数据，请稍等...");
            }
            RequestParams params = new RequestParams();
            params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
            params.put("manager_guid", GetEmployeeId());
            params.put("company_no", "" + mGroupId);
            params.put("status", "-1");    //所有状态
            params.put("page_index", pageIndex + "");
            // Ten rows per page, the same figure getLocalList uses when it turns the cached count
            // into a page count.
            params.put("page_size", "10");
            params.put("order_by", "desc");
            TaskEntity task = new TaskEntity(this);
            task.setTaskObj(params);
            task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST);
            MainService.addNewTask(task);
            showLogDebug("FormStandardFragment getAllFormStandardList: page_index=" + pageIndex);
            // Set after the task is queued, and cleared in refresh() when the response or a
            // failure comes back.
            isRefreshing = true;
        }
    }

    private String GetEmployeeId() {
        // The employee id is read from preferences only while the cached value is empty, so an
        // empty stored id is looked up again on every call.
        if (TextUtils.isEmpty(mEmployeeId)) {
            mEmployeeId = PreferencesUtils.getString(mContext, "current_employee_id", "");
        }
        return mEmployeeId;
    }


    private void showFormStandardDialog(FormStandardEntity formNonstandardEntity) {

    }


    private void getLocalList(int pageIndex, boolean isAddMore) {
        getLocalList(pageIndex, isAddMore, false);
    }

    /**
     * isFromCloud with a page above 1 rebuilds the full list from the cache; every other call
     * loads one cached page. isAddMore chooses between appending and replacing.
     */
    private void getLocalList(int pageIndex, boolean isAddMore, boolean isFromCloud) {
        if (isFromCloud && (pageIndex > 1)) {
            //第一次加载数据后，按所有未完成项总数分页加载数据
            int count = getMyCreateNotCompleteNum();
            // Ceiling division by the page size of ten. For example, a count of 23 gives 23 / 10 =
            // 2 plus 1 for the remainder 3, so three pages are read.
            int total_page = count / 10;
            if (count % 10 > 0) {
                total_page++;
            }
            for (int page = 1; page <= total_page; page++) {
                List<FormStandardEntity> templist = mFormStandardDao.getIApproveList(GetEmployeeId(), mGroupId, page, "status");
                // The first page replaces the adapter contents and later pages are appended, so
                // the rebuilt list holds the cached pages in order.
                refreshData(templist, page == 1 ? false : true);
            }
            new FinishRefresh().execute();
        } else {
            //从本地获取缓存记录
            List<FormStandardEntity> list = mFormStandardDao.getIApproveList(GetEmployeeId(), mGroupId, pageIndex, "status");
            if (list != null && list.size() > 0) {
                refreshData(list, isAddMore);
            } else {
                // An empty page during pull-up means the cache is exhausted. Online, pull-down
                // stays available; offline, both pulls are disabled.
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
                        // On a non-appending load that finds no cached rows while the adapter
                        // already shows rows, the adapter is given the empty result.
                        mAdapter.refreshData(list);
                        showCommonPage(list.size() == 0 ? true : false);
                    }

                }
            }
            new FinishRefresh().execute();
        }
    }

    /**
     * An empty or null list leaves the adapter unchanged and only chooses between the empty-data
     * screen and the list. A non-empty list replaces or extends the adapter, depending on
     * isAddMore.
     */
    private void refreshData(List<FormStandardEntity> list, boolean isAddMore) {
        if (list == null || list.size() <= 0) {
            if (mAdapter.getCount() == 0) {
                showNotTaskList();
            } else {
                showCommonPage(false);
            }
        } else {
            if (!isAddMore) {
                mAdapter.refreshData(list);
            } else {
                mAdapter.addAll(list);
            }
            showCommonPage(false);
        }
    }


    /**
     * The event bus calls this on the main thread because of the method name; only
     * REFRESH_FORM_STANDARD events with the refresh flag set are handled.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event == null) {
            return;
        }
        boolean isRefresh = event.isRefresh();
        if (event.getRefreshType() == RefreshEvent.RefreshType.REFRESH_FORM_STANDARD) {
            if (isRefresh) {
                getLocalList(1, false);
                // After the first page is reloaded, page is lowered to 2 so the next pull-up
                // continues right after it; a smaller value is left as is.
                if (page > 2) {
                    page = 2;
                }
            }
        }
    }

    /**
     * The background step does nothing. The task exists to run the adapter notification and
     * onRefreshComplete later on the UI thread, after the current callback returns, so the
     * pull-to-refresh view can leave its refreshing state even when the call comes from inside its
     * own refresh listener.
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

    private int getMyCreateNotCompleteNum() {
        // An SQL fragment appended to the DAO's count query that excludes rows with status 0 or 1.
        // Its result feeds the pull-up decision and the page count in getLocalList.
        String statusWhere = " and status <> 0 and status <>1";
        return mFormStandardDao.getFormStandardNum(mGroupId, GetEmployeeId(), false, statusWhere);
    }

    private void showCommonPage(boolean isShow) {
        if (isShow) {
            mCommonPageView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mCommonPageView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the common page and fills it with an error page whose message says there is no
     * data yet.
     */
    private void showNotTaskList() {
        showCommonPage(true);
        mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
        mCommonPageView.setPageError("还没有数据", null, null);
    }

    private void getRecordList(String formId, int pageIndex) {
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("form_guid", formId);
        params.put("status", "-1");
        params.put("page_index", pageIndex + "");
        params.put("page_size", "10");
        // The creator and manager filters are sent as empty strings, so the request narrows by
        // form id alone.
        params.put("created_by", "");
        params.put("manager_guid", "");
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST);
        MainService.addNewTask(task);
        showLogDebug("[FormStandardApproveFragment]getRecordList: form_guid=" + formId + " page_index=" + pageIndex);
    }
}
