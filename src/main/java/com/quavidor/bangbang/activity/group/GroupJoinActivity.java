/*
 * Lets a signed-in user search groups by name and ask to join one. onCreate registers for EventBus
 * events, wires the views and queues a request for the user's status in every group. Each request
 * is a TaskEntity handed to MainService, and each reply comes back through refresh, which switches
 * on the task id. Tapping a row opens the group's detail screen. The row's join button checks the
 * cached status map and opens the apply window unless the user is already in, pending or quitting;
 * committing queues the join request and, once the group's admin id is known, also sends that
 * admin a chat or push notice.
 */
package com.quavidor.bangbang.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.login.LoginActivity;
import com.quavidor.bangbang.adapter.GroupListAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.entity.GroupAllEntity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.GroupEvent;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.ReconnectService;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.EditApplyWindow;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

public class GroupJoinActivity extends BaseActivity {
    private GroupListAdapter adapter;
    private View mBtSearch;
    private EditText mEtSearch;
    private ListView mListView;
    private HeaderLayout mHeader;
    private CommonPageView mSearchNoResultPage;
    private GroupDaoI mGroupDao;
    private EditApplyWindow mApplyWindow;
    private View rootView;
    /**
     * Set by sendJoinMessage before sendMsg reads it, so sendMsg only has a chat after a join
     * notice has been built.
     */
    protected Chat mChat;// 当前聊天对象
    protected String mChatTo;// 聊天对方的id
    /**
     * Id of the group whose join button was last tapped; stays -1 until then, and the apply
     * window's commit sends the request for this id.
     */
    private int companyNo = -1;
    /**
     * Admin chat id per group, filled by TASK_GROUP_GET_GROUP_ADMIN_INFO replies; a missing entry
     * means no notice is sent on commit.
     */
    private Map<Integer, Integer> chatAdmin;
    /**
     * Starts true but is always overwritten in onCreate from the "flag" extra.
     */
    private boolean isFromLogin = true;
    private GroupEntity mGroup;
    /**
     * Status of the user in each group, keyed by group id; null until the all-companies reply
     * brings a non-empty list.
     */
    private Map<Integer, GroupAllEntity.GroupStatus> userCompStatus;

