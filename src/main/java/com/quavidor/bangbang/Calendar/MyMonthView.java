/*
 * Month grid view that shows a title, a header row of seven weekday names, and up to six week rows
 * of day cells with task badges. A create method inflates the layout and wires title and grid,
 * then init stores the month and its cells and calls refresh to fill every row. refresh marks the
 * cell matching currentCalendar, or today's date, as selected and records it as currentCell.
 * Horizontal swipes of more than 120 pixels are intercepted from the cells and reported to
 * ChangeMonthListener as next or previous month.
 */
package com.quavidor.bangbang.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.lib.util.ImageUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class MyMonthView extends LinearLayout {


	/**
	 * Cell whose date matched the selection date during the latest refresh; it stays null until
	 * some refresh finds a match.
	 */
	private CalendarCellView currentCell=null;
	/**
	 * When null, refresh selects the cell for the current date.
	 */
	private Calendar currentCalendar=null;
	/**
	 * refresh compares this to 2 to size the completed-only badge, and the default 1.0 gives the
	 * small size.
	 */
	private double mDensity = 1.0;
	public double getmDensity() {
		return mDensity;
	}

	public void setmDensity(double mDensity) {
		this.mDensity = mDensity;
	}

	TextView title;
	CalendarGridView grid;
	private Listener listener;
	private Context mContext;
	private MonthDescriptor mMonth;
	private CalendarCellView mSelectedCell;
	private float mTextSize;
	/**
	 * One inner list per week row, one descriptor per column; the outer size decides how many rows
	 * are shown.
	 */
	private List<List<MonthCellDescriptor>> mCells; 
	
	public interface Listener {
		void handleClick(CalendarCellView cell);
	}

	/**
	 * 必须定义这个，否则系统不会去使用这个自定义View
	 */
	public MyMonthView(Context context, AttributeSet attrs) {
		// Only calls super, so title and grid stay null unless a create method sets them.
		super(context, attrs);
	}

	/**
	 * Takes colors from app resources and header names from the weekshortname array in fixed
	 * order, and sets no listener, so setListener must be called for clicks to reach a handler.
	 */
	public static MyMonthView create(ViewGroup parent, Context context, DateFormat weekdayNameFormat, float textSize) {
		final MyMonthView view = (MyMonthView) LayoutInflater.from(context).inflate(R.layout.month, parent, false);
		view.mContext = context;
		view.title = (TextView) view.findViewById(R.id.title);
		view.grid = (CalendarGridView) view.findViewById(R.id.calendar_grid);

		final int dividerColor = context.getResources().getColor(R.color.calendar_divider);
		final int dayBackgroundResId = R.drawable.calendar_bg_selector;
		final int dayTextColorResId = R.drawable.calendar_text_selector;
		final int titleTextColor = context.getResources().getColor(R.color.orange);
		final int headerTextColor = context.getResources().getColor(R.color.calendar_text_active);
		view.setDividerColor(dividerColor);
		view.setDayTextColor(dayTextColorResId);
		view.setTitleTextColor(titleTextColor);
		view.setHeaderTextColor(headerTextColor);

		if (dayBackgroundResId != 0) {
			view.setDayBackground(dayBackgroundResId);
		}

		view.mTextSize = textSize;
		
		// Grid child 0 is the header row, and children 1 to 6 are the week rows.
		CalendarRowView headerRow = (CalendarRowView) view.grid.getChildAt(0);
		String[] str=context.getResources().getStringArray(R.array.weekshortname);
		// Expects seven text children in the header and at least seven entries in the string
		// array.
		for (int offset = 0; offset < 7; offset++) {
			TextView textView = (TextView) headerRow.getChildAt(offset);
			textView.setText(str[offset]);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		
		return view;
	}

	/**
	 * Takes colors and listener from the caller and builds the weekday names by formatting real
	 * dates from the given calendar.
	 */
	public static MyMonthView create(ViewGroup parent, LayoutInflater inflater, DateFormat weekdayNameFormat,
			Listener listener, Calendar today, int dividerColor, int dayBackgroundResId, int dayTextColorResId,
			int titleTextColor, int headerTextColor, float textSize) {
		final MyMonthView view = (MyMonthView) inflater.inflate(R.layout.month, parent, false);
		view.mContext = inflater.getContext();
		view.title = (TextView) view.findViewById(R.id.title);
		view.grid = (CalendarGridView) view.findViewById(R.id.calendar_grid);
		view.setDividerColor(dividerColor);
		view.setDayTextColor(dayTextColorResId);
		view.setTitleTextColor(titleTextColor);
		view.setHeaderTextColor(headerTextColor);
		view.mTextSize = textSize;

		if (dayBackgroundResId != 0) {
			view.setDayBackground(dayBackgroundResId);
		}

		final int originalDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		final int firstDayOfWeek = today.getFirstDayOfWeek();
		CalendarRowView headerRow = (CalendarRowView) view.grid.getChildAt(0);
		for (int offset = 0; offset < 7; offset++) {
			// Steps through the week from the locale's first day; with SUNDAY as 1, offsets 0 to 6
			// set values 1 to 7.
			today.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + offset);
			TextView textView = (TextView) headerRow.getChildAt(offset);
			textView.setText(weekdayNameFormat.format(today.getTime()));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		// Moves the caller's calendar back to its original weekday after it was stepped through
		// the week.
		today.set(Calendar.DAY_OF_WEEK, originalDayOfWeek);

		view.listener = listener;
		return view;
	}

	/**
	 * refresh reads both fields, so this must run after a create method has set title and grid.
	 */
	public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells) {
		mMonth = month;
		mCells = cells;
		refresh();
	}

	public void setDividerColor(int color) {
		grid.setDividerColor(color);
	}

	public void setDayBackground(int resId) {
		grid.setDayBackground(resId);
	}

	public void setDayTextColor(int resId) {
		grid.setDayTextColor(resId);
	}

	public void setTitleTextColor(int color) {
		title.setTextColor(color);
	}

	public void setHeaderTextColor(int color) {
		grid.setHeaderTextColor(color);
	}

	public void setListener(Listener l) {
		// A null listener is ignored, and a non-null one is attached to all six week rows, hidden
		// ones included.
		if (l != null) {
			listener = l;
			for(int i = 0; i < 6; i++) { 
				CalendarRowView weekRow = (CalendarRowView) grid.getChildAt(i + 1);
				if (listener != null) {
					weekRow.setListener(listener);
				}
			}
		}
	}

	public void refresh() {
		Calendar calendar = Calendar.getInstance();
		Calendar currTime =null;
		// The date chosen here decides which cell refresh marks as selected and records as
		// currentCell.
		if(currentCalendar!=null){
			currTime = currentCalendar;
		}
		else{
			currTime = Calendar.getInstance();
		}
		final long currTimeIng = System.currentTimeMillis();
		title.setText(mMonth.getLabel());
		
		// 设置周数
		int numRows = mCells.size();
		grid.setNumRows(numRows);
		// Always walks six rows: rows below numRows are filled, the rest are hidden, and any week
		// past the sixth is not shown.
		for (int i = 0; i < 6; i++) {
			CalendarRowView weekRow = (CalendarRowView) grid.getChildAt(i + 1);
			if (listener != null) {			
				weekRow.setListener(listener);
			}

			if (i < numRows) {
				weekRow.setVisibility(VISIBLE);
				List<MonthCellDescriptor> week = mCells.get(i);
				// 设置具体是哪一天
				for (int c = 0; c < week.size(); c++) {
					MonthCellDescriptor cell = week.get(c);
					// Each cell layout holds the day CalendarCellView at child 0 and the badge
					// TextView at child 1.
					RelativeLayout cellLayout = (RelativeLayout) weekRow.getChildAt(c);
					CalendarCellView cellTextView = (CalendarCellView) cellLayout.getChildAt(0);

					cellTextView.setText(Integer.toString(cell.getValue()));
					cellTextView.setEnabled(true);

					// Cells are only made visible here, so a cell that was hidden before stays
					// hidden when its descriptor is not in the current month.
					if (cell.isCurrentMonth()) {
						cellLayout.setVisibility(View.VISIBLE);
					}
					cellTextView.setClickable(true);

					cellTextView.setSelectable(cell.isSelectable());
					cellTextView.setSelected(cell.isSelected());
					cellTextView.setCurrentMonth(cell.isCurrentMonth());
					cellTextView.setToday(cell.isToday());
					cellTextView.setRangeState(cell.getRangeState());
					cellTextView.setHighlighted(cell.isHighlighted());
					calendar.setTime(cell.getDate());
					// Matching by year and day of year marks the cell as selected even when its
					// descriptor says it is not.
					if(calendar.get(Calendar.YEAR) == currTime.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == currTime.get(Calendar.DAY_OF_YEAR)){
						//是当前选择的cell
						cellTextView.setSelected(true);
						currentCell = cellTextView;
					}
					// Highlight is worked out again from the system clock, replacing the
					// descriptor's highlighted flag set above.
					if(MyTimeUtils.isSameDay(calendar.getTimeInMillis(), System.currentTimeMillis())){
						cellTextView.setHighlighted(true);
					}else {
						cellTextView.setHighlighted(false);
					}
					
					// The descriptor is stored as a tag so click handlers can read the cell's date
					// and flags.
					cellTextView.setTag(cell);
					// Open tasks give a red badge with the count, capped as text: 3 shows "3", 12
					// shows "9+".
					if (cell.getTaskNum() >0) {						
						((TextView) cellLayout.getChildAt(1)).setBackgroundResource(R.drawable.bg_message_red);
						
						if(cell.getTaskNum()>=10){
							((TextView) cellLayout.getChildAt(1)).setText("9+");
						}
						else{							
							((TextView) cellLayout.getChildAt(1)).setText(cell.getTaskNum()+"");
						}
						((TextView) cellLayout.getChildAt(1)).setVisibility(View.VISIBLE);								
					}
					else if(cell.getCompleteNum() > 0){							
						((TextView) cellLayout.getChildAt(1)).setVisibility(View.VISIBLE);
						// The badge showing only completed tasks is sized 18 below density 2 and
						// 40 otherwise, in pixels.
						ViewGroup.LayoutParams lp = ((TextView) cellLayout.getChildAt(1)).getLayoutParams();
						if (mDensity < 2) {
							lp.height = 18;
							lp.width = 18;
						}else {
							lp.height = 40;
							lp.width = 40;
						}
						((TextView) cellLayout.getChildAt(1)).setLayoutParams(lp);
						
						
						((TextView) cellLayout.getChildAt(1)).setBackgroundResource(R.drawable.bg_schedule_gray);															
					}
					else {
						((TextView) cellLayout.getChildAt(1)).setVisibility(View.INVISIBLE);							
					}
					
					// Day text uses the size given to create, in scaled pixels.
					cellTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
				}
			} else {
				// GONE frees the hidden row's space, so a five-week month takes up less height.
				weekRow.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Returns only what setSelectedCell stored, since refresh never changes this field.
	 */
	public CalendarCellView getSelectedCell() {
		return mSelectedCell;
	}
	public CalendarCellView getCurrentCell(){
		return currentCell;
	}
	/**
	 * Does nothing when the latest refresh found no cell matching the selection date.
	 */
	public void setCurrentCellSelected(boolean isSelect){
		if(currentCell!=null){			
			if(isSelect){
				currentCell.setSelected(true);
			}else {
				currentCell.setSelected(false);
			}
					
		}
	}
	
	
	public Calendar getCurrentCalendar() {
		return currentCalendar;
	}

	/**
	 * Takes effect on the next refresh and does not redraw by itself.
	 */
	public void setCurrentCalendar(Calendar currentCalendar) {
		this.currentCalendar = currentCalendar;
	}

	public void setSelectedCell(CalendarCellView mSelectedCell) {
		this.mSelectedCell = mSelectedCell;
	}


	/**
	 * Touch-down x position, written by both onInterceptTouchEvent and onTouchEvent and read to
	 * measure swipe distance.
	 */
	private float firstX;
	/**
	 * Limits the month change to one per gesture until up or cancel resets it.
	 */
	private boolean isDrag = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The cast drops the fractional part of the touch position.
			firstX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isDrag) {
				// Set on the first move handled here, so only that move is tested against the
				// threshold, and later moves in the same gesture are skipped.
				isDrag = true;
				// 滑动距离大于120则认为是向左或向右移动
				if (firstX - event.getX() > 120) {//向左移动
					if (changeMonthListener != null) {
						changeMonthListener.enterNextMonth();
					}
				} 
				 else if (firstX - event.getX() < -120) {//向右移动
					if (changeMonthListener != null) {
						changeMonthListener.enterPrevMonth();
					}
				}
			}	
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDrag = false;
			break;

		default:
			break;
		}
		// The swipe handling above runs before the superclass handles the event, and the
		// superclass result is returned.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:

			// 横向滑动距离大于120则拦截事件
			if (Math.abs(ev.getX() - firstX) > 120) {
				return true;
			}
			break;
		}
		
		// Returning false otherwise lets taps and short moves reach the day cells.
		return false;
	}

	/**
	 * 月份变化的回调接口
	 */
	public interface ChangeMonthListener {
		
		void enterNextMonth();
		void enterPrevMonth();
		
	}

	/**
	 * While null, swipes are still detected but change nothing.
	 */
	private ChangeMonthListener changeMonthListener;

	public void setChangeMonthLIstener(ChangeMonthListener changeMonthListener) {
		this.changeMonthListener = changeMonthListener;
	}

}
