/*
 * Screen for creating a new work request ("工作请示") or editing one that is still waiting for
 * submission; the "type" and "entity" intent extras choose the mode and the starting data. The
 * header's right button validates the form fields into mFormNonstandardEntity. It then sends them
 * through sendForm, or first through getEmployeeId when the creator id is empty. Replies come back
 * asynchronously in refresh, keyed by task id, which stores the result, may start an attachment
 * upload and closes the screen. Manager and attachment picks arrive through onActivityResult and
 * are written into the same working entity before submission.
 */
package com.quavidor.bangbang.activity.appcenter.form.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.common.CommonContactActivity;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.FormNonstandardDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.entity.FormNonstandardRecordEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.UploadService;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Registered as the click listener of the manager row and the attachment row; onClick tells them
 * apart by view id.
 */
public class FormNonstandardDetailEditActivity extends BaseActivity {
    /**
     * Values of the "type" extra; initData and the right button treat any value other than ADD_NEW
     * as editing, but only MODIFY sets the right-button text and the activity result.
     */
    public static final int ADD_NEW = 0;
    public static final int MODIFY = 1;

    /**
     * Request codes for startActivityForResult; onActivityResult treats any code other than
     * ACTION_GET_FILE as a manager pick.
     */
    private static final int ACTION_GET_FILE = 0;
    private static final int ACTION_GET_USER = 1;

    private HeaderLayout mHeader;
    /**
     * Stays 0 (ADD_NEW) when the intent carries no "type" extra, because getIntExtra falls back to
     * 0.
     */
    private int type = 0; // new  0    edit 1

    private EditText mEtTitle;
    private TextView mTvUser;
    private View mUser;
    private EditText mEtDescription;
    private TextView mTvAnnex;
    private View mAnnex;


