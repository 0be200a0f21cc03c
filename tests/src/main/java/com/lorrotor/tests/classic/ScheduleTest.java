/*
 * Checks the schedule of features: each add and remove is reported to schedule listeners, explicit
 * selection is tracked per feature, and setting the medium again empties the schedule. It also
 * checks that, without subscription data, features the medium does not contain are dropped when
 * scenarios are turned into feature references, and that they come back once subscription
 * preferences change.
 */
package com.lorrotor.tests.classic;

import static com.lorrotor.tests.classic.Classic.ids;
import static com.lorrotor.tests.classic.Classic.prefs;
import static com.lorrotor.tests.classic.Classic.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.eclipse.update.core.IFeatureReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.IScheduleListener;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.scenario.Scenario;
import com.lorrotor.yim.core.subscription.ISubscriptionDataChangedListener;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.ModelUtil;

/**
 * The schedule of features with its listeners, and the containment filter that hides features the
 * medium does not contain unless the user has a subscription.
 */
class ScheduleTest {

	private final OperationManager om = OperationManager.getInstance();

	@BeforeEach
	void medium() throws Exception {
		Classic.useMedium();
	}

	@AfterEach
	void reset() {
		Classic.reset();
	}

	@Test
	void tellsItsListenersOfEveryChangeAndEmptiesWithANewMedium() throws Exception {
		int[] changes = { 0 };
		IScheduleListener listener = () -> changes[0]++;
		om.addScheduleListener(listener);
		try {
			IFeatureReference editor = ref("org.ex.editor");
			// The second array marks the features the user picked: the editor is explicit, while
			// base and web are scheduled only.
			om.addAllToSchedule(new Object[] { editor, ref("org.ex.base"), ref("org.ex.web") }, new Object[] { editor });
			assertTrue(om.isExplicitelySelected(editor));
			assertFalse(om.isExplicitelySelected(ref("org.ex.base")));
			// Removing the editor also clears its explicit mark.
			om.removeFromSchedule(editor);
			assertFalse(om.isExplicitelySelected(editor));
			om.removeAllFromSchedule(new Object[] { ref("org.ex.web") });
			assertEquals(Set.of("org.ex.base"), ids(om.getScheduledObjects()));
			Classic.useMedium();
			assertEquals(0, om.getScheduledObjects().length);
			// Four changes: the add, the two removals and the emptying when the medium is set
			// again.
			assertEquals(4, changes[0]);
		} finally {
			om.removeScheduleListener(listener);
		}
	}

	@Test
	void dropsFeaturesTheMediumDoesNotContainWithoutSubscriptionInfo() {
		// Editing brings editor and web, and the user scenario brings suite and base; web is
		// marked not contained and the suite is in no group, so only editor and base remain while
		// the filter applies.
		IScenario[] chosen = { MediumReader.readScenarios()[0], new Scenario("Mine", "", new String[] { "org.ex.suite", "org.ex.base" }) };
		assertTrue(SubscriptionManager.getInstance().isContainedOnly());
		assertEquals(Set.of("org.ex.editor", "org.ex.base"), ids(ModelUtil.getFeatureRefs(chosen)));

		int[] changes = { 0 };
		ISubscriptionDataChangedListener listener = () -> changes[0]++;
		SubscriptionManager.getInstance().addSubscriptionDataChangedListener(listener);
		try {
			prefs().setValue("SUBSCRIPTION_USER", "anna");
			prefs().setValue("SUBSCRIPTION_PASSWORD_ENC", "secret");
			// User and password alone still leave the filter on.
			assertTrue(SubscriptionManager.getInstance().isContainedOnly());
			prefs().setValue("SUBSCRIPTION_USER", "anna@example.org");
			// Each of the three preference changes notifies the listener once.
			assertEquals(3, changes[0]);
		} finally {
			SubscriptionManager.getInstance().removeSubscriptionDataChangedListener(listener);
		}
		// After the second user value the filter no longer applies and all four features come
		// back; the suite is not expanded into its include.
		assertEquals(Set.of("org.ex.editor", "org.ex.web", "org.ex.suite", "org.ex.base"), ids(ModelUtil.getFeatureRefs(chosen)));
	}
}
