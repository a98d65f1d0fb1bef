/*
 * Orders schedule tasks by ascending alert time, putting tasks whose alert time is null ahead of
 * all others; two null times count as equal.
 */
package com.quavidor.bangbang.schedule;

import com.quavidor.bangbang.entity.ScheduleTaskEntity;

import java.util.Comparator;

public class ScheduleComparator implements Comparator<ScheduleTaskEntity>{

	@Override
	public int compare(ScheduleTaskEntity lhs, ScheduleTaskEntity rhs) {
		if(lhs.getAlertTime()==null){
			if(rhs.getAlertTime() ==null)
			{
				return 0;
			}else{
				return -1;
			}
		}else{
			if(rhs.getAlertTime() == null){
				return 1;
			}else{
				return lhs.getAlertTime().compareTo(rhs.getAlertTime());
			}
		}
	}
}
