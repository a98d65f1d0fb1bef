/*
 * Runs the screen for creating a group: the user enters a name, picks a type from a list and
 * supplies a logo from the gallery or camera, then submits. For the logo, onItemClick starts a
 * gallery pick or a camera shot. onActivityResult sends both through a crop step, and saveImage
 * then shrinks and saves the result and records its path. The header's confirm button runs
 * checkParams, which needs a name and a logo path before it queues a create-group task on
 * MainService. refresh receives the task result, stores the group locally, opens its detail screen
 * and posts a GroupEvent.
 */
package com.quavidor.bangbang.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.event.GroupEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.PhotoUtils;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.ImageUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TextUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves as the item listener for the photo-source dialog and as the editor-action listener for
 * the name field.
 */
public class GroupCreateActivity extends BaseActivity implements SimpleListDialog.onSimpleListItemClickListener, TextView.OnEditorActionListener{

	private HeaderLayout mHeader;
	private EditText mTvName;
	private TextView mTvType;
	private View mType;
	private ImageView mIvLogo;
	/**
	 * Set only after saveImage succeeds, and it holds the crop result path rather than the saved
	 * copy; checkParams blocks submission while it is empty.
	 */
	private String mTakePicturePath = null;  //相机拍照图片路径
	/**
	 * Filled when the camera option is chosen and read back when request code 1 returns, so the
	 * shot can be cropped.
	 */
	private String mCameraPath = null;
	private String mGroupName;
	
	private SimpleListDialog mSimpleListDialog;
	private SimpleStringAdapter adapter;
	private Bitmap mBitmap;
	/**
	 * Stays 6 until the user picks a type; picking position p stores p+1, so the third entry
	 * (position 2) gives 3.
	 */
	private int type = 6;
	
