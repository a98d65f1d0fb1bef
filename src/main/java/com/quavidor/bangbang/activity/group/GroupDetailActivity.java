/*
 * Shows one group's details and runs two server flows from the same button: leaving the group for
 * a member and handing the group to another user for its admin. onCreate draws the group passed in
 * the intent and requests the admin's info; every request is queued on MainService and its answer
 * returns through refresh, which switches on msg.what. The admin answer sets isGroupAdmin by
 * comparing the admin uid with the stored "gid" preference, and initData then rebuilds the header
 * and the button text. Leaving is a chain of steps: the apply window, an employee-id lookup, a
 * status update, then an XMPP notice to the admin whose id is cached in chatAdmin. Transfer goes
 * through a contact picker and onActivityResult, then notifies the new admin over XMPP.
 */
package com.quavidor.bangbang.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.TaskContactActivity;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.GroupEvent;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.ReconnectService;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.EditApplyWindow;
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
import com.quavidor.lib.util.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

public class GroupDetailActivity extends BaseActivity {

	private TextView mTvName, mTvAdmin, mTvEmail, mTvType;
	private ImageView mIvLogo;
	private HeaderLayout mHeader;
	private CommonPageView mCommonPageView;
	private LinearLayout mContentLayout;
	private Button mBtQuit;
	/**
	 * Stays false until the admin-info answer matches the current user's "gid"; it picks both the
	 * header style in initData and whether the bottom button transfers or leaves.
	 */
	private boolean isGroupAdmin = false;
	/**
	 * Read from the intent extra "group"; onResume, initData and the request helpers read it
	 * directly, so they expect the extra to be present.
	 */
	private GroupEntity group;

	/**
	 * Matched in onActivityResult to recognise the contact picker's answer.
	 */
	private static int REQUEST_CODE_CONTACT = 10;

	private GroupDaoI mGroupDao;
	private UserInfoDaoI mUserInfoDao;
	private EditApplyWindow mApplyWindow;
	private Chat mChat;
	/**
	 * Filled from the admin-info answer or from the local row in checkGroupInfo, and read before
	 * the exit notice is sent; a group with no entry is treated as id 0, which blocks the apply
	 * commit.
	 */
	private Map<Integer, Integer> chatAdmin;// <groupId , xmppAdminId>
	private String exitReason;

	/**
	 * Admin name and email from the last admin-info answer, handed to the edit screen.
	 */
	private String mRealName, mEmail;
	/**
	 * adminUser is the last successful admin-info answer; transferUser is the contact picked for
	 * transfer; both are read when the transfer answer arrives.
	 */
	private UserInfoEntity adminUser, transferUser;
	private GroupEvent mGroupEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupDao = MainApplication.getInstance().getGroupDao();
		mUserInfoDao = MainApplication.getInstance().getUserDao();
		// Built once and reused for every leave attempt; its commit listener is set in initView.
		mApplyWindow = new EditApplyWindow(this);
		mApplyWindow.setTitle(getString(R.string.group_send_apply));
		chatAdmin = new HashMap<Integer, Integer>();
		setContentView(R.layout.activity_group_detail);

