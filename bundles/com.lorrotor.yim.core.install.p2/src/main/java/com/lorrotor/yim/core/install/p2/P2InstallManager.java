/*
 * Plans p2 installations for monsoon components, reads the feature groups installed in a profile,
 * runs update checks through the p2 UI and can strip p2 of its known repositories. In
 * planModification, the platform IDE component is resolved first and its cluster locations are
 * merged into the inherited repository URIs. Only then are the repositories loaded into one
 * compound queryable. The requested components are matched to their newest IUs and passed to an
 * extension's doPlan, and the feature groups the plan adds are resolved back into slice items. The
 * agent supplies every repository manager and registry used here, and the services behind
 * serviceProvider are released after each planning run.
 */
package com.lorrotor.yim.core.install.p2;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorInstallable;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.install.BaseInstallManager;
import com.lorrotor.yim.core.install.EclipseIniScrubber;
import com.lorrotor.yim.core.install.IInstallManager;
import com.lorrotor.yim.core.install.InstallManagerException;
import com.lorrotor.yim.core.util.ClusterLocationsExtractor;
import com.lorrotor.yim.core.util.PlatformUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.equinox.internal.p2.core.helpers.ServiceHelper;
import org.eclipse.equinox.internal.p2.director.ProfileChangeRequest;
import org.eclipse.equinox.internal.p2.ui.dialogs.UpdateSingleIUWizard;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.query.CompoundQueryable;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.MatchQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.equinox.p2.ui.LoadMetadataRepositoryJob;
import org.eclipse.equinox.p2.ui.Policy;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * Installation Manager implementation based on P2 framework.
 * 
 */
@SuppressWarnings("restriction")
public class P2InstallManager extends BaseInstallManager {

	/**
	 * Id of the platform IDE component; planModification adds it to the request unless the caller
	 * already asked for it, and resolves it in the slice to find extra repository locations.
	 */
	private static final String PLATFORM_COMPONENT_ID = "org.eclipse.platform.ide";
	/**
	 * Filter for identifying P2 feature groups.
	 */
	public static final String FEATURE_GROUP_SUFFIX = ".feature.group"; //$NON-NLS-1$

	/**
	 * Provides the services that are released after planning.
	 */
	protected IServiceProvider serviceProvider = new DefaultServiceProvider();

	/**
	 * Source of the metadata and artifact repository managers and the profile registry; fixed at
	 * construction.
	 */
	private final IProvisioningAgent agent;

	/**
	 * 
	 */
	public P2InstallManager() {
		super();
		// The no-argument form takes its agent from the bundle activator.
		agent = Activator.getDefault().getAgent();
	}

	/**
	 * 
	 * @param agent
	 */
	public P2InstallManager(IProvisioningAgent agent) {
		super();
		this.agent = agent;
	}

