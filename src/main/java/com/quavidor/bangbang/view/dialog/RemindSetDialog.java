/*
 * Presents a spinner of reminder choices loaded from a string array, preselected from an
 * AlertType. The constructor and setAlertType both rebuild the adapter and selection through
 * initView, and getContent returns the label of whichever row is selected.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity.AlertType;
import com.quavidor.lib.view.BaseDialog;

public class RemindSetDialog extends BaseDialog {
	private Spinner mSpinner;
	private ScheduleTaskEntity.AlertType initType = null;

	public RemindSetDialog(Context context, ScheduleTaskEntity.AlertType type) {
		super(context);
		setDialogContentView(R.layout.include_dialog_remindset);
		initType = type;

		initView();
		initDate();
	}

	public void setAlertType(ScheduleTaskEntity.AlertType type) {
		initType = type;
		initView();
		initDate();
	}

	private void initView() {
		mSpinner = (Spinner) findViewById(R.id.remind_set);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, getContext()
						.getResources().getStringArray(R.array.remindarray));
		// The row index is taken from AlertType.getType, so the array's order must match those
		// type values.
		mSpinner.setAdapter(adapter);
		// no alert set yet: preselect the 15 minute option
		if (AlertType.none == initType) {
			// Any exception from setSelection is printed and the spinner keeps its current row.
			try {
				mSpinner.setSelection(AlertType.minute15.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mSpinner.setSelection(initType.getType());
		}

	}

	private void initDate() {

	}

	/**
	 * Returns the displayed string rather than an AlertType.
	 */
	public String getContent() {
		return (String) mSpinner.getAdapter().getItem(
				mSpinner.getSelectedItemPosition());
	}

}
