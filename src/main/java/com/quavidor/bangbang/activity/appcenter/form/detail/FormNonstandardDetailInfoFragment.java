/*
 * Shows one non-standard approval form held by the hosting FormNonstandardDetailActivity: manager,
 * description, creator, creation time and attachment name, plus, for refused or passed forms, the
 * description of the matching stored record. onCreate fetches the DAOs, and onCreateView copies
 * the activity's entity and then runs initView before initData, because initData writes into the
 * views that initView looks up. updateOperatorButton turns the status list from
 * FormNonstandardFunction into one to three buttons, and each button hands its status back to the
 * activity. Tapping the attachment opens a local copy if one exists under the per-attachment
 * folder; otherwise it offers a download through DownloadService.
 */
package com.quavidor.bangbang.activity.appcenter.form.detail;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.form.FormNonstandardFunction;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.FormNonstandardDaoI;
import com.quavidor.bangbang.db.dao.FormNonstandardRecordDaoI;
import com.quavidor.bangbang.db.dao.SystemAttachmentDaoI;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.entity.FormNonstandardRecordEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.SystemAttachmentEntity;
import com.quavidor.bangbang.service.DownloadService;
import com.quavidor.bangbang.util.FileIntentUtils;
import com.quavidor.bangbang.view.ListViewForScrollView;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;
import com.quavidor.lib.view.BaseDialog;

import java.util.List;

public class FormNonstandardDetailInfoFragment extends BaseFragment {

	private View baseView;
	/**
	 * Re-read from the activity by updateOperatorButton, so it follows status changes made there.
	 */
	private FormNonstandardEntity mFormNonstandardEntity;
	private TextView mTvUser, mTvDetail, mTvCreater, mTvCreateTime,mTvRefuse ,mTvComplete ,mTvAnnex;
	private ListViewForScrollView mListView;
	/**
	 * Shared by every attachment dialog; fileOpratorDialog clears and refills it on each opening.
	 */
	private SimpleStringAdapter adapter;
	private SimpleListDialog mSimpleListDialog;
	private SystemAttachmentDaoI mAttachmentDao;
	private FormNonstandardDaoI mFormNonstandardDao;
	private FormNonstandardRecordDaoI mFormNonstandardRecordDao;
	private FormNonstandardDetailActivity mContext;
	private Button mBt1, mBt2, mBt3;
	private View mViewButton,mRefuseView , viewLine;
	/**
	 * Snapshot taken in onCreateView; the operator button clicks pass this object, not
	 * mFormNonstandardEntity, to the activity.
	 */
	private FormNonstandardEntity entity = null;

