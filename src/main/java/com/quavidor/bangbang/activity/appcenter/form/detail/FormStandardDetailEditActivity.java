/*
 * Shows a screen that creates a new approval form, or edits one still waiting for submission, and
 * sends it to the server through queued tasks. onCreate reads the mode and entity from the intent
 * and keeps a copy, then initData loads the workflow list from the local cache, or asks the server
 * for it when the cache is empty or old, and wires up the header buttons. The confirm button
 * checks the inputs into mFormStandardEntity, fetches the employee ID first if it is missing, and
 * then calls sendForm. Each server reply comes back through refresh, which caches the data, may
 * upload the chosen attachment, broadcasts a RefreshEvent and closes the screen.
 */
package com.quavidor.bangbang.activity.appcenter.form.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.FormStandardDaoI;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.db.dao.WorkflowDaoI;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.entity.WorkflowEntity;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.UploadService;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.entity.SpinnerItem;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FormStandardDetailEditActivity extends BaseActivity {
	private static final int ACTION_GET_FILE = 0;
	private static final int ACTION_GET_USER = 1;
	public static final int ADD_NEW = 0;
	public static final int MODIFY = 1;
	private HeaderLayout mHeader;
	private View mAnnex;
	private EditText mEtDescription;
	private TextView mTvAnnex;
	private Spinner mWorkflowSpinner;
	private String mDescription;
	private String mTitle;
	private int mCompanyNo;
	private String mFlowId;
	private TextView mTvTitle1;
	private TextView mTvTitle2;
	private TextView mTvTitle3;
	/**
	 * Mode read from the "type" extra, either ADD_NEW or MODIFY; it picks the header title, the
	 * task ID in sendForm and the error text in refresh.
	 */
	private int type = ADD_NEW;
	/**
	 * Absolute path of the attachment picked in onActivityResult; it is uploaded only after a
	 * create succeeds, and only if the file still exists then.
	 */
	private String filePath = null;
	private FormStandardDaoI mFormStandardDao;
	private boolean isAttachmentTask = false;
	private FormStandardEntity mFormStandardEntity;
	private int currentId;
	private UserInfoDaoI mUserDao;
	private ChatUserDaoI mChatUserDao;
	private WorkflowDaoI mWorkflowDao;
	/**
	 * Snapshot taken in onCreate before any edits; in MODIFY mode it is compared with the edited
	 * entity so that an unchanged form is not resubmitted.
	 */
	private FormStandardEntity mEntityCopy;
	PushUtils push;
	private PropertyDaoI mPropertyDao;
	/**
	 * Time of the last workflow download as stored in the property table, or null if the list has
	 * never been downloaded.
	 */
	private String lastUpdateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		push = new PushUtils();
		mUserDao = MainApplication.getInstance().getUserDao();
		mFormStandardDao = MainApplication.getInstance().getFormStandardDao();
		mChatUserDao = MainApplication.getInstance().getChatUserDao();
		mWorkflowDao = MainApplication.getInstance().getWorkflowDao();
		mPropertyDao = MainApplication.getInstance().getPropertyDao();
		setContentView(R.layout.activity_form_standard_detail_edit);
		type = getIntent().getIntExtra("type", ADD_NEW);
		mFormStandardEntity = (FormStandardEntity) getIntent().getSerializableExtra("entity");
		// The copy is made before initData so it holds the values as they arrived, not the values
		// the checks write in later.
		mEntityCopy = new FormStandardEntity(mFormStandardEntity);
		initView();
		initData();
	}

	@Override
	public void initView() {
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
		mWorkflowSpinner = (Spinner) findViewById(R.id.form_standard_detail_info_sp_workflow);
		mEtDescription = (EditText) findViewById(R.id.form_standard_detail_info_et_description);
		mTvTitle1 = (TextView) findViewById(R.id.form_standard_detail_info_tv_name_title);
		mTvTitle2 = (TextView) findViewById(R.id.form_standard_detail_info_tv_name_description);
		mTvTitle3 = (TextView) findViewById(R.id.form_standard_detail_info_tv_add_annex_title);
		mAnnex = findViewById(R.id.form_standard_detail_info_annex_layout);
		mTvAnnex = (TextView) findViewById(R.id.form_standard_detail_info_tv_add_annex);
	}

	@Override
	public void initData() {
		mCompanyNo = PreferencesUtils.getInt(FormStandardDetailEditActivity.this,
				"current_group",0);
		lastUpdateTime = mPropertyDao.getValue("bangbang.form.standard.list.workflow.last_update_time");
		int hours = 0;
		// The age comes from getTimeSpanMinutes between now and the stored time; with no stored
		// time it stays 0, so only an empty cache can trigger a download.
		if(lastUpdateTime!=null){
			hours = MyTimeUtils.getTimeSpanMinutes(System.currentTimeMillis(),
					Long.parseLong(lastUpdateTime));
		}
		// The list is downloaded when this company has no cached workflows or the age is above 9;
		// otherwise the cached list fills the spinner at once.
		if(mWorkflowDao.isEmpty(mCompanyNo)||hours>9){
			getWorkflow();
		}else{
			bindWorkflow();
		}
		if (type == ADD_NEW) {
			currentId = 0;
			// A create always starts from a fresh entity, whatever came in the "entity" extra.
			mFormStandardEntity = new FormStandardEntity();
			hideTitle();
		} else {
			// Attachments can be added only when creating, because the upload in refresh runs only
			// on a successful create reply.
			mAnnex.setVisibility(View.GONE);
			showTitle();
			setData();
		}
		mAnnex.setOnClickListener(this);
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
		mHeader.setTitleLeftButtonAndRightButton(R.drawable.ic_delete, new HeaderLayout.onLeftImageButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		}, R.drawable.ic_ok, new HeaderLayout.onRightImageButtonClickListener() {

			@Override
			public void onClick() {
				if (type == ADD_NEW) {
					if (checkParams()) {// 本文格式验证通过
						showLoadingDialogNotCancel("正在创建流程审批，请稍等...");
						// The loading dialog stays open while the employee ID is fetched; the
						// TASK_GROUP_GET_COMPANY_USER_INFO branch of refresh fills the ID in and
						// then calls sendForm itself.
						if (TextUtils.isEmpty(mFormStandardEntity.getCreateEmployeeId())) {// 审批人员ID无效，需要重新获取				
								getEmployeeId();
						} else {
							sendForm(mFormStandardEntity);
						}
					}
				} else {
					// Only a form in WAIT_SUBMIT status can be edited; any other status just shows
					// a toast.
					if (mFormStandardEntity.getStatus() != FormStandardEntity.FormStandardStatus.WAIT_SUBMIT) {
						showCustomToast("无法修改当前流程审批");
					} else {
						if (checkModifyParams()) {
							// checkModifyParams has just written the spinner choice and the
							// description into the entity, so this equals check against the
							// onCreate snapshot sees those edits.
							if (!mEntityCopy.equals(mFormStandardEntity)) {
								showLoadingDialogNotCancel("正在修改流程审批，请稍等...");
								sendForm(mFormStandardEntity);
							} else {
								showCustomToast("流程审批没有修改，无需提交");
							}
						}
					}
				}
			}
		});
		if (type == ADD_NEW) {
			mHeader.setMiddleTitle(this.getString(R.string.form_standard_detail_title_new));
		} else {
			mHeader.setMiddleTitle(this.getString(R.string.form_standard_detail_title_edit));
		}
		if(type==MODIFY){
			mHeader.setTitltleRightText("提交");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.form_standard_detail_info_annex_layout:
			showFileChooser();
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// The workflow loading dialog is closed before the result is checked, so it also closes
		// when the request fails.
		if (RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_WORKFLOW==msg.what) {
			dismissLoadingDialog();
		}
		// Error code 1000 is treated as success; any other code goes to the failure branch below.
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			case RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO:
				UserInfoEntity userInfo = (UserInfoEntity) msg.obj;
				if (userInfo.isOk()) {
					// The employee ID is also saved to preferences, where checkParams reads it
					// next time, so later creates skip this request.
					mUserDao.insert(userInfo);
					PreferencesUtils.putString(this,
							"current_employee_id", userInfo.getEmployeeId());
					mFormStandardEntity.setCreateEmployeeId(userInfo.getEmployeeId());
					sendForm(mFormStandardEntity);
				} else {
					showCustomToast(R.string.form_standard_detail_edit_create_fail);
					dismissLoadingDialog();
				}
				break;
			case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_ADD:
				dismissLoadingDialog();
				FormStandardEntity entity = (FormStandardEntity) msg.obj;
				if (entity.isOk()) {
					currentId = entity.getId();
					mFormStandardEntity = entity;
					mFormStandardDao.insert(entity);
					// The upload is keyed by the new server-side ID, passed as a string; when the
					// file is missing the form is still created, without the attachment.
					if (filePath != null && FileUtils.isFileExist(filePath)) {
						isAttachmentTask = true;
						UploadService.startService("upload", filePath,
								UploadService.UploadType.FORM_STANDARD_ADD, "" + entity.getId(),
								FormStandardDetailEditActivity.this);
					}
					// On success a RefreshEvent is posted here and again inside finishActivity.
					EventBus.getDefault().post( new RefreshEvent(true,RefreshEvent.RefreshType.REFRESH_FORM_STANDARD));
				} else {
					showCustomToast(TextUtils.isEmpty(entity.getMessage()) ? "创建审批失败！" : entity.getMessage());
				}
				// The screen closes whether or not the server accepted the form; a rejection only
				// adds a toast.
				finishActivity();
			
				break;
			case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_UPDATE_STATUS:
				FormStandardRecordEntity record = (FormStandardRecordEntity) msg.obj;
				if (!record.isOk()) {
					showCustomToast(TextUtils.isEmpty(record.getMessage()) ? getString(R.string.form_standard_detail_edit_modify_fail) : record.getMessage());
				}
				finishActivity();
				break;
			case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_WORKFLOW:
				List<WorkflowEntity> list = (List<WorkflowEntity>) msg.obj;
				if(list!=null&&list.size()>0){
					// This timestamp is read back in initData to decide when the cached list
					// counts as old.
					mPropertyDao.set("bangbang.form.standard.list.workflow.last_update_time", System.currentTimeMillis());
					mCompanyNo = PreferencesUtils.getInt(FormStandardDetailEditActivity.this,
							"current_group",0);
					// The company's old rows are deleted before the insert, so the cache holds
					// only the latest list.
					mWorkflowDao.deleteByCompanyNo(mCompanyNo);
					mWorkflowDao.insert(list);
					bindWorkflow();
				}else{
					// An empty list means the company has no workflow to choose from, so no form
					// can be created and the screen closes.
					showCustomToast("无法新建审批,请管理员先到帮帮Web端设置流程！");
					finish();
				}
				break;
			default:
				break;
			}
		} else {
			// 无网络导致的请求失败不提示
			if(!(msg.errorCode==300&&!NetStateUtils.hasNetWorkConnection(this))){
				// The failure text depends only on the mode, not on which request failed.
				if (type == MODIFY) {
					showCustomToast(R.string.form_standard_detail_edit_modify_fail);
				} else {
					showCustomToast(R.string.form_standard_detail_edit_create_fail);
				}
			}
			if(msg.what==RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_ADD){
			}
			// A failed create or update closes the screen; a failed employee or workflow request
			// leaves it open with the dialog dismissed.
			if(msg.what==RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_ADD||msg.what==RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_UPDATE_STATUS){
				finish();
			}
			dismissLoadingDialog();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and replies with no data change nothing.
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (requestCode == ACTION_GET_FILE) {
				Uri uri = data.getData();
				// The picked URI is turned into a path; if no existing file is found there,
				// filePath keeps the bad value and a toast is shown.
				filePath = getRealPath(FormStandardDetailEditActivity.this, uri);
				if (FileUtils.isFileExist(filePath)) {
					mTvAnnex.setText(filePath);
				} else {
					showCustomToast(R.string.task_detail_edit_select_annex_fail);
				}
			} else {
				UserInfoEntity mUserEntity = (UserInfoEntity) data.getSerializableExtra("user");
				mFormStandardEntity.setManagerEmployeeId(mUserEntity.getEmployeeId());
				mFormStandardEntity.setManagerRealName(mUserEntity.getRealName());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies the inputs into mFormStandardEntity, adds the creator name, employee ID and company
	 * from preferences, and then checks in order: creator, workflow, description. The first
	 * failure shows its toast and returns false, but the entity keeps the values written so far.
	 */
	private boolean checkParams() {
		boolean isOk;
		mDescription = mEtDescription.getText().toString().trim();
		// With no active workflow the spinner has no selection, and the title check below refuses.
		SpinnerItem workflow = (SpinnerItem) mWorkflowSpinner.getSelectedItem();
		mTitle = workflow == null ? "" : workflow.getText();
		mFlowId = workflow == null ? "" : workflow.getValue();
		mFormStandardEntity.setTitle(mTitle);
		mFormStandardEntity.setDescription(mDescription);
		mFormStandardEntity.setCreateRealName(PreferencesUtils.getString(FormStandardDetailEditActivity.this,
				"realname", ""));
		mFormStandardEntity.setCreateEmployeeId(PreferencesUtils.getString(FormStandardDetailEditActivity.this,
				"current_employee_id", ""));
		mFormStandardEntity.setCompanyNo(PreferencesUtils.getInt(FormStandardDetailEditActivity.this,
				"current_group"));
		mFormStandardEntity
				.setFlowId(mFlowId);
		if (TextUtils.isEmpty(mFormStandardEntity.getCreateEmployeeId())
				|| TextUtils.isEmpty(mFormStandardEntity.getCreateRealName())) {
			showCustomToast(R.string.form_standard_detail_edit_error_user_not_select);
			isOk = false;
		} else if(TextUtils.isEmpty(mTitle)||TextUtils.isEmpty(mFlowId)){
			showCustomToast(R.string.form_standard_detail_edit_error_title);
			isOk = false;
		}else	if (TextUtils.isEmpty(mDescription)) {
			showCustomToast(R.string.form_standard_detail_edit_error_description);
			isOk = false;
		}
		else {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Works like checkParams but keeps the creator and company already on the edited entity
	 * instead of reading them from preferences.
	 */
	private boolean checkModifyParams() {
		boolean isOk;
		mDescription = mEtDescription.getText().toString().trim();
		SpinnerItem workflow = (SpinnerItem) mWorkflowSpinner.getSelectedItem();
		mTitle = workflow == null ? "" : workflow.getText();
		mFlowId = workflow == null ? "" : workflow.getValue();
		mFormStandardEntity.setTitle(mTitle);
		mFormStandardEntity.setDescription(mDescription);
		mFormStandardEntity
				.setFlowId(mFlowId);
		if (TextUtils.isEmpty(mDescription)) {
			mFormStandardEntity.setDescription("");
		}
		if (TextUtils.isEmpty(mFormStandardEntity.getCreateEmployeeId())
				|| TextUtils.isEmpty(mFormStandardEntity.getCreateRealName())) {
			showCustomToast(R.string.form_standard_detail_edit_error_user_not_select);
			isOk = false;
		}else if(TextUtils.isEmpty(mTitle)||TextUtils.isEmpty(mFlowId)){
			showCustomToast(R.string.form_standard_detail_edit_error_title);
			isOk = false;
		}
		else if (TextUtils.isEmpty(mDescription)) {
			showCustomToast(R.string.form_standard_detail_edit_error_description);
			isOk = false;
		} 
		else {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Fills only the description and the ID; the spinner is set to the entity's workflow in
	 * bindWorkflow.
	 */
	private void setData() {
		if (mFormStandardEntity != null) {
			currentId = mFormStandardEntity.getId();
			mEtDescription.setText(mFormStandardEntity.getDescription());
		}
	}

	/**
	 * 获取员工ID
	 */
	private void getEmployeeId() {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(FormStandardDetailEditActivity.this,
				"access_token", ""));// 提交token
		params.put("user_guid",
				PreferencesUtils.getString(this, "gid", ""));// 提交用户Gid
		params.put("company_no",
				"" + PreferencesUtils.getInt(this, "current_group"));// 提交当前公司编号
		// The reply arrives in refresh as TASK_GROUP_GET_COMPANY_USER_INFO.
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO);
		MainService.addNewTask(task);
		showLogDebug("TaskDetailEditActivity getEmployeeId");
	}
	
	/**
	 * 获取流程列表
	 */
	private void getWorkflow() {
		// With no network nothing is requested; if the cache is also empty the spinner stays empty
		// and checkParams rejects the form for having no workflow.
		if(NetStateUtils.hasNetWorkConnection(this)){
			showLoadingDialog("正在获取流程，请稍等...");
			RequestParams params = new RequestParams();
			params.put("access_token", PreferencesUtils.getString(FormStandardDetailEditActivity.this,
					"access_token", ""));// 提交token
			params.put("user_guid",
					PreferencesUtils.getString(this, "gid", ""));// 提交用户Gid
			params.put("company_no",
					"" + PreferencesUtils.getInt(this, "current_group"));// 提交当前公司编号
			TaskEntity task = new TaskEntity(this);
			task.setTaskObj(params);
			task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_WORKFLOW);
			MainService.addNewTask(task);
			showLogDebug("FormStandardDetailEditActivity getWorkflow");
		}
	}

	private void showTitle() {
		mTvTitle2.setVisibility(View.VISIBLE);
	}

	private void hideTitle() {
		mTvTitle2.setVisibility(View.GONE);
	}

	/**
	 * In MODIFY mode it returns RESULT_OK with "isRefresh" set to true so the calling screen can
	 * reload; the class named in the intent is not started.
	 */
	private void finishActivity() {
		dismissLoadingDialog();
		if (type == FormStandardDetailEditActivity.MODIFY) {
			Intent intent = new Intent(FormStandardDetailEditActivity.this,
					FormStandardDetailActivity.class);
			intent.putExtra("isRefresh", true);
			setResult(RESULT_OK, intent);
		}
		EventBus.getDefault().post( new RefreshEvent(true,RefreshEvent.RefreshType.REFRESH_FORM_STANDARD));
		finish();
	}

	/**
	 * Lets the user pick a file of any type that can be opened as a stream; the result comes back
	 * in onActivityResult with ACTION_GET_FILE.
	 */
	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)),
					ACTION_GET_FILE);
		} catch (ActivityNotFoundException ex) {
			showCustomToast(this.getString(R.string.select_file_fail));
		}
	}

	/**
	 * For a content URI the path is read from the "_data" column of the first row; for a file URI
	 * the scheme prefix is removed; for any other scheme the result is null.
	 */
	private String getRealPath(Context mContext, Uri fileUrl) {
		String filePath = null;
		if (fileUrl != null) {
			if (fileUrl.getScheme().toString().compareTo("content") == 0) {
				Cursor cursor = mContext.getContentResolver().query(fileUrl, null, null, null, null);// 根据Uri从数据库中找
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							int column_index = cursor.getColumnIndex("_data");// 获取文件路径
							if (column_index != -1) {
								filePath = cursor.getString(column_index);
							}
						}
					} finally {
						cursor.close();
					}
				}
			} else if (fileUrl.getScheme().compareTo("file") == 0) {// file:///开头的uri
				filePath = fileUrl.toString().replace("file://", "");
			}
		}
		if (filePath != null && !FileUtils.isFileExist(filePath)) {
			try {
				filePath = URLDecoder.decode(filePath, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return filePath;
	}

	/**
	 * Queues a create or an update for the entity, depending on the mode; the reply comes back in
	 * refresh under the matching task ID.
	 */
	private void sendForm(FormStandardEntity entity) {
		TaskEntity task = new TaskEntity(this);
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("company_no", "" + entity.getCompanyNo());
		params.put("title", entity.getTitle());
		params.put("description", entity.getDescription());
		params.put("flow_guid", entity.getFlowId());
		if (type == ADD_NEW) {
			params.put("created_by", entity.getCreateEmployeeId());
			params.put("create_realname", entity.getCreateRealName());
			task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_ADD);
		} else {
			// An update sends the entity's stored employee ID as the updater, together with the
			// form ID.
			params.put("updated_by", "" + entity.getCreateEmployeeId());
			params.put("id",""+entity.getId());
			task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_UPDATE_STATUS);
		}
		task.setTaskObj(params);
		MainService.addNewTask(task);
		showLogDebug("FormStandardDetailEditActivity sendForm");
	}
	
	/**
	 * Fills the spinner with this company's cached workflows, showing each title and keeping its
	 * flow ID as the value; if nothing is cached the spinner is left as it was.
	 */
	private void bindWorkflow(){
		List<WorkflowEntity> list = mWorkflowDao.getListByCompanyNo(mCompanyNo);
		if(list!=null&&list.size()>0){
			List<SpinnerItem> listSpinner = new ArrayList<SpinnerItem>();
			for(int i=0;i<list.size();i++){
				WorkflowEntity workflow = list.get(i);
				SpinnerItem item = new SpinnerItem(workflow.getTitle(),workflow.getFlowId());
				listSpinner.add(item);
			}
			ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(
					FormStandardDetailEditActivity.this, android.R.layout.simple_spinner_item,listSpinner);
			mWorkflowSpinner.setAdapter(adapter);
			// When editing, the spinner selects the form's current workflow; if none matches, the
			// first item stays selected.
			if (type == MODIFY && mFormStandardEntity != null) {
				for (int i = 0; i < listSpinner.size(); i++) {
					if (TextUtils.equals(listSpinner.get(i).getValue(), mFormStandardEntity.getFlowId())) {
						mWorkflowSpinner.setSelection(i);
						break;
					}
				}
			}
		}
	}
}
