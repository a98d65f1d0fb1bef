/*
 * Drives the home screen, which has a group switcher in the title bar, two count panels for
 * schedule and task numbers, and a merged list of group notices, reminders, server notices and
 * chat conversations read from local DAOs. Network work goes through MainService tasks built with
 * this fragment. Each result comes back to refresh under the same RequestTaskConstant id, and
 * refresh often stores the data and starts the next request. Choosing a group (the first loaded
 * group, a popup pick or a refresh event) runs setCurrentGroup, which saves current_group in
 * preferences, fetches the employee id or task counts, and redraws counts and list. EventBus
 * RefreshEvent, NoticeEvent and GroupEvent posts rerun these same paths; onCreate runs before
 * onCreateView and sets up the DAOs, maps and noticeEvent that view building uses.
 */
package com.quavidor.bangbang.activity.home;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.SearchActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.activity.appcenter.task.TaskOpratorManagerActivity;
import com.quavidor.bangbang.activity.chat.ChatActivity;
import com.quavidor.bangbang.activity.group.GroupJoinActivity;
import com.quavidor.bangbang.activity.group.notice.GroupNoticeListActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.adapter.MainMessageAdapter;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.db.DaoHelper;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.db.dao.GroupNoticeDaoI;
import com.quavidor.bangbang.db.dao.LocalMsgDaoI;
import com.quavidor.bangbang.db.dao.NoticeDaoI;
import com.quavidor.bangbang.db.dao.NoticeRemindDaoI;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskNumberEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.GroupEvent;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.TaskService;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.bangbang.view.dialog.TitleSpinnerPopupWindow;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.bean.BaseEntity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.ImageUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment {

	/**
	 * Root of the inflated layout; the findViewById override searches it, so it must be set before
	 * initView runs.
	 */
	private View baseView;
	private ListView mListView;
	private UserInfoDaoI mUserInfoDao;
	private GroupDaoI mGroupDao;
	private ChatUserDaoI mChatUserDao;
	private LocalMsgDaoI<LocalMsgEntity> mLocalMsgDao;
	private MainMessageAdapter mAdapter;
	private PropertyDaoI mPropertyDao;

	private NotificationManager notificationManager;
	private NoticeRemindDaoI mNoticeRemindDao;
	private NoticeDaoI mNoticeDao;
	private TaskRemindDaoI mTaskRemindDao;
	private MainActivity mActivity;

	/**
	 * These three lists are reloaded by updateHistoryList and then read by getUnreadNum and
	 * getUserInfo, so those two must run after the reload.
	 */
	private List<LocalMsgEntity> chatMsgList;
	private List<NoticeEntity> chatNoticeList;
	private List<NoticeRemindEntity> taskRemindList;

	/**
	 * Maps chat user id to contact and is filled by getUserInfo; a chat row opens ChatActivity
	 * only when its user id is a key here.
	 */
	private Map<Integer, ChatUserEntity> userMap;
	/**
	 * Badge counts handed to the adapter: chat rows use the chat user id as key, and the aggregate
	 * rows use the fixed negative keys -1 to -7 assigned in getUnreadNum.
	 */
	private Map<Integer, Integer> unreadNumsList;
	/**
	 * Tab index the cursor currently sits at; moveCursor animates from this value before
	 * overwriting it.
	 */
	private int currentPage = 0;
	/**
	 * Adapter position saved by a long click and read back by showDeleteChatDialog; it stays -1
	 * until the first long click.
	 */
	private int deletePos = -1;
	/**
	 * Running total built in updateHistoryList from the three DAO unread counts and posted in
	 * noticeEvent.
	 */
	private int unReadCount = 0;
	private TaskDaoI mTaskDao;

	private TitleSpinnerPopupWindow titleBarWindow;
	private GroupNoticeDaoI mGroupNoticeDao;
	private List<GroupNoticeEntity> groupNoticeList;

	/**
	 * Last successful server counts for the task tab (taskNum) and the schedule tab (calenderNum);
	 * while one is null, updateTaskNumber falls back to local database counts for that tab.
	 */
	private TaskNumberEntity taskNum = null;
	private TaskNumberEntity calenderNum = null;

	/**
	 * Selected count tab, read by updateTaskNumber, setMainTab and onClick: 0 shows schedule
	 * numbers and labels, 1 shows task numbers.
	 */
	private int mCurrentIndex = 0;
	
	/**
	 * Gate for the group-list refetch triggered by GROUP_EXIT_ADMIN_AGREE notices. It is cleared
	 * when that refetch starts and set back to true when a group-list result reaches the success
	 * branch of refresh, so repeated notices before then queue no extra requests.
	 */
	private boolean isGroupRequest = true;
	/**
	 * Set just before setCurrentGroup when the switch comes from the user or a REFRESH_GROUP
	 * event, so only those switches show a toast; setCurrentGroup clears it again.
	 */
	private boolean isChangeCurrentGroup = false;
	
	
	/**
	 * Popup item handler. The entry with id -1 is the join-or-create row appended by
	 * refreshTitleSpinner and opens GroupJoinActivity; any other entry becomes the current group.
	 * The popup is dismissed in every case, including a null entry.
	 */
	private TitleSpinnerPopupWindow.onPopupListClickListener barListener = new TitleSpinnerPopupWindow.onPopupListClickListener() {
		
		@Override
		public void onListItemClick(GroupEntity entity, int position) {
			if(entity != null){
				if(entity.getId() != -1){
					isChangeCurrentGroup = true;
					setCurrentGroup(entity);
					// Restores the closed arrow icon that showTitleSpinner swapped in when opening
					// the popup.
					mIvMiddleImage.setImageResource(R.drawable.ic_find_next_holo_dark);
				}else{
					startActivity(GroupJoinActivity.class);
				}
			}
			
			titleBarWindow.dismiss();
		}
	};

	/**
	 * Receives the results of requests queued by the get* methods below: msg.what is the task id
	 * each of them set, and msg.obj carries the parsed result.
	 */
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// Any errorCode other than 1000 takes this branch. A group-list error sends the user to
		// GroupJoinActivity when no current group is saved, and a schedule-count error redraws the
		// panels from cached or local counts. Every other id is ignored, and the method returns
		// before the switch.
		if (msg.errorCode != 1000) {
			if (msg.what == RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST) {
				
				// 请求失败且没有当前圈子时
				if(PreferencesUtils.getInt(getActivity(), "current_group", -1) == -1){
					startActivity(GroupJoinActivity.class);
				}
				
			}else if(msg.what == RequestTaskConstant.TASK_SCHEDULE_GET_TOTAL_NUM){
				updateTaskNumber();
			}
			return;
		}
		
		switch (msg.what) {
			case RequestTaskConstant.TASK_SCHEDULE_GET_TOTAL_NUM:
				TaskNumberEntity calenderNumEntity = (TaskNumberEntity) msg.obj;
				// Only an isOk result replaces the cached counts, but the panels are redrawn
				// either way, falling back to local counts if nothing was cached yet.
				if (calenderNumEntity.isOk()) {
					calenderNum = calenderNumEntity;
				}
				updateTaskNumber();
			break;
			
			case RequestTaskConstant.TASK_TASK_GET_TASK_NUMBER:
				TaskNumberEntity taskNumEntity = (TaskNumberEntity) msg.obj;
				if (taskNumEntity.isOk()) {
					taskNum = taskNumEntity;
				}
				updateTaskNumber();
			break;
			
			case RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO:
				UserInfoEntity userInfo = (UserInfoEntity) msg.obj;
				// The employee id for the current group is saved as current_employee_id, used at
				// once to request task counts, and stored on the current group's row through the
				// group DAO.
				if (userInfo.isOk()) {
					PreferencesUtils.putString(mContext, "current_employee_id", userInfo.getEmployeeId());
					getTaskNumber(userInfo.getEmployeeId(), 1);
					
					mGroupDao.updateCurrentUserEmployeeId(PreferencesUtils.getInt(mContext, "current_group"), userInfo.getEmployeeId());
					
				}
			break;
			
			case RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST:
				// A successful group-list reply reopens the GROUP_EXIT_ADMIN_AGREE gate.
				isGroupRequest = true;
				List<GroupEntity> groups = (List<GroupEntity>) msg.obj;
	            if (groups != null) {
	            	// A non-empty list replaces all stored groups. An empty one clears them, marks
	            	// no current group with -1 and opens GroupJoinActivity. A null list leaves
	            	// storage and title untouched.
	            	if(groups.size() > 0){
	            		insertGroupsToDB(groups);
	            	}else{
	            		mGroupDao.clearAll();
	            		PreferencesUtils.putInt(getActivity(), "current_group", -1);
	            		startActivity(GroupJoinActivity.class);
	            	}

	            	// Rebuilds the popup from the database and selects its first group, which
	            	// reruns setCurrentGroup.
	            	refreshTitleSpinner();
	            }
			break;
			
			case RequestTaskConstant.TASK_GROUP_NOTICE_GET_LIST:
				int groupNo = PreferencesUtils.getInt(mContext, "current_group");
				// The fetch time is stored per group even when the list is empty, so the age check
				// in setCurrentGroup also holds off refetching a group with no notices.
				mPropertyDao.set("bangbang.group.notice.list.last_update_time_" + groupNo, System.currentTimeMillis());
				
				List<GroupNoticeEntity> listNotice = (List<GroupNoticeEntity>)msg.obj;
				if(listNotice !=null && listNotice.size() > 0){
					listNotice.get(0).getId();
					
					if(listNotice != null && listNotice.size() > 0){
						// Notices are inserted as given; the list is then rebuilt so the group
						// notice rows reflect them.
						mGroupNoticeDao.insert(listNotice);
					}
				}
				
				updateHistoryList();
				
			break;
			
			case RequestTaskConstant.TASK_TASK_GET_DETAIL:
				TaskEntity task = (TaskEntity)msg.obj;
				// For an isOk task detail, its reminders are requested with the in-charge employee
				// id carried along, and the task itself is stored locally.
				if(task.isOk()){
					getTaskRemindList(task.getId(), task.getInchargeEmployeeId());
					mTaskDao.insert((TaskEntity)msg.obj);
				}
			break;
			
			case RequestTaskConstant.TASK_TASK_ALERT_GET_LIST:
				List<TaskRemindEntity> remindList = (List<TaskRemindEntity>)msg.obj;
				// Every reminder is filed under the task of the first entry. That task's stored
				// reminders are deleted first, then each new reminder is stamped with the employee
				// id passed from getTaskRemindList and the current gid, and inserted. A null or
				// empty list leaves the stored reminders as they are.
				if(remindList != null && remindList.size() > 0){
					int taskId = remindList.get(0).getTaskId();
					String id = msg.data.getString("id");
					
					mTaskRemindDao.deleteByTaskId(taskId);
					
					for(int i = 0; i < remindList.size(); i++){
						remindList.get(i).setInchargeEmployeeId(id);
						remindList.get(i).setUid(PreferencesUtils.getString(getActivity(), "gid"));
						mTaskRemindDao.insert(remindList.get(i));
					}
				}
				
			break;
		}

	}
	
	/**
	 * Replaces the stored group set: clears all rows, then inserts each group tagged with the
	 * current gid so getGroupListByGid in refreshTitleSpinner finds them.
	 */
	private void insertGroupsToDB(List<GroupEntity> groups) {
		mGroupDao.clearAll();
		for (int i = 0; i < groups.size(); i++) {
			GroupEntity ge = groups.get(i);
			ge.setCurrentUserUid(PreferencesUtils.getString(mContext, "gid", ""));
			mGroupDao.insert(ge);
		}
	}

	private TextView mTvTask;
	private TextView mTvCalender;
	private View mBtSpinner;
	private View mBtSearch;
	private TextView mTvMiddleGroupName;
	private View mTaskToday;
	private TextView mTvTodayNum;
	private View mTaskWeek;
	private TextView mTvWeekNum;
	private ImageView mIvMiddleImage;
	private View mBtAddGroup;
	private ImageView mCursorView;
	private int bmpW;
	private TextView mTvTodayTitle;
	private TextView mTvTodayComplete;
	private TextView mTvWeekTitle;
	private TextView mTvWeekComplete;
	private int mHeaderHeight;
	private View mHeadView;
	private int mWidth;

	/**
	 * initView must precede initData, which uses the views it finds. refreshTitleSpinner comes
	 * last because it needs the titleBarWindow that initData creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mAdapter = new MainMessageAdapter(mContext);
		baseView = inflater.inflate(R.layout.fragment_home, container, false);
		initView();
		initData();
		refreshTitleSpinner();
		return baseView;
	}

	/**
	 * Lets initView look views up in this fragment's own layout rather than the activity's.
	 */
	@Override
	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	/**
	 * Runs before onCreateView. It takes the hosting MainActivity, collects DAOs from
	 * MainApplication, and creates the maps and the shared noticeEvent used while building the
	 * list. It then subscribes to events and starts the group-list and schedule-count requests.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
		mTaskRemindDao = MainApplication.getInstance().getTaskRemindDao();
		notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mLocalMsgDao = MainApplication.getInstance().getLocalMsgDao();

		mChatUserDao = MainApplication.getInstance().getChatUserDao();
		mUserInfoDao = MainApplication.getInstance().getUserDao();
		mGroupDao = MainApplication.getInstance().getGroupDao();
		mTaskDao = MainApplication.getInstance().getTaskDao();
		mNoticeRemindDao = MainApplication.getInstance().getNoticeRemindDao();
		mNoticeDao = MainApplication.getInstance().getNoticeDao();
		mGroupNoticeDao = MainApplication.getInstance().getGroupNoticeDao();
		mPropertyDao = MainApplication.getInstance().getPropertyDao();

		userMap = new HashMap<Integer, ChatUserEntity>();
		unreadNumsList = new HashMap<Integer, Integer>();
		
		noticeEvent = new NoticeEvent();
		// GroupEvent is registered under the method name onGroupStatusChanged and is handled by
		// onGroupStatusChangedMainThread; the second call registers the onEventMainThread handlers
		// with priority 10.
		EventBus.getDefault().register(this, "onGroupStatusChanged", GroupEvent.class);
		EventBus.getDefault().register(this, 10);
		getGroupList();
		// Schedule counts are keyed by the user gid (type 0); task counts need the employee id,
		// which setCurrentGroup supplies later.
		getTaskNumber(PreferencesUtils.getString(mContext, "gid", ""), 0);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes both subscriptions made in onCreate.
		EventBus.getDefault().unregister(this, GroupEvent.class);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		if (mLocalMsgDao != null) {
			updateHistoryList();
		}
	}

	/* (非 Javadoc)
	 * @see com.quavidor.lib.activity.BaseFragment#initView()
	 */
	@Override
	public void initView() {
		mBtSpinner = findViewById(R.id.main_head_bt_spinner);
		mTvMiddleGroupName = (TextView) findViewById(R.id.main_title_tv_middle);
		mIvMiddleImage = (ImageView) findViewById(R.id.main_title_iv_middle);
		mBtSearch = findViewById(R.id.main_head_bt_search);
		mListView = (ListView) findViewById(R.id.common_listview);

		mTvTodayNum = (TextView) findViewById(R.id.main_title_tv_today_num);
		mTvWeekNum = (TextView) findViewById(R.id.main_title_tv_week_num);
		mTvTodayTitle = (TextView) findViewById(R.id.main_tab_tv_today);
		mTvTodayComplete = (TextView) findViewById(R.id.main_title_tv_today_complete);
		mTvWeekTitle = (TextView) findViewById(R.id.main_tab_tv_week);
		mTvWeekComplete = (TextView) findViewById(R.id.main_title_tv_week_complete);
		
		mTvTask = (TextView) findViewById(R.id.main_tab_task);
		mTvCalender = (TextView) findViewById(R.id.main_tab_calender);
		mCursorView = (ImageView) findViewById(R.id.main_tab_cursor);

		mHeadView = findViewById(R.id.common_head_layout);

		mBtAddGroup = findViewById(R.id.main_head_bt_add);
		mTaskToday = findViewById(R.id.main_task_today_layout);
		mTaskWeek = findViewById(R.id.main_task_week_layout);

	}

	/* (非 Javadoc)
	 * @see com.quavidor.lib.activity.BaseFragment#initData()
	 */
	@Override
	public void initData() {
		// Both panels start at 0 of 0 until server or local counts arrive; the format string takes
		// the finished count, then the total, and is rendered as HTML.
		mTvTodayNum.setText(android.text.Html.fromHtml(String.format(getString(R.string.main_title_task_number), 0, 0)));
		mTvWeekNum.setText(android.text.Html.fromHtml(String.format(getString(R.string.main_title_task_number), 0, 0)));
		
		// Converts the 200dp popup width and the 54dp header height to pixels for this screen's
		// density, e.g. 400 and 108 px at density 2.0.
		mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, getResources().getDisplayMetrics());
		titleBarWindow = new TitleSpinnerPopupWindow(mContext, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleBarWindow.setOnPopupListClickListener(barListener);	
		// Whether closed by a pick or by touching outside, the title arrow returns to its closed
		// icon.
		titleBarWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mIvMiddleImage.setImageResource(R.drawable.ic_find_next_holo_dark);
			}
		});

		// The cursor bar spans half the screen, one tab; bmpW keeps that width as the step
		// moveCursor slides by.
		ViewGroup.LayoutParams params = mCursorView.getLayoutParams();
		params.width = mScreenWidth / 2;
		bmpW = mScreenWidth / 2;
		mCursorView.setLayoutParams(params);
		// Starts on tab 0, which also fills the panels from cached or local counts.
		setTabSelectedStates(0);

		mBtSpinner.setOnClickListener(this);
		mBtSearch.setOnClickListener(this);
		mTvTask.setOnClickListener(this);
		mTvCalender.setOnClickListener(this);
		mBtAddGroup.setOnClickListener(this);
		mTaskToday.setOnClickListener(this);
		mTaskWeek.setOnClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView
		.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are handled by class: chat rows open ChatActivity, server notices and
				// reminders open MsgListActivity filtered by their type, and the group notice row
				// opens GroupNoticeListActivity.
				BaseEntity be = (BaseEntity) mAdapter.getItem(position);

				if (be != null) {
					if (be instanceof LocalMsgEntity) {
						LocalMsgEntity entity = (LocalMsgEntity)be;
						// A chat row whose user was not resolved by getUserInfo does nothing when
						// tapped.
						if(userMap.containsKey(entity.getChatUser())){
							int mGroupId = PreferencesUtils.getInt(mContext, "current_group");
							String adminId = mGroupDao.getGroupAdminUserGid(mGroupId);
							String gid = PreferencesUtils.getString(mContext, "gid","");
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							// The admin extra is true only when the signed-in gid equals the
							// current group's admin gid.
							if(gid.equals(adminId))
								intent.putExtra("admin", true);
							else
								intent.putExtra("admin", false);
							intent.putExtra("user", (Serializable) userMap.get(entity.getChatUser()));
							intent.putExtra("userInfo", mUserInfoDao.getDataByXmppId(entity.getChatUser()));
							intent.putExtra("edit", true);
							startActivity(intent);
						}
					} else if (be instanceof NoticeEntity) {
						NoticeEntity entity = (NoticeEntity) be;
						// When a tapped group notice is a join approval, the groups are reloaded
						// before the list screen opens.
						switch (entity.getNoticeType()) {
						case TYPE_GROUP:
							doGroupOperator(entity);
							break;

						default:
							break;
						}
						Intent intent = new Intent(getActivity(),
								MsgListActivity.class);
						intent.putExtra("noticeType",
								entity.getNoticeType().getType());
						startActivity(intent);
					} else if (be instanceof NoticeRemindEntity) {
						NoticeRemindEntity remind = (NoticeRemindEntity) be;
						Intent intent = new Intent(getActivity(),
								MsgListActivity.class);
						intent.putExtra("type", remind.getType().getType());
						startActivity(intent);
					} else if (be instanceof GroupNoticeEntity) {
						@SuppressWarnings("unused")
						GroupNoticeEntity entity = (GroupNoticeEntity)be;
						Intent intent = new Intent(getActivity(),
								GroupNoticeListActivity.class);
						startActivity(intent);
					}
				}

			}
		});
		mListView
		.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				BaseEntity be = (BaseEntity) mAdapter.getItem(position);
				// Group notice rows cannot be deleted; any other row saves its position for the
				// dialog, and the long click is always consumed.
				if (be != null && !(be instanceof GroupNoticeEntity)) {
					deletePos = position;
					showDeleteChatDialog();
				}
				return true;
			}
		});
	}

	/**
	 * Only a GROUP_JOIN_AGREE notice triggers a group-list reload; other notice ids are ignored.
	 */
	private void doGroupOperator(NoticeEntity notice) {
		int i = (int)notice.getExtId();
		switch (notice.getNoticeId()) {
		case GROUP_JOIN_AGREE:
			getGroupList();
			break;

		default:
			break;
		}
	}

	/**
	 * Rebuilds the popup from the stored groups of the current gid and appends a sentinel with id
	 * -1 for join-or-create, always last so index 0 is a real group whenever any exist. With
	 * groups, the first one becomes current. Without groups, the title shows the user's real name
	 * and the activity's group-changed flag is cleared.
	 */
	private void refreshTitleSpinner() {
		List<GroupEntity> groups = mGroupDao.getGroupListByGid(PreferencesUtils.getString(mContext, "gid",""));
		if (groups != null && groups.size() > 0) {
			GroupEntity ge = new GroupEntity();
			ge.setId(-1);
			ge.setName("加入或创建圈子");
			groups.add(ge);
			titleBarWindow.setArrayList(groups);
			setCurrentGroup(groups.get(0));
		} else {
			mTvMiddleGroupName.setText(PreferencesUtils.getString(mContext,
					"realname",""));
			GroupEntity ge = new GroupEntity();
			ge.setId(-1);
			ge.setName("加入或创建圈子");
			groups.add(ge);
			titleBarWindow.setArrayList(groups);
			//如果没数据，才可以setGroupChanged
			mActivity.isGroupChanged = false;
		}
	}

	/**
	 * Makes the group current: flags the change on MainActivity, saves its id as current_group and
	 * shows its name. Without a cached employee id, it requests one and refetches the group's
	 * notices when none were fetched yet or when the stored fetch time is stale. With a cached id,
	 * it saves that id and requests task counts. Counts and list are then redrawn from what is
	 * already cached.
	 */
	private void setCurrentGroup(GroupEntity groupEntity) {
		mActivity.isGroupChanged = true;
		PreferencesUtils.putInt(mContext, "current_group", groupEntity.getId());
		mTvMiddleGroupName.setText(groupEntity.getName());
		
		if(isChangeCurrentGroup){
			showCustomToast("已更换到"+groupEntity.getName()+"圈子");
			isChangeCurrentGroup = false;
		}
		
		
		if(TextUtils.isEmpty(groupEntity.getCurrentUserEid())){
			int groupNo = groupEntity.getId();
			getEmployeeId(groupNo);
			
			String lastUpdateTime = mPropertyDao.getValue("bangbang.group.notice.list.last_update_time_"+groupNo);
			if(StringUtils.isEmpty(lastUpdateTime)){
				getGroupNoticeList(groupNo);
			}else{
				// The span from MyTimeUtils.getTimeSpanHour must exceed 3: a span of 5 triggers a
				// fetch, while a span of 3 or less does not.
				long timeSpanHour = MyTimeUtils.getTimeSpanHour(System.currentTimeMillis(), Long.parseLong(lastUpdateTime));
				if(timeSpanHour > 3){
					getGroupNoticeList(groupNo);
				}
			}
		}else{
			PreferencesUtils.putString(mContext, "current_employee_id", groupEntity.getCurrentUserEid());
			getTaskNumber(groupEntity.getCurrentUserEid(), 1);
		}
		
		updateTaskNumber();
		updateHistoryList();
	}

    /**
     * Opens the group popup below the header only when it has entries, offset 74dp via
     * ImageUtils.Dp2Px, and flips the title arrow to its open icon.
     */
    private void showTitleSpinner() {
        if (titleBarWindow.getSize() > 0) {
        	mIvMiddleImage.setImageResource(R.drawable.ic_find_previous_holo_dark);
        	titleBarWindow.showAtLocation(mHeadView, Gravity.TOP|Gravity.CENTER_HORIZONTAL, -10, ImageUtils.Dp2Px(mContext, 74));
        }
    }
	
	/**
	 * Rebuilds the home list from the local stores. It loads the chat, notice and reminder lists,
	 * sums their unread counts for the badge event, computes per-row badges and resolves chat
	 * contacts. It then fills the adapter in this order: group notices, reminders, notices, chats.
	 */
	private void updateHistoryList() {
		// 本地消息列表（消息）
		chatMsgList = mLocalMsgDao.getHistoryUserMessage();
		unReadCount = mLocalMsgDao
				.getFromMsgCountByReadStatus(false);
		// 服务端消息列表（通知）
		chatNoticeList = mNoticeDao.getHistoryNotice();
		unReadCount += mNoticeDao.getFromMsgCountByReadStatus(false);

		// 提醒列表 圈子子活动
		taskRemindList = mNoticeRemindDao
				.getNoticeRemindGroup();
		unReadCount += mNoticeRemindDao
				.getUnreadedNoticeRemindByType(null);

		// A nonzero total is posted as TYPE_MSG_NUM, which this fragment's NoticeEvent handler
		// falls through. Zero goes out as TYPE_MSG with count 0, which that handler also skips, so
		// posting from here does not make this fragment rebuild again.
		if (unReadCount != 0) {
			noticeEvent.noticeType = NoticeEvent.NoticeType.TYPE_MSG_NUM;
			noticeEvent.unreadedMsgCount = unReadCount;
			EventBus.getDefault().post(noticeEvent);
		} else {
			noticeEvent.noticeType = NoticeEvent.NoticeType.TYPE_MSG;
			noticeEvent.unreadedMsgCount = 0;
			EventBus.getDefault().post(noticeEvent);
		}
		getUnreadNum();

		// 每次刷新列表，先刷新用户信息
		getUserInfo();
		// Clearing before adding keeps rows from piling up across rebuilds; group notices are
		// added first so they sit at the top.
		mAdapter.clear();
		//圈子公告
		setGroupNotice();
		if (taskRemindList != null && taskRemindList.size() > 0) {
			mAdapter.addAll(taskRemindList);
		}
		if (chatNoticeList != null) {
			mAdapter.addAll(chatNoticeList);
		}
		if (chatMsgList != null) {
			mAdapter.addAll(chatMsgList);
		}

		// The same map instance is passed on every rebuild, after getUnreadNum refilled it above.
		mAdapter.setUnreadNum(unreadNumsList);

	}

	/**
	 * 设置列表圈子公告
	 */
	private void setGroupNotice() {
		// Loads the latest stored notices for the current group; the current_group id is the same
		// value getGroupNoticeList sent as company_no.
		int companyId = PreferencesUtils.getInt(mContext, "current_group");
		groupNoticeList = mGroupNoticeDao.getLastNoticeList(companyId);
		if(groupNoticeList != null && groupNoticeList.size() > 0){
			mAdapter.addAll(groupNoticeList);
		}
	}

	/**
	 * Rebuilds badge counts. Each reminder type and notice type present in the lists gets its
	 * unread count under a fixed negative key; for example, a REMIND_TASK row stores its count
	 * under -1 and a TYPE_SYSTEM notice under -5. Chat rows use the chat user id as key.
	 */
	private void getUnreadNum() {
		unreadNumsList.clear();
		if (taskRemindList != null && taskRemindList.size() > 0) {
			for (int i = 0; i < taskRemindList.size(); i++) {
				NoticeRemindEntity remind = taskRemindList.get(i);

				int num = (int) mNoticeRemindDao
						.getUnreadedNoticeRemindByType(remind.getType());
				switch (remind.getType()) {
				case REMIND_TASK:
					unreadNumsList.put(-1, num);
					break;

				case REMIND_CANLENDER:
					unreadNumsList.put(-2, num);
					break;
				}
			}
		}
		if (chatNoticeList != null && chatNoticeList.size() > 0) {
			for (int i = 0; i < chatNoticeList.size(); i++) {
				NoticeEntity notice = chatNoticeList.get(i);

				int num = mNoticeDao.getUnreadedCountByType(notice
						.getNoticeType());
				switch (notice.getNoticeType()) {
				case TYPE_GROUP:
					unreadNumsList.put(-3, num);
					break;

				case TYPE_TASK:
					unreadNumsList.put(-4, num);
					break;

				case TYPE_SYSTEM:
					unreadNumsList.put(-5, num);
					break;
					
				case OTHER:
					unreadNumsList.put(-6, num);
					break;
				}
			}
		}
		if (chatMsgList != null && chatMsgList.size() > 0) {
			for (int i = 0; i < chatMsgList.size(); i++) {
				LocalMsgEntity entity = chatMsgList.get(i);
				// Only a row that was received and is still unread gets that user's unread count;
				// for example, a user with 3 unread received messages gets 3, while a sent or read
				// row gets 0.
				if (entity.getSourceType() == LocalMsgEntity.SourceType.TYPE_RECEIVER && !entity.isReceiveMsgReaded()) {
					int unReadCount = mLocalMsgDao
							.getFromMsgCountByReadStatus(
									entity.getChatUser(), false);
					unreadNumsList.put(entity.getChatUser(), unReadCount);
				} else {
					// 已读或发送的消息不显示未读数
					unreadNumsList.put(entity.getChatUser(), 0);
				}
			}
		}
		//设置圈子公告未读数
		if(groupNoticeList != null && groupNoticeList.size() >0){
			for (int i = 0; i < groupNoticeList.size(); i++) {
				@SuppressWarnings("unused")
				GroupNoticeEntity entity = groupNoticeList.get(i);
				// The group notice row always gets badge 0 under key -7, however many notices
				// there are.
				int num = 0;
				unreadNumsList.put(-7, num);
			}
		}
	}

	/**
	 * Resolves each chat row's contact, first from the chat-user table, otherwise from the
	 * user-info table. In the second case a chat-user record is built from it and inserted into
	 * the chat-user table. Rows found in neither table get no name or image and stay out of
	 * userMap.
	 */
	private void getUserInfo() {
		if (chatMsgList != null) {
			for (int i = 0; i < chatMsgList.size(); i++) {
				LocalMsgEntity entity = chatMsgList.get(i);
				ChatUserEntity user = mChatUserDao
						.getDataById(entity.getChatUser());

				if (user != null) {
					entity.setHeadImg(user.getHeadPic());
					entity.setMsgUserName(user.getRealName());
					userMap.put(entity.getChatUser(), user);
				} else {
					UserInfoEntity localUser = mUserInfoDao
							.getDataByXmppId(entity.getChatUser());
					if(localUser != null){
						entity.setHeadImg(localUser.getHeadPic());
						entity.setMsgUserName(localUser.getRealName());
						user = ChatUserEntity.getChatUser(localUser);
						mChatUserDao.insert(user);
						// 保存最近联系人信息
						userMap.put(entity.getChatUser(), user);
					}
				}
			}
		}

	}

	/**
	 * Single event object reused for every unread-count post from updateHistoryList.
	 */
	private NoticeEvent noticeEvent;

	/**
	 * Task-related refresh types refetch task counts by employee id and start TaskService's update
	 * action. Calendar types refetch schedule counts by gid, and group info rebuilds the popup.
	 * REFRESH_GROUP reselects the stored current group with a toast. Events whose isRefresh is
	 * false are ignored.
	 */
	public void onEventMainThread(RefreshEvent event) {
		if (event.isRefresh()) {
			if (event != null) {
				switch (event.getRefreshType()) {
				case REFRESH_TASK:
					getTaskNumber(PreferencesUtils.getString(mContext, "current_employee_id", ""), 1);
					TaskService.startService(getActivity(), TaskService.ACTION_UPDATE);
					break;
				case REFRESH_TASK_NUM:
					getTaskNumber(PreferencesUtils.getString(mContext, "current_employee_id", ""), 1);
					TaskService.startService(getActivity(), TaskService.ACTION_UPDATE);
					break;
				case REFRESH_TASK_STATUS:
					getTaskNumber(PreferencesUtils.getString(mContext, "current_employee_id", ""), 1);
					TaskService.startService(getActivity(), TaskService.ACTION_UPDATE);
					break;
				case REFRESH_CANLENER_ADD:
					getTaskNumber(PreferencesUtils.getString(mContext, "gid", ""), 0);
					break;
				case REFRESH_CANLENER_REFRESH:
					getTaskNumber(PreferencesUtils.getString(mContext, "gid", ""), 0);
					break;
				case REFRESH_CANLENER_COMPLETE:
					getTaskNumber(PreferencesUtils.getString(mContext, "gid", ""), 0);
					break;
				case REFRESH_CANLENER_DELETE:
					getTaskNumber(PreferencesUtils.getString(mContext, "gid", ""), 0);
					break;
				case REFRESH_GROUP_INFO:
					refreshTitleSpinner();
					break;
				case REFRESH_GROUP:
					isChangeCurrentGroup = true;
					int gorupId = PreferencesUtils.getInt(mContext, "current_group", -1);
					GroupEntity ge = mGroupDao.getDataById(gorupId);
					if(ge != null){
						setCurrentGroup(ge);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * TYPE_MSG rebuilds the list only for a nonzero count, while TYPE_OTHER and the two local
	 * alert types always rebuild it. A server TYPE_NOTICE rebuilds the list and updates task
	 * state; a local one only refetches task counts on TASK_RECEIVE.
	 */
	public void onEventMainThread(NoticeEvent event) {
		if (event != null) {
			switch (event.getNoticeType()) {
			case TYPE_MSG:
				if (event.getUnreadedMsgCount() != 0) {
					updateHistoryList();
				}
				break;
			case TYPE_OTHER:
				updateHistoryList();
				break;
			case TYPE_NOTICE:
				if (!event.isLocalMsg()) {
					updateHistoryList();
					Object obj = event.getEntity();
					if (obj != null && obj instanceof NoticeEntity) {
						NoticeEntity notice = (NoticeEntity) obj;
						updateTaskNoticeStatus(notice);
					}
				}else{
					Object obj = event.getEntity();
					if (obj != null && obj instanceof NoticeEntity) {
						NoticeEntity notice = (NoticeEntity) obj;
						if (notice.getNoticeId() == NoticeEntity.DetailNoticeType.TASK_RECEIVE) {
							getTaskNumber(PreferencesUtils.getString(mContext, "current_employee_id", ""), 1);
						}
					}
				}
				break;
			case TYPE_LOCAL_ALERT:
				//显示本地提醒、但显示与服务端一样
				updateHistoryList();
				break;
				
			case TYPE_LOCAL_CALENDER:
				//显示本地日历、但显示与服务端一样
				updateHistoryList();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 更新通知状态
	 * 
	 * @param notice
	 */
	private void updateTaskNoticeStatus(NoticeEntity notice) {
		// Applies a server notice to local state: task notices set the stored status of the task
		// whose id is the notice's extId. Approval, close and end also refresh both remote and
		// local counts. TASK_NEW_TASK fetches counts and the task detail, which chains into
		// getTaskRemindList.
		int taskId = (int)notice.getExtId();
		switch (notice.getNoticeId()) {
		case TASK_RECEIVE:
			mTaskDao.updateTaskStatus(taskId, TaskEntity.TaskStatus.GOING);
			break;

		case TASK_APPROVE_PASS:
			mTaskDao.updateTaskStatus(taskId, TaskEntity.TaskStatus.CLOSE);
			getTaskNumber(PreferencesUtils.getString(mContext, "current_employee_id", ""), 1);
			getTaskStatusNumber();
			break;

		case TASK_NEW_TASK:
			getTaskNumber(PreferencesUtils.getString(mContext, "current_employee_id", ""), 1);
			getTaskInfo(taskId);
			break;

		case TASK_APPROVE_REFUSE:
			mTaskDao.updateTaskStatus(taskId, TaskEntity.TaskStatus.APPROVE_REFUSE);
			break;

		case TASK_COMPLETE:
			mTaskDao.updateTaskStatus(taskId, TaskEntity.TaskStatus.COMPLETE);
			break;
			
		case TASK_CLOSE:
			mTaskDao.updateTaskStatus(taskId, TaskEntity.TaskStatus.CLOSE);
			getTaskNumber(PreferencesUtils.getString(mContext, "current_employee_id", ""), 1);
			getTaskStatusNumber();
			break;
		case TASK_END:
			mTaskDao.updateTaskStatus(taskId, TaskEntity.TaskStatus.END);
			getTaskNumber(PreferencesUtils.getString(mContext, "current_employee_id", ""), 1);
			getTaskStatusNumber();
			break;

		case GROUP_EXIT_ADMIN_AGREE:
			if(isGroupRequest){
				isGroupRequest = false;
				getGroupList();
			}
			break;
			
		case GROUP_JOIN_AGREE:
			//刷新左侧圈子
			PreferencesUtils.putBoolean(mContext, "is_should_fresh_setting_group", true);
			break;

		default:
			break;
		}
	}
	/**
	 * Any GroupEvent reloads the group list from the server.
	 */
	public void onGroupStatusChangedMainThread(GroupEvent event) {
		getGroupList();
	}

	/**
	 * Builds the long-click dialog for the row at deletePos, titled with the contact name for
	 * chats and the generic notice title otherwise, with options from R.array.msg_long_click.
	 */
	private void showDeleteChatDialog() {

		BaseEntity msg = (BaseEntity) mAdapter.getItem(deletePos);
		SimpleStringAdapter adapter = new SimpleStringAdapter(
				getActivity());
		String[] array = getResources().getStringArray(
				R.array.msg_long_click);
		for (int i = 0; i < array.length; i++) {
			StringEntity se = new StringEntity(array[i]);
			adapter.add(se);
		}
		SimpleListDialog mSimpleListDialog = new SimpleListDialog(
				getActivity());
		if (msg instanceof LocalMsgEntity) {
			LocalMsgEntity entity = (LocalMsgEntity)msg;
			mSimpleListDialog.setTitle(entity.getMsgUserName());
		} else {
			mSimpleListDialog.setTitle(getString(R.string.notice));
		}
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(adapter);
		mSimpleListDialog
				.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

					@Override
					public void onItemClick(int position) {
						// Only position 0 acts. It deletes the whole conversation with that user,
						// every notice of that type, or every reminder of that type, then rebuilds
						// the list; other positions do nothing here.
						switch (position) {
						case 0:

							if (msg instanceof LocalMsgEntity) {
								LocalMsgEntity entity = (LocalMsgEntity) msg;
								mLocalMsgDao.delete(entity.getChatUser());
							}else if(msg instanceof NoticeEntity){
								NoticeEntity entity = (NoticeEntity) msg;
								mNoticeDao.deleteByType(entity
										.getNoticeType());
							} else if (msg instanceof NoticeRemindEntity) {
								NoticeRemindEntity remind = (NoticeRemindEntity) msg;
								mNoticeRemindDao
										.deleteByType(remind.getType());
							}
							updateHistoryList();
							break;

						}
					}
				});
		mSimpleListDialog.show();

	}

	/**
	 * Redraws the count panels for the selected tab. Tab 0 shows schedule finished-of-total from
	 * calenderNum, or from local schedule counts until that arrives. Tab 1 shows the finished
	 * numbers from taskNum, or local not-complete counts until it arrives.
	 */
	private void updateTaskNumber() {
		if (mCurrentIndex == 0) {
			if(calenderNum != null){
				setTaskNumber(calenderNum.getTodayFinishedNum(), calenderNum.getTodayTotalNum(), calenderNum.getWeekFinishedNum(), calenderNum.getWeekTotalNum());
				showLogDebug("server schedule---"+calenderNum.getTodayFinishedNum()+" "+calenderNum.getTodayTotalNum()+" "+calenderNum.getWeekFinishedNum()+" "+calenderNum.getWeekTotalNum());
			}else{
				getCanlenderNumber();
			}
		} else {
			if(taskNum != null){
				mTvTodayNum.setText(""+taskNum.getTodayFinishedNum());
				mTvWeekNum.setText(""+taskNum.getWeekFinishedNum());
				showLogDebug("server task---"+taskNum.getTodayFinishedNum()+" "+taskNum.getTodayTotalNum()+" "+taskNum.getWeekFinishedNum()+" "+taskNum.getWeekTotalNum());
			}else{
				getTaskStatusNumber();
			}
		}
	}

	/**
	 * Counts local schedule items completed and in total for today and for this week via
	 * DaoHelper, and shows them as finished-of-total pairs.
	 */
	private void getCanlenderNumber(){
		long[] timeDay = MyTimeUtils.getSameDayStartAndEndTime();
		long[] timeWeek = MyTimeUtils.getSameWeekStartAndEndTime2();
		int todayFinishTaskNum = DaoHelper.getTaskCompleteNumByTime(
				getActivity(), timeDay[0], timeDay[1]);
		int todayTaskNum = DaoHelper.getTaskNumByTime(
				getActivity(), timeDay[0], timeDay[1]);
		int weekFinishTaskNum = DaoHelper.getTaskCompleteNumByTime(
				getActivity(), timeWeek[0], timeWeek[1]);
		int weekTaskNum = DaoHelper.getTaskNumByTime(
				getActivity(), timeWeek[0], timeWeek[1]);
		showLogDebug("local schedule: "+todayFinishTaskNum+","+todayTaskNum+","+weekFinishTaskNum+","+weekTaskNum);
		setTaskNumber(todayFinishTaskNum, todayTaskNum, weekFinishTaskNum, weekTaskNum);
	}
	
	private void getTaskStatusNumber() {
		// Writes the local not-complete task counts straight into the panels as plain numbers,
		// without the finished-of-total format; with no saved employee id it queries with "0".
		String employeeId = PreferencesUtils.getString(mContext,"current_employee_id","0");
		mTvTodayNum.setText(""+mTaskDao.getTaskNotCompleteNum(employeeId, true));
		mTvWeekNum.setText(""+mTaskDao.getTaskNotCompleteNum(employeeId, false));
		showLogDebug("local task: "+mTvTodayNum.getText()+","+mTvWeekNum.getText());
	}

	/**
	 * Panel labels per tab: tab 0 reads today and this week with done, tab 1 reads created by me
	 * and received by me with not done.
	 */
	private void setMainTab(){
		if (mCurrentIndex == 0) {
			mTvTodayTitle.setText("今天");
			mTvTodayComplete.setText("完成");
			mTvWeekTitle.setText("本周");
			mTvWeekComplete.setText("完成");
		}else{
			mTvTodayTitle.setText("我创建的");
			mTvTodayComplete.setText("未完成");
			mTvWeekTitle.setText("我接收的");
			mTvWeekComplete.setText("未完成");
		}
	}
	
	/**
	 * Shows finished-of-total pairs through the HTML format string, e.g. (2, 5) for today and (7,
	 * 12) for the week.
	 */
	private void setTaskNumber(int todayFinished,int todayTotal,int weekFinished,int weekTotal){
		mTvTodayNum.setText(android.text.Html.fromHtml(String.format(getString(R.string.main_title_task_number), todayFinished,todayTotal)));
		mTvWeekNum.setText(android.text.Html.fromHtml(String.format(getString(R.string.main_title_task_number), weekFinished, weekTotal)));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_calender:
			setTabSelectedStates(0);
			break;
		case R.id.main_tab_task:
			setTabSelectedStates(1);
			break;
		case R.id.main_head_bt_spinner:
			showTitleSpinner();
			break;
		case R.id.main_head_bt_add:
			startActivity(GroupJoinActivity.class);
			break;
		case R.id.main_head_bt_search:
			SearchActivity.launch(3, getActivity());
			break;
		case R.id.main_task_today_layout:
			if(mCurrentIndex == 0){
				startActivity(ScheduleActivity.class);
			}else{
				int groupId = PreferencesUtils.getInt(getActivity(), "current_group", -1);
				if(groupId == -1){
					showEnterGroupSearchDialog();
				}else{
					TaskOpratorManagerActivity.launch(getActivity(), 0);
				}
			}
			break;
		case R.id.main_task_week_layout:
			if(mCurrentIndex == 0){
				startActivity(ScheduleActivity.class);
			}else{
				int groupId = PreferencesUtils.getInt(getActivity(), "current_group", -1);
				if(groupId == -1){
					showEnterGroupSearchDialog();
				}else{
					TaskOpratorManagerActivity.launch(getActivity(), 1);
				}
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * mCurrentIndex is set first because setMainTab and updateTaskNumber read it.
	 */
	private void setTabSelectedStates(int index) {
		mCurrentIndex = index;
		setMainTab();
		setTabTextColorChanged(index);
		moveCursor(index);
		updateTaskNumber();
		
		switch (index) {
		case 0:
			mTvTask.setSelected(true);
			mTvCalender.setSelected(false);
			break;

		case 1:
			mTvTask.setSelected(false);
			mTvCalender.setSelected(true);
			break;
		default:
			break;
		}
	}

	private void setTabTextColorChanged(int currIndex) {
		switch (currIndex) {
		case 0:
			mTvTask.setTextColor(getResources().getColor(R.color.gray));
			mTvCalender.setTextColor(getResources().getColor(R.color.green));
			break;

		case 1:
			mTvTask.setTextColor(getResources().getColor(R.color.green));
			mTvCalender.setTextColor(getResources().getColor(R.color.gray));
			break;
		}
	}

	private void moveCursor(int index) {
		// Slides from the saved page to the new one; e.g. on a 1080px screen bmpW is 540, and
		// moving from tab 0 to 1 animates x from 0 to 540. fillAfter keeps the cursor there after
		// the 300 ms run.
		Animation animation = new TranslateAnimation(bmpW * currentPage,
				bmpW * index, 0, 0);
		currentPage = index;
		animation.setFillAfter(true);
		animation.setDuration(300);
		mCursorView.startAnimation(animation);
	}
	
    /**
     * Two-button dialog shown when a task panel needs a group: cancel just closes it, and the
     * other button opens GroupJoinActivity.
     */
    private void showEnterGroupSearchDialog(){
    	
    	BaseDialog mDialogAttention = BaseDialog.getDialog(getActivity(), getString(R.string.notice),
                getString(R.string.appcenter_not_enter), getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.appcenter_in_group_search), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(GroupJoinActivity.class);
                        dialog.dismiss();
                    }
                });
        mDialogAttention.show();
    }
    
	/**
	 * Queues the group-list request for the current gid; the reply arrives in refresh under
	 * TASK_GROUP_GET_USER_GROUP_LIST.
	 */
	private void getGroupList() {
        RequestParams params = new RequestParams();
        params.put("user_guid", PreferencesUtils.getString(mContext, "gid",""));
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token",""));
        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST);
        MainService.addNewTask(task);
        showLogDebug("HomeFragment getGroupList");
    }
	
	/**
	 * Fetches one task's detail, which refresh handles under TASK_TASK_GET_DETAIL.
	 */
	private void getTaskInfo(int taskId) {
		RequestParams params = new RequestParams();
        params.put("task_id", ""+taskId);
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token",""));
        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_TASK_GET_DETAIL);
        MainService.addNewTask(task);
        showLogDebug("HomeFragment getTaskInfo:" + taskId);
	}

	/**
	 * Fetches a task's reminders; the employee id travels in the task param map under the key id,
	 * and refresh reads it back to stamp each reminder.
	 */
	private void getTaskRemindList(int taskId, String employeeId) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("task_id", ""+taskId);
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", employeeId);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_TASK_ALERT_GET_LIST);
		MainService.addNewTask(task);
		showLogDebug("HomeFragment getTaskRemindList:" + taskId);
		
	}

	/**
	 * Asks for the user's info in a group, sending the group id as company_no; refresh takes the
	 * employee id from the reply.
	 */
	private void getEmployeeId(int groupId){
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("user_guid", PreferencesUtils.getString(mContext, "gid", ""));
		params.put("company_no", ""+groupId);
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO);
		MainService.addNewTask(task);
		showLogDebug("HomeFragment getEmployeeId:" + groupId);
	}
	/**
	 * Type 0 requests schedule counts keyed by user_guid, and any other type requests task counts
	 * keyed by employee_guid; refresh stores the replies in calenderNum and taskNum.
	 */
	private void getTaskNumber(String id, int type) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
		if(type == 0)
			params.put("user_guid", id);
		else
			params.put("employee_guid", id);
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		task.setTaskObj(params);
		if(type == 0)
			task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_GET_TOTAL_NUM);
		else
			task.setTaskID(RequestTaskConstant.TASK_TASK_GET_TASK_NUMBER);
		MainService.addNewTask(task);
		showLogDebug("HomeFragment getTaskNumber:" + type);
	}
	

	/**
	 * Fetches a group's notices; refresh records the fetch time that setCurrentGroup checks before
	 * fetching again.
	 */
	private void getGroupNoticeList(int groupId) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("company_no", ""+groupId);
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_NOTICE_GET_LIST);
		MainService.addNewTask(task);
		showLogDebug("HomeFragment getGroupNoticeList:" + groupId);
	}
}
