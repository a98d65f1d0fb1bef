/*
 * Runs a two-page app screen: page 0 is the user's own app grid and page 1 is the full catalogue
 * grid, switched through two tab labels while a cursor image slides between the two halves of the
 * screen. onCreateView wires the views, queues requests for the user's list and the catalogue
 * through MainService, and fills page 0 from the local AppDaoI store. Replies come back through
 * refresh, which branches on msg.what to update the grids, the store and the loading or error
 * page. Adding and removing an app are server requests, and their results reach the grid and the
 * store only when refresh sees an OK status. The header's right button toggles an edit status that
 * both grid adapters share and that resets on page change and on resume.
 */
package com.quavidor.bangbang.activity.appcenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.CommonWebActivity;
import com.quavidor.bangbang.activity.appcenter.form.FormNonstandardManagerActivity;
import com.quavidor.bangbang.activity.appcenter.form.FormStandardManagerActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.activity.appcenter.task.TaskOpratorManagerActivity;
import com.quavidor.bangbang.activity.group.GroupJoinActivity;
import com.quavidor.bangbang.activity.group.notice.GroupNoticeListActivity;
import com.quavidor.bangbang.adapter.AppCenterGridAdapter;
import com.quavidor.bangbang.adapter.SimplePagerAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.AppDaoI;
import com.quavidor.bangbang.entity.AppEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.other.AppGridView;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.event.NetStateChangeEvent;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TextUtils;
import com.quavidor.lib.view.BaseDialog;
import com.quavidor.lib.view.ScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppCenterFragment extends BaseFragment {
    private Context mContext;
    private LayoutInflater mInflater;
    private View baseView;

    private TextView mTvExistApp;
    private TextView mTvAppCenter;
    private ImageView mCursorView;
    /**
     * Width in pixels of one tab, which is half the screen. The cursor animation multiplies it by
     * a page index, so on a 1080px-wide screen page 0 sits at 0 and page 1 at 540.
     */
    private int bmpW;
    private ScrollViewPager mVpPager;
    private HeaderLayout mHeaderLayout;
    private CommonPageView mCommonPageAll;

    private AppGridView mGvMyApp;
    private AppGridView mGvAllApp;

    /**
     * Index of the page on screen. onPageSelected reads the old value for the animation's start
     * before overwriting it.
     */
    private int currentPage = 0;
    /**
     * Header edit state: TYPE_NORMAL means the next tap on the right button enters edit mode, and
     * any other value means the next tap leaves it.
     */
    private AppCenterGridAdapter.OperatorStatus currentStatus = AppCenterGridAdapter.OperatorStatus.TYPE_NORMAL;
    private List<View> listView;
    /**
     * Set to false when either list request fails, so that onNetStateChangedMainThread reloads
     * both lists once the network returns.
     */
    private boolean isLoadingOk = true;

    private AppDaoI mAppDao;
    /**
     * Apps whose add request is in flight, keyed by uid, so refresh can recover the entity from
     * the appId it finds in msg.data.
     */
    private HashMap<String, AppEntity> mAppAddMap;

    /**
     * Single callback for every queued task. errorCode 1000 is handled as success, 300 with no
     * network connection as an offline failure, and anything else as a generic failure. The
     * loading dialog is dismissed first, so every branch clears it, including the early returns.
     */
    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        dismissLoadingDialog();

        if (msg.errorCode == 1000) {
            List<AppEntity> appList;
            switch (msg.what) {
                case RequestTaskConstant.TASK_APPCENTER_APPLIST:
                    // A null catalogue shows the load-failure page, and an empty one shows the "no
                    // apps yet" message. Otherwise setAllAppList splits the apps between the
                    // pages, and page 1's checked marks are synced to what page 0 now holds.
                    appList = (List<AppEntity>) msg.obj;
                    isLoadingOk = true;
                    if (appList != null) {
                        if (appList.size() > 0) {
                            setAllAppList(appList);

                            mCommonPageAll.setVisibility(View.GONE);
                            mGvAllApp.setVisibility(View.VISIBLE);

                            mGvAllApp.getAdapter().setCheckedStatus(mGvMyApp.getAllApp());
                        } else {
                            setCommonErrorPage("应用中心还没有应用", getString(R.string.loading_again));
                        }
                    } else {
                        setCommonErrorPage(getString(R.string.appcenter_loading_fail), getString(R.string.loading_again));
                    }

                    break;

                case RequestTaskConstant.TASK_APPCENTER_MY_APPLIST:
                    isLoadingOk = true;
                    appList = (List<AppEntity>) msg.obj;
                    // The local store is replaced wholesale only when the reply is non-empty, so a
                    // null or empty reply keeps the cached apps. refreshMyAppList then rebuilds
                    // page 0 from the store.
                    if (appList != null && appList.size() > 0) {
                        mAppDao.removeAll();
                        mAppDao.insert(appList);
                        refreshMyAppList();
                    }
                    break;

                case RequestTaskConstant.TASK_APPCENTER_ADD_APP:
                    // The key matches the one addSingleAppToMyList used in mAppAddMap. The entity
                    // supplies the name for the failure toast and the row for the store insert.
                    String appId = msg.data.getString("appId");
                    AppEntity app = mAppAddMap.get(appId);
                    SimpleResultEntity result = (SimpleResultEntity) msg.obj;
                    if (!result.isStatusOk()) {
                        this.showCustomToast("添加" + app.getName() + "到我的列表失败");
                        return;
                    }

                    showCustomToast(getString(R.string.appcenter_add_app_success));
                    // Inserting at count - 1 keeps the add tile, which addDefaultApp appends last,
                    // at the end of the grid. With only the six default tiles, count is 6, so the
                    // new app goes to index 5 and the add tile moves to 6.
                    mGvMyApp.addAppItem(mGvMyApp.getAdapter().getCount() - 1, app);
                    mAppDao.insert(app);
                    break;

                case RequestTaskConstant.TASK_APPCENTER_DELETE_APP:
                    Bundle bundle = msg.data;
                    appId = bundle.getString("appId");
                    // The grid index captured when the delete was requested; the tile at that
                    // index is the one removed from the grid.
                    int position = bundle.getInt("position");
                    result = (SimpleResultEntity) msg.obj;
                    if (!result.isStatusOk()) {
                        this.showCustomToast("删除应用失败");
                        return;
                    }

                    showCustomToast("移除应用成功");
                    mGvMyApp.getAdapter().delete(position);
                    mAppDao.removeById(appId);
                    break;
            }

        } else if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(mContext)) {
            if (msg.what == RequestTaskConstant.TASK_APPCENTER_APPLIST || msg.what == RequestTaskConstant.TASK_APPCENTER_MY_APPLIST) {
                isLoadingOk = false;
            }
            if (msg.what == RequestTaskConstant.TASK_APPCENTER_APPLIST) {
                setCommonErrorPage(getString(R.string.net_error), getString(R.string.loading_again));
            } else if (msg.what != RequestTaskConstant.TASK_APPCENTER_MY_APPLIST) {
                showCustomToast(R.string.request_error);
            }

        } else {
            // Other failures also mark list loads for a retry, and they uncover page 1's grid in
            // place of the loading page, even if the grid is empty.
            if (msg.what == RequestTaskConstant.TASK_APPCENTER_APPLIST) {
                isLoadingOk = false;
            } else if (msg.what == RequestTaskConstant.TASK_APPCENTER_MY_APPLIST) {
                isLoadingOk = false;
            }

            mCommonPageAll.setVisibility(View.GONE);
            mGvAllApp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters. initView fills listView before initData hands it to the pager adapter, and
     * initEvent needs both grids. The two requests are only queued, so page 0 shows the default
     * tiles plus cached apps at once, and refresh applies the replies later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mInflater = inflater;
        baseView = inflater.inflate(R.layout.fragment_appcenter, container, false);
        initView();
        initData();
        initEvent();
        initCommonPage();

        // Both startup requests use APP_ALL. The reconnect path and the retry path request the
        // catalogue with APP_MOBILE instead.
        getMyAppList(AppEntity.ClientType.APP_ALL);
        getAllAppList(AppEntity.ClientType.APP_ALL);
        refreshMyAppList();

        return baseView;
    }

    /**
     * Creates the page list, the DAO handle and the pending-add map before onCreateView runs,
     * because initView and refresh depend on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ArrayList<View>();
        mAppDao = MainApplication.getInstance().getAppDao();
        mAppAddMap = new HashMap<String, AppEntity>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The null check skips the reset when the fragment resumes before onCreateView has found the
     * header.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mHeaderLayout != null) {
            dissmissEditStatus();
        }
    }

    /**
     * Both pages are inflated without a parent, and listView's order makes "my apps" page 0 and
     * the catalogue page 1. The catalogue page also holds the CommonPageView used for its loading
     * and error states.
     */
    @Override
    public void initView() {
        mHeaderLayout = (HeaderLayout) baseView.findViewById(R.id.common_head_layout);
        mTvExistApp = (TextView) baseView.findViewById(R.id.appcenter_exist_app);
        mTvAppCenter = (TextView) baseView.findViewById(R.id.appcenter_not_add_app);
        mCursorView = (ImageView) baseView.findViewById(R.id.appcenter_tab_cursor);

        mVpPager = (ScrollViewPager) baseView.findViewById(R.id.appcenter_viewpager);

        View myAppView = mInflater.inflate(R.layout.include_appcenter_my, null);
        mGvMyApp = (AppGridView) myAppView.findViewById(R.id.appcenter_page_my);
        View allAppView = mInflater.inflate(R.layout.include_appcenter_all, null);
        mGvAllApp = (AppGridView) allAppView.findViewById(R.id.appcenter_page_all);
        mCommonPageAll = (CommonPageView) allAppView.findViewById(R.id.common_page);

        listView.add(myAppView);
        listView.add(allAppView);
    }

    @Override
    public void initData() {
        // Page 1's grid starts hidden; initCommonPage later covers it with the loading page.
        mGvMyApp.setVisibility(View.VISIBLE);
        mGvAllApp.setVisibility(View.GONE);

        mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_RIGHT_TEXT_BUTTON);
        mHeaderLayout.setTitleRightTextButton("帮帮", null, "编辑", new HeaderLayout.onRightImageButtonClickListener() {
            @Override
            public void onClick() {
                // The first tap enters edit mode for the visible page only: delete marks on page
                // 0, or check boxes on page 1 synced to page 0. It also relabels the button "保存"
                // (Save). The next tap returns both grids to normal.
                if (currentStatus == AppCenterGridAdapter.OperatorStatus.TYPE_NORMAL) {
                    if (currentPage == 0) {
                        mGvMyApp.getAdapter().setOperatorStatus(AppCenterGridAdapter.OperatorStatus.TYPE_DELETE);
                        currentStatus = AppCenterGridAdapter.OperatorStatus.TYPE_DELETE;
                    } else {
                        mGvAllApp.getAdapter().setOperatorStatus(AppCenterGridAdapter.OperatorStatus.TYPE_SELECTED);
                        mGvAllApp.getAdapter().setCheckedStatus(mGvMyApp.getAllApp());
                        currentStatus = AppCenterGridAdapter.OperatorStatus.TYPE_SELECTED;
                    }

                    mHeaderLayout.setTitleRightTextButton("帮帮", null, "保存");
                } else {
                    dissmissEditStatus();
                }
            }
        });
        mHeaderLayout.setMiddleTitle(getString(R.string.appcenter_not_add_app));


        // The cursor image is sized to one tab, the same half-screen width stored in bmpW.
        ViewGroup.LayoutParams params = mCursorView.getLayoutParams();
        params.width = mScreenWidth / 2;
        bmpW = mScreenWidth / 2;
        mCursorView.setLayoutParams(params);

        mVpPager.setAdapter(new SimplePagerAdapter(listView, getResources().getStringArray(R.array.pwd_forget)));
        mVpPager.setOnPageChangeListener(listener);
        // Starting on page 0 with its tab colored matches currentPage's initial value of 0. Later
        // page changes go through the tab labels and the add tile, which call setCurrentItem.
        mVpPager.setCurrentItem(0);
        setTabTextColorChanged(0);
        mVpPager.setLocked(true);
    }

    /**
     * Rebuilds page 0 from scratch: it clears the grid, adds the six default tiles ending with the
     * add tile, then inserts stored apps before that tile. An empty store leaves only the
     * defaults.
     */
    private void refreshMyAppList() {
        List<AppEntity> appList = mAppDao.getAllAppList();
        mGvMyApp.removeAllItem();

        addDefaultApp();

        if (appList != null && appList.size() > 0) {
            setMyAppList(appList);
        }
    }

    /**
     * Both tab labels route to this fragment's onClick, and each grid's adapter receives its
     * delete or select listener here.
     */
    private void initEvent() {
        mTvExistApp.setOnClickListener(this);
        mTvAppCenter.setOnClickListener(this);

        mGvMyApp.setOnGridItemClickListener(new AppGridView.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A mobile app opens its URL in CommonWebActivity. An inner app is dispatched by
                // uid to its screen, and the add tile syncs the checked marks and jumps to the
                // catalogue.
                AppEntity entity = mGvMyApp.getAdapter().getItem(position);
                if (entity != null) {
                    if (entity.getClientType() == AppEntity.ClientType.APP_MOBILE) {
                        CommonWebActivity.launch(mContext, entity.getAppUrl(), entity.getName());
                    } else if (entity.getClientType() == AppEntity.ClientType.APP_INNER) {
                        if (AppConstants.APP_TASK.equals(entity.getUid())) {
                            // Task management needs a current group saved in preferences. -1 is
                            // the default returned when none is saved, and it shows the join-group
                            // dialog instead.
                            int groupId = PreferencesUtils.getInt(getActivity(), "current_group", -1);
                            if (groupId == -1) {
                                showEnterGroupSearchDialog();
                            } else {
                                startActivity(TaskOpratorManagerActivity.class);
                            }

                        } else if (AppConstants.APP_CALENDER.equals(entity.getUid())) {
                            startActivity(ScheduleActivity.class);
                        } else if (AppConstants.APP_GROUP_NOTICE.equals(entity.getUid())) {
                            startActivity(GroupNoticeListActivity.class);
                        } else if (AppConstants.APP_APPROVAL_NONSTANDARD.equals(entity.getUid())) {
                            startActivity(FormNonstandardManagerActivity.class);
                        } else if (AppConstants.APP_APPROVAL_STANDARD.equals(entity.getUid())) {
                            startActivity(FormStandardManagerActivity.class);
                        } else if (entity.isAdd()) {
                            mVpPager.setCurrentItem(1);
                            mGvAllApp.getAdapter().setCheckedStatus(mGvMyApp.getAllApp());
                        }
                    }
                }
            }
        });

        mGvMyApp.setOnGridItemLongClickListener(new AppGridView.OnGridItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                AppEntity entity = mGvMyApp.getAdapter().getItem(position);
                // A long press offers removal only for tiles whose uid is not one of the five
                // built-ins and that are not the add tile.
                if (!entity.getUid().equals(AppConstants.APP_TASK) && !entity.getUid().equals(AppConstants.APP_CALENDER) && !entity.getUid().equals(AppConstants.APP_GROUP_NOTICE) && !entity.getUid().equals(AppConstants.APP_APPROVAL_NONSTANDARD) && !entity.getUid().equals(AppConstants.APP_APPROVAL_STANDARD) && !entity.isAdd()) {
                    showDeleteAppDialog(position);
                }
            }
        });
        mGvMyApp.getAdapter().setOnDeleteListener(new AppCenterGridAdapter.OnDeleteListener() {
            @Override
            public void onClick(int position, View v) {
                AppEntity entity = mGvMyApp.getAdapter().getItem(position);
                // The delete-mark path refuses only the task, calendar and add tiles. Any other
                // tile goes straight to a delete request behind a non-cancelable loading dialog,
                // which refresh dismisses.
                if (entity.getUid().equals(AppConstants.APP_TASK) || entity.getUid().equals(AppConstants.APP_CALENDER) || entity.isAdd()) {
                    showCustomToast(getString(R.string.appcenter_not_delete));
                } else {
                    deleteAppItem(entity.getUid(), position);
                    showLoadingDialogNotCancel(getString(R.string.loading));
                }
            }
        });

        mGvAllApp.getAdapter().setOnSelectedListener(new AppCenterGridAdapter.OnSelectedListener() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {
                // Only checking an app sends an add request; unchecking sends nothing.
                if (isChecked) {
                    addSingleAppToMyList(position);
                }
            }
        });
        mGvAllApp.setOnGridItemClickListener(new AppGridView.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
    }

    /**
     * Retries only if a list load has failed. It reloads the catalogue (mobile apps only) and the
     * user's list.
     */
    @Override
    public void onNetStateChangedMainThread(NetStateChangeEvent event) {
        super.onNetStateChangedMainThread(event);
        if (!isLoadingOk && event.isNetState()) {
            getAllAppList(AppEntity.ClientType.APP_MOBILE);
            getMyAppList(AppEntity.ClientType.APP_ALL);
        }
    }

    /**
     * The catalogue tab syncs the checked marks before showing page 1, so apps already on page 0
     * appear checked.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.appcenter_exist_app:
                mVpPager.setCurrentItem(0);
                break;
            case R.id.appcenter_not_add_app:
                mGvAllApp.getAdapter().setCheckedStatus(mGvMyApp.getAllApp());
                mVpPager.setCurrentItem(1);
                break;
        }
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The translation runs from the old tab's offset to the new one, which is why
            // currentPage is updated only afterwards. fillAfter keeps the cursor at its end point,
            // and every page change also leaves edit mode.
            Animation animation = new TranslateAnimation(bmpW * currentPage, bmpW * position, 0, 0);
            currentPage = position;
            animation.setFillAfter(true);
            animation.setDuration(300);
            mCursorView.startAnimation(animation);
            setTabTextColorChanged(currentPage);
            dissmissEditStatus();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void addSingleAppToMyList(int position) {
        AppEntity app = mGvAllApp.getAdapter().getItem(position);
        // checkSingleAppIsEqual returns true when the app is absent from page 0, so only new apps
        // are requested. The entity waits in mAppAddMap under its uid until refresh handles the
        // reply.
        if (checkSingleAppIsEqual(app, false)) {
            addAppItem(app.getUid());
            mAppAddMap.put(app.getUid(), app);
            showLoadingDialogNotCancel(getString(R.string.loading));
        }
    }

    /**
     * Scans page 0 with AppEntity.equals and returns true only when nothing matches. Without a
     * notice it returns false at the first match; with a notice it toasts that app's name, stops
     * scanning, and returns false.
     */
    private boolean checkSingleAppIsEqual(AppEntity app, boolean isShowNotice) {
        boolean isEqual = true;
        List<AppEntity> myApps = mGvMyApp.getAllApp();
        for (int i = 0; i < myApps.size(); i++) {
            if (app.equals(myApps.get(i))) {
                isEqual = false;
                if (isShowNotice) {
                    showCustomToast(String.format(getString(R.string.appcenter_edit_add), app.getName()));
                    break;
                } else {
                    return isEqual;
                }

            }
        }
        return isEqual;
    }

    /**
     * Applies the same test to a whole list: it returns true only if no entry of appList matches
     * anything on page 0, and it toasts the name of the first match found before returning false.
     */
    private boolean checkAppItemIsEqual(List<AppEntity> appList) {
        boolean isEqual = true;
        List<AppEntity> myApps = mGvMyApp.getAllApp();

        for (int j = 0; j < appList.size(); j++) {
            for (int i = 0; i < myApps.size(); i++) {
                if (appList.get(j).equals(myApps.get(i))) {
                    isEqual = false;
                    showCustomToast(String.format(getString(R.string.appcenter_edit_add), appList.get(j).getName()));
                    return isEqual;
                }
            }
        }

        return isEqual;
    }

    /**
     * Index 0 colors the "my apps" label green, index 1 colors the catalogue label green, and the
     * other label turns gray. Any other index leaves both colors as they are.
     */
    private void setTabTextColorChanged(int currIndex) {
        switch (currIndex) {
            case 0:
                mTvExistApp.setTextColor(getResources().getColor(R.color.green));
                mTvAppCenter.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 1:
                mTvExistApp.setTextColor(getResources().getColor(R.color.gray));
                mTvAppCenter.setTextColor(getResources().getColor(R.color.green));
                break;
        }
    }

    /**
     * Resets the header label, currentStatus and both adapters together, so the button's next tap
     * and the grids' modes stay in agreement.
     */
    private void dissmissEditStatus() {
        mHeaderLayout.setTitleRightTextButton("帮帮", null, "编辑");
        currentStatus = AppCenterGridAdapter.OperatorStatus.TYPE_NORMAL;
        mGvMyApp.getAdapter().setOperatorStatus(AppCenterGridAdapter.OperatorStatus.TYPE_NORMAL);
        mGvAllApp.getAdapter().setOperatorStatus(AppCenterGridAdapter.OperatorStatus.TYPE_NORMAL);
    }

    /**
     * Inner apps are inserted only if no equal entry is already on page 0, while mobile apps are
     * inserted without that check. Apps of any other client type are skipped. Each insertion goes
     * just before the add tile.
     */
    private void setMyAppList(List<AppEntity> appList) {
        for (int i = 0; i < appList.size(); i++) {
            AppEntity app = appList.get(i);
            if (app.getClientType() == AppEntity.ClientType.APP_INNER) {
                if (checkSingleAppIsEqual(app, false)) {
                    mGvMyApp.addAppItem(mGvMyApp.getAdapter().getCount() - 1, app);
                }
            } else if (app.getClientType() == AppEntity.ClientType.APP_MOBILE) {
                mGvMyApp.addAppItem(mGvMyApp.getAdapter().getCount() - 1, app);
            }
        }
    }

    /**
     * Mobile apps are appended to the catalogue grid, while inner apps are put at the head of page
     * 0 instead. Every app's my-app flag is set true only for the task and calendar uids, and
     * false for all others.
     */
    private void setAllAppList(List<AppEntity> appList) {
        int innerCount = 0;
        for (int i = 0; i < appList.size(); i++) {
            AppEntity app = appList.get(i);
            if (app.getClientType() == AppEntity.ClientType.APP_MOBILE) {
                mGvAllApp.addAppItem(app);
            } else if (app.getClientType() == AppEntity.ClientType.APP_INNER) {
                mGvMyApp.addAppToHead(app);
                innerCount = innerCount + 1;
            }


            if (app.getUid().equals(AppConstants.APP_TASK) || app.getUid().equals(AppConstants.APP_CALENDER)) {
                app.setMyApp(true);
            } else {
                app.setMyApp(false);
            }

        }
    }

    /**
     * Blank button text falls back to the reload label. If the catalogue grid already has items,
     * it stays visible and no error is shown. Otherwise the error page appears, and its button
     * shows the loading page and re-requests the mobile catalogue.
     */
    private void setCommonErrorPage(String errorInfo, String btInfo) {
        if (TextUtils.isEmpty(btInfo)) {
            btInfo = getString(R.string.loading_again);
        }
        if (mGvAllApp.getAdapter().getCount() > 0) {
            mCommonPageAll.setVisibility(View.GONE);
            mGvAllApp.setVisibility(View.VISIBLE);
        } else {
            mCommonPageAll.setVisibility(View.VISIBLE);
            mGvAllApp.setVisibility(View.GONE);
            mCommonPageAll.init(CommonPageView.PageType.PAGE_ERROR);
            mCommonPageAll.setPageErrorImage(false, 0);
            mCommonPageAll.setPageError(errorInfo, btInfo, new CommonPageView.OnSettingClickListener() {
                @Override
                public void onClick() {
                    initCommonPage();
                    getAllAppList(AppEntity.ClientType.APP_MOBILE);
                }
            });
        }

    }

    /**
     * Puts page 1 in its loading state: the loading page is shown and the grid is hidden until
     * refresh or setCommonErrorPage swaps them.
     */
    private void initCommonPage() {
        mCommonPageAll.init(CommonPageView.PageType.PAGE_LOADING);
        mCommonPageAll.setPageLoading(getString(R.string.appcenter_loading_list));
        mCommonPageAll.setVisibility(View.VISIBLE);
        mGvAllApp.setVisibility(View.GONE);
    }

    /**
     * Builds six built-in inner tiles with local logos. They are added in a fixed order with the
     * add tile (uid "1", add flag set) last, which the count - 1 insertions elsewhere rely on to
     * keep it at the end.
     */
    private void addDefaultApp() {
        AppEntity entity1 = new AppEntity();
        entity1.setAppType(AppEntity.AppType.TYPE_INNER_APP);
        entity1.setClientType(AppEntity.ClientType.APP_INNER);
        entity1.setLogo("2130837685");
        entity1.setName("事务管理");
        entity1.setUid(AppConstants.APP_CALENDER);
        entity1.setLocalLogo(true);

        AppEntity entity2 = new AppEntity();
        entity2.setAppType(AppEntity.AppType.TYPE_INNER_APP);
        entity2.setClientType(AppEntity.ClientType.APP_INNER);
        entity2.setLogo("2130837692");
        entity2.setName("任务管理");
        entity2.setUid(AppConstants.APP_TASK);
        entity2.setLocalLogo(true);

        AppEntity entity3 = new AppEntity();
        entity3.setAppType(AppEntity.AppType.TYPE_INNER_APP);
        entity3.setClientType(AppEntity.ClientType.APP_INNER);
        entity3.setLogo("2130837684");
        entity3.setName("添加应用");
        entity3.setUid("1");
        entity3.setLocalLogo(true);
        entity3.setAdd(true);

        AppEntity entity4 = new AppEntity();
        entity4.setAppType(AppEntity.AppType.TYPE_INNER_APP);
        entity4.setClientType(AppEntity.ClientType.APP_INNER);
        entity4.setLogo("2130837760");
        entity4.setName("公告管理");
        entity4.setUid(AppConstants.APP_GROUP_NOTICE);
        entity4.setLocalLogo(true);

        AppEntity entity5 = new AppEntity();
        entity5.setAppType(AppEntity.AppType.TYPE_INNER_APP);
        entity5.setClientType(AppEntity.ClientType.APP_INNER);
        entity5.setLogo("2130837688");
        entity5.setName("工作请示");
        entity5.setUid(AppConstants.APP_APPROVAL_NONSTANDARD);
        entity5.setLocalLogo(true);

        AppEntity entity6 = new AppEntity();
        entity6.setAppType(AppEntity.AppType.TYPE_INNER_APP);
        entity6.setClientType(AppEntity.ClientType.APP_INNER);
        entity6.setLogo("2130837689");
        entity6.setName("流程审批");
        entity6.setUid(AppConstants.APP_APPROVAL_STANDARD);
        entity6.setLocalLogo(true);


        mGvMyApp.getAdapter().add(entity1);
        mGvMyApp.getAdapter().add(entity2);
        mGvMyApp.getAdapter().add(entity4);
        mGvMyApp.getAdapter().add(entity5);
        mGvMyApp.getAdapter().add(entity6);
        mGvMyApp.getAdapter().add(entity3);
    }

    /**
     * Shown when task management is opened without a saved group: the first button only dismisses,
     * and the second opens GroupJoinActivity.
     */
    private void showEnterGroupSearchDialog() {
        BaseDialog mDialogAttention = BaseDialog.getDialog(mContext, getString(R.string.notice),
                getString(R.string.appcenter_not_enter),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.appcenter_in_group_search),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(GroupJoinActivity.class);
                        dialog.dismiss();
                    }
                });
        mDialogAttention.show();
    }

    /**
     * The confirm button reads the tile at position only when it is pressed, and it repeats the
     * task, calendar and add-tile guard before requesting the delete.
     */
    private void showDeleteAppDialog(final int position) {
        BaseDialog mDialogAttention = BaseDialog.getDialog(mContext, getString(R.string.notice),
                "是否从我的应用列表中移除？",
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppEntity entity = mGvMyApp.getAdapter().getItem(position);
                        if (entity.getUid().equals(AppConstants.APP_TASK) || entity.getUid().equals(AppConstants.APP_CALENDER) || entity.isAdd()) {
                            showCustomToast(getString(R.string.appcenter_not_delete));
                            dialog.dismiss();
                        } else {
                            deleteAppItem(entity.getUid(), position);
                            showLoadingDialogNotCancel(getString(R.string.loading));
                            dialog.dismiss();
                        }

                    }
                });
        mDialogAttention.show();
    }

    /**
     * 添加我的应用
     *
     * @param appId
     */
    private void addAppItem(String appId) {
        // Sends the saved token, the user gid and the app uid; missing preferences yield empty
        // strings. The appId also goes into the task parameters, and refresh reads it back from
        // msg.data under the same key.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("user_guid", PreferencesUtils.getString(mContext, "gid", ""));
        params.put("app_guid", appId);

        TaskEntity task = new TaskEntity(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("appId", appId);
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_APPCENTER_ADD_APP);
        MainService.addNewTask(task);

        showLogDebug("AppCenterFragment addAppItem:" + params.toString());
    }

    /**
     * 删除我的应用
     *
     * @param appId
     */
    private void deleteAppItem(String appId, int position) {
        // Same request fields as an add. The task parameters also carry the grid position, as
        // text, next to the appId.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("user_guid", PreferencesUtils.getString(mContext, "gid", ""));
        params.put("app_guid", appId);

        TaskEntity task = new TaskEntity(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("position", position + "");
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_APPCENTER_DELETE_APP);
        MainService.addNewTask(task);
        showLogDebug("AppCenterFragment deleteAppItem:" + params.toString());
    }

    /**
     * Fetches only the first page, up to 100 apps; any apps beyond that are not requested.
     * client_type is the numeric type of the given ClientType.
     */
    private void getAllAppList(AppEntity.ClientType clientType) {

        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("page_index", "1");
        params.put("page_size", "100");
        params.put("client_type", "" + clientType.getType());

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_APPCENTER_APPLIST);
        MainService.addNewTask(task);

        showLogDebug("AppCenterFragment getAllAppList:" + params.toString());
    }

    /**
     * Same paging as the catalogue request, plus the user gid that selects this user's own apps.
     */
    private void getMyAppList(AppEntity.ClientType clientType) {
        RequestParams params = new RequestParams();
        params.put("user_guid", PreferencesUtils.getString(mContext, "gid", ""));
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("page_index", "1");
        params.put("page_size", "100");
        params.put("client_type", "" + clientType.getType());

        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_APPCENTER_MY_APPLIST);
        MainService.addNewTask(task);
        showLogDebug("AppCenterFragment getMyAppList:" + params.toString());
    }


}
