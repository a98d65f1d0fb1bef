/*
 * Shows the members of a group so the user can pick one and hand that user back to the calling
 * screen as a result. On start it reads from the intent the group id, whether to list the current
 * user, and a caller code. It then requests the group's admin and shows the members stored in the
 * local database, asking the server only when none are stored. Server replies arrive in refresh,
 * which stores fetched members in both user tables, posts a notice over EventBus and shows them.
 * Tapping a member returns it under "user" with RESULT_OK; back cancels.
 */
package com.quavidor.bangbang.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormNonstandardDetailEditActivity;
import com.quavidor.bangbang.adapter.ContactListAdapter;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonContactActivity extends BaseActivity {
    private HeaderLayout mHeader;
    private ListView mListView;
    private ContactListAdapter adapter;
    private UserInfoDaoI mUserInfoDao;
    private ChatUserDaoI mChatUserDao;
    /**
     * -1 means no groupId extra was given; initData then falls back to the "current_group"
     * preference.
     */
    private int mGroupId = -1;
    /**
     * When false, entries whose uid equals the "gid" preference are dropped before display, for
     * lists from both the database and the server.
     */
    private boolean isShowOwn = true;
    /**
     * Caller code matched against ActivityClass. A missing extra reads as 0, which is the only
     * code handled on item click.
     */
    private int activityClass;

    @Override
    public void refresh(TaskMessage taskModel, Object... param) {
        super.refresh(taskModel, param);
        // An error code of 1000 is treated as success; any other code leaves the list and admin
        // mark unchanged.
        switch (taskModel.errorCode) {
            case 1000:
                switch (taskModel.what) {
                    // 组成员列表
                    case RequestTaskConstant.TASK_GROUP_GET_GROUP_USER_LIST:
                        List<UserInfoEntity> list = (List<UserInfoEntity>) taskModel.obj;
                        // A null or empty list is neither stored nor shown, so the adapter keeps
                        // its previous contents.
                        if (list != null && list.size() > 0) {
                            mUserInfoDao.insert(list);
                            mChatUserDao.insert(ChatUserEntity.getChatUser(list));
                            EventBus.getDefault().post(new NoticeEvent(true, NoticeEvent.NoticeType.TYPE_OTHER));
                            // Members are stored in full, including the current user, before this
                            // filter trims only the displayed list.
                            if (!isShowOwn) {
                                String uid = PreferencesUtils.getString(this, "gid", "");
                                for (int i = 0; i < list.size(); i++) {
                                    if (uid.equals(list.get(i).getUid())) {
                                        list.remove(i);
                                    }
                                }
                            }
                            adapter.refreshData(list);
                        }
                        break;
                    // 组管理员
                    case RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO:
                        UserInfoEntity userAdmin = (UserInfoEntity) taskModel.obj;
                        // The admin uid is marked only when the reply's isOk is true.
                        if (userAdmin.isOk())
                            adapter.setGroupAdmin(userAdmin.getUid());
                        break;
                }
                break;
            default:
                if (taskModel.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(this)) {
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter and DAOs are created before initData, which uses them. The extras are read
        // before initView and initData so the group id and filter are in place.
        super.onCreate(savedInstanceState);
        adapter = new ContactListAdapter(this);
        mUserInfoDao = MainApplication.getInstance().getUserDao();
        mChatUserDao = MainApplication.getInstance().getChatUserDao();
        setContentView(R.layout.activity_common_contact_list);
        isShowOwn = getIntent().getBooleanExtra("showOwn", true);
        mGroupId = getIntent().getIntExtra("groupId", -1);
        activityClass = getIntent().getIntExtra("activityClass", 0);
        initView();
        initData();
    }

    @Override
    public void initView() {
        mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
        mListView = (ListView) findViewById(R.id.common_listview);
    }

    @Override
    public void initData() {
        mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
        mHeader.setTitleLeftImageButton(getString(R.string.task_detail_edit_select_user),
                R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        CommonContactActivity.this.setResult(RESULT_CANCELED, null);
                        CommonContactActivity.this.finish();
                    }
                });
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final UserInfoEntity user = (UserInfoEntity) adapter.getItem(position);
                if (user != null) {
                    Intent intent = new Intent();
                    switch (activityClass) {
                        // Returns the picked user to the caller; any other activityClass value
                        // makes the tap do nothing.
                        case ActivityClass.FormNonstandardDetailEditActivity:
                            intent.setClass(CommonContactActivity.this, FormNonstandardDetailEditActivity.class);
                            intent.putExtra("user", user);
                            CommonContactActivity.this.setResult(RESULT_OK, intent);
                            CommonContactActivity.this.finish();
                            break;
                    }
                }
            }
        });
        if (mGroupId == -1)
            mGroupId = PreferencesUtils.getInt(this, "current_group");
        // The admin request is sent on every start, whether or not members are stored locally.
        getGroupAdmin(mGroupId);
        List<UserInfoEntity> list = mUserInfoDao.getAllUserByCompanyNo(mGroupId);
        if (list != null && list.size() > 0) {
            if (!isShowOwn) {
                String uid = PreferencesUtils.getString(this, "gid", "");
                for (int i = 0; i < list.size(); i++) {
                    if (uid.equals(list.get(i).getUid())) {
                        list.remove(i);
                    }
                }
            }
            adapter.refreshData(list);
        } else {
            // Fetched only when the database has no members for this group; the reply is handled
            // in refresh.
            getGroupUserList(mGroupId, 5);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back behaves like the header's back button: it sets RESULT_CANCELED with no data and
            // closes the screen.
            CommonContactActivity.this.setResult(RESULT_CANCELED, null);
            CommonContactActivity.this.finish();

        }
        return false;
    }

    /**
     * Codes for the activityClass extra. 0x00 equals the default used by getIntExtra, so callers
     * that omit the extra get this behavior.
     */
    public class ActivityClass {
        public static final int FormNonstandardDetailEditActivity = 0x00;
    }

    /**
     * Requests only the first page of at most 100 members, with the access token read from
     * preferences. state is sent in the request as "status" and also stored in the task parameters
     * under "type".
     */
    private void getGroupUserList(int gid, int state) {
        RequestParams param = new RequestParams();
        param.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        param.put("company_no", "" + gid);
        param.put("page_index", "1");
        param.put("page_size", "100");
        param.put("status", "" + state);
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("type", state);
        TaskEntity task = new TaskEntity(this);
        task.setTaskParam(map);
        task.setTaskObj(param);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_USER_LIST);
        MainService.addNewTask(task);
        showLogDebug("[CommonContactActivity] getGroupUserList:" + param.toString());
    }

    /**
     * The reply returns through refresh as a single UserInfoEntity for the given group.
     */
    private void getGroupAdmin(int gid) {
        RequestParams param = new RequestParams();
        param.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        param.put("company_no", "" + gid);
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(param);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO);
        MainService.addNewTask(task);
        showLogDebug("[CommonContactActivity] getGroupAdmin:" + param.toString());
    }


}
