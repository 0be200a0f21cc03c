/*
 * Fills a shared UpdateInfo from the remote update site. run marks the info failed and refreshes
 * proxy settings, then loads the site for 50 of 100 ticks. It picks the latest YIM feature and its
 * matching nls1 feature for 35 ticks, then the latest YFES and YPA features, and clears the
 * failure flag. If a YFES version was found, it loads a distribution site named by that version
 * for the last 15 ticks and stores the computed feature diff. Cancellation is checked between
 * steps and ends the run with an InterruptedException.
 */
package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.util.FeatureDiffEntry;
import com.lorrotor.yim.core.util.FeatureDiffUtil;
import com.lorrotor.yim.core.util.ModelUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;

public class UpdateInfoCollectOp
{
    /**
     * Mutated in place. Whatever was stored before an exception or cancellation stays in it.
     */
    private final UpdateInfo info;
    
    public UpdateInfoCollectOp(UpdateInfo info)
    {
        if (info == null)
        {
            throw new IllegalArgumentException();
        }
        
        this.info = info;
    }

    public void run(IProgressMonitor monitor) throws InterruptedException
    {
        monitor.beginTask(CoreTexts.updateInfoCollectOp_mon, 100);
        
        // Set pessimistically so that a null site or a malformed URL leaves the info failed. A
        // malformed URL leaves no cause recorded.
        info.setFailed(true);

        // Proxy settings are refreshed before the first network access so the site lookups use the
        // current configuration.
        NetworkManager.updateProxySettings();
        try
        {
            URL updateUrl = new URL(NetworkManager.getYIMUpdateURL());
            // The 50, 35 and 15 sub-monitor ticks add up to the 100 given to beginTask. YFES and
            // YPA collection report no work.
            IProgressMonitor subMon = new SubProgressMonitor(monitor, 50);
            ISite site = SiteManager.getSite(updateUrl, subMon);
            checkCanceled(monitor);
            
            if (site != null)
            {
                IFeatureReference[] remoteRefs =
                    site.getFeatureReferences();
                
                checkCanceled(monitor);
                
                IProgressMonitor yimSubMon =
                    new SubProgressMonitor(monitor, 35);
                collectYIM(remoteRefs, yimSubMon);
                
                checkCanceled(monitor);
                
                collectLatestYFES(remoteRefs);
                
                checkCanceled(monitor);
                
                collectLatestYPA(remoteRefs);
                
                // Cleared before diffing. A CoreException during diffing sets it back to true with
                // a cause, but a MalformedURLException there leaves it false.
                info.setFailed(false);
                
                checkCanceled(monitor);
                
                handleFeatureDiffing(monitor);
                
                checkCanceled(monitor);
            }
        }
        catch (MalformedURLException maux)
        {
            YimPlugin.log("Unexpected problem.", maux); //$NON-NLS-1$
        }
        catch (CoreException cex)
        {
            info.setFailed(cex);
            
            YimPlugin.log("Unexpected problem.", cex); //$NON-NLS-1$
        }
        
        monitor.done();
    }

    private void handleFeatureDiffing(IProgressMonitor monitor)
            throws MalformedURLException,
            CoreException
    {
        // The distribution URL is built from the latest YFES version string, so no diff is
        // computed when no YFES feature was found. featureDiff then keeps its previous value.
        if (info.getLatestYFESVersion() != null)
        {
            String version = info.getLatestYFESVersion().toString();
            String updateURL = NetworkManager.getDistUpdateURL(version);
            URL distURL = new URL(updateURL);
            IProgressMonitor subMon =
                new SubProgressMonitor(monitor, 15);
            ISite distSite = SiteManager.getSite(distURL, subMon);
            
            if (distSite != null)
            {
                collectFeatureDiff(distSite.getFeatureReferences());
            }
        }
    }
    
    private void collectFeatureDiff(IFeatureReference[] remoteRefs)
    {
        FeatureDiffEntry[] entries = FeatureDiffUtil.compute(remoteRefs);
        info.setFeatureDiff(entries);
    }
    
    private void collectLatestYPA(IFeatureReference[] remoteRefs) throws CoreException
    {
        IFeatureReference ypaRef =
                ModelUtil.findLatest(remoteRefs, "com.lorrotor.yim.ypa");
        if (ypaRef != null)
        {
            VersionedIdentifier vi =
                ypaRef.getVersionedIdentifier();
            info.setLatestYPAVersion(vi.getVersion());
            info.setYPAFeatureReference(ypaRef);
        }
    }
    
    private void collectLatestYFES(IFeatureReference[] remoteRefs)
            throws CoreException
    {
        IFeatureReference yfesRef =
                ModelUtil.findLatest(remoteRefs, "com.lorrotor.yim.yfes");
        if (yfesRef != null)
        {
            VersionedIdentifier vi =
                yfesRef.getVersionedIdentifier();
            info.setLatestYFESVersion(vi.getVersion());
            info.setYFESFeatureReference(yfesRef);
        }
    }
    
    private void collectYIM(IFeatureReference[] remoteRefs, IProgressMonitor mon)
            throws CoreException
    {
        IFeatureReference yimRef = null;
        // Asks for 2 << 6 = 128 ticks. findLatest gets no monitor, so done in the finally block
        // completes the 35 parent ticks at once, even if the search throws.
        mon.beginTask(CoreTexts.updateInfoCollectOp_yim, 2 << 6);
        try
        {
            yimRef =
                ApplicableUpdateFinder.findLatest(remoteRefs);
        }
        finally
        {
            mon.done();
        }
        
        if (yimRef != null)
        {
            VersionedIdentifier vi =
                yimRef.getVersionedIdentifier();
            info.setLatestYIMVersion(vi.getVersion());
            info.setYIMFeatureReference(yimRef);
            
            // The nls1 reference is stored only if its version equals the chosen YIM version
            // exactly.
            IFeatureReference yimNlsRef = findMatching(remoteRefs, yimRef);
            if (yimNlsRef != null)
            {
                info.setYIMNLS1FeatureReference(yimNlsRef);
            }
        }
    }

    private IFeatureReference findMatching(IFeatureReference[] remoteRefs,
            IFeatureReference yimRef) throws CoreException
    {
        IFeatureReference result = null;
        // The result == null condition stops the scan at the first matching nls1 entry.
        for (int i = 0; result == null && i < remoteRefs.length; i++)
        {
            VersionedIdentifier vi = remoteRefs[i].getVersionedIdentifier();
            if (vi != null && "com.lorrotor.yim.nls1".equals(vi.getIdentifier()))
            {
                VersionedIdentifier yimVi =
                    yimRef.getVersionedIdentifier();
                if (vi.getVersion() != null &&
                        vi.getVersion().equals(yimVi.getVersion()))
                {
                    result = remoteRefs[i];
                }
            }
        }
        
        return result;
    }
    
    /**
     * A cancelled run resets failed to false, so cancellation is not reported as a failure. The
     * InterruptedException then propagates out of run past monitor.done().
     */
    private void checkCanceled(IProgressMonitor monitor)
            throws InterruptedException
    {
        if (monitor != null && monitor.isCanceled())
        {
            info.setFailed(false);
            throw new InterruptedException();
        }
    }
}
