/*
 * Lists the notices of the group stored under the "current_group" preference and, for that group's
 * admin, offers a button to write a new one. Each onResume checks admin status and asks
 * MainService for the list, while showing rows already in the local notice DAO; a pull-to-refresh
 * sends the same request. Replies arrive in refresh: list replies are written to the DAO and
 * MyTask reloads them off the main thread into the adapter, while an admin reply records the admin
 * and rebuilds the header. Tapping a row opens the detail screen for its id.
 */
package com.quavidor.bangbang.activity.group.notice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.GroupNoticeAdapter;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.db.dao.GroupNoticeDaoI;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.bean.BaseEntity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TextUtils;

import java.util.List;

public class GroupNoticeListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener{
	private PullToRefreshListView mRefreshableListView;
	private HeaderLayout mHeader;
	private int mGroupId=-1;

	boolean isGroupRequest = true;
	/**
	 * Set only in getGroupNoticeList, so it stays null until the first list request goes out;
	 * refresh reads it when the list reply arrives.
	 */
	private Context mContext;
	/**
	 * Becomes true when the stored or fetched admin id matches this user's "gid" preference; once
	 * true it stays true for this activity.
	 */
	private boolean isGroupAdmin;
	private GroupNoticeDaoI mGroupNoticeDao;
	private GroupDaoI mGroupDao;
	private PropertyDaoI mPropertyDao;
	private GroupNoticeAdapter mAdapter;
	private ListView mListView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupNoticeDao=MainApplication.getInstance().getGroupNoticeDao();
		mGroupDao=MainApplication.getInstance().getGroupDao();
		mPropertyDao=MainApplication.getInstance().getPropertyDao();
		mAdapter =new GroupNoticeAdapter(this,listener);
		setContentView(R.layout.activity_group_notice_list);
		initView();
		initData();
	}
	
	@Override
	public void refresh(TaskMessage msg,Object... param) {
		super.refresh(msg,param);
		switch (msg.what) {
		// The per-group last-update time is written even when the list is null or empty. Rows are
		// persisted here, then MyTask reads them back into the adapter and ends a pull.
		case RequestTaskConstant.TASK_GROUP_NOTICE_GET_LIST:
			int groupNo=PreferencesUtils.getInt(mContext, "current_group");
			mPropertyDao.set("bangbang.group.notice.list.last_update_time_"+groupNo, System.currentTimeMillis());
			List<GroupNoticeEntity> listNotice=(List<GroupNoticeEntity>)msg.obj;
			//输出公告列表大小
			if(listNotice!=null){
				Log.e("输出公告列表数据大小",listNotice.size()+"");
			}
			// Rows are inserted only when the reply holds at least one notice. MyTask still runs,
			// so an empty or null reply just reloads what the DAO already has.
			if(listNotice!=null&&listNotice.size()>0){
				listNotice.get(0).getId();
				if(listNotice!=null && listNotice.size()>0){
					mGroupNoticeDao.insert((List<GroupNoticeEntity>)listNotice);
					}}
			// A pull is reported once its reply is in.
			if(msg.errorCode==1000 && mRefreshableListView.isRefreshing()){
				Toast.makeText(GroupNoticeListActivity.this, "刷新列表成功", Toast.LENGTH_SHORT).show();
			}
			new MyTask().execute();
			break;
			case RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO:
				UserInfoEntity userAdmin = (UserInfoEntity)msg.obj;
				// When isOk holds, the admin's uid and xmpp id are saved under mGroupId, so the
				// next initAdminInfo finds a stored admin and sends no request.
				if (userAdmin.isOk()) {
					String gid = PreferencesUtils.getString(this, "gid", "");
					if(userAdmin.getUid().equals(gid)){
						isGroupAdmin = true;
						mHeader.setTitleRightButtonStatus(false);
					}
					mGroupDao.updateGroupAdminUser(mGroupId, userAdmin.getUid(), userAdmin.getXmppId());
					refreshHeader();
				}
				break;
			default:
				break;
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so coming back from the edit screen fetches the list
		// again.
		initAdminInfo();
		refreshData();
	}
	
	/**
	 * Cached rows appear at once while the network reply is pending; an empty cache leaves the
	 * adapter as it was.
	 */
	private void refreshData() {
		int companyId=PreferencesUtils.getInt(this, "current_group");
		getGroupNoticeList(companyId);
		List<GroupNoticeEntity> list=mGroupNoticeDao.getNoticeListByCompanyId(companyId);
		if(list!=null && list.size()>0){
			mAdapter.refreshData(list);
		}
	}
	
	@Override
	public void initView() {
		mRefreshableListView = (PullToRefreshListView) findViewById(R.id.common_listview_1);
		mHeader=(HeaderLayout)findViewById(R.id.common_head_layout);
		mRefreshableListView.setOnRefreshListener(this);
	}

	@Override
	public void initData() {
			// initAdminInfo runs before refreshHeader, so a locally stored admin id already
			// decides which header is built. If the admin must be fetched, the reply rebuilds the
			// header later.
			initAdminInfo();
			mRefreshableListView.setAdapter(mAdapter);
			mHeader.setMiddleTitle("圈内公告");
			mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
			refreshHeader();
		}
	
	private void refreshHeader() {
		// Admins get a back button and an add button that opens the edit screen with ADD_NOTICE as
		// the request code. No "type" extra is sent, so that screen falls back to add mode.
		// Everyone else gets only a back button, with the right button turned off.
		if (isGroupAdmin) {
			mHeader.setTitleRightButtonStatus(false);
			mHeader.setTitleLeftButtonAndRightButton(R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
				
				@Override
				public void onClick() {
					finish();
				}
			}, R.drawable.ic_action_bar_add, new HeaderLayout.onRightImageButtonClickListener() {

				@Override
				public void onClick() {
					Bundle mBundle = new Bundle();  
					mBundle.putString("name", "task_entity");  
					Intent intent = new Intent();
					intent.setClass(GroupNoticeListActivity.this, GroupNoticeDetailEditActivity.class);
					intent.putExtras(mBundle); 
					startActivityForResult(intent, GroupNoticeDetailEditActivity.ADD_NOTICE);  
				}
			});
		} else {
			mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
			mHeader.setTitleLeftImageButton("圈内公告", R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {

				@Override
				public void onClick() {
					finish();
				}
			});
			mHeader.setTitleRightButtonStatus(false);
		}
		
	}
	
	private void initAdminInfo() {
		mGroupId = PreferencesUtils.getInt(this, "current_group");
		// Group ids of zero or below skip the lookup and leave isGroupAdmin unchanged. With no
		// stored admin, a request is sent and the answer comes through refresh.
		if (mGroupId > 0) {
			String adminId = mGroupDao.getGroupAdminUserGid(mGroupId);
			String gid = PreferencesUtils.getString(this, "gid", "");
			if(TextUtils.isEmpty(adminId)) {
				getGroupAdmin(mGroupId);
			} else if(adminId.equals(gid)) {
				isGroupAdmin = true;
			}
		}
	}
	
	private void getGroupAdmin(int companyNo) {
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(this, "access_token", ""));
		params.put("company_no", "" + companyNo);
		TaskEntity mEntity = new TaskEntity(this);
		mEntity.setTaskObj(params);
		mEntity.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO);
		MainService.addNewTask(mEntity);
		showLogDebug("ContactFragment getGroupAdmin:" + params.toString());
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {

		// Formats the current time with date, time and abbreviated names for the last-updated line
		// of the pull header.
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		mRefreshableListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
		mRefreshableListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		mRefreshableListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
		
		int companyId=PreferencesUtils.getInt(this, "current_group");
		getGroupNoticeList(companyId);
		// refresh stores the reply, then reloads the list and ends the pull.
	}
	
	//网络请求获取公告
	public void getGroupNoticeList(int groupId) {
		// The application context is kept in mContext for refresh, which reads the current group
		// from it.
		mContext = getApplicationContext();
		RequestParams params=new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("company_no", "" + groupId);
		TaskEntity mEntity = new TaskEntity(this);
		mEntity.setTaskObj(params);
		mEntity.setTaskID(RequestTaskConstant.TASK_GROUP_NOTICE_GET_LIST);
		MainService.addNewTask(mEntity);
		showLogDebug("HomeFragment getGroupNoticeList:"+params.toString());
	}
	
	
	/**
	 * Reads the current group's notices from the DAO on a background thread, then on the main
	 * thread replaces the adapter contents and ends the pull.
	 */
	private class MyTask extends AsyncTask<Void, Void, List<GroupNoticeEntity>>{

		@Override
		protected List<GroupNoticeEntity> doInBackground(Void... params) {
			int companyId= PreferencesUtils.getInt(GroupNoticeListActivity.this, "current_group");
			GroupNoticeDaoI mGroupNoticeDao1=MainApplication.getInstance().getGroupNoticeDao();
			Log.e("输出圈子id》》？？",companyId+"");
			List<GroupNoticeEntity> grouplist=mGroupNoticeDao1.getNoticeListByCompanyId(companyId);
			return grouplist;
		}
		
		@Override
		protected void onPostExecute(List<GroupNoticeEntity> result) {
			//debug
			if(result!=null){
				Log.e("数据大小",result.size()+"");
				for (GroupNoticeEntity model:result) {
					Log.e("标题",model.getTitle());
				}
			}
			// A null or empty result keeps the rows already shown; onRefreshComplete is called in
			// every case, even when no pull is in progress.
			if(result!=null&&result.size()>0){
				mAdapter.clear();
				mAdapter.refreshData(result);
			}
			mRefreshableListView.onRefreshComplete();
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Field initializers run before onCreate, so this listener exists when onCreate hands it to
	 * the adapter. Only GroupNoticeEntity rows open the detail screen, passing their id as the
	 * "id" extra that screen reads.
	 */
	private GroupNoticeAdapter.OnNoticeItemClickedListener listener=new GroupNoticeAdapter.OnNoticeItemClickedListener() {

		@Override
		public void onClick( View v, int position) {
			BaseEntity entity=(BaseEntity) mAdapter.getItem(position);
			if(entity instanceof GroupNoticeEntity){
				GroupNoticeEntity entityNotice=(GroupNoticeEntity) entity;
				int id=entityNotice.getId();
				Intent intent=new Intent(GroupNoticeListActivity.this, GroupNoticeDetailActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}
	};
}
