/*
 * Lets the user pick a member of a group and returns that member to the calling activity. The
 * group comes from the groupId extra, or from the current_group preference when that extra is -1;
 * the showOwn extra decides whether the user's own entry is listed. Members are read first from
 * the local user DAO, and a server request through MainService is made only when that returns
 * nothing. The group admin is requested every time. Server replies arrive in refresh, which stores
 * the users in both DAOs, posts a NoticeEvent and fills the adapter. Tapping a member finishes
 * with RESULT_OK; the header button and the back key finish with RESULT_CANCELED.
 */
package com.quavidor.bangbang.activity.appcenter.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.detail.TaskDetailEditActivity;
import com.quavidor.bangbang.adapter.ContactListAdapter;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 任务通讯录
 */
public class TaskContactActivity extends BaseActivity{
	private HeaderLayout mHeader;
	private ListView mListView;
	private ContactListAdapter adapter;
	private UserInfoDaoI mUserInfoDao;
	private ChatUserDaoI mChatUserDao;
	/**
	 * -1 means no group was passed in the intent; initData then substitutes the current_group
	 * preference.
	 */
	private int mGroupId = -1;
	private boolean isShowOwn = true;//是否显示自己

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// Only replies with errorCode 1000 update the list or the admin; any other code leaves the
		// screen unchanged.
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			case RequestTaskConstant.TASK_GROUP_GET_GROUP_USER_LIST:
				List<UserInfoEntity> list = (List<UserInfoEntity>) msg.obj;
				// A null or empty reply leaves the adapter's current contents as they are.
				if(list != null && list.size() >0){
					// The full list, including the user's own entry, is cached before any
					// filtering below.
					mUserInfoDao.insert(list);
					mChatUserDao.insert(ChatUserEntity.getChatUser(list));
					
					// Posts a NoticeEvent so other subscribers to the default EventBus learn that
					// user data changed.
					EventBus.getDefault().post(new NoticeEvent(true,NoticeEvent.NoticeType.TYPE_OTHER));
					
					// When showOwn is false, entries whose uid equals the stored "gid" preference
					// are dropped before display.
					if(!isShowOwn){
						String uid = PreferencesUtils.getString(this, "gid", "");
						for(int i=0;i<list.size();i++){
							if(uid.equals(list.get(i).getUid())){
								list.remove(i);
							}
						}
					}
					
					adapter.refreshData(list);
				}
				break;
			case RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO:
			  UserInfoEntity userAdmin = (UserInfoEntity) msg.obj;
			  // The admin uid is passed to the adapter only when the reply's isOk() is true.
			  if (userAdmin.isOk()) {
			    adapter.setGroupAdmin(userAdmin.getUid());
			  }
			  break;
			default:
			  break;
			}
		} else if(msg.errorCode == 300){
			if(!NetStateUtils.hasNetWorkConnection(this)){
			}
		}		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ContactListAdapter(this);
		mUserInfoDao = MainApplication.getInstance().getUserDao();	
		mChatUserDao = MainApplication.getInstance().getChatUserDao();
		
		setContentView(R.layout.activity_task_contact_list);

		isShowOwn = getIntent().getBooleanExtra("showOwn", true);
		mGroupId = getIntent().getIntExtra("groupId",-1);
		
		initView();
		initData();
	}
	@Override
	public void initView() {
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
		mListView = (ListView) findViewById(R.id.common_listview);
	}

	@Override
	public void initData() {
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
		mHeader.setTitleLeftImageButton(
				getString(R.string.task_detail_edit_select_user),
				R.drawable.ic_action_back_bg_selector,
				new HeaderLayout.onLeftImageButtonClickListener() {

					@Override
					public void onClick() {
						setResult(RESULT_CANCELED,null);
						finish();
					}
				});
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a non-null item is returned; the caller reads it back from the "user" extra
				// of the result intent.
				UserInfoEntity user = (UserInfoEntity) adapter.getItem(position);
				if(user != null){
					// TaskDetailEditActivity is never started here; the intent only carries the
					// result data back through setResult.
					Intent intent = new Intent(TaskContactActivity.this, TaskDetailEditActivity.class);
					intent.putExtra("user", user);
					setResult(RESULT_OK,intent);
					finish();
				}
			}
		});		
		
		if(mGroupId == -1){
			mGroupId = PreferencesUtils.getInt(this, "current_group");
		}
		// The admin request is sent whether or not group members are already cached.
		getGroupAdmin(mGroupId);
		List<UserInfoEntity> list = mUserInfoDao.getAllUserByCompanyNo(mGroupId);
		if(list != null && list.size() >0){
			if(!isShowOwn){
				String uid = PreferencesUtils.getString(this, "gid", "");
				for(int i=0;i<list.size();i++){
					if(uid.equals(list.get(i).getUid())){
						list.remove(i);
					}
				}
			}
			adapter.refreshData(list);
		} else{
			// The server is asked only when the cache has no members for this group; the reply is
			// handled in refresh.
			getGroupUserList(mGroupId, 5);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with RESULT_CANCELED; the method returns false for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED,null);
			finish();
		}
		return false;
	}
	
	  /** 
     * 获取群组用户列表 
     */  
    private void getGroupUserList(int companyNo,int status){
    	RequestParams params = new RequestParams();
    	params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));  
        params.put("company_no",""+companyNo);
        params.put("page_index", "1");
        // Requests only the first page of at most 100 members.
        params.put("page_size", "100");
        params.put("status", ""+status);
        
        // The status is also sent as the task parameter under the key "type".
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("type", status);
        
		TaskEntity task = new TaskEntity(this);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_USER_LIST);
		MainService.addNewTask(task);
		showLogDebug("[TaskContactActivity] getGroupUserList: company_no="+companyNo+", status="+status);
    }
    
    /** 
     * 获取群管理员
     */  
    private void getGroupAdmin(int companyNo) {
      RequestParams params = new RequestParams();
      params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));  
      params.put("company_no", "" + companyNo);
      
      TaskEntity task = new TaskEntity(this);
      task.setTaskObj(params);
      task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO);
      MainService.addNewTask(task);
      showLogDebug("[TaskContactActivity] getGroupAdmin: company_no="+companyNo);
    }
}
