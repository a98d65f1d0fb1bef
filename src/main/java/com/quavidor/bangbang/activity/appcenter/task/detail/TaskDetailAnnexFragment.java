/*
 * Shows a task's attachments in a list and lets the user open, download, re-download or delete
 * them. onCreate asks the server for the attachment list and subscribes to upload and download
 * events, and initData first fills the list from the local attachment table. Server replies reach
 * refresh, which updates both the adapter and that table. Each file is cached under the download
 * directory at attachment/<taskId>/<attachmentId><ext>, and whether that file exists decides if a
 * tap opens the file or offers a download.
 */
package com.quavidor.bangbang.activity.appcenter.task.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.adapter.TaskAnnexAdapter;
import com.quavidor.bangbang.db.dao.TaskAttachmentDaoI;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.event.DownloadEvent;
import com.quavidor.bangbang.event.FileNetTransmitEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.DownloadService;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.FileIntentUtils;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 任务详情-任务附件
 * 
 */
public class TaskDetailAnnexFragment extends BaseFragment {

	private View baseView;
	/**
	 * Host activity, cast in onCreate; the fragment works only inside a TaskDetailActivity and
	 * reads its task and file chooser from it.
	 */
	private TaskDetailActivity mContext;
	// 附件适配器
	private TaskAnnexAdapter mAdapter;
	// listview:用于显示附件内容
	private ListView mListView;
	// 底部操作按钮
	private View mBottomView;
	// 添加新附件按钮
	private Button mBtAdd;
	// 任务
	private TaskEntity mTask;
	// 任务附件数据库
	private TaskAttachmentDaoI attachmentDao;
	// 列表对话框
	private SimpleListDialog mSimpleListDialog;
	// 适配器
	private SimpleStringAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreate has already run here, so mContext, mTask, mAdapter and attachmentDao are set
		// before initView and initData use them.
		baseView = inflater.inflate(R.layout.fragment_task_annex, container, false);
		// initView must come first because initData sets the adapter and listeners on mListView,
		// which initView looks up.
		initView();
		initData();
		return baseView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (TaskDetailActivity) getActivity();
		adapter = new SimpleStringAdapter(mContext);
		// May be null; then no server request is made, and initData skips all list setup.
		mTask = mContext.mTask;
		// Registered with the EventBus 2 method-name form; the MainThread suffix on the handlers
		// below makes EventBus call them on the UI thread.
		EventBus.getDefault().register(this, "onFileTransmit",
				FileNetTransmitEvent.class);
		EventBus.getDefault().register(this, "onFileDownload",
				DownloadEvent.class);
		mAdapter = new TaskAnnexAdapter(getActivity());
		attachmentDao = MainApplication.getInstance().getAttachmentDao();
		if (mTask != null) {
			// The server reply arrives later in refresh and replaces the cached rows that initData
			// shows.
			getAttachmentList();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate so no further events reach a destroyed
		// fragment.
		EventBus.getDefault().unregister(this, FileNetTransmitEvent.class);
		EventBus.getDefault().unregister(this, DownloadEvent.class);
	}

	// 接收消息，回调函数
	public void onFileTransmitMainThread(FileNetTransmitEvent event) {
		// The cast assumes every transmit event carries a TaskAttachmentEntity; events for other
		// tasks or with a false status are ignored.
		TaskAttachmentEntity entity = (TaskAttachmentEntity) event.getFileInfo();
		if (mTask != null && event.isStatus()
				&& entity.getTaskId() == mTask.getId()) {
			mAdapter.addHead(entity);
			// The uploaded source file is copied into the cache path, so the new row counts as
			// downloaded without fetching it back; a copy failure only prints a trace and the row
			// stays listed.
			try {
				FileUtils
						.copyFile(new File(event.getOrigialPath()),
								getFilePath(entity));
			} catch (IOException e) {
				e.printStackTrace();
			}
			mAdapter.setFileDownloaded();
		}
	}