	/**
	 * Synchronized because the platform step rewrites the inherited repository URI lists that the
	 * rest of the run reads. Result example: rawToAdd = {A}, no platform requested, and the plan
	 * adds groups A and B. The result then pairs {A} with the platform component, A, and whatever
	 * the monsoon resolves for ids A and B.
	 */
	@SuppressWarnings("deprecation")
	public synchronized PlanResults planModification(final IMonsoonComponent[] rawToAdd, IMonsoon monsoon, ISlice slice, final IProgressMonitor progressMonitor) throws InstallManagerException {
		// Empty placeholder; replaced on the success path.
		PlanResults result = new PlanResults(new IMonsoonComponent[0], new IMonsoonComponent[0]); 
		try {
			Collection<IMonsoonComponent> platformIDEComponent = new HashSet<IMonsoonComponent>(); 
			// Must run before checkRepositoryURIs and the loading loop, since it can widen the URI
			// lists they read.
			if(!containsID(PLATFORM_COMPONENT_ID, rawToAdd)) platformIDEComponent = initPlatformComponent(monsoon,slice);
			
			checkRepositoryURIs();

			// Tick budget of 100: 5 for services, 10 per repository load, 5 for the profile, 5 for
			// IU conversion and 80 for reading the plan's additions.
			SubMonitor subMonitor = SubMonitor.convert(progressMonitor, "Calculating dependencies", 100);
			subMonitor.subTask("Initializing P2 services");
			IMetadataRepositoryManager metadataRepositoryManager = (IMetadataRepositoryManager)
					agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
			subMonitor.worked(5);
			subMonitor.subTask("Loading metadata repository");

			// Sized for every URI, but index advances only on a successful load, so failed loads
			// leave trailing null slots that copyOf later cuts off.
			IQueryable[] repositories = new IQueryable[getMetadataRepositoryURIs().length];
			
			int index = 0;
			for (URI each : getMetadataRepositoryURIs()) {
				try
				{
					IMetadataRepository repository = metadataRepositoryManager.loadRepository(each, subMonitor.newChild(10));
					repositories[index++] = repository;
				}
				catch(ProvisionException e)
				{
					// A repository that cannot be loaded is logged and skipped, so planning
					// continues against the rest.
					Activator.log(String.valueOf(e.getMessage()), e);
				}
			}
			// only the repositories that could be loaded
			CompoundQueryable<IInstallableUnit> compoundQueryable = new CompoundQueryable(Arrays.copyOf(repositories, index));

			subMonitor.subTask("Acquiring profile");
			IProfile profile = getProfile();
			// Without a profile, the raw request comes back with nothing added; the finally block
			// still releases services and closes the monitor.
			if(profile==null) return new PlanResults(rawToAdd, new IMonsoonComponent[0]);
			subMonitor.worked(5);

			List<IMonsoonComponent> toAddList = new ArrayList<IMonsoonComponent>();
			toAddList.addAll(platformIDEComponent);
			toAddList.addAll(Arrays.asList(rawToAdd));
			// Platform component first, then the caller's components, in one array that is
			// converted to IUs below.
			IMonsoonComponent[] toAdd = toAddList.toArray(new IMonsoonComponent[0]);

	    	ProfileChangeRequest request = new ProfileChangeRequest(profile);

			subMonitor.subTask("Determining components to add");
			// Only the newest version of each matching id becomes an IU to install; ids with no IU
			// in any loaded repository drop out here.
			IInstallableUnit[] iusToAdd = convertToIU((ILorrotorInstallable[]) toAdd, compoundQueryable, subMonitor.newChild(5));
			request.addInstallableUnits(iusToAdd);
			
			IInstallManagerExtension extension = getInstallManagerExtension();
			// The actual dependency resolution is delegated to whichever extension
			// getInstallManagerExtension picks.
			IProvisioningPlan plan = extension.doPlan(agent, request, getMetadataRepositoryURIs());
			
			Set<IMonsoonComponent> addedInstallables = new HashSet<IMonsoonComponent>();
			Set<String> collectedIds = new HashSet<String>();
			// Only feature-group additions are collected by id; other added IUs are not mapped
			// back to components.
			for(Iterator<IInstallableUnit> queryResult = plan.getAdditions().query(QueryUtil.createIUAnyQuery(), subMonitor.newChild(80)).iterator();queryResult.hasNext(); ) {
				IInstallableUnit added = queryResult.next();
				if(added!=null && isFeatureGroup(added)) {
					collectedIds.add(added.getId());
				}
			}
			// Skips the slice lookup when the plan added no feature groups.
			if(!collectedIds.isEmpty()) {
				addedInstallables.addAll(monsoon.resolveSliceItems(slice, collectedIds));
			}
			
			// Merging into a set collapses components that are both requested and pulled in by the
			// plan.
			Set<IMonsoonComponent> allComponents = new HashSet<IMonsoonComponent>();
			allComponents.addAll(addedInstallables);
			allComponents.addAll(Arrays.asList(toAdd));
			result = new PlanResults(rawToAdd, allComponents.toArray(new IMonsoonComponent[allComponents.size()]));
			return result;

		}
		catch(Throwable t) {
			// InstallManagerException passes through as is; every other Throwable, including
			// Errors, is wrapped with a status for this bundle.
			if(t instanceof InstallManagerException) throw (InstallManagerException)t;
			throw new InstallManagerException("Your attention is required", new Status(IStatus.ERROR,
					"com.lorrotor.yim.core.install.p2",
					"Unable to compute dependencies"), t);
		}
		finally {
			// Failures while releasing are swallowed so they cannot replace the result or the
			// exception already in flight.
			try {releaseServices();}catch(Throwable t){}
			progressMonitor.done();
		}
	}

