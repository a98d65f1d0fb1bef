/*
 * Uploads one file as an attachment to a task or an approval form and reports the outcome through
 * a FileNetTransmitEvent. A start with ACTION_UPLOAD shows a status-bar notification and builds a
 * request whose parameters and task id depend on the UploadType, then queues it with MainService.
 * The reply comes back through refresh, which on success stores the returned attachment locally,
 * and then stops the service. onDestroy removes the notification and posts the event, so listeners
 * learn the result from its status flag. The file path and entry id sit in fields that these
 * callbacks share.
 */
package com.quavidor.bangbang.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.FormNonstandardDaoI;
import com.quavidor.bangbang.db.dao.FormStandardDaoI;
import com.quavidor.bangbang.db.dao.SystemAttachmentDaoI;
import com.quavidor.bangbang.db.dao.TaskAttachmentDaoI;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.SystemAttachmentEntity;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.FileNetTransmitEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 用于上传文件到服务器
 */
public class UploadService extends Service implements DataRefreshTask{

	/**
	 * Shared by initNotification and onDestroy, so the cancel removes exactly the notification
	 * that was shown.
	 */
	public static final int mNotificationId = 1;
	public static final String ACTION_STOP = "stop";
	public static final String ACTION_UPLOAD= "upload";
	
	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	private String filePath;
	private String entityId;
	/**
	 * Entry id parsed from the id extra; onDestroy and the form lookups in refresh read it after
	 * the request has finished.
	 */
	private int currentId;
	private UploadType uploadType;
	private TaskAttachmentDaoI taskAttachmentDao;
	private SystemAttachmentDaoI systemAttachmentDao;
	private FormNonstandardDaoI formNonstandardDao;
	private FormStandardDaoI formStandardDao;
	/**当前用户*/
	private UserInfoEntity mCurrentUser;
	/**
	 * Created with status false in onCreate; refresh sets it true only for an ok reply, and
	 * ownCause is set when this service itself gave up, which onDestroy checks.
	 */
	private FileNetTransmitEvent fileEvent = null;
	
