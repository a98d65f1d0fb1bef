/*
 * Lets the user edit a group's name, type and logo, starting from the GroupEntity, admin name and
 * email passed in the launching Intent. The header's commit button checks the name, asks isChanged
 * which server calls are needed, and queues a logo upload, an info update or both through
 * MainService, counting each queued task in mPendingRequests. Replies come back through refresh,
 * which counts them down, shows the matching toast, sets two preference flags on success and
 * finishes after a successful reply once nothing is pending. The logo is chosen through a list
 * dialog, the gallery or camera, a crop step and saveImage, which updates mTakePicturePath so the
 * next commit sees the logo as changed.
 */
package com.quavidor.bangbang.activity.group;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.PhotoUtils;
import com.quavidor.bangbang.view.HeaderLayout;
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

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 修改群组资料
 * 
 * @ClassName: GroupDetailEditActivity
 */
public class GroupDetailEditActivity extends BaseActivity implements
        SimpleListDialog.onSimpleListItemClickListener {

    private HeaderLayout mHeader;
    private ImageView mIvLogo;
    private EditText mEtGroupName;
    private RelativeLayout mRlGroupType;
    private TextView mTvType;
    private TextView mTvAdmin;
    private TextView mTvEmail;
    /**
     * Group type code sent as company_type; initData replaces this starting value with the group's
     * own type, and the type dialog sets it to the chosen position plus one.
     */
    private int type = 6;
    /**
     * Logo path compared against the group's picture in isChanged: initData seeds it with the
     * group's current picture, and saveImage replaces it with a cropped local file path, which
     * modifyGroupLogo then uploads.
     */
    private String mTakePicturePath = null;
    private GroupEntity mGroupEntity;
    private String mEmail;
    private String mRealName;
    private String mGroupName;
    private Bitmap mBitmap;
    /**
     * True while a submission has requests in flight; pressing commit again during that time only
     * reshows the loading dialog instead of queuing duplicate requests.
     */
    private boolean isModify = false;
    /**
     * Set by isChanged on each commit press to pick which requests to queue; isChangeInfoAndLogo
     * makes refresh drop the logo success toast.
     */
    private boolean shouldChangeLogo = false;
    private boolean shouldChangeInfo = false;
    private boolean isChangeInfoAndLogo = false;
    /**
     * Number of queued requests whose reply has not yet reached refresh; reset to zero at the
     * start of each submission.
     */
    private int mPendingRequests = 0;
    /**
     * Where the camera was told to save its photo, kept until the camera result arrives and the
     * file is cropped.
     */
    private String mCameraPath = null;
    private SimpleListDialog mSimpleListDialog;
    /**
     * Shared by both list dialogs; each dialog clears and refills it before showing.
     */
    private SimpleStringAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_edit);
        // initData reads this group right away, so the launching Intent must carry a group extra.
        mGroupEntity = (GroupEntity) getIntent().getSerializableExtra("group");
        mRealName = getIntent().getStringExtra("realname");
        mEmail = getIntent().getStringExtra("email");
        initView();
        initData();
    }

    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        // Every reply, success or failure, counts down one request. Example: with both logo and
        // info queued the counter is 2, the first reply leaves 1 so the dialog stays up, and the
        // second brings it to 0.
        mPendingRequests--;
        // Cleared only when the last pending reply has arrived.
        if (mPendingRequests <= 0) {
            dismissLoadingDialog();
            isModify = false;
        }
        // Any code other than 1000 skips the per-task handling; a code of 300 while the device has
        // no connection gets the network toast, any other code the generic failure toast.
        if (msg.errorCode != 1000) {
            if (msg.errorCode == 300
                    && !NetStateUtils.hasNetWorkConnection(this)) {
                showCustomToast(R.string.net_error);
            } else {
                showCustomToast(R.string.group_modify_fail);
            }
        } else {
            switch (msg.what) {
            case RequestTaskConstant.TASK_GROUP_MODIFY_GROUP_INFO:
                SimpleResultEntity result = (SimpleResultEntity) msg.obj;
                if (result.isStatusOk()) {
                    showCustomToast(R.string.group_modify_success);
                    // Both flags are written only after the server reports success; finish() waits
                    // until the other request, if any, has also replied.
                    PreferencesUtils.putBoolean(getApplicationContext(),
                            "is_should_fresh_setting_group", true);
                    PreferencesUtils.putBoolean(getApplicationContext(),
                            "is_modify_group_info", true);
                    if (mPendingRequests <= 0) {
                        finish();
                    }
                } else {
                    showCustomToast(R.string.group_modify_fail);
                }
                break;
            case RequestTaskConstant.TASK_GROUP_MODIFY_GROUP_LOGO:
                GroupEntity group = (GroupEntity) msg.obj;
                if (group.isOk()) {
                    // When both requests were sent, the logo reply skips its toast so the info
                    // reply's toast is the only success message. A successful reply calls
                    // finish() once no other reply is pending.
                    if (!isChangeInfoAndLogo) {
                        showCustomToast(R.string.group_modify_success);
                    }
                    PreferencesUtils.putBoolean(getApplicationContext(),
                            "is_should_fresh_setting_group", true);
                    PreferencesUtils.putBoolean(getApplicationContext(),
                            "is_modify_group_info", true);
                    if (mPendingRequests <= 0) {
                        finish();
                    }
                } else {
                    showCustomToast(R.string.group_modify_fail);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void initView() {
        mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
        mEtGroupName = (EditText) findViewById(R.id.group_detail_tv_name);
        mRlGroupType = (RelativeLayout) findViewById(R.id.group_detail_type_layout);
        mTvType = (TextView) findViewById(R.id.group_detail_tv_type);
        mTvAdmin = (TextView) findViewById(R.id.group_detail_tv_admin);
        mTvEmail = (TextView) findViewById(R.id.group_detail_tv_email);
        mIvLogo = (ImageView) findViewById(R.id.group_detail_iv_logo);
    }

    @Override
    public void initData() {
        mIvLogo.setOnClickListener(this);
        mRlGroupType.setOnClickListener(this);

        adapter = new SimpleStringAdapter(this);
        // 设置头部标题
        mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
        mHeader.setTitleLeftButtonAndRightButton(
                R.drawable.ic_action_back_bg_selector,
                new HeaderLayout.onLeftImageButtonClickListener() {

                    @Override
                    public void onClick() {
                        finish();
                    }
                }, R.drawable.ic_action_bar_commit,
                new HeaderLayout.onRightImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        // The trimmed name is stored in mGroupName because isChanged compares that
                        // field, not the EditText, against the group's name.
                        mGroupName = mEtGroupName.getText().toString().trim();
                        if (TextUtils.isEmpty(mGroupName)) {
                            showCustomToast(getString(R.string.group_name_not_null));
                            return;
                        }

                        if (!isChanged()) {
                            showCustomToast(R.string.group_detail_not_changed);
                            return;
                        }

                        if (isModify) {
                            showLoadingDialog(getString(R.string.group_detail_modify_loading));
                        } else {
                            isModify = true;
                            mPendingRequests = 0;
                            showLoadingDialogNotCancel(getString(R.string.group_detail_modify_loading));
                            // Each of modifyGroupLogo and commitGroupInfo raises the counter only
                            // when it actually queues a task.
                            if (shouldChangeLogo) {
                                modifyGroupLogo(mTakePicturePath);
                            }
                            if (shouldChangeInfo) {
                                commitGroupInfo(mGroupName, type);
                            }
                            // modifyGroupLogo returns without queuing when the logo file is
                            // missing; if no info request was queued either, refresh will never
                            // run, so the flag is reset here to allow another try.
                            if (mPendingRequests == 0) {
                                isModify = false;
                            }
                        }
                    }
                });
        mHeader.setMiddleTitle(getString(R.string.group_detail_title_edit));
        // The fields start from the passed group, and type and mTakePicturePath are set from the
        // same group below, so isChanged reports no change until the user edits something.
        mEtGroupName.setText(mGroupEntity.getName());
        mTvAdmin.setText(mRealName);
        mTvEmail.setText(mEmail);
        mTvType.setText(GroupEntity.GroupType.getGroupTypeString(this,
                mGroupEntity.getGroupType().getType()));
        MainApplication
                .getInstance()
                .getImageCache()
                .displayImage(mGroupEntity.getGroupPic(), mIvLogo,
                        AppConfig.getCommonImageViewOptions());

        type = mGroupEntity.getGroupType().getType();
        mTakePicturePath = mGroupEntity.getGroupPic();
    }

    /**
     * Compares the edited name, chosen type and current logo path with the group as passed in,
     * sets which requests commit must send, and returns true if at least one is needed. Example: a
     * new logo with the same name and type gives shouldChangeLogo true and shouldChangeInfo false,
     * so only the upload is queued.
     */
    private boolean isChanged() {
        if (!mTakePicturePath.equals(mGroupEntity.getGroupPic())) {
            shouldChangeLogo = true;
            // A changed name or type alongside a new logo means both requests go out, so
            // isChangeInfoAndLogo is set to let the info reply carry the single success toast.
            if (!mGroupName.equals(mGroupEntity.getName())) {
                shouldChangeInfo = true;
                isChangeInfoAndLogo = true;
            } else {
                if (type == mGroupEntity.getGroupType().getType()) {
                    shouldChangeInfo = false;
                } else {
                    shouldChangeInfo = true;
                    isChangeInfoAndLogo = true;
                }
            }
        } else {
            isChangeInfoAndLogo = false;
            shouldChangeLogo = false;
            if (!mGroupName.equals(mGroupEntity.getName())) {
                shouldChangeInfo = true;
            } else {
                if (type == mGroupEntity.getGroupType().getType()) {
                    shouldChangeInfo = false;
                } else {
                    shouldChangeInfo = true;
                }
            }
        }
        // Non-short-circuit OR of two booleans already computed; the result equals that of ||.
        return (shouldChangeInfo | shouldChangeLogo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.group_detail_iv_logo:
            showSelectedDialog();
            break;
        case R.id.group_detail_type_layout:
            showSelectTypeDialog();
            break;
        default:
            break;
        }
    }

    private void showSelectTypeDialog() {
        mSimpleListDialog = new SimpleListDialog(this);
        // Items come from the group_type array in order, so a list position maps straight to a
        // type code.
        final String[] strs = getResources()
                .getStringArray(R.array.group_type);
        adapter.clear();
        for (int i = 0; i < strs.length; i++) {
            StringEntity se = new StringEntity(strs[i]);
            adapter.add(se);
        }
        mSimpleListDialog.setTitle(getString(R.string.group_type));
        mSimpleListDialog.setTitleLineVisibility(View.GONE);
        mSimpleListDialog.setAdapter(adapter);
        mSimpleListDialog
                .setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        mTvType.setText(strs[position]);
                        // Type codes start at 1: picking the first entry (position 0) stores 1,
                        // the third stores 3.
                        type = position + 1;
                    }
                });
        mSimpleListDialog.show();
    }

    /**
     * Lists the photo sources from the add_photo array and routes the pick to this activity's
     * onItemClick.
     */
    private void showSelectedDialog() {
        mSimpleListDialog = new SimpleListDialog(this);
        final String[] strs = getResources()
                .getStringArray(R.array.add_photo);
        adapter.clear();
        for (int i = 0; i < strs.length; i++) {
            StringEntity se = new StringEntity(strs[i]);
            adapter.add(se);
        }

        mSimpleListDialog.setTitle(getString(R.string.group_create_logo_upload));
        mSimpleListDialog.setTitleLineVisibility(View.GONE);
        mSimpleListDialog.setAdapter(adapter);
        mSimpleListDialog.setOnSimpleListItemClickListener(this);
        mSimpleListDialog.show();
    }

    @Override
    public void onItemClick(int position) {
        // Position 0 opens the photo picker; any other position starts the camera.
        if (position == 0) {
            PhotoUtils.selectPhoto(this);
        } else {
            // 拍照前先记下照片的保存路径
            mCameraPath = PhotoUtils.takePicture(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 0:
            // This case expects a picked image Uri in the result, resolved to a file path through
            // the MediaStore DATA column before cropping; without an SD card nothing is cropped.
            if (data != null && resultCode == RESULT_OK
                    && data.getData() != null) {
                if (!FileUtils.isSDCardAvailable()) {
                    showCustomToast(getString(R.string.sdcard_not_avail));
                    break;
                }
                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row is read, and an empty cursor leaves the logo unchanged.
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        String path = cursor.getString(column_index);// 获得用户选择的图片的路径
                        PhotoUtils.cropPhoto(getApplicationContext(), this,
                                path);
                    }
                }
            }
            break;
        case 1:
            // 拍照时候的路径选择
            if (resultCode == RESULT_OK) {
                // The path recorded in onItemClick before the camera started is the one cropped,
                // since this case reads nothing from the result data.
                String path = mCameraPath;
                PhotoUtils.cropPhoto(getApplicationContext(), this, path);
            }
            break;
        case 2:
            if (resultCode == RESULT_OK) {
                // The crop result returns the cropped file's path in a path extra; a null path
                // leaves the logo unchanged.
                String path = data.getStringExtra("path");
                showLogDebug("INTENT_REQUEST_CODE_CORP " + path);
                if (path != null) {
                    saveImage(path);
                }
            }

            break;
        default:
            break;
        }
    }

    private void saveImage(String path) {
        // The same file name is reused on every save, so any previous copy is deleted first.
        String savePath = AppConstants.IMAGE_CAMERA_PATH + "group_head.jpg";
        if (FileUtils.isFileExist(savePath)) {
            FileUtils.deleteFile(savePath);
        }
        // One reduced bitmap serves both as the saved copy and as the preview.
        mBitmap = ImageUtils.getSmallBitmap(path);
        boolean flag = ImageUtils.saveBitmapToFolder(mBitmap,
                AppConstants.IMAGE_CAMERA_PATH, "group_head.jpg");
        if (flag) {
            mIvLogo.setImageBitmap(mBitmap);
            // mTakePicturePath takes the crop output path, not the saved copy, so that file is
            // what a later commit uploads; if saving fails the previous path and preview stay.
            mTakePicturePath = path;
        } else {
            showCustomToast(getString(R.string.group_photo_fail));
        }
    }


    /**
     * Sends the new name and type for the group identified by its id, with the stored access
     * token, or an empty string when none is stored.
     */
    private void commitGroupInfo(String CompanyName, int type) {
        RequestParams params = new RequestParams();
        params.put("access_token",
                PreferencesUtils.getString(this, "access_token", ""));
        params.put("company_no", "" + mGroupEntity.getId());
        params.put("company_name", CompanyName);
        params.put("company_type", "" + type);

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_MODIFY_GROUP_INFO);
        // Counted just before queueing, so each task that can reach refresh has its decrement
        // matched.
        mPendingRequests++;
        MainService.addNewTask(task);
        showLogDebug("GroupDetailEditActivity commitGroupInfo:"
                + mGroupEntity.getId());
    }

    /**
     * Uploads the file at filePath as the group's new logo, along with the token, group id and
     * stored gid.
     */
    private void modifyGroupLogo(String filePath) {
        RequestParams params = new RequestParams();
        params.put("access_token",
                PreferencesUtils.getString(this, "access_token", ""));
        params.put("company_no", "" + mGroupEntity.getId());
        params.put("user_guid",
                PreferencesUtils.getString(this, "gid", ""));
        try {
            // If the file is missing, the toast and dismissal run and no task is queued.
            params.put("logo", new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showCustomToast(getString(R.string.group_photo_not_found));
            dismissLoadingDialog();
            return;
        }

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_MODIFY_GROUP_LOGO);
        mPendingRequests++;
        MainService.addNewTask(task);
        showLogDebug("GroupDetailEditActivity modifyGroupLogo:"
                + mGroupEntity.getId());
    }
}
