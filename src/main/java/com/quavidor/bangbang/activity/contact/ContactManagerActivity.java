/*
 * Lets a circle owner handle pending join requests (status 0) and exit requests (status 4) for the
 * company/circle id passed in the intent. onCreate loads the circle from the local database and
 * queues two list requests through MainService; replies come back through refresh on the UI
 * thread, which fills the adapter. Toggling a row opens a confirm dialog, and confirming queues a
 * status update. On a successful reply, updateStatus messages the user over XMPP or push, removes
 * the row and posts a local NoticeEvent. The field type records which list the last toggled row
 * came from and steers both the message text and whether a notice is posted.
 */
package com.quavidor.bangbang.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.GroupManagerAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.ReconnectService;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * 界面描述：新的好友管理界面（群主用）
 */
public class ContactManagerActivity extends BaseActivity {

	private HeaderLayout mHeader;// 头部View
	private ListView mListView;
	private CommonPageView mCommonPageView;
	private GroupManagerAdapter mAdapter;

	/** 会话参与者 */
	protected String mChatTo;
	/** 会话 */
	protected Chat mChat;

	/**
	 * Stays 0 when the intent carries no "companyId" extra; it is sent as company_no in every
	 * request.
	 */
	private int companyId = 0;// 公司ID/圈子ID
	private GroupEntity mGroupInfo;//圈子信息
	private GroupDaoI mGroupDao;//圈子数据库
	/**
	 * Set in onChecked before the dialog opens and read later by updateStatus and sendGroupMsg;
	 * refresh declares a local of the same name that hides it.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new GroupManagerAdapter(this);
		companyId = getIntent().getIntExtra("companyId", 0);
		
		mGroupDao = MainApplication.getInstance().getGroupDao();
		// May be null when the circle is not stored locally; onCreate then fetches it from the
		// server.
		mGroupInfo = mGroupDao.getDataById(companyId);
		
		setContentView(R.layout.activity_group_manager);

		// initView must run before initData, because initData configures the views it finds.
		initView();
		initData();
		requestUserList();
		
		if(mGroupInfo == null){
			getGroupInfo(companyId);
		}
	}
	
	/**
	 * Two separate requests whose replies arrive independently: the status-0 list goes through
	 * refreshData and the status-4 list through addAll.
	 */
	private void requestUserList(){
		getGroupUserList(companyId, 0);//0为新申请用户,
		getGroupUserList(companyId, 4);//4为申请退出用户,
	}
	
	/**
	 * ui线程运行，刷新当前界面
	 */
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		dismissLoadingDialog();
		super.refresh(msg, param);
		// 1000 is the only success code and every other code returns early. A 300 with no
		// connection hides the tip page, an empty adapter gets the retryable server-error page,
		// and otherwise only a toast is shown.
		if (msg.errorCode != 1000) {
			if(msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(this)){
				showCommonPage(false);
			}else if(mAdapter.getCount() == 0){
				showServerError();
			}else{
				showCustomToast(R.string.request_error);
			}
			return;
		}
		

