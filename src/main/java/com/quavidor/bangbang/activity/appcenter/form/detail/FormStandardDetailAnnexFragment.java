/*
 * Lists the attachments of the standard form held by the host FormStandardDetailActivity and lets
 * the user download, open, re-download or delete local copies of them. onCreate takes the entity,
 * the adapters and the attachment DAO from the host and the application. onCreateView then calls
 * initView to find the views and initData to load rows and attach listeners, in that order. A tap
 * opens an operator menu when the local file exists, or a download prompt when it does not. A long
 * press opens a delete prompt whose kind depends on whether the stored "gid" matches the uploader
 * or the form creator.
 */
package com.quavidor.bangbang.activity.appcenter.form.detail;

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
import com.quavidor.bangbang.adapter.FormStandardAnnexAdapter;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.db.dao.SystemAttachmentDaoI;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.SystemAttachmentEntity;
import com.quavidor.bangbang.service.DownloadService;
import com.quavidor.bangbang.util.FileIntentUtils;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.view.BaseDialog;

import java.util.List;

public class FormStandardDetailAnnexFragment extends BaseFragment {
	/**
	 * Set in onCreate by casting getActivity(), so this fragment only works inside
	 * FormStandardDetailActivity.
	 */
	private FormStandardDetailActivity mContext;
	private View baseView;
	
	private ListView mListView;
	private View mBottomView;
	private Button mBtAdd;
	
	private FormStandardEntity mEntity;
	private FormStandardAnnexAdapter mAdapter;
	
