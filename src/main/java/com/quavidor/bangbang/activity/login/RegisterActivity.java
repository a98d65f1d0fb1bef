/*
 * Registers a new account from an email, real-name and password form, then logs straight in with
 * the same credentials. Pressing confirm validates the form, shows a non-cancellable loading
 * dialog and starts a chain of background tasks queued on MainService, whose results all return
 * through refresh: token, then register, then login. Each step starts the next only when the
 * server reports success, and any failure dismisses the dialog and shows a toast. The trimmed
 * field values cached in the instance fields are what later steps send and what saveUserInfo
 * stores. A separate button asks the server to mail a captcha to the entered address.
 */
package com.quavidor.bangbang.activity.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.TokenEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.IntentSpan;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.WebDialog;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TextUtils;
import com.quavidor.lib.util.ValidateUtils;

/**
 * Task results for every request queued here arrive in refresh, dispatched on msg.what; the button
 * clicks are routed through the inherited onClick.
 */
public class RegisterActivity extends BaseActivity {

    private EditText mEtEmail, mEtPwd, mEtPwdConfirm,mEtRealName;
    private Button mBtRegister;

    private HeaderLayout mHeader;
    /**
     * Trimmed copies of the form fields, rewritten by checkValidate, by checkNullAndInfo on every
     * keystroke and by the captcha button; the request builders and saveUserInfo read these rather
     * than the views.
     */
    private String email,password ,password2, captcha,realName;
    private CheckBox mCBNotice;
    private WebDialog mWebDialog;
    private TextView mTvNoticeText;

