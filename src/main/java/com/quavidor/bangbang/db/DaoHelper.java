/*
 * Static helpers keep the current user's schedule tasks, their repeat rows and their alarms in
 * step, through the DAOs held by MainApplication and through ScheduleJobManager. Most methods
 * first reload the user id from the "gid" preference into a shared static field and then query by
 * it. Writes handle the task row, its repeat rows (linked by event id) and its alarm together.
 * Inserts stamp each repeat row with the task id before saving, and deletes cancel the alarm
 * before the rows go. The sync methods compare a server-side task or id list with the local tasks
 * and delete local tasks the server no longer lists.
 */
package com.quavidor.bangbang.db;

import android.content.Context;
import android.text.TextUtils;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.schedule.ScheduleJobManager;
import com.quavidor.bangbang.schedule.ScheduleTaskUtils;
import com.quavidor.lib.util.PreferencesUtils;

import java.util.Calendar;
import java.util.List;

public class DaoHelper {
	
	/**
	 * Shared by all methods and overwritten by each refreshUserId call; updateTask, deleteTask and
	 * getTaskById neither refresh nor read it.
	 */
	private static String user_guid;
	
	private static void refreshUserId(Context context) {
		// Reads the id from preferences on every call, so a change of user is picked up by the
		// next method that refreshes.
		user_guid = PreferencesUtils.getString(context, "gid", "");
	}

