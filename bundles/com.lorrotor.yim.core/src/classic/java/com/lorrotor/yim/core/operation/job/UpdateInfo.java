/*
 * Holds the result of one update check: whether the check failed and why, the latest remote
 * version and feature reference found for each product, per-product update choices and a feature
 * diff. UpdateInfoCollectOp fills it in place. Callers then read it back through getters and the
 * up-to-date checks. Those checks look up the installed version through KnowThyselfUtil on every
 * call and compare it against the stored latest version. Their answer can therefore change if the
 * installation changes after collection.
 */
package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.FeatureDiffEntry;
import com.lorrotor.yim.core.util.KnowThyselfUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.update.core.IFeatureReference;

/**
 * value object containing information about potential applicable updates.
 *
 */
public class UpdateInfo
{
    /**
     * Cleared by default. The collector sets it to true before contacting the site and clears it
     * only once the main site was read, so an early exit leaves it true.
     */
    private boolean failed = false;
    
    /**
     * The three doUpdate flags are only stored choices set from outside. No method here derives
     * them from the version checks.
     */
    private boolean doUpdateYIM = false;

    private boolean doUpdateYFES = false;

    private boolean doUpdateYPA = false;
    
    /**
     * Remote feature references stay null until a setter assigns them. The setters reject null, so
     * once assigned they can never be cleared.
     */
    private IFeatureReference yimFeatureReference;
    
    private IFeatureReference yimNls1FeatureReference;

    private IFeatureReference yfesFeatureReference;

    private IFeatureReference ypaFeatureReference;

    /**
     * A null latest version means no matching feature was found on the site. The up-to-date checks
     * then treat the product as current.
     */
    private PluginVersionIdentifier latestYIMVersion;

    private PluginVersionIdentifier latestYFESVersion;

    private PluginVersionIdentifier latestYPAVersion;

    /**
     * Starts as an empty array and its setter rejects null, so callers can iterate it without a
     * null check.
     */
    private FeatureDiffEntry[] featureDiff = new FeatureDiffEntry[0];
    
    private CoreException failureCause;

    public UpdateInfo()
    {
        super();
    }

    /**
     * @return true, if the currently installed plug-in version is greater or
     *         equal the newest reported version, false otherwise.
     */
    public boolean isYIMUpToDate()
    {
        // Outdated only when a latest version was recorded and the installed one is lower. For
        // example, installed 1.2 against latest 1.3 gives false, and no latest version gives true.
        PluginVersionIdentifier currentYIMVersion =
                KnowThyselfUtil.getCurrentVersion("com.lorrotor.yim");
        if (latestYIMVersion != null
                && !currentYIMVersion.isGreaterOrEqualTo(latestYIMVersion))
        {
            return false;
        }
        return true;
    }
    
    public boolean isYFESUpToDate()
    {
        boolean result = true;
        PluginVersionIdentifier currentYFESVersion =
                KnowThyselfUtil.getCurrentVersion("com.lorrotor.yim.yfes");
        // YFES may be absent. If it is installed, it is current when no latest version is known or
        // the installed one is at least the latest. If it is missing, it counts as outdated only
        // while OperationManager reports that YFES is used.
        if (currentYFESVersion != null)
        {
            result =
                latestYFESVersion == null ||
                currentYFESVersion.isGreaterOrEqualTo(latestYFESVersion);
        }
        else if (OperationManager.getInstance().isUseYFES())
        {
            result = false;
        }
        return result;
    }
    
    public boolean isYPAUpToDate()
    {
        PluginVersionIdentifier currentYPAVersion =
                KnowThyselfUtil.getCurrentVersion("com.lorrotor.yim.ypa");
        // Unlike YFES, a missing YPA installation counts as outdated whenever a latest YPA version
        // was found. For example, none installed with latest 2.0 gives false.
        if (latestYPAVersion != null &&
                (currentYPAVersion == null || 
                        !currentYPAVersion.isGreaterOrEqualTo(latestYPAVersion)))
        {
            return false;
        }
        return true;
    }
    
    public boolean isFailed()
    {
        return failed;
    }

