/*
 * Wraps each server GET endpoint in a method that fetches the response text, parses it as a JSON
 * object and passes it to a parser builder that produces entity objects. Every public method calls
 * doGet, which first marks the request's cache key in Caller's shared request cache as not cached
 * and then performs the GET; doGetByCache does the same with the flag set to true. Single-record
 * endpoints go through ParserFactory.getParserResultObj and cast the result, list endpoints go
 * through getParserResultList, and paged endpoints return the builder's result uncast as Object.
 * isOnline queries a presence endpoint on another host and returns the raw text without parsing.
 * Apart from TAG the class has no fields, so the only state its calls touch is Caller's request
 * cache.
 */
package com.quavidor.bangbang.request;

import com.quavidor.bangbang.entity.AppIdResultEntity;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.NormalResultEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskNumberEntity;
import com.quavidor.bangbang.entity.UpdateVersionEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.parser.AppIdResultBuilder;
import com.quavidor.bangbang.parser.AppItemBuilder;
import com.quavidor.bangbang.parser.ChatUserBuilder;
import com.quavidor.bangbang.parser.DepartmentBuilder;
import com.quavidor.bangbang.parser.DepartmentUserBuilder;
import com.quavidor.bangbang.parser.FormNonstandardPagedListBuilder;
import com.quavidor.bangbang.parser.FormNonstandardRecordPagedListBuilder;
import com.quavidor.bangbang.parser.FormStandardPagedListBuilder;
import com.quavidor.bangbang.parser.FormStandardRecordPagedListBuilder;
import com.quavidor.bangbang.parser.GroupAllBuilder;
import com.quavidor.bangbang.parser.GroupBuilder;
import com.quavidor.bangbang.parser.LoginBuilder;
import com.quavidor.bangbang.parser.NormalResultBuilder;
import com.quavidor.bangbang.parser.NoticeItemBuilder;
import com.quavidor.bangbang.parser.ScheduleTaskIdBuilder;
import com.quavidor.bangbang.parser.ScheduleTaskPagedListBuilder;
import com.quavidor.bangbang.parser.SimpleResultBuilder;
import com.quavidor.bangbang.parser.SimpleResultBuilder2;
import com.quavidor.bangbang.parser.TaskAlertBuilder;
import com.quavidor.bangbang.parser.TaskAttachmentBuilder;
import com.quavidor.bangbang.parser.TaskBuilder;
import com.quavidor.bangbang.parser.TaskCommentBuilder;
import com.quavidor.bangbang.parser.TaskNumBuilder;
import com.quavidor.bangbang.parser.TaskNumBuilder2;
import com.quavidor.bangbang.parser.TaskPagedBuilder;
import com.quavidor.bangbang.parser.TaskRepeatBuilder;
import com.quavidor.bangbang.parser.UpdateVersionBuilder;
import com.quavidor.bangbang.parser.UserBuilder;
import com.quavidor.bangbang.parser.WorkflowBuilder;
import com.quavidor.lib.net.Caller;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.parser.ParserFactory;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直接通过请求接口获取数据的类
 */
public class DoGetRequestManager {

	/**
	 * Log tag for every LogUtils.d call here; each message is a bracketed label followed by the
	 * full raw response body.
	 */
	public static final String TAG = "DoGetRequestManager";

	/**
	 * Uncached GET: records the cache flag as false for this request's key, then returns
	 * Caller.doGet's response text unchanged, passing through any CommException.
	 */
	private String doGet(String url, RequestParams params) throws CommException {
		// The cache key is the bare URL when params is null, otherwise the URL followed by
		// params.toString(); e.g. if params printed as id=7, the key for ".../task_info?" would be
		// ".../task_info?id=7".
		if (params == null) {
			Caller.getRequestCache().setIsCache(url, false);
		} else {
			Caller.getRequestCache().setIsCache(url + params.toString(), false);
		}
		// The flag is recorded before the request, so it is already set for this key when
		// Caller.doGet runs.
		return Caller.doGet(url, params);
	}

	/**
	 * Same as doGet but records the flag as true; the same url and params build the same key, so
	 * whichever of the two ran last decides the flag for that key.
	 */
	private String doGetByCache(String url, RequestParams params) throws CommException {
		if (params == null) {
			Caller.getRequestCache().setIsCache(url, true);
		} else {
			Caller.getRequestCache().setIsCache(url + params.toString(), true);
		}
		return Caller.doGet(url, params);
	}

