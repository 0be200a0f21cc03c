/*
 * Adds components and whole profiles to the installation plan, or removes them, in a background
 * job. The constructor captures the profiles, the candidates, the two follow-up runnables and the
 * operation manager's slice, monsoon and plan manager. run either clears the plan outright or
 * schedules a dependency-resolving job. In ADD mode the job first settles slice conflicts on the
 * UI thread, which may replace the shared slice field. It then combines the candidates with each
 * profile's components, expands them against that slice and hands the result to the plan manager,
 * following a success with the accept runnable and an error status with the deny runnable.
 */
package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.client.common.util.IPlatformUtil;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.Place;
import com.lorrotor.model.LorrotorInstallable;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.install.InstallManagerException;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.operation.IPlanManager;
import com.lorrotor.yim.core.operation.job.ResolvingDependencies;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.core.util.ScheduleUtil;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.LorrotorJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

public class ModifySchedule extends UIAction {

    /**
     * ADD also triggers patch expansion and the slice conflict prompt, and only REMOVE can clear
     * the whole plan.
     */
    public enum Mode {
        ADD, REMOVE;
    }

    private final ILorrotorProfile[] profiles;
    /**
     * Not final because in ADD mode run replaces it with the patch-expanded array before the job
     * reads it.
     */
    private ILorrotorInstallable[] candidates;
    private final Mode mode;
    private final IRunnableWithProgress runOnUserAccept;
    /**
     * Null when built through the five-argument constructor; the job then only advances the
     * monitor in its place.
     */
    private IRunnableWithProgress runOnUserDenies;

    /**
     * Read by the job when collecting, and changed only when the user picks another slice in the
     * conflict prompt.
     */
    private ISlice slice;
    private final IPlanManager planManager;
    private final IMonsoon monsoon;

    private final Shell parent;

    /**
     * @param profiles
     *            profiles to use in the operation
     * @param candidates
     *            installable to include in the operation
     * @param additionalTasks
     *            This additional task will be executed at the end of the operation if there were no errors or
     *            cancellation.
     * @param parent
     *            parent shell
     * @param mode
     *            add or remove
     */
    public ModifySchedule(final ILorrotorProfile[] profiles, final IMonsoonComponent[] candidates,
            final IRunnableWithProgress additionalTasks, final Shell parent, final Mode mode) {
        // Delegates with no deny task, so a failed job runs no follow-up.
        this(profiles, candidates, additionalTasks, null, parent, mode);
    }

    /**
     * @param profiles
     *            profiles to use in the operation
     * @param candidates
     *            installable to include in the operation
     * @param runOnUserAccept
     *            This additional task will be executed at the end of the operation if there were no errors or
     *            cancellation.
     * @param runOnUserDenies
     *            This additional task will be executed at the end of the operation if the operation failed.
     * @param parent
     *            parent shell
     * @param mode
     *            add or remove
     */
    public ModifySchedule(final ILorrotorProfile[] profiles, final IMonsoonComponent[] candidates,
            final IRunnableWithProgress runOnUserAccept, final IRunnableWithProgress runOnUserDenies, final Shell parent,
            final Mode mode) {
        this.candidates = candidates;
        this.runOnUserAccept = runOnUserAccept;
        this.profiles = profiles;
        this.runOnUserDenies = runOnUserDenies;
        this.parent = parent;
        this.mode = mode;

        // The slice, monsoon and plan manager are taken once, at construction; a slice conflict
        // may replace the slice.
        final IOperationManager oma = YimPlugin.getOperationManager();
        this.slice = oma.getSlice();
        this.monsoon = oma.getMonsoon();
        this.planManager = oma.getPlanManager();

    }

    @Override
    public void run() {
        // Schedules the job and returns without waiting for it.
        this.run(false);
    }

