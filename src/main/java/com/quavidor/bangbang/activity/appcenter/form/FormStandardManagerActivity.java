/*
 * Shows a two-tab form management screen: tab 0 holds FormStandardCreateFragment and tab 1 holds
 * FormStandardApproveFragment, both swapped by FragmentTabAdapter inside the main frame. onCreate
 * builds the fragment list, then initView binds the views, and initData creates the adapter, sizes
 * the tab cursor and sets up the title-bar popup. Tab label clicks and the optional "tab" extra
 * both go through setTabSelectedStates, which switches the fragment, recolors the labels, slides
 * the cursor and then records currentPage. The popup listener later passes currentPage on as
 * "page".
 */
package com.quavidor.bangbang.activity.appcenter.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormStandardDetailEditActivity;
import com.quavidor.bangbang.adapter.FragmentTabAdapter;
import com.quavidor.bangbang.view.dialog.TitleBarListPopupWindow;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.activity.BaseFragmentActivity;
import com.quavidor.lib.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单管理页面
 */
public class FormStandardManagerActivity extends BaseFragmentActivity {

    private int bmpW;//动画图片宽度
    /**
     * Tab requested by the caller through the "tab" extra, read once in onCreate.
     */
    private int initTab = 0;
    private int currentPage = 0;//当前标签位置

    private TextView mTvICreate, mTvIApproval;
    private ImageView mCursorView;
    private FrameLayout mPager;
    private View mBack, mAdd, mMore;
    private View mHeader;
    private FragmentTabAdapter mAdapter;
    private List<BaseFragment> fragments;
    private TitleBarListPopupWindow titleBarWindow;
    private int mHeaderHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before initData, because initData adds both fragments to it.
        fragments = new ArrayList<BaseFragment>();
        initTab = getIntent().getIntExtra("tab", 0);
        setContentView(R.layout.activity_form_standard_manager);
        initView();
        initData();
        // Tab 0 is already styled by initData, so only a request for tab 1 needs an explicit
        // switch; any other value leaves the first tab shown.
        if (initTab == 1) {
            setTabSelectedStates(1);
        }
    }

    /**
     * 跳转页面
     */
    public static void launch(Context context, int tab) {
        // The receiving onCreate reads the tab value under the "tab" key, so both sides must use
        // the same key.
        Intent it = new Intent(context, FormStandardManagerActivity.class);
        it.putExtra("tab", tab);
        context.startActivity(it);
    }

    /**
     * 初始化组件
     */
    @Override
    public void initView() {
        mTvICreate = (TextView) findViewById(R.id.appcenter_exist_app);
        mTvIApproval = (TextView) findViewById(R.id.appcenter_not_add_app);
        mCursorView = (ImageView) findViewById(R.id.appcenter_tab_cursor);
        mPager = (FrameLayout) findViewById(R.id.main_tab_frame);
        mBack = findViewById(R.id.task_head_bt_back);
        // The activity itself is the click listener for all three header buttons, and onClick
        // dispatches on the view id.
        mBack.setOnClickListener(this);
        mAdd = findViewById(R.id.task_head_bt_add);
        mAdd.setOnClickListener(this);
        mMore = findViewById(R.id.task_head_bt_more);
        mMore.setOnClickListener(this);
        mHeader = findViewById(R.id.common_head_layout);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        mTvICreate.setOnClickListener(this);
        mTvIApproval.setOnClickListener(this);
        fragments.add(new FormStandardCreateFragment());
        fragments.add(new FormStandardApproveFragment());
        // The adapter receives the fragments in list order, so tab index 0 is the create fragment
        // and index 1 is the approve fragment.
        mAdapter = new FragmentTabAdapter(this, fragments,
                R.id.main_tab_frame);
        // The cursor is made half the screen wide, and bmpW uses the same width as the step per
        // tab. On a 1080 px screen the cursor is 540 px wide, and moving to tab 1 shifts it by 540
        // px.
        ViewGroup.LayoutParams para = mCursorView.getLayoutParams();
        para.width = mScreenWidth / 2;
        bmpW = mScreenWidth / 2;
        mCursorView.setLayoutParams(para);
        setTabTextColorChanged(0);
        //新建弹出框大小
        int mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                130, getResources().getDisplayMetrics());
        // The popup is 130 dp wide and as tall as its list content.
        titleBarWindow = new TitleBarListPopupWindow(
                getApplicationContext(), mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                52, getResources().getDisplayMetrics());
        titleBarWindow.setOnPopupListClickListener(barListener);
        //新建弹出框内容
        titleBarWindow.setArrayList(R.array.form_standard_operator_list);
    }

    /**
     * 弹出框监听器
     */
    private TitleBarListPopupWindow.onPopupListClickListener barListener = new TitleBarListPopupWindow.onPopupListClickListener() {

        @Override
        public void onListItemClick(final int position) {
            // Items 0 and 1 both open FormStandardOverActivity with the item index as "type" and
            // the visible tab as "page". Any other item only closes the popup.
            switch (position) {
                case 0:
                case 1:
                    Intent it = new Intent(FormStandardManagerActivity.this, FormStandardOverActivity.class);
                    it.putExtra("type", position);
                    it.putExtra("page", currentPage);
                    startActivity(it);
                    break;
                default:
                    break;
            }
            titleBarWindow.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
                Intent intent = new Intent(this, FormStandardDetailEditActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.task_head_bt_more:
                // Anchors the popup at the header's top-right corner, offset 74 dp downward.
                titleBarWindow.showAtLocation(mHeader, Gravity.RIGHT | Gravity.TOP, 0,
                        ImageUtils.Dp2Px(this, 74));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action. Every other item falls through to the
        // superclass.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 顶部标签切换
     */
    private void setTabSelectedStates(int index) {
        // The null check guards calls made before initData has created the adapter.
        if (mAdapter != null) {
            mAdapter.onTabSelected(index);
        }
        setTabTextColorChanged(index);
        // This must run before currentPage is updated, because moveCursor animates from the old
        // currentPage to the new index.
        moveCursor(index);
        currentPage = index;
        // Indices other than 0 and 1 leave the labels' selected flags unchanged.
        switch (index) {
            case 0:
                mTvICreate.setSelected(true);
                mTvIApproval.setSelected(false);
                break;
            case 1:
                mTvICreate.setSelected(false);
                mTvIApproval.setSelected(true);
                break;
        }
    }

    /**
     * 设置标签文本颜色
     */
    private void setTabTextColorChanged(int currIndex) {
        // The selected label is green and the other is gray. Any other index leaves both colors as
        // they are.
        switch (currIndex) {
            case 0:
                mTvICreate.setTextColor(getResources().getColor(
                        R.color.green));
                mTvIApproval.setTextColor(getResources().getColor(
                        R.color.gray));
                break;
            case 1:
                mTvICreate.setTextColor(getResources().getColor(
                        R.color.gray));
                mTvIApproval.setTextColor(getResources().getColor(
                        R.color.green));
                break;
            default:
                break;
        }
    }

    /**
     * 移动游标
     */
    private void moveCursor(int index) {
        // Offsets are whole multiples of bmpW. Going from tab 0 to tab 1 on a 1080 px screen
        // translates X from 0 to 540.
        Animation animation = new TranslateAnimation(bmpW * currentPage, bmpW * index, 0, 0);
        // A TranslateAnimation does not move the view's layout position, so fill-after keeps the
        // cursor drawn at its end position after the 300 ms animation.
        animation.setFillAfter(true);
        animation.setDuration(300);
        mCursorView.startAnimation(animation);
        setTabTextColorChanged(index);
    }
}
