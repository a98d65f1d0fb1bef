/*
 * Edits a contact's profile and status, starting from the user entity and status index passed in
 * the launching intent, and sends changes to the server as queued tasks. onCreate reads the
 * extras, initView binds the views, and initData fills them and wires the save button. The sex and
 * status dialogs change only in-memory state until the user saves. Saving checks the mobile
 * number, queues a status task if the status differs, and queues a profile task if any field
 * differs. refresh takes the results; on a successful profile save it writes the local database,
 * posts an update event and reopens the detail screen.
 */
package com.quavidor.bangbang.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.RegexUtils;
import com.quavidor.lib.util.TextUtils;

import de.greenrobot.event.EventBus;

public class ContactDetailEditActivity extends BaseActivity {

	private EditText mEtName,mEtMobile,mEtQq,mEtWeixin;
	private TextView mTvSign, mTvEmail, mTvId,mTvStatus,mTvUserSex;
	private View mStatus;
	private HeaderLayout mHeader;
	private SimpleStringAdapter adapter;
	private SimpleListDialog mSimpleListDialog;
	/**
	 * mInitSex keeps the sex at load time; mModifySex follows the dialog choice and is written
	 * back to the entity only after a successful save.
	 */
	private UserInfoEntity.SexType mInitSex = UserInfoEntity.SexType.MALE,mModifySex = UserInfoEntity.SexType.MALE;
	private UserInfoDaoI userDao;
	private UserInfoEntity userInfo;
	/**
	 * Both are indexes into the user_status string array; status is what the server last
	 * confirmed, newStatus is what the dialog picked.
	 */
	private int status,newStatus;
	private ChatUserDaoI mChatUserDao;
	/**
	 * Set when a profile request is queued and cleared by any profile result, so repeated taps on
	 * save send only one request.
	 */
	private boolean isModify = false;
	/**
	 * Trimmed field values captured by isChanged; commitUserInfo sends them and refresh copies
	 * them into the entity, so isChanged must run first.
	 */
	private String name,mobile,qq,weixin ;
	/**
	 * Milliseconds taken at submit time; both the request and the local entity use it divided by
	 * 1000, so the two timestamps match.
	 */
	private long updateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail_edit);
		adapter = new SimpleStringAdapter(this);
		userDao = MainApplication.getInstance().getUserDao();
		mChatUserDao = MainApplication.getInstance().getChatUserDao();
		userInfo = (UserInfoEntity) getIntent().getSerializableExtra("user");
		// Defaults to index 1 when the extra is missing; it later indexes the user_status array
		// directly.
		status = getIntent().getIntExtra("status", 1);
		newStatus = status;
		// initView must run before initData, which uses the views it binds.
		initView();
		initData();
	}

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// A profile result, success or failure, clears the in-flight flag so the user can save again.
		if (msg.what != RequestTaskConstant.TASK_GROUP_UPDATE_USER_STATE) {
			dismissLoadingDialog();
			isModify = false;
		}
		// Both task kinds share this branch, so each case reads its own result from msg.obj.
		if (msg.errorCode == 1000) {// 服务端成功
			switch (msg.what) {

			case RequestTaskConstant.TASK_GROUP_UPDATE_USER_STATE: // 修改用户角色状态
				SimpleResultEntity modifyResult1 = (SimpleResultEntity) msg.obj;
				if(modifyResult1.isStatusOk()){
					// The confirmed status moves forward only on success, so a failed change is
					// sent again on the next save.
					status = newStatus;
					showCustomToast(R.string.contact_manager_join_success);
				}
				else{
					showCustomToast(R.string.contact_manager_join_fail);
				}
				break;
			case RequestTaskConstant.TASK_GROUP_MODIFY_USER_INFO: // 修改用户信息
				SimpleResultEntity modifyResult = (SimpleResultEntity) msg.obj;
				if(modifyResult.isStatusOk()){
					showCustomToast(R.string.contact_detail_modify_success);
					userInfo.setRealName(name);
					userInfo.setSex(mModifySex);
					userInfo.setMobile(mobile);
					userInfo.setQq(qq);
					userInfo.setWeixin(weixin);
					// Stored in seconds, the same value commitUserInfo sent; for example 12345 ms
					// becomes 12.
					userInfo.setUpdateTime(updateTime/1000);
					userDao.update(userInfo);
					mChatUserDao.insert(ChatUserEntity.getChatUser(userInfo));
					EventBus.getDefault().post(new NoticeEvent(true, NoticeEvent.NoticeType.TYPE_CONTACT_UPDATE));
					PreferencesUtils.putBoolean(this, "is_modify_contact", true);
					// The edited entity goes back to the detail screen with the admin and edit
					// flags, and this screen closes.
					Intent intent =  new Intent(getApplicationContext(), ContactDetailActivity.class);
					intent.putExtra("user", userInfo);
					intent.putExtra("admin", true);
					intent.putExtra("edit", true);
					startActivity(intent);
					finish();
				}
				else{
					showCustomToast(getString(R.string.contact_detail_modify_fail)+modifyResult.getMessage());
				}
				 
				break;
				
			default:
				break;
			}

		} else {
			// Error 300 is shown as a network error only when the device really has no connection;
			// every other failure, including a failed status change, gets the generic failure
			// toast.
			if (msg.errorCode == 300
					&& !NetStateUtils.hasNetWorkConnection(this)) {
				showCustomToast(R.string.net_error);
			} else {
				showCustomToast(R.string.contact_detail_modify_fail);
			}
		}

	}

	@Override
	public void initView() {
		mEtName = (EditText) findViewById(R.id.contact_detali_name);
		mTvSign = (TextView) findViewById(R.id.contact_detali_sign);
		mEtMobile = (EditText) findViewById(R.id.contact_detali_mobile);
		mEtQq = (EditText) findViewById(R.id.contact_detali_qq);
		mEtWeixin = (EditText) findViewById(R.id.contact_detali_weixin);
		mTvEmail = (TextView) findViewById(R.id.contact_detali_email);
		mTvId = (TextView) findViewById(R.id.contact_detail_id);
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
		mTvStatus = (TextView) findViewById(R.id.contact_detail_status);
		mStatus = findViewById(R.id.contact_detail_status_layout);
		mTvUserSex = (TextView) findViewById(R.id.contact_detali_sex);
	}

	@Override
	public void initData() {
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
		mHeader.setTitleLeftButtonAndRightButton(R.drawable.ic_action_back_bg_selector,
				new HeaderLayout.onLeftImageButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				}, R.drawable.ic_ok, new HeaderLayout.onRightImageButtonClickListener() {
					@Override
					public void onClick() {
						mobile = mEtMobile.getText().toString().trim();
						// An empty mobile is accepted as well as a valid mobile number.
						if (TextUtils.isEmpty(mobile) || RegexUtils.isMobileNumber(mobile)) {
							// The status change is sent separately, whether or not any profile
							// field changed.
							if (status != newStatus) {
								updateUserStatus(newStatus, userInfo.getEmployeeId());
							}
							if (!isChanged()) {
								showCustomToast(R.string.contact_detail_not_changed);
							} else {
								// A request is already in flight, so only the loading dialog is
								// shown again and nothing new is queued.
								if (isModify) { // 正在提交
									showLoadingDialog(getString(R.string.contact_detail_modify_loading));
								} else {
									isModify = true;
									showLoadingDialog(getString(R.string.contact_detail_modify_loading));
									commitUserInfo();
								}
							}

						} else {
							showCustomToast(R.string.contact_detail_phone_error);
							mEtMobile.requestFocus();
						}
					}
				});

		mHeader.setMiddleTitle(getString(R.string.contact_detail_edit_title));
		mTvUserSex.setOnClickListener(this);
		mInitSex = userInfo.getSex();
		mModifySex = userInfo.getSex();
		// Any sex other than MALE or FEMALE shows the "none" label.
		if(userInfo.getSex() == UserInfoEntity.SexType.MALE){
			mTvUserSex.setText(getString(R.string.setting_male));
		}
		else if(userInfo.getSex() == UserInfoEntity.SexType.FEMALE){
			mTvUserSex.setText(getString(R.string.setting_female));
		}
		else{
			mTvUserSex.setText(getString(R.string.setting_sex_none));
		}
		mEtName.setText(userInfo.getRealName());
		mTvEmail.setText(userInfo.getEmail());
		mEtMobile.setText(userInfo.getMobile());
		mEtQq.setText(userInfo.getQq());
		mEtWeixin.setText(userInfo.getWeixin());
		mTvSign.setText(userInfo.getSign());
		String bangNo = userInfo.getUserNo();
		// A user number that contains "@" is not shown, so the id field is left empty.
		if(!bangNo.contains("@")){
			mTvId.setText(bangNo);
		}else{
			mTvId.setText("");
		}
		mStatus.setOnClickListener(this);
		String[] statusStr = getResources().getStringArray(R.array.user_status);
		mTvStatus.setText(statusStr[status]);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.contact_detali_sex:
			showModifySexDialog();
			break;
			
		case R.id.contact_detail_status_layout:
			showSelectTypeDialog();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Compares the trimmed inputs with the entity's stored values. A null stored value never
	 * equals the text, so it counts as a change.
	 */
	private boolean isChanged(){
		name = mEtName.getText().toString().trim();
		mobile = mEtMobile.getText().toString().trim();
		qq = mEtQq.getText().toString().trim();
		weixin = mEtWeixin.getText().toString().trim();
		return 	!name.equals(userInfo.getRealName())  ||  
				!mobile.equals(userInfo.getMobile()) || 
				mInitSex != userInfo.getSex() ||
				!qq.equals(userInfo.getQq()) ||
				!weixin.equals(userInfo.getWeixin());
	}

	private void showSelectTypeDialog() {
		mSimpleListDialog = new SimpleListDialog(this);
		final String[] strs = getResources().getStringArray(R.array.user_status);
		// The adapter is shared with the sex dialog, so it is cleared before it is refilled.
		adapter.clear();
		for (int i = 0; i < strs.length; i++) {
			StringEntity se = new StringEntity(strs[i]);
			adapter.add(se);
		}
		mSimpleListDialog.setTitle(getString(R.string.contact_manager_user_status));
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(adapter);
		mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
			@Override
			public void onItemClick(int position) {
				mTvStatus.setText(strs[position]);
				// The position becomes the new status index; nothing is sent until the save button
				// is tapped.
				newStatus = position;
			}
		});
		mSimpleListDialog.show();
	}

	private void showModifySexDialog() {
		mSimpleListDialog = new SimpleListDialog(this);
		final String[] strs = getResources().getStringArray(R.array.setting_sex);
		adapter.clear();
		for (int i = 0; i < strs.length; i++) {
			StringEntity se = new StringEntity(strs[i]);
			adapter.add(se);
		}
		mSimpleListDialog.setTitle(getString(R.string.setting_modify_sex_select));
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(adapter);
		mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Positions 0, 1 and 2 map to MALE, FEMALE and NONE, which assumes that order in
				// the setting_sex array; any other position is ignored.
				switch (position) {
				case 0:
					// The entity changes in memory right away; commitUserInfo reads the sex from
					// it.
					userInfo.setSex(UserInfoEntity.SexType.MALE);
					mModifySex = UserInfoEntity.SexType.MALE;
					mTvUserSex.setText(getString(R.string.setting_male));
					break;
				case 1:
					userInfo.setSex(UserInfoEntity.SexType.FEMALE);
					mModifySex = UserInfoEntity.SexType.FEMALE;
					mTvUserSex.setText(getString(R.string.setting_female));
					break;
				case 2:
					userInfo.setSex(UserInfoEntity.SexType.NONE);
					mModifySex = UserInfoEntity.SexType.NONE;
					mTvUserSex.setText(getString(R.string.setting_sex_none));
					break;
				default:
					break;
				}
			}
		});
		mSimpleListDialog.show();
	}
	
	private void commitUserInfo() {
		updateTime = System.currentTimeMillis();
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this,
				"access_token", ""));
		params.put("user_guid", PreferencesUtils.getString(this,
				"gid", ""));
		params.put("employee_guid", userInfo.getEmployeeId());
		params.put("real_name", name);
		// The sex is sent as its numeric type from the entity, which already holds the dialog
		// choice.
		params.put("sex", userInfo.getSex().getType() + "");
		// The phone is sent unchanged from the entity, since this screen has no field for it.
		params.put("phone", userInfo.getPhone());
		params.put("mobile", mobile);
		params.put("QQ", qq);
		params.put("weixin", weixin);
		params.put("updated", updateTime/1000 + "");
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_MODIFY_USER_INFO);
		MainService.addNewTask(task);
		showLogDebug("GroupJoinActivity commitUserInfo:" + params.toString());
	}
	
	
	/**
	 * The parameter status hides the field of the same name; refresh updates the field only when
	 * the server confirms the change.
	 */
	private void updateUserStatus(int status,String employeeId) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this,
				"access_token", ""));
		params.put("status", status+"");
		params.put("employee_guid", employeeId);
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		// This result does not touch isModify or the loading dialog, because refresh skips both
		// for this task id.
		task.setTaskID(RequestTaskConstant.TASK_GROUP_UPDATE_USER_STATE);
		MainService.addNewTask(task);
		showLogDebug("GroupJoinActivity updateUserStatus:" + params.toString());
	}
}
