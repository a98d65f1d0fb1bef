/*
 * Hosts the app's main screen: four bottom tab buttons that swap fragments inside one frame, plus
 * startup work for chat login, push registration and update checks. onCreate finds the views,
 * subscribes to notice events, starts the XMPP login, handles a notification-launch intent and
 * binds the Getui client id to the current user. setTabSelectedStates is the one path for
 * switching tabs: it creates each tab's fragment on first use, hides the rest and records the
 * choice in currentTab, which getCurrentFragment reads back. Background requests report their
 * results to refresh, keyed by task id.
 */
package com.quavidor.bangbang.activity.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.db.dao.LocalMsgDaoI;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.UpdateVersionEntity;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.LoginService;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.CheckUpdataUtils;
import com.quavidor.bangbang.view.dialog.SettingUpdateDialog;
import com.quavidor.bangbang.xmpp.XmppLoginTask;
import com.quavidor.lib.activity.BaseFragmentActivity;
import com.quavidor.lib.event.NetStateChangeEvent;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.task.UserTask;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: MainActivity 
 * @Description:  主页面
 */
public class MainActivity extends BaseFragmentActivity {

	//获取fragment
	private FragmentManager fragmentManager;
	private Fragment homeFragment;
	private Fragment appCenterFragment;
	private Fragment friendFragment;
	private Fragment settingFragment;
	
	private int keyTime = 0;
	
	/**
	 * Active tab number, 1 to 4 once initData has run; while it is still 0, getCurrentFragment
	 * falls back to the home fragment.
	 */
	private int currentTab = 0;
	
	/**
	 * Told about every switch before the fragment transaction begins, and receives the same 1 to 4
	 * index the tabs use.
	 */
	private OnTabChangedListener mTabChangedListener;
	
	private FrameLayout mFrameLayout; 
	private RelativeLayout mRlHome;
	private RelativeLayout mRlAppCenter;
	private RelativeLayout mRlFriends;
	private RelativeLayout mRlSetting;
	private TextView mHomeLabel;
	private TextView mAppCenterLabel;
	private TextView mFriendsLable;
	private TextView mSettingLable;
	
	private ImageView mHomeBadge;
	private ImageView mSettingBadge;
	
	//判断是否消息通知打开的界面
	private boolean isFromNotify = false;
	
	//群组是否变化
	public boolean isGroupChanged = false;
	
	private SettingUpdateDialog mUpdateDialog;
	
	private LocalMsgDaoI msgDB;
	
	/**
	 * Callback for objects that need to follow tab switches; register it with
	 * setmTabChangedListener.
	 */
	public interface OnTabChangedListener {

		public void onTabSelected(int position);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();
		
		// EventBus matches the handler by this method-name prefix and calls
		// onNoticeMessageMainThread on the UI thread; onDestroy unregisters the same event type.
		EventBus.getDefault().register(this, "onNoticeMessage", NoticeEvent.class);
		msgDB = MainApplication.getInstance().getLocalMsgDao();
		
		// -1 is the default when the extra is missing, so any other value means the screen was
		// opened by tapping a notification.
		int userId = getIntent().getIntExtra("userId",-1);
		if( userId != -1 ){
			isFromNotify = true;
		}
		
		// initView must come first because initData attaches listeners to the layouts it finds and
		// selects the first tab.
		initView();
		initData();
		
		// Passes this activity as the listener; refresh logs codes -10 and -3 as login success and
		// failure.
		XmppLoginTask.startLoginTask(this,this);
		
		//检测是否处理额外点击通知数据
		processExtraData();
		
