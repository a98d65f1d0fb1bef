/*
 * Shows a task's progress comments in a pull-to-refresh list and lets the user post a new comment
 * or reply to one through a chat-style bottom bar with an emoticon panel and a plus menu. onCreate
 * takes the task from the host TaskDetailActivity, gets the comment and user DAOs and the current
 * user, and queues the first page request. onCreateView then binds the views and fills the adapter
 * from the local comment store, so cached comments can show before the server answers. Each
 * request is queued on MainService with this fragment as receiver, and results return through
 * refresh, branched on msg.what. Sending needs an employee id; when none is cached, the user info
 * is fetched first, and the pending text and reply target held in fields are sent from refresh.
 */
package com.quavidor.bangbang.activity.appcenter.task.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.TaskDetailAdapter;
import com.quavidor.bangbang.db.dao.TaskCommentDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.TaskCommentEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.PhotoUtils;
import com.quavidor.bangbang.view.RefreshListView;
import com.quavidor.bangbang.view.other.ChatMenuView;
import com.quavidor.bangbang.view.other.EmoteEditText;
import com.quavidor.bangbang.view.other.EmoteInputView;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;
import com.quavidor.lib.util.TimeUtils;
import com.quavidor.lib.view.BaseDialog;

import java.util.List;

/**
 * 任务碎片界面
 * 
 */
public class TaskDetailProgressFragment extends BaseFragment {

