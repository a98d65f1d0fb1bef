/*
 * Drives the detail screen of a nonstandard form. onCreate reads the entity, mode and origin from
 * the intent, then initView finds the views. initData sets up the two-tab switcher and the refuse
 * window, and builds the tab fragments, title and status for a form of a circle.
 * doStatusChangedOperator turns an operator action into a confirm dialog, the refuse window, the
 * editor or a local delete. A decision goes out through updateStatus as a background task; its
 * answer arrives in refresh, which applies newStatus to the entity, database and label only on
 * success.
 */
package com.quavidor.bangbang.activity.appcenter.form.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.form.FormNonstandardFunction;
import com.quavidor.bangbang.adapter.FragmentTabAdapter;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.db.dao.FormNonstandardDaoI;
import com.quavidor.bangbang.db.dao.FormNonstandardRecordDaoI;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.entity.FormNonstandardRecordEntity;
import com.quavidor.bangbang.event.RefreshEvent;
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

/**
 * Detail of a work request (nonstandard form) with two tabs, info and progress records. The
 * approver can pass or refuse it, the creator can modify or delete it while it waits to be
 * submitted. The twin of FormStandardDetailActivity without the attachment tab.
 */
public class FormNonstandardDetailActivity extends BaseFragmentActivity {
	/**
	 * Tags the editor launch in OP_MODIFY so onActivityResult recognises its answer. These
	 * constants are static but not final.
	 */
	public static int REQUEST_CODE = 11;
	public static int MODIFY = 0x00; // 修改
	public static int READ = 0x01; // 只读
	public static int REFRESH = 0x02; // 刷新列表
	/**
	 * MODIFY and FROM_LIST share the value 0, and READ and FROM_NOTICE share 1; they travel in
	 * separate extras ("type" and "from"), so the values are never compared with each other.
	 */
	public static int FROM_LIST = 0x00;
	public static int FROM_NOTICE = 0x01;

	private TextView mTvDetail;
	private TextView mTvProgress;
	private View mTvProgressLayout;
	private ImageView mCursorView;
	/**
	 * Set in initData to half the screen width; moveCursor multiplies it by a tab index to get the
	 * cursor's x offset.
	 */
	private int bmpW;// 动画图片宽度
	/**
	 * The tab the cursor currently sits on. moveCursor uses it as the animation's start before
	 * setTabSelectedStates overwrites it.
	 */
	private int currentPage = 0;
	private List<BaseFragment> fragments;
	private FragmentTabAdapter mAdapter;
	private CircleImageView mIvHead;
	private TextView mTvTitle;
	private TextView mTvDate;
	private TextView mTvStatus;
	private View mRootView;
	private HeaderLayout mHeaderLayout;

	private FormNonstandardDaoI mFormNonstandardDao;
	private FormNonstandardRecordDaoI mFormNonstandardRecordDao;
	/**
	 * onCreate replaces this default with the "type" extra, which is READ when absent.
	 */
	private int type = MODIFY;
	private int mFrom;
	/**
	 * Starts from the "refresh" extra (false when absent) and turns true once an edit has been
	 * saved in the editor.
	 */
	public boolean isRefresh = false;
	protected FormNonstandardEntity mFormNonstandardEntity;

	private EditApplyWindow mRefuseWindow;
	private BaseDialog mDialogAttention;
	/**
	 * Carries the requested form status from updateStatus to refresh, which applies it only on a
	 * successful answer; it stays DEFAULT until the first request.
	 */
	private FormNonstandardEntity.FormNonstandardStatus newStatus = FormNonstandardEntity.FormNonstandardStatus.DEFAULT;
	/**
	 * Keeps the last refusal reason that was sent.
	 */
	public String refuseText = "";

	/**
	 * Starts this screen only when type is MODIFY, READ or REFRESH; the entity travels as an extra.
	 */
	public static void launch(Context context, int type, FormNonstandardEntity entity, int from) {
		if (type == MODIFY || type == READ || type == REFRESH) {
			Intent intent = new Intent(context, FormNonstandardDetailActivity.class);
			intent.putExtra("entity", entity);
			intent.putExtra("type", type);
			intent.putExtra("from", from);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activity_form_nonstandard_detail);
		mFormNonstandardDao = MainApplication.getInstance().getFormNonstandardDao();
		mFormNonstandardRecordDao = MainApplication.getInstance().getFormNonstandardRecordDao();
		mRefuseWindow = new EditApplyWindow(this);
		mRefuseWindow.setTitle("拒绝审批");
		fragments = new ArrayList<BaseFragment>();
		// When the extras are missing, type becomes READ, refresh false and from FROM_LIST. A
		// missing entity leaves mFormNonstandardEntity null, so initData builds no tabs.
		type = getIntent().getIntExtra("type", READ);
		isRefresh = getIntent().getBooleanExtra("refresh", false);
		mFormNonstandardEntity = (FormNonstandardEntity) getIntent().getSerializableExtra("entity");
		mFrom = getIntent().getIntExtra("from", FROM_LIST);
		initView();
		// A screen opened from a notice shows a loading dialog at once; the only dismissal in this
		// class is in refresh.
		if (mFrom == FROM_NOTICE) {
			showLoadingDialog("正在同步数据，请稍等...");
		}
		initData();
	}

