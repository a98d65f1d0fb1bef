/*
 * Lets the signed-in user view and edit their own profile: avatar, header background, display
 * name, signature, account number and password. onCreate takes the current user from the
 * application singleton, builds the views and routes every clickable row to onClick, which opens a
 * dialog, popup window or photo picker. Confirming an edit queues a TaskEntity on MainService, and
 * the server's answer comes back through refresh(), keyed by task ID, to update the screen, the
 * app-wide user, the chat-user DAO and an EventBus notice. Image choices go through pick or
 * capture, then crop, then a local save; the avatar is then uploaded, while the background stays
 * on the device. selectFlag must stay unchanged across that whole chain, and name and signature
 * edits are applied to mUserInfo before the request and rolled back from the confirmed copies if
 * it fails.
 */
package com.quavidor.bangbang.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.PhotoUtils;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.EditApplyWindow;
import com.quavidor.bangbang.view.dialog.EditTextDialog;
import com.quavidor.bangbang.view.dialog.SettingModifyPwdDialog;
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
import com.quavidor.lib.util.ValidateUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 修改用户界面
 *
 */
public class SettingUserInfoActivity extends BaseActivity {

    /**
     * onActivityResult treats request code 0 as a gallery pick whose image arrives as a content
     * URI in the result intent, and request code 1 as a camera capture whose file path was kept in
     * mTakePicturePath.
     */
    private static final int SELECT_USER_BG = 0;
    private static final int SELECT_USER_AVATAR = 1;
    private RelativeLayout mRlUserName;
    private RelativeLayout mRlUserBangNum;
    private RelativeLayout mRlUserSignature;
    private RelativeLayout mRlUserChangePwd;

    private ImageView mIvUserAvatar; //头像
    private ImageView mIvUserBg; //头部背景

    private SettingModifyPwdDialog mModifyPwdDialog;
    private HeaderLayout mHeaderLayout;

    private EditTextDialog mEditDialog;
    private EditApplyWindow mApplyWindow;

    private TextView mTvUserName;
    private TextView mTVUserId;
    private TextView mTvUserBangNum;
    private TextView mTvUserSignature;
    private TextView mTVUserBgRemind;
    private SimpleListDialog mSimpleListDialog;
    private SimpleStringAdapter adapter;
    private UserInfoEntity mUserInfo;
    private Bitmap mBitmap;

    /**
     * Set only when the password dialog's captcha button is pressed; it is the user's stored
     * email, not something typed in the dialog.
     */
    private String mEmail; //修改密码邮箱
    /**
     * Holds the number typed in the dialog until the server answers; only on success is it copied
     * into the label and mUserInfo.
     */
    private String mModifiedBangNum; //帮号
    /**
     * Together with mConfirmedSign, this holds the last name and signature the server accepted,
     * starting from the values loaded in onCreate; restoreConfirmedUserInfo copies them back after
     * a failed profile request.
     */
    private String mConfirmedRealName; //服务器已确认的姓名
    private String mConfirmedSign; //服务器已确认的签名

    /**
     * Belongs to the password dialog and is reassigned each time that dialog is built; the
     * countdown and the captcha-failure branch in refresh both write to whichever button is
     * current.
     */
    private Button mBtCaptcha; //修改密码验证码获取