	@Override
	public void refresh(TaskMessage msg, Object... param) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.fragment_form_nonstandard_info, container, false);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		mContext = (FormNonstandardDetailActivity)getActivity();
		mFormNonstandardEntity = mContext.mFormNonstandardEntity;
		entity = mFormNonstandardEntity ;
		
		initView();
		initData();
		return baseView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (FormNonstandardDetailActivity)getActivity();
		adapter = new SimpleStringAdapter(mContext);
		mFormNonstandardDao = MainApplication.getInstance().getFormNonstandardDao();
		mFormNonstandardRecordDao = MainApplication.getInstance().getFormNonstandardRecordDao();
		mAttachmentDao = MainApplication.getInstance().getSystemAttachmentDao();
	}

	@Override
	public void initData() {

		// A null entity or a company number of 0 skips all filling, so the views keep their layout
		// defaults and the operator bar is left as inflated.
		if (mFormNonstandardEntity != null && mFormNonstandardEntity.getCompanyNo()!=0)
		{
			updateOperatorButton();
			
			// The record box and its divider appear only for refused or passed forms; the box
			// title switches between two label strings to match.
			if (mFormNonstandardEntity.getStatus() == FormNonstandardEntity.FormNonstandardStatus.APPROVE_REFUSE)
			{
				mRefuseView.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				mTvComplete.setText("拒绝理由:");
			}else if (mFormNonstandardEntity.getStatus() == FormNonstandardEntity.FormNonstandardStatus.APPROVE_PASS)
			{
				mRefuseView.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				mTvComplete.setText("完成情况:");
			}else 
			{
				mRefuseView.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
			}
			
			
			
			mTvUser.setText(mFormNonstandardEntity.getManagerRealName());
			mTvDetail.setText(mFormNonstandardEntity.getDescription());
			mTvCreater.setText(mFormNonstandardEntity.getCreateRealName());
			mTvCreateTime.setText(TimeUtils.getDateEN(mFormNonstandardEntity.getCreateTime()));
			
			String annex = mFormNonstandardEntity.getAttachmentName();
			
			if (TextUtils.isEmpty(annex))
			{
				annex = "无附件";
			}else 
			{
				// The underline appears only when there is an attachment name, marking the text as
				// tappable.
				mTvAnnex.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				int len = annex.length();
				// Long names keep their last 20 characters so the extension stays visible, e.g. a
				// 25-character name becomes substring(5, 25).
				if (len > 20)
				{
					annex = TextUtils.substring(annex,len - 20,len);
				}
			}
			
			
			
			
			
			mTvAnnex.setText(annex);
			
			
			// The reason or completion text is the description of the stored record that decided
			// the form.
			if (mFormNonstandardEntity.getStatus() == FormNonstandardEntity.FormNonstandardStatus.APPROVE_REFUSE)
			{
				showRecordDescription(FormNonstandardRecordEntity.FormNonstandardRecordStatus.APPROVE_REFUSE);
			}else if (mFormNonstandardEntity.getStatus() == FormNonstandardEntity.FormNonstandardStatus.APPROVE_PASS)
			{
				showRecordDescription(FormNonstandardRecordEntity.FormNonstandardRecordStatus.APPROVE_PASS);
			}
			
			// Runs only when the form is still waiting to be submitted and the activity's
			// isRefresh flag is set.
			if (mFormNonstandardEntity.getStatus() == FormNonstandardEntity.FormNonstandardStatus.WAIT_SUBMIT && mContext.isRefresh)
			{
				getEntity(mFormNonstandardEntity.getId());
			}
		}
		
	
	}
	
	private void getEntity(int taskId)
	{
	}
	
	/**
	 * Scans every stored record of the form; each record with the given status overwrites the
	 * text, so the last match wins, and with no match the text is left unchanged.
	 */
	private void showRecordDescription(FormNonstandardRecordEntity.FormNonstandardRecordStatus status)
	{
		for (FormNonstandardRecordEntity record : mFormNonstandardRecordDao.getRecordListByFormId(mFormNonstandardEntity.getFormId()))
		{
			if (record.getStatus() == status)
			{
				mTvRefuse.setText(record.getDescription());
			}
		}
	}

	@Override
	public void initView() {
		mTvUser = (TextView) baseView.findViewById(R.id.form_nonstandard_detail_info_tv_user);
		mTvDetail = (TextView) baseView.findViewById(R.id.form_nonstandard_detail_info_tv_detail_info);
		mTvCreater = (TextView) baseView.findViewById(R.id.form_nonstandard_detail_info_tv_creater);
		mTvCreateTime = (TextView) baseView.findViewById(R.id.form_nonstandard_detail_info_tv_create_time);
		mListView = (ListViewForScrollView) baseView.findViewById(R.id.common_listview);
		mTvRefuse = (TextView) baseView.findViewById(R.id.form_nonstandard_detail_info_tv_refuse);
		mRefuseView = baseView.findViewById(R.id.form_nonstandard_info_refuse_view);
		mTvComplete = (TextView) baseView.findViewById(R.id.form_nonstandard_detail_info_tv_refuse_title);
		mViewButton = baseView.findViewById(R.id.form_nonstandard_detail_oprator_layout);
		mTvAnnex = (TextView) baseView.findViewById(R.id.form_nonstandard_detail_annex);
		mBt1 = (Button) baseView.findViewById(R.id.form_nonstandard_info_bt_1);
		mBt2 = (Button) baseView.findViewById(R.id.form_nonstandard_info_bt_2);
		mBt3 = (Button) baseView.findViewById(R.id.form_nonstandard_info_bt_3);
		viewLine = baseView.findViewById(R.id.form_nonstandard_info_refuse_view_line);
		
		// The fragment itself is the listener, and the attachment text is the only view
		// registered, so onClick sees only that id.
		mTvAnnex.setOnClickListener(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.form_nonstandard_detail_annex:
			
			// An attachment id of 0 or less makes the tap do nothing.
			if (mFormNonstandardEntity != null && mFormNonstandardEntity.getAttachmentId() > 0)
			{
				// A stored attachment row is preferred; the form's own attachment fields are used
				// only when no row exists.
				SystemAttachmentEntity attachmentEntity = mAttachmentDao.getDataById(mFormNonstandardEntity.getAttachmentId());
				
				if (attachmentEntity != null)
				{
					doFileOprator(attachmentEntity);
				}else
				{
					// With no stored row and an empty URL the tap does nothing.
					if (!TextUtils.isEmpty(mFormNonstandardEntity.getAttachmentUrl()))
					{
						// Builds an attachment row from the form's fields and stores it, so later
						// taps find it through getDataById.
						SystemAttachmentEntity attachmentEntity1 = new SystemAttachmentEntity();
						attachmentEntity1.setId(mFormNonstandardEntity.getAttachmentId());
						attachmentEntity1.setFileUrl(mFormNonstandardEntity.getAttachmentUrl());
						attachmentEntity1.setFileSize(mFormNonstandardEntity.getAttachmentSize());
						attachmentEntity1.setFileName(mFormNonstandardEntity.getAttachmentName());
						attachmentEntity1.setCreateTime(mFormNonstandardEntity.getCreateTime());
						attachmentEntity1.setTitle(attachmentEntity1.getFileName());
						attachmentEntity1.setUserAvatar(mFormNonstandardEntity.getCreateAvatar());
						attachmentEntity1.setUserRealName(mFormNonstandardEntity.getCreateRealName());
						attachmentEntity1.setArticleId(""+mFormNonstandardEntity.getId());
						attachmentEntity1.setAppGuid(AppConstants.APP_APPROVAL_NONSTANDARD);
						attachmentEntity1.setIsDownload(false);

						int len = mFormNonstandardEntity.getAttachmentName().length();
						// For "report.pdf" the length is 10 and the last dot is at 6, giving
						// ".pdf"; getFileName appends this extension to the id.
						int index = mFormNonstandardEntity.getAttachmentName().lastIndexOf(".");
						// names without an extension get an empty one
						String ext = index >= 0 ? mFormNonstandardEntity.getAttachmentName().substring(index, len) : "";
						
						attachmentEntity1.setFileExt(ext);
						
						// The row is inserted before the file is opened or downloaded, so it
						// exists even if the download is cancelled.
						mAttachmentDao.insert(attachmentEntity1);

						attachmentEntity1.setFileExt(ext);
						
						doFileOprator(attachmentEntity1);
					}
						
				}
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * The file lives at getSavePath/getFileName, e.g. id 42 with ".pdf" gives <download
	 * path>/attachment/FormNonstandard/42/42.pdf. If it exists, the open or re-download menu is
	 * shown; otherwise the download prompt is shown.
	 */
	private void doFileOprator(SystemAttachmentEntity attachment) {
		PreferencesUtils.getString(mContext, "gid");

		String filePath = getSavePath(attachment);
		String fileName = getFileName(attachment);
		String file = filePath + "/" + fileName;
		showLogDebug("[TaskDetailAnnexFragment] attachment path:" + file);
		if (FileUtils.isFileExist(file)) {
			this.fileOpratorDialog(filePath, fileName, attachment.getId(), attachment.getFileUrl());
		}
		else {
			showTaskAnnexDownloadDialog(attachment.getFileUrl(), filePath, fileName);
		}
	}
	
	/**
	 * Passes the same folder and name that doFileOprator checks, so a finished download is found
	 * on the next tap.
	 */
	private void downloadFile(String url,String filePath,String fileName)
	{
		DownloadService.startService("download", url, filePath, fileName,mContext);
	}
	
	
	/**
	 * Cancel only closes the dialog; the download button starts the download and then closes it.
	 */
	private void showTaskAnnexDownloadDialog(final String fileUrl,final String filePath,final String fileName)
	{
		BaseDialog mDialogAttention = 
			BaseDialog.getDialog(
					mContext, 
					getString(R.string.notice), 
					getString(R.string.task_detail_download_annex)
					, getString(R.string.cancel), 
					new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog , int which) {
						
						dialog.dismiss();
					}
				}, getString(R.string.task_detail_download), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog , int which) {
						downloadFile(fileUrl, filePath, fileName);
						dialog.dismiss();
					}
				});
		
		mDialogAttention.show();
	}
	
	/**
	 * Menu items come from R.array.attachment_operator: position 0 opens the file, position 1
	 * deletes it and downloads it again, and any other position does nothing.
	 */
	private void fileOpratorDialog(final String filePath,final String fileName,int attachmentId,final String url)
	{
		mSimpleListDialog = new SimpleListDialog(mContext);
		final String file = filePath + "/" + fileName;
		String[] strs = getResources().getStringArray(R.array.attachment_operator);
		// Without clearing, items from an earlier opening would appear again after the new ones.
		adapter.clear();
		for (int i = 0; i< strs.length ; i++)
		{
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

				if (position == 0)
				{
					// File presence is checked again at click time, since the file may have been
					// removed after the dialog opened.
					if (!FileUtils.isFileExist(file)) {
						showCustomToast(R.string.task_detail_attachment_file_not);
					}
					else {
						startActivity(FileIntentUtils.openFile(file));
					}
				}else if (position == 1)
				{
					if (FileUtils.isFileExist(file)) {
						FileUtils.deleteFile(file);
						downloadFile(url, filePath, fileName);
					}
					else {
						showCustomToast(R.string.task_detail_attachment_file_not);
					}
				}

			}
		});
		mSimpleListDialog.show();
	}
	
	private String getSavePath(SystemAttachmentEntity entity)
	{
		return MainApplication.mDownloadPath + "/attachment/FormNonstandard/"+entity.getId();
	}
	
	private String getFileName(SystemAttachmentEntity entity)
	{
		return entity.getId() + entity.getFileExt();
	}

	/**
	 * Reads the activity's current entity, asks FormNonstandardFunction for the allowed operations
	 * for its status and creator id, and shows one button per operation. A null or empty list
	 * hides the operator bar, and a list of any length other than 1, 2 or 3 leaves the buttons as
	 * they were.
	 */
	public void updateOperatorButton() {
		if (mContext != null) {
			mFormNonstandardEntity = mContext.mFormNonstandardEntity;
		}

		if (mFormNonstandardEntity != null) {
			final List<FormNonstandardFunction.FormNonstandardOperatorStatus> operatorStatusList = FormNonstandardFunction.getOperatorStatus(mContext, mFormNonstandardEntity.getStatus(), mFormNonstandardEntity.getCreateEmployeeId());

			if (operatorStatusList != null && operatorStatusList.size() > 0) {

				// Text and icon at index i belong to status i, so all three lists are read with
				// the same index.
				List<String> operaStrList = FormNonstandardFunction.getOperatorItem(mContext, operatorStatusList);
				List<Integer> operaIconList = FormNonstandardFunction.getImage(mContext, operatorStatusList);

				final int length = operaStrList.size();
				switch (length) {
				case 1:
					mBt1.setText(operaStrList.get(0));
					mBt1.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(0), 0, 0);
					mBt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.doStatusChangedOperator(operatorStatusList.get(0), entity);
						}
					});
					
					mBt1.setVisibility(View.VISIBLE);
					mBt2.setVisibility(View.GONE);
					mBt3.setVisibility(View.GONE);
					mViewButton.setVisibility(View.VISIBLE);
					break;

				// With two operations the first goes on mBt2 and the second on mBt1, reversing the
				// on-screen order compared with the three-button case.
				case 2:
					mBt2.setText(operaStrList.get(0));
					mBt2.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(0), 0, 0);
					mBt2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.doStatusChangedOperator(operatorStatusList.get(0), entity);
						}
					});

					mBt1.setText(operaStrList.get(1));
					mBt1.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(1), 0, 0);
					mBt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.doStatusChangedOperator(operatorStatusList.get(1), entity);
						}
					});
					
					mBt1.setVisibility(View.VISIBLE);
					mBt2.setVisibility(View.VISIBLE);
					mBt3.setVisibility(View.GONE);
					mViewButton.setVisibility(View.VISIBLE);
					break;

				case 3:
					mBt1.setText(operaStrList.get(0));
					mBt1.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(0), 0, 0);
					mBt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.doStatusChangedOperator(operatorStatusList.get(0), entity);
						}
					});

					mBt2.setText(operaStrList.get(1));
					mBt2.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(1), 0, 0);
					mBt2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							mContext.doStatusChangedOperator(operatorStatusList.get(1), entity);
						}
					});

					mBt3.setText(operaStrList.get(2));
					mBt3.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(2), 0, 0);
					mBt3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.doStatusChangedOperator(operatorStatusList.get(2), entity);
						}
					});
					
					mBt1.setVisibility(View.VISIBLE);
					mBt2.setVisibility(View.VISIBLE);
					mBt3.setVisibility(View.VISIBLE);
					mViewButton.setVisibility(View.VISIBLE);
					break;
				}
			} 
			else
			{
				mViewButton.setVisibility(View.GONE);
			}

		}

	}

}
