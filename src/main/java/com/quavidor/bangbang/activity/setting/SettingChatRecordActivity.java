/*
 * Lets the user wipe locally stored chat messages, cached files and notices, each behind its own
 * confirm dialog. Messages and notices are deleted directly through DAOs taken from
 * MainApplication in onCreate, with a success toast right after. Cache clearing shows a loading
 * dialog and runs DeleteFileTask in the background, whose listener dismisses that dialog and
 * reports success or failure. The DAOs are set in onCreate before initData registers the click
 * listeners, so every confirm handler finds them in place.
 */
package com.quavidor.bangbang.activity.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.db.dao.LocalMsgDaoI;
import com.quavidor.bangbang.db.dao.NoticeDaoI;
import com.quavidor.bangbang.db.dao.NoticeRemindDaoI;
import com.quavidor.bangbang.task.DeleteFileTask;
import com.quavidor.bangbang.task.DeleteNoticeTask;
import com.quavidor.bangbang.task.DeleteRecordTask;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.view.BaseDialog;

public class SettingChatRecordActivity extends BaseActivity{
	private HeaderLayout mHeaderLayout;
	private RelativeLayout mRlClearRecord;
	private RelativeLayout mRlClearCache;
	private RelativeLayout mRlClearAll;
	private LocalMsgDaoI msgDao;
	private NoticeRemindDaoI remindDao;
	private NoticeDaoI noticeDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before setContentView and initData, so no row is clickable until all three DAOs
		// are assigned.
		remindDao = MainApplication.getInstance().getNoticeRemindDao();
		msgDao = MainApplication.getInstance().getLocalMsgDao();
		noticeDao = MainApplication.getInstance().getNoticeDao();
		setContentView(R.layout.activity_setting_chat_record);
		initView();
		initData();
	}

	@Override
	public void initView() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.header_layout);
		mRlClearRecord = (RelativeLayout) findViewById(R.id.setting_bt_clear_record);
		mRlClearCache = (RelativeLayout) findViewById(R.id.setting_bt_clear_cache);
		mRlClearAll = (RelativeLayout) findViewById(R.id.setting_bt_clear_all);
	}

	@Override
	public void initData() {
		mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
		mHeaderLayout.setTitleLeftImageButton(getString(R.string.setting_chatting_records), R.drawable.ic_action_back_bg_selector,
				new HeaderLayout.onLeftImageButtonClickListener() {
	
					@Override
					public void onClick() {
						finish();
					}
				});
		
		mRlClearRecord.setOnClickListener(SettingChatRecordActivity.this);
		mRlClearCache.setOnClickListener(SettingChatRecordActivity.this);
		mRlClearAll.setOnClickListener(SettingChatRecordActivity.this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setting_bt_clear_record:
			showClearRecordDialog();
			break;
		case R.id.setting_bt_clear_cache:
			showClearCacheDialog();
			break;
		case R.id.setting_bt_clear_all:
			showClearAllDialog();
			break;
		default:
			break;
		}
	}
	
	//---------清空聊天记录-----------
	private void showClearRecordDialog() {
		// Arguments are title, message, then the negative label and listener, then the positive
		// label and listener; cancelling only closes the dialog.
		BaseDialog mDialogAttention = BaseDialog.getDialog(SettingChatRecordActivity.this, getString(R.string.notice), getString(R.string.setting_chat_clear_record),
				getString(R.string.setting_cancle), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.setting_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Runs on the UI thread with no loading dialog, and the success toast
						// follows as soon as deleteAll returns.
						msgDao.deleteAll();//删除全部本地消息
						showCustomToast(R.string.setting_clear_record_success);
					}
				});
		mDialogAttention.show();
	}

	// ---------清空聊天缓存-----------
	private void showClearCacheDialog() {
		BaseDialog mDialogAttention = BaseDialog.getDialog(SettingChatRecordActivity.this, getString(R.string.notice), getString(R.string.setting_chat_clear_cache),
				getString(R.string.setting_cancle), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.setting_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The loading dialog shown here is closed only by the DeleteFileTask
						// listener in clearCache, on either its success or its fail callback.
						showLoadingDialog(getString(R.string.setting_clear_loading));
						clearCache();
					}
				});
		mDialogAttention.show();
	}

	// ---------清空所有通知-----------
	private void showClearAllDialog() {
		BaseDialog mDialogAttention = BaseDialog.getDialog(SettingChatRecordActivity.this, getString(R.string.notice), getString(R.string.setting_chat_clear_notice),
				getString(R.string.setting_cancle), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.setting_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Two stores are emptied, the notice table and then the reminder data,
						// before the single success toast.
						noticeDao.deleteAll();//删除数据库通知表数据
						remindDao.clearAll();//清除通知提醒
						showCustomToast(R.string.setting_clear_notice_success);
					}
				});
		mDialogAttention.show();
	}
	
	@SuppressLint("NewApi")
	private void clearRecord(){
//		清空聊天记录
		if (Build.VERSION.SDK_INT >= 11) {
			// 若API >= 11，则使用executeOnExecutor()在线程池中执行，同一时间可执行多个任务
			new DeleteRecordTask(new DeleteRecordTask.DeleteRecordTaskCompleteListener() {
				
				@Override
				public void deleteRecordSuccess() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_record_success);
				}
				
				@Override
				public void deleteRecordFail() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_record_fail);
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] {});
		} else {
			// 若API < 11，则使用execute()
			new DeleteRecordTask(new DeleteRecordTask.DeleteRecordTaskCompleteListener() {
				
				@Override
				public void deleteRecordSuccess() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_record_success);
				}
				
				@Override
				public void deleteRecordFail() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_record_fail);
				}
			}).execute(new Boolean[] {});
		}
	}
	
	@SuppressLint("NewApi")
	private void clearCache(){
//		清空聊天缓存
		if (Build.VERSION.SDK_INT >= 11) {
			// 若API >= 11，则使用executeOnExecutor()在线程池中执行，同一时间可执行多个任务
			new DeleteFileTask(new DeleteFileTask.DeleteFileTaskCompleteListener() {
				
				// Each callback first dismisses the loading dialog raised in showClearCacheDialog,
				// then toasts the outcome; the pre-11 branch uses the same pair.
				@Override
				public void deleteSuccess() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_cache_success);
				}
				
				@Override
				public void deleteFail() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_cache_fail);
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] {});
		} else {
			// 若API < 11，则使用execute()
			new DeleteFileTask(new DeleteFileTask.DeleteFileTaskCompleteListener() {
				
				@Override
				public void deleteSuccess() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_cache_success);
				}
				
				@Override
				public void deleteFail() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_cache_fail);
				}
			}).execute(new Boolean[] {});
		}
	}
	
	@SuppressLint("NewApi")
	private void clearNotice(){
//		清空通知
		if (Build.VERSION.SDK_INT >= 11) {
			// 若API >= 11，则使用executeOnExecutor()在线程池中执行，同一时间可执行多个任务
			new DeleteNoticeTask(new DeleteNoticeTask.DeleteNoticeTaskCompleteListener() {
				
				@Override
				public void deleteNoticeSuccess() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_notice_success);
				}
				
				@Override
				public void deleteNoticeFail() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_notice_fail);
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] {});
		} else {
			// 若API < 11，则使用execute()
			new DeleteNoticeTask(new DeleteNoticeTask.DeleteNoticeTaskCompleteListener() {
				
				@Override
				public void deleteNoticeSuccess() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_notice_success);
				}
				
				@Override
				public void deleteNoticeFail() {
					dismissLoadingDialog();
					showCustomToast(R.string.setting_clear_notice_fail);
				}
			}).execute(new Boolean[] {});
		}
	}
}