	/**
	 * @param serviceProvider the serviceProvider to set
	 */
	public void setServiceProvider(IServiceProvider serviceProvider) {
		// Replaces the provider whose services releaseServices frees at the end of each planning
		// run.
		this.serviceProvider = serviceProvider;
	}

	/**
	 * Returns all IInstallableUnits whose ID is equal to one of LorrotorInstallables.
	 */
	public static class FilteringLorrotorInstallableQuery extends MatchQuery {
		/**
		 * Container of IDs
		 */
		protected HashSet<String> idsToFind = new HashSet<String>();

		/**
		 * @param filter
		 */
		public FilteringLorrotorInstallableQuery(ILorrotorInstallable[] filter) {
			// Only ids are kept, so matching ignores versions and every version of a requested id
			// is returned.
			for(ILorrotorInstallable each : filter) {
				idsToFind.add(each.getId());
			}
		}

		/**
		 * Objects that are not IUs never match.
		 */
		public boolean isMatch(Object object) {
			boolean result = false;
			if(object instanceof IInstallableUnit) {
				IInstallableUnit candidate = (IInstallableUnit)object;
				if(idsToFind.contains(candidate.getId())) result=true;
			}
			return result;
		}
	}
	/**
	 * Hands the eclipse.ini located by FrameworkUtil to the given scrubber.
	 */
	public void scrub(EclipseIniScrubber scrubber) throws InstallManagerException {
		scrubber.scrub(FrameworkUtil.getEclipseIni());
	}

	/**
	 * Under RAP or the launcher the profile is the fresh blank one from getProfile; otherwise it
	 * is the SELF profile from the agent's registry. Each installed feature group becomes a
	 * LorrotorInstallable with the same id and an OSGi version parsed from the p2 version's string
	 * form.
	 */
	@SuppressWarnings("restriction")
	@Override
	public Collection<ILorrotorInstallable> readInstallationUncached(IProgressMonitor monitor) throws InstallManagerException {
		Collection<ILorrotorInstallable> result = new HashSet<ILorrotorInstallable>();
		// Throws only when there is no profile; under the Lorrotor launcher an empty set is returned
		// without querying.
		IProfile profile = PlatformUtil.isRunningRAP() || PlatformUtil.getInstance().isLorrotorLauncher() ? getProfile() : getSelfProfile();
		if(profile==null) throw new InstallManagerException("Unable to read current P2 platform profile.");
		else if(PlatformUtil.getInstance().isLorrotorLauncher()) return new HashSet<ILorrotorInstallable>();

		Collection<IInstallableUnit> featuresIUs = getAllFeatureIUs(profile, monitor);
		for(IInstallableUnit iu : featuresIUs) {
			// Version(String) throws IllegalArgumentException for a string that is not in OSGi
			// version format, which would abort the whole read.
			result.add(new com.lorrotor.model.LorrotorInstallable(iu.getId(), new Version(iu.getVersion().toString())));
		}
		return result;
	}

	/**
	 * @see com.lorrotor.yim.core.install.IInstallManager#displaysOwnRestartDialog()
	 */
	@Override
	public boolean displaysOwnRestartDialog() {
		return false;
	}

	/**
	 * Retrieves all P2 feature group {@link IInstallableUnit IUs} available from the specified queryable.
	 * @param queryable P2 queryable to browse
	 * @param monitor progress monitor to use
	 * @return all feature groups available in the specified queryable. Never return <tt>null</tt>.
	 */
	private Collection<IInstallableUnit> getAllFeatureIUs(IQueryable<IInstallableUnit> queryable, IProgressMonitor monitor) {
		// The group query selects feature groups, and toSet collapses duplicates, so the result is
		// never null and may be empty.
		IQuery<IInstallableUnit> query = QueryUtil.createIUGroupQuery(); 
		IQueryResult<IInstallableUnit> queryResult = queryable.query(query, monitor);
		return queryResult.toSet();
	}

