/*
 * Lists the approval records of the host activity's form in a pull-to-refresh list backed by the
 * local record store. onCreate takes the activity's entity, the record DAO and the adapter.
 * onCreateView runs initView, then initData, which shows the stored records and wires a pull
 * gesture that requests page 1. Replies reach refresh, which saves the records, reloads the form's
 * whole stored list into the adapter and releases the pull header on both success and failure.
 */
package com.quavidor.bangbang.activity.appcenter.form.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.FormStandardDetailAdapter;
import com.quavidor.bangbang.db.dao.FormStandardRecordDaoI;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.RefreshListView;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;

import java.util.List;

/**
 * 功能描述：规格单详细信息审批进度页面
 */
public class FormStandardDetailProgressFragment extends BaseFragment {

	// Fragment的根View
	private View baseView;
	// Fragment所属Activity
	private FormStandardDetailActivity mContext;
	// 记录列表
	private RefreshListView mList;
	// 列表适配器
	private FormStandardDetailAdapter mAdapter;
	// 记录所属的规格单实体类
	private FormStandardEntity mEntity;
	// 获取当前页数
	private int mPageIndex = 1;
	// 是否加载更多标志位
	private boolean isMore = false;
	// 是否刷新记录标志位
	private boolean isNeedRefresh = false;
	// 规格记录管理类
	private FormStandardRecordDaoI recordDao;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before initData, because initData registers listeners on mList, which
		// initView finds through the overridden findViewById on baseView.
		baseView = inflater.inflate(R.layout.fragment_form_standard_progress, container, false);
		initView();
		initData();		
		return baseView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity and its entity are read once here, so mEntity stays fixed for this
		// fragment's lifetime. getActivity() must be a FormStandardDetailActivity.
		mContext = (FormStandardDetailActivity) getActivity();
		mEntity = mContext.mFormStandardEntity;

		recordDao = MainApplication.getInstance().getFormStandardRecordDao();
		mAdapter = new FormStandardDetailAdapter(getActivity());
	}

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		switch (msg.errorCode) {
			case 1000:
				switch (msg.what) {
					case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST:
						JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>> jsonResultEntity = (JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>>) msg.obj;
						List<FormStandardRecordEntity> list = jsonResultEntity.getData().getList();
						// The refresh toast shows for any reply to a pull, even one with a
						// non-zero code or no records. Clearing the flag limits it to once per
						// pull.
						if (isNeedRefresh) {
							showCustomToast(R.string.list_is_refresh);
							isNeedRefresh = false;
						}
						if ((jsonResultEntity.getCode() == 0) && (jsonResultEntity.getData().getList() != null)
								&& (jsonResultEntity.getData().getList().size() > 0)) {
							recordDao.insert(list);
							// After inserting, the adapter gets every stored record of the form
							// rather than only this page, so records from earlier fetches stay
							// listed.
							List<FormStandardRecordEntity> recordEntityList = recordDao
									.getRecordListByFormId(mEntity.getFormId());
							// Page 1 replaces the adapter's contents; any other page advances
							// mPageIndex and appends.
							if (mPageIndex == 1) {
								// 刷新
								mAdapter.refreshData(recordEntityList);
							} else {
								// 翻页
								mPageIndex++;
								mAdapter.addAll(recordEntityList);
							}
						} else {
							// An empty or failed reply ends paging only when isMore is set. In
							// that case the list is told there is nothing further and the flag is
							// reset.
							if (isMore) {
								mList.setHasMore(false);
								mList.onBottomComplete();
								showCustomToast(R.string.task_detail_comment_no_more);
								isMore = false;
							}
						}
						// Runs on every reply with error code 1000, so the pull header closes even
						// when nothing was stored.
						mList.onRefreshComplete();
						break;
				}
				break;
		default:
			switch (msg.what) {
				case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST:
					// On an error result, the list is released. The toast is shown only for
					// errorCode 300 with no network connection.
					if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(mContext)) {
						// The toast also needs the pull header to be showing, so a failure without
						// a pull gesture stays silent.
						if (mList.isHeaderShown()) {
							showCustomToast(R.string.net_error);
						}
					}
					// Clearing the flag here keeps a later reply from showing the refresh toast
					// for a pull that failed.
					isNeedRefresh = false;
					mList.onRefreshComplete();
					break;
			}
			break;
		}
	}

	@Override
	public void initData() {
		// At start only cached records are shown; no request is sent until the user pulls, which
		// asks for page 1.
		List<FormStandardRecordEntity> list = recordDao.getRecordListByFormId(mEntity.getFormId());
		if ((list != null) && (list.size() > 0)) {
			mAdapter.refreshData(list);
		}
		mAdapter.setMsgListListener(new FormStandardDetailAdapter.OnMsgListClickedListener() {
			@Override
			public void onClick(View view, int position) {
				FormStandardRecordEntity entity = (FormStandardRecordEntity) mAdapter.getItem(position);

			}
		});
		mList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isNeedRefresh = true;
				mList.setHeaderSecondText("刷新时间:" + TimeUtils.getDateEN());
				getRecordList(1);
			}
		});
		mList.setAdapter(mAdapter);
	}

	@Override
	public View findViewById(int id) {
		// Lookups go to baseView, so this works only after onCreateView has inflated it.
		return baseView.findViewById(id);
	}

	@Override
	public void initView() {
		mList = (RefreshListView)findViewById(R.id.common_listview);
	}

	/**
	 * 规格单记录表
	 **/
	private void getRecordList(int pageIndex) {
		// Uses the same parameters as the info fragment's request. No loading dialog is shown
		// here; the pull header stays open until refresh calls onRefreshComplete.
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("form_guid", mEntity.getFormId() + "" );
		params.put("status", -1 + "");
		params.put("page_index", pageIndex + "");
		params.put("page_size", "10");
		params.put("created_by", "");
		params.put("manager_guid", "");
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST);
		MainService.addNewTask(task);
		showLogDebug("[FormStandardDetailProgressFragment]getRecordList:" + params.toString());

	}



}