    /**
     * Starts this screen, passing isFromLogin under the "flag" extra that onCreate reads back.
     */
    public static void launch(Context context, boolean isFromLogin) {
        Intent intent = new Intent(context, GroupJoinActivity.class);
        intent.putExtra("flag", isFromLogin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join);
        // An intent without the extra gives false here, not the field's initial true.
        isFromLogin = getIntent().getBooleanExtra("flag", false);
        adapter = new GroupListAdapter(this.getApplicationContext());
        mGroupDao = MainApplication.getInstance().getGroupDao();
        mApplyWindow = new EditApplyWindow(this);
        mApplyWindow.setTitle(getString(R.string.group_send_apply));
        chatAdmin = new HashMap<>();
        // Registered before any request is queued so GroupEvent posts are delivered from the
        // start; onDestroy unregisters it.
        EventBus.getDefault().register(this);// 注册该类为监听Group事件
        // initView must run before initData, because initData uses the list, header and page views
        // that initView looks up.
        initView();
        // Asynchronous: until its reply arrives, getUserCompStatus returns DEFAULT for every
        // group, so the apply window can open for any group.
        getAllComStatus();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each GroupEvent; the user's group list is only
     * reloaded when a current group is stored (not -1).
     */
    public void onEventMainThread(GroupEvent event) {
        int currentGroup = PreferencesUtils.getInt(this, "current_group", -1);
        if (currentGroup != -1) {
            getGroupList();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.group_join_bt_search:
                // Trimmed first, so input of only spaces counts as empty and shows the notice
                // instead of searching.
                String value = mEtSearch.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    showCustomToast(R.string.group_search_notice);
                } else {
                    getSearchResult(value);
                    showLoadingDialog(getString(R.string.loading));
                }
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        dismissLoadingDialog();
        // Any error code other than 1000 shows the error page and skips the task switch; 300 with
        // no network connection gets the network text, every other failure the server text.
        if (msg.errorCode != 1000) {
            mSearchNoResultPage.setVisibility(View.VISIBLE);
            if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(this)) {
                mSearchNoResultPage.setPageError(getString(R.string.net_error), null, null);
            } else {
                mSearchNoResultPage.setPageError(getString(R.string.server_error), null, null);
            }
            return;
        }
        switch (msg.what) {
            case RequestTaskConstant.TASK_GROUP_GET_LIST:
                // Search reply: a non-empty list replaces the adapter data and reveals the list,
                // which initView hid; null or empty shows the no-result page and leaves the list
                // as it was.
                List<GroupEntity> searchList = (List<GroupEntity>) msg.obj;
                if (searchList != null && searchList.size() > 0) {
                    adapter.refreshData(searchList);
                    mSearchNoResultPage.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mSearchNoResultPage.setVisibility(View.VISIBLE);
                    mSearchNoResultPage.setPageError(getString(R.string.group_search_not_result), null, null);
                }
                break;
            case RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST:
                List<GroupEntity> groupList = (List<GroupEntity>) msg.obj;
                // Only a non-null, empty list acts: it wipes the local group table and resets
                // current_group to -1; a non-empty list changes nothing here.
                if (groupList != null && groupList.size() == 0) {
                    mGroupDao.clearAll();
                    PreferencesUtils.putInt(this, "current_group", -1);
                }
                break;
            case RequestTaskConstant.TASK_GROUP_JOIN_GROUP:
                SimpleResultEntity simpleResult = (SimpleResultEntity) msg.obj;
                // On success the window closes, a flag is stored in preferences for the settings
                // group screen, and this screen finishes; on failure the window stays open so the
                // text can be resent.
                if (simpleResult.isStatusOk()) {
                    mApplyWindow.dismiss();
                    showCustomToast(R.string.group_join_requst_ok);
                    PreferencesUtils.putBoolean(getApplicationContext(), "is_should_fresh_setting_group",
                            true);
                    finish();
                } else {
                    showCustomToast(R.string.group_join_fail);
                }
                break;
            case RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO:
                UserInfoEntity user = (UserInfoEntity) msg.obj;
                if (user.isOk()) {
                    // Saves the employee id both in preferences and in the local group row of the
                    // current group.
                    PreferencesUtils.putString(this, "current_employee_id", user.getEmployeeId());
                    mGroupDao.updateCurrentUserEmployeeId(PreferencesUtils.getInt(this, "current_group"),
                            user.getEmployeeId());
                }
                break;
            case RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO:
                UserInfoEntity userAdmin = (UserInfoEntity) msg.obj;
                if (userAdmin.isOk()) {
                    // Stored under msg.arg1; the commit listener looks it up by companyNo, so it
                    // only finds the admin when arg1 carries that same group id.
                    chatAdmin.put(msg.arg1, userAdmin.getXmppId());
                }
                break;
            case RequestTaskConstant.TASK_GROUP_GET_ALL_COMPANIES:
                List<GroupAllEntity> getStatusComps = (List<GroupAllEntity>) msg.obj;
                // A null or empty reply leaves userCompStatus unchanged, so the adapter below is
                // given the previous map, or null on first load.
                if (getStatusComps != null) {
                    if (getStatusComps.size() > 0) {
                        userCompStatus = getCompaniesNo(getStatusComps);
                    }
                }
                adapter.setThisGroupStatus(userCompStatus);
                break;
        }
    }

