/*
 * Drives the standard, workflow-based approval screens under Robolectric. A member files a form in
 * a workflow with an attachment and downloads it. The approver passes one form and refuses
 * another, and the passed one appears under handled approvals. The creator sees both outcomes with
 * their progress, and changes one draft to another workflow and deletes a second draft. As in the
 * nonstandard tests, Forms stores and decides forms through the request managers before enter logs
 * in, and open() reaches a form through its manager list by the form's description.
 */
package com.quavidor.bangbang.activity.appcenter.form;

import static com.quavidor.bangbang.AppHost.text;
import static com.quavidor.bangbang.AppHost.click;
import static com.quavidor.bangbang.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormStandardDetailActivity;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormStandardDetailEditActivity;
import com.quavidor.bangbang.entity.FormStandardEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Standard (workflow) approvals. */
@RunWith(RobolectricTestRunner.class)
public class FormStandardTest {
	private final AppHost host = new AppHost();
	private final Forms forms = new Forms();

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void memberFilesAStandardApprovalWithAnAttachmentAndDownloadsIt() throws Exception {
		forms.enter(host, forms.member);
		FormStandardManagerActivity manager = host.open(FormStandardManagerActivity.class);
		// newStandard settles before and after opening the editor, so the circle's workflows are
		// in the spinner when pick looks for one.
		FormStandardDetailEditActivity edit = Forms.newStandard(host, manager);
		Forms.pick(edit, "费用报销");
		type(edit, R.id.form_standard_detail_info_et_description, "出差车费 320 元");
		AppHost.attach(edit, R.id.form_standard_detail_info_annex_layout, "车票");
		click(edit, R.id.ui_header_right_button);
		host.waitFinishing(edit);
		host.settle();
		assertEquals("附件上传成功", AppHost.lastToast());
		List<FormStandardEntity> mine = MainApplication.getInstance().getFormStandardDao().getICreateList(
				forms.memberEid, forms.circle.getId(), 1);
		// The local DAO check confirms that the chosen workflow sent the form straight into
		// progress with the admin as its approver.
		assertEquals(1, mine.size());
		assertEquals("费用报销", mine.get(0).getTitle());
		assertEquals(FormStandardEntity.FormStandardStatus.GOING, mine.get(0).getStatus());
		assertEquals(forms.admin.realName, mine.get(0).getManagerRealName());

		// the manager it was filed from lists the first form, its empty page gone
		assertEquals(View.GONE, manager.findViewById(R.id.common_page).getVisibility());

		FormStandardDetailActivity detail = open(false, "出差车费 320 元");
		// Tapping the attachment area lists the attachments. The row is clicked and the download
		// confirmed.
		click(detail, R.id.form_standard_detail_annex_layout);
		host.idle();
		Forms.clickRow(detail, "receipt.txt");
		AppHost.confirm();
		File saved = Forms.downloaded(mine.get(0).getAttachmentId(), "FormStandard");
		host.waitFor("the download", 30, Forms.exists(saved));
		assertEquals("车票", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	/** Opens the manager (on the "to approve" tab if asked) and the form with that text. */
	private FormStandardDetailActivity open(boolean toApprove, String text) {
		FormStandardManagerActivity manager = host.open(FormStandardManagerActivity.class);
		host.settle();
		// The tab button switches the manager from the user's own forms to those waiting for the
		// user's approval.
		if (toApprove) {
			click(manager, R.id.appcenter_not_add_app);
			host.settle();
		}
		Forms.clickRow(manager, text);
		FormStandardDetailActivity detail = host.follow(manager, FormStandardDetailActivity.class);
		host.settle();
		return detail;
	}

	/**
	 * Reads the status text of the detail header; the assertions compare it with the shown status
	 * labels.
	 */
	private static String status(FormStandardDetailActivity detail) {
		return text(detail, R.id.form_standard_detail_title_tv_status);
	}

	@Test
	public void approverPassesAndRefusesAndTheCreatorSeesIt() {
		forms.fileStandard("请假申请", "周五请假一天");
		forms.fileStandard("费用报销", "打印机墨盒 80 元");
		forms.enter(host, forms.admin);
		FormStandardDetailActivity detail = open(true, "周五请假一天");
		assertEquals("审批中", status(detail));
		click(detail, R.id.form_standard_info_bt_2); // 通过
		AppHost.confirm();
		host.settle();
		assertEquals("已通过", status(detail));

		detail = open(true, "打印机墨盒 80 元");
		click(detail, R.id.form_standard_info_bt_1); // 拒绝
		// Unlike the nonstandard screen, the refuse popup needs the looper to settle before it can
		// be committed.
		host.settle();
		AppHost.commitPopup("");
		assertEquals("请先填写内容", AppHost.lastToast());
		AppHost.commitPopup("本月预算已用完");
		host.settle();
		assertEquals("已拒绝", status(detail));
		// After a decision the operation buttons are hidden, so a decided form cannot be acted on
		// again.
		assertEquals(View.GONE, detail.findViewById(R.id.form_standard_detail_oprator_layout).getVisibility());

		FormStandardManagerActivity manager = host.open(FormStandardManagerActivity.class);
		click(manager, R.id.task_head_bt_more);
		// The more menu opens a popup, and its handled-approvals entry leads to
		// FormStandardOverActivity, where the passed form is listed.
		Forms.clickRow(AppHost.lastPopup().getContentView(), "已处理的审批");
		FormStandardOverActivity handled = host.follow(manager, FormStandardOverActivity.class);
		host.settle();
		Forms.clickRow(handled, "周五请假一天");
		assertEquals("已通过", status(host.follow(handled, FormStandardDetailActivity.class)));
	}

	@Test
	public void creatorSeesTheOutcomesWithTheirProgress() {
		// Forms codes standard decisions as 3 for pass and 4 for refuse. These codes differ from
		// the nonstandard codes 1 and 2.
		forms.decideStandard(forms.fileStandard("请假申请", "周一请假"), 3, "同意，注意交接");
		forms.decideStandard(forms.fileStandard("费用报销", "午餐 50 元"), 4, "不予报销");
		forms.enter(host, forms.member);
		FormStandardDetailActivity detail = open(false, "周一请假");
		assertEquals("已通过", status(detail));
		click(detail, R.id.form_standard_detail_progress_layout);
		host.idle();
		assertTrue(Forms.has(detail.findViewById(R.id.main_tab_frame), "同意，注意交接"));

		detail = open(false, "午餐 50 元");
		assertEquals("已拒绝", status(detail));
		// A refused form shows the decision message in the refuse field of the detail itself.
		assertEquals("不予报销", text(detail, R.id.form_standard_detail_info_tv_refuse));
		click(detail, R.id.form_standard_detail_progress_layout);
		host.idle();
		assertTrue(Forms.has(detail.findViewById(R.id.main_tab_frame), "不予报销"));
	}

	/** A form whose workflow found no approver is a draft; its creator changes the workflow, or deletes it. */
	@Test
	public void creatorModifiesOneDraftIntoAWorkflowAndDeletesAnother() {
		// Both forms are filed in a workflow that the class comment says finds no approver, so
		// they are stored as drafts.
		forms.fileStandard("用章申请", "合同盖章");
		forms.fileStandard("用章申请", "公章外借");
		forms.enter(host, forms.member);
		FormStandardDetailActivity detail = open(false, "合同盖章");
		assertEquals("待提交", status(detail));
		click(detail, R.id.form_standard_info_bt_2); // 修改
		FormStandardDetailEditActivity edit = host.follow(detail, FormStandardDetailEditActivity.class);
		host.settle();
		// The draft is moved to a workflow that has an approver and given a new description. The
		// reopened form is then found by that new text.
		Forms.pick(edit, "请假申请");
		type(edit, R.id.form_standard_detail_info_et_description, "合同盖章，外出半天");
		click(edit, R.id.ui_header_right_text);
		host.waitFinishing(edit);

		detail = open(false, "合同盖章，外出半天");
		assertEquals("审批中", status(detail));
		assertEquals("请假申请", text(detail, R.id.form_standard_detail_title_tv_name));

		detail = open(false, "公章外借");
		click(detail, R.id.form_standard_info_bt_1); // 删除
		// Delete finishes the detail at once. The DAO loop then checks that no form in the
		// member's first page still has the deleted description.
		assertTrue(detail.isFinishing());
		for (FormStandardEntity f : MainApplication.getInstance().getFormStandardDao().getICreateList(
				forms.memberEid, forms.circle.getId(), 1)) {
			assertTrue(!"公章外借".equals(f.getDescription()));
		}
	}
}
