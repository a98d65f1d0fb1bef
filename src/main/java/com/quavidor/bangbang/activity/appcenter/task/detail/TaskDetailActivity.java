/*
 * Shows one task in a screen with three tabs (info, progress comments and attachments) and drives
 * status changes, uploads and unread counts for it. Each of these is a request queued on
 * MainService, and refresh handles each reply by its request id. launch puts the task, the mode
 * and the origin in the intent. onCreate reads them and may queue a detail sync, and freshData
 * builds the three fragments and the header from mTask. A status action goes through
 * doStatusChangedOprator to a confirm dialog or a text window, which queues a user lookup (setting
 * chatXmppId) and the status update (remembering newStatus); the update's reply writes the status
 * locally, posts RefreshEvents and notifies the other party. A task created offline is uploaded by
 * sendTask, and the create reply moves its reminders and attachments from oldTaskId to the server
 * id.
 */
package com.quavidor.bangbang.activity.appcenter.task.detail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.TaskFunctionTask;
import com.quavidor.bangbang.adapter.FragmentTabAdapter;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.TaskAttachmentDaoI;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.FileNetTransmitEvent;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.schedule.TaskAlarmManagerUtil;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.TaskService;
import com.quavidor.bangbang.service.UploadService;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.EditApplyWindow;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.activity.BaseFragmentActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mTask is the one task shown, and every handler reads or replaces it; the first entry of
 * fragments must be the info fragment because refreshTaskStatus casts it.
 */
public class TaskDetailActivity extends BaseFragmentActivity {

    private ImageView mCursorView;
    /**
     * Width of one tab slot in pixels, a third of the screen width, set in initData; moveCursor
     * multiplies it by the tab index.
     */
    private int bmpW;
    private FrameLayout mPager;
    /**
     * Index of the tab the cursor currently rests on; moveCursor animates from here and then
     * overwrites it.
     */
    private int currentPage = 0;
    private FragmentTabAdapter mAdapter;
    /**
     * freshData always fills this in the order info, progress, attachments; the tab indexes 0 to 2
     * and the cast in refreshTaskStatus depend on that order. The list is empty until freshData
     * runs.
     */
    private List<BaseFragment> fragments;
    private TextView mTvTaskProgress, mTvTaskAnnex, mTvTaskDetail;
    private View mTvTaskProgressLayout, mTvTaskAnnexLayout;
    private HeaderLayout mHeaderLayout;
    private CircleImageView mIvHead;
    private TextView mTvTitle, mTvDate, mTvStatus;
    private SimpleStringAdapter adapter;
    private PushUtils push;

    /**
     * Request code for the edit screen; onActivityResult treats any other request code that comes
     * with a result as a picked file.
     */
    public static int REQUEST_CODE = 10;
    /**
     * Values that launch accepts for type; any other value makes launch return without starting
     * the screen.
     */
    public static int TASK_MODIFY = 0;
    public static int TASK_READ = 1;
    public static int TASK_REFRESH = 2;
    /**
     * Origin of the launch; TASK_FROM_NOTICE makes onCreate fetch the task from the server before
     * the screen is filled from the reply.
     */
    public static int TASK_FROM_LIST = 0;
    public static int TASK_FROM_NOTICE = 1;

    private int type = 0;
    /**
     * The task being shown. It is replaced by the server copy after a detail sync or an upload,
     * and changed in place when a status change succeeds.
     */
    protected TaskEntity mTask = null;

    private BaseDialog mDialogAttention;
    private EditApplyWindow mRefuseWindow;
    private EditApplyWindow mCompleteWindow;
    private SimpleListDialog mSimpleListDialog;

    /**
     * Notice target set by the TASK_GROUP_GET_USER_INFO reply; 0 means unknown, and sendXmppMsg
     * then sends nothing. The value is kept from one operation to the next.
     */
    private int chatXmppId = 0;

    /**
     * Status requested by the last updateTaskStatus call; it is applied to mTask only when the
     * server reply reports success.
     */
    private TaskEntity.TaskStatus newStatus = TaskEntity.TaskStatus.DEFAULT;
    private TaskDaoI mTaskDao;
    private TaskAttachmentDaoI mTaskAttachDao;
    private TaskRemindDaoI mTaskRemindDao;
    private UserInfoDaoI mUserInfoDao;
    private View mRootView;
    /**
     * Local id the task had before sendTask uploaded it. It is set from the create reply's arg1
     * and used afterwards to delete the offline reminders and attachments stored under that id; it
     * stays 0 before any upload.
     */
    private int oldTaskId = 0;
    /**
     * Request code for the file chooser; onActivityResult uses the file branch for any result
     * whose code is not REQUEST_CODE.
     */
    private static final int FILE_SELECT_CODE = 0;
    public boolean isRefresh = false;

    private int mFrom;
    /**
     * Comment shown under a refused or completed task. freshData seeds these from the stored
     * comments, and the refuse or complete window overwrites them with the typed text.
     */
    public String refuseText = "";
    public String completeText = "";

    private ImageView mIvBadgeAnnex;
    private ImageView mIvBadgeProgress;
    private String currentUserUid;
    /**
     * Whether the signed-in employee created the task, computed in freshData; it picks which
     * unread counters and which head picture apply.
     */
    private boolean isCreator = false;

    /**
     * Starts the screen for task in one of the three modes and passes from, which is read back
     * into mFrom. Example: type 5 matches none of TASK_MODIFY, TASK_READ or TASK_REFRESH, so
     * nothing starts.
     */
    public static void launch(Context context, int type, TaskEntity task, int from) {
        if (type == TASK_MODIFY || type == TASK_READ || type == TASK_REFRESH) {
            Intent intent = new Intent(context, TaskDetailActivity.class);
            intent.putExtra("task", task);
            intent.putExtra("type", type);
            intent.putExtra("from", from);
            context.startActivity(intent);
        } else {
            return;
        }
    }

    /**
     * Same as the other launch but also passes the refresh flag, which onCreate reads into
     * isRefresh; the overload without it leaves isRefresh false.
     */
    public static void launch(Context context, int type, TaskEntity task, boolean isRefresh, int from) {
        if (type == TASK_MODIFY || type == TASK_READ || type == TASK_REFRESH) {
            Intent intent = new Intent(context, TaskDetailActivity.class);
            intent.putExtra("task", task);
            intent.putExtra("type", type);
            intent.putExtra("from", from);
            intent.putExtra("refresh", isRefresh);
            context.startActivity(intent);
        } else {
            return;
        }
    }