    @Override
    public void initView() {
        rootView = findViewById(R.id.group_layout);
        mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
        mBtSearch = findViewById(R.id.group_join_bt_search);
        mBtSearch.setOnClickListener(this);
        mEtSearch = (EditText) findViewById(R.id.group_join_et_search);
        // The watcher's three callbacks have empty bodies, so typing alone never starts a search;
        // only the button does.
        mEtSearch.addTextChangedListener(searchTextWatcher);
        mListView = (ListView) findViewById(R.id.common_listview);
        mListView.setOnItemClickListener(onItemListener);
        mSearchNoResultPage = (CommonPageView) findViewById(R.id.common_page);
        // 搜索前先隐藏列表
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        mListView.setAdapter(adapter);
        mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
        mHeader.setTitleLeftButtonAndRightButton(R.drawable.ic_action_back_bg_selector,
                new HeaderLayout.onLeftImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        finishActivity();
                    }
                }, R.drawable.ic_action_bar_add, new HeaderLayout.onRightImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        startActivity(GroupCreateActivity.class);
                    }
                });
        mHeader.setMiddleTitle(getString(R.string.group_add));
        mSearchNoResultPage.init(CommonPageView.PageType.PAGE_ERROR);
        mSearchNoResultPage.setPageError(getString(R.string.group_search_not_result), null, null);
        // 设置申请入群回调的方法
        adapter.setJoinListener(new GroupListAdapter.OnGroupJoinClickListener() {
            @Override
            public void onClick(View v, int position) {
                GroupEntity group = (GroupEntity) adapter.getItem(position);
                if (group != null) {
                    mGroup = group;
                    companyNo = group.getId();
                    getGroupAdmin(companyNo);
                    GroupAllEntity.GroupStatus status = getUserCompStatus(companyNo);
                    // Status decides the outcome: INSERVICE, AUTHSTR and QUITTING only show a
                    // toast, and any other value, including DEFAULT for an unknown group, opens
                    // the apply window.
                    if (GroupAllEntity.GroupStatus.INSERVICE == status) {
                        //表示自己已经加入某个圈子，不可以进行申请
                        showCustomToast("您已经加入了该圈子");
                    } else if (GroupAllEntity.GroupStatus.AUTHSTR == status) {
                        //表示已经申请加入，但是没有审核
                        showCustomToast("您已经提加入申请，目前处于审核状态");
                    } else if (GroupAllEntity.GroupStatus.QUITTING == status) {
                        //表示已经申请退出，但是没有审核
                        showCustomToast("您已经提退出申请，目前处于审核状态");
                    } else {
                        //表示可以申请进入某个圈子
                        mApplyWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
            }
        });
        mApplyWindow.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {

            @Override
            public void onCommitClicked(View v, String content) {
                // An empty reason is refused with a toast and nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    showCustomToast(getString(R.string.group_input_null));
                } else {
                    joinGroup(companyNo, content);
                    showLoadingDialog(getString(R.string.loading));
                    // 已获取到圈子管理员时，给管理员发送申请消息
                    int sendTo = 0;
                    if (chatAdmin.containsKey(companyNo)) {
                        sendTo = chatAdmin.get(companyNo);
                    }
                    if (sendTo != 0 && mGroup != null) {
                        // Content is fields joined by '#': with realname "A" and group name "B" it
                        // becomes "A#申请加入圈子#B#"; a missing realname gives a leading '#'.
                        sendJoinMessage(
                                sendTo,
                                mGroup.getId(),
                                (PreferencesUtils.getString(GroupJoinActivity.this, "realname", ""))
                                        + "#申请加入圈子#" + mGroup.getName() + "#");
                    }
                }
            }

        });
    }

    /**
     * Linear scan of the map for the given id; returns DEFAULT when the map is null, empty, or has
     * no such key.
     */
    private GroupAllEntity.GroupStatus getUserCompStatus(int companyNo) {
        GroupAllEntity.GroupStatus status = GroupAllEntity.GroupStatus.DEFAULT;
        if (userCompStatus != null && userCompStatus.size() > 0) {
            for (Map.Entry<Integer, GroupAllEntity.GroupStatus> entry : userCompStatus.entrySet()) {
                if (companyNo == entry.getKey()) {
                    return entry.getValue();
                }
            }
        }
        return status;
    }

    // --------------------1.发送加入圈子的消息----------------------------------------
    private void sendJoinMessage(int sendTo, int groupId, String content) {
        // The recipient address is the admin id followed by '@' and the XMPP service name.
        mChatTo = sendTo + "@" + com.quavidor.bangbang.xmpp.util.XmppConstant.XMPP_SEIVICE_NAME;
        if (mChatTo != null) {
            // The chat is created on the current XMPP connection even when the push path is taken
            // below.
            mChat = XmppConnectionManager.getInstance().getConnection().getChatManager().createChat(mChatTo, null);
            SendMsgEntity msg = new SendMsgEntity();
            msg.setChatType(ChatType.TYPE_P2P);
            msg.setContent(content);
            msg.setMsgType(MsgType.TYPE_GROUP);
            // The notice type travels in the file-length field and the group id in the file-time
            // field, so the receiver must read them from there.
            msg.setFileLength(NoticeEntity.DetailNoticeType.GROUP_JOIN_APPLY.getType());// 消息类型
            msg.setFileTime(groupId);
            msg.setToUserNo(sendTo);
            // 如果使用push则，走push
            if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
                PushUtils push = new PushUtils();
                push.pushTransmissionToSingle(this, sendTo, XmppStringMsgUtils.getXmlFromMsg(msg));
            } else {
                sendMsg(msg);
            }
        }
    }

    /**
     * Returns true only when the chat exists and sendMessage does not throw; on an exception it
     * starts the reconnect service, logs, and returns false.
     */
    protected boolean sendMsg(SendMsgEntity msg) {
        boolean result = false;
        final Message message = new Message();
        message.setBody(XmppStringMsgUtils.getXmlFromMsg(msg));
        if (mChat != null) {
            try {
                mChat.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                ReconnectService.startService("action_reconnect", this);
                showLogError("send message fail " + e.getMessage());
                return result;
            }
            showLogDebug("GroupJoinActivity " + message.getBody());
            result = true;
        } else {
            showLogError("send message fail Chat is null");
        }
        return result;
    }

    // --------------------2.搜索圈子----------------------------------------------
    private void getSearchResult(String key) {
        RequestParams params = new RequestParams();
        params.put("access_token",
                PreferencesUtils.getString(getApplicationContext(), "access_token", ""));
        // 每次都是从首页开始加载
        params.put("page_index", "1");
        // 搜素的时候，每页加载100条
        params.put("page_size", "100");
        params.put("company_name", key);
        // Company number 0 is sent with every search, so only the name filters the results.
        params.put("company_no", 0 + "");
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_LIST);
        MainService.addNewTask(task);
        showLogDebug("GroupJoinActivity getSearchResult");
    }

    // --------------------3.请求加入圈子---------------------------
    private void joinGroup(int groupId, String content) {
        // The reply is handled under TASK_GROUP_JOIN_GROUP in refresh.
        RequestParams params = new RequestParams();
        params.put("access_token",
                PreferencesUtils.getString(getApplicationContext(), "access_token", ""));
        params.put("company_no", groupId + "");
        params.put("user_guid", PreferencesUtils.getString(getApplicationContext(), "gid", ""));
        params.put("join_reason", content);
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_JOIN_GROUP);
        MainService.addNewTask(task);
        showLogDebug("GroupJoinActivity joinGroup");
    }

    private void getGroupAdmin(int companyNo) {
        RequestParams params = new RequestParams();
        params.put("access_token",
                PreferencesUtils.getString(getApplicationContext(), "access_token", ""));
        params.put("company_no", companyNo + "");
        TaskEntity task = new TaskEntity(this);
        // The group id is also attached as a task parameter next to the request params.
        HashMap<String, Integer> taskParam = new HashMap<>();
        taskParam.put("groupId", companyNo);
        task.setTaskParam(taskParam);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO);
        MainService.addNewTask(task);
        showLogDebug("GroupJoinActivity getGroupAdmin");
    }

    // --------------------4.获取我的圈子列表---------------------------
    private void getGroupList() {
        // Reply handled under TASK_GROUP_GET_USER_GROUP_LIST in refresh; it is queued only from
        // onEventMainThread.
        RequestParams params = new RequestParams();
        params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST);
        MainService.addNewTask(task);
        showLogDebug("GroupJoinActivity getGroupList");
    }

    // insert group list in db
    private void insertGroupsToDB(List<GroupEntity> list) {
        // Each group is stamped with the stored user gid before insertion, so getGroupListByGid
        // can later find it.
        for (int i = 0; i < list.size(); i++) {
            GroupEntity ge = list.get(i);
            ge.setCurrentUserUid(PreferencesUtils.getString(this, "gid", ""));
            mGroupDao.insert(ge);
        }
    }

    // refresh current group info
    private void refreshGroupInfo() {
        // The first stored group of this user becomes the current group; when its employee id is
        // empty a lookup is queued, whose reply refresh writes back to preferences and the
        // database.
        List<GroupEntity> list = mGroupDao.getGroupListByGid(PreferencesUtils.getString(this, "gid", ""));
        if (list != null && list.size() > 0) {
            GroupEntity group = list.get(0);
            PreferencesUtils.putInt(this, "current_group", group.getId());
            if (TextUtils.isEmpty(group.getCurrentUserEid())) {
                getEmployeeId(group.getId());
            }
        }
    }

    // 获取企业员工工号
    private void getEmployeeId(int companyNo) {
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
        params.put("company_no", companyNo + "");
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO);
        MainService.addNewTask(task);
        showLogDebug("GroupJoinActivity getEmployeeId");
    }

    private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row tap opens the detail screen with the group put into the intent; a null item
            // does nothing.
            GroupEntity group = (GroupEntity) adapter.getItem(position);
            if (group != null) {
                Intent intent = new Intent(GroupJoinActivity.this, GroupDetailActivity.class);
                intent.putExtra("group", group);
                startActivity(intent);
            }
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly; any other key returns false without passing the event
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return false;
    }

    private void finishActivity() {
        finish();
    }

    // 菜单内容，默认显示强制退出功能
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 2 and 3 are the ones onOptionsItemSelected switches on, so they must stay in
        // step.
        menu.add(Menu.NONE, 2, 0, "注销").setIcon(R.drawable.ic_setting_logout);
        menu.add(Menu.NONE, 3, 1, "退出").setIcon(R.drawable.ic_setting_quit);
        return true;
    }

    // 是否需要显示强制退出功能
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int groupId = PreferencesUtils.getInt(this, "current_group", -1);
        // Returning true shows the menu, so logout and quit are offered only while no current
        // group is stored (-1).
        if (groupId == -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                // Marks the app as exiting, stops the XMPP service if it is running, then opens
                // the login screen; this screen is not finished here.
                PreferencesUtils.putBoolean(this, "is_exit_app", true);
                if (MainService.xmppIsRun) {
                    MainService.mainService.stopXmppService();
                }
                startActivity(LoginActivity.class);
                break;
            case 3:
                MainService.exitApp(this);
                break;
        }
        return false;
    }

    // --------------------------查询所有圈子的用户审核状态
    private void getAllComStatus() {
        RequestParams param = new RequestParams();
        param.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        param.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(param);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_ALL_COMPANIES);
        MainService.addNewTask(task);
        showLogDebug("[GroupJoinActivity getAllComStatus]");
    }

    /**
     * Builds the id-to-status map used by getUserCompStatus; if two entries share an id, the later
     * one wins, e.g. entries (5, AUTHSTR) then (5, INSERVICE) leave INSERVICE.
     */
    private Map<Integer, GroupAllEntity.GroupStatus> getCompaniesNo(List<GroupAllEntity> getStatusComps) {
        Map<Integer, GroupAllEntity.GroupStatus> statusCompNo = new HashMap<>();
        for (int i = 0; i < getStatusComps.size(); i++) {
            statusCompNo.put(getStatusComps.get(i).getId(), getStatusComps.get(i).getStatus());
        }
        return statusCompNo;
    }
}
