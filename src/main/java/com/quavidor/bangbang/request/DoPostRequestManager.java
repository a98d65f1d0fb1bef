/*
 * Wraps the app's server endpoints as calls that return once the reply has been read: each public
 * method posts caller-built RequestParams to one fixed URL and turns the reply into a typed
 * entity. Every method follows the same path. The private doPost hands the URL and params to
 * Caller.doPost, and a debug line is logged. The returned string is wrapped in a JSONObject and
 * passed with a freshly created builder to ParserFactory, whose result is cast to the method's
 * return type in all but the schedule-repeat call. The class keeps no state besides its log tag,
 * so calls are independent and it imposes no order on them. Nothing here catches exceptions, so a
 * CommException from the request and a JSONException from parsing both reach the caller.
 */
package com.quavidor.bangbang.request;

import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.entity.FormNonstandardRecordEntity;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.SystemAttachmentEntity;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.TaskCommentEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.entity.TokenEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.parser.ChatImageBuilder;
import com.quavidor.bangbang.parser.FormNonstandardBuilder;
import com.quavidor.bangbang.parser.FormNonstandardRecordBuilder;
import com.quavidor.bangbang.parser.FormStandardBuilder;
import com.quavidor.bangbang.parser.FormStandardRecordBuilder;
import com.quavidor.bangbang.parser.GroupBuilder;
import com.quavidor.bangbang.parser.LoginBuilder;
import com.quavidor.bangbang.parser.NoticeItemBuilder;
import com.quavidor.bangbang.parser.RegisterBuilder;
import com.quavidor.bangbang.parser.ScheduleTaskBuilder;
import com.quavidor.bangbang.parser.SimpleResultBuilder;
import com.quavidor.bangbang.parser.SystemAttachmentBuilder;
import com.quavidor.bangbang.parser.TaskAlertBuilder;
import com.quavidor.bangbang.parser.TaskAttachmentBuilder;
import com.quavidor.bangbang.parser.TaskBuilder;
import com.quavidor.bangbang.parser.TaskCommentBuilder;
import com.quavidor.bangbang.parser.TaskRepeatBuilder;
import com.quavidor.bangbang.parser.TokenBuilder;
import com.quavidor.bangbang.xmpp.entity.ChatImageEntity;
import com.quavidor.lib.net.Caller;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.parser.ParserFactory;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No method adds anything to the request itself: the params object arrives complete from the
 * caller, and each method supplies only the endpoint URL and the choice of builder that reads the
 * reply.
 */
public class DoPostRequestManager {

	/**
	 * Tag for every LogUtils.d call below, so all request traces from this class share one filter.
	 */
	public static final String TAG = "DoPostRequestManager";

	/**
	 * There are no fields to initialise, so any method may be called straight after construction.
	 */
	public DoPostRequestManager() {
		super();
	}

	/**
	 * Single path through which every public method sends its request, so changing how posts are
	 * made touches one place.
	 */
	private String doPost(String url, RequestParams requestParams)
			throws CommException {

		// Returns the response body as a string; a CommException from Caller.doPost is not caught
		// here and passes through to the public method's caller.
		return Caller.doPost(url, requestParams);
	}