	/**
	 * Examines passed in {@link IInstallableUnit} and decides if it represents P2 feature group.
	 * @param iu installable unit to examine
	 * @return <code>true</code> if this installable unit is feature group
	 */
	protected static boolean isFeatureGroup(final IInstallableUnit iu) {
		// A null IU is reported as not a group instead of reaching QueryUtil.
		boolean result = false;
		if (iu != null) {
			result = QueryUtil.isGroup(iu);
		}
		return result;
	}

	/**
	 * Returns true if candidate is found in Lorrotor repositories.
	 * 
	 * @param candidate
	 * @param lorrotorRepositories
	 * 
	 * @return
	 */
	private boolean isLorrotorRepository(URI candidate, URI[] lorrotorRepositories){
		// Compares string forms, so URIs that differ only in spelling, such as a trailing slash,
		// count as different; null entries are skipped.
		boolean isLorrotorRepo = false;
		for (URI eachLorrotorRepo : lorrotorRepositories) {
			if(eachLorrotorRepo != null && candidate.toString().equals(eachLorrotorRepo.toString())){
				isLorrotorRepo |= true;
			}
		}
		return isLorrotorRepo;
	}

	private void releaseServices() {
		serviceProvider.releaseAllServices();
	}

	private IProfile getSelfProfile() {
		// Null when the agent has no profile registry, which readInstallationUncached then reports
		// as an exception.
		IProfileRegistry registry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		return registry == null ? null : registry.getProfile(IProfileRegistry.SELF);
	}

	@SuppressWarnings({"restriction", "deprecation"})
	private IInstallableUnit[] convertToIU(ILorrotorInstallable[] installables, IQueryable<IInstallableUnit> queryable, IProgressMonitor mon) throws InstallManagerException {
		// Finds every IU, in every version, whose id one of the installables carries.
		IQueryResult<IInstallableUnit> queryResult = queryable.query(new FilteringLorrotorInstallableQuery(installables), mon);
		Set<IInstallableUnit> iusInPossiblyManyVersions = queryResult.toSet();
		// Narrows the matches to one IU per id.
		Set<IInstallableUnit> ius = filterOldVersions(iusInPossiblyManyVersions);

		// Requested ids minus the ids found: request A and B with only A found leaves B, which is
		// then ignored.
		HashSet<String> workItems = new HashSet<String>();
		for(ILorrotorInstallable each : installables) workItems.add(each.getId());
		for(IInstallableUnit iu : ius) workItems.remove(iu.getId());
		if(!workItems.isEmpty()) {
			// components without a matching IU are tolerated
		}
		return ius.toArray(new IInstallableUnit[ius.size()]);
	}

	/**
	 * Keeps the highest version per id: A 1.0 and A 2.0 yield A 2.0. With equal versions the first
	 * one seen stays, and iteration follows the HashSet's order.
	 */
	@SuppressWarnings("rawtypes")
	private Set<IInstallableUnit> filterOldVersions(Set<IInstallableUnit> candidates) {
		Map<String, IInstallableUnit> map = new HashMap<String, IInstallableUnit>();
		for(IInstallableUnit each : candidates) {
			String key = each.getId();
			if(map.containsKey(key)) {
				// Raw Comparable cast so the p2 Version objects can be compared directly.
				if(((Comparable)map.get(key).getVersion()).compareTo(each.getVersion())<0) map.put(key, each);
			}
			else map.put(key, each);
		}
		return new HashSet<IInstallableUnit>(map.values());
	}