    private FormNonstandardDaoI mFormNonstandardDao;
    private FormNonstandardEntity mFormNonstandardEntity;
    /**
     * Snapshot of the entity as it arrived, compared with the edited entity on submit so an
     * unchanged edit is not sent.
     */
    private FormNonstandardEntity mEntityCopy;
    private UserInfoDaoI mUserDao;
    private ChatUserDaoI mChatUserDao;
    private String mDescription;
    private String mTitle;
    private TextView mTvTitle1;
    private TextView mTvTitle2;
    private TextView mTvTitle3;
    private TextView mTvTitle4;
    private int currentId;
    PushUtils push;
    /**
     * Stays null until a file is picked; the upload after creation runs only when it is non-null
     * and the file exists.
     */
    private String filePath = null;
    private boolean isAttachmentTask = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DAOs are fetched before initData, because the server replies handled in refresh write
        // through them.
        push = new PushUtils();
        mUserDao = MainApplication.getInstance().getUserDao();
        mFormNonstandardDao = MainApplication.getInstance().getFormNonstandardDao();
        mChatUserDao = MainApplication.getInstance().getChatUserDao();
        // The layout must be set before initView, since every findViewById there needs the
        // inflated views.
        setContentView(R.layout.activity_form_nonstandard_detail_edit);
        type = getIntent().getIntExtra("type", 0);
        mFormNonstandardEntity = (FormNonstandardEntity) getIntent().getSerializableExtra("entity");
        // The copy is taken before initData and setData run and before any user edit, so it
        // reflects the entity exactly as received.
        mEntityCopy = new FormNonstandardEntity(mFormNonstandardEntity);
        initView();
        initData();
    }

    @Override
    public void initView() {
        mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
        mEtTitle = (EditText) findViewById(R.id.form_nonstandard_detail_info_et_title);
        mTvUser = (TextView) findViewById(R.id.form_nonstandard_detail_info_tv_user);
        mUser = findViewById(R.id.form_nonstandard_detail_info_user_layout);
        mEtDescription = (EditText) findViewById(R.id.form_nonstandard_detail_info_et_description);
        mTvTitle1 = (TextView) findViewById(R.id.form_nonstandard_detail_info_tv_name_title);
        mTvTitle2 = (TextView) findViewById(R.id.form_nonstandard_detail_info_tv_name_description);
        mTvTitle3 = (TextView) findViewById(R.id.form_nonstandard_detail_info_tv_user_title);
        mTvTitle4 = (TextView) findViewById(R.id.form_nonstandard_detail_info_tv_add_annex_title);
        mAnnex = findViewById(R.id.form_nonstandard_detail_info_annex_layout);
        mTvAnnex = (TextView) findViewById(R.id.form_nonstandard_detail_info_tv_add_annex);
    }

    @Override
    public void initData() {
        // Creation ignores any passed entity and starts from an empty one, so checkParams fills
        // every creator field.
        if (type == ADD_NEW) {
            currentId = 0;
            mFormNonstandardEntity = new FormNonstandardEntity();
            hideTitle();
        } else {
            // The attachment row is hidden when editing, so a file can only be attached while
            // creating a request.
            mAnnex.setVisibility(View.GONE);
            showTitle();
            setData();
        }
        mUser.setOnClickListener(this);
        mAnnex.setOnClickListener(this);
        mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
        mHeader.setTitleLeftButtonAndRightButton(R.drawable.ic_delete, new HeaderLayout.onLeftImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                },
                R.drawable.ic_ok, new HeaderLayout.onRightImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        // checkParams writes the trimmed fields and the stored creator data into
                        // the entity before the creator id is tested.
                        if (type == ADD_NEW) {
                            if (checkParams()) {
                                showLoadingDialogNotCancel("正在创建工作请示，请稍等...");
                                // With no creator id yet, the lookup reply in refresh stores the
                                // id and then calls sendForm itself.
                                if (TextUtils.isEmpty(mFormNonstandardEntity.getCreateEmployeeId())) {
                                    getEmployeeId();
                                } else {
                                    sendForm(mFormNonstandardEntity);
                                }
                            }
                        } else {
                            // Edits are accepted only while the request is in WAIT_SUBMIT status;
                            // any other status shows a toast and sends nothing.
                            if (mFormNonstandardEntity.getStatus() != FormNonstandardEntity.FormNonstandardStatus.WAIT_SUBMIT) {
                                showCustomToast("无法修改当前工作请示");
                                return;
                            }
                            if (checkModifyParams()) {
                                // 判断是否被修改过
                                if (!mEntityCopy.equals(mFormNonstandardEntity)) {
                                    showLoadingDialogNotCancel("正在修改工作请示，请稍等...");
                                    sendForm(mFormNonstandardEntity);
                                } else {
                                    showCustomToast("工作请示没有修改，无需提交");
                                }

                            }
                        }

                    }
                }
        );
        if (type == ADD_NEW) {
            mHeader.setMiddleTitle(getString(R.string.form_nonstandard_detail_title_new));
        } else {
            mHeader.setMiddleTitle(getString(R.string.form_nonstandard_detail_title_edit));
        }
        // Only MODIFY replaces the right button's look with the submit text.
        if (type == MODIFY) mHeader.setTitltleRightText("提交");
    }

    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        // 1000 marks a successful task; 182 is the create request, 183 the modify request and 19 is
        // the employee id lookup started by getEmployeeId.
        if (msg.errorCode == 1000) {
            // msg.obj is cast to a different entity type in each case, matching the request that
            // sendForm or getEmployeeId queued.
            switch (msg.what) {
                case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_ADD:
                    dismissLoadingDialog();
                    FormNonstandardEntity entity = (FormNonstandardEntity) msg.obj;
                    if (entity.isOk()) {
                        // The server-assigned id replaces the working entity's id, so the upload
                        // below can be keyed to the new record.
                        currentId = entity.getId();
                        // 这里生成的ID直接存入保存申请的ID  为之后上传附件做准备
                        mFormNonstandardEntity = entity;
                        mFormNonstandardDao.insert(entity);
                        if (filePath != null && FileUtils.isFileExist(filePath)) {
                            isAttachmentTask = true;
                            // The upload gets the new id as a string (id 57 becomes "57") and this
                            // activity as its callback target.
                            UploadService.startService("upload", filePath, UploadService.UploadType.FORM_NONSTANDARD_ADD, entity.getId() + "", this);
                        }
                        EventBus.getDefault().post(new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_FORM_NONSTANDARD));
                    } else {
                        showCustomToast(R.string.task_detail_edit_create_fail);
                    }
                    // Runs whether or not isOk was true, so the screen closes after any completed
                    // create reply.
                    finishActivity();
                    break;
                case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_UPDATE_STATUS:
                    FormNonstandardRecordEntity record = (FormNonstandardRecordEntity) msg.obj;
                    if (!record.isOk()) {
                        // A non-empty server message is shown as is; otherwise the generic
                        // modify-failure string is used. The screen closes in both cases.
                        showCustomToast(TextUtils.isEmpty(record.getMessage()) ? getString(R.string.form_nonstandard_detail_edit_modify_fail) : record.getMessage());
                    }
                    finishActivity();
                    break;
                case RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO:
                    UserInfoEntity entity3 = (UserInfoEntity) msg.obj;
                    if (entity3.isOk()) {
                        mUserDao.insert(entity3);
                        // Caching the id under "current_employee_id" lets the next checkParams
                        // read it from preferences instead of looking it up again.
                        PreferencesUtils.putString(this, "current_employee_id", entity3.getEmployeeId());
                        mFormNonstandardEntity.setCreateEmployeeId(entity3.getEmployeeId());
                        sendForm(mFormNonstandardEntity);
                    } else {
                        // On a failed lookup the dialog closes but the screen stays open, so the
                        // user can press the button again.
                        showCustomToast(R.string.form_nonstandard_detail_edit_create_fail);
                        dismissLoadingDialog();
                    }
                    break;
            }
        } else {
            // 无网络时不提示失败
            if (msg.errorCode != 300 || NetStateUtils.hasNetWorkConnection(this)) {
                if (type == MODIFY) {
                    showCustomToast(R.string.form_nonstandard_detail_edit_modify_fail);
                } else {
                    showCustomToast(R.string.form_nonstandard_detail_edit_create_fail);
                }
            }
            if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_ADD) {

            }
            // A failed create or modify closes the screen with plain finish, so no activity result
            // is set and no refresh event is posted. A failed employee lookup leaves it open.
            if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_ADD ||
                    msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_UPDATE_STATUS) {
                finish();
            }
            dismissLoadingDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.form_nonstandard_detail_info_user_layout:
                // Opens the contact picker with showOwn=false and activityClass=0; the chosen user
                // comes back under request code ACTION_GET_USER.
                Intent intent_topic = new Intent(this, CommonContactActivity.class);
                intent_topic.putExtra("showOwn", false);
                intent_topic.putExtra("activityClass", 0);
                startActivityForResult(intent_topic, ACTION_GET_USER);
                break;
            case R.id.form_nonstandard_detail_info_annex_layout:
                showFileChooser();
                break;
        }
    }

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_file)),
                    ACTION_GET_FILE);
        } catch (ActivityNotFoundException ex) {
            // Thrown when no installed app can handle the intent; the user gets a toast and
            // nothing is stored.
            showCustomToast(getString(R.string.select_file_fail));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and results without data change nothing; super still runs in every case.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            if (requestCode == ACTION_GET_FILE) {
                Uri uri = data.getData();
                // The resolved path is kept even when the existence check fails, but the upload
                // after creation checks it again before use.
                filePath = getRealPath(this, uri);
                if (FileUtils.isFileExist(filePath)) {
                    mTvAnnex.setText(filePath);
                } else {
                    showCustomToast(R.string.task_detail_edit_select_annex_fail);
                }
            } else {
                // Setting the manager id and name on the working entity also makes an edit differ
                // from mEntityCopy.
                UserInfoEntity mUserEntity = (UserInfoEntity) data.getSerializableExtra("user");
                mTvUser.setText(mUserEntity.getRealName());
                mFormNonstandardEntity.setManagerEmployeeId(mUserEntity.getEmployeeId());
                mFormNonstandardEntity.setManagerRealName(mUserEntity.getRealName());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a picked Uri into a file-system path, or null when it cannot be resolved or the scheme
     * is neither content nor file.
     */
    private String getRealPath(Context mContext, Uri fileUrl) {
        String filePath = null;
        Uri filePathUri = fileUrl;
        if (fileUrl != null) {
            if (fileUrl.getScheme().toString().compareTo("content") == 0) {
                // For content URIs the DATA column of the first row holds the path; if there is no
                // row or no such column the result stays null.
                Cursor cursor = mContext.getContentResolver().query(fileUrl, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column_index != -1) {
                            filePath = cursor.getString(column_index);
                        }
                    }
                    cursor.close();
                }
            } else if (fileUrl.getScheme().compareTo("file") == 0) {
                fileUrl.toString();
                filePath = filePathUri.toString().replace("file://", "");
            }
        }
        // A path that does not exist as given is URL-decoded, so "/sdcard/a%20b.txt" becomes
        // "/sdcard/a b.txt". If UTF-8 is reported as unsupported, the undecoded path is returned.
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
     * Fills title, description, creator name, creator id and company number into the entity before
     * validating. The entity is updated even when this returns false.
     */
    private boolean checkParams() {
        boolean isSuccess = false;
        mDescription = mEtDescription.getText().toString().trim();
        mTitle = mEtTitle.getText().toString().trim();
        mFormNonstandardEntity.setTitle(mTitle);
        mFormNonstandardEntity.setDescription(mDescription);
        mFormNonstandardEntity.setCreateRealName(PreferencesUtils.getString(this, "realname", ""));
        mFormNonstandardEntity.setCreateEmployeeId(PreferencesUtils.getString(this, "current_employee_id", ""));
        mFormNonstandardEntity.setCompanyNo(PreferencesUtils.getInt(this, "current_group"));
        // Checks run in a fixed order: creator data, then title, then description. Only the first
        // failure is shown.
        if (TextUtils.isEmpty(mFormNonstandardEntity.getCreateEmployeeId()) || TextUtils.isEmpty(mFormNonstandardEntity.getCreateRealName())) {
            showCustomToast(R.string.form_nonstandard_detail_edit_error_user_not_select);
        } else if (TextUtils.isEmpty(mTitle)) {
            showCustomToast(R.string.form_nonstandard_detail_edit_error_title);
        } else if (TextUtils.isEmpty(mDescription)) {
            showCustomToast(R.string.form_nonstandard_detail_edit_error_description);
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Unlike checkParams, this does not reload the creator fields from preferences; it validates
     * the creator fields already carried by the received entity.
     */
    private boolean checkModifyParams() {
        boolean isSuccess = false;
        mDescription = mEtDescription.getText().toString().trim();
        mTitle = mEtTitle.getText().toString().trim();
        mFormNonstandardEntity.setTitle(mTitle);
        mFormNonstandardEntity.setDescription(mDescription);
        if (TextUtils.isEmpty(mDescription)) {
            mFormNonstandardEntity.setDescription("");
        }
        if (TextUtils.isEmpty(mFormNonstandardEntity.getCreateEmployeeId()) || TextUtils.isEmpty(mFormNonstandardEntity.getCreateRealName())) {
            showCustomToast(R.string.form_nonstandard_detail_edit_error_user_not_select);
        } else if (TextUtils.isEmpty(mTitle)) {
            showCustomToast(R.string.form_nonstandard_detail_edit_error_title);
        } else if (TextUtils.isEmpty(mDescription)) {
            showCustomToast(R.string.form_nonstandard_detail_edit_error_description);
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    private void setData() {
        // Guards against a missing "entity" extra, which would leave the fields empty in edit
        // mode.
        if (mFormNonstandardEntity != null) {
            currentId = mFormNonstandardEntity.getId();
            mTvUser.setText(mFormNonstandardEntity.getManagerRealName());
            mEtDescription.setText(mFormNonstandardEntity.getDescription());
            mEtTitle.setText(mFormNonstandardEntity.getTitle());
        }
    }

    /**
     * Queues the company user-info request with the stored token, user gid and company number; its
     * reply is handled in refresh under TASK_GROUP_GET_COMPANY_USER_INFO.
     */
    private void getEmployeeId() {
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
        params.put("company_no", "" + PreferencesUtils.getInt(this, "current_group"));
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO);
        MainService.addNewTask(task);
        showLogDebug("TaskDetailEditActivity getEmployeeId");
    }

    private void showTitle() {
        mTvTitle1.setVisibility(View.VISIBLE);
        mTvTitle2.setVisibility(View.VISIBLE);
        mTvTitle3.setVisibility(View.VISIBLE);
        mTvTitle4.setVisibility(View.VISIBLE);
    }

    private void hideTitle() {
        mTvTitle1.setVisibility(View.GONE);
        mTvTitle2.setVisibility(View.GONE);
        mTvTitle3.setVisibility(View.GONE);
        mTvTitle4.setVisibility(View.GONE);
    }

    private void finishActivity() {
        dismissLoadingDialog();
        // Result code -1 equals Android's RESULT_OK; the isRefresh extra tells the caller to
        // reload. The intent is used only as result data, not started.
        if (type == MODIFY) {
            Intent intent = new Intent(this, FormNonstandardDetailActivity.class);
            intent.putExtra("isRefresh", true);
            setResult(-1, intent);
        }
        // Screens listening for REFRESH_FORM_NONSTANDARD reload their lists on every close through
        // this method.
        EventBus.getDefault().post(new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_FORM_NONSTANDARD));
        finish();
    }

    /**
     * 新建修改发送
     */
    private void sendForm(FormNonstandardEntity entity) {
        // The task id set below decides which case in refresh handles the reply, so it must match
        // the branch taken here.
        TaskEntity task = new TaskEntity(this);
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        // The int company number is sent as text, so 12 becomes "12".
        params.put("company_no", entity.getCompanyNo() + "");
        params.put("title", entity.getTitle());
        params.put("description", entity.getDescription());
        params.put("manager", entity.getManagerEmployeeId());
        params.put("manager_realname", entity.getManagerRealName());
        if (type == ADD_NEW) {
            params.put("created_by", entity.getCreateEmployeeId());
            params.put("create_realname", entity.getCreateRealName());
            task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_ADD);
        } else {
            // Editing sends the entity's creator employee id as updated_by, plus the record id to
            // change.
            params.put("updated_by", entity.getCreateEmployeeId() + "");
            params.put("id", entity.getId() + "");
            task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_UPDATE_STATUS);
        }
        task.setTaskObj(params);
        MainService.addNewTask(task);
        showLogDebug("FormNonstandardDetailEditActivity sendTask");
    }
}