			LogUtils.d("Plusub_BaseFragmentActivity", "initializing Getui sdk...");
			//个推初始化
			PushManager.getInstance().initialize(this.getApplicationContext());
			String clientId = PushManager.getInstance().getClientid(this);
			LogUtils.d("Plusub_BaseFragmentActivity", "个推clientId：" + clientId);
			// The client id can still be empty if the push SDK has not registered yet, and then no
			// alias binding is sent.
			if (!TextUtils.isEmpty(clientId)) {
				Integer userNo = MainApplication.getInstance().getCurrentUserInfo().getXmppId();
				bindAlias(clientId, userNo);
				
				//处理gid有变化
				GroupDaoI mGroupDao = MainApplication.getInstance().getGroupDao();
				List<GroupEntity> groups = mGroupDao.getGroupListByGid(PreferencesUtils.getString(this, "gid", ""));
				if (groups != null && groups.size() > 0) {
					List<Tag> tags = new ArrayList<Tag>(); 
					for (GroupEntity tmp : groups) {
						Tag tag = new Tag();
						tag.setName(tmp.getId()+"");
						tags.add(tag);
					}
				}
			}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that processExtraData reads the new extras and not the
		// ones from the first launch.
		setIntent(intent);
		processExtraData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this, NoticeEvent.class);
	}
	
	private void processExtraData(){
		int userId = getIntent().getIntExtra("userId",-1);
		// Runs only for intents that carry a userId extra, and restarts the XMPP login only when
		// MainService reports it is not running.
		if( userId != -1 ){
			if(!MainService.xmppIsRun){
				XmppLoginTask.startLoginTask(this,this);
			}
			startActivity(MainActivity.class);
		}
	}
	
	public void onNoticeMessageMainThread(NoticeEvent event){
		if(null != event){
			switch (event.getNoticeType()) {
			case TYPE_MSG:
			case TYPE_MSG_NUM:
				// A count of 0 hides the home tab's badge and any other count shows it; other
				// notice types leave the badge unchanged.
				if(event.getUnreadedMsgCount() == 0){
					mHomeBadge.setVisibility(View.GONE);
				}else{
					mHomeBadge.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onNetStateChangedMainThread(NetStateChangeEvent event) {
		// When the flag is set and the network comes back, the login service is started once and
		// the flag is cleared, so later reconnects do not log in again.
		boolean isOutLineLogin = PreferencesUtils.getBoolean( getApplicationContext(), "is_outline_login", false);
		if( event.isNetState() ){
			showLogDebug("[MainActivity]onNetStateChangedMainThread net is ok");
			if( isOutLineLogin ){
				// login service
				LoginService.startService( this, "login");
				PreferencesUtils.putBoolean( getApplicationContext(), "is_outline_login", false);;
			}
		}
	}
	
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// msg.what holds the id of the task that finished, and each case handles the result of one
		// kind of request.
		switch (msg.what) {
		case -10:
			//登录成功
			LogUtils.d("Plusub_BaseFragmentActivity", "MainActivity xmpp login success");
			break;

		case -3:
			//登录失败
			LogUtils.e("Plusub_BaseFragmentActivity", "MainActivity xmpp login fail");
			break;
			
		case RequestTaskConstant.TASK_SETTING_UPDATA_VERSION:
			UpdateVersionEntity entity = (UpdateVersionEntity) msg.obj;
			if (entity != null && entity.isOk()) {
				String mVerName = entity.getVersion();
				String mVerSize = entity.getSize();
				String mVerInfo = entity.getInfo();
				final String mVerLink = entity.getLink();
				// The dialog appears only when the server's version name is not the one already
				// installed, as judged by CheckUpdataUtils.
				if (!CheckUpdataUtils.isLatestVersion(getApplicationContext(), mVerName) ) {
					showUpdateVersion(mVerName, mVerSize, mVerInfo, mVerLink);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		mFrameLayout = (FrameLayout) findViewById(R.id.main_tab_frame);
		
		mRlHome = (RelativeLayout) findViewById(R.id.main_tab_layout_1);
		// Each tab container includes the same item layout, so its label and badge are looked up
		// inside that container and not in the whole activity.
		mHomeLabel = (TextView) mRlHome.findViewById(R.id.main_tab_item_label);
		mHomeBadge = (ImageView) mRlHome.findViewById(R.id.main_tab_item_badge);
		mRlAppCenter = (RelativeLayout) findViewById(R.id.main_tab_layout_2);
		mAppCenterLabel = (TextView) mRlAppCenter.findViewById(R.id.main_tab_item_label);
		
		mRlFriends = (RelativeLayout) findViewById(R.id.main_tab_layout_3);
		mFriendsLable = (TextView) mRlFriends.findViewById(R.id.main_tab_item_label);
		mRlSetting = (RelativeLayout) findViewById(R.id.main_tab_layout_4);
		mSettingLable = (TextView) mRlSetting.findViewById(R.id.main_tab_item_label);
		
		mSettingBadge = (ImageView) mRlSetting.findViewById(R.id.main_tab_item_badge);
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		
		mRlHome.setOnClickListener(this);
		mRlAppCenter.setOnClickListener(this);
		mRlFriends.setOnClickListener(this);
		mRlSetting.setOnClickListener(this);
		
		mRlHome.setSelected(true);
		
		// Setting 1 before the switch makes getCurrentFragment return the home fragment, which is
		// still null here, so no onPause is called on the first selection.
		currentTab = 1;
		
		setTabSelectedStates(currentTab);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_layout_1:
			setTabSelectedStates(1);
			break;
		case R.id.main_tab_layout_2:
			setTabSelectedStates(2);
			break;
		case R.id.main_tab_layout_3:
			setTabSelectedStates(3);
			break;
		case R.id.main_tab_layout_4:
			setTabSelectedStates(4);
			break;

		default:
			break;
		}
	}
	
	
	public void setTabIndex( int index ){
		// Only 1 to 4 are accepted; any other index is ignored and the current tab stays.
		if( index > 0 && index < 5 )
			setTabSelectedStates(index);
	}

	/**
	 * 切换到指定标签页，并更新各按钮的选中状态
	 * @param index 标签页序号，1-4
	 */
	private void setTabSelectedStates(int index) {
		if(null !=mTabChangedListener){
			mTabChangedListener.onTabSelected(index);
		}
		// Steps run in this order: pause the visible fragment, hide every created fragment, then
		// add or show the chosen one. Hiding and showing do not move a fragment through its
		// lifecycle, so onPause and onResume are called directly.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if( getCurrentFragment() != null )
			getCurrentFragment().onPause();
		hideFragments(transaction);
		switch (index) {
		case 1:
			mRlHome.setSelected(true);
			mRlAppCenter.setSelected(false);
			mRlFriends.setSelected(false);
			mRlSetting.setSelected(false);
			// Each tab's fragment is built once by FragmentFactory and then kept, so going back to
			// a tab shows the same instance with its state.
			if (homeFragment == null) {
				homeFragment = FragmentFactory.getInstanceByIndex(index);
				transaction.add(R.id.main_tab_frame, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
			homeFragment.onResume();
			break;
		case 2:
			mRlHome.setSelected(false);
			mRlAppCenter.setSelected(true);
			mRlFriends.setSelected(false);
			mRlSetting.setSelected(false);
			
			if (appCenterFragment == null) {
				appCenterFragment = FragmentFactory.getInstanceByIndex(index);
				transaction.add(R.id.main_tab_frame, appCenterFragment);
			} else {
				transaction.show(appCenterFragment);
			}
			appCenterFragment.onResume();
			break;
		case 3:
			mRlHome.setSelected(false);
			mRlAppCenter.setSelected(false);
			mRlFriends.setSelected(true);
			mRlSetting.setSelected(false);
			
			if (friendFragment == null) {
				friendFragment = FragmentFactory.getInstanceByIndex(index);
				transaction.add(R.id.main_tab_frame, friendFragment);
			} else {
				transaction.show(friendFragment);
			}
			friendFragment.onResume();
			break;
		case 4:
			mRlHome.setSelected(false);
			mRlAppCenter.setSelected(false);
			mRlFriends.setSelected(false);
			mRlSetting.setSelected(true);
			
			if (settingFragment == null) {
				settingFragment = FragmentFactory.getInstanceByIndex(index);
				transaction.add(R.id.main_tab_frame, settingFragment);
			} else {
				transaction.show(settingFragment);
			}
			settingFragment.onResume();
			break;
		default:
			break;
		}
		// Allowing state loss lets a switch still go through after the activity has saved its
		// state, for example when setTabIndex is called late.
		transaction.commitAllowingStateLoss();
		// Updated only after the commit, so the next switch pauses this tab's fragment.
		currentTab = index;
	}	
	
	private void hideFragments(FragmentTransaction transaction) {
		if ( null != homeFragment)
			transaction.hide(homeFragment);
		if ( null != appCenterFragment)
			transaction.hide(appCenterFragment);
		if ( null != friendFragment)
			transaction.hide(friendFragment);
		if ( null != settingFragment)
			transaction.hide(settingFragment);
	}
	
	public Fragment getCurrentFragment(){
		Fragment mCurrentFragment;
		switch (currentTab) {
		case 1:
			mCurrentFragment = homeFragment;
			break;
		case 2:
			mCurrentFragment = appCenterFragment;
			break;
		case 3:
			mCurrentFragment = friendFragment;
			break;
		case 4:
			mCurrentFragment = settingFragment;
			break;
		default:
			mCurrentFragment = homeFragment;
			break;
		}
		return mCurrentFragment;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing the activity; other
		// keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按home键效果,后台运行
			moveTaskToBack(true);
			return true;
		}
		return false;
	}

	public void setmTabChangedListener(OnTabChangedListener mTabChangedListener) {
		this.mTabChangedListener = mTabChangedListener;
	}
	
	@SuppressLint("NewApi")
	private void checkUpdate() {
		// API 11 and later run the task on the shared thread pool so it does not wait behind other
		// serial tasks; older versions use plain execute.
		if(Build.VERSION.SDK_INT >= 11){
			new CheckUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Boolean[] {});
		}else{
			new CheckUpdateTask().execute(new Boolean[] {});
		}
	}

	private class CheckUpdateTask extends UserTask<Boolean, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Only queues the request; the answer comes back later through refresh under
			// TASK_SETTING_UPDATA_VERSION, so there is no value to return here.
			sendUpdate();
			return null;
		}

	}
	
	private void showUpdateVersion(String mVerName, String mVerSize, String mVerInfo, final String mVerLink) {
		mUpdateDialog = new SettingUpdateDialog(this);
		mUpdateDialog.setTitle(getString(R.string.setting_find_newest_version));
		mUpdateDialog.setVersionName(getString(R.string.setting_newest_version) + mVerName);
		// The size string gets "MB" appended, so a size of "12.5" is shown as the label text
		// followed by "12.5MB".
		mUpdateDialog.setVersionSize(getString(R.string.setting_newest_size) + mVerSize + "MB");
		mUpdateDialog.setVersionInfo(mVerInfo);
		mUpdateDialog.setButton1(getString(R.string.setting_update_later),
				new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mUpdateDialog.dismiss();
				}
		});
		mUpdateDialog.setButton2(getString(R.string.setting_update_now),
				new android.content.DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mUpdateDialog.dismiss();
					// Starts the download from the link that came in the server's update answer.
					CheckUpdataUtils.update(getApplication(), mVerLink);
				}
		});
		mUpdateDialog.show();
	}
	
	private void sendUpdate(){
		RequestParams params = new RequestParams();
		// The task carries this activity, whose refresh handles the reply to the version request.
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SETTING_UPDATA_VERSION);	
		MainService.addNewTask(task);
		showLogDebug("[sendUpdate]" + params.toString());
	}
	
	private void bindAlias(String clientId, int userNo){
		RequestParams params = new RequestParams();
		params.put("client_id", clientId);
		// The user number is sent as text, client_type is always "1", and the access token is sent
		// as an empty string when none is stored.
		params.put("user_no", "" + userNo);
		params.put("client_type", "1");
		params.put("access_token", PreferencesUtils.getString(this, "access_token",""));
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_PUSH_BIND_ALIAS);	
		MainService.addNewTask(task);
		showLogDebug(params.toString());
	}
}