	/**
	 * When the slice resolves the platform component, its cluster locations are added to both the
	 * metadata and artifact URI lists. Going through HashSets removes duplicates but leaves the
	 * lists in hash order, which is the order repositories are loaded in.
	 */
	private Collection<IMonsoonComponent> initPlatformComponent(IMonsoon monsoon, ISlice slice) {
		Collection<IMonsoonComponent> result = resolvePlatformIDEComponent(monsoon, slice);
		if(!result.isEmpty()) {
			Set<URI> metadataURIs = new HashSet<URI>(Arrays.asList(getMetadataRepositoryURIs()));
			Set<URI> artifactsURIs = new HashSet<URI>(Arrays.asList(getArtifactsRepositoryURIs()));
			URI[] platformLocations = ClusterLocationsExtractor.extractClusterLocations(ClusterLocationsExtractor
					.castToInstallables(result), slice, monsoon).getLocations();
			metadataURIs.addAll(Arrays.asList(platformLocations));
			artifactsURIs.addAll(Arrays.asList(platformLocations));
			setRepositoryURIs(metadataURIs.toArray(new URI[0]), artifactsURIs.toArray(new URI[0]));
		}
		return result;
	}

	/**
	 * Exact, case-sensitive id match; the id argument is always the non-null platform id here.
	 */
	private boolean containsID(String id, IMonsoonComponent[] candidates) {
		for(IMonsoonComponent candidate : candidates) {
			if(id.equals(candidate.getId())) return true;
		}
		return false;
	}

	private Set<IMonsoonComponent> resolvePlatformIDEComponent(IMonsoon monsoon, ISlice slice) {
		return monsoon.resolveSliceItems(slice, Arrays.asList(new String[] {PLATFORM_COMPONENT_ID}));
	}

	/**
	 * Checks extension point for implementation.
	 * If none found, return the default implementation.
	 * 
	 * @return
	 */
	private IInstallManagerExtension getInstallManagerExtension() {
		// The first configuration element whose class attribute creates an
		// IInstallManagerExtension wins; creation failures are logged and the next element is
		// tried. DefaultInstallManagerExtension is the fallback, and a new instance is made on
		// each call.
		IInstallManagerExtension result = null;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		final String extPoint = "com.lorrotor.yim.core.install.p2.extension";
		IConfigurationElement[] elements = reg.getConfigurationElementsFor(extPoint);
		for(int i=0; (result==null) && i<elements.length; i++) {
			IConfigurationElement element = elements[i];
			try {
				String attClass = "class";
				Object obj = element.createExecutableExtension(attClass);
				if (obj instanceof IInstallManagerExtension)
					result = ((IInstallManagerExtension) obj);
			} catch (CoreException cex) {
				Activator.getDefault().getLog().log(cex.getStatus());
			}
		}
		if(result==null)
			result = new DefaultInstallManagerExtension();
		return result;
	}

	/**
	 * Always returns a new in-memory profile from P2Util with id lorrotorProfile, no parent, and
	 * the environment of the first current platform.
	 */
	private IProfile getProfile() throws InstallManagerException {
		IProfile profile = null;
		if (!PlatformUtil.isRunningRAP()) {
			PlatformUtil.getInstance().isLorrotorLauncher();
		}
		profile = P2Util.createBlankProfile(agent);
		return profile;
	}

	/**
	 * Renders as the metadata URI array, an arrow, then the install site.
	 */
	public String toString() {
		return new StringBuilder("P2 Install Manager (")
		.append(Arrays.toString(getMetadataRepositoryURIs()))
		.append(" -> ")
		.append(getInstallSite()).append(")").toString();
	}
	private void trace(String message) {
	}

	/**
	 * @return the provisioningUI
	 */
	protected ProvisioningUI getProvisioningUI() {
		// Each call asks p2 for its default UI.
		return ProvisioningUI.getDefaultUI();
	}

	/**
	 * @return the shell
	 */
	protected Shell getShell() {
		// Parent shell for the update wizards and the policy prompt.
		return PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
	}

