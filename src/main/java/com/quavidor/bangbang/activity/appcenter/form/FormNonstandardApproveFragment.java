/*
 * Lists forms the current employee is to approve, using a local DAO that is filled by paged cloud
 * requests. Pull down reloads from the cloud; pull up shows more. Local pages are read from the
 * DAO ten at a time. Cloud pages are queued through MainService, and the reply reaches refresh,
 * which stores the list and the sync time and then redraws from the DAO. The page field, the next
 * page to show, is shared by the pull callbacks, the reply handler and the event handler.
 * isLoading and isRefreshing keep pulls from overlapping a request. Without a network only local
 * pages are read.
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
 * 我批准的Fragment
 */
public class FormNonstandardApproveFragment extends BaseFragment {
	
	private FormNonstandardDaoI mFormNonstandardDao;
	private FormNonstandardListAdapter mAdapter;
	private PropertyDaoI mPropertyDao;
	
	private CommonPageView mCommonPageView;
	private PullToRefreshListView mListView;
	
	private View baseView;
	private String mEmployeeId;
	private int mGroupId;
	
	/**
	 * True from the moment a cloud request is queued until its reply or failure reaches refresh.
	 * While it is set, pull-up only shows a toast and stops.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set after the first load in onCreateView and cleared only by a list reply or failure in
	 * refresh. Pull-down is ignored while it is true.
	 */
	private boolean isLoading;
	/**
	 * Latest successful cloud reply. Its hasNext and total steer pull-up.
	 */
	private JsonResultEntity<PagedResultEntity<FormNonstandardEntity>> cloudList;
	/**
	 * Next page to load, starting at 1. For example, once page 1 is shown it becomes 2.
	 */
	private int page = 1;
	/**
	 * Read once in initData, so an empty value means no sync had finished before this fragment was
	 * created.
	 */
	private String lastUpdateTime;
	private SimpleStringAdapter adapter;
	private SimpleListDialog mSimpleListDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.activity_form_nonstandard_main, null);
		mFormNonstandardDao = MainApplication.getInstance().getFormNonstandardDao();
		mPropertyDao = MainApplication.getInstance().getPropertyDao();
		initView();
		initData();
		isLoading = true;
		return baseView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so both adapters exist when initData hands mAdapter
		// to the list.
		adapter = new SimpleStringAdapter(getActivity());
		mAdapter = new FormNonstandardListAdapter(getActivity(), mDensity);
		// Registered here and unregistered in onDestroy, so RefreshEvent reaches onEventMainThread
		// for the fragment's whole life.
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
		// Offline the list can only be pulled up, which reads more local rows.
		if (NetStateUtils.hasNetWorkConnection(mContext))
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		else
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}
	
	@Override
	public void initData() {
		mGroupId = PreferencesUtils.getInt(mContext, "current_group", 0);
		lastUpdateTime = mPropertyDao.getValue("bangbang.form.nonstandard.list.i_approve.last_update_time");
		mAdapter.setOnClickListener(formClickListener);
		mAdapter.setOnLongClickListener(formLongListener);
		mListView.setAdapter(mAdapter);
		// Local rows appear first. With a network, cloud page 1 is then requested and page
		// advances in the reply; offline, page advances here to 2.
		getLocalList(page, false);
		if(NetStateUtils.hasNetWorkConnection(mContext))
			getAllList(page);
		else
			page++;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shifted back by one because the pull-to-refresh list counts a row before the
				// first adapter item.
				Object object = mAdapter.getItem(position - 1);
				if (object != null && object instanceof FormNonstandardEntity) {
					FormNonstandardEntity entity = (FormNonstandardEntity) object;
					if (entity.getStatus() == FormNonstandardEntity.FormNonstandardStatus.WAIT_SUBMIT) {
						FormNonstandardDetailActivity.launch(getActivity(), FormNonstandardDetailActivity.MODIFY, entity,
								FormNonstandardDetailActivity.FROM_LIST);
					} else
						FormNonstandardDetailActivity.launch(getActivity(), FormNonstandardDetailActivity.READ, entity,
								FormNonstandardDetailActivity.FROM_LIST);
				}
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					// Reloads cloud page 1. page is reset so the reply takes the first-page
					// branch.
					getAllList(1);
					page = 1;
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isRefreshing) {
					showCustomToast("请等待数据刷新完成");
					new FinishRefresh().execute();
				} else if (!NetStateUtils.hasNetWorkConnection(mContext)) {
					getLocalList(page, true);
					page++;
				} else if (StringUtils.isEmpty(lastUpdateTime)) {
					if (cloudList != null && cloudList.getData() != null
							&& cloudList.getData().isHasNext())
						getAllList(page);
					else {
						new FinishRefresh().execute();
						showCustomToast("没有更多啦！");
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					// Compares the cloud total with the local count. For example, a total of 25
					// with 20 stored fetches a cloud page; a total of 20 shows the next local page
					// instead.
					int count = getMyCreateNotCompleteNum();
					if (cloudList != null && cloudList.getData() != null
							&& cloudList.getData().getTotal() > count) {
						getAllList(page);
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
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// The loading dialog is opened by getAllList only for an empty list; it is closed on every
		// reply to the list request.
		if (RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST == msg.what)
			dismissLoadingDialog();
		// 1000 marks success. Any other code clears the request flags so pulls work again, then
		// picks a toast; code 300 with no connection counts as a network failure.
		if (msg.errorCode != 1000) {
			if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST) {
				isLoading = false;
				isRefreshing = false;
				mListView.onRefreshComplete();
			}
			if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(mContext)) {
				if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST) {
					showCustomToast("网络错误，请求失败");
				}
				if (msg.what == RequestTaskConstant.TASK_TASK_CREATE)
					showCustomToast("网络错误，上传任务失败");
			} else if (msg.what == RequestTaskConstant.TASK_TASK_CREATE)
				showCustomToast("上传任务失败");
			else
				showCustomToast(R.string.request_error);
		} else {
			switch (msg.what) {
			case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST:
				// A successful reply means the network is up, so both pull directions are enabled
				// again.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				cloudList = (JsonResultEntity<PagedResultEntity<FormNonstandardEntity>>) msg.obj;
				List<FormNonstandardEntity> list = cloudList.getData().getList();
				isLoading = false;
				if (isRefreshing) {
					showCustomToast(R.string.list_is_refresh);
					isRefreshing = false;
					new FinishRefresh().execute();
				}
				// A page other than 1 is a load-more reply. An empty list ends paging only when
				// the server also reports no next page.
				if (page != 1) {
					if (list == null || list.size() == 0) {
						if (cloudList != null && cloudList.getData() != null && !cloudList.getData().isHasNext())
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						break;
					}
					// Stores the sync time and inserts the rows. Because page is above 1,
					// getLocalList then takes its reload-all branch.
					mPropertyDao.set("bangbang.form.nonstandard.list.i_approve.last_update_time",
							System.currentTimeMillis());
					mFormNonstandardDao.insert(list);
					getLocalList(page, true, true);
					page++;
				} else {
					// First page: stores it, replaces the list with local page 1 and moves page to
					// 2. An empty reply shows the placeholder only when nothing is listed.
					if (list != null && list.size() != 0) {
						mPropertyDao.set("bangbang.form.nonstandard.list.i_approve.last_update_time",
								System.currentTimeMillis());
						showCommonPage(false);
						mFormNonstandardDao.insert(list);
						page = 1;
						getLocalList(page, false, true);
						page++;
					} else if (mAdapter.getCount() == 0)
						showNotTaskList();
					else
						showCommonPage(false);
					mListView.onRefreshComplete();
				}
			}
		}
	}

	private FormNonstandardListAdapter.OnFormNonstandardListClickedListener formClickListener = new FormNonstandardListAdapter.OnFormNonstandardListClickedListener() {

		@Override
		public void onClick(int position, FormNonstandardEntity entity) {
			if (entity != null) {
				// Forms waiting to be submitted open in modify mode and all others read-only, the
				// same rule as the list's item-click listener.
				if (entity.getStatus() == FormNonstandardEntity.FormNonstandardStatus.WAIT_SUBMIT) {
					FormNonstandardDetailActivity.launch(getActivity(), FormNonstandardDetailActivity.MODIFY, entity,
							FormNonstandardDetailActivity.FROM_LIST);
				} else
					FormNonstandardDetailActivity.launch(getActivity(), FormNonstandardDetailActivity.READ, entity,
							FormNonstandardDetailActivity.FROM_LIST);
			}
		}
	};

	/**
	 * Queues a request for one cloud page of ten forms; the reply arrives in refresh. Offline it
	 * only ends the pull animation.
	 */
	private void getAllList(int index) {
		if (!NetStateUtils.hasNetWorkConnection(mContext)) {
			isRefreshing = false;
			new FinishRefresh().execute();
		} else {
			if (mAdapter.getCount() == 0)
				showLoadingDialog("正在同步数据，请稍等...");
			RequestParams params = new RequestParams();
			params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
			params.put("manager_guid", GetEmployeeId());
			params.put("company_no", mGroupId + "");
			params.put("status", "-1");
			params.put("page_index", index + "");
			params.put("page_size", "10");
			params.put("order_by", "desc");
			TaskEntity task = new TaskEntity(this);
			task.setTaskObj(params);
			task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST);
			MainService.addNewTask(task);
			showLogDebug("FormNonStandardFragment getAllFormNonstandardList:" + params.toString());
			// Set after queueing, so a pull-up made meanwhile is refused until refresh clears it.
			isRefreshing = true;
		}
	}

	/**
	 * Caches the employee id from preferences on first use, and rereads it while the cached value
	 * is empty.
	 */
	private String GetEmployeeId() {
		if (TextUtils.isEmpty(mEmployeeId))
			mEmployeeId = PreferencesUtils.getString(mContext, "current_employee_id", "");
		return mEmployeeId;
	}


	private void showFormNonstandardDialog(final FormNonstandardEntity entity) {

	}

	/**
	 * Does nothing in the background. Its onPostExecute runs on the main thread after the current
	 * callback returns, so the adapter is redrawn and the pull indicator released once the pull
	 * handler has finished.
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

	private void getLocalList(int pageIndex, boolean isAddMore) {
		getLocalList(pageIndex, isAddMore, false);
	}

	/**
	 * With isNet and a page past the first, redraws every stored page. Otherwise it shows one
	 * page, replacing or appending according to isAddMore.
	 */
	private void getLocalList(int pageIndex, boolean isAddMore, boolean isNet) {
		List<FormNonstandardEntity> list;
		if (isNet && pageIndex > 1) {
			// reload every locally stored page after new data arrived from the cloud
			int count = getMyCreateNotCompleteNum();
			// The page count is the stored count divided by ten, rounded up. For example, 23 forms
			// gives 2 with a remainder of 3, so 3 pages; the first replaces the list and the rest
			// append.
			int loopCount = count / 10;
			if (count % 10 > 0)
				loopCount += 1;
			for (int i = 1; i <= loopCount; i++) {
				list = mFormNonstandardDao.getIApproveList(GetEmployeeId(), mGroupId, i, "status");
				refreshData(list, i != 1);
			}
			new FinishRefresh().execute();
		} else {
			list = mFormNonstandardDao.getIApproveList(GetEmployeeId(), mGroupId, pageIndex, "status");
			if (list != null && list.size() > 0)
				refreshData(list, isAddMore);
			else if (isAddMore) {
				showCustomToast("没有更多啦！");
				if (NetStateUtils.hasNetWorkConnection(mContext)) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else 
					mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else if (mAdapter.getCount() == 0)
				showNotTaskList();
			else
				showCommonPage(false);
			new FinishRefresh().execute();
		}
	}

	/**
	 * A non-empty list replaces or extends the adapter and is shown. An empty one shows the
	 * placeholder only when the adapter holds nothing.
	 */
	private void refreshData(List<FormNonstandardEntity> list, boolean isAddMore) {
		if (list != null && list.size() > 0) {
			if (!isAddMore)
				mAdapter.refreshData(list);
			else
				mAdapter.addAll(list);
			showCommonPage(false);
		} else if (mAdapter.getCount() == 0)
			showNotTaskList();
		else
			showCommonPage(false);
	}

	/**
	 * EventBus calls this on the main thread. It reloads local page 1 in place and caps page at 2,
	 * so the next pull-up continues from page 2.
	 */
	public void onEventMainThread(RefreshEvent event) {
		if (event != null) {
			if (event.isRefresh() && event.getRefreshType() == RefreshEvent.RefreshType.REFRESH_FORM_NONSTANDARD) {
				getLocalList(1, false);
				if (page > 2) {
					page = 2;
				}
			}
		}
	}

	private FormNonstandardListAdapter.OnFormNonstandardListLongClickedListener formLongListener = new FormNonstandardListAdapter.OnFormNonstandardListLongClickedListener() {
		@Override
		public void onClick(int position, FormNonstandardEntity entity) {
			if (entity != null)
				showFormNonstandardDialog(entity);
		}
	};

	/**
	 * Counts local forms for this group and employee whose status is neither 0 nor 1. This count
	 * drives pull-up and the reload-all paging.
	 */
	private int getMyCreateNotCompleteNum() {
		String where = " and status <> 0 and status <>1";
		int num = mFormNonstandardDao.getFormNonstandardNum(mGroupId, GetEmployeeId(), false, where);
		return num;
	}

	/**
	 * true shows the placeholder page and hides the list; false does the reverse.
	 */
	private void showCommonPage(boolean isTaskPage) {
		if (isTaskPage) {
			mCommonPageView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mCommonPageView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void showNotTaskList() {
		showCommonPage(true);
		mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
		mCommonPageView.setPageError("还没有数据", null, null);
	}
}
