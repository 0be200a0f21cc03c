/*
 * Checks that selecting a component schedules it and that the plan manager resolves its
 * dependencies through p2's planner in the slice's cluster repository. The test sets the slice and
 * the connection on the shared operation manager, then adds one component and completes a
 * CompletableFuture from the resolutionChanged callback, waiting on it for up to 120 seconds.
 * clear removes the schedule afterwards, since the operation manager is shared beyond this test.
 */
package com.lorrotor.tests.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.operation.IPlanListener;
import com.lorrotor.yim.core.operation.IPlanManager;
import com.lorrotor.yim.core.operation.IResolution;
import com.lorrotor.yim.core.services.IOperationManager;

/**
 * The plan of an installation: the selected components and the dependencies p2's planner finds in
 * the slice's cluster repository.
 */
class PlanTest {

	/**
	 * The shared operation manager; setSlice, setConnected and the schedule change state that
	 * outlives the test.
	 */
	private final IOperationManager oma = YimPlugin.getOperationManager();

	@AfterEach
	void clear() {
		oma.clearSchedule();
	}

	@Test
	void resolvesTheDependenciesOfTheSelectedComponentsWithTheP2Planner() throws Exception {
		// The eclipse place's slice 4.30.0.20231201 is the one the plan is resolved against.
		ISlice slice = SliceUtil.getPlace(new PlaceID("eclipse"), oma.getMonsoon()).getMatchingSlice(new SliceID("4.30.0.20231201"));
		oma.setSlice(slice, new NullProgressMonitor());
		// Connecting after setting the slice lets the planner reach the slice's repositories.
		oma.setConnected(true, new NullProgressMonitor());
		// Resolves the Git feature's id to the slice's component and takes the first result, which
		// assumes the slice contains it.
		IMonsoonComponent git = oma.getMonsoon().resolveSliceItems(slice, List.of("com.lorrotor.demo.git.feature.group")).iterator().next();

		// Resolution is reported through a listener, so the future carries the result from the
		// listener back to this thread.
		CompletableFuture<IResolution> resolution = new CompletableFuture<IResolution>();
		// A one-element array lets the lambda set the flag, because captured locals must be
		// effectively final.
		boolean[] scheduleChanged = { false };
		oma.addScheduleListener(() -> scheduleChanged[0] = true);
		IPlanManager plan = oma.getPlanManager();
		plan.addPlanListener(new IPlanListener() {
			public void planChanged() {
			}

			public void resolutionChanged(IResolution result) {
				// complete ignores every result after the first, so a later resolution cannot
				// replace the one asserted on.
				resolution.complete(result);
			}
		});
		plan.add(new IMonsoonComponent[] { git });
		// The schedule listener has already run when add returns, while the resolution arrives
		// later through the plan listener.
		assertTrue(scheduleChanged[0]);
		assertTrue(oma.isExplicitelySelected(git));

		// get throws a TimeoutException after 120 seconds without a resolution, which fails the
		// test.
		IResolution result = resolution.get(120, TimeUnit.SECONDS);
		// Only the component added explicitly is in the plan; the rest appear as extra
		// dependencies.
		assertEquals(List.of(git), List.copyOf(result.getInPlan()));
		// A sorted set makes the comparison independent of the order in which the dependencies are
		// returned.
		Set<String> extra = new TreeSet<String>();
		for (IMonsoonComponent each : result.getExtraDependencies()) {
			extra.add(each.getId());
		}
		assertEquals(Set.of("org.eclipse.platform.ide", "com.lorrotor.demo.platform.feature.group", "com.lorrotor.yim.feature.group", "com.lorrotor.demo.jdt.feature.group"), extra);
		// The first metadata repository is the slice's cluster repository, the one the planner
		// resolved against.
		assertTrue(oma.getInstallManager().getMetadataRepositoryURIs()[0].toString().endsWith("/repositories/cluster"));
	}
}
