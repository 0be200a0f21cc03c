/*
 * Runs an update batch operation as an Eclipse background job. Any CoreException or
 * InvocationTargetException from execute is logged and attached to the returned status instead of
 * being thrown. The job reports itself part of OperationJobFamily, so the job manager can find,
 * join or cancel it together with related jobs.
 */
package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.util.DefaultStatus;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.update.operations.IBatchOperation;

/**
 * A background job that executes the given
 * {@link org.eclipse.update.operations.IBatchOperation}.
 * 
 */
public class UpdateJob extends Job
{
    private final IBatchOperation batchOp;
    
    public UpdateJob(IBatchOperation batchOp)
    {
        super(CoreTexts.updateJob_name);
        
        this.batchOp = batchOp;
    }
    
    public boolean belongsTo(Object family)
    {
        // Identity comparison: only the singleton family instance matches, and any other object,
        // including null, gives false.
        if (family == OperationJobFamily.INSTANCE)
        {
            return true;
        }
        return false;
    }
    
    protected IStatus run(IProgressMonitor monitor)
    {
        // The same status object is returned whether or not execute threw. When it threw, the
        // exception is attached through setException.
        DefaultStatus result = new DefaultStatus();
        
        try
        {
            // The job's monitor is passed straight through, so progress and cancellation are
            // whatever the batch operation reports. The second argument is null.
            batchOp.execute(monitor, null);
        }
        catch (CoreException cex)
        {
            YimPlugin.log("Unexpected problem.", cex); //$NON-NLS-1$
            result.setException(cex);
        }
        catch (InvocationTargetException itex)
        {
            YimPlugin.log("Unexpected problem.", itex); //$NON-NLS-1$
            result.setException(itex);
        }
        
        return result;
    }

}