		// If the extra is absent, the views are bound but nothing is drawn or requested.
		group = (GroupEntity) getIntent().getSerializableExtra("group");
		initView();
		if (group != null) {
			mCommonPageView.init(CommonPageView.PageType.PAGE_LOADING);
			mCommonPageView.setPageLoading(getString(R.string.loading));
			// Fills the hidden content from the cached entity so it is ready when the loading page
			// is swapped out.
			initData();
			showCommonPage(true);
			// Its answer in refresh decides isGroupAdmin and calls initData again.
			getGroupAdminInfo(group.getId());
		}
	}

	@Override
	protected void onResume() {
		// When the "is_modify_group_info" flag is set, group info is reloaded and the flag
		// cleared, so each raised flag triggers one reload.
		boolean isShouldFresh = PreferencesUtils.getBoolean(
				getApplicationContext(), "is_modify_group_info");
		if (isShouldFresh) {
			showCommonPage(true);
			getGroupUserInfo(group.getId());
			PreferencesUtils.putBoolean(getApplicationContext(),
					"is_modify_group_info", false);
		}
		super.onResume();
	}

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// Closed first because the transfer and status-update requests open a dialog that the user
		// cannot cancel.
		dismissLoadingDialog();

		// Only errorCode 1000 counts as success; every other code ends here without reaching the
		// switch.
		if (msg.errorCode != 1000) {
			// Code 300 with no network shows the network toast and marks the admin labels failed
			// only for the admin-info task; any other error marks them failed whatever task it
			// was.
			if (msg.errorCode == 300
					&& !NetStateUtils
							.hasNetWorkConnection(getApplicationContext())) {
				showCustomToast(R.string.net_error);
				if (msg.what == RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO) {
					mTvAdmin.setText("加载失败");
					mTvEmail.setText("加载失败");
				}
			} else {
				mTvAdmin.setText(getString(R.string.group_detail_fail));
				mTvEmail.setText(getString(R.string.group_detail_fail));
			}
			// Switches back to the content and redraws from the cached group so the screen does
			// not stay on the loading page.
			showCommonPage(false);
			initData();
			return;
		}
		switch (msg.what) {
		case RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO:
			UserInfoEntity userInfo = (UserInfoEntity) msg.obj;
			if (userInfo.isOk()) {
				adminUser = userInfo;
				// Storing the admin uid and XMPP id in the local row lets checkGroupInfo find them
				// later without another request.
				mGroupDao.updateGroupAdminUser(group.getId(),
						userInfo.getUid(), userInfo.getXmppId());
				chatAdmin.put(group.getId(), userInfo.getXmppId());
				mTvAdmin.setText(userInfo.getRealName());
				mTvEmail.setText(userInfo.getEmail());
				showCommonPage(false);

				// The current user counts as admin when the stored "gid" equals the admin uid
				// returned.
				String ep = PreferencesUtils.getString(this, "gid", "");
				if (ep.equals(userInfo.getUid())) {
					isGroupAdmin = true;
				} else {
					isGroupAdmin = false;
				}

				mRealName = userInfo.getRealName();
				mEmail = userInfo.getEmail();

			} else {
				showLoadingError();
				isGroupAdmin = false;
			}
			// Runs after both branches so the header and button text follow the new isGroupAdmin.
			initData();
			break;
		case RequestTaskConstant.TASK_GROUP_GET_GROUP_INFO:
			GroupEntity groupInfo = (GroupEntity) msg.obj;
			if (groupInfo.isOk()) {
				showCommonPage(false);
				mTvName.setText(groupInfo.getName());
				mTvType.setText(GroupEntity.GroupType.getGroupTypeString(this, groupInfo.getGroupType().getType()));
				MainApplication
						.getInstance()
						.getImageCache()
						.displayImage(groupInfo.getGroupPic(), mIvLogo,
								AppConfig.getCommonImageViewOptions());
				// Copying into the in-memory group keeps later initData calls and the edit
				// screen's extra in step with the server.
				group.setName(groupInfo.getName());
				group.setGroupPic(groupInfo.getGroupPic());
				group.setGroupType(groupInfo.getGroupType());

				mGroupDao.updateGroupInfo(groupInfo.getId(),
						groupInfo.getName(), groupInfo.getGroupType(),
						groupInfo.getGroupPic());
				// Other listeners on the default bus are told the group info changed.
				EventBus.getDefault().post(
						new RefreshEvent(true,
								RefreshEvent.RefreshType.REFRESH_GROUP_INFO));
			} else {
				showLoadingError();
			}

			break;
		case RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO:
			UserInfoEntity userInfos = (UserInfoEntity) msg.obj;
			if (userInfos.isOk()) {
				// msg.arg1 is used as the group id here and again in updateUserStatus.
				mGroupDao.updateCurrentUserEmployeeId(msg.arg1,
						userInfos.getEmployeeId());
				if (group != null) {
					GroupEntity gp = mGroupDao.getDataById(group.getId());
					String ep = PreferencesUtils
							.getString(this, "gid", "");
					// Checked again on the answer: if the stored admin uid is the current user,
					// leaving is refused and the apply window closed.
					if (gp != null && gp.getAdminUserUId() != null
							&& gp.getAdminUserUId().equals(ep)) {
						showCustomToast(R.string.setting_group_admin_not_exit);
						if (mApplyWindow.isShowing()) {
							mApplyWindow.dismiss();
						}
						return;
					}
					// Sends status 4 together with the employee id just returned.
					updateUserStatus(4,
							userInfos.getEmployeeId(), msg.arg1);
				}
			} else {
				showCustomToast(R.string.setting_group_quit_fail);
			}
			break;
		case RequestTaskConstant.TASK_GROUP_UPDATE_USER_STATE:
			SimpleResultEntity result = (SimpleResultEntity) msg.obj;
			if (result.isStatusOk()) {
				showCustomToast(R.string.setting_group_quit_success);

				// An id of 0 means no admin XMPP id was cached; then no notice or GroupEvent is
				// sent, though the success toast shows and the button is hidden.
				int xmppId = 0;
				if (chatAdmin.containsKey(group.getId())) {
					xmppId = chatAdmin.get(group.getId());
				}

				PreferencesUtils.putBoolean(getApplicationContext(),
						"is_should_fresh_setting_group", true);

				if (xmppId != 0 && group != null) {
					// The notice text is the user's real name and the group name separated by '#'
					// markers, typed GROUP_EXIT_APPLY.
					sendMessage(
							xmppId,
							group.getId(),
							PreferencesUtils.getString(this,
									"realname", "") + "#申请退出圈子#"
									+ group.getName() + "#", NoticeEntity.DetailNoticeType.GROUP_EXIT_APPLY);
					mGroupEvent = new GroupEvent();
					mGroupEvent.setGroupInfo(group);
					mGroupEvent.setJoin(false);
					EventBus.getDefault().post(mGroupEvent);
				}
				mBtQuit.setVisibility(View.GONE);
			} else {
				showCustomToast(R.string.setting_group_quit_fail);
			}
			break;
		case RequestTaskConstant.TASK_GROUP_TRANSFER_GROUP_ADMIN:
			SimpleResultEntity results = (SimpleResultEntity) msg.obj;
			if (results.isStatusOk()) {
				// transferUser was set in onActivityResult before the request was queued.
				if (transferUser != null) {
					if (adminUser != null) {
						// Drops the old admin's user row and the group's local row, then redraws
						// the screen as a non-admin showing the new admin's name and email.
						mUserInfoDao.deleteByEmployeeId(adminUser
								.getEmployeeId());
					}
					mGroupDao.deleteById(group.getId());
					isGroupAdmin = false;
					mTvAdmin.setText(transferUser.getRealName());
					mTvEmail.setText(transferUser.getEmail());
					initData();

					PreferencesUtils.putBoolean(getApplicationContext(),
							"is_should_fresh_setting_group", true);

					GroupEvent event = new GroupEvent();
					event.setJoin(false);
					EventBus.getDefault().post(event);
					mBtQuit.setVisibility(View.GONE);

					// Notifies the new admin with type GROUP_EXIT_GROUP.
					sendMessage(transferUser.getXmppId(), group.getId(),
							PreferencesUtils.getString(this, "realname", "") + "#已经将群#"
									+ group.getName() + "#转让给您",
							NoticeEntity.DetailNoticeType.GROUP_EXIT_GROUP);
				}
				// The success toast shows even when transferUser is null.
				showCustomToast("转让圈子成功");
			} else {
				showCustomToast("转让圈子失败");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		mTvName = (TextView) findViewById(R.id.group_detail_tv_name);
		mTvAdmin = (TextView) findViewById(R.id.group_detail_tv_admin);
		mTvEmail = (TextView) findViewById(R.id.group_detail_tv_email);
		mTvType = (TextView) findViewById(R.id.group_detail_tv_type);
		mIvLogo = (ImageView) findViewById(R.id.group_detail_iv_logo);
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
		mCommonPageView = (CommonPageView) findViewById(R.id.common_page);
		mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
		mBtQuit = (Button) findViewById(R.id.group_bt_quit);

		// An admin opens the contact picker for this group without their own entry; a member has
		// the local row checked and then gets the apply window.
		mBtQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check 管理员是否存在
				if (isGroupAdmin) {
					Intent intent = new Intent(GroupDetailActivity.this,
							TaskContactActivity.class);
					intent.putExtra("showOwn", false);
					intent.putExtra("groupId", group.getId());
					startActivityForResult(intent, REQUEST_CODE_CONTACT);
				} else {
					if (group != null) {
						GroupEntity gp = mGroupDao
								.getDataById(group.getId());
						// With no local row, admin info is requested and the window still opens;
						// commit then fails with the quit-fail toast until the answer fills
						// chatAdmin.
						if (gp != null) {
							// False only when the stored admin is the current user.
							if (!checkGroupInfo(gp)) {
								showCustomToast(R.string.setting_group_admin_not_exit);
								if (mApplyWindow.isShowing()) {
									mApplyWindow.dismiss();
								}
								return;
							}
						} else {
							getGroupAdminInfo(group.getId());
						}

						mApplyWindow.showAtLocation(mContentLayout,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
		});

		mApplyWindow
				.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {

					@Override
					public void onCommitClicked(View v, String text) {
						// Empty text is rejected; otherwise a cached admin XMPP id is required
						// before the employee-id request is queued and the window closed.
						if (TextUtils.isEmpty(text)) {
							showCustomToast(getString(R.string.group_input_null));
							return;
						} else {
							int xmppId = 0;
							if (chatAdmin.containsKey(group.getId())) {
								xmppId = chatAdmin.get(group.getId());
							}
							if (xmppId == 0 || group == null) {
								showCustomToast(R.string.setting_group_quit_fail);
								return;
							} else {
								getEmployeeId(group.getId());
								exitReason = text;
								mApplyWindow.dismiss();
							}
						}
					}
				});
	}

	@Override
	public void initData() {
		if (isGroupAdmin) {
			mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
			mHeader.setTitleLeftButtonAndRightButton(
					R.drawable.ic_action_back_bg_selector,
					new HeaderLayout.onLeftImageButtonClickListener() {

						@Override
						public void onClick() {
							finish();
						}
					}, R.drawable.ic_action_bar_edit,
					new HeaderLayout.onRightImageButtonClickListener() {

						@Override
						public void onClick() {
							Intent intent = new Intent(
									GroupDetailActivity.this,
									GroupDetailEditActivity.class);
							intent.putExtra("group", group);
							intent.putExtra("realname", mRealName);
							intent.putExtra("email", mEmail);
							startActivity(intent);
						}
					});
			mHeader.setMiddleTitle(getString(R.string.group_detail_title));
			mBtQuit.setText("转让圈子");

		} else {
			mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
			mHeader.setTitleLeftImageButton(
					getString(R.string.group_detail_title),
					R.drawable.ic_action_back_bg_selector,
					new HeaderLayout.onLeftImageButtonClickListener() {

						@Override
						public void onClick() {
							finish();
						}
					});
			mHeader.setTitleRightButtonStatus(false);
			mBtQuit.setText("退出圈子");
		}

		mTvName.setText(group.getName());
		mTvType.setText(GroupEntity.GroupType.getGroupTypeString(this,group.getGroupType().getType()));
		MainApplication.getInstance().getImageCache()
				.displayImage(group.getGroupPic(), mIvLogo, AppConfig.getCommonImageViewOptions());
		// The button is only ever made visible here, and only while the group has a local row; the
		// transfer branch deletes that row, so the button stays hidden after a transfer.
		if (mGroupDao.isExist(group.getId())) {
			mBtQuit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false only when the local row has a non-empty admin uid, a non-zero XMPP id, and
	 * that uid equals "gid". Example: uid "u1", XMPP id 42, gid "u2" caches 42 for the group and
	 * returns true. A missing uid or zero id requests admin info and still returns true.
	 */
	private boolean checkGroupInfo(GroupEntity group) {
		if (group != null) {
			String admin = group.getAdminUserUId();
			int xmppId = group.getAdminUserXmppId();
			if (!TextUtils.isEmpty(admin) && xmppId != 0) {
				String ep = PreferencesUtils.getString(
						this, "gid", "");
				if (admin.equals(ep)) {// 自己
					return false;
				}
				if (xmppId > 0) {
					chatAdmin.put(group.getId(), xmppId);
				}
			} else {
				getGroupAdminInfo(group.getId());
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CONTACT) {
			if (data == null) {
				showCustomToast("选择联系人为空，不能转让");
			} else {
				UserInfoEntity mUserEntity = (UserInfoEntity) data
						.getSerializableExtra("user");
				if (mUserEntity != null) {
					transferUser = mUserEntity;
					String ep = PreferencesUtils.getString(this,
							"gid", "");
					// Transfers from the current user's uid to the picked user's uid; the dialog
					// opened next is closed in refresh.
					transferGroupAdmin(ep, mUserEntity.getUid());
					showLoadingDialogNotCancel(getString(R.string.loading));
				} else {
					showCustomToast("选择联系人为空，不能转让");
				}
			}
		}
	}

	/**
	 * The group id goes to the server as "company_no", as in the other requests here.
	 */
	private void transferGroupAdmin(String ownerUid, String toUid) {
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(getApplicationContext(),
						"access_token", ""));
		params.put("company_no", "" + group.getId());
		params.put("owner_userguid", ownerUid);
		params.put("to_userguid", toUid);
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_TRANSFER_GROUP_ADMIN);
		MainService.addNewTask(task);
		showLogDebug("GroupJoinActivity transferGroupAdmin:" + group.getId());
	}

	private void getGroupAdminInfo(int companyNo) {
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(getApplicationContext(),
						"access_token", ""));
		params.put("company_no", "" + companyNo);
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO);
		MainService.addNewTask(task);
		showLogDebug("GroupJoinActivity getGroupAdminInfo:" + companyNo);
	}

	/**
	 * Answered in refresh under TASK_GROUP_GET_GROUP_INFO.
	 */
	private void getGroupUserInfo(final int id) {
		RequestParams params = new RequestParams();
		params.put("company_no", "" + id);
		params.put("access_token",
				PreferencesUtils.getString(getApplicationContext(),
						"access_token", ""));

		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_INFO);
		MainService.addNewTask(task);
		showLogDebug("GroupDetailActivity: getSearchResult:" + id);
	}

	/**
	 * Sends the current user's uid; the group id is also put in the task param map under
	 * "groupId".
	 */
	private void getEmployeeId(int groupId) {
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(this, "access_token", ""));
		params.put("user_guid",
				PreferencesUtils.getString(this, "gid", ""));
		params.put("company_no", "" + groupId);
		TaskEntity task = new TaskEntity(this);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("groupId", groupId);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO);
		MainService.addNewTask(task);
		showLogDebug("SettingGroupActivity getEmployeeId:" + groupId);
	}

	private void updateUserStatus(int status, String employeeId, int groupId) {
		// Opened before queueing and closed at the top of refresh.
		showLoadingDialogNotCancel(getString(R.string.loading));
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(this, "access_token", ""));
		params.put("status", "" + status);
		params.put("employee_guid", employeeId);
		TaskEntity task = new TaskEntity(this);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("groupId", groupId);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_UPDATE_USER_STATE);
		MainService.addNewTask(task);
		showLogDebug("SettingGroupActivity updateUserStatus:"
				+ status + " " + groupId);
	}

	/**
	 * The retry re-requests group info, not admin info, and switches the page back to loading.
	 */
	private void showLoadingError() {
		showCommonPage(true);
		mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
		mCommonPageView.setPageError(getString(R.string.loading_error), getString(R.string.loading_again),
				new CommonPageView.OnSettingClickListener() {

					@Override
					public void onClick() {
						getGroupUserInfo(group.getId());
						mCommonPageView
								.init(CommonPageView.PageType.PAGE_LOADING);
						mCommonPageView
								.setPageLoading(getString(R.string.contact_loading_list));
					}
				});
	}

	/**
	 * true shows the status page and hides the content, false the reverse, so one of the two is
	 * visible at a time.
	 */
	private void showCommonPage(boolean flag) {
		if (flag) {
			mCommonPageView.setVisibility(View.VISIBLE);
			mContentLayout.setVisibility(View.GONE);
		} else {
			mCommonPageView.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the JID as the numeric id, "@" and the XMPP service name, keeps the new chat in mChat
	 * for sendMsg, and carries the group id and notice type in the entity's file time and file
	 * length fields.
	 */
	private void sendMessage(int sendTo, int groupId, String content,NoticeEntity.DetailNoticeType type) {
		String mChatTo = sendTo + "@" + com.quavidor.bangbang.xmpp.util.XmppConstant.XMPP_SEIVICE_NAME;
		if (mChatTo != null) {
			mChat = XmppConnectionManager.getInstance().getConnection()
					.getChatManager().createChat(mChatTo, null);
			SendMsgEntity msg = new SendMsgEntity();
			msg.setChatType(ChatType.TYPE_P2P);
			msg.setContent(content);
			msg.setMsgType(MsgType.TYPE_GROUP);
			msg.setFileTime(groupId);
			msg.setFileLength(type.getType());
			msg.setToUserNo(sendTo);
			sendMsg(msg);
		}
	}

	/**
	 * Serialises the entity to XML as the body; true only when the send returns, while an
	 * exception starts ReconnectService with "action_reconnect" and returns false.
	 */
	protected boolean sendMsg(SendMsgEntity msg) {
		boolean res = false;
		Message message = new Message();
		message.setBody(XmppStringMsgUtils.getXmlFromMsg(msg));
		if (null != mChat) {
			try {
				mChat.sendMessage(message);
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				ReconnectService.startService("action_reconnect",
						this);
				showLogError("send message fail " + e.getMessage());
				return res;
			}
			showLogDebug("GroupJoinActivity " + message.getBody());
		} else {
			showLogError("send message fail Chat is null");
		}
		return res;
	}
}