    /**
     * With block set, the calling thread waits in join until the job finishes. When there are
     * neither profiles nor candidates and clearing does not apply, nothing happens.
     */
    public void run(boolean block) {

        if (this.shouldRemoveAll()) {
            // Clearing needs no dependency resolution, so no job is scheduled in this case.
            this.planManager.clear();
        } else if ((this.profiles.length > 0) || (this.candidates.length > 0)) {
            // When adding a patch, also add the feature it patches.
            if (this.mode == Mode.ADD) {
                this.candidates = this.inlucdePatchRequirements(this.candidates);
            }
            // A one-element array lets the anonymous job assign the status that lorrotorRun
            // returns.
            final IStatus[] status = new IStatus[1];
            String jobName = "Resolving dependencies";
            Job job = new LorrotorJob(jobName) {

                @Override
                public IStatus lorrotorRun(IProgressMonitor monitor) {
                    status[0] = Status.OK_STATUS;
                    String message = "Unable to compute dependencies";
                    // 200 ticks, of which each step below takes 50: collecting, then the accept
                    // task or its skipped share, then on failure the deny task or its skipped
                    // share.
                    SubMonitor mon = SubMonitor.convert(monitor, getName(), 200);
                    try {
                        // The slice conflicts are settled first, so the components are
                        // resolved against the slice chosen.
                        if (ModifySchedule.this.mode.equals(Mode.ADD)) {
                            // The conflict prompt opens a dialog, so it must run on the display
                            // thread. syncExec makes the job wait for it, so the collection below
                            // already uses any newly chosen slice.
                            Display display = getDisplay();

                            // Check the profiles for slice conflicts on the UI thread
                            display.syncExec(new Runnable() {

                                @Override
                                public void run() {
                                    checkSliceConflicts(PlatformUtil.getInstance(), ModifySchedule.this.profiles,
                                            ModifySchedule.this.parent);
                                }
                            });
                        }
                        // Collect all installables from profiles, repository and candidates
                        Set<IMonsoonComponent> collectedInstallables = new HashSet<IMonsoonComponent>();
                        // The profiles' own components join the candidates here in both modes, so
                        // removing a profile also removes its components from the plan.
                        collectedInstallables.addAll(loadAndCollectFromRepository(ModifySchedule.this.candidates,
                                ModifySchedule.this.profiles, ModifySchedule.this.slice, mon.newChild(50)));

                        if (ModifySchedule.this.mode.equals(Mode.ADD)) {
                            ModifySchedule.this.planManager.add(collectedInstallables
                                    .toArray(new IMonsoonComponent[0]));
                        } else if (ModifySchedule.this.mode.equals(Mode.REMOVE)) {
                            ModifySchedule.this.planManager
                                    .remove(collectedInstallables.toArray(new IMonsoonComponent[0]));
                        }
                        // Runs in both modes after a successful add or remove; without a task, its
                        // 50 ticks are counted as done.
                        if (ModifySchedule.this.runOnUserAccept != null) {
                            ModifySchedule.this.runOnUserAccept.run(mon.newChild(50));
                        } else {
                            mon.worked(50);
                        }
                    } catch (Exception ex) {
                        // An exception after cancellation leaves the status OK. The deny task is
                        // then skipped, and the cancel check below turns the result into
                        // CANCEL_STATUS.
                        if (!mon.isCanceled()) {
                            UIPlugin.log(message, ex);
                            System.err.println(ex.getMessage());
                            status[0] = new Status(IStatus.ERROR, YimPlugin.getPluginId(), message, ex);
                        }
                    } finally {
                        // A non-OK status here can only come from the catch block. An exception
                        // thrown by the deny task replaces it with a new error status carrying
                        // that exception.
                        if (!Status.OK_STATUS.equals(status[0])) {
                            if (ModifySchedule.this.runOnUserDenies != null) {
                                try {
                                    ModifySchedule.this.runOnUserDenies.run(mon.newChild(50));
                                } catch (Exception ex) {
                                    UIPlugin.log(message, ex);
                                    System.err.println(ex.getMessage());
                                    status[0] = new Status(IStatus.ERROR, YimPlugin.getPluginId(), message, ex);
                                }

                            } else {
                                mon.worked(50);
                            }
                        }
                    }
                    // Cancellation overrides both an OK and an ERROR result.
                    if (mon.isCanceled()) {
                        status[0] = Status.CANCEL_STATUS;
                    }
                    return status[0];
                }

                private Set<IMonsoonComponent> loadAndCollectFromRepository(ILorrotorInstallable[] input,
                        ILorrotorProfile[] profiles, ISlice slice, SubMonitor mon) throws InstallManagerException {
                    // collectInstallables receives the slice passed in, which is the field value
                    // after any conflict prompt, and its InstallManagerException lands in the
                    // catch block of lorrotorRun.
                    Set<ILorrotorInstallable> allInstallables = this.combine(input, profiles);
                    Set<IMonsoonComponent> result = ScheduleUtil.collectInstallables(allInstallables, slice);
                    return result;
                }

                // Duplicates between the candidates and the profile components collapse according
                // to the installables' equals and hashCode.
                private Set<ILorrotorInstallable> combine(ILorrotorInstallable[] input, ILorrotorProfile[] profiles) {
                    Set<ILorrotorInstallable> result = new HashSet<ILorrotorInstallable>();
                    result.addAll(Arrays.asList(input));
                    for (ILorrotorProfile each : profiles) {
                        List<ILorrotorInstallable> ids = each.getComponents();
                        for (ILorrotorInstallable eachId : ids) {
                            result.add(eachId);
                        }
                    }
                    return result;
                }

                // The slices of the candidates other than the current one conflict; the slice
                // the user chooses becomes the operation manager's and the preferred slice.
                private void checkSliceConflicts(IPlatformUtil platformutil, Object[] candidates, Shell parent) {
                    // Example: with current slice S1 and two profiles on S1 and S2, their matching
                    // slices in the current place are collected, S1 is removed, and the prompt is
                    // left with S2.
                    ISlice current = ModifySchedule.this.slice;
                    Place conflicting = extractSlices(candidates,
                            SliceUtil.getPlace(current.getPlaceId(), ModifySchedule.this.monsoon));
                    conflicting.getSlices().remove(current);
                    ISlice chosen = new SliceConflictResolver(current, parent).promptSliceSelection(conflicting);
                    // Only a changed choice is pushed to the operation manager and saved as
                    // preferred. The field is updated first, so this job collects against the new
                    // slice.
                    if (!chosen.equals(current)) {
                        ModifySchedule.this.slice = chosen;
                        YimPlugin.getOperationManager().setSlice(chosen, new NullProgressMonitor());
                        platformutil.savePreferredSlice(chosen);
                    }
                }

                @Override
                public boolean belongsTo(final Object family) {
                    // The identity check against the family constant lets job-manager lookups by
                    // ResolvingDependencies.FAMILY find this job.
                    if (ResolvingDependencies.FAMILY == family) {
                        return true;
                    }
                    return false;
                }

            };
            // Marks the job as user-initiated, so the platform may show its progress to the user.
            job.setUser(true);
            // The job runs under a ResolvingDependencies scheduling rule, which the job manager
            // uses to keep jobs with conflicting rules from running at the same time.
            job.setRule(new ResolvingDependencies());
            job.schedule();
            if (block) {
                try {
                    job.join();
                } catch (InterruptedException e) {
                    // An interrupted wait only prints the trace; the job keeps running and run
                    // returns.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Right after each patch, adds the feature it patches at version 0.0.0, so
     * "a.b.patch.feature.group" also brings in "a.b". The input array is returned unchanged when
     * no id ends with the patch suffix.
     */
    protected ILorrotorInstallable[] inlucdePatchRequirements(ILorrotorInstallable[] candidates) {
        // Optimize, do not change anything if no patches are involved
        boolean containsPatch = false;
        for (ILorrotorInstallable installable : candidates) {
            if (installable.getId().endsWith(".patch.feature.group")) {
                containsPatch = true;
                break;
            }
        }
        if (!containsPatch) {
            return candidates;
        }
        ArrayList<ILorrotorInstallable> components = new ArrayList<ILorrotorInstallable>();
        for (ILorrotorInstallable installable : candidates) {
            components.add(installable);
            if (installable.getId().endsWith(".patch.feature.group")) {
                // Only the suffix is cut off, and the rest of the id keeps its dots.
                String requirement = installable.getId().substring(0,
                        installable.getId().length() - ".patch.feature.group".length());
                components.add(new LorrotorInstallable(requirement, Version.parseVersion("0.0.0")));
            }
        }
        return components.toArray(new ILorrotorInstallable[components.size()]);
    }

    /**
     * For each ILorrotorProfile among elements, adds the slice in available that matches its slice
     * id. Other element types are skipped.
     */
    public static Place extractSlices(final Object[] elements, final Place available) {
        final Place result = new Place();
        for (final Object each : elements) {
            if (each instanceof ILorrotorProfile) {
                final ILorrotorProfile profile = (ILorrotorProfile) each;
                // Each profile adds the slice that its slice id matches, so profiles sharing a
                // slice id each add the same slice.
                result.add(available.getMatchingSlice(profile.getSliceID()));
            }
        }

        return result;
    }

    /**
     * @return <code>true</code> if the items passed here are all items in the Plan
     */
    private boolean shouldRemoveAll() {
        // A null profiles array counts as clearing everything, without looking at the plan.
        if (this.mode != Mode.REMOVE) {
            return false;
        }
        if (this.profiles == null) {
            return true;
        }
        // Example: plan items {A, B} with candidates {A, B, C} leave nothing, so the plan is
        // cleared, while candidates {A} leave {B}, so the job removes only A. Profiles play no
        // part in this comparison.
        IMonsoonComponent[] items = this.planManager.getItems();
        List<IMonsoonComponent> explicitlySelected = new ArrayList<IMonsoonComponent>(Arrays.asList(items));
        explicitlySelected.removeAll(Arrays.asList(this.candidates));
        return explicitlySelected.isEmpty();
    }

}
