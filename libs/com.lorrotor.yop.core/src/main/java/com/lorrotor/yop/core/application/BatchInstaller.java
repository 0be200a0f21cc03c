package com.lorrotor.yop.core.application;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.IOperationFactory;
import org.eclipse.update.operations.OperationsManager;

/**
 * Installs features from an update site into the running installation with the Update Manager.
 */
public class BatchInstaller {

	/**
	 * Installs the newest version of each feature that the site holds.
	 * 
	 * @param featureIds the features, blanks around an id allowed
	 * @throws CoreException if the site or a feature can not be read, the installation has no
	 *             site to install into, or the installation fails
	 */
	public void runBatchInstall(String[] featureIds, URL site, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, "Installing features", featureIds.length + 2); //$NON-NLS-1$
		ISite source = SiteManager.getSite(site, progress.split(1));
		IConfiguredSite target = installSite();
		IOperationFactory factory = OperationsManager.getOperationFactory();
		List<IInstallFeatureOperation> operations = new ArrayList<IInstallFeatureOperation>();
		for (String each : featureIds) {
			IFeature feature = newest(source, each.trim()).getFeature(progress.split(1));
			operations.add(factory.createInstallOperation(target, feature, null, null, null));
		}
		try {
			// saves the installation's configuration; the installed plug-ins run from the next start on
			// (OperationsManager.applyChangesNow would install them at once through a configurator
			// method that today's org.eclipse.update.configurator no longer has)
			factory.createBatchInstallOperation(operations.toArray(new IInstallFeatureOperation[operations.size()])).execute(progress.split(1), null);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.lorrotor.yop.core", "Installing " + String.join(",", featureIds) + " failed", e.getCause())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	private static IFeatureReference newest(ISite site, String id) throws CoreException {
		IFeatureReference result = null;
		for (IFeatureReference each : site.getFeatureReferences()) {
			if (each.getVersionedIdentifier().getIdentifier().equals(id)
					&& (result == null || each.getVersionedIdentifier().getVersion().isGreaterThan(result.getVersionedIdentifier().getVersion()))) {
				result = each;
			}
		}
		if (result == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.lorrotor.yop.core", "The site " + site.getURL() + " has no feature " + id)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	private static IConfiguredSite installSite() throws CoreException {
		for (IConfiguredSite each : SiteManager.getLocalSite().getCurrentConfiguration().getConfiguredSites()) {
			if (each.isUpdatable()) return each;
		}
		throw new CoreException(new Status(IStatus.ERROR, "com.lorrotor.yop.core", "The installation has no site to install into")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
