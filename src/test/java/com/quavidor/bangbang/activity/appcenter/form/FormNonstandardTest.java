/*
 * Drives the nonstandard request screens end to end under Robolectric. A member files a request to
 * an approver chosen in the member picker and then downloads its attachment. A draft gets an
 * approver, the approver passes or refuses, and the creator reads each outcome and its progress.
 * Setup that is not under test, such as filing and deciding, goes through Forms, which calls the
 * request managers directly. Only after that does the test log in with enter, so the screens load
 * requests that are already stored. Each navigation is followed by settle, follow or waitFinishing
 * before the next screen is read.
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
import com.quavidor.bangbang.activity.appcenter.form.detail.FormNonstandardDetailActivity;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormNonstandardDetailEditActivity;
import com.quavidor.bangbang.entity.FormNonstandardEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Nonstandard requests (the member picks the approver). */
@RunWith(RobolectricTestRunner.class)
public class FormNonstandardTest {
	private final AppHost host = new AppHost();
	/**
	 * A fresh Forms per test creates the admin, the member and their circle, so no test sees
	 * another test's requests.
	 */
	private final Forms forms = new Forms();

	@After
	public void tearDown() {
		host.close();
	}

	/** Opens the manager (on the "to approve" tab if asked) and the request with that text. */
	private FormNonstandardDetailActivity open(boolean toApprove, String text) {
		FormNonstandardManagerActivity manager = host.open(FormNonstandardManagerActivity.class);
		host.settle();
		// The manager opens on the requests the user created. Clicking this button switches it to
		// the requests waiting for the user's approval.
		if (toApprove) {
			click(manager, R.id.appcenter_not_add_app);
			host.settle();
		}
		// clickRow matches a row's full text exactly, so the text passed in must equal one whole
		// field of the row.
		Forms.clickRow(manager, text);
		FormNonstandardDetailActivity detail = host.follow(manager, FormNonstandardDetailActivity.class);
		host.settle();
		return detail;
	}

