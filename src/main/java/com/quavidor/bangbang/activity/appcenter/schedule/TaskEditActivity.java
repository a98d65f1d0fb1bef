/*
 * Lets the user create or edit a schedule task on a two-page pager, with a normal-task page and a
 * routine-task page, and returns the result through the application-wide store. onCreate reads an
 * optional "date" Calendar extra and an optional "name" store key. With a key, it takes the stored
 * entity out of the store, edits a copy in mTaskEntity and keeps the original in
 * mResultTaskEntity. Before mTaskEntity is checked, each fragment is asked to saveTask, and the
 * page being shown is asked to refreshData when the page changes. On confirm, the copy is
 * validated, copied into the original and stored under "task_entity" with isChanged true; cancel
 * and back return isChanged false.
 */
package com.quavidor.bangbang.activity.appcenter.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.fragment.NormalTaskFragment;
import com.quavidor.bangbang.activity.appcenter.schedule.fragment.RouteTaskFragment;
import com.quavidor.bangbang.adapter.TaskEditFragmentAdapter;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.activity.BaseFragmentActivity;
import com.quavidor.lib.util.TextUtils;
import com.quavidor.lib.view.ScrollViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 
 * @ClassName: TaskEditActivity 
 * @Description: 事务编辑界面，点击新建事务调用该Activity 
 */
public class TaskEditActivity extends BaseFragmentActivity {
	/**
	 * Working copy that is validated on confirm and only then copied into mResultTaskEntity, so
	 * cancelling leaves the original object's fields as they were.
	 */
	public ScheduleTaskEntity mTaskEntity;//编辑活动事务
	/**
	 * Holds the passed date as its own Calendar, taken before the minute rounding below, so it
	 * keeps the unrounded time.
	 */
	public Calendar currentTime;//传递来活动的时间

	private HeaderLayout mHeaderLayout;
	private TextView mRouteTab;
	private TextView mNormalTab;
	private ScrollViewPager mViewPager;
	private List<BaseFragment> fragmentList;

	private int mCursorPosition;
	private ImageView mCursor;

	/**
	 * Object that goes into the store on save; when editing, it is the same instance read from the
	 * store, so its fields are overwritten in place.
	 */
	private ScheduleTaskEntity mResultTaskEntity;//最终返回的活动对象
	/**
	 * Store key of the task being edited; null marks a new task, and that is what decides below
	 * whether a default start and end are set.
	 */
	private String mStoreName;//传入事务在store中的键

	/**
	 * 
	 * 
	 * @Description:初始化活动成员 ，初始化栏目功能
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_edit);

		//获取传递来的时间，无则取得当前的系统时间
		Calendar mCurrentCalendar = (Calendar) this.getIntent().getSerializableExtra("date");
		if(mCurrentCalendar == null){
			mCurrentCalendar = Calendar.getInstance();
		}
		// Copies the time into a separate Calendar, so the rounding applied to mCurrentCalendar
		// later does not reach currentTime.
		currentTime = Calendar.getInstance();
		currentTime.setTime(mCurrentCalendar.getTime());
		//获取传递来的事务
		Bundle mBundle = getIntent().getExtras();
		// getExtras is null only when no extras were passed at all; a caller that sends just
		// "date" goes to the else branch and also gets a blank task.
		if(mBundle == null){
			mResultTaskEntity = new ScheduleTaskEntity();
			mTaskEntity = new ScheduleTaskEntity();
		}else{
			if(mBundle.getString("name")!=null ){
				//事务属性的对象存在
				mResultTaskEntity = (ScheduleTaskEntity)MainApplication.store.get(mBundle.getString("name"));
				mTaskEntity = new ScheduleTaskEntity(mResultTaskEntity);
				MainApplication.store.remove(mBundle.getString("name"));
				mStoreName = mBundle.getString("name");
			} else {
				//对象不存在，
				mResultTaskEntity = new ScheduleTaskEntity();
				mTaskEntity = new ScheduleTaskEntity();
			}
		}

		//默认事件结束日期为开始时间半个小时之后
		int min = mCurrentCalendar.get(Calendar.MINUTE);

		//添加优化：以为的时候为整半时，后续复制可以完美复制整半时
		if(min < 30){
			mCurrentCalendar.set(Calendar.MINUTE, 30);
		}else{
			mCurrentCalendar.set(Calendar.MINUTE, 0);
			mCurrentCalendar.add(Calendar.HOUR_OF_DAY, 1);
		}
		//设置开始时间
		if (mStoreName == null) {
			mTaskEntity.setStartCalendar(mCurrentCalendar);

			// This runs only for a new task; an existing task keeps its own start and end.
			// The end is half an hour after the rounded start: 30 * 60 * 1000 = 1,800,000 ms, so a
			// 10:30 start ends at 11:00.
			mTaskEntity.setEndTime_utc(mCurrentCalendar.getTimeInMillis() + (30 * 60 * 1000));
		}
		initView();
		initData();
	}

	/**
	 *
	 * 为功能注册各种事件，和初始化各种栏目对应的变量
	 */