	private SimpleListDialog mSimpleListDialog;
	/**
	 * Shared by every operator menu; fileOpratorDialog clears and refills it each time the menu
	 * opens.
	 */
	private SimpleStringAdapter adapter;
	private SystemAttachmentDaoI attachmentDao;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.fragment_form_standard_annex, container, false);
		// initView must run first because initData sets the adapter and listeners on mListView.
		initView();
		initData();
		return baseView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (FormStandardDetailActivity)getActivity();
		adapter = new SimpleStringAdapter(mContext);
		// Read once here, so a later change to the activity's field is not seen by this fragment.
		this.mEntity = mContext.mFormStandardEntity;
		mAdapter = new FormStandardAnnexAdapter(this.getActivity());
		attachmentDao = MainApplication.getInstance().getSystemAttachmentDao();
	}
	
	@Override
	public void initData() {
		// With no entity or a company number of 0, the list gets no adapter and no listeners, so
		// it stays empty and inert.
		if(mEntity == null || mEntity.getCompanyNo() == 0)
			return;
		//加载附件列表
		List<SystemAttachmentEntity> list = attachmentDao.getListByPrimaryId("app.form.standard", mEntity.getId() + "");
		// A null result leaves the adapter with whatever it already held.
		if(list != null)
			mAdapter.refreshData(list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				SystemAttachmentEntity attachment = (SystemAttachmentEntity) mAdapter.getItem(position);
				if(attachment != null){
					doFileOprator(attachment);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				SystemAttachmentEntity attachment = (SystemAttachmentEntity) mAdapter.getItem(position);
				if(attachment != null){
					// Defaults to "" when no "gid" is stored, so an empty id is compared with the
					// uploader and creator ids.
					String uid = PreferencesUtils.getString(mContext, "gid","");
					String filePath = getSavePath(attachment);
					String fileName = getFileName(attachment);
					final String file = filePath + "/" + fileName;
					// 上传者或创建者可删除（type 1），其他人只能删除本地文件（type 0）
					if(attachment.getUserGuid().equals(uid)){
						showTaskFinishConfirmDialog(file,attachment.getId(),1);
					}else{
						if(mEntity.getCreateEmployeeId().equals(uid)){
							showTaskFinishConfirmDialog(file,attachment.getId(),1);
						}else{
							showTaskFinishConfirmDialog(file,attachment.getId(),0);
						}
					}
				}
				// Returning true consumes the long press so the item click listener does not also
				// fire.
				return true;
			}
		});
	}

	@Override
	public void initView() {
		mListView = (ListView) baseView.findViewById(R.id.common_listview);
		mBottomView = (View) baseView.findViewById(R.id.form_standard_annex_oprator_layout);
		mBtAdd = (Button) baseView.findViewById(R.id.form_standard_annex_bt_1);
	}
	
	private void doFileOprator(final SystemAttachmentEntity attachment){
		PreferencesUtils.getString(mContext, "gid");
		String filePath = getSavePath(attachment);
		String fileName = getFileName(attachment);
		// Same path that getSavePath and getFileName build, so the existence check matches where
		// downloads are written.
		final String file = filePath + "/" + fileName;
		showLogDebug("[TaskDetailAnnexFragment] attachment path:" + file);
		// The path is checked at tap time, so a file deleted outside the app falls through to the
		// download prompt.
		if(FileUtils.isFileExist(file)){
			fileOpratorDialog(filePath, fileName, attachment.getId(),attachment.getFileUrl());
		}else{
			showTaskAnnexDownloadDialog(attachment.getFileUrl(),filePath, fileName);
		}
	}

	//从服务器上下载
	private void showTaskAnnexDownloadDialog(final String fileUrl,final String filePath,final String fileName){
		BaseDialog mDialogAttention = BaseDialog.getDialog(mContext,
				getString(R.string.notice),
				getString(R.string.task_detail_download_annex),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.task_detail_download), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only starts the service; the list is not refreshed here when the
						// download ends.
						downloadFile(fileUrl,filePath, fileName);
						dialog.dismiss();
					}
				});
		mDialogAttention.show();
	}
	
	private String getSavePath(SystemAttachmentEntity entity){
		// Each attachment gets its own folder, for example id 7 gives mDownloadPath +
		// "/attachment/FormStandard/7".
		return MainApplication.mDownloadPath + "/attachment/FormStandard/" + entity.getId();
	}
	
	private String getFileName(SystemAttachmentEntity entity){
		// The name is the id followed by the stored extension, for example 7 and ".pdf" give
		// "7.pdf".
		return entity.getId() + entity.getFileExt();
	}
	
	private String getFilePath(SystemAttachmentEntity entity){
		// Builds the same string as getSavePath + "/" + getFileName in a single expression.
		return MainApplication.mDownloadPath + "/attachment/FormStandard/" + entity.getId() + "/" + entity.getId() + entity.getFileExt();
	}
	
	private void fileOpratorDialog(final String filePath,final String fileName,int attachmentId,final String url){
		mSimpleListDialog = new SimpleListDialog(mContext);
		final String file = filePath + "/" + fileName;
		// Menu positions map to the array order: position 0 opens the file and position 1
		// re-downloads it; any other position does nothing.
		String[] strs = getResources().getStringArray(R.array.attachment_operator);
		// Clearing first keeps the entries from piling up when the menu is opened again.
		adapter.clear();
		for (int i = 0; i < strs.length; i++) {
			StringEntity se = new StringEntity(strs[i]);
			adapter.add(se);
		}
		mSimpleListDialog.setTitle(getString(R.string.task_detail_attachment_operator));
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(adapter);
		mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if(position == 0){//打开
					// The file is checked again on click because it may have been removed since
					// the menu opened.
					if(!FileUtils.isFileExist(file))
						showCustomToast(R.string.task_detail_attachment_file_not);
					else
						startActivity(FileIntentUtils.openFile(file));
				}else if(position == 1){//重新下载
					// Re-download deletes the old copy and updates the adapter before starting the
					// service. If the file is already gone, it only shows a toast and starts no
					// download.
					if(FileUtils.isFileExist(file)){
						FileUtils.deleteFile(file);
						mAdapter.setFileDownloaded();
						downloadFile(url,filePath, fileName);
					}else{
						showCustomToast(R.string.task_detail_attachment_file_not);
					}
				}
			}
		});
		mSimpleListDialog.show();
	}
	
	//删除操作
	private void showTaskFinishConfirmDialog(final String filePath,final int attachmentId,final int type){
		String content = getString(R.string.task_detail_attachment_delete);
		// Type 0 swaps the resource text for a prompt about deleting only the local copy.
		if(type == 0)
			content = "确认删除本地附件？";
		BaseDialog mDialogAttention = BaseDialog.getDialog(mContext,
				getString(R.string.notice),
				content,
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only type 0 changes anything on confirm: it deletes the local file and
						// updates the adapter. For type 1 this handler just dismisses the dialog.
						if(type == 0){
							if(FileUtils.isFileExist(filePath)){
								FileUtils.deleteFile(filePath);
								mAdapter.setFileDownloaded();
							}else
								showCustomToast(R.string.task_detail_attachment_file_not);
						}
						dialog.dismiss();
					}
				});
		mDialogAttention.show();
	}
	
	private void showOpenConfirmDialog(final String filePath){
		BaseDialog mDialogAttention = BaseDialog.getDialog(mContext,
				getString(R.string.notice),
				"下载完成，是否打开附件？",
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "打开附件", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is checked at click time, so a file missing by then gives a
						// toast instead of a failed open.
						if(FileUtils.isFileExist(filePath)){
							startActivity(FileIntentUtils.openFile(filePath));
						}else
							showCustomToast(R.string.task_detail_attachment_file_not);
						dialog.dismiss();
						}
				});
		mDialogAttention.show();
	}
	
	private void downloadFile(String url,String filePath,String fileName){
		// Hands the "download" action, source URL, target folder and file name to DownloadService,
		// which runs the transfer outside this fragment.
		DownloadService.startService("download", url, filePath, fileName, mContext);
	}
}
