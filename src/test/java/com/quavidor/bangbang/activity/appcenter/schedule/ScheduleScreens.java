/*
 * Static helpers the schedule tests use to work the screens by hand. They find a page of the
 * new-event pager by a view it holds, type into fields, read a dialog's message, and build a time
 * on a given day. They also find the month-grid cell shown for a date by walking the view tree.
 * cell and badge go together: cell returns the shown cell view for a day, and badge reads the
 * sibling next to that cell in its parent.
 */
package com.quavidor.bangbang.activity.appcenter.schedule;

import static com.quavidor.bangbang.AppHost.text;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.R;

import java.util.Calendar;

/** What a user does on the schedule screens' pages and dialogs. */
final class ScheduleScreens {
	/**
	 * Only static helpers; the private constructor keeps the class from being instantiated.
	 */
	private ScheduleScreens() {
	}

	/** The page of the new-event screen holding the view `marker`. */
	private static View page(TaskEditActivity edit, int marker) {
		ViewGroup pager = (ViewGroup) edit.findViewById(R.id.viewpager);
		// Scans the pager's children in order and returns the first whose subtree holds the marker
		// id, so a marker on two pages yields the earlier page. If no page holds it, the test
		// fails with an AssertionError.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(marker) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no such page");
	}

	static View normalPage(TaskEditActivity edit) {
		// The normal page is the one holding the start-time field.
		return page(edit, R.id.time_task_start_time);
	}

	static View routinePage(TaskEditActivity edit) {
		// The routine page is the one holding the repeat field.
		return page(edit, R.id.repeat);
	}

	static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	static String message(Dialog dialog) {
		return text(dialog, com.quavidor.lib.R.id.dialog_generic_htv_message);
	}

	static Calendar at(Calendar day, int hour, int minute) {
		// Works on a clone so the caller's day stays as it was. Seconds and milliseconds are kept
		// from day, so at(day, 10, 0) is 10:00 plus whatever seconds day already held.
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	/** The month-grid cell of `day`, among the shown ones. */
	static View cell(View root, Calendar day) {
		// A view counts only if it is a CalendarCellView, is shown, and carries a
		// MonthCellDescriptor tag, so hidden cells are skipped even when their date matches.
		if (root instanceof com.quavidor.bangbang.Calendar.CalendarCellView && root.isShown()
				&& root.getTag() instanceof com.quavidor.bangbang.Calendar.MonthCellDescriptor) {
			Calendar c = Calendar.getInstance();
			c.setTime(((com.quavidor.bangbang.Calendar.MonthCellDescriptor) root.getTag()).getDate());
			// Compares year and day-of-year only, so the time of day on either side is ignored.
			if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				return root;
			}
		}
		// Depth-first search in child order: the first matching cell wins, and null means no shown
		// cell has that day.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = cell(((ViewGroup) root).getChildAt(i), day);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The count badge of a month-grid cell, "" when it shows none. */
	static String badge(View cell) {
		// Takes the badge to be the second child of the cell's parent. A badge that is not VISIBLE
		// reads as the empty string.
		TextView badge = (TextView) ((ViewGroup) cell.getParent()).getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}
}
