/*
 * Shows a paged list of standard-form entries for the current employee and group, built from a
 * local database cache and refreshed from the server. initData shows the first cached page at once
 * and, when online, asks the server for page 1. refresh() receives each server reply, stores the
 * rows through the DAO, rebuilds the list from the database, and asks for the record list of each
 * form on page 1. The shared counter page, the flags isLoading and isRefreshing, and the last
 * reply in cloudList decide whether a pull-up reads the next local page or asks the server. A
 * RefreshEvent delivered through EventBus reloads the first local page.
 */
package com.quavidor.bangbang.activity.appcenter.form;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FormStandardOverActivity extends BaseActivity {
	private PullToRefreshListView mListView;
	private CommonPageView mCommonPageView;
	private FormStandardListAdapter mAdapter;
	private SimpleListDialog mSimpleListDialog;
	private FormStandardDaoI mFormStandardDao;
	private PropertyDaoI mPropertyDao;
	private FormStandardRecordDaoI mRecordDao;
	private SimpleStringAdapter adapter;
	private int mGroupId;
	/**
	 * Set true when getAllList queues a server request and cleared when the reply or a failure
	 * arrives; a pull-up while it is true only stops the spinner.
	 */
	private boolean isRefreshing = false;
	/**
	 * Becomes true at the end of onCreate and is cleared by the first list reply, whether it
	 * succeeds or fails; until then a pull-down does nothing.
	 */
	private boolean isLoading;
	private String mEmployeeId;
	private HeaderLayout mHeader;
	/**
	 * The 1-based index of the next page to load, used both as the server page_index and as the
	 * DAO page index.
	 */
	private int page = 1;
	/**
	 * The latest successful list reply; its hasNext and total decide whether a pull-up asks the
	 * server again.
	 */
	private JsonResultEntity<PagedResultEntity<FormStandardEntity>> cloudList;
	/**
	 * Read once in initData; when it is empty, a pull-up online relies only on
	 * cloudList.isHasNext.
	 */
	private String lastUpdateTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_standard_over_manager);
		adapter = new SimpleStringAdapter(this);
		mAdapter = new FormStandardListAdapter(this, this.mDensity);
		mFormStandardDao = MainApplication.getInstance().getFormStandardDao();
		mPropertyDao = MainApplication.getInstance().getPropertyDao();
		mRecordDao = MainApplication.getInstance().getFormStandardRecordDao();
		initView();
		initData();
		isLoading = true;
		// After this call, onEventMainThread receives RefreshEvents; onDestroy unregisters, so a
		// destroyed activity gets no further events.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void initView() {
		mCommonPageView = (CommonPageView) findViewById(R.id.common_page);
		mListView = (PullToRefreshListView) findViewById(R.id.common_listview);
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
		mHeader.setVisibility(View.VISIBLE);
		// Offline, only pulling from the end is allowed, because a pull-down asks the server while
		// a pull-up can read further local pages.
		if (NetStateUtils.hasNetWorkConnection(this)) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		// The arguments (false, true) select only the end layout, so these labels apply to the
		// pull-up only.
		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	@Override
	public void initData() {
		// Defaults to 0 when nothing is stored; the value is sent as company_no and used in every
		// DAO query here.
		mGroupId = PreferencesUtils.getInt(this, "current_group", 0);
		lastUpdateTime = mPropertyDao.getValue("bangbang.form.standard.list.i_approved.last_update_time");
		mAdapter.setOnClickListener(formClickListener);
		mAdapter.setOnLongClickListener(formLongListener);
		mListView.setAdapter(mAdapter);
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
		mHeader.setMiddleTitle("已处理的");
		mHeader.setTitleLeftImageButton("已处理的审批",
				R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {

					@Override
					public void onClick() {
						finish();
					}
				});
		// Online, page stays 1 and the page-1 reply advances it. Offline, page moves to 2 at once,
		// so the next pull-up reads local page 2.
		getLocalList(page, false);
		if (NetStateUtils.hasNetWorkConnection(this)) {
			getAllList(page);
		}else{
			page++;
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of adapter indices, so position 1 is adapter item
				// 0.
				Object object = mAdapter.getItem(position - 1);
				if (object != null && object instanceof FormStandardEntity) {
					FormStandardEntity task = (FormStandardEntity) object;
					// Entries in WAIT_SUBMIT open for editing (MODIFY); every other status opens
					// read-only.
					if (task.getStatus() == FormStandardEntity.FormStandardStatus.WAIT_SUBMIT) {
						FormStandardDetailActivity.launch(FormStandardOverActivity.this, FormStandardDetailActivity.MODIFY,
								task, FormStandardDetailActivity.FROM_LIST);
					} else {
						FormStandardDetailActivity.launch(FormStandardOverActivity.this, FormStandardDetailActivity.READ, task,
								FormStandardDetailActivity.FROM_LIST);
					}
				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is reset after the request is queued, so the reply arrives with page == 1
				// and takes the replace branch in refresh.
				if (!isLoading) {
					getAllList(1);
					page = 1;
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isRefreshing) {
					showCustomToast("请等待数据刷新完成");
					new FinishRefresh().execute();
				} else {
					// Offline, the next local page is appended. Online with no stored sync time,
					// the server is asked only if the last reply had a next page. Otherwise the
					// server total is compared with the local count: total 25 and local 20 fetches
					// the next server page, while total 20 and local 20 reads the next local page.
					if (!NetStateUtils.hasNetWorkConnection(FormStandardOverActivity.this)){
						getLocalList(page, true);
						page++;
					}else if (StringUtils.isEmpty(lastUpdateTime)) {
						if (cloudList != null && cloudList.getData() != null && cloudList.getData().isHasNext()) {
							getAllList(page);
						} else {
							new FinishRefresh().execute();
							showCustomToast("没有更多啦！");
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						int count = getMyCreateNotCompleteNum();
						if (cloudList != null && cloudList.getData() != null && cloudList.getData().getTotal() > count) {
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

	/**
	 * Uses the same status rule as the list item click, for clicks the adapter reports itself.
	 */
	private FormStandardListAdapter.OnFormStandardListClickedListener formClickListener = new FormStandardListAdapter.OnFormStandardListClickedListener() {

		@Override
		public void onClick(int position, FormStandardEntity entity) {
			if (entity != null) {
				if (entity.getStatus() == FormStandardEntity.FormStandardStatus.WAIT_SUBMIT) {
					FormStandardDetailActivity.launch(FormStandardOverActivity.this, FormStandardDetailActivity.MODIFY, entity,
							FormStandardDetailActivity.FROM_LIST);
				} else {
					FormStandardDetailActivity.launch(FormStandardOverActivity.this, FormStandardDetailActivity.READ, entity,
							FormStandardDetailActivity.FROM_LIST);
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
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * msg.what names the task and errorCode 1000 means success. A failed list request clears both
	 * flags and ends the spinner, so later pulls work again.
	 */
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		if (RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_APPROVED_LIST == msg.what) {
			dismissLoadingDialog();
			if (msg.errorCode != 1000) {
				isLoading = false;
				isRefreshing = false;
				mListView.onRefreshComplete();
			}
		}
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST:
				dismissLoadingDialog();
				// Records are written to the record table only when code is 0 and the list is
				// non-empty; the visible list is not touched.
				JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>> recordJsonResultEntity = (JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>>) msg.obj;
				List<FormStandardRecordEntity> recordlist = recordJsonResultEntity.getData().getList();
				if (recordJsonResultEntity.getCode() == 0 && recordJsonResultEntity.getData().getList() != null && recordJsonResultEntity.getData().getList().size() > 0) {
					mRecordDao.insert(recordlist);
				}
				break;
			case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_APPROVED_LIST:
				// Each successful list reply restores both pull directions, undoing an earlier
				// switch to PULL_FROM_START.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				cloudList = (JsonResultEntity<PagedResultEntity<FormStandardEntity>>) msg.obj;
				List<FormStandardEntity> list = cloudList.getData().getList();
				isLoading = false;
				if (isRefreshing) {
					showCustomToast(R.string.list_is_refresh);
					isRefreshing = false;
					new FinishRefresh().execute();
				}
				// On page 1 the sync time is saved, the rows are inserted, local page 1 replaces
				// the adapter content and page becomes 2. Then one record request is queued per
				// form, so 10 forms give 10 requests. An empty page 1 shows the empty view only
				// when the adapter holds nothing.
				if (page == 1) {
					if (list != null && list.size() != 0) {
						mPropertyDao
								.set("bangbang.form.standard.list.i_approved.last_update_time", System.currentTimeMillis());
						showCommonPage(false);
						mFormStandardDao.insert(list);
						page = 1;
						getLocalList(page, false, true);
						page++;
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
				} else {
					if (list != null && list.size() != 0) {
						mPropertyDao
								.set("bangbang.form.standard.list.i_approved.last_update_time", System.currentTimeMillis());
						mFormStandardDao.insert(list);
						getLocalList(page, true, true);
						page++;
					} else {
						// An empty later page stops pull-up only when the server reports no next
						// page.
						if (cloudList != null && cloudList.getData() != null && !cloudList.getData().isHasNext()) {
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}
				break;
			default:
				break;
			}
		} else if (msg.errorCode == 300) {
			if (!NetStateUtils.hasNetWorkConnection(this)) {
				if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_APPROVED_LIST) {
					showCustomToast("网络错误，请求失败");
				}
			}
		}
	}

	/**
	 * Queues one server request for page index with 10 rows in descending order. The size of 10
	 * matches the divisor getLocalList uses to count local pages.
	 */
	private void getAllList(int index) {
		if (!NetStateUtils.hasNetWorkConnection(this)) {
			// Offline, nothing is requested; the in-progress flag and the spinner are cleared.
			isRefreshing = false;
			new FinishRefresh().execute();
		} else {
			// The blocking dialog appears only while nothing is shown; otherwise the list spinner
			// is the only indicator.
			if (mAdapter.getCount() == 0) {
				showLoadingDialog("正在同步数据，请稍等...");
			}
			RequestParams params = new RequestParams();
			params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
			params.put("manager_guid", GetEmployeeId());
			params.put("company_no", mGroupId + "");
			params.put("page_index", index + "");
			params.put("page_size", "10");
			params.put("order_by", "desc");
			TaskEntity task = new TaskEntity(this);
			task.setTaskObj(params);
			task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_APPROVED_LIST);
			MainService.addNewTask(task);

			showLogDebug("FormStandardFragment getAllFormStandardList:" + params.toString());
			isRefreshing = true;
		}
	}

	/**
	 * Returns the cached id. While it is empty, each call reads the preference again and falls
	 * back to an empty string.
	 */
	private String GetEmployeeId() {
		if (TextUtils.isEmpty(mEmployeeId)) {
			mEmployeeId = PreferencesUtils.getString(this, "current_employee_id", "");
		}
		return mEmployeeId;
	}

	private void showFormStandardDialog(FormStandardEntity formNonstandardEntity) {

	}

	private void getLocalList(int index, boolean isAddMore) {
		getLocalList(index, isAddMore, false);
	}

	/**
	 * When isFromCloud is set and index > 1, index is used only to choose this branch. All local
	 * pages are reloaded: a count of 23 gives 23 / 10 = 2 plus 1 for the remainder, so 3 pages;
	 * page 1 replaces the content and pages 2 and 3 are appended.
	 */
	private void getLocalList(int index, boolean isAddMore, boolean isFromCloud) {
		List<FormStandardEntity> list;
		if (isFromCloud && index > 1) {
			int count = getMyCreateNotCompleteNum();
			int pageCount = count / 10;
			if (count % 10 > 0) {
				pageCount += 1;
			}
			for (int i = 1; i <= pageCount; i++) {
				list = mFormStandardDao.getIApprovedList(GetEmployeeId(), mGroupId, i, "status");
				refreshData(list, (i == 1 ? false : true));
			}
			new FinishRefresh().execute();
		} else {
			list = mFormStandardDao.getIApprovedList(GetEmployeeId(), mGroupId, index, "status");
			if (list != null && list.size() > 0) {
				refreshData(list, isAddMore);
			} else {
				// An empty page during pull-up ends paging. Offline, pulling is disabled entirely;
				// online, only pull-down remains.
				if (isAddMore) {
					showCustomToast("没有更多啦！");
					if (NetStateUtils.hasNetWorkConnection(this)) {
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						mListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				} else if (mAdapter.getCount() == 0) {
					showNotTaskList();
				} else {
					showCommonPage(false);
				}
			}
			new FinishRefresh().execute();
		}

	}

	/**
	 * Replaces the adapter content, or appends to it when isAddMore is set. An empty list switches
	 * to the empty view only when the adapter is also empty.
	 */
	private void refreshData(List<FormStandardEntity> list, boolean isAddMore) {
		if (list != null && list.size() > 0) {
			if (!isAddMore) {
				mAdapter.refreshData(list);
			} else {
				mAdapter.addAll(list);
			}
		} else {
			if (mAdapter.getCount() == 0) {
				showNotTaskList();
			} else {
				showCommonPage(false);
			}
		}
	}

	// Defers the list update and refresh completion to the UI thread after the current pass
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread after the empty background step, so the list update and
			// the end of the spinner happen after the current listener call has returned.
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Reloads local page 1 in place of the list. page is capped at 2 so the next pull-up continues
	 * right after the single page now shown.
	 */
	public void onEventMainThread(RefreshEvent event) {
		if (event != null && event.isRefresh()) {
			if (event.getRefreshType() == RefreshEvent.RefreshType.REFRESH_FORM_STANDARD) {
				getLocalList(1, false);
				if (page > 2) {
					page = 2;
				}
			}
		}
	}

	/**
	 * Counts local rows for this group and employee, excluding status 0 and 1 through an extra
	 * condition passed to the DAO. The result serves as the local total compared with the server
	 * total and as the basis for page counts.
	 */
	private int getMyCreateNotCompleteNum() {
		String statusWhere = " and status <> 0 and status <>1";
		int count = mFormStandardDao.getFormStandardNum(mGroupId, GetEmployeeId(), false, statusWhere);
		return count;
	}

	/**
	 * true shows the status page and hides the list; false does the reverse.
	 */
	private void showCommonPage(boolean flag) {
		if (flag) {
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

	/**
	 * Queues one 10-row page of records for a single form, with status -1 and empty created_by and
	 * manager_guid. The reply is stored by the GET_RECORD_LIST branch of refresh.
	 */
	private void getRecordList(String formId, int pageIndex) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("form_guid", formId);
		params.put("status", "-1");
		params.put("page_index", pageIndex + "");
		params.put("page_size", "10");
		params.put("created_by", "");
		params.put("manager_guid", "");
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST);
		MainService.addNewTask(task);
		showLogDebug("[FormStandardOverActivity]getRecordList:" + params.toString());
	}
}
