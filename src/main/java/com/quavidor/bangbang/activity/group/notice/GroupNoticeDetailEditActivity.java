/*
 * Lets the user compose a new group notice and send it to the server. The "type" extra of the
 * launching intent picks add or edit. The header's confirm button runs checkParams, which copies
 * the form into mNotice, and then sendNotice queues a request with MainService. The reply comes
 * back through refresh: on success the returned notice is stored in the local DAO and the screen
 * closes with a result asking the list to reload, and otherwise failure toasts are shown.
 */
package com.quavidor.bangbang.activity.group.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.db.dao.GroupNoticeDaoI;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;

public class GroupNoticeDetailEditActivity extends BaseActivity{
	private HeaderLayout mHeader;
    /**
     * Built fresh in initData and filled by checkParams; replaced by the server's copy when the
     * add reply carries one.
     */
    private GroupNoticeEntity mNotice=null;
	public static final int ADD_NOTICE = 0;
	public static final int EDIT_NOTICE = 1;
	/**
	 * Compared with ADD_NOTICE and EDIT_NOTICE; set from the "type" extra, which falls back to
	 * ADD_NOTICE when absent.
	 */
	private int type = 0;
	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mTvPublish;
	
	private EditText mEtTitle;
	private EditText mEtContent;
	private EditText mEtPublish;
	
	private GroupNoticeDaoI mGroupNoticeDao;
	
	private int mGroupId=0;
	private String mTitle;
	private String mPublish;
	private String mContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_notice_detail_edit);
		mGroupNoticeDao=MainApplication.getInstance().getGroupNoticeDao();
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		mHeader=(HeaderLayout) findViewById(R.id.common_head_layout);
		mTvTitle =(TextView) findViewById(R.id.group_notice_detail_info_tv_name_title);
		mTvContent =(TextView) findViewById(R.id.group_notice_detail_info_tv_name_content);
		mTvPublish=(TextView) findViewById(R.id.group_notice_detail_info_tv_name_publish);
		
		mEtTitle=(EditText) findViewById(R.id.group_notice_detail_tv_title);
		mEtContent=(EditText) findViewById(R.id.group_notice_detail_tv_content);
		mEtPublish =(EditText) findViewById(R.id.group_notice_detail_tv_publish);
	}
	
	@Override
	public void initData() {
		type = getIntent().getIntExtra("type", 0);
		mNotice=new GroupNoticeEntity();
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
		mHeader.setMiddleTitle("发布公告");
		mHeader.setTitleLeftButtonAndRightButton(R.drawable.ic_delete, new HeaderLayout.onLeftImageButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		}, R.drawable.ic_ok, new HeaderLayout.onRightImageButtonClickListener() {

			@Override
			public void onClick() {
				// Only ADD_NOTICE sends anything, and for any other type this tap does nothing.
				// The loading dialog cannot be cancelled and is dismissed in refresh.
				if (type == ADD_NOTICE) {
					if (checkParams()) {
						showLoadingDialogNotCancel("正在发布公告，请稍等...");
						sendNotice(mNotice);
					}
				}
			}
		});
	}
	
	@Override
	public void refresh(TaskMessage msg,Object... param) {
		super.refresh(msg,param);
		// With error code 1000, the add reply's object decides the outcome: a notice is inserted
		// into the DAO, and null shows the failure toast. Either way finishActivity closes the
		// screen.
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			case RequestTaskConstant.TASK_GROUP_NOTICE_ADD:
				dismissLoadingDialog();
				GroupNoticeEntity notice_fail=(GroupNoticeEntity)msg.obj;
				if(notice_fail!=null) {
					mNotice = notice_fail;
					mGroupNoticeDao.insert(mNotice);
				} else {//失败，
					showCustomToast(R.string.group_notice_edit_create_fail);
					saveFailNotice();
				}
				finishActivity();
				break;
			default:
				break;
			}
		} else {
			// Java binds && tighter than ||, so the toast is skipped when the code is 300 with no
			// network, or whenever type is EDIT_NOTICE whatever the code.
			if(msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(this) || type==EDIT_NOTICE){
				//无网络或编辑公告时不提示
			} else {
				showCustomToast(R.string.group_notice_edit_create_fail);
			}
			if (msg.what == RequestTaskConstant.TASK_GROUP_NOTICE_ADD) {
				saveFailNotice();
			}
			dismissLoadingDialog();
		}
	}

	/**
	 * The notice fields are set before validation, so mNotice holds the trimmed input and the
	 * current time even when this returns false. Example: a blank title with group 10001 passes
	 * the group check, fails the second check and shows the input-all toast.
	 */
	private boolean checkParams() {
		mGroupId = PreferencesUtils.getInt(this, "current_group");
		mTitle=mEtTitle.getText().toString().trim();
		mPublish=mEtPublish.getText().toString().trim();
		mContent=mEtContent.getText().toString().trim();
		mNotice.setTitle(mTitle);
		mNotice.setContent(mContent);
		mNotice.setPublishOrg(mPublish);
		mNotice.setCreateUser(PreferencesUtils.getString(this, "gid",""));
		mNotice.setCompanyId(mGroupId);
		mNotice.setCreateTime(System.currentTimeMillis());

		// Any stored group id below 10000 is refused before the text fields are checked.
		if (mGroupId < 10000) {
			showCustomToast(R.string.group_notice_edit_error_not_in_group);
			return false;
		}
		if (TextUtils.isEmpty(mNotice.getPublishOrg()) || TextUtils.isEmpty(mNotice.getContent()) || TextUtils.isEmpty(mNotice.getTitle())) {
			showCustomToast(R.string.group_notice_edit_error_input_all);
			return false;
		}
		return true;
	}
	
	/**
	 * Acts only for ADD_NOTICE, where it shows a toast.
	 */
	private void saveFailNotice() {
		if (type == ADD_NOTICE) {
			int i=-1;
			if (i < 0) {
				showCustomToast("上传公告失败！");
			} else {
				showCustomToast("公告保存到本地失败");
			}
		}
	}

	private void finishActivity() {
		dismissLoadingDialog();
		// Only an add sets RESULT_OK with isRefresh true for the list screen; otherwise the screen
		// closes with no result set.
		if (type==ADD_NOTICE) {
			Intent data = new Intent(GroupNoticeDetailEditActivity.this, GroupNoticeListActivity.class);
			data.putExtra("isRefresh", true);
			setResult(RESULT_OK, data);
		}
		finish();
	}
	
	//网络请求发布公告
	private void sendNotice(GroupNoticeEntity notice) {
		TaskEntity mEntity = new TaskEntity(this);
		RequestParams params=new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("company_no", "" + notice.getCompanyId());
		params.put("title", notice.getTitle());
		params.put("publish_org", notice.getPublishOrg());
		params.put("content", notice.getContent());
		params.put("user_guid", notice.getCreateUser());
		// Only ADD_NOTICE gets a task id. All fields, including the company number as a string,
		// travel in the params, and the reply is delivered to refresh.
		if (type == ADD_NOTICE) {
			mEntity.setTaskID(RequestTaskConstant.TASK_GROUP_NOTICE_ADD);
		} 
		mEntity.setTaskObj(params);
		MainService.addNewTask(mEntity);
		showLogDebug("GroupNoticeDetailEditActivity sendNotice:" + params.toString());
	}
}