	private View baseView;
	/**
	 * Host activity, cast in onCreate, so this fragment must be attached to a TaskDetailActivity;
	 * it also receives the back-key listener.
	 */
	private TaskDetailActivity mContext;
	/**
	 * Task shared with the host activity; its id and status go into every request, and refresh
	 * writes the fetched employee id into it.
	 */
	private TaskEntity mTask;
	/**
	 * Text of the last send attempt, kept so refresh can still send it after the employee id
	 * arrives.
	 */
	private String mCommentStr;
	/** 拍摄照片存储路径 */
	private String mTakePicturePath = null;
	/** 滚动列表 */
	private RefreshListView mChatList;
	/** 底部全部功能 */
	private EmoteInputView mInputView;
	private ChatMenuView mChatMenuView;
	/** 底部布局 */
	protected LinearLayout mLayoutTextBtPlus;
	protected ImageView mIbTextKeyBoard;
	protected ImageView mIbTexEmote;
	/** 底部编辑 */
	protected EmoteEditText mEetTextEditor;
	protected Button mBtnTextSend;
	/** 底部加号 */
	protected ImageView mIvTextPlusMenu;
	private TaskDetailAdapter mAdapter;
	private TaskCommentDaoI commentDao;
	private UserInfoDaoI mUserDao;
	/**
	 * A list reply for page 1 replaces the adapter content; for any other value the rows are
	 * appended and this index is advanced.
	 */
	private int mPageIndex = 1;
	/**
	 * Set when a bottom load is requested, so that an empty reply reports "no more" just once and
	 * then clears it.
	 */
	private boolean isMore = false;
	/**
	 * Comment being replied to; set by tapping a list item that is not FORBID, and cleared once
	 * the reply is queued.
	 */
	private TaskCommentEntity mReplyComment = null;
	private UserInfoEntity mCurrentUser;
	/**
	 * Set by a pull-down, so that the next successful list reply shows the refreshed toast once.
	 */
	private boolean isNeedRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view; initView must run
		// before initData, which wires listeners onto those views.
		baseView = inflater
				.inflate(R.layout.fragment_task_progress, container, false);
		initView();
		initData();
		return baseView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (TaskDetailActivity) getActivity();
		mTask = mContext.mTask;
		commentDao = MainApplication.getInstance().getTaskCommentDao();
		mUserDao = MainApplication.getInstance().getUserDao();
		mCurrentUser = MainApplication.getInstance().getCurrentUserInfo();
		// The adapter is created here, before any view exists, so a list reply that arrives early
		// still has somewhere to go.
		mAdapter = new TaskDetailAdapter(getActivity());
		// 网络请求
		getCommentList(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_bottom_message_btn_openemotes:
			showEmoteView();
			break;
		case R.id.chat_bottom_message_btn_openkeybord:
			showKeyBoard();
			break;
		case R.id.chat_bottom_message_btn_openplus:
			if (isShowPlusBar()) {
				hidePlusBar();
			} else {
				showPlusBar();
			}
			break;
		case R.id.chat_bottom_message_btn_sendtext:
			// Trimmed, so input made only of whitespace counts as empty and is rejected.
			mCommentStr = mEetTextEditor.getText().toString().trim();
			if (StringUtils.isEmpty(mCommentStr)) {
				showCustomToast(R.string.chat_send_null_msg);
				return;
			}
			// An empty value means the employee id has not been fetched yet for this user.
			String eid = PreferencesUtils.getString(mContext,
					"current_employee_id", "");
			if (TextUtils.isEmpty(eid)) {
				// The text stays in mCommentStr and the send is completed by the
				// TASK_GROUP_GET_COMPANY_USER_INFO branch of refresh.
				getEmployeeId();
			} else {
				if (mReplyComment != null) {
					replyComment(mReplyComment, mCommentStr, eid);
					// Cleared right after queuing, so the next send is a plain comment unless
					// another item is tapped.
					mReplyComment = null;
				} else {
					sendComment(mCommentStr, eid);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(TaskMessage msg, final Object... param) {
		super.refresh(msg, param);
		// Any errorCode other than 1000 is treated as failure.
		if (msg.errorCode != 1000) {
			// Every failed request except the list load (72) closes the loading dialog and reports
			// the comment or reply as failed. A failed list load ends the pull; its network-error
			// toast shows only when the pull-down header is visible.
			if (msg.what != RequestTaskConstant.TASK_TASK_COMMENT_LIST) {
				dismissLoadingDialog();
				showCustomToast(R.string.task_detail_comment_reply_fail);
			} else {
				if (mChatList.isHeaderShown()) {
					showCustomToast(R.string.net_error);
				}
				mChatList.onRefreshComplete();
			}
			return;
		}
		switch (msg.what) {
		case RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO:
			UserInfoEntity userInfo = (UserInfoEntity) msg.obj;
			// On success the user row is stored, the id is saved so later sends skip this lookup,
			// and the pending comment or reply is sent.
			if (userInfo.isOk()) {
				mUserDao.insert(userInfo);
				// 取到自己的employeeId后保存起来
				PreferencesUtils.putString(mContext,
						"current_employee_id",
						userInfo.getEmployeeId());
				mTask.setCreateEmployeeid(userInfo.getEmployeeId());
				if (mReplyComment != null) {
					replyComment(mReplyComment, mCommentStr,
							userInfo.getEmployeeId());
					mReplyComment = null;
				} else {
					sendComment(mCommentStr, userInfo.getEmployeeId());
				}
			}else{
				// On a not-ok reply the pending text is kept in the editor and nothing is sent.
				dismissLoadingDialog();
			}
			break;
		case RequestTaskConstant.TASK_TASK_COMMENT_LIST:
			List<TaskCommentEntity> comments = (List<TaskCommentEntity>) msg
					.obj;
			if (isNeedRefresh) {
				showCustomToast(R.string.list_is_refresh);
				isNeedRefresh = false;
			}
			if (comments != null && comments.size() > 0) {
				// Page 1 (initial load or pull-down) replaces the shown rows; any other index
				// appends the rows and then advances mPageIndex. Either way the rows are written
				// to the local store so initData can show them next time.
				if (mPageIndex == 1) {
					mAdapter.refreshData(comments);
				} else {
					mPageIndex++;
					mAdapter.addAll(comments);
				}
				commentDao.insert(comments);
			} else {
				// An empty or null reply only acts when it came from a bottom load: the footer is
				// switched off and the user told there is no more.
				if (isMore) {
					mChatList.setHasMore(false);
					mChatList.onBottomComplete();
					showCustomToast(R.string.task_detail_comment_no_more);
					isMore = false;
				}
			}
			mChatList.onRefreshComplete();
			break;
		case RequestTaskConstant.TASK_TASK_COMMENT_ADD:
			TaskCommentEntity comment = (TaskCommentEntity) msg.obj;
			// On success the editor is cleared and the new comment stored and put at the head of
			// the list; on failure the text stays for a retry.
			if (comment.isOk()) {
				mEetTextEditor.setText("");
				commentDao.insert(comment);
				mAdapter.addHead(comment);
			}
			// The dialog is closed whether or not the comment was accepted.
			dismissLoadingDialog();
			break;
		case RequestTaskConstant.TASK_TASK_COMMENT_REPLY:
			TaskCommentEntity comment2 = (TaskCommentEntity) msg.obj;
			// Same handling as a new comment, except that no loading dialog is closed here.
			if (comment2.isOk()) {
				mEetTextEditor.setText("");
				commentDao.insert(comment2);
				mAdapter.addHead(comment2);
			}
			break;
		}
	}

	@Override
	public View findViewById(int id) {
		// Looks up within the inflated root, so it only works after onCreateView has set baseView.
		return baseView.findViewById(id);
	}

	@Override
	public void initView() {
		mChatList = (RefreshListView) findViewById(R.id.common_listview);
		// 底部布局
		mInputView = (EmoteInputView) findViewById(R.id.chat_bottom_emoteview);
		mChatMenuView = (ChatMenuView) findViewById(R.id.chat_bottom_chatmenu);
		mLayoutTextBtPlus = (LinearLayout) findViewById(R.id.chat_bottom_message_btn_openplus);
		// The plus toggle starts hidden while the send button is shown.
		mLayoutTextBtPlus.setVisibility(View.GONE);
		mIvTextPlusMenu = (ImageView) findViewById(R.id.chat_bottom_message_iv_openplus_icon);
		mIbTextKeyBoard = (ImageView) findViewById(R.id.chat_bottom_message_btn_openkeybord);
		mIbTexEmote = (ImageView) findViewById(R.id.chat_bottom_message_btn_openemotes);
		mEetTextEditor = (EmoteEditText) findViewById(R.id.chat_bottom_message_ed_msgeditor);
		mBtnTextSend = (Button) findViewById(R.id.chat_bottom_message_btn_sendtext);
		mBtnTextSend.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		// 使用本地
		List<TaskCommentEntity> list = commentDao.getCommentByTaskId(mTask
				.getId());
		if (list != null && list.size() > 0) {
			mAdapter.refreshData(list);
		}
		mAdapter.setMsgListListener(new TaskDetailAdapter.OnMsgListClickedListener() {

			@Override
			public void onClick(View v, int position) {
				TaskCommentEntity entity = (TaskCommentEntity) mAdapter
						.getItem(position);
				if (entity != null) {
					// Tapping a comment that is not FORBID makes it the reply target and prefills
					// "@name " with the caret at the end, e.g. user "abc" gives "@abc " of length
					// 5, so the selection is 5.
					if (entity.getStatus() != TaskCommentEntity.CommentStatus.FORBID) {
						mReplyComment = entity;
						mEetTextEditor.setText("@" + entity.getUserName() + " ");
						int len = mEetTextEditor.getText().toString().length();
						mEetTextEditor.setSelection(len);
						mEetTextEditor.requestFocus();
					}else{
						showCustomToast(R.string.task_detail_comment_forbid);
					}
				}
			}
		});
		mChatList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-down flags the refresh toast, stamps the header time and reloads page 1.
				isNeedRefresh = true;
				mChatList.setHeaderSecondText("刷新时间:"+ TimeUtils.getDateEN());
				getCommentList(1);
			}
		});
		mChatList.setAdapter(mAdapter);
		mChatList.setOnTouchListener(onChatContentTouchListener);
		mBtnTextSend.setOnClickListener(this);
		mLayoutTextBtPlus.setOnClickListener(this);
		mIbTextKeyBoard.setOnClickListener(this);
		mIbTexEmote.setOnClickListener(this);
		mEetTextEditor.setOnTouchListener(onEditTextTouchListener);
		mInputView.setEditText(mEetTextEditor);
		mContext.setOnKeyListener(new TaskDetailActivity.OnKeyDownListener() {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean isIntercept = false;
				// Back is consumed (true) only while the emote or plus panel is open, closing
				// both; otherwise false lets the activity handle it.
				if(keyCode == KeyEvent.KEYCODE_BACK
						&&( isShowEmoteBar() || isShowPlusBar() )){
					hideEmoteView();
					hidePlusBar();
					isIntercept = true;
				}
				return isIntercept;
			}
		});
		mChatMenuView.setOnGridItemClickListener(onGridListener);
	}

	private void initBottom() {
		// The footer click shows progress, requests the page after mPageIndex and sets isMore;
		// with auto-load off, only this click loads more.
		mChatList.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChatList.onBottom();
				// 获取更多消息
				getCommentList(mPageIndex + 1);
				isMore = true;
			}
		});
		// 允许底部刷新
		mChatList.setShowFooterProgressBar(true);
		// 不自动加载数据
		mChatList.setAutoLoadOnBottom(false);
	}

	/** 获取评论列表 */
	private void getCommentList(int pageIndex) {
		RequestParams params = new RequestParams();
		// The token comes from preferences and is sent as an empty string when absent.
		params.put("access_token",
				PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("task_id", "" + mTask.getId());
		params.put("page_index", "" + pageIndex);
		// 默认pagesize=100
		params.put("page_size", "100");
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		task.setTaskObj(params);
		// The task id is the msg.what that refresh branches on for the reply.
		task.setTaskID(RequestTaskConstant.TASK_TASK_COMMENT_LIST);
		MainService.addNewTask(task);
		showLogDebug("[TaskDetailProgressFragment]getCommentList:"
				+ params.toString());
	}

	/** 进度回复 */
	private void sendComment(String comment, String employeeId) {
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("task_id", "" + mTask.getId());
		// The task's current status is sent along with the comment text and the author's id and
		// real name.
		params.put("task_status", "" + mTask.getTaskStatus().getStatus());
		params.put("comment", comment);
		params.put("createdby", employeeId);
		params.put("created_realname", mCurrentUser.getRealName());
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_TASK_COMMENT_ADD);
		MainService.addNewTask(task);
		showLogDebug("[TaskDetailProgressFragment]sendComment:"
				+ params.toString());
	}

	/** 某个进度回复 */
	private void replyComment(TaskCommentEntity commentEntity, String comment,
			String employeeId) {
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("task_id", "" + mTask.getId());
		params.put("task_status", "" + mTask.getTaskStatus().getStatus());
		// Adds the replied comment's id and its author's employee id and name to the fields a
		// plain comment sends.
		params.put("comment_id", "" + commentEntity.getId());
		params.put("comment", comment);
		params.put("replied_employeeguid", commentEntity.getUserEmployeeId());
		params.put("replied_employeename", commentEntity.getUserName());
		params.put("createdby", employeeId);
		params.put("created_realname", mCurrentUser.getRealName());
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_TASK_COMMENT_REPLY);
		MainService.addNewTask(task);
		showLogDebug("[TaskDetailProgressFragment]replyComment:"
				+ params.toString());
	}

	/** 获取当前登入用户的employeeId. */
	private void getEmployeeId() {
		RequestParams params = new RequestParams();
		params.put("access_token",
				PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("user_guid",
				PreferencesUtils.getString(mContext, "gid", ""));
		// The company number is stored as an int under "current_group" and sent as its decimal
		// string.
		params.put("company_no",
				""
						+ PreferencesUtils.getInt(mContext,
								"current_group"));
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO);
		MainService.addNewTask(task);
		showLogDebug("TaskDetailProgressFragment getEmployeeId:"
				+ params.toString());
	}

	private void showReplyDialog(final String userName) {
		// Cancel clears the reply target; confirm prefills "@name " with the caret at the end and
		// focuses the editor.
		BaseDialog mDialogAttention = BaseDialog.getDialog(mContext,
				getString(R.string.notice),
				getString(R.string.task_detail_comment_reply_content),
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mReplyComment = null;
						dialog.dismiss();
					}
				}, getString(R.string.task_detail_comment_reply),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEetTextEditor.setText("@" + userName + " ");
						int len = mEetTextEditor.getText().toString().length();
						mEetTextEditor.setSelection(len);
						mEetTextEditor.requestFocus();
						dialog.dismiss();
					}
				});
		mDialogAttention.show();
	}

	/** 显示表情栏. */
	protected void showEmoteView() {
		// Closes the plus menu and the keyboard first so only one bottom panel is open, then swaps
		// the toggle to the keyboard icon.
		if (mChatMenuView.isShown()) {
			mChatMenuView.setVisibility(View.GONE);
		}
		hideKeyBoard();
		mInputView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_down_in);
		mInputView.setAnimation(animation);
		mIbTextKeyBoard.setVisibility(View.VISIBLE);
		mIbTexEmote.setVisibility(View.GONE);
	}

	/** 隐藏表情栏. */
	protected void hideEmoteView() {
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_down_out);
		animation.setInterpolator(AnimationUtils.loadInterpolator(mContext,
				android.R.anim.anticipate_interpolator));
		// The out animation is started before the view goes GONE, so the panel animates while
		// leaving.
		mInputView.startAnimation(animation);
		mInputView.setVisibility(View.GONE);

		mIbTextKeyBoard.setVisibility(View.GONE);
		mIbTexEmote.setVisibility(View.VISIBLE);
	}

	/** 显示加号显示栏. */
	protected void showPlusBar() {
		// Mirrors showEmoteView: the emote panel and keyboard close first, and the plus icon
		// becomes the minus icon.
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		hideKeyBoard();
		mChatMenuView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_down_in);
		mChatMenuView.setAnimation(animation);
		mIvTextPlusMenu.setImageResource(R.drawable.ic_chat_sub_normal);
	}

	/** 隐藏加号显示栏. */
	protected void hidePlusBar() {
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_down_out);
		animation.setInterpolator(AnimationUtils.loadInterpolator(mContext,
				android.R.anim.anticipate_interpolator));
		mChatMenuView.startAnimation(animation);
		// Restores the plus icon that showPlusBar swapped out.
		mChatMenuView.setVisibility(View.GONE);
		mIvTextPlusMenu.setImageResource(R.drawable.ic_chat_plus_normal);
	}

	/** 是否显示tab表情栏. */
	protected boolean isShowEmoteBar() {
		return mInputView.isShown();
	}

	/** 是否显示tab加号显示栏. */
	protected boolean isShowPlusBar() {
		return mChatMenuView.isShown();
	}

	/** 关闭所有功能栏. */
	protected void hideAll() {
		// Each panel is hidden only when shown, so no out animation plays on a panel that is
		// already gone.
		hideKeyBoard();
		if (isShowEmoteBar()) {
			hideEmoteView();
		}
		if (isShowPlusBar()) {
			hidePlusBar();
		}
	}

	/** 显示键盘. */
	protected void showKeyBoard() {
		// Closes whichever panel is open so the keyboard is the only input surface, then swaps the
		// toggle back to the emote icon.
		if (mInputView.isShown()) {
			hideEmoteView();
		}
		if (mChatMenuView.isShown()) {
			hidePlusBar();
		}
		mEetTextEditor.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEetTextEditor, 0);
		mIbTextKeyBoard.setVisibility(View.GONE);
		mIbTexEmote.setVisibility(View.VISIBLE);
	}

	/** 隐藏键盘. */
	protected void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the activity's focused view to close the soft keyboard.
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 是否是键盘显示 adjustResize. */
	protected boolean isSoftInputShow() {
		// True only when the window's softInputMode is 0.
		return getActivity().getWindow().getAttributes().softInputMode == 0;
	}

	/** 聊天区滑动. */
	private View.OnTouchListener onChatContentTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Returns false so the list still scrolls after the keyboard is hidden.
			hideKeyBoard();
			return false;
		}
	};

	/** 编辑窗点击触发显示键盘. */
	private View.OnTouchListener onEditTextTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			// Acts on ACTION_UP and returns false, so the editor still handles the touch and
			// places its cursor.
			case MotionEvent.ACTION_UP:
				showKeyBoard();
				break;
			}
			return false;
		}
	};

	/** 加号菜单点击触发事. */
	private ChatMenuView.OnGridItemClickListener onGridListener = new ChatMenuView.OnGridItemClickListener() {
		@Override
		public void onItemClick(int position) {
			switch (position) {
			// Item 0 picks a photo and item 1 takes a picture, keeping the path in
			// mTakePicturePath; other positions are ignored.
			case 0:
				PhotoUtils.selectPhoto(mContext);
				// The menu is closed after starting the picker so it is not left open on return.
				hidePlusBar();
				break;
			case 1:
				mTakePicturePath = PhotoUtils.takePicture(mContext);
				hidePlusBar();
				break;
			}
		}
	};
}
