/*
 * Lets the user edit one schedule task and hands the edited task back to the activity that opened
 * it. onCreate may take the task from the application's shared store under the key passed as the
 * "name" extra. It edits a copy held in mTaskEntity. initView finds the widgets, initData fills
 * them and wires the header buttons, and initEvent attaches the picker and dialog listeners, so
 * the three must run in that order. On a valid save, the copy is written into mResultTaskEntity,
 * stored under "task_entity", and the activity finishes with an "isChanged" flag.
 */
package com.quavidor.bangbang.activity.appcenter.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.util.SheduleUtils;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.DatePickWheelDialog;
import com.quavidor.bangbang.view.dialog.RemindSetDialog;
import com.quavidor.bangbang.view.dialog.RepeatSetDialog;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.util.TextUtils;
import com.quavidor.lib.util.TimeUtils;
import com.quavidor.lib.view.BaseDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Project：BangBang
 * Module：com.quavidor.bangbang.activity.appcenter.schedule
 * 日程编辑界面
 * 
 */
public class ScheduleTaskEditActivity extends BaseActivity {
	/**
	 * Date or time wheel picker that is open now; each opener dismisses the old one first so only
	 * one exists, and the confirm callbacks read the picked value from this field.
	 */
	private DatePickWheelDialog mDialog;
	/**
	 * Repeat or remind dialog that is open now, replaced the same way as mDialog; confirm handlers
	 * cast it back to the concrete dialog type.
	 */
	private BaseDialog mDialog1;
	private HeaderLayout mHeaderLayout;
	private EditText mDescription;
	private TextView mStartTimeTextYear;
	private TextView mEndTimeTextYear;
	private TextView mStartTimeDay;
	private TextView mEndTimeDay;
	private View mStartTime;
	private View mEndTime;
	private TextView mFullDayTask;
	private View mRepeatLayout;
	private EditText mTaskName;
	private EditText mAddress;
	private TextView mTvStatus;
	private RelativeLayout mRepeat;
	private TextView mRepeatText;
	private TextView mRepeatStartTime;
	private TextView mRepeatEndTime;
	private RelativeLayout mRemindBefore;
	private RelativeLayout mRemindAfter;
	private TextView mRemindBeforeText;
	private TextView mRemindAfterText;
	/**
	 * Working copy that every picker and dialog changes; the caller's object stays untouched until
	 * a save succeeds.
	 */
	private ScheduleTaskEntity mTaskEntity;
	/**
	 * Object handed back through the application store: the caller's entity when one was passed,
	 * otherwise a new one; a valid save copies mTaskEntity into it.
	 */
	private ScheduleTaskEntity mResultTaskEntity;