	/**
	 * Runs an update check against the profile's repository only and opens an update wizard when
	 * there is anything to update. With forceCacheClear, that repository is removed from both
	 * managers first so the resolution loads it again.
	 */
	public void performCheckForUpdates(ILorrotorProfile profile, IMonsoon monsoon, boolean forceCacheClear)
	{
		LoadMetadataRepositoryJob loadMetadataRepositoryJob = new LoadMetadataRepositoryJob(getProvisioningUI());
		URI uri = getProfileURI(profile, monsoon);
		UpdateOperation operation= getProvisioningUI().getUpdateOperation(null, new URI[] {uri});

		// drop the known profile repository so that it is loaded again
		if(forceCacheClear)
			removeRepositories(uri);

		// check if there are updates
		operation.resolveModal(new NullProgressMonitor());
		// Only the nothing-to-update code ends quietly; every other status, including errors, goes
		// on to the policy check.
		IStatus resolutionResult= operation.getResolutionResult();
		if (resolutionResult.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE)
		{
			//just finish and return
			return;
		}

		// if running updates directly (without the wizard) make sure we
		// still want to do it
		if (getProvisioningUI().getPolicy().continueWorkingWithOperation(operation, getShell())) {
			// The single-IU wizard is used when the operation qualifies; otherwise the general
			// update wizard gets the operation and a repository load job.
			if (UpdateSingleIUWizard.validFor(operation)) {
				UpdateSingleIUWizard wizard = new UpdateSingleIUWizard(getProvisioningUI(), operation);
				WizardDialog dialog = new WizardDialog(getShell(), wizard);
				dialog.create();
				dialog.open();
			}  
			else {
				getProvisioningUI().openUpdateWizard(false, operation, loadMetadataRepositoryJob);
			}
		}
	}

	@SuppressWarnings({ "restriction", "unchecked" })
	private void removeRepositories(URI uri)
	{
		// Removes the URI from both the metadata and the artifact manager.
		IMetadataRepositoryManager metadataRepositoryManager = (IMetadataRepositoryManager)
				agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		IArtifactRepositoryManager artifactRepositoryManager = (IArtifactRepositoryManager) agent
				.getService(IArtifactRepositoryManager.SERVICE_NAME);

		metadataRepositoryManager.removeRepository(uri);
		artifactRepositoryManager.removeRepository(uri);
	}
	
	/**
	 * Example: with public team id pub and profile id p1, team dev gives base plus
	 * team/dev/profile/p1, while a null team or team pub gives base plus pub/profile/p1.
	 */
	private URI getProfileURI(ILorrotorProfile profile, IMonsoon monsoon){
		String team=	profile.getTeam();
		if(team != null && !team.equals(monsoon.getPublicTeam().getTeamID())){
			team = "team/" + team;
		}else{
			team = monsoon.getPublicTeam().getTeamID();
		}
		String profileID = profile.getId();
		URI monsoonURI = monsoon.getMonsoonURI();
		URI teamURI= URIUtil.append(monsoonURI, team + "/profile/" + profileID);
		return teamURI;
	}
	
	/**
	 * Does nothing when the configuration allows the p2 UI; an offline monsoon counts as not
	 * allowed. Otherwise repositories are hidden in the UI policy and every metadata and artifact
	 * repository the managers report, for flag 0 and then flag 8, is removed.
	 */
	@SuppressWarnings({ "unchecked", "restriction" })
	public void lockDownP2(IMonsoon monsoon) {
		boolean canEnableP2UI = false;
		try {
			canEnableP2UI = monsoon.getConfiguration().getCanEnableP2UI();
		}catch (OfflineException e) {
			canEnableP2UI = false;
		}
		
		if (canEnableP2UI)
			return;

		Policy policy = (Policy) ServiceHelper.getService(Activator.getDefault()
				.getBundle().getBundleContext(), Policy.class);
		policy.setRepositoriesVisible(false);
		
		IMetadataRepositoryManager metadataManager = 
			(IMetadataRepositoryManager)agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		URI[] repositories = metadataManager.getKnownRepositories(0);
		for (URI uri : repositories) {
			metadataManager.removeRepository(uri);
		}
		repositories = metadataManager.getKnownRepositories(8);
		for (URI uri : repositories) {
			metadataManager.removeRepository(uri);
		}

		IArtifactRepositoryManager artifactManager = 
			(IArtifactRepositoryManager)agent.getService(IArtifactRepositoryManager.SERVICE_NAME);
		repositories = artifactManager.getKnownRepositories(0);
		for (URI uri : repositories) {
			artifactManager.removeRepository(uri);
		}
		repositories = artifactManager.getKnownRepositories(8);
		for (URI uri : repositories) {
			artifactManager.removeRepository(uri);
		}
	}
}
