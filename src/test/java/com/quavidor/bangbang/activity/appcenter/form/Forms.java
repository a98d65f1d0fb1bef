/*
 * Shared fixture for the form tests. The constructor creates an admin and a member, a circle of
 * the admin's that includes the member, and both employee ids in that circle. The file and decide
 * methods act as the other party by calling the request managers directly, each with a fresh
 * token-only parameter set. The static helpers work the screens: they find and click list rows by
 * exact text, pick a workflow or an approver, and locate downloaded attachments. Tests construct
 * Forms, file and decide what they need, then call enter, so the screens load that state after
 * login.
 */
package com.quavidor.bangbang.activity.appcenter.form;

import static org.junit.Assert.assertTrue;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.form.detail.FormStandardDetailEditActivity;
import com.quavidor.bangbang.activity.common.CommonContactActivity;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.WorkflowEntity;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.lib.entity.SpinnerItem;
import com.quavidor.lib.net.util.RequestParams;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The two sides of the approval jobs: a company circle (the stand-in's workflows are set up for
 * company circles) and what the other party does through the app's request managers.
 */
class Forms {
	/**
	 * Both accounts are created in field initialisers, which run before the constructor body, so
	 * circleOf can use them.
	 */
	final AppHost.Account admin = AppHost.newAccount("王总");
	final AppHost.Account member = AppHost.newAccount("小李");
	final GroupEntity circle;
	final String adminEid;
	final String memberEid;

	/** The admin's company circle (type 1) with the member in it. */
	Forms() {
		this(1);
	}

	/** The admin's circle of that type (1 company, 2 department, ...) with the member in it. */
	Forms(int circleType) {
		circle = AppHost.circleOf(admin, "审批圈", circleType, member);
		// Employee ids belong to one circle, so they are fetched after it exists. They fill the
		// creator, manager and updater fields of every request.
		adminEid = AppHost.employeeOnServer(admin, circle).getEmployeeId();
		memberEid = AppHost.employeeOnServer(member, circle).getEmployeeId();
	}

	/** Logs in through the login screen and waits until the main screen knows the employee id. */
	void enter(AppHost host, AppHost.Account account) {
		host.loginTo(circle, account);
		host.settle();
	}

	/**
	 * Each call builds a new parameter set holding only the token, so keys from an earlier request
	 * never carry over.
	 */
	private RequestParams params() {
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		return p;
	}