    /**
     * Receives FileNetTransmitEvent through the registration in onCreate. When a transfer reports
     * success, every offline attachment row stored under oldTaskId is deleted, because those files
     * now go with the uploaded task.
     */
    public void onFileTransmitMainThread(FileNetTransmitEvent event) {
        if (event.isStatus()) {
            mTaskAttachDao.deleteOutLineFileByTaskId(oldTaskId);
        }
    }

    /**
     * The intent must carry a task, because getTaskInfo and initData both dereference mTask. Views
     * are bound before the sync request is queued so that its reply can update them. initData then
     * runs with the intent's copy, and the first reply to reach refresh dismisses the loading
     * dialog shown here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both text windows are built once and reused; each time one opens, setParams attaches the
        // task it acts on.
        push = new PushUtils();
        adapter = new SimpleStringAdapter(this);

        mRefuseWindow = new EditApplyWindow(this);
        mRefuseWindow.setTitle(R.string.task_manager_task_refuse);
        mCompleteWindow = new EditApplyWindow(this);
        mCompleteWindow.setTitle("完成任务");
        mCompleteWindow.setEditTextHint("请输入任务完成情况：");

        fragments = new ArrayList<BaseFragment>();

        mTaskDao = MainApplication.getInstance().getTaskDao();
        mTaskRemindDao = MainApplication.getInstance().getTaskRemindDao();
        mTaskAttachDao = MainApplication.getInstance().getAttachmentDao();
        mUserInfoDao = MainApplication.getInstance().getUserDao();
        // type defaults to TASK_READ and from defaults to TASK_FROM_LIST when the extras are
        // missing.
        type = getIntent().getIntExtra("type", TASK_READ);
        isRefresh = getIntent().getBooleanExtra("refresh", false);
        mTask = (TaskEntity) getIntent().getSerializableExtra("task");
        mFrom = getIntent().getIntExtra("from", TASK_FROM_LIST);
        currentUserUid = PreferencesUtils.getString(getApplicationContext(), "gid", "");

        setContentView(R.layout.activity_task_detail);
        // With this registration style of EventBus, the MainThread suffix of
        // onFileTransmitMainThread selects delivery on the main thread; onDestroy removes the
        // subscription.
        EventBus.getDefault().register(this, "onFileTransmit", FileNetTransmitEvent.class);

        initView();

        if (mFrom == TASK_FROM_NOTICE) {
            getTaskInfo(mTask.getId());
            showLoadingDialog("正在同步数据，请稍等...");
        }

        initData();
    }

    /**
     * Unregisters the subscription made in onCreate so that the bus no longer holds this activity
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this, FileNetTransmitEvent.class);
    }

    /**
     * Tab headers map to index 0 for info, 1 for progress and 2 for attachments, matching the
     * order of fragments.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_detail_detail:
                setTabSelectedStates(0);
                break;
            case R.id.task_detail_progress_layout:
                setTabSelectedStates(1);
                break;
            case R.id.task_detail_annex_layout:
                setTabSelectedStates(2);
                break;
        }
    }

    /**
     * Handles every reply to a request this screen queued, keyed by msg.what, and dismisses the
     * loading dialog first. Only errorCode 1000 reaches the branches for each request. errorCode
     * 300 while the device has no connection only reports a failed task upload, and any other code
     * shows the upload failure text for a create request or a generic error otherwise.
     */
    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        dismissLoadingDialog();