	public void initView() {
		//为两个事件添加事件监听响应
		mHeaderLayout = (HeaderLayout) findViewById(R.id.common_head_layout);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
		mHeaderLayout.setMiddleTitle("新建事务");
		mHeaderLayout.setTitleLeftButtonAndRightButton(R.drawable.ic_delete, new HeaderLayout.onLeftImageButtonClickListener() {
			@Override
			public void onClick() {
				//取消对象的保存
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isChanged", false);
				intent.putExtras(bundle);
				TaskEditActivity.this.setResult(0, intent);
				TaskEditActivity.this.finish();
			}
		}, R.drawable.ic_ok, new HeaderLayout.onRightImageButtonClickListener() {
			@Override
			public void onClick() {
				//判断标题和时间是否合理 
				switch(mViewPager.getCurrentItem()){
				case 0:
					((NormalTaskFragment) fragmentList.get(0)).saveTask();
					break;
				case 1:
					((RouteTaskFragment)fragmentList.get(1)).saveTask();
					if(!mTaskEntity.isRoute()){
						
					}
					// For routine tasks only the hour and minute of start and end are compared; a
					// result of zero or more stops the save with a toast, before the general
					// checks run.
					long time=MyTimeUtils.compareHourAndMin(mTaskEntity.getStartTime_utc(), mTaskEntity.getEndTime_utc());
					if(mTaskEntity.isRoute()&&time>=0){
						showCustomToast("例行事务的开始时间不能小于等于结束时间");
						return;
					}
					break;
				}

				// Saving needs a non-empty title, non-empty start and end calendars, and a start
				// strictly before the end; equal times fail.
				if (!TextUtils.isEmpty(mTaskEntity.getTitle()) && !TextUtils.isEmpty(mTaskEntity.getStartCalendar()) && !TextUtils.isEmpty(mTaskEntity.getEndCalendar()) && mTaskEntity.getStartCalendar().compareTo(mTaskEntity.getEndCalendar()) < 0) {
					//满足结束事务结束时间大于开始时间，保存事务

					//超出描述的长度，则进行提示
					if(mTaskEntity.getDescription().length() > 249){
						showCustomToast("描述不能超过250个字符！");
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isChanged", true);
						bundle.putString("name", "task_entity");
						intent.putExtras(bundle);
						// Result code 0 is used for both save and cancel; callers tell them apart
						// only by isChanged.
						TaskEditActivity.this.setResult(0, intent);

						//将结果对象存储内存中存储
						if(((MainApplication)TaskEditActivity.this.getApplication()).store.containsKey("task_entity")) {
							((MainApplication)TaskEditActivity.this.getApplication()).store.remove("task_entity");
						}
						//将后来的事务对象来替换最初的事务对象
						mResultTaskEntity.copy(mTaskEntity);
						((MainApplication)TaskEditActivity.this.getApplication()).store.put("task_entity", mResultTaskEntity);
						//通知事务主界面进行更新
						EventBus.getDefault().post(new RefreshEvent(true,RefreshEvent.RefreshType.REFRESH_CANLENER_ADD));
						TaskEditActivity.this.finish();
					}
				} else {
					//满足结束事务开始时间大于结束时间的时候。
					if(TextUtils.isEmpty(mTaskEntity.getTitle())){
						showCustomToast("任务名不能为空");
					}else if(mTaskEntity.getStartCalendar().compareTo(mTaskEntity.getEndCalendar()) >= 0) {
						showCustomToast("起始时间不能比结束时间晚");
					}
				}
			}
		});

		mRouteTab = (TextView) findViewById(R.id.route_tab);
		mRouteTab.setOnClickListener(this);
		mRouteTab.setSelected(true);

		mNormalTab = (TextView) findViewById(R.id.normal_tab);
		mNormalTab.setOnClickListener(this);

		mCursor = (ImageView) findViewById(R.id.cursor);
		// The cursor is half the screen wide, one slot per tab; mScreenWidth comes from the base
		// activity.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		params.width = mScreenWidth/2;
		mCursor.setLayoutParams(params);

		mCursorPosition = 0;

		mViewPager = (ScrollViewPager) findViewById(R.id.viewpager);

		fragmentList = new ArrayList<BaseFragment>();
		fragmentList.add(new NormalTaskFragment());
		fragmentList.add(new RouteTaskFragment());

		mViewPager.setAdapter(new TaskEditFragmentAdapter(getSupportFragmentManager(), fragmentList));

		mViewPager.setCurrentItem(0);
		mViewPager.setLocked(true);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				// Slides the cursor from its last x offset to position times half the screen
				// width; on a 1080 px screen, page 1 moves it from 0 to 540. setFillAfter keeps it
				// at the end point, because the view itself is not moved.
				TranslateAnimation animation = new TranslateAnimation(mCursorPosition, mScreenWidth * position/2, 1.0f, 1.0f);
				mCursorPosition = mScreenWidth * position / 2;
				animation.setDuration(200);
				animation.setInterpolator(new LinearInterpolator());
				animation.setFillAfter(true);
				mCursor.startAnimation(animation);

				switch (position) {
				case 0:
					mRouteTab.setSelected(true);
					mNormalTab.setSelected(false);
					// Leaving a page saves that page's fields and refreshes the page now shown,
					// and the route flag follows the page.
					mTaskEntity.setRoute(true);
					((RouteTaskFragment)fragmentList.get(1)).saveTask();
					((NormalTaskFragment)fragmentList.get(0)).refreshData();
					break;
				case 1:
					mRouteTab.setSelected(false);
					mNormalTab.setSelected(true);
					mTaskEntity.setRoute(false);
					((NormalTaskFragment)fragmentList.get(0)).saveTask();
					((RouteTaskFragment)fragmentList.get(1)).refreshData();
					break;
				}
			}
		});
	}

	public void initData() {
		// Starts on page 0.
		setTabSelectedStates(0);
	}

	/**
	 * Tab click handler registered with setOnClickListener(this): normal_tab opens page 0 and
	 * route_tab opens page 1.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.normal_tab:
			setTabSelectedStates(0);
			break;
		case R.id.route_tab:
			setTabSelectedStates(1);
			break;
		}
	}

	/**
	 * setCurrentItem runs first, so when the page changes, the page listener fires before this
	 * switch, and the tab highlight and route flag set here are the ones that remain.
	 */
	private void setTabSelectedStates(int position) {
		mViewPager.setCurrentItem(position);
		switch (position) {
		case 0:
			mNormalTab.setSelected(true);
			mRouteTab.setSelected(false);
			mNormalTab.setTextColor(getResources().getColor(R.color.green));
			mRouteTab.setTextColor(getResources().getColor(R.color.gray));
			mTaskEntity.setRoute(false);
			break;
		case 1:
			mRouteTab.setSelected(true);
			mNormalTab.setSelected(false);
			mNormalTab.setTextColor(getResources().getColor(R.color.gray));
			mRouteTab.setTextColor(getResources().getColor(R.color.green));
			mTaskEntity.setRoute(true);
			break;
		}
	}

	/**
	 * super is always called first; Back returns the same cancel result as the left header button,
	 * and every other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//取消对象的保存
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isChanged", false);
			intent.putExtras(bundle);
			setResult(0, intent);
			finish();
			return true;
		}
		return false;
	}
}