	/** The member files a standard approval in the named workflow. */
	FormStandardEntity fileStandard(String workflow, String description) {
		try {
			RequestParams p = params();
			p.put("user_guid", AppHost.userOnServer(member).getUid());
			p.put("company_no", circle.getId() + "");
			String flow = null;
			// Every workflow is checked, so the last one with a matching title wins. If no title
			// matches, flow stays null when it is sent.
			for (Object o : (java.util.List<?>) new DoGetRequestManager().getWorkflowList(p)) {
				if (((WorkflowEntity) o).getTitle().equals(workflow)) {
					flow = ((WorkflowEntity) o).getFlowId();
				}
			}
			p = params();
			p.put("company_no", circle.getId() + "");
			p.put("title", workflow);
			p.put("description", description);
			p.put("flow_guid", flow);
			p.put("created_by", memberEid);
			p.put("create_realname", member.realName);
			FormStandardEntity f = new DoPostRequestManager().addFormStandard(p);
			// The server's message becomes the assertion text, so a refused filing explains
			// itself.
			assertTrue(f.getMessage(), f.isOk());
			return f;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The admin passes (3) or refuses (4) the step of the form waiting for the admin. */
	@SuppressWarnings("unchecked")
	void decideStandard(FormStandardEntity f, int status, String message) {
		try {
			RequestParams p = params();
			p.put("form_guid", f.getFormId());
			// Only the first page, of up to ten records, is searched for the admin's step.
			p.put("status", "-1");
			p.put("page_index", "1");
			p.put("page_size", "10");
			JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>> records =
					(JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>>) new DoGetRequestManager().getFormStandardRecordList(p);
			for (FormStandardRecordEntity r : records.getData().getList()) {
				// Only the first record that is assigned to the admin and still going is decided.
				// The method returns after that one decision.
				if (r.getManagerEmployeeId().equals(adminEid) && r.getStatus() == FormStandardRecordEntity.FormStandardRecordStatus.GOING) {
					p = params();
					p.put("record_id", r.getId() + "");
					p.put("form_guid", f.getFormId());
					p.put("status", status + "");
					p.put("message", message);
					p.put("update_by", adminEid);
					assertTrue(new DoPostRequestManager().updateFormStandardStatus(p).isOk());
					return;
				}
			}
			// AssertionError is an Error, not an Exception, so the catch below lets it through
			// unwrapped.
			throw new AssertionError("no step of " + f.getTitle() + " waits for the admin");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The member asks the admin (or, with no approver, leaves a draft). */
	FormNonstandardEntity fileNonstandard(String title, String description, boolean toAdmin) {
		try {
			RequestParams p = params();
			p.put("company_no", circle.getId() + "");
			p.put("title", title);
			p.put("description", description);
			// An empty manager and realname leave the request without an approver, which the tests
			// read as a draft.
			p.put("manager", toAdmin ? adminEid : "");
			p.put("manager_realname", toAdmin ? admin.realName : "");
			p.put("created_by", memberEid);
			p.put("create_realname", member.realName);
			FormNonstandardEntity f = new DoPostRequestManager().addFormNonstandard(p);
			assertTrue(f.getMessage(), f.isOk());
			return f;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The admin passes (1) or refuses (2) the member's request. */
	void decideNonstandard(FormNonstandardEntity f, int status, String message) {
		try {
			RequestParams p = params();
			p.put("form_guid", f.getFormId());
			p.put("status", status + "");
			p.put("message", message);
			p.put("updated_by", adminEid);
			assertTrue(new DoPostRequestManager().updateFormNonstandardStatus(p).isOk());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the shown list row that has a text `text`. */
	static void clickRow(Activity activity, String text) {
		// Searches the whole window, including every list in it.
		clickRow(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Rows are built anew with getView(i, null, list), not taken from the screen. Only the first
	 * row whose text matches is clicked. If the row has no click listener of its own, performClick
	 * returns false and the list's item click fires with that row's position and id.
	 */
	static void clickRow(View root, String text) {
		ListView list = shownList(root, text);
		if (list == null) {
			throw new AssertionError("no row " + text);
		}
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (has(row, text)) {
				if (!row.performClick()) {
					list.performItemClick(row, i, adapter.getItemId(i));
				}
				return;
			}
		}
	}

	/**
	 * Depth-first search that checks a list before its children and returns the first shown
	 * ListView with a matching row. A list with a null adapter is skipped.
	 */
	private static ListView shownList(View v, String text) {
		if (v instanceof ListView && v.isShown()) {
			ListAdapter adapter = ((ListView) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (has(adapter.getView(i, null, (ListView) v), text)) {
					return (ListView) v;
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = shownList(((ViewGroup) v).getChildAt(i), text);
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/**
	 * True when this view or any view below it is a TextView whose whole text equals the given
	 * text. A partial match does not count.
	 */
	static boolean has(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Opens the standard editor from the manager's "+" and waits for the circle's workflows. */
	static FormStandardDetailEditActivity newStandard(AppHost host) {
		return newStandard(host, host.open(FormStandardManagerActivity.class));
	}

	/**
	 * The first settle lets the manager load before add is clicked. The second lets the editor
	 * fill its workflow spinner.
	 */
	static FormStandardDetailEditActivity newStandard(AppHost host, FormStandardManagerActivity manager) {
		host.settle();
		AppHost.click(manager, R.id.task_head_bt_add);
		FormStandardDetailEditActivity edit = host.follow(manager, FormStandardDetailEditActivity.class);
		host.settle();
		return edit;
	}

	/**
	 * Selects the first spinner item whose text equals the workflow name. It fails when none does.
	 */
	static void pick(FormStandardDetailEditActivity edit, String workflow) {
		Spinner spinner = (Spinner) edit.findViewById(R.id.form_standard_detail_info_sp_workflow);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((SpinnerItem) spinner.getItemAtPosition(i)).getText().equals(workflow)) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no workflow " + workflow);
	}

	/** Where the detail screens save the attachment `id` (a ".txt"). */
	static File downloaded(int id, String folder) {
		// For example, id 12 in folder "FormStandard" gives
		// mDownloadPath/attachment/FormStandard/12/12.txt.
		return new File(MainApplication.mDownloadPath + "/attachment/" + folder + "/" + id + "/" + id + ".txt");
	}

	static Callable<Boolean> exists(final File file) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// File.length() is 0 for a missing file, so this is true only once the file exists
				// with some content.
				return file.length() > 0;
			}
		};
	}

	/** Taps the editor's approver row, then the member `name` in the member picker, as its result comes back. */
	static void pickApprover(AppHost host, Activity edit, String name) {
		AppHost.click(edit, R.id.form_nonstandard_detail_info_user_layout);
		// The intent is taken before follow, so the original request is at hand when the picker's
		// result is routed back.
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(edit).getNextStartedActivityForResult();
		CommonContactActivity picker = host.follow(edit, CommonContactActivity.class);
		host.settle();
		clickRow(picker, name);
		ShadowActivity shadow = Shadows.shadowOf(picker);
		// Hands the picker's result code and data to the editor, as the platform would when the
		// picker finishes.
		Shadows.shadowOf(edit).receiveResult(asked.intent, shadow.getResultCode(), shadow.getResultIntent());
	}
}