        if (RequestTaskConstant.TASK_TASK_UPDATE_STATUS == msg.what || RequestTaskConstant.TASK_TASK_CREATE == msg.what) {
            dismissLoadingDialog();
        }
        if (msg.errorCode == 1000) {
            switch (msg.what) {
                case RequestTaskConstant.TASK_GROUP_GET_USER_INFO:
                    UserInfoEntity user = (UserInfoEntity) msg.obj;
                    if (user.isOk()) {
                        chatXmppId = user.getXmppId();
                    } else {
                        chatXmppId = 0;
                    }
                    break;
                case RequestTaskConstant.TASK_TASK_CREATE:
                    // 上传后创建任务
                    TaskEntity task = (TaskEntity) msg.obj;
                    // The create reply's arg1 is the local id of the uploaded task. The local row
                    // is replaced by the server copy, which keeps the remind flag if reminders
                    // exist under the old id, and then reminders and attachment files still on
                    // disk are sent again under the new id. Example: local id 7 uploaded as server
                    // id 1203 deletes row 7, inserts 1203 and queues one alert request for each
                    // offline reminder of 7.
                    if (task.isOk()) {
                        oldTaskId = msg.arg1;
                        mTaskDao.deleteById(oldTaskId);

                        if (mTaskRemindDao.isExist(oldTaskId)) {
                            task.setRemind(true);
                        }
                        mTaskDao.insert(task);
                        mTask = task;
                        refreshTaskStatus();

                        EventBus.getDefault().post(
                                new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK));

                        uploadRemind(oldTaskId, task.getId());
                        uploadFailAttachment(oldTaskId, task.getId());

                        // The assignee is looked up in the local user table, and no new-task
                        // notice is sent if it is absent; AppConstants.NOTIFY_TYPE_IS_PUSH chooses
                        // the push channel or the task-message channel.
                        UserInfoEntity users = mUserInfoDao.getDataByEmployeeId(task
                                .getInchargeEmployeeId());
                        if (users != null) {
                            String message = task.getCreateRealName() + "#给您下发了任务#"
                                    + task.getTaskName();

                            if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                                PushUtils.sendTaskMessage(this, users.getXmppId(), task.getId(),
                                        message);
                            } else {
                                TaskFunctionTask.sendTaskMessage(this, users.getXmppId(),
                                        task.getId(), NoticeEntity.DetailNoticeType.TASK_NEW_TASK, message);
                            }
                        }
                    } else {
                        showCustomToast("上传任务失败");
                    }
                    dismissLoadingDialog();
                    break;
                case RequestTaskConstant.TASK_TASK_UPDATE_STATUS:
                    // 任务状态被修改 不管是否被同一人修改还是被别人修改 创建人和接受人都得到响应
                    SimpleResultEntity result = (SimpleResultEntity) msg.obj;
                    Bundle data = msg.data;
                    // On success, the status saved by updateTaskStatus is written to mTask and to
                    // the DAO before refreshTaskStatus redraws, so the header and the info
                    // fragment show the new state; both RefreshEvent types let task lists refresh.
                    if (result.isStatusOk()) {
                        showCustomToast(R.string.task_manager_update_success);

                        mTask.setTaskStatus(newStatus);
                        mTaskDao.updateTaskStatus(mTask.getId(), newStatus);
                        refreshTaskStatus();

                        // 通知更新任务列表状态
                        EventBus.getDefault().post(
                                new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK_STATUS));
                        EventBus.getDefault().post(
                                new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK));

                        // Uses the chatXmppId set by the user-info reply for the lookup that was
                        // queued ahead of this update.
                        sendXmppMsg(mTask, newStatus);

                        // Either input window may be open, depending on which action was taken;
                        // they are closed only on success, so a failed submit keeps the typed
                        // text.
                        if (mRefuseWindow.isShowing()) {
                            mRefuseWindow.dismiss();
                        }
                        if (mCompleteWindow.isShowing()) {
                            mCompleteWindow.dismiss();
                        }
                        // Only final statuses cancel alarms; see cancelNoticeTime.
                        cancelNoticeTime(mTask.getId(), newStatus);
                    } else {
                        showCustomToast(R.string.task_manager_update_fail);
                    }
                    dismissLoadingDialog();
                    break;
                case RequestTaskConstant.TASK_TASK_GET_DETAIL:
                    // 同步到的最新任务数据
                    TaskEntity syncTask = (TaskEntity) msg.obj;
                    // The synced task replaces mTask and the local row, and freshData rebuilds the
                    // fragments and the header from it; a reply that is not ok leaves the intent's
                    // copy in place.
                    if (syncTask.isOk()) {
                        mTask = syncTask;
                        mTaskDao.insert(mTask);
                        freshData();
                    }
                    break;
                case RequestTaskConstant.TASK_TASK_ALERT_ADD:
                    TaskRemindEntity remind = (TaskRemindEntity) msg.obj;
                    int arg1 = msg.arg1;

                    // Offline reminders of oldTaskId are deleted whether or not the upload
                    // succeeded, so with several reminders the first reply already removes all of
                    // them. On success the server reminder is stored and TaskService is started
                    // with ACTION_UPDATE.
                    if (remind.isOk()) {
                        mTaskRemindDao.insert(remind);
                        mTaskRemindDao.deleteOutLineTaskRemindByTaskId(oldTaskId);
                        TaskService.startService(this, TaskService.ACTION_UPDATE);
                    } else {
                        mTaskRemindDao.deleteOutLineTaskRemindByTaskId(oldTaskId);
                    }
                    break;
                case RequestTaskConstant.TASK_TASK_UPDATE_UNREAD_COMMENT:
                    SimpleResultEntity result1 = (SimpleResultEntity) msg.obj;
                    // Nothing further is done for the unread resets; updateProgressNum or
                    // updateAttachNum already cleared the badge and the local counter when a
                    // connection was present.
                    if (result1.isStatusOk()) {
                    }
                    break;
                case RequestTaskConstant.TASK_TASK_UPDATE_UNREAD_ATTACHMENT:
                    SimpleResultEntity result2 = (SimpleResultEntity) msg.obj;
                    if (result2.isStatusOk()) {
                    }
                    break;
            }
        } else if (msg.errorCode == 300
                && !NetStateUtils.hasNetWorkConnection(this)) {
            if (msg.what == RequestTaskConstant.TASK_TASK_CREATE) {
                showCustomToast("网络错误，上传任务失败");
            }
        } else {
            if (msg.what == RequestTaskConstant.TASK_TASK_CREATE) {
                showCustomToast("上传任务失败");
            } else {
                showCustomToast(R.string.request_error);
            }
        }
    }

    /**
     * 更新数字
     * 
     * @param isComment 是否属于更新评论数，否则是更新附件数
     */
    private void updateNum(boolean isComment) {
        String userId = PreferencesUtils.getString(this,
                "current_employee_id", "");

        boolean isCreator = userId.equals(mTask.getCreateEmployeeid());
        if (isComment) {
            mTaskDao.updateUnreadCommentNum(mTask.getId(), isCreator);
        } else {
            mTaskDao.updateUnreadAttachNum(mTask.getId(), isCreator);
        }
    }

    /**
     * Only binds views; listeners and content are set in initData, which also needs mScreenWidth
     * and mTask.
     */
    @Override
    public void initView() {
        mHeaderLayout = (HeaderLayout) findViewById(R.id.common_head_layout);
        mTvTaskProgress = (TextView) findViewById(R.id.task_detail_progress);
        mTvTaskAnnex = (TextView) findViewById(R.id.task_detail_annex);
        mTvTaskDetail = (TextView) findViewById(R.id.task_detail_detail);
        mTvTaskProgressLayout = findViewById(R.id.task_detail_progress_layout);
        mTvTaskAnnexLayout = findViewById(R.id.task_detail_annex_layout);
        mCursorView = (ImageView) findViewById(R.id.appcenter_tab_cursor);
        mPager = (FrameLayout) findViewById(R.id.main_tab_frame);

        mIvHead = (CircleImageView) findViewById(R.id.task_detail_title_iv_head);
        mTvTitle = (TextView) findViewById(R.id.task_detail_title_tv_name);
        mTvDate = (TextView) findViewById(R.id.task_detail_title_tv_date);
        mTvStatus = (TextView) findViewById(R.id.task_detail_title_tv_status);

        mRootView = findViewById(R.id.task_detail_layout);

        mIvBadgeProgress = (ImageView) findViewById(R.id.task_detail_tab_progress_badge);
        mIvBadgeAnnex = (ImageView) findViewById(R.id.task_detail_tab_annex_badge);
    }

    /**
     * Requires initView to have run. A task whose company id is not positive skips freshData here,
     * which leaves fragments empty and the header unfilled until a detail sync reply calls
     * freshData.
     */
    @Override
    public void initData() {
        mTvTaskProgressLayout.setOnClickListener(this);
        mTvTaskAnnexLayout.setOnClickListener(this);
        mTvTaskDetail.setOnClickListener(this);

        // The cursor spans one of three equal tabs. Example: a 1080 px screen gives 360 px, and
        // bmpW keeps the same step for moveCursor.
        ViewGroup.LayoutParams params = mCursorView.getLayoutParams();
        params.width = mScreenWidth / 3;
        bmpW = mScreenWidth / 3;
        mCursorView.setLayoutParams(params);
        setTabTextColorChanged(0);

        initHeader();
        if (mTask.getCompanyId() > 0) {
            freshData();
        }

        // The refuse window's params hold the task set in doStatusChangedOprator, and an empty
        // entry is rejected with a toast without sending anything. The typed text is kept in
        // refuseText so refreshTaskStatus can show it once the reply confirms the new status.
        mRefuseWindow.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {

            @Override
            public void onCommitClicked(View v, String text) {
                if (TextUtils.isEmpty(text)) {
                    showCustomToast("请先填写内容");
                } else {
                    TaskEntity task = (TaskEntity) mRefuseWindow.getParams();
                    updateTaskStatus(TaskEntity.TaskStatus.APPROVE_REFUSE, task.getId(), text);
                    showLoadingDialogNotCancel(getString(R.string.loading));

                    refuseText = text;
                }
            }
        });

        // Same flow as the refuse window, but it requests COMPLETE and keeps the text in
        // completeText.
        mCompleteWindow.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {

            @Override
            public void onCommitClicked(View v, String text) {
                if (TextUtils.isEmpty(text)) {
                    showCustomToast("请先填写内容");
                } else {
                    TaskEntity task = (TaskEntity) mCompleteWindow.getParams();
                    updateTaskStatus(TaskEntity.TaskStatus.COMPLETE, task.getId(), text);
                    showLoadingDialogNotCancel(getString(R.string.loading));

                    completeText = text;
                }
            }
        });

        // Touches on the root view dismiss the soft keyboard; see onChatContentTouchListener.
        mRootView.setOnTouchListener(onChatContentTouchListener);
    }

    /**
     * Rebuilds all three fragments and a new tab adapter from mTask, so it can run again after a
     * sync. Badges are only switched on here, never off, and they appear when the counter for the
     * signed-in side, creator or assignee, is nonzero. The head picture shows the other party: the
     * assignee when the viewer is the creator, the creator otherwise.
     */
    private void freshData() {
        fragments.clear();
        fragments.add(new TaskDetailInfoFragment());
        fragments.add(new TaskDetailProgressFragment());
        fragments.add(new TaskDetailAnnexFragment());
        mAdapter = new FragmentTabAdapter(this, fragments, R.id.main_tab_frame);

        String currentUser = PreferencesUtils.getString(this,
                "current_employee_id", "");
        isCreator = currentUser.equals(mTask.getCreateEmployeeid());

        // 显示未读附件和评论标记
        if (currentUser.equals(mTask.getCreateEmployeeid())) {
            if (mTask.getUnReadAttachNumCreator() != 0) {
                mIvBadgeAnnex.setVisibility(View.VISIBLE);
            }

            if (mTask.getUnReadCommentNumCreator() != 0) {
                mIvBadgeProgress.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTask.getUnReadAttachNumIncharge() != 0) {
                mIvBadgeAnnex.setVisibility(View.VISIBLE);
            }

            if (mTask.getUnReadCommentNumIncharge() != 0) {
                mIvBadgeProgress.setVisibility(View.VISIBLE);
            }
        }

        if (isCreator) {
            MainApplication.getInstance().getImageCache()
                    .displayImage(mTask.getInchargeHeadPic(), mIvHead,
                            AppConfig.getCommonImageViewOptionsNotScale());
        } else {
            MainApplication.getInstance().getImageCache()
                    .displayImage(mTask.getCreateHeaderPic(), mIvHead,
                            AppConfig.getCommonImageViewOptionsNotScale());
        }
        mTvTitle.setText(mTask.getTaskName());
        // Start and end times are formatted by TimeUtils and joined with a slash.
        mTvDate.setText(TimeUtils.getDateENNotSecond(mTask.getStartTime()) + "/"
                + TimeUtils.getDateENNotSecond(mTask.getEndTime()));

        // The stored comments seed the texts before refreshTaskStatus, which shows them for
        // refused or completed tasks.
        refuseText = mTask.getCommentApprove();
        completeText = mTask.getCommentComplete();
        refreshTaskStatus();
    }

    /**
     * The left button closes the screen without setting a result.
     */
    private void initHeader() {
        mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
        mHeaderLayout.setTitleLeftImageButton(getString(R.string.task_detail_title),
                R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }

    /**
     * Any MIME type may be picked, and CATEGORY_OPENABLE limits the choices to content that can be
     * opened as a stream. The result arrives in onActivityResult under FILE_SELECT_CODE; a device
     * with nothing to handle the chooser only gets a toast.
     */
    public void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // 文件浏览器的类别是可以打开的
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            showCustomToast(getString(R.string.select_file_fail));
        }
    }

    private String getRealPath(Context mContext, Uri fileUrl) {
        String fileName = null;

        Uri filePathUri = fileUrl;
        if (fileUrl != null) {
            if (fileUrl.getScheme().toString().compareTo("content") == 0) {
                // content://开头的uri
                Cursor cursor = mContext.getContentResolver().query(fileUrl, null, null, null, null);
                // A cursor with no rows, or without the path column, leaves fileName null.
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (column_index != -1) {
                            fileName = cursor.getString(column_index); // 取出文件路径
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (fileUrl.getScheme().compareTo("file") == 0) // file:///开头的uri
            {
                String path = filePathUri.toString();
                // 替换file://
                fileName = filePathUri.toString().replace("file://", "");
            }

        }
        // A path that does not exist is URL-decoded once, so /sdcard/my%20doc.txt becomes
        // /sdcard/my doc.txt; if decoding fails, the undecoded path is returned.
        if (fileName != null && !FileUtils.isFileExist(fileName)) {
            try {
                fileName = URLDecoder.decode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

    /**
     * Only RESULT_OK with data is handled. A REQUEST_CODE result comes from the edit screen, and
     * its isRefresh extra, true when absent, closes this screen. Any other request code is treated
     * as a file pick, and UploadService uploads an existing file as an attachment of mTask.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            if (requestCode == REQUEST_CODE) {
                boolean isResult = data.getBooleanExtra("isRefresh", true);
                if (isResult) {
                    finish();
                }
            } else {
                Uri uri = data.getData();
                String filePath = getRealPath(this, uri);
                if (filePath != null && FileUtils.isFileExist(filePath)) {
                    UploadService.startService("upload", filePath,
                            UploadService.UploadType.TASK_ADD, mTask.getId() + "", this);
                } else {
                    showCustomToast(R.string.task_detail_edit_select_annex_fail);
                }
            }
        }
        // The base implementation is called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redraws the status label from mTask and passes the refuse or completion text and the
     * operator buttons to the info fragment. It casts fragments.get(0), so freshData must have
     * filled the list first; on an empty list, get(0) throws IndexOutOfBoundsException.
     */
    public void refreshTaskStatus() {
        mTvStatus.setText(TaskEntity.TaskStatus.getStatusString(this, mTask.getTaskStatus()));

        // The background drawable is looked up by a name built from the status code, so code 3
        // gives bg_task_status_detail_3. getIdentifier returns 0 when no such drawable exists, and
        // that selects bg_task_complete.
        int emoticonsId = getResources().getIdentifier(
                "bg_task_status_detail_" + mTask.getTaskStatus().getStatus(), "drawable",
                getPackageName());
        if (emoticonsId > 0) {
            mTvStatus.setBackgroundResource(emoticonsId);
        } else {
            mTvStatus.setBackgroundResource(R.drawable.bg_task_complete);
        }

        // Each listed status sets its own text color; a status that is not listed keeps the color
        // the view already had.
        if (mTask.getTaskStatus() == TaskEntity.TaskStatus.NEW) {
            mTvStatus.setTextColor(Color.parseColor("#f8a52f"));
        } else if (mTask.getTaskStatus() == TaskEntity.TaskStatus.GOING) {
            mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
        } else if (mTask.getTaskStatus() == TaskEntity.TaskStatus.COMPLETE) {
            mTvStatus.setTextColor(Color.parseColor("#3cc442"));
        } else if (mTask.getTaskStatus() == TaskEntity.TaskStatus.CLOSE) {
            mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
        } else if (mTask.getTaskStatus() == TaskEntity.TaskStatus.END) {
            mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
        } else if (mTask.getTaskStatus() == TaskEntity.TaskStatus.APPROVE_REFUSE) {
            mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
        }

        // refuseText and completeText start as the task's stored comments, then hold what was
        // typed in this screen.
        if (mTask.getTaskStatus() == TaskEntity.TaskStatus.APPROVE_REFUSE) {
            // The shown text is also written back into mTask, so the task carries the same comment
            // the fragment displays.
            mTask.setCommentApprove(refuseText);
            ((TaskDetailInfoFragment) fragments.get(0)).updateRefuse(true, refuseText);
        } else if (mTask.getTaskStatus() == TaskEntity.TaskStatus.COMPLETE) {
            mTask.setCommentComplete(completeText);
            ((TaskDetailInfoFragment) fragments.get(0)).updateRefuse(true, completeText);
        } else {
            ((TaskDetailInfoFragment) fragments.get(0)).updateRefuse(false, "");
        }

        ((TaskDetailInfoFragment) fragments.get(0)).updateOpratorButton();
    }

    /**
     * Switches the fragment, the colors and the cursor for index 0 to 2. Before freshData the
     * adapter is null, so only the headers change. Opening progress or attachments clears that
     * tab's unread count, and every switch hides the keyboard.
     */
    private void setTabSelectedStates(int index) {
        if (mAdapter != null) {
            mAdapter.onTabSelected(index);
        }
        setTabTextColorChanged(index);
        moveCursor(index);
        switch (index) {
            case 0:
                mTvTaskDetail.setSelected(true);
                mTvTaskProgress.setSelected(false);
                mTvTaskAnnex.setSelected(false);
                hideKeyBoard();
                break;

            case 1:
                mTvTaskDetail.setSelected(false);
                mTvTaskProgress.setSelected(true);
                mTvTaskAnnex.setSelected(false);

                // 更新数字
                updateProgressNum();

                hideKeyBoard();
                break;

            case 2:
                mTvTaskDetail.setSelected(false);
                mTvTaskProgress.setSelected(false);
                mTvTaskAnnex.setSelected(true);

                // 更新数字
                updateAttachNum();

                hideKeyBoard();
                break;
        }
    }

    private void setTabTextColorChanged(int currIndex) {
        switch (currIndex) {
            case 0:
                mTvTaskDetail.setTextColor(getResources().getColor(R.color.green));
                mTvTaskProgress.setTextColor(getResources().getColor(R.color.gray));
                mTvTaskAnnex.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 1:
                mTvTaskDetail.setTextColor(getResources().getColor(R.color.gray));
                mTvTaskProgress.setTextColor(getResources().getColor(R.color.green));
                mTvTaskAnnex.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 2:
                mTvTaskDetail.setTextColor(getResources().getColor(R.color.gray));
                mTvTaskProgress.setTextColor(getResources().getColor(R.color.gray));
                mTvTaskAnnex.setTextColor(getResources().getColor(R.color.green));
                break;
        }
    }

    /**
     * The animation starts from the old tab's offset, so currentPage is read before it is
     * overwritten. Example with bmpW 360: going from tab 0 to tab 2 slides x from 0 to 720.
     * setFillAfter keeps the cursor at the end position after the 300 ms run, because the view's
     * layout position is never moved.
     */
    private void moveCursor(int index) {
        Animation animation = new TranslateAnimation(bmpW * currentPage, bmpW * index, 0, 0);
        currentPage = index;
        animation.setFillAfter(true);
        animation.setDuration(300);
        mCursorView.startAnimation(animation);
        setTabTextColorChanged(currentPage);
    }

    /**
     * Queues a status change for taskId with the signed-in employee as updater and the comment,
     * which is empty for actions from the confirm dialog. The status and id also go into the task
     * params. newStatus is remembered for the reply handler, so a second update sent before the
     * first reply changes which status the first success applies.
     */
    private void updateTaskStatus(TaskEntity.TaskStatus status, int taskId, String comment) {
        RequestParams params = new RequestParams();
        params.put("access_token",
                PreferencesUtils.getString(this, "access_token", ""));

        params.put("id", taskId + "");
        params.put("status", status.getStatus() + "");
        params.put("comment", comment);
        params.put("updatedby", PreferencesUtils.getString(this,
                "current_employee_id", ""));

        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("status", status.getStatus());
        map.put("id", taskId);
        map.put("position", 0);
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_TASK_UPDATE_STATUS);
        MainService.addNewTask(task);

        newStatus = status;

        showLogDebug("TaskDetailFragment updateTaskStatus:" + taskId);
    }

    /**
     * Queues a lookup of employeeId, and its reply sets chatXmppId, the target of sendXmppMsg;
     * taskId only goes into the params.
     */
    private void getUserInfo(String employeeId, int taskId) {
        RequestParams params = new RequestParams();
        params.put("access_token",
                PreferencesUtils.getString(this, "access_token", ""));
        params.put("employee_guid", employeeId);

        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("taskId", taskId);
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_INFO);
        MainService.addNewTask(task);

        showLogDebug("TaskDetailActivity getUserInfo:" + taskId);
    }

    /**
     * Lets another component intercept key presses. Only one listener is held, and setting another
     * replaces it.
     */
    public interface OnKeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    private OnKeyDownListener onKeyListener;

    /**
     * The listener sees each key first. If it returns true the key is consumed; otherwise the
     * activity's default handling runs, for example back closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (onKeyListener != null) {
            flag = onKeyListener.onKeyDown(keyCode, event);
        }
        return flag ? true : super.onKeyDown(keyCode, event);
    }

    public void setOnKeyListener(OnKeyDownListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    /**
     * Lists the operations that TaskFunctionTask allows for the task's status and creator, and
     * picking one runs doStatusChangedOprator. It returns false and shows nothing when no
     * operation applies. The shared adapter is cleared before it is refilled, so entries from an
     * earlier dialog do not remain.
     */
    private boolean showTaskDialog(final TaskEntity task) {
        boolean flag;
        final List<TaskFunctionTask.TaskOpratorStatus> opraList = TaskFunctionTask.getTaskOpratorStatus(this,
                task.getTaskStatus(), task.getCreateEmployeeid());
        if (opraList != null && opraList.size() > 0) {
            List<String> opraStrList = TaskFunctionTask.getTaskOpratorItem(this, opraList);
            mSimpleListDialog = new SimpleListDialog(this);
            adapter.clear();
            for (int i = 0; i < opraStrList.size(); i++) {
                StringEntity se = new StringEntity(opraStrList.get(i));
                adapter.add(se);
            }
            mSimpleListDialog.setTitle(getString(R.string.task_manager_task_oprator));
            mSimpleListDialog.setTitleLineVisibility(View.GONE);
            mSimpleListDialog.setAdapter(adapter);
            mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    TaskFunctionTask.TaskOpratorStatus opraStatus = opraList.get(position);
                    doStatusChangedOprator(opraStatus, task);
                }
            });
            mSimpleListDialog.show();
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Maps a picked operation to its flow. Accept, close, pass and end ask for confirmation;
     * complete and refuse open a text window and look up the person to notify first. Pass and
     * close both request CLOSE.
     */
    public void doStatusChangedOprator(TaskFunctionTask.TaskOpratorStatus opraStatus, final TaskEntity task) {
        switch (opraStatus) {
            case OP_ACCEPT:
                showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.GOING, task);
                break;
            case OP_CLOASE:
                showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.CLOSE, task);
                break;
            case OP_COMPLETE:
                mCompleteWindow.setParams(task);
                getXmppIdByStatus(task, TaskEntity.TaskStatus.COMPLETE);
                mCompleteWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case OP_END:
                // 终止任务
                showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.END, task);
                break;
            case OP_PASS:
                showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.CLOSE, task);
                break;
            case OP_REFUSE:
                mRefuseWindow.setParams(task);
                // For refuse, the assignee is looked up directly, which is the same target
                // getXmppIdByStatus picks for APPROVE_REFUSE.
                getUserInfo(task.getInchargeEmployeeId(), task.getId());
                mRefuseWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case OP_MODIFY:
                // 编辑
                if (task.getTaskStatus() == TaskEntity.TaskStatus.NEW) {
                    Intent intent = new Intent(this, TaskDetailEditActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("entity", mTask);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case OP_DELETE:
                // 删除
                final int taskId = task.getId();

                // Deletion only touches local tables: the task row, its reminders and its
                // attachments. Task lists are then told to refresh and the screen closes.
                mTaskDao.deleteById(taskId);
                mTaskRemindDao.deleteByTaskId(taskId);
                mTaskAttachDao.deleteByTaskID(taskId);

                // 通知更新任务列表状态
                EventBus.getDefault().post(
                        new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK_STATUS));
                EventBus.getDefault().post(
                        new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK));

                this.finish();

                break;
            case OP_UPLOAD:
                // Uploads a task that exists only locally; see sendTask.
                sendTask(task);
                break;
        }
    }

    /**
     * Confirm looks up the person to notify, queues the status change with an empty comment and
     * shows a loading dialog that cannot be cancelled until the reply arrives; cancel only closes
     * the dialog.
     */
    private void showTaskOpratorConfirmDialog(final TaskEntity.TaskStatus status,
            final TaskEntity task) {
        String content = getTitleString(status);
        mDialogAttention = BaseDialog.getDialog(this, getString(R.string.notice), content,
                getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getXmppIdByStatus(task, status);
                        updateTaskStatus(status, task.getId(), "");
                        showLoadingDialogNotCancel(getString(R.string.loading));
                        dialog.dismiss();
                    }
                });
        mDialogAttention.show();
    }

    /**
     * Confirmation text for each target status; any other status gives an empty message.
     */
    private String getTitleString(TaskEntity.TaskStatus status) {
        String content = "";
        switch (status) {
            case GOING:
                content = getString(R.string.task_manager_task_receive);
                break;
            case CLOSE:
                content = getString(R.string.task_manager_task_approve_pass);
                break;
            case COMPLETE:
                content = getString(R.string.task_manager_task_oprator_complete);
                break;
            case END:
                content = getString(R.string.task_manager_task_oprator_cancel);
                break;
            case APPROVE_REFUSE:
                content = getString(R.string.task_manager_task_not_pass);
                break;
        }
        return content;
    }

    /**
     * Chooses whom to notify: accepting or completing is reported to the creator, and closing,
     * ending or refusing to the assignee. Other statuses queue no lookup and leave chatXmppId as
     * it was.
     */
    private void getXmppIdByStatus(final TaskEntity task, TaskEntity.TaskStatus newStatus) {
        switch (newStatus) {
            case GOING:
            case COMPLETE:
                getUserInfo(task.getCreateEmployeeid(), task.getId());
                break;
            case CLOSE:
            case END:
            case APPROVE_REFUSE:
                getUserInfo(task.getInchargeEmployeeId(), task.getId());
                break;
        }
    }

    /**
     * Sends one notice after each successful status change, addressed to chatXmppId. Nothing is
     * sent when chatXmppId is 0, when task is null, or for statuses other than the five listed.
     * NOTIFY_TYPE_IS_PUSH chooses the push channel or the task-message channel; both get the same
     * notice type and text, whose parts are separated by '#'.
     */
    private void sendXmppMsg(final TaskEntity task, TaskEntity.TaskStatus status) {
        int sendTo = 0;
        if (chatXmppId != 0) {
            sendTo = chatXmppId;
        }
        if (sendTo != 0 && task != null) {
            switch (status) {
                case GOING:
                    String message1 = task.getInchargeName() + "#接受了任务#" + task.getTaskName();
                    // 接受任务 --发给创建者

                    if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                        PushUtils.sendTaskMessage(this, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_RECEIVE, message1);
                    } else {
                        TaskFunctionTask.sendTaskMessage(this, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_RECEIVE, message1);
                    }

                    break;
                case CLOSE:
                    String message2 = "任务#" + task.getTaskName() + "#审批通过并完成";
                    // 任务审批通过 --发给负责人
                    if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                        PushUtils.sendTaskMessage(this, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_APPROVE_PASS, message2);
                    } else {
                        TaskFunctionTask.sendTaskMessage(this, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_APPROVE_PASS, message2);
                    }
                    break;
                case COMPLETE:
                    String message3 = task.getInchargeName() + "#完成任务#" + task.getTaskName() + "#，"
                            + "需要审批通过";
                    // 任务完成，等待审核 --发给创建者
                    if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                        PushUtils.sendTaskMessage(this, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_COMPLETE, message3);
                    } else {
                        TaskFunctionTask.sendTaskMessage(this, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_COMPLETE, message3);
                    }
                    break;
                case END:
                    String message4 = task.getCreateRealName() + "#已将任务#" + task.getTaskName()
                            + "#终止";
                    // 任务终止 --发给接收人
                    if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                        PushUtils.sendTaskMessage(this, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_END, message4);
                    } else {
                        TaskFunctionTask.sendTaskMessage(this, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_END, message4);
                    }
                    break;
                case APPROVE_REFUSE:
                    String message5 = "任务#" + task.getTaskName() + "#审批未通过";
                    // 任务审批未通过 --发给接收人
                    if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                        PushUtils.sendTaskMessage(this, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_APPROVE_REFUSE, message5);
                    } else {
                        TaskFunctionTask.sendTaskMessage(this, sendTo, task.getId(),
                                NoticeEntity.DetailNoticeType.TASK_APPROVE_REFUSE, message5);
                    }
                    break;
            }
        }
    }

    /**
     * Queues a create request for a task that exists only locally, unless checkSameTask reports it
     * as pending or gone. Times go from milliseconds to whole seconds, so 90500 becomes 90. The
     * local id goes into the params under taskId, which checkSameTask matches, and the reply
     * handler reads the old id from arg1.
     */
    private void sendTask(TaskEntity myTask) {
        if (checkSameTask(myTask.getId())) {
            showCustomToast("任务已经在上传中...");
        } else {
            showLoadingDialogNotCancel("正在上传任务...");
            com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
            RequestParams params = new RequestParams();
            params.put("access_token",
                    PreferencesUtils.getString(this, "access_token", ""));
            params.put("company_no", myTask.getCompanyId() + "");
            params.put("task_name", myTask.getTaskName());
            params.put("description", myTask.getDescription());
            params.put("begindate_utc", (myTask.getStartTime() / 1000) + "");
            params.put("enddate_utc", (myTask.getEndTime() / 1000) + "");
            params.put("incharge", myTask.getInchargeEmployeeId());
            params.put("incharge_name", myTask.getInchargeName());
            params.put("createdby", myTask.getCreateEmployeeid());
            params.put("user_guid", myTask.getCreateUid());
            params.put("create_realname", myTask.getCreateRealName());

            HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put("taskId", myTask.getId());
            task.setTaskParam(map);
            task.setTaskID(RequestTaskConstant.TASK_TASK_CREATE);
            task.setTaskObj(params);
            MainService.addNewTask(task);

            showLogDebug("TaskMyCreateActivity sendTask:" + myTask.getId());
        }
    }

    /**
     * Returns true when the task must not be sent again. That is the case when its local row is
     * gone, which the log records as already uploaded, or when a create request with the same
     * taskId is still in MainService.allTask. The queue is copied under its lock and the copy is
     * scanned, so the lock is held only for the copy. Example: a pending create with taskId 7
     * makes checkSameTask(7) true.
     */
    public boolean checkSameTask(int taskId) {
        boolean same;

        if (mTaskDao.getDataById(taskId) == null) {
            LogUtils.i("Plusub_BaseFragmentActivity", "该任务已经上传完成！" + taskId);
            same = true;
        } else {
            ArrayList<com.quavidor.lib.task.TaskEntity> pending;
            synchronized (MainService.allTask) {
                pending = new ArrayList<com.quavidor.lib.task.TaskEntity>(MainService.allTask);
            }
            for (int i = 0; i < pending.size(); i++) {
                com.quavidor.lib.task.TaskEntity entity = pending.get(i);
                System.out.println("-----" + entity.getTaskID());
                if (entity.getTaskID() == RequestTaskConstant.TASK_TASK_CREATE) {
                    Map<String, Object> map = entity.getTaskParam();
                    if (map != null && map.containsKey("taskId")) {
                        int id = (Integer) map.get("taskId");
                        System.out.println("taskid " + id);
                        if (id == taskId) {
                            return true;
                        }
                    }
                }
            }
            same = false;
        }
        return same;
    }

    /**
     * Sends each offline reminder of the old id again under the new id, converting milliseconds to
     * seconds with integer division, so 1500 becomes 1; with no reminders, no requests are queued.
     */
    private void uploadRemind(int oldTaskId, int newTaskId) {
        List<TaskRemindEntity> remindList = mTaskRemindDao
                .getOutLineTaskRemindByTaskId(oldTaskId);
        if (remindList != null && remindList.size() > 0) {
            for (int j = 0; j < remindList.size(); j++) {
                TaskRemindEntity remind = remindList.get(j);
                addTaskRemindDate(newTaskId, remind.getTimeMills() / 1000);
            }
        }
    }

    /**
     * Queues one reminder for taskId at date, given in seconds. The TASK_TASK_ALERT_ADD reply
     * stores it and clears the offline reminders of oldTaskId.
     */
    private void addTaskRemindDate(int taskId, long date) {
        RequestParams params = new RequestParams();
        params.put("access_token",
                PreferencesUtils.getString(this, "access_token", ""));
        params.put("task_id", taskId + "");
        params.put("alert_date", date + "");

        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("taskId", taskId);
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_TASK_ALERT_ADD);
        MainService.addNewTask(task);

        showLogDebug("TaskActivity addTaskRemindDate:" + taskId + " " + date);
    }

    /**
     * Starts an upload for each offline attachment of the old id whose file still exists,
     * attaching it to the new id. Rows whose files are missing are skipped; they stay until a
     * successful transfer event deletes all rows for oldTaskId.
     */
    private void uploadFailAttachment(int oldTaskId, int newTaskId) {
        List<TaskAttachmentEntity> attachList = mTaskAttachDao
                .getOutLineFileByTaskId(oldTaskId);
        if (attachList != null && attachList.size() > 0) {
            for (int j = 0; j < attachList.size(); j++) {
                TaskAttachmentEntity entity = attachList.get(j);
                if (entity.getFileUrl() != null && FileUtils.isFileExist(entity.getFileUrl())) {
                    UploadService.startService("upload", entity.getFileUrl(),
                            UploadService.UploadType.TASK_ADD, newTaskId + "", this);
                }
            }
        }
    }

    /**
     * 任务终止或审批通过时取消闹铃
     */
    private void cancelNoticeTime(int taskId, TaskEntity.TaskStatus status) {
        // Alarms are cancelled by their trigger time and task, one call per stored reminder of
        // the task. Other statuses leave the alarms in place.
        if (status == TaskEntity.TaskStatus.APPROVE_PASS
                || status == TaskEntity.TaskStatus.CLOSE
                || status == TaskEntity.TaskStatus.END) {
            // A null or empty reminder list cancels nothing.
            List<TaskRemindEntity> reminds = mTaskRemindDao.getDataByTaskId(taskId);
            if (reminds != null && reminds.size() > 0) {
                for (int i = 0; i < reminds.size(); i++) {
                    TaskRemindEntity remind = reminds.get(i);
                    TaskAlarmManagerUtil.cancelUpdateBroadcast(this, remind.getTimeMills(), taskId);
                }
            }
        }
    }

    /**
     * Returns false, so after the keyboard is hidden the touch is not consumed and normal handling
     * goes on.
     */
    private View.OnTouchListener onChatContentTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyBoard();
            return false;
        }
    };

    /**
     * 清除进度未读数并通知服务器
     */
    private void updateProgressNum() {
        // Runs only when the signed-in side has unread comments. With a connection, the local
        // counter and the badge are cleared and task lists are told to refresh; the server reset
        // is queued in either case.
        if ((isCreator ? mTask.getUnReadCommentNumCreator() != 0 : mTask
                .getUnReadCommentNumIncharge() != 0)) {

            if (NetStateUtils.hasNetWorkConnection(this)) {
                updateNum(true);

                mIvBadgeProgress.setVisibility(View.GONE);

                EventBus.getDefault().post(
                        new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK));
                EventBus.getDefault().post(
                        new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK_STATUS));
            }
            RequestParams params = new RequestParams();
            params.put("access_token",
                    PreferencesUtils.getString(this, "access_token", ""));
            params.put("employee_guid", PreferencesUtils.getString(this,
                    "current_employee_id", ""));
            params.put("task_id", mTask.getId() + "");

            com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
            task.setTaskObj(params);
            task.setTaskID(RequestTaskConstant.TASK_TASK_UPDATE_UNREAD_COMMENT);
            MainService.addNewTask(task);

            showLogDebug("TaskDetailAnnexFragment updateProgressNum:" + mTask.getId());
        }
    }

    /**
     * Same as updateProgressNum, applied to the unread attachment counter and its badge.
     */
    private void updateAttachNum() {
        if ((isCreator ? mTask.getUnReadAttachNumCreator() != 0 : mTask
                .getUnReadAttachNumIncharge() != 0)) {
            if (NetStateUtils.hasNetWorkConnection(this)) {
                updateNum(false);
                mIvBadgeAnnex.setVisibility(View.GONE);

                EventBus.getDefault().post(
                        new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK));
                EventBus.getDefault().post(
                        new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK_STATUS));
            }
            RequestParams params = new RequestParams();
            params.put("access_token",
                    PreferencesUtils.getString(this, "access_token", ""));
            params.put("employee_guid", PreferencesUtils.getString(this,
                    "current_employee_id", ""));
            params.put("task_id", mTask.getId() + "");

            com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
            task.setTaskObj(params);
            task.setTaskID(RequestTaskConstant.TASK_TASK_UPDATE_UNREAD_ATTACHMENT);
            MainService.addNewTask(task);

            showLogDebug("TaskDetailAnnexFragment updateAttachNum:" + mTask.getId());
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyBoard() {
        // Nothing is hidden when no view has focus; HIDE_NOT_ALWAYS leaves the keyboard up if it
        // was shown with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 同步最新的数据
     */
    private void getTaskInfo(int taskId) {
        // Queues a detail fetch for taskId. The TASK_TASK_GET_DETAIL reply replaces mTask and
        // calls freshData.
        RequestParams params = new RequestParams();
        params.put("task_id", taskId + "");
        params.put("access_token",
                PreferencesUtils.getString(this, "access_token", ""));

        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_TASK_GET_DETAIL);
        MainService.addNewTask(task);

        showLogDebug("TaskDetailActivity getTaskInfo:" + taskId);
    }

}
