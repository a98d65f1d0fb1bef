/*
 * Builds the about screen, which shows the installed version name and rows that reopen the welcome
 * screen, check for an update, open a feedback window or show a terms page in a web dialog. Update
 * checks and feedback are both queued on MainService as a TaskEntity with this activity as
 * receiver. A non-cancelable loading dialog is raised before queuing and cleared when the result
 * comes back through refresh. refresh branches on msg.what and stores a successful update reply in
 * the mVer fields, which showUpdateVersion then reads to fill its dialog.
 */
package com.quavidor.bangbang.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.WelcomeActivity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.UpdateVersionEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.CheckUpdataUtils;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.EditApplyWindow;
import com.quavidor.bangbang.view.dialog.SettingUpdateDialog;
import com.quavidor.bangbang.view.dialog.WebDialog;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TextUtils;

public class SettingAboutBangActivity extends BaseActivity {
	private HeaderLayout mHeaderLayout;
	private RelativeLayout mRlWellcome;
	private RelativeLayout mRlCheck;
	private RelativeLayout mRlHelp;

	private TextView mTvVerName;
	private Button mBtSafeTip;

	private EditApplyWindow mApplyWindow;
	private SettingUpdateDialog mUpdateDialog;
	private WebDialog mWebDialog;

	private View rootView;
	/**
	 * Filled only by refresh from a successful update reply; showUpdateVersion reads these four
	 * fields, so it is called only after they are set.
	 */
	private String mVerName;
	private String mVerInfo;
	private String mVerLink;
	private String mVerSize;

