/*
 * Lists the processing records of the form held by FormNonstandardDetailActivity. onCreate
 * requests page 1 from the server, and onCreateView fills the list from records already stored
 * locally for the form id. refresh receives the server reply, replaces or appends adapter data,
 * and stores the received records through the DAO. Pull-to-refresh requests page 1 again and sets
 * isNeedRefresh, so the next successful reply shows a refresh toast.
 */
package com.quavidor.bangbang.activity.appcenter.form.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.FormNonstandardDetailAdapter;
import com.quavidor.bangbang.db.dao.FormNonstandardRecordDaoI;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.entity.FormNonstandardRecordEntity;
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

public class FormNonstandardDetailProgressFragment extends BaseFragment{
	
	private FormNonstandardDetailActivity mContext;
	private View baseView;
	private FormNonstandardEntity mEntity;
	private FormNonstandardRecordDaoI recordDao;
	
	private RefreshListView mList ;
	
	private FormNonstandardDetailAdapter mAdapter;
	/**
	 * Page 1 replaces the adapter contents; any other value appends to them.
	 */
	private int mPageIndex = 1;
	/**
	 * When set, an empty reply marks the list as having no more items and shows a toast, then
	 * clears the flag.
	 */
	private boolean isMore = false;
	private boolean isNeedRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.fragment_form_nonstandard_progress, container, false);
		initView();
		initData();
		return baseView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (FormNonstandardDetailActivity)getActivity();
		mEntity = mContext.mFormNonstandardEntity;
		recordDao = MainApplication.getInstance().getFormNonstandardRecordDao();
		mAdapter = new FormNonstandardDetailAdapter(getActivity());
		// The request is sent during onCreate, before the view exists; the local records are shown
		// later in initData.
		getRecordList(1);
	}
	
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		
		// An errorCode of 1000 is handled as a delivered reply; the JSON code 0 inside it marks
		// server success.
		if (msg.errorCode == 1000){
			switch (msg.what) {
			case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_RECORD_LIST:
				JsonResultEntity<PagedResultEntity<FormNonstandardRecordEntity>> jsonResultEntity = (JsonResultEntity<PagedResultEntity<FormNonstandardRecordEntity>>) msg.obj;
				
				List<FormNonstandardRecordEntity> list = jsonResultEntity.getData().getList();
				// The refresh toast follows any delivered reply after a pull, including an empty
				// one.
				if (isNeedRefresh)
				{
					showCustomToast(R.string.list_is_refresh);
					isNeedRefresh = false;
				}

				// Received records are written to the DAO, so the next initData can show them from
				// local storage.
				if (jsonResultEntity.getCode() == 0 && jsonResultEntity.getData().getList() != null && jsonResultEntity.getData().getList().size()>0)
				{
					if (mPageIndex == 1)
					{
						mAdapter.refreshData(list);
					}else
					{
						++mPageIndex;
						mAdapter.addAll(list);
					}
					recordDao.insert(list);
				}else
				{
					// An empty successful page 1 clears the list, so records deleted on the server
					// disappear.
					if (jsonResultEntity.getCode() == 0 && mPageIndex == 1)
					{
						mAdapter.clear();
					}
					if (isMore)
					{
						mList.setHasMore(false);
						mList.onBottomComplete();
						showCustomToast(R.string.task_detail_comment_no_more);
						isMore = false;
					}
				}
				mList.onRefreshComplete();
				break;

			default:
				break;
			}
			
		}else
		{
			// Every failure of task 181 ends the pull. The toast appears only for errorCode 300 with
			// no network connection, and only while the pull header is showing.
			if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(mContext))
			{
				switch (msg.what) {
				case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_RECORD_LIST:
					if (mList.isHeaderShown())
					{
						showCustomToast(R.string.net_error);
					}
					break;
				default:
					break;
				}
			}
			if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_RECORD_LIST)
			{
				isNeedRefresh = false;
				mList.onRefreshComplete();
			}
		}
	}
	
	
	@Override
	public void initData()
	{
	
		// The form id is passed as a string here.
		List<FormNonstandardRecordEntity> list = recordDao.getRecordListByFormId(mEntity.getFormId()+"");
		
		if (list != null && list.size() >0)
		{
			mAdapter.refreshData(list);
		}
		
		mAdapter.setMsgListListener(new FormNonstandardDetailAdapter.OnMsgListClickedListener() {
			
			@Override
			public void onClick(View v, int position) {
				FormNonstandardRecordEntity entity = (FormNonstandardRecordEntity)mAdapter.getItem(position);
				
			}
		});
		
		
		
		mList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				isNeedRefresh = true;
				mList.setHeaderSecondText("刷新时间:"+TimeUtils.getDateEN());
				getRecordList(1);
				
			}
		});
		
		mList.setAdapter(mAdapter);
	}

	/**
	 * Looks up inside the inflated layout, so it works only after onCreateView has set baseView.
	 */
	@Override
	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	@Override
	public void initView() {
		mList = (RefreshListView) findViewById(R.id.common_listview);
	}
	
	
	/**
	 * Requests 10 records of the given page. The TaskEntity is built with this fragment, and its
	 * reply comes back through refresh under the same task id.
	 */
	private void getRecordList(int pageIndex)
	{
		RequestParams params = new RequestParams();
		params.put("access_token",PreferencesUtils.getString(mContext, "access_token",""));
		params.put("form_guid", mEntity.getFormId()+"");
		params.put("status", "-1");
		params.put("page_index", pageIndex+"");
		params.put("page_size", "10");
		params.put("created_by", "");
		params.put("manager_guid", "");
		
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_RECORD_LIST);
		
		MainService.addNewTask(task);

		showLogDebug("[FormNonstandardDetailProgressFragment]getRecordList:" + params.toString());
	}

}