    /**
     * Shared by all four EditTexts, so an edit in any of them re-evaluates whether the register
     * button is enabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // checkNullAndInfo also refreshes the cached field strings, so they track the latest
            // text even before confirm is pressed.
            if(checkNullAndInfo(true)){
                mBtRegister.setEnabled(true);
            }else{
                mBtRegister.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void refresh(TaskMessage msg, Object... param) {
        // The base class gets the message first; the branches below only react to the outcome.
        super.refresh(msg, param);
        // 1000: task succeeded
        if (msg.errorCode == 1000) {
            switch (msg.what) {
                // register result
                case RequestTaskConstant.TASK_REGISTER:
                	dismissLoadingDialog();
                	SimpleResultEntity result = (SimpleResultEntity) msg.obj;
                	if(result.isStatusOk()){
                        // Registration succeeded, so the same email and password are reused for an
                        // immediate login, keeping the loading dialog's flow going into the
                        // TASK_LOGIN case.
                        sendLoginInfo(email, password);
                    }else
                    {
                        showCustomToast(result.getMessage());
                    }
                    
                    break;
                // login result
                case RequestTaskConstant.TASK_LOGIN:
                    dismissLoadingDialog();
                    // 获取登录返回对象
                    UserInfoEntity ue = (UserInfoEntity) msg.obj;
                    if (ue.isOk()) {
                        // The user object must be set on the application and saved before
                        // MainActivity starts, since the next screen may read either.
                        MainApplication.getInstance().setCurrentUserInfo(ue);
                        saveUserInfo(ue);
                        // 跳转主页面
                        startActivity(MainActivity.class);
                        // Stored group index is reset to -1 on each successful entry to the main
                        // screen.
                        PreferencesUtils.putInt(this, "current_group", -1);
                        finish();
                    } else {
                        showCustomToast(ue.getMessage());
                    }
                    break;
                // chat connection setup failed
                case -3:
                    dismissLoadingDialog();
                    showCustomToast(getString(R.string.login_error_other));
                    startActivity(LoginActivity.class);
                    finish();
                    break;
                // chat connection setup succeeded
                case -10:
                    dismissLoadingDialog();
                    // 跳转主页面
                    startActivity(MainActivity.class);
                    PreferencesUtils.putInt(this, "current_group", -1);
                    finish();
                    break;
                // access token received
                case RequestTaskConstant.TASK_GET_TOKEN:
                    TokenEntity token = (TokenEntity) msg.obj;
                    // The token has to be written to preferences before sendRegister, because
                    // sendRegister reads it back from there rather than taking it as an argument.
                    if (token.isStatusOk()) {
                        PreferencesUtils.putString(getApplicationContext(), "access_token", token.getToken());
                        sendRegister(email, password, realName,captcha);
                    } else {
                        // The loading dialog is closed only on failure here; on success it stays
                        // up while the register request runs.
                        dismissLoadingDialog();
                        showCustomToast(R.string.register_error_other);
                    }
                    break;
                // captcha mail sent
                case RequestTaskConstant.TASK_SEND_CAPTCHA:
                	dismissLoadingDialog();
                	SimpleResultEntity obj = (SimpleResultEntity) msg.obj;
                	// Success needs no message because the dialog was already dismissed; only a
                	// server-side rejection shows its text.
                	if(!obj.isStatusOk()){
                        showCustomToast(obj.getMessage());
                    }
                	break;

            }
        } else {
            dismissLoadingDialog();
            // Code 300 is reported as a network error only when the device really has no
            // connection; with a connection it falls through to the generic registration error.
            if (msg.errorCode == 300 
            		&& !NetStateUtils.hasNetWorkConnection(getApplicationContext())) {
                showCustomToast(R.string.net_error);
            } else {
                showCustomToast(R.string.register_error_other);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Created before initData, whose span click listener uses it.
        mWebDialog = new WebDialog(this);
        // initView must run first: initData builds its clickable span from the text initView sets
        // on the notice view, and attaches listeners to the views initView finds.
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_confirm:
                // checkValidate also caches the trimmed fields that the later token, register and
                // login steps send.
                if(checkValidate(true)) {
                    showLoadingDialogNotCancel(getString(R.string.register_loading));
                    // Registration always begins by fetching a fresh access token; the register
                    // request itself is sent from refresh once the token arrives.
                    getNewToken();
                }
                break;

            case R.id.register_send_register_captcha:
                // Only the email is checked here; the captcha request can be sent before the other
                // fields are filled.
                email = mEtEmail.getText().toString().trim();
                if (!TextUtils.isEmpty(email)) {
                    if(ValidateUtils.isEmail(email))
                    {
                        showLoadingDialogNotCancel(getString(R.string.register_sending_captcha));
                        sendCaptchaToEmail(email);
                    }else
                    {
                        showCustomToast(getString(R.string.register_email_error));
                    }
                } else {
                    showCustomToast(getString(R.string.register_not_null));
                }
                break;

            default:
                break;
        }

    }

    /**
     * Checks run in a fixed order and only the first failing rule is reported: empty email or
     * name, empty password, mismatch, bad email format, short password, long name, unchecked
     * notice box. With toast false it just returns the verdict silently.
     */
    private boolean checkValidate(boolean toast) {
        boolean result = false;
        email = mEtEmail.getText().toString().trim();
        realName = mEtRealName.getText().toString().trim();
        password = mEtPwd.getText().toString().trim();
        password2 = mEtPwdConfirm.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(realName)) {
            // Values are trimmed before comparison, so a password of "  abc123 " is validated and
            // later sent as "abc123".
            if( !TextUtils.isEmpty(password) && !TextUtils.isEmpty(password2)) {
                if(!password.equals(password2)){
                    if(toast){
                        showCustomToast(getString(R.string.register_password_not_match));
                    }
                }else if(!ValidateUtils.isEmail(email)) {
                    if(toast){
                        showCustomToast(getString(R.string.register_email_error));
                    }
                }else if(password.length() < 6){
                    if(toast){
                        showCustomToast(getString(R.string.register_password_length_short));
                    }
                }else if(realName.length()>20){
                    if(toast){
                        showCustomToast(getString(R.string.register_username_too_long));
                    }
                }
                else if(!mCBNotice.isChecked()){
                    if(toast){
                        showCustomToast(getString(R.string.register_username_service_notice));
                    }
                }
                else{
                    result= true;
                }
            } else {
                if(toast) {
                    showCustomToast(getString(R.string.register_password_not_null));
                }
            }
        } else {
            if(toast) {
                showCustomToast(getString(R.string.register_not_null));
            }
        }
        return result;
    }


    /**
     * Re-reads all four fields into the cached strings; its result decides whether the text
     * watcher and the notice checkbox enable the register button.
     */
    private boolean checkNullAndInfo(boolean toast){
        email = mEtEmail.getText().toString().trim();
        realName = mEtRealName.getText().toString().trim();
        password = mEtPwd.getText().toString().trim();
        password2 = mEtPwdConfirm.getText().toString().trim();
        return true;
    }

    @Override
    public void initView() {
        mEtEmail = (EditText) findViewById(R.id.register_et_username);
        mEtPwd = (EditText) findViewById(R.id.register_et_password);
        mEtPwdConfirm = (EditText) findViewById(R.id.register_et_password_confirm);
        mEtRealName = (EditText) findViewById(R.id.register_et_realname);
        mBtRegister= (Button) findViewById(R.id.btn_confirm);
        mBtRegister.setOnClickListener(this);

        mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
        mCBNotice = (CheckBox) findViewById(R.id.register_tv_note);
        // Checked here, before initData attaches its listener, so this initial check does not run
        // the enable logic.
        mCBNotice.setChecked(true);
        mTvNoticeText =(TextView) findViewById(R.id.register_tv_note_text);
        mTvNoticeText.setText(Html.fromHtml(getString(R.string.register_law)));
    }

    @Override
    public void initData() {
        mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
        mHeader.setTitleLeftImageButton(getString(R.string.register),
                R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
        // Wraps the HTML-rendered notice text set in initView so a span can be laid over it.
        SpannableString sp = new SpannableString(mTvNoticeText.getText());

        // Characters 6 up to but not including 18 of the notice text (12 characters) become
        // clickable and open the terms dialog; accepting it ticks the notice box, which fires the
        // checkbox listener.
        sp.setSpan(new IntentSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebDialog.init("帮帮注册协议", "同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mCBNotice.setChecked(true);
                        mWebDialog.dismiss();
                    }
                });
                mWebDialog.loadUrl("http://terms.example/Common/Terms");
                mWebDialog.show();
            }
        }), 6, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvNoticeText.setText(sp);
        // Without LinkMovementMethod the TextView would not pass taps to the span.
        mTvNoticeText.setMovementMethod(LinkMovementMethod.getInstance());

        mEtEmail.addTextChangedListener(textWatcher);
        mEtPwd.addTextChangedListener(textWatcher);
        mEtRealName.addTextChangedListener(textWatcher);
        mEtPwdConfirm.addTextChangedListener(textWatcher);
        // The button starts disabled and is first enabled by a text change or by ticking the
        // notice box.
        mBtRegister.setEnabled(false);
        mCBNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unticking always disables the button; ticking defers to checkNullAndInfo.
                if(b){
                    if(checkNullAndInfo(true)){
                        mBtRegister.setEnabled(true);
                    }else{
                        mBtRegister.setEnabled(false);
                    }
                }else{
                    mBtRegister.setEnabled(false);
                }
            }
        });
    }

    private void sendRegister(String email,String password,String realName,String captcha)
    {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        // The confirmation field reuses password; checkValidate has already required password2 to
        // equal it.
        params.put("confirm_password", password);
        params.put("real_name", realName);
        params.put("captcha", captcha);
        params.put("client_type", "Android");
        // Reads the token saved by the TASK_GET_TOKEN handler just before this call.
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_REGISTER);
        MainService.addNewTask(task);
        showLogDebug("[sendRegister]" + email);
    }

    private void getNewToken() {
        RequestParams params = new RequestParams();
        params.put("app_id", AppConstants.APP_ID);
        params.put("app_secret", AppConstants.APP_SECRTE);
        // Client-credentials grant: the app's own id and secret obtain a token before any user is
        // logged in.
        params.put("grant_type", "client_credentials");
        params.put("scope", "basic");
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GET_TOKEN);
        MainService.addNewTask(task);
        showLogDebug("RegisterActivity: requesting token");
    }

    private void sendLoginInfo(String account, String pwd) {
        RequestParams params = new RequestParams();
        params.put("email", account);
        params.put("password", pwd);
        // Uses whatever token is stored, which after registration is the one fetched for this
        // flow.
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_LOGIN);
        MainService.addNewTask(task);
        showLogDebug("[sendLoginInfo]" + account);
    }

    private void sendCaptchaToEmail(String account) {
        RequestParams params = new RequestParams();
        params.put("email", account);
        // The captcha request does not fetch a token first, so it sends whatever token is already
        // stored, or the default when none is.
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SEND_CAPTCHA);
        MainService.addNewTask(task);
        showLogDebug("[sendCaptchaToEmail]" + account);
    }

    // 保存用户信息
    private void saveUserInfo(UserInfoEntity userInfo) {
        // Username and password come from the cached form values, the remaining entries from the
        // server's login response.
        PreferencesUtils.putString(getApplicationContext(), "username", email);
        PreferencesUtils.putString(getApplicationContext(), "gid", userInfo.getUid());
        PreferencesUtils.putString(getApplicationContext(), "password", password);
        PreferencesUtils.putString(getApplicationContext(), "bangbang_no", userInfo.getUserNo());
        PreferencesUtils.putInt(getApplicationContext(), "xmpp_id", userInfo.getXmppId());
        PreferencesUtils.putString(getApplicationContext(), "email", userInfo.getEmail());
        PreferencesUtils.putString(getApplicationContext(), "phone", userInfo.getMobile());
        PreferencesUtils.putString(getApplicationContext(), "realname", userInfo.getRealName());
        // These flags make later launches log in automatically with the stored password and skip
        // first-run handling.
        PreferencesUtils.putBoolean(getApplicationContext(), "auto_login", true);
        PreferencesUtils.putBoolean(getApplicationContext(), "remember_pwd", true);
        PreferencesUtils.putBoolean(getApplicationContext(), "first", false);
    }

}