	/**
	 * With a "name" extra, the entity is taken from the application store, copied into the working
	 * entity, and its store key is removed. Without extras or without "name", both entities start
	 * as new empty tasks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_task_edit);
		Bundle mBundle = getIntent().getExtras();
		if (mBundle == null) {
			mResultTaskEntity = new ScheduleTaskEntity();
			mTaskEntity = new ScheduleTaskEntity();
		} else {
			if (mBundle.getString("name") != null) {
				// The stored value is cast to ScheduleTaskEntity, so whatever the caller put under
				// this key must be of that type.
				mResultTaskEntity = (ScheduleTaskEntity) ((MainApplication) getApplication()).store
						.get(mBundle.getString("name"));
				mTaskEntity = new ScheduleTaskEntity(mResultTaskEntity);
				((MainApplication) getApplication()).store.remove(mBundle
						.getString("name"));
			} else {
				mResultTaskEntity = new ScheduleTaskEntity();
				mTaskEntity = new ScheduleTaskEntity();
			}
		}
		// initData reads views that initView looks up, and initEvent's listeners rely on the task
		// state that initData displays, so this order is required.
		initView();
		initData();
		initEvent();
	}

	/** 初始化view */
	@Override
	public void initView() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.common_head_layout);
		mTaskName = (EditText) findViewById(R.id.task_name);
		mFullDayTask = (TextView) findViewById(R.id.fullday_task);
		mAddress = (EditText) findViewById(R.id.task_address);
		mRepeatLayout = findViewById(R.id.schedule_repeat_layout);
		mStartTimeTextYear = (TextView) findViewById(R.id.time_year_month_start);
		mStartTimeDay = (TextView) findViewById(R.id.start_time_text);
		mEndTimeTextYear = (TextView) findViewById(R.id.time_year_month_end);
		mEndTimeDay = (TextView) findViewById(R.id.end_time_text);
		mStartTime = findViewById(R.id.time_task_start_time);
		mEndTime = findViewById(R.id.time_task_end_time);
		mRepeatStartTime = (TextView) findViewById(R.id.repeat_start_time);
		mRepeatEndTime = (TextView) findViewById(R.id.repeat_end_time);
		mDescription = (EditText) findViewById(R.id.description);
		mRepeatText = (TextView) findViewById(R.id.repeat_text);
		mRemindBeforeText = (TextView) findViewById(R.id.remind_before_time_text);
		mRemindAfterText = (TextView) findViewById(R.id.remind_after_time_text);
		mRemindAfter = (RelativeLayout) findViewById(R.id.remind_after);
		mRemindBefore = (RelativeLayout) findViewById(R.id.remind_before);
		mRepeat = (RelativeLayout) findViewById(R.id.repeat);
		mTvStatus = (TextView) findViewById(R.id.schedule_tv_status);
		// The status label is always hidden on this screen.
		mTvStatus.setVisibility(View.GONE);
	}

	/** 初始化view数据 */
	@Override
	public void initData() {
		// Routine tasks show the repeat row with its rule and date range, and hide the end year
		// label; other tasks hide the whole repeat block.
		if (mTaskEntity.isRoute()) {
			mEndTimeTextYear.setVisibility(View.INVISIBLE);
			SheduleUtils.setRepeatTypeText(
					mTaskEntity.getRepeatType(),
					mRepeatText);
			mRepeatStartTime.setText(TimeUtils.getDateNotMin(mTaskEntity
					.getStartCalendar().getTimeInMillis()));
			mRepeatEndTime.setText(TimeUtils.getDateNotMin(mTaskEntity
					.getEndCalendar().getTimeInMillis()));
		} else {
			mRepeatLayout.setVisibility(View.GONE);
		}
		mHeaderLayout
				.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
		mHeaderLayout.setMiddleTitle("事务编辑");
		mHeaderLayout.setTitleLeftButtonAndRightButton(
				R.drawable.ic_delete,
				new HeaderLayout.onLeftImageButtonClickListener() {

					@Override
					public void onClick() {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Delete leaves without changes: the caller gets isChanged=false and
						// nothing is put in the store.
						bundle.putBoolean("isChanged", false);
						intent.putExtras(bundle);
						// Result code 0 equals Activity.RESULT_CANCELED and the save path uses it
						// too, so callers must tell the outcome apart by the isChanged extra.
						ScheduleTaskEditActivity.this.setResult(0, intent);
						ScheduleTaskEditActivity.this.finish();
					}
				}, R.drawable.ic_ok,
				new HeaderLayout.onRightImageButtonClickListener() {

					@Override
					public void onClick() {
						// saveTask copies the form into mTaskEntity and sets the route flag to
						// true, so the isRoute test below holds on every save.
						saveTask();
						// Rejects the save when compareHourAndMin of start against end is zero or
						// positive, meaning the end is not after the start on the clock.
						long time = MyTimeUtils.compareHourAndMin(mTaskEntity.getStartTime_utc(), mTaskEntity.getEndTime_utc());
						if (mTaskEntity.isRoute() && time >= 0) {
							showCustomToast("例行事务的开始时间不能小于等于结束时间");
							return;
						}
						// A save is accepted only with a non-empty title, both calendars present,
						// and a start strictly earlier than the end; the else branches below
						// report the first rule that fails.
						if (mTaskEntity.getTitle() != null && mTaskEntity.getTitle().length() > 0 &&
								mTaskEntity.getStartCalendar() != null && mTaskEntity.getEndCalendar() != null 
								&& mTaskEntity.getStartCalendar().compareTo(mTaskEntity.getEndCalendar()) < 0) {
							// A description of 250 or more characters is refused, and the activity
							// stays open.
							if(mTaskEntity.getDescription().length() > 249){
								showCustomToast("描述不能超过250个字符！");
							} else {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putBoolean("isChanged", true);
								bundle.putString("name", "task_entity");
								intent.putExtras(bundle);
								setResult(0, intent);

								// Any earlier entry under "task_entity" is removed before the new
								// one is put, so the caller finds exactly the object saved here.
								if (((MainApplication) getApplication()).store
										.containsKey("task_entity")) {
									((MainApplication) getApplication()).store
									.remove("task_entity");
								}
								// Copies into the existing result object instead of storing the
								// working copy, so a caller-owned entity is updated in place.
								mResultTaskEntity.copy(mTaskEntity);
								((MainApplication) getApplication()).store
										.put("task_entity", mResultTaskEntity);
								finish();
							}
						} else if (mTaskEntity.getTitle() == null || mTaskEntity.getTitle().length() == 0) {
							showCustomToast("任务名不能为空");
						} else if (mTaskEntity.getStartCalendar().compareTo(mTaskEntity.getEndCalendar()) >= 0) {
							showCustomToast("起始时间不能比结束时间晚");
						}
					}
				});

		mTaskName.setText(mTaskEntity.getTitle());
		mDescription.setText(mTaskEntity.getDescription());
		// The full-day toggle shows its state only through the selected flag; onClick switches it.
		mFullDayTask.setSelected(mTaskEntity.isFullDayTask());
		if (!TextUtils.isEmpty(mTaskEntity.getAddress())) {
			mAddress.setText(mTaskEntity.getAddress());
		}
		// Fills the start and end labels using the same rules that apply after every later edit.
		refreshTaskTimeText();
		
		// 提醒
		SheduleUtils.setRemindBeforeTypeText(mTaskEntity,
				mRemindBeforeText);
		// The remind labels are the only place the remind choices live until saveTask parses them
		// back into the entity, so their text must stay in the format SheduleUtils reads.
		SheduleUtils
				.setRemindAfterTypeText(mTaskEntity, mRemindAfterText);
	}

	/** view的点击事件 */
	public void initEvent() {
		// These three views go through the activity's own onClick switch rather than anonymous
		// listeners.
		mFullDayTask.setOnClickListener(this);
		mRepeatStartTime.setOnClickListener(this);
		mRepeatEndTime.setOnClickListener(this);
		// The route flag is read once here, so which set of time listeners is attached does not
		// change if the flag changes later in the session.
		if (!mTaskEntity.isRoute()) {
			mStartTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses and drops any open picker so that mDialog always refers to the
					// dialog whose confirm button is pressed.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					DatePickWheelDialog.Builder builder = new DatePickWheelDialog.Builder(
							ScheduleTaskEditActivity.this);
					builder.setChanged(false);
					if (mTaskEntity.isFullDayTask()) {
						// Picker type 1 is used for full-day tasks; the builder defines what each
						// type number shows.
						builder.setShowPickerType(1);
					}
					builder.initTime(mTaskEntity.getStartCalendar().getTime());
					builder.setTitle(ScheduleTaskEditActivity.this.getResources()
							.getString(R.string.start_time_set));
					builder.setPositiveButton(ScheduleTaskEditActivity.this.getResources()
							.getString(R.string.affirm),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Date date = mDialog.getContent();
									mTaskEntity.getStartCalendar()
											.setTime(date);
									// Picking a start also moves the end UTC value to one hour
									// (3,600,000 ms) after it: for example, a start of 09:00 gives
									// an end of 10:00.
									mTaskEntity.setEndTime_utc(date.getTime()+3600000L);
									refreshTaskTimeText();
									mDialog.dismiss();
								}
							});
					mDialog = builder.create();
					mDialog.show();
				}
			});
			mEndTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					DatePickWheelDialog.Builder builder = new DatePickWheelDialog.Builder(
							ScheduleTaskEditActivity.this);
					builder.setChanged(false);
					if (mTaskEntity.isFullDayTask()) {
						builder.setShowPickerType(1);
					}
					// Picker type 3 replaces type 1 when the task is routine at click time.
					if (mTaskEntity.isRoute()) {
						builder.setShowPickerType(3);
					}
					builder.initTime(mTaskEntity.getEndCalendar().getTime());
					builder.setTitle(ScheduleTaskEditActivity.this.getResources()
							.getString(R.string.start_time_set));
					builder.setPositiveButton(ScheduleTaskEditActivity.this.getResources()
							.getString(R.string.affirm),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									long time = mDialog.getContentMills();
									// An end at or before the start instant, for example 10:00
									// against a 10:00 start, only shows a toast and leaves the
									// dialog open.
									if (time <= mTaskEntity.getStartCalendar()
											.getTimeInMillis()) {
										showCustomToast("结束时间不能小于开始时间");
									} else {
										mTaskEntity.getEndCalendar()
												.setTime(mDialog.getContent());
										refreshTaskTimeText();
										mDialog.dismiss();
									}
								}
							});
					mDialog = builder.create();
					mDialog.show();
				}
			});
		} else {
			// In routine mode the year label picks the day, and the time labels below pick the
			// clock times.
			mStartTimeTextYear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					DatePickWheelDialog.Builder builder = new DatePickWheelDialog.Builder(
							ScheduleTaskEditActivity.this);
					builder.setChanged(false);
					builder.setShowPickerType(1);
					builder.initTime(mTaskEntity.getStartCalendar().getTime());
					builder.setTitle(ScheduleTaskEditActivity.this.getResources()
							.getString(R.string.start_time_set));
					builder.setPositiveButton(ScheduleTaskEditActivity.this.getResources()
							.getString(R.string.affirm),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									long timeMills = mDialog.getContentMills();
									Calendar calendar = Calendar
											.getInstance();
									calendar.setTimeInMillis(timeMills);
									// set(year, month, date) changes only the date fields, so both
									// calendars move to the picked day and keep their own hours
									// and minutes.
									mTaskEntity.getStartCalendar().set(
											calendar.get(Calendar.YEAR),
											calendar.get(Calendar.MONTH),
											calendar.get(Calendar.DATE));
									mTaskEntity.getEndCalendar().set(
											calendar.get(Calendar.YEAR),
											calendar.get(Calendar.MONTH),
											calendar.get(Calendar.DATE));
									mRepeatStartTime.setText(TimeUtils
											.getDateNotMin(timeMills));
									mRepeatEndTime.setText(TimeUtils
											.getDateNotMin(timeMills));
									refreshTaskTimeText();
									mDialog.dismiss();
								}
							});
					mDialog = builder.create();
					mDialog.show();
				}
			});
			mStartTimeDay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In full-day mode the time labels ignore taps.
					if (!mTaskEntity.isFullDayTask()) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						DatePickWheelDialog.Builder builder = new DatePickWheelDialog.Builder(
								ScheduleTaskEditActivity.this);
						builder.setChanged(false);
						builder.initTime(mTaskEntity.getStartCalendar()
								.getTime());
						builder.setShowPickerType(2);
						builder.setTitle(ScheduleTaskEditActivity.this
								.getResources()
								.getString(R.string.start_time_set));
						builder.setPositiveButton(
								ScheduleTaskEditActivity.this.getResources()
										.getString(R.string.affirm),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mTaskEntity
												.getStartCalendar()
												.setTime(
														mDialog.getContent());
										// The end keeps its own date but takes the start's minute
										// and the start's hour plus one: a 09:30 start gives a
										// 10:30 end. With a lenient Calendar, a 23:30 start rolls
										// the end to 00:30 on the next day.
										mTaskEntity
												.getEndCalendar()
												.set(
														mTaskEntity
																.getEndCalendar()
																.get(Calendar.YEAR),
														mTaskEntity
																.getEndCalendar()
																.get(Calendar.MONTH),
														mTaskEntity
																.getEndCalendar()
																.get(Calendar.DATE),
														mTaskEntity
																.getStartCalendar()
																.get(Calendar.HOUR_OF_DAY) + 1,
														mTaskEntity
																.getStartCalendar()
																.get(Calendar.MINUTE));
										refreshTaskTimeText();
										mDialog.dismiss();
									}
								});
						mDialog = builder.create();
						mDialog.show();
					}
				}
			});
			mEndTimeDay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Like the start time label, this does nothing for full-day tasks.
					if (!mTaskEntity.isFullDayTask()) {

						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						DatePickWheelDialog.Builder builder = new DatePickWheelDialog.Builder(
								ScheduleTaskEditActivity.this);
						builder.setChanged(false);
						builder.initTime(mTaskEntity.getEndCalendar().getTime());
						builder.setShowPickerType(2);
						builder.setTitle(ScheduleTaskEditActivity.this
								.getResources()
								.getString(R.string.start_time_set));
						builder.setPositiveButton(
								ScheduleTaskEditActivity.this.getResources()
										.getString(R.string.affirm),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										long time = mDialog.getContent().getTime();
										// Only the clock part is compared with the start through
										// compareHourAndMin; a result of zero or less is refused
										// with a toast.
										if (MyTimeUtils.compareHourAndMin(time,mTaskEntity.getStartTime_utc()) <= 0) {
											showCustomToast("结束时间不能小于开始时间");
										} else {
											mTaskEntity
													.getEndCalendar()
													.setTime(
															mDialog.getContent());
											refreshTaskTimeText();
											mDialog.dismiss();
										}
									}
								});
						mDialog = builder.create();
						mDialog.show();
					}
				}
			});
		}
		mRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Repeat and remind dialogs share mDialog1, so the same replace-before-create rule
				// keeps the casts in the confirm handlers valid.
				if (mDialog1 != null) {
					mDialog1.dismiss();
					mDialog1 = null;
				}
				mDialog1 = new RepeatSetDialog(ScheduleTaskEditActivity.this, mTaskEntity.getRepeatType());
				mDialog1.setTitle(ScheduleTaskEditActivity.this.getResources().getString(R.string.repeatset_title));
				mDialog1.setButton1(ScheduleTaskEditActivity.this.getResources()
						.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog1.dismiss();
					}
				});
				mDialog1.setButton2(ScheduleTaskEditActivity.this.getResources()
						.getString(R.string.affirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							mTaskEntity.setRepeatType(
									((RepeatSetDialog) mDialog1).getTaskRepeatEntity());
						} catch (NumberFormatException e) {
							// If the repeat dialog's value cannot be parsed as a number, the task
							// stops being routine and keeps its old repeat type.
							mTaskEntity.setRoute(false);
						}
						SheduleUtils.setRepeatTypeText(
								mTaskEntity.getRepeatType(),
								mRepeatText);
						mDialog1.dismiss();
					}
				});
				mDialog1.show();

			}
		});
		mRemindBefore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog1 != null) {
					mDialog1.dismiss();
					mDialog1 = null;
				}
				mDialog1 = new RemindSetDialog(ScheduleTaskEditActivity.this, mTaskEntity.getAlert_type_before());
				mDialog1.setTitle(ScheduleTaskEditActivity.this.getResources().getString(R.string.date_notice));
				mDialog1.setButton1(ScheduleTaskEditActivity.this.getResources()
						.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog1.dismiss();
					}
				});
				mDialog1.setButton2(ScheduleTaskEditActivity.this.getResources()
						.getString(R.string.affirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the label changes here; saveTask turns this text into the entity's
						// alert type at save time.
						mRemindBeforeText
								.setText(((RemindSetDialog) mDialog1)
										.getContent());
						mDialog1.dismiss();
					}
				});
				mDialog1.show();
			}
		});
		mRemindAfter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog1 != null) {
					mDialog1.dismiss();
					mDialog1 = null;
				}
				// Same as the before-remind dialog but seeded with, and writing back to, the
				// after-remind type and label.
				mDialog1 = new RemindSetDialog(ScheduleTaskEditActivity.this, mTaskEntity.getAlert_type_after());
				mDialog1.setTitle(ScheduleTaskEditActivity.this.getResources().getString(R.string.date_notice));
				mDialog1.setButton1(ScheduleTaskEditActivity.this.getResources()
						.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog1.dismiss();
					}
				});
				mDialog1.setButton2(ScheduleTaskEditActivity.this.getResources()
						.getString(R.string.affirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRemindAfterText
								.setText(((RemindSetDialog) mDialog1)
										.getContent());
						mDialog1.dismiss();
					}
				});
				mDialog1.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fullday_task:
			// Flips the full-day flag and redraws the time labels, which switch between date-only
			// and date-plus-time display.
			if (!mTaskEntity.isFullDayTask()) {
				mTaskEntity.setFullDayTask(true);
			} else {
				mTaskEntity.setFullDayTask(false);
			}
			mFullDayTask.setSelected(mTaskEntity.isFullDayTask());
			refreshTaskTimeText();
			break;
		case R.id.repeat_start_time:
			showDatePickerDialog(mTaskEntity.getStartCalendar(), true);
			break;
		case R.id.repeat_end_time:
			showDatePickerDialog(mTaskEntity.getEndCalendar(), false);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示日期选择器
	 */
	private void showDatePickerDialog(Calendar initCalendar, final boolean isStart) {
		// Opens a date-only picker (type 1) for the repeat range, seeded from start or end
		// depending on isStart; the initCalendar argument is not read.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		DatePickWheelDialog.Builder builder = new DatePickWheelDialog.Builder(this);
		builder.setChanged(false);
		if (isStart) {
			builder.initTime(mTaskEntity.getStartCalendar().getTime());
		} else {
			builder.initTime(mTaskEntity.getEndCalendar().getTime());
		}
		builder.setShowPickerType(1);
		builder.setTitle(getResources().getString(R.string.start_time_set));
		builder.setPositiveButton(
				getResources().getString(R.string.affirm),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						long timeMills = mDialog
								.getContent().getTime();
						Calendar calendar = Calendar
								.getInstance();
						calendar.setTimeInMillis(timeMills);
						if (isStart) {
							// YEAR is set before DAY_OF_YEAR, so Calendar resolves the date from
							// year and day of year instead of the old month fields. The time of
							// day is kept.
							mTaskEntity.getStartCalendar().set(
									Calendar.YEAR,
									calendar.get(Calendar.YEAR));
							mTaskEntity.getStartCalendar().set(
									Calendar.DAY_OF_YEAR,
									calendar.get(Calendar.DAY_OF_YEAR));
							// Choosing a new range start also moves the end to that same day and
							// resets the end label to match.
							mTaskEntity.getEndCalendar().set(
									Calendar.YEAR,
									calendar.get(Calendar.YEAR));
							mTaskEntity.getEndCalendar().set(
									Calendar.DAY_OF_YEAR,
									calendar.get(Calendar.DAY_OF_YEAR));
							mRepeatStartTime.setText(TimeUtils
									.getDateNotMin(timeMills));
							mStartTimeTextYear.setText(TimeUtils
									.getDateNotMin(timeMills));
							mRepeatEndTime.setText(TimeUtils
									.getDateNotMin(timeMills));
							mDialog.dismiss();
						} else {
							// The end day is checked against the full start instant, including its
							// time, and an end at or before it is refused.
							if (timeMills <= mTaskEntity
									.getStartCalendar()
									.getTimeInMillis()) {
								showCustomToast("结束时间不能小于开始时间");
							} else {
								mTaskEntity.getEndCalendar()
										.set(Calendar.YEAR,
												calendar.get(Calendar.YEAR));
								mTaskEntity
										.getEndCalendar()
										.set(Calendar.DAY_OF_YEAR,
												calendar.get(Calendar.DAY_OF_YEAR));
								mRepeatEndTime.setText(TimeUtils
										.getDateNotMin(timeMills));
								mDialog.dismiss();
							}
						}
					}
				});
		mDialog = builder.create();
		mDialog.show();

	}

	/**
	 * 设置日期view选择时间
	 */
	private void refreshTaskTimeText() {
		// Routine tasks always hide both year labels, whatever the full-day state.
		if (mTaskEntity.isRoute()) {
			mStartTimeTextYear.setVisibility(View.GONE);
			mEndTimeTextYear.setVisibility(View.GONE);
		}
		// Every refresh first resets both time labels to the normal color; only the routine
		// full-day branch then changes them.
		mStartTimeDay.setTextColor(Color.parseColor("#70A92D"));
		mEndTimeDay.setTextColor(Color.parseColor("#70A92D"));
		// Non-full-day tasks show the date in the year labels and the time in the day labels, both
		// visible.
		if (!mTaskEntity.isFullDayTask()) {
			mStartTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity
					.getStartCalendar().getTimeInMillis()));
			mEndTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity
					.getEndCalendar().getTimeInMillis()));
			mStartTimeDay.setText(MyTimeUtils.getDateENMin(mTaskEntity
					.getStartCalendar().getTimeInMillis()));
			mEndTimeDay.setText(MyTimeUtils.getDateENMin(mTaskEntity
					.getEndCalendar().getTimeInMillis()));
			mStartTimeDay.setVisibility(View.VISIBLE);
			mEndTimeDay.setVisibility(View.VISIBLE);
		} else {
			// A non-routine full-day task shows dates only, with the time labels hidden.
			if (!mTaskEntity.isRoute()) {
				mStartTimeDay.setVisibility(View.GONE);
				mEndTimeDay.setVisibility(View.GONE);
				mStartTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity
						.getStartCalendar().getTimeInMillis()));
				mEndTimeTextYear.setText(TimeUtils.getDateNotMin(mTaskEntity
						.getEndCalendar().getTimeInMillis()));
			} else {
				// A routine full-day task displays the two times returned for the start instant in
				// a second color. This is display only: the entity's calendars are not changed.
				long[] times = MyTimeUtils
						.getSameDayStartAndEndTime(mTaskEntity
								.getStartCalendar().getTimeInMillis());
				mStartTimeTextYear.setText(TimeUtils.getDateNotMin(times[0]));
				mEndTimeTextYear.setText(TimeUtils.getDateNotMin(times[1]));
				mStartTimeDay.setText(MyTimeUtils.getDateENMin(times[0]));
				mEndTimeDay.setText(MyTimeUtils.getDateENMin(times[1]));
				mStartTimeDay.setTextColor(Color.parseColor("#ffbebbb4"));
				mEndTimeDay.setTextColor(Color.parseColor("#ffbebbb4"));
			}
		}
	}

	/**
	 * Copies the form into the working entity before validation; it runs even when the save is
	 * then refused.
	 */
	public void saveTask() {
		mTaskEntity.setTitle(mTaskName.getText().toString());
		String address = mAddress.getText().toString();
		String descript = mDescription.getText().toString();
		mTaskEntity.setAddress(address);
		mTaskEntity.setDescription(descript);
		// The remind types are parsed back from the labels' current text, not from the dialogs.
		SheduleUtils.setRemindBeforeType(mTaskEntity, mRemindBeforeText);
		SheduleUtils.setRemindAfterType(mTaskEntity,mRemindAfterText);
		// Every save marks the task as routine, whatever its state before.
		mTaskEntity.setRoute(true);
	}
}
