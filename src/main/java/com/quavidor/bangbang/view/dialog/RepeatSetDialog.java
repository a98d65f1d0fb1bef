/*
 * Lets the user edit a task's repeat rule in a dialog and turns the controls back into a list of
 * TaskRepeatEntity objects. The constructor takes the saved list and builds a working entity from
 * its first element. onCreate then finds the views and calls initDate, which picks the matching
 * entry in the type spinner and has setContentByEntity show and fill the controls for that type.
 * Changing the type spinner calls setContentByEntity again, and clicks on the first two option
 * rows mark one of them as chosen. getTaskRepeatEntity reads the views, so it needs onCreate to
 * have run; it rebuilds the working entity from the controls of the chosen type, and weekly rules
 * come back as one entity per checked weekday.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity.RepeatType;
import com.quavidor.lib.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Option rows 1 and 2 behave as a pair of radio buttons: the choice is kept in View.setSelected
 * and read back with isSelected in getTaskRepeatEntity. Row 3 holds the weekday check boxes and is
 * shown only for weekly repeats.
 */
public class RepeatSetDialog extends BaseDialog {

    // 界面元素
    private Spinner mTypeSpinner;

    /**
     * First option row: an interval for ByDay and ByMonth, or a fixed month and day for ByYear.
     */
    private LinearLayout mRadioItem1;

    /**
     * Second option row: every workday for ByDay, or a week-of-month plus weekday rule for ByMonth
     * and ByYear.
     */
    private LinearLayout mRadioItem2;

    /**
     * Weekly row with the seven day check boxes; it has no click listener, so it never takes part
     * in the row 1 / row 2 selection.
     */
    private LinearLayout mRadioItem3;

    // Item 1
    private TextView mItem1Text1, mItem1Text2, mItem1Text3;

    /**
     * Shown in place of mItem1EditText1 only for ByYear, where the interval is not typed in.
     */
    private TextView mItem1TextForYear;

    /**
     * Typed interval for row 1; getTaskRepeatEntity parses it with Integer.parseInt, so empty or
     * non-numeric text throws NumberFormatException there.
     */
    private EditText mItem1EditText1;

    /**
     * Spinner1 lists months 1-12 (ByYear only) and Spinner2 lists days 1-31; each stored value is
     * its position plus one.
     */
    private Spinner mItem1Spinner1, mItem1Spinner2;

    // Item 2
    private TextView mItem2Text1, mItem2Text2, mItem2Text3;

    /**
     * Shown in place of mItem2EditText1 only for ByYear.
     */
    private TextView mItem2TextForYear;

    /**
     * Typed month interval for row 2 in ByMonth; it is parsed like mItem1EditText1.
     */
    private EditText mItem2EditText1;

    /**
     * Month (1-12), week of month (1-5) and weekday spinners for row 2; each stored value is its
     * position plus one.
     */
    private Spinner mItem2Spinner1, mItem2Spinner2, mItem2Spinner3;

    // Item 3
    private EditText mItem3EditText1;

    /**
     * Each box maps to a stored weekday number from 1 for Sunday to 7 for Saturday, both when
     * filled in setContentByEntity and when read in getTaskRepeatEntity.
     */
    private CheckBox sunday, monday, tuesday, wednesday, thursday, friday,
            saturday;

    // 数据
    private List<TaskRepeatEntity> mInputTaskRepeatEntityList;

    /**
     * Working entity the controls are filled from; getTaskRepeatEntity rewrites it and returns it
     * inside the result list for every type except ByWeek.
     */
    private TaskRepeatEntity mTaskRepeatEntity;

    /**
     * True from the start of initDate until the spinner's first onItemSelected callback, so that
     * callback does not reset the working entity.
     */
    private boolean isInit;

    /**
     * Type of the saved rule at construction time; it decides how setContentByEntity pre-selects
     * the rows and whether a type change resets the working entity.
     */
    private TaskRepeatEntity.RepeatType initType = TaskRepeatEntity.RepeatType.None;

