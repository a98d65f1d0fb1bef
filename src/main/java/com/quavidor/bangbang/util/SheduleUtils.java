/*
 * Moves schedule settings between ScheduleTaskEntity or TaskRepeatEntity values and TextView text.
 * Repeat wording is chosen by the first list entry's type, while weekly repeats join a weekday
 * name from every entry; weekday names come from the weekname string array, indexed by dayofweek
 * minus 1. Alert settings go both ways through the remindarray string array: setRemindBeforeType
 * and setRemindAfterType read a label back into an AlertType, and the TypeText methods write the
 * label for an AlertType. Entries 0 to 7 must therefore stay in the order none, minute1, minute5,
 * minute10, minute15, minute30, hour1, hour2 for a round trip to hold.
 */
package com.quavidor.bangbang.util;

import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity.AlertType;
import com.quavidor.bangbang.entity.TaskRepeatEntity;

import java.util.List;

public class SheduleUtils {

	
	/**
	 * 根据不同的日期类型设置对应的文本信息
	 * @param list
	 * @param mRepeatText
	 */
	public static void setRepeatTypeText(List<TaskRepeatEntity> list, TextView mRepeatText) {
		// An empty list shows 不重复; otherwise only the first entry's type chooses the wording.
		if(list.size() > 0 ){
			TaskRepeatEntity entity = list.get(0);
			switch(entity.getType()){
			case ByYear:
				// A dayofweek of 0 or less means a fixed month and day. A positive value outside 1
				// to 7 sets no text, so the view keeps its previous text; dayofweek 1 reads
				// weekname[0].
				if(entity.getDayofweek() <= 0){
					mRepeatText.setText("每"+ entity.getEvery_year() + "年" + entity.getMonth() + "月" + entity.getDay() + "日");
				}else{
					String[] str = MainApplication.getInstance().getResources().getStringArray(R.array.weekname);
					if(entity.getDayofweek() >= 1 && entity.getDayofweek() <= 7){
						mRepeatText.setText("每"+ entity.getEvery_year() + "年" + entity.getMonth() + "月" + "第"+ entity.getWeekofmonth() + "个" + str[entity.getDayofweek() - 1]);
					}
				}
				break;
			case ByMonth:
				// Monthly repeats choose fixed-day or nth-weekday wording by weekofmonth, not by
				// dayofweek as the yearly case does.
				if(entity.getWeekofmonth() <= 0){
					mRepeatText.setText("每"+ entity.getEvery_month() + "个月的第"+ entity.getDay() + "日");
				}else{
					String[] str = MainApplication.getInstance().getResources().getStringArray(R.array.weekname);
					if(entity.getDayofweek() >= 1 && entity.getDayofweek() <= 7){
						mRepeatText.setText("每"+ entity.getEvery_month() + "个月的第"+ entity.getWeekofmonth() + "个" + str[entity.getDayofweek() - 1]);
					}
				}
				break;
			case ByWeek:
				String[] str = MainApplication.getInstance().getResources().getStringArray(R.array.weekname);
				int i = 0;
				String week = "";
				// Joins one weekday per entry with 、 between names and none after the last:
				// entries with dayofweek 2 and 4 give weekname[1]、weekname[3]. The interval comes
				// from the first entry alone.
				for(i = 0 ; i < list.size() ; i++){
					if(i == list.size() - 1){
						week += str[list.get(i).getDayofweek() - 1]; 
					}else{
						week += str[list.get(i).getDayofweek() - 1] + "、";
					}
				}
				mRepeatText.setText("每"+ entity.getEvery_week() + "个周的" + week);
				break;
			case ByDay:
				// A positive every_day gives every-N-days wording; zero or less shows the workday
				// wording.
				if(entity.getEvery_day() > 0){
					mRepeatText.setText("每"+ entity.getEvery_day() +"日");
					
				}else{
					mRepeatText.setText("每个工作日" );
				}
				break;
			case None:
				mRepeatText.setText("不重复");
				break;
			default:
				break;
			}
		}else{
			mRepeatText.setText("不重复");
		}
	}

	
	/**
	 * 根据前提醒时间显示情况设置相应的前类型
	 * @param entity
	 * @param mRemindBeforeText
	 */
	public static void setRemindBeforeType(ScheduleTaskEntity entity, TextView mRemindBeforeText) {
		// Labels are compared by exact string equality in array order, and the first match wins.
		// Text matching none of the first eight entries falls back to AlertType.none, the same as
		// entry 0.
		String[] str = MainApplication.getInstance().getResources().getStringArray(R.array.remindarray);
		
		if(str[0].equals(mRemindBeforeText.getText().toString())){
			entity.setAlert_type_before(AlertType.none);
		}else if(str[1].equals(mRemindBeforeText.getText().toString())){
			entity.setAlert_type_before(AlertType.minute1);
		}else if(str[2].equals(mRemindBeforeText.getText().toString())){
			entity.setAlert_type_before(AlertType.minute5);
		}else if(str[3].equals(mRemindBeforeText.getText().toString())){
			entity.setAlert_type_before(AlertType.minute10);
		}else if(str[4].equals(mRemindBeforeText.getText().toString())){
			entity.setAlert_type_before(AlertType.minute15);
		}else if(str[5].equals(mRemindBeforeText.getText().toString())){
			entity.setAlert_type_before(AlertType.minute30);
		}else if(str[6].equals(mRemindBeforeText.getText().toString())){
			entity.setAlert_type_before(AlertType.hour1);
		}else if(str[7].equals(mRemindBeforeText.getText().toString())){
			entity.setAlert_type_before(AlertType.hour2);
		}else{
			entity.setAlert_type_before(AlertType.none);
		}
	}
	
