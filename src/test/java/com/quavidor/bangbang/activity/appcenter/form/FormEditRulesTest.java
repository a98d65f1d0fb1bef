/*
 * Opens the standard and nonstandard form editors and saves them in states each check should
 * refuse, then asserts the toast the editor shows and, where it applies, that the editor stays
 * open. Forms sets up the circle, the member who logs in and any filed forms. Each test fills in
 * just enough fields to get past the earlier checks, so the toast it asserts comes from the check
 * it targets.
 */
package com.quavidor.bangbang.activity.appcenter.form;

import static com.quavidor.bangbang.AppHost.click;
import static com.quavidor.bangbang.AppHost.lastToast;
import static com.quavidor.bangbang.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormNonstandardDetailActivity;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormNonstandardDetailEditActivity;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormStandardDetailActivity;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormStandardDetailEditActivity;
import com.quavidor.lib.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;

/** The form editors' checks: what they refuse before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class FormEditRulesTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Blanking the stored employee id makes the approver check fail. The fields that are checked
	 * before it are filled in first, so that this check is the one reached.
	 */
	private void forgetEmployeeId() {
		PreferencesUtils.putString(host.app(), "current_employee_id", "");
	}

	@Test
	public void standardEditorWantsADescriptionAndAKnownCreator() {
		Forms forms = new Forms();
		forms.enter(host, forms.member);
		FormStandardDetailEditActivity edit = Forms.newStandard(host);
		// Saving an empty new form stops at the first check, the missing description.
		click(edit, R.id.ui_header_right_button);
		assertEquals("请填写审批内容", lastToast());
		type(edit, R.id.form_standard_detail_info_et_description, "请假一天");
		forgetEmployeeId();
		click(edit, R.id.ui_header_right_button);
		assertEquals("请选择审批人", lastToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void standardEditorWantsAnActiveWorkflow() {
		Forms forms = new Forms(2); // a department circle: its only workflow is switched off
		forms.enter(host, forms.member);
		FormStandardDetailEditActivity edit = Forms.newStandard(host);
		type(edit, R.id.form_standard_detail_info_et_description, "采购纸张");
		click(edit, R.id.ui_header_right_button);
		// With a description entered, this circle's setup makes the editor refuse the save with
		// this toast.
		assertEquals("请填写审批标题", lastToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void standardEditorClosesInACircleWithoutWorkflows() {
		Forms forms = new Forms(4); // an interest group: no workflows set up
		forms.enter(host, forms.member);
		FormStandardDetailEditActivity edit = Forms.newStandard(host);
		// Here the editor shows the toast and finishes as soon as it opens, without any save.
		assertEquals("无法新建审批,请管理员先到帮帮Web端设置流程！", lastToast());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void nonstandardEditorWantsATitleADescriptionAndAKnownCreator() {
		Forms forms = new Forms();
		forms.enter(host, forms.member);
		// The manager's add button opens a new nonstandard editor. Its checks run in this order:
		// title, then description, then approver.
		FormNonstandardManagerActivity manager = host.open(FormNonstandardManagerActivity.class);
		click(manager, R.id.task_head_bt_add);
		FormNonstandardDetailEditActivity edit = host.follow(manager, FormNonstandardDetailEditActivity.class);
		click(edit, R.id.ui_header_right_button);
		assertEquals("请填写申请标题", lastToast());
		type(edit, R.id.form_nonstandard_detail_info_et_title, "借车");
		click(edit, R.id.ui_header_right_button);
		assertEquals("请填写申请内容", lastToast());
		type(edit, R.id.form_nonstandard_detail_info_et_description, "去机场接客户");
		forgetEmployeeId();
		click(edit, R.id.ui_header_right_button);
		assertEquals("请选择审批人", lastToast());
		assertFalse(edit.isFinishing());
	}

	/**
	 * Opens an editor directly with type 1 and the given form as the entity extra, without going
	 * through a list or detail screen.
	 */
	private <T extends android.app.Activity> T editor(Class<T> cls, Serializable form) {
		return host.open(cls, new Intent(host.app(), cls).putExtra("type", 1).putExtra("entity", form));
	}

	@Test
	public void editorsRefuseAnUnchangedDraftAndAFormUnderWay() {
		Forms forms = new Forms();
		forms.fileStandard("用章申请", "合同盖章");
		forms.fileNonstandard("借用投影仪", "周三开会用", false);
		forms.enter(host, forms.member);
		FormStandardManagerActivity standards = host.open(FormStandardManagerActivity.class);
		host.settle();
		// Rows are found by their text. The detail screen's second button is the edit button.
		Forms.clickRow(standards, "合同盖章");
		FormStandardDetailActivity standard = host.follow(standards, FormStandardDetailActivity.class);
		click(standard, R.id.form_standard_info_bt_2); // 修改
		FormStandardDetailEditActivity edit = host.follow(standard, FormStandardDetailEditActivity.class);
		// Lets the editor load the form before saving, so the no-change check compares against the
		// loaded values.
		host.settle();
		click(edit, R.id.ui_header_right_text);
		assertEquals("流程审批没有修改，无需提交", lastToast());

		FormNonstandardManagerActivity requests = host.open(FormNonstandardManagerActivity.class);
		host.settle();
		Forms.clickRow(requests, "周三开会用");
		FormNonstandardDetailActivity request = host.follow(requests, FormNonstandardDetailActivity.class);
		click(request, R.id.form_nonstandard_info_bt_2); // 修改
		FormNonstandardDetailEditActivity edit2 = host.follow(request, FormNonstandardDetailEditActivity.class);
		click(edit2, R.id.ui_header_right_text);
		assertEquals("工作请示没有修改，无需提交", lastToast());

		// Newly filed forms opened straight into an editor are refused with a "cannot modify"
		// toast. For the nonstandard form this happens with the flag set to true.
		click(editor(FormStandardDetailEditActivity.class, forms.fileStandard("请假申请", "请假一天")), R.id.ui_header_right_text);
		assertEquals("无法修改当前流程审批", lastToast());
		click(editor(FormNonstandardDetailEditActivity.class, forms.fileNonstandard("借车", "接客户", true)), R.id.ui_header_right_text);
		assertEquals("无法修改当前工作请示", lastToast());
	}
}