    public RepeatSetDialog(Context context, List<TaskRepeatEntity> taskRepeatEntityList) {
        super(context);
        setDialogContentView(R.layout.include_dialog_repeatset);

        // With a null list this field stays null, while the working entity below still gets a new
        // default instance.
        if (taskRepeatEntityList != null) {
            mInputTaskRepeatEntityList = taskRepeatEntityList;
        }

        // Only the first element seeds the working entity; for a weekly rule the other elements
        // are read later, one per checked day.
        if (taskRepeatEntityList != null && taskRepeatEntityList.size() > 0) {
            mTaskRepeatEntity = new TaskRepeatEntity(taskRepeatEntityList.get(0));
        } else {
            mTaskRepeatEntity = new TaskRepeatEntity();
        }

        // Remembered once here, so later type changes in the spinner do not alter initType.
        initType = mTaskRepeatEntity.getType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // initView must come first: initDate and setContentByEntity use the fields it assigns.
        initView();
        initDate();
    }

    /**
     * Looks up every control once and attaches this dialog as the click listener of rows 1 and 2
     * only.
     */
    private void initView() {

        // The positions of R.array.repeatset must match the 0-4 mapping in initDate, in the
        // selection listener and in getTaskRepeatEntity: None, ByDay, ByWeek, ByMonth, ByYear.
        mTypeSpinner = (Spinner) findViewById(R.id.repeat_set);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item,
                getContext().getResources().getStringArray(R.array.repeatset));
        mTypeSpinner.setAdapter(typeAdapter);

        mRadioItem1 = (LinearLayout) findViewById(R.id.radio_item_1);
        mRadioItem1.setOnClickListener(this);
        mItem1Text1 = (TextView) findViewById(R.id.item_1_text_1);
        mItem1EditText1 = (EditText) findViewById(R.id.item_1_edittext_1);
        mItem1TextForYear = (TextView) findViewById(R.id.item_1_text_for_year);
        mItem1Spinner1 = (Spinner) findViewById(R.id.item_1_spinner_1);
        mItem1Text2 = (TextView) findViewById(R.id.item_1_text_2);
        mItem1Spinner2 = (Spinner) findViewById(R.id.item_1_spinner_2);
        mItem1Text3 = (TextView) findViewById(R.id.item_1_text_3);

        mRadioItem2 = (LinearLayout) findViewById(R.id.radio_item_2);
        mRadioItem2.setOnClickListener(this);
        mItem2Text1 = (TextView) findViewById(R.id.item_2_text_1);
        mItem2EditText1 = (EditText) findViewById(R.id.item_2_edittext_1);
        mItem2TextForYear = (TextView) findViewById(R.id.item_2_text_for_year);
        mItem2Spinner1 = (Spinner) findViewById(R.id.item_2_spinner_1);
        mItem2Text2 = (TextView) findViewById(R.id.item_2_text_2);
        mItem2Spinner2 = (Spinner) findViewById(R.id.item_2_spinner_2);
        mItem2Text3 = (TextView) findViewById(R.id.item_2_text_3);
        mItem2Spinner3 = (Spinner) findViewById(R.id.item_2_spinner_3);

        mRadioItem3 = (LinearLayout) findViewById(R.id.radio_item_3);
        mItem3EditText1 = (EditText) findViewById(R.id.item_3_edittext_1);