	// 下载完成事件，回调函数
	public void onFileDownloadMainThread(DownloadEvent event) {
		if (event.isDownloaded()) {
			mAdapter.setFileDownloaded();
			// Rebuilds the full path from the event's folder and name, the same pair that
			// downloadFile passed to DownloadService.
			showOpenConfirmDialog(event.getSavePath() + "/"
					+ event.getFileName());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * 用于消息的回调函数
	 * 
	 */
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// 请求失败的错误处理
		if (msg.errorCode != 1000) {
			// A failure with code 300 while the device has no connection is dropped silently; any
			// other non-1000 code shows a generic failure toast.
			if (msg.errorCode == 300
					&& !NetStateUtils.hasNetWorkConnection(mContext))
				return;
			showCustomToast(R.string.operator_fail);
		} else { // 请求数据成功
			switch (msg.what) {
			case RequestTaskConstant.TASK_TASK_DELETE_ATTACH: { // 删除附件回调
				SimpleResultEntity result = (SimpleResultEntity) msg.obj;
				if (result.isStatusOk()) {
					// Expects the "path" key that deleteAttachment put into the task's param map,
					// and msg.arg1 as the attachment id; the local file, list row and database row
					// are removed only after the server confirms.
					String filePath = msg.data.getString("path");
					FileUtils.deleteFile(filePath);
					mAdapter.deleteAnnexById(msg.arg1);
					attachmentDao.deleteById(msg.arg1);
					showCustomToast(R.string.task_detail_attachment_delete_success);
				} else {
					showCustomToast(R.string.task_detail_attachment_delete_fail);
				}
				break;
			}
			case RequestTaskConstant.TASK_TASK_ATTACH_LIST: { // 获取附件列表回调
				List<TaskAttachmentEntity> list = (List<TaskAttachmentEntity>) msg.obj;
				// A null list changes nothing; a non-empty or empty list replaces this task's
				// database rows, so an empty reply clears both the list and the table.
				if (list != null) {
					if (list.size() > 0) {
						mAdapter.refreshData(list);
						attachmentDao.deleteByTaskID(mTask.getId());
						attachmentDao.insert(list);
					} else {
						attachmentDao.deleteByTaskID(mTask.getId());
						mAdapter.refreshData(list);
					}
				}
			}
			default:
				break;
			}
		}
	}

	@Override
	public void initView() {
		mListView = (ListView) baseView.findViewById(R.id.common_listview);
		mBottomView = baseView.findViewById(R.id.task_annex_oprator_layout);
		mBtAdd = (Button) baseView.findViewById(R.id.task_annex_bt_1);
		mBtAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择要上传的附件
				mContext.showFileChooser();
			}
		});
	}

	@Override
	public void initData() {
		// With no task or a company id of 0 the list gets no adapter or listeners and stays empty.
		if (mTask != null && mTask.getCompanyId() != 0) {
			List<TaskAttachmentEntity> list = attachmentDao.getDataByTaskId(mTask.getId());
			if (list != null) {
				mAdapter.refreshData(list);
			}
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TaskAttachmentEntity task = (TaskAttachmentEntity) mAdapter.getItem(position);
					if (task != null) {
						doFileOprator(task);
					}
				}
			});
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					TaskAttachmentEntity attachmentEntity = (TaskAttachmentEntity) mAdapter
							.getItem(position);
					if (attachmentEntity != null) {
						// The stored "gid" is compared with the uploader and the task creator:
						// either may delete on the server (type 1); anyone else may only delete
						// the local copy (type 0).
						String uid = PreferencesUtils.getString(mContext, "gid", "");
						String filePath = getSavePath(attachmentEntity);
						String fileName = getFileName(attachmentEntity);
						String fileSavePath = filePath + "/" + fileName;
						if (attachmentEntity.getUserUid().equals(uid)) {
							showTaskFinishConfirmDialog(fileSavePath,
									attachmentEntity.getId(), 1);
						} else if (mTask.getCreateUid().equals(uid)) {
							showTaskFinishConfirmDialog(fileSavePath,
									attachmentEntity.getId(), 1);
						} else {
							showTaskFinishConfirmDialog(fileSavePath,
									attachmentEntity.getId(), 0);
						}
					}
					// Returning true consumes the long press so no item click follows it.
					return true;
				}
			});
		}
	}

	private void doFileOprator(TaskAttachmentEntity attachment) {
		PreferencesUtils.getString(mContext, "gid");
		String filePath = getSavePath(attachment);
		String fileName = getFileName(attachment);
		String fileSavePath = filePath + "/" + fileName;
		showLogDebug("[TaskDetailAnnexFragment] attachment path:"+fileSavePath);
		// The cached file's existence chooses the path: present opens the operation menu, absent
		// offers a download.
		if (FileUtils.isFileExist(fileSavePath)) {
			fileOpratorDialog(filePath, fileName, attachment.getId(),
					attachment.getFileUrl());
		} else {
			showTaskAnnexDownloadDialog(attachment.getFileUrl(), filePath,
					fileName);
		}
	}

	private void showTaskAnnexDownloadDialog(final String fileUrl,
			final String filePath, final String fileName) {
		BaseDialog mDialogAttention = BaseDialog.getDialog(mContext,
				getString(R.string.notice),
				getString(R.string.task_detail_download_annex), getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.task_detail_download),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Completion is reported back through a DownloadEvent to
						// onFileDownloadMainThread.
						downloadFile(fileUrl, filePath, fileName);
						dialog.dismiss();
					}
				});
		mDialogAttention.show();
	}

	private String getSavePath(TaskAttachmentEntity attachment){
		// Folder for one task's cached files, e.g. task 12 gives mDownloadPath + "/attachment/12".
		return MainApplication.mDownloadPath+"/attachment/"+attachment.getTaskId();
	}
	
	private String getFileName(TaskAttachmentEntity attachment){
		// The leading "" turns the int id into text before the extension is appended, e.g. id 345
		// and ".pdf" give "345.pdf" rather than an addition.
		return ""+attachment.getId()+attachment.getFileExt();
	}
	
	private String getFilePath(TaskAttachmentEntity attachment){
		// Same result as getSavePath + "/" + getFileName, e.g. mDownloadPath +
		// "/attachment/12/345.pdf".
		return MainApplication.mDownloadPath
				+"/attachment/"+attachment.getTaskId()
				+"/"+attachment.getId()+attachment.getFileExt();
	}
	
	private void fileOpratorDialog(final String filePath,
			final String fileName, final int attachmentId, final String url) {
		mSimpleListDialog = new SimpleListDialog(mContext);
		final String fileSavePath = filePath + "/" + fileName;
		String[] strs = getResources().getStringArray(
				R.array.attachment_operator);
		adapter.clear();
		for (int i = 0; i < strs.length; i++) {
			StringEntity se = new StringEntity(strs[i]);
			adapter.add(se);
		}
		mSimpleListDialog.setTitle(getString(R.string.task_detail_attachment_operator));
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(adapter);
		mSimpleListDialog
				.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

					@Override
					public void onItemClick(int position) {
						// Row 0 of the attachment_operator array opens the file and row 1
						// downloads it again; other rows do nothing.
						if (position == 0) {
							if (!FileUtils.isFileExist(fileSavePath)) {
								showCustomToast(R.string.task_detail_attachment_file_not);
							} else {
								startActivity(FileIntentUtils
										.openFile(fileSavePath));
							}
						} else if (position == 1) {
							if (FileUtils.isFileExist(fileSavePath)) {
								// The old copy is deleted before the new download starts, so only
								// the new file is left at that path.
								FileUtils.deleteFile(fileSavePath);
								mAdapter.setFileDownloaded();
								downloadFile(url, filePath, fileName);
							} else {
								showCustomToast(R.string.task_detail_attachment_file_not);
							}
						}
					}
				});
		mSimpleListDialog.show();
	}

	/**
	 * 删除对话框
	 * @param fileSavePath
	 * @param attchmentId
	 * @param type 0:删除本地;1:删除服务端
	 */
	private void showTaskFinishConfirmDialog(final String fileSavePath,
			final int attchmentId,final int type) {
		String content = getString(R.string.task_detail_attachment_delete);
		// Type 0 swaps the server-deletion prompt for a local-only one; any value other than 0
		// deletes on the server.
		if(type==0){
			content = "确认删除本地附件？";
		}
		BaseDialog mDialogAttention = BaseDialog.getDialog(mContext,
				getString(R.string.notice), content, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(type==0){
							//删除本地
							if (FileUtils.isFileExist(fileSavePath)) {
								FileUtils.deleteFile(fileSavePath);
								mAdapter.setFileDownloaded();
							} else {
								showCustomToast(R.string.task_detail_attachment_file_not);
							}
						}else{
							//删除服务端附件
							deleteAttachment(attchmentId, fileSavePath);
						}
						dialog.dismiss();
					}
				});
		mDialogAttention.show();
	}

	private void showOpenConfirmDialog(final String fileSavePath) {
		BaseDialog mDialogAttention = BaseDialog.getDialog(mContext,
				getString(R.string.notice), "下载完成，是否打开附件？",
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "打开附件", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rechecked on tap, as the file could have been removed between the
						// download and the user's choice.
						if (FileUtils.isFileExist(fileSavePath)) {
							startActivity(FileIntentUtils.openFile(fileSavePath));
						} else {
							showCustomToast(R.string.task_detail_attachment_file_not);
						}
						dialog.dismiss();
					}
				});
		mDialogAttention.show();
	}

	private void deleteAttachment(int id, String filePath) {
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(mContext, "access_token", ""));
		// The same id also goes into the param map below, along with the file path, so the reply
		// handler knows what to remove locally.
		params.put("id", "" + id);

		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("path", filePath);
		map.put("id", "" + id);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_TASK_DELETE_ATTACH);
		MainService.addNewTask(task);
		showLogDebug("TaskDetailAnnexFragment deleteAttachment:"
				+ params.toString());
	}

	private void getAttachmentList() {
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(mContext, "access_token", ""));
		// Needs mTask to be non-null; onCreate calls this only after checking that.
		params.put("task_id", "" + mTask.getId());

		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_TASK_ATTACH_LIST);
		MainService.addNewTask(task);
		showLogDebug("TaskDetailAnnexFragment getAttachmentList:"
				+ params.toString());
	}

	private void downloadFile(String fileUrl, String filePath, String fileName) {
		// Runs the transfer in DownloadService with the "download" action, saving the file as
		// filePath/fileName.
		DownloadService.startService("download", fileUrl, filePath, fileName,
				mContext);
	}

}
