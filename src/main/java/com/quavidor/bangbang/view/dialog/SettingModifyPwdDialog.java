/*
 * A password-change dialog with fields for the old password, the new one, its confirmation and a
 * captcha, plus a captcha-send button and a remark label. The constructor binds every view. The
 * dialog itself compares nothing, leaving validation and the captcha button's click handling to
 * the caller through the getters.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavidor.bangbang.R;
import com.quavidor.lib.view.BaseDialog;
import com.quavidor.lib.view.ScrollingTextView;

public class SettingModifyPwdDialog extends BaseDialog {
	
	public SettingModifyPwdDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.dialog_edit_setting_modifypwd);

		mEtOldPwd = (EditText) findViewById(R.id.setting_et_oldpwd);
		mEtNewPwd = (EditText) findViewById(R.id.setting_et_newpwd);
		mEtCaptcha = (EditText) findViewById(R.id.register_captcha);
		mEtNewPwdConfirm = (EditText) findViewById(R.id.setting_et_newpwd_confirm);
        mTvRemark = (ScrollingTextView)findViewById(R.id.tv_original_name);
        mBtCaptcha = (Button) findViewById(R.id.register_send_register_captcha);
	}

    private EditText mEtOldPwd;
	private EditText mEtNewPwd;
	private EditText mEtCaptcha;
	private EditText mEtNewPwdConfirm;
    private Button mBtCaptcha;
    private ScrollingTextView mTvRemark;

    /**
     * Trimming drops leading and trailing spaces, so a password typed with them reads back without
     * them; the other text getters trim the same way.
     */
    public String getOldPwdTextContent()
	{
		return mEtOldPwd.getText().toString().trim();
	}
    
    public String getNewPwdTextContent()
	{
		return mEtNewPwd.getText().toString().trim();
	}
    
    public String getNewPwdConfirmTextContent()
	{
		return mEtNewPwdConfirm.getText().toString().trim();
	}
    
    public String getChangePwdCaptcha()
	{
		return mEtCaptcha.getText().toString().trim();
	}
	
    /**
     * These raw field accessors let a caller set errors, focus or listeners on one specific input.
     */
    public EditText getOldPwdEditText() {
		return mEtOldPwd;
	}
	public EditText getNewPwdEditText() {
		return mEtNewPwd;
	}
	public EditText getNewPwdConfirmEditText() {
		return mEtNewPwdConfirm;
	}
	
	public EditText getCaptchaEditText() {
		return mEtCaptcha;
	}
	
	public Button getCaptchaButton(){
	    
	    return mBtCaptcha;
	}

    public void setRemarkText(int res)
    {
    	mTvRemark.setText(res);
    }
    
    
    public void setRemarkText(String str)
    {
    	mTvRemark.setText(str);
    }
    
    public void setRemarkTvVisiable(boolean visiable)
    {
    	if(visiable)
    	{
    		mTvRemark.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mTvRemark.setVisibility(View.GONE);
    	}
    }
}