        sunday = (CheckBox) findViewById(R.id.sunday);
        monday = (CheckBox) findViewById(R.id.monday);
        tuesday = (CheckBox) findViewById(R.id.tuesday);
        wednesday = (CheckBox) findViewById(R.id.wednesday);
        thursday = (CheckBox) findViewById(R.id.thursday);
        friday = (CheckBox) findViewById(R.id.friday);
        saturday = (CheckBox) findViewById(R.id.saturday);
    }

    /**
     * Shows the saved rule's type in the spinner and fills its controls, then attaches the
     * listener that rebuilds the controls whenever the type changes.
     */
    private void initDate() {

        // Set before setSelection and before the listener is attached, because Spinner reports the
        // initial selection through onItemSelected once it is laid out.
        isInit = true;

        // Maps the saved type to its spinner position; for example, a ByMonth entity selects
        // position 3 and fills the monthly rows.
        switch (mTaskRepeatEntity.getType()) {
            case None:
                mTypeSpinner.setSelection(0);
                setContentByEntity(RepeatType.None);
                break;
            case ByDay:
                mTypeSpinner.setSelection(1);
                setContentByEntity(RepeatType.ByDay);
                break;
            case ByWeek:
                mTypeSpinner.setSelection(2);
                setContentByEntity(RepeatType.ByWeek);
                break;
            case ByMonth:
                mTypeSpinner.setSelection(3);
                setContentByEntity(RepeatType.ByMonth);
                break;
            case ByYear:
                mTypeSpinner.setSelection(4);
                setContentByEntity(RepeatType.ByYear);
                break;
            default:
                break;
        }
        // Attached only after the initial selection, so the content is filled directly above and
        // again on the first callback, with isInit guarding that callback.
        mTypeSpinner
                .setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The reset happens only for a dialog opened with no repeat rule and only
                        // on a real user change, so a saved rule's values survive switching types
                        // back and forth.
                        if (!isInit
                                && initType == RepeatType.None) {
                            mTaskRepeatEntity.init();
                        }
                        // Cleared on the first callback, so every later change of type counts as a
                        // user change.
                        isInit = false;

                        // Positions mirror the switch in initDate; an unknown position leaves the
                        // controls as they are.
                        switch (position) {
                            case 0:
                                setContentByEntity(RepeatType.None);
                                break;
                            case 1:
                                setContentByEntity(RepeatType.ByDay);
                                break;
                            case 2:
                                setContentByEntity(RepeatType.ByWeek);
                                break;
                            case 3:
                                setContentByEntity(RepeatType.ByMonth);
                                break;
                            case 4:
                                setContentByEntity(RepeatType.ByYear);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Shows the rows that belong to type and fills them from the working entity, but only when the
     * entity's own type equals type; otherwise the spinners fall back to their first entries.
     */
    private void setContentByEntity(RepeatType type) {

        // A new rule pre-chooses row 1 with an interval of "1", so a first pick of ByDay gives
        // every 1 day unless the user changes it.
        if (initType == RepeatType.None) {
            mRadioItem1.setSelected(true);
            mRadioItem2.setSelected(false);
            mItem1EditText1.setText("1");
        } else if (initType != type) {
            mRadioItem1.setSelected(false);
            mRadioItem2.setSelected(false);
            mItem1EditText1.setText("");
        } else {
            mRadioItem1.setSelected(false);
            mItem1EditText1.setText("");
        }

        switch (type) {
            case None:
                mRadioItem1.setVisibility(View.GONE);
                mRadioItem2.setVisibility(View.GONE);
                mRadioItem3.setVisibility(View.GONE);
                break;
            case ByDay:

                mRadioItem1.setVisibility(View.VISIBLE);
                mItem1Text1.setVisibility(View.VISIBLE);
                mItem1Text1.setText(getContext().getResources()
                        .getString(R.string.every));
                mItem1EditText1.setVisibility(View.VISIBLE);
                mItem1TextForYear.setVisibility(View.GONE);
                mItem1Spinner1.setVisibility(View.GONE);
                mItem1Text2.setVisibility(View.VISIBLE);
                mItem1Text2.setText(getContext().getResources().getString(
                        R.string.day));
                mItem1Spinner2.setVisibility(View.GONE);
                mItem1Text3.setVisibility(View.GONE);

                // A positive every_day means an interval rule; for example, every_day 3 chooses
                // row 1 and shows "3".
                if (mTaskRepeatEntity.getType() == RepeatType.ByDay
                        && mTaskRepeatEntity.getEvery_day() > 0) {
                    mRadioItem1.setSelected(true);
                    mItem1EditText1.setText(mTaskRepeatEntity.getEvery_day()
                            + "");
                }

                mRadioItem2.setVisibility(View.VISIBLE);
                mItem2Text1.setVisibility(View.VISIBLE);
                mItem2Text1.setText(getContext().getResources().getString(
                        R.string.every_workday));
                mItem2EditText1.setVisibility(View.GONE);
                mItem2TextForYear.setVisibility(View.GONE);
                mItem2Spinner1.setVisibility(View.GONE);
                mItem2Text2.setVisibility(View.GONE);
                mItem2Spinner2.setVisibility(View.GONE);
                mItem2Text3.setVisibility(View.GONE);
                mItem2Spinner3.setVisibility(View.GONE);
                // every_day of zero or less marks the workday variant, which getTaskRepeatEntity
                // stores with every_day 0.
                if (mTaskRepeatEntity.getType() == RepeatType.ByDay
                        && mTaskRepeatEntity.getEvery_day() <= 0) {
                    mRadioItem2.setSelected(true);
                }

                mRadioItem3.setVisibility(View.GONE);
                break;
            case ByWeek:
                mRadioItem1.setVisibility(View.GONE);
                mRadioItem2.setVisibility(View.GONE);
                mRadioItem3.setVisibility(View.VISIBLE);
                // The weekly interval field stays hidden; getTaskRepeatEntity writes every_week as
                // 1 for each checked day.
                mItem3EditText1.setVisibility(View.GONE);
                // Boxes are only ever checked here, never cleared, so checks from an earlier pass
                // stay on.
                if (mTaskRepeatEntity.getType() == RepeatType.ByWeek) {
                    mItem3EditText1.setText(mTaskRepeatEntity.getEvery_week()
                            + "");

                    // 星期数与保存时一致：1为星期日，7为星期六
                    for (int i = 0; i < mInputTaskRepeatEntityList.size(); i++) {
                        // Walks the whole input list because a weekly rule is stored as one entity
                        // per day; for example, entities with dayofweek 2 and 6 check Monday and
                        // Friday.
                        switch (mInputTaskRepeatEntityList.get(i).getDayofweek()) {
                            case 1:
                                sunday.setChecked(true);
                                break;

                            case 2:
                                monday.setChecked(true);
                                break;

                            case 3:
                                tuesday.setChecked(true);
                                break;

                            case 4:
                                wednesday.setChecked(true);
                                break;

                            case 5:
                                thursday.setChecked(true);
                                break;

                            case 6:
                                friday.setChecked(true);
                                break;

                            case 7:
                                saturday.setChecked(true);
                                break;

                            default:
                                break;
                        }
                    }

                }
                break;
            case ByMonth:

                mRadioItem1.setVisibility(View.VISIBLE);
                mItem1Text1.setVisibility(View.VISIBLE);
                mItem1Text1.setText(getContext().getResources()
                        .getString(R.string.every));
                mItem1EditText1.setVisibility(View.VISIBLE);
                mItem1TextForYear.setVisibility(View.GONE);
                mItem1Spinner1.setVisibility(View.GONE);
                mItem1Text2.setVisibility(View.VISIBLE);
                mItem1Text2.setText(getContext().getResources().getString(
                        R.string.month_s));
                // Day-of-month choices "1" to "31"; position p stands for day p + 1.
                String[] items = new String[31];
                for (int i = 0; i < items.length; i++) {
                    items[i] = (i + 1) + "";
                }
                ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(
                        getContext(), android.R.layout.simple_spinner_item,
                        items);
                mItem1Spinner2.setVisibility(View.VISIBLE);
                mItem1Spinner2.setAdapter(dayAdapter);
                mItem1Text3.setVisibility(View.VISIBLE);
                mItem1Text3.setText(getContext().getResources().getString(
                        R.string.day));
                // A weekofmonth of zero or less marks the fixed-day variant; for example, day 15
                // selects position 14.
                if (mTaskRepeatEntity.getType() == RepeatType.ByMonth
                        && mTaskRepeatEntity.getWeekofmonth() <= 0) {
                    mRadioItem1.setSelected(true);
                    mItem1EditText1.setText(mTaskRepeatEntity.getEvery_month()
                            + "");
                    mItem1Spinner2.setSelection(mTaskRepeatEntity.getDay() - 1);
                } else {
                    mItem1Spinner2.setSelection(0);
                }

                mRadioItem2.setVisibility(View.VISIBLE);
                mItem2Text1.setVisibility(View.VISIBLE);
                mItem2Text1.setText(getContext().getResources().getString(
                        R.string.every));
                mItem2EditText1.setVisibility(View.VISIBLE);
                mItem2TextForYear.setVisibility(View.GONE);
                mItem2Spinner1.setVisibility(View.GONE);
                mItem2Text2.setVisibility(View.VISIBLE);
                mItem2Text2.setText(getContext().getResources().getString(
                        R.string.month_s));
                // Week-of-month choices "1" to "5" for row 2.
                items = new String[5];
                for (int i = 0; i < items.length; i++) {
                    items[i] = (i + 1) + "";
                }
                ArrayAdapter<String> weekOfMonthAdapter = new ArrayAdapter<String>(
                        getContext(), android.R.layout.simple_spinner_item,
                        items);
                mItem2Spinner2.setVisibility(View.VISIBLE);
                mItem2Spinner2.setAdapter(weekOfMonthAdapter);
                mItem2Text3.setVisibility(View.VISIBLE);
                mItem2Text3.setText(getContext().getResources().getString(
                        R.string.weekname));
                // Weekday names for row 2 come from R.array.weekshortname, whose position p must
                // match stored dayofweek p + 1 (1 is Sunday).
                ArrayAdapter<String> weekShortNameAdapter = new ArrayAdapter<String>(
                        getContext(), android.R.layout.simple_spinner_item,
                        getContext().getResources().getStringArray(
                                R.array.weekshortname));
                mItem2Spinner3.setVisibility(View.VISIBLE);
                mItem2Spinner3.setAdapter(weekShortNameAdapter);
                // A positive weekofmonth chooses row 2; for example, weekofmonth 2 and dayofweek 3
                // select positions 1 and 2.
                if (mTaskRepeatEntity.getType() == RepeatType.ByMonth
                        && mTaskRepeatEntity.getWeekofmonth() > 0) {
                    mRadioItem2.setSelected(true);
                    mItem2EditText1.setText(mTaskRepeatEntity.getEvery_month()
                            + "");
                    mItem2Spinner2.setSelection(mTaskRepeatEntity
                            .getWeekofmonth() - 1);

                    mItem2Spinner3.setSelection(mTaskRepeatEntity.getDayofweek() - 1);
                } else {
                    mItem2Spinner2.setSelection(0);
                    // 默认星期数为0，即星期日
                    mItem2Spinner3.setSelection(0);
                }

                mRadioItem3.setVisibility(View.GONE);

                break;
            case ByYear:

                mRadioItem1.setVisibility(View.VISIBLE);
                mItem1Text1.setVisibility(View.VISIBLE);
                mItem1Text1.setText(getContext().getResources()
                        .getString(R.string.every));
                // ByYear has no typed interval for row 1; every_year is still written into the
                // hidden field below, and getTaskRepeatEntity stores 1.
                mItem1EditText1.setVisibility(View.GONE);
                mItem1TextForYear.setVisibility(View.VISIBLE);
                String[] every_year_items = new String[12];
                for (int i = 0; i < every_year_items.length; i++) {
                    every_year_items[i] = (i + 1) + "";
                }
                ArrayAdapter<String> every_year_adapter = new ArrayAdapter<String>(
                        getContext(), android.R.layout.simple_spinner_item,
                        every_year_items);
                mItem1Spinner1.setVisibility(View.VISIBLE);
                mItem1Spinner1.setAdapter(every_year_adapter);
                mItem1Text2.setVisibility(View.VISIBLE);
                mItem1Text2.setText(getContext().getResources().getString(
                        R.string.month));
                String[] every_year_day_items = new String[31];
                for (int i = 0; i < every_year_day_items.length; i++) {
                    every_year_day_items[i] = (i + 1) + "";
                }
                ArrayAdapter<String> every_year_day_adapter = new ArrayAdapter<String>(
                        getContext(), android.R.layout.simple_spinner_item,
                        every_year_day_items);
                mItem1Spinner2.setVisibility(View.VISIBLE);
                mItem1Spinner2.setAdapter(every_year_day_adapter);
                mItem1Text3.setVisibility(View.VISIBLE);
                mItem1Text3.setText(getContext().getResources().getString(
                        R.string.day));
                // A positive day marks the fixed-date variant; for example, month 3 and day 8
                // select positions 2 and 7.
                if (mTaskRepeatEntity.getType() == RepeatType.ByYear
                        && mTaskRepeatEntity.getDay() > 0) {
                    mRadioItem1.setSelected(true);
                    mItem1EditText1.setText(mTaskRepeatEntity.getEvery_year()
                            + "");
                    mItem1Spinner1.setSelection(mTaskRepeatEntity.getMonth() - 1);
                    mItem1Spinner2.setSelection(mTaskRepeatEntity.getDay() - 1);
                } else {
                    // 默认各项为0
                    mItem1Spinner1.setSelection(0);
                    mItem1Spinner2.setSelection(0);
                }

                mRadioItem2.setVisibility(View.VISIBLE);
                mItem2Text1.setVisibility(View.VISIBLE);
                mItem2Text1.setText(getContext().getResources().getString(
                        R.string.every));
                mItem2EditText1.setVisibility(View.GONE);
                mItem2TextForYear.setVisibility(View.VISIBLE);
                every_year_items = new String[12];
                for (int i = 0; i < every_year_items.length; i++) {
                    every_year_items[i] = (i + 1) + "";
                }
                every_year_adapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, every_year_items);
                mItem2Spinner1.setVisibility(View.VISIBLE);
                mItem2Spinner1.setAdapter(every_year_adapter);
                mItem2Text2.setVisibility(View.VISIBLE);
                // Row 2 labels come from month plus di, then a, with weekday names taken from
                // R.array.weekname rather than the short names used for ByMonth.
                mItem2Text2.setText(getContext().getResources().getString(
                        R.string.month)
                        + getContext().getResources().getString(R.string.di));
                every_year_items = new String[5];
                for (int i = 0; i < every_year_items.length; i++) {
                    every_year_items[i] = (i + 1) + "";
                }
                every_year_adapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, every_year_items);
                mItem2Spinner2.setVisibility(View.VISIBLE);
                mItem2Spinner2.setAdapter(every_year_adapter);
                mItem2Text3.setVisibility(View.VISIBLE);
                mItem2Text3.setText(getContext().getResources().getString(
                        R.string.a));
                every_year_adapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, getContext()
                        .getResources().getStringArray(R.array.weekname));
                mItem2Spinner3.setVisibility(View.VISIBLE);
                mItem2Spinner3.setAdapter(every_year_adapter);
                // A day of zero or less marks the week-based yearly variant, filled from month,
                // weekofmonth and dayofweek, each minus one for the spinner position.
                if (mTaskRepeatEntity.getType() == RepeatType.ByYear
                        && mTaskRepeatEntity.getDay() <= 0) {
                    mRadioItem2.setSelected(true);
                    mItem2EditText1.setText(mTaskRepeatEntity.getEvery_year()
                            + "");
                    mItem2Spinner1.setSelection(mTaskRepeatEntity.getMonth() - 1);
                    mItem2Spinner2.setSelection(mTaskRepeatEntity.getWeekofmonth() - 1);
                    // 还需要星期
                    mItem2Spinner3.setSelection(mTaskRepeatEntity.getDayofweek() - 1);
                } else {
                    // 默认星期数为0，即星期日
                    mItem2Spinner1.setSelection(0);
                    mItem2Spinner2.setSelection(0);
                    mItem2Spinner3.setSelection(0);
                }
                mRadioItem3.setVisibility(View.GONE);

                break;

            default:
                break;
        }

    }

    /**
     * Passes the click to BaseDialog first, then makes rows 1 and 2 exclusive by selecting the
     * clicked one and clearing the other.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.radio_item_1:
                mRadioItem1.setSelected(true);
                mRadioItem2.setSelected(false);
                break;

            case R.id.radio_item_2:
                mRadioItem1.setSelected(false);
                mRadioItem2.setSelected(true);
                break;

            default:
                break;
        }
    }

    /**
     * Result list, reused across calls: each call clears and refills the same instance, so a list
     * returned earlier changes on the next call.
     */
    private List<TaskRepeatEntity> mTaskRepeatEntityList;

    /**
     * 获取任务重复列表
     */
    public List<TaskRepeatEntity> getTaskRepeatEntity() throws NumberFormatException {

        if (mTaskRepeatEntityList == null) {
            mTaskRepeatEntityList = new ArrayList<TaskRepeatEntity>();
        } else {
            mTaskRepeatEntityList.clear();
        }

        // init() runs on the working entity before the fields of the chosen type are written into
        // it.
        mTaskRepeatEntity.init();
        // Reads the current controls by the spinner position used in initDate, not by the saved
        // type.
        switch (mTypeSpinner.getSelectedItemPosition()) {
            case 0:

                mTaskRepeatEntity.setType(RepeatType.None);
                mTaskRepeatEntityList.add(mTaskRepeatEntity);
                break;
            case 1:
                // Row 1 parses the typed interval; for example, "3" gives ByDay every 3 days, and
                // "0" falls back to None.
                if (mRadioItem1.isSelected()) {
                    mTaskRepeatEntity.setType(RepeatType.ByDay);
                    mTaskRepeatEntity
                            .setEvery_day(Integer.parseInt(mItem1EditText1
                                    .getText().toString()));
                    if (mTaskRepeatEntity.getEvery_day() <= 0) {
                        mTaskRepeatEntity.setType(RepeatType.None);
                    }
                } else if (mRadioItem2.isSelected()) {
                    mTaskRepeatEntity.setEvery_day(0);
                    mTaskRepeatEntity.setType(RepeatType.ByDay);
                    mTaskRepeatEntity.setWorkday(true);
                } else {
                    // With neither row chosen the result is a single None entity.
                    mTaskRepeatEntity.setType(RepeatType.None);
                }
                mTaskRepeatEntityList.add(mTaskRepeatEntity);
                break;
            // Weekly: one new entity per checked box, each with every_week 1; the working entity
            // is not added here. For example, Monday and Friday give two entities with dayofweek 2
            // and 6, and no checked box gives an empty list.
            case 2:
                if (sunday.isChecked()) {
                    TaskRepeatEntity en = new TaskRepeatEntity();
                    en.setType(RepeatType.ByWeek);
                    en.setEvery_week(1);
                    en.setDayofweek(1);
                    mTaskRepeatEntityList.add(en);
                }
                if (monday.isChecked()) {
                    TaskRepeatEntity en = new TaskRepeatEntity();
                    en.setType(RepeatType.ByWeek);
                    en.setEvery_week(1);
                    en.setDayofweek(2);
                    mTaskRepeatEntityList.add(en);
                }
                if (tuesday.isChecked()) {
                    TaskRepeatEntity en = new TaskRepeatEntity();
                    en.setType(RepeatType.ByWeek);
                    en.setEvery_week(1);
                    en.setDayofweek(3);
                    mTaskRepeatEntityList.add(en);
                }
                if (wednesday.isChecked()) {
                    TaskRepeatEntity en = new TaskRepeatEntity();
                    en.setType(RepeatType.ByWeek);
                    en.setEvery_week(1);
                    en.setDayofweek(4);
                    mTaskRepeatEntityList.add(en);
                }
                if (thursday.isChecked()) {
                    TaskRepeatEntity en = new TaskRepeatEntity();
                    en.setType(RepeatType.ByWeek);
                    en.setEvery_week(1);
                    en.setDayofweek(5);
                    mTaskRepeatEntityList.add(en);
                }
                if (friday.isChecked()) {
                    TaskRepeatEntity en = new TaskRepeatEntity();
                    en.setType(RepeatType.ByWeek);
                    en.setEvery_week(1);
                    en.setDayofweek(6);
                    mTaskRepeatEntityList.add(en);
                }
                if (saturday.isChecked()) {
                    TaskRepeatEntity en = new TaskRepeatEntity();
                    en.setType(RepeatType.ByWeek);
                    en.setEvery_week(1);
                    en.setDayofweek(7);
                    mTaskRepeatEntityList.add(en);
                }
                break;
            case 3:
                // Row 1 stores a fixed day, position plus one; for example, position 14 gives day
                // 15.
                if (mRadioItem1.isSelected()) {
                    mTaskRepeatEntity.setType(RepeatType.ByMonth);
                    mTaskRepeatEntity
                            .setEvery_month(Integer
                                    .parseInt(mItem1EditText1.getText()
                                            .toString()));
                    mTaskRepeatEntity.setDay(mItem1Spinner2
                            .getSelectedItemPosition() + 1);
                } else if (mRadioItem2.isSelected()) {
                    mTaskRepeatEntity.setType(RepeatType.ByMonth);
                    mTaskRepeatEntity
                            .setEvery_month(Integer
                                    .parseInt(mItem2EditText1.getText()
                                            .toString()));
                    // Row 2 stores week of month and weekday as positions plus one; positions 1
                    // and 2 give the second week and weekday 3.
                    mTaskRepeatEntity.setWeekofmonth(mItem2Spinner2
                            .getSelectedItemPosition() + 1);

                    mTaskRepeatEntity.setDayofweek(mItem2Spinner3
                            .getSelectedItemPosition() + 1);
                } else {
                    mTaskRepeatEntity.setType(RepeatType.None);
                }

                // An interval of zero or less, including the no-row case, turns the entity into
                // None, but it is still added to the list.
                if (mTaskRepeatEntity.getEvery_month() <= 0) {
                    mTaskRepeatEntity.setType(RepeatType.None);
                }
                mTaskRepeatEntityList.add(mTaskRepeatEntity);

                break;
            case 4:
                if (mRadioItem1.isSelected()) {
                    // ByYear takes month and day or week from the spinners, with the interval
                    // fixed at one year.
                    mTaskRepeatEntity.setType(RepeatType.ByYear);
                    mTaskRepeatEntity
                            .setEvery_year(1);
                    mTaskRepeatEntity.setMonth(mItem1Spinner1
                            .getSelectedItemPosition() + 1);
                    mTaskRepeatEntity.setDay(mItem1Spinner2
                            .getSelectedItemPosition() + 1);
                } else if (mRadioItem2.isSelected()) {
                    mTaskRepeatEntity.setType(RepeatType.ByYear);
                    mTaskRepeatEntity
                            .setEvery_year(1);
                    mTaskRepeatEntity.setMonth(mItem2Spinner1
                            .getSelectedItemPosition() + 1);
                    mTaskRepeatEntity.setWeekofmonth(mItem2Spinner2
                            .getSelectedItemPosition() + 1);
                    mTaskRepeatEntity.setDayofweek(mItem2Spinner3
                            .getSelectedItemPosition() + 1);

                } else {
                    // 两个单选都没有选中，不添加新元素
                    mTaskRepeatEntity.setType(RepeatType.None);
                    // Unlike the other types, no row chosen for ByYear makes the call throw
                    // NumberFormatException, so the caller gets no list at all.
                    throw new NumberFormatException();
                }

                if (mTaskRepeatEntity.getEvery_year() <= 0) {
                    mTaskRepeatEntity.setType(RepeatType.None);
                }
                mTaskRepeatEntityList.add(mTaskRepeatEntity);

                break;

            default:
                break;
        }

        // The list holds one entity for None, ByDay, ByMonth and ByYear, and zero to seven
        // entities for ByWeek.
        return mTaskRepeatEntityList;
    }
}
