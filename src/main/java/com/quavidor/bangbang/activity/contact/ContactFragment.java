/*
 * Shows the current group's contacts in two tabs: an indexed name list and a department tree, with
 * a sliding cursor under the tab that is selected. onCreate fetches the DAOs and registers on
 * EventBus. onCreateView then runs initView and initData, which attaches the adapter and queues
 * the first request. Requests are queued with MainService.addNewTask with this fragment as the
 * callback. Replies come back through refresh, which writes them to the local tables and rebuilds
 * the name list from the database. The tree is built recursively from the stored departments and
 * department users, but only when the department tab is opened or the group changes.
 */
package com.quavidor.bangbang.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.SearchActivity;
import com.quavidor.bangbang.activity.chat.ChatActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.adapter.ContactListAdapter;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.DepartmentDaoI;
import com.quavidor.bangbang.db.dao.DepartmentUserDaoI;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.DepartmentEntity;
import com.quavidor.bangbang.entity.DepartmentUserEntity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TextUtils;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.woozzu.android.widget.IndexableListView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ContactListAdapter adapter;
	private IndexableListView mListView;
	private View mIbSearch;
	private CommonPageView mCommonPageView;
	private View mContentView;
	private UserInfoDaoI mUserInfoDao;
	private UserInfoEntity mUserInfo;
	private ChatUserDaoI mChatUserDao;
	private GroupDaoI mGroupDao;
	/**
	 * Gid of the signed-in user, read once in onCreate; a clicked contact whose uid equals it is
	 * opened in the detail screen instead of a chat.
	 */
	private String mCurrentGid;
	private View mIbAdd;
	private View mContactManager;
	/**
	 * Stays -1 until initData reads "current_group" from preferences; it is reread at several
	 * points and sent as company_no in requests.
	 */
	private int mGroupId = -1;
	/**
	 * True only when the group admin's uid equals the user's own gid; passed to detail and chat
	 * screens as the "admin" extra.
	 */
	private boolean isGroupAdmin = false;
	private TextView mTvName, mTvDepartment;
	private DepartmentDaoI mDepartmentDao;
	private DepartmentUserDaoI mDepartmentUserDao;
	private View baseView;
	/**
	 * Tab index the cursor last moved to; it is the start position of the next cursor animation.
	 */
	private int currentPage = 0;// 当前页卡位置
	private ImageView mCursorView;
	private LinearLayout contact_department_view;// 部门根布局
	/**
	 * Set to half the screen width, so the cursor offset for a tab is bmpW * index.
	 */
	private int bmpW;// 游标宽度
	/**
	 * 0 while the name tab is selected, 1 while the department tab is selected.
	 */
	private int mCurrentIndex;
	private MainActivity mActivity;
	private AndroidTreeView tView;
	private TreeNode root;
	/**
	 * Kept from onCreateView so a tree built later, on a tab click, can still restore its saved
	 * expansion state.
	 */
	private Bundle savedInstanceState;

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			case RequestTaskConstant.TASK_GROUP_GET_GROUP_USER_LIST:
				List<UserInfoEntity> list = (List<UserInfoEntity>) msg.obj;
				// With arg1 4 the received users are only added and an empty reply does nothing;
				// any other arg1 replaces the group's stored users.
				if (msg.arg1 == 4) {
					if (list != null && list.size() != 0) {
						mUserInfoDao.insert(list);
						mChatUserDao.insert(ChatUserEntity.getChatUser(list));
						EventBus.getDefault().post(
								new NoticeEvent(true, NoticeEvent.NoticeType.TYPE_OTHER));
						initUserList();
					}
				} else {
					if (list != null && list.size() != 0) {
						showCommonPage(false);
						// Deleting the group's rows (arg2 holds the group id) before inserting
						// drops users who are no longer in the reply.
						mUserInfoDao.deleteAllUserByGroupId(msg.arg2);
						mUserInfoDao.insert(list);
						mChatUserDao.insert(ChatUserEntity.getChatUser(list));
						// TYPE_OTHER is not handled by this fragment's own onEventMainThread, so
						// posting it does not start another reload here.
						EventBus.getDefault().post(
								new NoticeEvent(true, NoticeEvent.NoticeType.TYPE_OTHER));
						// The list is reread from the table for mGroupId instead of using the
						// reply directly, so the adapter shows what is stored.
						initUserList();
					} else if (adapter.getCount() == 0) {
						// An empty reply only shows the error page when nothing is displayed yet,
						// so an already filled list is kept.
						showLoadingError();
					}
				}
				break;
			case RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO: // 管理员
				UserInfoEntity userAdmin = (UserInfoEntity) msg.obj;
				// The admin uid is cached in the group table, so later calls to refreshContactList
				// can take it from getGroupAdminUserGid without a request.
				if (userAdmin.isOk()) {
					String gid = PreferencesUtils.getString(mContext, "gid", "");
					adapter.setGroupAdmin(userAdmin.getUid());
					if (userAdmin.getUid().equals(gid)) {
						mContactManager.setVisibility(View.VISIBLE);
						isGroupAdmin = true;
					}
					mGroupDao.updateGroupAdminUser(mGroupId, userAdmin.getUid(), userAdmin
							.getXmppId());
				}
				break;
			case RequestTaskConstant.TASK_DEPARTMENT_GET_LIST:// 获取部门列表
				List<DepartmentEntity> departmentList = (List<DepartmentEntity>) msg.obj;
				if ((departmentList != null) && (departmentList.size() != 0)) {
					// Departments and department users are only stored here; the tree picks them
					// up the next time it is rebuilt.
					mGroupId = PreferencesUtils.getInt(mContext, "current_group");
					mDepartmentDao.insert(departmentList);
				} else {
					if (mCurrentIndex == 1) {
					}
				}
				break;
			case RequestTaskConstant.TASK_GROUP_GET_DEPARTMENT_USER_LIST:// 根据分组ID获取用户列表
				List<DepartmentUserEntity> departmentUserList = (List<DepartmentUserEntity>) msg.obj;
				if ((departmentUserList != null) && (departmentUserList.size() != 0)) {
					mGroupId = PreferencesUtils.getInt(mContext, "current_group");
					mDepartmentUserDao.insert(departmentUserList);
				} else {
					if (mCurrentIndex == 1) {
					}
				}
				break;
			}
		} else {
			if (msg.errorCode == 300) {
				if (!NetStateUtils.hasNetWorkConnection(mContext)) {
				}
			}
			// A failed user-list request shows the error page only when the list is empty and arg1
			// is 1.
			if (msg.what == RequestTaskConstant.TASK_GROUP_GET_GROUP_USER_LIST) {
				if (adapter.getCount() == 0 && msg.arg1 == 1) {
					showLoadingError();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter must exist before initView and initData, since initData attaches it and
		// refresh and onResume query its count.
		adapter = new ContactListAdapter(getActivity());
		baseView = inflater.inflate(R.layout.fragment_contact, container, false);
		// Stored before initView and initData run, ready for any later tree build that needs it.
		this.savedInstanceState = savedInstanceState;
		initView();
		initData();
		return baseView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the host is MainActivity, whose isGroupChanged flag and setTabIndex are
		// used later.
		mActivity = (MainActivity) getActivity();
		mUserInfoDao = MainApplication.getInstance().getUserDao();
		mUserInfo = MainApplication.getInstance().getCurrentUserInfo();
		mGroupDao = MainApplication.getInstance().getGroupDao();
		mChatUserDao = MainApplication.getInstance().getChatUserDao();
		mCurrentGid = PreferencesUtils.getString(getActivity(), "gid", "");
		mDepartmentDao = MainApplication.getInstance().getDepartmentDao();
		mDepartmentUserDao = MainApplication.getInstance().getDepartmentUserInfoDao();
	    // The registration lasts from onCreate to the unregister in onDestroy.
	    EventBus.getDefault().register(this,0);	
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mActivity != null) {
			// The flag is reset before reloading, so one group change triggers exactly one rebuild
			// of both the list and the tree.
			if (mActivity.isGroupChanged) {
				mActivity.isGroupChanged = false;
				refreshContactList();
				refreshTreeView();
			} else if (adapter.getCount() == 0) {
				showLoadingError();
			}

			// When "is_modify_contact" is set, it is cleared and the list is reread from the
			// database alone, without a network request.
			boolean isChanged = PreferencesUtils.getBoolean(getActivity(),
					"is_modify_contact", false);
			if (isChanged) {
				PreferencesUtils.putBoolean(getActivity(), "is_modify_contact", false);
				mGroupId = PreferencesUtils.getInt(mContext, "current_group");
				initUserList();
			}
		}
	}

	@Override
	public void initView() {
		mContentView = baseView.findViewById(R.id.contact_layout);
		mCommonPageView = (CommonPageView) baseView.findViewById(R.id.common_page);
		mContactManager = baseView.findViewById(R.id.contact_manager_layout);
		mContactManager.setOnClickListener(this);
		mContactManager.setVisibility(View.GONE);
		mListView = (IndexableListView) baseView.findViewById(R.id.common_listview);
		mListView.setFastScrollEnabled(true);
		mIbSearch = baseView.findViewById(R.id.contact_head_bt_search);
		mIbAdd = baseView.findViewById(R.id.contact_head_bt_add);
		mIbSearch.setOnClickListener(this);
		mIbAdd.setOnClickListener(this);
		mTvName = (TextView) baseView.findViewById(R.id.contact_tab_name);
		mTvName.setOnClickListener(this);
		mTvDepartment = (TextView) baseView.findViewById(R.id.contact_tab_department);
		mTvDepartment.setOnClickListener(this);
		// Each of the two tabs takes half the screen, which sets the cursor step.
		bmpW = (int) (mScreenWidth / 2);
		mCursorView = (ImageView) baseView.findViewById(R.id.contact_tab_cursor);
		contact_department_view = (LinearLayout)baseView.findViewById(R.id.contact_department_content);
		// The department container starts hidden because the name tab is selected first.
		contact_department_view.setVisibility(View.GONE);
	}

	/**
	 * The company node shows the group name and uses DepartmentRootHolder; it is the single top
	 * node under the tree's root.
	 */
	private TreeNode InitDepartmentNode(String name) {
		TreeNode companyRootNode = new TreeNode(
				new IconTreeItemHolder.IconTreeItem(R.string.ic_people, name))
				.setViewHolder(new DepartmentRootHolder(getActivity()));
		return companyRootNode;
	}

	private TreeNode InitDepartmentNode(DepartmentEntity departmentEntity) {
		TreeNode departmentRootNode = new TreeNode(
				new DepartmentNodeHolder.DepartmentItem(R.string.ic_people, departmentEntity
						.getName(), departmentEntity));
		departmentRootNode.setViewHolder(new DepartmentNodeHolder(getActivity()));
		return departmentRootNode;
	}

	/**
	 * A leaf for one employee. Its click looks up the full user by the employee's uid and branches
	 * the same way as onItemClick; an unknown uid does nothing.
	 */
	private TreeNode InitDepartmentUserNode(
			DepartmentUserEntity departmentUserEntity) {
		TreeNode childRootNode = new TreeNode(
				new DepartmentContactHolder.DepartmentContactItem(departmentUserEntity));
		childRootNode.setViewHolder(new DepartmentContactHolder(getActivity()));
		final ChatUserEntity employee = departmentUserEntity
				.getEmployeeEntity();
		childRootNode.setClickListener(new TreeNode.TreeNodeClickListener() {
			@Override
			public void onClick(TreeNode node, Object value) {
				UserInfoEntity user = mUserInfoDao.getUserInfoByUid(employee.getUid());

				if (user != null) {
					if (mCurrentGid.equals(user.getUid())) {
						Intent intent = new Intent(mContext, ContactDetailActivity.class);
						intent.putExtra("user", user);
						intent.putExtra("admin", isGroupAdmin);
						intent.putExtra("edit", true);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("user", ChatUserEntity.getChatUser(user));
						intent.putExtra("userInfo", user);
						intent.putExtra("edit", true);
						intent.putExtra("admin", isGroupAdmin);
						// Request code 2 makes onActivityResult switch MainActivity to tab 1.
						startActivityForResult(intent, 2);
					}
				}
			}
		});
		return childRootNode;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 部门树只在切换到部门页后才创建
		if (tView != null) {
			outState.putString("tState", tView.getSaveState());
		}
	}

	@Override
	public void initData() {
		// Only the department user list is requested here; the group user list is requested from
		// refreshContactList, notices or the retry action.
		mGroupId = PreferencesUtils.getInt(mContext, "current_group");
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mCommonPageView.init(CommonPageView.PageType.PAGE_LOADING);
		mCommonPageView.setPageLoading(getString(R.string.contact_loading_list));
		ViewGroup.LayoutParams params = mCursorView.getLayoutParams();
		params.width = mScreenWidth / 2;
		bmpW = (int) (mScreenWidth / 2);
		mCursorView.setLayoutParams(params);
		// Selects the name tab, which sets the text colours and places the cursor at offset 0.
		setTabSelectedStates(0);		
		getDepartmentUserList(mGroupId);
	}

	/**
	 * Shows the cached list first, then fetches the admin and the group's users. For example,
	 * group 12 with a cached admin uid equal to the user's own gid shows the manage entry and then
	 * requests users with status 5.
	 */
	private void refreshContactList() {
		mGroupId = PreferencesUtils.getInt(mContext, "current_group");
		initUserList();
		// A group id of 0 or less is treated as no current group, and no request is made.
		if (mGroupId <= 0) {
			showLoadingError();
		} else {
			// Admin state is cleared first because the previous group's admin status no longer
			// applies.
			mContactManager.setVisibility(View.GONE);
			isGroupAdmin = false;
			String adminId = mGroupDao.getGroupAdminUserGid(mGroupId);
			String gid = PreferencesUtils.getString(mContext, "gid", "");
			if (TextUtils.isEmpty(adminId)) {
				getGroupAdmin(mGroupId);
			} else {
				adapter.setGroupAdmin(adminId);
				if (adminId.equals(gid)) {
					mContactManager.setVisibility(View.VISIBLE);
					isGroupAdmin = true;
				}
			}
			getGroupUserList(mGroupId, 5);
		}
	}

	private void initUserList() {
		// When the table has no users for this group, the common page is shown in whatever state
		// it currently holds, loading or error.
		List<UserInfoEntity> list = mUserInfoDao.getAllUserByCompanyNo(mGroupId);
		if (list != null && list.size() != 0) {
			adapter.refreshData(list);
			showCommonPage(false);
		} else {
			showCommonPage(true);
		}
	}
	
	
	/**
	 * Builds root, then the expanded company node, then the root departments, each filled
	 * recursively. When the group is not in the table, the tree holds only an empty root.
	 */
	private void initDepartmentUserTreeView() {
		ViewGroup containerView = contact_department_view;
		root = TreeNode.root();

		int companyId = PreferencesUtils.getInt(mContext, "current_group");
		GroupEntity ge = mGroupDao.getDataById(companyId);
		if (ge != null) {
			TreeNode companyRootNode = InitDepartmentNode(ge.getName());
			companyRootNode.setExpanded(true);

			List<DepartmentEntity> departmentList = mDepartmentDao.getRootDepartmentList(companyId);
			if ((departmentList != null) && (departmentList.size() > 0)) {
				for (int i = 0; i < departmentList.size(); i++) {

					DepartmentEntity departmentEntity = departmentList.get(i);

					TreeNode childTreeNode = InitDepartmentNode(departmentEntity);
					companyRootNode.addChild(childTreeNode);

					initChildDepartmentNode(childTreeNode, departmentEntity.getId());
				}
			}
			root.addChild(companyRootNode);
		}

		// A new tree view is appended to the container on each build, which is why refreshTreeView
		// clears the container first.
		tView = new AndroidTreeView(getActivity(), root);
		tView.setDefaultAnimation(true);
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);
		containerView.addView(tView.getView());

		// The state saved in the bundle from onCreateView is applied again on every rebuild, not
		// only the first one.
		if (savedInstanceState != null) {
			String state = savedInstanceState.getString("tState");
			if (!android.text.TextUtils.isEmpty(state)) {
				tView.restoreState(state);
			}
		}
	}
	
	private void refreshTreeView()
	{
		 tView = null;
		ViewGroup containerView = contact_department_view;
		// Without this step each rebuild would stack another tree under the previous ones.
		containerView.removeAllViews();
		initDepartmentUserTreeView();
	}

	private void initChildDepartmentUserNode(TreeNode node, int departmentId) {
		List<DepartmentUserEntity> departmentUserList = mDepartmentUserDao
				.getEmployeesByDepartmentId(departmentId);
		if ((departmentUserList != null) && (departmentUserList.size() > 0)) {
			for (int i = 0; i < departmentUserList.size(); i++) {
				DepartmentUserEntity departmentUserEntity = departmentUserList
						.get(i);
				TreeNode childTreeNode = InitDepartmentUserNode(departmentUserEntity);
				node.addChild(childTreeNode);
			}
		}
	}

	/**
	 * Depth-first: every subdepartment subtree is added before the department's own employees, so
	 * under each node the departments list first and the people after them.
	 */
	private void initChildDepartmentNode(TreeNode node, int departmentId) {
		List<DepartmentEntity> departmentList = mDepartmentDao
				.getChildrenListByParentId(departmentId);
		if ((departmentList != null) && (departmentList.size() > 0)) {
			for (int i = 0; i < departmentList.size(); i++) {
				DepartmentEntity departmentEntity = departmentList.get(i);
				TreeNode childTreeNode = InitDepartmentNode(departmentEntity);
				node.addChild(childTreeNode);
				initChildDepartmentNode(childTreeNode, departmentEntity.getId());
			}
		}
		// This runs for every department node, including those with no subdepartments.
		initChildDepartmentUserNode(node, departmentId);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.contact_head_bt_search:
			// The 2 passed to SearchActivity.launch is the search mode used for contacts.
			SearchActivity.launch(2, getActivity());
			break;
		case R.id.contact_head_bt_add:
			Intent intent2 = new Intent(mContext, ContactAddActivity.class);
			// The group id and the user's real name are passed to the add screen.
			intent2.putExtra("companyId", mGroupId);
			intent2.putExtra("mRealName", mUserInfo.getRealName());
			startActivity(intent2);
			break;
		case R.id.contact_tab_name:
			setTabSelectedStates(0);
			contact_department_view.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case R.id.contact_tab_department:
			setTabSelectedStates(1);
			contact_department_view.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);			
			// The tree is rebuilt on every selection of the tab, so it picks up rows that refresh
			// has stored since the last build.
			refreshTreeView();
			break;
		case R.id.contact_manager_layout:
			Intent intent = new Intent(mContext, ContactManagerActivity.class);
			intent.putExtra("companyId", mGroupId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Only indexes 0 and 1 set the selected states; any other value still updates mCurrentIndex
	 * and moves the cursor.
	 */
	private void setTabSelectedStates(int index) {
		mCurrentIndex = index;
		setTabTextColorChanged(index);
		moveCursor(index);
		switch (index) {
		case 0:
			mTvName.setSelected(true);
			mTvDepartment.setSelected(false);
			break;
		case 1:
			mTvName.setSelected(false);
			mTvDepartment.setSelected(true);
			break;
		}
	}

	/**
	 * 更改字体颜色
	 * 
	 * @param currIndex
	 */
	private void setTabTextColorChanged(int currIndex) {
		switch (currIndex) {
		case 0:
			mTvName.setTextColor(getResources().getColor(R.color.green));
			mTvDepartment.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 1:
			mTvName.setTextColor(getResources().getColor(R.color.gray));
			mTvDepartment.setTextColor(getResources().getColor(R.color.green));
			break;
		}
	}

	/**
	 * 移动游标
	 * 
	 * @param index
	 *            页card
	 */
	private void moveCursor(int index) {
		// With bmpW 540 on a 1080-pixel screen, moving from tab 0 to tab 1 animates from x 0 to x
		// 540. currentPage is updated afterwards so the next move starts from 540.
		Animation animation = new TranslateAnimation(bmpW * currentPage, bmpW * index, 0, 0);
		currentPage = index;
		// Without setFillAfter the cursor would jump back to its layout position when the
		// animation ends.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		mCursorView.startAnimation(animation);
	}

	
    /**
     * EventBus calls this on the main thread. A local GROUP_JOIN_AGREE, a remote exit application,
     * an approved exit or a contact update reloads the members of mGroupId.
     */
    public void onEventMainThread(NoticeEvent event) {
		if (event != null) {
			switch (event.getNoticeType()) {
			case TYPE_NOTICE:
				Object obj = event.getEntity();
				if (obj != null && obj instanceof NoticeEntity) {
					NoticeEntity notice = (NoticeEntity) obj;
					if (event.isLocalMsg()) {
						if (notice.getNoticeId() == NoticeEntity.DetailNoticeType.GROUP_JOIN_AGREE) {
							getGroupUserList(mGroupId, 5);
						}
					} else {
						if (notice.getNoticeId() == NoticeEntity.DetailNoticeType.GROUP_EXIT_APPLY
								|| notice.getNoticeId() == NoticeEntity.DetailNoticeType.GROUP_EXIT_ADMIN_AGREE) {
							getGroupUserList(mGroupId, 5);
						} else if (notice.getNoticeId() == NoticeEntity.DetailNoticeType.GROUP_EXIT_GROUP
								&& mGroupId == (int) notice.getExtId()) {
							getGroupUserList((int) notice.getExtId(), 5);
							// The manage entry is shown before the admin reply arrives; refresh
							// then sets isGroupAdmin if the admin uid matches.
							mContactManager.setVisibility(View.VISIBLE);
							getGroupAdmin((int) notice.getExtId());
						}
					}
				}
				break;
			case TYPE_CONTACT_UPDATE:
				getGroupUserList(mGroupId, 5);
				break;
			}
		}
	}

	/**
	 * 显示加載頁面
	 * 
	 * @param flag
	 */
	private void showCommonPage(boolean flag) {
		// true hides the content and shows the loading or error page; false does the reverse.
		if (flag) {
			mCommonPageView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
		} else {
			mCommonPageView.setVisibility(View.GONE);
			mContentView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 显示获取用户列表出错
	 */
	private void showLoadingError() {
		// The retry action requests the users again with status 5 and switches the page back to
		// the loading message.
		showCommonPage(true);
		mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
		mCommonPageView.setPageError(getString(R.string.contact_not_have_contact),
				getString(R.string.loading_again), new CommonPageView.OnSettingClickListener() {
					@Override
					public void onClick() {
						getGroupUserList(mGroupId, 5);
						mCommonPageView.init(CommonPageView.PageType.PAGE_LOADING);
						mCommonPageView.setPageLoading(getString(R.string.contact_loading_list));
					}
				});
	}

	/**
	 * 获取群组查询列表
	 * 
	 * @param companyNo
	 *            群组id
	 **/
	private void getGroupUserList(int companyNo, int status) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext,
				"access_token", ""));
		params.put("company_no", "" + companyNo);
		params.put("page_index", "1");
		params.put("page_size", "100");
		params.put("status", "" + status);

		// The status and group id travel with the task as its task parameters, alongside the
		// request parameters.
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("type", status);
		map.put("groupId", companyNo);
		TaskEntity task = new TaskEntity(this);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_USER_LIST);
		MainService.addNewTask(task);
		showLogDebug("GroupJoinActivity getGroupUserList:" + params.toString());
		
		// Each user-list request also queues the department list and the department users, so
		// three tasks go out together.
		getDepartmentInfo(companyNo);
	}
	// 获取部门和部门员工
			private void getDepartmentInfo(int companyNo) {
				getDepartmentList(companyNo);
				getDepartmentUserList(companyNo);
			}

	/**
	 * 获取管理员信息
	 * 
	 * @param companyNo
	 */
	private void getGroupAdmin(int companyNo) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext,
				"access_token", ""));
		params.put("company_no", "" + companyNo);
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO);
		MainService.addNewTask(task);
		showLogDebug("ContactFragment getGroupAdmin:" + params.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are assumed to be UserInfoEntity rows; a null item does nothing.
		UserInfoEntity user = (UserInfoEntity) adapter.getItem(position);
		if (user != null) {
			// The user's own entry opens an editable detail screen; any other contact opens a chat
			// with request code 2.
			if (mCurrentGid.equals(user.getUid())) {
				Intent intent = new Intent(mContext, ContactDetailActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("admin", isGroupAdmin);
				intent.putExtra("edit", true);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("user", ChatUserEntity.getChatUser(user));
				intent.putExtra("userInfo", user);
				intent.putExtra("edit", true);
				intent.putExtra("admin", isGroupAdmin);
				startActivityForResult(intent, 2);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, and resultCode and data are ignored: any return from
		// the chat switches MainActivity to tab 1.
		if (requestCode == 2) {
			((MainActivity) getActivity()).setTabIndex(1);
		}
	}
	
	
	
	/**
	 * 获取群组下部门列表
	 * 
	 * @param companyNo
	 *            群组id
	 **/
	private void getDepartmentList(int companyNo) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext,
				"access_token", ""));
		params.put("company_no", "" + companyNo);
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_DEPARTMENT_GET_LIST);
		MainService.addNewTask(task);
	}

	/**
	 * 获取公司下用户列表
	 * 
	 * @param companyNo
	 *            公司群组id
	 **/
	private void getDepartmentUserList(int companyNo) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext,
				"access_token", ""));
		params.put("company_no", "" + companyNo);

		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_DEPARTMENT_USER_LIST);
		MainService.addNewTask(task);		
	}
}