	/**
	 * 根据后提醒时间显示情况设置相应的后类型
	 * @param entity
	 * @param mRemindAfterText
	 */
	public static void setRemindAfterType(ScheduleTaskEntity entity, TextView mRemindAfterText) {
		// Mirror of setRemindBeforeType for the after-alert field, with the same
		// index-to-AlertType mapping.
		String[] str = MainApplication.getInstance().getResources().getStringArray(R.array.remindarray);
		if(str[0].equals(mRemindAfterText.getText().toString())){
			entity.setAlert_type_after(AlertType.none);
		}else if(str[1].equals(mRemindAfterText.getText().toString())){
			entity.setAlert_type_after(AlertType.minute1);
		}else if(str[2].equals(mRemindAfterText.getText().toString())){
			entity.setAlert_type_after(AlertType.minute5);
		}else if(str[3].equals(mRemindAfterText.getText().toString())){
			entity.setAlert_type_after(AlertType.minute10);
		}else if(str[4].equals(mRemindAfterText.getText().toString())){
			entity.setAlert_type_after(AlertType.minute15);
		}else if(str[5].equals(mRemindAfterText.getText().toString())){
			entity.setAlert_type_after(AlertType.minute30);
		}else if(str[6].equals(mRemindAfterText.getText().toString())){
			entity.setAlert_type_after(AlertType.hour1);
		}else if(str[7].equals(mRemindAfterText.getText().toString())){
			entity.setAlert_type_after(AlertType.hour2);
		}else{
			entity.setAlert_type_after(AlertType.none);
		}
	}

	/**
	 * 根据前提醒时间显示情况设置相应的文本信息
	 * @param entity
	 * @param mRemindBeforeText
	 */
	public static void setRemindBeforeTypeText(ScheduleTaskEntity entity, TextView mRemindBeforeText) {
		String[] str = MainApplication.getInstance().getResources().getStringArray(R.array.remindarray);
		// When the entity has no alert the view is left untouched and keeps its text. Otherwise
		// each AlertType picks the label at its fixed index, and any unlisted value shows entry 0.
		if(entity.isAlert()){
			switch (entity.getAlert_type_before()){
			case none:
				mRemindBeforeText.setText(str[0]);
				break;
			case minute1:
				mRemindBeforeText.setText(str[1]);
				break;
			case minute5:
				mRemindBeforeText.setText(str[2]);
				break;
			case minute10:
				mRemindBeforeText.setText(str[3]);
				break;
			case minute15:
				mRemindBeforeText.setText(str[4]);
				break;
			case minute30:
				mRemindBeforeText.setText(str[5]);
				break;
			case hour1:
				mRemindBeforeText.setText(str[6]);
				break;
			case hour2:
				mRemindBeforeText.setText(str[7]);
				break;
			default:
				mRemindBeforeText.setText(str[0]);
				break;
			}
		}
	}

	/**
	 * 根据后提醒时间显示情况设置相应的文本信息
	 * @param entity
	 * @param mRemindAfterText
	 */
	public static void setRemindAfterTypeText(ScheduleTaskEntity entity, TextView mRemindAfterText) {
		String[] str = MainApplication.getInstance().getResources().getStringArray(R.array.remindarray);
		// Same mapping as setRemindBeforeTypeText, applied to the after-alert type.
		if(entity.isAlert()){
			switch (entity.getAlert_type_after()){
			case none:
				mRemindAfterText.setText(str[0]);
				break;
			case minute1:
				mRemindAfterText.setText(str[1]);
				break;
			case minute5:
				mRemindAfterText.setText(str[2]);
				break;
			case minute10:
				mRemindAfterText.setText(str[3]);
				break;
			case minute15:
				mRemindAfterText.setText(str[4]);
				break;
			case minute30:
				mRemindAfterText.setText(str[5]);
				break;
			case hour1:
				mRemindAfterText.setText(str[6]);
				break;
			case hour2:
				mRemindAfterText.setText(str[7]);
				break;
			default:
				mRemindAfterText.setText(str[0]);
				break;
			}
		}
	}

}
