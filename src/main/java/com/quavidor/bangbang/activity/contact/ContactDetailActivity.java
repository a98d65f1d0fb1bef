/*
 * Shows one contact's profile from the serialized "user" extra and lets the viewer dial the mobile
 * number, write an e-mail or open the avatar full size. onCreate reads the extras, initView binds
 * the views, and initData fills them and picks the header style. An edit button appears only when
 * editing is allowed and the viewer is a group admin or the contact. onResume reloads the contact
 * from the local user database and, when that copy is newer, updates the name, sex, mobile, qq,
 * weixin and avatar on screen and writes them back into userInfo.
 */
package com.quavidor.bangbang.activity.contact;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.chat.ChatActivity;
import com.quavidor.bangbang.activity.image.ImageBrowserActivity;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.EditTextDialog;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactDetailActivity extends BaseActivity {
    private HeaderLayout mHeader;
    private ImageView mIvUserAvatar;

    private TextView mTvName;
    private TextView mTvSex;
    private TextView mTvMobile;
    private TextView mTvEmail;
    private TextView mTvQq;
    private TextView mTvAdress;
    private TextView mTvSign;
    private TextView mTvWeixin;
    private TextView mTvId;
    private View mChat;
    private LinearLayout mLlMobile;
    private LinearLayout mLlEmail;

    private UserInfoEntity userInfo;
    private UserInfoDaoI userDao;
    /**
     * Set from the "admin" extra; together with the viewer's own id it decides whether the edit
     * button is offered.
     */
    private boolean isGroupAdmin = false;
    private boolean isShowChat = true;
    /**
     * From the "edit" extra; when false the header never gets an edit button, whatever
     * isGroupAdmin holds.
     */
    private boolean isEdit = false;
    /**
     * Defaults to 1 when the extra is absent and is passed on to the edit screen.
     */
    private int status;
    /**
     * A single dialog instance is created in onCreate and reconfigured each time
     * showEditNameDialog runs.
     */
    private EditTextDialog editDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        userDao = MainApplication.getInstance().getUserDao();
        editDialog = new EditTextDialog(this);
        userInfo = (UserInfoEntity) getIntent().getSerializableExtra("user");
        isGroupAdmin = getIntent().getBooleanExtra("admin", false);
        isShowChat = getIntent().getBooleanExtra("showChat", true);
        isEdit = getIntent().getBooleanExtra("edit", false);
        status = getIntent().getIntExtra("status", 1);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so the database copy is checked on first
        // display as well as on return from another screen. Only a strictly newer updateTime wins;
        // an equal or older copy, or none at all, leaves the intent data on screen.
        UserInfoEntity user = userDao.getDataByEmployeeId(userInfo.getEmployeeId());
        if (user != null && user.getUpdateTime() > userInfo.getUpdateTime()) {
            if (user.getSex() == UserInfoEntity.SexType.MALE) {
                mTvSex.setText(getString(R.string.setting_male));
            } else if (user.getSex() == UserInfoEntity.SexType.FEMALE) {
                mTvSex.setText(getString(R.string.setting_female));
            } else {
                mTvSex.setText(getString(R.string.setting_sex_none));
            }

            mTvName.setText(user.getRealName());
            mTvMobile.setText(user.getMobile());
            mTvQq.setText(user.getQq());
            mTvWeixin.setText(user.getWeixin());

            // Copying the fresh values into userInfo means the edit screen and the chat launch
            // both work from the current data rather than the original extra.
            userInfo.setRealName(user.getRealName());
            userInfo.setSex(user.getSex());
            userInfo.setMobile(user.getMobile());
            userInfo.setQq(user.getQq());
            userInfo.setWeixin(user.getWeixin());

            MainApplication.getInstance().getImageCache().displayImage(user.getHeadPic(), mIvUserAvatar, AppConfig.getCommonImageViewOptionsNotScale());
        }
    }

    /**
     * Matches only when the whole value is one or more characters in the range U+4E00 to U+9FA5,
     * so "中文" passes while "" and "abc中" fail.
     */
    public boolean isRealName(String value) {
        Matcher match;
        Pattern pattern;

        pattern = Pattern.compile("^[\u4e00-\u9fa5]+$");
        match = pattern.matcher(value);

        return match.matches();
    }

    @Override
    public void initView() {
        mTvName = (TextView) findViewById(R.id.contact_detali_name);
        mTvSign = (TextView) findViewById(R.id.contact_detali_sign);
        mTvSex = (TextView) findViewById(R.id.contact_detali_sex);
        mTvMobile = (TextView) findViewById(R.id.contact_detali_mobile);
        mTvEmail = (TextView) findViewById(R.id.contact_detali_email);
        mTvQq = (TextView) findViewById(R.id.contact_detali_qq);
        mTvWeixin = (TextView) findViewById(R.id.contact_detali_weixin);
        mTvAdress = (TextView) findViewById(R.id.contact_detali_adress);
        mChat = findViewById(R.id.contact_detail_buttom);
        mTvId = (TextView) findViewById(R.id.contact_detail_id);
        mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
        mIvUserAvatar = (ImageView) findViewById(R.id.contact_item_iv_headview);
        mLlMobile = (LinearLayout) findViewById(R.id.contact_detali_layout_mobile);
        mLlEmail = (LinearLayout) findViewById(R.id.contact_detali_layout_email);

        mChat.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

        // The viewer's own id is read under the "gid" key and compared with the contact's
        // getUid(), so a viewer looking at their own profile gets the edit button without admin
        // rights.
        String uid = PreferencesUtils.getString(this, "gid", "");
        if (isEdit) {
            if (isGroupAdmin || uid.equals(userInfo.getUid())) {
                mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
                mHeader.setTitleLeftButtonAndRightButton(R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }, R.drawable.ic_action_bar_edit, new HeaderLayout.onRightImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        // The edit screen receives the possibly refreshed userInfo and the status,
                        // and finish() closes this screen so it is not left behind the edit
                        // screen.
                        Intent intent = new Intent(getApplicationContext(), ContactDetailEditActivity.class);
                        intent.putExtra("user", userInfo);
                        intent.putExtra("status", status);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
                mHeader.setTitleLeftImageButton(getString(R.string.contact_detail_title), R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
            }
        } else {
            mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
            mHeader.setTitleLeftImageButton(getString(R.string.contact_detail_title), R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        }

        // The middle title is set after whichever header style was chosen, so it applies in every
        // branch above.
        mHeader.setMiddleTitle(getString(R.string.contact_detail_title));

        if (userInfo.getSex() == UserInfoEntity.SexType.MALE) {
            mTvSex.setText(getString(R.string.setting_male));
        } else if (userInfo.getSex() == UserInfoEntity.SexType.FEMALE) {
            mTvSex.setText(getString(R.string.setting_female));
        } else {
            mTvSex.setText(getString(R.string.setting_sex_none));
        }
        mTvEmail.setText(userInfo.getEmail());
        mTvMobile.setText(userInfo.getMobile());
        mTvName.setText(userInfo.getRealName());
        mTvQq.setText(userInfo.getQq());
        mTvWeixin.setText(userInfo.getWeixin());
        mTvSign.setText(userInfo.getSign());
        String bangNo = userInfo.getUserNo();
        if (!bangNo.contains("@")) {
            mTvId.setText(bangNo);
        } else {
            mTvId.setText("");
        }

        mChat.setOnClickListener(this);
        MainApplication.getInstance().getImageCache().displayImage(userInfo.getHeadPic(), mIvUserAvatar, AppConfig.getCommonImageViewOptionsNotScale());
        // Taps on the avatar, the mobile row, the e-mail row and the chat button all reach
        // onClick, which switches on the view id.
        mIvUserAvatar.setOnClickListener(this);
        mLlMobile.setOnClickListener(this);
        mLlEmail.setOnClickListener(this);
    }

    @SuppressLint("ResourceAsColor")
    private void showEditNameDialog() {
        // Hides the remark text and the title divider (8 is the value of View.GONE) and pre-fills
        // the field with the contact's current real name.
        editDialog.setRemarkTvVisiable(false);
        editDialog.setTitle(getString(R.string.contact_detail_setting_name));
        editDialog.setTitleLineVisibility(8);
        editDialog.setTitleTextColor(R.color.green);
        editDialog.setRemarkTvVisiable(false);
        editDialog.getEditText().requestFocus();
        editDialog.getEditText().setText(userInfo.getRealName());
        editDialog.setButton1(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editDialog.dismiss();
            }
        });
        editDialog.setButton2(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = editDialog.getEditTextContent();
                if (!StringUtils.isEmpty(name)) {

                }

                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.contact_detail_buttom:
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("user", ChatUserEntity.getChatUser(userInfo));
                startActivity(intent);
                break;
            case R.id.contact_detali_layout_email:
                // ACTION_SENDTO with a mailto: URI hands the address to whichever e-mail app
                // handles that scheme, started in a new task.
                Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
                intentEmail.setType("text/plain");
                intentEmail.setData(Uri.parse("mailto:" + userInfo.getEmail()));
                intentEmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentEmail);
                break;
            case R.id.contact_detali_layout_mobile:
                // An empty or null mobile shows a toast instead of opening the dialer; ACTION_DIAL
                // only pre-fills the number and places no call.
                if (!TextUtils.isEmpty(userInfo.getMobile())) {
                    System.out.println("phone" + userInfo.getMobile());
                    Intent intentPhone = new
                            Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userInfo.getMobile()));
                    intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentPhone);
                } else {
                    showCustomToast("对方电话号码为空");
                }
                break;
            case R.id.contact_item_iv_headview:
                // Opens the avatar URL in the full-size image browser.
                ImageBrowserActivity.launch(ContactDetailActivity.this, userInfo.getHeadPic());
                break;

        }
    }

}
