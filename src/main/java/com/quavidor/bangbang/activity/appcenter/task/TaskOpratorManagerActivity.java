/*
 * Shows the user's tasks in two tabs, created and received, switched by two header labels with a
 * sliding cursor, and on start re-sends tasks stored locally as offline. Each offline task goes to
 * MainService as a create request. refresh gets the result, swaps the local row for the server's
 * task, records new-to-old ids in taskIdMap, re-posts the task's offline reminders and attachments
 * under the new id, and tells the person in charge by push or XMPP. Later reminder results and
 * file-transfer events look up taskIdMap to delete the old offline rows, so the create result must
 * be handled first.
 */
package com.quavidor.bangbang.activity.appcenter.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.detail.TaskDetailEditActivity;
import com.quavidor.bangbang.adapter.FragmentTabAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.TaskAttachmentDaoI;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.FileNetTransmitEvent;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.ReconnectService;
import com.quavidor.bangbang.service.TaskService;
import com.quavidor.bangbang.service.UploadService;
import com.quavidor.bangbang.view.dialog.TitleBarListPopupWindow;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.activity.BaseFragmentActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.ImageUtils;
import com.quavidor.lib.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * Besides the tab UI, this activity receives request results through refresh and file-transfer
 * events through EventBus, so the upload of offline data only completes while it is alive.
 */
public class TaskOpratorManagerActivity extends BaseFragmentActivity{
    private List<BaseFragment> fragments;
    private FragmentTabAdapter mAdapter;