	@Test
	public void memberAsksAPickedApproverWithAnAttachmentAndDownloadsIt() throws Exception {
		// Logging in must come before opening the manager, because the manager reads the logged-in
		// employee.
		forms.enter(host, forms.member);
		FormNonstandardManagerActivity manager = host.open(FormNonstandardManagerActivity.class);
		host.settle();
		click(manager, R.id.task_head_bt_add);
		FormNonstandardDetailEditActivity edit = host.follow(manager, FormNonstandardDetailEditActivity.class);
		type(edit, R.id.form_nonstandard_detail_info_et_title, "申请新电脑");
		type(edit, R.id.form_nonstandard_detail_info_et_description, "旧电脑已用五年");
		// Robolectric does not pass a started activity's result back by itself. pickApprover hands
		// the picker's result to the editor, which then shows the approver's name.
		Forms.pickApprover(host, edit, forms.admin.realName);
		assertEquals(forms.admin.realName, text(edit, R.id.form_nonstandard_detail_info_tv_user));
		AppHost.attach(edit, R.id.form_nonstandard_detail_info_annex_layout, "报价单");
		click(edit, R.id.ui_header_right_button);
		// The editor must finish, and the upload must settle, before the last toast reports the
		// attachment upload.
		host.waitFinishing(edit);
		host.settle();
		assertEquals("附件上传成功", AppHost.lastToast());

		// the manager it was filed from lists the first request, its empty page gone
		assertEquals(View.GONE, manager.findViewById(R.id.common_page).getVisibility());

		FormNonstandardDetailActivity detail = open(false, "旧电脑已用五年");
		assertEquals("审批中", text(detail, R.id.ui_form_nonstandard_detail_title_tv_status));
		assertEquals(forms.admin.realName, text(detail, R.id.form_nonstandard_detail_info_tv_user));
		// The attachment is listed under the name receipt.txt. Its content is the text given to
		// attach, which the download check compares.
		assertEquals("receipt.txt", text(detail, R.id.form_nonstandard_detail_annex));
		click(detail, R.id.form_nonstandard_detail_annex);
		AppHost.confirm();
		// The request is read back from the local DAO to learn its attachment id, which fixes the
		// folder the detail screen saves the download to.
		FormNonstandardEntity stored = MainApplication.getInstance().getFormNonstandardDao().getICreateList(
				forms.memberEid, forms.circle.getId(), 1).get(0);
		File saved = Forms.downloaded(stored.getAttachmentId(), "FormNonstandard");
		// Polls for up to 30 units of AppHost's timer until the saved file has some bytes.
		host.waitFor("the download", 30, Forms.exists(saved));
		assertEquals("报价单", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void creatorGivesADraftAnApprover() {
		// Filing with false sends an empty manager, so the request is stored without an approver
		// and shows as a draft.
		forms.fileNonstandard("借用投影仪", "周三开会用", false);
		forms.enter(host, forms.member);
		FormNonstandardDetailActivity detail = open(false, "周三开会用");
		assertEquals("待提交", text(detail, R.id.ui_form_nonstandard_detail_title_tv_status));
		// For the creator of a draft this button is modify. For an approver the same button is
		// pass, so its operation depends on the state.
		click(detail, R.id.form_nonstandard_info_bt_2); // 修改
		FormNonstandardDetailEditActivity edit = host.follow(detail, FormNonstandardDetailEditActivity.class);
		Forms.pickApprover(host, edit, forms.admin.realName);
		// A draft is saved with the header's text button, not the right button used when filing a
		// new request.
		click(edit, R.id.ui_header_right_text);
		host.waitFinishing(edit);

		// The request is reopened from the manager so the status is read from the refreshed list
		// rather than from the old detail screen.
		detail = open(false, "周三开会用");
		assertEquals("审批中", text(detail, R.id.ui_form_nonstandard_detail_title_tv_status));
		assertEquals(forms.admin.realName, text(detail, R.id.form_nonstandard_detail_info_tv_user));
	}

	@Test
	public void approverPassesOneAndRefusesAnother() {
		forms.fileNonstandard("团建", "周五下午团建", true);
		forms.fileNonstandard("加班", "周六加班", true);
		forms.enter(host, forms.admin);
		FormNonstandardDetailActivity detail = open(true, "周五下午团建");
		click(detail, R.id.form_nonstandard_info_bt_2); // 通过
		AppHost.confirm();
		host.settle();
		assertEquals("已通过", text(detail, R.id.ui_form_nonstandard_detail_title_tv_status));

		detail = open(true, "周六加班");
		click(detail, R.id.form_nonstandard_info_bt_1); // 拒绝
		// An empty reason is refused with a toast, and the popup accepts the second commit, which
		// has a reason.
		AppHost.commitPopup("");
		assertEquals("请先填写内容", AppHost.lastToast());
		AppHost.commitPopup("本周不需要");
		host.settle();
		assertEquals("已拒绝", text(detail, R.id.ui_form_nonstandard_detail_title_tv_status));
	}

	@Test
	public void creatorSeesTheOutcomesWithTheirProgress() {
		// Forms codes the decisions as 1 for pass and 2 for refuse. Both are made before login, so
		// the member's screens load decided requests.
		forms.decideNonstandard(forms.fileNonstandard("调休", "周一调休", true), 1, "同意调休");
		forms.decideNonstandard(forms.fileNonstandard("报销", "打车费", true), 2, "没有发票");
		forms.enter(host, forms.member);
		FormNonstandardDetailActivity detail = open(false, "周一调休");
		assertEquals("已通过", text(detail, R.id.ui_form_nonstandard_detail_title_tv_status));
		click(detail, R.id.ui_form_nonstandard_detail_tab_progress_layout);
		host.settle();
		assertTrue(Forms.has(detail.findViewById(R.id.ui_form_nonstandard_detail_tab_frame), "同意调休"));

		detail = open(false, "打车费");
		assertEquals("已拒绝", text(detail, R.id.ui_form_nonstandard_detail_title_tv_status));
		click(detail, R.id.ui_form_nonstandard_detail_tab_progress_layout);
		host.settle();
		assertTrue(Forms.has(detail.findViewById(R.id.ui_form_nonstandard_detail_tab_frame), "没有发票"));
		// Once the progress is stored, the reason and the completion text show on the detail.
		assertEquals("没有发票", text(open(false, "打车费"), R.id.form_nonstandard_detail_info_tv_refuse));
		assertEquals("同意调休", text(open(false, "周一调休"), R.id.form_nonstandard_detail_info_tv_refuse));
	}
}
