/*
 * Runs the schedule screen, which has three tab fragments (month, day and task list) that all read
 * one shared in-memory task list, and keeps that list, the local database and the server in step.
 * onCreate loads the locally stored tasks for the visible month grid, builds the fragments and
 * then asks the server for a total count. Each request is queued through MainService under a task
 * id. Its reply comes back through refresh, where a switch on msg.what runs the next step of the
 * chain. The fields uploadMap, pageIndex, cloudCount, localCount and taskSize carry sync state
 * from one reply to the next. RefreshEvents posted on EventBus edit the list and redraw every tab.
 */
package com.quavidor.bangbang.activity.appcenter.schedule;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.Calendar.CalendarComparator;
import com.quavidor.bangbang.Calendar.MonthCellDescriptor;
import com.quavidor.bangbang.Calendar.MonthDescriptor;
import com.quavidor.bangbang.Calendar.MonthViewUtils;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.SearchActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.fragment.DayFragment;
import com.quavidor.bangbang.activity.appcenter.schedule.fragment.MonthFragment;
import com.quavidor.bangbang.activity.appcenter.schedule.fragment.ScheduleFragment;
import com.quavidor.bangbang.adapter.FragmentTabAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.DaoHelper;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.db.dao.ScheduleTaskDaoI;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.NormalResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.activity.BaseFragmentActivity;
import com.quavidor.lib.event.NetStateChangeEvent;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;
import com.quavidor.lib.util.TextUtils;
import com.quavidor.lib.util.TimeUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScheduleActivity extends BaseFragmentActivity {
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them to tell a new
	 * task from an edited one.
	 */
	public static final int ADD_TASK = 0;
	public static final int EDIT_TASK = 1;
	
	
	/**
	 * Pixel offset where the tab cursor last stopped. moveCursor starts its next animation from
	 * here.
	 */
	private int mCursorCurPosition = 0;
	/**
	 * Index of the selected tab: 0 is month, 1 is day and 2 is the task list. onClick and the
	 * refresh button read it to decide which fragment to act on.
	 */
	public int currentTab = 0;

	private FragmentTabAdapter mAdapter;
	private OnTabChangedListener mTabChangedListener;

	public TextView mTvTitle;
	private LinearLayout mIbAdd;
	private LinearLayout mIbRefresh;
	private LinearLayout mIbSearch;
	private View mBack;

	private TextView mMonthTab;
	private TextView mDayTab;
	private TextView mScheduleTab;

	private ImageView mCursor;
	private List<BaseFragment> fragments;

	/**
	 * The date the tabs are showing. getCurrentCalendar exposes it, the refresh button resets it
	 * to now, and the add button copies it into mCurrentCalendar.
	 */
	private Calendar showingCalendar;
	public Calendar mCurrentCalendar;
	
	/**
	 * The shared task list that the fragments read. A negative id marks a task created on this
	 * device that the server has not yet accepted. Most changes re-sort the list with
	 * CalendarComparator before redrawing.
	 */
	public List<ScheduleTaskEntity> mTaskList;

	/**
	 * Ids of tasks with an upload in flight. A task whose id is present here is not sent again by
	 * the reconnect handler or by the count reply.
	 */
	private HashMap<Integer, Boolean> uploadMap;
	
	/**
	 * Read once in initData. When it is empty, a cloud surplus is offered to the user through a
	 * confirmation dialog instead of being downloaded straight away.
	 */
	private String lastUpdateTime;
	
	private PropertyDaoI mPropertyDao;
	private ScheduleTaskDaoI mSchedualTaskDaoI;
	
	private String appId;
	
	/**
	 * The server-side task total. It is set from the count reply and refreshed from each page's
	 * total while paging continues.
	 */
	private int cloudCount;
	
	/**
	 * Number of tasks in the local database for the current gid. It is recounted after each merge
	 * so it can be compared with cloudCount.
	 */
	private int localCount;
	
	/**
	 * Bounds of the range used by the count and list requests. onCreate sets them and they are not
	 * changed afterwards.
	 */
	private long startTime;
	private long endTime;

	/**
	 * The last page of tasks returned by the server. Its hasNext flag and total drive the paging
	 * decision.
	 */
	private JsonResultEntity<PagedResultEntity<ScheduleTaskEntity>> cloudScheduleTaskList;
	
	/**
	 * Static handle that lets other screens reach the live activity. onCreate sets it and
	 * onDestroy clears it.
	 */
	private static ScheduleActivity Instance;
	
	public static ScheduleActivity getInstance() {
		return Instance != null ? Instance : null;
	}

	/**
	 * Handles every reply queued by this activity. When errorCode is 1000 the reply is dispatched
	 * on msg.what, and msg.arg1 carries the task id that the request was built for. Other error
	 * codes lead to the failure branches at the end.
	 */
	@SuppressLint("NewApi")
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		if (msg.errorCode == 1000) {
			switch (msg.what) {
				case RequestTaskConstant.TASK_SCHEDULE_ADD_TASK:	// 创建日程增量同步
					ScheduleTaskEntity entity = (ScheduleTaskEntity) msg.obj;
					
					// The reply ends the upload, so the id leaves uploadMap whether or not a
					// temporary copy is replaced below.
					uploadMap.remove(msg.arg1);
					ScheduleTaskEntity localEntity = null;
					// A negative local id is swapped for the server's entity. The server copy
					// keeps the local start time, end time and repeat types, then replaces the
					// temporary entry in both the list and the database.
					if (msg.arg1 < 0) {// 创建中
						DaoHelper.deleteTaskById(getApplicationContext(), msg.arg1);// 先删除该task
						boolean isChange = false;
						// The loop walks backwards so that remove(i) does not skip the element
						// that shifts into slot i. Every entry carrying the temporary id is
						// dropped.
						for (int i = mTaskList.size() - 1; i >= 0; i--) {
							ScheduleTaskEntity item = mTaskList.get(i);
							if (item.getId() == msg.arg1) {
								localEntity = item;
								entity.setStartTime_utc(item.getStartTime_utc());
								entity.setEndTime_utc(item.getEndTime_utc());
								entity.setRepeatType(item.getRepeatType());
								mTaskList.remove(i);
								isChange = true;
							}
						}
						
						mTaskList.add(entity);
						// Stored before the views refresh: the month view counts from the database.
						DaoHelper.insertTask(getApplicationContext(), entity);
						if(isChange)
							refreshAllViews();
					}
					// Each repeat type is rebound to the server id and uploaded with times in
					// seconds. For example, a start of 1700000000000 ms is sent as 1700000000.
					for (int i = 0; i < entity.getRepeatType().size(); i++) {// 根据task创建新的重复类型
						entity.getRepeatType().get(i).setEvent_id(entity.getId());
						upLoadRepeatTypeEntity(entity.getRepeatType().get(i), localEntity.getStartTime_utc() / 1000, localEntity.getEndTime_utc() / 1000);
					}
					
					// Because this activity registers itself on EventBus, onEventMainThread
					// receives this event and re-sorts the list before redrawing.
					RefreshEvent event = new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_CANLENER_REFRESH);
					EventBus.getDefault().post(event);
					
					break;
				case RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASK:	// 更新日程
					// The server's message is shown to the user whatever the outcome of the
					// update.
					SimpleResultEntity result = (SimpleResultEntity) msg.obj;
					showCustomToast(result.getMessage());
					uploadMap.remove(msg.arg1);
					// A status code of 900 removes the task from the list and from the database
					// and redraws the tabs. The method returns here, so no refresh event is
					// posted.
					if (result.getStatusCode() == 900)
					{
						deleteScheduleTaskById(msg.arg1);
						DaoHelper.deleteTaskById(getApplicationContext(), msg.arg1);// 先删除该task
						refreshAllViews();
						return;
					}
					// A refused update leaves the local copy and the server's repeat types as
					// they are.
					if (!result.isStatusOk()) {
						break;
					}
					
					// On success the list's copy is saved and its repeat types are bound to its
					// id. Deleting every repeat type on the server then starts a chain: the delete
					// reply re-uploads the current repeat types one by one.
					for (int i = 0; i < mTaskList.size(); i++) {
						if (mTaskList.get(i).getId() == msg.arg1) {
							DaoHelper.insertTask(getApplicationContext(), mTaskList.get(i));
							for (int j = 0; j < mTaskList.get(i).getRepeatType().size(); j++) {
								mTaskList.get(i).getRepeatType().get(j).setEvent_id(mTaskList.get(i).getId());// 本地设置重复类型所属事务
							}
							break;
						}
					}
					deleteScheduleTaskRepeatTypeById(msg.arg1);// 先删除所有的重复类型
					
					RefreshEvent events = new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_CANLENER_REFRESH);
					EventBus.getDefault().post(events);
					break;
				// Second step of the update chain. It finds the task by msg.arg1 and uploads each
				// of its repeat types, with start and end converted from milliseconds to seconds.
				case RequestTaskConstant.TASK_SCHEDULE_DELETE_REPEATTYPE:	// 重复类型删除后重新上传
					for (int i = 0; i < mTaskList.size(); i++) {
						if (mTaskList.get(i).getId() == msg.arg1) {
							for (int j = 0; j < mTaskList.get(i).getRepeatType().size(); j++) {
								upLoadRepeatTypeEntity(mTaskList.get(i).getRepeatType().get(j), mTaskList.get(i).getStartTime_utc() / 1000, mTaskList.get(i).getEndTime_utc() / 1000);
							}
							break;
						}
					}
					break;
				case RequestTaskConstant.TASK_SCHEDULE_ADD_REPEATTYPE:
					// The server's echo of an uploaded repeat type goes through the same path as a
					// downloaded one, which realigns the task's dates.
					List<TaskRepeatEntity> taskRepeatEntityList = (List<TaskRepeatEntity>) msg.obj;
					refreshRepeatViews(taskRepeatEntityList);
					break;
				case RequestTaskConstant.TASK_SCHEDULE_GET_ALL_ID:
					// A list of every id held on the server. If DaoHelper reports that local
					// storage differs from it, synchList2 removes the local tasks that are no
					// longer present.
					List<Integer> ids = (List<Integer>) msg.obj;
					
					if(ids != null && ids.size() >0)
					{
						boolean bRst = DaoHelper.isSynchWithLocal2(this,ids);
						if(!bRst)
						{
							synchList2(ids);
						}
					}
					break;
					
				case RequestTaskConstant.TASK_SCHEDULE_GET_TASKLIST: // 获取云端事务列表
					// One page of cloud tasks. A known id is overwritten only when the server's
					// updatedon_utc is newer. An unknown id is appended and inserted locally. Both
					// cases fetch the task's repeat types and completion time.
					cloudScheduleTaskList = (JsonResultEntity<PagedResultEntity<ScheduleTaskEntity>>) msg.obj;
					
					List<ScheduleTaskEntity> mTaskListInService = cloudScheduleTaskList.getData().getList();
					
					boolean isChanged = false;
					if (mTaskListInService != null && mTaskListInService.size() > 0) {
						for (int i = 0; i < mTaskListInService.size(); i++) {
							boolean isExist = false;
							for (int j = 0; j < mTaskList.size(); j++) {
								if (mTaskListInService.get(i).getId() == mTaskList.get(j).getId()) {
									isExist = true;
									if(mTaskListInService.get(i).getUpdatedon_utc() > mTaskList.get(j).getUpdatedon_utc())
									{
										mTaskList.get(j).copy(mTaskListInService.get(i));
										DaoHelper.updateTask(getApplicationContext(), mTaskListInService.get(i));
										getScheduleTaskRepeatType(mTaskList.get(j).getId());// 获取所有的重复类型
										getScheduleFinishTime(mTaskList.get(j).getId());// 获取所有的完成日期
									}
									break;
								}
							}
							if (!isExist) {
								mTaskList.add(mTaskListInService.get(i));
								DaoHelper.insertTask(getApplicationContext(), mTaskListInService.get(i));// 更新本地
								getScheduleTaskRepeatType(mTaskListInService.get(i).getId());// 获取所有的重复类型
								getScheduleFinishTime(mTaskListInService.get(i).getId());// 获取所有的完成日期
								isChanged = true;
							}
						}
					}
					// Only new tasks set isChanged. Overwritten tasks are redrawn later, when
					// their repeat-type and completion-time replies arrive.
					if(isChanged)
					{
						Collections.sort(mTaskList, new CalendarComparator());
						refreshAllViews();
					}
					// Paging continues while the cloud still holds more tasks than the local
					// database and the page reports hasNext. When the last page is reached, the
					// update time is stored so that later starts take the incremental path.
					localCount = mSchedualTaskDaoI.getTaskCount(PreferencesUtils.getString(this, "gid", ""));
					if(cloudCount  > localCount)
					{
						if (cloudScheduleTaskList.getData().isHasNext()) {
							cloudCount = cloudScheduleTaskList.getData().getTotal(); 
							// pageIndex was advanced after the previous request, so this asks for
							// the following page. plusPageIndex then records it and moves on.
							getScheduleTaskList(startTime, endTime, pageIndex, -1);// 每页显示10条
							plusPageIndex();
						}
						else
						{
							mPropertyDao.set("bangbang.schedule.list.last_update_time", System.currentTimeMillis());
							dismissLoadingDialog();
							showCustomToast("数据同步完成！");
						}
					}
					else
					{
						dismissLoadingDialog();
						showCustomToast("数据同步完成！");
					}
					
					break;
				case RequestTaskConstant.TASK_SCHEDULE_GET_TASK_REPEATTYPE:
					List<TaskRepeatEntity> list = (List<TaskRepeatEntity>) msg.obj;
					refreshRepeatViews(list);
					
					break;
				case RequestTaskConstant.TASK_SCHEDULE_GET_COMPLETE_TIME: // 获取完成日期
					// The completion time arrives as the message text. The task id comes back in
					// msg.data under "id", from the map that getScheduleFinishTime attaches.
					SimpleResultEntity completeTime = (SimpleResultEntity) msg.obj;
					
					int id = msg.data.getInt("id");
					if (completeTime.isStatusOk()) {
						for (int i = 0; i < mTaskList.size(); i++) {
							if (mTaskList.get(i).getId() == id) {
								mTaskList.get(i).setCompleteTime(completeTime.getMessage());
								DaoHelper.updateCompleteTime(id, completeTime.getMessage());
							}
						}
					}
					
					// The tabs redraw whether or not the status was OK. taskSize counts the
					// completion-time requests still pending, and the loading dialog closes when
					// the last one returns.
					refreshAllViews();
					taskSize--;
					if (taskSize == 0) {
						dismissLoadingDialog();
					}
					break;
				case RequestTaskConstant.TASK_SCHEDULE_GET_TOTAL_COUNT:
					NormalResultEntity normalResultEntity = (NormalResultEntity) msg.obj;
					// Local changes are pushed before deciding on a download: negative ids are
					// created, and WAIT_SUBMIT tasks are updated. As on the reconnect path, a new
					// task already in uploadMap is not sent again.
					cloudCount = Integer.parseInt(normalResultEntity.getData());//获取云日程数目
					
					// 更新本地
					for (ScheduleTaskEntity item : mTaskList) {
						
						if (item.getId() < 0) {//上传新增的任务
							if (uploadMap.containsKey(item.getId())) {
								continue;
							}
							showLogDebug("[ScheduleActivity] upload new task "
									+ item.getTitle() + " " + item.getId());
							upLoadTaskEntity(item);
							
						} else if (item.getTaskStatus() == ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT) {//上传有变化的任务
							showLogDebug("[ScheduleActivity] update new task "
									+ item.getTitle() + " " + item.getId());
							updateScheduleTask(item);
						}
					}
					// Worked example: with a cloudCount of 47 and a localCount of 20, syncCount is
					// 27 and syncPage is 27 / 10 = 2.
					localCount = mSchedualTaskDaoI.getTaskCount(PreferencesUtils.getString(this, "gid", ""));
					if(cloudCount > localCount)//从云下载新增的任务，增量同步
					{
						int syncCount = cloudCount - localCount;
						int syncPage = syncCount / 10;
						// Without a recorded update time the user must confirm before anything
						// downloads. Cancelling only closes the dialog, so the next count reply
						// asks again.
						if (StringUtils.isEmpty(lastUpdateTime)) {// 根据上次更新时间判断是顺序下载还是逆序下载
							BaseDialog mDialogAttention = BaseDialog.getDialog(this,
									getString(R.string.notice), "检测到云端有 "+syncCount+"条数据需要同步，是否立即同步？（这可能会花费几分钟，请使用Wifi同步）",
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}, getString(R.string.confirm),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											
											// An empty local store downloads from page 1.
											// Otherwise the download resumes from the page index
											// saved by plusPageIndex, and any error while reading
											// or parsing that value falls back to page 1.
											if(localCount == 0)//全量下载
											{
												pageIndex = 1;
											}
											else//增量下载
											{
												try {
													pageIndex = Integer.parseInt(mPropertyDao.getValue("bangbang.bangbang.schedule.list.last_update_page_index"));
												} catch (Exception ex) {
													pageIndex = 1;
													LogUtils.e(ex);
												}
											}
											dialog.dismiss();
											getScheduleTaskList(startTime, endTime, pageIndex, -1);// 每页显示10条
											plusPageIndex();
										}
									});
							mDialogAttention.show();

						} else {
							// The incremental path records the update time before the first page
							// is requested.
							mPropertyDao.set("bangbang.schedule.list.last_update_time", System.currentTimeMillis());
							
							// Continuing the example, 27 % 10 = 7, so syncPage becomes 3.
							// getCloudPageCount gives 5, so pageIndex = 5 - 3 = 2. Pages are
							// ordered ascending, so the last syncPage pages are fetched, clamped
							// to at least page 1.
							if(syncCount % 10 > 0)
								syncPage++;
							pageIndex = getCloudPageCount() - syncPage;
							if(pageIndex < 1)
								pageIndex = 1;
							
							getScheduleTaskList(startTime, endTime, pageIndex, -1);// 每页显示10条 ,刷新一部分数据，不全量刷新，
							plusPageIndex();
						}
					}
					
					break;
				default:
					break;
			}
		} else if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(this)) {
			// A failed create with no network is marked WAIT_SUBMIT in the database. Removing it
			// from uploadMap lets the reconnect handler and the next count reply send it again,
			// since the task still has its negative id.
			if (msg.what == RequestTaskConstant.TASK_SCHEDULE_ADD_TASK) {
				DaoHelper.updateTaskStatus(msg.arg1,ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT);
				showCustomToast("同步事务失败，联网后自动同步");
				uploadMap.remove(msg.arg1);
			}
			// A failed page download leaves no reply to close the loading dialog, so it is closed
			// here.
			if(msg.what == RequestTaskConstant.TASK_SCHEDULE_GET_TASKLIST)
			{
				dismissLoadingDialog();
			}
		} else if (msg.what == RequestTaskConstant.TASK_SCHEDULE_ADD_TASK) {
			// Any other failure of a create is handled the same way, but with a different toast.
			DaoHelper.updateTaskStatus(msg.arg1,ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT);
			showCustomToast("同步事务失败");
			uploadMap.remove(msg.arg1);
		} else {
			// Every other failed reply only shows the generic request error.
			showCustomToast(R.string.request_error);
		}
	}

	/**
	 * Replaces the stored repeat rows with the given list. Only list.get(0) is used to move the
	 * owning task. The task's start and end calendars take the year and day-of-year of the
	 * repeat's start and end dates but keep their time of day. For example, 09:30 on one day
	 * becomes 09:30 on the repeat's start day. The tabs redraw even when the list is null or
	 * empty.
	 */
	private void refreshRepeatViews(List<TaskRepeatEntity> list) {
		if (list != null && list.size() > 0) {
			DaoHelper.deleteTaskRepeatType(list);
			DaoHelper.insertTaskRepeatType(list);// 更新本地重复类型
			for (int i = 0; i < mTaskList.size(); i++) {// 下载下来重复类型只有一个
				if (mTaskList.get(i).getId() == list.get(0).getEvent_id()) {
					TaskRepeatEntity repeat = list.get(0);
					Calendar start = Calendar.getInstance();
					start.setTimeInMillis(repeat.getStartDate());
					System.out.println("------repeat start "+TimeUtils.getDateEN(start.getTimeInMillis()));
					mTaskList.get(i).getStartCalendar().set(Calendar.YEAR, start.get(Calendar.YEAR));
					mTaskList.get(i).getStartCalendar().set(Calendar.DAY_OF_YEAR, start.get(Calendar.DAY_OF_YEAR));
					mTaskList.get(i).setStartTime_utc(mTaskList.get(i).getStartCalendar().getTimeInMillis());
					
					start.setTimeInMillis(repeat.getEndDate());
					System.out.println("-----repeat -end "+TimeUtils.getDateEN(start.getTimeInMillis()));
					mTaskList.get(i).getEndCalendar().set(Calendar.YEAR, start.get(Calendar.YEAR));
					mTaskList.get(i).getEndCalendar().set(Calendar.DAY_OF_YEAR, start.get(Calendar.DAY_OF_YEAR));
					mTaskList.get(i).setEndTime_utc(mTaskList.get(i).getEndCalendar().getTimeInMillis());
					
					mTaskList.get(i).setRepeatType(list);
					DaoHelper.updateTask(getApplicationContext(), mTaskList.get(i));
					break;
				}
			}
		}
		refreshAllViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInstance() returns this until this activity is destroyed.
		Instance = this;
		EventBus.getDefault().register(this);
		// mCurrentCalendar only carries a date to TaskEditActivity. showingCalendar is the date
		// the tabs display.
		mCurrentCalendar = Calendar.getInstance();
		// The layout must be set before initView looks up views by id.
		setContentView(R.layout.activity_schedule);
		fragments = new ArrayList<BaseFragment>();
		
		showingCalendar = Calendar.getInstance();

		uploadMap = new HashMap<Integer, Boolean>();
		mTaskList = new ArrayList<ScheduleTaskEntity>();
		
		mPropertyDao = MainApplication.getInstance().getPropertyDao();
		mSchedualTaskDaoI = MainApplication.getInstance().getScheduleTaskDao();
		
		appId = AppConstants.APP_CALENDER;
		
		PreferencesUtils.putString(this, "canlender_app_id", appId);
		Calendar minDate = Calendar.getInstance();
		minDate.set(Calendar.YEAR, showingCalendar.get(Calendar.YEAR));
		minDate.set(Calendar.MONTH, showingCalendar.get(Calendar.MONTH));
		minDate.set(Calendar.DAY_OF_MONTH, minDate.getMinimum(Calendar.DAY_OF_MONTH));

		Calendar maxDate = Calendar.getInstance();
		maxDate.set(Calendar.YEAR, showingCalendar.get(Calendar.YEAR));
		maxDate.set(Calendar.MONTH, showingCalendar.get(Calendar.MONTH));
		maxDate.set(Calendar.DAY_OF_MONTH, minDate.getMinimum(Calendar.DAY_OF_MONTH));
		maxDate.add(Calendar.MONTH, 1);

		DateFormat monthNameFormat = new SimpleDateFormat(this.getApplicationContext().getString(R.string.month_name_format),
				Locale.getDefault());
		// Builds the month grid for showingCalendar. Its first and last cells may fall in the
		// neighbouring months, so the tasks loaded here cover the whole visible grid, from
		// 00:00:00.000 on the first cell to 23:59:59.999 on the last, in milliseconds.
		MonthDescriptor month = new MonthDescriptor(showingCalendar.get(Calendar.MONTH), showingCalendar.get(Calendar.YEAR),
				showingCalendar.getTime(), monthNameFormat.format(showingCalendar.getTime()));
		List<List<MonthCellDescriptor>> cells = MonthViewUtils.getMonthCells(month, showingCalendar);

		Calendar dayStartTime = Calendar.getInstance();
		dayStartTime.setTime(cells.get(0).get(0).getDate());
		dayStartTime.set(Calendar.HOUR_OF_DAY, 0);
		dayStartTime.set(Calendar.MINUTE, 0);
		dayStartTime.set(Calendar.SECOND, 0);
		dayStartTime.set(Calendar.MILLISECOND, 0);

		Calendar dayEndTime = Calendar.getInstance();
		dayEndTime.setTime(cells.get(cells.size() - 1).get(cells.get(cells.size() - 1).size() - 1).getDate());
		dayEndTime.set(Calendar.HOUR_OF_DAY, 23);
		dayEndTime.set(Calendar.MINUTE, 59);
		dayEndTime.set(Calendar.SECOND, 59);
		dayEndTime.set(Calendar.MILLISECOND, 999);

		long startTime = dayStartTime.getTimeInMillis();
		long endTime = dayEndTime.getTimeInMillis();
		mTaskList = mSchedualTaskDaoI.getAllUserData(PreferencesUtils.getString(getApplicationContext(), "gid", ""), startTime, endTime);// 获取本地所有事务
		Collections.sort(mTaskList, new CalendarComparator());// 对事务的开始日期进行排序

		// The sync range runs from the current day and time in 2010 to the same point 20 years
		// from now.
		Calendar tempStartCalendar = Calendar.getInstance();
		tempStartCalendar.set(Calendar.YEAR, 2010);
		Calendar tempEndCalendar = Calendar.getInstance();
		tempEndCalendar.add(Calendar.YEAR, 20);

		// In seconds they are also kept in the fields, the range of the list requests (107).
		this.startTime = startTime = MyTimeUtils.getUnixStamp(tempStartCalendar.getTimeInMillis());
		this.endTime = endTime = MyTimeUtils.getUnixStamp(tempEndCalendar.getTimeInMillis());
		// initView must run before initData, which writes to the title and tab views.
		// getTotalCount runs last and starts the sync chain.
		initView();
		initData();
		getTotalCount(startTime, endTime);
	}

	@Override
	public void onNetStateChangedMainThread(NetStateChangeEvent event) {
		if (event.isNetState()) {
			appId = PreferencesUtils.getString(this, "canlender_app_id", "");
			
			if(TextUtils.isEmpty(appId))
			{
				getTotalCount(startTime, endTime);
			}
			else
			{
				for (ScheduleTaskEntity item : mTaskList) {
					if (item.getId() < 0) {
						if (uploadMap.containsKey(item.getId())) {
							showLogDebug("[ScheduleActivity] is uploading new task "
									+ item.getTitle() + " " + item.getId());
						} else {
							showLogDebug("[ScheduleActivity] upload new task "
									+ item.getTitle() + " " + item.getId());
							upLoadTaskEntity(item);
						}
					} else if (item.getTaskStatus() == ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT) {
						if (uploadMap.containsKey(item.getId())) {
							showLogDebug("[ScheduleActivity] is uploading new task "
									+ item.getTitle() + " " + item.getId());
						} else {
							showLogDebug("[ScheduleActivity] update new task "
									+ item.getTitle() + " " + item.getId());
							uploadMap.put(item.getId(), true);
							updateScheduleTask(item);
						}
					}
				}
			}
			
		}
	}

	@Override
	public void onDestroy() {
		// The countdown is cancelled so its onFinish does not close a dialog on a destroyed
		// activity.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mCountTimer != null) {
			mCountTimer.cancel();
			mCountTimer = null;
		}
		// The static handle is cleared only if it still points here, so a newer instance created
		// first keeps its handle.
		if (Instance == this) {
			Instance = null;
		}
	}

	@Override
	public void initView() {
		mTvTitle = (TextView) findViewById(R.id.current_year);
		mTvTitle.setOnClickListener(this);
		// The title is underlined to show that tapping it opens a date picker on the month and day
		// tabs.
		mTvTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mBack = (View) findViewById(R.id.schedule_head_bt_back);

		mBack.setOnClickListener(this);
		mIbRefresh = (LinearLayout) findViewById(R.id.schedule_head_bt_refresh);
		mIbRefresh.setClickable(true);
		mIbRefresh.setOnClickListener(this);

		mIbAdd = (LinearLayout) findViewById(R.id.schedule_head_bt_add);
		mIbAdd.setClickable(true);
		mIbAdd.setOnClickListener(this);

		mIbSearch = (LinearLayout) findViewById(R.id.schedule_head_bt_search);
		mIbSearch.setClickable(true);
		mIbSearch.setOnClickListener(this);
		// The search button is hidden at start because the month tab opens first. Only tab 2 shows
		// it.
		mIbSearch.setVisibility(View.GONE);

		mMonthTab = (TextView) findViewById(R.id.month);
		mMonthTab.setOnClickListener(this);
		mMonthTab.setTextColor(getResources().getColor(R.color.green));

		mDayTab = (TextView) findViewById(R.id.day);
		mDayTab.setOnClickListener(this);

		mScheduleTab = (TextView) findViewById(R.id.schedule);
		mScheduleTab.setOnClickListener(this);

		mCursor = (ImageView) findViewById(R.id.cursor);
		ViewGroup.LayoutParams params = mCursor.getLayoutParams();
		// The cursor is one third of the screen wide, matching the index * width / 3 offsets used
		// by moveCursor.
		params.width = mScreenWidth / 3;
		mCursor.setLayoutParams(params);
	}

	@Override
	public void initData() {
		lastUpdateTime = mPropertyDao.getValue("bangbang.schedule.list.last_update_time");
		
		mTvTitle.setText(showingCalendar.get(Calendar.YEAR) + "年" + (showingCalendar.get(Calendar.MONTH) + 1) + "月");
		mMonthTab.setSelected(true);
		mDayTab.setSelected(false);
		mScheduleTab.setSelected(false);

		// The insertion order fixes the indices 0 = month, 1 = day and 2 = list.
		// setTabSelectedStates, onClick, refreshAllViews and refreshMonth all cast by these
		// positions.
		fragments.add(new MonthFragment());
		fragments.add(new DayFragment());
		fragments.add(new ScheduleFragment());

		mAdapter = new FragmentTabAdapter(this, fragments, R.id.schedule_tabcontent);
	}

	public void onEventMainThread(RefreshEvent event) {
		// COMPLETE copies the event's entity into the matching entry and stamps both with the
		// current time. DELETE removes the first entry with that id. REFRESH only sorts. ALL
		// reloads from the database but keeps the current list when that load returns nothing.
		if (event != null && event.isRefresh()) {
			if (event.getRefreshType() == RefreshEvent.RefreshType.REFRESH_CANLENER_COMPLETE) {
				ScheduleTaskEntity entity = (ScheduleTaskEntity) event.getObject();
				for (int i = 0; i < mTaskList.size(); i++) {
					if (mTaskList.get(i).getId() == entity.getId()) {
						mTaskList.get(i).copy(entity);
						mTaskList.get(i).setUpdatedon_utc(Calendar.getInstance().getTimeInMillis());
						break;
					}
				}
				entity.setUpdatedon_utc(Calendar.getInstance().getTimeInMillis());
				refreshAllViews();
			} else if (event.getRefreshType() == RefreshEvent.RefreshType.REFRESH_CANLENER_DELETE) {
				ScheduleTaskEntity entity = (ScheduleTaskEntity) event.getObject();
				for (int i = 0; i < mTaskList.size(); i++) {
					if (mTaskList.get(i).getId() == entity.getId()) {
						mTaskList.remove(i);

						break;
					}
				}
				refreshAllViews();
			} else if (event.getRefreshType() == RefreshEvent.RefreshType.REFRESH_CANLENER_REFRESH) {
				Collections.sort(mTaskList, new CalendarComparator());
				refreshAllViews();
			} else if (event.getRefreshType() == RefreshEvent.RefreshType.REFRESH_CANLENER_ALL) {
				List<ScheduleTaskEntity> list = DaoHelper.getTaskList(getApplicationContext());
				if (list != null && list.size() > 0) {
					mTaskList.clear();
					mTaskList.addAll(list);
				}
				Collections.sort(mTaskList, new CalendarComparator());
				refreshAllViews();
			}
		}
	}

	

	/**
	 * Start and end are expected in the same units as the fields they come from. The reply is
	 * handled in the total-count case of refresh.
	 */
	private void getTotalCount(long start_time,long end_time) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("begin_date", start_time + "");
		params.put("end_date", end_time + "");
		params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));

		/** 创建加载任务 */
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_GET_TOTAL_COUNT);
		MainService.addNewTask(task);
		
		showLogDebug("ScheduleActivity getTotalCount:" + params.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.month:
				setTabSelectedStates(0);
				break;
			case R.id.day:
				setTabSelectedStates(1);
				break;
			case R.id.schedule:
				setTabSelectedStates(2);
				break;
			case R.id.current_year:
				// setTabSelectedStates disables the title on tab 2, so title clicks only arrive on
				// tab 0, which opens the month picker, or tab 1, which opens the day picker.
				if (currentTab == 0) {
					((MonthFragment) fragments.get(0)).showMonthDialog();
				}
				else
				{
					((DayFragment) fragments.get(1)).showDayDialog();
				}
				break;
			case R.id.schedule_head_bt_back:
				finish();
				break;
			case R.id.schedule_head_bt_search:
				Intent searchIntent = new Intent(this, SearchActivity.class);
				searchIntent.putExtra("type", 4);
				startActivityForResult(searchIntent, EDIT_TASK);
				break;
			case R.id.schedule_head_bt_refresh:
				// When the shown date is not today, the refresh button jumps every tab back to
				// today. When it already is today, only the list tab reloads its data.
				if (!MyTimeUtils.isSameDay(showingCalendar.getTimeInMillis(), System.currentTimeMillis())) {
					showingCalendar.setTimeInMillis(System.currentTimeMillis());
					refreshAllViews();
				} else {
					if (currentTab == 2) {
						((ScheduleFragment) fragments.get(2)).refreshData();
					}
				}

				break;
			case R.id.schedule_head_bt_add:
				Intent intent = new Intent(ScheduleActivity.this, TaskEditActivity.class);
				mCurrentCalendar.setTime(showingCalendar.getTime());
				// A copy of the shown date is passed, so the edit screen cannot move
				// showingCalendar.
				intent.putExtra("date", mCurrentCalendar);
				startActivityForResult(intent, ADD_TASK);
				break;
			default:
				break;
		}
	}

	/**
	 * The text of the chosen tab turns green and the others gray. The title shows year and month
	 * on tab 0, adds the day on tab 1 and shows a fixed label on tab 2.
	 */
	public void setTabSelectedStates(int index) {
		currentTab = index;
		if (mAdapter != null)
			mAdapter.onTabSelected(index);
		if (mTabChangedListener != null)
			mTabChangedListener.onTabSelected(index);
		switch (index) {
			case 0:
				mIbSearch.setVisibility(View.GONE);
				mIbAdd.setVisibility(View.VISIBLE);
				mTvTitle.setText(showingCalendar.get(Calendar.YEAR) + "年" + (showingCalendar.get(Calendar.MONTH) + 1) + "月");
				mTvTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
				mTvTitle.setEnabled(true);
				mTvTitle.setClickable(true);
				mMonthTab.setSelected(false);
				mMonthTab.setTextColor(getResources().getColor(R.color.green));
				mDayTab.setSelected(false);
				mDayTab.setTextColor(getResources().getColor(R.color.gray));
				mScheduleTab.setSelected(false);
				mScheduleTab.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 1:
				mIbSearch.setVisibility(View.GONE);
				mIbAdd.setVisibility(View.VISIBLE);
				mTvTitle.setText(showingCalendar.get(Calendar.YEAR) + "年" + (showingCalendar.get(Calendar.MONTH) + 1) + "月"
						+ showingCalendar.get(Calendar.DAY_OF_MONTH) + "日");
				mTvTitle.setEnabled(true);
				mTvTitle.setClickable(true);
				mTvTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
				mMonthTab.setSelected(false);
				mMonthTab.setTextColor(getResources().getColor(R.color.gray));
				mDayTab.setSelected(false);
				mDayTab.setTextColor(getResources().getColor(R.color.green));
				mScheduleTab.setSelected(false);
				mScheduleTab.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 2:
				mIbSearch.setVisibility(View.VISIBLE);
				mIbAdd.setVisibility(View.VISIBLE);
				mTvTitle.setText("事务");
				mTvTitle.setEnabled(false);
				mTvTitle.setClickable(false);
				mTvTitle.getPaint().setFlags(0); // 去掉下划线
				mMonthTab.setSelected(false);
				mMonthTab.setTextColor(getResources().getColor(R.color.gray));
				mDayTab.setSelected(false);
				mDayTab.setTextColor(getResources().getColor(R.color.gray));
				mScheduleTab.setSelected(true);
				mScheduleTab.setTextColor(getResources().getColor(R.color.green));
				break;
		}
		moveCursor(index);
	}

	/**
	 * Tab选中监听
	 */
	public interface OnTabChangedListener {
		public void onTabSelected(int tabId);
	}

	public Calendar getCurrentCalendar() {
		return showingCalendar;
	}

	/**
	 * 每次切换Tab后移动背景位置
	 * 
	 * @param index
	 */
	private void moveCursor(int index) {
		// Example: on a 1080 px wide screen, index 2 animates from the previous offset to 720 px.
		// setFillAfter keeps the cursor there after the 200 ms animation ends.
		TranslateAnimation animation = new TranslateAnimation(mCursorCurPosition, mScreenWidth * index / 3, 1f, 1f);
		mCursorCurPosition = mScreenWidth * index / 3;
		animation.setDuration(200);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		mCursor.startAnimation(animation);
	}

	

	/**
	 * 增量同步事务
	 * 
	 * @param list 事务列表
	 */
	private void synchList(List<ScheduleTaskEntity> list) {
		// DaoHelper deletes the local tasks missing from the given list and returns their ids,
		// which are then removed from the in-memory list.
		int[] idList = DaoHelper.deleteTaskNotSynch(getApplicationContext(), list);
		if (idList != null) {
			for (int i = 0; i < idList.length; i++) {
				for (int j = 0; j < mTaskList.size(); j++) {
					if (mTaskList.get(j).getId() == idList[i]) {
						mTaskList.remove(j);
					}
				}
			}
			refreshAllViews();
		}
	}
	
	private void synchList2(List<Integer> list) {
		// Same as synchList but driven by a list of ids. A null result means nothing was removed,
		// and then the tabs are not redrawn.
		int[] idList = DaoHelper.deleteTaskNotSynch2(getApplicationContext(), list);
		if (idList != null) {
			for (int i = 0; i < idList.length; i++) {
				for (int j = 0; j < mTaskList.size(); j++) {
					if (mTaskList.get(j).getId() == idList[i]) {
						mTaskList.remove(j);
					}
				}
			}
			LogUtils.d("zxq","synchList2同步事务完成");
			refreshAllViews();
		}
	}

	/**
	 * 新增事务
	 * 
	 * @param key
	 */
	public void addTask(Object key) {
		// The edit screen hands the new entity over through MainApplication.store under the key
		// returned in the result. The entry is removed from the store once it has been taken.
		ScheduleTaskEntity entity = (ScheduleTaskEntity) ((MainApplication) getApplication()).store.get(key);
		((MainApplication) getApplication()).store.remove(key);
		
		entity.setUpdatedon_utc(Calendar.getInstance().getTimeInMillis()); 
		
		mTaskList.add(entity);
		// The entity is saved as a temporary row and shown before the upload. The create reply
		// later swaps it for the server's copy.
		DaoHelper.insertTaskForTemp(getApplicationContext(), entity);
		refreshAllViews();
		LogUtils.d("zxq", "ScheduleActivity: add task");
		upLoadTaskEntity(entity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bundle = null;
			switch (requestCode) {
				case ADD_TASK:
					bundle = data.getExtras();
					// A new task is added only when the result flags a change and carries a store
					// key.
					if (bundle != null && bundle.getBoolean("isChanged") && bundle.get("name")!=null) {
						addTask(bundle.get("name"));
					}
					break;
				case EDIT_TASK:
					bundle = data.getExtras();
					if (bundle != null && bundle.getBoolean("isChanged")) {
						ScheduleTaskEntity entity = (ScheduleTaskEntity) ((MainApplication) getApplication()).store.get(bundle.get("name"));
						((MainApplication) getApplication()).store.remove(bundle.get("name"));
						
						
						for (int i = 0; i < mTaskList.size(); i++) {
							// If the list holds a different object with the same id, the edited
							// fields are copied into it. If it holds this same object, only the
							// timestamp is set. The entity is then sent as an update and saved.
							if (mTaskList.get(i).getId() == entity.getId() && mTaskList.get(i) != entity) {
								mTaskList.get(i).copy(entity);
								mTaskList.get(i).setUpdatedon_utc(Calendar.getInstance().getTimeInMillis()); 
								break;
							}
							else if(mTaskList.get(i).getId() == entity.getId())
							{
								mTaskList.get(i).setUpdatedon_utc(Calendar.getInstance().getTimeInMillis()); 
								break;
							}
						}
						entity.setUpdatedon_utc(Calendar.getInstance().getTimeInMillis()); 
						refreshAllViews();
						updateScheduleTask(entity);
						DaoHelper.insertTask(getApplicationContext(), entity);
					}
					break;
			}
			// The list is re-sorted after any result that carries data, because an edit may have
			// moved a task's start date.
			Collections.sort(mTaskList, new CalendarComparator());
		}
	}

	/**
	 * 上传事务计划
	 * 
	 * @param entity 事务计划
	 */
	private void upLoadTaskEntity(ScheduleTaskEntity entity) {
		// Marked as in flight until its reply (102) arrives.
		uploadMap.put(entity.getId(), true);
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
		params.put("app_guid", appId);
		params.put("company_no", "" + PreferencesUtils.getInt(this, "current_group", 0));
		params.put("created_by", "" + PreferencesUtils.getString(this, "gid", ""));
		params.put("event_name", entity.getTitle());
		params.put("description", entity.getDescription());
		params.put("address", entity.getAddress());
		params.put("begindate_utc", "" + entity.getStartTime_utc() / 1000);
		// For a route task the end is moved to the start's day while keeping the end's time of
		// day. For example, a start at 09:00 on day D and an end at 18:00 on day D+2 are sent as
		// 18:00 on day D.
		if (entity.isRoute()) {
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTimeInMillis(entity.getStartTime_utc());

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(entity.getEndTime_utc());
			calendar.set(Calendar.YEAR, calendar1.get(Calendar.YEAR));
			calendar.set(Calendar.DAY_OF_YEAR, calendar1.get(Calendar.DAY_OF_YEAR));

			params.put("enddate_utc", "" + calendar.getTimeInMillis() / 1000);
		}
		else {
			params.put("enddate_utc", "" + entity.getEndTime_utc() / 1000);
		}
		
		params.put("is_allday", "" + entity.isFullDayTask());
		// Only the first repeat type's code is sent with the task. A missing or empty list sends
		// 0. The full repeat types follow in separate requests after the create reply.
		if (entity.getRepeatType() != null && entity.getRepeatType().size() > 0) {
			params.put("repeat_type", "" + entity.getRepeatType().get(0).getType().getType());
		} else {
			params.put("repeat_type", "" + 0);
		}
		params.put("is_alert", "" + entity.isAlert());
		params.put("alert_minitus_before", "" + entity.getAlert_minitus_before());
		params.put("alert_minitus_after", "" + entity.getAlert_minitus_after());
		
		Map<String, Integer> map = new HashMap<String, Integer>();
		// refresh matches the reply to this request by comparing msg.arg1 with task ids.
		map.put("scheduleTaskId", entity.getId());
		
		TaskEntity task = new TaskEntity(this);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_ADD_TASK);
		MainService.addNewTask(task);
		showLogDebug("ScheduleActivity:" + params.toString());
	}

	/**
	 * 上传事务重复选项
	 * 
	 * @param repeat_type 重复类型
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 */
	private void upLoadRepeatTypeEntity(TaskRepeatEntity repeat_type, long startTime, long endTime) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("event_id", repeat_type.getEvent_id() + "");
		params.put("repeat_type", "" + repeat_type.getType().getType());
		params.put("every_year", "" + repeat_type.getEvery_year());
		params.put("every_month", "" + repeat_type.getEvery_month());
		params.put("every_week", "" + repeat_type.getEvery_week());
		params.put("every_day", "" + repeat_type.getEvery_day());
		params.put("is_workday", "" + repeat_type.isWorkday());
		params.put("month", "" + repeat_type.getMonth());
		params.put("weekofmonth", "" + repeat_type.getWeekofmonth());
		
		// A positive day of week is sent one lower, so 3 is sent as 2. A zero or negative value is
		// sent unchanged.
		if (repeat_type.getDayofweek() > 0) {
			params.put("dayofweek", "" + (repeat_type.getDayofweek() - 1));
		} else {
			params.put("dayofweek", "" + repeat_type.getDayofweek());
		}
		
		params.put("day", "" + repeat_type.getDay());
		// Callers pass these times already in seconds.
		params.put("begindate_utc", "" + startTime);
		params.put("enddate_utc", "" + endTime);
		
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_ADD_REPEATTYPE);
		MainService.addNewTask(task);
		showLogDebug("ScheduleActivity:" + params.toString());
	}

	/**
	 * 从服务器端获取事务列表
	 * 
	 * @param start_time 开始时间
	 * @param end_time 结束时间
	 * @param page 页码
	 * @param repeatType
	 */
	private void getScheduleTaskList(long start_time, long end_time, int page, int repeatType) {

		// This log line prints the current week's bounds, not the requested range.
		LogUtils.d("SynchTask",
				"start synch task current month " + MyTimeUtils.getDateENNotSecond(MyTimeUtils.getTimesWeekStart()) + " " + MyTimeUtils.getDateENNotSecond(MyTimeUtils.getTimesWeekEnd()));

		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
		params.put("begin_date", start_time + "");
		params.put("end_date", end_time + "");
		params.put("page_index", page + "");
		// The page size of 10 is what getCloudPageCount and the syncPage arithmetic in refresh
		// divide by.
		params.put("page_size", "10");
		params.put("repeat_type", repeatType + "");
		params.put("keyword", "");
		params.put("order_by", "asc");

		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_GET_TASKLIST);
		MainService.addNewTask(task);
		showLogDebug("ScheduleActivity:" + params.toString());

		// The total page count is computed from cloudCount, so the progress text reads, for
		// example, 2/5 when cloudCount is 47.
		int totalPageCount = getCloudPageCount();
		
		// The loading dialog cannot be cancelled. The 120 second timer closes it in case replies
		// stop. A new timer is created only when none is running, so later page requests do not
		// restart it.
		showLoadingDialogNotCancel("数据同步中("+page+"/"+totalPageCount+"页)，请不要退出当前页...");
		if (mCountTimer == null) {
			mCountTimer = new MyCount(120 * 1000, 1000);
			mCountTimer.start();
		}
	}

	private MyCount mCountTimer = null;

	/**
	 * Only onFinish acts. It clears mCountTimer so that the next list request can start a fresh
	 * 120 second timer.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			System.out.println("------定时器：结束loading----");
			// The field is cleared before the dialog is dismissed, so a request made afterwards
			// can start a new timer.
			mCountTimer = null;
			dismissLoadingDialog();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}

	/**
	 * 删除事务的重复列表
	 * 
	 * @param id 事务计划id
	 */
	private void deleteScheduleTaskRepeatTypeById(int id) {
		// Removes every repeat type of the task on the server. The reply, handled in refresh,
		// re-uploads the task's current repeat types.
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("event_id", id + "");

		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("scheduleTaskId", id);
		TaskEntity task = new TaskEntity(this);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_DELETE_REPEATTYPE);
		MainService.addNewTask(task);
		showLogDebug("ScheduleActivity:" + params.toString());
	}

	/**
	 * 更新事务
	 * 
	 * @param entity 事务
	 */
	private void updateScheduleTask(ScheduleTaskEntity entity) {
		// Builds the same fields as upLoadTaskEntity plus the id and updated_by, without the route
		// end-time adjustment. This method does not touch uploadMap.
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
		params.put("app_guid", appId);
		params.put("company_no", "" + PreferencesUtils.getInt(this, "current_group", 0));
		params.put("updated_by", "" + PreferencesUtils.getString(this, "gid", ""));

		params.put("id", "" + entity.getId());

		params.put("event_name", entity.getTitle());
		params.put("description", entity.getDescription());
		params.put("address", entity.getAddress());
		params.put("begindate_utc", "" + entity.getStartTime_utc() / 1000);
		params.put("enddate_utc", "" + entity.getEndTime_utc() / 1000);
		params.put("is_allday", "" + entity.isFullDayTask());
		if (entity.getRepeatType() != null && entity.getRepeatType().size() > 0) {
			params.put("repeat_type", "" + entity.getRepeatType().get(0).getType().getType());
		} else {
			params.put("repeat_type", "" + 0);
		}
		params.put("is_alert", "" + entity.isAlert());
		params.put("alert_minitus_before", "" + entity.getAlert_minitus_before());
		params.put("alert_minitus_after", "" + entity.getAlert_minitus_after());
		
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("scheduleTaskId", entity.getId());
		
		TaskEntity task = new TaskEntity(this);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASK);
		MainService.addNewTask(task);
		showLogDebug("ScheduleActivity:" + params.toString());
	}

	/**
	 * 事务完成的设置
	 * 
	 * @param id 事务id
	 * @param status 状态
	 */
	@SuppressWarnings("unused")
	private void updateScheduleTaskState(int id, ScheduleTaskEntity.ScheduleTaskStatus status) {
		// Sends a new status code for one task, identified by its event id.
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("event_id", id + "");
		params.put("status", status.getStatus() + "");
		
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASKSTATE);
		MainService.addNewTask(task);
		showLogDebug("ScheduleActivity:" + params.toString());
	}

	/**
	 * 获取完成时间
	 * 
	 * @param id 事务id
	 */
	private void getScheduleFinishTime(int id) {
		// Each call adds one to taskSize. The reply subtracts one, and the loading dialog closes
		// when the count reaches zero. The id also travels in the param map so that the reply can
		// name the task.
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("event_id", id + "");
		
		TaskEntity task = new TaskEntity(this);
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("id", id);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_GET_COMPLETE_TIME);
		MainService.addNewTask(task);
		taskSize++;
		showLogDebug("ScheduleActivity getScheduleFinishTime:" + params.toString());
	}

	/**
	 * 获取事务的重复类型
	 * 
	 * @param event_id 事务id
	 */
	private void getScheduleTaskRepeatType(int event_id) {
		// The reply goes through refreshRepeatViews, which moves the task's dates and stores its
		// repeat rows.
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("event_id", event_id + "");
		
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("scheduleTaskId", event_id);
		
		TaskEntity task = new TaskEntity(this);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_GET_TASK_REPEATTYPE);
		MainService.addNewTask(task);
		showLogDebug("ScheduleActivity:" + params.toString());
	}

	/**
	 * 获取所有云端的id列表
	 */
	private void getAllTaskId() {
		// Uses the same span as onCreate, from 2010 to 20 years ahead, with milliseconds divided
		// by 1000.
		Calendar tempStartCalendar = Calendar.getInstance();
		tempStartCalendar.set(Calendar.YEAR, 2010);
		Calendar tempEndCalendar = Calendar.getInstance();
		tempEndCalendar.add(Calendar.YEAR, 20);
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
		params.put("begin_date", tempStartCalendar.getTimeInMillis() / 1000 + "");
		params.put("end_date", tempEndCalendar.getTimeInMillis() / 1000 + "");
		params.put("keyword", "");

		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_GET_ALL_ID);
		MainService.addNewTask(task);
		showLogDebug("ScheduleActivity: getAllTaskId" + params.toString());
	}

	/**
	 * The casts depend on the fragment order set in initData. Each fragment reloads from the
	 * shared list or the database.
	 */
	public void refreshAllViews() {
		((MonthFragment) fragments.get(0)).refreshData();
		((DayFragment) fragments.get(1)).refreshData();
		((ScheduleFragment) fragments.get(2)).refreshData();
	}

	public void refreshMonth() {
		((MonthFragment) fragments.get(0)).refreshData();
	}

	/**
	 * 删除事务
	 * 
	 * @param id 事务的id
	 */
	public void deleteScheduleTaskById(int id) {
		// The loop must break right after remove, because continuing a for-each over a list that
		// has just changed throws ConcurrentModificationException.
		for (ScheduleTaskEntity item : mTaskList) {
			if (id == item.getId()) {
				DaoHelper.deleteTask(getApplicationContext(), item);
				mTaskList.remove(item);
				break;
			}
		}
	}

	/**
	 * 删除事务
	 * 
	 * @param entity
	 */
	public void deleteScheduleTask(ScheduleTaskEntity entity) {

		// Matches by id, not by reference, so a separate copy of a stored task still removes it
		// from the database and the list.
		for (ScheduleTaskEntity item : mTaskList) {
			if (entity.getId() == item.getId()) {
				DaoHelper.deleteTask(getApplicationContext(), item);
				mTaskList.remove(item);

				break;
			}
		}
	}

	/**
	 * 更新事务列表
	 * 
	 * @param entity 事务
	 */
	public void updateTaskList(ScheduleTaskEntity entity) {
		// Copies only into a different object with the same id. When the list already holds this
		// entity, there is nothing to copy, but the list is still sorted and redrawn.
		for (ScheduleTaskEntity item : mTaskList) {
			if (entity.getId() == item.getId() && item != entity) {
				item.copy(entity);
				break;
			}
		}
		Collections.sort(mTaskList, new CalendarComparator());
		refreshAllViews();
	}
	
	/**
	 * The next page to request. plusPageIndex saves the page just requested under the key that the
	 * confirmation dialog later reads to resume.
	 */
	private int pageIndex = 1;
	private void plusPageIndex()
	{
		mPropertyDao.set("bangbang.bangbang.schedule.list.last_update_page_index", pageIndex);
		pageIndex++;
	}
	
	/**
	 * Ceiling of cloudCount / 10. For example, 47 gives 5, 40 gives 4 and 0 gives 0.
	 */
	private int getCloudPageCount()
	{
		int page = cloudCount / 10;
		if(cloudCount % 10 > 0)
			page++;
		return page;
	}
	
	/**
	 * Number of completion-time requests still awaiting a reply. It is shared across all tasks
	 * fetched during one sync.
	 */
	private int taskSize = 0;//等待返回的完成时间请求数
	
}
