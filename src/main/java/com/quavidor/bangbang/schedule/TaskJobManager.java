/*
 * Holds reminder entries in memory as a single shared instance, keeping only those whose time has
 * not passed and ordering them with TaskRemindEntity's own compare. Each read first drops past
 * entries and re-sorts, so getLastestTask returns index 0 of that order, or null when none remain.
 */
package com.quavidor.bangbang.schedule;

import com.quavidor.bangbang.entity.TaskRemindEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskJobManager {
	private List<TaskRemindEntity> taskList = new ArrayList<TaskRemindEntity>();
	private static TaskJobManager taskJobManager;
	private TaskJobManager(){
		
	}
	public static TaskJobManager getInstance(){
		if(taskJobManager==null){
			taskJobManager=new TaskJobManager();
		}
		return taskJobManager;
	}
	
	public void setTaskList(List<TaskRemindEntity> taskList){
		// A null or empty input leaves the current list untouched; only entries at or after now
		// are kept.
		if((taskList!=null)&&(taskList.size()>0)){
			this.taskList.clear();
			for(int i=0;i<taskList.size();i++){
				TaskRemindEntity tr=taskList.get(i);
				if(tr.getTimeMills()>=System.currentTimeMillis()){
					this.taskList.add(tr);
				}
			}
		}
		Collections.sort(this.taskList,new TaskRemindEntity());
	}
	
	private void refreshTaskList(){
		if((taskList!=null)&&(taskList.size()>0)){
			for (int i=0;i<taskList.size();i++){
				TaskRemindEntity tr=taskList.get(i);
				long time=tr.getTimeMills();
				if(time<System.currentTimeMillis()){
					taskList.remove(i);
					// Step back so the entry shifted into index i is also checked.
					i--;
				}
			}
		}
		Collections.sort(taskList, new TaskRemindEntity());
	}
	
	public List<TaskRemindEntity> getTaskList(){
		refreshTaskList();
		return taskList;
	}
	
	public TaskRemindEntity getLastestTask(){
		refreshTaskList();
		return ((taskList!=null)&&(taskList.size()>0))?taskList.get(0):null;
	}
}
