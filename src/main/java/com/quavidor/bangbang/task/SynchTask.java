/*
 * Brings local schedule tasks up to date with the server for a time window given in seconds.
 * doInBackground fetches the task list for the window and skips each task whose local copy is at
 * least as new. For each remaining task it fetches the repeat rules and the finish time before
 * writing anything. If either fetch fails, fetchFailed keeps that task out of the database;
 * otherwise the task is inserted or updated, its repeat rules and dates are saved, and its
 * completion time is stored. After a non-empty list, a RefreshEvent is posted on the default
 * EventBus.
 */
package com.quavidor.bangbang.task;

import android.content.Context;

import com.quavidor.bangbang.db.DaoHelper;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.UserTask;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class SynchTask extends UserTask<Long, Integer, Boolean> {

	private long startTime;
	private long endTime;
	private DoGetRequestManager getRequestManager;
	private Context mContext;
	/**
	 * Counts tasks whose finish time was requested but not yet handled: getScheduleFinishTime adds
	 * one, and either a failed fetch or saveCompleteTime takes one away, so it is back at zero
	 * once every fetched task is done.
	 */
	private int taskSize=0;
	// Set when a repeat rule or finish time request fails, so the task is left for a later sync.
	private boolean fetchFailed=false;
	
	public SynchTask(long startTime,long endTime,Context context){
		this.startTime=startTime;
		this.endTime=endTime;
		this.mContext=context;
		getRequestManager=new DoGetRequestManager();
	}
	
	@Override
	protected Boolean doInBackground(Long... params) {
		 // A failed list request leaves null here, and then nothing is written and no event is
		 // posted.
		 List<ScheduleTaskEntity> tmpList = (List<ScheduleTaskEntity>) getScheduleTaskList(startTime, endTime);
		 if(tmpList!=null&&tmpList.size()>0){
			 for(int i=0;i<tmpList.size();i++){
				 ScheduleTaskEntity entity=DaoHelper.getTaskById(tmpList.get(i).getId());
				 // Skipped when a local copy exists and the server's updatedon_utc is not newer;
				 // e.g. server 100 against local 100 skips, server 101 against local 100 writes.
				 if(entity!=null&&tmpList.get(i).getUpdatedon_utc()<=entity.getUpdatedon_utc()){
					 continue;
				 }
				 // Reset for each task so a failure on an earlier task does not hold back this
				 // one; both fetches below can set it, and both run even if the first fails.
				 fetchFailed=false;
				 List<TaskRepeatEntity> repeatList=(List<TaskRepeatEntity>) getScheduleTaskRepeatType(tmpList.get(i).getId());
				 SimpleResultEntity finishResult=getScheduleFinishTime(tmpList.get(i).getId());
				 if(fetchFailed){
					 // Balances the increment made in getScheduleFinishTime, because
					 // saveCompleteTime, which would otherwise take it away, is not called.
					 taskSize--;
				 }else{
					 // A new task is inserted before its repeat rules and completion time are
					 // saved, because both steps look the task up by id.
					 if(entity!=null){
						 DaoHelper.updateTask(mContext, tmpList.get(i));
					 }else{
						 DaoHelper.insertTask(mContext, tmpList.get(i));
					 }
					 saveRepeatType(repeatList);
					 saveCompleteTime(finishResult, tmpList.get(i).getId());
				 }
			 }
			 // Posted once per run after the loop, even when every task was skipped.
			 EventBus.getDefault().post(new RefreshEvent(true,RefreshEvent.RefreshType.REFRESH_CANLENER_ALL));
		 }
		return null;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Both bounds are multiplied by 1000 before formatting, so the window is held in seconds.
		LogUtils.d("SynchTask", "start synch task "+MyTimeUtils.getDateENNotSecond(startTime*1000L)+" "+MyTimeUtils.getDateENNotSecond(endTime*1000L));
	}
	
	
	
	private void saveRepeatType(List<TaskRepeatEntity> list){
		if(list!=null&&list.size()>0){
			LogUtils.d("SynchTask","save repeat task id "+list.get(0).getEvent_id());
			 //更新事件
			DaoHelper.deleteTaskRepeatType(list);
			DaoHelper.insertTaskRepeatType(list);
			
			//查询该事件更新数据
			ScheduleTaskEntity entity=DaoHelper.getTaskById(list.get(0).getEvent_id());
			if(entity!=null){
				// Only the first rule is used: the year and day of year from its startDate and
				// endDate replace those in the task's start and end calendars, while the hour and
				// minute stay, so a 09:30 task moves to 09:30 on the rule's date.
				TaskRepeatEntity repeat=list.get(0);
				Calendar start=Calendar.getInstance();
				// Rule dates are read as milliseconds, unlike the window bounds in seconds.
				start.setTimeInMillis(repeat.getStartDate());
				LogUtils.d("SynchTask", "------synchtask repeat start "+TimeUtils.getDateEN(start.getTimeInMillis()));
				entity.getStartCalendar().set(Calendar.YEAR, start.get(Calendar.YEAR));
				entity.getStartCalendar().set(Calendar.DAY_OF_YEAR, start.get(Calendar.DAY_OF_YEAR));
				entity.setStartTime_utc(entity.getStartCalendar().getTimeInMillis());
				
				start.setTimeInMillis(repeat.getEndDate());
				LogUtils.d("SynchTask", "-----synchtask repeat -end "+TimeUtils.getDateEN(start.getTimeInMillis()));
				entity.getEndCalendar().set(Calendar.YEAR, start.get(Calendar.YEAR));
				entity.getEndCalendar().set(Calendar.DAY_OF_YEAR, start.get(Calendar.DAY_OF_YEAR));
				entity.setEndTime_utc(entity.getEndCalendar().getTimeInMillis());
				entity.setRepeatType(list);
				
				// The task row is written again with the moved dates and the new rule list
				// attached.
				DaoHelper.updateTask(mContext, entity);
			}
		}
	}
	
	private void saveCompleteTime(SimpleResultEntity result,int taskId){
		LogUtils.d("SynchTask","save task complete time id "+taskId+" "+result);
		// A null result, or one whose status is not ok, leaves the stored completion time as it
		// is; the counter is still decremented below.
		if(result!=null&&result.isStatusOk()){
			//更新事件
			ScheduleTaskEntity entity=DaoHelper.getTaskById(taskId);
			entity.setCompleteTime(result.getMessage());
			
			DaoHelper.updateCompleteTime(taskId, result.getMessage());
		}
		// Runs whether or not anything was saved, matching the increment in getScheduleFinishTime.
		taskSize--;
		if(taskSize==0){
			LogUtils.d("SynchTask", "同步完成...");
		}
	}
	
	/**
	 * Unlike the two per-task fetches, a failure here does not set fetchFailed; it only returns
	 * null.
	 */
	private Object getScheduleTaskList(long start_time,long end_time){
		Object tmpList=null;
		RequestParams params=new RequestParams();
		// Credentials come from preferences, and a missing value is sent as an empty string.
		params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("user_guid", PreferencesUtils.getString(mContext, "gid", ""));
        // The bounds are sent as decimal strings of the seconds values, along with an empty
        // keyword.
        params.put("begin_date", start_time+"");
        params.put("end_date", end_time+"");
        params.put("keyword", "");
		try {
			tmpList=getRequestManager.getScheduleTaskList(params);
		} catch (CommException e) {
			e.printStackTrace();
			LogUtils.e("SynchTask", "getScheduleTaskList CommException "+e.getCause());
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("SynchTask", "getScheduleTaskList JSONException "+e.getCause());
		}
		return tmpList;
	}
	
	private SimpleResultEntity getScheduleFinishTime(int id){
		SimpleResultEntity tmpList=null;
		RequestParams params=new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("event_id", id+"");
        // Incremented before the request, so the count grows even when the request throws; the
        // caller then takes it back.
        taskSize++;
		try {
			tmpList=getRequestManager.getCalenderFinishTime(params);
		} catch (CommException e) {
			e.printStackTrace();
			LogUtils.e("SynchTask", "getScheduleFinishTime CommException "+e.getCause());
			fetchFailed=true;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("SynchTask", "getScheduleFinishTime JSONException "+e.getCause());
			fetchFailed=true;
		}
		return tmpList;
		
	}
	
	/**
	 * Returns the rule list as an Object, which the caller casts to a list of TaskRepeatEntity; on
	 * either exception it returns null and sets fetchFailed.
	 */
	private Object getScheduleTaskRepeatType(int event_id){
		Object tmpList=null;
		RequestParams params=new RequestParams();
		params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("event_id", event_id+"");
		try {
			tmpList=getRequestManager.getScheduleTaskRepeatType(params);
		} catch (CommException e) {
			e.printStackTrace();
			LogUtils.e("SynchTask", "getScheduleTaskRepeatType CommException "+e.getCause());
			fetchFailed=true;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("SynchTask", "getScheduleTaskRepeatType JSONException "+e.getCause());
			fetchFailed=true;
		}
		return tmpList;
	}
}
