/*
 * Shows the detail screen for one standard approval form. The top holds an avatar, title, date and
 * status badge, and below are three tabbed fragments (detail, progress, annex) that a
 * FragmentTabAdapter swaps into one frame, with a cursor sliding under the tab labels. The form
 * entity, a mode, a source and an optional refresh flag arrive through the Intent built by launch.
 * Approval actions come in through doStatusChangedOperator: pass goes through a confirm dialog,
 * refuse through a text window, and both end in updateStatus, which queues a task on MainService.
 * The task result comes back to refresh, which on success stores the new status in the entity, the
 * local tables and the header, and posts a RefreshEvent.
 */
package com.quavidor.bangbang.activity.appcenter.form.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.quavidor.bangbang.activity.appcenter.form.FormStandardFunction;
import com.quavidor.bangbang.adapter.FragmentTabAdapter;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.db.dao.FormStandardDaoI;
import com.quavidor.bangbang.db.dao.FormStandardRecordDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.EditApplyWindow;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.activity.BaseFragmentActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormStandardDetailActivity extends BaseFragmentActivity {
    /**
     * Request code used when opening the edit activity for a form that is still waiting to be
     * submitted.
     */
    public static int REQUEST_CODE = 10;
    /**
     * Mode values accepted by launch; any other int makes launch return without starting anything,
     * and onCreate falls back to READ when the extra is absent.
     */
    public static int MODIFY = 0x00; // 修改
    public static int READ = 0x01; // 只读
    public static int REFRESH = 0x02; // 刷新列表
    /**
     * Source values; FROM_NOTICE makes onCreate show a loading dialog before initData runs.
     */
    public static int FROM_LIST = 0x00;
    public static int FROM_NOTICE = 0x01;
    private OnKeyDownListener onKeyListener;
    private TextView mTvDetail;
    private TextView mTvAnnex;
    private TextView mTvProgress;
    private View mTvProgressLayout;
    private View mTvAnnexLayout;
    private ImageView mCursorView;
    private FrameLayout mPager;
    /**
     * Set to one third of the screen width in initData; each tab's cursor offset is its index
     * times this width.
     */
    private int bmpW;// 动画图片宽度
    /**
     * Index (0 to 2) of the tab last selected, used as the start offset of the next cursor
     * animation.
     */
    private int currentPage = 0;
    private List<BaseFragment> fragments;
    private FragmentTabAdapter mAdapter;
    private SimpleStringAdapter adapter;
    private CircleImageView mIvHead;
    private TextView mTvTitle;
    private TextView mTvDate;
    private TextView mTvStatus;
    private View mRootView;
    private FormStandardDaoI mFormStandardDao;
    private int type = MODIFY;
    /**
     * Filled from the "refresh" extra, defaulting to false; only the five-argument launch puts
     * that extra.
     */
    public boolean isRefresh = false;

    private PushUtils push;

    protected FormStandardEntity mFormStandardEntity;
    private FormStandardRecordDaoI mFormStandardRecordDao;
    private String currentUserUid;

    private ImageView mIvBadgeProgress;
    private ImageView mIvBadgeAnnex;

    private UserInfoDaoI mUserInfoDao;
    private EditApplyWindow mRefuseWindow;
    private int oldId;
    /**
     * 自定义对双对话框控件
     */
    private BaseDialog mDialogAttention;
    /**
     * Status asked for by the last queued updateStatus; refresh writes it into the entity and the
     * table only when the server reports success.
     */
    private FormStandardEntity.FormStandardStatus newStatus = FormStandardEntity.FormStandardStatus.DEFAULT;
    /**
     * Holds the last text committed in the refuse window, saved right after its request is queued.
     */
    public String refuseText = "";
    public String completeText = "";
    private EditApplyWindow mCompleteWindow;
    private int mFrom;
    /**
     * True when the signed-in employee created the form; freshData uses it to choose which avatar
     * to show.
     */
    private boolean isCreator = false;

    private HeaderLayout mHeaderLayout;

    /**
     * Builds the Intent without a "refresh" extra, so onCreate reads isRefresh as false.
     */
    public static void launch(Context context, int type, FormStandardEntity entity, int from) {
        if (type == MODIFY || type == READ || type == REFRESH) {
            Intent intent = new Intent(context, FormStandardDetailActivity.class);
            intent.putExtra("entity", entity);
            intent.putExtra("type", type);
            intent.putExtra("from", from);
            context.startActivity(intent);
        }
    }

    /**
     * Same as the four-argument launch, but also passes isRefresh through the "refresh" extra.
     */
    public static void launch(Context context, int type, FormStandardEntity entity, boolean isRefresh, int from) {
        if (type == MODIFY || type == READ || type == REFRESH) {
            Intent intent = new Intent(context, FormStandardDetailActivity.class);
            intent.putExtra("entity", entity);
            intent.putExtra("type", type);
            intent.putExtra("from", from);
            intent.putExtra("refresh", isRefresh);
            context.startActivity(intent);
        }
    }

    /**
     * The dialogs, DAOs and extras are all set up before initView and initData, because initData
     * wires listeners to them and reads the entity.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        push = new PushUtils();
        setContentView(R.layout.activity_form_standard_detail);
        mFormStandardDao = MainApplication.getInstance().getFormStandardDao();
        mFormStandardRecordDao = MainApplication.getInstance().getFormStandardRecordDao();
        adapter = new SimpleStringAdapter(this);
        mRefuseWindow = new EditApplyWindow(this);
        mRefuseWindow.setTitle("拒绝审批");
        mCompleteWindow = new EditApplyWindow(this);
        mCompleteWindow.setTitle("完成审批");
        mCompleteWindow.setEditTextHint("请输入审批完成情况：");
        fragments = new ArrayList<BaseFragment>();
        mUserInfoDao = MainApplication.getInstance().getUserDao();
        // A missing "type" extra yields READ, and a missing "from" extra yields FROM_LIST.
        type = getIntent().getIntExtra("type", READ);
        isRefresh = getIntent().getBooleanExtra("refresh", false);
        mFormStandardEntity = (FormStandardEntity) getIntent().getSerializableExtra("entity");
        mFrom = getIntent().getIntExtra("from", FROM_LIST);
        currentUserUid = PreferencesUtils.getString(getApplicationContext(), "gid", "");
        initView();
        // For a screen opened from a notice the loading dialog stays up until refresh dismisses it
        // on the next task result.
        if (mFrom == FROM_NOTICE) {
            showLoadingDialog("正在同步数据，请稍等...");
        }
        initData();
    }

    public void initView() {
        mHeaderLayout = (HeaderLayout) findViewById(R.id.common_head_layout);
        mTvDetail = (TextView) findViewById(R.id.form_standard_detail_detail);
        mTvAnnex = (TextView) findViewById(R.id.form_standard_detail_annex);
        mTvProgressLayout = findViewById(R.id.form_standard_detail_progress_layout);
        mTvProgress = (TextView) findViewById(R.id.form_standard_detail_progress);
        mTvAnnexLayout = findViewById(R.id.form_standard_detail_annex_layout);
        mCursorView = (ImageView) findViewById(R.id.appcenter_tab_cursor);
        mPager = (FrameLayout) findViewById(R.id.main_tab_frame);
        mIvHead = (CircleImageView) findViewById(R.id.form_standard_detail_title_iv_head);
        mTvTitle = (TextView) findViewById(R.id.form_standard_detail_title_tv_name);
        mTvDate = (TextView) findViewById(R.id.form_standard_detail_title_tv_date);
        mTvStatus = (TextView) findViewById(R.id.form_standard_detail_title_tv_status);
        mRootView = findViewById(R.id.form_standard_detail_layout);
        mIvBadgeProgress = (ImageView) findViewById(R.id.form_standard_detail_tab_progress_badge);
        mIvBadgeAnnex = (ImageView) findViewById(R.id.form_standard_detail_tab_annex_badge);
    }

    /**
     * Registers the tab clicks, sizes the cursor and commit listeners, and builds the tabs. With a
     * 1080 px wide screen, for example, the cursor is 360 px wide and tab 2 sits at an offset of
     * 720 px.
     */
    public void initData() {
        mTvProgressLayout.setOnClickListener(this);
        mTvAnnexLayout.setOnClickListener(this);
        mTvDetail.setOnClickListener(this);
        ViewGroup.LayoutParams params = mCursorView.getLayoutParams();
        params.width = mScreenWidth / 3;
        bmpW = mScreenWidth / 3;
        mCursorView.setLayoutParams(params);
        setTabTextColorChanged(0);
        initHeader();
        // The fragments and adapter are built only when the company number is positive; otherwise
        // mAdapter stays null, which setTabSelectedStates checks for.
        if (mFormStandardEntity.getCompanyNo() > 0) {
            freshData();
        }
        mRefuseWindow.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {
            @Override
            public void onCommitClicked(View v, String text) {
                // Empty text only shows a toast and leaves the window open; the window closes in
                // refresh after a successful update.
                if (TextUtils.isEmpty(text)) {
                    showCustomToast("请先填写内容");
                } else {
                    // The entity was stored in the window by doStatusChangedOperator before the
                    // window was shown.
                    FormStandardEntity entity = (FormStandardEntity) mRefuseWindow.getParams();
                    updateStatus(FormStandardEntity.FormStandardStatus.APPROVE_REFUSE, entity.getId(), text);
                    refuseText = text;
                }
            }
        });

        mCompleteWindow.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {
            @Override
            public void onCommitClicked(View v, String text) {
                // Empty text only shows a toast; otherwise the text is kept in completeText while
                // a non-cancelable loading dialog is shown.
                if (TextUtils.isEmpty(text)) {
                    showCustomToast("请先填写内容");
                } else {
                    FormStandardEntity params = (FormStandardEntity) mCompleteWindow.getParams();
                    showLoadingDialogNotCancel(getString(R.string.loading));
                    completeText = text;
                }
            }
        });

        // Any touch on the root layout hides the soft keyboard first.
        mRootView.setOnTouchListener(onChatContentTouchListener);
    }

    /**
     * Receives the results of tasks queued by this activity. The loading dialog is dismissed
     * whatever the outcome, errorCode 1000 is handled as success, and the other codes fall through
     * to the error toasts below.
     */
    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        dismissLoadingDialog();
        if (RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_UPDATE_STATUS == msg.what || RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_ADD == msg.what) {
            dismissLoadingDialog();
        }
        if (msg.errorCode == 1000){
            switch (msg.what) {
                case RequestTaskConstant.TASK_GROUP_GET_USER_INFO:
                    UserInfoEntity obj = (UserInfoEntity) msg.obj;
                    break;
                case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_UPDATE_STATUS: {
                    FormStandardRecordEntity result = (FormStandardRecordEntity) msg.obj;
                    Bundle data = msg.data;
                    // The entity's status must be set before refreshStatus, which reads the badge
                    // text and colour from the entity. The same status is then written to the form
                    // table by id, the returned record is inserted, and any open input window is
                    // closed.
                    if (result.isOk()) {
                        showCustomToast(R.string.task_manager_update_success);
                        mFormStandardEntity.setStatus(newStatus);
                        mFormStandardDao.updateStatus(mFormStandardEntity.getId(), newStatus);
                        mFormStandardRecordDao.insert(result);
                        refreshStatus();
                        // Tells other screens through EventBus that the standard form list has
                        // changed.
                        EventBus.getDefault().post(new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_FORM_STANDARD));
                        if (mRefuseWindow.isShowing()) {
                            mRefuseWindow.dismiss();
                        }
                        if (mCompleteWindow.isShowing()) {
                            mCompleteWindow.dismiss();
                        }
                    } else {
                        showCustomToast(R.string.task_manager_update_fail);
                    }
                    dismissLoadingDialog();
                }
                break;

                default:
                    break;
            }
        }else if(msg.errorCode==300&&!NetStateUtils.hasNetWorkConnection(this)){
            if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_ADD) {
                showCustomToast("网络错误，上传审批失败");
            }
        }else{
            // Any other failure gets a toast, with wording specific to the add task and a generic
            // request error for the rest.
            if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_ADD) {
                showCustomToast("上传审批失败");
            }else{
                showCustomToast(R.string.request_error);
            }
        }
    }

    /**
     * Sets a title with a back button on the left that finishes the activity.
     */
    private void initHeader() {
        mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
        mHeaderLayout.setTitleLeftImageButton(
                getString(R.string.form_standard_detail_title),
                R.drawable.ic_action_back_bg_selector,
                new HeaderLayout.onLeftImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }
        );
    }

    /**
     * Returns false so the touch still reaches the views as usual after the keyboard is hidden.
     */
    private View.OnTouchListener onChatContentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyBoard();
            return false;
        }
    };

    /**
     * When nothing has focus there is no window token to pass, so the method just returns.
     */
    protected void hideKeyBoard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            return;
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The three tab views registered in initData map to tab indexes 0, 1 and 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.form_standard_detail_detail:
                setTabSelectedStates(0);
                break;
            case R.id.form_standard_detail_progress_layout:
                setTabSelectedStates(1);
                break;
            case R.id.form_standard_detail_annex_layout:
                setTabSelectedStates(2);
                break;

            default:
                break;
        }
    }

    /**
     * 设置tab的选中状态
     *
     * @param index 对应的下标
     */
    private void setTabSelectedStates(int index) {
        // currentPage is set after moveCursor, which reads it as the start offset of the
        // animation.
        if (mAdapter != null) {
            mAdapter.onTabSelected(index);
        }
        setTabTextColorChanged(index);
        moveCursor(index);
        currentPage = index;
        // An index outside 0 to 2 still moves the cursor but changes no selected state.
        switch (index) {
            case 0:
                mTvDetail.setSelected(true);
                mTvProgress.setSelected(false);
                mTvAnnex.setSelected(false);
                hideKeyBoard();
                break;
            case 1:
                mTvDetail.setSelected(false);
                mTvProgress.setSelected(true);
                mTvAnnex.setSelected(false);
                hideKeyBoard();
                break;
            case 2:
                mTvDetail.setSelected(false);
                mTvProgress.setSelected(false);
                mTvAnnex.setSelected(true);
                hideKeyBoard();
                break;

            default:
                break;
        }
    }

    /**
     * 状态改变颜色
     *
     * @param currIndex
     */
    private void setTabTextColorChanged(int currIndex) {
        // The chosen tab's label turns green and the other two turn grey; an index outside 0 to 2
        // leaves the colours as they are.
        switch (currIndex) {
            case 0:
                mTvDetail.setTextColor(getResources().getColor(R.color.green));
                mTvProgress.setTextColor(getResources().getColor(R.color.gray));
                mTvAnnex.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 1:
                mTvDetail.setTextColor(getResources().getColor(R.color.gray));
                mTvProgress.setTextColor(getResources().getColor(R.color.green));
                mTvAnnex.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 2:
                mTvDetail.setTextColor(getResources().getColor(R.color.gray));
                mTvProgress.setTextColor(getResources().getColor(R.color.gray));
                mTvAnnex.setTextColor(getResources().getColor(R.color.green));
                break;

            default:
                break;
        }
    }

    /**
     * 移动光标
     *
     * @param index
     */
    private void moveCursor(int index) {
        // The animation runs along x from the old tab's offset to the new one. With bmpW 360,
        // moving from tab 0 to tab 2 slides the cursor from 0 to 720 px over 300 ms, and
        // fill-after keeps it there until the next move starts from currentPage's offset.
        Animation animation = new TranslateAnimation(bmpW * currentPage, bmpW * index, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        mCursorView.startAnimation(animation);
        setTabTextColorChanged(index);
    }

    /**
     * The fragments are recreated in a fixed order, because refreshStatus casts element 0 to the
     * info fragment and the tab indexes 0 to 2 follow this list.
     */
    private void freshData() {
        fragments.clear();
        fragments.add(new FormStandardDetailInfoFragment());
        fragments.add(new FormStandardDetailProgressFragment());
        fragments.add(new FormStandardDetailAnnexFragment());
        mAdapter = new FragmentTabAdapter(this, fragments, R.id.main_tab_frame);

        String currentUser = PreferencesUtils.getString(this, "current_employee_id", "");
        // The "current_employee_id" preference is compared with the form's creator id. The creator
        // sees the manager's avatar and everyone else sees the creator's.
        isCreator = currentUser.equals(mFormStandardEntity.getCreateEmployeeId());
        if (currentUser.equals(mFormStandardEntity.getCreateEmployeeId())) {
        }

        if (isCreator) {
            MainApplication.getInstance().getImageCache().displayImage(mFormStandardEntity.getManagerAvatar(), mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
        } else {
            MainApplication.getInstance().getImageCache().displayImage(mFormStandardEntity.getCreateAvatar(), mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
        }

        mTvTitle.setText(mFormStandardEntity.getTitle());
        mTvDate.setText(TimeUtils.getDateENNotSecond(mFormStandardEntity.getCreateTime()));
        refreshStatus();
    }

    /**
     * The badge drawable is looked up by name from the numeric status; a status value of 2, for
     * example, looks for bg_form_standard_status_2. getIdentifier returns 0 when no such drawable
     * exists, and then bg_task_complete is used instead.
     */
    public void refreshStatus() {
        mTvStatus.setText(FormStandardEntity.FormStandardStatus.getStatusString(this, mFormStandardEntity.getStatus()));
        int emoticonsId = getResources().getIdentifier("bg_form_standard_status_" + mFormStandardEntity.getStatus().getStatus(), "drawable", getPackageName());
        if (emoticonsId > 0) {
            mTvStatus.setBackgroundResource(emoticonsId);
        } else {
            mTvStatus.setBackgroundResource(R.drawable.bg_task_complete);
        }
        // Only these four statuses set a text colour; any other status keeps whatever colour the
        // badge already had.
        if (mFormStandardEntity.getStatus() == FormStandardEntity.FormStandardStatus.WAIT_SUBMIT) {
            mTvStatus.setTextColor(Color.parseColor("#ffffff"));
        } else if (mFormStandardEntity.getStatus() == FormStandardEntity.FormStandardStatus.GOING) {
            mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
        } else if (mFormStandardEntity.getStatus() == FormStandardEntity.FormStandardStatus.APPROVE_PASS) {
            mTvStatus.setTextColor(Color.parseColor("#ffffff"));
        } else if (mFormStandardEntity.getStatus() == FormStandardEntity.FormStandardStatus.APPROVE_REFUSE) {
            mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
        }
        ((FormStandardDetailInfoFragment) fragments.get(0)).updateOperatorButton();
    }

    /**
     * Queues a detail request for the given id, sending the id as a string together with the
     * stored access token.
     */
    private void getDetailInfo(int id) {
        RequestParams params = new RequestParams();
        params.put("id", "" + id);
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_TASK_GET_DETAIL);
        MainService.addNewTask(task);
        this.showLogDebug("FormStandardDetailActivity getDetailInfo: id=" + id);
    }

    /**
     * Callback type for key presses; a listener is stored through setOnKeyListener.
     */
    public interface OnKeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * 设置返回事件监听
     *
     * @param onKeyListener
     */
    public void setOnKeyListener(OnKeyDownListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    /**
     * Runs the action chosen in the detail fragment for the given entity; any operator not listed
     * does nothing.
     */
    public void doStatusChangedOperator(FormStandardFunction.FormStandardOperatorStatus operatorStatus, FormStandardEntity entity) {
        switch (operatorStatus) {
            case OP_PASS:
                showOperatorConfirmDialog(FormStandardEntity.FormStandardStatus.APPROVE_PASS, entity);
                break;
            case OP_REFUSE:
                // The entity is stored in the window so its commit listener can read the id. A
                // user info request for the manager is also queued before the window opens at the
                // bottom.
                mRefuseWindow.setParams(entity);
                getUserInfo(entity.getManagerEmployeeId(), entity.getId());
                mRefuseWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case OP_MODIFY:
                // The editor opens only for a form in WAIT_SUBMIT. It receives type 1 and this
                // activity's own entity rather than the argument, with results coming back under
                // REQUEST_CODE.
                if (entity.getStatus() == FormStandardEntity.FormStandardStatus.WAIT_SUBMIT) {
                    Intent intent = new Intent(this, FormStandardDetailEditActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("entity", mFormStandardEntity);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case OP_DELETE:
                // Removes the form's row from the local table by id and then closes the screen.
                int id = entity.getId();
                mFormStandardDao.deleteById(id);

                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Cancel only closes the dialog. Confirm calls updateStatus with an empty comment, which for a
     * pass becomes the default message.
     */
    private void showOperatorConfirmDialog(final FormStandardEntity.FormStandardStatus status, final FormStandardEntity entity) {
        String content = getTitleString(status);
        mDialogAttention = BaseDialog.getDialog(this,
                getString(R.string.notice),
                content,
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateStatus(status, entity.getId(), "");
                        dialog.dismiss();
                    }
                });
        mDialogAttention.show();
    }

    /**
     * Sends a status change only when the local table holds an approving record for this form and
     * the signed-in employee. With no such record nothing is queued, no dialog is shown and
     * newStatus keeps its old value.
     */
    private void updateStatus(FormStandardEntity.FormStandardStatus status, int id, String comment) {
        // An empty comment is replaced only for a pass, while the refuse path already refuses
        // empty text in its window.
        if (status == FormStandardEntity.FormStandardStatus.APPROVE_PASS && TextUtils.isEmpty(comment)) {
            comment = "审批通过！";
        }
        String employeeId = PreferencesUtils.getString(this, "current_employee_id", "");
        FormStandardRecordEntity recordEntity = mFormStandardRecordDao.getApprovingRecord(mFormStandardEntity.getFormId(), employeeId);
        if (recordEntity != null) {
            RequestParams params = new RequestParams();
            params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
            params.put("record_id", "" + recordEntity.getId());
            params.put("form_guid", recordEntity.getFormId());
            params.put("status", "" + status.getStatus());
            params.put("message", comment);
            params.put("update_by", employeeId);

            TaskEntity task = new TaskEntity(this);
            // The task parameters carry the status value, the form id and a fixed position of 0
            // next to the request body.
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put("status", status.getStatus());
            map.put("id", id);
            map.put("position", 0);
            task.setTaskParam(map);
            task.setTaskObj(params);
            task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_UPDATE_STATUS);
            MainService.addNewTask(task);
            showLoadingDialogNotCancel(getString(R.string.loading));
            // newStatus is set only after the task is queued, and refresh applies it when the
            // matching result arrives.
            newStatus = status;
            this.showLogDebug("FormStandardDetailFragment updateStatus: record_id=" + recordEntity.getId() + ", status=" + status.getStatus());
        }
    }

    /**
     * Returns the confirmation question for a pass or a refuse, and an empty string for any other
     * status.
     */
    private String getTitleString(FormStandardEntity.FormStandardStatus status) {
        String content = "";
        switch (status) {
            case APPROVE_PASS:
                content = "确定审批通过吗？";
                break;
            case APPROVE_REFUSE:
                content = "确定审批拒绝吗？";
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * Queues a user info request for the given employee, with the form id passed as "taskId" in
     * the task parameters; its result arrives in refresh under TASK_GROUP_GET_USER_INFO.
     */
    private void getUserInfo(String employeeId, int taskId) {
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("employee_guid", employeeId);

        TaskEntity task = new TaskEntity(this);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("taskId", taskId);
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_INFO);
        MainService.addNewTask(task);
        this.showLogDebug("TaskDetailActivity getUserInfo: employee_guid=" + employeeId);
    }


}
