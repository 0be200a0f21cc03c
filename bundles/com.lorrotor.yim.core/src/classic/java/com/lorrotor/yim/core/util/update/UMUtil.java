package com.lorrotor.yim.core.util.update;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.core.util.ModelUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.operations.IBatchOperation;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.IOperationFactory;
import org.eclipse.update.operations.OperationsManager;

/**
 * Utility for installing / using batch operations. This wraps details on dealing
 * with eclipse's update manager.
 */
public class UMUtil
{
	/**
	 * Creates a single <code>IInstallFeatureOperation</code>. This mainly
	 * takes care of looking up the configured site, which is required.
	 * 
	 * @param feature
	 *            An existing feature (this is the Eclipse model).
	 * @return an operation to install the feature when registered with a batch
	 *         operation handler.
	 * @throws CoreException
	 *             if no install site is available.
	 * @see IInstallFeatureOperation
	 */
	public static IInstallFeatureOperation createInstallOp (IFeature feature)
		throws CoreException
	{
		// Rejected before the site lookup, so a null feature never reaches the operation factory.
		if (feature == null)
			throw new IllegalArgumentException ("feature is null");

		IOperationFactory factory = OperationsManager.getOperationFactory ();

		// we need the current site here which is the Lorrotor target site for YIM
		// (it may not be the eclipse site)
		IConfiguredSite site = ModelUtil.getYIMInstallSite ();

		// A missing install site becomes a CoreException with an error status, matching the
		// declared throws clause.
		if (site == null)
		{
			// YIM cannot be installed if we have no site
			DefaultStatus status = new DefaultStatus ();
			String msg = CoreTexts.updateYIM_noSite;
			status.setError (msg);
			throw new CoreException (status);
		}

		IInstallFeatureOperation op =
			factory.createInstallOperation (site, feature, null, null, null);

		return op;
	}

	/**
	 * Creates a batch operation which installs a set of
	 * <code>IInstallFeatureOperation</code>s.
	 * 
	 * @param opList
	 *            A <code>List</code> with
	 *            <code>IInstallFeatureOperation</code>s.
	 * @return A batch operation capable of installing the given operations.
	 */
	public static IBatchOperation createBatchInstall (List opList)
	{
		// Null or empty input is rejected. Every element must be an IInstallFeatureOperation, or
		// toArray throws ArrayStoreException.
		if (opList == null || opList.size () == 0)
			throw new IllegalArgumentException ("opList null or empty");

		IInstallFeatureOperation[] ops =
				new IInstallFeatureOperation[opList.size ()];
		opList.toArray (ops);

		IOperationFactory factory = OperationsManager.getOperationFactory ();
		IBatchOperation op = factory.createBatchInstallOperation (ops);

		return op;
	}

	/**
	 * Installs a single feature with dedicated progress monitors for locating
	 * the feature and running the install operation. Then, the changes are
	 * applied.
	 * 
	 * @param featureReference
	 *            A valid feature reference.
	 * @param monitor a progress monitor
	 * @throws CoreException in case something went wrong in the process
	 * @throws InvocationTargetException in case something went wrong in the process
	 */
	public static void silentlyInstallFeature (IFeatureReference featureReference,
			IProgressMonitor monitor) throws CoreException, InvocationTargetException
	{
		// A null reference is a no-op: the monitor is neither started nor marked done.
		if (featureReference != null)
		{
			// The 100 units are split into 10 for locating the feature and 90 for running the
			// install.
			monitor.beginTask (featureReference.getName (), 100);
			
			// locate the feature
			IProgressMonitor featureLoc = new SubProgressMonitor (monitor, 10);
			IFeature feature = featureReference.getFeature (featureLoc);
			
			// create the operation
			IInstallFeatureOperation op = createInstallOp (feature);
			
			List list = new ArrayList ();
			list.add (op);
			
			IProgressMonitor installer = new SubProgressMonitor (monitor, 90);
			IBatchOperation batch = createBatchInstall (list);
			batch.execute (installer, null);
			
			// finally, apply changes
			OperationsManager.applyChangesNow ();

			monitor.done ();
		}
	}
}