	/**
	 * 启动服务
	 * @param context
	 */
	public static void startService(String Action,String filePath,UploadType uploadType, String entityId,Context context){
		// The extra keys path, id and uploadType must match those read in onStartCommand; the id
		// travels as a String and is later parsed as an int.
		Intent serverIntent = new Intent(context, UploadService.class);
		serverIntent.putExtra("path", filePath);
		serverIntent.putExtra("id", entityId);
		serverIntent.putExtra("uploadType", uploadType);
		serverIntent.setAction(Action);
		context.startService(serverIntent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d("UploadService", "[UploadService]" + "onCreate");
		fileEvent = new FileNetTransmitEvent(false);
		mCurrentUser = MainApplication.getInstance().getCurrentUserInfo();
		taskAttachmentDao = MainApplication.getInstance().getAttachmentDao();
		formNonstandardDao = MainApplication.getInstance().getFormNonstandardDao();
		formStandardDao = MainApplication.getInstance().getFormStandardDao();
		systemAttachmentDao = MainApplication.getInstance().getSystemAttachmentDao();
	}
	
	@Override
	public void onDestroy() {
		LogUtils.d("UploadService", "[UploadService]" + "onDestroy");
		if(mNotificationManager != null){
			mNotificationManager.cancel(mNotificationId);
		}
		// The posted event carries the file path in every outcome, success or failure.
		fileEvent.setOrigialPath(filePath);
		// A failure the service recorded itself, for an entry with a negative id, keeps the file
		// locally as an offline attachment of that entry.
		if(!fileEvent.isStatus()&&fileEvent.isOwnCause()&&currentId < 0){
			TaskAttachmentEntity entity = new TaskAttachmentEntity();
			entity.setFileUrl(filePath);
			taskAttachmentDao.insertOutLineFile(currentId,entity);
		}
		// Posted on every destroy, including a stop requested with ACTION_STOP, where status and
		// ownCause are both still false.
		EventBus.getDefault().post(fileEvent);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		filePath = intent.getStringExtra("path");
		entityId = intent.getStringExtra("id");
		// The same extras are read for both actions, though a stop command uses none of them.
		uploadType = (UploadType) intent.getSerializableExtra("uploadType");
		if(intent != null){
			String action = intent.getAction();
			
			//如果是起动指令
			if(action != null && action.equals(ACTION_UPLOAD))
			{
				initNotification();
				uploadFileToServer(uploadType,filePath,entityId);
			}
			
			//如果是停止指令
			if(action != null && action.equals(ACTION_STOP))
			{
				//停止自身
				stopSelfResult(startId);
			}
		}
		// START_NOT_STICKY keeps the system from restarting the service after it is killed, so an
		// interrupted upload is not retried.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 新添加文件直接上传到服务器
	 * @param id 所属条目的id
	 */
	private void uploadFileToServer(UploadType uploadType,String filePath,String id){
		this.filePath = filePath;
		// The id must be a decimal integer string, since Integer.parseInt throws otherwise; the
		// same number is also stored in the event's max-progress field.
		currentId = Integer.parseInt(id);
		fileEvent.setMaxProgress(currentId);
		// A missing file or negative id stops the service without sending a request; onDestroy
		// still posts the event, with its status still false, and keeps a negative id's file.
		if(!FileUtils.isFileExist(filePath)||currentId < 0){
			fileEvent.setOwnCause(true);
			stopSelf();
			return ;
		}
		RequestParams taskParams = new RequestParams();
		TaskEntity taskEntity = new TaskEntity(this);
		
		// UploadType picks both the request id and the key for the entry id: task_id for TASK_ADD
		// and form_id for both form types, while DEFAULT sets neither.
		if(uploadType == UploadType.TASK_ADD){
			taskParams.put("task_id", entityId);
			taskEntity.setTaskID(RequestTaskConstant.TASK_TASK_UPLOAD_ATTACH);

		}else if(uploadType == UploadType.FORM_NONSTANDARD_ADD){
			taskParams.put("form_id", entityId);
			taskEntity.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_UPLOAD_ATTACH);

		}else if(uploadType == UploadType.FORM_STANDARD_ADD){
			taskParams.put("form_id", entityId);
			taskEntity.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_UPLOAD_ATTACH);
		}
		// Credentials come from preferences and default to empty strings when absent, so the
		// request is still sent without them.
		taskParams.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		taskParams.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
		
		if(!TextUtils.isEmpty(filePath)){
			try {
				taskParams.put("doc", new File(filePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				showCustomToast(R.string.task_detail_attachment_upload_fail);
				stopSelf();
			}
		}
		taskEntity.setTaskObj(taskParams);
		// Queued with MainService; the outcome arrives in refresh, whose switch cases match the
		// task ids set above.
		MainService.addNewTask(taskEntity);
		LogUtils.d("UploadService", "[UploadService]" + "uploadFileToServer:" + taskParams.toString());
	}
	
	
	/**
	 * Shown before the request is queued and removed in onDestroy; FLAG_AUTO_CANCEL also clears it
	 * when tapped, and its PendingIntent wraps an empty Intent.
	 */
	private void initNotification(){
		mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.stat_sys_upload;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.tickerText = getResources().getString(R.string.upload_file);
		PendingIntent pendingintent = PendingIntent.getActivity(this, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
		mNotification.setLatestEventInfo(this, getString(R.string.app_name), mNotification.tickerText, pendingintent);
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	@Override
	public void refresh(TaskMessage taskMessage, Object... param) {
		//1000 表示请求成功
		if (taskMessage.errorCode != 1000) {
			// Code 300 shows the network-error toast only when the device also has no connection;
			// in every other failure case the generic upload-failure toast is shown.
			if (taskMessage.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(this)) {
				showCustomToast(R.string.net_error);
			}else{
				showCustomToast(R.string.task_detail_attachment_upload_fail);
			}
			// Marks the failure as this service's own before stopping, which is the flag onDestroy
			// reads.
			fileEvent.setOwnCause(true);
			stopSelf();
		}else{
			TaskAttachmentEntity result;
			SystemAttachmentEntity systemEntity;
			// taskMessage.what is the task id set in uploadFileToServer, so each case casts obj to
			// the entity type that request returns.
			switch (taskMessage.what) {
			case RequestTaskConstant.TASK_TASK_UPLOAD_ATTACH:
				result = (TaskAttachmentEntity) taskMessage.obj;
				// When the server answer is not ok, only a toast with its message is shown: status
				// stays false and ownCause unset, so onDestroy posts a failed event and stores
				// nothing offline.
				if(result.isOk()){
					showCustomToast(R.string.task_detail_attachment_upload_success);
					result.setUserPic(mCurrentUser.getHeadPic());
					fileEvent.setStatus(true);
					fileEvent.setFileInfo(result);
					result.setAppId(AppConstants.APP_TASK);
					taskAttachmentDao.insert(result);						
				}else{
					showCustomToast(getString(R.string.task_detail_attachment_upload_fail)+"，"+result.getMessage());
				}
				break;

			case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_UPLOAD_ATTACH:
				systemEntity = (SystemAttachmentEntity) taskMessage.obj;
				if(systemEntity.isOk()){
					showCustomToast(R.string.task_detail_attachment_upload_success);
					systemEntity.setUserAvatar(mCurrentUser.getHeadPic());
					fileEvent.setStatus(true);
					fileEvent.setFileInfo(systemEntity);
					systemEntity.setAppGuid(AppConstants.APP_APPROVAL_NONSTANDARD);
					systemEntity.setModuleName("app.form.nonstandard");
					systemAttachmentDao.insert(systemEntity);						
					// After the attachment row is stored, the form found by currentId gets the
					// attachment's id, title and URL copied onto it and is updated; a form missing
					// locally is left alone.
					FormNonstandardEntity formNonstandardEntity = formNonstandardDao.getDataById(currentId);
					if(formNonstandardEntity != null){
						formNonstandardEntity.setAttachmentId(systemEntity.getId());
						formNonstandardEntity.setAttachmentName(systemEntity.getTitle());
						formNonstandardEntity.setAttachmentUrl(systemEntity.getFileUrl());
						formNonstandardDao.update(formNonstandardEntity);
					}
				}else{
					showCustomToast(getString(R.string.task_detail_attachment_upload_fail)+"，"+systemEntity.getMessage());
				}
				break;
				
			case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_UPLOAD_ATTACH:
				systemEntity = (SystemAttachmentEntity) taskMessage.obj;
				if(systemEntity.isOk()){
					showCustomToast(R.string.task_detail_attachment_upload_success);
					systemEntity.setUserAvatar(mCurrentUser.getHeadPic());
					fileEvent.setStatus(true);
					fileEvent.setFileInfo(systemEntity);
					systemEntity.setAppGuid(AppConstants.APP_APPROVAL_STANDARD);
					systemEntity.setModuleName("app.form.standard");
					systemAttachmentDao.insert(systemEntity);
					// Same steps as the non-standard case, using the standard-form app id, module
					// name and DAO.
					FormStandardEntity formStandardEntity = formStandardDao.getDataById(currentId);
					if(formStandardEntity != null){
						formStandardEntity.setAttachmentId(systemEntity.getId());
						formStandardEntity.setAttachmentName(systemEntity.getTitle());
						formStandardEntity.setAttachmentUrl(systemEntity.getFileUrl());
						formStandardDao.update(formStandardEntity);
					}
				}else{
					showCustomToast(getString(R.string.task_detail_attachment_upload_fail)+"，"+systemEntity.getMessage());
				}
				break;
			default:
				break;
			}
			// Every reply with code 1000 ends the service, whatever the case or the ok flag, which
			// leads to onDestroy and the event post.
			stopSelf();
		}
	}

	/**
	 * Both overloads inflate common_toast and show its text view with a short duration; this one
	 * resolves a string resource first.
	 */
	protected void showCustomToast(int resId){
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
        ((TextView)toastRoot.findViewById(R.id.common_toast_text)).setText(getString(resId));
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
	}
	
	protected void showCustomToast(String text){
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
        ((TextView)toastRoot.findViewById(R.id.common_toast_text)).setText(text);
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
	}
	
	
	/**
	 * Each constant carries an int code; getTaskStatus maps a code back, e.g. 2 gives
	 * FORM_NONSTANDARD_ADD, and any code outside 1 to 3, 0 included, gives DEFAULT.
	 */
	public enum UploadType{
		DEFAULT(0),
		TASK_ADD(1),
		FORM_NONSTANDARD_ADD(2),//非标表单附件上传
		FORM_STANDARD_ADD(3);
		
		int uploadType;
		
		private UploadType(int type){
			uploadType = type;
		}
		public int getUploadType(){
			return uploadType;
		}
		
		public static UploadType getTaskStatus(int type) {
			UploadType upload = DEFAULT;
			switch (type) {
			case 1:
				upload = TASK_ADD;
				break;
			case 2:
				upload = FORM_NONSTANDARD_ADD;
				break;
			case 3:
				upload = FORM_STANDARD_ADD;
				break;
			default:
				upload = DEFAULT;
				break;
			}
			return upload;
		}
	}

}