	@Override
	public void initView() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.ui_form_nonstandard_detail_header);
		mTvDetail = (TextView) findViewById(R.id.ui_form_nonstandard_detail_tab_detail);
		mTvProgressLayout = findViewById(R.id.ui_form_nonstandard_detail_tab_progress_layout);
		mTvProgress = (TextView) findViewById(R.id.ui_form_nonstandard_detail_tab_progress);
		mCursorView = (ImageView) findViewById(R.id.ui_form_nonstandard_detail_tab_cursor);
		mIvHead = (CircleImageView) findViewById(R.id.ui_form_nonstandard_detail_title_iv_head);
		mTvTitle = (TextView) findViewById(R.id.ui_form_nonstandard_detail_title_tv_name);
		mTvDate = (TextView) findViewById(R.id.ui_form_nonstandard_detail_title_tv_date);
		mTvStatus = (TextView) findViewById(R.id.ui_form_nonstandard_detail_title_tv_status);
		mRootView = findViewById(R.id.ui_form_nonstandard_detail_layout);
	}

	@Override
	public void initData() {
		mTvProgressLayout.setOnClickListener(this);
		mTvDetail.setOnClickListener(this);
		// The cursor is half the screen, one slot per tab.
		ViewGroup.LayoutParams params = mCursorView.getLayoutParams();
		// Example: on a 1080-pixel-wide screen the cursor is 540 wide, and selecting tab 1 slides
		// it from 0 to 540.
		params.width = mScreenWidth / 2;
		bmpW = mScreenWidth / 2;
		mCursorView.setLayoutParams(params);
		// Tab 0 gets the selected colour before any fragment exists.
		setTabTextColorChanged(0);
		initHeader();
		// As in the standard form, the tabs are only built for a form of a circle.
		if (mFormNonstandardEntity != null && mFormNonstandardEntity.getCompanyNo() > 0) {
			freshData();
		}
		// The form comes back from the window's params, which OP_REFUSE sets. An empty reason only
		// shows a toast and leaves the window open for typing.
		mRefuseWindow.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {
			@Override
			public void onCommitClicked(View v, String text) {
				if (TextUtils.isEmpty(text)) {
					showCustomToast("请先填写内容");
				} else {
					FormNonstandardEntity entity = (FormNonstandardEntity) mRefuseWindow.getParams();
					refuseText = text;
					// The local id comes from the window's entity, while updateStatus sends
					// mFormNonstandardEntity's form guid to the server.
					updateStatus(FormNonstandardEntity.FormNonstandardStatus.APPROVE_REFUSE, entity.getId(), text);
				}
			}
		});
		// Touching the content hides the soft keyboard. Returning false in onTouch lets the touch
		// go on to its normal handling.
		mRootView.setOnTouchListener(onContentTouchListener);
	}

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// Any answer, errors included, closes the loading dialog from onCreate or updateStatus.
		dismissLoadingDialog();
		// Only errorCode 1000 takes this path, and within it only the status-update task is
		// handled; other tasks change nothing.
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_UPDATE_STATUS: {
				// A null result, or one that is not ok, falls to the failure toast, and the entity
				// and database stay unchanged.
				FormNonstandardRecordEntity result = (FormNonstandardRecordEntity) msg.obj;
				// On success: in-memory status, stored status, the new record, the status label,
				// then a refresh event so the lists reload.
				if (result != null && result.isOk()) {
					showCustomToast(R.string.task_manager_update_success);
					mFormNonstandardEntity.setStatus(newStatus);
					mFormNonstandardDao.updateStatus(mFormNonstandardEntity.getId(), newStatus);
					mFormNonstandardRecordDao.insert(result);
					refreshStatus();
					EventBus.getDefault().post(new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_FORM_NONSTANDARD));
					// The refuse window closes only after success, so the typed reason survives a
					// failure.
					if (mRefuseWindow.isShowing()) {
						mRefuseWindow.dismiss();
					}
				} else {
					showCustomToast(R.string.task_manager_update_fail);
				}
			}
				break;
			default:
				break;
			}
		} else if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(this)) {
			if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_UPDATE_STATUS) {
				showCustomToast(R.string.net_error);
			}
		} else {
			showCustomToast(R.string.request_error);
		}
	}

	private void initHeader() {
		// The back button in the header simply finishes the screen.
		mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
		mHeaderLayout.setTitleLeftImageButton(getString(R.string.ui_form_nonstandard_detail_title),
				R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
	}

	private View.OnTouchListener onContentTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideKeyBoard();
			return false;
		}
	};

	/**
	 * With nothing focused there is no window token to hide the keyboard from, so the method
	 * returns early.
	 */
	protected void hideKeyBoard() {
		View focus = getCurrentFocus();
		if (focus == null) {
			return;
		}
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		// The progress tab listens on its whole layout rather than only on its label.
		switch (v.getId()) {
		case R.id.ui_form_nonstandard_detail_tab_detail:
			setTabSelectedStates(0);
			break;
		case R.id.ui_form_nonstandard_detail_tab_progress_layout:
			setTabSelectedStates(1);
			break;
		default:
			break;
		}
	}

	/**
	 * moveCursor must run before currentPage is updated, since it animates from the old slot.
	 * Without tabs (mAdapter null) the cursor and colours still move, but no fragment is switched.
	 */
	private void setTabSelectedStates(int index) {
		if (mAdapter != null) {
			mAdapter.onTabSelected(index);
		}
		moveCursor(index);
		currentPage = index;
		setTabTextColorChanged(index);
		mTvDetail.setSelected(index == 0);
		mTvProgress.setSelected(index == 1);
		hideKeyBoard();
	}

	private void setTabTextColorChanged(int currIndex) {
		mTvDetail.setTextColor(getResources().getColor(currIndex == 0 ? R.color.green : R.color.gray));
		mTvProgress.setTextColor(getResources().getColor(currIndex == 1 ? R.color.green : R.color.gray));
	}

	private void moveCursor(int index) {
		// Example from tab 0 to tab 1: x goes from 0 to bmpW. setFillAfter keeps the cursor at its
		// end point, because the view's layout position never changes.
		Animation animation = new TranslateAnimation(bmpW * currentPage, bmpW * index, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		mCursorView.startAnimation(animation);
	}

	private void freshData() {
		// The order (info, progress) matches tab indexes 0 and 1; refreshStatus casts index 0.
		fragments.clear();
		fragments.add(new FormNonstandardDetailInfoFragment());
		fragments.add(new FormNonstandardDetailProgressFragment());
		// mAdapter is assigned only here, so the tab switch stays inactive until freshData has
		// run.
		mAdapter = new FragmentTabAdapter(this, fragments, R.id.ui_form_nonstandard_detail_tab_frame);
		showTitle();
		refreshStatus();
	}

	/**
	 * The creator sees the approver's avatar and everyone else the creator's.
	 */
	private void showTitle() {
		// The stored current employee id is compared with the form's creator id to choose whose
		// avatar is shown.
		String currentUser = PreferencesUtils.getString(this, "current_employee_id", "");
		boolean isCreator = currentUser.equals(mFormNonstandardEntity.getCreateEmployeeId());
		MainApplication.getInstance().getImageCache().displayImage(
				isCreator ? mFormNonstandardEntity.getManagerAvatar() : mFormNonstandardEntity.getCreateAvatar(),
				mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
		mTvTitle.setText(mFormNonstandardEntity.getTitle());
		// The creation time is shown as a date without seconds.
		mTvDate.setText(TimeUtils.getDateENNotSecond(mFormNonstandardEntity.getCreateTime()));
	}

	public void refreshStatus() {
		mTvStatus.setText(FormNonstandardEntity.FormNonstandardStatus.getStatusString(this,
				mFormNonstandardEntity.getStatus()));
		// The status codes are the standard form's, so its status backgrounds serve here too.
		int backgroundId = getResources().getIdentifier(
				"bg_form_standard_status_" + mFormNonstandardEntity.getStatus().getStatus(), "drawable",
				getPackageName());
		// getIdentifier returns 0 when no drawable has that name, so a status without its own
		// background falls back to bg_task_complete. Example: status code 2 looks up
		// bg_form_standard_status_2.
		if (backgroundId > 0) {
			mTvStatus.setBackgroundResource(backgroundId);
		} else {
			mTvStatus.setBackgroundResource(R.drawable.bg_task_complete);
		}
		mTvStatus.setTextColor(Color.parseColor("#ffffff"));
		// The list is empty when freshData never ran, so refreshStatus can also be called for a
		// form whose tabs were never built.
		if (!fragments.isEmpty()) {
			((FormNonstandardDetailInfoFragment) fragments.get(0)).updateOperatorButton();
		}
	}

	/**
	 * The editor answers RESULT_OK with "isRefresh" after a change; the stored form is shown again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null
				&& data.getBooleanExtra("isRefresh", false)) {
			isRefresh = true;
			// The form is reloaded from the database by id. If the row is gone, the entity already
			// in memory stays shown.
			FormNonstandardEntity stored = mFormNonstandardDao.getDataById(mFormNonstandardEntity.getId());
			if (stored != null) {
				mFormNonstandardEntity = stored;
			}
			showTitle();
			refreshStatus();
		}
	}

	/**
	 * OP_PASS asks for confirmation first; OP_REFUSE opens the window for the reason; OP_MODIFY
	 * opens the editor for a form waiting to be submitted; OP_DELETE removes the stored form and
	 * closes the screen.
	 */
	public void doStatusChangedOperator(FormNonstandardFunction.FormNonstandardOperatorStatus operatorStatus,
			FormNonstandardEntity entity) {
		switch (operatorStatus) {
		case OP_PASS:
			showOperatorConfirmDialog(FormNonstandardEntity.FormNonstandardStatus.APPROVE_PASS, entity);
			break;
		case OP_REFUSE:
			mRefuseWindow.setParams(entity);
			mRefuseWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case OP_MODIFY:
			// Only a form waiting to be submitted opens the editor; for any other status the
			// action does nothing. The editor receives mFormNonstandardEntity, not the entity
			// argument.
			if (entity.getStatus() == FormNonstandardEntity.FormNonstandardStatus.WAIT_SUBMIT) {
				Intent intent = new Intent(this, FormNonstandardDetailEditActivity.class);
				intent.putExtra("type", FormNonstandardDetailEditActivity.MODIFY);
				intent.putExtra("entity", mFormNonstandardEntity);
				startActivityForResult(intent, REQUEST_CODE);
			}
			break;
		case OP_DELETE:
			// Only the local row is removed; no request is sent from here.
			mFormNonstandardDao.deleteById(entity.getId());
			finish();
			break;
		default:
			break;
		}
	}

	private void showOperatorConfirmDialog(final FormNonstandardEntity.FormNonstandardStatus status,
			final FormNonstandardEntity entity) {
		// Only OP_PASS opens this dialog. Cancel just closes it, and confirm sends the decision
		// with an empty comment.
		mDialogAttention = BaseDialog.getDialog(this, getString(R.string.notice), "确定审批通过吗？",
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The empty comment is replaced by updateStatus's default pass text.
						updateStatus(status, entity.getId(), "");
						dialog.dismiss();
					}
				});
		mDialogAttention.show();
	}

	/**
	 * Sends the approver's decision on the form's pending record as task 183: the record status
	 * (passed or refused) and the comment; a pass without a comment gets a default one. newStatus,
	 * the form status that follows, is applied when the task reports success.
	 */
	private void updateStatus(FormNonstandardEntity.FormNonstandardStatus status, int id, String comment) {
		// Any status other than APPROVE_PASS sends the refuse record status.
		FormNonstandardRecordEntity.FormNonstandardRecordStatus recordStatus =
				FormNonstandardRecordEntity.FormNonstandardRecordStatus.APPROVE_REFUSE;
		if (status == FormNonstandardEntity.FormNonstandardStatus.APPROVE_PASS) {
			recordStatus = FormNonstandardRecordEntity.FormNonstandardRecordStatus.APPROVE_PASS;
			if (TextUtils.isEmpty(comment)) {
				comment = "审批通过！";
			}
		}
		String employeeId = PreferencesUtils.getString(this, "current_employee_id", "");
		RequestParams params = new RequestParams();
		// The server receives the token, the form guid, the record status as text, the comment and
		// the employee making the update.
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("form_guid", mFormNonstandardEntity.getFormId());
		params.put("status", "" + recordStatus.getStatus());
		params.put("message", comment);
		params.put("updated_by", employeeId);

		TaskEntity task = new TaskEntity(this);
		// The task also carries the record status and the local id as its parameters, next to the
		// request params.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("status", recordStatus.getStatus());
		map.put("id", id);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_UPDATE_STATUS);
		MainService.addNewTask(task);
		// Set only after the task is queued; refresh reads it when the answer comes back.
		newStatus = status;
		showLoadingDialogNotCancel(getString(R.string.loading));
		this.showLogDebug("FormNonstandardDetailActivity updateStatus: id=" + id + ", status=" + recordStatus.getStatus());
	}
}