	private GroupDaoI mGroupDao;
	private GroupEvent mGroupEvent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The DAO and event object are created before any view exists because refresh uses both
		// once the task finishes.
		mGroupDao = MainApplication.getInstance().getGroupDao();
		mGroupEvent = new GroupEvent();
		setContentView(R.layout.activity_group_create);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.group_detail_iv_logo:
			showSelectedDialog();
			break;
		case R.id.group_detail_type_layout:
			showSelectTypeDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		dismissLoadingDialog();
		// Only error code 1000 counts as a completed request; the group's own isOk flag then
		// decides between success and a server-side failure message.
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			case RequestTaskConstant.TASK_GROUP_CREATE_GROUP:
				GroupEntity group = (GroupEntity) msg.obj;
				if (group.isOk()) {
					showCustomToast(R.string.group_create_success);
					// The stored "gid" preference, the same value sent as user_guid, is saved on
					// the group as the current user before the local insert.
					group.setCurrentUserUid(PreferencesUtils.getString(this, "gid", ""));
					mGroupDao.insert(group);
					Intent intent = new Intent(this, GroupDetailActivity.class);
					intent.putExtra("group", group);
					startActivity(intent);
					// finish() does not end this method, so the event post and the preference flag
					// below still run after the screen is closed.
					finish();
					mGroupEvent.setGroupInfo(group);
					mGroupEvent.setJoin(true);
					EventBus.getDefault().post(mGroupEvent);
					PreferencesUtils.putBoolean(getApplicationContext(), "is_should_fresh_setting_group", true);
				}else {
					showCustomToast(getString(R.string.group_create_fail)+group.getMessage());
				}
				break;
			default:
				break;
			}
		}else {
			// Code 300 with no connection gets the network toast and returns early; code 300 while
			// connected falls through to the generic failure toast.
			if (300 == msg.errorCode && !NetStateUtils.hasNetWorkConnection(getApplicationContext())) {
				showCustomToast(R.string.net_error);
				return;
			}
			showCustomToast(R.string.group_create_fail);
		}
	}
	
	@Override
	public void initView() {
		mTvName = (EditText) findViewById(R.id.group_detail_tv_name);
		mTvName.setOnEditorActionListener(this);
		mTvType = (TextView) findViewById(R.id.group_detail_tv_type);
		mType = findViewById(R.id.group_detail_type_layout);
		mType.setOnClickListener(this);
		mIvLogo = (ImageView) findViewById(R.id.group_detail_iv_logo);
		mIvLogo.setOnClickListener(this);
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
	}

	@Override
	public void initData() {
		// The left button closes the screen without submitting; the right button runs the checks
		// and the submit.
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
		mHeader.setTitleLeftButtonAndRightButton(R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		}, R.drawable.ic_ok, new HeaderLayout.onRightImageButtonClickListener() {
			@Override
			public void onClick() {
				checkParams();
			}
		});
		
		mHeader.setMiddleTitle(getString(R.string.group_create));
		// A single adapter backs both dialogs, and each dialog clears and refills it before it is
		// shown.
		adapter = new SimpleStringAdapter(this);
	}
	
    private void checkParams() {
    	mGroupName = mTvName.getText().toString().trim();
		// The name is trimmed first, so a name made only of spaces is rejected like an empty one.
		if (TextUtils.isEmpty(mGroupName)) {
			showCustomToast(getString(R.string.group_name_not_null));
		} else if (TextUtils.isEmpty(mTakePicturePath)) {
			showCustomToast(getString(R.string.group_photo_not_found));
		} else {
			// The dialog is shown before the task is queued. The dialog stays up until refresh
			// runs.
			showLoadingDialog(getString(R.string.group_create_now));
			joinGroup(mGroupName, type, mTakePicturePath);
		}
	}
	private void showSelectedDialog() {
		mSimpleListDialog = new SimpleListDialog(this);
		// Entries come from the add_photo array; onItemClick treats position 0 as the gallery and
		// any other position as the camera.
		String[] strs = getResources().getStringArray(R.array.add_photo);
		adapter.clear();
		for (int i=0; i<strs.length; i++) {
			StringEntity se = new StringEntity(strs[i]);
			adapter.add(se);
		}
		mSimpleListDialog.setTitle(getString(R.string.group_create_logo_upload));
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(adapter);
		mSimpleListDialog.setOnSimpleListItemClickListener(this);
		mSimpleListDialog.show();
	}
	private void showSelectTypeDialog() {
		mSimpleListDialog = new SimpleListDialog(this);
		final String[] strs = getResources().getStringArray(R.array.group_type);
		adapter.clear();
		for (int i=0; i<strs.length; i++) {
			StringEntity se = new StringEntity(strs[i]);
			adapter.add(se);
		}
		mSimpleListDialog.setTitle(getString(R.string.group_type));
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(adapter);
		// An anonymous listener is used so that type picks do not reach this activity's
		// onItemClick, which starts photo capture.
		mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
			@Override
			public void onItemClick(int position) {
				mTvType.setText(strs[position]);
				type = position+1;
			}
		});
		mSimpleListDialog.show();
	}
	/**
	 * Builds params holding only the picture file and queues an upload task; if the file is
	 * missing, it shows a toast and dismisses the loading dialog instead.
	 */
	private void uploadFile(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("pic", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showCustomToast(getString(R.string.group_photo_not_found));
			dismissLoadingDialog();
			return;
		}
		//上传图片文件
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_COMMON_UPLOAD_FEIL);
		MainService.addNewTask(task);
		showLogDebug("GroupJoinActivity uploadFile:"+ params.toString());
	}
	
	/**
	 * Reads the token and gid from preferences, using "" when they are absent, and sends the type
	 * as text, for example 3 becomes "3". If the file is missing, no task is queued, so refresh
	 * never runs and the dialog is dismissed here.
	 */
	private void joinGroup(String companyName, int type, String filePath) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(getApplicationContext(), "access_token", ""));
		params.put("user_guid", PreferencesUtils.getString(getApplicationContext(), "gid", ""));
		params.put("company_name", companyName);
		params.put("company_type", ""+type);
		try {
			params.put("pic", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showCustomToast(getString(R.string.group_photo_not_found));
			dismissLoadingDialog();
			return;
		}

		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_CREATE_GROUP);
		MainService.addNewTask(task);
		showLogDebug("GroupJoinActivity joinGroup:"+ companyName + " type:" + type);
	}
	
	//点击新增图片
	@Override
	public void onItemClick(int position) {
		if (position == 0) {
			PhotoUtils.selectPhoto(this);
		} else {
			// The camera helper returns the path it will write to, and that path is kept for
			// request code 1.
			mCameraPath = PhotoUtils.takePicture(this);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Request code 0 is handled as a gallery pick; a cancelled pick or one without a URI
			// is ignored.
			if (data != null && resultCode == Activity.RESULT_OK) {
				if (data.getData() == null) {
					return;
				}
				if (!FileUtils.isSDCardAvailable()) {
					showCustomToast(getString(R.string.sdcard_not_avail));
					return;
				}
				Uri uri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				// Resolves the content URI to a file path through the DATA column; a null or empty
				// cursor means no crop is started.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount()>0 && cursor.moveToFirst()) {
						String path = cursor.getString(column_index);//根据索引值获取图片的路径
						//裁剪
						PhotoUtils.cropPhoto(getApplicationContext(), this, path);
					}
				}
			}
			break;
		case 1:
			// Request code 1 is the camera result; it reads no intent data and crops the path
			// saved when the camera was launched.
			if (resultCode == Activity.RESULT_OK) {
				// 启动系统裁剪图片界面
				String path = mCameraPath;
				PhotoUtils.cropPhoto(getApplicationContext(), this, path);
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// Request code 2 is the crop result; its output path arrives as the "path" extra,
				// and a null path is ignored.
				String path = data.getStringExtra("path");
				showLogDebug("INTENT_REQUEST_CODE_CORP "+path);
				if (path != null) {
					saveImage(path);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void saveImage(String path) {
		// The earlier group_head.jpg is deleted before saving. If the save fails, the logo view
		// and mTakePicturePath keep their previous values.
		String savePath = AppConstants.IMAGE_CAMERA_PATH + "group_head.jpg";
		if (FileUtils.isFileExist(savePath)) {
			FileUtils.deleteFile(savePath);
		}
		mBitmap = ImageUtils.getSmallBitmap(path);
		boolean flag = ImageUtils.saveBitmapToFolder(mBitmap, AppConstants.IMAGE_CAMERA_PATH, "group_head.jpg");
		if (flag) {
			mIvLogo.setImageBitmap(mBitmap);
			mTakePicturePath = path;
		}else {
			showCustomToast(getString(R.string.group_photo_fail));
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.group_detail_tv_name:
			// Returning false lets the default editor action still run after the type view is made
			// focusable.
			mTvType.setFocusable(true);
			break;
		default:
			break;
		}
		return false;
	}
	
}
