/*
 * Lets the user invite contacts to a company, either by typing e-mail addresses or by opening the
 * QR-code invite screen. onCreate reads the company id and the user's real name from intent
 * extras, and both are later sent with the request. Tapping the e-mail row opens an input dialog.
 * Confirmed text has its full-width semicolons normalized and every entry validated, and only then
 * is a background task queued behind a loading dialog that cannot be cancelled. refresh receives
 * the result, closes that dialog and shows a toast for success, for failure with the server's
 * message, or for a network or generic error.
 */
package com.quavidor.bangbang.activity.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.EditTextDialog;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.ValidateUtils;

/**
 * 拉人
 */
public class ContactAddActivity extends BaseActivity {
    private HeaderLayout mHeaderLayout;
    private LinearLayout mLlAddFromEmail;
    private LinearLayout mLlAddFromQRCode;
    private EditTextDialog mEditDialog;
    private String mAddUserEmail;
    private String mRealName;
    /**
     * Defaults to 0 and stays 0 when the "companyId" extra is missing; it is sent as text under
     * company_no.
     */
    private int companyId =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_add);
        companyId = getIntent().getIntExtra("companyId",0);
        mRealName = getIntent().getStringExtra("mRealName");
        showLogDebug("ContactAddActivity:"+mRealName);
        initView();
        initData();
    }

    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        // Any code other than 1000 counts as a failure, and the loading dialog is closed first so
        // the screen does not stay blocked.
        if (msg.errorCode != 1000) {
            dismissLoadingDialog();
            // Code 300 is reported as a network error only when the device really has no
            // connection; otherwise the generic add-error text is shown.
            if (msg.errorCode == 300 &&
                    !NetStateUtils.hasNetWorkConnection(getApplicationContext())) {
                showCustomToast(R.string.net_error);
            } else {
                showCustomToast(R.string.contact_add_error_other);
            }
        } else {
            // Only the e-mail invite task id is acted on here; other successful task ids are
            // ignored.
            switch (msg.what) {
                case RequestTaskConstant.TASK_CONTACT_ADD_FROM_EMAIL:
                    dismissLoadingDialog();
                    SimpleResultEntity entity = (SimpleResultEntity) msg.obj;
                    // A delivered reply can still be a refusal, in which case the server's message
                    // is appended to the local failure text.
                    if (entity.isStatusOk()){
                        showCustomToast(R.string.contact_add_success);
                    }else {
                        showCustomToast(getString(R.string.contact_add_fail)+entity.getMessage());
                    }
                    break;
            }
        }
    }

    @Override
    public void initView() {
        mHeaderLayout = (HeaderLayout) findViewById(R.id.common_head_layout);
        mLlAddFromEmail = (LinearLayout) findViewById(R.id.contact_add_from_email);
        mLlAddFromQRCode = (LinearLayout) findViewById(R.id.contact_add_from_qrcode);
    }

    @Override
    public void initData() {
        mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
        mHeaderLayout.setTitleLeftImageButton("邀请联系人", R.drawable.ic_action_back_bg_selector,
                new HeaderLayout.onLeftImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
        // The activity itself is the click listener for both rows; onClick dispatches on the view
        // id.
        mLlAddFromEmail.setOnClickListener(this);
        mLlAddFromQRCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.contact_add_from_email:
                showModifyUserNameDialog();
                break;
            case R.id.contact_add_from_qrcode:
                startActivity(ContactAddQRCodeActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh dialog on every call, replacing mEditDialog, and sets the title, the remark
     * and the hint for entering addresses.
     */
    public void showModifyUserNameDialog() {
        mEditDialog = new EditTextDialog(this);
        mEditDialog.setTitle(getString(R.string.contact_add_from_use_email));
        mEditDialog.setRemarkText(getString(R.string.contact_add_from_email_remark));
        EditText edit = mEditDialog.getEditText();
        edit.setHint(getString(R.string.contact_add_from_email_hint));
        mEditDialog.setButton1(getString(R.string.setting_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditDialog.dismiss();
            }
        });
        mEditDialog.setButton2(getString(R.string.contact_add_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAddUserEmail = mEditDialog.getEditTextContent();
                mAddUserEmail = replaceSepar(mAddUserEmail);
                if (isEmails(mAddUserEmail)){
                    sendAddUserFromEmail(mAddUserEmail);
                    mEditDialog.dismiss();
                } else {
                    showCustomToast(R.string.contact_add_from_email_is_not);
                }
            }
        });
        mEditDialog.show();
    }

    /**
     * Sends all addresses as one ';'-joined string under "emails", with an access token that falls
     * back to "" when none is stored; the loading dialog stays up until refresh handles
     * TASK_CONTACT_ADD_FROM_EMAIL.
     */
    private void sendAddUserFromEmail(String mAddUser) {
        showLoadingDialogNotCancel(getString(R.string.contact_add_loading));
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this,"access_token",""));
        params.put("company_no", ""+companyId);
        params.put("emails",mAddUser);
        params.put("my_name",mRealName);
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_CONTACT_ADD_FROM_EMAIL);
        MainService.addNewTask(task);
        showLogDebug("sendAddUserFromEmail:"+mAddUser);
    }

    // every ';'-separated entry has to be a valid e-mail address
    private boolean isEmails(String strEmail){
        String [] mails = strEmail.trim().split("\\;");
        boolean isMail = true;
        for (int i=0;i<mails.length;i++){
            if (isMail && ValidateUtils.isEmail(mails[i])){
                isMail = true;
            }else {
                isMail = false;
            }
        }
        return isMail;
    }

    // full-width semicolons become ASCII separators
    private String replaceSepar(String content) {
        return content.replaceAll("；", "\\;");
    }
}
