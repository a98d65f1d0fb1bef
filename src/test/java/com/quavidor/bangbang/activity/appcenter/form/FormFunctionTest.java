/*
 * Checks which operations the form helpers offer the employee whose id is stored under
 * "current_employee_id" in preferences, and which labels those operations turn into. For a
 * standard form, the answer comes from the form's status, its creator and the approval steps
 * stored through the record DAO, so each test sets the preference and inserts steps before it
 * asks. For a nonstandard request, the status and the creator id are passed in directly. An empty
 * operation list gives null labels rather than an empty list.
 */
package com.quavidor.bangbang.activity.appcenter.form;

import static com.quavidor.bangbang.activity.appcenter.form.FormNonstandardFunction.FormNonstandardOperatorStatus.OP_DELETE;
import static com.quavidor.bangbang.activity.appcenter.form.FormNonstandardFunction.FormNonstandardOperatorStatus.OP_MODIFY;
import static com.quavidor.bangbang.activity.appcenter.form.FormNonstandardFunction.FormNonstandardOperatorStatus.OP_PASS;
import static com.quavidor.bangbang.activity.appcenter.form.FormNonstandardFunction.FormNonstandardOperatorStatus.OP_REFUSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.entity.FormNonstandardEntity.FormNonstandardStatus;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.lib.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** What a form offers the current employee, by its state and the employee's side. */
@RunWith(RobolectricTestRunner.class)
public class FormFunctionTest {
	/**
	 * Each test gets its own host, which provides the application that the helpers read
	 * preferences from; the host is closed after every test.
	 */
	private final AppHost host = new AppHost();
	private final Application app = host.app();

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Builds an unsaved standard form with the id "form-1". This is the same form id that step()
	 * stores records under, so the helper finds those steps for this form.
	 */
	private FormStandardEntity standard(FormStandardEntity.FormStandardStatus status, String creator) {
		FormStandardEntity f = new FormStandardEntity();
		f.setFormId("form-1");
		f.setStatus(status);
		f.setCreateEmployeeId(creator);
		return f;
	}

	/**
	 * Stores one approval step of "form-1" through the app's record DAO. The test calls it twice
	 * with id 2 to change who the going step waits for.
	 */
	private void step(int id, String manager, FormStandardRecordEntity.FormStandardRecordStatus status) {
		FormStandardRecordEntity r = new FormStandardRecordEntity();
		r.setId(id);
		r.setFormId("form-1");
		r.setManagerEmployeeId(manager);
		r.setStatus(status);
		MainApplication.getInstance().getFormStandardRecordDao().insert(r);
	}

	@Test
	public void aStandardFormIsApprovedOnlyByTheApproverOfItsGoingStepAndEditedOnlyByItsCreatorAsADraft() {
		PreferencesUtils.putString(app, "current_employee_id", "me");
		assertEquals(Arrays.asList(FormStandardFunction.FormStandardOperatorStatus.OP_MODIFY, FormStandardFunction.FormStandardOperatorStatus.OP_DELETE),
				FormStandardFunction.getOperatorStatus(app, standard(FormStandardEntity.FormStandardStatus.WAIT_SUBMIT, "me")));
		// A draft shown to anyone other than its creator offers no operations.
		assertTrue(FormStandardFunction.getOperatorStatus(app, standard(FormStandardEntity.FormStandardStatus.WAIT_SUBMIT, "other")).isEmpty());

		// Step 1 was already passed by the current employee, and step 2 is going for someone else.
		// The next assertion shows that only the going step gives approval rights, not an earlier
		// step.
		step(1, "me", FormStandardRecordEntity.FormStandardRecordStatus.APPROVE_PASS);
		step(2, "boss", FormStandardRecordEntity.FormStandardRecordStatus.GOING);
		assertTrue(FormStandardFunction.getOperatorStatus(app, standard(FormStandardEntity.FormStandardStatus.GOING, "other")).isEmpty());
		// The label assertion below relies on this second row with id 2, which makes the current
		// employee the manager of the going step.
		step(2, "me", FormStandardRecordEntity.FormStandardRecordStatus.GOING);
		assertEquals(Arrays.asList("通过", "拒绝"), FormStandardFunction.getOperatorItem(app,
				FormStandardFunction.getOperatorStatus(app, standard(FormStandardEntity.FormStandardStatus.GOING, "other"))));
		// Once a form is passed, even a non-creator gets nothing.
		assertTrue(FormStandardFunction.getOperatorStatus(app, standard(FormStandardEntity.FormStandardStatus.APPROVE_PASS, "other")).isEmpty());
		assertNull(FormStandardFunction.getOperatorItem(app, Collections.<FormStandardFunction.FormStandardOperatorStatus>emptyList()));
	}

	@Test
	public void aRequestIsApprovedByAnyoneButItsCreatorWhileGoingAndEditedOnlyByItsCreatorAsADraft() {
		PreferencesUtils.putString(app, "current_employee_id", "me");
		// While a request is going, anyone except its creator ("other" here) gets pass and refuse,
		// and the creator gets nothing.
		assertEquals(Arrays.asList(OP_PASS, OP_REFUSE), FormNonstandardFunction.getOperatorStatus(app, FormNonstandardStatus.GOING, "other"));
		assertTrue(FormNonstandardFunction.getOperatorStatus(app, FormNonstandardStatus.GOING, "me").isEmpty());
		assertEquals(Arrays.asList(OP_MODIFY, OP_DELETE), FormNonstandardFunction.getOperatorStatus(app, FormNonstandardStatus.WAIT_SUBMIT, "me"));
		assertTrue(FormNonstandardFunction.getOperatorStatus(app, FormNonstandardStatus.WAIT_SUBMIT, "other").isEmpty());
		// A refused request offers no operations, even to a non-creator.
		assertTrue(FormNonstandardFunction.getOperatorStatus(app, FormNonstandardStatus.APPROVE_REFUSE, "other").isEmpty());
		assertEquals(Arrays.asList("修改", "删除"), FormNonstandardFunction.getOperatorItem(app, Arrays.asList(OP_MODIFY, OP_DELETE)));
	}
}
