/*
 * Keeps alerting schedule tasks in memory and fires their reminders from a Handler callback that
 * reposts itself. The add, replace and delete methods file tasks by id into a repeating list and a
 * one-off list, then call refreshList. refreshList recomputes every alert time, rebuilds the
 * merged AllTaskList in alert-time order and queues the reminder two seconds later. TaskReminder
 * works on the head of that list and waits at most MAX_DELAY_TIME plus one second between runs.
 */
package com.quavidor.bangbang.schedule;

import android.content.Context;
import android.os.Handler;

import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.service.TaskManagerService;
import com.quavidor.lib.util.LogUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ScheduleJobManager {
	private static ScheduleJobManager mScheduleJobManager = null;
	private Context context;
	/**
	 * The no-argument constructor binds it to the Looper of the thread that first calls
	 * getInstance; every reminder run and reschedule goes through it.
	 */
	private Handler mHandler; 
	private TaskReminder mTaskReminder;
	public static final int SPACE_TIME =  15000;
	private static final int MAX_DELAY_TIME =  30000 ; 
	private List<ScheduleTaskEntity> RepeatTaskList ;
	private List<ScheduleTaskEntity> NormalTaskList ;
	/**
	 * Sorted merge of both lists that holds the same entity objects, so an alert time set here
	 * also changes the entry in RepeatTaskList or NormalTaskList.
	 */
	private List<ScheduleTaskEntity> AllTaskList ;
	public static ScheduleJobManager getInstance(Context context){
		if(mScheduleJobManager == null){
			mScheduleJobManager = new ScheduleJobManager(context);
		}
		return mScheduleJobManager;
	}
	private ScheduleJobManager(Context context){
		this.context = context;
		mHandler =new Handler();
		mTaskReminder = new TaskReminder();
		RepeatTaskList = new LinkedList<ScheduleTaskEntity>();
		NormalTaskList = new LinkedList<ScheduleTaskEntity>();
		AllTaskList = new LinkedList<ScheduleTaskEntity>();
		mHandler.postDelayed(mTaskReminder, 5000L); 
	}
	public class TaskReminder implements Runnable { 
		@Override 
		public void run() { 
			long delayTime = MAX_DELAY_TIME;
			Calendar currCalendar = Calendar.getInstance();
			LogUtils.d("ScheduleNotice", "RepeatTaskList size:"+RepeatTaskList.size());
			LogUtils.d("ScheduleNotice", "NormalTaskList size:"+NormalTaskList.size());
			LogUtils.d("ScheduleNotice", "AllTaskList AlertTime:"+AllTaskList.size());
			// Null alert times sort first, so only the head needs clearing. deleteTask ends in
			// refreshList, which rebuilds AllTaskList, so the loop keeps reading index 0 until the
			// head has an alert time or the list is empty.
			for(int i = 0;i < AllTaskList.size();){ //删除已经提醒过的普通任务
				if(AllTaskList.get(i).getAlertTime() == null){
					ScheduleTaskEntity expired = AllTaskList.get(i);
					AllTaskList.remove(i);
					deleteTask(expired);
				}else{
					break;
				}
			}
			if(AllTaskList.size() > 0){
				ScheduleTaskEntity pushItem = AllTaskList.get(0);
				LogUtils.d("ScheduleNotice", "AlertTime: ");
				for(int i = 0; i < AllTaskList.size();i ++){
					LogUtils.d("ScheduleNotice", AllTaskList.get(i).getTitle() + " AlertTime:" +AllTaskList.get(i).getAlertTime().getTime().toString() );
				}
				LogUtils.d("ScheduleNotice", pushItem.getTitle() +" is Alert: " +ScheduleTaskUtils.compare(currCalendar, pushItem.getAlertTime()));
				if(ScheduleTaskUtils.compare(currCalendar, pushItem.getAlertTime())){
					TaskManagerService.pushNotification(context, pushItem);
				}
				pushItem.setAlertTime(ScheduleTaskUtils.calculateAlertTimeNew(pushItem));//更新下次通知时间
				// A next time not after now is treated as finished; deleteTask removes it from
				// every list and rebuilds AllTaskList.
				if(pushItem.getAlertTime().compareTo(currCalendar) <= 0){ //过期移除
					deleteTask(pushItem);
				}
				Collections.sort(AllTaskList, new ScheduleComparator()); //排序
				if(AllTaskList.size() > 0){
					pushItem = AllTaskList.get(0); //重新获取需要提醒的item
					if(AllTaskList.size() > 0){ 
						// Example: a head due in 4,000 ms gives a 5,000 ms delay, and one due in
						// 29,500 ms gives 30,500 ms. One 30,000 ms or more away keeps the 30,000
						// ms default. The extra second makes the run land after the due time.
						if(delayTime > pushItem.getAlertTime().getTimeInMillis() - currCalendar.getTimeInMillis()){ //查找最小的延时时间
							delayTime = pushItem.getAlertTime().getTimeInMillis() - currCalendar.getTimeInMillis() + 1000;
						}
					}
					// A head overdue by 3,000 ms gives -2,000 ms here; the one-second floor keeps
					// the handler from running back to back.
					if (delayTime < 1000) {
						delayTime = 1000;
					}
				}				
			}
			
			// deleteTask and refreshList may have queued a run two seconds out; removing it first
			// leaves a single pending run at delayTime.
			mHandler.removeCallbacks(mTaskReminder); 
			mHandler.postDelayed(mTaskReminder, delayTime); 
		} 
	}

	public void init() {
		mHandler.removeCallbacks(mTaskReminder); 
		mHandler.postDelayed(mTaskReminder, 5000L); 
	}

	/**
	 * The pending run is removed before AllTaskList is rebuilt and requeued after two seconds, so
	 * the next reminder run reads the new sorted order.
	 */
	public void refreshList(){
		for(ScheduleTaskEntity task : RepeatTaskList){ //刷新一次列表时间
			task.setAlertTime(ScheduleTaskUtils.calculateAlertTimeNew(task));
		}
		for(ScheduleTaskEntity task : NormalTaskList){ //刷新一次列表时间
			task.setAlertTime(ScheduleTaskUtils.calculateAlertTimeNew(task));
		}
		mHandler.removeCallbacks(mTaskReminder); 
		AllTaskList.clear();
		AllTaskList.addAll(RepeatTaskList);
		AllTaskList.addAll(NormalTaskList);
		Collections.sort(AllTaskList, new ScheduleComparator()); //排序
		mHandler.postDelayed(mTaskReminder, 2000L); 
	}
 	
	/**
	 * Rebuilds both lists from the alerting tasks given; a null list leaves everything unchanged,
	 * while an empty list clears both. A task goes to RepeatTaskList only when it is isRoute, has
	 * a non-empty repeat type and has a future alert time. Otherwise it goes to NormalTaskList if
	 * its alert time is in the future, else it is dropped. Repeated ids are merged through copy.
	 */
	public void replaceScheduleTask(List<ScheduleTaskEntity> mScheduleTaskList) {

		if(mScheduleTaskList != null){
			Calendar currCalendar = Calendar.getInstance();
			RepeatTaskList.clear();
			NormalTaskList.clear();
			for(ScheduleTaskEntity scheduleTaskEntity : mScheduleTaskList){
				if(scheduleTaskEntity.isAlert()){ //只添加提醒的
					scheduleTaskEntity.setAlertTime(ScheduleTaskUtils.calculateAlertTimeNew(scheduleTaskEntity));
					if(scheduleTaskEntity.isRoute()&&
							scheduleTaskEntity.getRepeatType()!=null&&
							scheduleTaskEntity.getRepeatType().size()>0&&
							scheduleTaskEntity.getAlertTime().compareTo(currCalendar)>0){//添加周期任务 
						boolean isIncluded = false;
						for(ScheduleTaskEntity sTaskEntity :RepeatTaskList){
							if(sTaskEntity.getId() == scheduleTaskEntity.getId()){ 
								sTaskEntity.copy(scheduleTaskEntity);
								isIncluded = true;
								break;
							}
						}
						if(!isIncluded){
							RepeatTaskList.add(new ScheduleTaskEntity(scheduleTaskEntity));
						}
					}else{//普通任务的
						if(scheduleTaskEntity.getAlertTime()!=null){
							if(scheduleTaskEntity.getAlertTime().compareTo(currCalendar)>0){//普通任务不重复 //清除已经提醒过的
								boolean isIncluded = false;
								for(ScheduleTaskEntity sTaskEntity : NormalTaskList){
									if(sTaskEntity.getId() == scheduleTaskEntity.getId()){ 
										sTaskEntity.copy(scheduleTaskEntity);
										isIncluded = true;
										break;
									}
								}
								if(!isIncluded){
									NormalTaskList.add(new ScheduleTaskEntity(scheduleTaskEntity));
								}
							}
						}
						
					}
				}
			}
			refreshList();
		}
	}
	/**
	 * Merges alerting tasks by id without clearing the lists; tasks with isAlert false are
	 * skipped, leaving any entry with their id. A matching entry is updated in place when its list
	 * fits the task's isRoute. Otherwise the entry is removed so the task is re-added to the other
	 * list. Unlike replaceScheduleTask, a new repeating task needs no repeat type.
	 */
	public void addScheduleTasks(List<ScheduleTaskEntity> list) {
		if(list != null){
			Calendar currCalendar = Calendar.getInstance();
			for(ScheduleTaskEntity scheduleTaskEntity : list){ 
				if(scheduleTaskEntity.isAlert()){ //只添加提醒的
					boolean isIncluded = false;
					for(ScheduleTaskEntity sTaskEntity : RepeatTaskList){
						if(scheduleTaskEntity.getId() == sTaskEntity.getId()){ //已经在列表了 删除
							if(scheduleTaskEntity.isRoute()){ //修改
								sTaskEntity.copy(scheduleTaskEntity);
								isIncluded = true;
							}else{
								// Breaking straight after the remove keeps the for-each iterator
								// from advancing again and throwing
								// ConcurrentModificationException.
								RepeatTaskList.remove(sTaskEntity);
							}
							break;
						}
					}
					for(ScheduleTaskEntity sTaskEntity : NormalTaskList){
						if(scheduleTaskEntity.getId() == sTaskEntity.getId()){ //已经在列表了 删除
							if(scheduleTaskEntity.isRoute()){//这里可能涉及到从普通任务改成周期任务
								NormalTaskList.remove(sTaskEntity);
							}else{ 
								sTaskEntity.copy(scheduleTaskEntity);
								isIncluded = true;
							}
							break;
						}
					}
					// Entries updated in place get a fresh alert time from refreshList, so only
					// new entries compute one here.
					if(!isIncluded){
						scheduleTaskEntity.setAlertTime(ScheduleTaskUtils.calculateAlertTimeNew(scheduleTaskEntity));
						if(scheduleTaskEntity.isRoute()&& scheduleTaskEntity.getAlertTime().compareTo(currCalendar)>0){//添加周期任务 
							RepeatTaskList.add(new ScheduleTaskEntity(scheduleTaskEntity));
						}else{//普通任务的
							if(scheduleTaskEntity.getAlertTime()!=null){
								if(scheduleTaskEntity.getAlertTime().compareTo(currCalendar)>0){//普通任务不重复 //清除已经提醒过的
									NormalTaskList.add(new ScheduleTaskEntity(scheduleTaskEntity));
								}
							}							
						}
					}
				}
			}
			refreshList();
		}
	}

	/**
	 * Single-task form of addScheduleTasks with the same id matching and list moves; a null task
	 * does nothing.
	 */
	public void addScheduleTask(ScheduleTaskEntity scheduleTaskEntity) {
		if(scheduleTaskEntity != null){
			Calendar currCalendar = Calendar.getInstance();
			if(scheduleTaskEntity.isAlert()){ //只添加提醒的
				boolean isIncluded = false;
				for(ScheduleTaskEntity sTaskEntity : RepeatTaskList){
					if(scheduleTaskEntity.getId() == sTaskEntity.getId()){ //已经在列表了 删除
						if(scheduleTaskEntity.isRoute()){ //修改
							sTaskEntity.copy(scheduleTaskEntity);
							isIncluded = true;
						}else{
							RepeatTaskList.remove(sTaskEntity);
						}
						break;
					}
				}
				for(ScheduleTaskEntity sTaskEntity : NormalTaskList){
					if(scheduleTaskEntity.getId() == sTaskEntity.getId()){ //已经在列表了 删除
						if(scheduleTaskEntity.isRoute()){
							NormalTaskList.remove(sTaskEntity);
						}else{ 
							sTaskEntity.copy(scheduleTaskEntity);
							isIncluded = true;
						}
						break;
					}
				}
				if(!isIncluded){
					scheduleTaskEntity.setAlertTime(ScheduleTaskUtils.calculateAlertTimeNew(scheduleTaskEntity));
					if(scheduleTaskEntity.isRoute()&&scheduleTaskEntity.getAlertTime().compareTo(currCalendar)>0){//添加周期任务 
						RepeatTaskList.add(new ScheduleTaskEntity(scheduleTaskEntity));
					}else{//普通任务的
						if(scheduleTaskEntity.getAlertTime()!=null){
							if(scheduleTaskEntity.getAlertTime().compareTo(currCalendar)>0){//普通任务不重复 //清除已经提醒过的
								NormalTaskList.add(new ScheduleTaskEntity(scheduleTaskEntity));
							}
						}
					}
				}
			}
			refreshList();
		}
	}
	/**
	 * Removes the entity from AllTaskList by equality and, for an alerting task, the first entry
	 * with its id from each list. refreshList then rebuilds AllTaskList from the two lists, so
	 * only the latter removals last.
	 */
	public void deleteTask(ScheduleTaskEntity scheduleTaskEntity){
		if(scheduleTaskEntity != null){
			LogUtils.d("ScheduleNotice", "delete task from notice list " + scheduleTaskEntity.getTitle());
			AllTaskList.remove(scheduleTaskEntity);
			if(scheduleTaskEntity.isAlert()){
				for(ScheduleTaskEntity task : RepeatTaskList){
					if(scheduleTaskEntity.getId() == task.getId()){
						RepeatTaskList.remove(task);
						break;
					}
				}
				for(ScheduleTaskEntity task : NormalTaskList){
					if(scheduleTaskEntity.getId() == task.getId()){
						NormalTaskList.remove(task);
						break;
					}
				}
			}
			refreshList();
		}
	}
	/**
	 * Removes the first entry with this id from each list, ignoring isAlert, then rebuilds
	 * AllTaskList.
	 */
	public void deleteTaskById(int id){
		for(ScheduleTaskEntity task : RepeatTaskList){
			if(id == task.getId()){
				RepeatTaskList.remove(task);
				break;
			}
		}
		for(ScheduleTaskEntity task : NormalTaskList){
			if(id == task.getId()){
				NormalTaskList.remove(task);
				break;
			}
		}
		refreshList();
	}
}