    /**
     * Sets only the flag. A cause stored earlier by setFailed(CoreException) is kept.
     */
    public void setFailed(boolean failed)
    {
        this.failed = failed;
    }
    
    /**
     * Records the cause as well as the flag, so getFailureCause is non-null only after this
     * overload ran.
     */
    public void setFailed(CoreException exception)
    {
        this.failed = true;
        this.failureCause = exception;
    }
    
    public CoreException getFailureCause()
    {
        return failureCause;
    }

    public PluginVersionIdentifier getLatestYIMVersion()
    {
        return latestYIMVersion;
    }
    
    public void setLatestYIMVersion(PluginVersionIdentifier version)
    {
        this.latestYIMVersion = version;
    }

    public PluginVersionIdentifier getLatestYFESVersion()
    {
        return latestYFESVersion;
    }
    
    public void setLatestYFESVersion(PluginVersionIdentifier version)
    {
        this.latestYFESVersion = version;
    }

    public PluginVersionIdentifier getLatestYPAVersion()
    {
        return latestYPAVersion;
    }
    
    public void setLatestYPAVersion(PluginVersionIdentifier version)
    {
        this.latestYPAVersion = version;
    }

    public boolean doUpdateYFES()
    {
        return doUpdateYFES;
    }
    
    public void setUpdateYFES(boolean updateYFES)
    {
        this.doUpdateYFES = updateYFES;
    }

    public boolean doUpdateYPA()
    {
        return doUpdateYPA;
    }
    
    public void setUpdateYPA(boolean updateYPA)
    {
        this.doUpdateYPA = updateYPA;
    }

    public boolean doUpdateYIM()
    {
        return doUpdateYIM;
    }
    
    /**
     * Not backed by a field. It returns true whenever an installed nls1 feature is found, and a
     * lookup CoreException is logged and reported as false.
     */
    public boolean doUpdateNLS1()
    {
        boolean result = false;
        try
        {
            IFeatureReference installedNls =
                KnowThyselfUtil.findLatest("com.lorrotor.yim.nls1");
            result = installedNls != null;
        }
        catch (CoreException cex)
        {
            YimPlugin.getDefault().getLog().log(cex.getStatus());
        }
        return result;
    }
    
    public void setUpdateYIM(boolean updateYIM)
    {
        this.doUpdateYIM = updateYIM;
    }
    
    /**
     * Null is rejected with IllegalArgumentException. The collector only calls this after its own
     * null check.
     */
    public void setYIMFeatureReference(IFeatureReference reference)
    {
        if (reference == null)
        {
            throw new IllegalArgumentException("reference is null");
        }
        this.yimFeatureReference = reference;
    }
    
    public void setYIMNLS1FeatureReference(IFeatureReference reference)
    {
        if (reference == null)
        {
            throw new IllegalArgumentException("reference is null");
        }
        this.yimNls1FeatureReference = reference;
    }
    
    public void setYFESFeatureReference(IFeatureReference reference)
    {
        if (reference == null)
        {
            throw new IllegalArgumentException("reference is null");
        }
        this.yfesFeatureReference = reference;
    }
    
    public void setYPAFeatureReference(IFeatureReference reference)
    {
        if (reference == null)
        {
            throw new IllegalArgumentException("reference is null");
        }
        this.ypaFeatureReference = reference;
    }
    
    public IFeatureReference getYFESFeatureReference()
    {
        return yfesFeatureReference;
    }
    
    public IFeatureReference getYPAFeatureReference()
    {
        return ypaFeatureReference;
    }
    
    public IFeatureReference getYIMFeatureReference()
    {
        return yimFeatureReference;
    }
    
    public IFeatureReference getYIMNLS1FeatureReference()
    {
        return yimNls1FeatureReference;
    }
    
    public FeatureDiffEntry[] getFeatureDiff()
    {
        return featureDiff;
    }
    
    /**
     * Throws NullPointerException rather than IllegalArgumentException, unlike the reference
     * setters, so callers catching one type will not see the other.
     */
    public void setFeatureDiff(FeatureDiffEntry[] entries)
    {
        if (entries == null)
        {
            throw new NullPointerException("entries is null");
        }
        this.featureDiff = entries;
    }
}
