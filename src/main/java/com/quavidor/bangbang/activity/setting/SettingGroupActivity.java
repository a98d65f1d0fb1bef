/*
 * Shows the groups the current user belongs to and runs the multi-step request chain for leaving
 * one. A quit click records the group, its list position and its id, and makes sure the group
 * admin's XMPP id is cached, asking the server when the local copy lacks it. Committing a reason
 * in the window starts a chain of server tasks whose replies all arrive in refresh, each reply
 * queuing the next step: employee-id lookup, a status update with value 4, then removal from the
 * list and the local database, an XMPP notice to the admin and a GroupEvent on the EventBus. The
 * fields mGroup, companyNo, exitReason, chatAdmin and quitPostion carry state between these
 * asynchronous steps, so they reflect the most recent quit click.
 */
package com.quavidor.bangbang.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.group.GroupCreateActivity;
import com.quavidor.bangbang.activity.group.GroupDetailActivity;
import com.quavidor.bangbang.activity.group.GroupJoinActivity;
import com.quavidor.bangbang.adapter.SettingGruopMagAdapter;
import com.quavidor.bangbang.adapter.SettingGruopMagAdapter.OnGroupQuitClickListener;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.GroupEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.ReconnectService;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.view.CommonPageView.OnSettingClickListener;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.HeaderLayout.HeaderStyle;
import com.quavidor.bangbang.view.HeaderLayout.onLeftImageButtonClickListener;
import com.quavidor.bangbang.view.dialog.EditApplyWindow;
import com.quavidor.bangbang.view.dialog.EditApplyWindow.OnCommitClickedListener;
import com.quavidor.bangbang.view.dialog.TitleBarListPopupWindow;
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
import com.quavidor.lib.util.ImageUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * 设置-圈子管理类
 */
public class SettingGroupActivity extends BaseActivity {
	private HeaderLayout mHeader;
	private CommonPageView mCommonPageView;
	private ListView mListView;
	private RelativeLayout mRlToGroupManager;
	private SettingGruopMagAdapter adapter;