	/**
	 * 用户登录
	 * @param params
	 * @return
	 */
	public UserInfoEntity loginServer(RequestParams params) throws CommException, JSONException {
		// Each endpoint URL here ends with "?" except the version check, so the cache key is the
		// path with the printed params right after it.
		String url = "http://open.taskhub.example/api/Users/login?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[loginServer]" + response);
		// The JSONObject constructor throws JSONException if the body is not a JSON object, so a
		// non-JSON error page surfaces as JSONException rather than CommException.
		JSONObject obj = new JSONObject(response);
		// LoginBuilder turns the JSON into the result; if it produced any type other than
		// UserInfoEntity, the cast would throw ClassCastException.
		UserInfoEntity result = (UserInfoEntity) ParserFactory.getParserResultObj(new LoginBuilder(), obj);
		return result;
	}

	/**
	 * 获取我的应用列表
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public List<Object> getMyAppItemList(RequestParams params) throws CommException, JSONException {
		// Both app-list methods use AppItemBuilder; this one calls the my_list endpoint,
		// getAllAppItem calls list.
		String url = "http://open.taskhub.example/api/Applications/my_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getMyAppItemList]" + response);
		JSONObject obj = new JSONObject(response);
		// The element type of the returned List<Object> is set by AppItemBuilder, not by the
		// signature.
		List<Object> result = ParserFactory.getParserResultList(new AppItemBuilder(), obj);
		return result;
	}

	/**
	 * Parsing is identical to getMyAppItemList; only the endpoint differs.
	 */
	public List<Object> getAllAppItem(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Applications/list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getAllAppItem]" + response);
		JSONObject obj = new JSONObject(response);
		List<Object> result = ParserFactory.getParserResultList(new AppItemBuilder(), obj);
		return result;
	}

	/**
	 * GroupBuilder serves this method, getGroupListByUser and getGroupInfo; the first two parse a
	 * list, the last a single record.
	 */
	public List<Object> getGroupList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Companies/company_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getGroupList]" + response);
		JSONObject obj = new JSONObject(response);
		List<Object> result = ParserFactory.getParserResultList(new GroupBuilder(), obj);
		return result;
	}
	/**
	 * Differs from getGroupList only in calling the user_companies endpoint.
	 */
	public List<Object> getGroupListByUser(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Companies/user_companies?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getGroupListByUser]" + response);
		JSONObject obj = new JSONObject(response);
		List<Object> result = ParserFactory.getParserResultList(new GroupBuilder(), obj);
		return result;
	}

	/**
	 * Single company record: the same GroupBuilder is used through getParserResultObj and the
	 * result is cast to GroupEntity.
	 */
	public GroupEntity getGroupInfo(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Companies/company_info?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getGroupInfo]" + response);
		JSONObject obj = new JSONObject(response);
		GroupEntity result = (GroupEntity) ParserFactory.getParserResultObj(new GroupBuilder(), obj);
		return result;
	}

	/**
	 * Employee list parsed by UserBuilder, the builder that getGroupAdminInfo and getEmployeeInfo
	 * use for single records.
	 */
	public List<Object> getGroupUserList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Companies/employee_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getGroupUserList]" + response);
		JSONObject obj = new JSONObject(response);
		List<Object> result = ParserFactory.getParserResultList(new UserBuilder(), obj);
		return result;
	}

	/**
	 * Parses the admin record with UserBuilder and casts it to UserInfoEntity; getEmployeeInfo
	 * does the same against employee_info.
	 */
	public UserInfoEntity getGroupAdminInfo(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Companies/company_admin_info?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getGroupAdminInfo]" + response);
		JSONObject obj = new JSONObject(response);
		UserInfoEntity result = (UserInfoEntity) ParserFactory.getParserResultObj(new UserBuilder(), obj);
		return result;
	}

	/**
	 * Same parsing as getGroupAdminInfo; only the endpoint differs.
	 */
	public UserInfoEntity getEmployeeInfo(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Companies/employee_info?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getEmployeeInfo]" + response);
		JSONObject obj = new JSONObject(response);
		UserInfoEntity result = (UserInfoEntity) ParserFactory.getParserResultObj(new UserBuilder(), obj);
		return result;
	}

	/**
	 * 获取公司部门列表
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public List<Object> getDepartmentList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Companies/company_department?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getDepartmentList]" + response);
		JSONObject obj = new JSONObject(response);
		// Each list item is built by DepartmentBuilder.
		List<Object> result = ParserFactory.getParserResultList(new DepartmentBuilder(), obj);
		return result;
	}

	/**
	 * 获取公司所有部门及所属人员列表
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public List<Object> getDepartmentUserList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Companies/all_department_member_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getDepartmentUserList]" + response);
		JSONObject obj = new JSONObject(response);
		// DepartmentUserBuilder parses the combined department-and-member response into the list.
		List<Object> result = ParserFactory.getParserResultList(new DepartmentUserBuilder(), obj);
		return result;
	}

	public UpdateVersionEntity updataVersion(RequestParams params) throws CommException, JSONException {
		// This URL has no trailing "?", unlike the others here; its cache key is still the URL
		// followed by params.toString().
		String url = "http://open.taskhub.example/api/Helps/version";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[updataVersion]" + response);
		JSONObject obj = new JSONObject(response);
		// UpdateVersionBuilder yields the single record cast to UpdateVersionEntity.
		UpdateVersionEntity result = (UpdateVersionEntity) ParserFactory.getParserResultObj(
				new UpdateVersionBuilder(), obj);
		return result;
	}

	/**
	 * 获取任务应用中心ID
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public SimpleResultEntity getTaskAppId(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Tasks/task_app_guid?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getTaskAppId]" + response);
		JSONObject obj = new JSONObject(response);
		// Uses SimpleResultBuilder, while getCalenderFinishTime fills the same SimpleResultEntity
		// type through SimpleResultBuilder2.
		SimpleResultEntity result = (SimpleResultEntity) ParserFactory.getParserResultObj(
				new SimpleResultBuilder(), obj);
		return result;
	}

	/**
	 * 获取任务列表
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public Object getTaskList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Tasks/task_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getTaskList]" + response);
		JSONObject obj = new JSONObject(response);
		// Returned as Object with no cast; the concrete paged type is whatever TaskPagedBuilder
		// produces.
		Object result = ParserFactory.getParserResultObj(new TaskPagedBuilder(), obj);
		return result;
	}

	/**
	 * 获取任务详情
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public TaskEntity getTaskDetail(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Tasks/task_info?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getTaskDetail]" + response);
		JSONObject obj = new JSONObject(response);
		// TaskBuilder builds the one task record cast to TaskEntity.
		TaskEntity result = (TaskEntity) ParserFactory.getParserResultObj(new TaskBuilder(), obj);
		return result;
	}

	/**
	 * 获取任务评论列表
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public List<Object> getTaskCommentList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Tasks/comment_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getTaskCommentList]" + response);
		JSONObject obj = new JSONObject(response);
		// Each comment in the list is built by TaskCommentBuilder.
		List<Object> result = ParserFactory.getParserResultList(new TaskCommentBuilder(), obj);
		return result;
	}

	/**
	 * 获取任务附件列表
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public List<Object> getTaskAttachmentList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Tasks/attachment_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getTaskAttachmentList]" + response);
		JSONObject obj = new JSONObject(response);
		// Each attachment in the list is built by TaskAttachmentBuilder.
		List<Object> result = ParserFactory.getParserResultList(new TaskAttachmentBuilder(), obj);
		return result;
	}

	/**
	 * 获取日程应用中心AppID
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public AppIdResultEntity getScheduleAPPID(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Calendars/calendar_app_guid?";
		String response = doGet(url, params);
		// Logs under the label "[getAPPID]" rather than the method name, so that is the text to
		// search for in logs.
		LogUtils.d(TAG, "[getAPPID]" + response);
		JSONObject obj = new JSONObject(response);
		// AppIdResultBuilder yields the record cast to AppIdResultEntity.
		AppIdResultEntity result = (AppIdResultEntity) ParserFactory.getParserResultObj(new AppIdResultBuilder(), obj);
		return result;
	}

	/**
	 * Alert dates come from the Tasks alertdate_list endpoint and are parsed item by item by
	 * TaskAlertBuilder.
	 */
	public List<Object> getAlertDateList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Tasks/alertdate_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getAlertDateList]" + response);
		JSONObject obj = new JSONObject(response);
		List<Object> result = ParserFactory.getParserResultList(new TaskAlertBuilder(), obj);
		return result;
	}

	/**
	 * 获取聊天用户相关信息
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public ChatUserEntity getUserInfoByXmppId(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Users/user_info?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getUserInfoByXmppId]" + response);
		JSONObject obj = new JSONObject(response);
		// ChatUserBuilder yields the record cast to ChatUserEntity; which user is looked up
		// depends only on what the caller puts in params.
		ChatUserEntity result = (ChatUserEntity) ParserFactory.getParserResultObj(new ChatUserBuilder(), obj);
		return result;
	}

	/**
	 * 获取日程任务列表
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public Object getScheduleTaskList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Calendars/list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getScheduleTaskList]" + response);
		JSONObject obj = new JSONObject(response);
		// Paged result returned as uncast Object, built by ScheduleTaskPagedListBuilder.
		Object result = ParserFactory.getParserResultObj(new ScheduleTaskPagedListBuilder(), obj);
		return result;
	}

	/**
	 * 获取日程提醒时间重复类别数据
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public Object getScheduleTaskRepeatType(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Calendars/repeat_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getScheduleTaskRepeatType]" + response);
		JSONObject obj = new JSONObject(response);
		// Declared Object, but the value is the List<Object> from getParserResultList, so a caller
		// can cast it to List.
		Object result = ParserFactory.getParserResultList(new TaskRepeatBuilder(), obj);
		return result;
	}
	/**
	 * 获取--未完成任务的数量
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public TaskNumberEntity getTaskTotalNum(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Tasks/unfinished_count?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getTaskTotalNum]" + response);
		JSONObject obj = new JSONObject(response);
		// Uses TaskNumBuilder2, while getCalenderTotalNum uses TaskNumBuilder; both results are
		// cast to TaskNumberEntity.
		TaskNumberEntity result = (TaskNumberEntity) ParserFactory.getParserResultObj(new TaskNumBuilder2(), obj);
		return result;
	}
	
	/**
	 * 获取--日程所有的数量
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public TaskNumberEntity getCalenderTotalNum(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Calendars/get_count?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getCalenderTotalNum]" + response);
		JSONObject obj = new JSONObject(response);
		// TaskNumBuilder builds the count record for the calendar endpoint.
		TaskNumberEntity result = (TaskNumberEntity) ParserFactory.getParserResultObj(new TaskNumBuilder(), obj);
		return result;
	}
	
	/**
	 * 获取公司列表
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public List<Object> getGroupAllCompanies(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Companies/user_all_companies?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getGroupAllCompanies]" + response);
		JSONObject obj = new JSONObject(response);
		// GroupAllBuilder parses each company entry, a different builder from the GroupBuilder
		// used by the other company lists.
		List<Object> result = ParserFactory.getParserResultList(new GroupAllBuilder(), obj);
		return result;
	}
	/**
	 * 获取--日程的完成时间
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public SimpleResultEntity getCalenderFinishTime(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Calendars/get_finishdates?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getCalenderFinishTime]" + response);
		JSONObject obj = new JSONObject(response);
		// SimpleResultBuilder2 builds the finish-date result, cast to SimpleResultEntity.
		SimpleResultEntity result = (SimpleResultEntity) ParserFactory.getParserResultObj(new SimpleResultBuilder2(), obj);
		return result;
	}
	
	/**
	 * The one method that does no JSON parsing: it returns the raw response text and so declares
	 * only CommException.
	 */
	public String isOnline(RequestParams params) throws CommException {
		// Host and port differ from the other endpoints, and the URL already carries type=xml and
		// ends in "&", so the printed params follow that query and become part of the cache key.
		String url = "http://im.taskhub.example:9090/plugins/presence/status?type=xml&";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[isOnline]" + response);
		return response;
	}

	/**
	 * 获取公司公告列表
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public List<Object> getGroupNoticeList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Notices/notice_list?";
		String response = doGet(url, params);
		// Logs under the label "[getNoticeList]", not the method name.
		LogUtils.d(TAG, "[getNoticeList]" + response);
		JSONObject obj = new JSONObject(response);
		List<Object> result = ParserFactory.getParserResultList(new NoticeItemBuilder(), obj);
		return result;
	}

	/**
	 * 获取日程事件ID列表
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public List<Object> getScheduleTaskId(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Calendars/event_id_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getScheduleTaskId]" + response);
		JSONObject obj = new JSONObject(response);
		// Each event id entry is built by ScheduleTaskIdBuilder.
		List<Object> result = ParserFactory.getParserResultList(new ScheduleTaskIdBuilder(), obj);
		return result;
	}

	/**
	 * 获取日程事件总数
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public NormalResultEntity getScheduleTotalCount(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Calendars/event_count?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getScheduleTotalCount]" + response);
		JSONObject obj = new JSONObject(response);
		// NormalResultBuilder builds the count result, cast to NormalResultEntity.
		NormalResultEntity result = (NormalResultEntity) ParserFactory.getParserResultObj(new NormalResultBuilder(), obj);
		return result;
	}
	
	/**
	 * The approval-list methods each return an uncast Object from a paged builder; this one uses
	 * FormNonstandardPagedListBuilder on the nonstandard_list endpoint.
	 */
	public Object getFormNonstandardList(RequestParams params) throws CommException, JSONException{
		String url = "http://open.taskhub.example/api/Approvals/nonstandard_list?";
		String response = doGet(url,params);
		LogUtils.d(TAG, "[getFormNonstandardList]" + response);
		JSONObject obj = new JSONObject(response);
		Object result = ParserFactory.getParserResultObj(new FormNonstandardPagedListBuilder(), obj);
		return result;
	}
	
	/**
	 * Record list for nonstandard forms, paged by FormNonstandardRecordPagedListBuilder.
	 */
	public Object getFormNonstandardRecordList(RequestParams params) throws CommException, JSONException{
		String url = "http://open.taskhub.example/api/Approvals/nonstandard_record_list?";
		String response = doGet(url,params);
		LogUtils.d(TAG, "[getFormNonstandardRecordList]" + response);
		JSONObject obj = new JSONObject(response);
		Object result = ParserFactory.getParserResultObj(new FormNonstandardRecordPagedListBuilder(), obj);
		return result;
	}

	/**
	 * Standard form list, paged by FormStandardPagedListBuilder, the same builder as
	 * getFormStandardApprovedList.
	 */
	public Object getFormStandardList(RequestParams params) throws CommException, JSONException{
		String url = "http://open.taskhub.example/api/Approvals/standard_list?";
		String response = doGet(url,params);
		LogUtils.d(TAG, "[getFormStandardList]" + response);
		JSONObject obj = new JSONObject(response);
		Object result = ParserFactory.getParserResultObj(new FormStandardPagedListBuilder(), obj);
		return result;
	}
	/**
	 * Same builder as getFormStandardList against the approvaled_standard_list endpoint; it also
	 * logs under "[getFormStandardList]", so only the response content separates the two in logs.
	 */
	public Object getFormStandardApprovedList(RequestParams params) throws CommException, JSONException{
		String url = "http://open.taskhub.example/api/Approvals/approvaled_standard_list?";
		String response = doGet(url,params);
		LogUtils.d(TAG, "[getFormStandardList]" + response);
		JSONObject obj = new JSONObject(response);
		Object result = ParserFactory.getParserResultObj(new FormStandardPagedListBuilder(), obj);
		return result;
	}
	/**
	 * 获取标准表单审批记录
	 * @param params
	 * @return
	 * @throws CommException
	 * @throws JSONException
	 */
	public Object getFormStandardRecordList(RequestParams params) throws CommException, JSONException{
		String url = "http://open.taskhub.example/api/Approvals/standard_record_list?";
		String response = doGet(url,params);
		LogUtils.d(TAG, "[getFormStandardRecordList]" + response);
		JSONObject obj = new JSONObject(response);
		// FormStandardRecordPagedListBuilder produces the paged record result, returned uncast.
		Object result = ParserFactory.getParserResultObj(new FormStandardRecordPagedListBuilder(), obj);
		return result;
	}	
	/**
	 * Declared Object but returns the List<Object> built by WorkflowBuilder through
	 * getParserResultList.
	 */
	public Object getWorkflowList(RequestParams params) throws CommException, JSONException {
		String url = "http://open.taskhub.example/api/Approvals/workflow_list?";
		String response = doGet(url, params);
		LogUtils.d(TAG, "[getWorkflowList]" + response);
		JSONObject obj = new JSONObject(response);
		Object result = ParserFactory.getParserResultList(new WorkflowBuilder(), obj);
		return result;
	}
}