	/**
	 * 刷新Token
	 */
	public SimpleResultEntity refreshToken(RequestParams requestParams)
			throws CommException, JSONException {

		// Posts to the same access_token endpoint as getToken; the two differ only in the params
		// callers supply and in reading the reply with SimpleResultBuilder rather than
		// TokenBuilder.
		String res = doPost("http://open.teamapp.example/api/OAuth/access_token?", requestParams);
		// the response carries the token, so it is not logged
		LogUtils.d(TAG, "[refreshToken]");

		// Parsing follows the log line, so a reply that is not a JSON object raises JSONException
		// after only the bare tag was logged, leaving no trace of the body.
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		// ParserFactory applies the builder to the JSON; the cast assumes SimpleResultBuilder
		// yields a SimpleResultEntity, as in the other methods that use it.
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);

	}

	/**
	 * 获取Token
	 */
	public TokenEntity getToken(RequestParams requestParams)
			throws CommException, JSONException {

		// Same URL as refreshToken, but TokenBuilder reads the reply so the caller receives a
		// TokenEntity instead of a generic result.
		String res = doPost("http://open.teamapp.example/api/OAuth/access_token?", requestParams);
		// the response carries the token, so it is not logged
		LogUtils.d(TAG, "[getToken]");

		JSONObject jsonObj = new JSONObject(res);
		TokenBuilder bld = new TokenBuilder();
		// The cast assumes TokenBuilder yields a TokenEntity; if it yields anything else, a
		// ClassCastException is thrown here rather than in the caller.
		return (TokenEntity) ParserFactory.getParserResultObj(bld, jsonObj);

	}

	/**
	 * 注册用户
	 */
	public SimpleResultEntity registerUser(RequestParams requstParams)
			throws CommException, JSONException {

		// Registration has its own RegisterBuilder, yet the result is cast to the generic
		// SimpleResultEntity, so that builder must produce this type.
		String res = doPost("http://open.teamapp.example/api/Users/register?", requstParams);
		// From here on every method appends the whole response body to the debug line, unlike the
		// two token calls above.
		LogUtils.d(TAG, "[registerUser]" + res);

		JSONObject jsonObj = new JSONObject(res);
		RegisterBuilder bld = new RegisterBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);

	}

	/**
	 * 找回密码
	 */
	public SimpleResultEntity findPassword(RequestParams requstParams)
			throws CommException, JSONException {

		// The password-recovery reply goes through the shared SimpleResultBuilder, as in each
		// method below that returns SimpleResultEntity.
		String res = doPost("http://open.teamapp.example/api/Users/find_password?", requstParams);
		LogUtils.d(TAG, "[findPassword]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 添加应用
	 */
	public SimpleResultEntity addAppItem(RequestParams requstParams)
			throws CommException, JSONException {

		// Adding and deleting application items use sibling endpoints under Applications, and both
		// return only the generic result; which item is affected is set entirely by the params.
		String res = doPost("http://open.teamapp.example/api/Applications/add?", requstParams);
		LogUtils.d(TAG, "[addAppItem]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 删除应用
	 */
	public SimpleResultEntity deleteAppItem(RequestParams requstParams)
			throws CommException, JSONException {

		// Deletion endpoint paired with addAppItem; both read replies the same way, so a change to
		// the reply format affects the two alike.
		String res = doPost("http://open.teamapp.example/api/Applications/delete?", requstParams);
		LogUtils.d(TAG, "[deleteAppItem]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 创建群组
	 */
	public GroupEntity createGroup(RequestParams requstParams)
			throws CommException, JSONException {

		// Group creation posts to the company endpoint, and GroupBuilder reads the reply into a
		// GroupEntity, the same pairing modifyGroupLogo uses.
		String res = doPost("http://open.teamapp.example/api/Companies/create_company?", requstParams);
		LogUtils.d(TAG, "[createGroup]" + res);

		JSONObject jsonObj = new JSONObject(res);
		GroupBuilder bld = new GroupBuilder();
		return (GroupEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 加入群组
	 */
	public SimpleResultEntity joinGroup(RequestParams requstParams)
			throws CommException, JSONException {

		// Joining returns only the generic result, not a GroupEntity as createGroup does.
		String res = doPost("http://open.teamapp.example/api/Companies/join_company?", requstParams);
		LogUtils.d(TAG, "[joinGroup]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 更新员工状态
	 */
	public SimpleResultEntity updateEmployeeState(RequestParams requstParams)
			throws CommException, JSONException {

		// Employee state and employee details go to two separate Companies endpoints:
		// update_employee_state here and update_employee in updateEmployeeInfo.
		String res = doPost("http://open.teamapp.example/api/Companies/update_employee_state?", requstParams);
		LogUtils.d(TAG, "[updateEmployeeState]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 修改员工信息
	 */
	public SimpleResultEntity updateEmployeeInfo(RequestParams requstParams)
			throws CommException, JSONException {

		// Employee details go to update_employee; the state flag has its own endpoint in
		// updateEmployeeState.
		String res = doPost("http://open.teamapp.example/api/Companies/update_employee?", requstParams);
		LogUtils.d(TAG, "[updateEmployeeInfo]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 提交用户头像
	 */
	public UserInfoEntity modifyUserHeadView(RequestParams requstParams)
			throws CommException, JSONException {

		// The avatar reply is read by LoginBuilder into a UserInfoEntity, so this call returns a
		// user record rather than a bare result.
		String res = doPost("http://open.teamapp.example/api/Users/update_avatar?", requstParams);
		LogUtils.d(TAG, "[modifyUserHeadView]" + res);

		JSONObject jsonObj = new JSONObject(res);
		LoginBuilder bld = new LoginBuilder();
		return (UserInfoEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 上传头像
	 */
	public SimpleResultEntity uploadUserPic(RequestParams requstParams)
			throws CommException, JSONException {

		// Uses a differently shaped path under o/user/info and returns only the generic result,
		// whereas modifyUserHeadView returns a user record.
		String res = doPost("http://open.teamapp.example/api/o/user/info/upHeadPic.do?", requstParams);
		LogUtils.d(TAG, "[uploadUserPic]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);

	}

	/**
	 * 更新用户信息(除Pwd, BangNo 外)
	 */
	public SimpleResultEntity modifyUserInfo(RequestParams requstParams)
			throws CommException, JSONException {

		// This endpoint is shared with modifyUserSex and modifyUserSignature, so the params alone
		// decide which profile fields change. Password and BangNo go through change_password and
		// update_username instead.
		String res = doPost("http://open.teamapp.example/api/Users/update_user?", requstParams);
		LogUtils.d(TAG, "[modifyUserInfo]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);

	}

	/**
	 * 上传文件
	 */
	public SimpleResultEntity uploadFile(RequestParams requstParams)
			throws CommException, JSONException {

		// Generic file upload read as a simple result, unlike uploadAttachment and the approval
		// uploads, which return attachment entities.
		String res = doPost("http://open.teamapp.example/api/Users/upload_file", requstParams);
		LogUtils.d(TAG, "[uploadFile]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 更新用户密码
	 */
	public SimpleResultEntity modifyUserPwd(RequestParams requstParams)
			throws CommException, JSONException {

		// Password change has its own endpoint apart from update_user; the reply is the generic
		// result.
		String res = doPost("http://open.teamapp.example/api/Users/change_password?", requstParams);
		LogUtils.d(TAG, "[modifyUserPwd]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 更新用户邦号
	 */
	public SimpleResultEntity modifyUserBangNo(RequestParams requestParams)
			throws CommException, JSONException {

		// Posts to update_username, the separate endpoint for the BangNo that modifyUserInfo does
		// not cover.
		String res = doPost("http://open.teamapp.example/api/Users/update_username?", requestParams);
		LogUtils.d(TAG, "[modifyUserBangNo]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 更改用户性别
	 */
	public SimpleResultEntity modifyUserSex(RequestParams requstParams)
			throws CommException, JSONException {

		// Same update_user endpoint as modifyUserInfo; only the params the caller builds make this
		// a sex change.
		String res = doPost("http://open.teamapp.example/api/Users/update_user?", requstParams);
		LogUtils.d(TAG, "[modifyUserSex]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);

	}

	/**
	 * 更改用户个性签名
	 */
	public SimpleResultEntity modifyUserSignature(RequestParams requestParams)
			throws CommException, JSONException {

		// Also update_user; the signature change is carried solely by the params.
		String res = doPost("http://open.teamapp.example/api/Users/update_user?", requestParams);
		LogUtils.d(TAG, "[modifyUserSignature]" + res);

		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 新建任务
	 */
	public TaskEntity addTask(RequestParams requstParams) throws CommException,
			JSONException {
		// Creation and update both read the reply with TaskBuilder and return a TaskEntity built
		// from the server's response.
		String res = doPost("http://open.teamapp.example/api/Tasks/add?", requstParams);
		LogUtils.d(TAG, "[addTask]" + res);
		JSONObject jsonObj = new JSONObject(res);
		// A new builder is created for each call, so no parsing state carries over between
		// requests on the same manager.
		TaskBuilder bld = new TaskBuilder();
		return (TaskEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 更新任务
	 */
	public TaskEntity updateTask(RequestParams requestParams)
			throws CommException, JSONException {
		// Returns a full TaskEntity, whereas updateTaskStatus below returns only the generic
		// result.
		String res = doPost("http://open.teamapp.example/api/Tasks/update?", requestParams);
		LogUtils.d(TAG, "[updateTask]" + res);
		JSONObject jsonObj = new JSONObject(res);
		TaskBuilder bld = new TaskBuilder();
		return (TaskEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 更改任务进度
	 */
	public SimpleResultEntity updateTaskStatus(RequestParams requestParams)
			throws CommException, JSONException {
		// Progress change posts to update_state and yields just the generic result, so no updated
		// task comes back.
		String res = doPost("http://open.teamapp.example/api/Tasks/update_state?", requestParams);
		LogUtils.d(TAG, "[updateTaskStatus]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 添加任务评论
	 */
	public TaskCommentEntity addTaskComment(RequestParams requestParams)
			throws CommException, JSONException {
		// Adding a comment and replying to one both parse into TaskCommentEntity with
		// TaskCommentBuilder; only the endpoint differs.
		String res = doPost("http://open.teamapp.example/api/Tasks/comment?", requestParams);
		LogUtils.d(TAG, "[addTaskComment]" + res);
		JSONObject jsonObj = new JSONObject(res);
		TaskCommentBuilder bld = new TaskCommentBuilder();
		return (TaskCommentEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 删除任务评论
	 */
	public SimpleResultEntity deleteTaskComment(RequestParams requestParams)
			throws CommException, JSONException {
		// Deletion returns the generic result rather than the removed comment.
		String res = doPost("http://open.teamapp.example/api/Tasks/delete_comment?", requestParams);
		LogUtils.d(TAG, "[deleteTaskComment]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 回复任务评论
	 */
	public TaskCommentEntity replyTaskComment(RequestParams requestParams)
			throws CommException, JSONException {
		// Reply endpoint; the result shape matches addTaskComment.
		String res = doPost("http://open.teamapp.example/api/Tasks/reply?", requestParams);
		LogUtils.d(TAG, "[replyTaskComment]" + res);
		JSONObject jsonObj = new JSONObject(res);
		TaskCommentBuilder bld = new TaskCommentBuilder();
		return (TaskCommentEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 上传任务附件
	 */
	public TaskAttachmentEntity uploadAttachment(RequestParams requestParams)
			throws CommException, JSONException {
		// TaskAttachmentBuilder reads the upload reply into a TaskAttachmentEntity for the
		// uploaded file.
		String res = doPost("http://open.teamapp.example/api/Tasks/upload_attachment?", requestParams);
		LogUtils.d(TAG, "[uploadAttachment]" + res);
		JSONObject jsonObj = new JSONObject(res);
		TaskAttachmentBuilder bld = new TaskAttachmentBuilder();
		return (TaskAttachmentEntity) ParserFactory
				.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 删除任务附件
	 */
	public SimpleResultEntity deleteTaskAttachment(RequestParams requestParams)
			throws CommException, JSONException {
		// Removing an attachment returns only the generic result.
		String res = doPost("http://open.teamapp.example/api/Tasks/delete_attachment?", requestParams);
		LogUtils.d(TAG, "[deleteTaskAttachment]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 新建日程
	 */
	public ScheduleTaskEntity addScheduleTask(RequestParams requestParams)
			throws CommException, JSONException {
		// Schedule items live under Calendars; creation returns a ScheduleTaskEntity built by
		// ScheduleTaskBuilder, while updateScheduleTask returns only the generic result.
		String res = doPost("http://open.teamapp.example/api/Calendars/add?", requestParams);
		LogUtils.d(TAG, "[addScheduleTask]" + res);
		JSONObject jsonObj = new JSONObject(res);
		ScheduleTaskBuilder bld = new ScheduleTaskBuilder();
		return (ScheduleTaskEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 通过邮件邀请联系人
	 */
	public SimpleResultEntity addContactFromEmail(RequestParams requestParams)
			throws CommException, JSONException {
		// Email invitation goes through the Companies endpoint and yields the generic result.
		String res = doPost("http://open.teamapp.example/api/Companies/email_invite?", requestParams);
		LogUtils.d(TAG, "[addContactFromEmail]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 添加任务提醒
	 */
	public TaskRemindEntity addAlertDate(RequestParams requestParams)
			throws CommException, JSONException {
		// The reminder reply is built by TaskAlertBuilder but cast to TaskRemindEntity, so that
		// builder has to produce this type.
		String res = doPost("http://open.teamapp.example/api/Tasks/insert_alertdate?", requestParams);
		LogUtils.d(TAG, "[addAlertData]" + res);
		JSONObject jsonObj = new JSONObject(res);
		TaskAlertBuilder bld = new TaskAlertBuilder();
		return (TaskRemindEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 删除任务提醒
	 */
	public SimpleResultEntity deleteAlertDate(RequestParams requestParams)
			throws CommException, JSONException {
		// Deleting a reminder returns the generic result.
		String res = doPost("http://open.teamapp.example/api/Tasks/delete_alertdate?", requestParams);
		LogUtils.d(TAG, "[deleteAlertData]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 日程重复设置
	 */
	public Object addScheduleTaskRepeat(RequestParams requestParams)
			throws CommException, JSONException {
		// The one call here that uses getParserResultList instead of getParserResultObj, so it
		// returns a bare Object and the caller must cast it to the collection ParserFactory builds
		// from TaskRepeatBuilder.
		String res = doPost("http://open.teamapp.example/api/Calendars/set_repeats?", requestParams);
		LogUtils.d(TAG, "[addScheduleTaskRepeat]" + res);
		JSONObject jsonObj = new JSONObject(res);
		TaskRepeatBuilder bld = new TaskRepeatBuilder();
		// No cast here: whatever getParserResultList returns is passed back as is.
		return ParserFactory.getParserResultList(bld, jsonObj);
	}

	/**
	 * 删除日程重复设置
	 */
	public SimpleResultEntity deleteTaskRepeat(RequestParams requestParams)
			throws CommException, JSONException {
		// Removing repeat settings returns the generic result, not a list like
		// addScheduleTaskRepeat.
		String res = doPost("http://open.teamapp.example/api/Calendars/delete_repeats?", requestParams);
		LogUtils.d(TAG, "[deleteTaskRepeat]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 更改日程
	 */
	public SimpleResultEntity updateScheduleTask(RequestParams requestParams)
			throws CommException, JSONException {
		// Updating a schedule item returns only the generic result, unlike updateTask, which
		// returns the task.
		String res = doPost("http://open.teamapp.example/api/Calendars/update?", requestParams);
		LogUtils.d(TAG, "[updateScheduleTask]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 更新日程完成度
	 */
	public SimpleResultEntity updateScheduleTaskState(RequestParams requestParams)
			throws CommException, JSONException {
		// Completion state of a schedule item has its own update_state endpoint under Calendars,
		// paralleling updateTaskStatus for tasks.
		String res = doPost("http://open.teamapp.example/api/Calendars/update_state?",
				requestParams);
		LogUtils.d(TAG, "[updateScheduleTaskState]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 聊天中上传图片(返回地址)
	 */
	public ChatImageEntity uploadChatFile(RequestParams requestParams)
			throws CommException, JSONException {
		// Chat image upload; ChatImageBuilder turns the reply into a ChatImageEntity, whose type
		// comes from the xmpp entity package rather than the app's entity package.
		String res = doPost("http://open.teamapp.example/api/Attachments/upload_pic?", requestParams);
		LogUtils.d(TAG, "[uploadChatFile]" + res);
		JSONObject jsonObj = new JSONObject(res);
		ChatImageBuilder bld = new ChatImageBuilder();
		return (ChatImageEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 用户反馈
	 */
	public SimpleResultEntity userFeedbacks(RequestParams requestParams)
			throws CommException, JSONException {
		// Feedback is posted to its own Feedbacks endpoint and yields the generic result.
		String res = doPost("http://open.teamapp.example/api/Feedbacks/add", requestParams);
		LogUtils.d(TAG, "[userFeedbacks]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 修改群信息
	 */
	public SimpleResultEntity modifyGroupInfo(RequestParams requestParams)
			throws CommException, JSONException {
		// Group info edits return the generic result, while logo changes in modifyGroupLogo return
		// a GroupEntity.
		String res = doPost("http://open.teamapp.example/api/Companies/update_company?", requestParams);
		LogUtils.d(TAG, "[modifyGroupInfo]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 修改群头像
	 */
	public GroupEntity modifyGroupLogo(RequestParams requestParams)
			throws CommException, JSONException {
		// GroupBuilder reads the logo reply into a GroupEntity, the same reading createGroup uses.
		String res = doPost("http://open.teamapp.example/api/Companies/company_logo?", requestParams);
		LogUtils.d(TAG, "[modifyGroupLogo]" + res);
		JSONObject jsonObj = new JSONObject(res);
		GroupBuilder bld = new GroupBuilder();
		return (GroupEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 转移群主
	 */
	public SimpleResultEntity transferGroupAdmin(RequestParams requestParams)
			throws CommException, JSONException {
		// Transfer of the group owner posts to Companies transfer and yields the generic result.
		String res = doPost("http://open.teamapp.example/api/Companies/transfer?", requestParams);
		LogUtils.d(TAG, "[transferGroupAdmin]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 删除日程
	 */
	public SimpleResultEntity deleteCalenderTask(RequestParams requestParams)
			throws CommException, JSONException {
		// Deletes a schedule item under Calendars; returns the generic result.
		String res = doPost("http://open.teamapp.example/api/Calendars/delete", requestParams);
		LogUtils.d(TAG, "[deleteCalenderTask]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}

	/**
	 * 发送验证码至邮箱
	 */
	public SimpleResultEntity sendCaptchaToEmail(RequestParams requestParams)
			throws CommException, JSONException {
		// Registration captcha endpoint; sendChangePwdCaptchaToEmail uses a separate one for
		// password changes.
		String res = doPost("http://open.teamapp.example/api/Users/send_register_captcha?", requestParams);
		LogUtils.d(TAG, "[sendCaptchaToEmail]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}
	
	/**
	 * 清除未读评论
	 */
	public SimpleResultEntity updateUnreadCommentNum(RequestParams requestParams)
			throws CommException, JSONException {
		// Marking comments read and marking attachments read use two sibling Tasks endpoints, both
		// returning the generic result.
		String res = doPost("http://open.teamapp.example/api/Tasks/update_comment_readstatus?", requestParams);
		LogUtils.d(TAG, "[updateUnreadCommentNum]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}
	/**
	 * 清除未读附件
	 */
	public SimpleResultEntity updateUnreadAttachNum(RequestParams requestParams)
			throws CommException, JSONException {
		// Attachment counterpart of updateUnreadCommentNum; posts to update_attachment_readstatus.
		String res = doPost("http://open.teamapp.example/api/Tasks/update_attachment_readstatus?", requestParams);
		LogUtils.d(TAG, "[updateUnreadAttachNum]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}
	/**
	 * 添加日程完成时间
	 */
	public SimpleResultEntity addCalenderFinishTime(RequestParams requestParams)
			throws CommException, JSONException {
		// Records a completion date for a schedule item through add_finish_date, separate from
		// updateScheduleTaskState.
		String res = doPost("http://open.teamapp.example/api/Calendars/add_finish_date?", requestParams);
		LogUtils.d(TAG, "[addCalenderFinishTime]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}
	
	/**
	 * 发送修改密码验证码至邮箱
	 */
	public SimpleResultEntity sendChangePwdCaptchaToEmail(RequestParams requestParams)
			throws CommException, JSONException {
		// Captcha for password changes, distinct from the registration captcha in
		// sendCaptchaToEmail.
		String res = doPost("http://open.teamapp.example/api/Users/send_changepassword_captcha", requestParams);
		LogUtils.d(TAG, "[sendChangePwdCaptchaToEmail]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}
	
	/**
	 * 绑定个推别名
	 */
	public SimpleResultEntity bindAlias(RequestParams requestParams)
			throws CommException, JSONException {
		// Binds an alias through the PushMessage endpoints; the two push methods below share that
		// prefix and also return only the generic result.
		String res = doPost("http://open.teamapp.example/api/PushMessage/bind_alias?", requestParams);
		LogUtils.d(TAG, "[bindAlias]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}
	
	/**
	 * 发送通知到指定个推
	 */
	public SimpleResultEntity pushNotificationToSingle(RequestParams requestParams)
			throws CommException, JSONException {
		// Notification push and transmission push differ only in endpoint; both take everything
		// they send from the caller's params.
		String res = doPost("http://open.teamapp.example/api/PushMessage/push_notification_to_single?", requestParams);
		LogUtils.d(TAG, "[pushNotificationToSingle]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}
	
	/**
	 * 发送透传消息到指定个推
	 */
	public SimpleResultEntity pushTransmissionToSingle(RequestParams requestParams)
			throws CommException, JSONException {
		// Transmission push; same result handling as pushNotificationToSingle.
		String res = doPost("http://open.teamapp.example/api/PushMessage/push_transmission_to_single?", requestParams);
		LogUtils.d(TAG, "[pushTransmissionToSingle]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SimpleResultBuilder bld = new SimpleResultBuilder();
		return (SimpleResultEntity) ParserFactory.getParserResultObj(bld,
				jsonObj);
	}
	
	/**
	 * 发布公告
	 */
	public GroupNoticeEntity addGroupNotice(RequestParams requstParams)
			throws CommException, JSONException {
		// NoticeItemBuilder reads the reply into a GroupNoticeEntity, so the published notice
		// comes back as an entity.
		String res = doPost("http://open.teamapp.example/api/Notices/add?", requstParams);
		LogUtils.d(TAG, "[addNotice]" + res);
		JSONObject jsonObj = new JSONObject(res);
		NoticeItemBuilder bld = new NoticeItemBuilder();
		return (GroupNoticeEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 新建非标审批
	 */
	public FormNonstandardEntity addFormNonstandard(RequestParams requstParams) throws CommException, JSONException {
		// Approval calls come in nonstandard and standard pairs of add, update and upload;
		// creation returns the form entity built by the matching builder.
		String res = doPost("http://open.teamapp.example/api/Approvals/nonstandard_add?", requstParams);
		LogUtils.d(TAG, "[addFormNonstandard]" + res);
		JSONObject jsonObj = new JSONObject(res);
		FormNonstandardBuilder bld = new FormNonstandardBuilder();
		return (FormNonstandardEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 更新非标审批状态
	 */
	public FormNonstandardRecordEntity updateFormNonstandardStatus(RequestParams requstParams) throws CommException, JSONException {
		// A status update returns a record entity through FormNonstandardRecordBuilder, not the
		// updated form.
		String res = doPost("http://open.teamapp.example/api/Approvals/nonstandard_update?", requstParams);
		LogUtils.d(TAG, "[updateFormNonstandardStatus]" + res);
		JSONObject jsonObj = new JSONObject(res);
		FormNonstandardRecordBuilder bld = new FormNonstandardRecordBuilder();
		return (FormNonstandardRecordEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 上传非标审批附件
	 */
	public SystemAttachmentEntity uploadFormNonstandardAttachment(RequestParams requestParams) throws CommException, JSONException {
		// Both approval attachment uploads read the reply with SystemAttachmentBuilder into a
		// SystemAttachmentEntity.
		String res = doPost("http://open.teamapp.example/api/Approvals/upload_nonstandard_attachment?", requestParams);
		LogUtils.d(TAG, "[uploadFormNonstandardAttachment]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SystemAttachmentBuilder bld = new SystemAttachmentBuilder();
		return (SystemAttachmentEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 新建标准审批
	 */
	public FormStandardEntity addFormStandard(RequestParams requstParams) throws CommException, JSONException {
		// Standard-approval creation mirrors addFormNonstandard with FormStandardBuilder and
		// FormStandardEntity.
		String res = doPost("http://open.teamapp.example/api/Approvals/standard_add?", requstParams);
		LogUtils.d(TAG, "[addFormStandard]" + res);
		JSONObject jsonObj = new JSONObject(res);
		FormStandardBuilder bld = new FormStandardBuilder();
		return (FormStandardEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 更新标准审批状态
	 */
	public FormStandardRecordEntity updateFormStandardStatus(RequestParams requstParams) throws CommException, JSONException {
		// Mirrors updateFormNonstandardStatus, returning a FormStandardRecordEntity built by
		// FormStandardRecordBuilder.
		String res = doPost("http://open.teamapp.example/api/Approvals/standard_update?", requstParams);
		LogUtils.d(TAG, "[FormStandardRecordEntity]" + res);
		JSONObject jsonObj = new JSONObject(res);
		FormStandardRecordBuilder bld = new FormStandardRecordBuilder();
		return (FormStandardRecordEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}

	/**
	 * 上传标准审批附件
	 */
	public SystemAttachmentEntity uploadFormStandardAttachment(RequestParams requestParams) throws CommException, JSONException {
		// Same attachment reading as uploadFormNonstandardAttachment, posted to the
		// standard-approval upload endpoint.
		String res = doPost("http://open.teamapp.example/api/Approvals/upload_standard_attachment?", requestParams);
		LogUtils.d(TAG, "[uploadFormStandardAttachment]" + res);
		JSONObject jsonObj = new JSONObject(res);
		SystemAttachmentBuilder bld = new SystemAttachmentBuilder();
		return (SystemAttachmentEntity) ParserFactory.getParserResultObj(bld, jsonObj);
	}
}
