/*
 * Shows two tab pages, a create list and an approve list, by letting FragmentTabAdapter swap
 * fragments into one frame, with a half-screen-wide cursor image sliding under the selected header
 * tab. onCreate reads the starting tab from the intent and then runs initView before initData,
 * because initData uses the views that initView finds. Every later tab change goes through
 * setTabSelectedStates, which updates the adapter, the text colours, the cursor and currentPage
 * together. The header add button opens the detail edit screen with type 0.
 */
package com.quavidor.bangbang.activity.appcenter.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormNonstandardDetailEditActivity;
import com.quavidor.bangbang.adapter.FragmentTabAdapter;
import com.quavidor.bangbang.view.dialog.TitleBarListPopupWindow;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.activity.BaseFragmentActivity;
import com.quavidor.lib.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FormNonstandardManagerActivity extends BaseFragmentActivity {

	private FragmentTabAdapter mAdapter;

	private TextView mTvICreate, mTvIApproval;
	private int initTab = 0;
	private ImageView mCursorView;
	private FrameLayout mPager;
	private View mHeader;
	private List<BaseFragment> fragments;
	private int bmpW;
	private int currentPage = 0;
	private View mBack, mAdd, mMore;
	private int mHeaderHeight;
	private TitleBarListPopupWindow titleBarWindow;


	/**
	 * The "tab" extra is read in onCreate; only the value 1 moves away from the first tab, and any
	 * other value leaves tab 0 showing.
	 */
	public static void launch(Context context, int ints) {
		Intent intent = new Intent(context, FormNonstandardManagerActivity.class);
		intent.putExtra("tab", ints);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new ArrayList<BaseFragment>();
		initTab = this.getIntent().getIntExtra("tab", 0);
		setContentView(R.layout.activity_form_nonstandard_manager);
		initView();
		initData();
		// This must run after initData, because the adapter and bmpW are set there; tab 0 needs no
		// call here since initData already coloured it.
		if(initTab == 1){
			setTabSelectedStates(1);
		}
	}

	@Override
	public void initView() {
		mTvICreate = (TextView) findViewById(R.id.appcenter_exist_app);
		mTvIApproval = (TextView) findViewById(R.id.appcenter_not_add_app);
		mCursorView = (ImageView) findViewById(R.id.appcenter_tab_cursor);
		mPager = (FrameLayout) findViewById(R.id.main_tab_frame);
		mBack = findViewById(R.id.task_head_bt_back);
		mBack.setOnClickListener(this);
		mAdd = findViewById(R.id.task_head_bt_add);
		mAdd.setOnClickListener(this);
		mMore = findViewById(R.id.task_head_bt_more);
		mMore.setOnClickListener(this);
		// The more button starts hidden, so its popup can open only if this visibility is changed
		// later.
		mMore.setVisibility(View.GONE);
		mHeader = findViewById(R.id.common_head_layout);
	}

	@Override
	public void initData() {
		mTvICreate.setOnClickListener(this);
		mTvIApproval.setOnClickListener(this);
		// The order of this list fixes the tab indices: 0 is the create page and 1 is the approve
		// page, matching the cases in onClick and setTabSelectedStates.
		fragments.add(new FormNonstandardCreateFragment());
		fragments.add(new FormNonstandardApproveFragment());
		mAdapter = new FragmentTabAdapter(this, fragments, R.id.main_tab_frame);
		ViewGroup.LayoutParams layoutParams = mCursorView.getLayoutParams();
		// The cursor is one tab wide and bmpW is the step per tab; on a 1080 px wide screen the
		// cursor is 540 px wide and tab 1 sits at x = 540.
		layoutParams.width = mScreenWidth / 2;
		bmpW = mScreenWidth / 2;
		mCursorView.setLayoutParams(layoutParams);
		setTabTextColorChanged(0);

		// 130 dp is converted to pixels with the display density, so a density of 3 gives a popup
		// 390 px wide.
		int mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
		titleBarWindow = new TitleBarListPopupWindow(getApplicationContext(), mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
		titleBarWindow.setOnPopupListClickListener(barListener);
		titleBarWindow.setArrayList(R.array.task_oprator_task);
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.appcenter_exist_app:
				setTabSelectedStates(0);
				break;
			case R.id.appcenter_not_add_app:
				setTabSelectedStates(1);
				break;
			case R.id.task_head_bt_back:
				finish();
				break;
			case R.id.task_head_bt_add:
				Intent task1Intent = new Intent(FormNonstandardManagerActivity.this, FormNonstandardDetailEditActivity.class);
				task1Intent.putExtra("type", 0);
				startActivity(task1Intent);
				break;
			case R.id.task_head_bt_more:
				// The popup is placed at the top right of the window, pushed 74 dp down from the
				// top.
				titleBarWindow.showAtLocation(mHeader, Gravity.TOP | Gravity.RIGHT, 0, ImageUtils.Dp2Px(this, 74));
				break;
			default:
				break;
		}

	}

	private TitleBarListPopupWindow.onPopupListClickListener barListener = new TitleBarListPopupWindow.onPopupListClickListener() {
		@Override
		public void onListItemClick(int type) {
			titleBarWindow.dismiss();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_form_nonstandard_manager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed here without any further action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setTabSelectedStates(int mPosition) {
		if (mAdapter != null) {
			mAdapter.onTabSelected(mPosition);
		}
		// moveCursor reads currentPage as the start of the slide, so currentPage must be updated
		// only after that call, on the next line after it.
		setTabTextColorChanged(mPosition);
		moveCursor(mPosition);
		currentPage = mPosition;
		// Positions other than 0 or 1 still reach the adapter and the cursor, but they leave both
		// selected flags as they were.
		switch (mPosition) {
			case 0:
				mTvICreate.setSelected(true);
				mTvIApproval.setSelected(false);
				break;
			case 1:
				mTvICreate.setSelected(false);
				mTvIApproval.setSelected(true);
				break;
			default:
				break;
		}
	}

	private void setTabTextColorChanged(int position) {
		switch (position) {
			case 0:
				mTvICreate.setTextColor(getResources().getColor(R.color.green));
				mTvIApproval.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 1:
				mTvICreate.setTextColor(getResources().getColor(R.color.gray));
				mTvIApproval.setTextColor(getResources().getColor(R.color.green));
				break;
			default:
				break;
		}
	}

	/**
	 * 移动游标
	 */
	private void moveCursor(int position) {
		// The cursor slides from the old tab's offset to the new one's, for example from 0 to 540
		// px when going from tab 0 to tab 1 with bmpW = 540; setFillAfter keeps it at the end
		// point, because the animation does not move the view's layout position.
		Animation animation = new TranslateAnimation(bmpW * currentPage, bmpW * position, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		mCursorView.startAnimation(animation);
		setTabTextColorChanged(position);
	}
}