    private TextView mTvTaskNotComplete;
    private TextView mTvTaskComplete;
    private ImageView mCursorView;
    private FrameLayout mPager;
    private View mBottomView;
    private Button mBtBottom;
    private int mHeaderHeight;
    private View mBack;
    private View mAdd;
    private View mMore;
    private View mHeader;
    private UserInfoDaoI mUserDao;
    private Chat mChat;
    /**
     * Maps a task's server id to the local id it had while offline; filled only on a successful
     * create result and read by the reminder and file-transfer handlers.
     */
    private HashMap<Integer, Integer> taskIdMap;
    private TaskDaoI mTaskDao;
    private TaskRemindDaoI mTaskRemindDao;
    private TaskAttachmentDaoI mAttachmentDao;
    private TitleBarListPopupWindow titleBarWindow;
    /**
     * Index of the tab shown now, 0 or 1; moveCursor reads it as the animation's start, so it must
     * still hold the old tab when the cursor moves.
     */
    private int currentPage=0;
    /**
     * Tab requested by the launching intent; only 1 changes the default first tab.
     */
    private int initTab = 0;
    /**
     * Opens the screen on tab i, passed as the "tab" extra that onCreate reads back.
     */
    public static void launch(Context context, int i) {
        Intent intent = new Intent(context,TaskOpratorManagerActivity.class);
        intent.putExtra("tab",i);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fragments = new ArrayList<BaseFragment>();
        initTab=getIntent().getIntExtra("tab", 0);
        setContentView(R.layout.activity_task_oprator_manger);
        mTaskDao = MainApplication.getInstance().getTaskDao();
        mTaskRemindDao = MainApplication.getInstance().getTaskRemindDao();
        mAttachmentDao = MainApplication.getInstance().getAttachmentDao();
        mUserDao = MainApplication.getInstance().getUserDao();
        taskIdMap = new HashMap<Integer, Integer>();
        // Registers under the method prefix onFileTransmit, so EventBus delivers
        // FileNetTransmitEvent to onFileTransmitMainThread on the main thread.
        EventBus.getDefault().register(this,"onFileTransmit",FileNetTransmitEvent.class);
        initView();
        initData();

        // Runs after initData so the DAOs and views exist; it queues one create request per
        // offline task, whose results arrive in refresh.
        uploadFailTask();
        if(initTab==1){
            setTabSelectedStates(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks TaskService to update as the screen closes, so work done here is picked up after
        // the activity is gone.
        com.quavidor.bangbang.service.TaskService.startService(this, TaskService.ACTION_UPDATE);
        EventBus.getDefault().unregister(this,FileNetTransmitEvent.class);
    }

    /**
     * The bottom button also uses this listener but has no case, so its clicks fall to default and
     * do nothing.
     */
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
                Intent intent = new Intent(this,TaskDetailEditActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.task_head_bt_more:
                // Anchors the menu to the top-right of the header, pushed 74 dp down and converted
                // to pixels for the screen's density.
                titleBarWindow.showAtLocation(mHeader, Gravity.TOP | Gravity.RIGHT, 0, ImageUtils.Dp2Px(TaskOpratorManagerActivity.this,74));
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        mTvTaskNotComplete = (TextView) findViewById(R.id.appcenter_exist_app);
        mTvTaskComplete = (TextView) findViewById(R.id.appcenter_not_add_app);
        mCursorView = (ImageView) findViewById(R.id.appcenter_tab_cursor);
        mPager = (FrameLayout) findViewById(R.id.main_tab_frame);
        mBottomView = findViewById(R.id.task_annex_oprator_layout);
        mBtBottom = (Button) findViewById(R.id.task_annex_bt_1);
        mBtBottom.setOnClickListener(this);
        mBack = findViewById(R.id.task_head_bt_back);
        mBack.setOnClickListener(this);
        mAdd = findViewById(R.id.task_head_bt_add);
        mAdd.setOnClickListener(this);
        mMore = findViewById(R.id.task_head_bt_more);
        mMore.setOnClickListener(this);
        mHeader = findViewById(R.id.common_head_layout);
    }

    @Override
    public void initData() {
        mTvTaskNotComplete.setOnClickListener(this);
        mTvTaskComplete.setOnClickListener(this);

        fragments.add(new TaskMyCreateFragment());
        fragments.add(new TaskMyReceiveFragment());
        mAdapter = new FragmentTabAdapter(this, fragments, R.id.main_tab_frame);
        //设置游标的宽度 **/
        android.view.ViewGroup.LayoutParams lp = mCursorView.getLayoutParams();
        // Each tab is half the screen, so the cursor is half wide too; bmpW keeps that width as
        // the step moveCursor slides by.
        lp.width = mScreenWidth / 2;
        bmpW = mScreenWidth / 2;
        mCursorView.setLayoutParams(lp);
        setTabTextColorChanged(0);

        //弹出窗口
        int mWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        // The popup is 130 dp wide, converted to pixels, with its height sized by its content.
        titleBarWindow = new TitleBarListPopupWindow(getApplicationContext(), mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        titleBarWindow.setOnPopupListClickListener(barListener);
        titleBarWindow.setArrayList(R.array.task_oprator_task);
    }
    //隐藏底部
    public void setBottomView(){
        mBottomView.setVisibility(View.GONE);
    }


    /**
     * Menu items 0 and 1 both open TaskOverActivity, passing the item as "type" and the shown tab
     * as "page"; any other item only closes the menu.
     */
    private TitleBarListPopupWindow.onPopupListClickListener barListener = new TitleBarListPopupWindow.onPopupListClickListener() {
        @Override
        public void onListItemClick(int position) {
            switch (position) {
                case 0:
                case 1:
                    Intent intent = new Intent(TaskOpratorManagerActivity.this,TaskOverActivity.class);
                    intent.putExtra("type", position);
                    intent.putExtra("page", currentPage);
                    startActivity(intent);
                    break;
            }
            titleBarWindow.dismiss();
        }
    };

    /**
     * Switches the fragment, colours, cursor and selected state for tab index; values other than 0
     * or 1 still reach the adapter and cursor but change no selection.
     */
    private void setTabSelectedStates(int index){
        if (mAdapter != null) {
            mAdapter.onTabSelected(index);
        }
        setTabTextColorChanged(index);
        // Must run before currentPage is updated, since the animation starts from the old tab's
        // offset.
        moveCursor(index);
        currentPage = index;
        switch (index) {
            case 0:
                mTvTaskNotComplete.setSelected(true);
                mTvTaskComplete.setSelected(false);
                break;
            case 1:
                mTvTaskNotComplete.setSelected(false);
                mTvTaskComplete.setSelected(true);
                break;
        }
    }
    /**
     *
     * @param currIndex 当前页面
     */
    private void setTabTextColorChanged(int currIndex){
        switch (currIndex) {
            case 0:
                mTvTaskNotComplete.setTextColor(getResources().getColor(R.color.green));
                mTvTaskComplete.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 1:
                mTvTaskNotComplete.setTextColor(getResources().getColor(R.color.gray));
                mTvTaskComplete.setTextColor(getResources().getColor(R.color.green));
                break;
        }
    }





    private int bmpW;

    /**
     * 移动标记
     */
    private void moveCursor(int index) {
        // Slides from the old tab's offset to the new one; with bmpW 540, going from tab 0 to 1
        // moves 0 to 540 px and back from 1 to 0 moves 540 to 0.
        Animation mAnimation = new TranslateAnimation(currentPage == 0 ? 0 : bmpW * (currentPage), bmpW * index, 0, 0);
        // Keeps the cursor at its end position after the 300 ms run; otherwise it would snap back
        // to the start.
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(300);
        mCursorView.startAnimation(mAnimation);
        setTabTextColorChanged(index);
    }

    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        // Only results with error code 1000 are handled; any other code leaves local data
        // unchanged.
        if(msg.errorCode==1000){
            switch (msg.what) {
                case RequestTaskConstant.TASK_TASK_CREATE:{
                    TaskEntity task = (TaskEntity) msg.obj;
                    if(task.isOk()){
                        // msg.arg1 is read as the task's local id, which becomes the value in
                        // taskIdMap.
                        int oldTaskId = msg.arg1;
                        taskIdMap.put(task.getId(), oldTaskId);
                        // The offline row is deleted before the server's task is inserted, so the
                        // task is stored once, under its new id.
                        mTaskDao.deleteById(oldTaskId);
                        mTaskDao.insert(task);
                        // Reminders and attachments are still stored under the old id and are
                        // re-sent here with the new id attached.
                        uploadRemind(oldTaskId, task.getId());
                        uploadFailAttachment(oldTaskId, task.getId());
                        UserInfoEntity user = mUserDao.getDataByEmployeeId(task.getInchargeEmployeeId());
                        if (user != null) {
                            // The message joins creator name, a fixed phrase and task name with
                            // '#' separators; it is sent only when the person in charge is in the
                            // local user table.
                            String message = task.getCreateRealName() + "#下发了任务#" + task.getTaskName();
                            // The build-wide flag picks the delivery path: push through PushUtils,
                            // or a direct XMPP chat through sendTaskMessage.
                            if(AppConstants.NOTIFY_TYPE_IS_PUSH){
                                PushUtils.sendTaskMessage(this, user.getXmppId(), task.getId(), message);
                            }else{
                                sendTaskMessage(user.getXmppId(), task.getId(), message);
                            }
                        }
                    }
                }break;
                case RequestTaskConstant.TASK_TASK_ALERT_ADD:{
                    TaskRemindEntity  remind =  (TaskRemindEntity) msg.obj;
                    int newTaskId = msg.arg1;
                    int oldTaskId = 0;
                    // msg.arg1 holds the server task id here; when it is not in the map, oldTaskId
                    // stays 0 and that is the id the offline-reminder delete receives.
                    if(taskIdMap.containsKey(newTaskId)){
                        oldTaskId = taskIdMap.get(newTaskId);
                    }
                    if(remind.isOk()){
                        mTaskRemindDao.insert(remind);
                        // The server copy is stored before the offline rows for the old id are
                        // removed, then TaskService is asked to update.
                        mTaskRemindDao.deleteOutLineTaskRemindByTaskId(oldTaskId);
                        com.quavidor.bangbang.service.TaskService.startService(this, TaskService.ACTION_UPDATE);
                    }else{
                        // On a failed reminder the offline rows are still deleted, so that
                        // reminder is not retried.
                        mTaskRemindDao.deleteOutLineTaskRemindByTaskId(oldTaskId);
                    }
                }break;
            }
        }
    }

    /**
     * Reads every task still marked offline and queues a create request for each; a null or empty
     * list queues nothing.
     */
    private void uploadFailTask(){
        List<TaskEntity> list = mTaskDao.getOutLineTask();
        if(list!=null&&list.size()>0){
            for(int i =0;i<list.size();i++){
                TaskEntity task = list.get(i);
                sendTask(task);
            }
        }
    }

    /**
     * Uploads each offline attachment of the old task to the new task id, skipping entries with no
     * path or whose file no longer exists on disk.
     */
    private void uploadFailAttachment(int oldTaskId,int newTaskId){
        List<TaskAttachmentEntity> attachList = mAttachmentDao.getOutLineFileByTaskId(oldTaskId);
        if(attachList!=null&&attachList.size()>0){
            for(int j=0;j<attachList.size();j++){
                TaskAttachmentEntity entity = attachList.get(j);
                if(entity.getFileUrl()!=null){
                    if(FileUtils.isFileExist(entity.getFileUrl())){
                        UploadService.startService("upload", entity.getFileUrl(), UploadService.UploadType.TASK_ADD, newTaskId+"", this);
                    }
                }
            }
        }
    }
    /**
     * Re-posts every offline reminder of the old task under the new id, with its time in
     * milliseconds cut to seconds, e.g. 90,500 ms is sent as 90.
     */
    private void uploadRemind(int oldTaskId,int newTaskId){
        List<TaskRemindEntity> remindList = mTaskRemindDao.getOutLineTaskRemindByTaskId(oldTaskId);
        if(remindList!=null&&remindList.size()>0){
            for(int j=0;j<remindList.size();j++){
                TaskRemindEntity remind = remindList.get(j);
                addTaskRemindDate(newTaskId, remind.getTimeMills()/1000);
            }
        }
    }

    /**
     * On a successful transfer, getMaxProgress is taken as the server task id; if it maps to an
     * old id, that task's offline attachment rows are deleted.
     */
    public void onFileTransmitMainThread(FileNetTransmitEvent event) {
        if(event.isStatus()){
            int taskid = event.getMaxProgress();
            if(taskIdMap.containsKey(taskid)){
                int oldId = taskIdMap.get(taskid);
                mAttachmentDao.deleteOutLineFileByTaskId(oldId);
            };
        }
    }
    /**
     * Builds the create request from the local task and queues it on MainService; the local id
     * goes in the task params under "taskId".
     */
    private void sendTask(TaskEntity myTask){
        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token",""));
        params.put("company_no",""+myTask.getCompanyId());
        params.put("task_name", myTask.getTaskName());
        params.put("description", myTask.getDescription());
        // Start and end times go to the server in whole seconds, e.g. 1,500,000 ms becomes 1500.
        params.put("begindate_utc", ""+myTask.getStartTime()/1000);
        params.put("enddate_utc", ""+myTask.getEndTime()/1000);
        params.put("incharge", myTask.getInchargeEmployeeId());
        params.put("incharge_name", myTask.getInchargeName());
        params.put("createdby", myTask.getCreateEmployeeid());
        params.put("user_guid",myTask.getCreateUid());
        params.put("create_realname", myTask.getCreateRealName());
        HashMap<String,Integer> map = new HashMap<String, Integer>();
        map.put("taskId", myTask.getId());
        task.setTaskParam(map);
        task.setTaskID(RequestTaskConstant.TASK_TASK_CREATE);
        task.setTaskObj(params);
        MainService.addNewTask(task);
        showLogDebug("TaskActivity sendTask:"+params.toString());
    }
    /**上传任务提醒时间
     * @param taskId
     * @param date
     */
    private void addTaskRemindDate(int taskId, long date) {
        // Queues one reminder request for a server task id; the result comes back to refresh as
        // TASK_TASK_ALERT_ADD.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(this, "access_token",""));
        params.put("task_id", ""+taskId);
        params.put("alert_date", date+"");
        com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("taskId", taskId);
        task.setTaskParam(map);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_TASK_ALERT_ADD);
        MainService.addNewTask(task);
        showLogDebug("TaskActivity addTaskRemindDate:"+params.toString());
    }

    /**发送消息
     * @param sendTo
     * @param taskId
     * @param content
     */
    private void sendTaskMessage(int sendTo, int taskId, String content) {
        // The chat address is the user's XMPP id followed by the service name after '@'; a new
        // chat is made for each message and kept in mChat for sendMsg.
        String mChatTo = sendTo + "@" + com.quavidor.bangbang.xmpp.util.XmppConstant.XMPP_SEIVICE_NAME;
        if (mChatTo != null) {
            mChat = XmppConnectionManager.getInstance().getConnection().getChatManager().createChat(mChatTo, null);
            SendMsgEntity msg = new SendMsgEntity();
            msg.setChatType(ChatType.TYPE_P2P);
            msg.setContent(content);
            msg.setMsgType(MsgType.TYPE_TASK);
            msg.setFileTime(taskId);	// 传递taskId
            msg.setFileLength(NoticeEntity.DetailNoticeType.TASK_NEW_TASK.getType());	// 传递taskType
            msg.setToUserNo(sendTo);
            sendMsg(msg);
        }
    }

    /**
     * 发送消息
     * @param msg
     * @return 是否发送成功
     */
    protected boolean sendMsg(SendMsgEntity msg) {
        // Sends msg as XML over mChat and returns true only when sendMessage completes; a null
        // chat or a failed send returns false.
        boolean sent = false;
        Message message = new Message();
        message.setBody(XmppStringMsgUtils.getXmlFromMsg(msg));
        if (mChat != null) {
            try {
                mChat.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed send starts ReconnectService and returns false; the message is not
                // queued or retried here.
                ReconnectService.startService("action_reconnect", this);
                showLogError("send message fail " + e.getMessage());
                return sent;
            }
            showLogDebug("TaskDetailEditActivity "+ message.getBody());
            sent = true;
        } else {
            showLogError("send message fail Chat is null");
        }
        return sent;
    }
}