	/**
	 * mWidth is the popup menu width, 130dp converted to pixels in initView.
	 */
	private int mWidth,mHeaderHeight;
	private TitleBarListPopupWindow titleBarWindow;
	private Chat mChat;
	private View rootView;
	private String mChatTo;
	private EditApplyWindow mApplyWindow;
	/**
	 * Group id from the most recent quit click. The commit looks up the admin by this id.
	 */
	private int companyNo = 0;
	/**
	 * Maps group id to the admin's XMPP id. It is filled by checkGroupInfo (only for a positive
	 * id) and by the admin-info reply, and is read on commit and again when the exit notice is
	 * sent.
	 */
	private Map<Integer, Integer> chatAdmin;// 保存加群审批人
	private String exitReason;// 缓存：退群原因
	/**
	 * Maps group id to the adapter position at the time of the quit click, so the row can be found
	 * and removed once the server accepts the quit.
	 */
	private Map<Integer, Integer> quitPostion;// 缓存：退出圈子位置
	private GroupDaoI mGroupDao;
	private GroupEntity mGroup;
	private GroupEvent mGroupEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_group);
		mApplyWindow = new EditApplyWindow(this);
		mApplyWindow.setTitle(getString(R.string.group_send_apply));
		adapter = new SettingGruopMagAdapter(getApplicationContext());
		chatAdmin = new HashMap<Integer, Integer>();
		quitPostion = new HashMap<Integer, Integer>();
		mGroupDao = MainApplication.getInstance().getGroupDao();
		mGroupEvent = new GroupEvent();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// The list is fetched here only when this preference flag is true; onCreate does not load
		// it. The flag is reset to false once the request is queued, so later resumes skip the
		// reload until it is set again.
		boolean isShouldFresh = PreferencesUtils.getBoolean(getApplicationContext(),
				"is_should_fresh_setting_group");
		if (isShouldFresh) {
			showCommonPage(true);
			getGroupUserList();
			PreferencesUtils.putBoolean(getApplicationContext(), "is_should_fresh_setting_group", false);
		}

		super.onResume();
	}

	@Override
	public void initView() {
		rootView = findViewById(R.id.setting_layout);
		mHeader = (HeaderLayout) findViewById(R.id.header_layout);
		mCommonPageView = (CommonPageView) findViewById(R.id.common_page);
		mListView = (ListView) findViewById(R.id.common_listview);
		mListView.setVisibility(View.GONE);
		mListView.setOnItemClickListener(onItemListener);
		mRlToGroupManager = (RelativeLayout) findViewById(R.id.setting_group_manager_layout);

		mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130,
				getResources().getDisplayMetrics());
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		// Built with the application context and filled from the group_oprator array; item
		// positions map to the switch in barListener.
		titleBarWindow = new TitleBarListPopupWindow(getApplicationContext(), mWidth,
				LayoutParams.WRAP_CONTENT);
		titleBarWindow.setOnPopupListClickListener(barListener);
		titleBarWindow.setArrayList(R.array.group_oprator);
	}

	@Override
	public void initData() {
		mHeader.init(HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
		mHeader.setTitleLeftButtonAndRightButton(R.drawable.ic_action_back_bg_selector,
				new onLeftImageButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				}, R.drawable.ic_action_bar_more, new HeaderLayout.onRightImageButtonClickListener() {

					@Override
					public void onClick() {
						// Anchored to the top right of the window over the header, with an x
						// offset of -10 px and a y offset of 74dp.
						titleBarWindow.showAtLocation(mHeader, Gravity.RIGHT | Gravity.TOP, -10,
								ImageUtils.Dp2Px(SettingGroupActivity.this, 74));
					}
				});
		mHeader.setMiddleTitle(getString(R.string.setting_group_manage));
		mCommonPageView.init(CommonPageView.PageType.PAGE_LOADING);
		mCommonPageView.setPageLoading(getString(R.string.loading));
		mRlToGroupManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(GroupJoinActivity.class);
			}
		});
		mListView.setAdapter(adapter);
		adapter.setQuitListener(new OnGroupQuitClickListener() {
			@Override
			public void onClick(View v, int position) {
				GroupEntity entity = (GroupEntity) adapter.getItem(position);
				if (entity != null) {
					// The position is stored under the group id because the status-update branch
					// of refresh looks the row up by group id, not by position.
					quitPostion.put(entity.getId(), position);// 记录点击的位置
					mGroup = entity;
					companyNo = entity.getId();// 保存退群ID
					// A group missing from the local database goes straight to a server admin
					// lookup; a cached one goes through checkGroupInfo, which may also request the
					// admin. Either way the window opens unless the current user is the admin, so
					// the admin reply can still be pending when the user commits.
					GroupEntity group = (GroupEntity) mGroupDao.getDataById(entity.getId());
					// 本地是否缓存了申请人信息
					if (group != null) {
						// 检查管理员信息是否有问题
						if (!checkGroupInfo(group)) {
							showCustomToast(R.string.setting_group_admin_not_exit);
							if (mApplyWindow.isShowing()) {
								mApplyWindow.dismiss();
							}
							return;
						}
					} else {
						getGroupAdmin(entity.getId());
					}
					mApplyWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		mApplyWindow.setOnCommitClickedListener(new OnCommitClickedListener() {
			@Override
			public void onCommitClicked(View v, String text) {
				if (TextUtils.isEmpty(text)) {
					showCustomToast(getString(R.string.group_input_null));
				} else {
					// Commit needs the clicked group's admin XMPP id already cached. Example: quit
					// on group 12 before the admin reply arrives, then commit: chatAdmin has no
					// key 12, xmppId stays 0 and the quit-fail toast shows.
					int xmppId = 0;
					if (chatAdmin.containsKey(companyNo)) {
						xmppId = chatAdmin.get(companyNo);
					}
					// 发退群通知
					if (xmppId != 0 && mGroup != null) { // 先获取employeeId
						getEmployeeId(mGroup.getId());
						// The reason is kept for the later exit notice, because the replies that
						// lead to it arrive asynchronously in refresh.
						exitReason = text;
						mApplyWindow.dismiss();
					} else {
						showCustomToast(R.string.setting_group_quit_fail);
					}
				}
			}
		});
	}
	
	/**
	 * Returns false only when the stored admin uid equals this user's gid, so the admin cannot
	 * quit this way. A missing admin uid or an XMPP id of 0 triggers a server lookup and still
	 * returns true; a null group also returns true.
	 */
	private boolean checkGroupInfo(GroupEntity group){
		if (group != null) {
			// 检查管理员信息是否有问题
			String admin = group.getAdminUserUId();
			int xmppId = group.getAdminUserXmppId();
			if(TextUtils.isEmpty(admin) || xmppId == 0){
				// 去服务端获取管理员信息
				getGroupAdmin(group.getId());
			}else{
				String userGid = PreferencesUtils.getString(this, "gid", "");
				// 当前用户是管理员
				if (admin.equals(userGid)) {
					return false;
				} else {
					// 管理员存在
					if (xmppId > 0) {
						chatAdmin.put(group.getId(), xmppId);// 缓存：圈子ID，管理员xmppId
					}
				}
			}
		}
		return true;
	}

	private TitleBarListPopupWindow.onPopupListClickListener barListener = new TitleBarListPopupWindow.onPopupListClickListener() {

		@Override
		public void onListItemClick(int position) {
			// Position 0 opens group search and join, 1 opens group creation; any other position
			// only closes the popup.
			switch (position) {
			case 0:// 搜索加入
				startActivity(GroupJoinActivity.class);
				break;
			case 1:// 创建圈子
				startActivity(GroupCreateActivity.class);
				break;
			}
			titleBarWindow.dismiss();
		}
	};

	/**
	 * 发送群通知消息
	 * 
	 * @param sendTo
	 * @param groupId
	 * @param content
	 */
	private void sendExitMessage(int sendTo, int groupId, String content) {
		// The recipient JID is the admin's XMPP id joined to the service name with '@'. A new Chat
		// is created on every call and kept in mChat for sendMsg.
		mChatTo = sendTo + "@" + com.quavidor.bangbang.xmpp.util.XmppConstant.XMPP_SEIVICE_NAME;
		if (mChatTo != null) {
			mChat = XmppConnectionManager.getInstance().getConnection().getChatManager()
					.createChat(mChatTo, null);
			SendMsgEntity msg = new SendMsgEntity();
			msg.setChatType(ChatType.TYPE_P2P);
			msg.setContent(content);
			msg.setMsgType(MsgType.TYPE_GROUP);
			msg.setFileTime(groupId);// 标示圈子ID
			msg.setFileLength(NoticeEntity.DetailNoticeType.GROUP_EXIT_APPLY.getType());// 标识圈子通知类型（申请）
			msg.setToUserNo(sendTo);
			sendMsg(msg);
		}
	}

	/**
	 * Serialises the entity to XML as the message body. Returns false when mChat is null or
	 * sending throws; a throw also starts ReconnectService with the reconnect action.
	 */
	protected boolean sendMsg(SendMsgEntity msg) {
		boolean sent = false;
		Message message = new Message();
		message.setBody(XmppStringMsgUtils.getXmlFromMsg(msg));// 获取xml格式消息
		if (mChat != null) {
			try {
				mChat.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				ReconnectService.startService("action_reconnect", this);
				showLogError("send message fail " + e.getMessage());
				return false;
			}
			showLogDebug("GroupJoinActivity " + message.getBody());
			sent = true;
		} else {
			showLogError("send message fail " + "Chat is null");
		}
		return sent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key; any other key returns false without
		// calling the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 退群
	 * 
	 * @param status
	 * @param employeeId
	 * @param groupId
	 */
	private void updateUserStatus(int status, String employeeId, int groupId) {
		// This non-cancellable dialog stays up until refresh dismisses it, which happens at the
		// start of every reply.
		showLoadingDialogNotCancel(getString(R.string.loading));
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("status", status + "");
		params.put("employee_guid", employeeId);
		TaskEntity task = new TaskEntity(this);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		// The group id is attached as the task parameter "groupId"; the status-update branch of
		// refresh reads the group id from msg.arg2.
		map.put("groupId", groupId);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_UPDATE_USER_STATE);
		MainService.addNewTask(task);
		showLogDebug("SettingGroupActivity updateUserStatus:" + status + "," + employeeId);
	}

	/**
	 * 获取圈子用户列表
	 * */
	private void getGroupUserList() {
		RequestParams params = new RequestParams();
		params.put("user_guid", PreferencesUtils.getString(getApplicationContext(), "gid"));
		params.put("access_token",
				PreferencesUtils.getString(getApplicationContext(), "access_token", ""));
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST);

		MainService.addNewTask(task);
		showLogDebug("SettingGroupActivity: getSearchResult");
	}

	/**
	 * 获取圈子管理员信息
	 * */
	private void getGroupAdmin(int companyNo) {
		// The parameter shadows the companyNo field; the field is not changed here.
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(getApplicationContext(), "access_token", ""));
		params.put("company_no", companyNo + "");
		TaskEntity task = new TaskEntity(this);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("groupId", companyNo);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO);

		MainService.addNewTask(task);
		showLogDebug("SettingGroupActivity getGroupAdmin:" + companyNo);
	}

	/**
	 * 获取员工识别ID（退群用到）
	 * 
	 * @param groupId
	 */
	private void getEmployeeId(int groupId) {
		// Looks up this user's employee record in the group; its reply in refresh supplies the
		// employee id for the status update.
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
		params.put("company_no", groupId + "");
		TaskEntity task = new TaskEntity(this);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("groupId", groupId);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO);
		MainService.addNewTask(task);
		showLogDebug("SettingGroupActivity getEmployeeId:" + groupId);
	}

	private OnItemClickListener onItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GroupEntity entity = (GroupEntity) adapter.getItem(position);
			if (entity != null) {
				Intent intent = new Intent(SettingGroupActivity.this, GroupDetailActivity.class);
				// The tapped group is passed whole as the "group" extra.
				intent.putExtra("group", entity);
				startActivity(intent);
			}
		}
	};

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		List<GroupEntity> list;
		super.refresh(msg, param);
		// Every reply closes the loading dialog, including the one opened by updateUserStatus.
		// errorCode 1000 counts as success, and the branch is chosen by the task id in msg.what.
		dismissLoadingDialog();
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			case RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO: {
				UserInfoEntity userAdmin = (UserInfoEntity) msg.obj;
				if (userAdmin.isOk()) {
					// msg.arg1 is used as the group id key. The admin is written to the database
					// and to mGroup, then checkGroupInfo runs again so that a user who turns out
					// to be the admin gets the toast and the open window closes.
					chatAdmin.put(msg.arg1, userAdmin.getXmppId());// 缓存管理员
					if (mGroup != null) {
						mGroupDao.updateGroupAdminUser(mGroup.getId(), userAdmin.getUid(), userAdmin.getXmppId());
						mGroup.setAdminUserUId(userAdmin.getUid());
						mGroup.setAdminUserXmppId(userAdmin.getXmppId());
						// 检查管理员是否正常可用
						if (!checkGroupInfo(mGroup)) {
							showCustomToast(R.string.setting_group_admin_not_exit);
							if (mApplyWindow.isShowing()) {
								mApplyWindow.dismiss();
							}
						}
					}
				}
			}
				break;
			case RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO: {
				UserInfoEntity findUser = (UserInfoEntity) msg.obj;
				if (findUser.isOk()) {
					// Stores the employee id for the group in msg.arg1, then re-reads the group to
					// stop the admin from quitting; anyone else gets the status update with value
					// 4.
					mGroupDao.updateCurrentUserEmployeeId(msg.arg1, findUser.getEmployeeId());
					if (mGroup != null) {
						GroupEntity group = mGroupDao.getDataById(mGroup.getId());
						String userGid = PreferencesUtils.getString(this, "gid", "");
						// 当前用户是管理员
						if (group != null && group.getAdminUserUId() != null && group.getAdminUserUId().equals(userGid)) {
							showCustomToast(R.string.setting_group_admin_not_exit);
							if (mApplyWindow.isShowing()) {
								mApplyWindow.dismiss();
							}
						} else {
							// 发送退群申请
							updateUserStatus(4, findUser.getEmployeeId(), msg.arg1);
						}
					}
				} else {
					showCustomToast(R.string.setting_group_quit_fail);
				}
			}
				break;
			case RequestTaskConstant.TASK_GROUP_UPDATE_USER_STATE: {
				SimpleResultEntity data = (SimpleResultEntity) msg.obj;
				if (data.isStatusOk()) {
					showCustomToast(R.string.setting_group_quit_success);
					// The row is read before it is deleted, so its id and name are still available
					// for the notice.
					GroupEntity quitGroup = (GroupEntity) adapter.getItem(quitPostion.get(msg.arg2));
					adapter.delete(quitPostion.get(msg.arg2));
					mGroupDao.deleteById(msg.arg2);
					//发通知
					int xmppId = 0;
					if (chatAdmin.containsKey(msg.arg2)) {
						xmppId = chatAdmin.get(msg.arg2);
					}
					// The notice body joins the real name, a fixed text, the group name and the
					// saved reason with '#'. Example: name A, group G, reason R gives
					// "A#已经退出圈子#G#R". The notice and the GroupEvent are both skipped when no admin
					// id is cached.
					if (xmppId != 0 && quitGroup != null) {
						sendExitMessage(
								xmppId,
								quitGroup.getId(),
								PreferencesUtils.getString(this, "realname", "") + "#已经退出圈子#"
										+ quitGroup.getName() + "#" + exitReason);
						//通知圈子广播接受者
						mGroupEvent.setGroupInfo(quitGroup);
						mGroupEvent.setJoin(false);
						EventBus.getDefault().post(mGroupEvent);
					}
				} else {
					showCustomToast(R.string.setting_group_quit_fail);
				}
			}
				break;
			case RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST:
				list = (List<GroupEntity>) msg.obj;
				if (list != null && list.size() > 0) {
					adapter.refreshData(list);
					showCommonPage(false);
				} else {
					showLoadingError(getString(R.string.setting_group_search_not_result));
				}
				break;
			default:

				break;
			}
		} else {
			// Shows the failure toast unless the error is 300 and the device has no network. A
			// failed list load also switches to the error page with a retry button.
			if (msg.errorCode != 300 || NetStateUtils.hasNetWorkConnection(this)) {
				showCustomToast(R.string.setting_operate_fail);
			}
			if (msg.what == RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST) {
				showLoadingError(getString(R.string.loading_error));
			}
		}
	}

	/**
	 * 重新加载
	 * 
	 * @param error
	 */
	private void showLoadingError(String error) {
		showCommonPage(true);
		mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
		mCommonPageView.setPageError(error, getString(R.string.loading_again),
				new OnSettingClickListener() {
					@Override
					public void onClick() {
						// Retry queues the list request again and puts the page back into the
						// loading state until refresh answers.
						getGroupUserList();
						mCommonPageView.init(CommonPageView.PageType.PAGE_LOADING);
						mCommonPageView.setPageLoading(getString(R.string.loading));
					}
				});
	}

	/**
	 * true 显示提示页，false显示列表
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
}
