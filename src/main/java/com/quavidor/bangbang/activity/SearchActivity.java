/*
 * Search screen whose mode, and with it the hint, adapter, query and tap action, is set by the
 * "type" extra passed to launch. Each change in the search box triggers a local database query.
 * The results fill the list, or the "no result" page is shown instead. Tapping a contact opens its
 * detail page, tapping a message opens its chat, and tapping a schedule task opens its detail
 * screen for a result. In schedule mode, the edited task is handed back through the shared
 * MainApplication.store map and the result Bundle that finish attaches.
 */
package com.quavidor.bangbang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleTaskDeitailActivity;
import com.quavidor.bangbang.activity.chat.ChatActivity;
import com.quavidor.bangbang.activity.contact.ContactDetailActivity;
import com.quavidor.bangbang.adapter.ContactListAdapter;
import com.quavidor.bangbang.adapter.MsgSearchAdapter;
import com.quavidor.bangbang.adapter.ScheduleListAdapter;
import com.quavidor.bangbang.db.DaoHelper;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.db.dao.LocalMsgDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.PreferencesUtils;

import java.util.List;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Read from the intent in onCreate before initData, which switches on it; -1 if the extra is
	 * absent.
	 */
	private int type = -1;// 搜索类型：1为任务，2为联系人，3为消息，4为日程中任务

	private View mSearchHead;
	private View mSearchContent;
	private ImageButton mBtBack;// 返回键
	private ImageButton mBtDelete;// 删除键
	private EditText mEtSearch;// 搜索框
	private CommonPageView mCommonPage;// 没有搜索结果时显示
	private ListView mListView;// 显示搜索结果

	/**
	 * Holds the adapter that initData chose for the current type; onItemClick casts its items to
	 * the matching entity class.
	 */
	private BaseArrayListAdapter mAdapter;// 列表适配器
	private ScheduleListAdapter mScheduleAdapter;

	private UserInfoDaoI userDao;
	private LocalMsgDaoI localMsgDao;
	private ChatUserDaoI mChatUserDao;
	private GroupDaoI mGroupDao;

	/**
	 * Created only in schedule mode; finish returns it to the caller with the isChanged flag and
	 * the store key.
	 */
	private Bundle mBundle;// 数据传递

	public static final int TYPE_SEARCH_TASK = 1;// 任务搜索
	public static final int TYPE_SEARCH_CONTACT = 2;// 联系人搜索
	public static final int TYPE_SEARCH_MSG = 3;// 消息搜索
	public static final int TYPE_SEARCH_SCHEDULE_TASK = 4;// 日程中任务搜索

	/**
	 * 启动SearchActivity
	 * 
	 * @param type
	 * @param context
	 */
	public static void launch(int type, Context context) {
		// Put the type constant in the "type" extra, where onCreate reads it.
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userDao = MainApplication.getInstance().getUserDao();
		mGroupDao = MainApplication.getInstance().getGroupDao();
		localMsgDao = MainApplication.getInstance().getLocalMsgDao();
		mChatUserDao = MainApplication.getInstance().getChatUserDao();
		type = getIntent().getIntExtra("type", -1);
		setContentView(R.layout.activity_search);
		// initView must run first, because initData attaches listeners to the views it looks up.
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.contact_search_bt_back:
			finish();
			break;
		case R.id.contact_search_bt_delete:
			// Clearing the text fires the watcher's empty-text branch, which hides the list and
			// this button.
			mEtSearch.setText("");
			break;
		}
	}

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
	}

	@Override
	public void initView() {
		mSearchHead = findViewById(R.id.search_layout_head);
		mSearchContent = findViewById(R.id.search_layout_list);
		mBtBack = (ImageButton) findViewById(R.id.contact_search_bt_back);
		mBtDelete = (ImageButton) findViewById(R.id.contact_search_bt_delete);
		mEtSearch = (EditText) findViewById(R.id.contact_search_et_text);
		mCommonPage = (CommonPageView) findViewById(R.id.common_page);
		mListView = (ListView) findViewById(R.id.common_listview);
	}

	@Override
	public void initData() {
		mListView.setOnItemClickListener(this);
		mBtBack.setOnClickListener(this);
		mBtDelete.setOnClickListener(this);
		mEtSearch.addTextChangedListener(watcher);
		// Set up once as an error page with the "no result" text; the search methods only change
		// its visibility.
		mCommonPage.init(CommonPageView.PageType.PAGE_ERROR);
		mCommonPage.setPageError(getString(R.string.search_no_result), null,
				null);
		switch (type) {
		case TYPE_SEARCH_TASK:
			mEtSearch.setHint(getString(R.string.search_task));
			break;
		case TYPE_SEARCH_CONTACT:
			mEtSearch.setHint(getString(R.string.search_contact));
			mAdapter = new ContactListAdapter(this);
			break;
		case TYPE_SEARCH_MSG:
			mEtSearch.setHint(getString(R.string.search_msg));
			mAdapter = new MsgSearchAdapter(this);
			break;
		case TYPE_SEARCH_SCHEDULE_TASK:
			mEtSearch.setHint(getString(R.string.search_canlender));
			mBundle = new Bundle();
			// Starts as unchanged, so a caller that finishes this screen without editing sees
			// isChanged false.
			mBundle.putBoolean("isChanged", false);
			mAdapter = new ScheduleListAdapter(this);
			((ScheduleListAdapter) mAdapter).setShowTitle(false);
			break;
		}
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 获取搜索结果
	 * 
	 * @param text
	 */
	private void getSearchResult(String text) {
		// Switches to the white results background before any query so the results show clearly.
		setBackground(true);
		switch (type) {
		case TYPE_SEARCH_TASK:

			break;
		case TYPE_SEARCH_CONTACT:
			List<UserInfoEntity> list = userDao.getEmployeeByName(0, text);
			if (list != null && list.size() != 0) {
				mCommonPage.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.refreshData(list);
			} else {
				mAdapter.clear();
				mCommonPage.setVisibility(View.VISIBLE);
			}
			break;
		case TYPE_SEARCH_MSG:
			// Matching is done on message content by the local message DAO.
			List<LocalMsgEntity> list2 = localMsgDao.getMessageByContent(text);
			setBackground(true);
			if (list2 != null && list2.size() != 0) {
				// Fills in the sender's name and avatar on each message before the adapter draws
				// them.
				getUserInfo(list2);
				mCommonPage.setVisibility(View.GONE);
			} else {
				mAdapter.clear();
				mCommonPage.setVisibility(View.VISIBLE);
			}
			mListView.setVisibility(View.VISIBLE);
			mAdapter.refreshData(list2);
			break;
		case TYPE_SEARCH_SCHEDULE_TASK:
			// Searches schedule tasks by title through DaoHelper, not through a DAO field.
			List<ScheduleTaskEntity> list4 = DaoHelper.getTaskListByTitle(
					getApplicationContext(), text);

			setBackground(true);
			if (list4 != null && list4.size() != 0) {
				mCommonPage.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.refreshData(list4);

			} else {
				mAdapter.clear();
				mCommonPage.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}

			break;
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param list
	 */
	private void getUserInfo(List<LocalMsgEntity> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				LocalMsgEntity entity = list.get(i);
				ChatUserEntity user = mChatUserDao.getDataById(entity
						.getChatUser());
				if (user != null) {
					entity.setHeadImg(user.getHeadPic());
					entity.setMsgUserName(user.getRealName());
				} else {
					UserInfoEntity localUser = userDao.getDataByXmppId(entity
							.getChatUser());
					if (localUser != null) {
						entity.setHeadImg(localUser.getHeadPic());
						entity.setMsgUserName(localUser.getRealName());
					}
				}
			}
		}
	}

	/**
	 * 设置背景
	 * 
	 * @param visable
	 */
	private void setBackground(boolean visable) {
		// true gives the white results background; false restores the "#80000000" colour and hides
		// the no-result page, which is used when the box is cleared.
		if (visable) {
			mSearchContent.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			mSearchContent.setBackgroundColor(Color.parseColor("#80000000"));
			mCommonPage.setVisibility(View.GONE);
		}
	}

	/**
	 * 搜索栏输入监听
	 */
	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The box is treated as cleared only when no text remains in it.
			if (s.length() == 0) {
				setBackground(false);
				mListView.setVisibility(View.GONE);
				mBtDelete.setVisibility(View.GONE);
			} else {
				mBtDelete.setVisibility(View.VISIBLE);
				// Text of spaces only passes the length check above, so after trim the query runs
				// with an empty string.
				String text = mEtSearch.getText().toString().trim();
				getSearchResult(text);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (type) {
		case TYPE_SEARCH_TASK:

			break;
		case TYPE_SEARCH_CONTACT:
			UserInfoEntity user = (UserInfoEntity) mAdapter.getItem(position);
			if (user != null) {
				// The contact's detail page opens in admin mode only when the admin gid of the
				// current group equals the saved gid; a null admin id gives false.
				int mGroupId = PreferencesUtils.getInt(this, "current_group");
				String adminId = mGroupDao.getGroupAdminUserGid(mGroupId);
				String gid = PreferencesUtils.getString(this, "gid", "");
				boolean isGroupAdmin = adminId != null && adminId.equals(gid);
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("admin", isGroupAdmin);
				startActivity(intent);
				finish();
			}
			break;
		case TYPE_SEARCH_MSG:
			LocalMsgEntity msg = (LocalMsgEntity) mAdapter.getItem(position);
			if (msg != null) {
				ChatUserEntity chatUser = mChatUserDao.getDataById(msg
						.getChatUser());
				// With no chat-user row for the sender, the tap does nothing and the screen stays
				// open.
				if (chatUser != null) {
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("user", chatUser);
					startActivity(intent);
					finish();
				}
			}
			break;
		case TYPE_SEARCH_SCHEDULE_TASK:
			// The task travels through MainApplication.store under "task_entity", and only the key
			// goes in the bundle. Request code 1 is matched in onActivityResult.
			ScheduleTaskEntity entity = (ScheduleTaskEntity) mAdapter
					.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("name", "task_entity");
			MainApplication.store.put("task_entity", entity);
			Intent intent = new Intent();
			intent.setClass(this, ScheduleTaskDeitailActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the detail screen reports a change, this takes the edited task from the store under
		// the returned key. It republishes the task under "task_entity", marks mBundle changed,
		// and finishes so the caller receives it.
		if (data != null) {
			switch (requestCode) {
			case 1:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					if (bundle.getBoolean("isChanged")) {
						ScheduleTaskEntity entity = (ScheduleTaskEntity) ((MainApplication) getApplication()).store
								.get(bundle.get("name"));
						((MainApplication) getApplication()).store
								.remove(bundle.get("name"));
						mBundle.putBoolean("isChanged", true);
						mBundle.putString("name", "task_entity");
						// Any older "task_entity" entry is removed before the updated task is
						// stored under that key.
						if (((MainApplication) getApplication()).store
								.containsKey("task_entity")) {
							((MainApplication) getApplication()).store
									.remove("task_entity");
						}
						((MainApplication) getApplication()).store.put(
								"task_entity", entity);
						finish();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		// Back, item taps and onActivityResult all leave through here. In schedule mode the caller
		// always receives mBundle with RESULT_CANCELED, so it must read isChanged from the data
		// rather than from the result code.
		if (type == TYPE_SEARCH_SCHEDULE_TASK) {
			Intent intent = new Intent();
			intent.putExtras(mBundle);
			setResult(RESULT_CANCELED, intent);
		}
		super.finish();
	}
}