	private LinearLayout mLogo;
	/**
	 * Starts null; initData sets it to 0 before registering the logo listener, so the increment in
	 * showInfo always works on a number.
	 */
	private Integer clickCount;

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		dismissLoadingDialog();
		if (msg.errorCode != 1000) {
			dismissLoadingDialog();
			// The network toast needs both code 300 and no connection; code 300 with a live
			// connection falls through to the toast chosen by msg.what.
			if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(getApplicationContext())) {
				showCustomToast(R.string.net_error);
			} else if (msg.what == RequestTaskConstant.TASK_SETTING_FEEDBACKS_ADD) {
				showCustomToast(R.string.setting_about_commit_fail);
			} else {
				showCustomToast(R.string.setting_update_fail);// 其他错误提示检查更新失败
			}
		} else {
			switch (msg.what) {

			case RequestTaskConstant.TASK_SETTING_UPDATA_VERSION:
				// The cast relies on this task id delivering an UpdateVersionEntity in msg.obj.
				UpdateVersionEntity entity = (UpdateVersionEntity) msg.obj;
				if (entity.isOk()) {
					mVerName = entity.getVersion();
					mVerInfo = entity.getInfo();
					mVerLink = entity.getLink();
					mVerSize = entity.getSize();
					// If the local version already counts as latest against the server's name,
					// only a toast appears; otherwise the update dialog is built from the stored
					// fields.
					if (CheckUpdataUtils.isLatestVersion(getApplicationContext(), mVerName)) {
						showCustomToast(R.string.setting_version_newest);
					} else {
						showUpdateVersion();
					}
				} else {
					showCustomToast(R.string.setting_update_fail);// 其他错误提示检查更新失败
				}
				break;

			case RequestTaskConstant.TASK_SETTING_FEEDBACKS_ADD:
				SimpleResultEntity resultEntity = (SimpleResultEntity) msg.obj;
				if (resultEntity.isStatusOk()) {
					// The feedback window is dismissed only on success, so after a failed submit
					// it stays open for another try.
					mApplyWindow.dismiss();
					showCustomToast(R.string.setting_about_commit_success);
				} else {
					// Failure text is the fixed message followed directly by the server's message,
					// with no separator.
					showCustomToast(getString(R.string.setting_about_commit_fail) + resultEntity.getMessage());
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		initView();
		initData();
	}

	@Override
	public void initView() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.header_layout);

		mRlWellcome = (RelativeLayout) findViewById(R.id.setting_bt_wellcome);
		mRlCheck = (RelativeLayout) findViewById(R.id.setting_bt_check_updata);
		mRlHelp = (RelativeLayout) findViewById(R.id.setting_bt_help);
		rootView = findViewById(R.id.setting_layout);

		mTvVerName = (TextView) findViewById(R.id.setting_version_name);
		mBtSafeTip = (Button) findViewById(R.id.setting_bt_safe_tip);

		mLogo = (LinearLayout) findViewById(R.id.setting_bt_logo);
	}

	@Override
	public void initData() {
		mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
		mHeaderLayout.setTitleLeftImageButton(getString(R.string.setting_about_bangbang), R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});

		// Shows the installed version, not the server's.
		mTvVerName.setText(CheckUpdataUtils.getVersionName(getApplicationContext()));// 显示本地版本号
		mRlWellcome.setOnClickListener(SettingAboutBangActivity.this);
		mRlCheck.setOnClickListener(SettingAboutBangActivity.this);
		mRlHelp.setOnClickListener(SettingAboutBangActivity.this);
		mBtSafeTip.setOnClickListener(SettingAboutBangActivity.this);

		// The window is built once here and reused on every tap of the help row; the commit
		// listener blocks empty text before any request is sent.
		mApplyWindow=new EditApplyWindow(SettingAboutBangActivity.this);
		mApplyWindow.setTitle(R.string.setting_feedbacks);
		mApplyWindow.setEditTextHint(getString(R.string.setting_feedbacks_hint));
		mApplyWindow.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {
			
			@Override
			public void onCommitClicked(View v, String text) {
				if(TextUtils.isEmpty(text)){
					showCustomToast(R.string.setting_feedbacks_not_empty);
				}else{
					sendFeedbacks(text);
				}
			}
		});

		clickCount = 0;
		mLogo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setting_bt_wellcome:
			// The extra marks the welcome screen as opened from here, and finish drops this screen
			// so back does not return to it.
			Intent toWellcome = new Intent(getApplicationContext(), WelcomeActivity.class);
			toWellcome.putExtra("is_from_about", true);
			startActivity(toWellcome);
			finish();
			break;
		case R.id.setting_bt_check_updata:
			sendUpdate();
			break;
		case R.id.setting_bt_help:
			// Shown over the whole layout, anchored at the bottom centre with no offset.
			mApplyWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.setting_bt_safe_tip:
			showSafeTipDialog();
			break;
		case R.id.setting_bt_logo:
			showInfo();
			break;
		default:
			break;
		}
	}

	// 每点击5次logo显示一次接口环境信息
	private void showInfo() {
		// Example: taps 1 to 4 do nothing and taps 5, 10, 15 each show the toast; the check for a
		// positive count keeps zero from matching the modulo test.
		clickCount++;
		if (clickCount > 0 && clickCount % 5 == 0) {
			showCustomToast("API环境：http://api.example/api\r\nXMPP环境：chat.example");
		}
	}

	// -----------------检测更新------------------
	private void sendUpdate() {
		// Not cancelable, so it stays up until refresh dismisses it.
		showLoadingDialogNotCancel(getString(R.string.setting_is_check_update));
		RequestParams params = new RequestParams();
		// The activity passed here is what later gets refresh, and the task id picks the branch
		// there; the update check sends no parameters.
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SETTING_UPDATA_VERSION);
		MainService.addNewTask(task);
		showLogDebug(params.toString());
	}

	// ---------意见反馈-----------
	private void sendFeedbacks(String desc) {
		showLoadingDialogNotCancel(getString(R.string.setting_feedbacks_is_commit));
		RequestParams params = new RequestParams();
		// Both the user id and the token default to an empty string when absent from preferences,
		// and are then sent as empty values.
		params.put("user_guid", PreferencesUtils.getString(getApplicationContext(), "gid", ""));
		params.put("description", desc);
		params.put("access_token", PreferencesUtils.getString(SettingAboutBangActivity.this, "access_token", ""));
		TaskEntity task = new TaskEntity(SettingAboutBangActivity.this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SETTING_FEEDBACKS_ADD);// 发送意见反馈
		MainService.addNewTask(task);
		showLogDebug("sendFeedbacks:" + desc);
	}

	// ---------展示新版本信息---------
	private void showUpdateVersion() {
		// A new dialog is made on each update found; the field is reassigned so both button
		// listeners dismiss the dialog currently shown.
		mUpdateDialog = new SettingUpdateDialog(SettingAboutBangActivity.this);
		mUpdateDialog.setTitle(getString(R.string.setting_find_newest_version));
		mUpdateDialog.setVersionName(getString(R.string.setting_newest_version) + mVerName);
		// The size string gets "MB" appended, so a server size of 12.5 shows as the prefix
		// followed by 12.5MB.
		mUpdateDialog.setVersionSize(getString(R.string.setting_newest_size) + mVerSize + "MB");
		mUpdateDialog.setVersionInfo(mVerInfo);

		mUpdateDialog.setButton1(getString(R.string.setting_update_later), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mUpdateDialog.dismiss();
			}
		});

		mUpdateDialog.setButton2(getString(R.string.setting_update_now), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mUpdateDialog.dismiss();
				// The dialog closes first, then the download link from the update reply is handed
				// over with the application context.
				CheckUpdataUtils.update(SettingAboutBangActivity.this.getApplication(), mVerLink);
			}
		});

		mUpdateDialog.show();
	}

	// ---------显示安全提示--------
	private void showSafeTipDialog() {
		// A fresh dialog is built on each tap; its title joins the app name and the safety-tip
		// text, and its single button only dismisses it.
		mWebDialog = new WebDialog(SettingAboutBangActivity.this);
		mWebDialog.init(getString(R.string.app_name) + getString(R.string.setting_about_safe_tip), getString(R.string.setting_sure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mWebDialog.dismiss();
			}
		});
		mWebDialog.loadUrl("http://web.example/Common/Terms");
		mWebDialog.show();

	}

}