    private View rootView;
    /**
     * 1 means the avatar is being changed and 0 the header background; onClick sets it, and the
     * result handling and saveImage read it again, so it selects the crop variant and the save
     * name for the whole round trip.
     */
    private int selectFlag;
    /**
     * Filled by PhotoUtils.takePicture when the camera option is chosen and read by the camera
     * result; after a successful avatar save it is overwritten with the saved file's path.
     */
    private String mTakePicturePath = null;
    private ChatUserDaoI mChatUserDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_userinfo);
        adapter = new SimpleStringAdapter(this);
        mChatUserDao = MainApplication.getInstance().getChatUserDao();
        // The confirmed copies below are taken from this object at start, so a rollback before any
        // successful edit returns to the values the screen opened with.
        mUserInfo = MainApplication.getInstance().getCurrentUserInfo();
        mConfirmedRealName = mUserInfo.getRealName();
        mConfirmedSign = mUserInfo.getSign();
        // The popup window must exist before initData runs, because initData calls
        // initModifySignWindow, which sets its title, hint and commit listener.
        mApplyWindow = new EditApplyWindow(this);
        initView();
        initData();
        initUserInfo();
    }

    private void initUserInfo() {
        if (mUserInfo != null) {
            // The avatar is loaded from the server URL through the shared image cache, not from
            // the local avatar file that saveImage writes.
            MainApplication.getInstance().getImageCache().displayImage(mUserInfo.getHeadPic(), mIvUserAvatar);

            // The account number is shown in brackets only when it differs from the email; when
            // the two are equal no separate number is shown, and the same test in onClick is what
            // allows the number to be changed.
            if (mUserInfo.getEmail().equals(mUserInfo.getUserNo())) {
                mTVUserId.setText("");
            } else {
                mTVUserId.setText("(" + mUserInfo.getUserNo() + ")");
            }
            mTvUserName.setText(mUserInfo.getRealName());
            mTvUserBangNum.setText(mUserInfo.getUserNo());
            mTvUserSignature.setText(mUserInfo.getSign());
            showLogDebug(AppConstants.IMAGE_CAMERA_PATH + "group_head.jpg");
        }

        // The background comes only from a local file named with the user's xmppId, the same name
        // saveImage uses; if the file is missing, the reminder label stays visible and the image
        // view keeps its layout default.
        if (FileUtils.isFileExist(AppConstants.IMAGE_CAMERA_PATH + "setting_bg" + mUserInfo.getXmppId() + ".jpg")) {
            mTVUserBgRemind.setVisibility(View.GONE);
            mIvUserBg.setImageBitmap(ImageUtils.getSmallBitmap(AppConstants.IMAGE_CAMERA_PATH + "setting_bg" + mUserInfo.getXmppId() + ".jpg"));
        } else {
            mTVUserBgRemind.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        mHeaderLayout = (HeaderLayout) findViewById(R.id.header_layout);
        mIvUserBg = (ImageView) findViewById(R.id.setting_user_bg);
        mIvUserAvatar = (ImageView) findViewById(R.id.setting_user_avatar);
        mRlUserName = (RelativeLayout) findViewById(R.id.setting_user_name);
        mRlUserBangNum = (RelativeLayout) findViewById(R.id.setting_user_bangnumber);
        mRlUserSignature = (RelativeLayout) findViewById(R.id.setting_user_signature);
        mRlUserChangePwd = (RelativeLayout) findViewById(R.id.setting_user_changepwd);
        mTvUserName = (TextView) findViewById(R.id.setting_user_name_content);
        mTvUserBangNum = (TextView) findViewById(R.id.setting_user_bangnumber_content);
        mTvUserSignature = (TextView) findViewById(R.id.setting_user_signature_content);
        mTVUserId = (TextView) findViewById(R.id.setting_user_id);
        mTVUserBgRemind = (TextView) findViewById(R.id.setting_user_bg_remind);
        rootView = findViewById(R.id.setting_layout);
    }

    @Override
    public void initData() {
        // Every row and image routes to this activity's onClick, which tells them apart by view
        // ID.
        mIvUserAvatar.setOnClickListener(this);
        mRlUserName.setOnClickListener(this);
        mRlUserBangNum.setOnClickListener(this);
        mRlUserSignature.setOnClickListener(this);
        mRlUserChangePwd.setOnClickListener(this);
        mIvUserBg.setOnClickListener(this);
        mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
        // The header's back button just finishes the activity; edits already sent are not
        // cancelled.
        mHeaderLayout.setTitleLeftImageButton(getString(R.string.setting_user_info), R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        });

        // The signature window is configured once here; later changes only refresh its hint, so
        // its listener is never attached twice.
        initModifySignWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the pick and capture results lead to a crop request; the crop result then arrives
        // under request code 2 and is saved according to selectFlag.
        switch (requestCode) {
            case SELECT_USER_BG:
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        if (data.getData() != null) {
                            // The crop and save steps need external storage, so the flow stops
                            // before querying the URI when the card is unavailable.
                            if (!FileUtils.isSDCardAvailable()) {
                                showCustomToast(getString(R.string.sdcard_not_avail));
                                return;
                            }
                            Uri uri = data.getData();
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // The chosen content URI is resolved to a file path through the media
                            // DATA column, because the crop helpers take a path, not a URI.
                            Cursor cursor = managedQuery(uri, proj, null, null, null);
                            if (cursor != null) {
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                    String path = cursor.getString(column_index);
                                    // selectFlag 1 sends the image to the avatar crop and any
                                    // other value to the background crop, so the user gets the
                                    // crop shape for the target they tapped.
                                    if (selectFlag == 1) {
                                        PhotoUtils.cropPhoto(getApplicationContext(), this, path);
                                    } else {
                                        PhotoUtils.cropPhotoBg(getApplicationContext(), this, path);
                                    }
                                }
                            }
                            break;
                        }
                        // A result with RESULT_OK but no URI returns here, so the superclass
                        // handler is skipped for that case.
                        return;
                    } else {
                        break;
                    }
                } else {
                    // A cancelled pick with no intent returns without reaching the superclass
                    // handler.
                    return;
                }
            // The camera writes to the path chosen before capture, so the result intent is not
            // used; a non-OK result crops nothing.
            case SELECT_USER_AVATAR:
                if (resultCode == RESULT_OK) {
                    if (selectFlag == 1) {
                        String path = mTakePicturePath;
                        PhotoUtils.cropPhoto(getApplicationContext(), this, path);
                    } else {
                        String path = mTakePicturePath;
                        PhotoUtils.cropPhotoBg(getApplicationContext(), this, path);
                    }
                }
                break;
            case 2:
                // 裁剪结果
                if (resultCode == RESULT_OK) {
                    // The crop step returns the cropped file's path in the "path" extra; a missing
                    // extra silently ends the flow.
                    String path = data.getStringExtra("path");
                    showLogDebug("INTENT_REQUEST_CODE_CORP " + path);
                    if (path != null) {
                        if (selectFlag == 1) {
                            // The avatar is saved under one fixed name, while the background name
                            // carries the xmppId so initUserInfo finds it again on the next visit.
                            saveImage(path, "group_head.jpg");
                        } else {
                            saveImage(path, "setting_bg" + mUserInfo.getXmppId() + ".jpg");
                        }
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first so the base activity can handle its own views before this
        // switch.
        switch (v.getId()) {
            case R.id.setting_user_avatar:
                selectFlag = 1;
                showSelectedDialog();
                break;
            case R.id.setting_user_bg:
                selectFlag = 0;
                showSelectedDialog();
                break;
            case R.id.setting_user_name:
                showModifyUserNameDialog();
                break;
            case R.id.setting_user_bangnumber:
                // The number can be changed only while it still equals the email; after one
                // successful change it normally differs, so the row then shows the "change only
                // once" toast.
                if (mUserInfo.getEmail().equals(mUserInfo.getUserNo())) {
                    showModifyBangNumber();
                } else {
                    showCustomToast(R.string.setting_bang_change_only_one);
                }
                break;
            case R.id.setting_user_signature:
                showModifySignWindow();
                break;
            // This ID belongs to the captcha button inside the password dialog, whose click
            // listener is set to this activity in showModifyPassWordDialog.
            case R.id.register_send_register_captcha:
                mEmail = mUserInfo.getEmail();
                // The email is checked for emptiness and then format before any request, and each
                // failure gets its own toast.
                if (!TextUtils.isEmpty(mEmail)) {
                    if (ValidateUtils.isEmail(mEmail)) {
                        // The non-cancelable loading dialog stays up until refresh dismisses it
                        // when the captcha response arrives.
                        showLoadingDialogNotCancel(getString(R.string.register_sending_captcha));
                        sendModifyPwdCaptcha(mEmail);
                    } else {
                        showCustomToast(getString(R.string.register_email_error));
                    }
                } else {
                    showCustomToast(getString(R.string.register_not_null));
                }
                break;
            case R.id.setting_user_changepwd:
                showModifyPassWordDialog();
                break;
            default:
                break;
        }

    }

    /**
     * 初始化修改签名
     */
    public void initModifySignWindow() {

        mApplyWindow.setTitle(getString(R.string.setting_modify_signa));

        // The hint shows the current signature when there is one, otherwise a prompt string, so
        // the user sees what they would replace.
        if (TextUtils.isEmpty(mUserInfo.getSign())) {
            mApplyWindow.setEditTextHint(getString(R.string.setting_modify_signa_hint));
        } else {
            mApplyWindow.setEditTextHint(mUserInfo.getSign());
        }

        mApplyWindow.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {

            @Override
            public void onCommitClicked(View v, String text) {
                // Empty text is rejected and the window stays open for another try.
                if (TextUtils.isEmpty(text)) {
                    showCustomToast(getString(R.string.setting_modify_signa_empty));
                } else {
                    // The signature is written into mUserInfo before the request so the request
                    // can send it; the window closes only on success in refresh, and on failure
                    // the confirmed copy is restored.
                    mUserInfo.setSign(text);
                    if (TextUtils.isEmpty(mUserInfo.getSign())) {
                        mApplyWindow.setEditTextHint(getString(R.string.setting_modify_signa_hint));
                    } else {
                        mApplyWindow.setEditTextHint(mUserInfo.getSign());
                    }
                    // Signature changes use the same profile request as name changes, because that
                    // request sends the signature in its "mood" field alongside the name.
                    sendModifyUserRealName();
                }
            }
        });
    }

    /**
     * 显示修改签名Window
     */
    public void showModifySignWindow() {
        // The popup is anchored to the root layout and shown at the bottom, centred horizontally,
        // with no offset.
        mApplyWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void showModifyUserNameDialog() {
        // A new dialog is built on every tap, so mEditDialog always points to the one on screen,
        // whichever of the name and number dialogs that is.
        mEditDialog = new EditTextDialog(SettingUserInfoActivity.this);
        mEditDialog.setTitle(getString(R.string.setting_modify_user_name));
        mEditDialog.setRemarkText(getString(R.string.setting_modify_user_name_remark));
        EditText edit = mEditDialog.getEditText();
        edit.setHint(getString(R.string.setting_modify_user_name_hint));

        mEditDialog.setButton1(getString(R.string.setting_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditDialog.dismiss();
            }
        });

        mEditDialog.setButton2(getString(R.string.setting_sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mModifiedUsername = mEditDialog.getEditTextContent();
                if (TextUtils.isEmpty(mModifiedUsername)) {
                    showCustomToast(R.string.setting_user_name_is_empty);
                } else {
                    // The new name goes into mUserInfo before the request because
                    // sendModifyUserRealName reads it from there; a failed response rolls it back
                    // to mConfirmedRealName.
                    mUserInfo.setRealName(mModifiedUsername);
                    sendModifyUserRealName();
                    mEditDialog.dismiss();
                }
            }
        });
        mEditDialog.show();
    }

    public void showModifyBangNumber() {
        mEditDialog = new EditTextDialog(SettingUserInfoActivity.this);
        mEditDialog.setTitle(getString(R.string.setting_modify_bang_no));
        EditText edit = mEditDialog.getEditText();
        edit.setHint(getString(R.string.setting_bang_hint));
        mEditDialog.setRemarkText(getString(R.string.setting_modify_bang_remark));

        mEditDialog.setButton1(getString(R.string.setting_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditDialog.dismiss();
            }
        });

        mEditDialog.setButton2(getString(R.string.setting_sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed value is kept in a field because refresh needs it to update the screen
                // once the server accepts it.
                mModifiedBangNum = mEditDialog.getEditTextContent();
                if (!TextUtils.isEmpty(mModifiedBangNum)) {
                    sendModifyBangNo(mModifiedBangNum);
                    mEditDialog.dismiss();
                } else {
                    showCustomToast(R.string.setting_user_bang_is_empty);
                }
            }
        });
        mEditDialog.show();
    }

    public void showModifyPassWordDialog() {
        // Built fresh on each tap; refresh later reads the new password from this same instance
        // after it has been dismissed, so the field must not be replaced before the response
        // arrives.
        mModifyPwdDialog = new SettingModifyPwdDialog(SettingUserInfoActivity.this);
        mModifyPwdDialog.setTitle(getString(R.string.setting_user_changepwd));
        EditText oldEdit = mModifyPwdDialog.getOldPwdEditText();
        oldEdit.setHint(getString(R.string.setting_modify_oldpwd));
        EditText newEdit = mModifyPwdDialog.getNewPwdEditText();
        newEdit.setHint(getString(R.string.setting_modify_newpwd));
        EditText newConfirmEdit = mModifyPwdDialog.getNewPwdConfirmEditText();
        newConfirmEdit.setHint(getString(R.string.setting_modify_newpwdcom));
        EditText mEtCaptcha = mModifyPwdDialog.getCaptchaEditText();
        mEtCaptcha.setHint(getString(R.string.register_captcha));
        mModifyPwdDialog.setRemarkText(getString(R.string.setting_modify_pwd_among));
        mBtCaptcha = mModifyPwdDialog.getCaptchaButton();
        // The captcha button is handled by the activity's onClick, which reads the email from the
        // user record rather than from the dialog.
        mBtCaptcha.setOnClickListener(this);

        mModifyPwdDialog.setButton1(getString(R.string.setting_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mModifyPwdDialog.dismiss();
            }
        });

        mModifyPwdDialog.setButton2(getString(R.string.setting_sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String oldPwd = mModifyPwdDialog.getOldPwdTextContent();
                String newPwd = mModifyPwdDialog.getNewPwdTextContent();
                String confirmPwd = mModifyPwdDialog.getNewPwdConfirmTextContent();
                String captcha = mModifyPwdDialog.getChangePwdCaptcha();

                // Checks run in this order: all four fields filled, old and new at least 6
                // characters, both at most 16, then confirmation equal to the new password. For
                // example, old "abc123" (6) and new "abcdefghijklmnopq" (17) pass the first two
                // checks and get the too-long toast.
                if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirmPwd) && !TextUtils.isEmpty(captcha)) {
                    if (oldPwd.length() >= 6 && newPwd.length() >= 6) {
                        if (oldPwd.length() <= 16 && newPwd.length() <= 16) {
                            if (!newPwd.equals(confirmPwd)) {
                                showCustomToast(R.string.setting_pwd_is_not_same);
                            } else {
                                // The confirmation is sent to the server as well as checked here,
                                // and the dialog closes as soon as the request is queued.
                                sendModifyPwd(oldPwd, newPwd, confirmPwd, captcha);
                                mModifyPwdDialog.dismiss();
                            }
                        } else {
                            showCustomToast(R.string.setting_pwd_is_to_long);
                        }
                    } else {
                        showCustomToast(R.string.setting_pwd_is_too_short);
                    }
                } else {
                    showCustomToast(R.string.setting_pwd_is_empty);
                }


            }
        });
        mModifyPwdDialog.show();
    }

    /**
     * 发送验证码限制
     *
     * @param totalTime 总时长（秒）
     * @param interval  间隔（秒）
     */
    private void sendEmailLimit(int totalTime, int interval) {
        // Seconds are turned into milliseconds for CountDownTimer; called with 60 and 1, it runs
        // for 60,000 ms and ticks every 1,000 ms.
        new CountDownTimer(totalTime * 1000, interval * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds come from integer division, so 42,300 ms left shows as "42"; the
                // button stays disabled on every tick, so the captcha cannot be requested again
                // during the countdown.
                mBtCaptcha.setText(millisUntilFinished / 1000 + "s后重新获取");
                mBtCaptcha.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // At the end the button gets its original label back and is enabled again.
                mBtCaptcha.setText(getString(R.string.register_send_register_captcha));
                mBtCaptcha.setEnabled(true);
            }
        }.start();
    }

    /**
     * 显示选择对话框
     */
    private void showSelectedDialog() {
        mSimpleListDialog = new SimpleListDialog(this);
        String[] strs = getResources().getStringArray(R.array.add_photo);
        // The same adapter is reused for every dialog, so it is cleared before the option strings
        // are added again; without this the options would repeat.
        adapter.clear();
        for (int i = 0; i < strs.length; i++) {
            StringEntity se = new StringEntity(strs[i]);
            adapter.add(se);
        }
        if (selectFlag == 1) {
            mSimpleListDialog.setTitle(getString(R.string.setting_user_avatar_upload));
        } else {
            mSimpleListDialog.setTitle(getString(R.string.setting_user_bg_upload));
        }
        mSimpleListDialog.setTitleLineVisibility(View.GONE);
        mSimpleListDialog.setAdapter(adapter);
        mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Position 0 opens the gallery and every other position opens the camera; the path
                // returned by the camera helper is kept for the capture result.
                if (position == 0) {
                    PhotoUtils.selectPhoto(SettingUserInfoActivity.this);
                } else {
                    mTakePicturePath = PhotoUtils.takePicture(SettingUserInfoActivity.this);
                }
            }
        });
        mSimpleListDialog.show();

    }

    /**
     * 保存图片
     */
    private void saveImage(String path, String imgName) {
        String savePath = AppConstants.IMAGE_CAMERA_PATH + imgName;
        // Any earlier file with this name is removed first, so after a failed save no older image
        // is left under the name.
        if (FileUtils.isFileExist(savePath)) {
            FileUtils.deleteFile(savePath);
        }
        // The same decoded bitmap is written to the folder and, for the background, shown
        // directly, so the file is not read back from disk.
        mBitmap = ImageUtils.getSmallBitmap(path);
        boolean flag = ImageUtils.saveBitmapToFolder(mBitmap, AppConstants.IMAGE_CAMERA_PATH, imgName);
        if (flag == true) {
            // After a successful save, only the avatar goes on to the server, and it uploads the
            // cropped file at path rather than the saved copy; the background is only shown and
            // stored locally.
            if (selectFlag == 1) {
                mTakePicturePath = savePath;
                sendModifyAvatar(path);
                showLogDebug("mTakePicturePath:" + path);
            } else {
                mIvUserBg.setImageBitmap(mBitmap);
                mTVUserBgRemind.setVisibility(View.GONE);
            }
        } else {
            showCustomToast(getString(R.string.group_photo_fail));
        }
    }

    /**
     * Undoes the optimistic name and signature edits by copying back the values last accepted by
     * the server.
     */
    private void restoreConfirmedUserInfo() {
        mUserInfo.setRealName(mConfirmedRealName);
        mUserInfo.setSign(mConfirmedSign);
    }

    /**
     * 发起修改个人信息请求
     */
    private void sendModifyUserRealName() {
        // Sends the whole profile, so sex, mobile, QQ and weixin are re-sent with their current
        // values next to the changed name or signature.
        showLoadingDialogNotCancel(getString(R.string.setting_modifying));
        RequestParams params = new RequestParams();
        // The user ID and token come from preferences under "gid" and "access_token", and an empty
        // string is sent when either is missing.
        params.put("user_guid", PreferencesUtils.getString(getApplicationContext(), "gid", ""));
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("real_name", mUserInfo.getRealName());
        params.put("sex", mUserInfo.getSex().getType() + "");
        params.put("mobile", mUserInfo.getMobile());
        params.put("QQ", mUserInfo.getQq());
        params.put("weixin", mUserInfo.getWeixin());
        params.put("mood", mUserInfo.getSign());

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SETTING_MODIFY_USER_NAME);
        // The service runs the task and calls refresh on this activity with the task ID in
        // msg.what, so the ID set here selects the branch that handles the answer.
        MainService.addNewTask(task);
        showLogDebug("sendModifyUserRealName:" + params.toString());
    }

    /**
     * 发起修改帮号请求
     */
    private void sendModifyBangNo(String bangNo) {
        showLoadingDialogNotCancel(getString(R.string.setting_modifying));
        RequestParams params = new RequestParams();
        params.put("user_guid", PreferencesUtils.getString(getApplicationContext(), "gid", ""));
        // The new account number is sent in the "username" field.
        params.put("username", bangNo);
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SETTING_MODIFY_USER_BANG_NUMBER);
        MainService.addNewTask(task);
        showLogDebug("sendModifyBangNo:" + params.toString());
    }

    /**
     * 发起修改密码请求
     */
    private void sendModifyPwd(String oldPwd, String newPwd, String confirmPwd, String captcha) {
        showLoadingDialogNotCancel(getString(R.string.setting_modifying));
        RequestParams params = new RequestParams();
        params.put("user_guid", PreferencesUtils.getString(getApplicationContext(), "gid", ""));
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("old_password", oldPwd);
        params.put("password", newPwd);
        params.put("confirm_password", confirmPwd);
        params.put("captcha", captcha);

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SETTING_MODIFY_USER_PASSWORD);
        MainService.addNewTask(task);
        showLogDebug("sendModifyPwd");
    }

    private void sendModifyAvatar(String path) {
        showLoadingDialogNotCancel(getString(R.string.setting_modifying));
        RequestParams params = new RequestParams();
        params.put("user_guid", PreferencesUtils.getString(getApplicationContext(), "gid", ""));
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        try {
            // If the file cannot be opened, the loading dialog shown above is dismissed and no
            // task is queued, so the screen does not stay blocked.
            params.put("pic", new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showCustomToast(getString(R.string.group_photo_not_found));
            dismissLoadingDialog();
            return;
        }

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SETTING_MODIFY_USER_AVATAR);
        MainService.addNewTask(task);
        showLogDebug("sendModifyAvatar:" + params.toString());
    }

    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        // The loading dialog is dismissed before any branch, so each queued request clears it
        // whatever the outcome.
        dismissLoadingDialog();
        // 1000 is the only error code treated as a completed exchange, and only then is msg.obj
        // cast to a result entity.
        if (msg.errorCode != 1000) {
            dismissLoadingDialog();
            // Only the profile request changes mUserInfo before the answer, so only that task is
            // rolled back; the other tasks apply their values on success.
            if (msg.what == RequestTaskConstant.TASK_SETTING_MODIFY_USER_NAME) {
                restoreConfirmedUserInfo();
            }
            // Code 300 together with no current connection is shown as a network error; every
            // other failure gets the generic message.
            if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(getApplicationContext())) {
                showCustomToast(R.string.net_error);
            } else {
                showCustomToast(R.string.setting_modify_error_other);
            }
        } else {
            switch (msg.what) {
                case RequestTaskConstant.TASK_SETTING_MODIFY_USER_NAME:
                    SimpleResultEntity ue = (SimpleResultEntity) msg.obj;
                    // A completed exchange can still carry a rejection, which the status flag
                    // reports; on rejection the edits are rolled back and the server's message is
                    // added to the toast.
                    if (ue.isStatusOk()) {
                        if (mApplyWindow.isShowing()) {
                            mApplyWindow.dismiss();
                        }
                        mTvUserName.setText(mUserInfo.getRealName());
                        mTvUserSignature.setText(mUserInfo.getSign());
                        // The confirmed copies move forward only here, so a later failed edit
                        // rolls back to this accepted state instead of to the values from
                        // onCreate.
                        mConfirmedRealName = mUserInfo.getRealName();
                        mConfirmedSign = mUserInfo.getSign();
                        MainApplication.getInstance().setCurrentUserInfo(mUserInfo);
                        mApplyWindow.setEditTextHint(mUserInfo.getSign());
                        // The user's own chat-user row gets the new signature and current avatar,
                        // and the EventBus notice lets contact views refresh from it.
                        mChatUserDao.updateSign(mUserInfo.getXmppId(), mUserInfo.getSign());
                        mChatUserDao.updateAvatar(mUserInfo.getXmppId(), mUserInfo.getHeadPic());
                        EventBus.getDefault().post(new NoticeEvent(true, NoticeEvent.NoticeType.TYPE_CONTACT_UPDATE));
                        showCustomToast(R.string.setting_modify_username_success);
                    } else {
                        restoreConfirmedUserInfo();
                        showCustomToast(getString(R.string.setting_modify_username_fail) + ue.getMessage());
                    }
                    break;
                case RequestTaskConstant.TASK_SETTING_MODIFY_USER_BANG_NUMBER:
                    SimpleResultEntity ue1 = (SimpleResultEntity) msg.obj;
                    if (ue1.isStatusOk()) {
                        // The value typed in the dialog is applied only now, so a rejected number
                        // never appears on screen or in the app-wide user.
                        mTvUserBangNum.setText(mModifiedBangNum);
                        mUserInfo.setUserNo(mModifiedBangNum);
                        MainApplication.getInstance().setCurrentUserInfo(mUserInfo);
                        showCustomToast(R.string.setting_modify_bang_success);
                    } else {
                        showCustomToast(getString(R.string.setting_modify_bang_fail) + ue1.getMessage());
                    }
                    break;
                case RequestTaskConstant.TASK_SETTING_MODIFY_USER_PASSWORD:
                    SimpleResultEntity ue2 = (SimpleResultEntity) msg.obj;
                    if (ue2.isStatusOk()) {
                        // The new password is read back from the dismissed dialog and written to
                        // preferences under "password".
                        PreferencesUtils.putString(getApplicationContext(), "password", mModifyPwdDialog.getNewPwdTextContent());
                        showCustomToast(R.string.setting_modify_pwd_success);
                    } else {
                        showCustomToast(getString(R.string.setting_modify_pwd_fail) + ue2.getMessage());
                    }
                    break;
                case RequestTaskConstant.TASK_SETTING_MODIFY_USER_AVATAR:
                    // The avatar response is a full user entity, and its head picture URL is the
                    // server's copy of the uploaded image; that URL is what the cache, the user
                    // record and the DAO receive.
                    UserInfoEntity uie = (UserInfoEntity) msg.obj;
                    if (uie.isOk()) {
                        String headPic = uie.getHeadPic();
                        MainApplication.getInstance().getImageCache().displayImage(headPic, mIvUserAvatar);
                        mUserInfo.setHeadPic(headPic);
                        MainApplication.getInstance().setCurrentUserInfo(mUserInfo);
                        mChatUserDao.updateAvatar(mUserInfo.getXmppId(), headPic);
                        EventBus.getDefault().post(new NoticeEvent(true, NoticeEvent.NoticeType.TYPE_CONTACT_UPDATE));
                        showCustomToast(R.string.setting_modify_avatar_success);
                    } else {
                        showCustomToast(getString(R.string.setting_modify_avatar_fail) + uie.getMessage());
                    }
                    break;
                case RequestTaskConstant.TASK_SETTING_CHANGE_PWD_CAPTCHA:
                    SimpleResultEntity ue4 = (SimpleResultEntity) msg.obj;
                    if (ue4.isStatusOk()) {
                        showCustomToast(getString(R.string.register_send_captcha_success));
                        // A sent captcha starts a 60-second countdown, ticking each second, on the
                        // dialog's button.
                        sendEmailLimit(60, 1);
                    } else {
                        showCustomToast(getString(R.string.register_send_captcha_fail) + ue4.getMessage());
                        // After a failed send the button is enabled again with its original label
                        // so the user can retry at once.
                        mBtCaptcha.setEnabled(true);
                        mBtCaptcha.setText(getString(R.string.register_send_register_captcha));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取修改密码验证码
     */
    private void sendModifyPwdCaptcha(String mEmail) {
        // Unlike the other request builders this one shows no loading dialog itself; the click
        // handler in onClick shows it before calling here.
        RequestParams params = new RequestParams();
        params.put("email", mEmail);
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_SETTING_CHANGE_PWD_CAPTCHA);
        MainService.addNewTask(task);
        showLogDebug("sendModifyPwdCaptcha:" + params.toString());
    }
}