	/**
	 * For each task, its alarm is cancelled while the entity is still loaded. Then its repeat rows
	 * and the task row are deleted. Returns the deleted ids, or null when there were none.
	 */
	private static int[] deleteLocalTasks(Context context, List<ScheduleTaskEntity> localList) {
		// Returns null rather than an empty array when there is nothing to delete, so callers must
		// check for null.
		if (localList == null || localList.size() == 0) {
			return null;
		}
		int[] id_list = new int[localList.size()];
		for (int i=0; i<localList.size(); ++i) {
			id_list[i] = localList.get(i).getId();
			ScheduleJobManager.getInstance(context).deleteTask(localList.get(i));
			MainApplication.getInstance().getTaskRepeatTypeDao().deleteByEventId(localList.get(i).getId());
			MainApplication.getInstance().getScheduleTaskDao().deleteById(localList.get(i).getId());
		}
		return id_list;
	}

	
	/**
	 * 判断网络端的List是否和本地的List一致
	 * @return true代表一致
	 */
	public static boolean isSynchWithLocal(Context context, List<ScheduleTaskEntity> list) {
		// A null server list counts as in sync, and no local data is loaded.
		if (list == null) {
			return true;
		}
		refreshUserId(context);
		List<ScheduleTaskEntity > localList = MainApplication.getInstance().getScheduleTaskDao().getAllTaskNormal(user_guid);
		// An empty server list is in sync only when the user has no local tasks.
		if (list.size() == 0) {
			if (localList == null) {
				return true;
			} else if (localList.size() == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			if (localList == null) {
				return false;
			}
			// Each local task whose id matches a server entry is removed from the loaded list, and
			// the lists count as in sync when none is left, so server ids with no local task do
			// not matter. Example: server 1, 2, 3 against local 2, 3 leaves nothing, so true;
			// server 1 against local 1, 4 leaves 4, so false.
			for (int i=0; i<list.size(); ++i) {
				for (int j=0; j<localList.size(); ++j) {
					if (list.get(i).getId() == localList.get(j).getId()) {
						localList.remove(j);
					}
				}
			}
			if (localList.size() == 0) {

				return true;
			} 
			return false;
		}
	}

	/**
	 * Same check as isSynchWithLocal with the server side given as bare ids; each element is
	 * unboxed with intValue(), so a null element throws NullPointerException.
	 */
	public static boolean isSynchWithLocal2(Context context, List<Integer> list) {
		if (list == null) {
			return true;
		}
		refreshUserId(context);
		List<ScheduleTaskEntity> localList = MainApplication.getInstance().getScheduleTaskDao().getAllTaskNormal(user_guid);
		if (list.size() == 0) {
			if (localList == null) {
				return true;
			} else if (localList.size() == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			if (localList == null) {
				return false;
			}
			for (int i=0; i<list.size(); ++i) {
				for (int j=0; j<localList.size(); ++j) {
					if (list.get(i).intValue() == localList.get(j).getId()) {
						localList.remove(j);
					}
				}
			}
			if (localList.size() == 0) {

				return true;
			}
			return false;
		}
	}

	/**
	 * 删除本地列表在网络端不存在的数据
	 * @return 被删除的task的ID
	 */
	public static int[] deleteTaskNotSynch(Context context, List<ScheduleTaskEntity> list) {
		// A null list changes nothing. An empty list clears all of the user's tasks with their
		// alarms and repeat rows, and returns the cleared ids, or null when there were none.
		// Otherwise every local task whose id is not on the server is deleted, and the ids
		// of the deleted tasks are returned; the method returns null when none were deleted.
		if (list == null) {
			return null;
		}
		
		refreshUserId(context);
		if (list.size() == 0) {
			// deleteLocalTasks runs first so that each alarm is cancelled from its loaded entity;
			// clearTaskByUser then clears the user's task rows through the DAO.
			int[] id_list = deleteLocalTasks(context, MainApplication.getInstance().getScheduleTaskDao().getAllTaskNormal(user_guid));
			MainApplication.getInstance().getScheduleTaskDao().clearTaskByUser(user_guid);
			return id_list;
		} else {
			List<ScheduleTaskEntity> localList = MainApplication.getInstance().getScheduleTaskDao().getAllTaskNormal(user_guid);
			if (localList == null) {
				return null;
			}
			// Matching entries are dropped from localList, so what remains, the local tasks with
			// no server counterpart, goes to deleteLocalTasks. Example: server 1, 2 and local 1, 3
			// deletes task 3 and returns [3].
			for (int i=0; i<list.size(); ++i) {
				for (int j=0; j<localList.size(); ++j) {
					if (list.get(i).getId() == localList.get(j).getId()) {
						localList.remove(j);
					}
				}
			}
			
			return deleteLocalTasks(context, localList);
		}
	}

	/**
	 * Id-list form of deleteTaskNotSynch with the same null and empty rules; a null element in
	 * list throws NullPointerException on intValue().
	 */
	public static int[] deleteTaskNotSynch2(Context context, List<Integer> list) {
		if (list == null) {
			return null;
		}

		refreshUserId(context);
		if (list.size() == 0) {
			int[] id_list = deleteLocalTasks(context, MainApplication.getInstance().getScheduleTaskDao().getAllTaskNormal(user_guid));
			MainApplication.getInstance().getScheduleTaskDao().clearTaskByUser(user_guid);
			return id_list;
		} else {
			List<ScheduleTaskEntity> localList = MainApplication.getInstance().getScheduleTaskDao().getAllTaskNormal(user_guid);
			if (localList == null) {
				return null;
			}
			for (int i=0; i<list.size(); ++i) {
				for (int j=0; j<localList.size(); ++j) {
					if (list.get(i).intValue() == localList.get(j).getId()) {
						localList.remove(j);
					}
				}
			}

			return deleteLocalTasks(context, localList);
		}
	}
	
	public static List<ScheduleTaskEntity> getTaskList(Context context) {
		refreshUserId(context);
		List<ScheduleTaskEntity> list = MainApplication.getInstance().getScheduleTaskDao().getAllUserData(user_guid);
		if (list != null) {
			// Repeat rows are stored apart from the task, so each task costs one extra query to
			// attach its repeat list before the list is returned.
			for (ScheduleTaskEntity task : list) {
				List<TaskRepeatEntity> list_repeat 
					= MainApplication.getInstance().getTaskRepeatTypeDao().getDataByEventId(task.getId());
				task.setRepeatType(list_repeat);
			}
		}
		return list;
	}
	
	public static List<ScheduleTaskEntity> getTaskListByTitle(Context context, String title) {
		refreshUserId(context);
		// Filters by title for the current user; repeat rows are then attached the same way as in
		// getTaskList.
		List<ScheduleTaskEntity> list = MainApplication.getInstance().getScheduleTaskDao().getDataByTitle(title, user_guid);
		if (list != null) {
			for (ScheduleTaskEntity task : list) {
				List<TaskRepeatEntity> list_repeat 
					= MainApplication.getInstance().getTaskRepeatTypeDao().getDataByEventId(task.getId());
				task.setRepeatType(list_repeat);
			}
		}
		return list;
	}
	
	public static boolean insertTask(Context context, ScheduleTaskEntity task) {
		boolean isSuccess = false;
		refreshUserId(context);
		// An id that is already stored makes this a no-op returning false, with the repeat rows
		// and the alarm left untouched.
		if (!MainApplication.getInstance().getScheduleTaskDao().isExist(task.getId())) {
			// Stamps every repeat row with the task id so that later lookups and deletes by event
			// id find them; getRepeatType() must not return null.
			for (int i=0; i<task.getRepeatType().size(); ++i) {
				task.getRepeatType().get(i).setEvent_id(task.getId());
			}
			// Only a null owner is replaced here, while insertTaskForTemp also replaces an empty
			// one.
			if (task.getUser_guid() == null) {
				task.setUser_guid(user_guid);
			}
			isSuccess = MainApplication.getInstance().getScheduleTaskDao().insert(task);
			// The repeat rows are inserted and the alarm is set whatever insert returned; the
			// result reflects only the task row.
			insertTaskRepeatType(task.getRepeatType());
			//设置闹铃
			ScheduleJobManager.getInstance(context).addScheduleTask(task);
		}
		return isSuccess;
	}

	public static boolean insertTaskForTemp(Context context, ScheduleTaskEntity task) {
		refreshUserId(context);
		// 临时任务使用未被占用的负数ID
		int temp_id = -1;
		// Scans downward for the first negative id not in use, so if -1 and -2 are taken the task
		// gets -3; each probe is one DAO query.
		while (MainApplication.getInstance().getScheduleTaskDao().isExist(temp_id)) {
			temp_id--;
		}
		task.setId(temp_id);

		// The repeat rows take the chosen id only after the scan, since they must carry the same
		// event id as the task.
		for (int i=0; i<task.getRepeatType().size(); ++i) {
			task.getRepeatType().get(i).setEvent_id(temp_id);
		}
		if (task.getUser_guid() == null
				|| task.getUser_guid().length() == 0) {
			task.setUser_guid(user_guid);
		}
		boolean isSuccess = MainApplication.getInstance().getScheduleTaskDao().insert(task);
		insertTaskRepeatType(task.getRepeatType());
		//设置闹铃
		ScheduleJobManager.getInstance(context).addScheduleTask(task);

		return isSuccess;
	}

	public static boolean insertTaskRepeatType(List<TaskRepeatEntity> list) {
		return MainApplication.getInstance().getTaskRepeatTypeDao().insert(list);
	}
	
	public static boolean insertTaskRepeatType(TaskRepeatEntity entity) {
		return MainApplication.getInstance().getTaskRepeatTypeDao().insert(entity);
	}
	
	public static boolean deleteTaskRepeatType(TaskRepeatEntity entity) {
		return MainApplication.getInstance().getTaskRepeatTypeDao().delete(entity);
	}
	
	public static boolean deleteTaskRepeatType(List<TaskRepeatEntity> list) {
		return MainApplication.getInstance().getTaskRepeatTypeDao().deleteByEventId(list);
	}
	
	public static boolean updateTask(Context context, ScheduleTaskEntity task) {
		boolean isSuccess = false;
		// No user refresh happens here, and nothing changes when the id is unknown.
		if (MainApplication.getInstance().getScheduleTaskDao().isExist(task.getId())) {
			MainApplication.getInstance().getScheduleTaskDao().update(task);
			MainApplication.getInstance().getTaskRepeatTypeDao().updateByEventId(task.getRepeatType());
			//重置 闹铃
			ScheduleJobManager.getInstance(context).addScheduleTask(task);
			// True means only that the task existed; the results of the update calls are not
			// checked. Calling addScheduleTask again re-arms the alarm from the updated task.
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public static boolean deleteTask(Context context, ScheduleTaskEntity task) {
			// Stamps the repeat rows with the task id first, so that deleteByEventId removes the
			// rows linked to this task.
			for (int i=0; i<task.getRepeatType().size(); ++i) {
				task.getRepeatType().get(i).setEvent_id(task.getId());
			}
		//取消 闹铃
		ScheduleJobManager.getInstance(context).deleteTask(task);
			// With &&, the repeat rows are deleted only when the task row delete returns true, and
			// both must succeed for the result to be true.
			return MainApplication.getInstance().getScheduleTaskDao().delete(task)
					&& MainApplication.getInstance().getTaskRepeatTypeDao().deleteByEventId(task.getRepeatType());
	}
	
	public static boolean deleteTaskById(Context context, int id) {
		boolean isSuccess = false;
		//取消 闹铃
		ScheduleJobManager.getInstance(context).deleteTaskById(id);
		// The alarm is cancelled by id even when no row exists; the repeat rows are deleted only
		// after the task row delete succeeds, and their delete decides the result.
		if (MainApplication.getInstance().getScheduleTaskDao().deleteById(id)) {
			isSuccess = MainApplication.getInstance().getTaskRepeatTypeDao().deleteByEventId(id);
		}
		return isSuccess;
	}
	
	public static int getTaskNumByTime(Context context, long min_systime, long max_systime) {
		refreshUserId(context);
		
		int num = 0;
		Calendar min_calendar = Calendar.getInstance();
		Calendar max_calendar = Calendar.getInstance();
		// 起止时间各向内收缩4小时
		min_calendar.setTimeInMillis(min_systime + 4 * 60 * 60 * 1000);
		max_calendar.setTimeInMillis(max_systime - 4 * 60 * 60 * 1000);
		
		List<ScheduleTaskEntity> list = getTaskList(context);
		if (list == null) {
			return 0;
		}
		for (ScheduleTaskEntity task : list) {
			Calendar task_calendar = Calendar.getInstance();
			task_calendar.setTime(min_calendar.getTime());
			// Checks one calendar day at a time, starting at min+4h and continuing while before
			// max-4h. A task counts once on its first matching day, unless isRoute() is true, in
			// which case every matching day counts. Example: a 72-hour range checks min+4h, +28h
			// and +52h (76h is past min+68h), so a route task matching daily adds 3.
			while (task_calendar.compareTo(max_calendar) < 0) {
				if (ScheduleTaskUtils.isTodayTask(task, task_calendar)) {
					num++;
					if (!task.isRoute()) {
						break;
					}
				}
				task_calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		return num;
	}
	
	public static int getTaskCompleteNumByTime(Context context, long min_systime, long max_systime) {
		refreshUserId(context);
		// Takes the completed count straight from the DAO for the raw range, without the four-hour
		// trim that getTaskNumByTime applies.
		return 
				MainApplication.getInstance().getScheduleTaskDao().getTaskCompleteByTime(user_guid, 
						min_systime, max_systime);
	}
	
	public static int getTodayTaskNum(Context context) {
		List<ScheduleTaskEntity> list = getTaskList(context);
		Calendar calendar =Calendar. getInstance(); 
		int cnt=0;
		for(int i=0;i<list.size();i++){
			// Counts tasks whose start falls on today's date in the default time zone; repeat
			// rules are not applied, so a repeating task that started on an earlier day is not
			// counted.
			if(calendar.get(Calendar.YEAR)==list.get(i).getStartCalendar().get(Calendar.YEAR)&&calendar.get(Calendar.MONTH)==list.get(i).getStartCalendar().get(Calendar.MONTH)&&calendar.get(Calendar.DAY_OF_MONTH)==list.get(i).getStartCalendar().get(Calendar.DAY_OF_MONTH)){
				cnt++;
			}
		}
		return cnt;
	}
	
	public static int getWeekTaskNum(Context context) {
		List<ScheduleTaskEntity> list = getTaskList(context);
		Calendar calendar =Calendar. getInstance(); 
		int cnt=0;
		for(int i=0;i<list.size();i++){
			// WEEK_OF_YEAR follows the default locale's first day of the week, and the year must
			// match as well; only the start date is compared.
			if(calendar.get(Calendar.YEAR)==list.get(i).getStartCalendar().get(Calendar.YEAR)&&calendar.get(Calendar.WEEK_OF_YEAR)==list.get(i).getStartCalendar().get(Calendar.WEEK_OF_YEAR)){
				cnt++;
			}
		}
		return cnt;
	}
	
	public static void updateTaskStatus(int id, ScheduleTaskEntity.ScheduleTaskStatus status) {
		MainApplication.getInstance().getScheduleTaskDao().updateTaskStatus(id, status);
	}
	
	public static void addCompleteTime(int id, long time) {
		ScheduleTaskEntity entity = MainApplication.getInstance().getScheduleTaskDao().getDataById(id);
		// Appends the time to a comma-separated list: a stored "1000" becomes "1000,2000" for time
		// 2000, and an empty or null value becomes "2000". The task must exist, because entity is
		// used without a null check.
		StringBuilder newTime = new StringBuilder(
				TextUtils.isEmpty(entity.getCompleteTime()) ? "" : entity.getCompleteTime());
		if (!TextUtils.isEmpty(entity.getCompleteTime()) 
				&& entity.getCompleteTime().length() > 0) {
			newTime.append(",");
		}
		newTime.append(""+time);
		MainApplication.getInstance().getScheduleTaskDao().updateCompleteTime(id, newTime.toString());
	}
	
	public static void updateCompleteTime(int id, String time) {
		String newStr = time;
		// Drops only one trailing comma, so "1000,2000," is saved as "1000,2000"; null or empty
		// input reaches the DAO unchanged.
		if (!TextUtils.isEmpty(time) && time.endsWith(",")) {
			newStr = time.substring(0, time.length()-1);
		} 
		MainApplication.getInstance().getScheduleTaskDao().updateCompleteTime(id, newStr);
	}
	
	public static ScheduleTaskEntity getTaskById(int id) {
		ScheduleTaskEntity entity = MainApplication.getInstance().getScheduleTaskDao().getDataById(id);
		// Returns null when no task has this id; otherwise the repeat rows are attached as in
		// getTaskList.
		if (entity != null) {
			List<TaskRepeatEntity> list_repeat 
			= MainApplication.getInstance().getTaskRepeatTypeDao().getDataByEventId(entity.getId());
			entity.setRepeatType(list_repeat);
		}
		return entity;
	}
}