		switch (msg.what) {
		case RequestTaskConstant.TASK_GROUP_GET_GROUP_INFO:// 圈子信息
			GroupEntity ge = (GroupEntity) msg.obj;
			if(ge.isOk())
				mGroupInfo=ge;
			break;
		case RequestTaskConstant.TASK_GROUP_GET_GROUP_USER_LIST:// 圈子用户列表
			// arg1 is read as the list status (0 or 4), matching the status sent by
			// getGroupUserList.
			int type = msg.arg1;
			@SuppressWarnings("unchecked")
			List<UserInfoEntity> list = (List<UserInfoEntity>) msg.obj;
			// Only the status-4 reply decides the empty state. If both lists are empty, the
			// adapter is still empty at that point and the "no users" page appears. An empty
			// status-0 reply returns without touching the page.
			if (list == null || list.size() == 0) {
				if(type == 4){
					if(mAdapter.getCount() == 0){
						showNotUserList();
					}else{
						showCommonPage(false);
					}
				}
				return;
			}
			
			showCommonPage(false);
			
			if (type == 0) {
				//显示申请
				mAdapter.refreshData(list);
			} else {
				//显示离职
				mAdapter.addAll(list);
			}
			break;
		case RequestTaskConstant.TASK_GROUP_UPDATE_USER_STATE:// 更新成员状态
			SimpleResultEntity result = (SimpleResultEntity) msg.obj;
			if(result.isStatusOk()){
				showCustomToast(R.string.contact_manager_join_success);
				
				// Runs only after the server accepted the change, so the user is messaged and the
				// row removed only on success.
				updateStatus(msg);
				
			}else{
				showCustomToast(R.string.contact_manager_join_fail);
			}
			break;
		default:
			break;

		}

	}
	
	private void updateStatus(TaskMessage msg){
		// The user is read before delete removes that position. arg1 is the row position and arg2
		// the new status, matching the "position" and "type" keys that updateUserStatus puts in
		// the task.
		UserInfoEntity user = (UserInfoEntity) mAdapter.getItem(msg.arg1);
		if (null!=user) {
			sendGroupMsg(msg.arg2, user.getXmppId());
		}
		
		mAdapter.delete(msg.arg1);
		mAdapter.clearStatus();//防止离职情况同样id，影响状态刷新				
		
		// 如果更新的是申请状态，发送通知，后台更新数据，并实时更新
		if (type == 0) {
			NoticeEvent event = new NoticeEvent();
			event.setNoticeType(NoticeEvent.NoticeType.TYPE_NOTICE);
			event.setLocalMsg(true);
			
			NoticeEntity entity = new NoticeEntity();
			entity.setNoticeId(NoticeEntity.DetailNoticeType.GROUP_JOIN_AGREE);
			event.setEntity(entity);
			EventBus.getDefault().post(event);
		}else if(msg.arg2 == 2){
			NoticeEvent event = new NoticeEvent();
			event.setNoticeType(NoticeEvent.NoticeType.TYPE_NOTICE);
			event.setLocalMsg(true);
			
			NoticeEntity entity = new NoticeEntity();
			entity.setNoticeId(NoticeEntity.DetailNoticeType.GROUP_JOIN_AGREE);
			event.setEntity(entity);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void initView() {
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
		mCommonPageView = (CommonPageView) findViewById(R.id.common_page);
		mListView = (ListView) findViewById(R.id.common_listview);
	}

	@Override
	public void initData() {

		// 标题
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
		mHeader.setTitleLeftImageButton(getString(R.string.contact_new_apply),
				R.drawable.ic_action_back_bg_selector,
				new HeaderLayout.onLeftImageButtonClickListener() {

					@Override
					public void onClick() {
						finish();
					}
				});
		mHeader.setMiddleTitle(getString(R.string.contact_new_apply));

		// 提示界面
		mCommonPageView.init(CommonPageView.PageType.PAGE_LOADING);
		mCommonPageView.setPageLoading(getString(R.string.loading));

		mListView.setAdapter(mAdapter);

		// A tap opens the user's detail screen with admin set to false and the current status
		// passed along.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Object obj = mAdapter.getItem(position);
				
				if(obj instanceof UserInfoEntity){
					UserInfoEntity user = (UserInfoEntity) mAdapter.getItem(position);
					Intent intent = new Intent(ContactManagerActivity.this,
							ContactDetailActivity.class);
					intent.putExtra("user", user);
					intent.putExtra("admin", false);
					intent.putExtra("status", user.getStatus());
					startActivity(intent);
				}
				
			}
		});
		

		mAdapter.setOnGroupClickListener(new GroupManagerAdapter.OnGroupClickListener() {
			
			@Override
			public void onChecked(final int position, boolean isChecked) {
				UserInfoEntity user = (UserInfoEntity) mAdapter.getItem(position);
				
				// Join rows: checked sends 1 (agree) and unchecked sends 3 (refuse). Exit rows:
				// checked sends 2 (let them leave) and unchecked sends 1 (keep them). Rows with
				// any other status open no dialog.
				if (null!=user&&user.getStatus() == 0) {
					//申请用户
					
					type = 0;
					if (isChecked) {
						//同意，审核中，点击同意
						showUserStatusConfirmDialog(getString(R.string.contact_manager_add_ok), 1, user.getEmployeeId(), position);
					}else{
						//拒绝，已认证，点击拒绝
						showUserStatusConfirmDialog(getString(R.string.contact_manager_refuse_ok), 3, user.getEmployeeId(), position);
					}
				}else if(null!=user&&user.getStatus() == 4){
					
					type = 4;
					//退出用户
					if (isChecked) {
						showUserStatusConfirmDialog("同意用户退出工作圈？", 2, user.getEmployeeId(), position);
					}else{
						showUserStatusConfirmDialog("拒绝用户退出工作圈？", 1, user.getEmployeeId(), position);
					}
					
				}

			}
		});
		

		// The tip page stays in its loading state until the first reply reaches refresh.
		showCommonPage(true);
	}
	
	/**
	 * Only the confirm button queues the update, carrying the chosen status, employee id and row
	 * position; cancel just closes the dialog.
	 */
	private void showUserStatusConfirmDialog(String content,final int status, final String employId, final int position){
		
		BaseDialog mDialogAttention = BaseDialog.getDialog(ContactManagerActivity.this,
				getString(R.string.notice), content,
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateUserStatus(status, employId, position);
						dialog.dismiss();
					}
				});
		mDialogAttention.show();
	}
	
	//加入消息通知发送
	private void sendGroupMsg(int status, int xmppId){
		String content;
		switch(status){
		case 1://同意加入或拒绝退出
			if(type == 0){
				content="圈主已经同意您加入工作圈#";
				if(null!=mGroupInfo){
					sendJoinMessage(xmppId,mGroupInfo.getId(), NoticeEntity.DetailNoticeType.GROUP_JOIN_AGREE, content+mGroupInfo.getName());
				}else{
					sendJoinMessage(xmppId,0, NoticeEntity.DetailNoticeType.GROUP_JOIN_AGREE,content);
				}
			}else{
				content="圈主拒绝您退出工作圈#";
				if(null!=mGroupInfo){
					sendJoinMessage(xmppId,mGroupInfo.getId(), NoticeEntity.DetailNoticeType.GROUP_EXIT_ADMIN_REFUSE, content+mGroupInfo.getName());
				}else{
					sendJoinMessage(xmppId,0, NoticeEntity.DetailNoticeType.GROUP_EXIT_ADMIN_REFUSE,content);
				}
			}
			
			break;
		case 2://同意退出工作圈（同意）
			content="圈主已经同意您退出工作圈#";
			if(null!=mGroupInfo){
				sendJoinMessage(xmppId,mGroupInfo.getId(), NoticeEntity.DetailNoticeType.GROUP_EXIT_ADMIN_AGREE, content+mGroupInfo.getName());
			}else{
				sendJoinMessage(xmppId,0, NoticeEntity.DetailNoticeType.GROUP_EXIT_ADMIN_AGREE,content);
			}
			break;
		case 3://拒绝请求
			content="圈主拒绝您加入工作圈#";
			if(null!=mGroupInfo){
				sendJoinMessage(xmppId,mGroupInfo.getId(), NoticeEntity.DetailNoticeType.GROUP_JOIN_REFUSE, content+mGroupInfo.getName());
			}else{
				sendJoinMessage(xmppId,0, NoticeEntity.DetailNoticeType.GROUP_JOIN_REFUSE,content);
			}
			break;
		default:
			;
		}
	}

	/**
	 * 描述：显示提示页面
	 */
	private void showCommonPage(boolean flag) {
		// true shows the tip page over the list, false shows the list.
		if (flag) {
			mCommonPageView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mCommonPageView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 显示服务器发生错误
	 */
	private void showServerError() {
		showCommonPage(true);
		mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
		mCommonPageView.setPageError(getString(R.string.server_error), null,
				new CommonPageView.OnSettingClickListener() {

					@Override
					public void onClick() {
						// Retry switches back to the loading page and re-requests both lists.
						mCommonPageView.init(CommonPageView.PageType.PAGE_LOADING);
						mCommonPageView.setPageLoading(getString(R.string.loading));
						requestUserList();
					}
				});
	}
	
	/**
	 * 显示列表为空
	 */
	private void showNotUserList() {
		showCommonPage(true);
		mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
		mCommonPageView.setPageError(getString(R.string.contact_manager_is_null), null, null);
		mCommonPageView.setPageErrorImage(false, 0);
	}

	/**
	 * 显示网络不给力
	 */
	private void showNetError() {
		showCommonPage(true);
		mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
		mCommonPageView.setPageError(getString(R.string.net_error), null,
				new CommonPageView.OnSettingClickListener() {

					@Override
					public void onClick() {
						mCommonPageView.init(CommonPageView.PageType.PAGE_LOADING);
						mCommonPageView.setPageLoading(getString(R.string.loading));
						requestUserList();
					}
				});
	}
	
	/**
	 * 获取圈子用户
	 */
	private void getGroupUserList(int companyNo, int status){
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(this, "access_token", ""));
		params.put("company_no", "" + companyNo);
		// Only page 1 with up to 100 users is asked for per status.
		params.put("page_index","1");
		params.put("page_size","100");
		params.put("status", "" + status);//0 为新申请加入的用户，4为离职
		
		Map<String, Integer> map = new HashMap<String, Integer>();
		// The task parameter "type" carries the status, so the reply can be told apart as a join
		// list or an exit list.
		map.put("type", status);
		
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskParam(map);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_USER_LIST);
		MainService.addNewTask(task);
		showLogDebug("GroupJoinActivity getGroupUserList: company_no=" + companyNo + ", status=" + status);
	}
	
	/**
	 * 更新圈子成员状态,1为同意，2为离职，3为拒绝
	 */
	private void updateUserStatus(int status, String employeeId, int position){
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(this, "access_token", ""));
		params.put("status", "" + status);
		params.put("employee_guid", employeeId);
		
		TaskEntity task = new TaskEntity(this);
		Map<String, Integer> map = new HashMap<String, Integer>();
		// position and status go in the task parameters so refresh/updateStatus can find the row
		// and the chosen status again.
		map.put("position",position);
		map.put("type",status);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_UPDATE_USER_STATE);
		MainService.addNewTask(task);
		// This dialog cannot be cancelled; refresh dismisses it on any reply.
		showLoadingDialogNotCancel(getString(R.string.loading));
		
		
		showLogDebug("GroupJoinActivity updateUserStatus: status=" + status + ", employee_guid=" + employeeId);
	}
	
	/**
	 * 加入成功后发送加入消息
	 */
	private void sendJoinMessage(int sendTo, int groupId, NoticeEntity.DetailNoticeType type, String content){
		// The recipient address is the user's number, "@" and the XMPP service name.
		mChatTo = sendTo + "@" + com.quavidor.bangbang.xmpp.util.XmppConstant.XMPP_SEIVICE_NAME;

		if (mChatTo != null) {
			// A new chat is created for each message and kept in mChat, which sendMsg uses.
			mChat = XmppConnectionManager.getInstance().getConnection()
					.getChatManager().createChat(mChatTo, null);

			SendMsgEntity msg = new SendMsgEntity();
			msg.setChatType(ChatType.TYPE_P2P);
			msg.setContent(content);
			msg.setMsgType(MsgType.TYPE_GROUP);
			// The notice type number travels in fileLength and the group id in fileTime.
			msg.setFileLength(type.getType());
			msg.setFileTime(groupId);

			msg.setToUserNo(sendTo);
			// AppConstants.NOTIFY_TYPE_IS_PUSH picks push delivery over XMPP; both send the same
			// XML built from msg.
			if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
				PushUtils data = new PushUtils();
				data.pushTransmissionToSingle(ContactManagerActivity.this, sendTo,
						XmppStringMsgUtils.getXmlFromMsg(msg));
			} else {
				sendMsg(msg);
			}
		}
	}
	
	/**
	 * Returns true only when sendMessage does not throw. On an exception it starts
	 * ReconnectService with "action_reconnect" and returns false; a null chat also returns false.
	 */
	protected boolean sendMsg(SendMsgEntity msg) {
		boolean sent = false;
		Message message = new Message();
		message.setBody(XmppStringMsgUtils.getXmlFromMsg(msg));

		if (mChat != null) {
			try {
				mChat.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				ReconnectService.startService("action_reconnect",
						this);
				showLogError("send message fail " + e.getMessage());
				return sent;
			}
			showLogDebug("ContactManagerActivity " + message.getBody());
			sent = true;
		} else {
			showLogError("send message fail Chat is null");
		}
		return sent;
	}
	
	/**
	 * 获取圈子信息
	 */
	private void getGroupInfo(int companyNo){
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(getApplicationContext(), "access_token", ""));
		params.put("company_no", "" + companyNo);//companyNo默认为0

		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_INFO);
		MainService.addNewTask(task);
		showLogDebug("ContactManagerActivity getGroupInfo: company_no=" + companyNo);
	}

}
